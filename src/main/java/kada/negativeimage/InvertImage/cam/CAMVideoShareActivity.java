/*
 * Shows a recorded video whose file path arrives in the intent extra "uri". The screen displays a
 * frame from the video as a preview, along with the save path. It lets the user open the video in
 * an external player or send it through `ACTION_SEND` to Instagram, to Facebook or to any app.
 * Every file reference goes through `getShareUri`, which switches to a granted content URI above
 * API 23. The back button returns result 273, which `CAMPreviewActivity` treats as a request to go
 * home. The preview bitmap belongs to this activity and is recycled in `onDestroy`.
 */
package kada.negativeimage.InvertImage.cam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import com.yanzhenjie.permission.AndPermission;

import kada.negativeimage.InvertImage.MainActivity;
import kada.negativeimage.InvertImage.R;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import kada.negativeimage.InvertImage.ad.AppUtils;
import org.galmerix.lib.common.share.text.ShareTextProvider;
import org.galmerix.lib.share.SharePackages;

public class CAMVideoShareActivity extends BMFragmentActivityTemplate implements View.OnClickListener {
    /**
     * Owned here, so it is recycled in `onDestroy` after the view lets go of it.
     */
    private Bitmap previewBitmap;
    private ImageView previewView;
    /**
     * The back and home buttons act only while this is false.
     */
    private boolean saved = false;
    private boolean sharing = false, loaded = false;
    private String tag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before `setContentView` adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoshare);
        videoPath = getIntent().getStringExtra("uri");
        // On any read failure this is null and the preview stays empty.
        previewBitmap = extractFirstFrame(videoPath);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_back_home).setOnClickListener(this);
        // The home button starts disabled. The handler below enables it again after 500 ms.
        findViewById(R.id.btn_back_home).setEnabled(false);
        findViewById(R.id.btn_share_instagram).setOnClickListener(this);
        findViewById(R.id.btn_share_facebook).setOnClickListener(this);
        findViewById(R.id.btn_share_more).setOnClickListener(this);
        ((ImageView) findViewById(R.id.iv_share_bmp_preview)).setImageBitmap(previewBitmap);
        findViewById(R.id.ly_preview).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        File uri = new File(videoPath);
                        // A missing file is ignored silently.
                        if (!uri.exists()) {
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.VIEW");
                        // `getShareUri` also adds URI grant flags to this same intent, so the
                        // player can read a content URI.
                        intent.setDataAndType(getShareUri(uri, intent), "video/mp4");
                        startActivity(intent);
                    }
                });

        // The `Handler` is created on the main thread here, so the `Runnable` touches the view on
        // that thread.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public final void run() {
                        findViewById(R.id.btn_back_home).setEnabled(true);
                    }
                }, 500L);
        findViewById(R.id.img_zoom_share).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        File uri = new File(videoPath);
                        if (!uri.exists()) {
                            return;
                        }
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(getShareUri(uri, intent), "video/mp4");
                        startActivity(intent);
                    }
                });

        this.previewView = (ImageView) findViewById(R.id.iv_share_bmp_preview);
        previewView.setImageBitmap(previewBitmap);
        this.savePathView = (TextView) findViewById(R.id.txt_save_path);
        // The label is the `save_path` string resource followed directly by the file path.
        this.savePathView.setText(getResources().getString(R.string.save_path) + videoPath);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (previewView != null) {
            // Detaches the bitmap from the view first, so the view never draws a recycled bitmap.
            previewView.setImageBitmap(null);
        }
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    TextView savePathView;
    String videoPath;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_back:
                // Returns to the caller instead of starting a new screen.
                if(!saved) {
                    Intent intent = new Intent();
                    intent.putExtra("isSaved", true);
                    // Sends result 273 with isSaved set to true back to the caller, which closes it too.
                    setResult(273, intent);
                    finish();
                }
                break;
            case R.id.btn_back_home:
                if(!saved) {
                    Intent intent = new Intent(this, MainActivity.class);
                    // `FLAG_ACTIVITY_CLEAR_TOP` brings back an existing `MainActivity`, with
                    // "shared" set to true.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("shared", true);
                    startActivity(intent);
                }
                break;
            case R.id.btn_share_instagram:
                shareToApp(SharePackages.instagramPackage);
                break;
            case R.id.btn_share_facebook:
                shareToApp(SharePackages.facebookPackage);
                break;
            case R.id.btn_share_more:
                // No package is set here, so Android offers every app that accepts a video/mp4
                // send.
                if (videoPath == null) {
                    return;
                }
                File uri = new File(videoPath);
                if (!uri.exists()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, getShareUri(uri, intent));
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
                intent.putExtra(Intent.EXTRA_TEXT, ShareTextProvider.getShareText(this));
                startActivity(intent);
                break;
        }
    }

    // Content URI with grant flags on Android N and above, plain file URI before
    final Uri getShareUri(File file, Intent intent) {
        Uri uri;
        // The grant flags are added to the caller's intent as a side effect, so callers must pass
        // the same intent that will carry the returned URI.
        if (Build.VERSION.SDK_INT > 23) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = AndPermission.getFileUri(this, file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Sends the video to one named app. It returns silently on an empty package name, a null path
     * or a missing file, and shows a toast if the app is not installed.
     */
    private void shareToApp(String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            return;
        }
        if (videoPath == null) {
            return;
        }
        File uri = new File(videoPath);
        if (!uri.exists()) {
            return;
        }
        if (!AppUtils.isInstalled(this, packageName)) {
            Toast.makeText(this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(uri, intent));
        intent.setPackage(packageName);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
        intent.putExtra(Intent.EXTRA_TEXT, ShareTextProvider.getShareText(this));
        // Started with request code 10001.
        startActivityForResult(intent, 10001);
    }


    /**
     * `getFrameAtTime` with no time lets the retriever choose the frame. Any runtime failure
     * returns null, and the retriever is released on every path.
     */
    private static Bitmap extractFirstFrame(String filePath) {
        Log.i("videoshare", "v  filePath:" + filePath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

}
