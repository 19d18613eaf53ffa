/*
 * RelativeLayout base that owns one source bitmap and exposes a ViewSelectorFilter reference and a
 * listener slot. The constructor is protected, so instances come from subclasses or this package.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

public class FilterBarView extends RelativeLayout {

    protected Bitmap srcBitmap;

    public ViewSelectorFilter selectorFilter;

    public Bitmap getmSrcBitmap() {
        return srcBitmap;
    }

    /**
     * The stored bitmap is owned by the view. The previous one is recycled, so callers must not
     * keep using it or pass it in again.
     */
    public void setmSrcBitmap(final Bitmap srcBitmap) {
        if (this.srcBitmap != null) {
            this.srcBitmap.recycle();
            this.srcBitmap = null;
        }
        this.srcBitmap = srcBitmap;
    }

    protected FilterBarView(Context context) {
        super(context);
    }

    public void setOnFilterBarViewListener(
            final OnFilterBarViewListener onFilterBarViewListener) {
        this.listener = onFilterBarViewListener;
    }

    private OnFilterBarViewListener listener;

    public interface OnFilterBarViewListener {
    }
}
