package org.syneno.libkiracamera.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Looks up the file path ("_data" column) of a media content uri.
 */
public final class MediaPathResolver {

    /**
     * Returns null when the uri has no row or no such column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Any exception, including a missing "_data" column from getColumnIndexOrThrow, is
            // printed and gives null. The cursor is always closed.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
