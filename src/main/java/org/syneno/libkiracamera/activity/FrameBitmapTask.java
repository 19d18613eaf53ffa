/*
 * Runnable posted to the activity's message handler that saves and shares one rendered frame
 * bitmap on that handler's thread.
 */
package org.syneno.libkiracamera.activity;

import android.graphics.Bitmap;

final class FrameBitmapTask implements Runnable {
    final PreviewFrameListener listener;
    final Bitmap bitmap;

    FrameBitmapTask(PreviewFrameListener listener, Bitmap bitmap) {
        this.listener = listener;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        listener.activity.saveAndShare(bitmap);
    }
}
