/*
 * Represents one video from the device media store as a parcelable item. The parcel constructor
 * reads back exactly what writeToParcel writes, after the parent's part and in the same order, so
 * a new field must go into both at the same position. Thumbnails come from a frame read out of the
 * item's stored path, or from the thumbnails-table path when none is stored, and otherwise from
 * decoding the item's content uri.
 */
package org.galmerix.lib.video.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.IOException;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.media.BMMediaItemRes;

public class BMVideoMediaItem extends BMMediaItemRes implements Parcelable {
	public BMVideoMediaItem() {

	}

	public long duration = 0;
	private boolean favorite = false;
	private long dateTaken = 0;
	private long resumePosition = -1;
	public int rotation = 0;
	private boolean hidden2 = false;
	public int width2 = 0;
	public int height2 = 0;

	/**
	 * Booleans travel as one byte and are read as true when the byte is non-zero.
	 */
	protected BMVideoMediaItem(Parcel in) {
		super(in);
		this.duration = in.readLong();
		this.favorite = in.readByte() != 0;
		this.dateTaken = in.readLong();
		this.resumePosition = in.readLong();
		this.rotation = in.readInt();
		this.hidden2 = in.readByte() != 0;
		this.width2 = in.readInt();
		this.height2 = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.duration);
		dest.writeByte((byte) (this.favorite ? 1 : 0));
		dest.writeLong(this.dateTaken);
		dest.writeLong(this.resumePosition);
		dest.writeInt(this.rotation);
		dest.writeByte((byte) (this.hidden2 ? 1 : 0));
		dest.writeInt(this.width2);
		dest.writeInt(this.height2);
	}

	public static final Parcelable.Creator<BMVideoMediaItem> CREATOR = new Parcelable.Creator<BMVideoMediaItem>() {

		@Override
		public final BMVideoMediaItem createFromParcel(Parcel source) {
			return new BMVideoMediaItem(source);
		}

		@Override
		public final BMVideoMediaItem[] newArray(int size) {
			return new BMVideoMediaItem[size];
		}
	};

	@Override
	public Uri getUri() {
		// Appends the media id as one path segment, e.g. id 42 gives the external video uri ending
		// in /42.
		return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
	}

	@Override
	public final Bitmap loadThumbnail(Context context) throws IOException {
		return loadThumbnail(context, 120);
	}

	@Override
	public final Bitmap loadThumbnail(Context context, int tagetSize) throws IOException {
		// The scanner stores the video file path through setMimeType, so this normally holds that
		// path; only a null value triggers the thumbnails-table lookup.
		String thumbPath = getMimeType();

		Bitmap bitmap = null;

		if (thumbPath == null) {
			thumbPath = resolveDataPath(context.getContentResolver(), this.mediaId);
			setThumbnailPath(thumbPath);
		}

		if (thumbPath != null) {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			Bitmap frame;
			try {
				// A runtime failure from an unreadable source counts as no frame; release sits in
				// finally so the retriever is freed either way, and its own failure is ignored.
				retriever.setDataSource(thumbPath);
				frame = retriever.getFrameAtTime(-1L);
			} catch (RuntimeException ex) {
				frame = null;
			} finally {
				try {
					retriever.release();
				} catch (RuntimeException ex) {
				}
			}
			// No frame leaves bitmap null, so the uri fallback below is tried in that case.
			if (frame != null) {
				bitmap = ThumbnailUtils.extractThumbnail(frame, tagetSize, tagetSize, 2);
			}
		}

		// Used when no path was found or no frame was read: decode the item's uri at 180, then
		// center-crop to the target square.
		if ((bitmap == null) || bitmap.isRecycled()) {
			Bitmap frame = AssetBitmapLoader.loadBitmap(context, this.getUri(), 180);
			bitmap = ThumbnailUtils.extractThumbnail(frame, tagetSize, tagetSize);

			// extractThumbnail can hand back its input, so the source is recycled only when a
			// separate bitmap came back.
			if (frame != bitmap) {
				frame.recycle();
			}
		}

		return bitmap;
	}

	/**
	 * 查找缩略图文件路径.
	 * @param resolver resolver
	 * @param mediaId mediaId
	 * @return resolved dataPath
	 */
	@Override
	public final String resolveDataPath(ContentResolver resolver, String mediaId) {
		// Returns the _data column of the first thumbnails row whose video_id equals the media id,
		// or null for a null or empty cursor, which is closed in both cases.
		String[] projection = new String[] { "_data", "kind", "_id" };
		Cursor cursor = resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, projection,
				"video_id=" + mediaId, null, null);
		String dataPath = null;
		if ((cursor != null) && (cursor.getCount() > 0)) {
			cursor.getCount();
			cursor.moveToFirst();
			dataPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return dataPath;
	}
}
