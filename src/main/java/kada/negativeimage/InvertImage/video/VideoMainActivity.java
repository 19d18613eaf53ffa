/*
 * Runs a video and slideshow editor screen. It turns the media items passed in the launching
 * intent into slideshow inputs and plays them in a preview view. The preview uses a brightness,
 * contrast, saturation and gamma filter chain that four seek bars adjust while it plays. Saving
 * fills a VideoConvertParam and posts a delayed message to MessageHandler, which either renders
 * the stickers to files first or goes straight to startShare. startShare adds stickers, special
 * effects, particle tracks and function filters to the parameters and opens ShareActivity for a
 * result; the exporting flag blocks a second export until onActivityResult clears it. onDestroy
 * releases the player, the renderer, the bitmap cache, temporary files and the op bar caches.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.slideshow.sticker.GifSticker;
import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.bitmap.BitmapCache;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import kada.negativeimage.InvertImage.R;
import kada.negativeimage.InvertImage.cam.ContrastFilter;
import org.cynefen.lib.filter.gpu.blur.OverlayFilter;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.ixvoro.ShareActivity;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.adjust.BrightnessFilter;
import org.galmerix.lib.filter.gpu.adjust.GammaFilter;
import org.galmerix.lib.filter.gpu.adjust.SaturationFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.media.BMMediaItemRes;
import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.model.StickerItem;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.syneno.libkiracamera.watermark.VerticalTimestampWatermarkFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cynefen.slideshow.activity.PathConfig;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.model.Clip;
import org.cynefen.slideshow.model.ClipList;
import org.cynefen.slideshow.trans.TransResRepository;
import org.cynefen.slideshow.utils.ToastUtils;

public class VideoMainActivity extends BaseActivity {

    /**
     * Full-screen tool layer; handleBackPress closes its topmost child before anything in
     * opContainer.
     */
    private FrameLayout toolContainer;
    VideoMainOpBar opBar;
    /**
     * Holds opBar, added in setupData, as its bottom child; back navigation removes only children
     * stacked above it, because it acts only when there are more than one.
     */
    private RelativeLayout opContainer;
    VideoImageShowView videoView;

    // slideshow media model
    private List<BMMediaItemRes> mediaItems;
    /**
     * Built in setupData from the intent's items and read by the save button and onResume;
     * onDestroy empties it and sets it to null.
     */
    private SlideshowResManager videoInput = null;
    /**
     * The first tap on the preview only installs a second listener on the same view; from then on
     * each tap toggles between play and pause.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            VideoMainActivity.this.videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (VideoMainActivity.this.videoView.isPlaying()) {
                        VideoMainActivity.this.videoView.pause();
                    } else {
                        VideoMainActivity.this.videoView.play();
                    }
                }
            });
        }
    };
    /**
     * Receives the delayed export messages posted by the save button; MessageHandler reaches the
     * activity only through a weak reference.
     */
    private Handler messageHandler = new MessageHandler(this);
    /**
     * Set by startShare and cleared in onActivityResult for request 258, so repeated save taps
     * while the share screen is pending start only one export.
     */
    private boolean exporting = false;
    /**
     * Screen size captured in setupData; MessageHandler falls back to it when the sticker
     * container reports no usable size.
     */
    private int screenWidth, screenHeight;
    /**
     * Export parameters, built on a save while paramReady is false or the field is null;
     * startShare then fills in the per-export lists.
     */
    private VideoConvertParam convertParam;
    /**
     * Result of the last sticker render in MessageHandler; message 292 starts an export with this
     * list again without rendering.
     */
    List<StickerItem> stickers;
    /**
     * Set just before ShareActivity starts; onResume consumes it once to rebind the slideshow
     * input to the preview.
     */
    boolean awaitingShareResult;

    /**
     * While false, every save rebuilds convertParam and, if stickers are on screen, renders them
     * again before exporting.
     */
    private boolean paramReady = false;
    /**
     * The four color filters are created in the preview setup runnable and changed in place by the
     * seek bar listeners, which check for null because the fields stay unset until that runnable
     * has run.
     */
    BrightnessFilter brightnessFilter;
    ContrastFilter contrastFilter;
    SaturationFilter saturationFilter;
    GammaFilter gammaFilter;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that builds
     * the activity; seek bar changes are posted through it.
     */
    Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.plus_activity_video_main);
        // Clears the history of the process-wide TrackManager at creation; startShare later copies
        // that manager's valid tracks into the export.
        TrackManager trackManager = TrackManager.InstanceHolder.INSTANCE;
        if (trackManager != null && trackManager.history != null) {
            trackManager.history.clear();
        }
    }

    @Override
    protected final void setupViews() {
        videoView = (VideoImageShowView) findViewById(R.id.video_view);
        opContainer = (RelativeLayout) findViewById(R.id.main_video_op_container);
        videoView.setOnClickListener(toggleClickListener);
        findViewById(R.id.save_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Minimum length in seconds: the preview must report at least 1 * 1000 = 1000 ms,
                // otherwise the video_greats message is shown, formatted with this value.
                int atLeast = 1;
                if (videoInput != null && videoInput.getCount() > 0) {
                    if (videoView != null) {
                        // Playback is paused before any export parameters are taken from the view.
                        videoView.pause();
                    }
                    if (videoView != null && videoView.getTotalTimeMs() >= atLeast * 1000) {
                        if (!paramReady || convertParam == null) {
                            // Starts from the view's own output parameters and overrides several
                            // fields below.
                            convertParam = videoView.getOutputParam();

                            convertParam.filterIndex = 4;
                            convertParam.outputPath = null;
                            convertParam.frameRate = 0;
                            // The output file goes into the app-specific external DCIM directory,
                            // which is created if it does not exist.
                            String folder = getExternalFilesDir(Environment.DIRECTORY_DCIM).toString();
                            File mediaStorageDir = new File(folder);
                            // The do/while runs at most once; break leaves it either after mkdirs
                            // fails, with mediaStorageDir set to null, or right after the file
                            // name is built.
                            do {
                                if (!mediaStorageDir.exists()) {
                                    if (!mediaStorageDir.mkdirs()) {
                                        mediaStorageDir = null;
                                        break;
                                    }
                                }

                                // The pattern yyyyMMdd_HHmmssS gives names of the form
                                // VID_<date>_<time><milliseconds>.mp4, so saves in different
                                // milliseconds get different names.
                                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssS").format(new Date());
                                mediaStorageDir = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
                                break;
                            } while (true);
                            // The generated .mp4 path is stored in musicPath, while outputPath and
                            // watermarkPath stay null.
                            String musicPath = mediaStorageDir.getAbsolutePath();
                            convertParam.watermarkPath = null;
                            convertParam.musicPath = musicPath;

                            // The manager's pending tasks run before resList is copied; null
                            // entries are skipped, and for video entries (type2 0) the speed field
                            // receives the view's current volume.
                            ArrayList<InputRes> inputs = new ArrayList<>();
                            videoInput.runPendingTasks();
                            for (InputRes inputRes : videoInput.resList) {
                                if (inputRes != null) {
                                    if (inputRes.type2 == 0 && videoView != null) {
                                        inputRes.speed = videoView.getVideoVolume();
                                    }
                                    inputs.add(inputRes);
                                }
                            }
                            // The remaining export settings are fixed: 25 fps, quality 0, codec
                            // type 1, font path taken from PathConfig.tempDir, and no separate
                            // image list.
                            convertParam.inputList = inputs;
                            convertParam.imageList = null;
                            convertParam.fontPath = PathConfig.tempDir;
                            convertParam.videoFps = 25;
                            convertParam.quality = 0;
                            convertParam.codecType = 1;
                        }

                        // When stickers are on screen and the params are not ready, message 290
                        // renders the stickers first; otherwise 291 exports without stickers. Both
                        // are posted 50 ms later instead of running inside the click.
                        if (videoView.getStickerCount() > 0 && !paramReady) {
                            messageHandler.sendEmptyMessageDelayed(290, 50);
                        } else {
                            messageHandler.sendEmptyMessageDelayed(291, 50);
                        }
                    } else {
                        // Reached when the preview is shorter than atLeast seconds.
                        ToastUtils.showToast(VideoMainActivity.this, String.format(VideoMainActivity.this.getResources().getString(R.string.video_greats), atLeast), Toast.LENGTH_LONG);
                    }
                } else {
                    // Reached when there is no slideshow input or it has no entries.
                    ToastUtils.showToast(VideoMainActivity.this, "No Input Video or Image!", Toast.LENGTH_LONG);
                }
            }
        });
        findViewById(R.id.video_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The on-screen back button follows the same order as the system back key: close
                // the top panel first, and finish only when nothing was open.
                if (!handleBackPress()) {
                    finish();
                }
            }
        });
        toolContainer = (FrameLayout) findViewById(R.id.full_tool);
    }

    @Override
    protected final void setupData() {
        List<BMMediaItemRes> items;
        List<InputRes> inputs;

        screenHeight = ScreenUtil.getScreenHeight(this);
        screenWidth = ScreenUtil.getScreenWidth(this);

        // unpack media data
        Intent intent1 = getIntent();
        // A missing item list calls finish(), which only schedules the close, so setupData keeps
        // running with items null and reaches the empty-list branch below.
        if (intent1 != null) {
            this.mediaItems = intent1.getParcelableArrayListExtra("video_and_image");
            if (mediaItems == null) {
                finish();
            }
        }
        items = mediaItems;

        // init slideshow media
        if (items != null&&items.size() > 0) {
            // Obtains the transition repository with the application context; the returned
            // instance is not kept here.
            TransResRepository.getInstance(this.getApplicationContext());
            new Random(System.currentTimeMillis());
            inputs = new ArrayList<>();
            for (BMMediaItemRes item : items) {
                if (item != null) {
                    // Each video item becomes an input clip from 0 to the item's duration, with
                    // the item's metadata fields copied across and a blurred black background of
                    // radius 16.
                    if (item instanceof BMVideoMediaItem) {
                        InputRes inputRes = new InputRes();
                        inputRes.label = item.getMimeType();
                        inputRes.type2 = 0;
                        inputRes.startTime = 0;
                        BMVideoMediaItem videoMediaItem = (BMVideoMediaItem) item;
                        inputRes.endTime = videoMediaItem.duration;
                        inputRes.fadeDuration = videoMediaItem.width2;
                        inputRes.rotationAngle = videoMediaItem.height2;
                        inputRes.zoomMode = videoMediaItem.getHeight(); // the rotation that readVideoMetadata stored
                        // offset receives the duration as well, the same value as endTime.
                        inputRes.offset = videoMediaItem.duration;
                        inputRes.rotation2 = videoMediaItem.rotation;
                        inputRes.transition = null;
                        inputRes.fitSquare = true;
                        inputRes.type = 1;
                        inputRes.blurBackground = true;
                        inputRes.backgroundColor = Color.BLACK;
                        inputRes.blurRadius = 16;
                        inputRes.mediaItem2 = videoMediaItem;
                        inputs.add(inputRes);
                    } else {
                        // Each image item becomes a 1000 ms still: scaleY is 1.05 while scaleX
                        // stays 1.0, and endPoint moves by about -0.025 on both axes, numerically
                        // close to (1 - 1.05) / 2.
                        InputRes inputRes = new InputRes();
                        inputRes.type2 = 1;
                        inputRes.mediaItem = (BMImageMediaItem) item;
                        inputRes.durationMs = 1000;
                        inputRes.scaleX = 1.0F;
                        inputRes.startPoint = new PointF(0, 0);
                        inputRes.scaleY = 1.05F;
                        inputRes.endPoint = new PointF(-0.024999976f, -0.024999976f);
                        inputRes.transition = null;
                        inputs.add(inputRes);
                    }
                }
            }
            videoInput = new SlideshowResManager(inputs);
            // Room for four thumbnails across the screen after a 40 px margin, e.g. (1080 - 40) /
            // 4 = 260 px.
            int size = (ScreenUtil.getScreenWidth(VideoMainActivity.this) - 40) / 4;
            if (videoInput.loader != null) {
                videoInput.loader.thumbnailSize = size;
            }
            videoInput.setLoadRange(720, 720);

            // A non-positive result from updateLength is treated as having no usable file: a toast
            // is shown and the screen is closed.
            int count = videoInput.updateLength();
            if (count <= 0) {
                ToastUtils.showToast(this, R.string.atleast_one_file, Toast.LENGTH_LONG);
                finish();
            }
        } else {
            ToastUtils.showToast(this, R.string.atleast_one_file, Toast.LENGTH_LONG);
            finish();
        }

        // Binds the input manager to the view before playback starts; videoInput is still null
        // here when the item list was missing.
        applyInputOperator();
        // Posted so it runs after the view is laid out, which makes getWidth return the measured
        // width that is passed to setContainerWidthAndHeight.
        videoView.post(new Runnable() {
            @Override
            public final void run() {
                videoView.setmFitState(1);
                videoView.setContainerWidthAndHeight(videoView.getWidth());

                // Only a view that is not already playing gets the filter chain and is started.
                if (videoView != null && !videoView.isPlaying()) {
                    Context context = VideoMainActivity.this;
                    Bitmap waterMarkBitmap = AssetBitmapLoader.loadBitmap(context.getResources(), "zaos2.png");
                    new OverlayFilter().setBitmap(waterMarkBitmap);
                    VerticalTimestampWatermarkFilter videoWatermarkFilter = new VerticalTimestampWatermarkFilter(context);

                    new ContrastFilter(0.45f);
                    new SaturationFilter(0.45f);
                    // The preview chain runs brightness, contrast, saturation, gamma in that
                    // order, with neutral starting values of 0, 0 and 1 and a default gamma; the
                    // fields keep references so the seek bars can change them later.
                    List<GPUImageFilter> listForColorMultFilter = new ArrayList<GPUImageFilter>();
                    brightnessFilter = new BrightnessFilter(0.0f);
                    listForColorMultFilter.add(brightnessFilter);
                    contrastFilter = new ContrastFilter(0.0f);
                    saturationFilter = new SaturationFilter(1.0f);
                    gammaFilter = new GammaFilter();
                    listForColorMultFilter.add(contrastFilter);
                    listForColorMultFilter.add(saturationFilter);
                    listForColorMultFilter.add(gammaFilter);
                    FilterGroup filter
                            = new FilterGroup(listForColorMultFilter);
                    // The group is wrapped in a FuncFilter before it is added, so the four filters
                    // reach the view as a single filter.
                    FuncFilter filterRes = new FuncFilter(filter);
                    videoView.addFilter(filterRes);
                    videoView.play();
                }
            }
        });

        // The op bar gets the preview view and the tool layer, then is added at full width to
        // opContainer.
        opBar = new VideoMainOpBar(this);
        opBar.setVideoInfo(videoView);
        opBar.setFullTool(toolContainer);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (opContainer != null) {
            opContainer.addView(opBar, layoutParams);
        }
        // After 300 ms the op bar selects EDIT and the seek bars are looked up by id on the
        // activity, so the layout holding them must be in place by then.
        opBar.postDelayed(new Runnable() {
            @Override
            public final void run() {
                opBar.setDefaultFunction(MainOpAdapter.MainOp.EDIT);
                // Resets the shared export values to the same neutral values the preview filters
                // start with, so ShareActivity sees no adjustment until a bar moves.
                ShareActivity.isWatermark = true;
                ShareActivity.brightness = 0.0F;
                ShareActivity.contrast = 0.0F;
                ShareActivity.strength = 1.0F;
                ShareActivity.blackAndWhite = 0.0F;

                SeekBar skbarBress = (SeekBar) VideoMainActivity.this.findViewById(R.id.skbar_bress);
                skbarBress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, final int i, boolean z) {
                        // The update is posted to uiHandler rather than applied inline; progress
                        // maps by (i - 100) / 100, so 150 gives 0.5 and 100 gives 0.
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ShareActivity.brightness = (i - 100) / 100.0F;
                                if (brightnessFilter != null) {
                                    brightnessFilter.setBrightness(ShareActivity.brightness);
                                }
                                // While paused, seeking to the current position redraws the frame
                                // with the new value; during playback the next frame already shows
                                // it.
                                if (!videoView.isPlaying()) {
                                    videoView.seekTo(videoView.getCurPlayMs(), true);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                SeekBar skbarCons = (SeekBar) VideoMainActivity.this.findViewById(R.id.skbar_cons);
                skbarCons.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, final int i, boolean z) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Same mapping as brightness: a progress of 40 gives -0.6.
                                ShareActivity.contrast = (i - 100) / 100.0F;
                                if (contrastFilter != null) {
                                    contrastFilter.setContrast(ShareActivity.contrast);
                                }
                                if (!videoView.isPlaying()) {
                                    videoView.seekTo(videoView.getCurPlayMs(), true);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                SeekBar skbarBaohe = (SeekBar) VideoMainActivity.this.findViewById(R.id.skbar_baohe);
                skbarBaohe.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, final int i, boolean z) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Saturation uses i / 100 without an offset, so 100 gives 1.0, the
                                // neutral start value, and 0 gives 0.0.
                                ShareActivity.strength = i / 100.0F;
                                if (saturationFilter != null) {
                                    saturationFilter.setSaturation(ShareActivity.strength);
                                }
                                if (videoView != null && !videoView.isPlaying()) {
                                    videoView.seekTo(videoView.getCurPlayMs(), true);
                                }
                            }
                        });
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                SeekBar skbarGanma = (SeekBar) VideoMainActivity.this.findViewById(R.id.skbar_ganma);
                skbarGanma.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, final int i, boolean z) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                // Gamma receives i - 200 with no scaling: progress 250 gives 50.0
                                // and 200 gives 0.
                                ShareActivity.blackAndWhite = i - 200;
                                if (gammaFilter != null) {
                                    gammaFilter.setGamma(ShareActivity.blackAndWhite);
                                }
                                if (!videoView.isPlaying()) {
                                    videoView.seekTo(videoView.getCurPlayMs(), true);
                                }
                            }

                        });
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


            }
        }, 300);


    }

    @Override
    public void onResume() {
        super.onResume();

        // After a return from the share screen, the input is rebound to the view 50 ms later if it
        // has entries; an empty manager is created first when onDestroy-style cleanup left it
        // null.
        if (awaitingShareResult) {
            awaitingShareResult = false;
            if (videoInput == null) {
                videoInput = new SlideshowResManager();
            }
            if (videoInput.getCount() > 0) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (videoView != null) {
                            applyInputOperator();
                        }
                    }
                }, 50L);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops when the screen leaves the foreground and is not resumed automatically in
        // onResume.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }

    }

    @Override
    public void onDestroy() {
        // Releases the play controller, detaches the GPU view from its parent, releases its
        // renderer and drops the reference so the view is not reused.
        if (videoView != null) {
            if (videoView.playController != null) {
                videoView.playController.release();
            }
            if (videoView.videoView != null) {
                ViewGroup parent = (ViewGroup) videoView.videoView.getParent();
                if (parent != null && parent.indexOfChild(videoView.videoView) >= 0) {
                    parent.removeView(videoView.videoView);
                }
                GPUVideoView gpuVideoView = videoView.videoView;
                if (gpuVideoView.renderer != null) {
                    gpuVideoView.renderer.release();
                }
                videoView.videoView = null;
            }
        }
        // Empties the input manager's resource and task lists, then shuts down its bitmap loader.
        if (videoInput != null) {
            if (videoInput.resList != null) {
                videoInput.resList.clear();
            }
            videoInput.pendingTasks.clear();
            if (videoInput.loader != null) {
                BitmapCache bitmapCache = videoInput.loader;
                // BitmapCache.cacheDisabled is static, so the cache is torn down only once per process
                // until something resets that flag.
                if (!BitmapCache.cacheDisabled) {
                    BitmapCache.cacheDisabled = true;
                    // A failing shutdownNow is only printed, and the finally block drops the
                    // executor either way.
                    if (bitmapCache.executor != null) {
                        try {
                            bitmapCache.executor.shutdownNow();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            bitmapCache.executor = null;
                        }
                    }
                    if (bitmapCache.bitmapCache != null) {
                        bitmapCache.bitmapCache.evictAll();
                        bitmapCache.bitmapCache = null;
                    }
                    if (bitmapCache.pendingTasks != null) {
                        bitmapCache.pendingTasks.clear();
                        bitmapCache.pendingTasks = null;
                    }
                    if (bitmapCache.runningTasks != null) {
                        bitmapCache.runningTasks.clear();
                        bitmapCache.runningTasks = null;
                    }
                    // Also drops the static instance reference together with the cache contents.
                    BitmapCache.instance = null;
                }
                videoInput.loader = null;
            }
            videoInput = null;
        }
        // Deletes plain files in PathConfig.tempDir and leaves subdirectories; a missing directory
        // is created instead. Any exception is printed and ignored.
        try {
            File newPath = new File(PathConfig.tempDir);
            if (newPath.exists()) {
                File[] fis = newPath.listFiles();
                for (int ii = 0; ii < fis.length; ii++) {
                    if (fis[ii].isFile()) {
                        File pfile = new File(fis[ii].getPath());
                        pfile.delete();
                    }
                }
            } else {
                newPath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Empties the op bar's cover caches, the special effect list and all three sticker clip
        // lists, and detaches the last two from the show view.
        if (opBar != null) {
            if (opBar.coverStore != null) {
                CoverItemStore opResCache = opBar.coverStore;
                opResCache.magicItems.clear();
                opResCache.filterItems.clear();
                opResCache.effectItems.clear();
            }
            if (opBar.showView != null) {
                if (opBar.showView.getSpecialEffectShowManager() != null) {
                    SpecialEffectList specialEffectShowManager = opBar.showView.getSpecialEffectShowManager();
                    if (specialEffectShowManager.items != null) {
                        specialEffectShowManager.items.clear();
                    }
                    opBar.showView.setSpecialEffectShowManager(null);
                }
                if (opBar.showView.getStickerManager() != null) {
                    ClipList stickerManager = opBar.showView.getStickerManager();
                    if (stickerManager.primaryClips != null) {
                        stickerManager.primaryClips.clear();
                    }
                    if (stickerManager.secondaryClips != null) {
                        stickerManager.secondaryClips.clear();
                    }
                    stickerManager.tertiaryClips.clear();
                    opBar.showView.setStickerManager(null);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Passes the current videoInput, which may be null, to the view; called from setupData and,
     * with a delay, from onResume.
     */
    private void applyInputOperator() {
        if (videoView != null) {
            videoView.setInputOperator(videoInput);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // set when export finished
        if (requestCode == 258) {
            exporting = false;
            if (resultCode == 305) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it closed something: the topmost child of toolContainer, or of opContainer
     * when it has more than one child. NormalOpBar children are asked to dismiss themselves, and
     * others are removed directly. False lets the caller finish or run the default back handling.
     */
    private boolean handleBackPress() {
        if (toolContainer != null && toolContainer.getChildCount() > 0) {
            View v = toolContainer.getChildAt(toolContainer.getChildCount() - 1);
            if (v instanceof NormalOpBar) {
                ((NormalOpBar) v).dismiss();
            } else {
                toolContainer.removeViewAt(toolContainer.getChildCount() - 1);
            }
            return true;
        } else if (opContainer != null && opContainer.getChildCount() > 1) {
            View v = opContainer.getChildAt(opContainer.getChildCount() - 1);
            if (v instanceof NormalOpBar) {
                ((NormalOpBar) v).dismiss();
            } else {
                opContainer.removeViewAt(opContainer.getChildCount() - 1);
            }
            return true;
        }
        return false;
    }

    // fills the export parameters and opens the share screen
    static void startShare(VideoMainActivity activity, List<StickerItem> stickerItems) {
        // A call while an export is pending does nothing at all.
        if (!activity.exporting) {
            activity.exporting = true;
            // Stickers are exported only when a list was given and the view has a sticker manager;
            // only clips holding a GifSticker become VideoGif entries, and other clip types are
            // skipped.
            if (stickerItems != null && activity.videoView != null && activity.videoView.getStickerManager() != null) {
                activity.convertParam.gifList = new ArrayList<>();
                for (int i = 0; i < stickerItems.size(); i++) {
                    StickerItem item = stickerItems.get(i);
                    if (item != null) {
                        Clip clip = activity.videoView.getStickerManager().findClipById(item.index);
                        if (clip.sticker instanceof GifSticker) {
                            VideoGif gif = new VideoGif();
                            gif.frameDuration = ((GifSticker) clip.sticker).frameDuration;
                            gif.gifPath = ((GifSticker) clip.sticker).gifPath;
                            // The clip's angle and scale are both multiplied by
                            // convertParam.frameInterval.
                            gif.angle = activity.convertParam.frameInterval * clip.angle;
                            gif.scale = activity.convertParam.frameInterval * clip.scale;
                            if (clip.scale == 1f) {
                                gif.scale = activity.convertParam.frameInterval;
                            }

                            // Corners of the sticker bitmap in the order bottom-left,
                            // bottom-right, top-left, top-right, mapped through the sticker matrix
                            // into view pixels.
                            int imgW = clip.sticker.getWidth();
                            int imgH = clip.sticker.getHeight();
                            float point[] = new float[]{
                                    0, imgH,
                                    imgW, imgH,
                                    0, 0,
                                    imgW, 0
                            };
                            clip.sticker.matrix.mapPoints(point);
                            // Converts each corner to normalized coordinates in the range -1 to 1
                            // with y pointing up: x' = 2x/W - 1, y' = -(2y/H - 1); e.g. with W =
                            // 1000, x = 750 gives 0.5, and with H = 800, y = 200 gives 0.5.
                            for (int j = 0; j < point.length; j += 2) {
                                point[j] /= activity.videoView.getSfcView_faces().getWidth();
                                point[j] = 2 * point[j] - 1;
                                point[j + 1] /= activity.videoView.getSfcView_faces().getHeight();
                                point[j + 1] = -(2 * point[j + 1] - 1);
                            }
                            gif.vertices = point;
                            activity.convertParam.gifList.add(gif);
                        }
                    }
                }

            } else { // export without stickers
                activity.convertParam.gifList = null;
            }

            // Each effect is copied field by field into a new SpecialEffectRes with filter left
            // null, so the export list holds descriptions rather than the view's filter instances.
            SpecialEffectList manager = activity.videoView.getSpecialEffectShowManager();
            if (manager != null) {
                int count = manager.size();
                if (count > 0) {
                    ArrayList<SpecialEffectRes> list = new ArrayList<>();
                    for (int j = 0; j < count; j++) {
                        SpecialEffectRes effectRes = manager.get(j);
                        SpecialEffectRes effectRes1 = new SpecialEffectRes();
                        effectRes1.name = effectRes.name;
                        effectRes1.assetName = effectRes.assetName;
                        effectRes1.sourceType = effectRes.sourceType;
                        effectRes1.filterClassName = effectRes.filterClassName;
                        effectRes1.filter = null;
                        effectRes1.startProgress = effectRes.startProgress;
                        effectRes1.endProgress = effectRes.endProgress;
                        effectRes1.groupIndex = effectRes.groupIndex;
                        effectRes1.filterType = effectRes.filterType;
                        effectRes1.strength = effectRes.strength;
                        effectRes1.id = effectRes.id;
                        effectRes1.tag = effectRes.tag;
                        effectRes1.filter = null;
                        list.add(effectRes1);
                    }
                    activity.convertParam.effectList = list;
                } else { // no effects found
                    activity.convertParam.effectList = null;
                }
            } else { // null manager
                activity.convertParam.effectList = null;
            }

            // Each valid track is copied and copies that come back null are dropped;
            // particleTracks stays null when there are no tracks.
            activity.convertParam.particleTracks = null;
            TrackManager trackManager = TrackManager.InstanceHolder.INSTANCE;
            if (trackManager != null) {
                ArrayList<ParticleTrack> copy = trackManager.getValidTracks();
                if (copy.size() > 0) {
                    ArrayList<ParticleTrack> dups = new ArrayList<ParticleTrack>(copy.size());
                    for (ParticleTrack track : copy) {
                        track = track.copy();
                        if (track != null) {
                            dups.add(track);
                        }
                    }
                    activity.convertParam.particleTracks = dups;
                }
            }
            // A new list receives the op bar's helpers, so appending the F7 helper below leaves
            // the op bar's own list unchanged.
            List<FunctionFilterHelper> list = new ArrayList<>();
            if (activity.opBar != null && activity.opBar.getFunctionFilterHelpers() != null) {
                list.addAll(activity.opBar.getFunctionFilterHelpers());
            }
            // The op bar's timed filters are followed by one F7 helper that spans the whole
            // timeline, from 0 to getEndTime().
            FunctionFilterHelper helper = new FunctionFilterHelper(GPUFilterType.F7);
            helper.mode = 1;
            helper.startTime = 0;
            helper.endTime = activity.videoView.getEndTime();
            list.add(helper);
            activity.convertParam.filterList = list;
            // The parameters travel as the "param" parcelable with isSaved false; flag 1 is
            // Intent.FLAG_GRANT_READ_URI_PERMISSION.
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.addFlags(1);
            Bundle bundle = new Bundle();
            bundle.putParcelable("param", activity.convertParam);
            intent.putExtras(bundle);
            intent.putExtra("isSaved", false);
            // Before leaving, onResume is told to rebind the input, the view's filters are reset
            // and a garbage collection is requested.
            VideoImageShowView _videoView = activity.videoView;
            if (_videoView != null) {
                activity.awaitingShareResult = true;
                _videoView.resetFilter();
                System.gc();
            }
            // The result comes back in onActivityResult under request 258, which clears exporting.
            activity.startActivityForResult(intent, 258);
        }
    }

    /**
     * Runs the export steps on the looper that created it; through its weak reference it drops
     * messages that arrive after the activity has been collected.
     */
    static final class MessageHandler extends Handler {

        WeakReference<VideoMainActivity> activityRef;

        public MessageHandler(VideoMainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            String path;
            VideoMainActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 290) {
                    // The sticker directory is a hidden folder named after the app under the
                    // external storage root, with a tmp subfolder, and is recreated for each
                    // render.
                    path = String.format("%s/.%s/tmp", Environment.getExternalStorageDirectory().toString(), activity.getResources().getString(R.string.app_name));
                    File dirFile = new File(path);
                    try {
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        } else {
                            dirFile.delete();
                            dirFile.mkdirs();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (!dirFile.exists()) {
                            dirFile.mkdirs();
                        }
                    }
                    // The render size comes from the sticker container; when it reports zero or
                    // less, the screen width is used for both sides, e.g. 1080 x 1080.
                    int width = activity.screenWidth;
                    int height = activity.screenHeight;
                    if (activity.videoView != null) {
                        width = activity.videoView.getStickerContainerViewWidth();
                        height = activity.videoView.getStickerContainerViewHeight();
                    }

                    if (width <= 0 || height <= 0) {
                        width = activity.screenWidth;
                        height = activity.screenWidth;
                    }
                    VideoImageShowView videoView = activity.videoView;
                    activity.getApplicationContext();
                    // The export's output width is passed to saveStickers along with the render
                    // size.
                    int standardWidth = activity.convertParam.outputWidth;
                    List<StickerItem> out = null;
                    // Without a sticker view or holder, out stays null and startShare takes the
                    // branch that exports no stickers.
                    if (videoView.stickerView != null && videoView.stickerView.holder != null) {
                        // force update
                        BMStickerCanvasView sv = videoView.stickerView;
                        BMStickerCanvasView.CanvasHolder holder = sv.holder;
                        // The holder is resized to its outer view's current size before the
                        // stickers are saved.
                        holder.resize(holder.outer.getWidth(), holder.outer.getHeight());
                        out = holder.stickerOperation.saveStickers(path, "video_sticker", width, height, standardWidth);
                    }
                    activity.stickers = out;
                    startShare(activity, activity.stickers);
                    return;
                }
                // Reuses the stickers from the last 290 render without drawing them again.
                if (msg.what == 292) {
                    startShare(activity, activity.stickers);
                    return;
                }
                // Exports with no sticker list, so gifList is set to null.
                if (msg.what == 291) {
                    startShare(activity, null);
                }
            }
        }
    }
}
