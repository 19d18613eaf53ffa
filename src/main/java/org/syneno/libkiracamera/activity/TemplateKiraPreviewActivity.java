/*
 * Shows a photo or a recorded video in a full-screen preview with back, save and share controls,
 * and sends the user on to share or follow-on screens. onCreate reads the intent extras (video
 * path, picture ratio, time-stamp settings, target activity names) and wires the buttons. onResume
 * builds a main-thread Handler, sizes the preview, and either loads the photo or schedules video
 * playback through a delayed background message. Saving goes through BitmapSaver, whose callback
 * starts the share screen named by an extra or returned by getShareActivityClass. The path field
 * decides everywhere whether the screen is in video or photo mode, while isStartOther and
 * keepbitmap record whether another screen was started and whether the bitmap must outlive
 * onDestroy.
 */
package org.syneno.libkiracamera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.galmerix.lib.bitmap.AsyncBitmapLoader;
import org.galmerix.lib.bitmap.BitmapLoadListener;
import org.galmerix.lib.bitmap.output.save.SaveDir;
import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.util.BitmapHolder;
import org.syneno.libkiracamera.util.BitmapSaver;

/**
 * The back and share destinations come from getNextActivityClass and getShareActivityClass. Both
 * return null in this class and are public, so a subclass can override them.
 */
public class TemplateKiraPreviewActivity extends BMFragmentActivityTemplate {

    /**
     * Request code passed to startActivityForResult when the saved photo is handed to the share
     * activity.
     */
    private static final int SHARE = 273;
    /**
     * Request code used both for the video share activity and for the photo selector started by
     * the editor button.
     */
    private static final int GALLERY = 272;
    /**
     * Pixel sizes are read once in onCreate and drive every preview size computed in onResume.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Holds the photo that is shown and saved. It is taken from BitmapHolder.sourceBitmap or from
     * the async loader, and it is recycled in onDestroy unless keepbitmap is set.
     */
    private Bitmap bitmap;
    private View saveButton;
    private ImageView previewImage;
    /**
     * Recreated on every onResume. Background threads post message codes to it so the view work
     * runs on the main thread.
     */
    private Handler handler;
    private View shareButton;
    /**
     * Fully qualified class name from the ShareActivity extra, resolved with Class.forName. When
     * it is null, getShareActivityClass is used instead.
     */
    private String shareActivityName;
    private String sharePath;
    View editorButton;
    /**
     * Class name taken from the ShareVideoActivity extra. It is only used when a video path is
     * present.
     */
    private String nextActivityName;
    private FrameLayout bottomTool;
    VideoView videoView;
    /**
     * Height in pixels of the video area. The width is derived from it in onResume according to
     * videoRadio.
     */
    private int videoHeight = 0;
    /**
     * From the videoradio extra. The value 0 gives a 9:16 width, and any other value gives 3:4.
     */
    private int videoRadio;
    /**
     * Video file path from the videopath extra. A non-null value puts the whole screen into video
     * mode.
     */
    String path;
    private Uri imageUri;
    /**
     * Set by the editor button so that onDestroy, triggered by the finish call there, leaves the
     * bitmap unrecycled.
     */
    boolean keepbitmap = false;
    /**
     * Read from the extra key spelled isFromAblum, exactly as the code writes it.
     */
    private boolean isFromAlbum = false;
    private String timeState;
    private String timeFormat;
    private PopupWindow popupWindow;
    private boolean isTimeOpen = false;
    private String timeText = "";
    /**
     * Becomes true once a share, selector or next screen is started. goBack then skips the popup
     * and video checks.
     */
    Boolean isStartOther = false;
    /**
     * Aspect ratio from the pic_ratio extra, defaulting to 1. The thresholds 1.7 and 1.3 pick the
     * layout and icon set.
     */
    private float pic_ratio = 1;
    private int notchH = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_stickerpreview);
        screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
        screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());

        // Every setting comes from the launching Intent. Missing strings stay null, and missing
        // numbers take the defaults given here.
        nextActivityName = getIntent().getStringExtra("ShareVideoActivity");
        shareActivityName = getIntent().getStringExtra("ShareActivity");
        isFromAlbum = getIntent().getBooleanExtra("isFromAblum", false);
        timeState = getIntent().getStringExtra("time_state");
        timeFormat = getIntent().getStringExtra("time_format");
        pic_ratio = getIntent().getFloatExtra("pic_ratio", 1.0f);
        Log.i("previewratio", "preview pic_ratio:" + pic_ratio);
        path = getIntent().getStringExtra("videopath");
        videoRadio = getIntent().getIntExtra("videoradio", 0);

        saveButton = findViewById(R.id.img_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndShare();
            }
        });
        findViewById(R.id.ly_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        shareButton = findViewById(R.id.ly_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndShare();
            }
        });
        editorButton = findViewById(R.id.img_editor);
        editorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from launching the selector again before
                // finish takes effect. keepbitmap keeps onDestroy from recycling the bitmap.
                editorButton.setEnabled(false);
                keepbitmap = true;
                // The selector is told that it came from the camera preview and which class
                // launched it.
                Intent intentActivity = new Intent(TemplateKiraPreviewActivity.this, TemplateKiraCameraPhotoSelectorActivity.class);
                intentActivity.putExtra("isFromCameraPreview", true);
                intentActivity.putExtra("whichActivity", TemplateKiraPreviewActivity.this.getClass().getName());
                startActivityForResult(intentActivity, GALLERY);
                isStartOther = true;
                finish();
            }
        });

        previewImage = (ImageView) findViewById(R.id.img_preview);
        videoView = (VideoView) findViewById(R.id.vv_main_vedio);
        bottomTool = (FrameLayout) findViewById(R.id.bottom_tool);

        // Example: with screenHeight 1920 and 50dp equal to 150px, (1920 - 150) * 3 / 4 = 1327
        // after integer division.
        videoHeight = (screenHeight - ScreenUtil.dip2px(getApplicationContext(), 50)) * 3 / 4;

        // Only the exact string "open" enables the time text. Null leaves isTimeOpen false.
        if (timeState != null) {
            if ("open".equals(timeState)) {
                isTimeOpen = true;
            } else {
                isTimeOpen = false;
            }
        }

        if (isTimeOpen) {
            // A missing format falls back to "1", which selects the yyyy-MM-dd pattern below.
            if (timeFormat == null) {
                timeFormat = "1";
            }
            String format = timeFormat;
            long time = System.currentTimeMillis();
            // All patterns use hh, a 12-hour clock, so the AM or PM suffix is appended separately.
            SimpleDateFormat mdyhmFormat = new SimpleDateFormat("MM-dd-yy hh:mm");
            SimpleDateFormat ymdhmFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
            SimpleDateFormat MdYhmFormat = new SimpleDateFormat("MM/dd/yy hh:mm");
            SimpleDateFormat MdyyhmFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm");
            SimpleDateFormat MDYhmFormat = new SimpleDateFormat("MM.dd.yyyy hh:mm");
            String am_pm;
            // Calendar.AM_PM is 0 for the morning, so that value gets " AM" and anything else gets
            // " PM".
            if (new GregorianCalendar().get(Calendar.AM_PM) == 0) {
                am_pm = " AM";
            } else {
                am_pm = " PM";
            }
            String mdy = mdyhmFormat.format(new Date(time)) + am_pm;
            String ymd = ymdhmFormat.format(new Date(time)) + am_pm;
            String MdY = MdYhmFormat.format(new Date(time)) + am_pm;
            String MdyY = MdyyhmFormat.format(new Date(time)) + am_pm;
            String MDY = MDYhmFormat.format(new Date(time)) + am_pm;

            // Integer.valueOf throws NumberFormatException for a non-numeric string. Numbers
            // outside 1 to 4 fall to the default month-first dash pattern. For example, "3" picks
            // MM/dd/yyyy.
            int type = Integer.valueOf(format);
            switch (type) {
                case 0:
                default:
                    timeText = mdy;
                    break;
                case 1:
                    timeText = ymd;
                    break;
                case 2:
                    timeText = MdY;
                    break;
                case 3:
                    timeText = MdyY;
                    break;
                case 4:
                    timeText = MDY;
                    break;
            }
        }

        // Video mode hides the editor button. Photo mode hides the VideoView.
        if (path != null) {
            editorButton.setVisibility(View.GONE);
        } else {
            videoView.setVisibility(View.GONE);
            // Below ratio 1.7 the black share and back icons, the save icon and the
            // camera_preview_text_filter text colour replace the layout defaults.
            if (pic_ratio < 1.7f) {
                Bitmap share = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn_share_black);
                Bitmap save = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn_save);
                Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.camera_btn_back_black);
                int colortext_cfg = getResources().getColor(R.color.camera_preview_text_filter);

                ((ImageView) findViewById(R.id.img_back)).setImageBitmap(back);
                ((TextView) findViewById(R.id.text_back)).setTextColor(colortext_cfg);
                ((ImageView) findViewById(R.id.img_save)).setImageBitmap(save);
                ((ImageView) findViewById(R.id.img_share)).setImageBitmap(share);
                ((TextView) findViewById(R.id.text_share)).setTextColor(colortext_cfg);
            }
        }
    }

    /**
     * Applies 26/31/26 dp bottom margins only for ratios above 1.3 and below 1.7. For example, 4:3
     * (1.33) gets them, while 1.0 or 1.78 leave the layout margins unchanged.
     */
    private void setButtonMargin() {
        if (pic_ratio < 1.7f) {
            if (pic_ratio <= 1.7d && pic_ratio > 1.3d) {
                ((FrameLayout.LayoutParams) findViewById(R.id.ly_back).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 26);
                ((FrameLayout.LayoutParams) findViewById(R.id.img_save).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 31);
                ((FrameLayout.LayoutParams) findViewById(R.id.ly_share).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 26);
            }
        }
    }

    /**
     * In video mode the file is announced to the media scanner and the activity named by
     * nextActivityName gets the raw path as "uri". In photo mode the bitmap is saved first and the
     * share screen starts from the save callback.
     */
    public void saveAndShare() {
        if (path != null) {
            String filePath = path;
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to index
                    // the file so that gallery apps can list it.
                    Uri uriFromFile = Uri.fromFile(file);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFromFile);
                    sendBroadcast(intent);
                }
            }
            try {
                // An unknown class name is only printed and nothing starts. The method still
                // returns, so photo saving is skipped.
                Intent mShareActivity = new Intent(this, Class.forName(nextActivityName));
                mShareActivity.putExtra("uri", path);
                startActivityForResult(mShareActivity, GALLERY);
                isStartOther = true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        // Saves the current bitmap as JPEG into SaveDir.DEFAULT. Sharing continues only from
        // onSaved.
        BitmapSaver.saveBitmap(getApplicationContext(), bitmap, SaveDir.DEFAULT, Bitmap.CompressFormat.JPEG, new BitmapSaver.SaveCallback() {
            @Override
            public void onSaved(String path, Uri uri) {
                // A null uri ends the flow silently, with no toast and no navigation.
                if (uri == null) {
                    return;
                }
                try {

                    Intent mShareActivity;
                    if (null == shareActivityName) {
                        mShareActivity = new Intent(TemplateKiraPreviewActivity.this, getShareActivityClass());
                    } else {
                        mShareActivity = new Intent(TemplateKiraPreviewActivity.this, Class.forName(shareActivityName));
                    }
                    // The share screen receives the content uri as a string, the saved file path,
                    // and the bitmap width in pixels.
                    mShareActivity.putExtra("uri", uri.toString());
                    mShareActivity.putExtra("keyShareBmpPath", path);
                    mShareActivity.putExtra("shareBmpWidth", bitmap.getWidth());

                    startActivityForResult(mShareActivity, SHARE);
                    isStartOther = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // A failed save only shows a toast, and the user stays on the preview.
                Toast.makeText(TemplateKiraPreviewActivity.this, R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Destination for back navigation and for the message-1 flow. It returns null here, so these
     * Intents get their target only from an override.
     */
    public Class getNextActivityClass(){
        return null;
    };

    /**
     * Used by saveAndShare when no ShareActivity extra was given. It returns null in this class.
     */
    public Class getShareActivityClass(){
        return null;
    };


    @Override
    public void onResume() {
        super.onResume();
        // 1: save and leave, 2 and 3: show the preview bitmap, 4: start video playback
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    // Video branch: a missing file ends the handling without leaving the screen.
                    // Otherwise the file is scanned and the next activity replaces this one with
                    // no transition.
                    if (path != null) {
                        isStartOther = true;
                        String filePath = path;
                        if (filePath != null) {
                            File file = new File(filePath);
                            if (!file.exists()) {
                                return;
                            }
                            Uri uriFromFile = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFromFile);
                            sendBroadcast(intent);
                        }
                        Intent intentActivity = new Intent(TemplateKiraPreviewActivity.this, getNextActivityClass());
                        intentActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intentActivity);
                        finish();
                        overridePendingTransition(0, 0);
                    } else {
                        // Photo branch: after a successful save it shows the done toast and
                        // replaces this screen with the next activity.
                        BitmapSaver.saveBitmap(getApplicationContext(), bitmap, SaveDir.DEFAULT, Bitmap.CompressFormat.JPEG, new BitmapSaver.SaveCallback() {
                            @Override
                            public void onSaved(String path, Uri uri) {
                                sharePath = path;
                                isStartOther = true;
                                // Qualified with the activity name because the callback's own path
                                // parameter shadows the field.
                                String filePath = TemplateKiraPreviewActivity.this.path;
                                if (filePath != null) {
                                    File file = new File(filePath);
                                    if (!file.exists()) {
                                        return;
                                    }
                                    Uri uriFromFile = Uri.fromFile(file);
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriFromFile);
                                    TemplateKiraPreviewActivity.this.sendBroadcast(intent);
                                }
                                Toast.makeText(TemplateKiraPreviewActivity.this, R.string.preview_save_done, Toast.LENGTH_SHORT).show();
                                Intent intentActivity = new Intent(TemplateKiraPreviewActivity.this, getNextActivityClass());
                                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                startActivity(intentActivity);

                                finish();
                                overridePendingTransition(0, 0);
                            }

                            @Override
                            public void onError(Exception e) {
                                // On failure the bitmap is recycled and cleared. No toast is shown
                                // and the screen stays open.
                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                        });
                    }
                } else if (msg.what == 2) {
                    // Message 2 assigns the field even when it is null, which clears the preview.
                    Bitmap bitmap = TemplateKiraPreviewActivity.this.bitmap;
                    previewImage.setImageBitmap(bitmap);
                } else if (msg.what == 3) {
                    // Message 3 is sent by loadPreviewBitmap and only shows a non-null bitmap.
                    if (bitmap != null) {
                        previewImage.setImageBitmap(bitmap);
                    }
                }else if (msg.what == 4){
                    // Message 4 starts playback. The MediaController is bound to the view as its
                    // player, but setMediaController(null) leaves the view with no on-screen
                    // controller.
                    videoView.setVideoPath(path);
                    MediaController mc = new MediaController(TemplateKiraPreviewActivity.this);
                    videoView.setMediaController(null);
                    mc.setMediaPlayer(videoView);
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer arg0) {
                            // Playback starts as soon as the player is prepared and loops
                            // afterwards.
                            arg0.start();
                            arg0.setLooping(true);
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            // On completion the same path is reloaded and restarted.
                            videoView.setVideoPath(path);
                            videoView.start();
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            Log.d("previewvideo", "video view ERROr:" + i + "   extra:" + i1);
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog and does not call the completion listener.
                            return true;
                        }
                    });
                }
            }
        };

        if (path == null) {
            if (isFromAlbum) {
                // Album photos at ratio 1.7 or above fill the screen. Smaller ratios get a 4:3
                // box, for example 1080 wide by 1440 high, with FIT_CENTER and fixed 26/14/26 dp
                // button margins.
                if (pic_ratio >= 1.7f) {
                    previewImage.getLayoutParams().width = screenWidth;
                    previewImage.getLayoutParams().height = screenHeight;
                    loadPreviewBitmap();
                    setButtonMargin();
                } else {
                    previewImage.getLayoutParams().width = screenWidth;
                    previewImage.getLayoutParams().height = screenWidth * 4 / 3;
                    previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    loadPreviewBitmap();
                    ((FrameLayout.LayoutParams) findViewById(R.id.ly_back).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 26);
                    ((FrameLayout.LayoutParams) findViewById(R.id.img_save).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 14);
                    ((FrameLayout.LayoutParams) findViewById(R.id.ly_share).getLayoutParams()).bottomMargin = ScreenUtil.dip2px(TemplateKiraPreviewActivity.this, 26);
                }
            } else {
                if (pic_ratio >= 1.7f) {
                    previewImage.getLayoutParams().width = screenWidth;
                    previewImage.getLayoutParams().height = screenHeight;
                } else if (pic_ratio >= 1.3) {
                    previewImage.getLayoutParams().width = screenWidth;
                    previewImage.getLayoutParams().height = screenWidth * 4 / 3;
                } else if (pic_ratio >= 1.0f) {
                    previewImage.getLayoutParams().width = screenWidth;
                    previewImage.getLayoutParams().height = screenWidth;
                    ((FrameLayout.LayoutParams) previewImage.getLayoutParams()).topMargin = (screenHeight - screenWidth - ScreenUtil.dip2px(this, 130)) / 2;
                }
                loadPreviewBitmap();
                setButtonMargin();
            }
        } else {
            // Example with videoHeight 1327: 9:16 gives 1327 * 9 / 16 = 746 and 3:4 gives 995,
            // both after integer division.
            if (videoRadio == 0) {
                videoView.getLayoutParams().width = videoHeight * 9 / 16;
            } else {
                videoView.getLayoutParams().width = videoHeight * 3 / 4;
            }
            videoView.getLayoutParams().height = videoHeight;
            // Waits 500 ms off the main thread before posting message 4. The Handler was created
            // in onResume, so the playback setup still runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        handler.sendEmptyMessage(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void loadPreviewBitmap() {
        // Clears the old image first, so a stale or recycled bitmap is never drawn while the new
        // one loads.
        previewImage.setImageBitmap(null);
        if (imageUri != null) {
            // Decodes imageUri asynchronously with a size bound of three quarters of the screen
            // height, for example 1440 on a 1920px screen. Null or recycled results are ignored.
            AsyncBitmapLoader.loadBitmap(this, imageUri, (int) (ScreenUtil.getScreenHeight(this) * 3 / 4f), new BitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap b) {
                    if (b != null && !b.isRecycled()) {
                        bitmap = b;
                        previewImage.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            // Otherwise it takes the shared BitmapHolder bitmap and shows it through message 3
            // after a 500 ms delay. A null or recycled holder leaves the preview empty.
            bitmap = BitmapHolder.sourceBitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The message is sent even when the sleep is interrupted.
                        handler.sendEmptyMessage(3);

                    }
                }).start();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the bitmap from the ImageView before recycling, so the view never draws a
        // recycled bitmap.
        previewImage.setImageBitmap(null);
        // Recycles and clears the shared holder bitmap whatever keepbitmap says. The field bitmap
        // may be the same object, and its isRecycled check then prevents a second recycle.
        if (BitmapHolder.sourceBitmap != null && !BitmapHolder.sourceBitmap.isRecycled()) {
            BitmapHolder.sourceBitmap.recycle();
            BitmapHolder.sourceBitmap = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            if (!keepbitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to goBack and consumed. Other keys return false without calling the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Every path except dismissing a showing popup replaces this screen with getNextActivityClass,
     * using no animation and no transition.
     */
    public void goBack() {
        if (imageUri != null) {
            previewImage.setImageBitmap(null);
            Intent intentActivity = new Intent(this, getNextActivityClass());
            intentActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intentActivity);
            finish();
            overridePendingTransition(0, 0);
        } else {
            // Only while no other screen has been started does a showing popup get dismissed first
            // and a playing video get paused before leaving.
            if (!isStartOther) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                } else {
                    previewImage.setImageBitmap(null);
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    }
                    Intent intentActivity = new Intent(this, getNextActivityClass());
                    intentActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intentActivity);
                    finish();
                    overridePendingTransition(0, 0);
                }
            } else {
                previewImage.setImageBitmap(null);
                Intent intentActivity = new Intent(this, getNextActivityClass());
                intentActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentActivity);
                finish();
                overridePendingTransition(0, 0);
            }

        }
    }


}
