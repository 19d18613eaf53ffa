package org.syneno.libkiracamera.render;

import android.graphics.Bitmap;

/**
 * Loads a picture into the renderer as its input; runs on the GL thread.
 */
public final class SetBitmapTask implements Runnable {
    private final PreviewRenderer renderer;
    private final Bitmap bitmap;

    public SetBitmapTask(PreviewRenderer renderer, Bitmap bitmap) {
        this.renderer = renderer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Loading a texture needs the GL context, so this must run on the GL thread.
        renderer.setImageBitmap(bitmap);
    }
}
