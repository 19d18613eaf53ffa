/*
 * A square grid cell with an image, a check box and a selection overlay found by id. Like the
 * common cell, it records its GridView so that PhotoItemImageCallback can route loaded images by
 * tag. It also holds two static operations on the ImageCache singleton. clearSharedCache empties
 * the cache. shutdownCache tears the singleton down: it stops the executor, evicts and drops the
 * memory cache, clears the request collections and nulls the static instance.
 */
package org.galmerix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.galmerix.lib.image.ImageCache;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sysphotoselector.R;

public class BMPhotoItemView extends FrameLayout {

	GridView gridView = null;

	private CheckBox checkBox;

	public ImageView imageView;

	/** 当前控件关联的图片 */
	public BMImageMediaItem mediaItem;

	private Bitmap bitmap;

	public BMPhotoItemView(Context context) {
		super(context);

		ViewGroup view = (ViewGroup) View.inflate(getContext(),
				R.layout.bm_view_photo_item, this);

		// The search runs on this view, which after inflating with this as root is the same tree
		// as view.
		imageView = (ImageView) findViewById(R.id.imgView);

		checkBox = (CheckBox) view.findViewById(R.id.checkBox1);

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});

	}

	/**
	 * 设置控件要放入的GridView
	 * 
	 * @param gridView
	 *          PhotoItemView要放入的Gridview
	 */
	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	/**
	 * 设置选项被选中时的界面效果
	 * 
	 * @param visable
	 *          设置选中时的界面效果
	 */
	public void setSelectViewVisable(boolean visable) {
		// The overlay is looked up by id on every call instead of being held in a field.
		if (visable) {
			this.findViewById(R.id.imgSelectView)
					.setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.imgSelectView)
					.setVisibility(View.INVISIBLE);
		}
	}

	/** 清除单张图片引用 */
	public final void clearImage() {
		// 将imageview设置为null
		imageView.setImageBitmap(null);
		// 只清除本控件关联的图像
		Bitmap bitmap = this.bitmap;
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		this.bitmap = null;
	}

	/** 清除缓存 */
	public static void clearSharedCache() {
		// 清理本地缓存
		ImageCache.getInstance().clearCache();
	}

	/** 清理缓存，释放内存 */
	public static void shutdownCache() {
		// 缓存管理器内部相关资源
		ImageCache instance = ImageCache.getInstance();
		// 如果本来已经停止服务，直接返回
		if (instance.paused) {
			// The paused flag marks a finished shutdown, so a second call returns before it
			// touches fields that are already nulled.
			return;
		}

		// 标识缓存不可用
		instance.paused = true;
		// shutdownNow is asked to stop running tasks. The reference is nulled in finally, so it is
		// dropped even if the shutdown throws.
		if (instance.executor != null) {
			try {
				instance.executor.shutdownNow();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				instance.executor = null;
			}
		}

		// evictAll empties the cache before the reference is dropped.
		if (null != instance.cache) {
			instance.cache.evictAll();
			instance.cache = null;
		}
		// 等待和运行中的图像请求，清除之
		if (instance.pendingRequests != null) {
			instance.pendingRequests.clear();
			instance.pendingRequests = null;
		}
		// runningRequests is emptied but kept, while pendingRequests is also set to null.
		if (instance.runningRequests != null) {
			instance.runningRequests.clear();
		}
		// The static field is detached last, after every part of the instance has been released.
		ImageCache.instance = null;
	}

	/** 以宽度为边长Measure成正方形 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This is the same square measure as the common cell: the height follows the measured
		// width.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int size = getMeasuredWidth();
		getMeasuredHeight();
		int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(sizeSpec, sizeSpec);
	}
}
