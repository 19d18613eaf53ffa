/*
 * Supplies ListView rows for sticker materials, each showing an icon, a name and a download or
 * delete button whose clicks pass the row's material to clickListener. setData supplies the source
 * and an int mode; the mode is compared with BMOnlineStickerStoreActivity.StoreMode.ONLINE to
 * choose the button image. Rows are inflated once and reused through a StickerViewHolder kept in
 * the view's tag, and each newly created holder is also added to holders. A reused row recycles
 * its bitmaps first. Icons that are missing or recycled are fetched with downloadIcon and applied
 * only while the holder is still bound to that material.
 */
package org.galmerix.lib.onlinestore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.onlinestore.R;
import org.galmerix.lib.onlinestore.activity.BMOnlineStickerStoreActivity;
import org.galmerix.lib.onlinestore.download.FileDownloader;
import org.galmerix.lib.onlinestore.material.MaterialRes;
import org.galmerix.lib.onlinestore.material.adapter.MaterialResAdapter;

public final class StickerListAdapter extends BaseAdapter{

	private MaterialResAdapter dataSource;

	private Context context;
	public List<StickerViewHolder> holders;
	private int mode;

	public StickerClickListener clickListener;

	public StickerListAdapter(Context context){
		this.context = context;
		holders = new ArrayList<StickerViewHolder>();
	}

	/**
	 * Only stores the values and does not call notifyDataSetChanged.
	 */
	public final void setData(MaterialResAdapter dataSource, int mode){
		this.dataSource = dataSource;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return this.dataSource != null? this.dataSource.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int p) {
		return p;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * No row is enabled as a list item, so only the button inside a row reacts to taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final StickerViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.bm_view_list_downl_item, null);
			int screenWidth = ScreenUtil.getScreenWidth(context);
			// Height is (screen width minus 10dp) / 1.6. On a 1080 px screen at density 3 that is
			// 1050 / 1.6 = 656 px, and the width is 1080 - 120 = 960 px.
			int h = (int) ((screenWidth - ScreenUtil.dip2px(context, 10.0f)) / 1.6f);
			int width = ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 40.0f);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, h);
			convertView.setLayoutParams(params);

			holder = new StickerViewHolder();
			holder.bgImage = (ImageView) convertView.findViewById(R.id.down_bg_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.down_text);
			holder.downloadButton = convertView.findViewById(R.id.down_download_btn);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.down_download_btn_img);
			convertView.setTag(holder);
			holders.add(holder);

		}else{
			holder = (StickerViewHolder) convertView.getTag();
			// Also recycles downloadIcon's drawable; the button picture is set below as a
			// background, which getDrawable does not return.
			holder.recycleImages();
		}

		if(this.dataSource != null){
			final MaterialRes material = (MaterialRes) this.dataSource.getResource(position);
			// Marks which material the holder now shows, so a late download for an earlier
			// material is dropped.
			holder.boundMaterial = material;
			holder.nameText.setText(material.name);
			holder.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null){
						clickListener.onItemClick(material);
					}
				}
			});
			if(mode == BMOnlineStickerStoreActivity.StoreMode.ONLINE)
				holder.downloadIcon.setBackgroundResource(R.drawable.bm_img_sticker_download);
			else
				holder.downloadIcon.setBackgroundResource(R.drawable.bm_img_sticker_delete);

			Bitmap oldBmp = material.getBitmap();
			// A bitmap that is missing or already recycled both lead to a fresh download; neither
			// error nor progress is shown.
			if(oldBmp == null || (oldBmp != null && oldBmp.isRecycled())){
				material.downloadIcon(this.context, new FileDownloader.Callback() {

					@Override
					public void onProgress(Integer... value) {

					}

					@Override
					public void onError() {

					}

					@Override
					public void onResult(Object result) {
						if(holder.bgImage != null && holder.boundMaterial == material){
							Bitmap bmp = material.getBitmap();
							if(bmp != null && !bmp.isRecycled()){
								holder.bgImage.setImageBitmap(bmp);
							}
						}
					}
				});
			}else{
				if(holder.bgImage != null){
					holder.recycleImages();
					holder.bgImage.setImageBitmap(oldBmp);
				}
			}
		}

		return convertView;
	}

	public static final class StickerViewHolder {
		public ImageView bgImage;
		public View downloadButton;
		public ImageView downloadIcon;
		public TextView nameText;
		/**
		 * Compared by reference in the download callback.
		 */
		private MaterialRes boundMaterial;

		private StickerViewHolder() {}

		public final void recycleImages(){
			recycleImage(this.bgImage);
			recycleImage(this.downloadIcon);
		}

		/**
		 * Clears the view before recycling the bitmap of its BitmapDrawable; any other drawable
		 * type fails the cast.
		 */
		private static void recycleImage(ImageView iv) {
			if (iv == null) return;
			Drawable d = iv.getDrawable();
			iv.setImageBitmap(null);
			if(d != null){
				BitmapDrawable bd = (BitmapDrawable) d;
				bd.setCallback(null);
				Bitmap bitmap = bd.getBitmap();
				if(bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
			}
		}
	}


	/**
	 * 点击下载或删除
	 *
	 */
	public interface StickerClickListener{
		 void onItemClick(MaterialRes material);
	}

}
