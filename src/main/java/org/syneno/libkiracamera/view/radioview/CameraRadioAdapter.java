/*
 * Adapts a list of OnlineResource thumbnails to a RecyclerView in which one row at a time is shown
 * at full opacity and the other rows are drawn through a 40%-alpha colour matrix. Each row's click
 * handler reports the item to itemClickListener. It then moves selectedPosition and asks for the
 * old and new rows to be rebound. onBindViewHolder applies or clears the filter by comparing each
 * row against that index. Items named "layout_line" get a 20dp-wide container instead of the usual
 * 55dp.
 */
package org.syneno.libkiracamera.view.radioview;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.OnlineResource;
import org.syneno.libkiracamera.R;

public final class CameraRadioAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<OnlineResource> items;

    /**
     * Index of the undimmed row; the constructor replaces this -1 with 0, so the first item starts
     * out selected.
     */
    private int selectedPosition = -1;

    private boolean hasSelection = false;

    public CameraRadioAdapter(final Context context,
                              final List<OnlineResource> items) {
        this.context = context;
        this.items = items;
        hasSelection = false;
        this.selectedPosition = 0;
    }

    /**
     * Package-visible so CameraRadioView can assign it directly; when it is null a click still
     * moves the selection.
     */
    OnRadioItemClickListener itemClickListener;

    public interface OnRadioItemClickListener {
        void onItemClick(int positionInAdapter, OnlineResource item);
    }

    final class RadioViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;

        FrameLayout container;

        View mainLayout;

        ColorMatrix colorMatrix;

        public RadioViewHolder(View view) {
            super(view);

            thumbnail = (ImageView) view.findViewById(R.id.img_main);
            container = (FrameLayout) view.findViewById(R.id.ly_container);

            mainLayout = view.findViewById(R.id.ly_mian);
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is the position written at bind time and picks the item;
                    // getAdapterPosition supplies the current index that is passed to the listener
                    // and stored as the selection.
                    int position = (int) v.getTag();

                    final OnlineResource fi = items.get(position);

                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(getAdapterPosition(), fi);
                    }

                    // The old row must be notified before selectedPosition is overwritten. Both
                    // rebinds then run with the new index, so the old row gets the dim filter and
                    // the new one has it cleared.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    notifyItemChanged(selectedPosition);
                }
            });

            colorMatrix = new ColorMatrix();

            // keeps the colours and scales alpha to 40% for unselected items
            float[] m2 = new float[] {

                    1, 0, 0, 0, 0,

                    0, 1, 0, 0, 0,

                    0, 0, 1, 0, 0,

                    0, 0, 0, 0.4f, 0,
            };
            colorMatrix.set(m2);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        RadioViewHolder itemViewHolder = (RadioViewHolder) holder;
        List<OnlineResource> filters = items;

        // Read back by the click handler to find the item for this row.
        itemViewHolder.mainLayout.setTag(position);

        OnlineResource fi = filters.get(position);
        itemViewHolder.thumbnail.setImageBitmap(fi.getBitmap());

        // The width is set on every bind in both branches because a recycled holder may last have
        // shown the other kind of item.
        if(fi.name.equals("layout_line")){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)itemViewHolder.container.getLayoutParams();
            layoutParams.width = ScreenUtil.dip2px(context,20);
            itemViewHolder.container.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)itemViewHolder.container.getLayoutParams();
            layoutParams.width = ScreenUtil.dip2px(context,55);
            itemViewHolder.container.setLayoutParams(layoutParams);
        }

        // For example, with selectedPosition 1, row 1 has its filter cleared and rows 0 and 2 get
        // a fresh filter from the holder's matrix; a selected "layout_line" row keeps whatever
        // filter it already had.
        if (selectedPosition == position) {
            if (selectedPosition >= 0 && !fi.name.equals("layout_line")) {
                itemViewHolder.thumbnail.clearColorFilter();
            }
        } else {
            itemViewHolder.thumbnail.setColorFilter(new ColorMatrixColorFilter(
                    itemViewHolder.colorMatrix));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is passed so the
        // layout's params are resolved against it.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_camera_raido_item, parent, false);
        RadioViewHolder cvh = new RadioViewHolder(view);
        return cvh;
    }
}
