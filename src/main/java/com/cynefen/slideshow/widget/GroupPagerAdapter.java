/*
 * Pages one GifListFragment per group title. A null titles array yields no pages. setTitles swaps
 * the array and notifies the pager to rebuild.
 */
package com.cynefen.slideshow.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public final class GroupPagerAdapter extends FragmentStatePagerAdapter {

	private String[] titles;

	public GroupPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (titles == null) {
			return null;
		}
		// A new fragment is built for the title at this position. FragmentStatePagerAdapter calls
		// getItem only when it has no fragment or saved state to restore.
		return GifListFragment.newInstance(titles[position]);
	}

	@Override
	public int getCount() {
		if (titles == null) {
			return 0;
		}
		return titles.length;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
		notifyDataSetChanged();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (titles == null || position >= titles.length) {
			return super.getPageTitle(position);
		}
		return titles[position];
	}
}
