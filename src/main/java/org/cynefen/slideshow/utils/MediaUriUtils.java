package org.cynefen.slideshow.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Finds the MediaStore entry of a file path.
 */
public final class MediaUriUtils {

    /**
     * The content Uri of the audio or video row whose data column is path, or null when none has
     * it.
     */
    public static Uri getMediaUri(Context context, String path) {
        // The audio table is chosen from the path itself. Video is always looked up in the
        // external table.
        Uri[] tables = {MediaStore.Audio.Media.getContentUriForPath(path), MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            // Tables are tried in order, so an audio row wins over a video row for the same path.
            // A failing query is logged and the next table is tried.
            try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                // Only the first matching row is used.
                if (cursor != null && cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
