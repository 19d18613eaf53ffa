package org.syneno.libkiracamera.view.countdowntimer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown text over the preview, with the listener told when it ends.
 */
public class CountDownTimerView extends TextView {

    public interface OnCountFinishListener {
        /**
         * The default body is empty, so an implementation may leave it out.
         */
        default void onCountFinish() {
        }
    }

    private OnCountFinishListener finishListener;

    public CountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This replaces any earlier listener.
     */
    public void setFinishLintener(OnCountFinishListener listener) {
        this.finishListener = listener;
    }
}
