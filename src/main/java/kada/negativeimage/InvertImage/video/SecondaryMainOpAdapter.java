/*
 * Renders a row of entry tiles, one per MainOpType in declaration order. Each holder sizes its
 * tile from context, so onCreateViewHolder must set context before building the holder. A tap
 * bounds-checks the row and, for FILTER while the badge is on, saves the "new_filter" flag.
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

/**
 * Same layout and new-filter badge rules as MainOpAdapter, but with eight types. mainOps holds
 * all eight types, and context is taken from the parent when a view holder is created.
 */
public final class SecondaryMainOpAdapter extends RecyclerView.Adapter {
    /**
     * Null until the first onCreateViewHolder call.
     */
    private Context context;
    private MainOpType[] mainOps = MainOpType.values();
    /**
     * Gates both the FILTER badge and the saving of the flag on tap.
     */
    private boolean showNewIndicator = false;
    private SecondaryMainOpListener listener;

    @Override
    public final int getItemCount() {
        return mainOps.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Assigned before the holder is built below because its constructor reads context for the
        // screen width.
        context = parent.getContext();
        View rootView = LayoutInflater.from(context)
                .inflate(R.layout.plus_adapter_main_op_item, parent, false);
        return new SecondaryMainOpViewHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SecondaryMainOpViewHolder holder = (SecondaryMainOpViewHolder) viewHolder;
        holder.iconView.setBackgroundResource(mainOps[position].iconRes);
        holder.nameText.setText(mainOps[position].titleRes);

        // Set on each bind so a reused holder does not carry over the badge.
        if (mainOps[position].equals(MainOpType.FILTER) && showNewIndicator) {
            holder.newIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.newIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * 二级入口Listen
     */
    public interface SecondaryMainOpListener {

    }

    /**
     * 二级入口类型
     */
    public static enum MainOpType {
        /**
         * Display order: TIME sits between FILTER and EDIT, and STICKER comes last, unlike in
         * MainOp.
         */
        MAGIC(R.mipmap.main_op_magic, R.string.plus_main_op_magic),
        FINGER(R.mipmap.main_op_finger, R.string.plus_main_op_finger),
        EFFECT(R.mipmap.main_op_effect, R.string.plus_main_op_effect),
        MUSIC(R.mipmap.main_op_music, R.string.plus_main_op_music),
        FILTER(R.mipmap.main_op_filter, R.string.plus_main_op_filter),
        TIME(R.mipmap.main_op_time, R.string.plus_main_op_time),
        EDIT(R.mipmap.main_op_edit, R.string.plus_main_op_edit),
        STICKER(R.mipmap.main_op_sticker, R.string.plus_main_op_sticker);

        int iconRes;
        int titleRes;

        /**
         * iconRes is applied as a view background and titleRes as the label text.
         */
        MainOpType(int iconRes, int titleRes) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }
    }

    final class SecondaryMainOpViewHolder extends RecyclerView.ViewHolder {
        View iconView;
        TextView nameText;

        View newIndicator;

        public SecondaryMainOpViewHolder(View itemView) {
            super(itemView);
            // 宽度为屏幕的1/6
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Eight tiles at one sixth width, e.g. 1080 / 6 = 180 px each, make a 1440 px row, so
            // two tiles start off screen and the row must scroll.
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
                            SecondaryMainOpListener selectListener = listener;
                            MainOpType[] types = mainOps;
                        }
                        // Saves through the indicator's context; the badge shown here is not
                        // updated.
                        if (showNewIndicator && mainOps[position].equals(MainOpType.FILTER)) {
                            SharedPrefFlags.saveFlag(newIndicator.getContext(), "new_filter");
                        }
                    }
                }
            });
        }
    }
}
