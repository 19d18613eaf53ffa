/*
 * Serves as the base for single-video pickers: onCreate scans all device videos synchronously,
 * flattens every folder into one list and shows it in a VideoSelectorFragment set to single
 * select. Videos can also come from the system gallery (request code 1) or from camera capture
 * into a fixed temp file (request code 2). onActivityResult routes these to the abstract
 * onVideoPicked and onVideoCaptured hooks, and subclasses also supply showMessage and showError.
 * VideoServiceManager is acquired in onCreate and onStart and released in onStop and onDestroy.
 */
package org.galmerix.lib.sysvideoselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.IntentUriHelper;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.galmerix.lib.video.service.VideoFolderList;
import org.galmerix.lib.video.service.VideoScanner;
import org.galmerix.lib.video.service.VideoServiceManager;
import org.galmerix.lib.video.view.BucketAdapter;
import org.galmerix.lib.video.view.VideoItemView;

public abstract class BMSingleVideoSelectorActivity extends
		BMFragmentActivityTemplate implements VideoSelectorFragment.OnVideoPickedListener {
	TextView titleView;
	public ImageView cameraButton;
	public ImageView galleryButton;
	ListView listView;
	BucketAdapter adapter;
	GridView gridView;
	VideoSelectorFragment selectorFragment = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.bm_video_activity_ps_single_selector);
		VideoServiceManager.acquire();
		if (listView != null) {
			listView.removeAllViewsInLayout();
		}
		listView = null;
		gridView = (GridView) findViewById(R.id.video_sel_gridView);
		listView = (ListView) findViewById(R.id.video_sel_listView1);
		titleView = (TextView) findViewById(R.id.video_sel_tx_title);
		cameraButton = (ImageView) findViewById(R.id.video_sel_single_selector_camera);
		cameraButton.setOnClickListener(new CameraClickListener());
		galleryButton = (ImageView) findViewById(R.id.video_sel_single_selector_gallery);
		galleryButton.setOnClickListener(new GalleryClickListener());
		VideoScanner scanner = new VideoScanner();
		// The scan runs on the calling thread inside onCreate; a null result leaves the screen
		// without a fragment.
		VideoFolderList list = scanner.scan(this);
		if (list != null) {
			List<List<BMVideoMediaItem>> items = list.getSortedFolders();
			List<BMVideoMediaItem> bItems = new ArrayList<BMVideoMediaItem>();
			// Folders are joined in their sorted order, so folders of 2 and 3 videos give one list
			// of 5.
			for (int idx = 0; idx < items.size(); idx++) {
				bItems.addAll(items.get(idx));
			}
			if (selectorFragment == null) {
				selectorFragment = new VideoSelectorFragment();
				selectorFragment.singleSelect = true;
				selectorFragment.context = this;
				selectorFragment.listener = this;
				selectorFragment.loadItems(bItems);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.video_sel_container, selectorFragment)
						.commitAllowingStateLoss();
			} else {
				if (selectorFragment != null) {
					selectorFragment.releaseAdapter();
					selectorFragment.context = this;
					selectorFragment.loadItems(bItems);
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction transaction = fm.beginTransaction();
					transaction.show(selectorFragment);
					transaction.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		VideoServiceManager.release();
		if (selectorFragment != null) {
			if (selectorFragment.adapter != null) {
				// release extra resources
				Set<VideoItemView> views = selectorFragment.adapter.itemViews
						.keySet();
				// releaseCaches is static, so the flag makes it run once, on the first view; with
				// no item views it is not called.
				boolean isReleased = false;
				for (VideoItemView view : views) {
					view.clearImage();
					if (!isReleased) {
						isReleased = true;
						VideoItemView.releaseCaches();
					}
				}
			}
			selectorFragment = null;
		}
		if (listView != null) {
			listView.removeAllViewsInLayout();
		}
		listView = null;
		if (adapter != null) {
			adapter.recycleBitmaps();
		}
		adapter = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		VideoServiceManager.acquire();
	}

	@Override
	public void onPause() {
		// Any progress dialog is dismissed whenever the activity leaves the foreground.
		dismissProcessDialog();
		super.onPause();
	}

	@Override
	public void onStop() {
		VideoServiceManager.release();
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back finishes at once instead of passing the key on.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Receives the URI chosen in the gallery for request code 1.
	 */
	public abstract void onVideoPicked(Uri uri);

	@Override
	public void onItemPicked(BMVideoMediaItem item) {
		// onVideoFileSelected is empty here, so a tap has no effect unless a subclass overrides
		// it; the item is recycled after the call.
		onVideoFileSelected(Uri.fromFile(new File(item.getMimeType())));
		item.recycle();
	}

	final class CameraClickListener implements View.OnClickListener {

		private CameraClickListener() {
		}

		@Override
		public final void onClick(View view) {
			BMSingleVideoSelectorActivity.this.openCamera();
		}
	}

	final class GalleryClickListener implements View.OnClickListener {

		private GalleryClickListener() {
		}

		@Override
		public final void onClick(View v) {
			try {
				// Request code 1 is matched in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("video/*");
				BMSingleVideoSelectorActivity.this.startActivityForResult(intent,
						1);
			} catch (Exception e) {
				// A failed launch, such as no activity handling the intent, is reported through
				// showError.
				BMSingleVideoSelectorActivity.this.showError(e.toString());
			}
		}
	}

	abstract public void showMessage(String msg);

	public void openCamera() {
		String status = Environment.getExternalStorageState();
		// Nothing happens when external storage is not mounted.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/.tmpb/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File currentFile = new File(dir, "video_tmp.mp4");
			// Any earlier capture file is deleted first so the camera writes a fresh one at the
			// same path.
			if (currentFile.exists() == true) {
				try {
					currentFile.delete();
				} catch (Exception e) {
				}
			}
			Uri uri = android.net.Uri.fromFile(currentFile);
			try {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// EXTRA_OUTPUT asks the camera app to write to this file; onActivityResult
				// rebuilds the same path for request code 2.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				showMessage(e.toString());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				Uri uri = data.getData();
				// Some pickers return no data URI, so the extras are tried through
				// IntentUriHelper.
				if (uri == null && data.getExtras() != null) {
					uri = IntentUriHelper.getUriFromExtras(data);
				}
				if (uri == null) {
					showError(getResources().getString(R.string.video_take_pic_fail));
				} else {
					onVideoPicked(uri);
				}
				break;
			}

			case 2: {
				// The same path openCamera passed as EXTRA_OUTPUT.
				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/.tmpb/video_tmp.mp4"));
				if (uri != null) {
					onVideoCaptured(uri);
				} else if (data.getExtras() != null) {
					uri = IntentUriHelper.getUriFromExtras(data);
					onVideoCaptured(uri);
				} else {
					showMessage(getResources().getString(R.string.video_pic_not_exist));
				}
				break;
			}
			}
		}
	}

	abstract public void showError(String msg);

	/**
	 * Receives the URI of the captured video file.
	 */
	public abstract void onVideoCaptured(Uri uri);

	/**
	 * Empty default hook for fragment picks; subclasses may override it.
	 */
	public void onVideoFileSelected(Uri uri) {
	}
}
