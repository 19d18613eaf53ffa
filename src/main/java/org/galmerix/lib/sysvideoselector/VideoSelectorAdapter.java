/*
 * Supplies grid cells for a list of BMVideoMediaItem, each drawn by a VideoItemView. For each
 * cell, getView either shows a cached thumbnail at once or moves a ThumbnailRequest, bound to the
 * cell through a GridBitmapCallback, to the end of the shared loader's pending queue and calls
 * dispatch. The owner assigns items, gridView and the thumbnail size directly before the grid asks
 * for cells. Every cell handed out is remembered so recycleViews can clear their images later.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.thumbnail.ThumbnailLoader;
import org.galmerix.lib.video.thumbnail.ThumbnailRequest;
import org.galmerix.lib.video.view.GridBitmapCallback;
import org.galmerix.lib.video.view.VideoItemView;

public final class VideoSelectorAdapter extends BaseAdapter {
	private final Context context;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams layoutParams;
	List<BMVideoMediaItem> items;
	GridView gridView = null;

	private int thumbWidth = 0, thumbHeight = 0;

	/**
	 * Key and value are the same view, so the map acts as a set of every cell ever returned by
	 * getView; nothing here removes entries.
	 */
	HashMap<VideoItemView, VideoItemView> itemViews = new HashMap<VideoItemView, VideoItemView>();

	public VideoSelectorAdapter(Context ct) {
		this.context = ct;
		inflater = LayoutInflater.from(context);
		layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT);
	}

	public void setThumbSize(int thumbWidth, int thumbHeight) {
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
	}

	@Override
	public int getCount() {
		// Items stay null until the owner assigns a list, and the grid then shows no cells.
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Callers must pass only positions below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clears each remembered cell's image and calls VideoItemView.clearCaches once, at the first
	 * cell; with no cells remembered, clearCaches is not called.
	 */
	public void recycleViews() {
		boolean flag = false;
		for (VideoItemView vit : itemViews.keySet()) {
			vit.clearImage();
			if (!flag) {
				flag = true;
				VideoItemView.clearCaches();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BMVideoMediaItem item = items.get(position);
		if (convertView == null) {
			convertView = new VideoItemView(context);
		}
		VideoItemView ivi = (VideoItemView) convertView;
		// A reused convertView is registered only the first time it is seen.
		if (itemViews.get(ivi) == null) {
			itemViews.put(ivi, ivi);
		}
		// Hidden first so a recycled cell drops its previous item's marker; only a cache hit below
		// makes it visible again.
		ivi.findViewById(R.id.video_sel_video_img).setVisibility(View.INVISIBLE);
		if (gridView != null && item != null) {
			// Tags join a fixed prefix to the media id; id 42 gives "GridViewImageView42" and
			// "GridViewImageViewVideo42".
			ivi.findViewById(R.id.video_sel_imgView).setTag(
					"GridViewImageView" + item.getMediaId());
			ivi.findViewById(R.id.video_sel_video_img).setTag(
					"GridViewImageViewVideo" + item.getMediaId());
			ivi.setGridView(gridView);
		}
		int width = thumbWidth;
		int height = thumbHeight;
		if (item != null) {
			// Cleared before the new item is assigned, so a reused cell does not keep the last
			// item's picture.
			ivi.clearImage();
			ivi.mediaItem = item;
			ThumbnailLoader loader = ThumbnailLoader.getInstance();
			Context viewContext = ivi.getContext();
			GridBitmapCallback callback = new GridBitmapCallback(ivi);
			ThumbnailRequest task = new ThumbnailRequest(viewContext, item, callback);
			String path = item.getMimeType();
			Bitmap bitmap = null;
			// Falls back to the path the task resolves when the item has no file path; with
			// neither, nothing is loaded or queued.
			if (path != null || (path = task.getDataPath()) != null) {
				// The loader is one shared instance, so these size fields are overwritten on every
				// cell.
				loader.thumbSize = width;
				loader.reserved = height;
				if (path != null) {
					bitmap = loader.getCached(path);
				}
				if (bitmap == null) {
					String taskPath = task.item.getMimeType();
					if ((taskPath != null || (taskPath = task.getDataPath()) != null)
							&& !TextUtils.isEmpty(taskPath)) {
						// move the task to the end of the load queue
						synchronized (loader.pendingRequests) {
							loader.pendingRequests.remove(task);
							loader.pendingRequests.add(task);
						}
						loader.dispatch();
					}
				}
			}
			// Only a cache hit fills the cell here.
			if (bitmap != null) {
				ivi.imageView.setImageBitmap(bitmap);
				ivi.videoImageView.setVisibility(View.VISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Two types are declared, but getItemViewType returns 0 for every position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are the positions returned by getItemId.
		return true;
	}
}
