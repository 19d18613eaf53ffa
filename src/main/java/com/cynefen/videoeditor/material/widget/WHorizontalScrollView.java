/*
 * A horizontal scroll view that creates its own single child, a horizontal LinearLayout with 10 dp
 * padding on each side, and hides the scroll bar. Callers put items into that row through
 * getLinearLayout(). removeAllViews() empties the row but leaves the row itself attached, so the
 * view stays usable afterwards.
 */
package com.cynefen.videoeditor.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.galmerix.lib.util.ScreenUtil;

public class WHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
    }

    private LinearLayout container;
    private OnItemClickListener itemClickListener;
    public WHorizontalScrollView(Context context) {
        super(context);
        setupLayout(context);
    }

    public WHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupLayout(context);
    }

    /**
     * Both constructors call this, so the row exists before any caller can reach
     * getLinearLayout().
     */
    private void setupLayout(Context context) {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // MATCH_PARENT width and WRAP_CONTENT height. Inside a horizontal scroll view the row can
        // still grow wider than the viewport when it has many children.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(param);
        container.setPadding(ScreenUtil.dip2px(context, 10.0F), 0,ScreenUtil.dip2px(context, 10.0F), 0);
        this.addView(container);
        setHorizontalScrollBarEnabled(false);

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public LinearLayout getLinearLayout() {
        return container;
    }

    @Override
    public void removeAllViews() {
        if(container != null) {
            container.removeAllViews();
        }
    }
}
