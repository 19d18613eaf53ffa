/*
 * Offsets each grid cell by spacing on its left and top, and cells in the last column also on
 * their right; it casts the layout manager to GridLayoutManager to read the span count.
 */
package kada.negativeimage.InvertImage.video;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 对GridLayoutManager设置边距
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge = false;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = lm.getSpanCount();

        // Guards the modulo below from a zero span count.
        if (spanCount <= 0)
            return;

        // With 3 spans, positions 2, 5 and 8 give 0, marking the last column.
        int column = (position + 1) % spanCount; // item column

        if (column != 0) {
            outRect.set(spacing, spacing, 0, 0);
        } else {
            outRect.set(spacing, spacing, spacing, 0);
        }
    }
}
