/*
 * Runs a camera screen that previews through a GPU filter chain, takes still photos or records
 * video, and passes the result to an editor screen or, for an image-capture request, back to the
 * calling app. onCreate sizes the layout and wires every view and listener; onResume opens the
 * camera and restores saved settings from CameraSettings; onPause releases the camera. The ratio
 * methods resize the preview layout and install a surface-changed listener that applies the
 * preview ratio, rebuilds the filter chain and re-enables controls a second later. A photo flows
 * from CameraCapture's frame callback through processCapturedPixels into resultBitmap;
 * saveCapturedBitmap then writes it and posts a message that the main-thread handler turns into
 * navigation or an error. Video runs a progress loop on a single-thread executor that ends when
 * the shutter is released or the time limit passes, and clips the loop never ticked for are
 * discarded.
 */
package org.syneno.libkiracamera.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.beauty.BeautyFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.util.PreferenceStore;
import org.galmerix.lib.util.ScreenUtil;
import org.syneno.libkiracamera.Border.BorderConfig;
import org.syneno.libkiracamera.Border.data.BorderItem;
import org.syneno.libkiracamera.Border.data.FrameBorderDataSource;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.pager.ClickablePagerAdapter;
import org.syneno.libkiracamera.camera.CameraOrientation;
import org.syneno.libkiracamera.camera.CameraPreview;
import org.syneno.libkiracamera.camera.CameraSizeChooser;
import org.syneno.libkiracamera.camerautil.CameraSettings;
import org.syneno.libkiracamera.camerautil.CountdownTimer;
import org.syneno.libkiracamera.watermark.PresetGpuFilter;
import org.syneno.libkiracamera.watermark.overlay.BeautyFilterSource;
import org.syneno.libkiracamera.render.CameraCapture;
import org.syneno.libkiracamera.render.FilterChainRenderer;
import org.syneno.libkiracamera.util.AppContextHolder;
import org.syneno.libkiracamera.util.BitmapHolder;
import org.syneno.libkiracamera.util.HighlightDetector;
import org.syneno.libkiracamera.util.ImageCache;
import org.syneno.libkiracamera.util.ImageFileStore;
import org.syneno.libkiracamera.util.MediaPathResolver;
import org.syneno.libkiracamera.view.CameraGridView;
import org.syneno.libkiracamera.view.CameraTextSwitchView;
import org.syneno.libkiracamera.view.CameraToolsView;
import org.syneno.libkiracamera.view.FilterNextHintView;
import org.syneno.libkiracamera.view.RectOnCamera;
import org.syneno.libkiracamera.view.StarSwitchView;
import org.syneno.libkiracamera.view.circleProgress.CircleTimer;
import org.syneno.libkiracamera.view.circleProgress.CircularProgressView;
import org.syneno.libkiracamera.view.countdowntimer.CountDownTimerView;
import org.syneno.libkiracamera.view.countdowntimer.ShowMessage;
import org.syneno.libkiracamera.view.countdowntimer.TakePictureLightView;
import org.syneno.libkiracamera.view.radioview.CameraRadioView;
import org.syneno.libkiracamera.widget.filterbar.FilterBarTheme2View;
import org.syneno.libkiracamera.widget.filterbar.FilterRepository;

/**
 * Registered in onCreate as rectOnCamera's AutoFocusListener, so the overlay can call back into
 * this activity. The editor and share class getters at the end return null here. A subclass must
 * override them before openNextScreen or openPhotoEditor run, because those build intents from the
 * returned classes and call getName on the share class.
 */
public class TemplateKiraCameraActivity extends BMFragmentActivityTemplate implements RectOnCamera.AutoFocusListener {
    /**
     * Message codes for the handler below. They are only compared with Message.what, so any
     * distinct values work as long as the senders and the switch agree.
     */
    private static final int NO_FITSIZE_ERROR = 14720;
    private static final int ENABLE_CAPTURE_VIEWS = 14721;
    private static final int SET_CAMERA_ENABLE = 14722;
    private static final int RESTART_PREVIEW = 24672;
    private static final int PROCESSING_FAILED = 24929;
    private static final int PROCESSING_COMPLETE = 25186;
    private static final int VIDEO_STARTED = 25957;
    private static final int SHOW_BUTTON = 26214;
    private static final int PLAY_CAPTURE_FLASH = 26728;

    /**
     * Static, so the last chosen mode outlives this instance. The pager listener writes it, and
     * onResume reads it to reopen in video mode (true) or photo mode (false).
     */
    public static boolean isShowVideoLayoutForClick;
    /**
     * Static marker set by playCaptureFlash, and by the countdown's flash branch, when a still
     * capture begins.
     */
    public static boolean hasTakenPicture;
    public static int currentMode = -1;
    /**
     * Static pause marker. onPause sets it, while onDestroy and the PROCESSING_COMPLETE path clear
     * it.
     */
    public static boolean isPaused;
    protected String filterName;
    protected BeautyFilter beautyFilter;
    CameraPreview cameraPreview;
    protected int screenHeight;
    Bitmap starNormalBitmap;
    Bitmap starYellowBitmap;
    Bitmap starRedBitmap;
    Bitmap starGreenBitmap;
    Bitmap starBlueBitmap;
    long rotateStartTime, rotateNowTime, lastStrengthChangeTime;
    int rotateAngle, rotationSpeed = 8, processingSkip, strengthChanged;
    int frameCounter, frameLimit;
    public ImageView beautyButton;
    protected StarSwitchView starSwitchView;
    private View flashButton;
    private ImageView clickableImage;
    private View countdownButton;
    private FrameLayout frameTable;
    private LinearLayout bottomTool;
    private ShowMessage messageView;
    private ShowMessage beautyMessageView;
    private ShowMessage countdownMessageView;
    private TakePictureLightView lightView;
    private boolean gridLineOn;
    private Bitmap vignetteOnBitmap;
    private Bitmap vignetteOffBitmap;
    private Bitmap touchOnBitmap;
    private Bitmap touchOffBitmap;
    private ImageView touchImage;
    private Bitmap flashAutoBitmap;
    private Bitmap flashOnBitmap;
    private Bitmap flashOffBitmap;
    private Bitmap flashOnBlackBitmap;
    private Bitmap flashOffBlackBitmap;
    private Bitmap cameraWhiteBitmap;
    private Bitmap cameraNormalBitmap;
    private Bitmap videoWhiteBitmap;
    private Bitmap videoBitmap;
    private Bitmap countdown3Bitmap;
    private Bitmap countdown5Bitmap;
    private Bitmap countdown7Bitmap;
    private Bitmap countdownOffBitmap;
    private Bitmap gridOnBitmap;
    private Bitmap gridOffBitmap;
    private ImageView filterImage;
    private CountDownTimerView countDownView;
    CircleTimer circleTimer;
    int screenWidth;
    Camera.Size videoSize;
    Bitmap resultBitmap;
    int surfaceWidth;
    int surfaceHeight;
    PopupWindow toolsPopup;
    private View gridButton;
    private ImageView vignetteImage;
    private ImageView gridImage;
    private TextView vignetteText;
    private TextView gridText;
    private TextView countdownText;
    private TextView touchText;
    private View vignetteButton;
    boolean vignetteOn;
    private CountdownTimer countdownTimer;
    String flashMode;
    private Bitmap intervalOffBitmap;
    private Bitmap intervalTwoBitmap;
    private Bitmap intervalFourBitmap;
    private Bitmap frameOnBitmap;
    private Bitmap frameOffBitmap;
    private Camera.CameraInfo frontCameraInfo;
    private Camera.CameraInfo backCameraInfo;
    private Camera.CameraInfo singleCameraInfo;
    private CameraGridView gridLineView;
    private Bitmap cachedBitmap;
    private ImageCache imageCache;
    private int toolbarHeight;
    private int bottomBarHeight;
    private int noFaceMargin;
    private RectOnCamera rectOnCamera;
    private View touchButton;
    BeautyFilterSource beautyFilterSource;
    FrameBorderDataSource borderDataSource;
    List<BorderItem> borderItems;
    CameraCapture cameraCapture;
    private String shutterSound;
    String frontMirror;
    private String timeStamp;
    private String timeFormat;
    private ImageView backImage;
    private ImageView radioImage;
    private ImageView moreImage;
    private ImageView switchImage;
    private ImageView albumImage;
    private ImageView flashImage;
    private View backButton;
    View radioButton;
    private View moreButton;
    CircularProgressView captureProgress;
    View currentModeButton;
    long recordStartTime;
    private ExecutorService executor;
    String videoPath;
    File videoFile;
    private int rotationAngle;
    private Uri outputUri;
    private double zoomStep;
    private CameraOrientation cameraOrientation;
    private int displayHeight;
    private RelativeLayout mainLayout;
    private int cameraContentHeight;
    private PresetGpuFilter presetFilter;
    private View switchButton;
    private View albumButton;
    CameraToolsView toolsView;
    private CameraRadioView radioView;
    private ImageView countdownImage;
    private TextView noFaceText;
    private FrameLayout noFaceTipsLayout;
    FilterBarTheme2View filterBar;
    private ViewGroup hintContainer;
    CameraTextSwitchView textSwitchPager;
    private ClickablePagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    View videoButton;
    View photoButton;
    private View filterButton;
    private View pagerContainer;
    ViShowTextView videoNowText;
    TextView videoNowPointText;
    private ViewGroup photoPage;
    private ViewGroup videoPage;
    private ImageView pagerPoint;
    private GLSurfaceView surfaceView;
    protected GPUImageFilter currentFilter;
    protected GPUFilterType filterType;
    protected FrameLayout toolbar;
    protected FrameLayout toolbarContainer;
    protected Bitmap filterSampleBitmap;
    protected int bottomHeight;
    /**
     * Recreated with border type NONE on every onResume. selectBorder changes its type, and
     * processCapturedPixels reads that type to pick the crop ratio, the output width and the
     * drawing mode.
     */
    protected BorderConfig borderConfig;
    public boolean isLocked = false;
    boolean isSpecialFilter = false;
    /**
     * Cleared by the RESTART_PREVIEW, PROCESSING_FAILED and PROCESSING_COMPLETE messages and on
     * every onResume.
     */
    protected boolean isProcessing = false;
    protected float filterLevel = 0.0F;
    protected int pictureCount = 1;
    protected int pictureIndex = 0;
    /**
     * Per-frame data. onPause clears all three lists, and PROCESSING_COMPLETE clears the type and
     * flag lists, so nothing carries into the next capture session.
     */
    protected List<byte[]> frameDataList = new ArrayList<>();
    protected List<GPUFilterType> frameFilterTypes = new ArrayList<>();
    protected List<Boolean> frameFlags = new ArrayList<>();
    protected boolean isFilterBarShown = false;
    protected int animationDuration = 300;
    protected int filterIndex = 0;
    /**
     * Countdown length in seconds. CountdownClickListener cycles it through 0, 3, 5 and 7, and 0
     * means the shutter fires immediately.
     */
    protected int countdownSeconds = 0;
    boolean captureRequested = false;
    boolean isRegularFilter = false;
    protected GPUImageFilter baseFilter = null;
    private boolean previewChecked = false;
    private boolean isDestroyed = false;
    private float cameraScale = 1.0F;
    /**
     * Tracks which camera is open. onResume sets it from CameraSettings, and
     * CameraSwitchClickListener updates it after each switch.
     */
    boolean isFrontCamera = true;
    private List<Boolean> captureFlags = new ArrayList<>();
    int outputWidth = 0;
    /**
     * Height divided by width of the saved picture: 16:9 full screen gives 1.7777778, 4:3 gives
     * 1.3333334 and square gives 1.0. processCapturedPixels multiplies a width by it to get a
     * height, and some border types replace it.
     */
    float picRatio = 1.7777778F;
    /**
     * Horizontal and vertical crop margins in surface pixels. processCapturedPixels recomputes
     * them only in the square and 4:3 modes.
     */
    int cropOffsetX = 0;
    int cropOffsetY = 0;
    /**
     * FlashClickListener keeps isTorchOn and isTorchOff opposite to each other. isFlashRequested
     * follows isTorchOn; it decides which flash icon the theme methods show and whether a finished
     * countdown skips the light overlay.
     */
    private boolean isTorchOn = false;
    private boolean isTorchOff = true;
    boolean isFlashRequested = false;
    private boolean borderEnabled = false;
    private boolean touchCaptureOn = false;
    /**
     * True means a tap on the preview focuses. False (touch-capture mode) makes a tap fire the
     * shutter in onFocusRequest.
     */
    private boolean tapToFocus = true;
    private int pictureMode = 0;
    int clickCount = 0;
    long touchDownTime = 0L;
    long touchUpTime = 0L;
    long lastClickTime = 0L;
    int moveCount = 0;
    int touchSlop = 10;
    int swipeCount = 0;
    private long lastCaptureTime = -1L;
    /**
     * filterGroup is constructed over filterList. On every change, rebuildFilterChain clears
     * filterList and then refills the chain through filterGroup.
     */
    private List<GPUImageFilter> filterList = new ArrayList<>();
    private FilterChainRenderer filterGroup = new FilterChainRenderer(filterList);
    private int borderIndex = 0;
    /**
     * Current ratio type. setRadioType keeps it in step with picRatio and borderStyle and stores
     * all three in CameraSettings.
     */
    int radioType = FrameBorderDataSource.RatioType.FOUR_THREE;
    private int defaultRadioType = FrameBorderDataSource.RatioType.FOUR_THREE;
    int borderStyle = BorderConfig.BorderType.NONE;
    boolean hasBorder = false;
    List<int[]> previewBuffers = new ArrayList<>();
    int collageIndex = 0;
    int collageRows = 0;
    int collageCount = 0;
    Handler delayHandler = new Handler();
    /**
     * Stops startCountdownCapture from starting a second countdown. It is set when a timer starts
     * and cleared in onFinish, on a back-key cancel and in onDestroy.
     */
    private boolean isCountingDown = false;
    private boolean isFrontOpened = false;
    boolean drawBorder = false;
    private boolean hasSingleCamera = false;
    private boolean isBackRotated270 = false;
    boolean isFrontRotated90 = false;
    private ArrayList<Bitmap> capturedBitmaps = new ArrayList<>();
    private ArrayList<String> capturedPaths = new ArrayList<>();
    private int shotMode = 1;
    /**
     * 1 selects video and 2 selects photo. The pager listener and onResume set it; onFocusRequest
     * and setBottomText branch on it.
     */
    int captureMode = 1;
    /**
     * One hour in milliseconds. It is also the total of captureProgress, so the progress value is
     * elapsed milliseconds. progressInterval is the tick length of the progress loop.
     */
    private long maxRecordTime = 3600000L;
    private long progressInterval = 1000L;
    /**
     * isRecordLooping keeps the progress loop alive and is cleared when the shutter is released.
     * isRecording says a CameraCapture recording is active and is flipped by toggleRecording.
     */
    boolean isRecordLooping = false;
    boolean recordInProgress = false;
    boolean isRecording = false;
    private boolean firstResume = true;
    private boolean isOppoR9m = false;
    private boolean supportsVideoRecording = false;
    /**
     * True when the activity was started with the image-capture action. PROCESSING_COMPLETE then
     * returns the picture to the caller instead of opening the editor.
     */
    private boolean isImageCaptureIntent = false;
    /**
     * Built with the no-argument constructor during field initialization, so it binds to the
     * looper of the thread creating the activity, the main thread. Every case below therefore runs
     * on the UI thread, even when sent from the recording thread, the progress loop or
     * EnableViewsRunnable.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            handleCameraMessage(message);
            super.handleMessage(message);
        }

        // Dispatches on message.what; codes not listed fall to the default case and do nothing.
        private void handleCameraMessage(Message message) {
            switch (message.what) {
                case NO_FITSIZE_ERROR:
                    Toast.makeText(TemplateKiraCameraActivity.this, R.string.no_fitsize_error, Toast.LENGTH_SHORT).show();
                    break;
                case ENABLE_CAPTURE_VIEWS:
                    TemplateKiraCameraActivity.this.enableCaptureViews();
                    break;
                // Sent by EnableViewsRunnable one second after a ratio change or camera switch. It
                // re-enables only what onResume, onRadioClick and the switch listener disabled,
                // and after a resume it is what first lets switchFilter act.
                case SET_CAMERA_ENABLE:
                    Log.i("devtb", "handler  setEnabled(true");
                    TemplateKiraCameraActivity.this.radioButton.setEnabled(true);
                    TemplateKiraCameraActivity.this.switchButton.setEnabled(true);
                    TemplateKiraCameraActivity.this.canSwitchFilter = true;
                    break;
                // Sent by saveCapturedBitmap once the captured picture is written under
                // getOriginalImageName(). The camera is released before leaving, and the per-frame
                // lists are cleared so the next capture starts empty.
                case PROCESSING_COMPLETE: {
                    TemplateKiraCameraActivity.this.cameraPreview.releaseCamera();
                    TemplateKiraCameraActivity.this.currentModeButton.setEnabled(true);
                    TemplateKiraCameraActivity.this.isProcessing = false;
                    Log.i("LibStickerCamera", "total:" + Runtime.getRuntime().totalMemory() + " NativeAlloc:"
                            + Debug.getNativeHeapAllocatedSize() / 1024L);
                    TemplateKiraCameraActivity.this.frameFilterTypes.clear();
                    TemplateKiraCameraActivity.this.frameFlags.clear();
                    // Normal launches continue to the photo editor. For an image-capture request,
                    // the saved picture is decoded back from the cache directory and delivered to
                    // the caller.
                    if (!TemplateKiraCameraActivity.this.isImageCaptureIntent) {
                        TemplateKiraCameraActivity.this.dismissProcessDialog();
                        TemplateKiraCameraActivity.this.openNextScreen(1);
                    } else {
                        String path = TemplateKiraCameraActivity.this.getOriginalImageName();
                        String fileName = ImageFileStore.getCacheDir() + "/" + path;
                        // inScaled false decodes the file at its own pixel size, with no density
                        // scaling.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inScaled = false;
                        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
                        // The caller supplied an output URI. It is resolved to a file path only so
                        // that isPrivatePath can refuse to write into this app's own data
                        // directory.
                        if (TemplateKiraCameraActivity.this.outputUri != null) {
                            Context context = TemplateKiraCameraActivity.this.getApplicationContext();
                            Uri uri = TemplateKiraCameraActivity.this.outputUri;
                            // Stays empty when none of the branches below resolves the URI.
                            String str = "";
                            if (context != null && uri != null) {
                                Uri contentUri = null;
                                // Document URIs (API 19 and later) are resolved per provider
                                // authority. An external-storage id such as primary:DCIM/a.jpg
                                // becomes the external storage directory plus /DCIM/a.jpg; volumes
                                // other than primary are left unresolved.
                                if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
                                    String docId = DocumentsContract.getDocumentId(uri);
                                    if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                                        String[] split = docId.split(":");
                                        if (split.length >= 2 && "primary".equalsIgnoreCase(split[0])) {
                                            str = Environment.getExternalStorageDirectory() + "/" + split[1];
                                        }
                                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                                        // The download document id is parsed as a long and
                                        // appended to the public downloads URI, whose _data column
                                        // gives the path.
                                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                        str = MediaPathResolver.getDataColumn(context, uri, null, null);
                                    } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                                        // Media document ids have the form type:id. For example,
                                        // image:42 selects the images table and queries _id = 42.
                                        // A type other than image, video or audio leaves
                                        // contentUri null.
                                        String[] split2 = docId.split(":");
                                        if (split2.length >= 2) {
                                            String type = split2[0];
                                            if ("image".equals(type)) {
                                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                            } else if ("video".equals(type)) {
                                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                            } else if ("audio".equals(type)) {
                                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                            }
                                            str = MediaPathResolver.getDataColumn(context, contentUri, "_id=?", new String[]{split2[1]});
                                        }
                                    }
                                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                                    str = uri.getPath();
                                } else {
                                    str = MediaPathResolver.getDataColumn(context, uri, null, null);
                                }
                            }

                            boolean saved = false;
                            OutputStream fileOutputStream = null;
                            try {
                                // The stream is opened unless outputUri is a file URI whose path
                                // lies inside the app's data directory. isPrivatePath answers true
                                // for a null or unresolvable path, so such file URIs are not
                                // written either and saved stays false.
                                if (!"file".equalsIgnoreCase(TemplateKiraCameraActivity.this.outputUri.getScheme())
                                        || !TemplateKiraCameraActivity.this.isPrivatePath(str)) {
                                    fileOutputStream = TemplateKiraCameraActivity.this.getContentResolver().openOutputStream(TemplateKiraCameraActivity.this.outputUri);
                                }
                                if (fileOutputStream != null) {
                                    // Writes JPEG at quality 90 through the content resolver;
                                    // saved becomes the result of compress.
                                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                                    fileOutputStream.flush();
                                }
                            } catch (IOException | SecurityException e2) {
                                // Any I/O or permission failure, including a failed close in the
                                // finally block, makes the result RESULT_CANCELED.
                                saved = false;
                                e2.printStackTrace();
                            } finally {
                                if (fileOutputStream != null) {
                                    try {
                                        fileOutputStream.close();
                                    } catch (IOException e3) {
                                        saved = false;
                                        e3.printStackTrace();
                                    }
                                }
                            }

                            // The result intent echoes outputUri; the caller gets RESULT_OK only
                            // when the picture was written.
                            Intent intent = new Intent();
                            intent.setData(TemplateKiraCameraActivity.this.outputUri);
                            TemplateKiraCameraActivity.this.setResult(saved ? RESULT_OK : RESULT_CANCELED, intent);
                            TemplateKiraCameraActivity.this.dismissProcessDialog();
                            TemplateKiraCameraActivity.this.finish();
                        } else {
                            // Without an output URI, the picture is saved as a PNG by
                            // saveBitmapAsPng and returned as a file URI. A failed save returns
                            // null data with RESULT_CANCELED.
                            File pngFile = TemplateKiraCameraActivity.saveBitmapAsPng("sweetpipcam.png", bitmap);
                            Uri uri2 = pngFile != null ? Uri.fromFile(pngFile) : null;
                            Intent intent2 = new Intent();
                            intent2.setData(uri2);
                            TemplateKiraCameraActivity.this.setResult(pngFile != null ? RESULT_OK : RESULT_CANCELED, intent2);
                            TemplateKiraCameraActivity.this.dismissProcessDialog();
                            TemplateKiraCameraActivity.this.finish();
                        }
                    }
                    // Runs after every branch above, so both the editor path and the image-capture
                    // path clear isPaused and end this activity.
                    TemplateKiraCameraActivity.isPaused = false;
                    TemplateKiraCameraActivity.this.finish();
                    break;
                }
                // Sent when processCapturedPixels cannot build the picture. It drops the partial
                // result and returns the GL view to continuous rendering (render mode 1 is
                // RENDERMODE_CONTINUOUSLY). It then clears isProcessing and restarts the preview,
                // or shows a toast if the camera object is gone.
                case RESTART_PREVIEW:
                    TemplateKiraCameraActivity.this.dismissProcessDialog();
                    recycleBitmap(TemplateKiraCameraActivity.this.resultBitmap);
                    TemplateKiraCameraActivity.this.surfaceView.setRenderMode(1);
                    TemplateKiraCameraActivity.this.isProcessing = false;
                    if (TemplateKiraCameraActivity.this.cameraPreview != null && TemplateKiraCameraActivity.this.cameraPreview.camera != null) {
                        TemplateKiraCameraActivity.this.cameraPreview.camera.startPreview();
                    } else {
                        Toast.makeText(TemplateKiraCameraActivity.this.getApplication(), "Camera Instance Failure", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Sent when saveCapturedBitmap hits an IOException. It recovers the same way as
                // RESTART_PREVIEW and also tells the user the save failed.
                case PROCESSING_FAILED:
                    TemplateKiraCameraActivity.this.dismissProcessDialog();
                    recycleBitmap(TemplateKiraCameraActivity.this.resultBitmap);
                    Toast.makeText(TemplateKiraCameraActivity.this.getApplication(), "Saved Failure", Toast.LENGTH_LONG).show();
                    TemplateKiraCameraActivity.this.surfaceView.setRenderMode(1);
                    TemplateKiraCameraActivity.this.isProcessing = false;
                    if (TemplateKiraCameraActivity.this.cameraPreview != null && TemplateKiraCameraActivity.this.cameraPreview.camera != null) {
                        TemplateKiraCameraActivity.this.cameraPreview.camera.startPreview();
                    } else {
                        Toast.makeText(TemplateKiraCameraActivity.this.getApplication(), "Camera Instance Failure", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Posted from the recording-start thread so the progress view switches to video
                // styling and the controls are disabled on the UI thread.
                case VIDEO_STARTED:
                    TemplateKiraCameraActivity.this.captureProgress.setVideo(true);
                    TemplateKiraCameraActivity.this.disableCaptureViews();
                    break;
                // Sent from CameraCapture's record listener when a recording has finished; it
                // returns the progress view to non-video styling.
                case SHOW_BUTTON:
                    TemplateKiraCameraActivity.this.captureProgress.setVideo(false);
                    break;
                // Arrives after the half-second delay in delayedMessageTask.
                case PLAY_CAPTURE_FLASH:
                    TemplateKiraCameraActivity.this.playCaptureFlash();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Sleeps the running thread for 500 ms, then asks the handler to play the capture flash. It
     * must therefore run on a worker thread; on the main thread it would freeze the UI for that
     * half second.
     */
    Runnable delayedMessageTask = new Runnable() {
        @Override
        public final void run() {
            try {
                Thread.sleep(500L);
                TemplateKiraCameraActivity.this.handler.sendEmptyMessage(PLAY_CAPTURE_FLASH);
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }
        }
    };
    private boolean zoomEnabled = false;
    boolean isFilterBarVisible = false;
    private boolean cameraReady = false;
    /**
     * Zoom index last applied by onZoom. It starts at 0 and is never read back from the camera.
     */
    private int zoomLevel = 0;
    private double lastZoomDistance = 0.0;
    /**
     * Pinch distance gathered by onZoom since the last zoom step; it resets to 0 whenever a step
     * fires.
     */
    private double zoomAccumulated = 0.0;
    private boolean isScaling = false;
    private int modeIndex = 1;
    private int tabIndex = 0;
    private int offsetIndex = 0;
    private int scaleIndex = 1;
    private Matrix frontMatrix = new Matrix();
    private Matrix backMatrix = new Matrix();
    private boolean matrixInited = false;
    /**
     * The progress loop sets recordLongEnough once a recording is kept. isCameraReady becomes true
     * when CameraPreview reports ready and false again on every onResume.
     */
    boolean recordLongEnough = false;
    boolean isCameraReady = false;
    // Advances the record progress every interval until recording stops or reaches the limit.
    private Runnable recordProgressRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs on the single-thread executor. elapsed counts milliseconds in whole
            // progressInterval steps.
            TemplateKiraCameraActivity.this.recordLongEnough = false;
            long elapsed = 0L;
            // Ticks until the shutter is released (the touch listener or onPause clears
            // isRecordLooping) or elapsed passes maxRecordTime. With the one-hour limit, the last
            // tick reports 3600000.
            while (elapsed <= TemplateKiraCameraActivity.this.maxRecordTime && TemplateKiraCameraActivity.this.isRecordLooping) {
                long start = System.currentTimeMillis();
                TemplateKiraCameraActivity.this.captureProgress.setProcess((int) elapsed);
                long end = System.currentTimeMillis();
                long interval = TemplateKiraCameraActivity.this.progressInterval;
                long spent = end - start;
                // Sleeps only for the rest of the interval, so each tick lasts about
                // progressInterval. If setProcess took 30 ms, the thread sleeps 970 ms.
                if (interval - spent > 0L) {
                    try {
                        Thread.sleep(TemplateKiraCameraActivity.this.progressInterval - spent);
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                    }
                }
                // elapsed grows by a full interval even when the sleep was interrupted. After the
                // first tick it is 1000, and after the second it is 2000, the first value above
                // 1000.
                elapsed += TemplateKiraCameraActivity.this.progressInterval;
                if (elapsed > 1000L) {
                    TemplateKiraCameraActivity.this.recordLongEnough = true;
                }
            }
            TemplateKiraCameraActivity.this.recordInProgress = false;
            // elapsed is a multiple of 1000, so it is below 1000 only when the loop never ticked,
            // meaning the shutter was released before the loop started. Such a clip is stopped
            // with stopRecording(true), its file is deleted and the user is told it was too short.
            if (elapsed < 1000L && TemplateKiraCameraActivity.this.isRecording) {
                TemplateKiraCameraActivity.this.recordLongEnough = false;
                TemplateKiraCameraActivity.this.isRecording = false;
                TemplateKiraCameraActivity.this.captureProgress.setProcess(0);
                // CameraCapture, the views and the toast are touched on the UI thread, not on this
                // executor thread.
                TemplateKiraCameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        TemplateKiraCameraActivity.this.cameraCapture.stopRecording(true);
                        TemplateKiraCameraActivity.this.onRecordingStopped();
                        TemplateKiraCameraActivity.this.deleteMediaFile(TemplateKiraCameraActivity.this.videoPath);
                        Toast.makeText(TemplateKiraCameraActivity.this, "Recording time is too short!", Toast.LENGTH_SHORT).show();
                        TemplateKiraCameraActivity.this.enableCaptureViews();
                        TemplateKiraCameraActivity.this.isVideoCountdown = false;
                    }
                });
                return;
            }
            // A kept recording is finished on the UI thread, where toggleRecording opens the video
            // editor. ENABLE_CAPTURE_VIEWS is sent whether or not a recording was still active.
            TemplateKiraCameraActivity.this.recordLongEnough = true;
            if (TemplateKiraCameraActivity.this.isRecording) {
                TemplateKiraCameraActivity.this.finishRecordingOnUiThread();
            }
            TemplateKiraCameraActivity.this.handler.sendEmptyMessage(ENABLE_CAPTURE_VIEWS);
        }
    };
    /**
     * The recording thread posts this to captureProgress, so it runs on the UI thread and only
     * hands the progress loop to the executor. With a single-thread executor, two loops queue
     * instead of overlapping, and the sleeping loop never blocks the UI.
     */
    Runnable startRecordProgressRunnable = new Runnable() {
        @Override
        public final void run() {
            TemplateKiraCameraActivity.this.executor.execute(TemplateKiraCameraActivity.this.recordProgressRunnable);
        }
    };
    /**
     * Selects the black flash icons in FlashClickListener; every ratio method here sets it to
     * false.
     */
    private boolean useBlackFlashIcon = false;
    /**
     * Blocks switchFilter until SET_CAMERA_ENABLE arrives; onResume clears it.
     */
    private boolean canSwitchFilter = false;
    private boolean filterSwitching = false;
    private int swipeThreshold = 70;
    private List<View> pagerViews = new ArrayList<>();
    /**
     * Set in onCreate for screens at least 1.85 times taller than wide. On such screens,
     * setBottomText and applyDarkTheme switch to dark text and a black pager point.
     */
    private boolean isLongScreen = false;
    boolean isVideoCountdown = false;
    /**
     * 0 is full-screen 16:9, 1 is 4:3 and 2 is square. chooseVideoSize and both editor intents
     * read it.
     */
    int ratioMode = 0;
    private boolean isWhiteTheme = false;
    /**
     * Cleared by disableCaptureViews and set by enableCaptureViews; onFocusRequest ignores taps
     * while it is false.
     */
    private boolean canCapture = true;
    /**
     * Index into FilterRepository's filter list. switchFilter steps it, and the filter bar sets it
     * from the tapped position.
     */
    int filterPosition = 0;

    /**
     * Builds the screen: window flags, layout sizes derived from the display, the CameraCapture
     * and CameraPreview objects, icon bitmaps and every listener, and finally the launch intent's
     * action. The camera itself is opened later, in onResume.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Feature 1 is FEATURE_NO_TITLE. It must be requested before setContentView adds content.
        requestWindowFeature(1);
        // Flag 1024 is FLAG_FULLSCREEN, passed as both the value and the mask.
        getWindow().setFlags(1024, 1024);
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.activity_stickercamera);
        // Probes the camera by opening and releasing it. finish() does not return from onCreate,
        // so the remaining setup still runs after the toast.
        if (!isCameraAvailable()) {
            Toast.makeText(this, "Please open your camera permissions", Toast.LENGTH_LONG).show();
            finish();
        }

        // Records a flag for one specific device model.
        if (Build.MODEL != null && "OPPO R9m".equals(Build.MODEL)) {
            this.isOppoR9m = true;
        }
        // API level 18 and later set the video-recording flag.
        if (Build.VERSION.SDK_INT >= 18) {
            this.supportsVideoRecording = true;
        }

        AppContextHolder.context = getApplicationContext();
        Log.i("LibStickerCamera", "屏幕宽：" + ScreenUtil.getScreenWidth(this) + " 屏幕高:" + ScreenUtil.getScreenHeight(this));
        this.displayHeight = ScreenUtil.getScreenHeight(getApplicationContext());
        // Long screens keep a 16:9 working area. On a 1080 x 2160 display the ratio 2.0 passes
        // 1.85, and displayHeight becomes 1080 x 1.777 = 1919, which the bottom-bar sizing below
        // then uses.
        if (ScreenUtil.getScreenHeight(this) / (ScreenUtil.getScreenWidth(this) * 1.0F) >= 1.85) {
            this.isLongScreen = true;
            this.displayHeight = (int) (((double) ScreenUtil.getScreenWidth(this)) * 1.777);
            ViewGroup.LayoutParams layoutParams = findViewById(R.id.fl_root).getLayoutParams();
            layoutParams.height = (int) (((double) ScreenUtil.getScreenWidth(this)) * 1.777);
        }
        // Camera objects, views and listeners are set up inside this try. A RuntimeException stops
        // the rest of the block, but not onCreate, so later code must tolerate fields left unset.
        try {
            Log.i("LibStickerCamera", "camera init total1:" + Runtime.getRuntime().totalMemory());
            this.screenWidth = ScreenUtil.getScreenWidth(getApplicationContext());
            this.screenHeight = ScreenUtil.getScreenHeight(getApplicationContext());
            this.surfaceView = (GLSurfaceView) findViewById(R.id.camera_preview);
            this.cameraCapture = new CameraCapture(getApplicationContext());
            this.cameraCapture.setSurfaceView(this.surfaceView, Boolean.FALSE);
            this.cameraCapture.setScaleMode(CameraCapture.ScaleMode.CENTER_CROP);
            // Each captured frame arrives as ARGB pixels. A successful crop and scale is saved,
            // which later posts PROCESSING_COMPLETE; a failed one posts RESTART_PREVIEW to resume
            // the preview.
            this.cameraCapture.captureListener = new CameraCapture.CaptureListener() {
                @Override
                public void onFrame(int[] pixels, int width, int height) {
                    if (TemplateKiraCameraActivity.this.processCapturedPixels(pixels, width, height)) {
                        TemplateKiraCameraActivity.this.saveCapturedBitmap(TemplateKiraCameraActivity.this.resultBitmap);
                    } else {
                        TemplateKiraCameraActivity.this.handler.sendEmptyMessage(RESTART_PREVIEW);
                    }
                }
            };
            this.cameraCapture.recordListener = new CameraCapture.OnRecordListener() {
                @Override
                public void onRecordFinished() {
                    TemplateKiraCameraActivity.this.handler.sendEmptyMessage(SHOW_BUTTON);
                }
            };
            // One thread runs the recording progress loop, so consecutive loops run one after
            // another.
            this.executor = Executors.newSingleThreadExecutor();
            this.videoNowText = (ViShowTextView) findViewById(R.id.tv_videonow);
            this.videoNowPointText = (TextView) findViewById(R.id.tv_videonow_point);
            this.captureProgress = (CircularProgressView) findViewById(R.id.mCapture);
            // The total is the record limit in milliseconds, matching the elapsed values the
            // progress loop passes to setProcess.
            this.captureProgress.setTotal((int) this.maxRecordTime);
            this.captureProgress.setmNormalColor(-1);
            this.captureProgress.setmSecondColor(-1);
            this.captureProgress.setmVideoProcessColor(-11103752);
            // Consumes every touch on the progress ring. Lifting the finger clears
            // isRecordLooping, which ends the progress loop and with it the recording.
            this.captureProgress.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Releasing the shutter ends the recording loop.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        TemplateKiraCameraActivity.this.isRecordLooping = false;
                    }
                    return true;
                }
            });
            this.cameraOrientation = new CameraOrientation(getApplicationContext());
            this.cameraPreview = new CameraPreview(this, this.cameraOrientation, this.cameraCapture);
            // isCameraReady becomes true when the preview reports ready; onResume resets it to
            // false.
            this.cameraPreview.readyListener = new CameraPreview.PreviewReadyListener() {
                @Override
                public void onReady() {
                    TemplateKiraCameraActivity.this.isCameraReady = true;
                }
            };
            this.beautyButton = (ImageView) findViewById(R.id.iv_beauty);
            this.beautyButton.setOnClickListener(view -> onBeautyClick(view));
            this.pagerContainer = findViewById(R.id.ly_vp);
            this.starSwitchView = (StarSwitchView) findViewById(R.id.starswitchview_id);
            // Moving the star control only rebuilds the filter chain, which adds
            // beautyFilterSource when the star is on and that source exists.
            this.starSwitchView.setOnStarSwitchViewListener(new StarSwitchView.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(float progress) {
                    TemplateKiraCameraActivity.this.rebuildFilterChain();
                }
            });
            this.starSwitchView.setDefaultProgress(1.0F);
            this.intervalOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_interval_off);
            this.intervalTwoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_interval_two);
            this.intervalFourBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_interval_four);
            this.frameOffBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_frame_off);
            this.frameOnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_frame_on);
            // Loaded through loadResourceBitmap, which decodes the raw resource stream, so unlike
            // decodeResource above no density scaling is applied. A failed read leaves the field
            // null.
            this.flashAutoBitmap = loadResourceBitmap(R.drawable.lightflash_auto);
            this.flashOnBitmap = loadResourceBitmap(R.drawable.lightflash_open);
            this.flashOffBitmap = loadResourceBitmap(R.drawable.lightflash_close);
            this.flashOnBlackBitmap = loadResourceBitmap(R.drawable.lightflash_open_black);
            this.flashOffBlackBitmap = loadResourceBitmap(R.drawable.lightflash_close_black);
            this.countdownOffBitmap = loadResourceBitmap(R.drawable.camera_countdown_close);
            this.countdown3Bitmap = loadResourceBitmap(R.drawable.camera_countdown_three);
            this.countdown5Bitmap = loadResourceBitmap(R.drawable.camera_countdown_five);
            this.countdown7Bitmap = loadResourceBitmap(R.drawable.camera_countdown_seven);
            this.vignetteOnBitmap = loadResourceBitmap(R.drawable.camera_vignette);
            this.vignetteOffBitmap = loadResourceBitmap(R.drawable.camera_vignette_close);
            this.gridOnBitmap = loadResourceBitmap(R.drawable.btn_gridline);
            this.gridOffBitmap = loadResourceBitmap(R.drawable.btn_gridline_close);
            this.touchOnBitmap = loadResourceBitmap(R.drawable.camera_btn_tap);
            this.touchOffBitmap = loadResourceBitmap(R.drawable.camera_btn_tap_close);
            this.cameraWhiteBitmap = loadResourceBitmap(R.drawable.icon_camera_white);
            this.cameraNormalBitmap = loadResourceBitmap(R.drawable.icon_camera_normal);
            this.videoWhiteBitmap = loadResourceBitmap(R.drawable.icon_video_big_white);
            this.videoBitmap = loadResourceBitmap(R.drawable.icon_video_big);
            this.backButton = findViewById(R.id.ly_camera_topbar_back);
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.exitCamera();
                }
            });
            this.backImage = (ImageView) findViewById(R.id.img_camera_topbar_back);
            this.radioButton = findViewById(R.id.ly_camera_topbar_radio);
            this.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.onRadioClick();
                }
            });
            this.radioImage = (ImageView) findViewById(R.id.img_camera_topbar_radio);
            this.albumImage = (ImageView) findViewById(R.id.img_camera_bottombar_album);
            this.albumButton = findViewById(R.id.ly_camera_bottombar_album);
            this.albumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.openPhotoSelector();
                }
            });
            this.moreButton = findViewById(R.id.ly_camera_topbar_more);
            this.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.showToolsPopup(view);
                }
            });
            this.moreImage = (ImageView) findViewById(R.id.img_camera_topbar_more);
            this.switchButton = findViewById(R.id.ly_camera_topbar_switch);
            this.switchButton.setOnClickListener(new CameraSwitchClickListener());
            this.switchImage = (ImageView) findViewById(R.id.img_camera_topbar_switch);
            // The tools view is the content of the popup shown by showToolsPopup. Its buttons are
            // wired here once and reused by every popup.
            this.toolsView = new CameraToolsView(this);
            this.flashButton = findViewById(R.id.ly_camera_topbar_flashlight);
            this.flashButton.setOnClickListener(new FlashClickListener());
            this.flashImage = (ImageView) findViewById(R.id.img_camera_topbar_flashlight);
            this.countdownButton = this.toolsView.countdownButton;
            this.countdownButton.setOnClickListener(new CountdownClickListener());
            this.countdownImage = this.toolsView.countdownImage;
            this.vignetteButton = this.toolsView.vignetteButton;
            this.vignetteButton.setOnClickListener(new VignetteClickListener());
            this.vignetteImage = this.toolsView.vignetteImage;
            this.gridButton = this.toolsView.gridButton;
            this.gridButton.setOnClickListener(new GridClickListener());
            this.gridImage = this.toolsView.gridImage;
            this.touchButton = this.toolsView.touchButton;
            this.touchButton.setOnClickListener(new TouchCaptureClickListener());
            this.touchImage = this.toolsView.touchImage;
            this.vignetteText = this.toolsView.vignetteText;
            this.gridText = this.toolsView.gridText;
            this.countdownText = this.toolsView.countdownText;
            this.touchText = this.toolsView.touchText;
            this.toolbar = (FrameLayout) findViewById(R.id.toolbar);
            this.bottomTool = (LinearLayout) findViewById(R.id.bottom_tool);
            this.filterButton = findViewById(R.id.camera_filter);
            this.filterButton.setOnClickListener(new FilterClickListener());
            this.filterImage = (ImageView) findViewById(R.id.camera_filter);
            this.filterSampleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.camera_filter_sample);
            this.circleTimer = (CircleTimer) findViewById(R.id.circleTimer);
            this.circleTimer.setCircleTimerOver(new CircleTimer.OnCircleTimerOverListener() {
                @Override
                public void onTimerOver() {
                    TemplateKiraCameraActivity.this.enableCaptureViews();
                }
            });
            this.frameTable = (FrameLayout) findViewById(R.id.frameTable);
            this.toolbarContainer = (FrameLayout) findViewById(R.id.toolbar_container);
            this.lightView = (TakePictureLightView) findViewById(R.id.lightView);
            this.countDownView = (CountDownTimerView) findViewById(R.id.countDownView);
            this.countDownView.setFinishLintener(new CountDownTimerView.OnCountFinishListener() {
                @Override
                public void onCountFinish() {
                    TemplateKiraCameraActivity.this.playCaptureFlash();
                }
            });
            this.messageView = (ShowMessage) findViewById(R.id.show_message);
            this.beautyMessageView = (ShowMessage) findViewById(R.id.show_message_beauty);
            this.messageView.setIsShouldDisable(false);
            this.countdownMessageView = (ShowMessage) findViewById(R.id.show_message_countdown);
            this.countdownMessageView.setIsShouldDisable(true);
            // The bottom bar takes a quarter of displayHeight and the camera area takes the other
            // three quarters: a height of 1920 gives 480 and 1440.
            this.bottomHeight = this.displayHeight / 4;
            this.cameraContentHeight = this.bottomHeight * 3;
            View cameraContent = findViewById(R.id.camera_content);
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) cameraContent.getLayoutParams();
            contentParams.width = this.screenWidth;
            contentParams.height = this.bottomHeight * 3;
            cameraContent.setLayoutParams(contentParams);
            this.bottomTool.getLayoutParams();
            FrameLayout shutterContainer = (FrameLayout) findViewById(R.id.ly_shutter_container);
            FrameLayout.LayoutParams shutterParams = (FrameLayout.LayoutParams) shutterContainer.getLayoutParams();
            shutterParams.height = this.bottomHeight;
            shutterContainer.setLayoutParams(shutterParams);
            this.mainLayout = (RelativeLayout) findViewById(R.id.ly_main);
            FrameLayout.LayoutParams mainParams = (FrameLayout.LayoutParams) this.mainLayout.getLayoutParams();
            // The preview layout starts at 16:9 of the screen width, so 1080 wide gives 1920 high;
            // the ratio methods resize it later.
            this.surfaceWidth = this.screenWidth;
            int width = this.screenWidth;
            this.surfaceHeight = (int) (((double) width) * 1.7778);
            mainParams.height = this.surfaceHeight;
            mainParams.width = this.surfaceWidth;
            this.mainLayout.setLayoutParams(mainParams);
            this.toolbarHeight = ScreenUtil.dip2px(this, 120.0F);
            this.bottomBarHeight = this.bottomHeight;
            // noFaceMargin sits 50 dp above the bottom bar, while the tips layout itself is placed
            // 80 dp above it.
            this.noFaceMargin = this.bottomBarHeight + ScreenUtil.dip2px(this, 50.0F);
            this.noFaceText = (TextView) findViewById(R.id.txt_noface_tips);
            this.noFaceTipsLayout = (FrameLayout) findViewById(R.id.ly_noface_tips);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.noface_tips_anim);
            this.noFaceText.startAnimation(animation);
            ((FrameLayout.LayoutParams) this.noFaceTipsLayout.getLayoutParams()).bottomMargin = this.bottomBarHeight
                    + ScreenUtil.dip2px(this, 80.0F);
            this.gridLineView = (CameraGridView) findViewById(R.id.grid_line_layout);
            // Choosing a border in the ratio view calls selectBorder with the item's position.
            this.radioView = new CameraRadioView(this);
            this.radioView.setOnCameraRadioViewItemClickListener(new CameraRadioView.OnCameraRadioViewItemClickListener() {
                @Override
                public void onItemClick(int position, OnlineResource item) {
                    TemplateKiraCameraActivity.this.selectBorder(position);
                }
            });
            this.hintContainer = (ViewGroup) findViewById(R.id.filter_next_hint_container);
            this.videoButton = findViewById(R.id.bt_video);
            // Video shutter: the controls are disabled first. With a countdown, recording starts
            // from the timer's onFinish. Otherwise a preview size matching the ratio is chosen; if
            // none exists, the controls are re-enabled and nothing is recorded.
            this.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.disableCaptureViews();
                    if (TemplateKiraCameraActivity.this.countdownSeconds > 0) {
                        TemplateKiraCameraActivity.this.isVideoCountdown = true;
                        TemplateKiraCameraActivity.this.startCountdownCapture();
                        return;
                    }
                    TemplateKiraCameraActivity.this.videoSize = TemplateKiraCameraActivity.this.chooseVideoSize(TemplateKiraCameraActivity.this.surfaceWidth);
                    if (TemplateKiraCameraActivity.this.videoSize == null) {
                        TemplateKiraCameraActivity.this.enableCaptureViews();
                        return;
                    }
                    TemplateKiraCameraActivity.this.startVideoRecording();
                }
            });
            this.photoButton = findViewById(R.id.bt_camera);
            // Photo shutter: after disabling the controls, it either starts the countdown or plays
            // the capture flash immediately.
            this.photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TemplateKiraCameraActivity.this.disableCaptureViews();
                    if (TemplateKiraCameraActivity.this.countdownSeconds != 0) {
                        TemplateKiraCameraActivity.this.startCountdownCapture();
                        return;
                    }
                    TemplateKiraCameraActivity.this.playCaptureFlash();
                }
            });
            // Returning false leaves the long press unconsumed, so the ordinary click still fires
            // on release.
            this.photoButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return false;
                }
            });
            // Keeps up to three pages on each side alive, so all four pages stay built.
            this.textSwitchPager = (CameraTextSwitchView) findViewById(R.id.vp_text_id);
            this.textSwitchPager.setOffscreenPageLimit(3);
            this.inflater = LayoutInflater.from(this);
            // Four pages: two copies of the same layout surround the video page and the photo
            // page.
            View firstPage = this.inflater.inflate(R.layout.vp_text_layout3, null);
            this.videoPage = (ViewGroup) this.inflater.inflate(R.layout.vp_text_layout1, null);
            this.photoPage = (ViewGroup) this.inflater.inflate(R.layout.vp_text_layout2, null);
            View lastPage = this.inflater.inflate(R.layout.vp_text_layout3, null);
            this.pagerPoint = (ImageView) findViewById(R.id.point_textswitch);
            this.pagerViews.add(firstPage);
            this.pagerViews.add(this.videoPage);
            this.pagerViews.add(this.photoPage);
            this.pagerViews.add(lastPage);
            this.pagerAdapter = new ClickablePagerAdapter(this.pagerViews);
            // A tap on page p selects page p - 1. Tapping the photo page (index 2) selects page 1,
            // which onPageSelected maps to photo mode.
            this.pagerAdapter.itemClickListener = new ClickablePagerAdapter.OnPageItemClickListener() {
                @Override
                public void onPageItemClick(int position) {
                    TemplateKiraCameraActivity.this.textSwitchPager.setCurrentItem(position - 1);
                }
            };
            this.textSwitchPager.setAdapter(this.pagerAdapter);
            // Selected page 0 switches to video mode (captureMode 1) and page 1 switches to photo
            // mode (captureMode 2); other pages change nothing. Visibility 0 is VISIBLE and 8 is
            // GONE.
            this.textSwitchPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        TemplateKiraCameraActivity.isShowVideoLayoutForClick = true;
                        TemplateKiraCameraActivity.this.captureMode = 1;
                        TemplateKiraCameraActivity.this.videoButton.setVisibility(0);
                        TemplateKiraCameraActivity.this.photoButton.setVisibility(8);
                        TemplateKiraCameraActivity.this.currentModeButton = TemplateKiraCameraActivity.this.videoButton;
                        TemplateKiraCameraActivity.this.setBottomText(1);
                    } else if (position == 1) {
                        TemplateKiraCameraActivity.isShowVideoLayoutForClick = false;
                        TemplateKiraCameraActivity.this.captureMode = 2;
                        TemplateKiraCameraActivity.this.videoButton.setVisibility(8);
                        TemplateKiraCameraActivity.this.photoButton.setVisibility(0);
                        TemplateKiraCameraActivity.this.currentModeButton = TemplateKiraCameraActivity.this.photoButton;
                        TemplateKiraCameraActivity.this.setBottomText(2);
                    }
                }
            });
            // Forwards touches on the surrounding container to the pager, so a swipe anywhere in
            // the container changes pages.
            this.pagerContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return TemplateKiraCameraActivity.this.textSwitchPager.onTouchEvent(motionEvent);
                }
            });
        } catch (RuntimeException e2) {
            e2.printStackTrace();
        }
        this.rectOnCamera = (RectOnCamera) findViewById(R.id.rectOnCamera);
        // Routes the overlay's callbacks to this activity.
        this.rectOnCamera.setIAutoFocus(this);
        if (PreferenceStore.getString(this, "camera_sticker", "islock") != null) {
            this.isLocked = false;
        }
        // The image-capture action marks a request from another app. Its output extra, when
        // present, is where PROCESSING_COMPLETE writes the picture; without it the picture is
        // returned as a PNG file URI.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("android.media.action.IMAGE_CAPTURE")) {
                this.isImageCaptureIntent = true;
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    this.outputUri = (Uri) extras.getParcelable("output");
                }
            } else {
                this.isImageCaptureIntent = false;
            }
        } else {
            this.isImageCaptureIntent = false;
        }
        // Loads the star icons from assets.
        this.starNormalBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starNormal.png");
        this.starYellowBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starYellow.png");
        this.starRedBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starRed.png");
        this.starGreenBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starGreen.png");
        this.starBlueBitmap = AssetBitmapLoader.loadBitmap(getResources(), "star/starBlue.png");
    }

    /**
     * Answers whether path is this app's data directory or lies beneath it. Canonical paths
     * resolve links and .. segments, and matching the directory plus a separator keeps a sibling
     * such as data2 from counting. A null path, or an I/O error while resolving, counts as
     * private, so the caller does not write.
     */
    private boolean isPrivatePath(String path) {
        if (path == null) {
            return true;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Opens the default camera and writes its own parameters back to it. Any exception, such as a
     * missing permission or a camera already in use, yields false. The camera is released in every
     * case, so onResume can open it again.
     */
    private static boolean isCameraAvailable() {
        Camera camera = null;
        boolean available;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            available = true;
        } catch (Exception e2) {
            available = false;
        }
        if (camera != null) {
            camera.release();
        }
        return available;
    }

    /**
     * Toggles the beauty button and shows an on or off message. It then rebuilds the chain, which
     * includes the BeautyFilter only while the button is selected.
     */
    private void onBeautyClick(View view) {
        ImageView button = this.beautyButton;
        button.setSelected(!button.isSelected());
        this.beautyMessageView.setTextSize(24.0F);
        if (this.beautyButton.isSelected()) {
            this.beautyMessageView.setMessage(getString(R.string.camera_on));
        } else {
            this.beautyMessageView.setMessage(getString(R.string.camera_off));
        }
        this.beautyMessageView.show();
        rebuildFilterChain();
    }

    /**
     * Callers set videoSize with chooseVideoSize first; when it is null, the UI is hidden but no
     * recording starts. The start runs on a new thread: it sets isRecordLooping, posts
     * VIDEO_STARTED, creates the output file, starts recording through toggleRecording and posts
     * the progress runnable.
     */
    final void startVideoRecording() {
        closeFilterBar();
        setBottomToolVisible(false);
        FilterBarTheme2View bar = this.filterBar;
        // Hides the filter bar at once (8 is GONE) instead of waiting for a close animation.
        if (bar != null && this.isFilterBarVisible) {
            this.isFilterBarVisible = false;
            this.isFilterBarShown = false;
            bar.setVisibility(8);
        }
        this.captureProgress.setIsVideoOk(false);
        this.captureProgress.setVisibility(0);
        this.videoNowText.setVisibility(0);
        this.videoNowPointText.setVisibility(0);
        this.videoButton.setVisibility(8);
        this.photoButton.setVisibility(8);
        if (this.videoSize != null) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    TemplateKiraCameraActivity.this.isRecordLooping = true;
                    if (TemplateKiraCameraActivity.this.isRecordLooping) {
                        TemplateKiraCameraActivity.this.handler.sendEmptyMessage(VIDEO_STARTED);
                        // The file goes in the public DCIM/Camera directory. videoPath is kept so
                        // a short clip can be deleted and so the video editor intent can name the
                        // file.
                        TemplateKiraCameraActivity.this.videoFile = TemplateKiraCameraActivity.getOutputVideoFile();
                        TemplateKiraCameraActivity.this.videoPath = TemplateKiraCameraActivity.this.videoFile.getPath();
                        // isRecording is false at this point, so toggleRecording starts the
                        // recording rather than stopping it.
                        TemplateKiraCameraActivity.this.toggleRecording();
                        TemplateKiraCameraActivity.this.recordStartTime = System.currentTimeMillis();
                        TemplateKiraCameraActivity.this.captureProgress.setIsVideoOk(false);
                        TemplateKiraCameraActivity.this.captureProgress.post(TemplateKiraCameraActivity.this.startRecordProgressRunnable);
                    }
                }
            }).start();
        }
    }

    /**
     * INVISIBLE (4) hides the bottom tools but keeps their space in the layout; 0 shows them
     * again.
     */
    void setBottomToolVisible(boolean visible) {
        if (!visible) {
            findViewById(R.id.bottom_tool).setVisibility(4);
            this.pagerContainer.setVisibility(4);
            return;
        }
        findViewById(R.id.bottom_tool).setVisibility(0);
        this.pagerContainer.setVisibility(0);
    }

    /**
     * Mode 1 highlights the video label and mode 2 the photo label: the active label is opaque and
     * the other has alpha 125. The white theme uses black text. The dark theme uses white, except
     * on long screens, where it also switches to black. -16777216 is opaque black and -1 is opaque
     * white.
     */
    void setBottomText(int mode) {
        if (mode == 1) {
            if (this.isWhiteTheme) {
                ((TextView) this.videoPage.getChildAt(0)).setTextColor(-16777216);
                ((TextView) this.photoPage.getChildAt(0)).setTextColor(Color.argb(125, 0, 0, 0));
            } else {
                ((TextView) this.videoPage.getChildAt(0)).setTextColor(-1);
                ((TextView) this.photoPage.getChildAt(0)).setTextColor(Color.argb(125, 255, 255, 255));
                if (this.isLongScreen) {
                    ((TextView) this.videoPage.getChildAt(0)).setTextColor(-16777216);
                    ((TextView) this.photoPage.getChildAt(0)).setTextColor(Color.argb(125, 0, 0, 0));
                }
            }
        }
        if (mode == 2) {
            if (this.isWhiteTheme) {
                ((TextView) this.photoPage.getChildAt(0)).setTextColor(-16777216);
                ((TextView) this.videoPage.getChildAt(0)).setTextColor(Color.argb(125, 0, 0, 0));
                return;
            }
            ((TextView) this.photoPage.getChildAt(0)).setTextColor(-1);
            ((TextView) this.videoPage.getChildAt(0)).setTextColor(Color.argb(125, 255, 255, 255));
            if (this.isLongScreen) {
                ((TextView) this.photoPage.getChildAt(0)).setTextColor(-16777216);
                ((TextView) this.videoPage.getChildAt(0)).setTextColor(Color.argb(125, 0, 0, 0));
            }
        }
    }

    public void openPhotoSelector() {
        startActivity(new Intent(this, TemplateKiraCameraPhotoSelectorActivity.class));
    }

    /**
     * Switches to full-screen 16:9: dark styling, ratioMode 0, ratio type FULL, and a preview
     * layout of width x 16/9 with no top margin (1080 gives 1920). The surface-changed listener
     * then sets the preview ratio, rebuilds the chain and, one second later through
     * EnableViewsRunnable, re-enables the radio and switch buttons. An exception in that listener
     * finishes the activity.
     */
    final void applyDarkTheme() {
        this.radioImage.setImageResource(R.drawable.img_camera_radio_fullscreen);
        this.albumImage.setImageResource(R.drawable.img_camera_bottom_album_black);
        this.isWhiteTheme = false;
        FilterBarTheme2View bar = this.filterBar;
        if (bar != null) {
            bar.setBgColor(Color.argb(125, 0, 0, 0));
            this.filterBar.setTextColor(Color.argb(255, 255, 255, 255));
        }
        this.captureProgress.setmNormalColor(-1);
        this.captureProgress.setmSecondColor(-1);
        ((ImageView) this.photoButton).setImageBitmap(this.cameraNormalBitmap);
        ((ImageView) this.videoButton).setImageBitmap(this.videoBitmap);
        // Recolours the mode labels for the current captureMode.
        setBottomText(this.captureMode);
        ((TextView) findViewById(R.id.tv_album)).setTextColor(-1);
        ((TextView) findViewById(R.id.tv_filter)).setTextColor(-1);
        this.pagerPoint.setImageResource(R.drawable.circlepoint_shape_white);
        if (this.isLongScreen) {
            this.pagerPoint.setImageResource(R.drawable.circlepoint_shape_black);
        }
        this.albumImage.setImageResource(R.drawable.xml_camera_bottombar_album);
        this.beautyButton.setImageResource(R.drawable.btn_camera_btn_beauty_white_selector);
        this.useBlackFlashIcon = false;
        // The flash icon follows isFlashRequested.
        if (this.isFlashRequested) {
            this.flashImage.setImageBitmap(this.flashOnBitmap);
        } else {
            this.flashImage.setImageBitmap(this.flashOffBitmap);
        }
        this.ratioMode = 0;
        this.radioType = FrameBorderDataSource.RatioType.FULL;
        // setRadioType also rebuilds the filter chain and stores the ratio, picRatio and border
        // settings.
        setRadioType(this.radioType);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainLayout.getLayoutParams();
        this.surfaceHeight = (int) ((this.surfaceWidth = this.screenWidth) * 1.7777778F);
        layoutParams.height = this.surfaceHeight;
        layoutParams.width = this.surfaceWidth;
        layoutParams.topMargin = 0;
        this.mainLayout.setLayoutParams(layoutParams);
        this.cameraCapture.setScaleMode(CameraCapture.ScaleMode.CENTER_CROP);
        this.cameraCapture.surfaceChangedListener = new CameraCapture.OnSurfaceChangedListener() {
            @Override
            public final void onSurfaceChanged() {
                try {
                    CameraPreview preview = TemplateKiraCameraActivity.this.cameraPreview;
                    preview.setPreviewRatio(TemplateKiraCameraActivity.this.surfaceWidth, 1.7777F);
                    TemplateKiraCameraActivity.this.rebuildFilterChain();
                    new Thread(new EnableViewsRunnable()).start();
                } catch (Exception e2) {
                    TemplateKiraCameraActivity.this.finish();
                }
            }
        };
    }

    /**
     * Switches to 4:3 with light styling. The layout is resized only when coming from full screen
     * (ratioMode 0): it becomes width x 4/3, centred vertically, so 1080 gives 1440 and a 1920
     * display gets a top margin of 240. When ratioMode is already 1 or 2, the method stops after
     * setRadioType and leaves the layout and surface listener as they were.
     */
    final void applyRatio43() {
        this.albumImage.setImageResource(R.drawable.img_camera_bottom_album);
        this.beautyButton.setImageResource(R.drawable.btn_camera_btn_beauty_white_selector);
        this.radioImage.setImageResource(R.drawable.img_camera_radio_4_3);
        applyLightTheme();
        if (this.isFlashRequested) {
            this.flashImage.setImageBitmap(this.flashOnBitmap);
        } else {
            this.flashImage.setImageBitmap(this.flashOffBitmap);
        }
        this.useBlackFlashIcon = false;
        applyLightTheme();
        this.radioType = FrameBorderDataSource.RatioType.FOUR_THREE;
        if (this.ratioMode > 0) {
            this.ratioMode = 1;
            setRadioType(this.radioType);
            return;
        }
        this.ratioMode = 1;
        setRadioType(this.radioType);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainLayout.getLayoutParams();
        this.surfaceHeight = (int) ((this.surfaceWidth = this.screenWidth) * 1.3333334F);
        int height = layoutParams.height = this.surfaceHeight;
        layoutParams.width = this.surfaceWidth;
        layoutParams.topMargin = (this.displayHeight - height) / 2;
        this.mainLayout.setLayoutParams(layoutParams);
        this.cameraCapture.setScaleMode(CameraCapture.ScaleMode.CENTER_CROP);
        this.cameraCapture.surfaceChangedListener = new CameraCapture.OnSurfaceChangedListener() {
            @Override
            public final void onSurfaceChanged() {
                CameraPreview preview = TemplateKiraCameraActivity.this.cameraPreview;
                preview.setPreviewRatio(TemplateKiraCameraActivity.this.surfaceWidth, 1.3333F);
                TemplateKiraCameraActivity.this.rebuildFilterChain();
                new Thread(new EnableViewsRunnable()).start();
            }
        };
    }

    /**
     * Switches to square: the layout becomes width x width, centred, so 1080 on a 1920 display
     * gets a top margin of 420. Everything after setting the ratio type is skipped when ratioMode
     * is already 2, so a repeated call does not reinstall the surface listener.
     */
    final void applySquareRatio() {
        this.albumImage.setImageResource(R.drawable.img_camera_bottom_album_black);
        this.radioImage.setImageResource(R.drawable.img_camera_radio_square_w);
        applyLightTheme();
        this.useBlackFlashIcon = false;
        this.radioType = FrameBorderDataSource.RatioType.SQUARE;
        if (this.ratioMode != 2) {
            this.ratioMode = 2;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.mainLayout.getLayoutParams();
            this.surfaceHeight = this.surfaceWidth = this.screenWidth;
            int height = this.surfaceHeight;
            layoutParams.topMargin = (this.displayHeight - height) / 2;
            layoutParams.height = height;
            layoutParams.width = this.surfaceWidth;
            this.mainLayout.setLayoutParams(layoutParams);
            setRadioType(this.radioType);
            this.cameraCapture.setScaleMode(CameraCapture.ScaleMode.CENTER_CROP);
            this.cameraCapture.surfaceChangedListener = new CameraCapture.OnSurfaceChangedListener() {
                @Override
                public final void onSurfaceChanged() {
                    CameraPreview preview = TemplateKiraCameraActivity.this.cameraPreview;
                    preview.setPreviewRatio(TemplateKiraCameraActivity.this.surfaceWidth, 1.0F);
                    TemplateKiraCameraActivity.this.rebuildFilterChain();
                    new Thread(new EnableViewsRunnable()).start();
                }
            };
        }
    }

    /**
     * Light styling shared by the 4:3 and square modes. It sets isWhiteTheme, which setBottomText
     * and showFilterBar read.
     */
    private void applyLightTheme() {
        this.isWhiteTheme = true;
        FilterBarTheme2View bar = this.filterBar;
        if (bar != null) {
            bar.setBgColor(Color.argb(255, 255, 255, 255));
            this.filterBar.setTextColor(Color.argb(255, 0, 0, 0));
        }
        ((ImageView) this.photoButton).setImageBitmap(this.cameraWhiteBitmap);
        ((ImageView) this.videoButton).setImageBitmap(this.videoWhiteBitmap);
        this.captureProgress.setmNormalColor(-855310);
        this.captureProgress.setmSecondColor(-855310);
        setBottomText(this.captureMode);
        ((TextView) findViewById(R.id.tv_album)).setTextColor(-16777216);
        ((TextView) findViewById(R.id.tv_filter)).setTextColor(-1);
        this.pagerPoint.setImageResource(R.drawable.circlepoint_shape_black);
        this.albumImage.setImageResource(R.drawable.xml_camera_bottombar_album_black);
    }

    /**
     * Mirrors the image left to right with an x scale of -1. The result is a new bitmap, and the
     * input is left as is.
     */
    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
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
     * Touch callback from the overlay, ignored while the capture controls are disabled. In
     * touch-capture mode, the tap acts as the shutter for the current mode and follows the same
     * steps as the video and photo buttons. Otherwise it focuses on the tapped point and closes
     * the filter bar.
     */
    @Override
    public final void onFocusRequest(MotionEvent event) {
        if (!this.canCapture) {
            return;
        }
        if (!this.tapToFocus) {
            if (this.captureMode == 1) {
                if (this.countdownSeconds > 0) {
                    this.isVideoCountdown = true;
                    disableCaptureViews();
                    startCountdownCapture();
                    return;
                }
                disableCaptureViews();
                this.videoSize = chooseVideoSize(this.surfaceWidth);
                if (this.videoSize == null) {
                    enableCaptureViews();
                    return;
                }
                startVideoRecording();
                return;
            }
            disableCaptureViews();
            if (this.countdownSeconds != 0) {
                startCountdownCapture();
                return;
            }
            playCaptureFlash();
            return;
        }
        focusOnPoint(new Point((int) event.getX(), (int) event.getY()));
        closeFilterBar();
    }

    /**
     * Shows the light overlay and the process dialog for a still capture, and marks that a picture
     * was taken.
     */
    final void playCaptureFlash() {
        this.lightView.setVisibility(0);
        this.lightView.startLight();
        showProcessDialog();
        hasTakenPicture = true;
    }

    /**
     * Acts only while the bar is visible. It slides the bar down by bottomHeight (the end listener
     * then disposes it), grows the shutter button back from 0.6 to full size while moving it up 50
     * dp, and shows the bottom tools again.
     */
    final void closeFilterBar() {
        FilterBarTheme2View bar = this.filterBar;
        if (bar != null && this.isFilterBarVisible) {
            this.isFilterBarVisible = false;
            this.isFilterBarShown = false;
            animateWithInfo(bar, 0.0F, this.bottomHeight, this.animationDuration);
            zoomBottomBase(0.6F, 1.0F, ScreenUtil.dip2px(this, 50.0F), 0.0F);
            this.bottomTool.setVisibility(0);
            this.pagerContainer.setVisibility(0);
        }
    }

    /**
     * Turns a tap in rectOnCamera's coordinates into a camera focus area. It returns false when
     * there is no preview, the parameters cannot be read or set, or the camera offers no focus
     * areas. Below API 14 it returns true without changing anything.
     */
    private boolean focusOnPoint(Point point) {
        CameraPreview preview = this.cameraPreview;
        if (preview == null) {
            return false;
        }
        Camera.Parameters cameraParameters;
        try {
            cameraParameters = preview.camera.getParameters();
        } catch (Exception e2) {
            e2.printStackTrace();
            return false;
        }
        if (Build.VERSION.SDK_INT >= 14) {
            if (cameraParameters.getMaxNumFocusAreas() <= 0) {
                return false;
            }
            Log.i("LibStickerCamera", "onCameraFocus:" + point.x + "," + point.y);
            List<Camera.Area> areas = new ArrayList<>();
            float viewWidth = this.rectOnCamera.getWidth();
            float viewHeight = this.rectOnCamera.getHeight();
            // toView maps the camera's -1000..1000 area space onto the view: mirror for the front
            // camera, rotate by the display orientation, scale 2000 units to the view size, then
            // move the origin to the centre. Its inverse takes the tap back into area space.
            Matrix toView = new Matrix();
            toView.setScale(preview.isFrontCamera() ? -1.0F : 1.0F, 1.0F);
            toView.postRotate(preview.displayOrientation);
            toView.postScale(viewWidth / 2000.0F, viewHeight / 2000.0F);
            toView.postTranslate(viewWidth / 2.0F, viewHeight / 2.0F);
            Matrix toCamera = new Matrix();
            toView.invert(toCamera);
            float[] mapped = {point.x, point.y};
            toCamera.mapPoints(mapped);
            // The centre is clamped into range, a 600-unit square is built around it, and each
            // edge is clamped. A tap at the view centre gives (-300,-300,300,300), while a centre
            // of (900,0) gives (600,-300,1000,300).
            int centerX = Math.max(-1000, Math.min(1000, (int) mapped[0]));
            int centerY = Math.max(-1000, Math.min(1000, (int) mapped[1]));
            int focusX = centerX - 300;
            int focusY = centerY - 300;
            int focusX1 = centerX + 300;
            int focusY1 = centerY + 300;
            int left = focusX < -1000 ? -1000 : focusX;
            int top = focusY < -1000 ? -1000 : focusY;
            int right = focusX1 > 1000 ? 1000 : focusX1;
            int bottom = focusY1 > 1000 ? 1000 : focusY1;
            // Weight 100 lies within the API's 1..1000 range; with a single area the weight has
            // nothing to compete with.
            areas.add(new Camera.Area(new Rect(left, top, right, bottom), 100));
            cameraParameters.setFocusAreas(areas);
            try {
                this.cameraPreview.camera.setParameters(cameraParameters);
            } catch (Exception e3) {
                e3.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Pinch callback. Distances accumulate until they pass one step of screenWidth / 30 pixels;
     * then the zoom index moves by 2 and the sum resets. On a 1080-wide screen a step is 36, so
     * pinches of 20 and 20 give +2. A move below 0 is ignored. A move past maxZoom sets maxZoom on
     * the camera but leaves zoomLevel unchanged.
     */
    @Override
    public final void onZoom(double distance) {
        if (this.cameraPreview.camera != null) {
            Camera.Parameters cameraParameters = this.cameraPreview.camera.getParameters();
            int maxZoom = cameraParameters.getMaxZoom();
            if (cameraParameters.isZoomSupported()) {
                this.zoomStep = this.screenWidth / 30.0F;
                int step = 0;
                this.zoomAccumulated += distance;
                if (this.zoomAccumulated > this.zoomStep) {
                    step = 2;
                    this.zoomAccumulated = 0.0;
                }
                if (this.zoomAccumulated < -this.zoomStep) {
                    step = -2;
                    this.zoomAccumulated = 0.0;
                }
                int zoom = this.zoomLevel;
                if (zoom + step >= 0 && zoom + step <= maxZoom) {
                    cameraParameters.setZoom(zoom + step);
                    this.zoomLevel += step;
                    this.cameraPreview.camera.setParameters(cameraParameters);
                    return;
                }
                if (this.zoomLevel + step > maxZoom) {
                    cameraParameters.setZoom(maxZoom);
                    this.cameraPreview.camera.setParameters(cameraParameters);
                }
            }
        }
    }

    /**
     * Stores the overlay's scaling state.
     */
    @Override
    public final void setScaling(boolean scaling) {
        this.isScaling = scaling;
    }

    /**
     * Swipe callback that steps through FilterRepository's list, wrapping at both ends: with 15
     * filters, next from 14 goes to 0 and previous from 0 goes to 14. It is ignored while
     * recording, or before SET_CAMERA_ENABLE has re-enabled switching. The chosen type is stored
     * in CameraSettings, its name is shown, and the filter is built before the chain is rebuilt.
     */
    @Override
    public final void switchFilter(boolean previous) {
        if (!this.isRecordLooping && this.canSwitchFilter) {
            List<FilterInfo> filters = FilterRepository.getInstance(getApplicationContext()).filters;
            if (!previous) {
                if (this.filterPosition == filters.size() - 1) {
                    this.filterPosition = 0;
                } else {
                    this.filterPosition++;
                }
            } else {
                int position = this.filterPosition;
                if (position == 0) {
                    this.filterPosition = filters.size() - 1;
                } else {
                    this.filterPosition = position - 1;
                }
            }
            FilterInfo filterInfo = filters.get(this.filterPosition);
            if (filterInfo != null) {
                this.filterType = filterInfo.filterType;
                CameraSettings.setFilterType(this.filterType);
                showMessage(filterInfo.name);
                this.filterName = filterInfo.name;
                this.isRegularFilter = true;
                this.isSpecialFilter = false;
                // The original filter gets a plain pass. Two preset names get a PresetGpuFilter
                // and set isSpecialFilter, which changes the chain order in rebuildFilterChain.
                // Every other name loads a lookup table named by the filter's title.
                if ("Original".equals(this.filterName)) {
                    this.currentFilter = new GPUImageFilter();
                } else if ("Vivien".equals(this.filterName)) {
                    this.currentFilter = new PresetGpuFilter();
                    this.isSpecialFilter = true;
                    this.isRegularFilter = false;
                } else if ("Audrey".equals(this.filterName)) {
                    this.currentFilter = new PresetGpuFilter();
                    this.isSpecialFilter = true;
                    this.isRegularFilter = false;
                } else {
                    this.currentFilter = FilterFactory.loadLookupTableFilter(getApplicationContext(), filterInfo.title);
                }
                rebuildFilterChain();
            }
        }
    }

    /**
     * Returns null if reading the stream fails.
     */
    private Bitmap loadResourceBitmap(int resId) {
        Bitmap bit = null;
        try {
            InputStream stream = this.getApplicationContext().getResources().openRawResource(resId);
            bit = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bit;
    }

    /**
     * Back key: during a running countdown, it cancels the timer and re-enables the controls
     * instead of exiting; otherwise exitCamera runs. The event is passed to super in every case.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.isCountingDown) {
                CountdownTimer timer = this.countdownTimer;
                if (timer != null) {
                    timer.cancel();
                    this.isCountingDown = false;
                    enableCaptureViews();
                } else {
                    exitCamera();
                }
            } else {
                exitCamera();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Disables every capture-related button and, through canCapture, blocks tap capture in
     * onFocusRequest. enableCaptureViews undoes all of it. This runs before any capture or
     * recording starts.
     */
    protected final void disableCaptureViews() {
        Log.i("devdis", "setDisableViewWhenCapture");
        this.canCapture = false;
        this.videoButton.setEnabled(false);
        this.photoButton.setEnabled(false);
        this.filterButton.setEnabled(false);
        this.albumButton.setEnabled(false);
        this.radioButton.setEnabled(false);
        this.moreButton.setEnabled(false);
        this.switchButton.setEnabled(false);
        this.flashButton.setEnabled(false);
        this.countdownButton.setEnabled(false);
    }

    /**
     * Re-enables the controls. It is reached from the circle timer, the handler, the progress
     * loop's short-clip path, the back-key cancel and every path that aborts a capture for lack of
     * a video size.
     */
    final void enableCaptureViews() {
        Log.i("devdis", "setEnableViewWhenCapture");
        this.canCapture = true;
        this.radioButton.setEnabled(true);
        this.videoButton.setEnabled(true);
        this.photoButton.setEnabled(true);
        this.filterButton.setEnabled(true);
        this.albumButton.setEnabled(true);
        this.radioButton.setEnabled(true);
        this.moreButton.setEnabled(true);
        this.switchButton.setEnabled(true);
        this.flashButton.setEnabled(true);
        this.countdownButton.setEnabled(true);
    }

    /**
     * Display label for a filter type, used for onResume's startup message. Any type outside the
     * switch, including NOFILTER, gets the original label.
     */
    private static String filterTypeName(GPUFilterType filterType) {
        switch (filterType) {
            case SURI:
                return "Judy";
            case BETTY:
                return "Betty";
            case GARBO:
                return "Garbo";
            case HEPBURN:
                return "Hepburn";
            case INGRID:
                return "Ingrid";
            case MIHO:
                return "Marlene";
            case ALSA:
                return "Joan";
            case MONROE:
                return "Monroe";
            case SHIRLEY:
                return "Shirley";
            case SOPHIA:
                return "Sophia";
            case LILIANE:
                return "Grace";
            case TAYLOR:
                return "Taylor";
            case CLARENDON:
                return "Clarendon";
            case DOGPATCH:
                return "Dogpatch";
            default:
                return "Original";
        }
    }

    /**
     * Writes the bitmap as PNG to a fixed file at the external storage root, replacing any
     * existing file. The quality argument has no effect for PNG. Returns the file, or null when
     * opening or writing fails.
     */
    public static File saveBitmapAsPng(String filename, Bitmap bitmap) {
        Log.e("LibStickerCamera", "保存图片");
        File file = new File("/sdcard/", filename);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("LibStickerCamera", "已经保存");
            return file;
        } catch (FileNotFoundException e3) {
            e3.printStackTrace();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        return null;
    }

    // Polls every 50 ms until the camera preview size is known.
    private void waitForPreview() {
        // previewChecked keeps onResume from starting a second poll, and onPause clears it. The
        // loop ends once previewSize is set, or after onDestroy has set isDestroyed.
        this.previewChecked = true;
        try {
            if (this.cameraPreview.previewSize == null) {
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!TemplateKiraCameraActivity.this.isDestroyed) {
                            TemplateKiraCameraActivity.this.waitForPreview();
                        }
                    }
                }, 50L);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Opens the camera and restores the screen from CameraSettings and preferences: mode,
     * vignette, grid, countdown, touch capture, flash, filter and ratio. It finishes the activity
     * when no preview object exists or the camera cannot be opened. It leaves the radio and switch
     * buttons and filter swiping disabled; the ratio method's surface listener re-enables them one
     * second after the surface changes.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resets the recording UI: the ring and recording labels are hidden (8 is GONE) and the
        // video button is shown.
        this.recordInProgress = false;
        this.captureProgress.setVisibility(8);
        this.videoNowText.setVisibility(8);
        this.videoNowPointText.setVisibility(8);
        this.videoButton.setVisibility(0);
        this.photoButton.setVisibility(8);
        if (isShowVideoLayoutForClick) {
            this.captureMode = 1;
            this.videoButton.setVisibility(0);
            this.photoButton.setVisibility(8);
            this.currentModeButton = this.videoButton;
            setBottomText(1);
            this.textSwitchPager.setCurrentItem(0);
        } else {
            this.captureMode = 2;
            this.videoButton.setVisibility(8);
            this.photoButton.setVisibility(0);
            this.currentModeButton = this.photoButton;
            setBottomText(2);
            this.textSwitchPager.setCurrentItem(1);
        }
        this.radioButton.setEnabled(true);
        enableCaptureViews();
        // Sets fixed thresholds for HighlightDetector on every resume.
        HighlightDetector.thresholdHigh = 160.0F;
        HighlightDetector.thresholdLow = 35.0F;
        HighlightDetector.scaleFactor = 1.0F;
        HighlightDetector.minDistance = 100.0F;
        this.imageCache = ImageCache.getInstance();
        enableCaptureViews();
        // Reset to 16:9 here, but replaced later in this method by CameraSettings.getPicRatio()
        // and again by the ratio method.
        this.picRatio = 1.7777778F;
        CameraSettings.setPicRatio(this.picRatio);
        // A stored value of true turns drawBorder on and any other stored string turns it off;
        // with no stored value, drawBorder keeps its current value. It decides whether border type
        // 1 gets a white frame.
        String isDrawBorder = PreferenceStore.getString(getApplicationContext(), "setting", "isDrawBorder");
        if (isDrawBorder != null) {
            if ("true".equals(isDrawBorder)) {
                this.drawBorder = true;
            } else {
                this.drawBorder = false;
            }
        }
        this.borderConfig = new BorderConfig();
        BorderConfig config = this.borderConfig;
        ScreenUtil.getScreenWidth(getApplicationContext());
        ScreenUtil.getScreenWidth(getApplicationContext());
        config.setBorderType(BorderConfig.BorderType.NONE);
        Log.i("LibStickerCamera", "camera resume total1:" + Runtime.getRuntime().totalMemory());
        // cameraPreview is null when onCreate's setup block failed before creating it.
        if (this.cameraPreview == null) {
            finish();
            return;
        }
        this.shutterSound = PreferenceStore.getString(getApplicationContext(), "setting", "shutter_sound");
        this.frontMirror = PreferenceStore.getString(getApplicationContext(), "setting", "frontmirror");
        this.timeStamp = PreferenceStore.getString(getApplicationContext(), "setting", "time_stamp");
        this.timeFormat = PreferenceStore.getString(getApplicationContext(), "setting", "time_format");
        // Camera id 1 is used for the front camera and id 0 for the back one.
        if (CameraSettings.isFrontCamera()) {
            this.isFrontCamera = true;
            this.cameraPreview.cameraId = 1;
        } else {
            this.isFrontCamera = false;
            this.cameraPreview.cameraId = 0;
        }
        try {
            CameraPreview preview = this.cameraPreview;
            preview.openAndConfigure(preview.cameraId, this.screenWidth, preview.aspectRatio);
            if (this.cameraPreview.camera == null) {
                Toast.makeText(this, R.string.prompt_camera_permission, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The front camera's angle is mirrored, so a display orientation of 90 gives 270; the
            // back camera uses the orientation as is.
            this.rotationAngle = 360 - this.cameraPreview.displayOrientation;
            if (!this.cameraPreview.isFrontCamera()) {
                this.rotationAngle = this.cameraPreview.displayOrientation;
            }
            List<String> focusModes = this.cameraPreview.camera.getParameters().getSupportedFocusModes();
            if (focusModes != null) {
                focusModes.clear();
            }
        } catch (Exception e2) {
            // An Exception is logged and finishes the activity. Any other Throwable is treated as
            // a permission problem: a toast is shown before finishing.
            Log.e("LibStickerCamera", e2.getMessage());
            finish();
            return;
        } catch (Throwable th) {
            Toast.makeText(this, R.string.prompt_camera_permission, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.isProcessing = false;
        this.pictureCount = 1;
        this.pictureIndex = 0;
        if (CameraSettings.isVignetteOn()) {
            this.vignetteImage.setImageBitmap(this.vignetteOnBitmap);
            // The highlight colour marks an active tool, and plain white marks a tool that is off,
            // here and in the click listeners.
            this.vignetteText.setTextColor(Color.argb(255, 86, 145, 248));
            this.vignetteOn = true;
            CameraSettings.setVignetteOn(this.vignetteOn);
        } else {
            this.vignetteImage.setImageBitmap(this.vignetteOffBitmap);
            this.vignetteOn = false;
            CameraSettings.setVignetteOn(this.vignetteOn);
        }
        if (CameraSettings.isGridLineOn()) {
            this.gridImage.setImageBitmap(this.gridOnBitmap);
            this.gridText.setTextColor(Color.argb(255, 86, 145, 248));
            this.gridLineOn = true;
            CameraSettings.setGridLineOn(this.gridLineOn);
            this.gridLineView.setVisibility(0);
        } else {
            this.gridImage.setImageBitmap(this.gridOffBitmap);
            this.gridLineOn = false;
            CameraSettings.setGridLineOn(this.gridLineOn);
            this.gridLineView.setVisibility(4);
        }
        // Only 0, 3, 5 and 7 update the icon. Any other stored value is kept as the countdown, but
        // the icon is left unchanged.
        this.countdownSeconds = CameraSettings.getCountdown();
        int seconds = this.countdownSeconds;
        if (seconds == 3) {
            this.countdownSeconds = 3;
            this.countdownImage.setImageBitmap(this.countdown3Bitmap);
            this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
        } else if (seconds == 5) {
            this.countdownSeconds = 5;
            this.countdownImage.setImageBitmap(this.countdown5Bitmap);
            this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
        } else if (seconds == 7) {
            this.countdownSeconds = 7;
            this.countdownImage.setImageBitmap(this.countdown7Bitmap);
            this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
        } else if (seconds == 0) {
            this.countdownSeconds = 0;
            this.countdownImage.setImageBitmap(this.countdownOffBitmap);
            this.countdownText.setTextColor(Color.argb(255, 255, 255, 255));
        }
        // Touch-capture mode picks the first supported focus mode in the order continuous-picture,
        // continuous-video, auto. It applies that mode and cancels any running autofocus.
        if (CameraSettings.isTouchCapture()) {
            this.tapToFocus = false;
            this.touchCaptureOn = true;
            CameraSettings.setTouchCapture(this.touchCaptureOn);
            this.touchText.setTextColor(Color.argb(255, 86, 145, 248));
            this.touchImage.setImageBitmap(this.touchOnBitmap);
            Camera.Parameters parameters = this.cameraPreview.camera.getParameters();
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture");
            } else if (supportedFocusModes.contains("continuous-video")) {
                parameters.setFocusMode("continuous-video");
            } else if (supportedFocusModes.contains("auto")) {
                parameters.setFocusMode("auto");
            }
            this.cameraPreview.camera.setParameters(parameters);
            this.cameraPreview.camera.cancelAutoFocus();
        } else {
            this.tapToFocus = true;
            this.touchCaptureOn = false;
            this.touchImage.setImageBitmap(this.touchOffBitmap);
        }
        updateFlashButton();
        this.isFilterBarShown = false;
        // Restores the filter, border, ratio, border index and countdown from CameraSettings;
        // these override values set earlier in this method.
        this.filterType = CameraSettings.getFilterType();
        this.borderEnabled = CameraSettings.isBorderEnabled();
        this.picRatio = CameraSettings.getPicRatio();
        this.borderIndex = CameraSettings.getBorderIndex();
        this.countdownSeconds = CameraSettings.getCountdown();
        if (!this.previewChecked) {
            waitForPreview();
        }
        // Looks up the stored type in a fixed 15-entry table; its index becomes filterIndex and
        // its label is shown. A type not in the table shows nothing and leaves filterIndex
        // unchanged, while a missing type falls back to NOFILTER.
        if (this.filterType != null) {
            GPUFilterType[] types = {GPUFilterType.NOFILTER, GPUFilterType.SURI, GPUFilterType.TAYLOR,
                    GPUFilterType.MONROE, GPUFilterType.SHIRLEY, GPUFilterType.HEPBURN, GPUFilterType.LILIANE,
                    GPUFilterType.ALSA, GPUFilterType.GARBO, GPUFilterType.INGRID, GPUFilterType.MIHO,
                    GPUFilterType.BETTY, GPUFilterType.SOPHIA, GPUFilterType.CLARENDON, GPUFilterType.DOGPATCH};
            int index = 0;
            for (int i = 0; i < 15; i++) {
                GPUFilterType type = types[i];
                if (type == this.filterType) {
                    showMessage(filterTypeName(type));
                    this.filterIndex = index;
                    break;
                }
                index++;
            }
        } else {
            this.filterType = GPUFilterType.NOFILTER;
            showMessage(filterTypeName(this.filterType));
        }
        // A default lookup-table filter is loaded only when no filter exists yet and no preset is
        // active, so a filter chosen earlier survives pause and resume.
        if (this.currentFilter == null && !this.isSpecialFilter) {
            this.currentFilter = FilterFactory.loadLookupTableFilter(getApplicationContext(), "filter/camera_filter/6romance.acv");
        }
        CameraSettings.refresh();
        this.surfaceView.setVisibility(0);
        this.resultBitmap = null;
        this.filterLevel = CameraSettings.getFilterLevel();
        if (this.cameraPreview.isFrontCamera()) {
            PreferenceManager.getDefaultSharedPreferences(this);
            this.isFrontOpened = true;
        }
        // With one camera, its info is read from id 0. With two, id 1 is read as the front camera
        // and id 0 as the back camera.
        if (Camera.getNumberOfCameras() < 2) {
            this.singleCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(0, this.singleCameraInfo);
            this.hasSingleCamera = true;
        } else {
            this.frontCameraInfo = new Camera.CameraInfo();
            this.backCameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(1, this.frontCameraInfo);
            Camera.getCameraInfo(0, this.backCameraInfo);
        }
        // The back camera's orientation wins when present; the front one only sets
        // isFrontRotated90. Normalization maps 450 to 90, -90 to 270 and 0 to 360, so an
        // orientation of 0 is compared as 360.
        int orientation;
        if (this.hasSingleCamera) {
            orientation = this.singleCameraInfo.orientation;
        } else {
            Camera.CameraInfo frontInfo = this.frontCameraInfo;
            if (frontInfo != null) {
                orientation = frontInfo.orientation;
                if (orientation >= 360) {
                    orientation %= 360;
                } else if (orientation <= 0) {
                    orientation = (orientation % 360) + 360;
                }
                if (orientation == 90) {
                    this.isFrontRotated90 = true;
                } else {
                    this.isFrontRotated90 = false;
                }
            } else {
                orientation = 0;
            }
            Camera.CameraInfo backInfo = this.backCameraInfo;
            if (backInfo != null) {
                orientation = backInfo.orientation;
            }
        }
        if (orientation >= 360) {
            orientation %= 360;
        } else if (orientation <= 0) {
            orientation = (orientation % 360) + 360;
        }
        Log.i("devo", "rotateNum:" + orientation);
        if (orientation == 270) {
            this.isBackRotated270 = true;
        } else {
            this.isBackRotated270 = false;
        }
        Log.i("devo", "isBackRotate270:" + this.isBackRotated270);
        // The radio and switch buttons and filter swiping stay disabled until SET_CAMERA_ENABLE
        // arrives after the surface settles.
        this.isCameraReady = false;
        this.radioButton.setEnabled(false);
        this.switchButton.setEnabled(false);
        this.canSwitchFilter = false;
        Log.i("devtb", "onresume  setEnabled(false)");
        // Applies the stored ratio mode; an unknown value falls back to full screen.
        int radioMode = CameraSettings.radioMode;
        if (radioMode == CameraSettings.RadioMode.FULL) {
            applyDarkTheme();
        } else if (radioMode == CameraSettings.RadioMode.FOUR_THREE) {
            applyRatio43();
        } else if (radioMode == CameraSettings.RadioMode.SQUARE) {
            applySquareRatio();
        } else {
            applyDarkTheme();
        }
        // On the first launch only, the next-filter hint is added and a marker is stored so it is
        // not shown again.
        if (PreferenceStore.getString(this, "camera_launch_times", "first_launch") == null) {
            PreferenceStore.setValue(this, "camera_launch_times", "first_launch", "has_launch");
            FilterNextHintView filterNextHintView = new FilterNextHintView(this);
            this.hintContainer.addView(filterNextHintView);
        }
    }

    /**
     * Disables the flash button when there is no camera, or when the camera lists no flash modes
     * or only one. A front camera is still enabled in that case, because FlashClickListener
     * toggles its torch state without checking modes.
     */
    private void updateFlashButton() {
        if (this.cameraPreview.camera == null) {
            this.flashButton.setEnabled(false);
            return;
        }
        List<String> supportedFlashModes = this.cameraPreview.camera.getParameters().getSupportedFlashModes();
        if (supportedFlashModes == null || supportedFlashModes.size() == 1) {
            this.flashButton.setEnabled(false);
            if (!this.cameraPreview.isFrontCamera()) {
                return;
            }
        }
        this.flashButton.setEnabled(true);
    }

    /**
     * An active recording is stopped with stopRecording(true), its file is deleted and the
     * recording UI is reset, as for a too-short clip. The camera is always released, and
     * previewChecked is cleared so the next resume polls again. Per-frame data is cleared and the
     * filter sample bitmap recycled; isPaused is set last, before the superclass call.
     */
    @Override
    public void onPause() {
        Log.i("devo", "onPause");
        enableCaptureViews();
        if (this.isRecording) {
            this.recordLongEnough = false;
            this.isRecording = false;
            this.isRecordLooping = false;
            this.captureProgress.setProcess(0);
            this.cameraCapture.stopRecording(true);
            onRecordingStopped();
            deleteMediaFile(this.videoPath);
            setBottomToolVisible(true);
            this.captureProgress.setIsVideoOk(false);
            this.captureProgress.setVisibility(4);
            this.videoNowText.setVisibility(4);
            this.videoNowPointText.setVisibility(4);
            this.currentModeButton.setVisibility(0);
        }
        CameraPreview preview = this.cameraPreview;
        if (preview != null) {
            preview.releaseCamera();
        }
        this.previewChecked = false;
        CircleTimer timer = this.circleTimer;
        if (timer != null) {
            timer.timer.stop();
        }
        List<byte[]> frames = this.frameDataList;
        if (frames != null) {
            frames.clear();
        }
        List<GPUFilterType> types = this.frameFilterTypes;
        if (types != null) {
            types.clear();
        }
        List<Boolean> flags = this.frameFlags;
        if (flags != null) {
            flags.clear();
        }
        Bitmap sample = this.filterSampleBitmap;
        if (sample != null) {
            if (!sample.isRecycled()) {
                this.filterSampleBitmap.recycle();
            }
            this.filterSampleBitmap = null;
        }
        isPaused = true;
        super.onPause();
    }

    /**
     * Recycles the captured, cached and icon bitmaps, releases the image cache, disposes the
     * filter bar and detaches listeners so views stop calling back into this activity.
     */
    @Override
    public void onDestroy() {
        Log.i("devo", "onDestroy");
        int index = 0;
        isPaused = false;
        this.isCountingDown = false;
        ArrayList<Bitmap> bitmaps = this.capturedBitmaps;
        if (bitmaps != null && bitmaps.size() > 0) {
            // Each captured bitmap is recycled unless it is already recycled, and then the list is
            // emptied.
            for (; index < this.capturedBitmaps.size(); index++) {
                Bitmap bitmap = this.capturedBitmaps.get(index);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            this.capturedBitmaps.clear();
        }
        Bitmap cached = this.cachedBitmap;
        if (cached != null && !cached.isRecycled()) {
            this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }
        ImageCache cache = this.imageCache;
        if (cache != null) {
            cache.release();
            this.imageCache = null;
        }
        this.toolbarContainer.setVisibility(4);
        this.toolbar.removeAllViews();
        FilterBarTheme2View bar = this.filterBar;
        if (bar != null) {
            bar.dispose();
            this.filterBar = null;
        }
        Bitmap intervalOff = this.intervalOffBitmap;
        if (intervalOff != null) {
            if (!intervalOff.isRecycled()) {
                this.intervalOffBitmap.recycle();
            }
            this.intervalOffBitmap = null;
        }
        Bitmap intervalTwo = this.intervalTwoBitmap;
        if (intervalTwo != null) {
            if (!intervalTwo.isRecycled()) {
                this.intervalTwoBitmap.recycle();
            }
            this.intervalTwoBitmap = null;
        }
        Bitmap intervalFour = this.intervalFourBitmap;
        if (intervalFour != null) {
            if (!intervalFour.isRecycled()) {
                this.intervalFourBitmap.recycle();
            }
            this.intervalFourBitmap = null;
        }
        Bitmap frameOff = this.frameOffBitmap;
        if (frameOff != null) {
            if (!frameOff.isRecycled()) {
                this.frameOffBitmap.recycle();
            }
            this.frameOffBitmap = null;
        }
        Bitmap frameOn = this.frameOnBitmap;
        if (frameOn != null) {
            if (!frameOn.isRecycled()) {
                this.frameOnBitmap.recycle();
            }
            this.frameOnBitmap = null;
        }
        Bitmap flashAuto = this.flashAutoBitmap;
        if (flashAuto != null) {
            if (!flashAuto.isRecycled()) {
                this.flashAutoBitmap.recycle();
            }
            this.flashAutoBitmap = null;
        }
        Bitmap flashOn = this.flashOnBitmap;
        if (flashOn != null) {
            if (!flashOn.isRecycled()) {
                this.flashOnBitmap.recycle();
            }
            this.flashOnBitmap = null;
        }
        Bitmap flashOff = this.flashOffBitmap;
        if (flashOff != null) {
            if (!flashOff.isRecycled()) {
                this.flashOffBitmap.recycle();
            }
            this.flashOffBitmap = null;
        }
        Bitmap flashOnBlack = this.flashOnBlackBitmap;
        if (flashOnBlack != null) {
            if (!flashOnBlack.isRecycled()) {
                this.flashOnBlackBitmap.recycle();
            }
            this.flashOnBlackBitmap = null;
        }
        Bitmap flashOffBlack = this.flashOffBlackBitmap;
        if (flashOffBlack != null) {
            if (!flashOffBlack.isRecycled()) {
                this.flashOffBlackBitmap.recycle();
            }
            this.flashOffBlackBitmap = null;
        }
        Bitmap countdownOff = this.countdownOffBitmap;
        if (countdownOff != null) {
            if (!countdownOff.isRecycled()) {
                this.countdownOffBitmap.recycle();
            }
            this.countdownOffBitmap = null;
        }
        Bitmap countdown3 = this.countdown3Bitmap;
        if (countdown3 != null) {
            if (!countdown3.isRecycled()) {
                this.countdown3Bitmap.recycle();
            }
            this.countdown3Bitmap = null;
        }
        Bitmap countdown5 = this.countdown5Bitmap;
        if (countdown5 != null) {
            if (!countdown5.isRecycled()) {
                this.countdown5Bitmap.recycle();
            }
            this.countdown5Bitmap = null;
        }
        Bitmap countdown7 = this.countdown7Bitmap;
        if (countdown7 != null) {
            if (!countdown7.isRecycled()) {
                this.countdown7Bitmap.recycle();
            }
            this.countdown7Bitmap = null;
        }
        PreferenceManager.getDefaultSharedPreferences(this);
        // Stops the waitForPreview poll, whose delayed runnable checks this flag before polling
        // again.
        this.isDestroyed = true;
        CircleTimer timer = this.circleTimer;
        if (timer != null) {
            timer.setCircleTimerOver(null);
            this.circleTimer.timer.stop();
        }
        CountDownTimerView countDown = this.countDownView;
        if (countDown != null) {
            countDown.setFinishLintener(null);
        }
        View switchView = this.switchButton;
        if (switchView != null) {
            switchView.setOnClickListener(null);
        }
        View flashView = this.flashButton;
        if (flashView != null) {
            flashView.setOnClickListener(null);
        }
        GLSurfaceView glView = this.surfaceView;
        if (glView != null) {
            glView.setOnTouchListener(null);
        }
        ImageView imageView = this.clickableImage;
        if (imageView != null) {
            imageView.setOnClickListener(null);
        }
        super.onDestroy();
    }

    /**
     * Shows name in the main message view at text size 24.
     */
    protected final void showMessage(String name) {
        this.messageView.setTextSize(24.0F);
        this.messageView.setMessage(name);
        this.messageView.show();
    }

    /**
     * Recycles a bitmap, skipping null and already recycled bitmaps.
     */
    static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Runs on the frame callback's thread. It publishes the bitmap through BitmapHolder for the
     * next screen and writes it under getOriginalImageName(). The handler then finishes on the UI
     * thread with PROCESSING_COMPLETE, or with PROCESSING_FAILED when writing throws IOException.
     */
    public final void saveCapturedBitmap(Bitmap bitmap) {
        try {
            BitmapHolder.sourceBitmap = bitmap;
            ImageFileStore.saveBitmap(getOriginalImageName(), bitmap);
            this.handler.sendEmptyMessage(PROCESSING_COMPLETE);
        } catch (IOException e2) {
            e2.printStackTrace();
            this.handler.sendEmptyMessage(PROCESSING_FAILED);
        }
    }

    /**
     * Animates translationY from fromVerticalPos to toVerticalPos over time milliseconds. When it
     * ends, a hide movement (from 0 to a positive offset, as in closeFilterBar) disposes the
     * filter bar and marks it not shown; the show movement in showFilterBar (bottomHeight to 0)
     * keeps the bar.
     */
    private void animateWithInfo(View view, float fromVerticalPos, float toVerticalPos, int time) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", new float[]{fromVerticalPos, toVerticalPos});
        animator.setDuration(time);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (TemplateKiraCameraActivity.this.filterBar != null && toVerticalPos > 0.0F && fromVerticalPos == 0.0F) {
                    TemplateKiraCameraActivity.this.filterBar.dispose();
                    TemplateKiraCameraActivity.this.filterBar = null;
                    TemplateKiraCameraActivity.this.isFilterBarShown = false;
                }
            }

            @Override
            public final void onAnimationCancel(Animator animation) {
            }

            @Override
            public final void onAnimationRepeat(Animator animation) {
            }

            @Override
            public final void onAnimationStart(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Moves and scales the current mode button together, with a linear interpolator over
     * animationDuration. showFilterBar shrinks it to 0.6 and moves it down 50 dp; closeFilterBar
     * reverses that.
     */
    private void zoomBottomBase(float startScale, float endScale, float startY, float endY) {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(this.currentModeButton, "translationY", new float[]{startY, endY});
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(this.currentModeButton, "scaleX", new float[]{startScale, endScale});
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(this.currentModeButton, "scaleY", new float[]{startScale, endScale});
        AnimatorSet set = new AnimatorSet();
        set.setDuration(this.animationDuration);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(oa1, oa2, oa3);
        set.start();
    }

    /**
     * Rebuilds the GPU chain from scratch and hands it to CameraCapture. The order is a plain
     * pass, then BeautyFilter if the beauty button is selected, then either the preset filter
     * followed by the star overlay or the star overlay followed by the current filter, then the
     * onFilterChainReady hook and a final plain pass. Synchronized so two callers cannot
     * interleave the clear and the adds.
     */
    public final synchronized void rebuildFilterChain() {
        this.filterList.clear();
        if (this.filterGroup == null) {
            this.filterGroup = new FilterChainRenderer(this.filterList);
        }
        this.filterGroup.prepareFilters();
        if (this.baseFilter == null) {
            this.baseFilter = new GPUImageFilter();
        }
        this.filterGroup.addFilter(this.baseFilter);
        if (this.beautyButton.isSelected()) {
            if (this.beautyFilter == null) {
                this.beautyFilter = new BeautyFilter();
            }
            this.filterGroup.addFilter(this.beautyFilter);
        }
        if (this.isSpecialFilter) {
            // isSpecialFilter is only ever set alongside a new PresetGpuFilter, so the cast
            // matches currentFilter here.
            this.presetFilter = (PresetGpuFilter) this.currentFilter;
            if (this.currentFilter != null) {
                this.filterGroup.addFilter(this.currentFilter);
            }
            if (this.starSwitchView.isStarOn() && this.beautyFilterSource != null) {
                this.filterGroup.addFilter(this.beautyFilterSource);
            }
        } else {
            if (this.starSwitchView.isStarOn() && this.beautyFilterSource != null) {
                this.filterGroup.addFilter(this.beautyFilterSource);
            }
            if (this.currentFilter != null) {
                this.filterGroup.addFilter(this.currentFilter);
            }
        }
        // Subclasses can add filters here; they land before the closing plain pass.
        onFilterChainReady(this.filterGroup);
        this.filterGroup.addFilter(new GPUImageFilter());
        this.cameraCapture.setFilter(this.filterGroup);
    }

    /**
     * Starts a countdown of countdownSeconds seconds unless one is already running. Each tick
     * replaces the message view's text with the rounded remaining seconds. The finish either
     * starts recording (for a video countdown) or triggers the still capture.
     */
    protected final void startCountdownCapture() {
        if (this.isCountingDown) {
            return;
        }
        this.countdownTimer = new CountdownTimer(this.countdownSeconds * 1000) {
            @Override
            public final void onTick(long millisLeft) {
                TemplateKiraCameraActivity.this.messageView.setTextSize(24.5F);
                ShowMessage showMessage = TemplateKiraCameraActivity.this.messageView;
                // Rounds to the nearest second: 2950 ms left gives (2950 + 500) / 1000 = 3, and
                // 2400 ms gives 2.
                String text = String.valueOf((int) (millisLeft + 500L) / 1000);
                // A number still on screen is removed and its hide timer cancelled before the new
                // number is added, so only one number shows at a time.
                if (showMessage.isShowing) {
                    showMessage.removeAllViews();
                    showMessage.messageText = null;
                    showMessage.hideTimer.cancel();
                    showMessage.hideTimer = null;
                }
                showMessage.messageText = new TextView(showMessage.context);
                showMessage.messageText.setText(text);
                showMessage.messageText.setTextColor(showMessage.textColor);
                showMessage.messageText.setBackgroundColor(showMessage.backgroundColor);
                showMessage.messageText.setTextSize(72.0F);
                showMessage.addView(showMessage.messageText);
                // A fresh hide timer covers the show time plus the fade time.
                showMessage.hideTimer = showMessage.new HideTimer(showMessage.showDuration + showMessage.fadeDuration);
                TemplateKiraCameraActivity.this.messageView.show();
            }

            @Override
            public final void onFinish() {
                // Video countdown: the size is chosen only now. Without a fitting size, the flag
                // is cleared and the controls are re-enabled.
                TemplateKiraCameraActivity.this.isCountingDown = false;
                if (TemplateKiraCameraActivity.this.isVideoCountdown) {
                    TemplateKiraCameraActivity activity = TemplateKiraCameraActivity.this;
                    activity.videoSize = activity.chooseVideoSize(activity.surfaceWidth);
                    if (TemplateKiraCameraActivity.this.videoSize == null) {
                        TemplateKiraCameraActivity.this.isVideoCountdown = false;
                        TemplateKiraCameraActivity.this.enableCaptureViews();
                        return;
                    }
                    TemplateKiraCameraActivity.this.startVideoRecording();
                    return;
                }
                // When the flash is requested, only the process dialog is shown and the capture
                // marked, without the light overlay.
                if (TemplateKiraCameraActivity.this.isFlashRequested) {
                    TemplateKiraCameraActivity.this.showProcessDialog();
                    TemplateKiraCameraActivity.hasTakenPicture = true;
                    return;
                }
                TemplateKiraCameraActivity.this.playCaptureFlash();
            }
        };
        this.countdownTimer.start();
        this.isCountingDown = true;
    }

    /**
     * Looks up the path by _data in the MediaStore images table and deletes that row, reporting
     * success only when exactly one row was deleted. When no row matches, it deletes the plain
     * file if it exists. Returns whether anything was deleted.
     */
    private boolean deleteMediaFile(String filePath) {
        ContentResolver cr = getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[1];
        boolean deleted = false;
        projection[0] = "_id";
        Cursor cur = MediaStore.Images.Media.query(cr, uri, projection, "_data=?", new String[]{filePath}, null);
        if (cur.moveToFirst()) {
            long id = cur.getLong(0);
            Uri itemUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            if (getContentResolver().delete(itemUri, null, null) == 1) {
                deleted = true;
            }
        } else {
            File file = new File(filePath);
            if (file.exists()) {
                deleted = file.delete();
            }
        }
        return deleted;
    }

    /**
     * Returns null without a camera or when the parameters cannot be read. The target ratio
     * follows ratioMode: 0 asks for 1.777, 1 for 1.333 and anything else for 1.0.
     * CameraSizeChooser then picks among the supported preview sizes for width.
     */
    final Camera.Size chooseVideoSize(int width) {
        if (this.cameraPreview.camera == null) {
            return null;
        }
        Camera.Parameters parameters;
        try {
            parameters = this.cameraPreview.camera.getParameters();
        } catch (Exception e2) {
            return null;
        }
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        CameraSizeChooser chooser = CameraSizeChooser.getInstance();
        int mode = this.ratioMode;
        return chooser.chooseVideoSize(supportedPreviewSizes, width, mode == 0 ? 1.777F : mode == 1 ? 1.333F : 1.0F);
    }

    /**
     * Rebuilds the chain, resets borderIndex and maps the ratio type to picRatio and border style.
     * Square gives 1.0 with the square border; 4:3 gives 1.3333334 and full gives 1.7777778, both
     * without a border. An unknown type keeps the previous values. Everything is stored in
     * CameraSettings.
     */
    private void setRadioType(int type) {
        rebuildFilterChain();
        this.borderIndex = 0;
        this.radioType = type;
        if (type == FrameBorderDataSource.RatioType.SQUARE) {
            this.picRatio = 1.0F;
            this.borderStyle = BorderConfig.BorderType.SQUARE;
        } else if (type == FrameBorderDataSource.RatioType.FOUR_THREE) {
            this.picRatio = 1.3333334F;
            this.borderStyle = BorderConfig.BorderType.NONE;
        } else if (type == FrameBorderDataSource.RatioType.FULL) {
            this.picRatio = 1.7777778F;
            this.borderStyle = BorderConfig.BorderType.NONE;
        }
        CameraSettings.setRadioType(this.radioType);
        CameraSettings.setPicRatio(this.picRatio);
        CameraSettings.setBorderEnabled(this.borderEnabled);
        CameraSettings.setBorderStyle(this.borderStyle);
        CameraSettings.setBorderIndex(this.borderIndex);
    }

    /**
     * The back button and the back key end up here; a subclass can override it to leave
     * differently.
     */
    protected void exitCamera() {
        finish();
    }

    /**
     * Mode 1 opens the photo editor. Mode 2 starts the video editor with the recorded path, the
     * share activity's class name and ratioMode, then finishes. Any other mode does nothing. Flag
     * 65536 is FLAG_ACTIVITY_NO_ANIMATION.
     */
    public void openNextScreen(int mode) {
        if (mode == 1) {
            openPhotoEditor();
            return;
        }
        if (mode == 2) {
            new StringBuilder("video_filter:").append(this.filterName);
            Intent intent = new Intent(this, getVideoEditActivityClass());
            intent.putExtra("videopath", this.videoPath);
            intent.putExtra("ShareVideoActivity", getVideoShareActivityClass().getName());
            intent.putExtra("videoradio", this.ratioMode);
            intent.setFlags(65536);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Passes the time-stamp settings, the share activity's class name, ratioMode and the picture
     * ratio to the editor. With more than one collage picture, the ratio is forced to 1.0. The
     * activity finishes after starting the editor.
     */
    public void openPhotoEditor() {
        new StringBuilder("photo_filter:").append(this.filterName);
        Intent intent = new Intent(this, getPhotoEditActivityClass());
        intent.putExtra("time_state", this.timeStamp);
        intent.putExtra("time_format", this.timeFormat);
        intent.putExtra("ShareActivity", getPhotoShareActivityClass().getName());
        intent.putExtra("videoradio", this.ratioMode);
        if (this.collageCount > 1) {
            intent.putExtra("pic_ratio", 1.0F);
        } else {
            intent.putExtra("pic_ratio", this.picRatio);
        }
        intent.setFlags(65536);
        startActivity(intent);
        finish();
    }

    /**
     * Stops the recording with stopRecording(false). toggleRecording then sees isRecording still
     * true, clears it and opens the video editor. All of this runs on the UI thread because the
     * caller is the progress loop.
     */
    private void finishRecordingOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TemplateKiraCameraActivity.this.cameraCapture.stopRecording(false);
                TemplateKiraCameraActivity.this.onRecordingStopped();
                TemplateKiraCameraActivity.this.setBottomToolVisible(true);
                TemplateKiraCameraActivity.this.toggleRecording();
            }
        });
    }

    // Crops and scales the captured frame to the current ratio and border, drawing it into resultBitmap.
    boolean processCapturedPixels(int[] pixels, int width, int height) {
        Matrix matrix = new Matrix();
        // pixels holds width x height ARGB values row by row. The bitmap built from them belongs
        // to this method, which recycles it after cropping.
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            return false;
        }
        // outputWidth starts as the frame width and is later clamped against screenWidth.
        this.outputWidth = bitmap.getWidth();
        // Square mode: several border types replace picRatio; for example, type 6 gives 2.0 and
        // type 7 gives 0.5. The crop margin is measured on the surface. On a 1080 x 1080 surface
        // with picRatio 2.0, 1080 >= 540, so cropOffsetX = (1080 - 540) / 2 = 270 and cropOffsetY
        // = 0.
        if (this.radioType == FrameBorderDataSource.RatioType.SQUARE) {
            if (this.borderConfig.borderType == 6) {
                this.picRatio = 2.0F;
            }
            if (this.borderConfig.borderType == 7) {
                this.picRatio = 0.5F;
            }
            if (this.borderConfig.borderType == 10) {
                this.picRatio = 0.75F;
            }
            if (this.borderConfig.borderType == 11) {
                this.picRatio = 1.3333334F;
            }
            if (this.borderConfig.borderType == 12) {
                this.picRatio = 0.6666667F;
            }
            boolean widerThanRatio = this.surfaceWidth >= this.surfaceHeight / this.picRatio;
            this.cropOffsetX = 0;
            this.cropOffsetY = 0;
            if (widerThanRatio) {
                this.cropOffsetX = Math.abs((int) ((this.surfaceWidth - this.surfaceHeight / this.picRatio) / 2.0F));
            } else {
                this.cropOffsetY = Math.abs((int) ((this.surfaceHeight - this.surfaceWidth * this.picRatio) / 2.0F));
            }
        } else if (this.radioType == FrameBorderDataSource.RatioType.FOUR_THREE) {
            // 4:3 mode: the same border types use their ratio times 4/3, so 0.75 becomes 1.0. On a
            // 1080 x 1440 surface with picRatio 1.0, the test 1080 >= 1440 fails, so cropOffsetY =
            // (1440 - 1080) / 2 = 180. Full-screen mode skips both blocks and keeps the offsets
            // from an earlier capture.
            if (this.borderConfig.borderType == 6) {
                this.picRatio = 2.0F;
                this.picRatio = this.picRatio * 4.0F / 3.0F;
            }
            if (this.borderConfig.borderType == 7) {
                this.picRatio = 0.5F;
                this.picRatio = this.picRatio * 4.0F / 3.0F;
            }
            if (this.borderConfig.borderType == 10) {
                this.picRatio = 0.75F;
                this.picRatio = this.picRatio * 4.0F / 3.0F;
            }
            if (this.borderConfig.borderType == 11) {
                this.picRatio = 1.3333334F;
                this.picRatio = this.picRatio * 4.0F / 3.0F;
            }
            if (this.borderConfig.borderType == 12) {
                this.picRatio = 0.6666667F;
                this.picRatio = this.picRatio * 4.0F / 3.0F;
            }
            boolean widerThanRatio = this.surfaceWidth >= this.surfaceHeight / this.picRatio;
            this.cropOffsetX = 0;
            this.cropOffsetY = 0;
            if (widerThanRatio) {
                this.cropOffsetX = Math.abs((int) ((this.surfaceWidth - this.surfaceHeight / this.picRatio) / 2.0F));
            } else {
                this.cropOffsetY = Math.abs((int) ((this.surfaceHeight - this.surfaceWidth * this.picRatio) / 2.0F));
            }
        }
        float ratio = this.picRatio;
        float scaleFactor;
        int top;
        int left;
        // Tall ratios (1 or more) scale by height. A 1080 x 1440 frame for a 1080 x 1440 surface
        // in plain 4:3 (picRatio 1.3333334, offsets 0) gives a scale of 1, top 0, a crop width of
        // about 1080 and left 0. Wide ratios scale by width and derive top the same way.
        if (ratio >= 1.0F) {
            scaleFactor = (float) bitmap.getHeight() / this.surfaceHeight;
            top = Math.abs((int) (this.cropOffsetY * scaleFactor));
            float cropWidth = (bitmap.getHeight() - top * 2) / this.picRatio;
            left = (int) ((bitmap.getWidth() - cropWidth) / 2.0F);
        } else {
            scaleFactor = (float) bitmap.getWidth() / this.surfaceWidth;
            left = Math.abs((int) (this.cropOffsetX * scaleFactor));
            float cropHeight = (bitmap.getWidth() - left * 2) * this.picRatio;
            top = (int) ((bitmap.getHeight() - cropHeight) / 2.0F);
        }
        // Negative margins are clamped, so the crop starts inside the frame.
        if (top < 0) {
            top = 0;
        }
        if (left < 0) {
            left = 0;
        }
        float currentRatio = this.picRatio;
        int cropH;
        int cropW;
        // Crop size in frame pixels. Continuing the example, cropH = 1440 and cropW = (int)(1440 /
        // 1.3333334) = 1079, because the float quotient falls just short of 1080.
        if (currentRatio >= 1.0F) {
            cropH = (int) (this.surfaceHeight * scaleFactor - top * 2);
            cropW = (int) (cropH / currentRatio);
        } else {
            cropW = (int) (this.surfaceWidth * scaleFactor - left * 2);
            cropH = (int) (cropW * currentRatio);
        }
        Bitmap cropped;
        // When the crop would run past the right edge, the full frame width from x = 0 is used;
        // when it would run past the bottom, the full height from y = 0 is used.
        if (left + cropW > bitmap.getWidth()) {
            if (top + cropH > bitmap.getHeight()) {
                Bitmap.createBitmap(bitmap, left, 0, bitmap.getWidth(), bitmap.getHeight());
            } else {
                Bitmap.createBitmap(bitmap, left, top, bitmap.getWidth(), cropH);
            }
            cropped = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), cropH);
        } else if (top + cropH > bitmap.getHeight()) {
            cropped = Bitmap.createBitmap(bitmap, left, 0, cropW, bitmap.getHeight());
        } else {
            cropped = Bitmap.createBitmap(bitmap, left, top, cropW, cropH);
        }
        // createBitmap can return the source itself when the region covers all of it, so the
        // source is recycled only when it is a different object.
        if (bitmap != null && bitmap != cropped && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        int targetWidth;
        int maxWidth;
        // When the smaller of the frame width and the screen width is below 960, the larger one is
        // used; otherwise the smaller one. A 720-wide frame on a 1080 screen gives 1080, and a
        // 1440-wide frame on a 1080 screen also gives 1080.
        if ((this.outputWidth > this.screenWidth ? this.screenWidth : this.outputWidth) < 960) {
            targetWidth = this.outputWidth;
            maxWidth = this.screenWidth;
            if (targetWidth <= maxWidth) {
                targetWidth = maxWidth;
            }
        } else {
            targetWidth = this.outputWidth;
            maxWidth = this.screenWidth;
            if (targetWidth > maxWidth) {
                targetWidth = maxWidth;
            }
        }
        this.outputWidth = targetWidth;
        // Border types shrink the drawing width: types 2, 8, 9 and 11 halve it (type 1 too, in
        // 4:3), type 4 takes a third, type 10 two thirds, and type 6 halves it after integer
        // division. Adding 0.99 before truncating rounds up fractions above 0.01: 1081 / 2 = 540.5
        // gives 541, and 1080 / 3 = 360 stays 360.
        if (this.radioType == FrameBorderDataSource.RatioType.FOUR_THREE) {
            switch (this.borderConfig.borderType) {
                case 1:
                case 2:
                case 8:
                case 9:
                case 11:
                    targetWidth = (int) (targetWidth / 2.0F + 0.99F);
                    break;
                case 4:
                    targetWidth = (int) ((float) targetWidth / 3.0F + 0.99F);
                    break;
                case 6:
                    targetWidth = (int) ((float) (targetWidth / 2) + 0.99F);
                    break;
                case 10:
                    targetWidth = (int) (targetWidth * 2.0F / 3.0F + 0.99F);
                    break;
                default:
                    break;
            }
        } else {
            switch (this.borderConfig.borderType) {
                case 2:
                case 8:
                case 9:
                case 11:
                    targetWidth = (int) (targetWidth / 2.0F + 0.99F);
                    break;
                case 4:
                    targetWidth = (int) ((float) targetWidth / 3.0F + 0.99F);
                    break;
                case 6:
                    targetWidth = (int) ((float) (targetWidth / 2) + 0.99F);
                    break;
                case 10:
                    targetWidth = (int) (targetWidth * 2.0F / 3.0F + 0.99F);
                    break;
                default:
                    break;
            }
        }
        // Scales the crop to targetWidth with the top-left corner as pivot and draws it into a
        // canvas that is targetWidth wide and targetWidth x picRatio high. A 1079-wide crop at
        // targetWidth 1080 scales by about 1.0009 into a 1080 x 1440 canvas.
        float scaledWidth = targetWidth;
        float scale = scaledWidth / (cropped.getWidth() + 0.0F);
        matrix.postScale(scale, scale, 0.0F, 0.0F);
        Bitmap scaled = Bitmap.createBitmap(targetWidth, (int) (scaledWidth * this.picRatio), Bitmap.Config.ARGB_8888);
        if (scaled.isRecycled()) {
            return false;
        }
        Canvas canvas = new Canvas(scaled);
        // Flag value 3 adds anti-aliasing and bitmap filtering (1 | 2) to every draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        canvas.drawBitmap(cropped, matrix, null);
        if (cropped != null && cropped != scaled && !cropped.isRecycled()) {
            cropped.recycle();
        }
        // The previous result is recycled first. The new result is outputWidth wide; it is 4/3 as
        // high in 4:3 mode and square in every other mode.
        int size = this.outputWidth;
        Bitmap previous = this.resultBitmap;
        if (previous != null) {
            if (!previous.isRecycled()) {
                this.resultBitmap.recycle();
            }
            this.resultBitmap = null;
        }
        if (this.radioType == FrameBorderDataSource.RatioType.FOUR_THREE) {
            this.resultBitmap = Bitmap.createBitmap(size, (int) (size * 4 / 3.0F), Bitmap.Config.ARGB_8888);
        } else {
            this.resultBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas resultCanvas = new Canvas(this.resultBitmap);
        int resultSize = this.outputWidth;
        resultCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        float heightScale = 1.0F;
        if (this.radioType == FrameBorderDataSource.RatioType.FOUR_THREE) {
            heightScale = 1.3333334F;
        }
        // Border type 1 stretches the scaled image over the whole result and, when drawBorder is
        // on, adds a 10-pixel white frame. Type 2 stretches it into the top square. Types 3 to 12
        // draw it unscaled at the origin. Any other type draws nothing, so the result stays blank.
        switch (this.borderConfig.borderType) {
            case 1: {
                float resultWidth = resultSize;
                float resultHeight = heightScale * resultWidth;
                resultCanvas.drawBitmap(scaled, null, new Rect(0, 0, resultSize, (int) resultHeight), null);
                if (this.drawBorder) {
                    Paint paint = new Paint();
                    paint.setColor(-1);
                    paint.setStrokeWidth(10.0F);
                    // The line is inset by half the stroke width (5), so the full 10-pixel line
                    // stays inside the bitmap; for example, the bottom line sits at resultHeight -
                    // 5.
                    float halfStroke = paint.getStrokeWidth() / 2.0F;
                    float start = halfStroke + 0.0F;
                    resultCanvas.drawLine(0.0F, start, resultWidth, start, paint);
                    float right = resultWidth - halfStroke;
                    resultCanvas.drawLine(right, 0.0F, right, resultHeight, paint);
                    float bottom = resultHeight - halfStroke;
                    resultCanvas.drawLine(0.0F, bottom, resultWidth, bottom, paint);
                    resultCanvas.drawLine(start, resultHeight, start, 0.0F, paint);
                }
                break;
            }
            case 2:
                resultCanvas.drawBitmap(scaled, null, new Rect(0, 0, resultSize, resultSize), null);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                resultCanvas.drawBitmap(scaled, 0.0F, 0.0F, null);
                break;
            default:
                break;
        }
        // Requests a garbage collection after the large temporary bitmaps; the runtime may ignore
        // the request.
        System.gc();
        return true;
    }

    // Cycles full screen -> 4:3 -> square -> full screen.
    void onRadioClick() {
        // The radio button stays disabled until SET_CAMERA_ENABLE, which is sent one second after
        // the new surface size arrives; the 4:3-to-square step re-enables it at once. The new mode
        // is stored in CameraSettings so onResume can restore it. An unknown stored mode switches
        // to full screen without storing a mode.
        Log.i("devtb", "onRadioClicker");
        this.radioButton.setEnabled(false);
        int radioMode = CameraSettings.radioMode;
        if (radioMode == CameraSettings.RadioMode.FULL) {
            applyRatio43();
            CameraSettings.setRadioMode(CameraSettings.RadioMode.FOUR_THREE);
        } else if (radioMode == CameraSettings.RadioMode.FOUR_THREE) {
            applySquareRatio();
            CameraSettings.setRadioMode(CameraSettings.RadioMode.SQUARE);
            this.radioButton.setEnabled(true);
        } else if (radioMode == CameraSettings.RadioMode.SQUARE) {
            applyDarkTheme();
            CameraSettings.setRadioMode(CameraSettings.RadioMode.FULL);
        } else {
            applyDarkTheme();
        }
    }

    /**
     * Replaces any open popup, so only one shows at a time. Width -1 is MATCH_PARENT and height -2
     * is WRAP_CONTENT. The transparent background, together with outside-touchable, lets a tap
     * outside dismiss the popup. It drops down from the anchor, overlapping it by 10 dp.
     */
    void showToolsPopup(View anchor) {
        PopupWindow popup = this.toolsPopup;
        if (popup != null) {
            popup.dismiss();
            this.toolsPopup = null;
        }
        this.toolsPopup = new PopupWindow(this);
        this.toolsPopup.setWidth(-1);
        this.toolsPopup.setHeight(-2);
        this.toolsPopup.setContentView(this.toolsView);
        this.toolsPopup.setBackgroundDrawable(new ColorDrawable(0));
        this.toolsPopup.setOutsideTouchable(true);
        this.toolsPopup.setFocusable(true);
        this.toolsPopup.showAsDropDown(anchor, 0, -ScreenUtil.dip2px(this, 10.0F));
    }

    /**
     * Forces square mode, then takes the border item at position - 3 from a fresh data source for
     * the current ratio type, so position must be at least 3 and within the item count. The item's
     * type and ratio become the border style and picRatio. hasBorder records whether a border is
     * set, and borderConfig and CameraSettings are updated.
     */
    void selectBorder(int position) {
        if (this.ratioMode != 2) {
            applySquareRatio();
        }
        int index = position - 3;
        this.borderDataSource = new FrameBorderDataSource(this.radioType);
        FrameBorderDataSource dataSource = this.borderDataSource;
        this.borderItems = dataSource.items != null && dataSource.items.size() > 0 ? dataSource.items : null;
        BorderItem item = this.borderItems.get(index);
        this.borderStyle = item.borderType;
        this.picRatio = item.ratio;
        CameraSettings.setPicRatio(this.picRatio);
        if (this.radioType != FrameBorderDataSource.RatioType.SQUARE) {
            int fourThree = FrameBorderDataSource.RatioType.FOUR_THREE;
        }
        if (this.borderStyle != BorderConfig.BorderType.NONE) {
            this.hasBorder = true;
        } else {
            this.hasBorder = false;
        }
        this.borderConfig.setBorderType(this.borderStyle);
        CameraSettings.setBorderStyle(this.borderStyle);
    }

    /**
     * Creates DCIM/Camera under public external storage if needed, and returns null when it
     * cannot. Names follow VID_yyyyMMdd_HHmmss.mp4, so two recordings started within the same
     * second get the same name.
     */
    static File getOutputVideoFile() {
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("SquareMaker", "failed to create directory");
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(dir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
    }

    /**
     * While recording, it clears the flag and opens the video editor with videoPath. Otherwise it
     * sets the flag, starts CameraCapture writing to videoFile with the chosen size's height
     * passed before its width, and calls the onRecordingStarted hook. videoFile and videoSize must
     * already be set.
     */
    void toggleRecording() {
        if (this.isRecording) {
            this.isRecording = false;
            openNextScreen(2);
            return;
        }
        this.isRecording = true;
        Log.i("devvideo", "startRecording  mSurfaceWidth:" + this.surfaceWidth + "  mSurfaceHeight:" + this.surfaceHeight);
        Log.i("devvideo",
                "startRecording  suitVideoSize h:" + this.videoSize.height + "  suitVideoSize w:" + this.videoSize.width);
        this.cameraCapture.startRecording(this.videoFile, this.videoSize.height, this.videoSize.width, true);
        onRecordingStarted();
    }

    /**
     * Builds a new filter bar each time, disposing the old one, and themes it. It is inserted at
     * the bottom of the toolbar (gravity 80 is BOTTOM) with height bottomHeight. If the bar is not
     * yet shown, the bottom tools are hidden, the bar slides up from bottomHeight to 0 and the
     * shutter button shrinks.
     */
    private void showFilterBar() {
        this.isFilterBarVisible = true;
        this.toolbar.removeAllViews();
        FilterBarTheme2View bar = this.filterBar;
        if (bar != null) {
            bar.dispose();
            this.filterBar = null;
            this.isFilterBarShown = false;
        }
        this.filterBar = new FilterBarTheme2View(this, this.bottomBarHeight);
        if (this.isWhiteTheme) {
            this.filterBar.setBgColor(Color.argb(255, 255, 255, 255));
            this.filterBar.setTextColor(Color.argb(255, 0, 0, 0));
        } else {
            this.filterBar.setBgColor(Color.argb(125, 0, 0, 0));
            this.filterBar.setTextColor(Color.argb(255, 255, 255, 255));
        }
        // A tap applies the filter the same way switchFilter does, but takes the position from the
        // bar and also works while recording.
        this.filterBar.setOnFilterBarTheme2ViewItemClickListener(new FilterBarTheme2View.OnFilterBarTheme2ItemClickListener() {
            @Override
            public void onItemClick(int position, FilterInfo filterInfo) {
                if (filterInfo == null) {
                    return;
                }
                TemplateKiraCameraActivity.this.filterPosition = position;
                TemplateKiraCameraActivity.this.filterType = filterInfo.filterType;
                CameraSettings.setFilterType(TemplateKiraCameraActivity.this.filterType);
                TemplateKiraCameraActivity.this.showMessage(filterInfo.name);
                TemplateKiraCameraActivity.this.filterName = filterInfo.name;
                TemplateKiraCameraActivity.this.isRegularFilter = true;
                TemplateKiraCameraActivity.this.isSpecialFilter = false;
                if ("Original".equals(TemplateKiraCameraActivity.this.filterName)) {
                    TemplateKiraCameraActivity.this.currentFilter = new GPUImageFilter();
                } else if ("Vivien".equals(TemplateKiraCameraActivity.this.filterName)
                        || "Audrey".equals(TemplateKiraCameraActivity.this.filterName)) {
                    TemplateKiraCameraActivity.this.currentFilter = new PresetGpuFilter();
                    TemplateKiraCameraActivity.this.isSpecialFilter = true;
                    TemplateKiraCameraActivity.this.isRegularFilter = false;
                } else {
                    TemplateKiraCameraActivity.this.currentFilter = FilterFactory.loadLookupTableFilter(
                            TemplateKiraCameraActivity.this.getApplicationContext(), filterInfo.title);
                }
                TemplateKiraCameraActivity.this.rebuildFilterChain();
            }
        });
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.filterBar.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(-1, this.bottomHeight);
            layoutParams.gravity = 80;
        }
        if (this.toolbar.indexOfChild(this.filterBar) < 0) {
            this.toolbar.addView(this.filterBar, layoutParams);
        }
        if (!this.isFilterBarShown) {
            this.toolbarContainer.setVisibility(0);
            this.bottomTool.setVisibility(4);
            this.pagerContainer.setVisibility(8);
            animateWithInfo(this.filterBar, this.bottomHeight, 0.0F, this.animationDuration);
            zoomBottomBase(1.0F, 0.6F, 0.0F, ScreenUtil.dip2px(this, 50.0F));
            this.isFilterBarShown = true;
        }
    }

    /**
     * Name of the captured file. saveCapturedBitmap writes it and PROCESSING_COMPLETE reads it
     * back from the cache directory, both through this method, so an override changes both at
     * once.
     */
    public String getOriginalImageName() {
        return "camera_ori_img";
    }

    /**
     * Hook called by rebuildFilterChain just before the final plain pass; empty here.
     */
    protected void onFilterChainReady(FilterChainRenderer renderer) {
    }

    /**
     * Returns null here. openPhotoEditor builds its intent from this class, so a subclass must
     * supply one.
     */
    public Class getPhotoEditActivityClass() {
        return null;
    }

    /**
     * Returns null here. openNextScreen(2) builds the video editor intent from this class, so a
     * subclass must supply one.
     */
    public Class getVideoEditActivityClass() {
        return null;
    }

    /**
     * Returns null here. openPhotoEditor passes this class's name to the editor, so a subclass
     * must supply one.
     */
    public Class getPhotoShareActivityClass() {
        return null;
    }

    /**
     * Returns null here. openNextScreen(2) passes this class's name to the video editor, so a
     * subclass must supply one.
     */
    public Class getVideoShareActivityClass() {
        return null;
    }

    /**
     * Hook called right after a recording starts; empty here.
     */
    protected void onRecordingStarted() {
    }

    /**
     * Hook called after each recording stop, whether the clip is kept or discarded; empty here.
     */
    protected void onRecordingStopped() {
    }

    /**
     * Toggles the vignette flag, its icon and its label colour, and stores the new state. The
     * chain is rebuilt only when no border is selected.
     */
    final class VignetteClickListener implements View.OnClickListener {
        private VignetteClickListener() {
        }

        @Override
        public final void onClick(View view) {
            if (TemplateKiraCameraActivity.this.vignetteOn) {
                TemplateKiraCameraActivity.this.vignetteImage.setImageBitmap(TemplateKiraCameraActivity.this.vignetteOffBitmap);
                TemplateKiraCameraActivity.this.vignetteText.setTextColor(Color.argb(255, 255, 255, 255));
                TemplateKiraCameraActivity.this.vignetteOn = false;
            } else {
                TemplateKiraCameraActivity.this.vignetteImage.setImageBitmap(TemplateKiraCameraActivity.this.vignetteOnBitmap);
                TemplateKiraCameraActivity.this.vignetteText.setTextColor(Color.argb(255, 86, 145, 248));
                TemplateKiraCameraActivity.this.vignetteOn = true;
            }
            CameraSettings.setVignetteOn(TemplateKiraCameraActivity.this.vignetteOn);
            if (!TemplateKiraCameraActivity.this.hasBorder) {
                TemplateKiraCameraActivity.this.rebuildFilterChain();
            }
        }
    }

    /**
     * Reads the current grid state from CameraSettings rather than from gridLineOn. It then flips
     * the overlay (0 is VISIBLE, 4 is INVISIBLE), the icon, the label colour and the stored value.
     */
    final class GridClickListener implements View.OnClickListener {
        private GridClickListener() {
        }

        @Override
        public final void onClick(View view) {
            if (!CameraSettings.isGridLineOn()) {
                TemplateKiraCameraActivity.this.gridLineView.setVisibility(0);
                TemplateKiraCameraActivity.this.gridImage.setImageBitmap(TemplateKiraCameraActivity.this.gridOnBitmap);
                TemplateKiraCameraActivity.this.gridText.setTextColor(Color.argb(255, 86, 145, 248));
                CameraSettings.setGridLineOn(true);
                return;
            }
            TemplateKiraCameraActivity.this.gridLineView.setVisibility(4);
            TemplateKiraCameraActivity.this.gridImage.setImageBitmap(TemplateKiraCameraActivity.this.gridOffBitmap);
            TemplateKiraCameraActivity.this.gridText.setTextColor(Color.argb(255, 255, 255, 255));
            CameraSettings.setGridLineOn(false);
        }
    }

    /**
     * Toggles between torch and off. A front camera toggles whatever modes it reports; a back
     * camera needs more than one supported mode, or the click just returns. Each toggle updates
     * isFlashRequested, the torch flags, the icon (the black variants when useBlackFlashIcon is
     * set) and the camera's flash mode, then shows a message.
     */
    final class FlashClickListener implements View.OnClickListener {
        private FlashClickListener() {
        }

        @Override
        public final void onClick(View view) {
            if (TemplateKiraCameraActivity.this.cameraPreview.camera == null) {
                return;
            }
            List<String> supportedFlash = null;
            try {
                // A failure while reading the modes leaves the list null, which makes the
                // back-camera branch return.
                supportedFlash = TemplateKiraCameraActivity.this.cameraPreview.camera.getParameters().getSupportedFlashModes();
            } catch (Exception e2) {
            }
            if (TemplateKiraCameraActivity.this.cameraPreview.isFrontCamera()) {
                if (TemplateKiraCameraActivity.this.isTorchOn) {
                    TemplateKiraCameraActivity.this.isFlashRequested = false;
                    TemplateKiraCameraActivity.this.flashMode = "off";
                    TemplateKiraCameraActivity.this.messageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.flash_light_off));
                    if (TemplateKiraCameraActivity.this.useBlackFlashIcon) {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOffBlackBitmap);
                    } else {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOffBitmap);
                    }
                    TemplateKiraCameraActivity.this.isTorchOn = false;
                    TemplateKiraCameraActivity.this.isTorchOff = true;
                    TemplateKiraCameraActivity.this.cameraPreview.setFlashMode(TemplateKiraCameraActivity.this.flashMode);
                } else if (TemplateKiraCameraActivity.this.isTorchOff) {
                    TemplateKiraCameraActivity.this.isFlashRequested = true;
                    TemplateKiraCameraActivity.this.flashMode = "torch";
                    TemplateKiraCameraActivity.this.messageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.flash_light_on));
                    if (TemplateKiraCameraActivity.this.useBlackFlashIcon) {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOnBlackBitmap);
                    } else {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOnBitmap);
                    }
                    TemplateKiraCameraActivity.this.isTorchOff = false;
                    TemplateKiraCameraActivity.this.isTorchOn = true;
                    TemplateKiraCameraActivity.this.cameraPreview.setFlashMode(TemplateKiraCameraActivity.this.flashMode);
                }
            } else {
                if (supportedFlash == null || supportedFlash.size() == 1) {
                    return;
                }
                TemplateKiraCameraActivity.this.flashMode = TemplateKiraCameraActivity.this.cameraPreview.flashMode;
                TemplateKiraCameraActivity.this.messageView.setTextSize(24.0F);
                if (TemplateKiraCameraActivity.this.isTorchOn) {
                    TemplateKiraCameraActivity.this.isFlashRequested = false;
                    TemplateKiraCameraActivity.this.flashMode = "off";
                    TemplateKiraCameraActivity.this.messageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.flash_light_off));
                    if (TemplateKiraCameraActivity.this.useBlackFlashIcon) {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOffBlackBitmap);
                    } else {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOffBitmap);
                    }
                    TemplateKiraCameraActivity.this.isTorchOn = false;
                    TemplateKiraCameraActivity.this.isTorchOff = true;
                    TemplateKiraCameraActivity.this.cameraPreview.setFlashMode(TemplateKiraCameraActivity.this.flashMode);
                } else if (TemplateKiraCameraActivity.this.isTorchOff) {
                    TemplateKiraCameraActivity.this.isFlashRequested = true;
                    TemplateKiraCameraActivity.this.flashMode = "torch";
                    TemplateKiraCameraActivity.this.messageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.flash_light_on));
                    if (TemplateKiraCameraActivity.this.useBlackFlashIcon) {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOnBlackBitmap);
                    } else {
                        TemplateKiraCameraActivity.this.flashImage.setImageBitmap(TemplateKiraCameraActivity.this.flashOnBitmap);
                    }
                    TemplateKiraCameraActivity.this.isTorchOff = false;
                    TemplateKiraCameraActivity.this.isTorchOn = true;
                    TemplateKiraCameraActivity.this.cameraPreview.setFlashMode(TemplateKiraCameraActivity.this.flashMode);
                }
            }
            TemplateKiraCameraActivity.this.messageView.show();
        }
    }

    /**
     * Opens the filter bar.
     */
    final class FilterClickListener implements View.OnClickListener {
        private FilterClickListener() {
        }

        @Override
        public final void onClick(View view) {
            TemplateKiraCameraActivity.this.showFilterBar();
        }
    }

    /**
     * Turning touch capture off restores tap-to-focus. Turning it on makes taps fire the shutter
     * and cancels autofocus. When continuous-picture focus is supported, it also switches to that
     * mode and starts an autofocus whose callback and any exception are ignored.
     */
    final class TouchCaptureClickListener implements View.OnClickListener {
        private TouchCaptureClickListener() {
        }

        @Override
        public final void onClick(View view) {
            if (TemplateKiraCameraActivity.this.touchCaptureOn) {
                TemplateKiraCameraActivity.this.tapToFocus = true;
                TemplateKiraCameraActivity.this.touchCaptureOn = false;
                CameraSettings.setTouchCapture(TemplateKiraCameraActivity.this.touchCaptureOn);
                TemplateKiraCameraActivity.this.touchImage.setImageBitmap(TemplateKiraCameraActivity.this.touchOffBitmap);
                TemplateKiraCameraActivity.this.touchText.setTextColor(Color.argb(255, 255, 255, 255));
                return;
            }
            TemplateKiraCameraActivity.this.tapToFocus = false;
            TemplateKiraCameraActivity.this.touchCaptureOn = true;
            CameraSettings.setTouchCapture(TemplateKiraCameraActivity.this.touchCaptureOn);
            TemplateKiraCameraActivity.this.touchImage.setImageBitmap(TemplateKiraCameraActivity.this.touchOnBitmap);
            TemplateKiraCameraActivity.this.touchText.setTextColor(Color.argb(255, 86, 145, 248));
            TemplateKiraCameraActivity.this.cameraPreview.camera.cancelAutoFocus();
            Camera.Parameters parameters = TemplateKiraCameraActivity.this.cameraPreview.camera.getParameters();
            if (parameters.getSupportedFocusModes().contains("continuous-picture")) {
                parameters.setFocusMode("continuous-picture");
                TemplateKiraCameraActivity.this.cameraPreview.camera.setParameters(parameters);
                try {
                    TemplateKiraCameraActivity.this.cameraPreview.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public final void onAutoFocus(boolean success, Camera camera) {
                        }
                    });
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * Cycles the countdown 0 -> 3 -> 5 -> 7 -> 0, updating the icon, label colour and message,
     * then stores and shows the value. Any other value is stored and shown unchanged.
     */
    final class CountdownClickListener implements View.OnClickListener {
        private CountdownClickListener() {
        }

        @Override
        public final void onClick(View view) {
            TemplateKiraCameraActivity.this.countdownMessageView.setTextSize(24.0F);
            if (TemplateKiraCameraActivity.this.countdownSeconds == 0) {
                TemplateKiraCameraActivity.this.countdownSeconds = 3;
                TemplateKiraCameraActivity.this.countdownImage.setImageBitmap(TemplateKiraCameraActivity.this.countdown3Bitmap);
                TemplateKiraCameraActivity.this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
                TemplateKiraCameraActivity.this.countdownMessageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.countdown) + " 3S");
            } else if (TemplateKiraCameraActivity.this.countdownSeconds == 3) {
                TemplateKiraCameraActivity.this.countdownSeconds = 5;
                TemplateKiraCameraActivity.this.countdownImage.setImageBitmap(TemplateKiraCameraActivity.this.countdown5Bitmap);
                TemplateKiraCameraActivity.this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
                TemplateKiraCameraActivity.this.countdownMessageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.countdown) + " 5S");
            } else if (TemplateKiraCameraActivity.this.countdownSeconds == 5) {
                TemplateKiraCameraActivity.this.countdownSeconds = 7;
                TemplateKiraCameraActivity.this.countdownImage.setImageBitmap(TemplateKiraCameraActivity.this.countdown7Bitmap);
                TemplateKiraCameraActivity.this.countdownText.setTextColor(Color.argb(255, 86, 145, 248));
                TemplateKiraCameraActivity.this.countdownMessageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.countdown) + " 7S");
            } else if (TemplateKiraCameraActivity.this.countdownSeconds == 7) {
                TemplateKiraCameraActivity.this.countdownSeconds = 0;
                TemplateKiraCameraActivity.this.countdownImage.setImageBitmap(TemplateKiraCameraActivity.this.countdownOffBitmap);
                TemplateKiraCameraActivity.this.countdownText.setTextColor(Color.argb(255, 255, 255, 255));
                TemplateKiraCameraActivity.this.countdownMessageView.setMessage(TemplateKiraCameraActivity.this.getString(R.string.flash_light_off));
            }
            CameraSettings.setCountdown(TemplateKiraCameraActivity.this.countdownSeconds);
            TemplateKiraCameraActivity.this.countdownMessageView.show();
        }
    }

    /**
     * Disables the switch button and resets the torch flags when leaving the front camera. It
     * reopens the preview with the next camera id modulo the camera count, so with two cameras 0
     * becomes 1 and 1 becomes 0. It then stores the facing, recomputes rotationAngle and the flash
     * button, resets zoom to 0 when supported, and re-enables the controls one second later in
     * every outcome.
     */
    final class CameraSwitchClickListener implements View.OnClickListener {
        private CameraSwitchClickListener() {
        }

        @Override
        public final void onClick(View view) {
            Log.i("dev", "CameraSwitchClick");
            TemplateKiraCameraActivity.this.switchButton.setEnabled(false);
            if (TemplateKiraCameraActivity.this.isFrontCamera) {
                TemplateKiraCameraActivity.this.isTorchOn = false;
                TemplateKiraCameraActivity.this.isTorchOff = true;
            }
            CameraPreview preview = TemplateKiraCameraActivity.this.cameraPreview;
            int width = TemplateKiraCameraActivity.this.screenWidth;
            if (preview.camera != null) {
                preview.releaseCamera();
            }
            preview.cameraId = (preview.cameraId + 1) % preview.orientation.backend.getCameraCount();
            preview.openAndConfigure(preview.cameraId, width, preview.aspectRatio);
            if (TemplateKiraCameraActivity.this.isFrontOpened) {
                PreferenceManager.getDefaultSharedPreferences(TemplateKiraCameraActivity.this);
            } else {
                PreferenceManager.getDefaultSharedPreferences(TemplateKiraCameraActivity.this);
            }
            if (TemplateKiraCameraActivity.this.cameraPreview.isFrontCamera()) {
                TemplateKiraCameraActivity.this.isFrontCamera = true;
                CameraSettings.setFrontCamera(true);
            } else {
                TemplateKiraCameraActivity.this.isFrontCamera = false;
                CameraSettings.setFrontCamera(false);
            }
            if (!TemplateKiraCameraActivity.this.isFrontCamera) {
                TemplateKiraCameraActivity.this.rotationAngle = TemplateKiraCameraActivity.this.cameraPreview.displayOrientation;
            } else {
                TemplateKiraCameraActivity.this.rotationAngle = 360 - TemplateKiraCameraActivity.this.cameraPreview.displayOrientation;
            }
            TemplateKiraCameraActivity.this.updateFlashButton();
            // When the reopened preview has no size, a toast is shown; when it has no camera,
            // nothing is shown. In both cases EnableViewsRunnable still restores the buttons.
            if (TemplateKiraCameraActivity.this.cameraPreview.previewSize == null) {
                Toast.makeText(TemplateKiraCameraActivity.this, "Camera Load fail!", Toast.LENGTH_LONG).show();
                new Thread(new EnableViewsRunnable()).start();
                return;
            }
            if (TemplateKiraCameraActivity.this.cameraPreview.camera == null) {
                new Thread(new EnableViewsRunnable()).start();
                return;
            }
            Camera.Parameters params = TemplateKiraCameraActivity.this.cameraPreview.camera.getParameters();
            if (params.isZoomSupported()) {
                params.setZoom(0);
                TemplateKiraCameraActivity.this.cameraPreview.camera.setParameters(params);
            }
            new Thread(new EnableViewsRunnable()).start();
        }
    }

    /**
     * Sleeps one second on its own thread, then asks the handler to re-enable the radio and switch
     * buttons and filter swiping, unless a recording has started in the meantime.
     */
    final class EnableViewsRunnable implements Runnable {
        @Override
        public final void run() {
            try {
                Thread.sleep(1000L);
                if (!TemplateKiraCameraActivity.this.isRecording) {
                    TemplateKiraCameraActivity.this.handler.sendEmptyMessage(SET_CAMERA_ENABLE);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
