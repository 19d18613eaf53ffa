/*
 * A horizontal, centered row of dot views that marks the current page: the selected dot uses
 * bg_main_color_center and the others use bg_gray_center. setPageCount builds the dots and
 * highlights the first one. setSelectedPage then moves the highlight and needs setPageCount to
 * have run first, since the dot list is null until then.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public class PageIndicatorView extends LinearLayout {
    private Context context = null;
    /**
     * Given in dp and converted to pixels once in the constructor; the size is used for both the
     * width and the height of each dot.
     */
    private int indicatorSize = 5;
    private int indicatorMargin = 5;
    private List<View> indicators = null;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        this.indicatorSize = ScreenUtil.dip2px(context, this.indicatorSize);
        this.indicatorMargin = ScreenUtil.dip2px(context, this.indicatorMargin);
    }

    public final void setPageCount(int pageCount) {
        // Repeat calls clear both the list and the child views, so the dots always match the last
        // page count; a count of 0 leaves none.
        if (this.indicators == null) {
            this.indicators = new ArrayList<>();
        } else {
            this.indicators.clear();
            removeAllViews();
        }
        // One LayoutParams instance is shared by every dot.
        LinearLayout.LayoutParams indicatorParam = new LinearLayout.LayoutParams(this.indicatorSize, this.indicatorSize);
        indicatorParam.setMargins(this.indicatorMargin, this.indicatorMargin, this.indicatorMargin, this.indicatorMargin);
        for (int indicatorView = 0; indicatorView < pageCount; ++indicatorView) {
            View indicator = new View(this.context);
            indicator.setBackgroundResource(R.drawable.bg_gray_center);
            addView(indicator, indicatorParam);
            this.indicators.add(indicator);
        }
        if (this.indicators.size() > 0) {
            this.indicators.get(0).setBackgroundResource(R.drawable.bg_main_color_center);
        }
    }

    public void setSelectedPage(int position) {
        int i = 0;
        // A position outside 0..size−1 leaves every dot gray.
        while (i < this.indicators.size()) {
            if (i == position) {
                this.indicators.get(i).setBackgroundResource(R.drawable.bg_main_color_center);
            } else {
                this.indicators.get(i).setBackgroundResource(R.drawable.bg_gray_center);
            }
            ++i;
        }
    }
}
