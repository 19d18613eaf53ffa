/*
 * Sets horizontal gaps for items in a RecyclerView row: the first item gets firstItemLeft on its
 * left, every later item gets itemSpacing on its left, and the last also gets lastItemRight on its
 * right; no vertical offsets are set.
 */
package kada.negativeimage.InvertImage.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 对一个SpacingDecoration中的两侧进行设置边距
 */
public final class EdgeSpacingDecoration extends RecyclerView.ItemDecoration {

    private int firstItemLeft;
    private int lastItemRight;
    private int itemSpacing;

    public EdgeSpacingDecoration(int firstItemLeft, int lastItemRight, int itemSpacing) {
        this.firstItemLeft = firstItemLeft;
        this.lastItemRight = lastItemRight;
        this.itemSpacing = itemSpacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // A one-item list takes this branch, so its only item gets no right margin.
        if (position == 0) {
            outRect.set(firstItemLeft, 0, 0, 0);
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(itemSpacing, 0, lastItemRight, 0);
        } else {
            outRect.set(itemSpacing, 0, 0, 0);
        }
    }
}
