/*
 * Supplies a single-page pager titled "Video" whose page is a new VideoListFragment given the
 * current click listener.
 */
package kada.negativeimage.InvertImage.video;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class VideoPagerAdapter extends FragmentPagerAdapter {

    /**
     * Copied into each fragment as it is created, so it must be set before the pager asks for
     * pages.
     */
    VideoListAdapter.OnVideoClickListener listener;
    private String[] titles = new String[] {"Video"};

    public VideoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = new VideoListFragment();
        if (listener != null) {
            ((VideoListFragment) fragment).listener = listener;
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        // One page per title.
        return titles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
