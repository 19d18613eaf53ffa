/*
 * Lists the valid GIFs of one group from the Gif_ResourceInfo table, newest first, and shows them
 * through a GifDownloadAdapter2. The group name travels in the fragment's arguments from
 * newInstance to onCreateLoader. onCreateLoader builds a GifCursorLoader from it against the
 * GifDatabaseHelper instance.
 */
package com.cynefen.slideshow.widget;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.Loader;
import android.view.View;

import com.cynefen.slideshow.gif.GifDatabaseHelper;
import com.cynefen.slideshow.gif.GifCursorLoader;

import org.videoplus.musicvideo.slideshowtemp.R;

public final class GifListFragment extends BaseLibraryFragment {

	/**
	 * These are the columns the loader's cursor exposes to the adapter, in this order.
	 */
	private static final String[] projectionColumns = new String[]{
			"title",
			"_data",
			"url",
			"icon_url",
			"download_state",
			"file_type"
	};

	private GifDownloadAdapter2 adapter;

	public static GifListFragment newInstance(String group) {
		final Bundle args = new Bundle();
		// The group is stored under the "group" key, which onCreateLoader reads back from its args
		// bundle.
		args.putString("group", group);
		final GifListFragment fragment = new GifListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.fl_button).setVisibility(View.GONE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		final String group = args.getString("group");
		// Only rows of the requested group whose valid column equals "1" are loaded. They are
		// sorted by add_time descending.
		final String where = "(_group=? AND valid=?)";
		final String[] whereArgs = new String[]{
				group, "1"
		};
		return new GifCursorLoader(getContext(),
				"Gif_ResourceInfo",
				projectionColumns, where, whereArgs,
				null, "add_time desc",
				GifDatabaseHelper.syncSignalUri,
				GifDatabaseHelper.getInstance(getContext()));
	}

	@NonNull
	@Override
	protected ItemListAdapter getAdapter() {
		// The adapter is created once and reused, so every call returns the same instance and
		// keeps its registered receiver and url map.
		if (adapter == null) {
			adapter = new GifDownloadAdapter2();
		}
		return adapter;
	}
}
