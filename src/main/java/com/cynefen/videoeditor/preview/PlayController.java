/*
 * Drives the editor preview and feeds the exporter. For preview, setInputOperator loads the first
 * input: a video opens in a MediaPlayer that outputs to the Surface built in onSurfaceReady, while
 * an image is shown at once. play starts a main-thread ticker that reads the player position about
 * every 40 ms, loops at the trim end, pushes the trim-relative time to the function filters,
 * progress and stickers, and then asks for a render. For export, the load, prepare and update
 * methods rebuild filterGroup around the input at currentIndex and move effects, particles and
 * transitions to a given time.
 */
package com.cynefen.videoeditor.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.cynefen.videoeditor.resouce.InputRes;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.lib.filter.gpu.magicfinger.ParticleFilter;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackManager;
import org.cynefen.lib.filter.gpu.particle.system.FunctionFilterGroup;
import org.cynefen.lib.filter.gpu.video.VideoFilterGroup;
import org.cynefen.lib.filter.gpu.video.GpuVideoRenderer;
import org.cynefen.mediautils.info.VideoInfo;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;

/**
 * Plays the editor's first input (a video through MediaPlayer onto the renderer's surface, or an
 * image), keeps the trim range and the preview filter chain, and reports to its view through
 * ComposerListener. Times given to and reported by it are relative to the trim start.
 */
public final class PlayController implements GpuVideoRenderer.FrameListener {

    /**
     * There is only one mode, and seekTo(int, SeekMode) treats it like a plain seekTo.
     */
    public enum SeekMode {
        EXACT
    }

    /**
     * Callbacks into the preview view; every call site checks for a null listener first, so the
     * controller runs without one.
     */
    public interface ComposerListener {
        void updatePlayButton(boolean needResume);

        void setRotationAndFlip(int rotation, boolean mirror, boolean flip);

        void showBitmap(Bitmap bitmap);

        void setFilterNotRecycled(GPUImageFilter filterGroup);

        void enableAutoClean();

        void requestRender();

        void updateProgress(int time);

        void showToast(String message);

        void setAutoRender(boolean autoDraw);

        void updateScaleType(int fitState);

        void onSizeChanged(int w, int h);

        void refreshSurface();

        void setBackground(int bgColor);

        void releaseResources();

        void updateStickerTime(int positionMs);
    }

    public interface SurfaceCallback {
        void setUpSurface();
    }

    public final Context context;
    public ComposerListener composerListener;
    public SurfaceCallback surfaceCallback;
    public SlideshowResManager inputOperator;

    public FilterGroup filterGroup;
    public GPUImageFilter backgroundFilter;
    public GPUImageFilter adjustFilter;
    public GPUImageFilter colorFilter;
    public GPUImageFilter specialEffectFilter;
    public FunctionFilterGroup functionFilterGroup;
    public SpecialEffectList specialEffects;
    public TrackManager trackManager;

    public String videoPath;
    public VideoInfo videoInfo;
    /**
     * startMs and endMs are trim bounds in ms of the video file itself; currentPlayMs runs from 0
     * to durationMs, which is their difference.
     */
    public int startMs;
    public int endMs;
    public int durationMs;
    public int currentPlayMs;
    /**
     * The input used for rotation lookups and by the export methods; setInputOperator resets it to
     * 0.
     */
    public int currentIndex;
    public float videoVolume = 1.0f;
    public int rotation;

    public String audioPath;
    public int audioStartTime;
    public int audioEndTime = -1;
    public float audioVolume = 1.0f;
    public boolean cycleAudio;
    public MediaPlayer audioPlayer;

    // Export (VideoExporter): the input at currentIndex is drawn through filterGroup.
    public int segmentStartMs;
    public boolean glReady;
    public int particleMode;
    public final List<ParticleFilter> particleFilters = new ArrayList<>();
    /**
     * The output size every export chain is set to; it stays zero until setCanvasSize runs.
     */
    private int canvasWidth, canvasHeight;

    private MediaPlayer player;
    private Surface surface;
    private boolean prepared;
    private boolean playing;
    /**
     * Bound to the main looper, so the ticker and the listener calls it makes run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Reports the play position while playing and loops at the trim end. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Ends the tick chain once playback is paused or released; play posts it again.
            if (!playing || player == null) {
                return;
            }
            int position = player.getCurrentPosition();
            // For example, with a trim of 2000 to 5000, position 3500 gives currentPlayMs 1500,
            // while position 5010 seeks back to 2000 and gives 0.
            if (position >= endMs) {
                player.seekTo(startMs);
                position = startMs;
            }
            currentPlayMs = Math.max(0, position - startMs);
            report();
            render();
            // Reposts itself, giving about 25 updates a second while playing.
            handler.postDelayed(this, 40);
        }
    };

    public PlayController(Context context) {
        this.context = context;
    }

    /**
     * Starts from the plain filter chain, then asks the owner to set up its surface.
     */
    public void init() {
        resetFilters();
        if (surfaceCallback != null) {
            surfaceCallback.setUpSurface();
        }
    }

    /**
     * Only input 0 is loaded here, and the play time restarts at 0.
     */
    public void setInputOperator(SlideshowResManager inputOperator) {
        this.inputOperator = inputOperator;
        currentIndex = 0;
        currentPlayMs = 0;
        InputRes res = inputOperator != null ? inputOperator.getRes(0) : null;
        if (res == null) {
            return;
        }
        // type2 0 marks a video input; any other input is shown as a still picture.
        if (res.type2 == 0) {
            videoPath = res.label;
            videoInfo = VideoInfo.load(videoPath);
            startMs = (int) res.startTime;
            // A negative endTime means the video's end: startTime 1000 with endTime -1 on an 8000
            // ms video gives endMs 8000 and durationMs 7000.
            endMs = res.endTime < 0 && videoInfo != null ? videoInfo.duration : (int) res.endTime;
            durationMs = endMs - startMs;
            applyRotation(res);
            if (composerListener != null) {
                if (videoInfo != null) {
                    composerListener.onSizeChanged(videoInfo.width, videoInfo.height);
                }
                // Frames are drawn only when requested through render, not continuously.
                composerListener.setAutoRender(false);
            }
            openPlayer();
        } else if (composerListener != null) {
            composerListener.showBitmap(inputOperator.loadResImageSync(context, res));
            composerListener.requestRender();
        }
    }

    /**
     * Any earlier player is released and a new one is built. prepare is synchronous, so this call
     * blocks until the file is ready; the surface is attached now if it exists, and otherwise
     * onSurfaceReady attaches it.
     */
    private void openPlayer() {
        releasePlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(videoPath);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.setVolume(videoVolume, videoVolume);
            player.prepare();
            prepared = true;
            // The player is placed at the trim start so that play begins there.
            player.seekTo(startMs);
        } catch (Exception e) {
            // Any failure leaves prepared false, which turns play into a no-op, and shows a toast;
            // the player object is kept until releasePlayer.
            e.printStackTrace();
            prepared = false;
            if (composerListener != null) {
                composerListener.showToast("Can't play this video");
            }
        }
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surfaceTexture) {
        // The texture may arrive before or after the player opens; whichever comes second connects
        // the two.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onRenderTick() {
        // Runs on every rendered frame, so stickers follow currentPlayMs even when the ticker is
        // not running.
        if (composerListener != null) {
            composerListener.updateStickerTime(currentPlayMs);
        }
    }

    public int getTotalTimeMs() {
        // The length of the whole input sequence as the operator computes it; updateEffects scales
        // effect ranges by this value.
        return inputOperator != null ? inputOperator.updateLength() : 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (player == null || !prepared) {
            return;
        }
        // The input's rotation or flip may have changed while paused.
        applyRotation(inputOperator != null ? inputOperator.getRes(currentIndex) : null);
        player.start();
        playing = true;
        if (composerListener != null) {
            composerListener.updatePlayButton(false);
        }
        // Removing the ticker before posting it stops a repeated play from running two tickers.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
        }
        // Cleared even when there is no player, so the ticker also stops on its next run.
        playing = false;
        handler.removeCallbacks(ticker);
        if (composerListener != null) {
            composerListener.updatePlayButton(true);
        }
    }

    public void seekTo(int ms) {
        // The value is clamped into the trim: durationMs 7000 and ms 9000 give 7000, and the
        // player then seeks to startMs + 7000. report and render refresh the preview even while
        // paused.
        currentPlayMs = Math.max(0, Math.min(ms, durationMs));
        if (player != null && prepared) {
            player.seekTo(startMs + currentPlayMs);
        }
        applyRotation(inputOperator != null ? inputOperator.getRes(currentIndex) : null);
        report();
        render();
    }

    /** Turns the view by the video's own rotation plus the input's, and flips it as the input says. */
    private void applyRotation(InputRes res) {
        if (res != null && composerListener != null) {
            // The sum is passed on without reducing it, so a 90 degree video with rotation2 270
            // gives 360.
            int angle = (videoInfo != null ? videoInfo.rotation : 0) + res.rotation2;
            composerListener.setRotationAndFlip(angle, res.flipHorizontal, res.flipVertical);
        }
    }

    public void seekTo(int ms, SeekMode mode) {
        seekTo(ms);
    }

    private void report() {
        // currentPlayMs sets the function filters' animation frame, and then the view's progress
        // and sticker time.
        if (functionFilterGroup != null) {
            functionFilterGroup.setFrame(currentPlayMs);
        }
        if (composerListener != null) {
            composerListener.updateProgress(currentPlayMs);
            composerListener.updateStickerTime(currentPlayMs);
        }
    }

    /** Starts the preview chain again from a plain filter, dropping the added filters. */
    public void resetFilters() {
        // The single pass-through filter keeps the group non-empty. Clearing functionFilterGroup
        // also keeps it out of later export chains until it is set again.
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new GPUImageFilter());
        filterGroup = new VideoFilterGroup(filters);
        functionFilterGroup = null;
        if (composerListener != null) {
            composerListener.setFilterNotRecycled(filterGroup);
        }
    }

    public void setBackground(int color, boolean render) {
        if (composerListener != null) {
            composerListener.setBackground(color);
            if (render) {
                composerListener.requestRender();
            }
        }
    }

    /** The view was resized; the surface picks up the new size at the next draw. */
    public void setViewSize(int width, int height) {
        render();
    }

    public void setOutputSize(int width, int height) {
        if (filterGroup != null) {
            filterGroup.onOutputSizeChanged(width, height);
        }
    }

    public void setFitState(int fitState) {
        if (composerListener != null) {
            composerListener.updateScaleType(fitState);
        }
    }

    public void setBlurSize(int blurSize, boolean refresh) {
        // blurSize is not applied here; only a refresh request reaches the view.
        if (refresh && composerListener != null) {
            composerListener.refreshSurface();
        }
    }

    public void render() {
        if (composerListener != null) {
            composerListener.requestRender();
        }
    }

    public void setCanvasSize(int width, int height) {
        // The new size takes effect at the next buildExportChain.
        canvasWidth = width;
        canvasHeight = height;
    }

    /** The exported input's speed and direction; the chain drawn here depends on neither. */
    public void setSpeed(int frameSpeed, boolean reverse) {
    }

    /** Export: the video input res is drawn from the renderer's surface; rotation is zoomMode plus rotation2. */
    public void loadVideoRes(InputRes res) {
        if (composerListener != null) {
            composerListener.setAutoRender(false);
            // The size passed to onSizeChanged is read from res.fadeDuration and
            // res.rotationAngle.
            composerListener.onSizeChanged(res.fadeDuration, res.rotationAngle);
            composerListener.setRotationAndFlip(res.zoomMode + res.rotation2, res.flipHorizontal, res.flipVertical);
        }
        // Each input gets a new chain, sized to the canvas.
        buildExportChain();
    }

    /** Export: shows the image input at currentIndex; false when it cannot be read. */
    public boolean prepareImage() {
        InputRes res = inputOperator != null ? inputOperator.getRes(currentIndex) : null;
        return show(res != null ? inputOperator.loadResImageSync(context, res) : null);
    }

    /** Export: the transition out of the input at currentIndex shows the next input's picture. */
    public boolean prepareTransition() {
        InputRes next = inputOperator != null ? inputOperator.getRes(currentIndex + 1) : null;
        // A next input that is a video shows its thumbnail, and an image shows its full picture;
        // past the last input the method returns false.
        return show(next == null ? null
                : next.type2 == 0 ? inputOperator.getThumbnail(next) : inputOperator.loadResImageSync(context, next));
    }

    /** Export: shows the picture through a new chain; false when there is none. */
    private boolean show(Bitmap bitmap) {
        // When no picture is available, the current chain is left as it is.
        if (bitmap == null) {
            return false;
        }
        if (composerListener != null) {
            composerListener.showBitmap(bitmap);
        }
        buildExportChain();
        return true;
    }

    public void updateTransition(float progress, int timeMs) {
        // timeMs sets the function filters' frame in the same way report does during preview.
        currentPlayMs = timeMs;
        if (functionFilterGroup != null) {
            functionFilterGroup.setFrame(timeMs);
        }
    }

    public void updateParticles(int timeMs) {
        // Every particle filter gets the time as its intensity.
        for (ParticleFilter filter : particleFilters) {
            filter.setIntensity(timeMs);
        }
    }

    public void updateTime(int timeMs) {
        // Unlike report, this moves only the stickers and leaves progress and the function filters
        // untouched.
        currentPlayMs = timeMs;
        if (composerListener != null) {
            composerListener.updateStickerTime(timeMs);
        }
    }

    /** Export: the special effect whose range holds timeMs is the one drawn. */
    public void updateEffects(int timeMs) {
        int total = getTotalTimeMs();
        GPUImageFilter active = null;
        // The loop keeps the last match, so when ranges overlap the later effect in the list wins;
        // a total of 0 matches nothing and removes the current effect.
        for (int i = 0; specialEffects != null && i < specialEffects.size() && total > 0; i++) {
            SpecialEffectRes res = specialEffects.get(i);
            // Ranges are fractions of the total: with a total of 10000, startProgress 0.2 and
            // endProgress 0.5 make the effect active from 2000 to 5000 ms, both ends included.
            if (res.filter != null && res.startProgress * total <= timeMs && timeMs <= res.endProgress * total) {
                active = res.filter;
            }
        }
        // The chain changes only when the active effect changes: the old effect is removed from
        // the filter list and the new one is appended at the end.
        if (active != specialEffectFilter && filterGroup != null) {
            if (specialEffectFilter != null) {
                filterGroup.getFilters().remove(specialEffectFilter);
            }
            if (active != null) {
                filterGroup.addFilter(active);
            }
            specialEffectFilter = active;
        }
    }

    private void buildExportChain() {
        List<GPUImageFilter> filters = new ArrayList<>();
        // Order: pass-through, then the function group, then the particles; updateEffects appends
        // the effect later.
        filters.add(new GPUImageFilter());
        if (functionFilterGroup != null) {
            filters.add(functionFilterGroup);
        }
        filters.addAll(particleFilters);
        // The new chain holds no effect, so clearing this lets the next updateEffects add the
        // matching effect again.
        specialEffectFilter = null;
        filterGroup = new VideoFilterGroup(filters);
        filterGroup.onOutputSizeChanged(canvasWidth, canvasHeight);
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The flags are reset so that play, pause and the ticker all see no usable player.
        prepared = false;
        playing = false;
    }

    public void release() {
        // The ticker is stopped before the player goes, so no queued tick runs against a released
        // player.
        handler.removeCallbacks(ticker);
        releasePlayer();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (composerListener != null) {
            composerListener.releaseResources();
        }
    }
}
