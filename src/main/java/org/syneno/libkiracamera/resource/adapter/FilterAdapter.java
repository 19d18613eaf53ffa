/*
 * Binds an array of filter resources into square items whose child sizes all come from one pixel
 * size, and tracks which item carries the selection border. getView inflates and sizes a layout
 * only when no view is reused, and keeps a ViewHolder in the view's tag. On every call it then
 * rebinds the name, the liked marker, the divider and a bitmap callback from the resource at that
 * position. Selection follows the public selectedPosition field. selectedImage points at the
 * border last bound at that position, while selectedHolder is updated only when a new view is
 * inflated there. holders and views collect inflated holders and returned views for outside use.
 */
package org.syneno.libkiracamera.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.BitmapCallback;
import org.galmerix.lib.resource.Resource;
import org.syneno.libkiracamera.R;
import org.galmerix.lib.view.image.BMBorderImageView;

public final class FilterAdapter extends BaseAdapter {
    
    /**
     * Caches one item's child views. getView assigns the same BMBorderImageView to both image and
     * border, so recycling the image also clears the bordered view.
     */
    public static final class ViewHolder {

        private ViewHolder() {
        }

         /**
          * Empties the view before recycling its bitmap so the view never keeps drawing a recycled
          * bitmap. The drawable is cast to BitmapDrawable, and a bitmap that is already recycled
          * is left alone.
          */
         private static void recycleImage(ImageView image) {
            if (image == null) {
                return;
            }
            Drawable d = image.getDrawable();
            image.setImageBitmap(null);
            if (d != null) {
                BitmapDrawable bd = (BitmapDrawable) d;
                bd.setCallback(null);
                Bitmap b = bd.getBitmap();
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        
         public void recycleImages() {
            recycleImage(image);
        }
        
        public ImageView image;
        public TextView name;
        public ImageView like;
        public View divider;
        public BMBorderImageView border;
    }
    
    private Context context;
    private LayoutInflater inflater;
    
    public BMBorderImageView selectedImage;
    public ViewHolder selectedHolder;
    public List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /**
     * -1 means no item is shown selected; getView compares each position with this value to decide
     * whether to draw the border.
     */
    public int selectedPosition = -1;
    /**
     * Maps each position to the view most recently returned for it; because list views are reused,
     * the same view can end up stored under several positions.
     */
    public HashMap<Integer, View> views = new HashMap<Integer, View>();
    
    private String likedNames = null;
    /**
     * Positions held as decimal strings, e.g. "3", that show the liked marker in addition to the
     * names in likedNames.
     */
    public List<String> likedPositions = new ArrayList<String>();
    /**
     * Overwritten from R.color.camera_filter_color at the start of every getView call, so this
     * initial value only matters before the first item is bound.
     */
    public int borderColor = Color.argb(0xb9, 0x57, 0xd7, 0xc2);
    private int itemSize;
    private int highlightPosition;
    private FilterInfo[] filters;
    
    public FilterAdapter(Context context, FilterInfo[] filters, int size, String likedNames, int highlightPosition) {
        this.context = context;
        this.itemSize = size;
        this.highlightPosition = highlightPosition;
        // An empty names string is kept as null, which skips the name check in getView.
        if (likedNames != null && likedNames.length() > 0)
            this.likedNames = likedNames;
        this.filters = filters;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private boolean  enabled = false;
    @Override
    public int getCount() {
        return filters != null ? filters.length : 0; 
    }

    @Override
    public Object getItem(int position) {
        return filters != null ? filters[position] : null;
    }

    @Override
    public long getItemId(int pos) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        borderColor = context.getResources().getColor(R.color.camera_filter_color);
        final Resource item = (Resource) filters[position];
        item.setContext(context);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.stickercamera_adapter_filter_item, parent, false);
            ViewGroup rLayout = (ViewGroup) convertView.findViewById(R.id.ly_item);
            ViewGroup.LayoutParams rParam = rLayout.getLayoutParams();
            // Worked sizes for itemSize 100 px: the item is 100x100, the filter frame 80 high, the
            // image 80x80, and the name box 80 wide and 20 high with a 60 px top margin.
            rParam.width = rParam.height = itemSize;
            rLayout.setLayoutParams(rParam);
            
            // filter item frame
            FrameLayout mLayout = (FrameLayout) convertView.findViewById(R.id.ly_filter_item);
            LayoutParams mParam = (LayoutParams) mLayout.getLayoutParams();
            mParam.height = (int) (itemSize * 0.80f);
            mParam.gravity = Gravity.CENTER_VERTICAL;
            mLayout.setLayoutParams(mParam);
            
            BMBorderImageView dImg = (BMBorderImageView) convertView.findViewById(R.id.img_main);
            mParam = (LayoutParams) dImg.getLayoutParams();
            mParam.height = (int) (itemSize * 0.80f);
            mParam.width = (int) (itemSize * 0.80f);
            dImg.setLayoutParams(mParam);
            
            // text
            final float originFontSize = 0.2f;
            float fontSize = 1.0f;
            TextView nText = (TextView) convertView.findViewById(R.id.txt_name);
            mParam = (LayoutParams) nText.getLayoutParams();
            mParam.topMargin = (int) (itemSize * 0.60f);
            mParam.height = (int) (itemSize * originFontSize);
            mParam.width = (int) (itemSize * 0.8f);
            // The font size takes the 20% text height, converts it with ScreenUtil.px2dip and
            // divides it by 1.3 so the glyphs fit inside that box; it is then applied in dip units
            // to match.
            fontSize = ScreenUtil.px2dip(context, (itemSize * originFontSize)) / 1.3f;
            nText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
            nText.setLayoutParams(mParam);
            
            ImageView likedImage = (ImageView) convertView.findViewById(R.id.img_like);
            mParam = (LayoutParams) likedImage.getLayoutParams();
            likedImage.setLayoutParams(mParam);
            
            // center the main layout in its parent
            View dLine = convertView.findViewById(R.id.filter_like_divide_line);
            ViewGroup lLine = (ViewGroup) convertView.findViewById(R.id.ly_main);
            RelativeLayout.LayoutParams rmParam = (RelativeLayout.LayoutParams) lLine.getLayoutParams();
            rmParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            lLine.setLayoutParams(rmParam);
            
            holder = new ViewHolder();
            holder.image = dImg;
            holder.like = likedImage;
            holder.name = nText;
            holder.divider = dLine;
            holder.border = dImg;
            // Only a view inflated for the selected position gets the border here; other new views
            // keep the layout's default border state.
            if (selectedPosition == position) {
                selectedImage = holder.border;
                selectedHolder = holder;
                holder.border.setBorderColor(borderColor);
                holder.border.setShowBorder(true);
                holder.border.invalidate();
            }
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            // A reused view may have shown another position, so its border is turned off unless
            // this is the selected position, and its old bitmap is cleared.
            holder = (ViewHolder) convertView.getTag();
            holder.border.setTag(item);
            if (selectedPosition != position) {
                holder.border.setShowBorder(false);
            } else {
                selectedImage = holder.border;
                holder.border.setBorderColor(borderColor);
                holder.border.setShowBorder(true);
            }
            holder.border.setImageBitmap(null);
        }
        
        if (holder == null) return null;
        
        if (filters != null) {
            // Recycles whatever bitmap the image still holds before a new one is requested from
            // the resource.
            holder.recycleImages();
            final ViewHolder temp = holder;
            final Resource tem = filters[position];
            tem.setContext(context);
            // The resource delivers its bitmap through this callback; a null bitmap leaves the
            // image empty.
            tem.setBitmapCallback(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        temp.image.setImageBitmap(bitmap);
                    }
                }
            });
            holder.name.setText(tem.subtitle);
            // likedNames is matched as a substring, so a subtitle counts as liked if it appears
            // anywhere in that string, e.g. "Warm" in "Cool,Warm"; a position listed in
            // likedPositions also shows the marker.
            if ((likedNames != null && likedNames.contains(tem.subtitle)) || likedPositions.contains(String.valueOf(position))) {
                holder.like.setVisibility(View.VISIBLE);
            } else {
                holder.like.setVisibility(View.INVISIBLE);
            }
            
            // The divider marks the item just before highlightPosition: with highlightPosition 3
            // it shows on position 2, and a value of 0 or less shows none.
            if (highlightPosition > 0 && position == (highlightPosition - 1)) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        }
        views.put(position, convertView);
        return convertView;
    }    
}
