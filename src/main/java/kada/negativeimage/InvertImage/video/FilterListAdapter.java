/*
 * Shows filter groups as a list in which at most one group opens in place: element 0 of each group
 * is its tile, and an open group's remaining elements follow that tile as effect rows.
 * expandedPosition drives all position math, so getItemCount, isGroupPosition and onBindViewHolder
 * must agree on it; group clicks change it and then notify the inserted or removed ranges. A press
 * on an effect held for 150 ms reports that effect through listener.onFilterSelected, and its
 * release reports onPreviewReleased.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.R;
import kada.negativeimage.InvertImage.ad.RoundImageView;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.resource.BitmapCallback;
import org.cynefen.lib.filter.gpu.funcfilter.model.FilterItem;

public final class FilterListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Loaded once from assets and handed to each type-1 thumbnail load.
     */
    private final Bitmap placeholderBitmap;
    /**
     * Outer list holds groups; each group's element 0 is its tile and never an effect row.
     */
    List<ArrayList<FilterItem>> filters;
    FilterSelectListener listener;

    public FilterListAdapter(Context context, List<ArrayList<FilterItem>> filters) {
        super();
        this.filters = filters;
        this.context = context;
        placeholderBitmap = AssetBitmapLoader.loadBitmap(context.getResources(), "filter/mm.png");
    }

    private int groupViewType = 0x00000100;
    private int effectViewType = 0x00000200;
    /**
     * Adapter position of the open group, or -1. Rows before it are never shifted, so the value is
     * also its index in filters.
     */
    int expandedPosition = -1;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == groupViewType) {
            return new GroupViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.plus_filter_op_adapter_g_item, parent, false));
        } else if (viewType == effectViewType) {
            return new EffectViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.plus_filter_op_adpter_c_item, parent, false));
        }
        // getItemViewType only returns the two values above, so it never leads here.
        return null;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (isGroupPosition(position)) {
            FilterItem groupFilter = null;
            // No open group, or rows up to and including it: the row number is the group index.
            if (expandedPosition == -1 || position <= expandedPosition) {
                groupFilter = filters.get(position).get(0);
            } else if (position > expandedPosition) {
                List<FilterItem> filterGroup = filters.get(expandedPosition);
                int count = filterGroup.size();
                // Rows after the open group are shifted by its count - 1 effect rows; with group
                // sizes 3, 4, 2 and group 1 open, row 5 gives 5 - 3 = group 2.
                int adjustPosition = position - (count - 1);
                groupFilter = filters.get(adjustPosition).get(0);
            }
            if (groupFilter != null && holder instanceof GroupViewHolder) {
                RequestBuilder<Drawable> drawableRequest = Glide.with(context)
                        .load("file:///android_asset/" + groupFilter.iconPath);
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                drawableRequest.into(groupViewHolder.imageView);
                groupViewHolder.nameText.setText(groupFilter.name);
            }
        } else {
            // 当前展开的Item
            List<FilterItem> filterGroup = filters.get(expandedPosition);
            // index runs from 1 to size - 1, since element 0 is shown as the tile.
            int index = position - expandedPosition;
            FilterItem effectFilter = filterGroup.get(index);
            if (effectFilter != null && holder instanceof EffectViewHolder) {
                // Type 1 asks the item for a thumbnail, passing the placeholder, and sets the
                // bitmap its callback returns; types 2 and 3 load a bundled asset icon; any other
                // type sets only the name.
                if (effectFilter.groupType == 1) {
                    BitmapCallback bitmapCallback = new BitmapCallback() {
                        @Override
                        public final void onBitmapReady(Bitmap bitmap) {
                            // A null or recycled bitmap is ignored so the view keeps its current
                            // image.
                            if (bitmap != null && !bitmap.isRecycled()) {
                                ((EffectViewHolder) holder).imageView.setImageBitmap(bitmap);
                            }
                        }
                    };
                    // 生成缩略图
                    effectFilter.loadThumbnail(placeholderBitmap, context, bitmapCallback);
                } else if (effectFilter.groupType == 2 || effectFilter.groupType == 3) {
                    RequestBuilder<Drawable> drawable = Glide.with(context)
                            .load("file:///android_asset/" + effectFilter.iconPath);
                    drawable.into(((EffectViewHolder) holder).imageView);
                }
                ((EffectViewHolder) holder).nameText.setText(effectFilter.name);
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (isGroupPosition(position)) {
            return groupViewType;
        } else {
            return effectViewType;
        }
    }

    @Override
    public final int getItemCount() {
        // With sizes 3, 4, 2: 3 rows when closed, 3 + 4 - 1 = 6 rows with group 1 open.
        if (expandedPosition == -1) {
            if (filters != null) {
                return filters.size();
            }
        } else {
            if (filters != null) {
                return filters.size() + filters.get(expandedPosition).size() - 1;
            }
        }
        // A null filters list shows nothing.
        return 0;
    }

    /**
     * Callbacks for listener; onGroupToggled fires when a group opens, including a switch to
     * another group, but not on a plain collapse.
     */
    public interface FilterSelectListener {

        void onFilterSelected(FilterItem filter);

        void onPreviewReleased();

        void onGroupToggled(int groupPosition);
    }

    // 不在展开组子项范围内的位置都是组
    private boolean isGroupPosition(int position) {
        // An open group at row E with n elements owns rows E + 1 to E + n - 1; e.g. E = 1, n = 4
        // makes rows 2 to 4 effects and rows 0, 1 and 5 groups.
        return expandedPosition == -1 || position <= expandedPosition
                || position > expandedPosition + filters.get(expandedPosition).size() - 1;
    }

    final class EffectViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        EffectItemImageView imageView;

        public EffectViewHolder(final View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.cText);
            imageView = (EffectItemImageView) itemView.findViewById(R.id.cImg);
            imageView.setFingerAction(new EffectItemImageView.FingerActionListener() {

                // Set by release so that the delayed task from a short tap does nothing.
                boolean touchEnded = false;
                // Set when the delayed task runs and cleared on release; release reports
                // onPreviewReleased only while it is set.
                boolean pressHeld = false;

                @Override
                public final void onDown() {
                    touchEnded = false;
                    // 按住150ms后才开始预览
                    itemView.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            pressHeld = true;
                            if (!touchEnded && listener != null) {
                                // Position is read when the task fires, since rows may have moved
                                // during the wait.
                                int position = getAdapterPosition();
                                if (position == RecyclerView.NO_POSITION) {
                                    return;
                                }
                                // Bounds checks keep a collapse or switch during the delay from
                                // indexing outside the group.
                                if (expandedPosition >= 0 && expandedPosition < filters.size()) {
                                    int filterListSubPos = position - expandedPosition;
                                    ArrayList<FilterItem> filterGroup = filters.get(expandedPosition);
                                    if (filterListSubPos >= 0 && filterListSubPos < filterGroup
                                            .size()) {
                                        listener.onFilterSelected(filterGroup.get(filterListSubPos));
                                    }
                                }
                            }
                        }
                    }, 150);
                }

                @Override
                public final void onRelease() {
                    touchEnded = true;
                    if (listener != null && pressHeld) {
                        listener.onPreviewReleased();
                    }
                    pressHeld = false;
                }
            });
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundImageView imageView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.gText);
            imageView = (RoundImageView) itemView.findViewById(R.id.gImg);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Nothing open: the clicked row becomes the open group and its size - 1 effect
                    // rows are inserted after it.
                    if (expandedPosition == -1) {
                        expandedPosition = position;
                        notifyItemRangeInserted(position + 1, filters.get(position).size() - 1);
                        if (listener != null) {
                            listener.onGroupToggled(expandedPosition);
                        }
                    } else if (position == expandedPosition) {
                        // Clicking the open group closes it and removes its effect rows.
                        expandedPosition = -1;
                        notifyItemRangeRemoved(position + 1, filters.get(position).size() - 1);
                    } else {
                        int oldPosition = expandedPosition;
                        int itemCount = filters.get(oldPosition).size() - 1;
                        // Reset before notifying so getItemCount already reports the collapsed
                        // list during the removal.
                        expandedPosition = -1;
                        notifyItemRangeRemoved(oldPosition + 1, itemCount);
                        // 先去除现有的Item在判断
                        if (position > oldPosition) {
                            // Groups after the closed one move up by its effect rows; with sizes
                            // 3, 4, 2, group 0 open and row 4 clicked, 4 - 2 = 2.
                            position -= itemCount;
                        }
                        expandedPosition = position;
                        notifyItemRangeInserted(position + 1, filters.get(position).size() - 1);
                        if (listener != null) {
                            listener.onGroupToggled(expandedPosition);
                        }
                    }
                }
            });
        }
    }
}
