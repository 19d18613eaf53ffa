/*
 * Chooses one of four corner tables by rotation and returns a copy with the requested flips
 * applied. Each table lists four (s, t) pairs in triangle-strip vertex order, so rotating only
 * reorders which texture corner lands on each vertex.
 */
package org.galmerix.lib.filter.gpu.util;

/** Texture coordinates of a full quad (triangle strip order) for a rotation and flips. */
public final class TextureRotationUtil {
    private static final float[] TEXTURE_NO_ROTATION = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_90 = {
            1.0f, 1.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
    };
    private static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f,
    };
    private static final float[] TEXTURE_ROTATED_270 = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };

    private TextureRotationUtil() {
    }

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] rotated;
        switch (rotation) {
            case ROTATION_90:
                rotated = TEXTURE_ROTATED_90;
                break;
            case ROTATION_180:
                rotated = TEXTURE_ROTATED_180;
                break;
            case ROTATION_270:
                rotated = TEXTURE_ROTATED_270;
                break;
            // Covers NORMAL. A null rotation throws in the switch before reaching here.
            default:
                rotated = TEXTURE_NO_ROTATION;
                break;
        }
        // A copy, so callers may change the result while the shared tables stay as they are.
        rotated = rotated.clone();
        for (int i = 0; i < rotated.length; i += 2) {
            if (flipHorizontal) {
                // For example, a horizontal flip of the unrotated table gives 1,1, 0,1, 1,0, 0,0.
                rotated[i] = 1.0f - rotated[i];
            }
            if (flipVertical) {
                rotated[i + 1] = 1.0f - rotated[i + 1];
            }
        }
        return rotated;
    }
}
