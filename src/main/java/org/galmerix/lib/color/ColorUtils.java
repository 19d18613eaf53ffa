package org.galmerix.lib.color;

/**
 * The palette of the colour gallery, in gallery order.
 */
public final class ColorUtils {
    /**
     * Opaque ARGB; getColorIndex returns positions in this array, so reordering it changes them.
     */
    public static final int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B,
            0xFF4CAF50, 0xFF00BCD4, 0xFF2196F3, 0xFF3F51B5, 0xFF9C27B0, 0xFFE91E63,
            0xFF795548, 0xFF607D8B
    };

    /**
     * Position of the colour in the palette, or -1 when it is not there.
     */
    public static int getColorIndex(int color) {
        for (int i = 0; i < colors.length; i++) {
            // Exact match, alpha included, so a translucent variant isn't found.
            if (colors[i] == color) {
                return i;
            }
        }
        return -1;
    }
}
