/*
 * Decodes the bitmap for each FilterOverlay on a new background thread, looking it up first in the
 * shared ImageLoader cache when useCache is set and storing newly decoded ones back into it. Image
 * items (type 0) are read from app assets by imagePath or from a file under basePath, while type 1
 * items are keyed by dirPrefix plus resName and can only come from the cache. The outcome goes to
 * the LoadCallback listener, which is read only when the result fires, so it may be assigned after
 * construction. The no-argument Handler binds to the constructing thread's Looper, so the loader
 * must be created on a thread that has one, such as the main thread.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import org.cynefen.slideshow.theme.FilterOverlay;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class BitmapLoader {

    public static interface LoadCallback {
        void onLoaded();

        void onError();
    }

    /**
     * useCache is a Boolean unboxed into a boolean field, so passing null throws a
     * NullPointerException here.
     */
    public BitmapLoader(Context context, List<FilterOverlay> items, Boolean useCache,
                        String dirPrefix, boolean fromAssets, String basePath) {
        this.context = context;
        this.items = items;
        this.useCache = useCache;
        this.fromAssets = fromAssets;
        this.basePath = basePath;
        this.dirPrefix = dirPrefix;
    }

    private boolean useCache = false;
    boolean fromAssets = true;
    String basePath = null;
    String dirPrefix = null;
    Context context;
    List<FilterOverlay> items;
    public LoadCallback listener;
    final Handler mainHandler = new Handler();

    public final void loadBitmaps() {
        // The cache is resolved once, before the thread starts; when it is null, every lookup and
        // store below is skipped.
        final ImageLoader cache = useCache ? ImageLoader.getInstance() : null;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The else branch posts onLoaded and returns, so the loop below only runs when
                // there are items to load.
                if (items != null && items.size() > 0
                        && (fromAssets || basePath != null)) {

                } else {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    });
                    return;
                }
                // Both lists grow only for bitmaps that decoded successfully, in matching order;
                // bitmaps is what the catch block recycles if the loop fails.
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                List<FilterOverlay> mItems = new ArrayList<FilterOverlay>();
                try {
                    for (FilterOverlay item : items) {
                        String path = null;
                        // With fromAssets false, basePath "/data/x" and imagePath "a.png", the
                        // path becomes "/data/x/a.png". Any other type leaves path null, so the
                        // item is neither looked up nor decoded and is dropped.
                        if (item.type == 0)//Image item
                        {
                            if (fromAssets) {
                                path = item.imagePath;
                            } else {
                                path = basePath + File.separator + item.imagePath;
                            }
                        } else if (item.type == 1) {
                            path = dirPrefix + item.resName;
                        }
                        Bitmap bmp = null;
                        // destroyed is checked for every item, so a cache destroyed during the
                        // loop stops being consulted from the next item on.
                        if (path != null && cache != null && !cache.destroyed) {
                            bmp = cache.getBitmap(path);
                        }
                        // A recycled cached bitmap is treated as a miss. For a type 1 item there
                        // is then nothing to decode, and the item is skipped.
                        if (bmp == null || bmp.isRecycled()) {
                            if (item.type == 0)//Image item
                            {
                                // A decode failure is caught here, per item, so one unreadable
                                // image leaves bmp null and the loop continues with the next item.
                                try {
                                    if (fromAssets) {
                                        InputStream is = context.getAssets().open(path);
                                        bmp = BitmapFactory.decodeStream(is);
                                    } else {
                                        bmp = BitmapFactory.decodeFile(path);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }

                        if (bmp != null && !bmp.isRecycled()) {
                            if (cache != null && !cache.destroyed) {
                                // On a cache hit this stores the same bitmap under the same path
                                // again.
                                cache.putBitmap(path, bmp);
                            }
                            bitmaps.add(bmp);
                            mItems.add(item);
                        }
                    }
                    // onLoaded carries no bitmaps; the caller gets only the signal that loading
                    // finished.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoaded();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // Reached only by exceptions outside the per-item decode; every bitmap decoded
                    // so far is recycled.
                    ex.printStackTrace();
                    for (Bitmap bmp : bitmaps) {
                        if (bmp != null && !bmp.isRecycled()) {
                            bmp.recycle();
                        }
                    }
                    // Unlike onLoaded, onError is called directly on the worker thread, not posted
                    // through mainHandler.
                    if (listener != null) {
                        listener.onError();
                    }
                }

            }

        }).start();
    }

}
