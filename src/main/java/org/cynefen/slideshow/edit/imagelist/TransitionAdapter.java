/*
 * Backs a list where each cell pairs an image thumbnail with the icon of the transition attached
 * to that image. getView draws the thumbnail, shows the selection indicator for images in
 * selectList and takes the transition icon from bitmapCache, loading it from the TransRes or, for
 * images with no transition, from a bundled asset. Unlike the image grid there is no trailing add
 * cell. The cache belongs to this adapter, and an entry is replaced when its bitmap has been
 * recycled.
 */
package org.cynefen.slideshow.edit.imagelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynefen.slideshow.trans.TransRes;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class TransitionAdapter extends BaseAdapter {
    public List<VideoImageRes> imageList = null;
    /**
     * Images whose cells show the selection indicator, matched through equals.
     */
    public List<VideoImageRes> selectList = new ArrayList();
    public AdapterPlaceholder listener;
    private Context context;
    /**
     * Icons keyed by transition; a stored null bitmap is treated like a miss and reloaded.
     */
    private Map<TransRes, Bitmap> bitmapCache = new HashMap<TransRes, Bitmap>();
    // cache key for images without a transition
    private TransRes noneTrans = new TransRes();
    public int selectIndex = 0;
    public View selectedView = null;
    public boolean multiSelect = false;

    public interface AdapterPlaceholder{
    }

    public TransitionAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * A null list still reports one cell. getView returns that cell unfilled because getImageRes
     * gives null for it.
     */
    @Override
    public final int getCount() {
        if (this.imageList != null) {
            return this.imageList.size();
        }

        return 1;
    }

    /**
     * Null for an index past the list or when the list is null.
     */
    public final VideoImageRes getImageRes(int idx) {
        VideoImageRes image = null;
        if (this.imageList != null && idx < this.imageList.size()) {
            image = this.imageList.get(idx);
        }

        return image;
    }

    @Override
    public final Object getItem(int idx) {
        return this.getImageRes(idx);
    }

    @Override
    public final long getItemId(int idx) {
        return 0L;
    }

    @Override
    public final View getView(int position, View _convertView, ViewGroup parent) {
        Bitmap transBitmap;

        View convertView = _convertView;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_image_list_item2, parent, false);
        }

        // Records the position as a string tag on the cell.
        convertView.setTag(String.valueOf(position));
        MyImageView iview = (MyImageView) convertView.findViewById(R.id.imgView);
        iview.setName("ImageListAdapter2_image");
        MyImageView iview2 = (MyImageView) convertView.findViewById(R.id.imgView2);
        iview2.setName("ImageListAdapter2_trams");

        // Until a view is remembered, rendering position 0 resets selectIndex to 0 and remembers
        // the cell only if the first image is already selected.
        if(selectedView == null && position==0){// 第一次默认选中第一张
            VideoImageRes image = getImageRes(0);
            if(image!=null && selectList.contains(image)){
                selectedView = convertView;
            }
            selectIndex = 0;
        }

        VideoImageRes curImage = getImageRes(position);
        // Cells with no image, such as the single cell of a null list, are returned without new
        // content.
        if(curImage!=null) {
            Bitmap bitmap = curImage.loadThumbnail();
            if(bitmap!=null && !bitmap.isRecycled()) {
                iview.setImageBitmap(curImage.loadThumbnail());
            }

            View selectView = convertView.findViewById(R.id.selectView);

            if(selectView!=null){
                if (curImage != null && this.selectList != null) {
                    if (this.selectList.contains(curImage)) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.GONE);
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                }
            }

            TransRes trans = curImage.getTransition();

            // A cached icon is reused unless absent, null or recycled; a freshly loaded icon is
            // stored even when null.
            if (trans != null) {
                if (bitmapCache.containsKey(trans))
                    transBitmap = bitmapCache.get(trans);
                else
                    transBitmap = null;

                if (transBitmap == null || transBitmap.isRecycled()) {
                    transBitmap = trans.getIconBitmap(this.context);
                    this.bitmapCache.put(trans, transBitmap);
                }
            } else {
                // Images without a transition share one cache entry under noneTrans.
                if (bitmapCache.containsKey(this.noneTrans))
                    transBitmap = bitmapCache.get(this.noneTrans);
                else
                    transBitmap = null;

                if (transBitmap == null || transBitmap.isRecycled()) {
                    try {
                        InputStream inputStream = context.getResources().getAssets().open("trans/group/none.jpg");
                        transBitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Unlike transition icons, a failed decode is not cached, so the asset is
                    // tried again on the next render.
                    if(transBitmap != null && !transBitmap.isRecycled()){
                        bitmapCache.put(this.noneTrans, transBitmap);
                    }
                }
            }

            // Clearing the image keeps a recycled view from showing the previous row's icon.
            if (transBitmap != null && !transBitmap.isRecycled()) {
                iview2.setImageBitmap(transBitmap);
            } else {
                iview2.setImageBitmap(null);
            }
        }

        return convertView;
    }
}
