/*
 * An ImageView that downloads each image afresh through its own AsyncImageLoader, with no cache.
 * Each call takes a sequence number, and the callback, which runs on the loader's handler thread,
 * discards any result that does not belong to the newest request.
 */
package org.galmerix.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class BMImageViewOnlineNoCache extends ImageView {
    Bitmap bitmap; // Khong cho de private
    private AsyncImageLoader loader = new AsyncImageLoader();
    private volatile int latestRequest;

    public BMImageViewOnlineNoCache(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void recycleBitmap() {
        super.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setImageBitmapFromUrl(String imgURL) {
        // For example, calls for URL A and then URL B take numbers 1 and 2. If A finishes after B,
        // 1 != 2, so A's bitmap is dropped and B's stays.
        final int request = ++latestRequest;
        AsyncImageLoader.LoadCallback callback = new AsyncImageLoader.LoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap loadedBmp) {
                if (request != latestRequest) {
                    return;
                }
                // A null result from a failed decode still passes this point and clears the shown
                // image.
                recycleBitmap();
                bitmap = loadedBmp;
                setImageBitmap(bitmap);
            }
        };
        Log.w("BMAsyncImageLoader", "loadImageBitmap");
        // Each view has its own two-thread pool, and overlapping requests may finish out of order;
        // only the latest request's result is shown.
        loader.executor.submit(new DownloadTask(loader, imgURL, callback));
    }

    public interface NoCacheImageCallback {

    }
}
