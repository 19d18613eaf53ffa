/*
 * Runs one download on an executor thread and posts the result to the loader's handler, so the
 * callback runs on that handler's thread. Any exception, including the RuntimeException thrown for
 * a non-200 status, ends the task without posting, so the callback is not called for that request.
 */
package org.galmerix.lib.onlineImage;

import android.graphics.Bitmap;

final class DownloadTask implements Runnable {
    final AsyncImageLoader loader;
    final String url;
    final AsyncImageLoader.LoadCallback callback;

    DownloadTask(AsyncImageLoader loader, String url, AsyncImageLoader.LoadCallback callback) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = AsyncImageLoader.downloadBitmap(url);
            loader.handler.post(new Runnable() {
                @Override
                public void run() {
                    // With a null callback the download still runs, but its result goes nowhere.
                    if (callback != null) {
                        callback.onBitmapLoaded(bitmap);
                    }
                }
            });

        } catch (Exception e) {
        }
    }
}
