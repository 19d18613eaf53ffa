/*
 * Supplies BMPhotoItemView cells for a flat photo grid, loading bitmaps through ImageCache at the
 * size given by setImageSize. Each bind tags the image view with the item path and links the cell
 * to gridView when one is set. Selection is shown from this adapter's own selectedPaths list
 * rather than SelectionManager. A camera item at position 0 shows a fixed camera icon.
 */
package org.galmerix.lib.sysphotoselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.image.ImageCache;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.view.BMPhotoItemView;
import org.galmerix.lib.view.PhotoItemImageCallback;

public final class PhotoGridAdapter extends BaseAdapter {
	
	List<BMImageMediaItem> items;

	private LayoutInflater inflater;

	private AbsListView.LayoutParams layoutParams;

	private final Context context;
	
	GridView gridView = null;
	
	/**
	 * These sizes are read in getView, so a change applies only to cells bound after it.
	 */
	private int imageWidth = 0, imageHeight = 0;

	/**
	 * A set of every cell view bound, with each view mapped to itself; clearViews walks it.
	 */
	HashMap<BMPhotoItemView, BMPhotoItemView> viewMap = new HashMap<BMPhotoItemView, BMPhotoItemView>();

	/**
	 * Paths whose cells show the imgSelectView marker. List.contains compares them by equals.
	 */
	private List<String> selectedPaths = new ArrayList<String>();
	
	public PhotoGridAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
	}

	public void setImageSize(int width, int height) {
		this.imageWidth = width;
		this.imageHeight = height;
	}
	
	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Clears every bound cell and clears the shared BMPhotoItemView cache once, on the first cell;
	 * an empty map leaves the cache untouched.
	 */
	public void clearViews() {
		boolean bmf = false;
		for (BMPhotoItemView itemView : viewMap.keySet()) {
			itemView.clearImage();
			if (!bmf) {
				BMPhotoItemView.clearSharedCache();
				bmf = true;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BMImageMediaItem item = items.get(position);
		BMPhotoItemView itemView = null;
		if (convertView == null) {
			itemView = new BMPhotoItemView(context);
		} else {
			// The cast assumes recycled views were created by this adapter.
			itemView = (BMPhotoItemView) convertView;
		}
		if( viewMap.get(itemView) == null ) {
			viewMap.put(itemView, itemView);
		}
		if( gridView != null && item != null ) {
			View imageView = itemView.findViewById(R.id.imgView);
			imageView.setTag("GridViewImageView" + item.getPath());
			itemView.setGridView(gridView); //每个View设置所属GridView
		}

		int imageHeight = this.imageHeight;
		int imageWidth = this.imageWidth;
		if (item != null) {
			itemView.clearImage();
			itemView.mediaItem = item;
			Bitmap bitmap = ImageCache.getInstance().loadBitmap(itemView.getContext(), item, imageWidth, imageHeight, new PhotoItemImageCallback(itemView));
			if(bitmap != null && !bitmap.isRecycled()) {
				itemView.imageView.setImageBitmap(bitmap);
			}
		}

		if(selectedPaths.contains(item.getPath())) {
			itemView.findViewById(R.id.imgSelectView).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the marker's space in the layout.
			itemView.findViewById(R.id.imgSelectView).setVisibility(View.INVISIBLE);
		}

		ImageView imageView = (ImageView)itemView.findViewById(R.id.imgView);
		// The camera icon is set after the bitmap load, so it replaces any image already shown for
		// that cell.
		if(position == 0 && imageView != null  && item.isCameraItem()) {
			imageView.setImageResource(R.drawable.bm_img_camera);
		}
		return itemView;
	}




}
