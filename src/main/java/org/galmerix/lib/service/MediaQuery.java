/*
 * Reads the image table newest-added first and groups each row whose file still exists into the
 * list for its bucket in the result's bucketImages map. Each list keeps the newest-first order.
 * Any exception, including the one from a null cursor at moveToNext, is logged and gives a null
 * result.
 */
package org.galmerix.lib.service;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a MediaResult from the media store's external image table.
 */
public final class MediaQuery {
	static String TAG = "BMMediaDbScan";

	/**
	 * Newest first; rows whose file is gone are skipped. Returns null when the store can't be
	 * read.
	 */
	public MediaResult query(Context context) {
		// The indices 0 to 6 read below follow this column order.
		String[] projection = { "_id", "_data", "bucket_id", "bucket_display_name", "date_added",
				"date_modified", "orientation" };
		try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, "date_added DESC")) {
			MediaResult result = new MediaResult(context);
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				BMImageMediaItem item = new BMImageMediaItem();
				item.setMediaId(cursor.getString(0));
				// getPath reads the path back from this field.
				item.setMimeType(path);
				item.setBucketId(cursor.getString(2));
				item.setBucketDisplayName(cursor.getString(3));
				item.setDateAdded(cursor.getLong(4));
				// The store's date_modified is in seconds; this turns it into milliseconds.
				item.setDateModified(cursor.getLong(5) * 1000);
				item.setOrientation(cursor.getInt(6));
				List<BMImageMediaItem> bucket = result.bucketImages.get(item.getBucketId());
				// The first photo of a bucket creates that bucket's list.
				if (bucket == null) {
					bucket = new ArrayList<BMImageMediaItem>();
					result.bucketImages.put(item.getBucketId(), bucket);
				}
				bucket.add(item);
			}
			return result;
		} catch (Exception e) {
			Log.e(TAG, "Read images db failed " + e.getMessage());
			return null;
		}
	}
}
