/*
 * Horizontal strip of selectable radio items. Each constructor inflates the bar layout into this
 * FrameLayout and fills a RecyclerView with CameraRadioAdapter over the items built by
 * RadioItemProvider. It also relays every adapter click to the listener set through
 * setOnCameraRadioViewItemClickListener. The relay reads that listener at click time, so it may be
 * set after construction.
 */
package org.syneno.libkiracamera.view.radioview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.galmerix.lib.resource.OnlineResource;
import org.syneno.libkiracamera.R;

public class CameraRadioView extends FrameLayout {

    private Context context;

    /**
     * Null until set; while it is null, clicks still update the adapter's selection but go no
     * further.
     */
    private OnCameraRadioViewItemClickListener itemClickListener;

    public void setOnCameraRadioViewItemClickListener(
            final OnCameraRadioViewItemClickListener onCameraRadioViewItemClickListener) {
        this.itemClickListener = onCameraRadioViewItemClickListener;
    }

    public CameraRadioView(Context context) {
        super(context);
        initView(context);
    }

    public CameraRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraRadioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this view and
        // findViewById below can reach recycler_view.
        li.inflate(R.layout.view_camera_radio, this, true);

        this.context = context;

        RecyclerView camerafilterbarRecyclerView = (RecyclerView) findViewById(
                R.id.recycler_view);
        RadioItemProvider camerafilterbarItemProvider = new RadioItemProvider(
                context);

        final CameraRadioAdapter adapter =
                new CameraRadioAdapter(context,
                        camerafilterbarItemProvider.items);
        camerafilterbarRecyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        camerafilterbarRecyclerView.setLayoutManager(layoutManager);
        camerafilterbarRecyclerView.setAdapter(adapter);

        // Passes the adapter position and item through unchanged; assigning it after setAdapter
        // works because clicks can only come from rows that are already bound.
        adapter.itemClickListener = new CameraRadioAdapter.OnRadioItemClickListener() {
            @Override
            public void onItemClick(int positionInAdapter, OnlineResource item) {

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(positionInAdapter, item);
                }
            }
        };
    }

    public interface OnCameraRadioViewItemClickListener {
        void onItemClick(int positionInAdapter, OnlineResource item);
    }
}
