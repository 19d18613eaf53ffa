package org.galmerix.lib.widget.listener;

/**
 * Told the colour picked in a colour gallery.
 */
public interface OnColorChangedListener {
    /**
     * The colour is a packed colour int from the palette, the form setBackgroundColor takes.
     */
    void onColorChanged(int color);
}
