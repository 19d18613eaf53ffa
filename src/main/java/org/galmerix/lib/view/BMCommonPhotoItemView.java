/*
 * A square grid cell that inflates a photo layout into itself and exposes its ImageView so a
 * loader can put a bitmap there. Selection is shown by toggling a cover and a numbered corner
 * badge: updateSelection drives multi-select, while setSingleSelectViewVisable shows only the
 * cover. The cell stores the GridView it sits in so that CommonPhotoItemImageCallback can find the
 * cell's image by tag. clearImage releases this cell's own bitmap, and clearSharedCache empties
 * the shared ImageCache.
 */
package org.galmerix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.galmerix.lib.image.ImageCache;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sysphotoselector.R;

public class BMCommonPhotoItemView extends FrameLayout {

	GridView gridView = null;

	public ImageView imageView;

	/** 当前控件关联的图片 */
	public BMImageMediaItem mediaItem;

	private FrameLayout selectedCover;

	private FrameLayout corner;

	private TextView selectNumber;

	private Bitmap bitmap;

	public BMCommonPhotoItemView(Context context) {
		super(context);
		
		// Inflating with this as root attaches the layout's children directly under this
		// FrameLayout, so the lookups below search that inflated tree.
		ViewGroup view = (ViewGroup) View.inflate(getContext(),
				R.layout.bm_view_common_photo_item, this);

		imageView = (ImageView) view.findViewById(R.id.imgView);
		selectedCover = (FrameLayout) view.findViewById(R.id.ly_selected_cover);
		selectNumber = (TextView) view.findViewById(R.id.txt_select_number);
		corner = (FrameLayout) view.findViewById(R.id.ly_corner);
	}

	/**
	 * 设置控件要放入的GridView
	 * 
	 * @param gridView
	 *          PhotoItemView要放入的Gridview
	 */
	public void setGridView(GridView gridView) {
		// CommonPhotoItemImageCallback reads this field: when it is set, a loaded image is routed
		// by a tag lookup in this grid instead of going straight into imageView.
		this.gridView = gridView;
	}

	public GridView getGridView() {
		return this.gridView;
	}

	/**
	 * 设置选项被选中时的界面效果
	 * 
	 * @param visable
	 *          设置选中时的界面效果
	 */
	public final void updateSelection(boolean visable, int number) {
		// The number is written in both branches, so a hidden badge still holds the last order
		// number passed in.
		if (visable) {
			selectedCover.setVisibility(VISIBLE);
			corner.setVisibility(VISIBLE);
			selectNumber.setText(String.valueOf(number));
		} else {
			selectedCover.setVisibility(INVISIBLE);
			corner.setVisibility(INVISIBLE);
			selectNumber.setText(String.valueOf(number));
		}
	}
	
	
	/** 设置单选是遮盖的可见性 */
	public final void setSingleSelectViewVisable(boolean visable) {
		if (visable) {
			selectedCover.setVisibility(VISIBLE);
			corner.setVisibility(INVISIBLE);
		} else {
			selectedCover.setVisibility(INVISIBLE);
			corner.setVisibility(INVISIBLE);
		}
	}

	/** 清除单张图片引用 */
	public final void clearImage() {
		// 将imageview设置为null
		imageView.setImageBitmap(null);
		// 只清除本控件关联的图像
		Bitmap bitmap = this.bitmap;
		// The bitmap is recycled only if it is still live, and the field is cleared either way, so
		// a repeated call changes nothing.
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

	/** 以宽度为边长Measure成正方形 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass only learns the width; both axes then get an EXACTLY spec of that width,
		// so a 240px-wide column yields a 240x240 cell.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int size = getMeasuredWidth();
		getMeasuredHeight();
		int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		super.onMeasure(sizeSpec, sizeSpec);
	}
}
