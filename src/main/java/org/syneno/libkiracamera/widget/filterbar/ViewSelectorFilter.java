/*
 * Horizontal filter picker built on BMWBViewScrollSelectorBase. The constructor first loads the
 * FilterRepository and inserts filters named in the comma-separated "filter_like" preference at
 * the front of its shown list. It then inflates the layout, loads a demo asset bitmap and binds a
 * FilterAdapter, so the list and the preview both exist before binding. Every FilterInfo shares
 * one preview bitmap, which setSrcBitmap replaces with a 130x130 crop. Clicks move a border
 * highlight between rows, and releaseResources recycles the holders' images and drops the adapter.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.util.PreferenceStore;
import org.galmerix.lib.resource.source.ResourceDataSource;
import org.galmerix.lib.resource.view.BMWBViewScrollSelectorBase;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.galmerix.lib.view.image.BMBorderImageView;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.resource.adapter.FilterAdapter;

public class ViewSelectorFilter  extends BMWBViewScrollSelectorBase {

    public FilterAdapter getFilterAdapter() {
        return filterAdapter;
    }

    protected FilterAdapter filterAdapter;

    FilterRepository itemProvider;

    /**
     * One bitmap set as srcBitmap on every FilterInfo, so recycling it affects all rows.
     */
    private Bitmap demoBitmap;

    private String likeFilterSetting;

    /**
     * Counts every stored name, matched or not: "a,b,zz" with no filter named zz gives 3, though
     * only two filters are inserted.
     */
    private int likeCount = 0;

    private String[] likeFilters;

    private int filterBarHeight;

    private Context context;

    public ViewSelectorFilter(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        itemProvider = new FilterRepository(context);

        // Likes must be applied before setDataAdapter below, which copies the repository's current
        // order.
        likeFilters = getLikeFilter();
        if (likeFilters != null && likeFilters.length > 0) {
            setLikeFilter(likeFilters);
            likeCount = likeFilters.length;
        }

        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.stickercamera_sel_filter, this, true);

        demoBitmap = AssetBitmapLoader.loadBitmap(getResources(),
                "filter/img_filter_demo.png");

        listView = (BMWBHorizontalListView) findViewById(R.id.horizontalListView2);

        setDataAdapter(itemProvider);
    }

    public void setSrcBitmap(final Bitmap srcBitmap) {
        // The preview is shared by all filters, so the new one is handed to every filter bound
        // before this call.
        if (demoBitmap != null && !demoBitmap.isRecycled()) {
            demoBitmap.recycle();
            demoBitmap = null;
        }
        // scaleAndCrop returns srcBitmap itself when either side is 130 or less, and null when
        // srcBitmap is null. Every filter then points at the caller's bitmap or at null.
        demoBitmap = scaleAndCrop(srcBitmap);
        if (itemProvider != null) {
            for (int i = 0; i < itemProvider.getCount(); i++) {
                ((FilterInfo) itemProvider.getResource(i)).srcBitmap = demoBitmap;
            }
        }
    }

    /**
     * Returns null for a missing or empty preference, which makes the constructor skip the like
     * step; "a,b" gives {"a", "b"}.
     */
    private String[] getLikeFilter() {
        likeFilterSetting = PreferenceStore.getString(
                context.getApplicationContext(), "setting", "filter_like");
        if (likeFilterSetting != null && likeFilterSetting.length() > 0) {
            return likeFilterSetting.split(",");
        }
        return null;
    }

    private void setLikeFilter(final String[] likeFilters) {
        // Each match is inserted at index 0, so later names end up first: {"a", "b"} puts b before
        // a.
        for (int i = 0; i < likeFilters.length; i++) {
            FilterRepository itemProvider = this.itemProvider;
            String likeName = likeFilters[i];
            // put the liked filter in front of the shown list
            int index;
            for (index = 0; index < itemProvider.allFilters.size()
                    && !itemProvider.allFilters.get(index).name.equals(likeName); index++) {
            }
            // If no filter has the name, index equals the list size and the name is skipped.
            if (index < itemProvider.allFilters.size()) {
                itemProvider.filters.add(0, itemProvider.allFilters.get(index));
            }
        }
    }

    /**
     * Worked case 400x300: landscape, so it scales to 173x130 (130*400/300 truncated) and cuts
     * 130x130 starting at x = (173-130)/2 = 21. Equal or taller sources take the other branch and
     * crop vertically; a square above 130 scales straight to 130x130 at offset 0.
     */
    private static Bitmap scaleAndCrop(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap dst = null;
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int newWidth = 130;
        int newHeight = 130;
        if (srcWidth > newWidth && srcHeight > newHeight) {
            int tmpWidth = 0;
            int tmpHeight = 0;
            int x = 0;
            int y = 0;
            if (srcWidth > srcHeight) {
                tmpWidth = newHeight * srcWidth / srcHeight;
                tmpHeight = newHeight;
                x = (tmpWidth - newWidth) / 2;
                y = 0;
            } else {
                tmpWidth = newWidth;
                tmpHeight = newWidth * srcHeight / srcWidth;
                x = 0;
                y = (tmpHeight - newHeight) / 2;
            }

            try {
                dst = Bitmap.createScaledBitmap(src, tmpWidth, tmpHeight, true);
            } catch (Exception e) {
                // dst is still null here, so a failed scale returns null.
                return dst;
            }

            try {
                Bitmap bmp = Bitmap.createBitmap(dst, x, y, newWidth, newHeight);
                // The scaled intermediate is recycled once the crop exists; a failed crop returns
                // null.
                dst.recycle();
                dst = bmp;
            } catch (Exception e) {
                return null;
            }
        } else {
            dst = src;

        }
        return dst;
    }

    /**
     * Each resource gets the current demoBitmap. The FilterAdapter is created only when
     * filterAdapter is null, so on later calls the new array is not used and the existing adapter
     * is set again.
     */
    public void setDataAdapter(final ResourceDataSource dataSource) {
        final int count = dataSource.getCount();
        final FilterInfo[] resources = new FilterInfo[count];
        for (int i = 0; i < count; i++) {
            resources[i] = (FilterInfo) dataSource.getResource(i);
            resources[i].srcBitmap = demoBitmap;
        }

        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(getContext(), resources, filterBarHeight, likeFilterSetting, likeCount);
        }

        listView.setAdapter(filterAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * If no row view is stored for the position, only selectedPosition changes. Otherwise the
     * border on a different, earlier image is hidden and the clicked image gets the adapter's
     * border colour; tapping the selected row again just redraws its border.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (filterAdapter == null) {
            return;
        }
        filterAdapter.selectedPosition = position;
        final View view = filterAdapter.views.get(position);
        if (view != null) {
            final FilterAdapter.ViewHolder holder = (FilterAdapter.ViewHolder) view.getTag();
            BMBorderImageView image = holder.border;
            // move the border from the old selection to the clicked item
            if (image != filterAdapter.selectedImage) {
                if (filterAdapter.selectedImage != null) {
                    filterAdapter.selectedImage.setShowBorder(false);
                    filterAdapter.selectedImage.invalidate();
                }
                filterAdapter.selectedImage = image;
                filterAdapter.selectedHolder = holder;
            }
            if (filterAdapter.selectedImage != null) {
                filterAdapter.selectedImage.setBorderColor(filterAdapter.borderColor);
                filterAdapter.selectedImage.setShowBorder(true);
                filterAdapter.selectedImage.invalidate();
            }
        }

        filterAdapter.getItem(position);
        filterAdapter.getCount();
    }

    /**
     * The list is detached from the adapter before the holders' images are recycled. filterAdapter
     * is nulled last, so onItemClick and setLikeSelected return early afterwards. listView is left
     * null, so setDataAdapter must not be called after this.
     */
    public final void releaseResources() {

        if (this.itemProvider != null) {
            this.itemProvider = null;
        }

        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }

        if (filterAdapter != null) {
            for(int i = 0; i < filterAdapter.holders.size(); i++) {
                filterAdapter.holders.get(i).recycleImages();
            }

            filterAdapter.holders.clear();

        }

        filterAdapter = null;
    }

    private int pos;

    public void setPos(final int pos) {
        this.pos = pos;
    }

    /**
     * Read only where setDataAdapter creates the FilterAdapter. The constructor has already done
     * so with 0, so a later value does not reach the existing adapter.
     */
    public void setFilterBarHeight(final int filterBarHeight) {
        this.filterBarHeight = filterBarHeight;
    }

    /**
     * Flips the like marker for a row and keeps likedPositions, which holds positions as strings,
     * in step. A visible marker at 3 is hidden and "3" removed; otherwise it is shown and "3"
     * added once. Returns early after releaseResources or when position is past the stored views.
     * The "filter_like" preference is not written here.
     */
    public void setLikeSelected(final int position) {
        if (filterAdapter == null || filterAdapter.views == null || filterAdapter.views.size() <= position) {
            return;
        }
        final View view = filterAdapter.views.get(position);
        final FilterAdapter.ViewHolder holder = (FilterAdapter.ViewHolder) view.getTag();
        if (holder.like.getVisibility() == View.VISIBLE) {
            if (filterAdapter.likedPositions.contains(String.valueOf(position))) {
                filterAdapter.likedPositions.remove(String.valueOf(position));
            }
            holder.like.setVisibility(View.INVISIBLE);
        } else {
            if (!filterAdapter.likedPositions.contains(String.valueOf(position))) {
                filterAdapter.likedPositions.add(String.valueOf(position));
            }
            holder.like.setVisibility(View.VISIBLE);
        }
    }

}
