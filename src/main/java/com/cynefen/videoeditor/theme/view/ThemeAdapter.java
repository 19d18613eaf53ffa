/*
 * Supplies the horizontal theme list with one row per ThemeThumbnail. getView inflates or reuses a
 * row, frees the bitmap it showed before, decodes the thumbnail again and colors the title by
 * whether its position is selected. selectedPosition, selectedText, selectedView and viewCache are
 * package-visible state that VideoThemeView reads and writes on item clicks, so both classes must
 * use the same title colors for selected and unselected rows. The ad-related views are hidden on
 * every bind.
 */
package com.cynefen.videoeditor.theme.view;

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
import org.cynefen.slideshow.view.MyImageView;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ThemeAdapter extends BaseAdapter {
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();
    /**
     * -1 matches no position, so no row starts selected.
     */
    int selectedPosition = -1;
    /**
     * Holds the last view returned for each position; entries are overwritten but never removed,
     * so a view reused for another position also stays under its earlier keys.
     */
    HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
    String logTag = "SpecialEffectAdapter";
    private List<ThemeThumbnail> themes;
    private LayoutInflater inflater;
    String name = AppKeys.appIdBackup;
    Context context;
    /**
     * Title and frame of the row drawn as selected, set by getView and by the click handler in
     * VideoThemeView.
     */
    TextView selectedText;
    View selectedView;
    public ThemeAdapter(Context context, List<ThemeThumbnail> themes) {
        super();
        this.context = context;
        this.themes = themes;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * Zero when no list was given.
     */
    public int getCount() {
        int ret = 0;
        if (this.themes != null) {
            ret = this.themes.size();
        }
        return ret;
    }

    public Object getItem(int position) {
        Object ret = null;
        if (this.themes != null) {
            ret = this.themes.get(position);
        }
        return ret;
    }

    /**
     * Every position reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    static final class ViewHolder {
        public TextView title;
        public ViewGroup adChoices;
        public View adImage;
        public TextView button;
        public View buttonBackground;
        public View frame;
        public MyImageView image;

        private ViewHolder() {
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;
        ViewHolder holder = null;
        // A new row is inflated without attaching it to the parent and forced to full parent
        // height; its child views are looked up once and kept in a ViewHolder stored as the view's
        // tag.
        if (ret == null) {
            ret = LayoutInflater.from(context).inflate(R.layout.special_effect_adapter_item, parent, false);

            ViewGroup.LayoutParams layoutParams = ret.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            ret.setLayoutParams(layoutParams);
            MyImageView image = (MyImageView) ret.findViewById(R.id.img_main);
            image.setName(logTag);
            TextView textView = (TextView) ret.findViewById(R.id.txt_name);
            FrameLayout frame = (FrameLayout) ret.findViewById(R.id.ly_img_main);
            FrameLayout adChoices = (FrameLayout) ret.findViewById(R.id.adchoicesLayout);
            TextView button = (TextView) ret.findViewById(R.id.btn_view);
            View adImage = ret.findViewById(R.id.img_ad);
            View buttonBackground = ret.findViewById(R.id.btn_view_bg);
            holder = new ViewHolder();
            holder.image = image;
            holder.frame = frame;
            holder.title = textView;
            holder.button = button;
            holder.adChoices = adChoices;
            holder.adImage = adImage;
            holder.buttonBackground = buttonBackground;
            ret.setTag(holder);
            // Each inflation appends its holder, so this list grows with every new row and is
            // never trimmed.
            holders.add(holder);
        } else {
            holder = (ViewHolder) ret.getTag();
        }
        // A reused view without a holder tag makes this method return null.
        if (holder == null) {
            return null;
        }
        if (this.themes != null) {
            // The old bitmap is recycled before the new one is decoded; this requires any drawable
            // on the image to be a BitmapDrawable whose bitmap nothing else still draws.
            if (holder.image != null) {
                Drawable drawable = holder.image.getDrawable();
                holder.image.setImageBitmap(null);
                if (drawable != null) {
                    Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
                    ((BitmapDrawable) (drawable)).setCallback(null);
                    if (bmp != null && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                }
            }
            ThemeThumbnail thumbnail = this.themes.get(position);

            holder.button.setVisibility(View.GONE);
            holder.adChoices.setVisibility(View.GONE);
            holder.adImage.setVisibility(View.GONE);
            holder.title.setVisibility(View.VISIBLE);
            // The thumbnail is decoded again on every bind; a null or recycled result leaves the
            // image empty.
            Bitmap v10 = thumbnail.loadBitmap(this.context);
            if (v10 != null && !v10.isRecycled()) {
                holder.image.setImageBitmap(v10);
            }
            String title = thumbnail.title;
            holder.title.setText(title);
            // Selected rows get white text on theme_assistant_color and are remembered in
            // selectedText and selectedView; other rows get color_main_background text on white.
            if (position != selectedPosition) {
                holder.title.setTextColor(context.getResources().getColor(R.color.color_main_background));

                holder.title.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));

                holder.title.setBackgroundColor(context.getResources().getColor(R.color.theme_assistant_color));
                selectedText = holder.title;
                selectedView = holder.frame;
            }


        }
        viewCache.put(position, ret);
        return ret;
    }
}
