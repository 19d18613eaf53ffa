/*
 * Library screen for GIFs, built on BaseLibraryActivity, whose pager is backed by a
 * LibraryPagerAdapter. fromHome is read from the launching intent before super.setupViews, because
 * that call invokes createPagerAdapter, which hands the flag to the adapter. After the pager
 * exists, it initialises GIF data, installs the toolbar as the action bar and opens on the second
 * page.
 */
package com.cynefen.slideshow.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.cynefen.slideshow.gif.GifResourceManager;
import com.cynefen.slideshow.widget.LibraryPagerAdapter;

import org.videoplus.musicvideo.slideshowtemp.R;

public class GifLibraryActivity extends BaseLibraryActivity {

    public LibraryPagerAdapter adapter;

    boolean fromHome = false;

    @Override protected final void setupViews() {
        if (getIntent() != null) {
            fromHome = getIntent().getBooleanExtra("is_fromhome", false);
        }
        super.setupViews();
        GifResourceManager.initGifData(this);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(this);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setCurrentItem(1);

    }

    @Override public final void exit() {
        finish();
    }

    @Override protected final CharSequence getTitleText() {
        // setTitle followed by getTitle makes the string resource both the activity title and the
        // text of the custom title view.
        setTitle(R.string.title_gif);
        return getTitle();
    }

    @Override protected final PagerAdapter createPagerAdapter() {
        adapter = new LibraryPagerAdapter(this, getSupportFragmentManager(), fromHome);
        return adapter;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onPause() {
        super.onPause();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        adapter = null;
    }
}
