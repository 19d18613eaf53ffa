/*
 * Runs a full-screen sticker picker: a ViewPager fed by StickerPagerAdapter shows three sticker
 * grids under a BMPagerSlidingTabStrip, and this screen is the listener each grid calls when a
 * sticker is tapped. onStickerSelected returns the sticker name and a type code to the caller as
 * an OK result and closes. The back bar and the back key close without setting a result. On
 * destroy it releases the grid adapter of the page the pager adapter created last.
 */
package org.galmerix.lib.sticker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.galmerix.instasticker.R;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.sticker.config.StickerConfig.StickerType;
import org.galmerix.lib.sticker.fragment.StickerGridFragment;
import org.galmerix.lib.sticker.model.adapter.StickerPagerAdapter;
import org.galmerix.lib.sysphotoselector.BMPagerSlidingTabStrip;

public class BMMainStickerActivity extends FragmentActivity implements
		StickerGridFragment.OnStickerSelectedListener {
	
	ViewPager pager;
	StickerPagerAdapter pagerAdapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // must be called before
														// setContentView()

		setContentView(R.layout.activity_main_bmsticker);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), this);
		// Set before setAdapter because StickerPagerAdapter.getItem hands this listener to each
		// page it creates.
		pagerAdapter.listener = this;
		pager = (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		
		BMPagerSlidingTabStrip indicator = (BMPagerSlidingTabStrip)findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		
		FrameLayout vTopBack = (FrameLayout)findViewById(R.id.vTopBack);
		vTopBack.setOnClickListener(new BackClickListener());
	}

	@Override
	public final void onStickerSelected(OnlineResource sticker, int stickerType) {
		String stickerType2Str;
		// Maps the kind to a string code: EMOJI gives "1", HEART gives "2", and CUTE or any other
		// value gives "3".
		if(stickerType == StickerType.EMOJI)
			stickerType2Str = "1";
		else if(stickerType == StickerType.HEART)
			stickerType2Str = "2";
		else
			stickerType2Str = "3";
		Intent intent = new Intent();
		intent.putExtra("stickerResName",sticker.name);
		intent.putExtra("stickerType",stickerType2Str);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
    public void onDestroy() {
		
		if(pagerAdapter != null) {
			// currentFragment is whichever page getItem made most recently, and it is null if no
			// page was made.
			if(pagerAdapter.currentFragment != null) {
				pagerAdapter.currentFragment.releaseAdapter();
			}
		}

		super.onDestroy();
	}
	
	protected final class BackClickListener implements View.OnClickListener
    {
		@Override
		public final void onClick(View v) 
		{
			finish();
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
