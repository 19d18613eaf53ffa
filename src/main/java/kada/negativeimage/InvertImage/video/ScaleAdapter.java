/*
 * Shows every VideoScale value as a tappable icon-and-label row and reports taps through an
 * optional listener. onBindViewHolder paints each row from the enum and marks it selected only
 * when its position equals selectedPosition. The click handler in ScaleViewHolder keeps
 * selectedPosition and selectedHolder in step, clears the old row at once and asks RecyclerView to
 * rebind it. Position 0, the original scale, is never kept as selected: tapping it clears any
 * selection and still reports ORIGINAL.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kada.negativeimage.InvertImage.R;

// 视频比例
public final class ScaleAdapter extends RecyclerView.Adapter {

    public interface OnScaleSelectedListener {
        /**
         * 返回选中的视频比例
         */
        void onScaleSelected(VideoScale scale);
    }

    /**
     * Optional and assigned from outside; each use is null-checked, so with no listener a tap only
     * changes the highlight.
     */
    OnScaleSelectedListener listener;

    private Context context;

    /**
     * Row order is enum declaration order, so ORIGINAL is always row 0, which the click handler
     * relies on.
     */
    private VideoScale[] scales = VideoScale.values();

    /**
     * Only the holder that was tapped is tracked. After recycling it may show another row, so the
     * previously selected row is also rebound, and onBindViewHolder restores the state from
     * selectedPosition.
     */
    private ScaleViewHolder selectedHolder;

    private int selectedPosition = -1; // 没选中为-1

    public ScaleAdapter(Context context) {
        this.context = context;
    }

    /**
     * 视频比例
     */
    public enum VideoScale {
        ORIGINAL(R.mipmap.scale_original, R.string.original),
        SCALE_1_1(R.drawable.plus_video_scale_1_1, R.string.scale_1_1),
        SCALE_1_2(R.drawable.plus_video_scale_1_2, R.string.scale_1_2),
        SCALE_2_1(R.drawable.plus_video_scale_2_1, R.string.scale_2_1),
        SCALE_3_4(R.drawable.plus_video_scale_3_4, R.string.scale_3_4),
        SCALE_3_5(R.drawable.plus_video_scale_3_5, R.string.scale_3_5),
        SCALE_4_3(R.drawable.plus_video_scale_4_3, R.string.scale_4_3),
        SCALE_4_5(R.drawable.plus_video_scale_4_5, R.string.scale_4_5),
        SCALE_5_3(R.drawable.plus_video_scale_5_3, R.string.scale_5_3),
        SCALE_5_4(R.drawable.plus_video_scale_5_4, R.string.scale_5_4),
        SCALE_9_16(R.drawable.plus_video_scale_9_16, R.string.scale_9_16),
        SCALE_16_9(R.drawable.plus_video_scale_16_9, R.string.scale_16_9);

        int iconRes; // 比例icon
        int labelRes; // 比例标题

        VideoScale(int iconRes, int labelRes) {
            this.iconRes = iconRes;
            this.labelRes = labelRes;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScaleViewHolder(LayoutInflater.from(context).inflate(
                R.layout.plus_adapter_item_video_scale, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ScaleViewHolder scaleHolder = ((ScaleViewHolder) holder);
        scaleHolder.iconView.setBackgroundResource(scales[position].iconRes);
        scaleHolder.nameView.setText(scales[position].labelRes);
        // Both views are reset first because a recycled holder may still carry the selected state
        // of another row.
        scaleHolder.iconView.setSelected(false);
        scaleHolder.nameView.setSelected(false);
        if (selectedPosition == position) {
            scaleHolder.iconView.setSelected(true);
            scaleHolder.nameView.setSelected(true);
        }
    }

    @Override
    public int getItemCount() {
        return scales.length;
    }

    /**
     * Looks up its two views once and attaches a click listener that reads the row index at tap
     * time through getAdapterPosition, because the holder can be rebound to other rows.
     */
    final class ScaleViewHolder extends RecyclerView.ViewHolder {

        private View iconView; // 比例icon
        private TextView nameView; // 比例名称

        public ScaleViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.scale_icon);
            nameView = (TextView) itemView.findViewById(R.id.scale_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Can be NO_POSITION (-1) during layout changes; such a tap is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Original acts as a reset, not a selection: the highlight is cleared,
                    // selectedPosition goes back to -1, and the listener is called on every tap
                    // here, repeated ones included.
                    if (position == 0) { // 选中了原始比例
                        if (selectedHolder != null) {
                            selectedHolder.iconView.setSelected(false); // 不显示选中状态
                            selectedHolder.nameView.setSelected(false);
                        }
                        // The rebind this requests runs in a later layout pass, after
                        // selectedPosition has been changed below, so that row binds as unselected
                        // even if selectedHolder now shows another row.
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition);
                        }
                        selectedPosition = -1;
                        if (listener != null) {
                            listener.onScaleSelected(scales[position]);
                        }
                        return;
                    }
                    // Returns before any state change, so the highlight and selectedPosition stay
                    // as they are.
                    if (selectedPosition == position) { // 还是上次选中的比例
                        if (listener != null) {
                            // 重复选中时不回调
                        }
                        return;
                    }
                    if (selectedHolder != null) {
                        selectedHolder.iconView.setSelected(false); // 取消上次选中比例显示
                        selectedHolder.nameView.setSelected(false);
                    }
                    if (selectedPosition != -1) {
                        notifyItemChanged(selectedPosition);
                    }
                    // The tapped holder is highlighted directly, so the change shows before any
                    // rebind; onBindViewHolder gives the same result later from selectedPosition.
                    selectedHolder = ScaleViewHolder.this;
                    selectedHolder.iconView.setSelected(true);
                    selectedHolder.nameView.setSelected(true);
                    selectedPosition = position;
                    if (listener != null) {
                        listener.onScaleSelected(scales[position]);
                    }
                }
            });
        }
    }
}
