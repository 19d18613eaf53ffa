/*
 * A full-screen album picker. On create it starts MediaRegistry and loads media buckets, with a
 * direct MediaLoader on API 10 and below and through MediaLoaderHolder on newer versions. When the
 * result arrives, the buckets fill a tabbed pager set to selection mode 2. Tapping a photo hands
 * its file Uri to onPhotoPicked, which subclasses override. MediaRegistry is started again in
 * onStart and stopped in onStop and onDestroy, and the shared selection counts are cleared on
 * destroy.
 */
package kada.negativeimage.InvertImage;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.service.LoadCallback;
import org.galmerix.lib.service.MediaLoader;
import org.galmerix.lib.service.MediaLoaderHolder;
import org.galmerix.lib.service.MediaQuery;
import org.galmerix.lib.service.MediaRegistry;
import org.galmerix.lib.service.MediaResult;
import org.galmerix.lib.sysphotoselector.BMPagerSlidingTabStrip;
import org.galmerix.lib.sysphotoselector.PhotoPagerAdapter;
import org.galmerix.lib.sysphotoselector.SelectionManager;

public class CommonSinglePhotoSelectorActivity extends BMFragmentActivityTemplate {

    BMPagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;
    /** Set by a subclass that handles the back button itself. */
    protected boolean useCustomBack;
    PhotoPagerAdapter photoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bm_common_single_photo_selector);

        tabStrip = (BMPagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.photoselector_common_main_color));
        tabStrip.setDividerColor(0xffff0000);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // onStart runs right after onCreate and calls start again, so start runs twice on first
        // launch.
        MediaRegistry.start();
        if (Build.VERSION.SDK_INT <= 10) {
            MediaQuery query = new MediaQuery();
            MediaLoader loader = new MediaLoader(this, query);
            loader.callback = new LoadCallback() {
                @Override
                public void onLoaded(final MediaResult mr) {
                    onPhotosLoaded(mr);
                    // Both branches build the pager before the progress dialog is dismissed.
                    dismissProcessDialog();
                }
            };

            loader.load();
        } else {
            MediaQuery query = new MediaQuery();
            MediaLoaderHolder.init(this, query);
            MediaLoaderHolder holder = MediaLoaderHolder.instance;
            // The callback is set before load is called, so this load delivers its result to it.
            holder.callback = new LoadCallback() {
                @Override
                public void onLoaded(final MediaResult mr) {
                    onPhotosLoaded(mr);
                    // The holder is released once its result has been used, and only in the
                    // newer-API branch.
                    MediaLoaderHolder.release();
                    dismissProcessDialog();
                }
            };

            holder.load();
        }
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onPhotosLoaded(MediaResult mr) {
        // A null result shows a toast and leaves the pager with no adapter.
        if (mr != null) {
            List<List<BMImageMediaItem>> list = mr.getBuckets();

            photoAdapter = new PhotoPagerAdapter(getSupportFragmentManager(),getApplicationContext());
            photoAdapter.setAlbums(list);
            photoAdapter.selectionMode = 2;
            // Only onItemSelected acts. Reaching a full selection does nothing here.
            photoAdapter.listener = new PhotoPagerAdapter.PageSelectionListener() {
                @Override
                public void onSelectionFull() {
                }

                @Override
                public void onItemSelected(BMImageMediaItem photo) {
                    // The item's path is wrapped with Uri.fromFile, so subclasses receive
                    // file-scheme Uris.
                    Uri uri = Uri.fromFile(new File(photo.getPath()));
                    onPhotoPicked(uri);
                }
            };
            viewPager.setAdapter(photoAdapter);
            tabStrip.setViewPager(viewPager);
        } else {
            Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Empty here. Subclasses override it to get the photo tapped in the pager.
     */
    public void onPhotoPicked(Uri uri){

    }

    /** A photo chosen in the system gallery. */
    public void onPhotoSelected(Uri uri) {
    }

    /** A photo taken with the system camera. */
    public void onPhotoResult(Uri uri) {
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /** With a custom back, the back key does what the back button does. */
    @Override
    public void onBackPressed() {
        if (useCustomBack) {
            findViewById(R.id.btBack).performClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        MediaRegistry.start();
        super.onStart();
    }

    @Override
    public void onStop() {
        // stop is also called in onDestroy, so an activity that is stopped and then destroyed
        // stops the registry twice.
        MediaRegistry.stop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        MediaRegistry.stop();

        if (photoAdapter != null) {
            photoAdapter = null;
        }
        // The counts live in the object that SelectionManager.getInstance returns, not in this
        // activity, so they are cleared here before the activity goes.
        SelectionManager.getInstance().selectedCounts.clear();
        super.onDestroy();
    }

}
