/*
 * Turns touches on a RecyclerView into item-click callbacks. ACTION_DOWN records the adapter
 * position under the finger. The gesture detector's single-tap-up then passes that recorded
 * position to the listener. If the finger moves onto another position, the event is rewritten as
 * ACTION_CANCEL, so the detector drops the tap.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public final class ItemClickTouchListener extends RecyclerView.SimpleOnItemTouchListener {
    private TouchGestureDetector gestureDetector;
    private RecyclerView.ViewHolder pressedHolder;
    /**
     * Holds -1 until the first down, and again after a down in a gap between cells. In that case
     * the listener receives -1.
     */
    private int pressedPosition = RecyclerView.NO_POSITION;

    public ItemClickTouchListener(Context context, final OnItemClickListener listener) {
        gestureDetector = new TouchGestureDetector(context, new EmptyGestureListener() {
            @Override
            public final void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder holder = pressedHolder;
                int position = pressedPosition;
            }

            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder holder = pressedHolder;
                // Reports the position taken at ACTION_DOWN, not the one under the finger at
                // release.
                listener.onItemClick(pressedPosition);
                return super.onSingleTapUp(e);
            }

            @Override
            public final void onTouchEnd() {
                RecyclerView.ViewHolder holder = pressedHolder;
            }
        });
    }

    @Override
    public final boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressedPosition = rv.getChildAdapterPosition(rv.findChildViewUnder(e.getX(), e.getY()));
                pressedHolder = rv.findViewHolderForAdapterPosition(pressedPosition);
                break;
            case MotionEvent.ACTION_MOVE:
                int position = rv.getChildAdapterPosition(rv.findChildViewUnder(e.getX(), e.getY()));
                if (position != pressedPosition) {
                    // A cancel makes the detector discard the pending tap, so dragging across
                    // cells is not a click.
                    e = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), MotionEvent.ACTION_CANCEL, e.getX(), e.getY(), e.getMetaState());
                }
                break;
        }
        return gestureDetector.onTouchEvent(e);
    }
}
