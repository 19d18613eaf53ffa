/*
 * Shows square colour-texture swatches taken from the shared TextureManager and applies the tapped
 * one to a BM_TextFixedView. getView paints each cell into a new size-by-size bitmap. It first
 * draws a filled circle when the position equals selectedIndex, then scales the resource's icon
 * into a centered imageSize square. onItemClick records the selection and calls
 * notifyDataSetChanged, so every visible cell is repainted with or without the circle. Position 0
 * sets plain white text, and any other position hands the resource's full image to the view as a
 * shader bitmap.
 */
package org.galmerix.instatextview.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.resource.manager.TextureManager;

public final class ColorItemAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private BM_TextFixedView textView;
	private Resources resources;
	private Paint paint;
	private TextureManager imageCache;

	public ColorItemAdapter(Context context, BM_TextFixedView textView) {
		super();
		this.context = context;
		this.resources = context.getResources();
		this.textView = textView;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);

		// The texture manager is a lazily created static instance built from the application
		// context, so every adapter after the first reuses it and its item order.
		if (TextureManager.instance == null) {
			TextureManager.instance = new TextureManager(context
					.getApplicationContext());
		}
		this.imageCache = TextureManager.instance;
	}

	@Override
	public int getCount() {
		// Count and items both come from the texture manager, so getView and onItemClick index the
		// same resource list.
		return imageCache.getCount();
	}

	@Override
	public Object getItem(final int position) {
		return imageCache.getRes(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ColorItemHolder holder = null;
		View item = convertView;
		BitmapDrawable di;
		Drawable d;
		Bitmap bm;
		int size = (int) this.resources
				.getDimension(R.dimen.basic_color_item_size);

		if (item == null) {
			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setAdjustViewBounds(false);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

	        holder = new ColorItemHolder();
			holder.image = iv;
			iv.setTag(holder);
		} else {
			// A reused cell still holds the bitmap this method made for it last time, so that
			// bitmap is detached and recycled before a new one is allocated; the cast holds
			// because this adapter fills the view only through setImageBitmap.
			holder = (ColorItemHolder) item.getTag();
			if (holder.image != null) {
				d = holder.image.getDrawable();
				holder.image.setImageBitmap(null);
				if (d != null) {
					di = (BitmapDrawable) d;
					di.setCallback(null);
					bm = di.getBitmap();
					if (bm != null) {
						if (!bm.isRecycled()) {
							bm.recycle();
						}
					}
				}
			}
		}
		
		int selectSize = (int) this.resources
				.getDimension(R.dimen.basic_color_item_selection_size);
		int imageSize = (int) this.resources
				.getDimension(R.dimen.basic_color_item_image_size);

		// Example: with size 60, selectSize 54 and imageSize 40, the circle spans 3..57 and the
		// icon 10..50 on both axes.
		Bitmap temp = Bitmap.createBitmap(size, size,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(temp);
		// The filter adds anti-aliasing and bitmap filtering to every draw on this canvas, which
		// smooths the circle and the scaled icon.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// selected item gets a circular background
		if (this.selectedIndex==position) {
			this.paint.setColor(this.context.getResources().getColor(R.color.text_color_selection_bg));

			int left = (size - selectSize) / 2;
			// A 0 to 360 sweep with useCenter true fills a whole disc inside the centered
			// selectSize square.
			canvas.drawArc(new RectF((float) left, (float) left,
					(float) (left + selectSize), (float) (left + selectSize)), (float) 0, (float) 360, true, this.paint);
		}
		int draw_left = (size - imageSize) / 2;
		// Any failure while fetching or drawing the icon is swallowed, leaving the cell with only
		// its circle or blank.
		try {
			Bitmap thumb = this.imageCache.getRes(position).getIconBitmap();
			if (this.paint == null) {
				this.paint = new Paint();
				this.paint.setColor(Color.WHITE);
				this.paint.setAntiAlias(true);
			}

			if (thumb != null) {
				Rect srcRect = new Rect(0, 0, thumb.getWidth(),
						thumb.getHeight());
				Rect dstRect = new Rect(draw_left, draw_left, (draw_left
						+ imageSize), (draw_left + imageSize));
				canvas.drawBitmap(thumb, srcRect, dstRect, this.paint);
			}
			
		} catch (Exception e) {
		}

		// The ImageView itself is the cell, so the returned item and holder.image are the same
		// view.
		holder.image.setImageBitmap(temp);
		item = holder.image;
		return item;
	}

	/**
	 * -1 means nothing is selected; positions start at 0, so no cell matches it.
	 */
	private int selectedIndex = -1;

	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		// Position 0 never reads a texture resource; it only sets white text.
		if (position == 0) {
			textView.setTextColor(Color.WHITE);
			selectedIndex = position;
			notifyDataSetChanged();
			return;
		}

		// If the resource or its image cannot be read, the exception is dropped but the position
		// is still marked selected.
		try {
			Bitmap bm = this.imageCache.getRes(position).getImageBitmap();
			textView.setShaderBitmap(bm);
		} catch (Exception e) {

		}

		selectedIndex = position;
		notifyDataSetChanged();
	}

	public void clearSelection() {
		// Notifies only when something was selected, so nothing is repainted needlessly.
		if (selectedIndex != -1) {
			selectedIndex = -1;
			notifyDataSetChanged();
		}
	}

	/**
	 * Stored as the ImageView's tag so that a reused view leads back to its image.
	 */
	static final class ColorItemHolder {
		public ImageView image;
	}
}
