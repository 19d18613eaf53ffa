package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.cynefen.slideshow.save.VideoGif;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.save.VideoEncodeConfig;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.utils.VideoImageRes;

/**
 * Plays a slideshow frame by frame at VideoEncodeConfig.frameRate: the theme intro, each image for
 * its duration and offset, the transition into the next image, then the theme outro. Every frame
 * goes out through the render listener, which draws it.
 */
public class SlideshowView {

    public interface RenderListener {
        void onTweenFactorChanged(float tweenFactor);
        void onRequestRender();
        void onBitmapReady(Bitmap bmp);
        void onFilterChanged(GPUImageFilter filter);
        void onViewportChanged(int viewport);
        void onFrameRendered(int currentFrame);
    }

    public boolean exportMode;
    public List<VideoImageRes> imageResList;
    public RenderListener renderListener;
    public SpecialEffectList specialEffects;
    public ArrayList<VideoGif> gifList;
    /**
     * Checked before every frame. volatile, so a change made on another thread reaches the loop.
     */
    public volatile boolean rendering;
    public int frameIndex;
    private FilterGroup filterGroup;
    private Theme theme;
    private List<VideoImage> videoImages;

    // Preview playback state that SlideView reads and sets.
    public String audioPath;
    public int audioStartTime;
    public int audioEndTime;
    public boolean cycleAudio;
    public float audioVolume = 1.0f;
    public MediaPlayer mediaPlayer;
    public int duration;
    public int curPlayTimeMs;
    public VideoImageRes curImageRes;

    public SlideshowView(Context context, FilterGroup filterGroup) {
        this.filterGroup = filterGroup;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public void setVideoImages(List<VideoImage> images) {
        this.videoImages = images;
    }

    /**
     * Hands the filter chain to the listener; with reloadImages the image thumbnails are read
     * again.
     */
    public void prepare(boolean reloadImages, boolean resetFilter) {
        // Without an image list, only the filter step can happen.
        if (reloadImages && imageResList != null) {
            for (VideoImageRes res : imageResList) {
                res.loadThumbnail();
            }
        }
        if (resetFilter && renderListener != null) {
            renderListener.onFilterChanged(filterGroup);
        }
    }

    /**
     * Returns 0 when every frame was rendered, -1 without images or listener, -2 when rendering
     * was stopped.
     */
    public int renderFrames() {
        if (imageResList == null || imageResList.isEmpty() || renderListener == null) {
            return -1;
        }
        int count = imageResList.size();
        // The intro and main parts show the first image. The outro and final parts show the last
        // one.
        if (theme != null && !renderStill(imageResList.get(0).loadThumbnail(), theme.introDuration + theme.mainDuration)) {
            return -2;
        }
        for (int i = 0; i < count; i++) {
            VideoImageRes res = imageResList.get(i);
            if (!renderStill(res.loadThumbnail(), res.durationMs + res.offsetMs)) {
                return -2;
            }
            // The transition shows the next image for getTransitionType() ms. The last image gets
            // none, as in computeDuration.
            if (i < count - 1 && !renderStill(imageResList.get(i + 1).loadThumbnail(), res.getTransitionType())) {
                return -2;
            }
        }
        if (theme != null && !renderStill(imageResList.get(count - 1).loadThumbnail(), theme.outroDuration + theme.finalDuration)) {
            return -2;
        }
        return 0;
    }

    /**
     * Sends one bitmap and steps the tween across it. Returns false as soon as rendering is clear,
     * which renderFrames turns into -2. rendering must already be true, or any still with frames
     * fails.
     */
    private boolean renderStill(Bitmap bitmap, int durationMs) {
        // Integer division drops partial frames. 2500 ms at 30 fps gives 75 frames, and 20 ms
        // gives 0. Three 1010 ms stills give 30 frames each, so 90 frames stand for the 3030 ms
        // that computeDuration reports.
        int frames = durationMs * VideoEncodeConfig.frameRate / 1000;
        // A still with no frames sends no bitmap and no frame callbacks.
        if (frames > 0) {
            renderListener.onBitmapReady(bitmap);
        }
        for (int i = 0; i < frames; i++) {
            if (!rendering) {
                return false;
            }
            // The factor runs from 0 up to (frames - 1) / frames and never reaches 1. With 4
            // frames it is 0, 0.25, 0.5, 0.75.
            renderListener.onTweenFactorChanged(i * 1.0f / frames);
            renderListener.onRequestRender();
            // frameIndex is never reset here, so it carries on from its current value across
            // calls.
            renderListener.onFrameRendered(frameIndex++);
        }
        return true;
    }

    /** The played part of the audio, in ms. */
    public int getAudioDurationMs() {
        return audioEndTime - audioStartTime;
    }

    /** The whole audio file, in ms; 0 without a player. */
    public int getTotalDurationMs() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /** The slideshow's length in ms: theme parts, each image with its offset, the transitions between images. */
    public int computeDuration() {
        if (imageResList == null || imageResList.isEmpty()) {
            return 0;
        }
        // The same sum renderFrames covers, in whole ms, before each still's frame count is
        // truncated.
        int result = theme != null ? theme.introDuration + theme.mainDuration + theme.outroDuration + theme.finalDuration : 0;
        for (int i = 0; i < imageResList.size(); i++) {
            VideoImageRes res = imageResList.get(i);
            result += res.durationMs + res.offsetMs + (i < imageResList.size() - 1 ? res.getTransitionType() : 0);
        }
        return result;
    }

    public void release() {
        // Cleared first, so a running render loop stops at its next frame check and returns -2.
        rendering = false;
        if (imageResList != null) {
            for (VideoImageRes res : imageResList) {
                if (res.thumbnail != null && !res.thumbnail.isRecycled()) {
                    res.thumbnail.recycle();
                }
                res.thumbnail = null;
            }
        }
        filterGroup = null;
    }
}
