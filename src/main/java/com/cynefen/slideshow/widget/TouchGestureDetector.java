/*
 * GestureDetector that tells its listener onTouchEnd on ACTION_UP or ACTION_CANCEL. The call
 * happens before normal gesture handling, so it comes ahead of onSingleTapUp.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class TouchGestureDetector extends GestureDetector {
    private OnTouchEndListener listener;

    TouchGestureDetector(Context context, OnTouchEndListener gestureListener) {
        super(context, gestureListener);
        listener = gestureListener;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            listener.onTouchEnd();
        }
        return super.onTouchEvent(ev);
    }
}
