/*
 * Home screen whose buttons lead to the photo picker, the video gallery, settings, sharing, a
 * store search and three other apps. Both pick buttons ask for storage permissions and start the
 * picker with request code 1. The picked Uri is cropped by UCrop into .tmpb/capture.jpg on
 * external storage, and the crop result opens NegativeActivity. Request code 2 crops that same
 * capture file in place. When App.isPurchased is set, the top area becomes square and the divider
 * line becomes 3dp tall.
 */
package kada.negativeimage.InvertImage;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import kada.negativeimage.InvertImage.activity.BaseActivity;
import kada.negativeimage.InvertImage.ad.AppUtils;
import kada.negativeimage.InvertImage.anim.FlipAnimation;
import kada.negativeimage.InvertImage.cam.CAMCameraActivity;
import kada.negativeimage.InvertImage.video.SingleGalleryActivity;
import org.galmerix.lib.util.IntentUriHelper;
import org.galmerix.lib.share.ShareUtil;

public class MainActivity extends BaseActivity {
    View noAdView;
    View topLayout;
    View lineLayout;
    boolean isCapturePending = false;

    /**
     * Each runtime permission request on this screen passes this array.
     */
    private static final String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final String[] storagePermissionsAlt = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        topLayout = findViewById(R.id.ll_top);
        lineLayout = findViewById(R.id.fl_line);

        noAdView = findViewById(R.id.noad);
        // Hidden at start and never shown again in this class.
        noAdView.setVisibility(View.GONE);

        findViewById(R.id.iv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts only from the granted callback. No denied action is set, so a
                // refused permission leaves the tap with no effect.
                com.yanzhenjie.permission.AndPermission.with(MainActivity.this).runtime().permission(storagePermissions).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // Request code 1 sends the picked photo to the crop step in
                        // onActivityResult.
                        startActivityForResult(new Intent(MainActivity.this, SquarePhotoSelectorActivity.class), 1);
                    }
                }).start();
            }
        });

        findViewById(R.id.ic_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.yanzhenjie.permission.AndPermission.with(MainActivity.this).runtime().permission(storagePermissions).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent intent = new Intent(MainActivity.this, SquarePhotoSelectorActivity.class);
                        // Same picker and request code as the home button, plus an isCreate extra
                        // set to true.
                        intent.putExtra("isCreate",true);
                        startActivityForResult(intent, 1);
                    }
                }).start();
            }
        });

        findViewById(R.id.iv_home_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.yanzhenjie.permission.AndPermission.with(MainActivity.this).runtime().permission(storagePermissions).onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        try {
                            ActivityManager activityManager = (ActivityManager) MainActivity.this.getSystemService("activity");
                            ConfigurationInfo info = activityManager.getDeviceConfigurationInfo();
                            // reqGlEsVersion holds the major version in its upper 16 bits, so
                            // 0x20000 or more means OpenGL ES 2.0 or newer.
                            boolean supportsEs2 = info.reqGlEsVersion >= 0x20000;
                            if (supportsEs2) {
                                startActivity(new Intent(MainActivity.this, CAMCameraActivity.class));
                                overridePendingTransition(0, 0);
                            } else {
                                // Without mounted external storage, a device lacking ES 2.0 gets
                                // no action at all.
                                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                                    // .tmpb on external storage holds the capture, and mkdirs
                                    // creates any missing parent folders.
                                    File outputDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");
                                    if (!outputDir.exists()) {
                                        outputDir.mkdirs();
                                    }
                                    File imageFile = new File(outputDir, "capture.jpg");
                                    // An earlier capture is deleted so that an old image cannot
                                    // stand in for the new one.
                                    if (imageFile.exists()) {
                                        try {
                                            imageFile.delete();
                                        } catch (Exception e) {
                                        }
                                    }

                                    Uri fileUri = com.yanzhenjie.permission.AndPermission.getFileUri(MainActivity.this,imageFile);
                                    try {
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                                        // Request code 2 makes onActivityResult crop the file the
                                        // camera wrote.
                                        MainActivity.this.startActivityForResult(intent, 2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });


        // This second listener replaces the one above, so the button opens the video gallery and
        // the camera code above never runs.
        findViewById(R.id.iv_home_rec).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same gallery screen as iv_home_rec2 below.
                Intent intent = new Intent(MainActivity.this, SingleGalleryActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_home_rec2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SingleGalleryActivity.class));
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text ends with a store link built from this app's package name.
                ShareUtil.shareText(MainActivity.this,getString(R.string.app_name),getString(R.string.app_name)+" - Negative image gives you hours of fun and joy, get it from Google play： https://play.google.com/store/apps/details?id=" + getPackageName());
            }
        });

        findViewById(R.id.icmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A market scheme Uri needs a store app. ActivityNotFoundException is ignored,
                    // so without one the tap does nothing.
                    intent.setData(Uri.parse("market://search?q=pub:Sample Apps"));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.iv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });


        ImageView btnAdTrigger = (ImageView) findViewById(R.id.ad_trigger);
        FlipAnimation flipAnimation = new FlipAnimation();
        btnAdTrigger.setAnimation(flipAnimation);

        if (App.isPurchased) {
            // The top area's height is set to the screen width in pixels, which makes it square.
            topLayout.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 1;
            // 3dp converted to pixels and rounded by adding 0.5 before truncating. At density 2.0
            // this is (int)6.5, which is 6.
            lineLayout.getLayoutParams().height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        }

        findViewById(R.id.fl_squareblur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each of the three promo tiles opens the store page when the app is not
                    // installed and otherwise launches the named activity. Any exception is
                    // dropped, so a failed launch just does nothing.
                    boolean isInstalled = AppUtils.isInstalled(MainActivity.this,"com.square.blur.video.photo.collage");
                    if(!isInstalled){
                        AppUtils.openStore(MainActivity.this,"com.square.blur.video.photo.collage");
                    }else{
                        AppUtils.launchComponent(MainActivity.this,"com.square.blur.video.photo.collage","com.musicvideo.photoeditor.blursquare.activity.StartPageActivity");
                    }
                }catch (Exception e){

                }
            }
        });

        findViewById(R.id.fl_collage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    boolean isInstalled = AppUtils.isInstalled(MainActivity.this,"com.collage.maker.photo.editor.photogrid.stickers");
                    if(!isInstalled){
                        AppUtils.openStore(MainActivity.this,"com.collage.maker.photo.editor.photogrid.stickers");
                    }else{
                        AppUtils.launchComponent(MainActivity.this,"com.collage.maker.photo.editor.photogrid.stickers","editor.photo.grid.layout.maker.collage.collagemk.start.SplashActivity");
                    }
                }catch (Exception e){

                }
            }
        });

        findViewById(R.id.fl_callflash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    boolean isInstalled = AppUtils.isInstalled(MainActivity.this,"com.color.phone.callflash.callerscreen.ledlight");
                    if(!isInstalled){
                        AppUtils.openStore(MainActivity.this,"com.color.phone.callflash.callerscreen.ledlight");
                    }else{
                        AppUtils.launchComponent(MainActivity.this,"com.color.phone.callflash.callerscreen.ledlight","com.mainapp.callflashlight.activity.SplashActivity");
                    }
                }catch (Exception e){

                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled in this switch, so a cancelled pick or capture does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picker returns its choice as a Parcelable extra named uri.
                    Uri uri = data.getParcelableExtra("uri");

                    // The folder is created first because capture.jpg inside it is the destination
                    // UCrop writes to.
                    new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/").mkdirs();
                    Uri sourceUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/capture.jpg"));

                    if (uri == null) {
                        Toast.makeText(this, "data wrong", Toast.LENGTH_LONG).show();
                    } else {
                        UCrop.Options options = new UCrop.Options();
                        options.setFreeStyleCropEnabled(true);
                        options.setToolbarTitle("Adjuest photo");
                        // The picked photo is the source and capture.jpg is the destination. UCrop
                        // reports back with UCrop.REQUEST_CROP, which is handled below.
                        UCrop.of(uri,sourceUri).withOptions(options).start(this);

                    }
                    break;
                case 2:
                    // Uri.fromFile returns a non-null Uri for this fixed path, so the file at
                    // capture.jpg is the one cropped.
                    Uri uri2 = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/capture.jpg"));

                    if (uri2 != null) {
                       cropImage(uri2);
                    } else if (data.getExtras() != null) {
                        uri2 = IntentUriHelper.getUriFromExtras(data);
                        cropImage(uri2);
                    }
                    break;
            }
        }

        // Checked outside the switch because the crop uses UCrop's own request code, not 1 or 2.
        // The cropped Uri goes to NegativeActivity as the uri extra.
        if(resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP){
            final Uri resultUri = UCrop.getOutput(data);

            Intent intent = new Intent(this, NegativeActivity.class);
            intent.putExtra("uri", resultUri);
            startActivity(intent);
        } else if(resultCode == UCrop.RESULT_ERROR){

            final Throwable cropError = UCrop.getError(data);
        }
    }

    /**
     * Crops in place: the same Uri is both source and destination, so the capture file is
     * overwritten with the crop, which then arrives as a UCrop.REQUEST_CROP result.
     */
    private void cropImage(Uri src) {
        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true);
        UCrop.of(src, src).withOptions(options).start(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }
}
