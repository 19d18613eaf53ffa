/*
 * Loads the history entries joined with their resource rows on a background thread, newest history
 * first, and reloads when the shared sync URI is notified. addHistory and removeHistory write the
 * history table through the shared helper. They post that notification only when a row actually
 * changed, so any open loader refreshes its cursor.
 */
package com.cynefen.slideshow.gif;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.os.CancellationSignal;
import android.support.v4.os.OperationCanceledException;

public final class GifHistoryCursorLoader
        extends CursorLoader {

    /**
     * The parent gets a null URI and projection because loadInBackground builds its own SQL from
     * table and joinTable.
     */
    public GifHistoryCursorLoader(Context context, String table, String joinTable) {
        super(context, null, null, null, null, null);
        this.table = table;
        this.joinTable = joinTable;
        this.projection = null;
    }

    @Override
    public final Cursor loadInBackground() {
        // Throws OperationCanceledException before any database work if the load was already
        // cancelled.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = GifDatabaseHelper.getInstance(getContext()).getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT ");

            // Only _data and id are qualified because both tables have those columns; every other
            // name must exist in just one table.
            sql.append("title,");
            sql.append(table).append("._data");
            sql.append(",");
            sql.append("download_state");
            sql.append(",");
            sql.append("file_type");
            sql.append(",");
            sql.append("url");
            sql.append(",");
            sql.append("icon_url");

            sql.append(" FROM ");
            sql.append(table);
            sql.append(" INNER JOIN ");
            sql.append(joinTable);
            sql.append(" ON ");
            sql.append(table).append("._data").append("=");
            sql.append(joinTable).append("._data");

            // History ids autoincrement, so the newest entry comes first; re-adding a path through
            // replace deletes its row and inserts it with a higher id.
            sql.append(" ORDER BY ");
            sql.append(joinTable).append(".").append("id");
            sql.append(" ").append("DESC");

            cursor = db.rawQuery(sql.toString(), null);
            if (cursor != null) {
                // Ensure the cursor window is filled.
                cursor.getCount();
                // The cursor watches syncSignalUri and passes changes to observer, which forces
                // the loader to load again.
                cursor.registerContentObserver(observer);
                cursor.setNotificationUri(getContext().getContentResolver(), syncSignalUri);
            }
            return cursor;
        } catch (Exception e) {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {

            }
            throw e;
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    /**
     * With a null context or resolver nobody is told, though the write has already happened.
     */
    private static void notifyChange(Context ctx) {
        if (ctx == null) return;
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver != null) {
            resolver.notifyChange(syncSignalUri, null);
        }
    }

    /**
     * replace returns the new row id, or -1 on failure, so only a real insert or replace triggers
     * a reload.
     */
    public static void addHistory(Context ctx, String path) {
        SQLiteDatabase db = GifDatabaseHelper.getInstance(ctx).getWritableDatabase();
        if (db.isOpen()) {
            ContentValues contentValues = new ContentValues(1);
            contentValues.put("_data", path);
            long l = db.replace("Gif_HistoryInfo", null, contentValues);
            if (l > 0L) {
                notifyChange(ctx);
            }
        }
    }

    /**
     * Deletes only the row with exactly this path; an absent path deletes nothing and sends no
     * notification.
     */
    public static void removeHistory(Context ctx, String path) {
        SQLiteDatabase db2 = GifDatabaseHelper.getInstance(ctx).getWritableDatabase();
        if (db2.isOpen()) {
            int i = db2.delete("Gif_HistoryInfo", "(_data=?)", new String[]{path});
            if (i > 0) {
                notifyChange(ctx);
            }
        }
    }

    private String table;
    private String joinTable;
    private String[] projection;
    final Loader<Cursor>.ForceLoadContentObserver observer = new Loader.ForceLoadContentObserver();
    CancellationSignal cancellationSignal;
    private static final Uri syncSignalUri = GifDatabaseHelper.syncSignalUri;
}
