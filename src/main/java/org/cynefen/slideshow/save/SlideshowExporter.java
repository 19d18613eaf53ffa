/*
 * Exports a slideshow to a video file in the background. startExport copies images, theme, effects
 * and GIFs from the VideoConvertParam into a SlideshowView in export mode, wires the view's render
 * events to a GpuVideoRenderer, works out the frame count, and then runs runEncoding on a new
 * thread. runEncoding builds the GPUVideoEncoder and renderer, renders the frames through the
 * view, then finishes and releases everything and returns a status that the thread turns into an
 * ExportCallback call. Progress is split into two parts: frame rendering fills 0 to
 * progressWeight, and encoder progress fills the rest. The frameRenderer, encoder, filterList and
 * cancelled fields are shared between the caller's thread and the export thread.
 */
package org.cynefen.slideshow.save;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.cynefen.lib.filter.gpu.export.BaseExporter;
import org.cynefen.lib.filter.gpu.export.GPUVideoEncoder;
import org.cynefen.lib.filter.gpu.export.MediaEncoder;
import org.cynefen.lib.filter.gpu.video.GpuVideoRenderer;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.theme.Theme;
import org.cynefen.slideshow.theme.ThemeCatalog;
import org.cynefen.slideshow.utils.VideoImageRes;
import org.cynefen.slideshow.view.SlideshowView;

public final class SlideshowExporter {

    private Context context = null;
    private VideoConvertParam convertParam = null;

    /**
     * onExportFinished and onExportFailed are called on the export thread, not on the thread that
     * called startExport; progress values run from 0 to 1.
     */
    public interface ExportCallback {
        void onProgress(float progress);
        void onExportFinished();
        void onExportFailed();
    }

    public SlideshowExporter(Context context, VideoConvertParam param) {
        this.context = context;
        this.convertParam = param;
    }

    public ExportCallback callback = null;

    public List<VideoImageRes> images = null;
    public SlideshowView slideshowView = null;
    /**
     * This list backs filterList, the one filter group that both the view and the renderer draw
     * with.
     */
    List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
    /**
     * runEncoding destroys this group and sets it to null on every path past its first check, so
     * an exporter can be used for only one export.
     */
    public FilterGroup filterList = new FilterGroup(filters);


    public GpuVideoRenderer frameRenderer = null;

    Theme theme = null;
    int totalFrames = 0;
    /**
     * This is the share of overall progress given to frame rendering; the encoder's progress fills
     * the remaining share.
     */
    float progressWeight = 0.8f;
    float progressScale = 0.2f;

    /**
     * The id passed in is convertParam.audioIndex, which startExport uses as the theme id.
     */
    private Theme createTheme(int resId) {
        ThemeCatalog themeCatalog = new ThemeCatalog(context);
        Theme theme = themeCatalog.getTheme(resId);
        return theme;
    }

    /**
     * The result is a frame count, not milliseconds: theme durations plus each image's durationMs,
     * offsetMs and getTransitionType() value, minus the last image's getTransitionType(),
     * converted at frameRate. For example, with no theme and three images of 3000 ms, offset 0 and
     * transition value 500, the sum is 10500 - 500 = 10000, and 10000 * 25 / 1000 = 250 frames.
     */
    private int computeDuration() {
        if (images == null || images.size() == 0) {
            return 0;
        }
        int result = 0;

        if (theme != null) {
            result += theme.introDuration + theme.outroDuration + theme.mainDuration;
            result += theme.finalDuration;
        }

        for (VideoImageRes res : images) {
            result += res.durationMs + res.offsetMs + res.getTransitionType();
        }
        result -= images.get(images.size() - 1).getTransitionType();

        // Multiplying before dividing keeps the fraction of a second, and integer division then
        // truncates it.
        return result * VideoEncodeConfig.frameRate / 1000;
    }

    /**
     * cancelled is reset by startExport. After rendering, runEncoding reads it to skip
     * encoder.finish() and to return CANCELLED.
     */
    public boolean cancelled = false;

    // 0: export started, -1: nothing to export
    public final int startExport() {

        // A return of -1 means nothing started and no callback will fire.
        if (context == null || convertParam == null) return -1;

        images = convertParam.imageResList;
        if (images == null || images.size() == 0) return -1;
        this.cancelled = false;

        slideshowView = new SlideshowView(context, filterList);
        slideshowView.exportMode = true;
        slideshowView.imageResList = images;
        // Each handler checks frameRenderer for null because the renderer is only created later,
        // inside runEncoding, on the export thread.
        slideshowView.renderListener = new SlideshowView.RenderListener() {
            @Override
            public void onTweenFactorChanged(float tweenFactor) {

            }

            @Override
            public void onRequestRender() {
                if (frameRenderer != null) frameRenderer.requestRender();
            }

            @Override
            public void onBitmapReady(Bitmap bmp) {
                if (bmp != null && bmp.isRecycled()) {
                }
                if (frameRenderer != null) frameRenderer.setImageBitmap(bmp);
            }

            @Override
            public void onFilterChanged(GPUImageFilter filter) {
                if (frameRenderer != null) frameRenderer.setFilter(filter);
            }

            @Override
            public void onViewportChanged(int viewport) {

            }

            @Override
            public void onFrameRendered(int currentFrame) {
                // Example: with totalFrames 250 and currentFrame 125, progress is 0.5 * 0.8 = 0.4.
                // Frame numbers outside 0..totalFrames are clamped first.
                if (callback != null) {
                    int delta = currentFrame;
                    if (currentFrame < 0) delta = 0;
                    if (currentFrame > totalFrames) delta = totalFrames;
                    float progress = 1.0f * delta / (totalFrames * 1.0f);
                    progress = progress * progressWeight;
                    callback.onProgress(progress);
                }
            }
        };


        // The theme must be set before computeDuration, because that method adds the theme's
        // durations.
        if (convertParam.audioIndex >= 0) {
            theme = createTheme(convertParam.audioIndex);
            slideshowView.setTheme(theme);
        }
        totalFrames = computeDuration();

        if (convertParam.effectList != null && convertParam.effectList.size() > 0) {
            SpecialEffectList specialList = new SpecialEffectList();
            specialList.items = convertParam.effectList;
            slideshowView.specialEffects = specialList;
        }

        if (convertParam != null) {
            if (convertParam.imageList != null && convertParam.imageList.size() > 0) {
                slideshowView.setVideoImages(convertParam.imageList);
            }

            if (convertParam.gifList != null && convertParam.gifList.size() > 0) {
                slideshowView.gifList=convertParam.gifList;
            }
        }

        // startExport returns 0 at once. Only SUCCESS and FAILED lead to a callback, so a
        // cancelled run (-2) or any other renderFrames result ends without one.
        Thread encodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startMs = System.currentTimeMillis();

                final int SUCCESS = 0;
                final int FAILED = -1;

                int result = runEncoding();

                switch (result) {
                    case SUCCESS:
                        long endMs = System.currentTimeMillis();
                        if (callback != null) {
                            callback.onExportFinished();
                        }
                        break;
                    case FAILED:
                        if (callback != null) {
                            callback.onExportFailed();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        encodeThread.start();

        return 0;
    }

    public GPUVideoEncoder encoder;

    // -2: cancelled, -1: error, 0: success
    public int runEncoding() {
        final int SUCCESS = 0;
        final int FAILED = -1;
        final int CANCELLED = -2;

        int result = FAILED;
        if (slideshowView == null) return result;
        try {
            float percent = progressWeight;
            progressScale = 1.0f - progressWeight;

            encoder = new GPUVideoEncoder(convertParam.musicPath);

            encoder.prepareMediaEncoder(convertParam.backgroundPath, convertParam.durationPerImage,
                    convertParam.transitionDuration, convertParam.effectIndex,
                    convertParam.rotation, convertParam.loopCount == 1);
            encoder.progressListener = new MediaEncoder.ProgressListener() {
                @Override
                public void onProgress(float progress) {
                    // Example: an encoder progress of 0.5 gives 0.8 + 0.5 * 0.2 = 0.9, which is 90
                    // percent. Later values that still round down to 90 are dropped, so the
                    // callback only hears each whole-percent change.
                    float delta = progress * progressScale;
                    float psg = percent + delta;

                    int currentPercent = (int) (psg * 100f);
                    if (currentPercent != lastPercent) {
                        lastPercent = currentPercent;
                        if (callback != null) callback.onProgress(psg);
                    }
                }
            };
            // Points the inner media encoder at the same listener, so that its progress also
            // reaches the callback.
            if (encoder.mediaEncoder != null) encoder.mediaEncoder.progressListener = encoder.progressListener;

            if (encoder.isReady()) encoder.output.start();

            frameRenderer = new GpuVideoRenderer(encoder, filterList,
                    VideoEncodeConfig.videoWidth, VideoEncodeConfig.videoHeight,
                    VideoEncodeConfig.videoWidth, VideoEncodeConfig.videoHeight);
            frameRenderer.recording = true;

            // With no media encoder, the listener in startExport scales frame progress all the way
            // up to 1.0.
            if (encoder.mediaEncoder == null) progressWeight = 1.0f;

            // render every frame of the slideshow into the encoder
            int renderResult = SUCCESS;
            // Rendering restarts from frame 0 and runs in this thread; its return value becomes
            // the export result.
            if (slideshowView.exportMode) {
                slideshowView.frameIndex = 0;
                slideshowView.rendering = true;
                slideshowView.prepare(true, true);
                renderResult = slideshowView.renderFrames();
            }

            if (slideshowView != null) {
                slideshowView.release();
                slideshowView = null;
            }

            // The renderer is stopped and detached before the encoder is finished. A cancelled
            // export skips finish() but still releases the encoder.
            frameRenderer.stop();
            if (encoder != null) {
                if (!this.cancelled) {
                    frameRenderer.setExporter((BaseExporter) null);
                    encoder.finish();
                }
                encoder.release();
                encoder = null;
            }

            if (filterList != null) {
                filterList.destroy();
                filterList.prepareFilters();
                filterList = null;
            }
            frameRenderer = null;

            // Full progress is reported on every normal return, including a cancelled one.
            if (callback != null) callback.onProgress(1);
            result = renderResult;
        } catch (Exception ex) {
            ex.printStackTrace();
            if (slideshowView != null) {
                slideshowView.release();
                slideshowView = null;
            }
            try {
                if (frameRenderer != null) {
                    frameRenderer.stop();
                    frameRenderer = null;
                }

                if (frameRenderer != null) frameRenderer.setExporter((BaseExporter) null);

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Throwable ex1) {
            }
            if (this.cancelled) result = CANCELLED;
            return result;
        } catch (Throwable tx) {
            tx.printStackTrace();
            try {
                if (slideshowView != null) {
                    slideshowView.release();
                    slideshowView = null;
                }
                if (frameRenderer != null) {
                    frameRenderer.stop();
                    frameRenderer = null;
                }

                if (frameRenderer != null) frameRenderer.setExporter((BaseExporter) null);

                if (encoder != null) {
                    encoder.release();
                    encoder = null;
                }
            } catch (Throwable ex1) {
            }
            if (this.cancelled) result = CANCELLED;
            return result;
        } finally {
            if (slideshowView != null) {
                filterList = null;
                slideshowView.release();
                slideshowView = null;
            }
            if (filterList != null) {
                filterList.destroy();
                filterList = null;
            }
            encoder = null;
        }

        // Cancellation takes priority over the render result.
        if (!this.cancelled) {
            return result;
        } else {
            return CANCELLED;
        }
    }

    /**
     * This is the last whole percent sent by the encoder listener. It is kept in this field,
     * outside a single call.
     */
    int lastPercent = 0;
}
