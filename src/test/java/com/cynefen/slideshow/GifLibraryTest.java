/*
 * Robolectric tests that drive the GIF screens (library, GiphyActivity search, self store and
 * manage tab) and GifResourceManager's seeding, history and sync against a GifServer that serves
 * files from a temporary folder. setUp writes the GIFs, starts the server, publishes its url
 * through the gif.server system property and resets GifDatabaseHelper's singleton; tearDown stops
 * the server and clears the property. The tests advance the main looper through waitFor and idle,
 * run the download service themselves from the intent a screen starts, and check the database
 * through count's own connection.
 */
package com.cynefen.slideshow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynefen.slideshow.activity.GifLibraryActivity;
import com.cynefen.slideshow.activity.GiphyActivity;
import com.cynefen.slideshow.activity.SelfGifStoreActivity;
import com.cynefen.slideshow.a.IdCounter;
import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifHistoryCursorLoader;
import com.cynefen.slideshow.gif.GifDownloadService;
import com.cynefen.slideshow.gif.GifResourceManager;
import com.cynefen.slideshow.sticker.GifItem;
import com.cynefen.slideshow.widget.ItemListAdapter;

import org.galmerix.lib.util.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.videoplus.musicvideo.slideshowtemp.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.GifServer;

@RunWith(RobolectricTestRunner.class)
public class GifLibraryTest {
    /** A 1x1 GIF. */
    static final byte[] GIF = hex("47494638396101000100800000ffffff00000021f90401000000002c00000000010001000002024401003b");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private GifServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stand-in serves cat00..cat28 and dog01..dog29 to Giphy requests, and the store
        // groups animals (fox) and faces (grin).
        for (int i = 0; i < 30; i++) {
            // Thirty files alternate between the two names, so a search on either name finds
            // fifteen.
            Files.write(new File(folder.getRoot(), (i % 2 == 0 ? "cat" : "dog") + String.format("%02d.gif", i)).toPath(), GIF);
        }
        Files.write(folder.newFolder("animals").toPath().resolve("fox.gif"), GIF);
        Files.write(folder.newFolder("faces").toPath().resolve("grin.gif"), GIF);
        // Serves the folder root, which holds the files written above and the two group folders.
        server = new GifServer(folder.getRoot(), 0);
        System.setProperty("gif.server", server.url());
        // Each test has its own app data; the helper's singleton would keep the last test's.
        java.lang.reflect.Field instance = GifDatabaseHelper.class.getDeclaredField("instance");
        // setAccessible lets the reflective write reach the field whatever its access; set(null,
        // null) passes a null receiver because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property keeps one test's url from carrying into the next.
        System.clearProperty("gif.server");
    }

    @Test
    public void libraryStorePickDownloadsAndReturnsTheFile() throws Exception {
        GifLibraryActivity activity = Robolectric.buildActivity(GifLibraryActivity.class, new Intent()).setup().get();
        // The library's pager has two pages.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());
        RecyclerView store = activity.findViewById(R.id.gif_recycler);
        // The store list shows one row per group: two folders give two rows.
        waitFor(() -> store.getChildCount() == 2);
        assertEquals("animals", ((TextView) store.getChildAt(0).findViewById(R.id.gif_group_name)).getText().toString());
        // A failed download reported before any pick leaves the store as it is.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("picsjoin.intent.action.UPDATE_PROGRESS")
                .putExtra("url", "http://x/fox.gif").putExtra("progress", -1));
        // Runs the looper past the broadcast's handling before the pick is made.
        idle(1100);

        ((ViewGroup) store.getChildAt(0).findViewById(R.id.gif_grid_view)).getChildAt(0).performClick();
        // The grid click starts the download service; download runs it and returns the file it
        // wrote.
        File file = download();
        assertEquals("fox.gif", file.getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows 100% once the download completes, and the extra second of looper time
        // runs anything it posts before its root is tapped.
        waitFor(() -> "100%".equals(((TextView) dialog.findViewById(R.id.download_cursor)).getText().toString()));
        idle(1000);
        // Tapping the dialog's root after the download sets the activity's result.
        dialog.findViewById(R.id.root_view).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), result.getStringExtra("filePath"));
        assertEquals("fox.gif", result.getStringExtra("fileName"));
        // A downloaded pick reports fileType 1, while the bundled pick in the manage test reports
        // 0.
        assertEquals(1, result.getIntExtra("fileType", -1));
        assertArrayEquals(GIF, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void giphySearchPagesDownloadsAndReturnsThePick() throws Exception {
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class, new Intent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_giphy);
        ItemListAdapter adapter = (ItemListAdapter) grid.getAdapter();
        // The first page brings the adapter's e() to 24 of the 30 files; scrolling far past the
        // end loads the remaining 6.
        waitFor(() -> adapter.e() == 24);
        grid.scrollBy(0, 100000);
        waitFor(() -> adapter.e() == 30);

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("dog", true);
        // The dog search replaces the list with 15 matches, dog01 first.
        waitFor(() -> adapter.e() == 15 && ((GifItem) adapter.getItem(0)).name.equals("dog01"));
        grid.scrollToPosition(0);
        // Scrolling back and waiting for a holder ensures position 0 is laid out before its views
        // are used.
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);

        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_download).performClick();
        File file = download();
        // The tap is made only after the item's state reads 0 following the download.
        waitFor(() -> ((GifItem) adapter.getItem(0)).state == 0);
        // tap goes through the list's touch dispatch rather than calling performClick on the item
        // view.
        tap(grid, grid.findViewHolderForAdapterPosition(0).itemView);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertArrayEquals(GIF, Files.readAllBytes(file.toPath()));
        // Picking the downloaded file leaves one history row for its path.
        assertEquals(1, count("Gif_HistoryInfo", "_data=?", file.getAbsolutePath()));
    }

    @Test
    public void selfStoreShowsGroupsAndReturnsADownloadedPick() throws Exception {
        GifResourceManager.initGifData(app);
        waitFor(() -> PreferenceStore.getString(app, "last_load_online_gif_time", "new_time") != null);
        SelfGifStoreActivity activity = Robolectric.buildActivity(SelfGifStoreActivity.class, new Intent()).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pages come from the store's two groups, with animals first.
        waitFor(() -> pager.getAdapter().getCount() == 2);
        assertEquals("animals", pager.getAdapter().getPageTitle(0));
        RecyclerView list = activity.findViewById(R.id.rv_gif_library);
        ItemListAdapter adapter = (ItemListAdapter) list.getAdapter();
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && adapter.e() == 1);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_download).performClick();
        File file = download();
        waitFor(() -> ((GifItem) adapter.getItem(0)).state == 0);
        tap(list, list.findViewHolderForAdapterPosition(0).itemView);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(file.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
        assertEquals(1, count("Gif_ResourceInfo", "title='fox.gif' AND download_state=0"));
    }

    /** A search made after the first trending page pages from its own start. */
    @Test
    public void giphySearchLoadsItsOwnNextPage() throws Exception {
        // Twenty-six fox files make the fox search one full page of 24 plus a second page of 2.
        for (int i = 0; i < 26; i++) {
            Files.write(new File(folder.getRoot(), String.format("fox%02d.gif", i)).toPath(), GIF);
        }
        GiphyActivity activity = Robolectric.buildActivity(GiphyActivity.class, new Intent()).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_giphy);
        ItemListAdapter adapter = (ItemListAdapter) grid.getAdapter();
        waitFor(() -> adapter.e() == 24);
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("fox", true);
        waitFor(() -> adapter.e() == 24 && ((GifItem) adapter.getItem(0)).name.equals("fox00"));
        // Scrolls on every poll, so a scroll still happens after the search's first page is in
        // place and can bring the second page.
        waitFor(() -> {
            grid.scrollBy(0, 100000);
            return adapter.e() == 26;
        });
    }

    /** Archive mode deletes only downloaded GIFs; out of it a pick returns the bundled asset. */
    @Test
    public void manageTabDeletesDownloadsAndPicksBundledGifs() throws Exception {
        GifResourceManager.initGifData(app);
        waitFor(() -> PreferenceStore.getString(app, "last_load_online_gif_time", "new_time") != null);
        File own = folder.newFile("own.gif");
        SQLiteDatabase db = GifDatabaseHelper.getInstance(app).getWritableDatabase();
        // Adds a row for a non-bundled file that lives in the temp folder, giving the manage tab
        // something it may delete.
        db.execSQL("INSERT INTO Gif_ResourceInfo (title, _data, url, download_state) VALUES ('own.gif', ?, 'http://x/own.gif', 0)",
                new Object[] {own.getPath()});
        GifLibraryActivity activity = Robolectric.buildActivity(GifLibraryActivity.class, new Intent()).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(0);
        RecyclerView list = activity.findViewById(R.id.rv_gif_library);
        // Position 2 is the added row, after the two seeded bundled GIFs.
        waitFor(() -> list.findViewHolderForAdapterPosition(2) != null);

        // The archive menu item toggles management mode; idle(0) runs the work it posts.
        shadowOf(activity).clickMenuItem(R.id.archive);
        idle(0);
        // Only the added row shows a delete button.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_delete).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_delete).getVisibility());
        tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        // Tapping a bundled GIF in management mode only shows the hint to quit the mode.
        assertEquals(activity.getString(R.string.hint_quit_management_mode), ShadowToast.getTextOfLatestToast());
        tap(list, list.findViewHolderForAdapterPosition(2).itemView);
        // Deleting removes the file and keeps the row, with _data cleared and download_state 2.
        waitFor(() -> !own.exists() && count("Gif_ResourceInfo", "title='own.gif' AND _data IS NULL AND download_state=2") == 1);

        // A second archive click leaves management mode, so the next tap picks instead of
        // deleting.
        shadowOf(activity).clickMenuItem(R.id.archive);
        idle(0);
        tap(list, list.findViewHolderForAdapterPosition(0).itemView);
        Intent result = shadowOf(activity).getResultIntent();
        // The bundled pick returns its asset path rather than a file on disk.
        assertEquals("gif/native/smile.gif", result.getStringExtra("filePath"));
        assertEquals(0, result.getIntExtra("fileType", -1));
        assertEquals("smile.gif", result.getStringExtra("fileName"));
    }

    /** Bundled GIFs are seeded once; history lists the last used first. */
    @Test
    public void seedingAndHistory() {
        GifResourceManager.initGifData(app);
        waitFor(() -> PreferenceStore.getString(app, "last_load_online_gif_time", "new_time") != null);
        // The second call seeds nothing more: there are still two bundled rows, and
        // IdCounter.value stays at 2.
        GifResourceManager.initGifData(app);
        assertEquals(2, count("Gif_ResourceInfo", "download_state=0 AND file_type=0"));
        assertEquals(2, IdCounter.value);

        // Loaders query the helper's one shared database, so history changes leave it open.
        SQLiteDatabase shared = GifDatabaseHelper.getInstance(app).getReadableDatabase();
        // smile is added again after wave, so it moves to the front, and the two paths give two
        // rows.
        GifHistoryCursorLoader.addHistory(app, "gif/native/smile.gif");
        GifHistoryCursorLoader.addHistory(app, "gif/native/wave.gif");
        GifHistoryCursorLoader.addHistory(app, "gif/native/smile.gif");
        // Closing the loader's cursor leaves the shared database open, which the last assertion
        // relies on.
        try (Cursor history = new GifHistoryCursorLoader(app, "Gif_ResourceInfo", "Gif_HistoryInfo").loadInBackground()) {
            assertEquals(2, history.getCount());
            history.moveToFirst();
            // Column 0 holds the file name, smile.gif for the path used most recently.
            assertEquals("smile.gif", history.getString(0));
        }
        GifHistoryCursorLoader.removeHistory(app, "gif/native/wave.gif");
        assertEquals(1, count("Gif_HistoryInfo", null));
        assertTrue(shared.isOpen());
    }

    /** The store list is read by its JSON keys: new items go in, valid 0 removes, a new url updates. */
    @Test
    public void syncAppliesTheStoreList() {
        GifResourceManager.syncGifData(app, storeList(1, "a", "a", "1", "b", "b", "1"));
        // Both items are stored with the list's group, group_sort, addtime 5 as add_time, and an
        // icon url.
        assertEquals(2, count("Gif_ResourceInfo", "_group='g' AND group_sort=1 AND add_time=5 AND icon_url IS NOT NULL"));
        GifResourceManager.syncGifData(app, storeList(1, "a", "a2", "1", "b", "b", "0"));
        // Item a keeps uniqid ua and takes the new url a2; b, now valid 0, is removed.
        assertEquals(1, count("Gif_ResourceInfo", "_uuid='ua' AND url='http://x/a2'"));
        assertEquals(0, count("Gif_ResourceInfo", "_uuid='ub'"));
        GifResourceManager.syncGifData(app, storeList(0, "c", "c", "1"));
        // A list with status 0 changes nothing: c is not added and a remains, leaving one row in
        // all.
        assertEquals(1, count("Gif_ResourceInfo", null));
    }

    /** A store list in the server's shape; each item is given as name, url file, valid. */
    static String storeList(int status, String... items) {
        StringBuilder json = new StringBuilder("{\"status\":" + status + ",\"items\":[");
        for (int i = 0; i < items.length; i += 3) {
            // %1$s reuses the name for icon_url and uniqid, so item a gets uniqid ua; items must
            // come in threes, or the indexing runs past the end.
            json.append(i > 0 ? "," : "").append(String.format("{\"name\":\"%s\",\"url\":\"http://x/%s\","
                    + "\"icon_url\":\"http://i/%1$s\",\"group\":\"g\",\"group_sort\":\"1\",\"addtime\":\"5\","
                    + "\"valid\":\"%s\",\"uniqid\":\"u%1$s\",\"image_url\":\"\"}", items[i], items[i + 1], items[i + 2]));
        }
        return json.append("]}").toString();
    }

    /** Runs the download service on the intent the screen started; returns the file it writes. */
    private File download() {
        // Takes the next service the screen started; a failure here means no download was
        // requested.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("picsjoin.intent.action.DOWNLOAD", intent.getAction());
        // Creates the service and delivers the intent once, with no flags and start id 1.
        Robolectric.buildService(GifDownloadService.class, intent).create().startCommand(0, 1);
        File file = new File(intent.getStringExtra("fileDir"), intent.getStringExtra("fileName"));
        // Waits until the file holds all of GIF's bytes, so a partly written file is never
        // returned.
        waitFor(() -> file.length() == GIF.length);
        return file;
    }

    static void tap(RecyclerView list, View child) {
        // The centre of the child in the list's coordinates, since getLeft and getTop are relative
        // to the parent.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    int count(String table, String where, String... args) {
        // A connection of its own: the app closes the shared one from other threads.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("GifDatabase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.query(table, null, where, args, null, null, null)) {
            // Counts the rows matching where and args; a null where counts the whole table.
            return cursor.getCount();
        }
    }

    /** Runs the main looper, giving the loaders, the network and the service time, until done. */
    static void waitFor(BooleanSupplier done) {
        // Runs at most 300 rounds of 50 ms looper time plus a 10 ms real sleep, about 15 s of
        // looper time, which gives background threads real time to run; the final assertion fails
        // if the condition never held.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Reads two hex digits per byte; an odd trailing digit is dropped.
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
