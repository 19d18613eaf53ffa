/*
 * Feeds Resource items into a scroll bar of fixed-size dp tiles, each showing an image, an
 * optional caption and a selection background. getView casts every item to OnlineResource,
 * inflates and sizes a tile only when no view is reused, and on every call rebinds the bitmap,
 * caption and background. Bitmaps taken from items are stored in the holders so they can be
 * recycled when a view is reused. They are also recycled when setSelectedPosition clears all
 * holders before notifyDataSetChanged redraws the list. shrinkItems changes the dp size only for
 * tiles inflated after it is called.
 */
package org.syneno.libkiracamera.resource.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.resource.Resource;
import org.syneno.libkiracamera.R;

public final class ToolScrollBarAdapter extends ArrayAdapter<Resource> {

    final class ViewHolder {
        public ImageView image;
        public TextView text;
        public Bitmap bitmap;
        public View background;

        private ViewHolder() {
        }
    }
    
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private int itemHeightDp = 70;
    private int itemWidthDp = 70;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    /**
     * Field initializers run after the ArrayAdapter constructor, so getContext() already returns
     * the context passed in.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    private Context context;
    private int selectedPosition = -1;
    private float alpha = 1.0f;
    private Bitmap defaultBitmap;
    
    /**
     * Recycling every holder's bitmap first means the redraw triggered by notifyDataSetChanged
     * reloads each visible item's bitmap from its resource.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        recycleHolders();
        notifyDataSetChanged();
    }
    
    /**
     * Clears the caption and image before recycling so no view draws a recycled bitmap;
     * holder.bitmap is then set to null so a later getView does not recycle it twice.
     */
    private void recycleHolders() {
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder holder = holders.get(i);
            holder.text.setText("");
            holder.image.setImageBitmap(null);
            if (holder.bitmap != null && !holder.bitmap.isRecycled())
                holder.bitmap.recycle();
            holder.bitmap = null;
        }
    }
    
    public ToolScrollBarAdapter(Context context, Resource[] items) {
        super(context, R.layout.view_toolscrollbar_item, items);
        this.context = context;
    }
    
    /**
     * Last view returned for each position and for each item; reused views can end up stored under
     * several keys.
     */
    HashMap<Integer, View> views = new HashMap<Integer, View>();
    HashMap<OnlineResource, View> itemViews = new HashMap<OnlineResource, View>();

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final OnlineResource item = (OnlineResource) getItem(position);
        item.setContext(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_toolscrollbar_item, parent, false);
            ImageView image = (ImageView) convertView.findViewById(R.id.img_item);
            image.setScaleType(scaleType);
            
            View itemLayout = convertView.findViewById(R.id.root);
            LinearLayout.LayoutParams vParam = (LinearLayout.LayoutParams) itemLayout.getLayoutParams();
            
            // Width and height are converted from dp with ScreenUtil.dip2px only when a tile is
            // inflated, so a later shrinkItems takes effect on the next inflated tile.
            if (vParam != null) {
                vParam.height = ScreenUtil.dip2px(context, itemHeightDp);
                vParam.width = ScreenUtil.dip2px(context, itemWidthDp);
            }
            itemLayout.setLayoutParams(vParam);
            
            FrameLayout.LayoutParams imageParam = (FrameLayout.LayoutParams) image.getLayoutParams();
            if (imageParam != null) {
                imageParam.width = ScreenUtil.dip2px(context, itemWidthDp);
                imageParam.height = ScreenUtil.dip2px(context, itemHeightDp);
            }
            
            TextView text = (TextView) convertView.findViewById(R.id.item_text);
            View background = convertView.findViewById(R.id.select_bg);
            background.setAlpha(alpha);
            
            // Captions are visible only for items whose hidden flag is true; the same rule is
            // applied again below so reused views follow it too.
            if (item.hidden) {
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }
            
            image.setTag(item);

            holder = new ViewHolder();
            holder.image = image;
            holder.text = text;
            holder.background = background;
            convertView.setTag(holder);
            holders.add(holder);

        } else {
            // A reused tile's previous bitmap is detached and recycled before the new item's
            // bitmap is bound.
            holder = (ViewHolder) convertView.getTag();
            holder.image.setTag(item); 
            holder.image.setImageBitmap(null);
            if (holder.bitmap != null && !holder.bitmap.isRecycled())
                holder.bitmap.recycle();
            holder.bitmap = null;
        }
        
        // A non-null defaultBitmap is shown for every item and is not stored in the holder, so it
        // is never recycled here; otherwise the item's own bitmap is kept in holder.bitmap for
        // later recycling.
        if (defaultBitmap == null) {
            holder.bitmap = item.getBitmap();
            holder.image.setImageBitmap(holder.bitmap);
        } else {
            holder.image.setImageBitmap(defaultBitmap);
        }
        holder.text.setText(item.name);
        holder.text.setVisibility(item.hidden ? View.VISIBLE : View.GONE);
        // The background is hidden on the selected tile and shown on all others, so the selected
        // item stands out by having no overlay.
        if (selectedPosition != position) {
            holder.background.setVisibility(View.VISIBLE);
        } else {
            holder.background.setVisibility(View.GONE);
        }
        
        views.put(position, convertView);
        itemViews.put(item, convertView);
        return convertView;
    }
    
    /**
     * Sizes are applied only at inflate time, so existing tiles keep 70 dp until new ones are
     * inflated.
     */
    public void shrinkItems() {
        itemWidthDp = 60;
        itemHeightDp = 60;
    }
}
