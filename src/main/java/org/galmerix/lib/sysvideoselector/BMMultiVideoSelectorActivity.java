/*
 * Lets the user pick several videos: it scans device videos into folders in the background and
 * lists the folders. A folder tap shows that folder's videos in a VideoSelectorFragment laid over
 * the hidden list. Each pick from the fragment arrives in onItemPicked, goes into the choose bar
 * and updates the selected counter, and the OK button returns the bar's URIs to the caller. The
 * back button first closes an open folder and only finishes once the folder list is visible again.
 * VideoServiceManager is acquired in onCreate and onStart and released in onStop and onDestroy.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.OnVideoLoadListener;
import org.galmerix.lib.video.service.VideoFolderList;
import org.galmerix.lib.video.service.VideoLoader;
import org.galmerix.lib.video.service.VideoScanner;
import org.galmerix.lib.video.service.VideoServiceManager;
import org.galmerix.lib.video.service.ScanTask;
import org.galmerix.lib.video.service.ThreadedVideoLoader;
import org.galmerix.lib.video.view.BucketAdapter;
import org.galmerix.lib.video.view.VideoChooseBarView;
import org.galmerix.lib.video.view.VideoChooseScrollView;

public class BMMultiVideoSelectorActivity extends BMFragmentActivityTemplate implements
		VideoSelectorFragment.OnVideoPickedListener, VideoChooseBarView.ChooseClickListener {
	/**
	 * Passed as the second value whenever countFormat is filled, so the counter shows picks
	 * against 9.
	 */
	int maxCount = 9;
	int minCount = 1;
	ListView listView;
	BucketAdapter adapter;
	VideoSelectorFragment selectFragment;
	TextView titleView;
	ImageView backButton;
	VideoChooseBarView chooseBarView;
	Button okButton;
	TextView countView;
	/**
	 * Resource format string filled with the picked count and then maxCount; it is read in
	 * onCreate before any counter update.
	 */
	String countFormat;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.bm_video_activity_ps_multi_selector);
		VideoServiceManager.acquire();
		listView = (ListView) findViewById(R.id.video_sel_listView1);
		okButton = (Button) findViewById(R.id.video_sel_btOK);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen URIs go back to the caller in the result extra "uris".
				if (chooseBarView.chooseClickListener != null) {
					List<Uri> uris = chooseBarView.scrollView.getChoosedUris();
					chooseBarView.scrollView.getChoosedMeidiaItem();
					int size = uris.size();
					// putParcelableArrayListExtra takes an ArrayList, so the List from the scroll
					// view is copied into one.
					setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("uris",
							new ArrayList<Uri>(uris)));
					finish();
				}
			}

		});
		countFormat = this.getResources().getString(
				R.string.video_photo_selected);
		countView = (TextView) findViewById(R.id.video_sel_tx_middle);
		// Starts the counter at zero picks, formatted with 0 and 9.
		String text = String.format(countFormat, 0, maxCount);
		countView.setText(text);
		// API level 10 and below load on a plain thread through VideoLoader.LoadThread; newer
		// levels run a ScanTask on a one-thread executor held by the shared ThreadedVideoLoader.
		if (Build.VERSION.SDK_INT <= 10){
			VideoScanner scanner = new VideoScanner();
			VideoLoader loader = new VideoLoader(this, scanner);
			OnVideoLoadListener listener = new OnVideoLoadListener(){

				@Override
				public void onVideoFoldersLoaded(VideoFolderList list) {
					if (list != null) {
						Log.v("lb", String.valueOf(list.getSortedFolders().size()));
						adapter = new BucketAdapter(BMMultiVideoSelectorActivity.this);
						if (listView != null) {
							adapter.listView = listView;
						}
						adapter.folderList = list;
						// The adapter keeps both the whole list and its sorted folders; item
						// clicks later index adapter.buckets by list position.
						adapter.buckets = adapter.folderList.getSortedFolders();
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(BMMultiVideoSelectorActivity.this,
								"No picture!", Toast.LENGTH_LONG).show();
					}
					BMMultiVideoSelectorActivity.this.dismissProcessDialog();
				}
				
			};
			loader.listener = listener;
			new VideoLoader.LoadThread(loader).start();
		} else {
			VideoScanner scanner = new VideoScanner();
			// ThreadedVideoLoader.instance is static; a new loader is built here only when no
			// earlier run left one behind.
			if (ThreadedVideoLoader.instance == null) {
				ThreadedVideoLoader.instance = new ThreadedVideoLoader(this, scanner);
			}
			ThreadedVideoLoader instance = ThreadedVideoLoader.instance;
			// a loader reused from an earlier run gets a fresh executor
			if (instance.executor != null) {
				instance.release();
			}
			instance.executor = Executors.newFixedThreadPool(1);
			OnVideoLoadListener listener = new OnVideoLoadListener(){

				@Override
				public void onVideoFoldersLoaded(VideoFolderList list) {
					if (list != null) {
						Log.v("lb", String.valueOf(list.getSortedFolders().size()));
						adapter = new BucketAdapter(BMMultiVideoSelectorActivity.this);
						if (listView != null) {
							adapter.listView = listView;
						}
						adapter.folderList = list;
						adapter.buckets = adapter.folderList.getSortedFolders();
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(BMMultiVideoSelectorActivity.this,
								"No picture!", Toast.LENGTH_LONG).show();
					}
					// After the folders are delivered, the shared loader is released and cleared,
					// so the next onCreate builds a new one.
					if (ThreadedVideoLoader.instance != null) {
						ThreadedVideoLoader.instance.release();
					}
					ThreadedVideoLoader.instance = null;
					BMMultiVideoSelectorActivity.this.dismissProcessDialog();
				}
				
			};
			instance.listener = listener;
			instance.executor.submit(new ScanTask(instance));
		}

		titleView = (TextView) findViewById(R.id.video_sel_tx_title);
		backButton = (ImageView) findViewById(R.id.video_sel_btBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In this file the list is hidden only by a folder tap, which first creates
				// selectFragment, so the else branch can use it.
				if (listView.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					if (!selectFragment.isHidden()) {
						titleView.setText(BMMultiVideoSelectorActivity.this
								.getResources()
								.getString(R.string.video_lib_album));
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction transaction = fm
								.beginTransaction();
						// The fragment's old adapter is released before hiding, and the next
						// folder tap reloads it with new items.
						selectFragment.releaseAdapter();
						selectFragment.context = BMMultiVideoSelectorActivity.this;
						transaction.hide(selectFragment);
						transaction.commit();
						listView.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		chooseBarView = (VideoChooseBarView) findViewById(R.id.video_sel_ChooseBarView1);
		chooseBarView.setOnChooseClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				List<BMVideoMediaItem> bucket = (List<BMVideoMediaItem>) adapter.getItem(position);
				if (selectFragment == null) {
					// The first tap creates and adds the fragment; commitAllowingStateLoss lets
					// the add go through even if state was already saved.
					selectFragment = new VideoSelectorFragment();
					selectFragment.context = BMMultiVideoSelectorActivity.this;
					selectFragment.listener = BMMultiVideoSelectorActivity.this;
					selectFragment.loadItems(bucket);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm
							.beginTransaction();
					transaction.add(R.id.video_sel_container,
							selectFragment).commitAllowingStateLoss();
				} else {
					// Later taps reuse the hidden fragment: drop the previous folder's adapter,
					// load the new bucket and show it again.
					selectFragment.releaseAdapter();
					selectFragment.context = BMMultiVideoSelectorActivity.this;
					selectFragment.loadItems(bucket);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm
							.beginTransaction();
					transaction.show(selectFragment);
					transaction.commit();
				}
				// Needs the tapped folder to hold at least one item, since its name is read from
				// the first one.
				String title = adapter.buckets.get(position).get(0).getBucketName();
				titleView.setText(title);
				listView.setVisibility(View.INVISIBLE);
			}

		});
	}

	@Override
	public void onDestroy() {
		// Balances the acquire made in onCreate.
		VideoServiceManager.release();
		if (adapter != null) {
			adapter.recycleBitmaps();
		}
		adapter = null;
		if (selectFragment != null) {
			selectFragment.releaseAdapter();
		}
		selectFragment = null;
		if (chooseBarView != null) {
			if (chooseBarView.scrollView != null) {
				VideoChooseScrollView scrollView = chooseBarView.scrollView;
				if (scrollView.bitmaps != null) {
					Set<Entry<ImageButton,Bitmap>> set = scrollView.bitmaps
							.entrySet();
					// Each button's image is cleared before its bitmap is recycled, because
					// drawing a recycled Bitmap throws.
					for (Entry<ImageButton,Bitmap> entry : set) {
						entry.getKey().setImageBitmap(null);
						Bitmap bmp = entry.getValue();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}
					scrollView.bitmaps.clear();
				}
				if (scrollView.holders != null) {
					scrollView.holders.clear();
				}
			}
			chooseBarView.scrollView = null;
		}
		chooseBarView = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onStart() {
		// Acquired here on each start and balanced by the release in onStop.
		VideoServiceManager.acquire();
		super.onStart();
	}

	@Override
	public void onStop() {
		VideoServiceManager.release();
		super.onStop();
	}

	@Override
	public void onItemPicked(BMVideoMediaItem item) {
		// For example, the third pick formats the counter with 3 and 9.
		chooseBarView.addChoosedMedia(item);
		String text = String.format(countFormat,
				chooseBarView.getItemCount(), maxCount);
		countView.setText(text);
	}

	@Override
	public void onChooseClick() {
		// Recomputes the counter from the bar's current item count after a click in the bar, so
		// the text stays in step with what the bar now holds.
		String text = String.format(countFormat,
				chooseBarView.getItemCount(), maxCount);
		countView.setText(text);
	}
}
