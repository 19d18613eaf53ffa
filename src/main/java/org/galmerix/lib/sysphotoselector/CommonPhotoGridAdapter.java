/*
 * Supplies the cells of a photo-picking grid. For each position, getView reuses or creates a
 * BMCommonPhotoItemView and tags its image view with the item path. It then asks ImageCache for a
 * bitmap at itemWidth by itemHeight, showing it at once if one comes back and otherwise leaving
 * CommonPhotoItemImageCallback to receive it later. Selection marks are read from the shared
 * SelectionManager on every bind, so notifyDataSetChanged after a count changes redraws them. The
 * owning fragment must set items, gridView and both sizes before the grid binds.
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

import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.image.ImageCache;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.view.BMCommonPhotoItemView;
import org.galmerix.lib.view.CommonPhotoItemImageCallback;

public final class CommonPhotoGridAdapter extends BaseAdapter {
	
	/**
	 * A null list makes getCount return 0, but getItem and getView index into it directly.
	 */
	List<BMImageMediaItem> items;

	private LayoutInflater inflater;

	private AbsListView.LayoutParams layoutParams;

	private final Context context;
	
	/**
	 * While null, getView skips tagging the image view and linking the cell to a grid.
	 */
	GridView gridView = null;
	
	/**
	 * Width and height handed to ImageCache for each cell; they stay 0 until the fragment assigns
	 * them.
	 */
	int itemWidth = 0;
	int itemHeight = 0;
	
	private int mode = 0; //mode=1 多选 mode=0 单选

	/**
	 * Used as a set of every cell view ever bound: each view maps to itself. A recycled view is
	 * found by the lookup and not added twice. clearViews walks it.
	 */
	HashMap<BMCommonPhotoItemView, BMCommonPhotoItemView> viewMap = new HashMap<BMCommonPhotoItemView, BMCommonPhotoItemView>();

	public CommonPhotoGridAdapter(Context context, int mode) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		layoutParams = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT);
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items == null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		// The position must be below getCount; unlike getCount, this has no null guard on items.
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
	 * Clears the image of every cell in viewMap and clears the shared cache of
	 * BMCommonPhotoItemView once, on the first cell. With no cells bound, the shared cache is left
	 * alone. The map is not emptied, so a later call visits the same views again.
	 */
	public void clearViews() {
		boolean bmf = false;
		for (BMCommonPhotoItemView itemView : viewMap.keySet()) {
			itemView.clearImage();
			if (!bmf) {
				BMCommonPhotoItemView.clearSharedCache();
				bmf = true;
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		BMImageMediaItem item = items.get(position);
		BMCommonPhotoItemView itemView = null;
		if (convertView == null) {
			itemView = new BMCommonPhotoItemView(context);
		} else {
			// The cast relies on the grid only handing back views that this adapter created.
			itemView = (BMCommonPhotoItemView) convertView;
		}
		if( viewMap.get(itemView) == null ) {
			viewMap.put(itemView, itemView);
		}
		if( gridView != null && item != null ) {
			View imageView = itemView.findViewById(R.id.imgView);
			// The tag is rewritten on every bind because a recycled view may now show a different
			// path.
			imageView.setTag("GridViewImageView" + item.getPath());
			itemView.setGridView(gridView); //每个View设置所属GridView
		}

		int imageHeight = itemHeight;
		int imageWidth = itemWidth;
		if (item != null) {
			// The cell is cleared and given the new item before loading; a null or recycled bitmap
			// leaves it cleared until the callback delivers one.
			itemView.clearImage();
			itemView.mediaItem = item;
			Bitmap bitmap = ImageCache.getInstance().loadBitmap(itemView.getContext(), item, imageWidth, imageHeight, new CommonPhotoItemImageCallback(itemView));
			if(bitmap != null && !bitmap.isRecycled()) {
				itemView.imageView.setImageBitmap(bitmap);
			}
		}

		// In this mode the badge shows the pick count, so a path picked twice gets
		// updateSelection(true, 2). Any other mode only shows or hides the single-select marker.
		if(mode == ImageGridFragment.MULT_MODE) {
			if (SelectionManager.getInstance().isSelected(item.getPath())) {
				int selectIndex = SelectionManager.getInstance().getSelectedCount(item.getPath());
				itemView.updateSelection(true, selectIndex);
			} else {
				itemView.updateSelection(false, 0);
			}
		} else {
			if (SelectionManager.getInstance().isSelected(item.getPath())) {
				int selectIndex = SelectionManager.getInstance().getSelectedCount(item.getPath());
				itemView.setSingleSelectViewVisable(true);
			} else {
				itemView.setSingleSelectViewVisable(false);
			}
		}
		
		return itemView;
	}




}
