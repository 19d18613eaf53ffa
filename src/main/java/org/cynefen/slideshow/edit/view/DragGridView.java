/*
 * Turns a long press on a grid item into a drag. Touch dispatch records where the finger went
 * down, takes a snapshot of that item and schedules a delayed runnable. If the finger stays on the
 * item until the runnable fires, the item is hidden and the snapshot appears in a translucent
 * overlay window. From then on onTouchEvent moves the overlay and reports each newly crossed
 * position to the OnChangeListener as a switch, while a repeating runnable scrolls the grid near
 * its top or bottom quarter. Lifting the finger removes the overlay and ends the drag.
 */
package org.cynefen.slideshow.edit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.lang.reflect.Field;

public class DragGridView extends GridView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams dragLayoutParams;
	private ImageView dragImage;
	private Bitmap dragBitmap;
	private int statusBarHeight;
	private Vibrator vibrator;
	/**
	 * Milliseconds the finger must stay on an item before dragging starts; setDragResponseMS
	 * replaces it.
	 */
	private long dragDelay = 1000L;

	private OnChangeListener changeListener;
	private int downX;
	private int downY;
	private int moveX;
	private int moveY;

	/**
	 * rawOffset is the difference between the screen and grid coordinates of the touch, and offset
	 * is the touch point inside the pressed item; together they keep the overlay over the item on
	 * screen.
	 */
	private int rawOffsetX, rawOffsetY;
	private int offsetX, offsetY;
	/**
	 * Grid-relative y values at one quarter and three quarters of the height; a finger above the
	 * first or below the second keeps auto-scroll running.
	 */
	private int topEdge, bottomEdge;
	/**
	 * Adapter position of the dragged item; it moves to each new target as the drag crosses items.
	 */
	private int position;

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		statusBarHeight = getStatusBarHeight(context);
	}

	/**
	 * Takes the top of the window's visible frame as the status bar height. The context must be an
	 * Activity, since it is cast to one to reach its window.
	 */
	private static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		// 获得应用程序的Window
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 获得状态条高度
		int statusBarHeight = frame.top;

		// When the frame top is 0, reads the platform's internal status_bar_height dimension id by
		// reflection and resolves it to pixels; if any step throws, the height stays 0.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field f = c.getField("status_bar_height");

				int temp = Integer.parseInt(f.get(o).toString());

				statusBarHeight = context.getResources().getDimensionPixelSize(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}

	/**
	 * 设置响应的时间，默认是1s中
	 * 
	 * @param dragDelay
	 */
	public void setDragResponseMS(long dragDelay) {
		this.dragDelay = dragDelay;
	}

	public void setOnChangeListener(OnChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean onDragView = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (changeListener != null)
				changeListener.onTouchDown();

			downX = (int) ev.getX();
			downY = (int) ev.getY();

			this.position = pointToPosition(this.downX, this.downY);
			// A touch between items (INVALID_POSITION) schedules nothing, so no drag can start.
			if(this.position == INVALID_POSITION){
			    return super.dispatchTouchEvent(ev);
			}

			// The item whose String tag equals the last adapter index is never draggable; a tag
			// that is not a String holding an integer throws here.
			final View viewAtPos = getChildAt(this.position - getFirstVisiblePosition());
			if (viewAtPos != null) {
				final String tag = (String) viewAtPos.getTag();

				if (tag != null) {
					int id = Integer.parseInt(tag);
					if (id == getAdapter().getCount() - 1) {
						return super.dispatchTouchEvent(ev);
					}
				}
			}

			// 安卓触屏的时候发送消息
			this.handler.postDelayed(this.longPressRunnable, this.dragDelay);

			// Example: a touch at grid (150, 300) on an item whose left and top are (100, 260),
			// with screen point (170, 420), gives offsetX 50, offsetY 40, rawOffsetX 20 and
			// rawOffsetY 120; the overlay x is then 150 - 50 + 20 = 120, the item's left edge on
			// screen.
			this.dragView = getChildAt(this.position - getFirstVisiblePosition());
			this.offsetY = this.downY - this.dragView.getTop();
			this.offsetX = this.downX - this.dragView.getLeft();
			this.rawOffsetY = (int) (ev.getRawY() - this.downY);
			this.rawOffsetX = (int) (ev.getRawX() - this.downX);
			this.topEdge = getHeight() / 4;
			this.bottomEdge = getHeight() * 3 / 4;
			
			// The cached drawing is copied into dragBitmap so the image outlives
			// destroyDrawingCache; the previous copy is recycled first.
			this.dragView.setDrawingCacheEnabled(true);
			
			Bitmap viewBmp = this.dragView.getDrawingCache();
			
			if(viewBmp != null && !viewBmp.isRecycled()) {
				recycleBitmap(this.dragBitmap);
				this.dragBitmap = Bitmap.createBitmap(viewBmp);
			}
			
			this.dragView.destroyDrawingCache();
			break;
		case MotionEvent.ACTION_MOVE:
			final int moveX = (int) ev.getX();
			final int moveY = (int) ev.getY();

			// With scale 1.0, left and top are 0, so the test is the item's own rectangle; leaving
			// it before the delay ends cancels the pending long press.
			if (this.dragView != null) {
				float scale = 1.0f;
				float destWidth = dragView.getWidth() * scale;
				float destHeight = dragView.getHeight() * scale;

				float left = (dragView.getWidth() - destWidth) / 2;
				float top = (dragView.getHeight() - destHeight) / 2;

				float right = left + destWidth;
				float bottom = top + destHeight;

				if (moveX >= dragView.getLeft() + left && moveX <= dragView.getLeft() + right
						&& moveY >= dragView.getTop() + top && moveY <= dragView.getTop() + bottom) {
					onDragView = true;
				}
			}

			if (!onDragView) {
				// 如果没有点击到当前选中的View，则把延时发送移除
				this.handler.removeCallbacks(this.longPressRunnable);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Lifting or cancelling drops any pending long press and stops the auto-scroll loop.
			this.handler.removeCallbacks(this.longPressRunnable);
			this.handler.removeCallbacks(this.autoScrollRunnable);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private View dragView = null;
	/**
	 * Fires dragDelay ms after the down event unless it was cancelled: sets dragging so
	 * onTouchEvent takes over, vibrates for 50 ms, hides the original item and adds the snapshot
	 * as its own window at 55% opacity.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			vibrator.vibrate(50);

			dragView.setVisibility(View.INVISIBLE);

			dragLayoutParams = new WindowManager.LayoutParams();
			dragLayoutParams.format = PixelFormat.TRANSLUCENT;
			dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			dragLayoutParams.x = downX - offsetX + rawOffsetX;
			dragLayoutParams.y = downY - offsetY + rawOffsetY - statusBarHeight;

			dragLayoutParams.alpha = 0.55f;
			dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// The overlay accepts neither touch nor focus, so events keep reaching this grid and
			// the drag can continue.
			dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

			dragImage = new ImageView(getContext());			
			if(dragBitmap != null && !dragBitmap.isRecycled()) {
				dragImage.setImageBitmap(dragBitmap);
			} else {
				dragImage.setImageBitmap(null);
			}

			windowManager.addView(dragImage, dragLayoutParams);
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Until the long press has fired and the overlay exists, events get normal GridView
		// handling.
		if (!dragging || dragImage == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			this.moveX = (int) ev.getX();
			this.moveY = (int) ev.getY();

			// 拖动item
			onDrag(this.moveX, this.moveY);

			// 交换item
			updateDragTarget(this.moveX, this.moveY);

			// Starts the edge check on every move; the runnable reposts itself while the finger
			// stays near an edge.
			handler.post(autoScrollRunnable);

			break;
		case MotionEvent.ACTION_UP:
			// The view at the last switched position is shown again, then the listener refreshes
			// the adapter.
			View endView = getChildAt(this.position - getFirstVisiblePosition());
			if (endView != null)
				endView.setVisibility(View.VISIBLE);
			if (changeListener != null)
				changeListener.onDragEnd();

			if (dragImage != null) {
				windowManager.removeView(dragImage);
				dragImage = null;
			}

			recycleBitmap(dragBitmap);

			dragging = false;
			break;
		default:
			break;
		}

		// Consuming every event during a drag keeps the grid from scrolling or reporting clicks.
		return true;
	}

	/**
	 * Keeps the grabbed point of the item under the finger, using the same formula as the
	 * long-press runnable.
	 */
	private void onDrag(int x, int y) {
		dragLayoutParams.x = x - this.offsetX + rawOffsetX;
		dragLayoutParams.y = y - this.offsetY + rawOffsetY - statusBarHeight;
		windowManager.updateViewLayout(this.dragImage, this.dragLayoutParams);
	}

	/**
	 * Example: dragging item 2 over position 5 hides the view at 5, shows the one at 2, calls
	 * onItemSwitch(2, 5) and sets position to 5, so the next switch starts from 5.
	 */
	private void updateDragTarget(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		// Same position or a gap changes nothing, and the last-tagged item cannot be a target.
		if (tempPosition != position && tempPosition != INVALID_POSITION) {
			final View viewAtPos = getChildAt(tempPosition - getFirstVisiblePosition());
			if (viewAtPos != null) {
				final String tag = (String) viewAtPos.getTag();
				if (tag != null) {
					int id = Integer.parseInt(tag);
					if (id == getAdapter().getCount() - 1) {
						return;
					}
				}
			}

			View targetView = getChildAt(tempPosition - getFirstVisiblePosition());
			if (targetView != null)
				targetView.setVisibility(View.INVISIBLE);
			View oldView = getChildAt(position - getFirstVisiblePosition());
			if (oldView != null)
				oldView.setVisibility(View.VISIBLE);

			if (changeListener != null) {
				changeListener.onItemSwitch(position, tempPosition);
			}

			position = tempPosition;
		}
	}

	private boolean dragging = false;
	private Handler handler = new Handler();

	/**
	 * Extra offset added to the target's top while auto-scrolling: -80, 80 or 0 pixels.
	 */
	private int moveY_Offset = 0;

	/**
	 * Example: for a grid 800 px tall the edges are 200 and 600; a finger at y 650 sets the offset
	 * to -80 and reposts every 25 ms, scrolling the current target 80 px above its present top.
	 * The target is rechecked each time because the items under a still finger change as the grid
	 * scrolls.
	 */
	private Runnable autoScrollRunnable = new Runnable() {

		@Override
		public void run() {

			if (moveY > bottomEdge) {
				moveY_Offset = -80;
				handler.postDelayed(autoScrollRunnable, 25);

			} else if (moveY < topEdge) {
				moveY_Offset = 80;
				handler.postDelayed(autoScrollRunnable, 25);

			} else {
				moveY_Offset = 0;
				handler.removeCallbacks(autoScrollRunnable);

			}

			updateDragTarget(moveX, moveY);
			View targetView = getChildAt(position - getFirstVisiblePosition());
			if (targetView != null) {
				smoothScrollToPositionFromTop(position, targetView.getTop() + moveY_Offset);
			}

		}
	};

	/**
	 * onItemSwitch comes on each crossed position, onDragEnd when the finger lifts during a drag,
	 * and onTouchDown on every down event before any drag check.
	 */
	public interface OnChangeListener {
		/**
		 * 更改位置
		 * 
		 * @param oldPosition
		 * @param newPosition
		 */
		public void onItemSwitch(int oldPosition, int newPosition);

		/**
		 * 项被长按拖动状态结束
		 */
		public void onDragEnd();

		public void onTouchDown();
	}
}
