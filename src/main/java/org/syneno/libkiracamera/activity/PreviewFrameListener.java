/*
 * Receives rendered frames from the camera capture object and hands each one, as a bitmap, to the
 * activity for saving and sharing.
 */
package org.syneno.libkiracamera.activity;

import android.graphics.Bitmap;

import org.syneno.libkiracamera.render.CameraCapture;

final class PreviewFrameListener implements CameraCapture.CaptureListener {
    final TemplateKiraPicVideoActivity activity;

    PreviewFrameListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFrame(int[] pixels, int width, int height) {
        // The pixel ints are read as ARGB_8888, width by height. Saving is posted to the message
        // handler rather than done on the calling thread.
        Bitmap bmp = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        activity.messageHandler.post(new FrameBitmapTask(this,bmp));
    }

    @Override
    public final void onBytes(byte[] bytes) {
    }
}
