// Stand-in for XRefreshView 3.6 (not served): the members this app calls; pull-down refresh and load-more at the end of its RecyclerView.
package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class XRefreshView extends LinearLayout {
    private a_2 listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean loadComplete;
    private boolean refreshing;
    private boolean loading;
    private float downY;
    private boolean pulling;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Listener of the library (SimpleXRefreshListener): a() = onRefresh, b() = onLoadMore. */
    public static class a_2 {
        public void a() {
        }

        public void b() {
        }
    }

    public void setXRefreshViewListener(a_2 listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** Time the header stays after a refresh; this stand-in draws no header. */
    public void setPinnedTime(int ms) {
    }

    /** Lets horizontal moves pass to children; this stand-in only reads vertical pulls. */
    public void setMoveForHorizontal(boolean isForHorizontalMove) {
    }

    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loading = false;
    }

    /** stopRefresh */
    public void d() {
        refreshing = false;
    }

    /** stopLoadMore */
    public void e() {
        loading = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RecyclerView) {
            ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    // Scrolled down to the end: load the next page.
                    if (dy > 0 && !rv.canScrollVertically(1) && pullLoadEnable && !loadComplete
                            && !loading && !refreshing && listener != null) {
                        loading = true;
                        listener.b();
                    }
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward pull while the content is at its top belongs to the refresh.
                pulling = pullRefreshEnable && ev.getY() - downY > getHeight() / 8f
                        && content != null && !content.canScrollVertically(-1);
                return pulling;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            pulling = false;
            if (!refreshing && listener != null) {
                refreshing = true;
                listener.a();
            }
        }
        return true;
    }
}
