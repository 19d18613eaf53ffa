/*
 * Relative layout holding start and end time labels and a cut-click listener.
 */
package org.cynefen.mediautils.widget;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CutBarView3 extends RelativeLayout {
    private TextView startTimeView;
    private TextView endTimeView;
    private boolean timeViewHidden;
    private OnCutClickListener cutClickListener;

    protected CutBarView3(Context context) {
        super(context);
    }

    /**
     * INVISIBLE hides both labels but keeps their layout space, so nearby views do not shift;
     * timeViewHidden stores the inverse of the argument.
     */
    public void setTimeViewVisible(boolean visible) {
        timeViewHidden = !visible;
        if (timeViewHidden) {
            startTimeView.setVisibility(INVISIBLE);
            endTimeView.setVisibility(INVISIBLE);
        } else {
            startTimeView.setVisibility(VISIBLE);
            endTimeView.setVisibility(VISIBLE);
        }
    }

    public void setOnCutClickListener(OnCutClickListener listener) {
        this.cutClickListener = listener;
    }
    public interface OnCutClickListener {
    }
}
