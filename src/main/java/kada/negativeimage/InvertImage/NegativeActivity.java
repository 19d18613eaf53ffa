/*
 * Loads an image handed over by another app, lets the user adjust it in an AdjustBar, and saves
 * the result as a JPEG on external storage. onCreate sets up a full-screen layout and calls
 * initIntent. initIntent finds the image URI in the launching intent and loads the image
 * asynchronously, capped at 1200 pixels on its longest side. When loading finishes, the scaled
 * bitmap goes into a new AdjustBar added to the root layout. Its confirm callback builds a folder
 * and a timestamped file name, checks the bitmap and the storage, and then hands the write to the
 * shared BitmapSaver on a one-thread executor; a successful save opens ShareActivity with the
 * saved URI and finishes this activity.
 */
package kada.negativeimage.InvertImage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Executors;

import kada.negativeimage.InvertImage.adjust.AdjustBar;
import kada.negativeimage.InvertImage.adjust.BarViewControlListener;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.bitmap.AsyncBitmapLoader;
import org.galmerix.lib.bitmap.BitmapLoadListener;
import org.galmerix.lib.bitmap.output.save.BitmapSaver;
import org.galmerix.lib.bitmap.output.save.ImageSaveUtil;
import org.galmerix.lib.bitmap.output.save.SaveDoneListener;
import org.galmerix.lib.storage.StorageUtils;

public class NegativeActivity extends BMFragmentActivityTemplate {

    /**
     * Created only after the bitmap has loaded, so it stays null until then.
     */
    AdjustBar adjustBar;

    FrameLayout rootLayout;

    /**
     * Source image found by initIntent; if it stays null the activity finishes.
     */
    private Uri imageUri;
    /**
     * Longest side allowed for the loaded bitmap, used both by the loader call and by the rescale
     * in its callback.
     */
    int maxSide;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested before setContentView, since the platform requires
        // window features to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_nega);

        // Looked up before initIntent because the load callback adds the AdjustBar to this layout.
        rootLayout = (FrameLayout) findViewById(R.id.rl_root);
        initIntent();
    }

    /**
     * Tries three sources in order and keeps the first non-null one: the intent data, a parcelable
     * "uri" extra, then EXTRA_STREAM when the action is ACTION_SEND. If all three are null it
     * shows a toast, finishes and returns before any loading starts.
     */
    private void initIntent() {
        Intent intent = getIntent();
        imageUri = intent.getData();
        if (imageUri == null) {
            imageUri = intent.getParcelableExtra("uri");
        }

        if (imageUri == null) {
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                }
            }
        }
        if (imageUri == null ) {
            Toast.makeText(this, "data wrong", Toast.LENGTH_LONG).show();
            finish();
            return;
        }


        int bitmapSize = ImageSizes.getBitmapSize(this, "high");
        // Clamps the "high" size to 1200: a reported 2048 gives 1200, while 800 stays 800.
        maxSide = bitmapSize > 1200? 1200 : bitmapSize;
        AsyncBitmapLoader.loadBitmap(this, imageUri, maxSide, new BitmapLoadListener() {
            @Override
            public final void onBitmapLoaded(Bitmap newImageBitmap) {
                // When the load fails no AdjustBar is shown, and the activity stays open until
                // back is pressed.
                if(newImageBitmap ==null){
                    return;
                }


                Bitmap newImageBitmapScaled = AssetBitmapLoader.scaleBitmap(newImageBitmap, maxSide);
                // The original is recycled only when scaling produced a different, usable bitmap;
                // if scaleBitmap returned the same object, recycling it would destroy the image
                // handed to AdjustBar.
                if(newImageBitmapScaled!=newImageBitmap&&newImageBitmapScaled!=null && !newImageBitmapScaled.isRecycled()){
                    newImageBitmap.recycle();

                }
                adjustBar = new AdjustBar(NegativeActivity.this, newImageBitmapScaled);
                adjustBar.setBarViewControlListener(new BarViewControlListener() {
                    @Override
                    public final void onConfirm(Bitmap newBitmap) {
                        // Returns without saving when the window or its decor view is gone.
                        if(getWindow()==null || getWindow().getDecorView()==null){
                            return;
                        }
                        // Both outcomes dismiss the progress dialog. Success replaces this
                        // activity with ShareActivity, while failure only shows a toast, so the
                        // user stays on the editor.
                        SaveDoneListener abc = new SaveDoneListener() {
                            @Override
                            public final void onSaveDone(String str, Uri uri) {
                                dismissProcessDialog();
                                Intent intent = new Intent(NegativeActivity.this, ShareActivity.class);
                                intent.putExtra("share_uri", uri.toString());
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public final void onSavingException(Exception e) {
                                dismissProcessDialog();
                                Toast.makeText(NegativeActivity.this, "save failed", Toast.LENGTH_SHORT).show();
                            }
                        };

                        // The folder type is fixed here and the if chain below picks the directory
                        // for it; the DCIM camera path set first is kept only if no branch
                        // matches.
                        int TYPE_SD_CAMERA = ImageSaveUtil.FOLDER_PICTURES_APP;
                        String r_name = NegativeActivity.this.getResources().getString(R.string.app_name);
                        Bitmap.CompressFormat r_format = Bitmap.CompressFormat.JPEG;

                        String AppsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/camera";

                        if (TYPE_SD_CAMERA == ImageSaveUtil.FOLDER_PICTURES) {
                            AppsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                        }
                        if (TYPE_SD_CAMERA == ImageSaveUtil.FOLDER_SD_ROOT) {
                            AppsFolderPath = Environment.getExternalStorageDirectory().getPath();
                        }
                        if (TYPE_SD_CAMERA == ImageSaveUtil.FOLDER_SD_APP) {
                            AppsFolderPath = Environment.getExternalStorageDirectory().getPath() + "/" + r_name;
                        }
                        if (TYPE_SD_CAMERA == ImageSaveUtil.FOLDER_PICTURES_APP) {
                            // With FOLDER_PICTURES_APP the folder becomes the public Pictures
                            // directory followed by the app name.
                            AppsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + r_name;
                        }
                        if (TYPE_SD_CAMERA == ImageSaveUtil.FOLDER_DCIM_APP && r_name != null) {
                            AppsFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/" + r_name;
                        }

                        File galleryFolder = new File(AppsFolderPath);
                        if (!galleryFolder.exists()) {
                            galleryFolder.mkdirs();
                        }

                        final Context context = NegativeActivity.this;
                        Bitmap imageBitmap = newBitmap;

                        // The extension follows the compress format; with JPEG it is ".jpg", which
                        // is also the value kept if the format were null.
                        String String_Format = ".jpg";
                        if (r_format != null) {
                            switch (r_format) {
                                case JPEG:
                                    String_Format = ".jpg";
                                    break;
                                case PNG:
                                    String_Format = ".png";
                                    break;
                                case WEBP:
                                    String_Format = ".webp";
                                    break;
                            }
                        }

                        if (context == null) {
                            abc.onSavingException(new Exception("context is null"));
                            return;
                        }

                        String imageName;
                        String appName = context.getString(R.string.app_name);
                        // The date and time fields are joined without zero padding, so month 3
                        // adds "3" rather than "03". The app name and an underscore are put in
                        // front only after the extension has been appended.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        int year = calendar.get(Calendar.YEAR);
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int date = calendar.get(Calendar.DATE);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);
                        int second = calendar.get(Calendar.SECOND);
                        int mmsec = calendar.get(Calendar.MILLISECOND);
                        imageName = Integer.toString(year) + Integer.toString(month) + Integer.toString(date)
                                + Integer.toString(hour) + Integer.toString(minute) + Integer.toString(second)
                                + Integer.toString(mmsec) + String_Format;
                        imageName = appName + "_" +  imageName;

                        String imagePath = AppsFolderPath  + "/"+imageName;


                        final String theSavedImagePath = imagePath;
                        if (context == null) {
                            abc.onSavingException(new Exception("context is null"));
                            return;
                        }
                        // Checks run in order: a usable bitmap, then mounted external storage,
                        // then free space. Each failure shows its own toast, reports through
                        // onSavingException and returns before anything is written.
                        if (imageBitmap == null || imageBitmap.isRecycled()) {
                            int resId = R.string.warning_no_image;
                            if (context != null) {
                                Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
                            }
                            abc.onSavingException(new Exception("bitmap is null"));
                            return;
                        } else if (!Environment.getExternalStorageState().equals("mounted")) {
                            int resId = R.string.warning_no_sd;
                            if (context != null) {
                                Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_LONG).show();
                            }
                            abc.onSavingException(new Exception("sd is null"));
                            return;
                        } else {
                            // The available space divided by 1024 must be at least 10; a value of
                            // 9,216 gives 9 and the save is refused.
                            long memoryleft = StorageUtils.getAvailableSpace()/1024;
                            if(memoryleft<10){
                                int resId = R.string.warning_no_sdmemory;
                                if (context != null) {
                                    Toast.makeText(context, context.getResources().getString(resId),
                                            Toast.LENGTH_LONG).show();
                                }
                                abc.onSavingException(new Exception("sd is full"));
                                return;
                            }
                            // A single BitmapSaver instance is shared and created on first use,
                            // and its fields are overwritten for each save.
                            if (BitmapSaver.instance == null) {
                                BitmapSaver.instance = new BitmapSaver();
                            }
                            BitmapSaver saver = BitmapSaver.instance;
                            // stop a save that is still running before starting a new one
                            if (saver.executor != null) {
                                saver.shutdown();
                            }
                            // All of the saver's fields are set before the task is submitted,
                            // because SaveTask receives the saver itself and the single-thread
                            // executor may start it at once.
                            saver.executor = Executors.newFixedThreadPool(1);
                            saver.bitmap = imageBitmap;
                            saver.context = context;
                            saver.path = theSavedImagePath;
                            saver.format = r_format;
                            // The save listener is wrapped together with the context and the
                            // target path.
                            saver.listener = new ImageSaveUtil.SaveCallback(abc, context, theSavedImagePath);
                            saver.executor.submit(new BitmapSaver.SaveTask(saver));
                        }
                    }

                    @Override
                    public final void onCancel() {
                        // Cancelling the adjustment closes the activity without saving.
                        finish();
                    }
                });
                // The bar is added here, inside the load callback, so the editor appears only once
                // a bitmap exists.
                rootLayout.addView(adjustBar);

            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. False is returned for every key, so the event is never
        // reported as consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
