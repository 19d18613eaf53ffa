/*
 * Keeps grid items in a public list. e() gives the item count and getItem looks up an item with a
 * bounds check. GridItemViewHolder sizes each item cell as a square that fits three columns.
 */
package com.cynefen.slideshow.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.andview.refreshview.c.a_2;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public abstract class ItemListAdapter<T, VH extends RecyclerView.ViewHolder> extends a_2<VH> {
    /**
     * Public so fragments can change it directly. They must then notify the adapter themselves.
     */
    public final List<T> items = new ArrayList<>();

    @Override
    public final int e() {
        return items.size();
    }

    public final void addItem(T item, int pos) {
        a(items, item, pos);
        if (pos+d() <= 1) {
            notifyDataSetChanged();
        }
    }

    public final T getItem(int position) {
        // A negative or past-end position gives null instead of throwing.
        if (items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;


        public GridItemViewHolder(View itemView, boolean isItemView) {
            super(itemView);

            if (isItemView) {
                icon = (ImageView) itemView.findViewById(R.id.item_icon);

                //根据gif在图库中显示的固定边长，设置显示的方形区域
                View view = itemView.findViewById(R.id.card);
                // Without a card view the cell keeps its layout size.
                if (view == null) {
                    return;
                }
                // Example: a 1080 px screen and 4 px padding give (1080 − 4·4·2) / 3 = 349 px per
                // side.
                final int mediaWidth = (int) ((ScreenUtil.getScreenWidth(itemView.getContext()) - itemView.getResources().getDimension(R.dimen.adapter_gif_item_padding) * 4 * 2) / 3f);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = mediaWidth;
                lp.width = mediaWidth;
            }
        }
    }
}
