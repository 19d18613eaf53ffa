/*
 * Pager adapter over a fixed list of views, where each page is the list's view itself. A view is
 * added to the pager when its page is shown and removed when the page is dropped. A tap on a page
 * reports its index to whichever listener is set at tap time.
 */
package org.syneno.libkiracamera.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of fixed views, three to a screen width, each telling the listener when it is tapped.
 */
public class ClickablePagerAdapter extends PagerAdapter {

    public interface OnPageItemClickListener {
        void onPageItemClick(int position);
    }

    /**
     * Read at tap time, so it may be set or cleared after pages exist; while it is null, taps are
     * ignored.
     */
    public OnPageItemClickListener itemClickListener;
    private final List<View> views;

    public ClickablePagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes a third of the pager's width, so three pages show at once.
        return 1.0F / 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The same view object comes back each time a position is shown again, and its click
        // listener is replaced with one bound to this position.
        View view = views.get(position);
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPageItemClick(position);
                }
            }
        });
        // Returning the view itself is what lets isViewFromObject compare by identity.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
