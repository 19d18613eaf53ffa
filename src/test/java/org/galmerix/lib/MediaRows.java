/*
 * Stands in for the platform media store in tests. It is registered under the "media" authority
 * over three in-memory SQLite tables that share one column set, with add and row as helpers to put
 * files and their rows in place. query and insert pick the table from the uri path and treat a
 * trailing id segment as a row lookup, while update and delete do nothing. waitFor lets tests poll
 * work that runs on other threads.
 */
package org.galmerix.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Test media store: the "media" authority over in-memory tables for videos, images and video thumbnails. */
public class MediaRows extends ContentProvider {
    /**
     * Created in onCreate, so it exists only once the provider has been set up through install.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which is gone when the provider is.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"video", "images", "thumbnails"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER,"
                    + " bucket_id TEXT, bucket_display_name TEXT, _size INTEGER, duration INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, width INTEGER, height INTEGER,"
                    + " orientation INTEGER, kind INTEGER, video_id INTEGER)");
        }
        return true;
    }

    /**
     * The uri path has to have at least three segments. For example external/video/media gives
     * "video", external/images/media gives "images", and external/video/thumbnails gives
     * "thumbnails".
     */
    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        return "thumbnails".equals(s.get(2)) ? "thumbnails" : s.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // A fourth segment, as in external/video/media/5, is read as a row id: the caller's
        // selection is replaced by _id = 5.
        if (uri.getPathSegments().size() > 3) {
            selection = "_id=?";
            args = new String[] {uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id from SQLite to the request uri; a failed insert gives -1.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Changes are not supported; each call reports zero rows touched.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Lets background threads finish and runs what they post to the main looper, until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds of 10 ms, about three seconds, and returns without failing, so
        // the caller's assertions decide.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static MediaRows install() {
        // Creates the provider, runs onCreate and binds it to the "media" authority, which the
        // media-store uris use.
        return Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /** Writes a small file under external storage and its media-store row; returns the row's uri. */
    public Uri add(boolean video, String relPath, String bucketId, String bucket, long durationMs, long dateAdded)
            throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relPath);
        // Makes any missing folders in relPath, for example Movies for Movies/b.mp4.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) {
                // Videos get a short fixed header, and images get a real 8 by 8 JPEG.
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } else {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return row(video, file.getAbsolutePath(), bucketId, bucket, durationMs, dateAdded);
    }

    /** Adds the media-store row of the file at path, which need not exist; returns the row's uri. */
    public Uri row(boolean video, String path, String bucketId, String bucket, long durationMs, long dateAdded) {
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        // Size is the file's current length, so a path with no file records 0.
        v.put("_size", new File(path).length());
        v.put("duration", durationMs);
        v.put("date_added", dateAdded);
        v.put("date_modified", dateAdded);
        v.put("datetaken", dateAdded);
        // Every row gets fixed 1920 by 1080 dimensions and orientation 0, whatever the file holds.
        v.put("width", 1920);
        v.put("height", 1080);
        v.put("orientation", 0);
        // Picks the video or image content uri, which table() maps to the matching table.
        return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

}
