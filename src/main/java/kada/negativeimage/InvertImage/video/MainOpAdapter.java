/*
 * Lays out one tile per MainOp in declaration order, each one sixth of the screen wide, and
 * reports taps to listener. A badge shows on the FILTER tile when showNewIndicator, read once from
 * SharedPrefFlags in the constructor, is true; tapping that tile then saves the "new_filter" flag,
 * but this adapter keeps showing the badge, since showNewIndicator is not updated.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kada.negativeimage.InvertImage.R;
import org.galmerix.lib.util.ScreenUtil;

public final class MainOpAdapter extends RecyclerView.Adapter {

    private Context context;
    OnMainOpClickListener listener;
    /**
     * Positions index this array directly, so enum order is display order.
     */
    private MainOp[] mainOps = MainOp.values();

    private boolean showNewIndicator = false;

    public MainOpAdapter(Context context) {
        this.context = context;
        showNewIndicator = SharedPrefFlags.isFirstLaunch(context, "new_filter");
    }

    @Override
    public final int getItemCount() {
        return mainOps.length;
    }

    /**
     * The int parameter is the view type; every row uses the same layout, so it is not consulted.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.plus_adapter_main_op_item, parent, false);
        return new MainOpViewHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MainOpViewHolder holder = (MainOpViewHolder) viewHolder;
        // The icon is set as the view background, not as an image source.
        holder.iconView.setBackgroundResource(mainOps[position].iconRes);
        holder.nameText.setText(mainOps[position].titleRes);

        // Set on every bind so a recycled holder drops a badge it showed for FILTER.
        if (mainOps[position].equals(MainOp.FILTER) && showNewIndicator) {
            holder.newIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.newIndicator.setVisibility(View.GONE);
        }
    }

    public interface OnMainOpClickListener {
        void onMainOpSelected(MainOp type);
    }

    /**
     * Each constant pairs a drawable with its title string resource.
     */
    public static enum MainOp {
        MAGIC(R.mipmap.main_op_magic, R.string.plus_main_op_magic),
        FINGER(R.mipmap.main_op_finger, R.string.plus_main_op_finger),
        EFFECT(R.mipmap.main_op_effect, R.string.plus_main_op_effect),
        MUSIC(R.mipmap.main_op_music, R.string.plus_main_op_music),
        FILTER(R.mipmap.main_op_filter, R.string.plus_main_op_filter),
        STICKER(R.mipmap.main_op_sticker, R.string.plus_main_op_sticker),
        EDIT(R.mipmap.main_op_edit, R.string.plus_main_op_edit);

        int iconRes;
        int titleRes;

        MainOp(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    final class MainOpViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        TextView nameText;

        View newIndicator;

        public MainOpViewHolder(View itemView) {
            super(itemView);
            // 显示为七个，只露出其中的6个
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Layout params exist here because the row was inflated with its parent; integer
            // division, e.g. 1080 / 6 = 180 px per tile.
            layoutParams.width = ScreenUtil.getScreenWidth(context) / 6;
            itemView.setLayoutParams(layoutParams);

            iconView = itemView.findViewById(R.id.main_op_item_icon);
            nameText = (TextView) itemView.findViewById(R.id.main_op_item_name);
            newIndicator = itemView.findViewById(R.id.new_indi);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    int position = getAdapterPosition();
                    // Also rejects NO_POSITION (-1) for a holder being removed.
                    if (position >= 0 && position < mainOps.length) {
                        if (listener != null) {
                            listener.onMainOpSelected(mainOps[position]);
                        }
                        if (showNewIndicator
                                && mainOps[position].equals(MainOp.FILTER)) {
                            // Only saved while the badge was shown, so later FILTER taps skip the
                            // write.
                            SharedPrefFlags.saveFlag(newIndicator.getContext(), "new_filter");
                        }
                    }
                }
            });
        }
    }
}
