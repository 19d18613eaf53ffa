package org.galmerix.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Decodes a uri on a worker thread and hands the bitmap to the listener on the main thread.
 */
public final class AsyncBitmapLoader {

    /**
     * The bitmap is subsampled as AssetBitmapLoader.loadBitmap(context, uri, size) does.
     */
    public static void loadBitmap(final Context context, final Uri uri, final int size, final BitmapLoadListener listener) {
        // Bound to the main looper, so this works from any calling thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // A new thread per call; the listener is called even if its screen has closed meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = AssetBitmapLoader.loadBitmap(context, uri, size);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is null when the load failed.
                        listener.onBitmapLoaded(bitmap);
                    }
                });
            }
        }).start();
    }
}
