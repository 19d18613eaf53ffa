package org.galmerix.lib.sticker.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * One sticker on a canvas: its bitmap and id, and the matrix that places it.
 */
public class StickerData {
    public int id;
    public android.graphics.Matrix matrix = new android.graphics.Matrix();
    /** Locked stickers follow setItemsEnabled and are released with the canvas. */
    public boolean locked;
    /** The opacity text stickers draw with. */
    public int alpha = 255;
    protected Bitmap bitmap;
    private boolean enabled = true;

    public StickerData(int id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        // Returns 0 without a bitmap, so a released sticker has an empty size in bounds and hit
        // tests.
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A disabled sticker keeps its position. */
    public boolean isFixed() {
        return !enabled;
    }

    public void draw(Canvas canvas) {
        // A released or recycled bitmap draws nothing instead of failing.
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // The bitmap is cleared even when it was already recycled, so release can run more than
        // once.
        bitmap = null;
    }
}
