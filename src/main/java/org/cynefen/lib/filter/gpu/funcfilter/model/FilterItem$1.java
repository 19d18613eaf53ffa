/*
 * Receives the filtered bitmap for a FilterItem and stores it on the item, so later loadThumbnail
 * calls reuse it. It then hands that bitmap to the waiting BitmapCallback.
 */
package org.cynefen.lib.filter.gpu.funcfilter.model;

import android.graphics.Bitmap;

import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.resource.BitmapCallback;

public final class FilterItem$1 implements FilterCallback {
    final FilterItem val$item;
    final BitmapCallback val$callback;

    public FilterItem$1(FilterItem item, BitmapCallback callback) {
        this.val$item = item;
        this.val$callback = callback;
    }

    @Override
    public final void onFiltered(Bitmap bitmap) {
        this.val$item.bitmap = bitmap;
        this.val$callback.onBitmapReady(this.val$item.bitmap);
    }
}
