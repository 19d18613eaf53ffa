/*
 * Shows a horizontal strip of image filters: the video_effect_view layout is inflated into this
 * LinearLayout, a FilterList supplies FilterInfo entries, each gets the same preview bitmap loaded
 * from the app's assets, and a FilterAdapter presents them. A tap is acted on only when the tapped
 * position yields a FilterInfo and a click listener has been set. It then moves the adapter's
 * selected position and restyles the adapter's remembered name and border views, resetting the
 * previous pair and colouring the new name view.
 */
package org.cynefen.videoeffect.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.cynefen.slideshow.filter.list.FilterAdapter;
import org.cynefen.slideshow.filter.list.FilterList;
import org.videoplus.musicvideo.slideshowtemp.R;

public class FilterBar extends LinearLayout {
    private BMWBHorizontalListView listView;
    private Bitmap filterBitmap;
    private FilterList filterRes;
    protected FilterAdapter adapter;
    private OnFilterItemClickListener listener;

    public FilterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Cleared before inflateView so initFilterBar loads the asset bitmap during construction.
        filterBitmap = null;
        inflateView();
    }

    public FilterBar(Context context) {
        super(context);
        filterBitmap = null;
        inflateView();
    }

    public interface OnFilterItemClickListener {
    }

    public void setFilterItemClickListener(OnFilterItemClickListener listener) {
        this.listener = listener;
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.video_effect_view, this, true);
        initFilterBar();
    }

    private void initFilterBar() {

        listView = (BMWBHorizontalListView) findViewById(R.id.hrzFilter);
        filterRes = new FilterList(getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is used directly as an index into filterRes, matching the
                // order in which content is filled below.
                FilterInfo filter = (FilterInfo) filterRes.getResource(position);

                if (filter != null && listener != null) {
                    // Move the selection highlight to the clicked item
                    adapter.selectedPosition = position;
                    // viewCache may not hold a view for every position, so a missing entry skips
                    // the restyling while selectedPosition is still updated.
                    View itemView = adapter.viewCache.get(position);
                    if (itemView != null) {
                        FilterAdapter.ViewHolder holder = (FilterAdapter.ViewHolder) itemView.getTag();
                        TextView nameView = holder.text;
                        View borderView = holder.container;
                        // Comparing with the stored view keeps a repeated tap on the selected item
                        // from first resetting it to black on white; it simply gets the selected
                        // colours again.
                        if (nameView != adapter.selectedNameView) {
                            if (adapter.selectedNameView != null) {
                                adapter.selectedNameView.setTextColor(adapter.context.getResources().getColor(R.color.black));
                                adapter.selectedNameView.setBackgroundColor(adapter.context.getResources().getColor(R.color.white));
                                adapter.selectedNameView.invalidate();
                            }
                            adapter.selectedNameView = nameView;
                        }
                        if (borderView != adapter.selectedBorderView) {
                            if (adapter.selectedBorderView != null) {
                                // The old border only loses its colour here; the new border view
                                // receives no colour in this method, just the invalidate below.
                                adapter.selectedBorderView.setBackgroundColor(adapter.context.getResources().getColor(R.color.transparent));
                                adapter.selectedBorderView.invalidate();
                            }
                            adapter.selectedBorderView = borderView;
                        }
                        if (adapter.selectedNameView != null) {
                            adapter.selectedNameView.setTextColor(adapter.context.getResources().getColor(R.color.video_filter_selected_color));
                            adapter.selectedNameView.setBackgroundColor(adapter.context.getResources()
                                    .getColor(R.color.video_filter_bottom_selected_color));
                            adapter.selectedNameView.invalidate();
                        }
                        if (adapter.selectedBorderView != null) {
                            adapter.selectedBorderView.invalidate();
                        }
                    }
                }
            }
        });
        // Every index below getCount must give a FilterInfo, since srcBitmap is assigned without a
        // null check.
        int size = filterRes.getCount();
        FilterInfo[] content = new FilterInfo[size];
        // The bitmap is loaded once and reused while it remains unrecycled.
        if (filterBitmap == null || filterBitmap.isRecycled()) {
            filterBitmap = AssetBitmapLoader.loadBitmap(getResources(),
                    "filter/mm.jpg");
        }
        for (int index = 0; index < size; index++) {
            content[index] = (FilterInfo) filterRes.getResource(index);
            // All entries point at this one Bitmap object, so recycling it affects the preview of
            // every filter.
            content[index].srcBitmap = filterBitmap;
        }
        adapter = new FilterAdapter(getContext(), content);
        listView.setAdapter(adapter);
    }

}
