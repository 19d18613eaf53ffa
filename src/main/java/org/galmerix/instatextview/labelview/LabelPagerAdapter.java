/*
 * Builds the label pages for a ViewPager. The constructor lists each assets folder once, creating
 * one empty ImageView and recording one asset path per file, and instantiateItem places a page's
 * views into a fresh four-column grid. imageViews and assetPaths are filled in the same order, so
 * index i in one matches index i in the other. recycleImages walks imageViews to free their
 * bitmaps.
 */
package org.galmerix.instatextview.labelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The three pages of the label list (new year, love, label), each a grid of the thumbnails in the
 * assets folder "label/&lt;page&gt;". The list view decodes the thumbnails when it is shown.
 */
final class LabelPagerAdapter extends PagerAdapter {
    private static final String[] PAGES = {"newyear", "love", "label"};
    final Context context;
    final List<ImageView> imageViews = new ArrayList<ImageView>();
    final String[] assetPaths;
    private final List<List<ImageView>> pageViews = new ArrayList<List<ImageView>>();

    LabelPagerAdapter(BMListLabelView listView) {
        context = listView.getContext();
        List<String> paths = new ArrayList<String>();
        for (String page : PAGES) {
            List<ImageView> views = new ArrayList<ImageView>();
            try {
                // A folder that can't be listed leaves its page empty, but the page is still added
                // so positions keep lining up with PAGES.
                for (String file : context.getAssets().list("label/" + page)) {
                    paths.add("label/" + page + "/" + file);
                    ImageView view = new ImageView(context);
                    views.add(view);
                    imageViews.add(view);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            pageViews.add(views);
        }
        assetPaths = paths.toArray(new String[0]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        for (ImageView view : pageViews.get(position)) {
            // The same ImageView objects are reused each time a page is rebuilt, and a view can
            // have only one parent, so each view is removed from the grid it was last in.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            grid.addView(view);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Detaches and recycles every thumbnail. */
    void recycleImages() {
        for (ImageView view : imageViews) {
            Drawable drawable = view.getDrawable();
            // The view drops its bitmap before the bitmap is recycled, so it never draws a
            // recycled bitmap.
            view.setImageBitmap(null);
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }
}
