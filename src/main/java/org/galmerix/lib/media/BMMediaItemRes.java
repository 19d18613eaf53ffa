/*
 * A Parcelable record for one media item: its id, title, selection flag, path, album name, MIME
 * type, date added, thumbnail path, pixel size and hidden flag, with accessors. The Parcel
 * constructor and writeToParcel must keep the same field order, and CREATOR uses that constructor
 * to rebuild items sent between components. getUri builds a content Uri by appending mediaId to
 * the external images collection. The one- and two-argument loadThumbnail overloads fill in
 * defaults and pass to the three-argument form.
 */
package org.galmerix.lib.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.IOException;

public class BMMediaItemRes implements Parcelable {
    protected String mediaId;
    protected String title;
    protected boolean selected;
    protected String filePath;
    protected String albumName;
    protected String mimeType;
    protected long dateAdded;
    /**
     * Stays null until setThumbnailPath is called or a Parcel supplies a value.
     */
    protected String thumbnailPath = null;
    protected int width;
    protected int height;
    protected boolean hidden = false;

    public BMMediaItemRes() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and the two booleans travel as
     * one byte each, where any nonzero value means true. A field added to one method must go in
     * the same position in the other, or every later field is read from the wrong offset.
     */
    protected BMMediaItemRes(Parcel in) {
        mediaId = in.readString();
        title = in.readString();
        selected = in.readByte() != 0;
        filePath = in.readString();
        albumName = in.readString();
        mimeType = in.readString();
        dateAdded = in.readLong();
        thumbnailPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaId);
        dest.writeString(title);
        // Written as 1 or 0, to match the `!= 0` test in the Parcel constructor.
        dest.writeByte((byte) (selected ? 1:0));
        dest.writeString(filePath);
        dest.writeString(albumName);
        dest.writeString(mimeType);
        dest.writeLong(dateAdded);
        dest.writeString(thumbnailPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeByte((byte) (hidden ? 1:0));
    }

    public  String resolveDataPath(ContentResolver cr, String mediaId) {
        return null;
    }

    /**
     * Parcelable needs this static field to rebuild items; newArray only allocates an array of
     * nulls of the given length.
     */
    public static final Creator<BMMediaItemRes> CREATOR = new Creator<BMMediaItemRes>() {
        @Override
        public BMMediaItemRes createFromParcel(Parcel in) {
            return new BMMediaItemRes(in);
        }

        @Override
        public BMMediaItemRes[] newArray(int size) {
            return new BMMediaItemRes[size];
        }
    };

    public Bitmap loadThumbnail(Context context) throws IOException {
        // Uses a default size of 120 and the ARGB_4444 config.
        return loadThumbnail(context, 120, Bitmap.Config.ARGB_4444);
    }

    public Bitmap loadThumbnail(Context context, int size) throws IOException {
        return loadThumbnail(context, size, Bitmap.Config.ARGB_4444);
    }

    public Bitmap loadThumbnail(Context context, int size, Bitmap.Config config) {
        return null;
    }

    public final String getThumbnailPath() {
        return thumbnailPath;
    }

    public final void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public final String getMediaId() {
        return mediaId;
    }

    public final void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * The item holds no bitmap of its own, so there is nothing to free.
     */
    public void recycle() {
    }

    /**
     * For example, mediaId "42" yields the external images content Uri with "/42" appended. It is
     * always built under the images collection, whatever mimeType holds.
     */
    public Uri getUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    public final boolean isSelected() {
        return selected;
    }

    /**
     * Only sets the flag; no method in this class clears it, though a Parcel can restore false.
     */
    public final void select() {
        this.selected = true;
    }

    public final String getBucketName() {
        return albumName;
    }

    public final void setBucketDisplayName(String albumName) {
        this.albumName = albumName;
    }

    /**
     * The bucket id is stored in filePath, so getBucketId and setBucketId read and write the same
     * value as the file path.
     */
    public final String getBucketId() {
        return filePath;
    }

    public final void setBucketId(String filePath) {
        this.filePath = filePath;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final long getDateAdded() {
        return dateAdded;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }
}
