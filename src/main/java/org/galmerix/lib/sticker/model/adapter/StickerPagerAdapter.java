/*
 * Supplies the three picker pages: position 0 shows hearts, 1 shows emoji and 2 shows cute
 * stickers, with titles taken from string resources in the same order. Each getItem call builds a
 * new StickerGridFragment for its kind, gives it the listener and records it as currentFragment.
 * The config holding the context is made on first use by whichever method runs first.
 */
package org.galmerix.lib.sticker.model.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.galmerix.instasticker.R;
import org.galmerix.lib.sticker.config.StickerConfig;
import org.galmerix.lib.sticker.config.StickerConfig.StickerType;
import org.galmerix.lib.sticker.fragment.StickerGridFragment;

public final class StickerPagerAdapter extends FragmentStatePagerAdapter {

	public StickerGridFragment.OnStickerSelectedListener listener = null;
	public StickerGridFragment currentFragment;
	
	StickerConfig config;
	
	private Context context;

	public StickerPagerAdapter(FragmentManager fragmentManager, Context context) {
		super(fragmentManager);
		this.context = context;

	}

	@Override
	public final Fragment getItem(int position) {
		StickerGridFragment fragment;
		if (config == null)
			config = new StickerConfig(this.context);

		// Positions past 2 keep kind 0, for which the page loads no stickers.
		int type = 0;
		switch (position) {
		case 0:
			type = StickerType.HEART;
			break;
		case 1:
			type = StickerType.EMOJI;
			break;
		case 2:
			type = StickerType.CUTE;
			break;
		default:
			break;
		}
		fragment = new StickerGridFragment(type);
		fragment.listener = this.listener;
		currentFragment = fragment;
		return fragment;
	}

	@Override
	public final int getCount() {
		if (config == null)
			config = new StickerConfig(this.context);
		// The count of 3 matches the cases handled in getItem and getPageTitle.
		return 3;
	}
	
	@Override
	public final CharSequence getPageTitle(int position) { 
		if (config == null)
			config = new StickerConfig(this.context);
		if (position == 0)
			return config.context.getResources().getString(R.string.heart);
		if (position == 1)
			return config.context.getResources().getString(R.string.emoji);
		if (position == 2)
			return config.context.getResources().getString(R.string.cute);
		return "";
	}
}
