/*
 * Picks or records a video and returns its URI only if the video lasts at least one second.
 * Whether a video is picked from the gallery, captured or chosen as a file, a non-null URI goes
 * through checkVideo. checkVideo resolves the URI to a file path and reads the duration with
 * MediaMetadataRetriever. On success it sets RESULT_OK with that URI and finishes; otherwise it
 * shows a toast and stays open. openCamera prepares a temporary file on external storage and
 * starts the system capture activity with request code 2.
 */
package org.cynefen.mediautils.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.galmerix.lib.sysvideoselector.BMSingleVideoSelectorActivity;
import org.cynefen.mediautils.util.UriPathResolver;
import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoSelectorActivity extends BMSingleVideoSelectorActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.video_btn_back_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public final void onVideoFileSelected(Uri videoUri) {
        if (null != videoUri) {
            checkVideo(videoUri);
        }
    }

    /**
     * Any exception shows the video_choose_wrong toast and leaves the activity open. This includes
     * a path that cannot be resolved, a failing setDataSource and a missing duration, where
     * parseInt(null) throws.
     */
    private void checkVideo(Uri uri) {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            String path = UriPathResolver.getPath(VideoSelectorActivity.this, uri);
            Log.i("HomeActivtity", "mVideoPath" + path);
            File dexOutputDir = new File(path);
            Log.i("HomeActivtity", "file.exists()" + dexOutputDir.exists());
            retr.setDataSource(path);
            // 时间长度-毫秒
            String duration = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are truncated to whole seconds, so 999 ms gives 0 and is rejected,
            // while 1500 ms gives 1 and is accepted.
            long lduration = Integer.parseInt(duration) / 1000;
            if (0 == lduration) {
                ToastUtils.showToast(this,R.string.video_great3, Toast.LENGTH_LONG);
                return;
            }
            // The result carries the original URI, not the resolved file path.
            setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        } catch (Exception e) {
            ToastUtils.showToast(this,R.string.video_choose_wrong, Toast.LENGTH_LONG);
        }
    }

    @Override
    public final void onVideoCaptured(Uri videoUri) {
        if (null != videoUri) {
            if (videoUri != null) {
                checkVideo(videoUri);
            }
        }
    }

    @Override
    public final void showMessage(String message) {
        ToastUtils.showToast(VideoSelectorActivity.this, message, Toast.LENGTH_LONG);
    }

    @Override
    public final void onVideoPicked(Uri videoUri) {
        if (null != videoUri) {
            if (videoUri != null) {
                checkVideo(videoUri);
            }
        }
    }

    @Override
    public final void showError(String message) {
        // Errors reported by the base class are only logged, and the user sees nothing.
        Log.e("Test", "onSelectPictureException : " + message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity, and returning false reports the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public final void openCamera() {
        File vFile;
        Uri uri;
        // When external storage is not mounted, the method returns without starting the camera.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            vFile = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
            if (!vFile.exists()) {
                vFile.mkdirs();
            }

            vFile = new File(vFile, "video_tmp.mp4");
            // Any earlier video_tmp.mp4 is deleted, so the capture writes a new file at the same
            // fixed name.
            if (vFile.exists()) {
                try {
                    vFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            uri = Uri.fromFile(vFile);
        } else {
            return;
        }
        try {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "org.galmerix.instafilter.fileProvider", vFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            if (null != uri) {
                startActivityForResult(intent, 2);
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, e.toString(), Toast.LENGTH_LONG);
        }
    }
}
