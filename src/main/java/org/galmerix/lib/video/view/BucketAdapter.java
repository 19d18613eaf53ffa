/*
 * Binds a list of video folders to rows that show the folder name, its item count in parentheses
 * and a thumbnail. Rows come from buckets, and each row takes its id and name from its first item.
 * A thumbnail is read from bitmapCache by bucket id when present; otherwise a ThumbnailTask is
 * submitted to the shared VideoServiceManager executor, and its listener later puts the bitmap
 * into the row and the cache. Callers set buckets and folderList, and optionally listView, before
 * the list asks for rows, and call recycleBitmaps to release every bitmap held.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.FolderThumbnailForwarder;
import org.galmerix.lib.video.service.ThumbnailTask;
import org.galmerix.lib.video.service.VideoFolderList;
import org.galmerix.lib.video.service.VideoServiceManager;

public final class BucketAdapter extends BaseAdapter {
	/**
	 * Each inner list is one folder and must be non-empty, since rows and ids read element 0.
	 */
	public List<List<BMVideoMediaItem>> buckets;

	private Context context;
	private LayoutInflater inflater;

	public BucketAdapter(Context c) {
		this.context = c;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public final int getCount() {
		return buckets.size();
	}

	@Override
	public final Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public final long getItemId(int position) {
		List<BMVideoMediaItem> list = buckets.get(position);
		// The bucket id must parse as a long, so an id like "12345" gives item id 12345 and a
		// non-numeric id throws NumberFormatException.
		return Long.parseLong(list.get(0).getBucketId());
	}

	/**
	 * Keyed by bucket id and filled only by the thumbnail listener, so it keeps growing until
	 * recycleBitmaps empties it.
	 */
	HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Keeps every holder ever created so recycleBitmaps can reach bitmaps held by rows that are
	 * not currently on screen.
	 */
	private List<BucketHolder> holders = new ArrayList<BucketHolder>();

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		final BucketHolder holder;

		if (convertView == null) {
			holder = new BucketHolder();
			convertView = inflater.inflate(R.layout.bm_video_view_list_bucket,
					null);
			holder.thumbView = (ImageView) convertView
					.findViewById(R.id.video_sel_img);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.video_sel_title);
			holder.infoView = (TextView) convertView
					.findViewById(R.id.video_sel_info);

			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (BucketHolder) convertView.getTag();
		}
		String folderId = buckets.get(position).get(0).getBucketId();
		String displayName = buckets.get(position).get(0).getBucketName();
		// The tag is set again on each bind, so a reused row answers only to its current folder
		// and a late callback for an earlier folder no longer finds this view.
		holder.thumbView.setTag("PhotoSelector" + folderId);
		holder.titleView.setText(displayName);
		int count = buckets.get(position).size();
		holder.infoView.setText("(" + String.valueOf(count) + ")");
		String key = folderId;
		// A cache hit shows the stored bitmap and returns early, so no thumbnail task is started
		// for that folder.
		if (bitmapCache.containsKey(key)) {
			holder.thumbView.setImageBitmap(null);
			Bitmap bm = bitmapCache.get(key);
			holder.thumbView.setImageBitmap(bm);
			return convertView;
		} else {
			// Clears any image left from the row's previous folder until the asynchronous load
			// finishes.
			holder.thumbView.setImageBitmap(null);
		}

		VideoFolderList.FolderThumbnailListener tc = new VideoFolderList.FolderThumbnailListener() {
			@Override
			public final void onFolderThumbnail(Bitmap bm,
					BMVideoMediaItem itemm) {
				// With a list view, the target is found by tag at delivery time rather than
				// through the captured holder.
				if (listView != null) {
					ImageView imageView = (ImageView) listView
							.findViewWithTag("PhotoSelector"
									+ itemm.getBucketId());
					// Only a live bitmap whose row is still showing this folder is displayed and
					// cached; anything else is left out of the cache.
					if (bm != null && !bm.isRecycled() && imageView != null) {
						imageView.setImageBitmap(bm);
						bitmapCache.put(itemm.getBucketId(), bm);
					} else {
						if (bm != null) {
							bm.isRecycled();
						}
					}
				} else {
					// Without a list view, the bitmap goes into the holder captured when this row
					// was bound, and the holder's previous bitmap is recycled first.
					holder.thumbView.setImageBitmap(null);
					if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
						holder.bitmap.recycle();
					}
					holder.bitmap = bm;
					holder.thumbView.setImageBitmap(holder.bitmap);
					holder.thumbView.setImageBitmap(bm);
				}
			}
		};
		// The thumbnail source is the first item of folderList's entry for this bucket id, not the
		// bucket list, so a folder missing there gets no thumbnail.
		List<BMVideoMediaItem> photoEntryList = folderList.folders
				.get(key);
		if (photoEntryList != null && photoEntryList.size() > 0) {
			VideoServiceManager sm = VideoServiceManager.instance;
			// If there is no manager yet, acquire is called once; if there is still none, the row
			// keeps an empty image.
			if (sm == null) {
				VideoServiceManager.acquire();
				sm = VideoServiceManager.instance;
			}
			if (sm != null) {
				sm.executor.submit(new ThumbnailTask(sm,
						photoEntryList.get(0), folderList.context,
						new FolderThumbnailForwarder(folderList, tc)));
			}
		}

		return convertView;
	}

	final class BucketHolder {
		public ImageView thumbView;
		public TextView titleView;
		public TextView infoView;
		public Bitmap bitmap;
	}

	public VideoFolderList folderList;

	public void recycleBitmaps() {
		for (int i = 0; i < holders.size(); i++) {
			BucketHolder holder = holders.get(i);
			holder.thumbView.setImageBitmap(null);
			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
			holder.bitmap = null;
		}
		// Keys are copied into a list first so removing entries does not disturb the key-set
		// iterator. Null or empty keys are not copied, so those entries stay in the map.
		Iterator<String> iterator = bitmapCache.keySet().iterator();
		List<String> list = new ArrayList<String>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key == null || key.length() == 0) {
				continue;
			}
			list.add(key);
		}
		for (int i = 0; i < list.size(); i++) {
			String key = list.get(i);
			Bitmap bitmap = bitmapCache.remove(key);
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
		list.clear();
	}

	public ListView listView;

}
