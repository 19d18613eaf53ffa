/*
 * Binds GIF items into grid cells that each carry a delete button. Glide loads the animated image
 * from a file path or from the app's assets, depending on fileType. The delete button shows only
 * when archiveMode is on and the position is not below IdCounter.value. Footer holders get neither
 * an icon nor a delete button.
 */
package com.cynefen.slideshow.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cynefen.slideshow.a.IdCounter;
import com.cynefen.slideshow.sticker.GifItem;

import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifDownloadAdapter extends ItemListAdapter {
    /**
     * Flipped by GifManageFragment's menu and read on every bind. After a change, all rows must be
     * rebound.
     */
    boolean archiveMode;

    @Override
    public final void a(RecyclerView.ViewHolder holder, int position) {
        DeletableItemViewHolder deletableItemViewHolder = (DeletableItemViewHolder) holder;
        ImageView iconView = deletableItemViewHolder.icon;
        if (iconView == null || position < 0) {
            return ;
        }
        View deleteButton = deletableItemViewHolder.deleteButton;
        // Positions below IdCounter.value never show the button, whatever the mode.
        deleteButton.setVisibility(position < IdCounter.value ? View.GONE : archiveMode ? View.VISIBLE : View.GONE);

        // Positions at or past the item count have no item, so nothing is loaded for them.
        if (e() > position) {
            GifItem item = (GifItem) getItem(position);
            if (item == null) {
                return;
            }
            String url;
            // fileType 1 means an absolute file path. Any other value is read as a path under the
            // app's assets.
            if (item.fileType == 1) {
                url = "file://" + item.filePath;
            } else {
                url = "file:///android_asset/" + item.filePath;
            }
            Glide.with(deletableItemViewHolder.itemView.getContext()).asGif()
                    .load(url).into(iconView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
        View itemView = View.inflate(parent.getContext(), R.layout.adapter_gif_download_item, null);
        return new DeletableItemViewHolder(itemView, true);
    }

    @Override
    public final RecyclerView.ViewHolder a(View footerView) {
        // With isItemView false no views are looked up, so icon stays null and binding returns
        // early.
        return new DeletableItemViewHolder(footerView, false);
    }

    final class DeletableItemViewHolder extends GridItemViewHolder {
        View deleteButton;

        DeletableItemViewHolder(View itemView, boolean isItemView) {
            super(itemView, isItemView);
            if (isItemView) {
                deleteButton = itemView.findViewById(R.id.item_delete);
            }
        }
    }
}
