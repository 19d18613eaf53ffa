/*
 * Shows one TextView message inside a frame and clears it with a HideTimer after showDuration plus
 * fadeDuration. setMessage builds the text with the current colours and size and creates the
 * timer; show starts that timer, and does nothing if no message has been set. HideTimer.onFinish
 * removes the text, drops the timer and resets isShowing and clickability. isShowing is the state
 * that setMessage checks before it replaces a message.
 */
package org.syneno.libkiracamera.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A short message over the preview (filter name, flash, countdown) that hides itself after
 * showDuration plus fadeDuration.
 */
public class ShowMessage extends FrameLayout {
    public Context context;
    public int textColor = Color.WHITE;
    public int backgroundColor = Color.TRANSPARENT;
    public long showDuration = 1000L;
    public long fadeDuration = 500L;
    public boolean isShowing;
    public TextView messageText;
    public HideTimer hideTimer;
    private float textSize = 24.0F;
    private boolean shouldDisable;

    public ShowMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    /**
     * While a message that should disable is shown, it takes the taps meant for the views below.
     */
    public void setIsShouldDisable(boolean shouldDisable) {
        this.shouldDisable = shouldDisable;
    }

    public void setMessage(String message) {
        if (isShowing) {
            removeAllViews();
            messageText = null;
            // Cancelling first stops the old timer's onFinish from removing the new message early.
            hideTimer.cancel();
            hideTimer = null;
        }
        messageText = new TextView(context);
        messageText.setText(message);
        messageText.setTextColor(textColor);
        messageText.setBackgroundColor(backgroundColor);
        messageText.setTextSize(textSize);
        addView(messageText);
        // With the defaults this is 1000 + 500 = 1500 ms; setTextSize and the public colour fields
        // only affect messages built after they change.
        hideTimer = new HideTimer(showDuration + fadeDuration);
    }

    public void show() {
        if (hideTimer == null) {
            return;
        }
        isShowing = true;
        // A clickable frame consumes taps, so only a message set to disable blocks the views
        // beneath it.
        setClickable(shouldDisable);
        setVisibility(VISIBLE);
        hideTimer.start();
    }

    public final class HideTimer extends CountDownTimer {
        public HideTimer(long millis) {
            // The tick interval equals the whole span, so the timer serves as one delayed call to
            // onFinish.
            super(millis, millis);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            removeAllViews();
            messageText = null;
            hideTimer = null;
            isShowing = false;
            setClickable(false);
        }
    }
}
