package com.cynefen.slideshow.sticker;

import android.database.Cursor;

/**
 * One GIF of the library. state: 0 on disk and ready, 1 downloading, 2 online only. fileType 0
 * is a path inside the assets, 1 a file.
 */
public class GifItem {
    public String name;
    public String fileName;
    public String url;
    public String iconUrl;
    /** Grid picture: the file once it is on disk, else its online image. */
    public String image;
    public String filePath;
    public int fileType;
    public int state;

    /**
     * Reads a Gif_ResourceInfo row; the title is also the file name a download is saved under.
     */
    public static GifItem fromCursor(Cursor cursor) {
        GifItem item = new GifItem();
        // Every column but image_url must exist: getColumnIndex gives -1 for a missing one, which
        // the getters do not accept.
        item.name = cursor.getString(cursor.getColumnIndex("title"));
        item.fileName = item.name;
        item.filePath = cursor.getString(cursor.getColumnIndex("_data"));
        item.url = cursor.getString(cursor.getColumnIndex("url"));
        item.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        item.state = cursor.getInt(cursor.getColumnIndex("download_state"));
        item.fileType = cursor.getInt(cursor.getColumnIndex("file_type"));
        int imageColumn = cursor.getColumnIndex("image_url");
        // A ready file shows from disk; otherwise image_url, or iconUrl when the cursor has no
        // such column.
        item.image = item.state == 0 ? item.filePath : imageColumn >= 0 ? cursor.getString(imageColumn) : item.iconUrl;
        return item;
    }
}
