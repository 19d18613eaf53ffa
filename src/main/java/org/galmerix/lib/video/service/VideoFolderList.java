/*
 * Holds one scan's result: videos grouped by bucket id, plus the cover and latest-folder entries
 * the scanner fills. getSortedFolders orders the groups for display from the path held in each
 * group's first item, which the scanner stores in the mime-type field.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VideoFolderList {
	public Context context;

	/**
	 * Lists keep the scanner's insertion order, newest date_added first.
	 */
	public HashMap<String, List<BMVideoMediaItem>> folders = new HashMap<String, List<BMVideoMediaItem>>();
	HashMap<String, String> folderCovers = new HashMap<String, String>();
	private HashMap<String, Date> folderDates = new HashMap<String, Date>();
	String latestFolder;

	public VideoFolderList(Context c) {
		this.context = c;
	}

	public interface FolderThumbnailListener {
		public abstract void onFolderThumbnail(Bitmap bitmap, BMVideoMediaItem item);
	}

	/**
	 * Largest date_added among the folder's items, or 0 when the folder is missing or empty.
	 */
	private long getLatestDate(final String key) {
		final List<BMVideoMediaItem> items = folders.get(key);
		long lastDate = 0L;
		if (items != null) {
			for (BMVideoMediaItem item : items) {
				if (item.getDateAdded() > lastDate) {
					lastDate = item.getDateAdded();
				}
			}
		}
		return lastDate;
	}

	/**
	 * Sorts a copy of the entries, so the map is untouched, and returns only the lists without
	 * their keys.
	 */
	public final List<List<BMVideoMediaItem>> getSortedFolders() {
		List<Map.Entry<String, List<BMVideoMediaItem>>> sortedFolders = new ArrayList<Map.Entry<String, List<BMVideoMediaItem>>>(
				folders.entrySet());

		// Camera folders under DCIM come first, the rest by their newest item.
		Collections.sort(sortedFolders, new Comparator<Object>() {
			@Override
			@SuppressWarnings("unchecked")
			public final int compare(final Object left, final Object right) {
				final Map.Entry<String, List<BMVideoMediaItem>> lhs = (Map.Entry<String, List<BMVideoMediaItem>>) left;
				final Map.Entry<String, List<BMVideoMediaItem>> rhs = (Map.Entry<String, List<BMVideoMediaItem>>) right;
				final String lslot = lhs.getKey();
				final String rslot = rhs.getKey();

				long leftWeight = 0;
				String lpath;
				{
					final List<BMVideoMediaItem> items = folders.get(lslot);
					String temp = null;
					if ((items != null) && (items.size() > 0)) {
						BMVideoMediaItem item = items.get(0);
						temp = item.getMimeType();
						// Keeps the directory part of the path, e.g. /sdcard/DCIM/Camera/a.mp4
						// gives /sdcard/DCIM/Camera; a null path or one without a slash leaves
						// temp null.
						int lastsplash = (temp == null) ? -1 : temp.lastIndexOf("/");
						if ((lastsplash >= 0) && (lastsplash < temp.length()))
							temp = temp.substring(0, lastsplash);
						else
							temp = null;
					}
					lpath = temp;
					if (lpath == null) {
						leftWeight = getLatestDate(lslot);
					} else {
						leftWeight = 0;
						// Substring weights: a directory containing both DCIM and Camera gets
						// Long.MAX_VALUE, DCIM alone gets 100 less, and anything else falls back
						// to its newest date_added.
						if (lpath.contains("DCIM"))
							leftWeight = Long.MAX_VALUE - 100;
						if (lpath.contains("DCIM") && lpath.contains("Camera"))
							leftWeight = Long.MAX_VALUE;

						if (leftWeight == 0) {
							leftWeight = getLatestDate(lslot);
						}
					}
				}

				// Same weighting for the right entry.
				long rightWeight = 0;
				String rpath;
				{
					final List<BMVideoMediaItem> items = folders.get(rslot);
					String temp = null;
					if ((items != null) && (items.size() > 0)) {
						final BMVideoMediaItem item = items.get(0);
						temp = item.getMimeType();
						int lastsplash = (temp == null) ? -1 : temp.lastIndexOf("/");
						if ((lastsplash >= 0) && (lastsplash < temp.length()))
							temp = temp.substring(0, lastsplash);
						else
							temp = null;
					}
					rpath = temp;
					if (rpath == null) {
						rightWeight = getLatestDate(rslot);
					} else {
						rightWeight = 0;
						if (rpath.contains("DCIM"))
							rightWeight = Long.MAX_VALUE - 100;
						if (rpath.contains("DCIM") && (rpath.contains("Camera")))
							rightWeight = Long.MAX_VALUE;
						if (rightWeight == 0) {
							rightWeight = getLatestDate(rslot);
						}
					}
				}
				// Comparing right to left gives descending weight; Collections.sort is stable, so
				// ties such as two Camera folders keep the map's iteration order.
				return Long.valueOf(rightWeight).compareTo(Long.valueOf(leftWeight));
			}
		});
		List<List<BMVideoMediaItem>> result = new ArrayList<List<BMVideoMediaItem>>();
		for (Map.Entry<String, List<BMVideoMediaItem>> i : sortedFolders) {
			result.add(i.getValue());
		}
		return result;
	}
}
