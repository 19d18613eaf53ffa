/*
 * Reads every external video row from the media store, newest date_added first, and groups the
 * rows to show into a VideoFolderList keyed by bucket id. A row is kept when its file exists, its
 * duration is at least 1000 and its extension is on the list below. Any exception, including one
 * from a null cursor, returns null instead of a list, and the cursor is closed in finally.
 */
package org.galmerix.lib.video.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public final class VideoScanner {
	static String TAG = "BMMediaDbScan";

	public static VideoFolderList scan(final Context context) {
		Cursor cursor = null;

		try {
			final VideoFolderList result = new VideoFolderList(context);

			ContentResolver contentResolver = context.getContentResolver();

			String projection[] = { "_id", "_data", "datetaken", "bucket_id", "bucket_display_name", "_size",
					"duration", "date_added", "date_modified", "width", "height" };

			cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null,
					"date_added" + " DESC");

			// An empty result skips the loop and returns an empty list.
			if (cursor.moveToFirst()) {
				int id = cursor.getColumnIndexOrThrow("_id");
				// These two use getColumnIndex, which gives -1 when the column is absent instead
				// of throwing like the others.
				int bucketId = cursor.getColumnIndex("bucket_id");
				int bucketName = cursor.getColumnIndex("bucket_display_name");
				int data = cursor.getColumnIndexOrThrow("_data");
				int dateadd = cursor.getColumnIndexOrThrow("date_added");
				cursor.getColumnIndexOrThrow("_size");
				int duration = cursor.getColumnIndexOrThrow("duration");
				int width = cursor.getColumnIndexOrThrow("width");
				int height = cursor.getColumnIndexOrThrow("height");

				do {
					final long duration2 = cursor.getLong(duration);
					final String strVideoFilePath = cursor.getString(data);
					Log.i("SysVideoSelector", "video file : " + strVideoFilePath);
					File file = new File(strVideoFilePath);
					if (!file.exists()) {
						// A continue inside a do-while still runs moveToNext, so a skipped row
						// does not end the loop.
						continue;
					}

					if (duration2 < 1000) {
						continue;
					}

					// The extension is the text after the last dot, matched ignoring case, e.g.
					// clip.Mp4 passes; a path with no dot is skipped.
					int index = strVideoFilePath.lastIndexOf(".");

					if (index >= 0) {
						String video_ext = strVideoFilePath.substring(index + 1);
						boolean is_supported = video_ext.equalsIgnoreCase("MP4") || video_ext.equalsIgnoreCase("M4V")

								|| video_ext.equalsIgnoreCase("3GP") || video_ext.equalsIgnoreCase("3GPP")
								|| video_ext.equalsIgnoreCase("3G2") || video_ext.equalsIgnoreCase("3GPP2")
								|| video_ext.equalsIgnoreCase("WMV");

						if (is_supported) {
							BMVideoMediaItem item = new BMVideoMediaItem();
							item.setMediaId(cursor.getString(id));
							// The folder key is the bucket id. The file path itself goes into
							// setMimeType.
							item.setBucketId(cursor.getString(bucketId));
							item.setBucketDisplayName(cursor.getString(bucketName));
							item.setMimeType(strVideoFilePath);
							item.setDateAdded(cursor.getLong(dateadd));
							item.width2 = cursor.getInt(width);
							item.height2 = cursor.getInt(height);

							String folderName = item.getBucketId();

							if (result.folders.get(folderName) == null) {
								List<BMVideoMediaItem> folderItems = new LinkedList<BMVideoMediaItem>();
								result.folders.put(folderName, folderItems);
								folderItems.add(item);
							} else {
								result.folders.get(folderName).add(item);
							}

							// Rewritten for each item, so with the descending sort the stored
							// value comes from the folder's oldest item.
							result.folderCovers.put(folderName, item.getBucketName());

							// latestFolder changes only when isSelected reports true for an item.
							if (item.isSelected()) {
								result.latestFolder = item.getBucketId();
							}
						}
					}
				} while (cursor.moveToNext());
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "Read images db failed" + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
