/*
 * Runs a query against a SQLiteOpenHelper database instead of a content provider, on the loader's
 * background thread, and reloads on change. The constructor keeps the table, group-by and helper,
 * which CursorLoader has no place for. loadInBackground builds the query from them plus
 * CursorLoader's own projection, selection, arguments and sort order.
 */
package com.cynefen.slideshow.gif;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

/**
 * Queries one table of the helper's database and reloads when the signal URI is notified.
 */
public final class GifCursorLoader extends CursorLoader {
    private final String table;
    private final String groupBy;
    private final Uri signalUri;
    private final SQLiteOpenHelper helper;
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

    public GifCursorLoader(Context context, String table, String[] projection, String selection,
                           String[] selectionArgs, String groupBy, String orderBy, Uri signalUri,
                           SQLiteOpenHelper helper) {
        // The null URI is never used, since loadInBackground queries the database directly.
        super(context, null, projection, selection, selectionArgs, orderBy);
        this.table = table;
        this.groupBy = groupBy;
        this.signalUri = signalUri;
        this.helper = helper;
    }

    @Override
    public Cursor loadInBackground() {
        // groupBy goes straight to SQLiteDatabase.query, which a content-resolver query could not
        // pass; no HAVING clause is used.
        Cursor cursor = helper.getReadableDatabase().query(table, getProjection(), getSelection(),
                getSelectionArgs(), groupBy, null, getSortOrder());
        // Fills the window now, and reloads on a notifyChange of the signal URI.
        cursor.getCount();
        // The loader's ForceLoadContentObserver starts a new load when the cursor reports a
        // content change.
        cursor.registerContentObserver(observer);
        cursor.setNotificationUri(getContext().getContentResolver(), signalUri);
        return cursor;
    }
}
