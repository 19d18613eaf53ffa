/*
 * Pages a list of albums, one ImageGridFragment for each album. setAlbums replaces the data and
 * calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then
 * rebuilt. instantiateItem gives each fragment the context, the selection mode and its album's
 * list. It also forwards that page's pick events to the one listener.
 */
package org.galmerix.lib.sysphotoselector;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public final class PhotoPagerAdapter extends FragmentStatePagerAdapter  {

	private List<List<BMImageMediaItem>> albums;
	
	private Context context;

	public PageSelectionListener listener;
	
	public int selectionMode = ImageGridFragment.SELECT_MODE;

	public PhotoPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	public void setAlbums(List<List<BMImageMediaItem>> albums) {
		this.albums = albums;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		// Each page gets a fresh fragment with an empty album name; its photos arrive through
		// instantiateItem.
		return ImageGridFragment.newInstance("");
	}

	@Override
	public int getCount() {
		if(albums != null) {
			return albums.size();
		}
		return 0;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is the upper-cased bucket name of the album's first item, or an empty string
		// when that is unavailable.
		if(albums != null && albums.size() > position 
				&&  albums.get(position) != null && albums.get(position).get(0) != null
				&& albums.get(position).get(0).getBucketName() != null) {
			return albums.get(position).get(0).getBucketName().toUpperCase();
		}
		return "";
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// super returns either a fragment restored by the manager or one made by getItem, which is
		// why the fields are assigned every time.
		final ImageGridFragment fragment = (ImageGridFragment) super
				.instantiateItem(container, position);
		final List<BMImageMediaItem> list = albums.get(position);
		fragment.context = context;
		fragment.selectionMode = selectionMode;
		fragment.clearViews();
		// The list is assigned in a posted runnable because gridAdapter stays null until the
		// fragment's onCreateView runs. Handler() posts to the calling thread's looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				fragment.gridAdapter.items = list;
				fragment.gridAdapter.notifyDataSetChanged();
			}
		});
		fragment.listener = new ImageGridFragment.ItemSelectionListener() {
			@Override
			public void onItemSelected(BMImageMediaItem item) {
				// The listener is checked when each event fires, so it can be set or replaced
				// after the pages exist.
				if (listener != null) {
					listener.onItemSelected(item);
				}
			}

			@Override
			public void onSelectionFull() {
				if (listener != null) {
					listener.onSelectionFull();
				}
			}
		};
		return fragment;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on each data change.
		return POSITION_NONE;
	}

	public static interface PageSelectionListener {
		void onItemSelected(BMImageMediaItem item);

		void onSelectionFull();
	}

}
