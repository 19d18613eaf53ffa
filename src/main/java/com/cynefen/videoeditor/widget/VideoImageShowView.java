/*
 * Hosts a GPU video surface with a sticker canvas laid over it, and hands all playback to a
 * PlayController that initView creates and registers this view with as both composer and surface
 * callback. Callers drive play, pause, seek, audio, filters and stickers through this view. The
 * controller calls back to push frames, progress, rotation and render requests, and the view
 * forwards them to the GPUVideoView, posting widget updates through its Handler. fitState,
 * rateW/rateH, containerWidth, blurSize and bgColor are shared sizing state: updateVideoSize and
 * applyFitState turn them into an output pixel size and an on-screen box, resize both child views,
 * then push everything to the controller and render. containerWidth must be set before the
 * on-screen size can be anything but zero.
 */
package com.cynefen.videoeditor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynefen.slideshow.sticker.GifStickerCanvasView;
import com.cynefen.videoeditor.preview.PlayController;
import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.preview.StickerPresenter;
import com.cynefen.videoeditor.resouce.InputRes;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.core.ImageRenderer.ScaleType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.sticker.model.StickerData;
import org.galmerix.lib.sticker.model.StickerItem;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.cynefen.lib.filter.gpu.particle.system.FunctionFilterGroup;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;
import org.cynefen.lib.filter.gpu.funcfilter.SizedFilter;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackManager;
import org.cynefen.lib.filter.gpu.video.GPUVideoView;
import org.cynefen.mediautils.info.VideoInfo;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.model.Clip;
import org.cynefen.slideshow.model.ClipList;
import org.cynefen.slideshow.utils.ToastUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

public class VideoImageShowView extends RelativeLayout implements PlayController.ComposerListener, PlayController.SurfaceCallback {

    public GPUVideoView videoView;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the view; every
     * widget update from controller callbacks goes through it.
     */
    private Handler handler = new Handler();
    /**
     * Assigned once in initView, so the null checks below only matter if a method runs before
     * initView finishes.
     */
    public PlayController playController = null;
    /**
     * The same list is also handed to the sticker presenter; updateStickerTime posts work only
     * while this list has at least one clip.
     */
    ClipList stickerManager;
    public GifStickerCanvasView stickerView;
    StickerPresenter stickerController = null;
    /**
     * Output pixel size read by getOutputParam; updateVideoSize and applyFitState overwrite both
     * values on every resize.
     */
    int outputWidth = 720;
    int outputHeight = 720;
    private ProgressBar progressBar;
    private TextView runTimeView;
    private ImageView startButton;
    private ImageView magicBackButton;
    private ImageView magicSizeButton;
    private VideoViewListener videoViewListener;
    private MagicOpListener magicOpListener;
    private BarCallback barCallback;
    /**
     * Copy-on-write so updateProgress can iterate while listeners are added from another thread;
     * there is no remove, and the same listener can be added twice.
     */
    private List<PlayTimeListener> playTimeListeners = new CopyOnWriteArrayList<>();
    /**
     * updateProgress notifies time listeners only while this is false; play() clears it.
     */
    boolean paused = false;
    /**
     * Layout mode read by applyFitState; 3 is the aspect-ratio mode that updateVideoSize forces
     * and that setContainerWidthAndHeight and setBlurSize re-run through updateVideoSize.
     */
    public int fitState = 3;
    private float[] cropRect = {0f, 0f, 1f, 1f};
    /**
     * Passed to PlayController.setBlurSize at the end of every resize.
     */
    private int blurSize = 16;
    private int bgColor = Color.BLACK;
    /**
     * Set by setBlurSize and cleared by setBgColor; while true, setBgColor pushes the color again
     * even when it has not changed.
     */
    private boolean needRefresh = true;
    private Context context;

    public VideoImageShowView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoImageShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public VideoImageShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Aspect ratio from the last accepted updateVideoSize call; both stay 0 until then, which
     * makes setContainerWidthAndHeight and setBlurSize fall back or do nothing.
     */
    private int rateW, rateH;

    public int getRateW() {
        return rateW;
    }

    public int getRateH() {
        return rateH;
    }

    public interface PlayTimeListener {
        /**
         * Called from updateProgress on whatever thread the controller reports progress on, not
         * through the Handler.
         */
        void onPlayTime(int ms);
    }

    public interface VideoViewListener {

    }

    public interface MagicOpListener {


    }

    public void setOnVideoViewListener(VideoViewListener videoViewListener) {
        this.videoViewListener = videoViewListener;
    }

    /**
     * Null is ignored; listeners are appended with no duplicate check.
     */
    public void setPlayTimeListener(PlayTimeListener l) {
        if (l != null) {
            playTimeListeners.add(l);
        }
    }

    private int containerWidth;

    /**
     * containerWidth becomes the long side of the on-screen box. With fitState 3, rate 9:16 and
     * width 1080, updateVideoSize gives a 607x1080 box (1080 * 0.5625 = 607.5, truncated). Before
     * any ratio is known, the current fitState is re-applied instead.
     */
    public void setContainerWidthAndHeight(int containerWidth) {
        this.containerWidth = containerWidth;
        if (fitState == 3 && rateW != 0 && rateH != 0) {
            updateVideoSize(rateW, rateH);
        } else {
            applyFitState(fitState);
        }
    }

    private void initView() {

        // Inflates the layout into this view itself, so the findViewById calls below find the
        // children directly.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_image_show, this, true);

        videoView = (GPUVideoView) findViewById(R.id.video_texture);
        videoView.setCleanBeforeDraw(false);

        // Both callback fields are assigned before init(), so the controller already holds this
        // view as its composer and surface callback when it starts.
        playController = new PlayController(getContext());
        playController.composerListener = this;
        playController.surfaceCallback = this;
        playController.init();

        startButton = (ImageView) findViewById(R.id.btn_start);
        // Toggles on the controller's live playing state; the button's selected look is set
        // separately by updatePlayButton.
        startButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.video_progress);
        runTimeView = (TextView) findViewById(R.id.video_run_time);

        // Order matters: the sticker view and presenter must exist before any resize, because both
        // resize paths read stickerView's layout params.
        initStickerView();
        initBackButton();
        initSizeButton();

    }

    public void setInputOperator(SlideshowResManager inputOperator) {
        if (playController != null) {
            playController.setInputOperator(inputOperator);
        }
    }

    public SlideshowResManager getInputOperator() {
        if (playController != null) {
            return playController.inputOperator;
        }
        return null;
    }

    public int getDuringTime() {

        return 0;
    }

    public int getStartTime() {

        return 0;
    }

    public int getTotalTimeMs() {
        // These getters read the controller's fields directly and return 0 when there is no
        // controller.
        if (playController != null) {
            return playController.getTotalTimeMs();
        }
        return 0;
    }

    public int getCurPlayMs() {
        if (playController != null) {
            return playController.currentPlayMs;
        }
        return 0;
    }

    public int getCurPlayIndex() {
        if (playController != null) {
            return playController.currentIndex;
        }
        return 0;
    }


    public int getVideoCutDuration() {

        return 0;
    }

    public final void pause() {
        if (playController != null) {
            playController.pause();
        }
    }

    public float getVideoVolume() {
        if (playController != null) {
            return playController.videoVolume;
        }
        return 1.0f;
    }

    public int getCurSelStickerId() {
        if (stickerController != null) {
            return stickerController.selectedIndex;
        }
        return -1;
    }

    public final void play() {
        // Clearing paused lets updateProgress notify time listeners again.
        paused = false;
        if (playController != null) {
            playController.play();
        }
    }

    public PlayController getPlayController() {
        return playController;
    }

    public final void seekTo(int ms, boolean accurate) {
        if (playController != null) {
            // accurate selects the EXACT seek mode; otherwise the controller's one-argument seekTo
            // picks its own mode.
            if (accurate) {
                playController.seekTo(ms, PlayController.SeekMode.EXACT);
            } else {
                playController.seekTo(ms);
            }
        }
    }

    public final boolean isPlaying() {
        if (playController != null) {
            return playController.isPlaying();
        }
        return false;
    }


    public int getEndTime() {
        // Returns whatever updateLength reports on the controller's input operator.
        return getInputOperator().updateLength();
    }

    /**
     * 拿到参数
     */
    public VideoConvertParam getOutputParam() {
        // The range always starts at 0 and ends at the controller's total time, and the size is
        // the last computed output size. When a background audio path is set, audio start time
        // goes into durationPerImage, audio end time into transitionDuration, cycleAudio into
        // loopCount as 1 or 0, and audio volume into speed, so readers of this param must use
        // those fields. With no controller, the audio fields keep their defaults.
        VideoConvertParam param = new VideoConvertParam();
        param.startOffset = 0;
        param.endOffset = getTotalTimeMs();

        param.outputWidth = outputWidth;
        param.outputHeight = outputHeight;

        // 音频
        if (playController != null) {
            if (playController.audioPath != null) {
                param.backgroundPath = playController.audioPath;
                param.durationPerImage = playController.audioStartTime;
                param.transitionDuration = playController.audioEndTime;
                param.rotation = playController.rotation;
                param.loopCount = playController.cycleAudio ? 1 : 0;
                param.speed = playController.audioVolume;
            } else {
                param.backgroundPath = null;
            }
        }

        return param;
    }

    public final void resetFilter() {
        // Replaces the view's filter with a plain GPUImageFilter and redraws, then lets the
        // controller reset its own filter chain.
        if (this.videoView != null) {
            videoView.setFilter(new GPUImageFilter());
            videoView.requestRender();
        }
        if (playController != null) {
            playController.resetFilters();
        }
    }

    public int getmOutputWidth() {
        return outputWidth;
    }

    public int getmOutputHeight() {
        return outputHeight;
    }

    public void setSpecialEffectShowManager(SpecialEffectList showManager) {
        // Stored on the controller, not on this view, so the getter below returns null without a
        // controller.
        if (playController != null) {
            playController.specialEffects = showManager;
        }
    }

    public SpecialEffectList getSpecialEffectShowManager() {
        if (playController != null) {
            return playController.specialEffects;
        }
        return null;
    }

    public void setEffectBackVisibility(int visibility) {
        if (magicBackButton != null) {
            magicBackButton.setVisibility(visibility);
        }
    }

    /**
     * 设置本地音乐开始时间
     */
    public void setAudioStartTime(int startTime) {
        if (playController != null) {
            // The new start is always stored, but the live audio player only seeks when start is
            // above 0 and below the end. With end 3000, a start of 5000 is stored without a seek,
            // and so is a start of 0. Any exception from the seek is printed and the stored value
            // remains.
            playController.audioStartTime = startTime;
            try {
                if (playController.audioPlayer != null && playController.audioStartTime > 0 && playController.audioStartTime < playController.audioEndTime) {
                    playController.audioPlayer.seekTo(playController.audioStartTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setmAudioEndTime(int mAudioEndTime) {
        // Stored only; it takes effect whenever the controller or a later setAudioStartTime reads
        // it.
        if (playController != null) {
            playController.audioEndTime = mAudioEndTime;
        }
    }

    public String getmAudioPath() {
        if (playController != null) {
            return playController.audioPath;
        }
        return null;
    }

    public int getmAudioStartTime() {
        if (playController != null) {
            return playController.audioStartTime;
        }
        return 0;
    }

    public int getmAudioEndTime() {
        if (playController != null) {
            return playController.audioEndTime;
        }
        // -1 is returned as the end time when there is no controller.
        return -1;
    }

    public void setCycleAudio(boolean cycleAudio) {
        if (playController != null) {
            playController.cycleAudio = cycleAudio;
        }
    }

    public float getAudioVolume() {
        if (playController != null) {
            return playController.audioVolume;
        }
        return 1f;
    }

    public void setAudioVolume(float audioVolume) {
        if (playController != null) {
            // Stored first, then applied to both channels of the running player if there is one; a
            // failure is printed and the stored volume remains.
            playController.audioVolume = audioVolume;
            try {
                if (playController.audioPlayer != null) {
                    playController.audioPlayer.setVolume(playController.audioVolume, playController.audioVolume);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setmFitState(int mFitState) {
        // Stores the mode without resizing anything, unlike setFitState.
        this.fitState = mFitState;
    }

    public void setFitState(int state) {
        if (videoView == null) {
            return;
        }
        // Setting the current mode again does nothing; setContainerWidthAndHeight or setBlurSize
        // re-apply the same mode.
        if (fitState == state) {
            return;
        }
        applyFitState(state);
    }


    /**
     * Zero sizes are ignored and keep the previous ratio. Otherwise it switches to mode 3, pauses,
     * and letterboxes with CENTER_INSIDE. It then derives an output size from the source and the
     * width:height ratio, sizes both child views to a containerWidth box, shifts stickers to
     * match, and pushes sizes to the controller before rendering. synchronized with applyFitState
     * so the two never interleave their shared field writes.
     */
    public final synchronized void updateVideoSize(int width, int height) {
        if (width == 0 || height == 0 || videoView == null) {
            return;
        }
        fitState = 3;
        rateH = height;
        rateW = width;

        if (playController == null) {
            return;
        }
        playController.pause();
        playController.setBackground(bgColor, false);
        videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);

        // 720x720 unless there is exactly one input whose type2 is 0 and the controller has video
        // info; then the source dimensions are used.
        int outW = 720;
        int outH = 720;
        VideoInfo videoInfo = playController.videoInfo;
        if (videoInfo != null) {
            SlideshowResManager inputOperator = playController.inputOperator;
            if (inputOperator != null && inputOperator.getCount() == 1) {
                InputRes inputRes = inputOperator.getRes(0);
                if (inputRes != null && inputRes.type2 == 0) {
                    outW = (int) videoInfo.width;
                    outH = (int) videoInfo.height;
                    int rotation2 = (int) videoInfo.rotation + inputRes.rotation2;
                    // Counts odd quarter turns: 90 + 0 gives 1 and swaps width and height, 180
                    // gives 0 and keeps them, 270 gives 1 and swaps.
                    int nn = (rotation2 / 90) % 2;// 旋转90度的次数
                    if (nn > 0) {
                        outW = (int) videoInfo.height;
                        outH = (int) videoInfo.width;
                    }
                    // Caps the long side at 1280 and keeps the ratio. 1920x1080 becomes 1280x720
                    // (1280 * 1080 / 1920). For 1080x1920 the first outH is thrown away, width
                    // becomes 1280 * 1080 / 1920 = 720 and height 1280.
                    if (outW > 1280 || outH > 1280) {
                        int temp2 = outH;
                        outH = (int) (1280 * outH * 1f / outW);
                        if (outW < temp2) {
                            outW = (int) (1280 * outW * 1f / temp2);
                            outH = 1280;
                        } else {
                            outW = 1280;
                        }
                    }
                }
            }
        }

        // Landscape keeps the derived width, portrait keeps the derived height. A 2:1 ratio with
        // outW 1280 gives 1280x640; a 1:2 ratio with the default 720 gives 360x720.
        float rateWH = width * 1f / height;
        if (rateWH >= 1f) {
            outputWidth = outW;
            outputHeight = (int) (outW / rateWH);
        } else {
            outputHeight = outH;
            outputWidth = (int) (outH * rateWH);
        }


        int viewW = 0;
        int viewH = 0;
        // The on-screen box puts containerWidth on the long side; containerWidth 1000 with a 2:1
        // ratio gives 1000x500.
        if (rateWH <= 1f) {
            viewH = containerWidth;
            viewW = (int) (viewH * rateWH);
        } else {
            viewW = containerWidth;
            viewH = (int) (viewW / rateWH);
        }

        int nW = viewW;
        int nH = viewH;
        // 界面上的尺寸
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        int pW = params.width;
        int pH = params.height;
        // Layout params are only replaced when the size changes, which avoids a relayout on
        // repeated calls.
        if (pW != nW || pH != nH) {
            params.width = nW;
            params.height = nH;
            videoView.setLayoutParams(params);
        }

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        int pW2 = params2.width;
        int pH2 = params2.height;
        // The sticker canvas gets the same centered box; only when its size changes are existing
        // stickers moved.
        if (pW2 != nW || pH2 != nH) {
            params2.width = nW;
            params2.height = nH;
            params2.gravity = Gravity.CENTER;
            stickerView.setLayoutParams(params2);
            // 调整贴纸
            List<StickerItem> stickerItems = stickerView.getStickers();
            if (stickerItems != null && stickerItems.size() > 0) {
                for (StickerItem stickerItem : stickerItems) {
                    Matrix matrix1 = stickerItem.sticker.matrix;
                    float[] values = new float[16];
                    matrix1.getValues(values);
                    float transX = values[Matrix.MTRANS_X];
                    float transY = values[Matrix.MTRANS_Y];
                    float transX2 = (transX / pW2) * nW;
                    float transY2 = (transY / pH2) * nH;
                    Matrix drawableMatrix = new Matrix();
                    drawableMatrix.postTranslate(transX2 - transX, transY2 - transY);
                    stickerItem.setMatrix(drawableMatrix);////结合本地的本次位移处理，最终得到匹配的位移
                }
            }
        }

        // Push order: view size, output size, mode, blur (with the pending-refresh flag), then
        // auto-clean and a render with the new settings.
        playController.setViewSize(nW, nH);
        playController.setOutputSize(outputWidth, outputHeight);
        playController.setFitState(fitState);
        playController.setBlurSize(blurSize, needRefresh);
        if (videoView != null) {
            videoView.setAutoCleanBeforeDraw(true);
        }
        playController.render();

    }

    /**
     * States set the scale type and target size as follows. 2 uses CENTER_CROP and 720x720. 3 and
     * 4 use CENTER_INSIDE and 720x720. 5 and 6 use CENTER_INSIDE and keep 1280x720. 1 uses
     * CENTER_INSIDE and the source-derived size, through the final else. Any other state keeps the
     * current scale type and uses 720x720. So mode 3 here is square, unlike in updateVideoSize.
     */
    private synchronized void applyFitState(int state) {
        if (videoView == null) {
            return;
        }
        fitState = state;
        if (playController == null) {
            return;
        }
        playController.pause();
        playController.setBackground(bgColor, false);
        int targetW = 1280;
        int targetH = 720;
        int outW = 720;
        int outH = 720;
        // Only state 1 derives outW/outH from the single source video, with the same rotation swap
        // and 1280 cap as updateVideoSize.
        if (state == 1) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            VideoInfo videoInfo = playController.videoInfo;
            if (videoInfo != null) {
                SlideshowResManager inputOperator = playController.inputOperator;
                if (inputOperator != null && inputOperator.getCount() == 1) {
                    InputRes inputRes = inputOperator.getRes(0);
                    if (inputRes != null && inputRes.type2 == 0) {
                        outW = (int) videoInfo.width;
                        outH = (int) videoInfo.height;
                        int rotation2 = (int) videoInfo.rotation + inputRes.rotation2;
                        int nn = (rotation2 / 90) % 2;// 旋转90度的次数
                        if (nn > 0) {
                            outW = (int) videoInfo.height;
                            outH = (int) videoInfo.width;
                        }
                        if (outW > 1280 || outH > 1280) {
                            int temp2 = outH;
                            outH = (int) (1280 * outH * 1f / outW);
                            if (outW < temp2) {
                                outW = (int) (1280 * outW * 1f / temp2);
                                outH = 1280;
                            } else {
                                outW = 1280;
                            }
                        }
                    }
                }
            }
        }
        if (state == 2) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
            targetW = outW;
            targetH = outH;
        } else if (state == 3) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            targetW = outW;
            targetH = outH;
        } else if (state == 4) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
            targetW = outW;
            targetH = outH;
        } else if (state == 5) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        } else if (state == 6) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        } else {
            targetW = outW;
            targetH = outH;
        }

        // Unlike updateVideoSize, the output size is the target size itself, with no separate
        // ratio argument.
        outputWidth = targetW;
        outputHeight = targetH;

        // Same box rule as updateVideoSize: a square target with containerWidth 1080 gives
        // 1080x1080, and 1280x720 puts containerWidth on the width.
        float rateWH = targetW * 1f / targetH;
        int viewW = 0;
        int viewH = 0;
        if (rateWH <= 1f) {
            viewH = containerWidth;
            viewW = (int) (viewH * rateWH);
        } else {
            viewW = containerWidth;
            viewH = (int) (viewW / rateWH);
        }

        int nW = viewW;
        int nH = viewH;
        // 界面上的尺寸
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        int pW = params.width;
        int pH = params.height;
        if (pW != nW || pH != nH) {
            params.width = nW;
            params.height = nH;
            videoView.setLayoutParams(params);
        }

        // Sticker canvas is resized and stickers are moved exactly as in updateVideoSize.
        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        int pW2 = params2.width;
        int pH2 = params2.height;
        if (pW2 != nW || pH2 != nH) {
            params2.width = nW;
            params2.height = nH;
            params2.gravity = Gravity.CENTER;
            stickerView.setLayoutParams(params2);
            // 调整贴纸
            List<StickerItem> stickerItems = stickerView.getStickers();
            if (stickerItems != null && stickerItems.size() > 0) {
                for (StickerItem stickerItem : stickerItems) {
                    Matrix matrix1 = stickerItem.sticker.matrix;
                    float[] values = new float[16];
                    matrix1.getValues(values);
                    float transX = values[Matrix.MTRANS_X];
                    float transY = values[Matrix.MTRANS_Y];
                    float transX2 = (transX / pW2) * nW;
                    float transY2 = (transY / pH2) * nH;
                    Matrix drawableMatrix = new Matrix();
                    drawableMatrix.postTranslate(transX2 - transX, transY2 - transY);
                    stickerItem.setMatrix(drawableMatrix);////结合本地的本次位移处理，最终得到匹配的位移
                }
            }
        }

        // Same push order as updateVideoSize, with the target size given as the output size.
        playController.setViewSize(nW, nH);
        playController.setOutputSize(targetW, targetH);
        playController.setFitState(fitState);
        playController.setBlurSize(blurSize, needRefresh);
        if (videoView != null) {
            videoView.setAutoCleanBeforeDraw(true);
        }
        playController.render();

    }

    public int getBlurSize() {
        return blurSize;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getFitState() {
        return fitState;
    }


    private void initStickerView() {
        // The presenter wraps this canvas; selection, visibility and sticker counts below all go
        // through the presenter.
        stickerView = (GifStickerCanvasView) findViewById(R.id.sticker_view);
        stickerController = new StickerPresenter(stickerView);
    }

    public void setOnStickerChangedListener(StickerPresenter.StickerRemovedListener listener) {
        if (stickerController != null) {
            stickerController.listener = listener;
        }
    }

    public int getStickerContainerViewWidth() {
        // Falls back from the sticker canvas width to the video view width when the first is
        // negative (a layout constant rather than pixels), then to containerWidth. Returns -1 only
        // when both views are null.
        int result = -1;
        if (stickerView != null) {
            result = stickerView.getLayoutParams().width;
        }
        if (result < 0 && videoView != null) {
            result = videoView.getLayoutParams().width;
            if (result < 0) {
                result = containerWidth;
            }
        }
        return result;
    }

    public int getStickerContainerViewHeight() {
        // Same fallback as the width; containerWidth is also the last resort here because the
        // box's long side is containerWidth.
        int result = -1;
        if (stickerView != null) {
            result = stickerView.getLayoutParams().height;
        }
        if (result < 0 && videoView != null) {
            result = videoView.getLayoutParams().height;
            if (result < 0) {
                result = containerWidth;
            }
        }
        return result;
    }


    /**
     * 表现贴纸
     */
    public void setCurSelSticker(StickerData sticker) {
        // A non-null sticker selects its id and redraws the canvas with only that id selected.
        // Null just resets the index to -1 and leaves the canvas selection untouched.
        if (stickerController != null) {
            stickerController.currentSticker = sticker;
            if (sticker != null) {
                stickerController.selectedIndex = sticker.id;
                if (stickerController.canvasView != null) {
                    stickerController.canvasView.clearSelection();
                    stickerController.canvasView.setCurSelected(stickerController.selectedIndex);
                    stickerController.canvasView.invalidate();
                }
            } else {
                stickerController.selectedIndex = -1;
            }
        }
    }

    /**
     * 设置贴纸
     */
    public void setStickerManager(ClipList stickerManager) {
        // Kept here and on the presenter; updateStickerTime checks this copy but iterates the
        // presenter's.
        this.stickerManager = stickerManager;
        if (stickerController != null) {
            stickerController.slideshow = stickerManager;
        }
    }

    public ClipList getStickerManager() {
        return stickerManager;
    }

    public int getStickerCount() {
        // 0 when either the presenter or its canvas is missing.
        if (stickerController != null && stickerController.canvasView != null) {
            return stickerController.canvasView.getStickersCount();
        }
        return 0;
    }

    public BMStickerCanvasView getSfcView_faces() {
        // The same sticker canvas, typed as its BMStickerCanvasView base.
        return stickerView;
    }


    private void initBackButton() {

        magicBackButton = (ImageView) findViewById(R.id.btn_magic_back);
        // Clicks are dropped until setBarCommonCallback supplies a callback.
        magicBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (barCallback != null) {
                    barCallback.onBackClick();
                }
            }
        });
    }

    public interface BarCallback {
        void onBackClick();

    }

    public void setBarCommonCallback(BarCallback barCallback) {
        this.barCallback = barCallback;
    }


    /**
     * If the filter needs a size, an inner SizedFilter gets the filter group's current output size
     * and then applies it. On first use, a FunctionFilterGroup is created and inserted after the
     * filters already in the chain, and the group is handed back to the video view through
     * composerListener. Every later call only appends the function.
     */
    public final void addFilter(FunctionFilter f) {
        PlayController controller = playController;
        if (controller != null && f != null) {
            if (f.needsSize()) {
                int width = controller.filterGroup.getOutputWidth();
                int height = controller.filterGroup.getOutputHeight();
                if (f.innerFilter != null && f.innerFilter instanceof SizedFilter) {
                    f.innerFilter.onOutputSizeChanged(width, height);
                }
                if (f.innerFilter != null && f.innerFilter instanceof SizedFilter) {
                    ((SizedFilter) f.innerFilter).applySize();
                }
            }
            if (controller.functionFilterGroup == null) {
                controller.functionFilterGroup = new FunctionFilterGroup();
                // insert the group right after the filters already in the chain
                int position;
                if (controller.filterGroup.containsFilter(controller.backgroundFilter)) {
                    position = 2;
                } else {
                    position = 1;
                }
                if (controller.filterGroup.containsFilter(controller.adjustFilter)) {
                    position++;
                }
                if (controller.filterGroup.containsFilter(controller.colorFilter)) {
                    position++;
                }
                int insertIndex = controller.filterGroup.containsFilter(controller.specialEffectFilter) ? position + 1 : position;
                controller.filterGroup.addFilter(controller.functionFilterGroup, insertIndex);
                if (controller.composerListener != null) {
                    controller.composerListener.setFilterNotRecycled(controller.filterGroup);
                }
            }
            controller.functionFilterGroup.addFunction(f);
        }
    }

    public void setFilterBackVisibility(int visibility) {
        if (magicBackButton != null) {
            magicBackButton.setVisibility(visibility);
        }
    }

    public final void removeLastFilter() {
        // Drops only the most recent function; the group stays in the chain, an empty group is
        // left alone, and no render is requested.
        PlayController controller = playController;
        if (controller != null && controller.functionFilterGroup != null) {
            FunctionFilterGroup group = controller.functionFilterGroup;
            if (group.functions.size() > 0) {
                group.functions.remove(group.functions.size() - 1);
            }
        }
    }

    private void initSizeButton() {

        magicSizeButton = (ImageView) findViewById(R.id.btn_magic_size);
        magicSizeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (magicOpListener != null) {
                    MagicOpListener listener = magicOpListener;
                }
            }
        });
    }

    public void setOnFingerClickListener(GPUVideoView.OnFingerClickListener onFingerClickListener) {
        // Ignored if the video view is missing.
        if (videoView != null) {
            videoView.setOnFingerClickListener(onFingerClickListener);
        }
    }

    public void setMagicFingerManager(TrackManager tm) {
        // Stored on the controller; the getter returns null without one.
        if (playController != null) {
            playController.trackManager = tm;
        }
    }

    public TrackManager getMagicFingerManager() {
        if (playController != null) {
            return playController.trackManager;
        }
        return null;
    }

    public void setMagicOpListener(MagicOpListener magicOpListener) {
        this.magicOpListener = magicOpListener;
    }

    @Override
    public final void updatePlayButton(final boolean needResume) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (startButton != null) {
                    if (needResume) {
                        startButton.setSelected(false);
                    } else {
                        startButton.setSelected(true);
                    }
                }
            }
        });
    }

    @Override
    public final void setUpSurface() {
        if (videoView != null && playController != null) {
            videoView.setUpSurfaceTexture(playController);
        }
    }

    @Override
    public final void setRotationAndFlip(int rotation, boolean mirror, boolean flip) {
        // Normalizes to 0..359 first: -90 becomes 270 and 450 becomes 90. Anything not exactly 90,
        // 180 or 270 (such as 45) renders unrotated.
        if (videoView != null) {
            while (rotation < 0) {
                rotation += 360;
            }
            rotation = rotation % 360;
            if (rotation == 90) {
                videoView.setRotate(Rotation.ROTATION_90);
            } else if (rotation == 180) {
                videoView.setRotate(Rotation.ROTATION_180);
            } else if (rotation == 270) {
                videoView.setRotate(Rotation.ROTATION_270);
            } else {
                videoView.setRotate(Rotation.NORMAL);
            }
            videoView.setFlipHorizontally(mirror);
            videoView.setFlipVertically(flip);
        }
    }

    @Override
    public final void showBitmap(final Bitmap bitmap) {
        // Orientation is reset and auto draw turned on only for a usable bitmap; a null or
        // recycled bitmap is still passed on, without those resets.
        if (videoView != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                videoView.setRotate(Rotation.NORMAL);
                videoView.setFlipHorizontally(false);
                videoView.setFlipVertically(false);
                videoView.setAutoDraw(true);
            }
            videoView.setImageWithOutRender(bitmap);
        }
    }

    @Override
    public final void setFilterNotRecycled(GPUImageFilter filterGroup) {
        if (videoView != null) {
            videoView.setFilterNotRecycleNotRender(filterGroup);
        }
    }

    @Override
    public final void enableAutoClean() {
        if (videoView != null) {
            videoView.setAutoCleanBeforeDraw(true);
        }
    }

    @Override
    public final void requestRender() {
        if (videoView != null) {
            videoView.requestRender();
        }
    }

    @Override
    public final void updateProgress(final int time) {

        if (playTimeListeners != null && !paused) {
            for (PlayTimeListener e : playTimeListeners) {
                e.onPlayTime(time);
            }
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (progressBar != null && getInputOperator() != null) {
                    int time2 = time;
                    if (time > getInputOperator().updateLength()) {
                        time2 = getInputOperator().updateLength();
                    }
                    progressBar.setProgress((int) (progressBar.getMax() * (time2 / (float) getInputOperator().updateLength())));
                    int seconds = time2 / 1000;
                    runTimeView.setText(String.format("%02d:%02d", (seconds / 60), seconds % 60));
                }
            }
        });

        // The sticker canvas gets the unclamped time in its own post, queued after the progress
        // update.
        handler.post(new Runnable() {

            @Override
            public void run() {

                stickerView.setTime(time);

            }
        });
    }

    @Override
    public final void showToast(final String message) {
        // Posted so a worker thread can raise a toast; uses the context captured in the
        // constructor.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    public final void setAutoRender(boolean autoDraw) {
        if (videoView != null) {
            videoView.setAutoDraw(autoDraw);
        }
    }

    @Override
    public final void updateScaleType(final int viewWidth) {
        if (videoView == null) {
            return;
        }
        if (viewWidth < 3) {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_CROP);
        } else {
            videoView.setScaleTypeWithoutRender(ScaleType.CENTER_INSIDE);
        }

    }

    @Override
    public final void onSizeChanged(int w, int h) {
        // Forwards the size as is, with no layout change.
        if (videoView != null) {
            videoView.setSize(w, h);
        }
    }

    @Override
    public final void refreshSurface() {
        // Resets the view's renderer; the controller decides when.
        if (videoView != null) {
            videoView.resetRenderer();
        }
    }

    @Override
    public final void setBackground(int bgColor) {
        if (videoView != null) {
            videoView.setBackgroundColor(bgColor);
        }
    }

    @Override
    public final void releaseResources() {
        // Refresh runs through videoView.queueEvent. If it throws, one retry runs 500 ms later on
        // retryHandler, and a second failure is swallowed. The inner null check covers the view
        // being cleared before the event runs.
        if (videoView != null) {
            videoView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (videoView == null) {
                        return;
                    }
                    try {
                        videoView.refresh();
                    } catch (Exception e) {
                        retryHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    videoView.refresh();
                                } catch (Exception e) {

                                }
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    public void setBlurSize(int blurSize) {
        // Marks a pending background refresh and re-runs the current mode. In mode 3 this goes
        // through updateVideoSize with the stored ratio, which does nothing while that ratio is
        // still 0.
        this.blurSize = blurSize;
        this.needRefresh = true;
        if (fitState != 3) {
            applyFitState(fitState);
        } else {
            updateVideoSize(rateW, rateH);
        }
    }

    public void setBgColor(int bgColor) {
        // Repeating the same color is skipped unless setBlurSize left a refresh pending. The first
        // call after it pushes the color to both view and controller and clears the flag.
        if (bgColor == this.bgColor && !needRefresh) {
            return;
        }
        this.bgColor = bgColor;
        this.needRefresh = false;
        if (videoView != null) {
            videoView.setBackgroundColor(bgColor);
        }
        if (playController != null) {
            playController.setBackground(this.bgColor, true);
        }
    }

    /**
     * Used only for the delayed refresh retry in releaseResources.
     */
    Handler retryHandler = new Handler();

    @Override
    public final void updateStickerTime(final int positionMs) {

        if (stickerManager != null && stickerManager.getClipCount() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stickerController == null || playController == null) {
                        return;
                    }
                    StickerPresenter presenter = stickerController;
                    int totalMs = playController.getTotalTimeMs();
                    if (presenter.slideshow != null) {
                        // show only the stickers whose time range covers the current position
                        float rate = positionMs * 1.0f / totalMs;
                        if (presenter.slideshow.getClipCount() > 0 && presenter.slideshow != null && presenter.canvasView != null) {
                            for (int index = 0; index < presenter.slideshow.getClipCount(); index++) {
                                Clip clip = presenter.slideshow.getClip(index);
                                if (rate >= clip.startRate && rate <= clip.endRate) {
                                    presenter.canvasView.showSticker(clip.clipId);
                                } else {
                                    presenter.canvasView.hideSticker(clip.clipId);
                                    if (clip.clipId == presenter.selectedIndex) {
                                        presenter.canvasView.clearSelection();
                                    }
                                }
                            }
                            presenter.canvasView.invalidate();
                        }
                    }
                }
            });
        }
    }


}
