/*
 * A no-op OnTouchEndListener: each boolean callback returns false, which reports the event as not
 * consumed, and the void callbacks, including onTouchEnd, do nothing.
 */
package com.cynefen.slideshow.widget;

import android.view.MotionEvent;

/**
 * Package-private and not final, so a subclass in this package can override only the callbacks it
 * needs.
 */
class EmptyGestureListener implements OnTouchEndListener {
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onTouchEnd() {
		
	}

}
