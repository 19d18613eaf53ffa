/*
 * Shows one tappable swatch per ColorUtils.colors entry in a scrolling row. The pointer is an
 * index into that palette, shown as the selected state of the matching swatch. A tap moves the
 * pointer first and then reports the colour to the listener, if one is set.
 */
package org.galmerix.lib.widget.colorgallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import org.galmerix.lib.color.ColorUtils;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.widget.listener.OnColorChangedListener;

/**
 * A scrolling row of the palette's colours (ColorUtils.colors). A tap reports the colour and
 * moves the pointer (the selected swatch) to it.
 */
public class BMColorGalleryView extends HorizontalScrollView {
    /**
     * Sole child of the scroll view; each child's index equals its palette index.
     */
    private final LinearLayout row;
    private OnColorChangedListener listener;
    /**
     * -1 means no swatch is marked.
     */
    private int pointer = -1;
    private boolean pointerVisible = true;

    public BMColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /** One swatch per palette colour, widthDp by heightDp. */
    public void setupGallery(int widthDp, int heightDp, boolean pointerVisible) {
        // Rebuilds every swatch, and the pointer index is kept and marked again.
        this.pointerVisible = pointerVisible;
        row.removeAllViews();
        for (int i = 0; i < ColorUtils.colors.length; i++) {
            final int index = i;
            View swatch = new View(getContext());
            swatch.setBackgroundColor(ColorUtils.colors[i]);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPointTo(index);
                    if (listener != null) {
                        listener.onColorChanged(ColorUtils.colors[index]);
                    }
                }
            });
            // Sizes are rounded from dp: 25 dp at density 1.5 is 38 px.
            row.addView(swatch, new LinearLayout.LayoutParams(ScreenUtil.dip2px(getContext(), widthDp),
                    ScreenUtil.dip2px(getContext(), heightDp)));
        }
        showPointer();
    }

    public void setListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * No range check: an index with no swatch leaves none marked.
     */
    public void setPointTo(int position) {
        pointer = position;
        showPointer();
    }

    public void setGalleryPointerViewVisibility(boolean visible) {
        pointerVisible = visible;
        showPointer();
    }

    private void showPointer() {
        // Marks only the pointer's swatch, and none while the pointer is hidden.
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(pointerVisible && i == pointer);
        }
    }
}
