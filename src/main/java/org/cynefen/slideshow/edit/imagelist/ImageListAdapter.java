/*
 * Backs a grid of slideshow images that ends with one extra cell showing an add icon from the app
 * assets instead of an image. setImages replaces the list and preselects its first image. getView
 * fills each cell with a thumbnail, a mm:ss duration label, a delete button and a selection
 * indicator driven by selectedImages. toggleSelection changes the selection from a clicked cell,
 * reading the cell's index from the string tag that getView stores on it, and keeps selectedView
 * and selectedPosition in step. Delete clicks drop the image from the selection and then notify
 * itemRemovedListener.
 */
package org.cynefen.slideshow.edit.imagelist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ImageListAdapter extends BaseAdapter {
    /**
     * Images shown in order; null is allowed and leaves only the add cell.
     */
    public List<VideoImageRes> images = null;
    /**
     * Images whose cells show the selection indicator, matched through List.contains and therefore
     * through equals.
     */
    public List<VideoImageRes> selectedImages = new ArrayList<VideoImageRes>();

    /**
     * Every view inflated by getView, each added once at inflation; toggleSelection walks it to
     * hide all indicators.
     */
    private List<View> itemViews = new ArrayList<View>();
    private DeleteClickListener deleteClickListener = new DeleteClickListener();
    /**
     * Add-icon bitmap decoded once and reused; getView reloads it when it is missing or recycled.
     */
    private Bitmap addBitmap = null;

    private Context context;
    public ImageListAdapter(Context c){
        context = c;
    }

    /**
     * Also resets the selection to just the first image, so an empty or null list leaves nothing
     * selected.
     */
    public final void setImages(List<VideoImageRes> imageRes) {
        images = imageRes;
        selectedImages.clear();
        if (images != null && images.size() > 0)
            selectedImages.add(images.get(0));
    }

    /**
     * Ignores views that are not FrameLayout and the trailing add cell. The image index comes from
     * the view's tag rather than from position, so the view must already have been filled by
     * getView.
     */
    public final void toggleSelection(View view, int position) {
        if (!(view instanceof FrameLayout) || this.selectedImages == null || position == this.getCount() - 1) {
            return;
        }
        int index = Integer.parseInt((String)view.getTag());
        VideoImageRes image = this.getImage(index);
        if (image != null) {
            // Clicking an already selected image deselects it and sets the remembered position to
            // -1 and view to null.
            if (this.selectedImages.contains(image)) {
                this.selectedImages.remove(image);
                View selectView = view.findViewById(R.id.selectView);
                if (selectView != null) {
                    selectView.setVisibility(View.GONE);
                }

                this.selectedPosition = -1;
                this.selectedView = null;
                return;
            }

            // When singleSelect is true, the image is added to the current selection without
            // clearing the others.
            if (this.singleSelect) {
                this.selectedImages.add(image);
                View selectView = view.findViewById(R.id.selectView);
                if (selectView != null) {
                    selectView.setVisibility(View.VISIBLE);
                }

                this.selectedPosition = index;
                this.selectedView = view;
                return;
            }

            // Otherwise the selection is replaced: the indicator of every known cell is hidden
            // first, so no cell keeps a stale mark.
            if (this.itemViews != null) {
                for (Object itemView: this.itemViews) {
                    View itemSelectView = ((View)itemView).findViewById(R.id.selectView);
                    if (itemSelectView.getVisibility() == View.VISIBLE) {
                        itemSelectView.setVisibility(View.GONE);
                        ((View)itemView).invalidate();
                     }
                }
            }

            if (this.selectedView != null) {
                View oldSelectView = this.selectedView.findViewById(R.id.selectView);
                if(oldSelectView != null) {
                    oldSelectView.setVisibility(View.GONE);
                }

                this.selectedView.invalidate();
            }

            this.selectedView = view;
            this.selectedPosition = index;
            View newSelectView = this.selectedView.findViewById(R.id.selectView);
            if (newSelectView != null) {
                newSelectView.setVisibility(View.VISIBLE);
            }

            // The selection ends with exactly this one image.
            this.selectedImages.clear();
            this.selectedImages.add(image);
        }
    }

    public boolean singleSelect = false;
    public interface OnItemRemovedListener {
        void onItemRemoved();
    }
    public OnItemRemovedListener itemRemovedListener;
    /**
     * Index of the selected image, or -1 after a deselection.
     */
    public int selectedPosition = 0;
    private View selectedView = null;

    @Override
    public final int getCount() {
        // One extra cell for the add tile: 3 images give 4 cells, positions 0 to 2 being images
        // and 3 the add tile.
        if (this.images != null) {
            return this.images.size() + 1;
        }

        return 1;
    }

    /**
     * Returns null for the add cell's position or any index past the list.
     */
    private VideoImageRes getImage(int position) {
        VideoImageRes image = null;
        if (this.images != null && position < this.images.size()) {
            image = this.images.get(position);
        }

        return image;
    }

    @Override
    public final Object getItem(int position) {
        return this.getImage(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0.
        return 0L;
    }

    @Override
    public final View getView(int position1, View _convertView, ViewGroup parent) {
        View convertView = _convertView;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.view_image_list_item, parent, false);
            // Row height is a quarter of the screen width less 40 px, e.g. (1080 - 40) / 4 = 260
            // px on a 1080 px wide screen.
            convertView.getLayoutParams().height = (ScreenUtil.getScreenWidth(context)-40)/4;
            // Only newly inflated views are recorded; recycled ones are already in the list.
            this.itemViews.add(convertView);
        }

        // toggleSelection parses this tag back into the image index.
        convertView.setTag(String.valueOf(position1));
        VideoImageRes image = getImage(position1);
        if(selectedView == null && position1==0 && image!=null){// 第一次默认选中第一张
            if(image!=null && selectedImages.contains(image)){
                selectedView = convertView;
            }
            selectedPosition = 0;
        }

        MyImageView imgView = (MyImageView) convertView.findViewById(R.id.imgView);
        imgView.setName("ImageListAdapter");
        ImageView delBtn = (ImageView) convertView.findViewById(R.id.delete_icon);
        if(imgView==null || delBtn==null){
            Log.e("ImageListAdapter", "imgView==null || delBtn==null");
        }else{
            // The add cell, or any position without an image, shows the add icon.
            if (position1 == getCount() - 1 || image==null) {
                if(addBitmap==null || addBitmap.isRecycled()){
                    try {
                        InputStream is = this.context.getAssets().open("add.png");
                        addBitmap = BitmapFactory.decodeStream(is);

                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                
                if (addBitmap != null && !addBitmap.isRecycled()) {
                    imgView.setImageBitmap(addBitmap);
                } else {
                    imgView.setImageBitmap(null);
                }
                // Tags the hidden delete button with an index at or past the list size for any
                // list of up to 65535 images, so DeleteClickListener changes no selection for it.
                delBtn.setTag(String.valueOf(65535));
                delBtn.setVisibility(View.INVISIBLE);
                // The add icon is a square of the row height less 20 dp converted to pixels, e.g.
                // 260 px minus that amount.
                int size = (ScreenUtil.getScreenWidth(context)-40)/4 - ScreenUtil.dip2px(context, 20);
                imgView.getLayoutParams().width = size;
                imgView.getLayoutParams().height = size;
            }else{
                if (image != null) {
                    Bitmap bitmp = image.loadThumbnail();
                    if (bitmp != null && !bitmp.isRecycled()) {
                        imgView.setImageBitmap(image.loadThumbnail());
                    }
                }
                // Reset to fill the cell, since a recycled view may still carry the smaller
                // add-icon size.
                imgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imgView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                delBtn.setVisibility(View.VISIBLE);
                delBtn.setTag(String.valueOf(position1));
                delBtn.setOnClickListener(this.deleteClickListener);
            }
        }

        TextView textView = (TextView) convertView.findViewById(R.id.show_duration);
        if(textView==null){
            Log.e("ImageListAdapter", "textView==null");
        }else{
            if (image != null && position1 != getCount() - 1) {
                textView.setVisibility(View.VISIBLE);
                // Shown time is duration plus offset, truncated to whole seconds: 4000 + 1500 =
                // 5500 ms prints 00:05, and 125000 ms prints 02:05.
                int durationMs = image.durationMs + image.offsetMs;
                textView.setText(String.format("%02d:%02d", (durationMs / 1000) / 60, (durationMs / 1000) % 60));
            } else {
                textView.setVisibility(View.INVISIBLE);
            }
        }

        View selectView = convertView.findViewById(R.id.selectView);

        if(selectView==null){
            Log.e("ImageListAdapter", "selectView==null");
        }else{
            if (image != null && this.selectedImages != null) {
                if (this.selectedImages.contains(image)) {
                    selectView.setVisibility(View.VISIBLE);

                    // A remembered selected view is kept; otherwise this cell becomes it only when
                    // exactly one image is selected.
                    if (this.selectedView != null) {
                        return convertView;
                    }

                    if(this.selectedImages!=null && this.selectedImages.size()==1){
                        this.selectedView = convertView;
                    }
                } else {
                    selectView.setVisibility(View.GONE);
                }
            } else {
                selectView.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Reads the image index from the delete button's tag set in getView.
     */
    final class DeleteClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            if(v==null || images==null){
                return;
            }
            int index=Integer.parseInt((String) v.getTag());
            // Only the selection changes here; images itself is left as is, and the listener is
            // called even when the index is out of range.
            if(index>=0 && index<images.size() && selectedImages!=null){
                VideoImageRes image = images.get(index);
                if(selectedImages.contains(image)){
                    selectedImages.remove(image);
                }
            }

            if(itemRemovedListener!=null)
                itemRemovedListener.onItemRemoved();
        }
    }
}
