/*
 * Horizontal filter bar that inflates its layout into this FrameLayout, sets the container to the
 * configured height and shows FilterRepository.filters through a FilterBarAdapter in a horizontal
 * RecyclerView. An adapter click records the item's name in selectedName and is passed on to the
 * outside listener. The like button toggles a "like"/"unlike" preference stored under that name,
 * then flags the adapter and rebinds every row. An item must therefore be clicked before the like
 * button refers to a real filter.
 */
package org.syneno.libkiracamera.widget.filterbar;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.util.PreferenceStore;
import org.syneno.libkiracamera.R;

public class FilterBarTheme2View extends FrameLayout {

    private Context context;

    private OnFilterBarTheme2ItemClickListener itemClickListener;

    private ImageView likeIcon;

    private FilterRepository itemProvider;

    private FilterBarAdapter adapter;

    /**
     * Default 150 for every constructor except the (Context, int) one, which overwrites it before
     * initView reads it.
     */
    private int height = 150;

    /**
     * Null until the first item click; until then the preference key built with "" + selectedName
     * is "null".
     */
    private String selectedName;

    public FilterBarTheme2View(Context context) {
        super(context);
        initView(context);
    }

    public FilterBarTheme2View(Context context, int height) {
        super(context);
        this.height = height;
        initView(context);
    }

    public FilterBarTheme2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterBarTheme2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    public void setOnFilterBarTheme2ViewItemClickListener(OnFilterBarTheme2ItemClickListener onFilterBarTheme2ViewItemClickListener) {
        this.itemClickListener = onFilterBarTheme2ViewItemClickListener;
    }

    /**
     * Only drops the repository reference; the adapter keeps the filter list it was given in
     * initView.
     */
    public final void dispose() {
        if (this.itemProvider != null) {
            this.itemProvider = null;
        }
    }

    private void initView(Context context) {

        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_filter_bar_theme2, this, true);

        this.context = context;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ly_container);
        // Written before the first layout pass, so the container is first measured with this
        // height.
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
                // Kept for the like button, which uses it as the preference key.
                selectedName = item.name;

                if (positionInAdapter > 0) {
                    PreferenceStore
                            .getString(
                                    context,
                                    "camera_filterbar_icon_like",
                                    "" + selectedName);
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(positionInAdapter, item);
                }
            }
        };

        findViewById(R.id.ly_camera_filter_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any stored value other than "like", including null when nothing was stored,
                // turns into "like"; so on filter X the first tap stores "like" and the second
                // stores "unlike".
                String likeState = PreferenceStore
                        .getString(
                                context,
                                "camera_filterbar_icon_like",
                                "" + selectedName);

                if (likeState != null
                        && likeState.equals("like")) {

                    likeState = "unlike";

                    PreferenceStore
                            .setValue(
                                    context,
                                    "camera_filterbar_icon_like",
                                    "" + selectedName, likeState);

                } else {

                    likeState = "like";

                    PreferenceStore
                            .setValue(
                                    context,
                                    "camera_filterbar_icon_like",
                                    "" + selectedName, likeState);
                }

                // The flag is set before the full rebind so FilterBarAdapter sees it while the
                // rows are bound again.
                adapter.pendingAnimation = true;
                adapter.notifyDataSetChanged();
            }
        });

    }

    public void setBgColor(int bgColor) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ly_container);
        linearLayout.setBackgroundColor(bgColor);
    }

    public void setTextColor(int textColor) {
        // Set before notifyDataSetChanged so the rebind that follows sees the new colour.
        adapter.normalTextColor = textColor;
        adapter.notifyDataSetChanged();

    }

    public void setIsPreviewbar(boolean isPreviewbar){
        if(isPreviewbar) {
            // INVISIBLE, unlike GONE, keeps the pull button's space in the layout.
            findViewById(R.id.btn_filte_pull).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.btn_filte_pull).setVisibility(INVISIBLE);
        }

    }

    public interface OnFilterBarTheme2ItemClickListener {
        void onItemClick(int positionInAdapter, FilterInfo filterInfo);
    }
}
