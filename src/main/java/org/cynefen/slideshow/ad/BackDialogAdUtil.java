/*
 * A FrameLayout that holds a listener of an empty callback interface and exposes a public
 * container frame through a getter.
 */
package org.cynefen.slideshow.ad;

import android.content.Context;
import android.widget.FrameLayout;

public class BackDialogAdUtil extends FrameLayout {

    private OnBackAdNativeItemListener backAdNativeItemListener;
    public FrameLayout backAdNativeContainer;

    public void setOnBackAdNativeItemListener(OnBackAdNativeItemListener
                                                      backAdNativeItemListener) {
        this.backAdNativeItemListener = backAdNativeItemListener;
    }

    public FrameLayout getLy_back_ad_native_container() {
        return backAdNativeContainer;
    }

    /**
     * Protected, so only subclasses and classes in this package can construct it.
     */
    protected BackDialogAdUtil(Context context) {
        super(context);
    }



    public interface OnBackAdNativeItemListener {
    }
}
