/*
 * Supplies list rows for an array of FilterInfo. Each row is inflated from one item layout, and
 * its image, name and frame views are kept in a ViewHolder set as the view's tag. On every getView
 * the adapter frees the bitmap left in a reused row's image and registers a callback so the filter
 * resource puts its bitmap into that row. It then colours the name depending on whether the
 * position equals selectedPosition. The selected row's name and frame are exposed through public
 * fields, and each returned view is stored in viewCache under its position.
 */
package org.cynefen.slideshow.filter.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.resource.BitmapCallback;
import org.galmerix.lib.resource.Resource;
import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * 滤镜适配器
 *
 */
public final class FilterAdapter extends BaseAdapter {

	/**
	 * 子视图
	 * 
	 */
	public static final class ViewHolder {

		public ImageView image;
		public TextView text;
		public View container;

		private ViewHolder() {
		}
	}

	/**
	 * 上下文
	 */
	public Context context;

	/**
	 * 滤镜集合
	 */
	private FilterInfo[] filters;

	/**
	 * 填充控制
	 */
	private LayoutInflater inflater;

	/**
	 * holder缓冲
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();
	/**
	 * 当前选中的位置
	 */
	public int selectedPosition = 0;
	/**
	 * View缓冲
	 */
	public HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	public TextView selectedNameView;
	public View selectedBorderView;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 *
	 */
	public FilterAdapter(Context context, FilterInfo[] filters) {
		this.context = context;
		this.filters = filters;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null array shows as an empty list.
		return (filters != null) ? filters.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return filters != null ? filters[position] : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so callers can't tell items apart by id.
		return 0;
	}

	/**
	 * @note View回收处理：先从旧的View中取，否则重新生成
	 */
	@Override
	public View getView(final int position, final View oldView,
			final ViewGroup parent) {

		ViewHolder holder = null;
		View convertView = oldView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.video_effect_adapter_item,
					parent, false);
			ImageView image = (ImageView) convertView
					.findViewById(R.id.img_main);
			TextView text = (TextView) convertView.findViewById(R.id.txt_name);
			FrameLayout imageLayout = (FrameLayout) convertView
					.findViewById(R.id.ly_img_main);

			holder = new ViewHolder();

			holder.image = image;
			holder.container = imageLayout;
			holder.text = text;
			convertView.setTag(holder);
			// holders keeps every holder ever created, one per inflated row.
			holders.add(holder);

		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A reused view whose tag is null ends here, and getView returns null for it.
		if (holder == null) {
			return null;
		}

		// 释放图片
		if (filters != null) {
			if (holder.image != null) {
				Drawable drawable = holder.image.getDrawable();
				// The image is cleared before recycling, so the view no longer draws the bitmap
				// being freed. The cast below throws ClassCastException if the drawable is not a
				// BitmapDrawable.
				holder.image.setImageBitmap(null);
				if (drawable != null) {
					BitmapDrawable b = (BitmapDrawable) drawable;
					b.setCallback(null);
					final Bitmap bitmap = b.getBitmap();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}

			final Resource resource = filters[position];
			// The final copy lets the callback reach this row's ImageView when the resource
			// delivers its bitmap; recycled bitmaps are ignored.
			final ViewHolder current = holder;
			resource.setContext(context);
			resource.setBitmapCallback(new BitmapCallback() {

				@Override
				public void onBitmapReady(final Bitmap bitmap) {
					if (bitmap != null && !bitmap.isRecycled()) {
						current.image.setImageBitmap(bitmap);
					}
				}
			});

			// The row label is the resource's subtitle, which FilterList sets to the filter's
			// name.
			holder.text.setText(resource.subtitle);

			if (position == selectedPosition) {
				holder.text.setTextColor(context.getResources().getColor(
						R.color.video_filter_selected_color));
				holder.text.setBackgroundColor(context.getResources().getColor(
						R.color.video_filter_bottom_selected_color));
				// These fields are updated only when the selected row is bound; binding other rows
				// leaves them pointing at the last selected row's views.
				selectedNameView = holder.text;
				selectedBorderView = holder.container;
			}
			else {
				holder.text.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.text.setBackgroundColor(context.getResources().getColor(
						R.color.white));
			}
		}
		// Keyed by position, so a recycled row is stored under every position it has shown, and
		// several keys can map to the same view.
		viewCache.put(position, convertView);

		return convertView;
	}
}
