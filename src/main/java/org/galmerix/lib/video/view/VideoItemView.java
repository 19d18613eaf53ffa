/*
 * A grid cell that stacks a thumbnail, a video badge and a checkbox, measured as a square as wide
 * as its column. When setGridView is called, GridBitmapCallback finds the cell's views by tag
 * instead of writing to them directly. The static methods act on the shared ThumbnailLoader.
 * clearCaches empties its queues and cache but keeps it usable. releaseCaches shuts down its
 * executor and drops every structure and the shared instance.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.thumbnail.ThumbnailLoader;

public class VideoItemView extends FrameLayout {
	public BMVideoMediaItem mediaItem;
	public ImageView imageView;
	public ImageView videoImageView;
	private CheckBox checkBox;
	private Bitmap thumbnail;
	/**
	 * Left package-visible so GridBitmapCallback can check it; null means bitmaps go straight to
	 * this cell.
	 */
	GridView gridView = null;

	public VideoItemView(Context context) {
		super(context);
		ViewGroup rootView = (ViewGroup) View.inflate(getContext(),
				R.layout.bm_video_view_video_item, this);
		imageView = (ImageView) this.findViewById(R.id.video_sel_imgView);

		checkBox = (CheckBox) rootView.findViewById(R.id.video_sel_checkBox1);
		videoImageView = (ImageView) this
				.findViewById(R.id.video_sel_video_img);
		checkBox.setOnCheckedChangeListener(new MyListener());
	}

	private class MyListener implements CompoundButton.OnCheckedChangeListener {// 使用一个内部类来监听  
 
        @Override  
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
        	// 选中状态的变化在这里不做处理
        }  
         
    }  
	
	public void setGridView(GridView grid) {
		gridView = grid;
	}

	public final void clearImage() {
		// The bitmap is taken off the view before it is recycled so the view never draws a
		// recycled bitmap.
		imageView.setImageBitmap(null);
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
		}
		thumbnail = null;
	}

	// ========================cache manage===============================
	public static void clearCaches() {
		ThumbnailLoader cm = ThumbnailLoader.getInstance();
		if (cm.pendingRequests != null) {
			cm.pendingRequests.clear();
		}
		if (cm.activeRequests != null) {
			// activeRequests is cleared while holding its own monitor.
			synchronized (cm.activeRequests) {
				cm.activeRequests.clear();
			}
		}
		if (cm.cache != null) {
			cm.cache.evictAll();
		}
		// Only the queues and cache are emptied here; the executor and instance stay in place.
		cm.scheduled = false;
	}

	public static void releaseCaches() {
		ThumbnailLoader cm = ThumbnailLoader.getInstance();
		// The teardown runs only while running is false and sets it to true first, so later calls
		// do nothing until the flag is reset.
		if (!cm.running) {
			cm.running = true;
			if (cm.executor != null) {
				try {
					cm.executor.shutdownNow();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The executor field is cleared in finally, so it is dropped even if
					// shutdownNow throws.
					cm.executor = null;
				}
			}
			if (cm.cache != null) {
				cm.cache.evictAll();
				cm.cache = null;
			}
			if (cm.pendingRequests != null) {
				cm.pendingRequests.clear();
				cm.pendingRequests = null;
			}
			if (cm.activeRequests != null) {
				synchronized (cm.activeRequests) {
					cm.activeRequests.clear();
				}
				cm.activeRequests = null;
			}
			// Drops the static reference after the instance's own structures are nulled.
			ThumbnailLoader.instance = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The minimum is 0, so the cell takes whatever size the parent's specs allow.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();
		// get想要的宽度的测量要求
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize,
				MeasureSpec.EXACTLY);
		// 设置子View的具体宽、高
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
