package org.galmerix.lib.service;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Photo scan result: photos grouped by bucket id, in the order the buckets were first met.
 */
public final class MediaResult {
	public Context context;

	/**
	 * Being a LinkedHashMap keeps the buckets in the order their first photo was added, and
	 * getBuckets relies on that.
	 */
	public LinkedHashMap<String, List<BMImageMediaItem>> bucketImages = new LinkedHashMap<String, List<BMImageMediaItem>>();

	public MediaResult(Context context) {
		this.context = context;
	}

	public interface BucketCallback {
		void onThumbnailLoaded(Bitmap bitmap, BMImageMediaItem mediaItem);
	}

	/**
	 * One list per bucket; with the scan's newest-first order, the bucket of the newest photo
	 * comes first.
	 */
	public List<List<BMImageMediaItem>> getBuckets() {
		// The outer list is a fresh copy, but the bucket lists inside it are the map's own lists.
		return new ArrayList<List<BMImageMediaItem>>(bucketImages.values());
	}
}
