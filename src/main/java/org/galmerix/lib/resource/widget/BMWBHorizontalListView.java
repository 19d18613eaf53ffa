/*
 * Lays out every adapter item as a child in one row shifted left by offset. A horizontal drag
 * changes offset, and a short tap becomes an item click. Children are made only in onLayout when
 * there are none; setAdapter and data changes clear them and request a layout, so they are
 * rebuilt. Each drag move requests a layout that repositions the existing children and records the
 * width used to clamp the next move.
 */
package org.galmerix.lib.resource.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's items, side by side, dragged sideways with a finger; a tap on an item
 * reports it to the item click listener.
 */
public class BMWBHorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels scrolled, kept between 0 and contentWidth minus the view's width.
     */
    private int offset;
    /**
     * Total width of all children, refreshed on every layout.
     */
    private int contentWidth;
    private float downX;
    private float lastX;
    private final int touchSlop;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clearing the children makes the next onLayout rebuild them all from the adapter.
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public BMWBHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A new adapter starts at the left end.
        offset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        int height = bottom - top;
        if (getChildCount() == 0) {
            // All items are made at once, with no recycled views, since getView always gets null.
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
                // A fixed positive width is measured exactly, otherwise the child picks its own
                // width. Height is capped at this view's height.
                child.measure(params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        int x = -offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, children 100 and 150 wide with offset 30 give x from -30 to 220, so
        // contentWidth is 250.
        contentWidth = x + offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            lastX = downX;
        }
        // Takes over the gesture only once a move travels past the slop from the down point. From
        // then on, onTouchEvent gets the moves.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left raises offset. For example, offset 0, lastX 200 and x 150
                // add 50, clamped to contentWidth 250 minus width 200, which is 50.
                offset = Math.max(0, Math.min(offset + (int) (lastX - event.getX()), Math.max(0, contentWidth - getWidth())));
                lastX = event.getX();
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if the whole gesture stayed within the slop. Child left and
                // right already include the scroll shift, so they compare directly with the touch
                // x.
                if (Math.abs(event.getX() - downX) <= touchSlop) {
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                            // Children were added in adapter order, so child index i is adapter
                            // position i.
                            performItemClick(child, i, adapter.getItemId(i));
                            break;
                        }
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
