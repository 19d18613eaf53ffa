package org.galmerix.lib.sticker.control;

import android.graphics.Canvas;

/**
 * The area stickers are laid out on (width x height) and the size they are saved at
 * (outputWidth x outputHeight).
 */
public class StickerSurface {
    public int width;
    public int height;
    /**
     * Nothing here keeps the output size in step with width and height. CanvasHolder.resize sets
     * all four together.
     */
    public int outputWidth;
    public int outputHeight;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Draws what lies under the stickers; a plain surface draws nothing. */
    public void draw(Canvas canvas) {
    }
}
