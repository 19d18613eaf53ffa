package org.galmerix.lib.bitmap;

import android.graphics.Bitmap;

/**
 * Callback of AsyncBitmapLoader.loadBitmap, called exactly once per load.
 */
public interface BitmapLoadListener {
    /**
     * Called on the main thread; bitmap is null when the load failed.
     */
    void onBitmapLoaded(Bitmap bitmap);
}
