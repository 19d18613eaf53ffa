/*
 * Supplies the rows for a horizontal list of effect resources. getView inflates a row or reuses
 * one, keeps its child views in a ViewHolder stored as the row's tag, frees the bitmap the row
 * showed before, then fills in the thumbnail and label and colors the label as selected or
 * unselected. Each returned view is stored in viewCache by position. selectItem uses that cache to
 * restyle the chosen row's label at once and to reset the previous one. selectedPosition lets
 * later getView calls draw the highlight again when a row is rebound.
 */
package org.cynefen.slideshow.filter.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.app.config.ads.keys.AppKeys;
import org.galmerix.lib.resource.Resource;
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class SpecialEffectAdapter extends BaseAdapter {

    /**
     * May be null; getCount then reports 0 and getView skips all binding.
     */
    private SpecialEffectRes[] effects;

    private LayoutInflater inflater;

    private Context context;
    /**
     * Label currently drawn highlighted; selectItem sets it back to normal colors when another row
     * is chosen.
     */
    TextView selectedText;
    /**
     * Only recorded on selection; no code in this class changes its look.
     */
    View selectedBackground;
    /**
     * Gains one holder each time getView inflates a new row; reused rows add nothing.
     */
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /**
     * -1 matches no position, so every row draws unselected until selectItem is called.
     */
    private int selectedPosition = -1;
    /**
     * Keyed by the position last bound; because rows are reused, a view stored under an old
     * position may now be showing a different position.
     */
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    String logTag = "SpecialEffectAdapter";

    String label = AppKeys.appIdBackup;

    public SpecialEffectAdapter(Context context, SpecialEffectRes[] effects) {
        this.context = context;
        this.effects = effects;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the position first, so a row that is not cached yet still comes out highlighted when
     * getView binds it later. Example: selecting 2 and then 5 sets row 2's label back to
     * main-background text on white, and gives row 5's label white text on the theme assistant
     * color.
     */
    public final void selectItem(int position) {
        selectedPosition = position;

        View v = viewCache.get(position);
        if (v != null) {
            ViewHolder holder = (ViewHolder) v.getTag();

            TextView textView = holder.nameText;
            View background = holder.imageContainer;

            // When the same label is chosen again, the reset is skipped and the label is only
            // painted highlighted again.
            if (textView != selectedText) {
                if (selectedText != null) {
                    selectedText.setTextColor(context.getResources().getColor(R.color.color_main_background));
                    selectedText.setBackgroundColor(context.getResources().getColor(R.color.white));
                    selectedText.invalidate();
                }
                selectedText = textView;
            }

            if (background != selectedBackground) {

                selectedBackground = background;
            }

            if (selectedText != null) {

                selectedText.setTextColor(context.getResources().getColor(R.color.white));
                selectedText.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
                selectedText.invalidate();
            }
        }

    }

    @Override
    public final int getCount() {
        return effects != null ? effects.length : 0;
    }

    @Override
    public final Object getItem(int position) {
        // There is no bounds check, so a position outside the array throws
        // ArrayIndexOutOfBoundsException.
        return effects != null ? effects[position] : null;
    }

    @Override
    public final long getItemId(int id) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.special_effect_adapter_item, parent, false);

            MyImageView thumbnail = (MyImageView) convertView.findViewById(R.id.img_main);
            thumbnail.setName("SpecialEffectAdapter");
            TextView nameText = (TextView) convertView.findViewById(R.id.txt_name);
            FrameLayout imageContainer = (FrameLayout) convertView.findViewById(R.id.ly_img_main);
            FrameLayout adChoicesLayout = (FrameLayout) convertView.findViewById(R.id.adchoicesLayout);
            TextView actionButton = (TextView) convertView.findViewById(R.id.btn_view);
            View adImage = convertView.findViewById(R.id.img_ad);
            View actionButtonBg = convertView.findViewById(R.id.btn_view_bg);

            holder = new ViewHolder();
            holder.thumbnail = thumbnail;
            holder.imageContainer = imageContainer;
            holder.nameText = nameText;
            holder.actionButton = actionButton;
            holder.adChoicesLayout = adChoicesLayout;
            holder.adImage = adImage;
            holder.actionButtonBg = actionButtonBg;
            convertView.setTag(holder);

            holders.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Happens only when a reused view has no holder tag; the row is then returned as null.
        if (holder == null) {
            return null;
        }

        if (effects != null) {

            MyImageView iv = holder.thumbnail;
            if (iv != null) {
                // release the bitmap previously shown in this reused view
                Drawable d = iv.getDrawable();
                // The image is cleared before the old bitmap is recycled, so the view never draws
                // a recycled bitmap.
                iv.setImageBitmap(null);
                if (d != null) {
                    // The cast assumes that only bitmaps were set on the thumbnail; any other
                    // Drawable type would throw ClassCastException.
                    BitmapDrawable bd = (BitmapDrawable) d;
                    bd.setCallback(null);
                    Bitmap previousBM = bd.getBitmap();
                    if (previousBM != null && !previousBM.isRecycled()) {
                        previousBM.recycle();
                    }
                }
            }

            Resource res = effects[position];
            // The context is set before getBitmap so the resource can load its image.
            res.setContext(context);

            // Ad-related views are hidden on every bind because a reused row may still show an
            // earlier state.
            holder.actionButton.setVisibility(View.GONE);
            holder.adChoicesLayout.setVisibility(View.GONE);
            holder.adImage.setVisibility(View.GONE);
            holder.nameText.setVisibility(View.VISIBLE);

            Bitmap bitmap = res.getBitmap();
            // A null or recycled bitmap leaves the thumbnail empty, because it was cleared above.
            if (bitmap != null && !bitmap.isRecycled()) {
                holder.thumbnail.setImageBitmap(bitmap);
            }

            // Uses the subtitle when it has text; otherwise the name. Repository entries set only
            // a name, so "Ghost" is shown for the first entry.
            String text = res.subtitle;
            if (text == null || text.isEmpty()) {
                text = res.name;
            }

            holder.nameText.setText(text);

            if (position == selectedPosition) {

                holder.nameText.setTextColor(context.getResources().getColor(R.color.white));
                holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));

                // The highlighted row also becomes the tracked label, so the next selectItem can
                // reset it.
                selectedText = holder.nameText;
                selectedBackground = holder.imageContainer;
            } else {

                holder.nameText.setTextColor(context.getResources().getColor(R.color.color_main_background));
                holder.nameText.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        // Recorded even when effects is null, which makes this view reachable from selectItem.
        viewCache.put(position, convertView);
        return convertView;
    }

    /**
     * Holds the results of findViewById for one row, so a rebind does not search the layout again.
     */
    static final class ViewHolder {

        public MyImageView thumbnail;
        public TextView nameText;
        public TextView actionButton;
        public View adImage;
        public ViewGroup adChoicesLayout;
        public View imageContainer;
        public View actionButtonBg;
    }
}
