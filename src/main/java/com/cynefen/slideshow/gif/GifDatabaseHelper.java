/*
 * Owns the one SQLite database behind the GIF screens, with a resource table whose path, URL, icon
 * URL and uuid must each be unique, and a history table of paths. Callers take the shared helper
 * from getInstance and open a readable or writable database from it. onUpgrade drops only the
 * resource table when the stored version is below 4, then recreates whatever is missing.
 */
package com.cynefen.slideshow.gif;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class GifDatabaseHelper
        extends SQLiteOpenHelper {
    @Override
    public void onCreate(SQLiteDatabase db) {
        String gifSql = "CREATE TABLE IF NOT EXISTS " + "Gif_ResourceInfo" +
                " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_id INTEGER, "
                + "title TEXT NOT NULL, "
                + "_data TEXT UNIQUE, "
                + "url TEXT UNIQUE, "
                + "icon_url TEXT UNIQUE, "
                + "_group TEXT, "
                + "group_sort INTEGER, "
                + "add_time INTEGER DEFAULT 0, "
                + "valid INTEGER DEFAULT 1, "
                + "download_state INTEGER DEFAULT 2, "
                + "file_type INTEGER DEFAULT 1, "
                + "_uuid TEXT UNIQUE"
                + "," + "image_url TEXT" + ")";
        db.execSQL(gifSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "Gif_HistoryInfo" + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "_data TEXT UNIQUE" + ") ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses the database's own version, not oldVersion; Gif_HistoryInfo survives the upgrade
        // because onCreate creates tables only IF NOT EXISTS.
        int dbVersion = db.getVersion();
        if (dbVersion < 4) {
            db.setVersion(4);
            db.execSQL("DROP TABLE IF EXISTS " + "Gif_ResourceInfo");
            onCreate(db);
        }
    }

    /**
     * Double-checked locking on the volatile field, so every caller shares one helper and one
     * connection.
     */
    public static GifDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (GifDatabaseHelper.class) {
                if (instance == null) {
                    instance = new GifDatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil for a literal in SQL text; a null str
     * throws.
     */
    public static String escapeSql(String str) {
        return str.replace("'", "''");
    }

    private static volatile GifDatabaseHelper instance;
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "GifDatabase.db";

    private GifDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Loaders watch this URI, and writers notify it after changing either table.
     */
    public static final Uri syncSignalUri = Uri.parse("content://com.vhs.camera.filter.effect.p/SYNC_SIGNAL");
}
