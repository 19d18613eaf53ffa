/*
 * Seeds the GIF resource table from a bundled JSON asset, then refreshes it from a remote list on
 * a background thread. initGifData seeds only an empty table and queues the fetch, which is
 * skipped while the last successful sync is under a day old. The fetched body goes to syncGifData,
 * which applies each remote item by uuid in one transaction. Missing valid items are inserted,
 * existing items marked invalid are deleted, and a changed url is updated. Loaders are then told
 * through the shared sync URI.
 */
package com.cynefen.slideshow.gif;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynefen.slideshow.a.IdCounter;
import com.cynefen.slideshow.c.NetworkHelper;

import org.galmerix.lib.log.LogUtils;
import org.galmerix.lib.util.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class GifResourceManager {
    /**
     * The asset read and seeding run on the caller's thread and only the network part is queued;
     * an IOException on the asset skips seeding, but the fetch is still queued.
     */
    public static void initGifData(final Context context) {
        try {
            InputStream open = context.getAssets().open("gif/native_gif.json");
            InputStreamReader inputStreamReader = new InputStreamReader(open);
            GifConfig gifConfig = new Gson().fromJson(inputStreamReader, GifConfig.class);
            // The asset's version is copied into the shared counter before any database work.
            IdCounter.value = gifConfig.version;

            final SQLiteDatabase writableDatabase = GifDatabaseHelper.getInstance(context).getWritableDatabase();
            if (writableDatabase.isOpen()) {
                ContentValues contentValues = new ContentValues();
                Cursor cursor = null;
                try {
                    cursor = writableDatabase.query("Gif_ResourceInfo", null, null, null, null, null, null);
                    // Seeds only when the table has no rows, so later calls leave bundled and
                    // synced rows alone; the one ContentValues is reused, but every item
                    // overwrites the same five keys, so nothing carries over between rows.
                    if (cursor == null || !cursor.moveToFirst()) {
                        for (GifConfig.GifConfigItem item : gifConfig.items) {
                            contentValues.put("_id", item.id);
                            contentValues.put("title", item.title);
                            contentValues.put("_data", item.dataPath);
                            // Bundled rows get 0 for both columns, while synced rows keep the
                            // table defaults of 2 and 1.
                            contentValues.put("download_state", 0);
                            contentValues.put("file_type", 0);
                            writableDatabase.insert("Gif_ResourceInfo", null, contentValues);
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                writableDatabase.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        executor.execute(new Runnable() {

            @Override
            public final void run() {
                String stickerData = "";
                String preferenceStore = PreferenceStore.getString(context, "last_load_online_gif_time", "new_time");
                long currentTime = System.currentTimeMillis();
                // 86400000 ms is 24 hours, so a sync stored at time t blocks fetches until t + 24
                // h; a null stored time forces a fetch, and the device must also be online.
                if ((preferenceStore == null || currentTime - Long.valueOf(preferenceStore).longValue() >= 86400000L) &&
                        NetworkHelper.isOnline(context)) {
                    try {
                        new Random().nextInt(5);
                        Request request = new Request.Builder()
                                .url(NetworkHelper.gifServer() + "/gif/list")
                                .build();
                        Response response = NetworkHelper.getClient().newCall(request).execute();
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                stickerData = body.string();
                            }
                        }
                        // A failed response or empty body leaves stickerData empty, so nothing is
                        // synced and the time is not stored, letting the next call retry.
                        if (!TextUtils.isEmpty(stickerData)) {
                            LogUtils.debug("GifLibrary", stickerData);
                            syncGifData(context, stickerData);
                            PreferenceStore.setValue(context, "last_load_online_gif_time", "new_time", String.valueOf(System.currentTimeMillis()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Static synchronized locks the class, so the background fetch and any other caller never
     * apply lists at once; a null parse or a status other than 1 leaves the table unchanged.
     */
    public static synchronized void syncGifData(Context context, String gifJsonData) {
        GifStickerList gifStickerList = new Gson().fromJson(gifJsonData, GifStickerList.class);
        if (gifStickerList != null && gifStickerList.status == 1) {
            final SQLiteDatabase writableDatabase = GifDatabaseHelper.getInstance(context).getWritableDatabase();
            if (writableDatabase.isOpen()) {
                boolean needVacuum = false;
                writableDatabase.beginTransaction();
                try {
                    for (GifStickerList.GifStickerItem item : gifStickerList.items) {
                        Cursor cursor = null;
                        try {
                            // Items without a uuid get no cursor and are skipped.
                            if (item.uuid != null) {
                                cursor = writableDatabase.rawQuery("SELECT * FROM Gif_ResourceInfo WHERE _uuid = ?", new String[]{item.uuid});
                            }
                            if (cursor != null) {
                                // Rows found and valid decide the action: none found with nonzero
                                // valid inserts, found with valid 0 deletes, and otherwise an
                                // existing row with a different url gets only its url updated;
                                // none found with valid 0 does nothing, and a non-numeric valid,
                                // group_sort or addtime throws into the per-item catch, skipping
                                // just that item.
                                if (cursor.getCount() <= 0 && Integer.parseInt(item.valid) != 0) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("title", item.name);
                                    contentValues.put("url", item.url);
                                    contentValues.put("icon_url", item.iconUrl);
                                    contentValues.put("_group", item.group);
                                    contentValues.put("group_sort", Integer.parseInt(item.groupSort));
                                    contentValues.put("add_time", Integer.parseInt(item.addTime));
                                    contentValues.put("valid", Integer.parseInt(item.valid));
                                    contentValues.put("_uuid", item.uuid);
                                    contentValues.put("image_url", item.imageUrl);

                                    // A url or icon_url already held by another row breaks a
                                    // UNIQUE constraint; insert then returns -1 instead of
                                    // throwing, and the loop goes on.
                                    writableDatabase.insert("Gif_ResourceInfo", null, contentValues);
                                } else if (cursor.getCount() > 0 && Integer.parseInt(item.valid) == 0) {
                                    writableDatabase.delete("Gif_ResourceInfo", "(_uuid=?)", new String[]{item.uuid});
                                    // The flag makes VACUUM run once after the commit, however
                                    // many rows were deleted.
                                    needVacuum = true;
                                } else {
                                    if (cursor.moveToFirst() && !TextUtils.equals(cursor.getString(cursor.getColumnIndex("url")), item.url)) {
                                        ContentValues contentValues2 = new ContentValues(1);
                                        contentValues2.put("url", item.url);

                                        writableDatabase.update("Gif_ResourceInfo", contentValues2, "(_uuid=?)", new String[]{item.uuid});
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }
                    // Reached even when items failed, since each item catches its own exception;
                    // only a failure outside that catch, such as a null items list, rolls back the
                    // whole batch.
                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
                // VACUUM cannot run inside a transaction
                if (needVacuum) {
                    writableDatabase.execSQL("VACUUM");
                }
                writableDatabase.close();
                // Tells the loaders watching the table to load again.
                context.getContentResolver().notifyChange(GifDatabaseHelper.syncSignalUri, null);
            }
        }
    }

    /**
     * One worker thread with a queue of 1024 runs fetches one at a time in call order; a call
     * beyond that makes AbortPolicy throw RejectedExecutionException to the caller of initGifData.
     */
    private static final ExecutorService executor =
            new ThreadPoolExecutor(1, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1024),
                    new ThreadPoolExecutor.AbortPolicy());
}
