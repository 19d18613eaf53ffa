/*
 * Runs on a thread started by TransImageLoader to fetch one TransRes bitmap. It first checks the
 * ImageLoader cache, keyed by assetPath for ASSETS resources or by localPath for downloaded ONLINE
 * ones. On a miss it decodes from assets or from the local file, stores the result in the cache
 * and posts it to the loader's ResultCallback through the loader's mainHandler.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import org.cynefen.slideshow.trans.TransRes;

import java.io.InputStream;

final class LoadTask implements Runnable {
    LoadTask(TransImageLoader loader, ImageLoader cache) {
        this.loader = loader;
        this.cache = cache;
    }

    final TransImageLoader loader;
    final ImageLoader cache;

    @Override
    public void run() {

        // If opening or decoding throws, the catch swallows the exception and no callback is
        // posted at all.
        try {
            long s = System.currentTimeMillis();
            Bitmap bmp = null;
            if (cache != null && !cache.destroyed) {
                if (loader.res.saveType == TransRes.ResSaveType.ASSETS) {
                    bmp = cache.getBitmap(loader.res.assetPath);
                } else if (loader.res.saveType == TransRes.ResSaveType.ONLINE && loader.res.downloaded) {
                    bmp = cache.getBitmap(loader.res.localPath);
                }
            }
            // An ONLINE resource that is not yet downloaded, or any other save type, matches no
            // branch, so bmp stays null and onLoaded later receives null.
            if (bmp == null || bmp.isRecycled()) {
                if (loader.res.saveType == TransRes.ResSaveType.ASSETS) {
                    InputStream is = loader.context.getAssets().open(loader.res.assetPath);
                    bmp = BitmapFactory.decodeStream(is);
                } else if (loader.res.saveType == TransRes.ResSaveType.ONLINE && loader.res.downloaded) {
                    bmp = BitmapFactory.decodeFile(loader.res.localPath);
                }
            }
            // Logs the milliseconds spent on the cache lookup plus any decode.
            Log.i("SlideShow", "getImage coast:" + (System.currentTimeMillis() - s));
            if (cache != null && !cache.destroyed && bmp != null
                    && !bmp.isRecycled()) {
                if (loader.res.saveType == TransRes.ResSaveType.ASSETS) {
                    cache.putBitmap(loader.res.assetPath, bmp);
                } else if (loader.res.saveType == TransRes.ResSaveType.ONLINE && loader.res.downloaded) {
                    cache.putBitmap(loader.res.localPath, bmp);
                }
            }

            // Copied into a final local so the posted Runnable can capture it.
            final Bitmap result = bmp;
            loader.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (loader.listener != null) {
                        loader.listener.onLoaded(result);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

}
