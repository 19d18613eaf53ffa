/*
 * Shows stored GIFs in scrollable tabs, one tab title per row the loader returns. onCreate shows
 * the progress dialog and starts loader 0. onCreateLoader builds a GifCursorLoader over
 * Gif_ResourceInfo with the selection "_group IS NOT NULL AND valid=1", passing _group and
 * group_sort. onLoadFinished copies the first column of the rows into the GroupPagerAdapter as tab
 * titles and hides the progress dialog; a loader reset clears the titles.
 */
package com.cynefen.slideshow.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;

import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifCursorLoader;
import com.cynefen.slideshow.widget.GroupPagerAdapter;

import org.videoplus.musicvideo.slideshowtemp.R;

public class SelfGifStoreActivity extends BaseLibraryActivity
        implements LoaderManager.LoaderCallbacks {

    private GroupPagerAdapter adapter;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, where setupViews has already created tabLayout with fixed
        // tabs; this switches it to scrollable.
        applyTabMode(TabLayout.MODE_SCROLLABLE);
        showProgress();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override protected final CharSequence getTitleText() {
        setTitle(R.string.title_gif);
        return getTitle();
    }

    @Override protected final PagerAdapter createPagerAdapter() {
        adapter = new GroupPagerAdapter(getSupportFragmentManager());
        return adapter;
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final GifDatabaseHelper helper = GifDatabaseHelper.getInstance(this);
        final String table = "Gif_ResourceInfo";
        final String selection = "(_group IS NOT NULL AND valid=1)";

        return new GifCursorLoader(this, table,
                new String[] {
                        "_group"
                },
                selection, null,
                "_group", "group_sort",
                GifDatabaseHelper.syncSignalUri, helper);
    }

    /**
     * Fills the array from column 0 in cursor order; for example, rows A, B and C give the titles
     * {A, B, C}. A null or empty cursor passes null to setTitles, and the dialog is hidden in
     * every case.
     */
    @Override public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        String[] groups = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                groups = new String[cursor.getCount()];
                int position = 0;
                while (true) {
                    groups[position++] = cursor.getString(0);
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.setTitles(groups);
        }
        dismissProgress();
    }

    /**
     * Passing null drops the titles that came from the old cursor.
     */
    @Override public void onLoaderReset(Loader loader) {
        if (adapter != null) {
            adapter.setTitles(null);
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }
}
