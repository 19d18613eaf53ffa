/*
 * Splits one group's sticker list into ViewPager pages of pageSize items, each page a MyGridLayout
 * filled with inflated grid cells. The stickers list and itemClickListener are set by the owner
 * after construction and must be in place before the pager asks for pages, because getCount and
 * instantiateItem read the list without a null check. A tap on a cell is routed by its page-local
 * index to the matching sticker. Every image view created is tracked in pageViews so that
 * destroyItem and recycle can release its bitmap.
 */
package com.cynefen.slideshow.gif.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynefen.slideshow.gif.view.MaterialItemImageView;
import com.cynefen.slideshow.gif.view.MyGridLayout;
import com.cynefen.slideshow.gif.view.MyGridLayoutClickListener;
import com.cynefen.slideshow.sticker.GifItem;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifPagerAdapter extends PagerAdapter {
    List<GifItem> stickers;
    ItemClickListener itemClickListener;
    private List<MaterialItemImageView> pageViews = new ArrayList();
    private Context context;
    private int columns;
    private int pageSize;

    /**
     * Non-positive arguments fall back to 4 columns and two rows; for example, columns 3 with
     * pageSize 0 gives a page size of 6.
     */
    public GifPagerAdapter(Context context, int pageSize, int columns) {
        this.context = context;
        if(columns <= 0) {
            columns = 4;
        }

        if(pageSize <= 0) {
            pageSize = columns * 2;
        }

        this.columns = columns;
        this.pageSize = pageSize;
    }

    public final int getCount() {
        // Rounds up so that a partial last page counts: 19 stickers with a page size of 8 give 3
        // pages, and 16 give 2.
        return this.stickers.size() % this.pageSize != 0?this.stickers.size() / this.pageSize + 1:this.stickers.size() / this.pageSize;
    }

    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a simple identity check
        // matches them.
        return view == object;
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        Log.e("tag","instantiateItem");
        View pageView = LayoutInflater.from(this.context).inflate(R.layout.gif_view_pager_layout, container, false);
        MyGridLayout gridLayout = (MyGridLayout)pageView.findViewById(R.id.gif_grid_view);
        container.addView(pageView);
        gridLayout.setHorizontalSpacing(ScreenUtil.dip2px(this.context, 17.0F));
        gridLayout.setVerticalSpacing(ScreenUtil.dip2px(this.context, 16.0F));
        int pageSize = this.pageSize;
        int currentItem = pageSize * position;
        // The last page may hold fewer items than a full page
        if(currentItem + pageSize > this.stickers.size()) {
            pageSize = this.stickers.size() - currentItem;
        }

        List<GifItem> pageStickers = this.stickers.subList(currentItem, currentItem + pageSize);

        for(GifItem sticker : pageStickers) {
            View gridItem = LayoutInflater.from(this.context).inflate(R.layout.view_gif_pager_grid_item, null);
            MaterialItemImageView imageView = (MaterialItemImageView)gridItem.findViewById(R.id.gif_grid_image);
            pageViews.add(imageView);
            ImageView downloadImage = (ImageView)gridItem.findViewById(R.id.gif_download_icon);
            // State 2 shows the download badge over an image loaded from the url, state 0 loads
            // the image from local storage, and any other state shows neither the badge nor an
            // image.
            if(sticker.state == 2) {
                downloadImage.setVisibility(View.VISIBLE);
                imageView.setImageBitmapFromUrl(sticker.image);
            } else if(sticker.state == 0) {
                downloadImage.setVisibility(View.GONE);
                imageView.setImageBitmapFromSD(sticker.image);
            } else {
                downloadImage.setVisibility(View.GONE);
            }
            gridLayout.addView(gridItem);
            // After addView, the child count minus one is the index of the cell just added.
            int lastIndex = gridLayout.getChildCount() - 1;
            gridItem.setOnClickListener(new MyGridLayoutClickListener(gridLayout, gridItem, lastIndex));
        }

        gridLayout.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
            // The position is used as an index into this page's pageStickers, so it is local to
            // the page, not to the whole list.
            public final void onItemClick(View v, int position) {
                if(itemClickListener != null) {
                    itemClickListener.onItemClick(v, pageStickers.get(position));
                }

            }
        });
        return pageView;
    }

    /**
     * The destroyed page's grid images are released and the page is removed from the container.
     */
    public final void destroyItem(ViewGroup collection, int position, Object view) {
        View pageView = (View)view;
        View child = pageView.findViewById(R.id.gif_grid_view);
        if(child instanceof MyGridLayout) {
            MyGridLayout gridLayout = (MyGridLayout)child;

            for(int i = 0; i < gridLayout.getChildCount(); ++i) {
                View gridItem = gridLayout.getChildAt(i);
                gridLayout.recycleImages(gridItem);
                // The null check lets a page be destroyed after recycle has set the list to null.
                if(pageViews != null) {
                    pageViews.remove(gridItem.findViewById(R.id.gif_grid_image));
                }
            }
        }

        collection.removeView(pageView);
    }

    /**
     * Called through GifLibraryAdapter.recycleGroup before a row gets a new adapter. It releases
     * every tracked bitmap and leaves the adapter with no list and no context.
     */
    public final void recycle() {
        for(MaterialItemImageView imageView : pageViews) {
            if(imageView != null) {
                imageView.recycleBitmap();
            }
        }

        pageViews.clear();
        pageViews = null;
        context = null;
    }

    public interface ItemClickListener {
        void onItemClick(View v, GifItem item);
    }
}
