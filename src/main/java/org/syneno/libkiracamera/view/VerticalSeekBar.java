/*
 * Turns a stock SeekBar upright by swapping width and height while measuring and sizing, and by
 * rotating the canvas when drawing. Touches are then mapped by hand so that the top of the bar is
 * the maximum. A TrackingListener set through setOnSeekBarChangeListener2 hears onStartTracking on
 * a press and onStopTracking on a release or cancel.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged bottom to top, which also reports when a drag starts and ends.
 */
public class VerticalSeekBar extends SeekBar {

    public interface TrackingListener {
        void onStartTracking(VerticalSeekBar seekBar);

        void onStopTracking(VerticalSeekBar seekBar);
    }

    private TrackingListener trackingListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener2(TrackingListener listener) {
        this.trackingListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the base class the swapped size, so it lays out its horizontal track along the
        // view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base class measured a bar of height by width; swapping the result gives the tall
        // view the parent asked for.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating by -90 degrees turns the base class's left-to-right track into bottom-to-top,
        // and the shift by the height brings the rotated drawing back inside the view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (trackingListener != null) {
                    trackingListener.onStartTracking(this);
                }
                // fall through: the press itself moves the thumb
            case MotionEvent.ACTION_MOVE:
                // Progress counts from the bottom: with max 100 and height 400, a touch at y 100
                // gives 100 - 25 = 75, the top gives 100 and the bottom 0; SeekBar clamps the
                // values that touches outside the view produce.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Re-runs the swapped size change so the base class places the thumb for the new
                // progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (trackingListener != null) {
                    trackingListener.onStopTracking(this);
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
