/*
 * Shows a camera-style screen that animates twinkling, rotating stars over a still bitmap taken
 * from BitmapHolder, and saves the result as a photo or records it as a short video. onCreate
 * sizes the layout from the bitmap's aspect ratio and wires the listener classes of this package.
 * onResume resets the highlight detector, rebuilds the filter chain and starts RenderLoop. Every
 * 33 ms that loop finds highlights, rotates and blinks the star overlay, and refreshes the
 * renderer. Many fields are package-visible because those listeners and tasks read and write them,
 * often from background threads. messageHandler brings that work back to the creating thread
 * through numeric message codes.
 */
package org.syneno.libkiracamera.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.bitmap.output.save.SaveDir;
import org.galmerix.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.Border.BorderConfig;
import org.syneno.libkiracamera.Border.data.FrameBorderDataSource;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.camera.CameraPreview;
import org.syneno.libkiracamera.render.CameraCapture;
import org.syneno.libkiracamera.render.FilterChainRenderer;
import org.syneno.libkiracamera.render.PreviewRenderer;
import org.syneno.libkiracamera.render.SetBitmapTask;
import org.syneno.libkiracamera.util.AppContextHolder;
import org.syneno.libkiracamera.util.BitmapHolder;
import org.syneno.libkiracamera.util.BitmapSaver;
import org.syneno.libkiracamera.util.HighlightDetector;
import org.syneno.libkiracamera.util.ImageCache;
import org.syneno.libkiracamera.util.ImageFileStore;
import org.syneno.libkiracamera.view.RectOnCamera;
import org.syneno.libkiracamera.view.StarSwitchView;
import org.syneno.libkiracamera.view.circleProgress.CircleTimer;
import org.syneno.libkiracamera.view.circleProgress.CircularProgressView;
import org.syneno.libkiracamera.view.countdowntimer.CountDownTimerView;
import org.syneno.libkiracamera.view.countdowntimer.ShowMessage;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;
import org.syneno.libkiracamera.watermark.overlay.BeautyFilterSource;
import org.syneno.libkiracamera.widget.filterbar.FilterBarThemePreviewView;
import org.syneno.libkiracamera.widget.filterbar.FilterBarView;

/**
 * Turn photo into kirakira picture
 */
public class TemplateKiraPicVideoActivity extends BMFragmentActivityTemplate implements RectOnCamera.AutoFocusListener{

    /**
     * This static photo-request flag is set by the shutter, the save button, the timer and message
     * 26728. Because it is static, it is shared across activity instances.
     */
    public static boolean takePhotoRequested;
    /**
     * Set true in onPause and false in onDestroy.
     */
    public static boolean paused;

    /**
     * Star sprites are loaded from assets at the end of onCreate. renderFrame hands them to the
     * overlay filter when it creates that filter.
     */
    Bitmap starNormalBitmap;
    Bitmap starYellowBitmap;
    Bitmap starRedBitmap;
    Bitmap starGreenBitmap;
    Bitmap starBlueBitmap;

    /**
     * Owns the GL surface, renderer, filter chain and recorder. Drawing, refreshing and recording
     * calls all go through it.
     */
    CameraCapture cameraController;

    /** The camera to be used for picture related features. */
    CameraPreview cameraHolder;

    /**
     * The preview surface (uses GLSurfaceView).
     */
    private GLSurfaceView previewView;
    private FilterBarView filterBar;
    private Dialog dialog;

    private ImageView frameView;
    private LinearLayout bottomTool;

    private ShowMessage messageView;

    private CountDownTimerView countDownView;

    CircleTimer circleTimer;

    private int screenWidth;
    private int screenHeight;

    private ImageView frameTopView;

    String flashMode;

    private ImageCache configHolder;

    CircularProgressView captureButton;

    /**
     * recordElapsed and lastTickTime together form the recording clock. Each pass of
     * recordLoopRunnable adds the time since lastTickTime, so both must be reset together before a
     * recording starts.
     */
    long recordElapsed;
    long lastTickTime;
    private long nowTime;
    /**
     * Single-thread executor created in onCreate. recordLoopRunnable submits recordTimerRunnable
     * to it, so it must exist before any recording.
     */
    private ExecutorService executor;

    private Bitmap currentBitmap;

    /**
     * Size of the picture area computed in onCreate. toggleRecording rounds both values down to
     * even numbers before starting the recorder, and RecordCompleteTask passes them to the video
     * preview.
     */
    int surfaceWidth;
    int surfaceHeight;

    private int smallMargin;
    private int shutterSize;
    private int filterBarOffset;

    private RectOnCamera focusView;

    private BeautyFilterSource overlayFilter;

    private StarSwitchView starSwitch;

    private int cameraHeight;

    private PresetGpuFilter specialFilter;

    String videoPath;
    File videoFile;

    private Uri outputUri;

    private List<float[]> starPoints;//Bitmap的高光点列表

    /**
     * The still image the stars are drawn over. It is taken from BitmapHolder.sourceBitmap and
     * scanned by HighlightDetector for star positions.
     */
    private Bitmap sourceBitmap;

    private Bitmap backIcon;

    FilterBarThemePreviewView themePreview;

    private RelativeLayout mainLayout;

    private ImageView backButton;
    private ImageView filterButton;
    private View saveButton;

    /**
     * Colour filter chosen by the user. rebuildFilterChain adds it before or after overlayFilter
     * depending on isSpecialFilter.
     */
    protected GPUImageFilter filter;
    protected GPUFilterType currentFilterType;

    /** General on screen ui. */
    protected FrameLayout toolbarLayout;
    protected FrameLayout toolbarContainer;

    /** The thumbnail to display as currently previewing.*/
    protected Bitmap previewSample;

    protected int shutterPanelHeight;

    protected BorderConfig borderConfig;

    protected String filterName;

    public boolean captureFlag = false;

    /**
     * When true, filter must be a PresetGpuFilter, because rebuildFilterChain casts it.
     */
    boolean isSpecialFilter = false;

    protected boolean saving = false;

    protected float timerSeconds = 0.0f;

    protected int pictureCount = 1;
    protected int pictureIndex = 0;

    /**
     * frameBuffers, filterTypes and frameFlags are cleared in onPause and by messages 22359 and
     * 22873.
     */
    protected List<byte[]> frameBuffers = new ArrayList<>();
    protected List<GPUFilterType> filterTypes = new ArrayList<>();
    protected List<Boolean> frameFlags = new ArrayList<>();

    protected boolean themeShown = false;

    protected int animDuration = 300;

    protected int selectedFilterIndex = 0;

    /** The video recording record mode. */
    protected int recordMode = 0;

    boolean focusing = false;

    /** The index of the current theme. */
    int themeIndex = 0;

    boolean filterApplied = false;

    private int previousThemeIndex = -1;

    GPUImageFilter baseFilter = null;

    int frameCount = 0;

    private boolean pausedFlag = false;
    private boolean destroyed = false;
    private boolean released = false;

    private List<Boolean> recordingFlags = new ArrayList<>();

    private int offSet = 0;

    private float aspectRatio = 1.7777778f;

    private int width = 0;
    private int height = 0;

    /** The camera flash mode. */
    boolean torchEnabled = false;

    /** If the front facing camera is active. */
    private boolean isFrontCamera = false;

    /**
     * StarSwitchListener sets this flag. renderFrame clears it and recomputes starPoints from
     * sourceBitmap.
     */
    boolean needsRefresh = false;//Bitmap必须重新刷新一次，此值为true

    /**
     * renderFrame flips this between 0 and 1 on every tick, so the blink check runs only on every
     * second tick.
     */
    private int toggleState = 0;

    /**
     * Time of the last mixCoef swap. Swaps are always more than 250 ms apart.
     */
    private long lastAnimTime = 0;

    /**
     * Start of the current star rotation. A value of 0 makes the next renderFrame begin a new turn
     * at angle 0.
     */
    private long startTime = 0;
    private long currentTime = 0;

    private int rotationAngle = 0;//Bitmap的提转角度,360→0

    /**
     * With a value of 8, one full turn takes 8 × 6000 = 48000 ms.
     */
    private int speedFactor = 8;//旋转的速度，值越小旋转的越快

    private int animateFlag = 0;

    /**
     * Filters in the current chain. rebuildFilterChain clears this list and refills it on every
     * call.
     */
    private List<GPUImageFilter> filterList = new ArrayList<>();

    private FilterChainRenderer filterGroup = new FilterChainRenderer(filterList);

    /** The currently selected filter index. */
    private int filterMode = 0;

    private int borderType = FrameBorderDataSource.RatioType.FOUR_THREE;
    private int borderStyle = FrameBorderDataSource.RatioType.FOUR_THREE;
    private int borderColor = BorderConfig.BorderType.DEFAULT;

    boolean recordCancelled = false;

    private List<int[]> listInt = new ArrayList<>();

    private int currentIndex = 0;
    private int cropWidth = 0;

    private int frameIndex = 0;

    private Handler mUIHandler = new Handler();

    private boolean needApplyWarp = false;
    private boolean loaded = false;
    private boolean cancelled = false;
    private boolean ready = false;

    private ArrayList<Bitmap> bmList = new ArrayList<Bitmap>();
    private ArrayList<String> indexs = new ArrayList<String>();

    private int zoomlevel = 1;

    /**
     * Longest recording in ms. It is also the capture button's progress total and the limit at
     * which both record loops stop.
     */
    private long maxRecordMillis = 4000;
    /**
     * Step of recordTimerRunnable's counter, so a full 4000 ms recording takes about 41 steps.
     */
    private long tickMillis = 100;

    /**
     * True while a press is held or a recording runs. LongPressRunnable, the touch listener and
     * both record loops read or clear it from different threads.
     */
    boolean isRecording = false;
    /**
     * True only after toggleRecording has started the recorder and startRecording reported
     * success.
     */
    boolean recordStarted = false;

    /**
     * Set in onCreate on API 18 and newer. Without it, a press never starts the long-press
     * recording.
     */
    boolean supportsPlayback = false;

    private boolean isImageCapture = false;

    boolean recordCompleted = false;

    /**
     * When set, the next renderFrame clears it and starts a StartRecordTask thread.
     */
    private boolean needsCapture = false;

    private boolean isResumed = false;

    /**
     * Bound to the looper of the thread that built the activity. It turns numeric codes sent from
     * background threads into UI work, and codes not listed below fall through to the default
     * case.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 14720:
                    Toast.makeText(TemplateKiraPicVideoActivity.this, R.string.no_fitsize_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                // On a crop failure, the working bitmap is freed before the error toast and the
                // dialog is dismissed.
                case 22102:
                    recycleBitmap(currentBitmap);
                    Toast.makeText(getApplication(), "Crop Bitmap failure",
                            Toast.LENGTH_LONG).show();
                    dismissProcessDialog();
                    break;
                // Rendering switches to on-demand, and the frame lists are cleared on a helper
                // thread. That thread then sends 25700, which in turn sends 25443 to save
                // currentBitmap.
                case 22359:
                    previewView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    circleTimer.setVisibility(View.INVISIBLE);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("LibStickerCamera", "total:" + Runtime.getRuntime().totalMemory() + " NativeAlloc:" + Debug.getNativeHeapAllocatedSize() / 1024);
                            frameBuffers.size();
                            recordingFlags.clear();
                            frameBuffers.clear();
                            filterTypes.clear();
                            frameFlags.clear();
                            messageHandler.sendEmptyMessage(25700);
                        }
                    }).start();
                    break;
                // Draws the next animated frame and restarts the preview. A timerSeconds of 0
                // re-enables the shutter, while 2 or 4 restarts the circle timer for that many
                // seconds.
                case 22616:
                    setFrameBackground(TemplateKiraPicVideoActivity.this, borderConfig.indexType, frameIndex + 1);
                    cameraHolder.camera.startPreview();
                    if (timerSeconds == 0.0f) {
                        captureButton.setEnabled(true);
                    } else if (timerSeconds == 2.0f) {
                        circleTimer.startTimer(2.0f);
                    } else if (timerSeconds == 4.0f) {
                        circleTimer.startTimer(4.0f);
                    }
                    break;
                // Releases the camera, ends saving, drops currentBitmap and the frame lists, and
                // closes the dialog.
                case 22873:
                    cameraHolder.releaseCamera();
                    saving = false;
                    Log.i("LibStickerCamera", "total:" + Runtime.getRuntime().totalMemory() + " NativeAlloc:" + Debug.getNativeHeapAllocatedSize() / 1024);
                    currentBitmap = null;
                    filterTypes.clear();
                    frameFlags.clear();
                    dismissProcessDialog();
                    System.gc();
                    break;
                // Frees currentBitmap, returns rendering to continuous mode and restarts the
                // camera preview. If no camera is held, a failure toast is shown instead.
                case 24672:
                    dismissProcessDialog();
                    recycleBitmap(currentBitmap);
                    previewView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    saving = false;
                    if(cameraHolder != null && cameraHolder.camera != null){
                        cameraHolder.camera.startPreview();
                    }else{
                        Toast.makeText(getApplication(), "Camera Instance Failure",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Does the same recovery as 24672 with a save-failure toast added. saveAndShare
                // sends this code when a save call throws IOException.
                case 24929:
                    dismissProcessDialog();
                    recycleBitmap(currentBitmap);
                    Toast.makeText(getApplication(), "Saved Failure",
                            Toast.LENGTH_LONG).show();
                    previewView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    saving = false;
                    if(cameraHolder != null && cameraHolder.camera != null){
                        cameraHolder.camera.startPreview();
                    }else{
                        Toast.makeText(getApplication(), "Camera Instance Failure",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Saves currentBitmap when it still exists and is not recycled; otherwise it falls
                // back to 24672.
                case 25443:
                    if(currentBitmap != null && !currentBitmap.isRecycled()){
                        saveAndShare(currentBitmap);
                    } else {
                        messageHandler.sendEmptyMessage(24672);
                    }
                    break;
                case 25700:
                    messageHandler.sendEmptyMessage(25443);
                    break;
                // When recording starts, the button shows video mode. It grows from 1 to 1.4
                // unless the theme bar is open, in which case toggleFilterBars runs instead.
                case 25957:
                    captureButton.setVideo(true);
                    if (themeShown) {
                        toggleFilterBars(true);
                    }else{
                        animateCaptureButton(1f, 1.4f,0);
                    }
                    break;
                // When recording ends, video mode is turned off and the button shrinks back from
                // 1.4 to 1.
                case 26214:
                    captureButton.setVideo(false);
                    animateCaptureButton( 1.4f,1f,0);
                    break;
                // Sent by delayedShutter after its 500 ms wait.
                case 26728:
                    takePhotoRequested = true;
                    break;
                case 26985:
                    cameraController.refresh();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on its own thread so the 500 ms sleep does not block the UI thread. An interrupt skips
     * the photo request entirely.
     */
    Runnable delayedShutter = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(500);
                messageHandler.sendEmptyMessage(26728);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private boolean idle = false;
    /**
     * needsLayout is set when the theme bar opens. toggleFilterBars animates only while it is set
     * and then clears it, so one close animation plays per opening.
     */
    boolean needsLayout = false;
    /**
     * True once recordTimerRunnable has counted past 1000 ms. The touch listener uses it to decide
     * how a release ends a recording.
     */
    boolean longRecording = false;

    /**
     * Runs on executor and counts recording time in tickMillis sleeps until the maximum is passed
     * or isRecording is cleared. It then decides whether the clip is kept.
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("lucatest", "recordRunnable run");
            longRecording = false;
            long minRecordMillis = 1000L;
            long counter = 0l;
            // With the defaults, the counter stops at 4100, the first value past 4000. It stops
            // earlier when a release or recordLoopRunnable clears isRecording.
            while (counter <= maxRecordMillis && isRecording){
                long socket = System.currentTimeMillis();
                long nowtime = System.currentTimeMillis();
                // Both time readings are taken back to back, so each sleep is close to the full
                // tickMillis.
                if (tickMillis - (nowtime - socket) > 0) {
                    try {
                        Thread.sleep(tickMillis - (nowtime - socket));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                counter += tickMillis;
                // With 100 ms steps, longRecording turns true on the eleventh step, when the
                // counter reaches 1100.
                if (counter > minRecordMillis) {
                    longRecording = true;
                }
            }
            Log.d("lucatest", "recordRunnable run 2");
            // A clip shorter than 1000 ms, for example one released after five steps with a
            // counter of 500, is stopped with stopRecording(true). Its file is then deleted
            // through deleteMediaFile, and a too-short toast is shown on the UI thread.
            if(counter < minRecordMillis){
                Log.d("lucatest", "recordRunnable run 3");
                longRecording = false;
                recordStarted = false;
                captureButton.setProcess(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cameraController.stopRecording(true);
                        deleteMediaFile(TemplateKiraPicVideoActivity.this, videoPath);
                        Toast.makeText(TemplateKiraPicVideoActivity.this, "Recording time is too short!", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Log.d("lucatest", "recordRunnable run 4");
                longRecording = true;
                // RecordCompleteTask runs only if the recorder actually started.
                if(recordStarted){
                    runOnUiThread(new RecordCompleteTask(TemplateKiraPicVideoActivity.this));
                }
            }
        }
    };

    /**
     * Hands recordTimerRunnable to the executor, then loops without sleeping. Each pass adds real
     * elapsed time to recordElapsed until maxRecordMillis is reached, at which point it clears
     * isRecording, which also ends the timer loop.
     */
    Runnable recordLoopRunnable = new Runnable() {
        @Override
        public void run() {
            executor.execute(recordTimerRunnable);
            boolean go = true;
            while (go) {
                nowTime = System.currentTimeMillis();
                recordElapsed += (nowTime - lastTickTime);
                lastTickTime = nowTime;
                // Starting from recordElapsed 0, the loop ends once 4000 ms of wall time have
                // passed since lastTickTime was last set.
                if (recordElapsed >= maxRecordMillis) {
                    isRecording = false;
                    messageHandler.removeCallbacks(recordLoopRunnable);
                    go = false;
                }
            }
        }
    };

    /**
     * Set when toggleRecording, called during a recording, opens the video preview.
     */
    boolean navigatedToVideo = false;
    /**
     * Passed to the video preview screen as the "videoradio" extra.
     */
    int videoRatio = 0;
    /**
     * True when the picture does not fill the screen. Controls then switch to dark icons and text,
     * and the theme bar uses a white background.
     */
    boolean lightBackground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_starlightpicvideo);
        Log.i("lucarefresh", "onCreate  id:" + Thread.currentThread().getId());
        // Stops before any view or field below is set when the camera cannot be opened.
        if(!canOpenCamera()){
            Toast.makeText(this, "Please open your camera permissions", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Recording is allowed only on API 18 and newer, and the touch listener checks this flag.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            supportsPlayback = true;
        }
        // Without a live bitmap in BitmapHolder there is nothing to draw on, so the activity
        // closes.
        sourceBitmap = BitmapHolder.sourceBitmap;
        if(sourceBitmap == null || sourceBitmap.isRecycled()){
            finish();
            return;
        }
        // These stored sizes are what renderFrame passes to the overlay with each set of star
        // points.
        BitmapHolder.width = sourceBitmap.getWidth();
        BitmapHolder.height = sourceBitmap.getHeight();

        AppContextHolder.context = getApplicationContext();
        Log.i("LibStickerCamera", "屏幕宽：" + ScreenUtil.getScreenWidth(this) + " 屏幕高:" + ScreenUtil.getScreenHeight(this));

        focusView = (RectOnCamera) findViewById(R.id.rectOnCamera);
        focusView.setIAutoFocus(this);

        Log.i("LibStickerCamera", "camera init total1:" + Runtime.getRuntime().totalMemory());

        starSwitch = (StarSwitchView )findViewById(R.id.starswitchview_id);
        starSwitch.setOnStarSwitchViewListener(new StarSwitchListener(this));
        starSwitch.setDefaultProgress(0.5f);


        backIcon = loadResourceBitmap(R.drawable.img_camera_back_black);

        saveButton = findViewById(R.id.img_save);
        saveButton.setOnClickListener(new SaveClickListener(this));

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new BackClickListener(this));

        filterButton = (ImageView) findViewById(R.id.img_filter);
        filterButton.setOnClickListener(new FilterClickListener(this));

        toolbarLayout = (FrameLayout) findViewById(R.id.toolbar);

        screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
        screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());

        previewView = (GLSurfaceView) findViewById(R.id.camera_preview);
        cameraController = new CameraCapture(getApplicationContext());
        cameraController.setSurfaceView(previewView, Boolean.FALSE);
        cameraController.setScaleMode(CameraCapture.ScaleMode.FILL);
        // hand the source bitmap to the renderer
        CameraCapture capture = cameraController;
        Bitmap bitmap = this.sourceBitmap;
        PreviewRenderer renderer = capture.renderer;
        if (bitmap != null && !bitmap.isRecycled()) {
            renderer.runOnDraw(new SetBitmapTask(renderer, bitmap));
        } else {
            renderer.deleteImage();
        }
        capture.refresh();
        capture.bitmap = bitmap;
        cameraController.recordListener = new CameraStateListener(this);
        cameraController.captureListener = new PreviewFrameListener(this);
        // Created before any recording can start, because recordLoopRunnable submits
        // recordTimerRunnable to it.
        executor = Executors.newSingleThreadExecutor();

        captureButton = (CircularProgressView) findViewById(R.id.mCapture);
        // The progress total equals maxRecordMillis, 4000 by default.
        captureButton.setTotal((int) maxRecordMillis);
        captureButton.setmNormalColor(0x33FFFFFF);
        captureButton.setmSecondColor(Color.WHITE);
        captureButton.setmVideoProcessColor(0xFFF67B92);
        captureButton.setOnTouchListener(new CaptureTouchListener(this));
        bottomTool = (LinearLayout) findViewById(R.id.bottom_tool);
        previewSample = BitmapFactory.decodeResource(getResources(), R.drawable.camera_filter_sample);

        circleTimer = (CircleTimer) findViewById(R.id.circleTimer);
        circleTimer.setCircleTimerOver(new TimerOverListener(this));


        toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);


        countDownView = (CountDownTimerView) findViewById(R.id.countDownView);
        countDownView.setFinishLintener(new CountDownFinishListener(this));
        messageView = (ShowMessage) findViewById(R.id.show_message);

        filterBar = null;

        // The screen is split so the bottom quarter is the shutter panel and the top three
        // quarters are the camera content. On a 1920 px screen, that gives 480 and 1440.
        shutterPanelHeight = ScreenUtil.getScreenHeight(this)/4;
        cameraHeight = shutterPanelHeight*3;

        View content= findViewById(R.id.camera_content);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams)content.getLayoutParams();
        params.width = screenWidth;
        params.height = shutterPanelHeight*3;
        content.setLayoutParams(params);

        FrameLayout.LayoutParams params1 =
                (FrameLayout.LayoutParams)bottomTool.getLayoutParams();
        params1.height = shutterPanelHeight;
        bottomTool.setLayoutParams(params1);


        FrameLayout mBottomLayout = (FrameLayout) findViewById(R.id.ly_shutter_container);
        FrameLayout.LayoutParams mMenuParams = (FrameLayout.LayoutParams) mBottomLayout.getLayoutParams();
        mMenuParams.height = shutterPanelHeight;
        mBottomLayout.setLayoutParams(mMenuParams);
        // The source's height-to-width ratio picks the layout. A ratio above 1 is portrait: a
        // ratio between 1.76 and 1.78 is treated as 16:9 and fills the screen, while other
        // portraits fit the height above the shutter panel. Landscape and square sources fill the
        // width and are centred vertically.
        float scale = 1.0f * BitmapHolder.sourceBitmap.getHeight() / BitmapHolder.sourceBitmap.getWidth();

        mainLayout = (RelativeLayout) findViewById(R.id.ly_main);
        if(scale > 1.00f){
            if(scale > 1.76 && scale < 1.78){//屏幕宽高比例为 16/9
                mainLayout.getLayoutParams().width = screenWidth;
                mainLayout.getLayoutParams().height = screenHeight;
                lightBackground = false;
                lightBackground = false;
                /***截取相片宽度***/
                surfaceWidth = screenWidth;
                surfaceHeight = screenHeight;
            }else{
                // For a 3:4 portrait, with a scale of 1.333 on a 1080 × 1920 screen, the area is
                // 1920 − 480 = 1440 high and 1440 / 1.333 = 1080 wide.
                mainLayout.getLayoutParams().width = (int)(1.0f *(screenHeight - shutterPanelHeight) / scale);
                mainLayout.getLayoutParams().height = (screenHeight - shutterPanelHeight);
                lightBackground = true;
                applyLightControls();
                /***截取相片宽度***/
                surfaceWidth = (int)(1.0f *(screenHeight - shutterPanelHeight) / scale);
                surfaceHeight = (screenHeight - shutterPanelHeight);
            }
        }else{
            mainLayout.getLayoutParams().width = screenWidth;
            mainLayout.getLayoutParams().height = (int)(screenWidth * (1.0f*BitmapHolder.sourceBitmap.getHeight() / BitmapHolder.sourceBitmap.getWidth()));
            // offset is the height left after the picture and shutter panel, and half of it
            // becomes the top margin. For a 4:3 landscape on 1080 × 1920, the picture is 810 high,
            // so offset is 630 and the margin is 315.
            float offset = (screenHeight  - (int)(screenWidth * (1.0f*BitmapHolder.sourceBitmap.getHeight() / BitmapHolder.sourceBitmap.getWidth())) - shutterPanelHeight);
            ((FrameLayout.LayoutParams) mainLayout.getLayoutParams()).topMargin = (int)(offset * 0.5f);
            lightBackground = true;
            applyLightControls();
            /***截取相片宽度***/
            surfaceWidth = screenWidth;
            surfaceHeight = (int)(screenWidth * (1.0f*BitmapHolder.sourceBitmap.getHeight() / BitmapHolder.sourceBitmap.getWidth()));
        }

        focusView.getLayoutParams().width = screenWidth;
        // The focus view always gets a 3:4 shape across the full width, whatever the picture's
        // shape.
        focusView.getLayoutParams().height = (int)(screenWidth * 4.0f / 3.0f);

        smallMargin = ScreenUtil.dip2px(this, 120f);
        shutterSize = shutterPanelHeight;
        filterBarOffset = shutterSize + ScreenUtil.dip2px(this, 50f);

        // A launch with ACTION_IMAGE_CAPTURE turns on image-capture mode and keeps the caller's
        // EXTRA_OUTPUT uri. Any other action, or none, turns it off.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)){
                isImageCapture = true;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
                }
            } else {
                isImageCapture = false;
            }
        } else {
            isImageCapture = false;
        }

        // Sprites are loaded last, and renderFrame reads them once onResume starts the render
        // loop.
        starNormalBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starNormal.png");
        starYellowBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starYellow.png");
        starRedBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starRed.png");
        starGreenBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starGreen.png");
        starBlueBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starBlue.png");
    }

    /**
     * Probes access by opening the default camera and writing its own parameters back to it. Any
     * exception means false. The camera is released whenever it opened, so it is free for the real
     * preview.
     */
    private static boolean canOpenCamera() {
        boolean canOpen = false;
        Camera camera = null;
        try          {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
            canOpen = true;
        } catch            (Exception e)          {

        }
        if (null != camera)            camera.release();
        return canOpen;
    }

    /**
     * Re-enables the save, filter and back buttons. It is called in onResume, after a save
     * finishes or fails, and after a recording completes.
     */
    final void enableToolbar() {
        saveButton.setEnabled(true);
        filterButton.setEnabled(true);
        backButton.setEnabled(true);
    }

    /**
     * Toggles the toolbar.
     * @param visible Visible or not.
     */
    final void setToolbarVisible(final boolean visible) {
        if(!visible){
            ((View)findViewById(R.id.ly_back)).setVisibility(View.INVISIBLE);
            ((View)findViewById(R.id.ly_filter)).setVisibility(View.INVISIBLE);
            ((View)saveButton).setVisibility(View.INVISIBLE);
        } else {
            ((View)findViewById(R.id.ly_back)).setVisibility(View.VISIBLE);
            ((View)findViewById(R.id.ly_filter)).setVisibility(View.VISIBLE);
            ((View)saveButton).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the back icon and labels to black for a light background. It needs backButton and
     * backIcon already set, which onCreate does before calling it.
     */
    private void applyLightControls() {
        lightBackground = true;
        backButton.setImageBitmap(backIcon);
        ((TextView) findViewById(R.id.text_back)).setTextColor(Color.BLACK);
        ((TextView) findViewById(R.id.text_filter)).setTextColor(Color.BLACK);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Closes whichever bar is open by sliding it down by shutterPanelHeight and animating the
     * shutter up from 0.6 scale. The shutter ends at 1.2 when visible is true, or 1 otherwise.
     * Nothing happens unless needsLayout was set by opening a bar.
     */
    final void toggleFilterBars(boolean visible) {
        if (filterBar != null && needsLayout) {
            needsLayout = false;
            animateTranslationY(filterBar,
                    shutterPanelHeight, animDuration);
            float shutterScale = visible ? 1.2f : 1f;
            animateCaptureButton(0.6f, shutterScale,ScreenUtil.dip2px(this, 50f) );
        }
        if (themePreview != null && needsLayout) {
            needsLayout = false;
            themeShown = false;
            animateTranslationY(themePreview,
                    shutterPanelHeight, animDuration);
            float shutterScale =  !visible ? 1f : 1.2f;
            animateCaptureButton(0.6f, shutterScale,ScreenUtil.dip2px(this, 50f));
            // The bottom tools return. On a light background, the shutter also gets a transparent
            // ring and a black second colour.
            bottomTool.setVisibility(View.VISIBLE);
            if(lightBackground){
                captureButton.setmNormalColor(0x00FFFFFF);
                captureButton.setmSecondColor(Color.BLACK);
            }
        }
    }

    /**
     * Decodes a raw resource into a bitmap, returning null when decoding yields nothing.
     */
    private Bitmap loadResourceBitmap(int imgId) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getApplicationContext().getResources().openRawResource(imgId);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Check for the back key and navigate back.
     * @param keyCode The key code.
     * @param event The event that occurred.
     * @return True if handled.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The first back press dismisses an open dialog. Only a press with no dialog showing
        // leaves through navigateBack, and the key is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            } else {
                navigateBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * get the GPUFilter's display name
     *
     * @param filterType
     * @return
     */
    private static String getFilterLabel(GPUFilterType filterType) {
        // Display names do not always match the enum names; for example, SURI shows as Grace and
        // MIHO as Joan. Any type not listed, including NOFILTER, shows as Original.
        switch (filterType) {
            case SURI:
                return "Grace";
            case TAYLOR:
                return "Taylor";
            case MONROE:
                return "Monroe";
            case CLARENDON:
                return "Clarendon";
            case INGRID:
                return "Ingrid";
            case HEPBURN:
                return "Hepburn";
            case MIHO:
                return "Joan";
            case AUDREY:
                return "Audrey";
            case SOPHIA:
                return "Sophia";
            case SHIRLEY:
                return "Shirley";
            case DOGPATCH:
                return "Dogpatch";
            case BETTY:
                return "Betty";
            case LILIANE:
                return "Marlene";
            case GARBO:
                return "Garbo";
            case VIVIEN:
                return "Vivien";
            case ALSA:
                return "Judy";
            default:
                return "Original";
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Detector defaults are restored on every resume, overriding earlier slider changes until
        // the slider moves again.
        HighlightDetector.thresholdHigh = 160;
        HighlightDetector.thresholdLow = 35;
        HighlightDetector.scaleFactor = 1.0f;
        HighlightDetector.minDistance = 60;

        isResumed = true;

        configHolder = ImageCache.getInstance();

        // This list gives each known filter's position for selectedFilterIndex. A type not in it,
        // such as AUDREY or VIVIEN, shows no message and keeps the old index.
        if (currentFilterType != null) {
            GPUFilterType[] filterTypes = {
                    GPUFilterType.NOFILTER,
                    GPUFilterType.SURI,
                    GPUFilterType.TAYLOR,
                    GPUFilterType.MONROE,
                    GPUFilterType.SHIRLEY,
                    GPUFilterType.HEPBURN,
                    GPUFilterType.LILIANE,
                    GPUFilterType.ALSA,
                    GPUFilterType.GARBO,
                    GPUFilterType.INGRID,
                    GPUFilterType.MIHO,
                    GPUFilterType.BETTY,
                    GPUFilterType.SOPHIA,
                    GPUFilterType.CLARENDON,
                    GPUFilterType.DOGPATCH
            };
            int p = 0;
            for (GPUFilterType filterType1 : filterTypes) {
                if (filterType1 == currentFilterType) {
                    showMessage(TemplateKiraPicVideoActivity.getFilterLabel(filterType1));
                    selectedFilterIndex = p;
                    break;
                }
                p++;
            }

        } else {
            currentFilterType = GPUFilterType.NOFILTER;
            showMessage(TemplateKiraPicVideoActivity.getFilterLabel(currentFilterType));
        }

        // With no filter chosen yet, a default lookup-table filter is loaded from assets. A
        // special filter keeps filter as it is.
        if(filter == null && !isSpecialFilter){
            filter = FilterFactory.loadLookupTableFilter(getApplicationContext(), 
                    "filter/camera_filter/" + "6romance" + ".acv");

        }

        // The chain is rebuilt before the render loop starts, so the first ticks already draw
        // through the chosen filter.
        rebuildFilterChain();

        isResumed = true;

        // A new RenderLoop thread starts on every resume. It ends once onPause clears isResumed.
        new Thread(new RenderLoop()).start();

        enableToolbar();
    }

    //渲染线程
    final class RenderLoop implements Runnable {
        @Override
        public void run() {
            // Each pass sleeps 33 ms, about 30 ticks a second, then updates the overlay through
            // renderFrame and asks the capture object to redraw. Exceptions are printed so the
            // loop keeps going.
            while (isResumed) {
                try {
                    Thread.sleep(33);
                    renderFrame(TemplateKiraPicVideoActivity.this);
                    cameraController.refresh();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * We pause the activity and free up camera resources.
     */
    @Override
    public void onPause() {
        Log.i("lucao", "onPause");
        // A running recording is stopped before the render loop ends and the camera is released.
        if (recordStarted) {
            cameraController.stopRecording(true);
        }
        isResumed = false;


        if (cameraHolder != null) {
            cameraHolder.releaseCamera();
        }

        pausedFlag = false;
        if (circleTimer != null)
            circleTimer.timer.stop();
        if (frameBuffers != null)
            frameBuffers.clear();
        if(filterTypes != null)
            filterTypes.clear();
        if(frameFlags != null)
            frameFlags.clear();
        // previewSample, decoded in onCreate, is recycled here, and later resumes run without it.
        releaseThumb();
        paused = true;
        super.onPause();
    }

    /**
     * Remove the thumbnail sample.
     */
    private void releaseThumb() {
        if (previewSample != null) {
            if (!previewSample.isRecycled()) {
                previewSample.recycle();
            }
            previewSample = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.i("TestLuca", "onDestroy");
        isResumed = false;
        paused = false;
        // The shared result bitmap stored by saveAndShare is recycled so it does not outlive this
        // screen.
        if(BitmapHolder.resultBitmap != null && !BitmapHolder.resultBitmap.isRecycled()){
            BitmapHolder.resultBitmap.recycle();
            BitmapHolder.resultBitmap = null;
        }
        findViewById(R.id.ly_saveBtloadingview).setVisibility(View.INVISIBLE);
        findViewById(R.id.saveBtLoadingview).setVisibility(View.INVISIBLE);
        if (configHolder != null) {
            configHolder.release();
            configHolder = null;
        }
        if (toolbarContainer != null) {
            toolbarContainer.setVisibility(View.GONE);
            toolbarLayout.removeAllViews();
        }
        // Filter resources held by the bars are released before their references are dropped.
        if (filterBar != null) {
            if (filterBar.selectorFilter != null) {
                filterBar.selectorFilter.releaseResources();
            }
            filterBar.selectorFilter = null;
            filterBar = null;
        }

        if (themePreview != null) {
            themePreview.clearProvider();
            themePreview = null;
        }
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Shows the text at size 50 in the message overlay. It is used for filter names on resume and
     * on selection.
     */
    protected final void showMessage(String message) {
        messageView.setTextSize(50);
        messageView.setMessage(message);
        messageView.show();
    }

    /**
     * Null and already recycled bitmaps are skipped, so the same bitmap may be passed more than
     * once.
     */
    static void recycleBitmap(Bitmap bm) {
        if (bm!=null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Keeps the bitmap in BitmapHolder and stores it under getOriginalImageKey, then writes a JPEG
     * through BitmapSaver. On success, the file is announced to the media scanner and the screen
     * from getShareActivityClass opens with the uri, path and width. On error, a toast is shown.
     * Both callbacks re-enable the toolbar.
     */
    public void saveAndShare(final Bitmap bitmap) {
        try {
            BitmapHolder.resultBitmap = bitmap;
            ImageFileStore.saveBitmap(getOriginalImageKey(),bitmap);
            BitmapSaver.saveBitmap(getApplicationContext(), bitmap, SaveDir.DEFAULT,
                    Bitmap.CompressFormat.JPEG, new BitmapSaver.SaveCallback() {
                        @Override
                        public void onSaved(String path, Uri sharedUri) {
                            enableToolbar();
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sharedUri);
                            sendBroadcast(intent);
                            Class clazz = getShareActivityClass();
                            Intent shareIntent = new Intent(TemplateKiraPicVideoActivity.this, clazz);
                            shareIntent.putExtra("uri", sharedUri.toString());
                            shareIntent.putExtra("keyShareBmpPath", path);
                            shareIntent.putExtra("shareBmpWidth",bitmap.getWidth());
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(shareIntent);
                        }

                        @Override
                        public void onError(Exception e) {
                            enableToolbar();
                            Toast.makeText(TemplateKiraPicVideoActivity.this, "save exception", Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (IOException e) {
            // An IOException from either save call goes to message 24929, which frees
            // currentBitmap and restarts the preview.
            e.printStackTrace();
            messageHandler.sendEmptyMessage(24929);
        }
    }

    /**
     * Slides the view from its resting place down by end pixels over duration ms. The attached
     * listener performs no work.
     */
    private void animateTranslationY(View view, float end, int duration) {
        ObjectAnimator animTranslationY = ObjectAnimator.ofFloat(
                view, "translationY", 0f, end);
        animTranslationY.setDuration(duration);
        //动画监听事件
        animTranslationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animTranslationY.start();
    }

    /**
     * @param start        start scale
     * @param end          end scale
     * @param translationY start offset on the Y axis
     */
    private void animateCaptureButton(float start, float end, float translationY) {
        // Scales the shutter from start to end on both axes while moving it from translationY back
        // to 0. Both run over animDuration, 300 ms by default, with linear timing.
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(captureButton,
                "translationY", translationY, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(captureButton,
                "scaleX", start, end);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(captureButton,
                "scaleY", start, end);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(animDuration);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(translationYAnimator, scaleXAnimator, scaleYAnimator);
        set.start();
    }

    /**
     * Synchronized because the render thread reaches it through renderFrame and the UI thread
     * through the listeners and onResume. A special preset filter is added before overlayFilter,
     * and any other filter after it. Null entries are skipped, and the finished group is handed to
     * the capture object.
     */
    protected final synchronized void rebuildFilterChain() {
        filterList.clear();

        if(filterGroup == null){
            filterGroup = new FilterChainRenderer(filterList);
        }

        filterGroup.prepareFilters();

        // The cast throws ClassCastException if isSpecialFilter is set while filter is not a
        // PresetGpuFilter.
        if(isSpecialFilter){
            specialFilter = (PresetGpuFilter) filter;
            if(filter != null){
                filterGroup.addFilter(filter);
            }

            if (overlayFilter != null) {
                filterGroup.addFilter(overlayFilter);
            }
        } else {
            if (overlayFilter != null) {
                filterGroup.addFilter(overlayFilter);
            }
            if(filter != null){
                filterGroup.addFilter(filter);
            }
        }

        cameraController.setFilter(filterGroup);
    }

    /**
     * Opens the screen named by getCameraBackClass with no animation, then finishes this one.
     */
    public void navigateBack() {
        Intent intent = new Intent(this, getCameraBackClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onFocusRequest(MotionEvent event) {
        toggleFilterBars(false);
        setToolbarVisible(true);
    }

    /**
     * Loads a bottom and a top frame image from assets for indexType and step i, using the "s"
     * folder for square borders and "r" otherwise. For example, indexType 2 and i 3 give
     * frame_02.png and frame_02_3.png. When the top image loads, it is shown and set to fade in
     * and out endlessly over 1 s. The bottom image is set only when i is at most 1.
     */
    static void setFrameBackground(final TemplateKiraPicVideoActivity captureActivity, int indexType, int i) {
        Log.i("lucapic", "setFrameViewBackground   indexType:" + indexType + "   index:" + i);


        String type = "r";
        if (captureActivity.borderType == FrameBorderDataSource.RatioType.SQUARE) {
            type = "s";
        }


        Bitmap bitmap_bottom = AssetBitmapLoader.loadBitmap(captureActivity.getApplicationContext().getResources(), "sticker_frame/frame_ani/" + type + "/"
                + "frame_0" + indexType + ".png");

        Bitmap bitmap_top = AssetBitmapLoader.loadBitmap(captureActivity.getApplicationContext().getResources(), "sticker_frame/frame_ani/" + type + "/"
                + "frame_0" + indexType + "_" + i + ".png");

        if (bitmap_top != null) {
            Log.i("lucapic", "bitmap_top  :" + bitmap_top.getByteCount() + "  w:" + bitmap_top.getWidth());
        }
        if (bitmap_top != null && !bitmap_top.isRecycled()) {
            Log.i("lucapic", "imageView != null && bitmap_top != null && !bitmap_top.isRecycled()");
            if (captureActivity.frameTopView != null) {
                captureActivity.frameTopView.setImageBitmap(null);
                captureActivity.frameTopView.setImageBitmap(bitmap_top);
            }
            if (i <= 1 && captureActivity.frameView != null)
                captureActivity.frameView.setImageBitmap(bitmap_bottom);

            AlphaAnimation an = new AlphaAnimation(1.0f, 0.0f);
            an.setDuration(1000);
            an.setRepeatMode(Animation.REVERSE);
            an.setRepeatCount(Animation.INFINITE);
            if (captureActivity.frameTopView != null)
                captureActivity.frameTopView.startAnimation(an);
        }
    }

    /**
     * Looks the path up in the external images table and deletes the matching row. When no row
     * matches, it deletes the file directly. It returns true only if exactly one row, or the file,
     * was removed.
     */
    static boolean deleteMediaFile(TemplateKiraPicVideoActivity activity, String path) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor c = MediaStore.Images.Media.query(resolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID },
                MediaStore.Images.Media.DATA + "=?",
                new String[] { path }, null);
        boolean result = false;
        if (c.moveToFirst()) {
            long id = c.getLong(0);
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            result = activity.getContentResolver().delete(deleteUri,null,null) == 1;
        } else {
            File file = new File(path);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Hides the toolbar and sets needsLayout so toggleFilterBars can close the bar later. It then
     * replaces any old preview bar with a new 150 dp one pinned to the bottom of toolbarLayout.
     * The bar is white with black text on light backgrounds, and translucent black with white text
     * otherwise.
     */
    static void setupFilterBarThemePreview(final TemplateKiraPicVideoActivity activity) {
        activity.setToolbarVisible(false);
        activity.needsLayout = true;
        activity.toolbarLayout.removeAllViews();
        if (activity.themePreview != null) {
            activity.themePreview.clearProvider();
            activity.themePreview = null;
            activity.themeShown = false;
        }
        activity.themePreview = new FilterBarThemePreviewView(activity, ScreenUtil.dip2px(activity, 150f));
        activity.themePreview.setIsPreviewbar(true);
        if(activity.lightBackground){
            activity.themePreview.setBgColor(Color.WHITE);
            activity.themePreview.setTextColor(Color.argb(255, 0, 0, 0));
        }else{
            activity.themePreview.setBgColor(Color.argb(125, 0, 0, 0));
            activity.themePreview.setTextColor(Color.WHITE);
        }
        if(activity.lightBackground){
            activity.themePreview.setBgColor(Color.WHITE);
            activity.themePreview.setTextColor(Color.argb(255, 0, 0, 0));
        }else{
            activity.themePreview.setBgColor(Color.argb(125, 0, 0, 0));
            activity.themePreview.setTextColor(Color.WHITE);
        }
        activity.themePreview.setOnFilterBarTheme2ViewItemClickListener(new FilterThemeClickListener(activity));
        activity.themePreview.getLayoutParams();

        android.widget.FrameLayout.LayoutParams themePreviewParams = new android.widget.FrameLayout.LayoutParams(android
                .view.ViewGroup.LayoutParams
                .MATCH_PARENT, ScreenUtil.dip2px(activity, 150f));

        themePreviewParams.gravity = Gravity.BOTTOM;
        // The index check keeps the bar from being added twice to the same parent.
        if (activity.toolbarLayout.indexOfChild(activity.themePreview) < 0) {
            activity.toolbarLayout.addView(activity.themePreview, themePreviewParams);
        }

        // themeShown records that the bar is visible. Message 25957 reads it, and toggleFilterBars
        // clears it.
        if (!activity.themeShown) {
            activity.toolbarContainer.setVisibility(View.VISIBLE);
            activity.toolbarLayout.setVisibility(View.VISIBLE);
            activity.themePreview.setVisibility(View.VISIBLE);
            activity.themeShown = true;
        }
    }

    /**
     * Builds DCIM/Camera/VID_<date>_<time>.mp4 under public external storage, creating the folder
     * if needed. It returns null when the folder cannot be made. Only the File object is built
     * here, and two calls within the same second give the same name.
     */
    static File createVideoFile() {
        File destFile = null;
        // create parent directory
        String filePath = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File destDir = new File(filePath);
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
                Log.d("SquareMaker",
                        "failed to create directory");
                return null;
            }
        }
        // create video file in the parent directory
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        destFile = new File(destDir.getPath() + File.separator + "VID_"
                + timestamp + ".mp4");
        return destFile;
    }

    /**
     * Acts as a switch on recordStarted. While recording, it clears the flag and opens the video
     * preview with the path and ratio. Otherwise it starts the recorder into videoFile at the
     * surface size.
     */
    static void toggleRecording(TemplateKiraPicVideoActivity activity) {
        Log.i("TestLuca", "onClickRecord");
        if (activity.recordStarted) {
            activity.recordStarted = false;
            activity.navigatedToVideo = true;
            new StringBuilder("video_filter:").append(activity.filterName);
            Intent intent = new Intent(activity, activity.getVideoPreviewClass());
            intent.putExtra("uri", activity.videoPath);
            intent.putExtra("videoradio", activity.videoRatio);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.startActivity(intent);
        } else {
            activity.recordStarted = true;
            // Odd sizes are reduced by one, so 1079 × 1441 becomes 1078 × 1440.
            if (activity.surfaceWidth % 2 != 0) {
                activity.surfaceWidth -= 1;
            }
            if (activity.surfaceHeight % 2 != 0) {
                activity.surfaceHeight -= 1;
            }
            Log.i("lucas", "startRecording  mSurfaceWidth:"+ activity.surfaceWidth + "  mSurfaceHeight:"+ activity.surfaceHeight);
            // A recorder that fails to start leaves nothing recorded for the preview to open.
            activity.recordStarted = activity.cameraController.startRecording(activity.videoFile, activity.surfaceWidth, activity.surfaceHeight,
                    false);
        }
    }

    /**
     * One tick of the RenderLoop thread. It creates the star overlay on first use, advances the
     * rotation angle and reruns highlight detection when asked. It then passes the points and
     * angle to the overlay, blinks the overlay's mix coefficient, and starts a recording if
     * needsCapture is set.
     */
    static void renderFrame(TemplateKiraPicVideoActivity activity){
        if(activity.overlayFilter == null){
            // The overlay is created on the first tick and the chain is rebuilt at once, so it
            // joins the filter chain before the first points are set.
            activity.overlayFilter = new BeautyFilterSource("varying highp vec2 textureCoordinate;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "uniform lowp float mixCOEF;\n" +
                    "uniform lowp float isOrigin;\n" +
                    "uniform lowp float isRenderColor;\n" +
                    "uniform lowp vec4 colorRGBTexture;\n" +
                    "void main(){\n" +
                    "    highp vec4 abc = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    if(isOrigin > 0.5){\n" +
                    "        gl_FragColor = abc;\n" +
                    "    }else{\n" +
                    "\n" +
                    "//           gl_FragColor = vec4();\n" +
                    "//           vec4 mixColor =  vec4(mix(colorRGBTexture.rgb,abc.rgb,abc.a)*abc.a*mixCOEF,abc.a*mixCOEF);\n" +
                    "//           gl_FragColor = mixColor;\n" +
                    "//            gl_FragColor = vec4(abc.rgb*abc.a*mixCOEF,abc.a*mixCOEF);\n" +
                    "//            gl_FragColor = vec4(abc.rgb,abc.a*mixCOEF);\n" +
                    "//            if(isRenderColor > 0.0){\n" +
                    "            gl_FragColor = vec4(abc.rgb,abc.a*mixCOEF);\n" +
                    "//            }\n" +
                    "\n" +
                    "//           gl_FragColor = vec4(colorRGBTexture.rgb*abc.a*mixCOEF,abc.a*mixCOEF);\n" +
                    "     }\n" +
                    "}");

            activity.overlayFilter.setNormalStar(activity.starNormalBitmap);
            activity.overlayFilter.setYellowStar(activity.starYellowBitmap);
            activity.overlayFilter.setRedStar(activity.starRedBitmap);
            activity.overlayFilter.setGreenStar(activity.starGreenBitmap);
            activity.overlayFilter.setBlueStar(activity.starBlueBitmap);
            activity.rebuildFilterChain();
        }

        if(activity.startTime == 0){
            activity.startTime = System.currentTimeMillis();
            activity.currentTime = System.currentTimeMillis();
            activity.rotationAngle = 0;
        } else {
            activity.currentTime = System.currentTimeMillis();
            //一次旋转的时间
            activity.rotationAngle = (int)((activity.currentTime - activity.startTime) / (activity.speedFactor * 6000.0f) * 360.0f);
            // Past 360, the angle snaps to 0 and startTime resets, so the next tick starts a new
            // turn.
            if(activity.rotationAngle > 360) {
                activity.rotationAngle = 0;
                activity.startTime = 0;
            }
        }

        // Detection runs on the first tick and after each slider change, not on every frame.
        if(activity.starPoints == null || activity.needsRefresh) {
            activity.needsRefresh = false;
            activity.starPoints = HighlightDetector.detectHighlightsBitmap(activity.sourceBitmap, HighlightDetector.thresholdHigh,
                    HighlightDetector.thresholdLow, HighlightDetector.scaleFactor, HighlightDetector.minDistance);
        }

        float width = BitmapHolder.width;
        float height = BitmapHolder.height;
        activity.overlayFilter.setStarPoints(activity.starPoints, activity.starNormalBitmap.getHeight()/activity.starNormalBitmap.getWidth(), width, height, activity.rotationAngle);

        // Because toggleState alternates, the 250 ms check runs only every second tick. When it
        // passes, mixCoef swaps between 0.8 and 1.0, so the stars blink no more often than every
        // 250 ms.
        if(activity.toggleState == 0){
            activity.toggleState = 1;
            activity.animateFlag = 0;
            if(System.currentTimeMillis() - activity.lastAnimTime > 250) {
                activity.lastAnimTime = System.currentTimeMillis();
                activity.animateFlag = 1;
                if (activity.overlayFilter.mixCoef == 0.8f) {
                    activity.overlayFilter.setMixCoef(1.0f);
                } else {
                    activity.overlayFilter.setMixCoef(0.8f);
                }
            }
        } else {
            activity.animateFlag = 0;
            activity.toggleState = 0;
        }
        // The recording start runs on a new StartRecordTask thread, so the render thread does not
        // wait for it.
        if(activity.needsCapture){
            activity.needsCapture = false;
            new Thread(new StartRecordTask(activity)).start();
        }
    }

    /**
     * Key under which saveAndShare stores the picture in ImageFileStore.
     */
    public String getOriginalImageKey() {
        return "camera_ori_img";
    }

    @Override
    public final void onZoom(double value) {
    }

    @Override
    public final void setScaling(boolean isSquare) {
    }

    /**
     * getShareActivityClass, getVideoPreviewClass and getCameraBackClass all return null here.
     * They name the screens opened after a save, after a recording and on a back press.
     */
    public Class getShareActivityClass() {
        return null;
    }

    @Override
    public final void switchFilter(boolean visible) {
    }

    public Class getVideoPreviewClass() {
        return null;
    }

    public Class getCameraBackClass() {
        return null;
    }
}
