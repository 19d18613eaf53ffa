/*
 * Activity for picking several photos from the device. It loads the device's images grouped into
 * buckets, lists the buckets, and on a tap shows a grid fragment with that bucket's photos while
 * hiding the list. Photos picked in the grid are passed to the choose bar, and the "selected /
 * max" label is rebuilt from the bar's count. Back returns from the grid to the bucket list, or
 * closes the activity when the list is already showing. The start and stop calls to MediaRegistry
 * follow the activity lifecycle.
 */
package org.galmerix.lib.sysphotoselector;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.service.LoadCallback;
import org.galmerix.lib.service.MediaLoader;
import org.galmerix.lib.service.MediaLoaderHolder;
import org.galmerix.lib.service.MediaQuery;
import org.galmerix.lib.service.MediaRegistry;
import org.galmerix.lib.service.MediaResult;
import org.galmerix.lib.view.BMPhotoChooseBarView;
import org.galmerix.lib.view.BucketAdapter;

public class BMMultiPhotoSelectorActivity extends BMFragmentActivityTemplate implements  PhotoGridFragment.ItemClickListener, BMPhotoChooseBarView.ChooseListener {
	/**
	 * Upper figure in the count label, e.g. with the format "%d/%d" and 2 picks the label reads
	 * "2/9".
	 */
	int maxCount = 9;
	int selectMode = 1;
	private int columnCount = 4;
	private int initialPosition = 0;
	private int initialOffset = 0;
	BMPhotoChooseBarView chooseBarView;
	ListView listView;
	BucketAdapter adapter;
	PhotoGridFragment photoFragment;
	TextView countView;
	TextView titleView;
	ImageView backButton;
	String selectedFormat;
	Button okButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// without title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// get fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_bm_ps_multi_selector);

		MediaRegistry.start();
		listView = (ListView) findViewById(R.id.listView1);
		okButton = (Button) findViewById(R.id.btOK);
		selectedFormat = getResources().getString(R.string.photo_selected);
		countView = (TextView) findViewById(R.id.tx_middle);

		// Starts the label at zero selected, so it reads 0 out of maxCount until the first pick.
		String countStr = String.format(selectedFormat, 0, maxCount);
		countView.setText(countStr);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The OK button only forwards to the choose bar, which handles confirming the
				// current picks.
				chooseBarView.confirmSelection();
			}
		});

		// On API level 10 and below a fresh MediaLoader is built for each activity. Newer levels
		// use the shared MediaLoaderHolder, which is released once its result has been delivered.
		if (Build.VERSION.SDK_INT <= 10) {
			MediaQuery query = new MediaQuery();
			MediaLoader loader = new MediaLoader(this, query);
			loader.callback = new LoadCallback() {
				@Override
				public void onLoaded(MediaResult result) {
					if (result != null) {
						List<List<BMImageMediaItem>> buckets = result.getBuckets();
						Log.v("lb", String.valueOf(buckets.size()));
						adapter = new BucketAdapter(BMMultiPhotoSelectorActivity.this);
						// The adapter receives the list view only if the view was found in the
						// layout.
						if (null != BMMultiPhotoSelectorActivity.this.listView) {
							adapter.listView = BMMultiPhotoSelectorActivity.this.listView;
						}
						adapter.setData(result, buckets);
						listView.setAdapter(adapter);

					} else {
						Toast.makeText(BMMultiPhotoSelectorActivity.this, "No picture!", Toast.LENGTH_LONG).show();
					}

					// The progress dialog is dismissed whether or not any pictures were found.
					dismissProcessDialog();
				}
			};
			loader.load();
		} else {
			// init must run before instance is read, and the callback is set before load so the
			// result reaches this activity.
			MediaLoaderHolder.init(this, new MediaQuery());
			MediaLoaderHolder holder = MediaLoaderHolder.instance;
			holder.callback = new LoadCallback() {

				@Override
				public void onLoaded(MediaResult result) {

					if (result != null) {
						List<List<BMImageMediaItem>> buckets = result.getBuckets();
						Log.v("lb", String.valueOf(buckets.size()));
						adapter = new BucketAdapter(BMMultiPhotoSelectorActivity.this);
						if (null != BMMultiPhotoSelectorActivity.this.listView) {
							adapter.listView = BMMultiPhotoSelectorActivity.this.listView;
						}
						adapter.setData(result, buckets);
						listView.setAdapter(adapter);
					} else {
						Toast.makeText(BMMultiPhotoSelectorActivity.this, "No picture!", Toast.LENGTH_LONG).show();
					}

					// Releases the shared holder after use, so the next init starts fresh.
					MediaLoaderHolder.release();

					dismissProcessDialog();
				}
			};
			holder.load();
		}

		titleView = (TextView) findViewById(R.id.tx_title);
		backButton = (ImageView) findViewById(R.id.btBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visible list means the user is at the top level. Otherwise the grid is
				// showing, and photoFragment is non-null there because the list is only hidden
				// after the fragment has been created.
				if (listView.getVisibility() == View.VISIBLE) {
					finish();
				} else {
					if (!photoFragment.isHidden()) {
						titleView.setText(getResources().getString(R.string.lib_album));
						FragmentManager m = getSupportFragmentManager();
						FragmentTransaction ft = m.beginTransaction();
						// The grid adapter is cleared before hiding so the old bucket's images are
						// not kept while the list is shown.
						photoFragment.clearAdapter();
						photoFragment.listener = BMMultiPhotoSelectorActivity.this;
						ft.hide(photoFragment);
						ft.commitAllowingStateLoss();
						listView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		chooseBarView = (BMPhotoChooseBarView) findViewById(R.id.photoChooseBarView1);
		chooseBarView.setOnChooseClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<BMImageMediaItem> data = (List<BMImageMediaItem>) adapter.getItem(position);
				// The first bucket tap creates and adds the fragment, with its size taken from a
				// quarter of the screen width (e.g. 1080 px gives 270). Later taps reuse the
				// hidden fragment: they swap its items and show it again.
				if (photoFragment == null) {
					// the grid is sized from a quarter of the screen width
					photoFragment = PhotoGridFragment.newInstance(ScreenUtil.getScreenWidth(BMMultiPhotoSelectorActivity.this) / 4);
					photoFragment.setSpacing(initialPosition, initialOffset);
					photoFragment.setNumColumns(columnCount);
					photoFragment.listener = BMMultiPhotoSelectorActivity.this;
					photoFragment.context = BMMultiPhotoSelectorActivity.this;
					photoFragment.setItems(data);

					FragmentManager manager = getSupportFragmentManager();
					FragmentTransaction transaction = manager.beginTransaction();
					transaction.add(R.id.container, photoFragment).commitAllowingStateLoss();
				} else {
					photoFragment.clearAdapter();

					photoFragment.listener = BMMultiPhotoSelectorActivity.this;
					photoFragment.setItems(data);
					FragmentManager m = getSupportFragmentManager();
					FragmentTransaction ft = m.beginTransaction();
					ft.show(photoFragment);
					ft.commitAllowingStateLoss();
				}

				String title = adapter.getBucketName(position);
				titleView.setText(title);

				// INVISIBLE is used instead of GONE; the back handler tests for VISIBLE to decide
				// between leaving the grid and finishing.
				listView.setVisibility(View.INVISIBLE);
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onDestroy() {
		// Tear-down releases bitmaps and the views' resources before super.onDestroy, and nulls
		// the fields so they no longer hold the adapter, fragment or bar.
		MediaRegistry.stop();

		if (null != adapter) {
			adapter.recycleBitmaps();
		}
		adapter = null;

    	if(null != this.photoFragment) {
    		this.photoFragment.clearAdapter();
    	}
    	this.photoFragment = null;

    	if (null != this.chooseBarView) {
    		this.chooseBarView.recycle();
    	}
		this.chooseBarView = null;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		MediaRegistry.start();
		super.onStart();
	}

	@Override
	public void onStop() {
		MediaRegistry.stop();
		super.onStop();
	}


	@Override
	public final void onItemSelected(BMImageMediaItem photo) {
		// The count is read back from the bar after adding, so the label follows the bar's own
		// count rather than a separate counter.
		chooseBarView.addItem(photo);
		String countStr = String.format(selectedFormat, chooseBarView.getItemCount(), maxCount);
		countView.setText(countStr);
	}


	@Override
	public final void refreshCount() {
		// Rebuilds the label from the bar's current item count, for changes made inside the bar
		// itself.
		String countStr = String.format(selectedFormat,chooseBarView.getItemCount(),maxCount);
		countView.setText(countStr);
	}

}
