/*
 * Template for full-screen library screens that have a toolbar, a title and a tabbed ViewPager.
 * onCreate sets the layout and then calls setupViews, which asks the subclass for its title text
 * and pager adapter and binds the tabs to the pager. applyTabMode needs tabLayout, so it works
 * only after setupViews has run, that is, after super.onCreate returns. Back navigation goes
 * through onClick to exit, which subclasses may override.
 */
package com.cynefen.slideshow.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.videoplus.musicvideo.slideshowtemp.R;

public abstract class BaseLibraryActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base_library);
        setupViews();
    }

    protected void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getTitleText());
        title.setTextColor(getResources().getColor(R.color.theme_negative_color));
        toolbar.setNavigationOnClickListener(this);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(createPagerAdapter());
        // Keeps up to two pages on each side of the current page attached, so nearby tabs are not
        // rebuilt on swipe.
        mViewPager.setOffscreenPageLimit(2);
        tabLayout = (TabLayout) findViewById(R.id.tab);
        tabLayout.setupWithViewPager(mViewPager);
        // Fixed tabs are the default; subclasses can switch after setupViews, as
        // SelfGifStoreActivity does with scrollable mode.
        applyTabMode(TabLayout.MODE_FIXED);
        // The callbacks are empty, so page changes trigger nothing here.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset,
                                                 int positionOffsetPixels) {
            }

            @Override public void onPageSelected(int position) {
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override public void onClick(View v) {
        exit();
    }

    public void exit() {
        finish();
    }

    /**
     * Must run after setupViews assigns tabLayout, or it dereferences a null field.
     */
    protected final void applyTabMode(int tabMode) {
        tabLayout.setTabMode(tabMode);
    }

    protected abstract CharSequence getTitleText();

    protected abstract PagerAdapter createPagerAdapter();
}
