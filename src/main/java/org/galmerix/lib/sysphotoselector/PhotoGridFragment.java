/*
 * Shows a flat list of photos as a grid with configurable columns and spacing. setItems replaces
 * the adapter, and onCreateView builds the grid and creates an adapter if none exists. Whichever
 * runs second links the adapter to the grid. Every path that attaches an adapter or changes the
 * column count recomputes the cell size from the screen size. Taps on a cell are passed to
 * listener with the tapped item.
 */
package org.galmerix.lib.sysphotoselector;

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
import org.galmerix.lib.service.BMImageMediaItem;

public final class PhotoGridFragment extends Fragment implements AdapterView.OnItemClickListener {
	private GridView gridView;
	
	private List<BMImageMediaItem> items;
	
	PhotoGridAdapter adapter;
	
	ItemClickListener listener;
	
	Context context;
	
	boolean singleMode = false;

	/**
	 * The width is stored in the arguments and read back into thumbWidth in onCreate.
	 */
	public static PhotoGridFragment newInstance(int thumbPicWidth) {
		PhotoGridFragment fragment = new PhotoGridFragment();
		Bundle args = new Bundle();
		args.putInt("thumbPicWidth", thumbPicWidth);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
		// Without arguments, getArguments returns null; the exception is caught and thumbWidth
		// stays 0.
		try {
			thumbWidth = getArguments().getInt("thumbPicWidth");
		} catch (Exception e) {
			e.printStackTrace();
		}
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
		clearAdapter();
		super.onDestroy();
	}
	
	private int thumbWidth = 0;

	/**
	 * Settings are kept in fields so that onCreateView can apply them when the grid is first
	 * built.
	 */
	private int numColumns = 4;
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0; 
	
	/**
	 * Before the view exists, the count is only stored. Afterwards the grid and the cell size
	 * update at once. For example, a screen 1080 wide, 4 columns and spacing 0 give 270; with a
	 * height of 1920, 1920 / 270 = 7, so the height is (7 + 2) * 4 + 3 = 39.
	 */
	public void setNumColumns(int numColumns) {
		this.numColumns = numColumns;
		if(gridView != null) {
			gridView.setNumColumns(numColumns);
			if(adapter != null) {
				int screenWidth = ScreenUtil.getScreenWidth(context);
				int itemWidth = (screenWidth - horizontalSpacing * (numColumns + 1)) / numColumns;
				int imageHeight = (ScreenUtil.getScreenHeight(context) / itemWidth + 2) * numColumns + 3;
				adapter.setImageSize(itemWidth, imageHeight);
			}
		}
	}
	
	/**
	 * The cell size is not recomputed here; the new horizontal spacing is used the next time it
	 * is.
	 */
	public void setSpacing(int horizontalSpacing, int verticalSpacing) {
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing; 
		if(gridView != null) {
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setHorizontalSpacing(horizontalSpacing);
		}
	}
	
	/**
	 * The old adapter's cells are cleared before it is replaced. If the grid does not exist yet,
	 * onCreateView later finds this adapter and attaches it. The new adapter is built with
	 * whatever context is set at that moment.
	 */
	public void setItems(List<BMImageMediaItem> items) {
		clearAdapter();
		this.items = items;
		adapter = new PhotoGridAdapter(context);
		adapter.gridView = gridView;
		adapter.registerDataSetObserver(new DataObserver());
		adapter.items = items;
		if(gridView != null) {
			gridView.setAdapter(adapter);
			gridView.setNumColumns(numColumns);
			gridView.setVerticalSpacing(verticalSpacing);
			gridView.setHorizontalSpacing(horizontalSpacing);
			
			int screenWidth = ScreenUtil.getScreenWidth(context);
			int itemWidth = (screenWidth - horizontalSpacing * (numColumns + 1)) / numColumns;
			int imageHeight = (ScreenUtil.getScreenHeight(context) / itemWidth + 2) * numColumns + 3;
			adapter.setImageSize(itemWidth, imageHeight);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		if(context == null) {
			// A context assigned before the view is created is kept.
			context = getActivity();
		}
		View root = null;
		if (singleMode) {
			root = inflater.inflate(R.layout.bm_single_image_grid_fragment,
					container, false);
		} else {
			root = inflater.inflate(R.layout.bm_mult_image_grid_fragment,
					container, false);
		}

		gridView = (GridView)root.findViewById(R.id.gridView);
		// Settings stored before the view existed are applied here.
		gridView.setNumColumns(numColumns);
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(horizontalSpacing);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if( listener != null ) {
					// The current adapter is read at tap time, so a tap after setItems resolves
					// against the new list.
					BMImageMediaItem item = (BMImageMediaItem)adapter.getItem(pos);
					listener.onItemSelected(item);
				}
			}
		});
		// Without setItems, an empty adapter is made; its items stay null and getCount returns 0.
		if(adapter == null) {
			adapter = new PhotoGridAdapter(getActivity());
			adapter.registerDataSetObserver(new DataObserver());
		}
		// The adapter is relinked every time, because one built by setItems before the view
		// existed has no grid.
		adapter.gridView = gridView;
		
		int screenWidth = ScreenUtil.getScreenWidth(context);
		int itemWidth = (screenWidth - horizontalSpacing * (numColumns + 1)) / numColumns;
		int imageHeight = (ScreenUtil.getScreenHeight(context) / itemWidth + 2) * numColumns + 3;
		adapter.setImageSize(itemWidth, imageHeight);
		
		gridView.setAdapter(adapter);
		return root;
	}

	/**
	 * Releases the cell images but keeps the adapter and its items.
	 */
	public void clearAdapter() {
		if( adapter != null ) {
			adapter.clearViews();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
	}
	
	final class DataObserver extends DataSetObserver {
		@Override
		public void onChanged() {

		}

		@Override
		public void onInvalidated() {

		}
	}
	
	public static interface ItemClickListener {
		void onItemSelected(BMImageMediaItem item);
	}
}
