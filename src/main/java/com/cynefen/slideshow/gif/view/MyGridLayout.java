/*
 * Lays its children out as a grid of square cells, numColumns per row, inside a side margin of
 * ScreenUtil.dip2px(24) on each side. onMeasure sizes every visible child to the column width and
 * stores the child count. onLayout then uses that count to place the children row by row. Children
 * come from a GridAdapter through setGridAdapter. Clicks reach the OnItemClickListener through
 * MyGridLayoutClickListener, which reads the package-private listener field, and recycleImages
 * frees bitmaps held by MaterialItemImageView descendants.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public class MyGridLayout extends ViewGroup {
    /**
     * Defaults used when XML attributes are absent; they are public and not final, so changing
     * them affects grids created afterwards.
     */
    public static int DEFAULT_COLUMN_COUNT = 4;
    public static int DEFAULT_HORIZONTAL_SPACING = 20;
    public static int DEFAULT_VERTICAL_SPACING = 20;
    public static int DEFAULT_ITEM_HEIGHT = 40;

    public final String tag = "MyGridLayout";
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int itemHeight = 0;
    private int numColumns = DEFAULT_COLUMN_COUNT;
    /**
     * Written by onMeasure and read by onLayout, so layout relies on a measure pass having run
     * first.
     */
    private int childCount = 0;
    private GridAdapter adapter;

    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View child, int index);
    }

    public MyGridLayout(Context context) {
        this(context, null, 0);
    }

    public MyGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            // Values are read with getInteger, so they are plain numbers used as pixels, not
            // dimension resources. Without attrs, spacing and item height stay 0 and numColumns
            // stays 4.
            TypedArray attr = getContext().obtainStyledAttributes(
                    attrs,
                    R.styleable.MyGridLayout);
            this.numColumns = attr.getInteger(R.styleable.MyGridLayout_numColumns,
                    DEFAULT_COLUMN_COUNT);
            this.horizontalSpacing = attr.getInteger(
                    R.styleable.MyGridLayout_horizontal_spacing,
                    DEFAULT_HORIZONTAL_SPACING);
            this.verticalSpacing = attr.getInteger(
                    R.styleable.MyGridLayout_vertical_spacing,
                    DEFAULT_VERTICAL_SPACING);
            this.itemHeight = attr.getInteger(
                    R.styleable.MyGridLayout_itemHeight,
                    DEFAULT_ITEM_HEIGHT);
        }
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingLeftRight = ScreenUtil.dip2px(getContext(), 24) * 2;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Column width is the total width minus the gaps between columns and both side margins,
        // split evenly. Example: 1080 px wide, 4 columns, spacing 20 and margins of 72 px each
        // give (1080 − 60 − 144) / 4 = 219.
        width = (width - this.horizontalSpacing * (this.numColumns - 1) - paddingLeftRight) / this.numColumns;
        int childMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        this.childCount = getChildCount();
        // With no children, the default ViewGroup measurement is used.
        if (this.childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int height = 0;
        for (int i = 0; i < this.childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != GONE) {
                // square items: the column width is used for both sides
                childView.measure(childMeasureSpec, childMeasureSpec);
                // Each row adds the height of its first child, plus the vertical spacing for every
                // row after the first. Example: 6 square children of 219 px in 4 columns give 219
                // + 20 + 219 = 458.
                if (i % this.numColumns == 0) {
                    height += childView.getMeasuredHeight();
                    if (i != 0) height += this.verticalSpacing;
                }
            }
        }
        // Width is whatever size the parent offered, whatever its mode; height is the sum of the
        // rows.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int rowNum = 0;
        int width = right - left;
        // Row count is rounded up: 6 children in 4 columns give 2 rows.
        if (this.childCount % this.numColumns == 0) {
            rowNum = this.childCount / this.numColumns;
        } else {
            rowNum = this.childCount / this.numColumns + 1;
        }

        if (this.childCount == 0) return;
        int paddingLeftRight = ScreenUtil.dip2px(getContext(), 24) * 2;
        int itemWidth = (width - (this.numColumns - 1) * this.horizontalSpacing - paddingLeftRight) / this.numColumns;
        int childHeight = 0;
        int y = 0;
        for (int r = 0; r < rowNum; r++) {
            for (int col = 0; col < this.numColumns; col++) {
                int index = r * this.numColumns + col;
                View childView = getChildAt(index);
                // getChildAt returns null past the last child, which ends layout in a partly
                // filled final row.
                if (childView == null) return;
                // Simplifies to col × (itemWidth + horizontalSpacing) plus the left margin; with
                // the numbers above, column 2 starts at 2 × 239 + 72 = 550.
                int x = col * itemWidth + (col - 1) * this.horizontalSpacing + this.horizontalSpacing + ScreenUtil.dip2px(getContext(), 24);

                // A child is measured again only when its width differs from the computed column
                // width, for example if the width given to layout differs from the one that was
                // measured.
                if (itemWidth != childView.getMeasuredWidth()) {
                    childView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
                }
                childHeight = childView.getMeasuredHeight();
                childView.layout(x, y, x + itemWidth, y + childHeight);
            }
            // Each row advances by the height of its last placed child plus the vertical spacing.
            y += childHeight + this.verticalSpacing;
        }
    }

    public final void recycleImages(View v) {
        // Walks the tree depth-first; bitmaps of MaterialItemImageView leaves are recycled and
        // other views are left as they are.
        if (v instanceof ViewGroup) {
            int cnt = ((ViewGroup) v).getChildCount();

            for (int j = 0; j < cnt; j++) {
                View viewItem = ((ViewGroup) v).getChildAt(j);
                recycleImages(viewItem);
            }
        } else if (v instanceof MaterialItemImageView) {
            Drawable drawble = ((MaterialItemImageView) v).getDrawable();
            if (drawble != null && drawble != null && (drawble instanceof BitmapDrawable)) {
                Bitmap bitmap = ((BitmapDrawable) drawble).getBitmap();
                if (bitmap != null && bitmap.isRecycled() == false) bitmap.recycle();
            }
        }
    }

    public static interface GridAdapter {
        View createItemView();

        int getItemCount();
    }

    public void setGridAdapter(GridAdapter adapter) {
        this.adapter = adapter;
        // Adds getItemCount() views from createItemView after the existing children; calling it
        // again appends another set rather than replacing them.
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            addView(adapter.createItemView());
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }
}
