package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import org.cynefen.slideshow.trans.TransRes;

/**
 * Creates one loader per request and decodes a TransRes bitmap off the main thread.
 */
public final class TransImageLoader {

    private TransImageLoader(Context context, TransRes res) {
        this.context = context;
        this.res = res;
        // Always true here, so load always uses the shared ImageLoader.
        this.cacheEnabled = true;
    }

    public interface ResultCallback {
        void onLoaded(Bitmap result);
    }

    /**
     * Loads the bitmap on a background thread, using the shared ImageLoader cache,
     * and delivers it to the ResultCallback on the main thread.
     *
     * @param context  The context.
     * @param res      The res.
     * @param callback The result callback.
     */
    public static void load(Context context, TransRes res, ResultCallback callback) {
        TransImageLoader loader = new TransImageLoader(context, res);
        loader.listener = callback;
        final ImageLoader d_cache = ImageLoader.getInstance();
        // Both branches give the same shared instance.
        final ImageLoader cache = loader.cacheEnabled ? ImageLoader.getInstance() : d_cache;
        new Thread(new LoadTask(loader, cache)).start();
    }

    private boolean cacheEnabled = false;
    Context context;
    TransRes res;
    ResultCallback listener;
    /**
     * Created in load, so load has to be called on a thread with a Looper.
     */
    final Handler mainHandler = new Handler();
}
