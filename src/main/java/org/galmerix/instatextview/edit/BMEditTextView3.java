package org.galmerix.instatextview.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The text tool's editing panel: the text canvas, sized to the chosen text background. */
public class BMEditTextView3 extends FrameLayout {
    final BM_TextFixedView textView;

    public BMEditTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new BM_TextFixedView(context, null);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Drops the background the text had; the caller then sets the new one or none. */
    public void resetTextBgResNullable() {
        // Both drawable arguments are null and every number is 0, so no background remains on the
        // text.
        textView.getTextDrawer().setDrawable(null, null, 0, 0, 0, 0, 0, 0);
    }

    /** Sizes the text canvas to the background (width x height), or to the whole panel without one. */
    public void resetEditTextLayout(boolean hasBackground, int width, int height) {
        // The cast holds because the constructor added the canvas to this FrameLayout with
        // FrameLayout params.
        LayoutParams params = (LayoutParams) textView.getLayoutParams();
        params.width = hasBackground ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = hasBackground ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        // Centred, so a background smaller than the panel sits in its middle.
        params.gravity = android.view.Gravity.CENTER;
        textView.setLayoutParams(params);
    }
}
