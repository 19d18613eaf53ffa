/*
 * Supplies ListView rows for background materials, each showing the material's icon, its name and
 * a button whose image depends on mode; a tap on the button passes the material to
 * itemClickListener. Row count and content come from dataSource. Rows are inflated once and reused
 * through a BgViewHolder kept in the view's tag, and each newly created holder is also appended to
 * holders. Before a reused row is refilled, the bitmap it showed is recycled. A material with no
 * usable bitmap gets its icon through downloadIcon, which is applied only if the row still shows
 * that material.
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
import org.galmerix.lib.onlinestore.download.FileDownloader;
import org.galmerix.lib.onlinestore.material.MaterialRes;
import org.galmerix.lib.onlinestore.material.adapter.MaterialResAdapter;

public final class BgListAdapter extends BaseAdapter {
    /**
     * When this is null the list is empty, and getView fills nothing.
     */
    public MaterialResAdapter dataSource;
    public BgClickListener itemClickListener;
    /**
     * Read on every getView call, so a new mode shows on rows bound after the change.
     */
    public BgMode mode = BgMode.ONLINE;
    private Context context;
    /**
     * Gets one entry per inflated row and none per reuse; nothing here removes entries.
     */
    public List<BgViewHolder> holders;

    public BgListAdapter(Context context){
        this.context = context;
        this.holders = new ArrayList<BgViewHolder>();
    }

    @Override
    public int getCount() {
        return this.dataSource != null? this.dataSource.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null; the listener gets the MaterialRes directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BgViewHolder holder;
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.bm_view_bg_list_item, null);
            // Row height is the screen width divided by 2.87, so a 1080 px wide screen gives a 376
            // px row; the width is the full screen.
            int w = (int) (ScreenUtil.getScreenWidth(context)/2.87f);
            int width = ScreenUtil.getScreenWidth(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, w);
            convertView.setLayoutParams(params);

            holder = new BgViewHolder();
            // The holder stays in the tag so a recycled convertView can find its child views
            // without another lookup.
            convertView.setTag(holder);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.bg_img);
            holder.btnImage = (ImageView) convertView.findViewById(R.id.btn_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holders.add(holder);

        }else{
            holder = (BgViewHolder) convertView.getTag();
            // The recycled bitmap can be a material's own bitmap. That material's getBitmap then
            // reports isRecycled, which sends it down the download branch below when it is shown
            // again.
            BgViewHolder.recycleImage(holder.bgImage);
        }

        // Guards against a position beyond the current data, for example after dataSource has
        // shrunk.
        if(this.dataSource != null
                && this.dataSource.getCount() > position){
            final MaterialRes material = (MaterialRes) this.dataSource.getResource(position);
            // The material becomes an identity marker, compared by reference when the download
            // finishes.
            if(holder.bgImage != null) holder.bgImage.setTag(material);
            if(material != null){
                Bitmap oldBmp = material.getBitmap();
                // A bitmap that is missing or already recycled both lead to a fresh download.
                if(oldBmp == null || (oldBmp != null && oldBmp.isRecycled())){
                    // Progress and error callbacks do nothing, so a failed download leaves the row
                    // without an image.
                    material.downloadIcon(this.context, new FileDownloader.Callback() {

                        @Override
                        public void onProgress(Integer... value) {

                        }

                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onResult(Object result) {
                            // The holder can be reused for another position before the download
                            // finishes, so the bitmap is only set if the row still shows this
                            // item.
                            if(holder.bgImage != null && holder.bgImage.getTag() == material){
                                Bitmap bmp = material.getBitmap();
                                if(bmp != null && !bmp.isRecycled()){
                                    holder.bgImage.setImageBitmap(bmp);
                                }
                            }
                        }
                        
                    });
                }else{
                    if(holder.bgImage != null){
                    	BgViewHolder.recycleImage(holder.bgImage);
                        holder.bgImage.setImageBitmap(oldBmp);
                    }
                }
                holder.btnImage.setImageResource(this.mode.resId);
                // The listener captures this row's material but reads itemClickListener only at
                // click time, so a listener set later still receives taps.
                holder.btnImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClick(material);
                        }
                    }
                });
                holder.nameText.setText(material.name);
            }
        }

        return convertView;
    }

    /**
     * 背景列表按钮模式
     *
     */
    public enum BgMode{
        /**
         * 在线模式, 背景图显示"下载"按钮
         */
        ONLINE(R.drawable.bm_img_bg_downlaod),
        /**
         * 本地模式, 背景图显示"删除按钮"
         */
        LOCAL(R.drawable.bm_img_bg_del);
        /**
         * Drawable shown on each row's button.
         */
        int resId;

        BgMode(int resId){
            this.resId = resId;
        }
    }



    public static final class BgViewHolder {
        public ImageView bgImage;
        ImageView btnImage;
        TextView nameText;

        private BgViewHolder() {}

		/**
		 * A cast error is thrown unless the drawable is a BitmapDrawable, which is what
		 * setImageBitmap produces. The view lets go of the drawable before its bitmap is recycled,
		 * so it never draws a recycled bitmap.
		 */
		public static void recycleImage(ImageView imageView) {
			if (imageView == null) return;
			Drawable d = imageView.getDrawable();
			imageView.setImageBitmap(null);
			if(d != null) {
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
    public interface BgClickListener{
        /**
         * Receives the material of the row whose button was tapped.
         */
        abstract void onItemClick(MaterialRes material);
    }

}
