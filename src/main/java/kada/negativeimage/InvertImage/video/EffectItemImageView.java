/*
 * A round image view that reports touches to a FingerActionListener. It calls onDown when a finger
 * goes down, and onRelease at most once per gesture, on whichever comes first of a large move, a
 * lift or a cancel. Every event is still passed on to the parent class's touch handling.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import kada.negativeimage.InvertImage.ad.RoundImageView;

public class EffectItemImageView extends RoundImageView {


    public EffectItemImageView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public EffectItemImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public EffectItemImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }


    /**
     * Set once onRelease has fired for the current gesture, and reset on each down.
     */
    private boolean actionFired = false;
    private float downX;
    private float downY;
    private int touchSlop;

    private FingerActionListener fingerListener;


    /**
     * Uses the scaled slop from the context, falling back to the static value when no context is
     * given.
     */
    private void initTouchSlop(Context context) {
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
        } else {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (action) {
            case MotionEvent.ACTION_DOWN://手指按下
                downX = event.getX();
                downY = event.getY();
                actionFired = false;
                if (fingerListener != null) {
                    fingerListener.onDown();
                }
                Log.e("tag", "action_down");
                break;
            case MotionEvent.ACTION_MOVE:// 手指移动
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;
                // Only positive offsets count: a finger moving right or down by more than twice
                // the slop, such as 17 px with a slop of 8, releases early, while leftward or
                // upward moves do not.
                if (offsetX > touchSlop * 2 || offsetY > touchSlop * 2) {
                    if (!actionFired) {
                        actionFired = true;
                        if (fingerListener != null) {
                            fingerListener.onRelease();
                        }
                        // Also clears the pressed look, which the lift and cancel cases do not do
                        // here.
                        setPressed(false);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift or cancel that follows an early release from a move sends nothing more.
                if (!actionFired) {
                    actionFired = true;
                    if (fingerListener != null) {
                        fingerListener.onRelease();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!actionFired) {
                    actionFired = true;
                    if (fingerListener != null) {
                        fingerListener.onRelease();
                    }
                }
                break;
        }

        // The return value comes from the parent class, so which events this view consumes is
        // decided there.
        return super.onTouchEvent(event);
    }

    public void setFingerAction(FingerActionListener listener) {
        fingerListener = listener;
    }

    public interface FingerActionListener {
        void onDown();

        void onRelease();
    }
}
