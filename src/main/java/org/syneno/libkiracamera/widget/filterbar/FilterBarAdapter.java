/*
 * Binds a list of FilterInfo entries to bar items that show a filtered preview thumbnail, the
 * entry's name, a like icon and a selection icon. Each bind picks a GPU filter from the entry's
 * name, renders a preview once through GPUFilterRunner and caches it on the entry, and reads a
 * stored preference to decide whether the like icon shows. A click reports the entry to the
 * listener, then moves selectedPosition and rebinds both the old and the new item so only one
 * shows the selection icon.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.GPUFilterRunner;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.util.PreferenceStore;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;

public final class FilterBarAdapter extends RecyclerView.Adapter {

    public interface ItemClickListener {
        void onItemClick(int position, FilterInfo filter);
    }

    /**
     * Optional; when set, it is notified on each item click before the selection moves.
     */
    ItemClickListener listener;

    private Context context;
    private List<FilterInfo> filters;
    /**
     * -1 means no item is selected; only the click handler changes it after construction.
     */
    private int selectedPosition = -1;
    private boolean initialized = false;
    /**
     * Applied to every item's name on each bind; selection does not change the color.
     */
    int normalTextColor = Color.BLACK;
    // When set, the like icon of the selected item is animated on its next bind.
    boolean pendingAnimation = false;

    public FilterBarAdapter(Context context, List<FilterInfo> filters) {
        this.context = context;
        this.filters = filters;
        initialized =false;
        selectedPosition = -1;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view  = LayoutInflater.from(context).inflate(R.layout.view_camera_filter_bar_item, parent,false);
        FilterItemHolder itemHolder = new FilterItemHolder(view);
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final FilterItemHolder itemHolder = (FilterItemHolder) holder;
        final List<FilterInfo> currentList = filters;

        // The click handler reads this tag back to look up the clicked entry in filters.
        itemHolder.mainLayout.setTag(position);

        // Guards binds whose position is past the end of the list by hiding the item instead of
        // reading the list.
        if (position >= currentList.size()) {
            itemHolder.itemView.setVisibility(View.INVISIBLE);
        } else {
            itemHolder.itemView.setVisibility(View.VISIBLE);
            final FilterInfo filterInfo = currentList.get(position);

            String filterBarPreferenceValue =  PreferenceStore.getString(context,"camera_filterbar_icon_like","" + filterInfo.name);

            // The like icon shows only when the stored value is exactly "like"; null or any other
            // value hides it. The animation plays only for the selected item while
            // pendingAnimation is set.
            if(filterBarPreferenceValue != null && filterBarPreferenceValue.equals("like") ){

                if (this.selectedPosition == position && pendingAnimation) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.filter_like_icon_anim);
                    itemHolder.likeIcon.startAnimation(animation);
                }

                itemHolder.likeIcon.setVisibility(View.VISIBLE);
            }else {
                itemHolder.likeIcon.setVisibility(View.INVISIBLE);
            }

            // "Original" gets the plain base filter and the two preset names share
            // PresetGpuFilter; any other entry loads a lookup-table filter from its title, which
            // FilterRepository fills with the curve file's asset path.
            GPUImageFilter filter = null;
            String filterName = filterInfo.name;
            if ("Original".equals(filterName)) {
                filter = new GPUImageFilter();
            }else if ("Vivien".equals(filterName)) {
                filter = new PresetGpuFilter();
            }
            else if("Audrey".equals(filterName)){
                filter = new PresetGpuFilter();
            }
            else {
                filter = FilterFactory.loadLookupTableFilter(context.getApplicationContext(), filterInfo.title);
            }
            // The preview is rendered once per entry and kept on the FilterInfo, so later binds of
            // the same entry reuse the stored bitmap without running the filter again.
            if(filterInfo.previewBitmap == null){
                GPUFilterRunner.applyFilter(filterInfo.getBitmap(), filter, new FilterCallback() {
                    @Override
                    public void onFiltered(Bitmap outputBitmap) {
                        filterInfo.previewBitmap = outputBitmap;
                        itemHolder.mainImage.setImageBitmap(outputBitmap);
                    }
                });
            }else {
                itemHolder.mainImage.setImageBitmap(filterInfo.previewBitmap);
            }

            itemHolder.nameText.setText(filterInfo.name);
            itemHolder.nameText.setTextColor(normalTextColor);

            // Every bind sets the select icon either way, since a recycled holder may still carry
            // the icon from another position.
            if (this.selectedPosition == position) {
                itemHolder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                itemHolder.selectIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    final class FilterItemHolder extends RecyclerView.ViewHolder{

        ImageView mainImage;
        ImageView selectIcon;
        ImageView likeIcon;
        TextView nameText;
        View mainLayout;
        FrameLayout container;

        /**
         * Looks up the item's child views once and installs one click listener per holder, which
         * reads the position from the clicked view's tag.
         */
        public FilterItemHolder(View itemView) {
            super(itemView);
            mainImage = (ImageView)itemView.findViewById(R.id.img_main);
            selectIcon = (ImageView)itemView.findViewById(R.id.img_select_icon);
            likeIcon = (ImageView)itemView.findViewById(R.id.img_like);
            nameText = (TextView)itemView.findViewById(R.id.text_name);
            container = (FrameLayout)itemView.findViewById(R.id.ly_container);

            mainLayout = itemView.findViewById(R.id.ly_mian);
            mainLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The tag holds the position from the last bind, while the listener and the
                    // new selection use getAdapterPosition().
                    int position = (int)v.getTag();
                    FilterInfo selectedItem = filters.get(position);

                    if (listener != null) {
                        listener.onItemClick(getAdapterPosition(), selectedItem);
                    }

                    // The first call uses the old index and the second the new one. For example,
                    // moving from 2 to 5 marks items 2 and 5 changed; when they rebind,
                    // selectedPosition is 5, so only item 5 shows the select icon.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                    // Clears the request so the like animation does not replay on later binds of
                    // the selected item.
                    pendingAnimation = false;

                }
            });
        }
    }
}
