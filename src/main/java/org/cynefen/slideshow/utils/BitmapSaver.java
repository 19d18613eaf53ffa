/*
 * Holds the state a SaveTask reads: target paths mapped to bitmaps, the compress format, per-path
 * recycle modes and the SaveCallback. shutdown stops the executor from accepting new work and
 * drops the context and bitmap map, after which a SaveTask reports onSaved(null).
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class BitmapSaver {
    static BitmapSaver instance = null;
    ExecutorService executor;
    Context context;
    Map<String, Bitmap> bitmaps;
    Bitmap.CompressFormat format;
    Map<String, String> recycleModes;
    SaveCallback listener;
    final Handler mainHandler = new Handler();

    /**
     * Clears the static instance even when it was already null.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.shutdown();
        }
        instance = null;
    }

    public final void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
        context = null;
        if (bitmaps != null) {
            bitmaps.clear();
        }
        bitmaps = null;
    }

    public static interface SaveCallback {
        void onSaved(List<String> paths);

        void onError(Exception ex);
    }
}
