/*
 * Shows one album page of the picker as a grid. onCreateView inflates a layout, creates or reuses
 * a CommonPhotoGridAdapter in selectionMode, sizes its cells from the screen, and handles taps.
 * The context, selectionMode, listener and the adapter's items are assigned from outside the
 * class. A tap adds up every pick stored in SelectionManager. If the total is below maxCount, it
 * reports the item, increments that path's count and redraws the grid; otherwise it reports that
 * the selection is full.
 */
package org.galmerix.lib.sysphotoselector;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.Map;

import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.service.BMImageMediaItem;

public final class ImageGridFragment extends Fragment {
	
	/**
	 * Both constants equal 1. The adapter compares its mode with MULT_MODE, so the default
	 * selectionMode draws cells in the counting style.
	 */
	public static final int SELECT_MODE = 1;
	public static final int MULT_MODE = 1;

	ItemSelectionListener listener;
	
	private GridView gridView;
	
	CommonPhotoGridAdapter gridAdapter;
	
	private boolean singleMode = false;

	Context context;
	
	int selectionMode = SELECT_MODE;

	/**
	 * The album name is kept in the arguments under the key "tag".
	 */
	public static ImageGridFragment newInstance(String albumName) {
		ImageGridFragment fragment = new ImageGridFragment();
		Bundle args = new Bundle();
		args.putString("tag", albumName);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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
		// Cell images are released before the fragment finishes being destroyed.
		clearViews();
		super.onDestroy();
	}
	

	/**
	 * With spacing 0 and 3 columns, each cell takes a third of the screen width.
	 */
	private int columns = 3;
	private int spacing = 0;
	private int padding = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// A context assigned from outside is kept; otherwise the application context is used.
		if(context == null) {
			context = getActivity().getApplicationContext();
		}
		View root = null;
		int screenWidth, itemWidth, imageHeight;
		if (singleMode) {
			root = inflater.inflate(R.layout.bm_single_image_grid_fragment,
					container, false);
		} else {
			root = inflater.inflate(R.layout.bm_mult_image_grid_fragment,
					container, false);
		}

		gridView = (GridView)root.findViewById(R.id.gridView);
		// An existing adapter is kept when the view is recreated, so items assigned earlier
		// survive.
		if( gridAdapter == null ) {
			gridAdapter = new CommonPhotoGridAdapter(context, selectionMode);
		}

		screenWidth = ScreenUtil.getScreenWidth(context);
		// Worked example: a screen 1080 wide with spacing 0 gives itemWidth 1080 / 3 = 360. With a
		// height of 1920, integer division gives 1920 / 360 = 5, so imageHeight = (5 + 2) * 3 + 3
		// = 24.
		itemWidth = (screenWidth - spacing * (columns + 1)) / columns;
		imageHeight = (ScreenUtil.getScreenHeight(context) / itemWidth + 2) * columns + 3;
		
		gridAdapter.itemWidth = itemWidth;
		gridAdapter.itemHeight = imageHeight;
		gridAdapter.gridView = gridView;
		
		gridView.setAdapter(gridAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if( listener != null ) {
					// sum every pick made so far and compare it with the limit
					SelectionManager manager = SelectionManager.getInstance();
					int selectedTotal = 0;
					// Counts are summed rather than keys counted, so a path picked twice uses two
					// of the allowed picks.
					for (Map.Entry<String, Integer> entry : manager.selectedCounts.entrySet()) {
						selectedTotal += Integer.valueOf(String.valueOf(entry.getValue())).intValue();
					}
					// With maxCount 9, a total of 8 still allows one more pick; a total of 9 calls
					// onSelectionFull instead.
					if( selectedTotal < manager.maxCount ) {
						BMImageMediaItem item = (BMImageMediaItem)gridAdapter.getItem(pos);
						listener.onItemSelected(item);
						SelectionManager selection = SelectionManager.getInstance();
						String path = item.getPath();
						// The first tap on a path stores 1, and each later tap on it adds 1.
						if (selection.selectedCounts.containsKey(path)) {
							int count = selection.selectedCounts.get(path).intValue() + 1;
							selection.selectedCounts.put(path, count);
						} else {
							selection.selectedCounts.put(path, 1);
						}
						// Rebinding the cells makes them reread the new counts from
						// SelectionManager.
						gridAdapter.notifyDataSetChanged();
					} else {
						listener.onSelectionFull();
					}
				}
			}
		});
		
		return root;
	}

	public void clearViews() {
		if( gridAdapter != null ) {
			gridAdapter.clearViews();
		}
	}
	
	public static interface ItemSelectionListener {
		void onItemSelected(BMImageMediaItem item);
		void onSelectionFull();
	}
}
