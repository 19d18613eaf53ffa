/*
 * Supplies a two-page pager. Page 0 is GifManageFragment for downloaded GIFs, and every other
 * position is the store's GifLibraryFragment. Page titles come from string resources, and the
 * fromHome flag is handed to both pages.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cynefen.slideshow.gif.download.GifLibraryFragment;

import org.videoplus.musicvideo.slideshowtemp.R;

public final class LibraryPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;

    private GifLibraryFragment storeFragment;
    /**
     * Reassigned each time page 0 is built, so it holds the latest instance.
     */
    public GifManageFragment downloadedFragment;
    boolean fromHome = false;

    public LibraryPagerAdapter(Context context, FragmentManager fm, boolean fromHome) {
        super(fm);
        this.context = context;
        this.fromHome = fromHome;
    }

    @Override
    public final Fragment getItem(int position) {
        Bundle fromHomeBundle = new Bundle();
        // The store page gets the flag under "is_fromhome". The downloaded page gets it through
        // newInstance under its own key.
        fromHomeBundle.putBoolean("is_fromhome", fromHome);
        if (position == 0) {//已下载
            downloadedFragment = GifManageFragment.newInstance(fromHome);
            return downloadedFragment;
        } else {//商店
            storeFragment = (GifLibraryFragment) GifLibraryFragment.instantiate(context, GifLibraryFragment.class.getName());
            storeFragment.setArguments(fromHomeBundle);
            return storeFragment;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getResources().getString(R.string.text_downloaded);
            case 1:
                return context.getResources().getString(R.string.text_store);
            default:
                return super.getPageTitle(position);
        }
    }

    @Override
    public final int getCount() {
        // getTitle and getItem only distinguish positions 0 and 1.
        return 2;
    }
}
