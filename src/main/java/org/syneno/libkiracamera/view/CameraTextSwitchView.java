package org.syneno.libkiracamera.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The strip of mode names (video, photo) under the shutter.
 */
public class CameraTextSwitchView extends ViewPager {

    /**
     * The two-argument constructor lets it be inflated from layout XML.
     */
    public CameraTextSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
