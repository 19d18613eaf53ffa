/*
 * Feeds a list view with font choices, two per row: row p shows fonts 2p and 2p+1, with previews
 * loaded from assets. Tapping a slot either applies that font to the text view by its index, or,
 * for an online font not yet downloaded, starts a download. During the download the slot's
 * progress and download icons are toggled through the ViewHolder cached for that row. The font
 * list and typeface list both come from BMInstaTextView and are indexed in parallel. A successful
 * download marks the font downloaded and rebuilds its typeface entry. The textView field must be
 * set before any tap on a usable font.
 */
package org.galmerix.instatextview.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.edit.BM_TextFixedView;
import org.galmerix.instatextview.textview.BMInstaTextView;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.share.AppNames;

/**
 *  在线字体列表适配器，每行显示两个字体
 */
public final class OnlineFontAdapter extends BaseAdapter {

    /**
     * Stored by setSelectedIndex.
     */
    private int selectedIndex = 0;
    private String packageKey;
    /**
     * Parallel to resList, so index i of both lists is the same font; getCount sizes the rows from
     * this list.
     */
    private List<Typeface> typefaces;
    BM_TextFixedView textView;
    /**
     * Static, so every adapter instance shares the list fetched by the latest constructor.
     */
    static List<OnlineFont> resList;
    private Context context;
    /**
     * Maps a row position to the holder last bound for it; the click listener reads key position/2
     * to reach a slot's views. After recycling, several keys can map to the same holder.
     */
    HashMap<Integer, ViewHolder> holders=new HashMap<Integer, ViewHolder>();
    /**
     * Bitmaps currently shown in previews; releasePreview removes a view's old bitmap before the
     * new one is added.
     */
    List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public OnlineFontAdapter(Context ctx) {
        this.context = ctx;
        typefaces = BMInstaTextView.getTfList();
        resList = BMInstaTextView.getResList();
        this.packageKey = AppNames.getAppName(context.getPackageName());
    }

    /**
     * Two fonts per row, rounding up: 5 typefaces give 5/2+1 = 3 rows, and the last row holds one
     * font.
     */
    public final int getCount() {
        if (this.typefaces.size() % 2 == 0) {
            return this.typefaces.size() / 2;
        }
        return this.typefaces.size() / 2 + 1;
    }

    /**
     * The item is just the row number, not a font object.
     */
    public final Object getItem(int paramInt) {
        return Integer.valueOf(paramInt);
    }

    public final long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * Binds the left slot to font position*2 and the right slot to font position*2+1. Slots are
     * checked against resList while getCount counts typefaces, so both lists need the same length.
     */
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ImageView image1;
        ImageView image2;
        ViewHolder holder=null;
        View view=null;
        // A fresh row is inflated and its six child views are cached in a ViewHolder on the view's
        // tag; a recycled row reads them back from the tag.
        if (convertView == null) {
            LayoutInflater inflater=(LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (LinearLayout) inflater.inflate(R.layout.bm_text_online_text_font_item_view, null);
            image1 = (ImageView) view.findViewById(R.id.font_name1);
            image2 = (ImageView) view.findViewById(R.id.font_name2);
            ProgressBar progress1=(ProgressBar)view.findViewById(R.id.progressBar1);
            ProgressBar progress2=(ProgressBar)view.findViewById(R.id.progressBar2);
            ImageView download1=(ImageView)view.findViewById(R.id.font_download1);
            ImageView download2=(ImageView)view.findViewById(R.id.font_download2);
            holder=new ViewHolder();
            holder.image1=image1;
            holder.image2=image2;
            holder.progress1=progress1;
            holder.progress2=progress2;
            holder.download1=download1;
            holder.download2=download2;
            view.setTag(holder);
        } else {
            view=convertView;
            holder=(ViewHolder)view.getTag();
            image1=holder.image1;
            image2=holder.image2;
        }
        // Both previews get a fixed height of 25dp in pixels; see dpToPx.
        image1.getLayoutParams().height = dpToPx(context);  // 动态设置高度
        image2.getLayoutParams().height = dpToPx(context);  // 动态设置高度

        if (resList.size() > (position*2)) {
            // The preview is reloaded from assets on every bind; for example, row 3 loads font 6
            // here.
            Bitmap bm = AssetBitmapLoader.loadBitmap(context.getResources(),resList.get(position*2).previewPath);
            releasePreview(image1);
            image1.setImageBitmap(bm);
            // Every bind appends a bitmap after dropping the one the view showed before, so the
            // list holds only the previews on screen.
            bitmaps.add(bm);
            // The download icon shows only for an online font not yet downloaded; the progress bar
            // is hidden on each bind.
            view.findViewById(R.id.font_download1).setVisibility(View.INVISIBLE);
            if ((resList.get(position*2).type == Resource.SourceType.ONLINE) && !resList.get(position*2).downloaded) {
                view.findViewById(R.id.font_download1).setVisibility(View.VISIBLE);
            }
            // The tag carries the absolute font index that the click listener reads back; a new
            // listener is attached on each bind.
            view.findViewById(R.id.view1).setTag(position*2);
            view.findViewById(R.id.view1).setOnClickListener(new ItemClickListener());
            view.findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
        }
        // Right slot holds font position*2+1; on the last row of an odd count it is cleared.
        if (resList.size() > (position*2+1)) {
            Bitmap bm = AssetBitmapLoader.loadBitmap(context.getResources(),resList.get(position*2+1).previewPath);
            releasePreview(image2);
            image2.setImageBitmap(bm);
            bitmaps.add(bm);
            view.findViewById(R.id.font_download2).setVisibility(View.INVISIBLE);
            if ((resList.get(position*2+1).type == Resource.SourceType.ONLINE) && !resList.get(position*2+1).downloaded) {
                view.findViewById(R.id.font_download2).setVisibility(View.VISIBLE);
            }
            view.findViewById(R.id.view2).setTag(position*2+1);
            view.findViewById(R.id.view2).setOnClickListener(new ItemClickListener());
            view.findViewById(R.id.progressBar2).setVisibility(View.INVISIBLE);
        } else {
            // Releases and blanks the right preview so a recycled row shows no leftover font, and
            // removes its click listener.
            releasePreview(image2);
            image2.setImageBitmap(null);
            view.findViewById(R.id.font_download2).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.view2).setOnClickListener(null);
        }
        // Records the holder for this row so taps and download callbacks can find the slot's
        // views.
        holders.put(position, holder);
        return view;
    }

    /**
     * Handles a tap on either slot, taking the font index from the tapped view's tag.
     */
    final class ItemClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View view) {
            final int position = (Integer       ) view.getTag();
            final OnlineFont res=resList.get(position);
            if(res.type == Resource.SourceType.ONLINE){
                if(!res.downloaded) {
                    // With no connection, a toast is shown and nothing else changes.
                    if(!isNetworkAvailable(context)){
                        Toast.makeText(context, context.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The row is position/2 and the side is position%2: font 7 lives in row 3, in
                    // the right slot.
                    final ViewHolder holder=holders.get(position/2);
                    if(position%2==0){
                        holder.progress1.setVisibility(View.VISIBLE);
                        holder.download1.setVisibility(View.INVISIBLE);
                    }else{
                        holder.progress2.setVisibility(View.VISIBLE);
                        holder.download2.setVisibility(View.INVISIBLE); 
                    }
                    // The callbacks capture the font index and look up the row's holder again when
                    // they run.
                    DownloadCallbacks.DownloadCallback downloadCallback=new DownloadCallbacks.DownloadCallback(){

                        @Override
                        public void onSuccess() {
                            ViewHolder holder=holders.get(position/2);
                            if(position%2==0){
                                holder.progress1.setVisibility(View.INVISIBLE);
                            }else{
                                holder.progress2.setVisibility(View.INVISIBLE);  
                            }
                            OnlineFont r2=resList.get(position);
                            // Marking the font downloaded lets later taps apply it and lets
                            // getTypeface load it from its file; the typeface entry at the same
                            // index is then rebuilt.
                            r2.downloaded=true;
                            resList.set(position, r2);
                            typefaces.set(position, resList.get(position).getTypeface(context));
                             
                        }

                        @Override
                        public void onFailure() {
                            // On failure the spinner is hidden and the download icon is shown
                            // again, so the user can tap to retry.
                            ViewHolder holder=holders.get(position/2);
                            if(position%2==0){
                                holder.progress1.setVisibility(View.INVISIBLE);
                                holder.download1.setVisibility(View.VISIBLE);
                            }else{
                                holder.progress2.setVisibility(View.INVISIBLE);
                                holder.download2.setVisibility(View.VISIBLE);  
                            }
                        }};
                    // A new delegate is created for each download and receives the font's url and
                    // name.
                    DownloadDelegate onlineResourceDelegate=new DownloadDelegate();
                     
                    onlineResourceDelegate.download(context,res.url, res.name, downloadCallback);
                }else{
                    // Applies the font: sets the typeface from BMInstaTextView's list, stores its
                    // index on the text drawer, then records the selection, which redraws the
                    // list.
                    textView.setTextTypeface(BMInstaTextView.getTfList().get(position));
                    textView.getTextDrawer().typefaceIndex = position;
                    setSelectedIndex(position);
                }
            }else{
                // Non-online fonts are applied at once, with no network check.
                textView.setTextTypeface(BMInstaTextView.getTfList().get(position));
                textView.getTextDrawer().typefaceIndex = position;
                setSelectedIndex(position);
            }
        }
    }

    /**
     * Removes the bitmap the view currently shows from the bitmaps list; a null or non-bitmap
     * drawable fails instanceof and is skipped.
     */
    private void releasePreview(ImageView image) {
        if (image.getDrawable() instanceof BitmapDrawable) {
            bitmaps.remove(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    //dp 值转换为px像素
    private static int dpToPx(Context context) {
        // Converts a fixed 25dp to pixels, rounding to nearest: density 2.0 gives 25*2+0.5 = 50.5,
        // cast to 50; density 1.5 gives 38.
        int PADDING = 25;
        float density = context.getResources().getDisplayMetrics().density;
        return  (int) (PADDING * density + 0.5f);
    }

    /**
     * Cached child views of one row: the image, progress bar and download icon for the left (1)
     * and right (2) slots.
     */
    final static class ViewHolder {
        public ImageView image1;
        public ImageView image2;
        public ProgressBar progress1;
        public ProgressBar progress2;
        public ImageView download1;
        public ImageView download2;
    }


    /**
     * Returns true when the Wi-Fi or mobile network is connected or connecting; a null context or
     * a missing service counts as offline.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if(ctx==null)
            return false;
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }

        NetworkInfo wifiNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        boolean active = false;
        // A missing NetworkInfo contributes false, so a single live network is enough.
        active |= (null == wifiNetworkInfo) ? false : wifiNetworkInfo.isConnectedOrConnecting();
        active |= (null == mobileNetworkInfo) ? false : mobileNetworkInfo.isConnectedOrConnecting();
        if (active) {
            return true;
        }
        return false;
    }

    /**
     * Calling notifyDataSetChanged after storing the choice makes the list rebind its visible
     * rows.
     */
    public final void setSelectedIndex(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
    }
}
