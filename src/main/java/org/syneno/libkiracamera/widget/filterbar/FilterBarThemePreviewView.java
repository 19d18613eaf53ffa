/*
 * Preview variant of the horizontal filter bar. initView builds the same container height,
 * RecyclerView and FilterBarAdapter over FilterRepository.filters, and item clicks record
 * selectedName and are forwarded to the outside listener. Instead of a like toggle it has a pull
 * area: setIsPreviewbar(true) shows it and routes its taps to the listener's onPullClick.
 * setTextColor also swaps the pull icon to a black image when the text colour is opaque black.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

import org.galmerix.instafilter.resource.FilterInfo;
import org.syneno.libkiracamera.R;

public class FilterBarThemePreviewView extends FrameLayout {

    private Context context;

    private OnFilterBarThemePreviewItemClickListener itemClickListener;

    private ImageView likeIcon;

    private FilterRepository itemProvider;

    private FilterBarAdapter adapter;

    /**
     * Default 150 unless the (Context, int) constructor sets it before initView reads it.
     */
    private int height = 150;

    private String selectedName;

    public FilterBarThemePreviewView(Context context) {
        super(context);
        initView(context);
    }

    public FilterBarThemePreviewView(Context context, int height) {
        super(context);
        this.height = height;
        initView(context);
    }

    public FilterBarThemePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterBarThemePreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public void setOnFilterBarTheme2ViewItemClickListener(final OnFilterBarThemePreviewItemClickListener onFilterBarTheme2ViewItemClickListener) {
        this.itemClickListener = onFilterBarTheme2ViewItemClickListener;
    }

    /**
     * Only drops the repository reference; the adapter keeps the list it received in initView.
     */
    public final void clearProvider() {
        if (this.itemProvider != null) {
            this.itemProvider = null;
        }
    }

    private void initView(Context context) {

        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_filter_bar_theme_preview, this, true);

        this.context = context;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ly_container);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        layoutParams.height = height;

        likeIcon = (ImageView) findViewById(R.id.btn_filte_like);

        RecyclerView recycleView = (RecyclerView) findViewById(
                R.id.recycler_view);

        itemProvider = new FilterRepository(context);

        this.adapter = new FilterBarAdapter(context, itemProvider.filters);
        recycleView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(adapter);

        adapter.listener = new FilterBarAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int positionInAdapter, FilterInfo item) {
                selectedName = item.name;

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(positionInAdapter, item);
                }
            }
        };
    }

    public void setBgColor(int bgColor) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ly_container);
        linearLayout.setBackgroundColor(bgColor);
    }

    public void setTextColor(int textColor) {
        // Set before notifyDataSetChanged so the rebind sees the new colour.
        adapter.normalTextColor = textColor;
        adapter.notifyDataSetChanged();

        // Color.argb(255, 0, 0, 0) is opaque black. Any other colour leaves the pull icon as it
        // is, so the icon stays black after switching away from black.
        if(textColor == Color.argb(255, 0, 0, 0)) {

            ImageView btn_filte_pull = (ImageView) findViewById(R.id.btn_filte_pull);

            btn_filte_pull.setImageBitmap(loadResourceBitmap(R.drawable.icon_filterbar_pull_black));
        }

    }

    public void setIsPreviewbar(boolean isPreviewbar) {
        if (isPreviewbar) {

            findViewById(R.id.ly_camera_filter_pull).setVisibility(VISIBLE);

            // Each call with true replaces the previous click listener. onPullClick is called
            // without a null check, so the outside listener must be set before the pull area is
            // tapped.
            findViewById(R.id.ly_camera_filter_pull).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onPullClick();
                }
            });
        } else {
            // INVISIBLE keeps the pull area's space, and as a hidden view it receives no taps.
            findViewById(R.id.ly_camera_filter_pull).setVisibility(INVISIBLE);

        }

    }

    public interface OnFilterBarThemePreviewItemClickListener {
        void onItemClick(int positionInAdapter, FilterInfo filterInfo);

        void onPullClick();
    }

    /**
     * Decodes a resource through its raw stream and returns null when the data does not decode.
     * Only close can throw IOException here, and in that case the bitmap already decoded is still
     * returned.
     */
    private Bitmap loadResourceBitmap(int resourceId) {
        Bitmap b = null;
        try {
            InputStream ims = context.getResources().openRawResource(resourceId);
            b = BitmapFactory.decodeStream(ims);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }
}
