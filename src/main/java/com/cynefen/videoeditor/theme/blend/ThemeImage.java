/*
 * Per-image state for a ThemeFilter upload; the upload runnables clear bitmap and set textureId,
 * which is -1 until then.
 */
package com.cynefen.videoeditor.theme.blend;

import android.graphics.Bitmap;

public final class ThemeImage {
    public String assetPath = null;
    public Bitmap textureBitmap;
    public boolean flipped;
    public Bitmap bitmap;
    public int id = 0;
    public int textureId = -1;
    public boolean recycle = false;
}
