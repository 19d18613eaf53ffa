/*
 * Shows a label on a text canvas that fills this layout. editLabel copies the label's text into
 * both the stored content text and the drawn text, applies its color and then makes the panel
 * visible.
 */
package org.galmerix.instatextview.labelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.galmerix.instatextview.edit.BM_TextFixedView;
import org.galmerix.lib.text.TextItem;

/** Edits a label chosen from the label list: shows its text on the text canvas. */
public class BMEditLabelView extends FrameLayout {
    private final BM_TextFixedView textView;

    public BMEditLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new BM_TextFixedView(context, null);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void editLabel(TextItem label) {
        textView.setContentText(label.text);
        textView.setText(label.text);
        // setTextColor clears any shader bitmap before it applies the color.
        textView.setTextColor(label.getColor());
        setVisibility(VISIBLE);
    }
}
