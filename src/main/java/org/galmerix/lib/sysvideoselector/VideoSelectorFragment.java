/*
 * Shows a grid of media items and reports a tapped item through OnVideoPickedListener.
 * onCreateView inflates the single- or multi-select layout from singleSelect, so that flag must be
 * set before the view is created. It then wires the click handler and attaches the adapter,
 * creating an empty one if loadItems has not run. loadItems swaps in an adapter holding a new
 * list, and both paths compute thumbnail sizes the same way from the screen dimensions.
 */
package org.galmerix.lib.sysvideoselector;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.List;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.video.service.BMVideoMediaItem;

public final class VideoSelectorFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	VideoSelectorAdapter adapter;
	private List<BMVideoMediaItem> items;
	boolean singleSelect = false;

	Context context;


	OnVideoPickedListener listener;

	public interface OnVideoPickedListener {
		void onItemPicked(BMVideoMediaItem item);
	}

	/**
	 * The old adapter's cells are cleared first; if gridView is still null, the new adapter is
	 * only attached later by onCreateView. context must already be set here.
	 */
	public void loadItems(List<BMVideoMediaItem> items) {
		releaseAdapter();
		this.items = items;
		adapter = new VideoSelectorAdapter(context);
		adapter.gridView = gridView;
		adapter.registerDataSetObserver(new NoOpDataSetObserver());
		adapter.items = items;
		if (gridView != null) {
			gridView.setAdapter(adapter);
			int w = 90;
			int h = 90;
			if (singleSelect) {
				// Example: on a 1080×1920 screen, w = (1080 − 30) / 3 = 350 and h = (1920 / 350 +
				// 2) × 3 + 3 = 24.
				w = (ScreenUtil.getScreenWidth(context) - 30) / 3;
				h = (ScreenUtil.getScreenHeight(context) / w + 2)
						* 3 + 3;
			} else {
				// w stays 90; on 1080×1920, h = (1080 / 80 + 1) × (1920 / 80 + 1) = 14 × 25 = 350.
				h = (ScreenUtil.getScreenWidth(context)/ 80 + 1)
						* (ScreenUtil.getScreenHeight(context) / 80 + 1);
			}
			adapter.setThumbSize(w, h);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the cells' images before the fragment goes away.
		releaseAdapter();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A context set by the owner is kept; otherwise the hosting activity is used.
		if (context == null) {
			context = this.getActivity();
		}
		View view = null;
		if (singleSelect) {
			view = inflater.inflate(R.layout.bm_video_single_image_grid_fragment, container,
					false);
		} else {
			view = inflater.inflate(R.layout.bm_video_mult_image_grid_fragment, container,
					false);
		}

		
		gridView = (GridView) view.findViewById(R.id.video_sel_gridView);
		// Reads adapter at click time, so a click resolves against whichever adapter loadItems
		// installed last.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(listener != null) {
					BMVideoMediaItem item = (BMVideoMediaItem) adapter
							.getItem(position);
					listener.onItemPicked(item);
				}
			}
		});

		// An adapter made by loadItems survives view recreation; a new one has no items, so it
		// shows nothing until loadItems runs.
		if (adapter == null) {
			adapter = new VideoSelectorAdapter(getActivity());
			adapter.registerDataSetObserver(new NoOpDataSetObserver());
		}
		adapter.gridView = gridView;
		int w = 90;
		int h = 90;
		if (singleSelect) {
			w = (ScreenUtil.getScreenWidth(context) - 30) / 3;
			h = (ScreenUtil.getScreenHeight(context) / w + 2)
					* 3 + 3;
		} else {
			h = (ScreenUtil.getScreenWidth(context)/ 80 + 1)
					* (ScreenUtil.getScreenHeight(context) / 80 + 1);
		}
		adapter.setThumbSize(w, h);
		gridView.setAdapter(adapter);
		
		return view;
	}

	public void releaseAdapter() {
		if (adapter != null) {
			adapter.recycleViews();
		}
	}

	/**
	 * Both callbacks ignore every change notice.
	 */
	final class NoOpDataSetObserver extends DataSetObserver {
		@Override
		public void onChanged() {
		}

		@Override
		public void onInvalidated() {
		}
	}

	/**
	 * Left empty; grid clicks go to the listener set in onCreateView instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
