/*
 * Browses Giphy stickers in a three-column grid with pull-to-refresh, load-more and search, and
 * returns a picked file to the caller. Each fetch builds a URL with GiphyRequest and passes this
 * activity to NetworkHelper.fetch as the callback. onSuccess parses the JSON into a
 * GifSyncPayload, skips image URLs already in the list, and posts adapter changes and status
 * messages to MessageHandler, which updates the refresh view and hides the progress dialog on the
 * main thread. loadedCount is the state shared between the load-more listener, which reads it as
 * the offset, and onSuccess, which resets and advances it.
 */
package com.cynefen.slideshow.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.XRefreshViewFooter;
import com.google.gson.Gson;
import com.cynefen.slideshow.a.GiphyRequest;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifHistoryCursorLoader;
import com.cynefen.slideshow.gif.GifSyncPayload;
import com.cynefen.slideshow.c.NetworkHelper;
import org.galmerix.lib.storage.StorageUtils;
import com.cynefen.slideshow.sticker.GifItem;
import com.cynefen.slideshow.widget.GifDownloadAdapter2;
import com.cynefen.slideshow.widget.ItemClickTouchListener;
import com.cynefen.slideshow.widget.OnItemClickListener;
import com.cynefen.slideshow.widget.SpacingDecoration;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.galmerix.lib.log.LogUtils;
import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

public class GiphyActivity extends BaseActivity
        implements SearchView.OnQueryTextListener, View.OnClickListener, NetworkHelper.Callback,
        OnItemClickListener {
    private RecyclerView recyclerView;
    private final GifDownloadAdapter2 stickerAdapter = new GifDownloadAdapter2();
    private final MessageHandler handler = new MessageHandler(this);
    /**
     * Assigned only in onCreateOptionsMenu; both refresh listeners read its query, so they depend
     * on the menu having been created.
     */
    SearchView searchView;
    XRefreshView refreshView;
    /**
     * Count of items added since the last fresh page; used as the offset for the next page and reset
     * when a page at offset 0 arrives.
     */
    int loadedCount = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giphy);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("Giphy");
        toolbar.setTitleTextColor(getResources().getColor(R.color.theme_negative_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this);
        refreshView = (XRefreshView) findViewById(R.id.xrefreshview);
        com.andview.refreshview.d.a_2.a();
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.a_2() {
            // Pull refresh reloads from offset 0 using the current search text; when offline, it
            // only calls d() on the refresh view.
            @Override public void a() {
                // Clears any earlier "load complete" state set by MessageHandler, so load-more
                // works again after a refresh.
                refreshView.setLoadComplete(false);
                if (NetworkHelper.isOnline(GiphyActivity.this)) {
                    showProgress();
                    NetworkHelper.fetch(
                            GiphyRequest.buildUrl(GiphyActivity.this, searchView.getQuery().toString(), 0),
                            GiphyActivity.this);
                } else {
                    refreshView.d();

                }
            }

            // Load-more requests the next page at offset loadedCount; for example, after 25 newly
            // added items the URL carries offset=25.
            @Override public void b() {
                if (NetworkHelper.isOnline(GiphyActivity.this)) {
                    NetworkHelper.fetch(
                            GiphyRequest.buildUrl(GiphyActivity.this, searchView.getQuery().toString(),
                                    loadedCount),
                            GiphyActivity.this);
                } else {
                    refreshView.d();
                }
            }
        });
        refreshView.setPinnedTime(1000);
        refreshView.setMoveForHorizontal(true);
        recyclerView = (RecyclerView) findViewById(R.id.rv_giphy);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(
                new SpacingDecoration((int) getResources().getDimension(R.dimen.adapter_gif_item_padding)));
        stickerAdapter.b(new XRefreshViewFooter(this));
        recyclerView.setAdapter(stickerAdapter);
        recyclerView.addOnItemTouchListener(new ItemClickTouchListener(GiphyActivity.this, this));
        // The first load is trending (null query) at offset 0; when offline, nothing is fetched
        // and the grid starts empty.
        if (NetworkHelper.isOnline(this)) {
            showProgress();
            NetworkHelper.fetch(GiphyRequest.buildUrl(this, null, 0), GiphyActivity.this);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_giphy, menu);
        final MenuItem item = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(getString(R.string.title_search));
        searchView.setIconifiedByDefault(true);
        // Starts collapsed with empty text, so refreshes hit trending until a search is submitted.
        searchView.onActionViewCollapsed();
        searchView.setOnQueryTextListener(GiphyActivity.this);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onSuccess also calls this with null for a non-200 status, which is why e is null-checked.
     */
    @Override public final void onFailure(Exception e) {
        LogUtils.error("okhttp", "onFailure: " + (e != null ? e.getMessage() : null));
        handler.sendEmptyMessage(MessageHandler.MSG_FAILED);
    }

    @Override public final void onSuccess(String body) {
        GifSyncPayload syncPayload = new Gson().fromJson(body, GifSyncPayload.class);
        // A non-200 status is reported as a failure and the payload is not processed.
        if (syncPayload.status.code != HttpURLConnection.HTTP_OK) {
            onFailure(null);
            return;
        }
        // Offset 0 means a fresh page: the adapter's list is cleared on the main thread, and its
        // old items are not taken for duplicates.
        final boolean freshPage = syncPayload.size.offset == 0;
        if (freshPage) {
            // Resetting here makes the next load-more offset count from the start of this new
            // page.
            loadedCount = 0;
            handler.post(new Runnable() {
                @Override public void run() {
                    stickerAdapter.replaceItems(stickerAdapter.items);
                }
            });
        }
        // An empty page ends paging: MSG_ALL_LOADED marks loading complete, and the item loop and
        // the success or stop messages are skipped.
        if (syncPayload.size.count == 0) {
            handler.sendEmptyMessage(MessageHandler.MSG_ALL_LOADED);
            return;
        }
        for (GifSyncPayload.GifSyncItem item : syncPayload.items) {
            String url = item.detail.image.url;
            int position = -1;
            // On a fresh page the loop starts at -1 and never runs, so every item is added;
            // otherwise it scans positions from e()-1 down to 0 for the same image URL.
            for (int i = freshPage ? -1 : stickerAdapter.e() - 1; i >= 0; i--) {
                GifItem thumb = (GifItem) stickerAdapter.getItem(i);
                if (TextUtils.equals(url, thumb.url)) {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                final GifItem gifItem = new GifItem();
                gifItem.name = item.name;
                gifItem.url = url;
                gifItem.iconUrl = item.detail.preview.url;
                gifItem.fileType = 1;
                String storagePath = StorageUtils.getStorageDir(this, "GIPHY");
                File file = new File(storagePath, item.name);
                gifItem.filePath = file.getAbsolutePath();
                gifItem.fileName = item.name;
                // State 0 when Gif_ResourceInfo already has a row with this file path, 2
                // otherwise; onItemClick accepts only state 0.
                gifItem.state = existsInDb(gifItem.filePath) ? 0 : 2;
                // Counted before the directory check, so a skipped name still moves the next
                // offset past it.
                loadedCount++;
                // item.name comes from the response; a name such as ../x resolves outside the
                // GIPHY storage folder, and the item is not added.
                if (!isInsideDir(storagePath, file)) {
                    continue;
                }
                handler.post(new Runnable() {
                    @Override public void run() {
                        // Appends at the end; because it is posted to the same handler, it runs
                        // after the clearing Runnable posted earlier for a fresh page.
                        stickerAdapter.addItem(gifItem, stickerAdapter.e());
                    }
                });
            }
        }
        // Each reply is matched to the gesture that started it: load-more pages (offset > 0) get
        // MSG_STOP_LOAD, fresh pages get MSG_SUCCESS, and both end by hiding the progress dialog.
        if (syncPayload.size.offset > 0) {
            handler.sendEmptyMessage(MessageHandler.MSG_STOP_LOAD);
        } else {
            handler.sendEmptyMessage(MessageHandler.MSG_SUCCESS);
        }
    }

    /**
     * Canonicalises both paths and adds a trailing separator to the base, so a sibling folder such
     * as GIPHY2 does not count as inside GIPHY; any IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, File file) {
        try {
            String basePath = new File(dir).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs a parameterised lookup on the _data column and is true only when at least one row
     * matches; the cursor is closed in finally even after the return, and a closed database counts
     * as not found.
     */
    private boolean existsInDb(String path) {
        SQLiteDatabase database = GifDatabaseHelper.getInstance(this).getReadableDatabase();
        if (database.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = database.query("Gif_ResourceInfo", null, "(_data=?)", new String[] {
                                path
                        }, null, null,
                        null);
                return (cursor != null && cursor.getCount() > 0);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it has been collected are dropped.
     */
    static final class MessageHandler extends Handler {
        public static final int MSG_FAILED = 0;
        public static final int MSG_SUCCESS = 1;
        public static final int MSG_ALL_LOADED = 2;
        public static final int MSG_STOP_LOAD = 3;
        private final WeakReference<GiphyActivity> activityRef;

        MessageHandler(GiphyActivity activity) {
            activityRef = new WeakReference<GiphyActivity>(activity);
        }

        /**
         * Every message, known or not, ends by dismissing the progress dialog.
         */
        @Override public final void handleMessage(Message msg) {
            if (activityRef.get() != null) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        activityRef.get().refreshView.d();
                        break;
                    case MSG_ALL_LOADED:
                        activityRef.get().refreshView.setLoadComplete(true);
                        break;
                    case MSG_STOP_LOAD:
                        activityRef.get().refreshView.e();
                        break;
                    // Failure also sets load complete to true, which blocks load-more until a pull
                    // refresh sets it back to false.
                    case MSG_FAILED:
                        ToastUtils.showToast(activityRef.get(), R.string.connect_failed, Toast.LENGTH_SHORT);
                        activityRef.get().refreshView.d();
                        activityRef.get().refreshView.setLoadComplete(true);
                        break;
                    default:
                        activityRef.get().refreshView.d();
                        activityRef.get().refreshView.setLoadComplete(true);
                        break;
                }
                activityRef.get().dismissProgress();
            }
        }
    }

    /**
     * Submitted text starts a search at offset 0; the keyboard is hidden and focus cleared even
     * when offline, and returning true marks the submit as handled.
     */
    @Override public boolean onQueryTextSubmit(String query) {
        LogUtils.info("Search", query);
        if (NetworkHelper.isOnline(this)) {
            showProgress();
            NetworkHelper.fetch(GiphyRequest.buildUrl(this, query, 0), GiphyActivity.this);
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        searchView.clearFocus();
        return true;
    }

    /**
     * Returning false leaves SearchView's default handling in place; typing alone sends no
     * request.
     */
    @Override public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override public void onDestroy() {
        super.onDestroy();
        recyclerView.setAdapter(null);
    }

    @Override public void onClick(View v) {
        finish();
    }

    /**
     * Taps on items whose state is not 0 are ignored; a pick is recorded in history and returned
     * in the launching intent through the filePath and fileType extras.
     */
    @Override public final void onItemClick(int position) {
        GifItem item = (GifItem) stickerAdapter.getItem(position);
        if (item != null && item.state == 0) {
            GifHistoryCursorLoader.addHistory(this, item.filePath);
            Intent intent = getIntent();
            intent.putExtra("filePath", item.filePath);
            intent.putExtra("fileType", item.fileType);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }
}
