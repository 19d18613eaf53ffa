package org.galmerix.lib.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import org.galmerix.lib.media.BMMediaItemRes;

/**
 * Photo entry from the media store, with its own fields parcelled after those of BMMediaItemRes.
 */
public class BMImageMediaItem extends BMMediaItemRes implements Parcelable {
	private long dateModified;
	private int orientation;
	private int size;

	public BMImageMediaItem() {
	}

	/**
	 * Read order must match writeToParcel: the parent's fields, then dateModified, orientation,
	 * size.
	 */
	protected BMImageMediaItem(Parcel in) {
		super(in);
		this.dateModified = in.readLong();
		this.orientation = in.readInt();
		this.size = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.dateModified);
		dest.writeInt(this.orientation);
		dest.writeInt(this.size);
	}

	public static final Parcelable.Creator<BMImageMediaItem> CREATOR = new Parcelable.Creator<BMImageMediaItem>() {
		@Override
		public BMImageMediaItem createFromParcel(Parcel source) {
			return new BMImageMediaItem(source);
		}

		@Override
		public BMImageMediaItem[] newArray(int size) {
			return new BMImageMediaItem[size];
		}
	};

	/**
	 * The file path, kept where BMMediaItemRes keeps it (its mime-type field).
	 */
	public String getPath() {
		return getMimeType();
	}

	/**
	 * A photo from the media store is never the grid's camera tile.
	 */
	public boolean isCameraItem() {
		return false;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	/**
	 * Degrees from the media store's orientation column; decodeBitmap rotates by this value.
	 */
	public int getRotation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Looks the file path of an image id up in the media store; null when there is no such row.
	 */
	public String queryImagePath(ContentResolver cr, String imgId) {
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_data" },
				"_id = ?", new String[] { imgId }, null);
		String path = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * Decodes the photo at no less than the given width (halving while it stays wider), turned
	 * upright by its orientation. Null when the file can't be decoded.
	 */
	public Bitmap decodeBitmap(Context context, int width, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth; when the file can't be read it is -1, so the loop
		// below stops at once.
		BitmapFactory.decodeFile(getPath(), options);
		options.inSampleSize = 1;
		// Keeps halving while the next step stays at least width wide: 4000 wide at 120 gives
		// sample 32 (125 pixels), as 64 would give 62. A width of 0 or less decodes full size.
		while (width > 0 && options.outWidth / (options.inSampleSize * 2) >= width) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = config;
		Bitmap bitmap = BitmapFactory.decodeFile(getPath(), options);
		if (bitmap == null || orientation == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(orientation);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap can return the source itself; recycling it then would destroy the result.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
