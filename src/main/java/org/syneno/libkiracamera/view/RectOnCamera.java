/*
 * Tracks one gesture at a time through its own fields. The down position decides between a tap and
 * a swipe, while a second finger sets the scaling flag for a pinch. On release, exactly one of
 * three things is reported to the listener: the end of a pinch, a filter switch or a focus
 * request. A tap also draws a square at the touch point for one second. Without a listener,
 * touches are not consumed.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch layer over the camera preview: a tap asks for focus there (and shows a square at that
 * point), a two-finger pinch zooms, a horizontal swipe switches the filter.
 */
public class RectOnCamera extends View {

    public interface AutoFocusListener {
        void onFocusRequest(MotionEvent event);

        void onZoom(double distance);

        void setScaling(boolean scaling);

        /** previous is true for a swipe to the right. */
        void switchFilter(boolean previous);
    }

    /**
     * Touches are ignored until this is set.
     */
    private AutoFocusListener listener;
    private final Paint paint = new Paint();
    /**
     * X of the first finger, compared on release to tell a swipe from a tap.
     */
    private float downX;
    /**
     * -1 hides the focus square; onDraw checks only this field.
     */
    private float focusX = -1;
    private float focusY = -1;
    /**
     * Finger distance at the last zoom step, so each onZoom gets the change since then.
     */
    private double lastDistance;
    /**
     * Set by a second finger and cleared only when the last finger lifts, so a pinch never ends in
     * a focus request or a filter switch.
     */
    private boolean scaling;

    public RectOnCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setIAutoFocus(AutoFocusListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                scaling = true;
                listener.setScaling(true);
                // Starting distance for the pinch; the first move reports its change from here.
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling && event.getPointerCount() > 1) {
                    double d = distance(event);
                    // Positive when the fingers spread apart; for example, 200 px then 230 px
                    // reports +30.
                    listener.onZoom(d - lastDistance);
                    lastDistance = d;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (scaling) {
                    scaling = false;
                    listener.setScaling(false);
                } else if (Math.abs(event.getX() - downX) > getWidth() / 6f) {
                    listener.switchFilter(event.getX() > downX);
                } else {
                    focusX = event.getX();
                    focusY = event.getY();
                    invalidate();
                    // Hides the square one second after this tap.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            focusX = -1;
                            invalidate();
                        }
                    }, 1000L);
                    listener.onFocusRequest(event);
                }
                break;
            default:
                break;
        }
        // Every event is consumed once a listener exists, so the later events of the gesture keep
        // arriving here.
        return true;
    }

    private static double distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusX >= 0) {
            // Half the square's side is a tenth of the width, so on a 1080 px view the square is
            // 216 px across.
            float half = getWidth() / 10f;
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, paint);
        }
    }
}
