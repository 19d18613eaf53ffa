/*
 * Counts a self-timer down on the view's own message queue and draws the time left as an arc from
 * the top whose sweep shrinks as the count runs. startTimer sets the total and posts the inner
 * Timer. Each run of the Timer takes STEP off the time left, redraws, and then either posts itself
 * again or calls the listener once the time is used up.
 */
package org.syneno.libkiracamera.view.circleProgress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A self-timer drawn as a closing circle; the listener is told when the time is over.
 */
public class CircleTimer extends View {

    public interface OnCircleTimerOverListener {
        void onTimerOver();
    }

    public final Timer timer = new Timer();
    private OnCircleTimerOverListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long total;
    private long left;

    public CircleTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setCircleTimerOver(OnCircleTimerOverListener listener) {
        this.listener = listener;
    }

    public void startTimer(float seconds) {
        total = (long) (seconds * 1000);
        left = total;
        setVisibility(VISIBLE);
        // Cancels any step still pending, so a restart never runs two chains of steps at once.
        timer.stop();
        postDelayed(timer, Timer.STEP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total > 0) {
            // Inset by the stroke width, so the 6-pixel stroke stays inside the view.
            RectF box = new RectF(6, 6, getWidth() - 6, getHeight() - 6);
            // The sweep is the share of time left: 1500 of 3000 ms gives 180 degrees.
            canvas.drawArc(box, -90, 360f * left / total, false, paint);
        }
    }

    /** Counts the time down in steps; stop() cancels the count. */
    public final class Timer implements Runnable {
        static final long STEP = 50L;

        @Override
        public void run() {
            left -= STEP;
            invalidate();
            // A 0.12 s timer runs 120, 70, 20 and then -30, so it ends on its third step; a zero
            // total still takes one step before the listener hears.
            if (left > 0) {
                postDelayed(this, STEP);
            } else if (listener != null) {
                listener.onTimerOver();
            }
        }

        public void stop() {
            removeCallbacks(this);
        }
    }
}
