/*
 * Turns a list of background images into a grid of icons and applies a picked background behind
 * the text in BM_TextFixedView. getView shows each entry's icon from the shared
 * BackgroundDataSource. onItemClick either clears the background (entry 0) or hands the entry to
 * applyBackgroundItem. applyBackgroundItem loads the full image, sizes it to half the screen width
 * on its longer side, and scales the text margins to match. It then pushes the drawable, the
 * margins and the text colour to the text drawer, resizes the edit layout through BMEditTextView3,
 * and redraws.
 */
package org.galmerix.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.resource.manager.BackgroundDataSource;
import org.galmerix.instatextview.resource.manager.DrawableSpec;
import org.galmerix.instatextview.resource.manager.TextStyleUtil;
import org.galmerix.lib.util.ScreenUtil;

public final class BackgroundAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context context;

	static final class BackgroundViewHolder {
		public ImageView image;
	}

	private BackgroundDataSource dataSource;

	private BMEditTextView3 editView;

	private BM_TextFixedView textView;
	
	/**
	 * The data source is the process-wide BackgroundDataSource instance, so positions here index
	 * the same list everywhere it is used.
	 */
	public BackgroundAdapter(Context context, BM_TextFixedView textView, BMEditTextView3 view) {
		this.context = context;
		this.textView = textView;
		this.editView = view;
		this.dataSource = BackgroundDataSource.getInstance(context);
	}

	@Override
	public int getCount() {
		return dataSource.getCount();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.getRes(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		BackgroundViewHolder vh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflater.inflate(
					R.layout.bm_text_image_background_item, null);
			vh = new BackgroundViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.img_text_image_bg);
			view.setTag(vh);
		} else {
			// A reused row still shows the previous entry's icon bitmap; it is detached and
			// recycled before the new icon is set, so each row owns exactly one live bitmap.
			view = convertView;
			vh = (BackgroundViewHolder) view.getTag();
			if (vh.image != null) {
				Drawable d = vh.image.getDrawable();
				vh.image.setImageBitmap(null);
				if (d != null) {
					BitmapDrawable bd = (BitmapDrawable) d;
					bd.setCallback(null);
					Bitmap b = bd.getBitmap();
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
		if (dataSource != null) {
			vh.image.setImageBitmap(dataSource.getRes(position).getIconBitmap());
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Runs before both the clear path and the apply path, so the edit view's background
		// resource state is reset either way.
		editView.resetTextBgResNullable();

		// Entry 0 clears: a null drawable with zero sizes and margins, an unsized edit layout, and
		// no view background.
		if (position == 0) {
			// 如果是清除
			textView.getTextDrawer().setDrawable((Drawable) null, (DrawableSpec) null, 0,
					0, 0, 0, 0, 0);
			editView.resetEditTextLayout(false, 0, 0);
			textView.setTextFixedViewBackgroundDrawable(null);
			textView.invalidate();
			return;
		}
		DrawableSpec spec = dataSource.getRes(position);
		if (spec == null) {
			return;
		}
		applyBackgroundItem(spec);
	}

	public void applyBackgroundItem(DrawableSpec spec) {
		// A null loaded spec, or a missing or recycled image bitmap, returns before anything is
		// changed.
		DrawableSpec resspec = TextStyleUtil.load(spec, context);
		if (resspec == null) {
			return;
		}
		Bitmap b = resspec.getImageBitmap();
		if (b == null || b.isRecycled()) {
			return;
		}
		int imgWidth = resspec.imageWidth;
		int imgHeight = resspec.imageHeight;
		int maxSize = ScreenUtil.getScreenWidth(context);
		int viewWidth;
		int viewHeight;
		// For a 1080-pixel-wide screen and a 400x200 image, the ratio is 2.0, giving a 540x270
		// view; a top margin of 20 then becomes 20*270/200 = 27.
		float ratio = imgWidth * 1.0f / imgHeight * 1.0f;
		if (imgWidth > imgHeight) {
			viewWidth = (int) (maxSize / 2.0f);
			viewHeight = (int) (viewWidth * 1.0f / ratio * 1.0f);
		} else {
			viewHeight = (int) (maxSize / 2.0f);
			viewWidth = (int) (viewHeight * 1.0f * ratio);
		}
		// 将文字区域边距按显示尺寸缩放
		int top = (int) (resspec.top * viewHeight * 1.0f / imgHeight * 1.0f);
		int left = (int) (resspec.left * viewWidth * 1.0f / imgWidth * 1.0f);
		int bottom = (int) (resspec.bottom * viewHeight * 1.0f / imgHeight * 1.0f);
		int right = (int) (resspec.right * viewWidth * 1.0f / imgWidth * 1.0f);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), b);
		textView.getTextDrawer().setDrawable(drawable, resspec, viewWidth, viewHeight,
				left, top, right, bottom);
		drawable.setBounds(0, 0, viewWidth, viewHeight);
		// parseColor throws IllegalArgumentException for a string it cannot read; by then the
		// drawer already holds the new drawable and margins.
		int color = android.graphics.Color.parseColor(resspec.textColor);
		textView.getTextDrawer().paint.setColor(color);
		editView.resetEditTextLayout(true, viewWidth, viewHeight);
		textView.setTextFixedViewBackgroundDrawable(drawable);
		textView.invalidate();
	}
}
