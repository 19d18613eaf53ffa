/*
 * Horizontal theme picker view: it inflates its layout, fills a ThemeAdapter with every
 * ThemeThumbnail from a ThemeCatalog and highlights the tapped entry. Selection state lives in the
 * adapter. The item click handler updates selectedPosition for later binds and restyles the
 * currently bound title views directly, through the adapter's viewCache. Taps on items take effect
 * only once a non-null listener has been set with setThemeViewListener. Both constructors run the
 * same init, so the layout must contain every view id that setupViews looks up.
 */
package com.cynefen.videoeditor.theme.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoThemeView extends FrameLayout {

    private Context context;
    private ThemeViewListener listener;
    private ImageView okButton;

    private ThemeCatalog catalog;
    private List<ThemeThumbnail> items = new ArrayList<ThemeThumbnail>();
    private BMWBHorizontalListView filterList;

    protected ThemeAdapter adapter;

    private int thumbHeight = 100;
    private int thumbWidth = 100;

    public VideoThemeView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public VideoThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    public void setThemeViewListener(ThemeViewListener l) {
        this.listener = l;
    }

    /**
     * Inflates video_effect_view into this view and attaches it, so that the findViewById calls in
     * setupViews find the children.
     */
    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService("layout_inflater");
        layoutInflater.inflate(R.layout.video_effect_view, this, true);
        setupViews();
    }

    private void setupViews() {
        // For example, on a 1080-pixel-wide screen where dip2px gives 390 for 130dp, thumbWidth
        // becomes 690; thumbHeight stays at 100.
        int width = ScreenUtil.getScreenWidth(this.context);
        this.thumbWidth = width - ScreenUtil.dip2px(this.context, 130.0f);

        this.filterList = (BMWBHorizontalListView) this.findViewById(R.id.hrzFilter);

        // The catalog must exist before the item list is filled from it and before the click
        // listener below can run.
        this.catalog = new ThemeCatalog();

        this.okButton = (ImageView) this.findViewById(R.id.img_ok);
        this.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    ThemeViewListener l = listener;
                }
            }
        });

        this.filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int index, long paramLong) {
                // Nothing changes while no listener is set, so selection highlighting depends on
                // an earlier setThemeViewListener call.
                if (catalog.get(index) == null || listener == null) {
                    return;
                }
                ThemeAdapter adapter = VideoThemeView.this.adapter;
                // Setting selectedPosition makes later getView calls draw this row as selected,
                // even when no cached view exists now.
                adapter.selectedPosition = index;
                // Only a row already bound at this position can be restyled right away; the cached
                // view's tag must be a ViewHolder.
                View v = adapter.viewCache.get(index);
                if (v != null) {
                    ThemeAdapter.ViewHolder holder = (ThemeAdapter.ViewHolder) v.getTag();
                    TextView holdertext = holder.title;
                    View holderview = holder.frame;
                    // The previously selected title is reset to the unselected colors only when it
                    // is a different view from the tapped one.
                    if (holdertext != adapter.selectedText) {
                        if (adapter.selectedText != null) {
                            adapter.selectedText.setTextColor(adapter.context.getResources().getColor(R.color.color_main_background));
                            adapter.selectedText.setBackgroundColor(adapter.context.getResources().getColor(R.color.white));
                            adapter.selectedText.invalidate();
                        }
                        adapter.selectedText = holdertext;
                    }
                    if (holderview != adapter.selectedView) {
                        adapter.selectedView = holderview;
                    }
                    // The tapped title then gets the same selected colors that getView applies.
                    if (adapter.selectedText != null) {
                        adapter.selectedText.setTextColor(adapter.context.getResources().getColor(R.color.white));
                        adapter.selectedText.setBackgroundColor(adapter.context.getResources().getColor(R.color.theme_assistant_color));
                        adapter.selectedText.invalidate();
                    }
                }
            }
        });

        View v3 = this.findViewById(R.id.store_view);
        // 0 is View.VISIBLE.
        v3.setVisibility(0);
        this.findViewById(R.id.store_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    ThemeViewListener l = listener;
                }
            }
        });

        // Items are copied in catalog order, so list positions equal catalog indices, which the
        // click handler relies on when it calls catalog.get(index).
        int filterCount = this.catalog.size();
        for (int i = 0; i < filterCount; i++) {
            items.add(catalog.get(i));
        }

        adapter = new ThemeAdapter(this.getContext(), items);
        this.filterList.setAdapter(adapter);

        // Registering a listener makes this view clickable, so taps on it are consumed here and do
        // not reach views beneath it.
        findViewById(R.id.FrameLayout1).setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            }
        });
    }

    public static final class ThemeViewListener {
    }
}
