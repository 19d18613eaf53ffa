/*
 * Exports a timeline of video clips and still images to an MP4. Every frame is drawn through a GPU
 * filter chain onto the H.264 encoder's input surface, and an AAC track is encoded from mixed clip
 * and background audio, or from silence. Control is a message-driven state machine on handler:
 * startExport sizes the output, beginEncoding builds the codecs, inputs are visited one by one
 * with transitions between them, and the end of video hands over to audio before finishing or
 * failing. The FrameListener methods onRenderTick and onSegmentTick pace per-frame work. The muxer
 * starts once the video format is known and the audio track is added or dropped.
 */
package org.cynefen.lib.filter.gpu.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.cynefen.gif.render.gpu.overlay.GifOverlay;
import com.cynefen.slideshow.save.VideoGif;
import com.cynefen.videoeditor.preview.PlayController;
import com.cynefen.videoeditor.preview.SlideshowResManager;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.theme.ThemeRes;
import com.cynefen.videoeditor.theme.blend.ThemeJsonReader;
import com.cynefen.videoeditor.theme.model.ThemeItem;
import com.cynefen.videoeditor.theme.model.ThemePack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.filter.gpu.core.ImageRenderer;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.audio.AudioComposer;
import org.cynefen.lib.filter.gpu.blur.ImageSpriteFilter;
import org.cynefen.lib.filter.gpu.particle.system.FunctionFilterGroup;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cynefen.lib.filter.gpu.magicfinger.ParticleFilter;
import org.cynefen.lib.filter.gpu.magicfinger.model.ParticleTrack;
import org.cynefen.lib.filter.gpu.magicfinger.model.TrackManager;
import org.cynefen.lib.filter.gpu.video.GpuVideoRenderer;
import org.cynefen.slideshow.filter.effect.SpecialEffectList;
import org.cynefen.slideshow.filter.effect.SpecialEffectRes;
import org.cynefen.slideshow.save.VideoImage;
import org.cynefen.slideshow.trans.TransRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class VideoExporter extends BaseExporter implements GpuVideoRenderer.FrameListener {
    private GifOverlay gifOverlay;
    /**
     * Set after setupEncoder succeeds. drainEncoder does nothing while it is false, and a failed
     * decoder start clears it.
     */
    private boolean encoderReady;
    private String videoPath;
    String outputPath;
    /**
     * Full length of the current clip in ms, as read from its metadata. openInput rejects a clip
     * when this is 0.
     */
    int durationMs;
    /**
     * Length of the trimmed range, trimEndMs minus trimStartMs. onRenderTick divides the elapsed
     * clip time by it to get the clip's progress.
     */
    int clipDurationMs;
    /**
     * False only when the trim covers the whole clip, from 0 to durationMs.
     */
    boolean hasTrim;
    int trimStartMs;
    /**
     * -1 means up to the end of the clip. openInput replaces it with durationMs, and feedDecoder
     * treats -1 as no limit.
     */
    int trimEndMs = -1;
    /**
     * The extractor and decoder exist only for the video clip being exported. They are released
     * and rebuilt for each new input.
     */
    MediaExtractor extractor;
    MediaCodec decoder;
    MediaCodec encoder;
    /**
     * Format of the current clip's video track. It is cleared whenever a new input is opened and
     * again by releaseCodecs.
     */
    MediaFormat videoFormat;
    /**
     * Starts as the requested H.264 format. drainEncoder replaces it with the encoder's actual
     * output format when it adds the video track.
     */
    private MediaFormat encoderFormat;
    /**
     * 将混音后的 PCM 音频编码为 AAC
     */
    MediaCodec audioEncoder;
    /**
     * MediaCode实例输出的音频格式。
     */
    MediaFormat audioFormat;
    private MediaMuxer muxer;
    boolean muxerStarted;
    /**
     * Muxer track indices stay -1 until addTrack is called. An audioTrackIndex of -1 also tells
     * the audio paths that there is no audio track to write.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Surface texture handed over by the renderer. Decoders output into it, and decodeFrames
     * latches frames from it.
     */
    private SurfaceTexture decodeSurfaceTexture;
    /**
     * Wraps the encoder's input surface. Its presentation time stamps each frame before the
     * buffers are swapped.
     */
    private EglInputSurface inputSurface;
    private MediaCodec.BufferInfo videoBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Held while a track is added and while the muxer is started.
     */
    final Object muxerLock = new Object();
    /**
     * Set by startExport. While it is false, handleMessage turns every message into the failure
     * message, and the frame, encode and audio loops stop.
     */
    public volatile boolean running;
    /**
     * Set when the video stream is finished (message 276). After that, the input, transition and
     * decode messages do nothing, mix results go straight on to audio encoding, and mixer progress
     * starts being reported.
     */
    volatile boolean stopRequested;
    long startTimeNs;
    /**
     * PTS of the frame that marks time zero of the current clip. It stays -1 until decodeFrames
     * sees a frame at or after the trim start.
     */
    long frameBasePtsUs = -1L;
    long framePtsUs;
    GpuVideoRenderer renderer;
    /**
     * setupEncoder starts with a group holding one plain filter. Each input then replaces
     * filterGroup with the composer's group for that input.
     */
    List<GPUImageFilter> filterList;
    FilterGroup filterGroup;
    GPUImageFilter frameCache;
    ImageSpriteFilter imageOverlayFilter;
    ArrayList<SpecialEffectRes> effects;
    ArrayList<VideoImage> images;
    /**
     * Images visible at the current time, rebuilt by updateImages on every overlay update.
     */
    List<VideoImage> activeImages;
    Context context;
    boolean hasAudio;
    /**
     * Number of audio sources found: 1 for background music, otherwise the number of video inputs
     * that report an audio track.
     */
    int audioTrackCount;
    String bgmPath;
    int bgmCutStartMs;
    int bgmCutEndMs;
    /**
     * Length of the background music cut, bgmCutEndMs minus bgmCutStartMs. The constructor caps it
     * to the timeline length.
     */
    int outputDurationMs;
    int totalDurationMs;
    float bgmVolume = 1.0F;
    int bgmOffset;
    boolean bgmRepeat;
    /**
     * Fit mode copied from the current InputRes. Modes 3 to 7 make openInput compute letterbox
     * texture coordinates.
     */
    int scaleMode = 1;
    /**
     * True only when the input's scaleMode is above 2 and the input asks for reverse.
     */
    boolean reverseFlag;
    int frameSpeed = 20;
    int backgroundColor = -16777216;
    public int exportState;
    /**
     * Raw input list from the parameters. timeline is built from it and is what the handler walks
     * by index.
     */
    ArrayList<InputRes> inputs;
    SlideshowResManager timeline;
    VideoConvertParam convertParam;
    String themePath;
    int themeMode;
    ThemeRes theme;
    int videoWidth;
    int videoHeight;
    int videoRotation;
    int outputWidth;
    int outputHeight;
    public ExportListener listener;
    /**
     * Consecutive timed-out input-buffer requests in feedDecoder. It is reset as soon as one
     * request succeeds.
     */
    int emptyPollCount;
    /**
     * inputDone means feedDecoder has queued end of stream, so decodeFrames stops feeding.
     * outputDone means the decoder produced end of stream or stayed empty too long, so the clip is
     * over.
     */
    boolean inputDone;
    boolean outputDone;
    /**
     * reportProgress uses these as weights. videoMixVolume is the share of progress given to video
     * (0.7 when there is audio, else 1). audioMixVolume is the share given to audio (0.3).
     * fadeStartRatio is the part of the audio share given to mixing; the rest goes to encoding.
     */
    float videoMixVolume = 1.0F;
    float audioMixVolume;
    float fadeStartRatio = 0.4F;
    float fadeEndRatio = 0.6F;
    /**
     * Counts decoded frames of the current clip. It is -1 while a clip or image is being set up,
     * and frames numbered below warmupFrameCount are dropped. Images and transitions set it past
     * the warm-up, so that onRenderTick drives their progress.
     */
    int renderedFrames;
    /**
     * Letterbox bounds in the order left, top, right, bottom. The default covers the whole
     * texture.
     */
    float[] texCoords = new float[]{0.0F, 0.0F, 1.0F, 1.0F};
    int warmupFrameCount = 2;
    boolean released;
    /**
     * Counts consecutive empty polls in drainEncoder. The image and transition loops zero it
     * before each frame, so every frame gets the full retry budget.
     */
    int pendingWrites;
    long encodedDurationUs;
    int encodedFrameCount;
    /**
     * PTS of the last video sample written to the muxer. A video sample is written only when its
     * PTS is higher, and audio is written only up to this value, so the audio never outlasts the
     * picture.
     */
    long audioLastPtsUs = -1L;
    /**
     * Timeouts counted by drainAudio, reset whenever a buffer or a format change arrives.
     */
    int audioStallCount;
    /**
     * Last audio PTS written to the muxer. Each new audio sample must be newer, which drops
     * repeated or backward samples.
     */
    long lastWrittenAudioPtsUs = -1L;
    /**
     * Set once audio passes the video's end or end of stream times out. drainAudio then does
     * nothing until the flag is reset.
     */
    boolean audioDone;
    /**
     * When set, onSegmentTick makes the encoder's EGL surface current before drawing overlays.
     */
    boolean frameAvailable;
    private ArrayList<ParticleTrack> particles;
    // 272 start encoding, 273 next input, 274 transition, 275 decode, 276 video finished,
    // 277 failed, 278 start audio mix, 279/280 audio mix done/failed, 281 encode audio,
    // 288/289 finished, 291 retry with a lower resolution
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Once running is cleared, any message is handled as the failure message, which
            // releases everything and calls onFailed.
            int what = message.what;
            if (!running) {
                what = 277;
            }
            switch (what) {
                case 272:
                    beginEncoding();
                    return;
                case 273: {
                    if (stopRequested) {
                        return;
                    }
                    // Moving to the next input adds the finished segment's time to the base. It
                    // then stops and releases the previous clip's decoder and extractor, so
                    // openInput starts fresh.
                    if (composer != null) {
                        outputDone = false;
                        frameAvailable = false;
                        inputIndex++;
                        elapsedBaseMs += segmentElapsedMs;
                        segmentElapsedMs = 0L;
                        videoFormat = null;
                        if (decoder != null) {
                            try {
                                decoder.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                decoder.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            decoder = null;
                        }
                        if (extractor != null) {
                            try {
                                extractor.release();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            extractor = null;
                        }
                        // segmentStartMs receives the new input's start in milliseconds, two past
                        // the accumulated base.
                        composer.segmentStartMs = (int) (elapsedBaseMs / 1000L) + 2;
                        composer.currentIndex = inputIndex;
                        // Once past the last input, message 276 ends the video stream.
                        if (inputIndex < timeline.getCount()) {
                            InputRes res = timeline.getRes(inputIndex);
                            if (res != null) {
                                scaleMode = res.scaleMode;
                                frameSpeed = res.frameSpeed;
                                if (res.scaleMode > 2 && res.reverse) {
                                    reverseFlag = true;
                                } else {
                                    reverseFlag = false;
                                }
                                backgroundColor = res.backgroundColor;
                                composer.setFitState(scaleMode);
                                composer.setSpeed(frameSpeed, reverseFlag);
                                composer.setBackground(backgroundColor, false);
                                // type2 0 marks a video clip. A clip without a file label is
                                // skipped by message 273.
                                if (res.type2 == 0) {
                                    if (res.label != null && !TextUtils.isEmpty(res.label)) {
                                        if (composer != null && res != null) {
                                            // A video clip needs its file opened and a decoder
                                            // started on the decode surface. When the decoder
                                            // fails to start, onDecoderFailed is reported and the
                                            // handler posts nothing more.
                                            if (openInput(res)) {
                                                if (!startDecoder()) {
                                                    if (listener != null) {
                                                        listener.onDecoderFailed();
                                                    }
                                                    return;
                                                }
                                                if (extractor != null && encoder != null && decoder != null) {
                                                    // renderedFrames and phase hold the clip in setup
                                                    // while seeking. After the seek they are reset, so
                                                    // decodeFrames counts warm-up frames from 0 and
                                                    // onSegmentTick follows the clip's PTS.
                                                    renderedFrames = -1;
                                                    phase = 1;
                                                    outputDone = false;
                                                    inputDone = false;
                                                    if (seekToTrimStart()) {
                                                        frameBasePtsUs = -1L;
                                                        renderedFrames = 0;
                                                        phase = 0;
                                                        decodeDone = false;
                                                        if (running) {
                                                            if (composer != null) {
                                                                // The composer builds this clip's filter group. The
                                                                // image and GIF overlays are appended and set to the
                                                                // current time before the renderer switches to the
                                                                // group.
                                                                composer.loadVideoRes(res);
                                                                filterGroup = composer.filterGroup;
                                                                addOverlayFilters();
                                                                updateOverlays((int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                                                renderer.setFilter(filterGroup);
                                                            }
                                                            if (renderer != null) {
                                                                int color = res.backgroundColor;
                                                                renderer.setBackgroundColor(Color.red(color) * 1.0F / 255.0F,
                                                                        Color.green(color) * 1.0F / 255.0F,
                                                                        Color.blue(color) * 1.0F / 255.0F,
                                                                        Color.alpha(color) * 1.0F / 255.0F);
                                                            }
                                                            // Message 275 starts pulling decoded frames. From
                                                            // then on, onSegmentTick keeps decoding until the
                                                            // clip ends.
                                                            handler.sendEmptyMessage(275);
                                                            return;
                                                        }
                                                        handler.sendEmptyMessage(277);
                                                        return;
                                                    }
                                                }
                                            }
                                            // A clip that cannot be opened fails the export when
                                            // it is the only input. Otherwise it is skipped.
                                            if (inputs != null && inputs.size() <= 1) {
                                                handler.sendEmptyMessage(277);
                                                return;
                                            }
                                            handler.sendEmptyMessage(273);
                                        }
                                        return;
                                    }
                                    handler.sendEmptyMessage(273);
                                    return;
                                }
                                if (composer != null) {
                                    // Any non-video input is drawn as a still image. The warm-up
                                    // frames are forced past so that onRenderTick and the loop
                                    // below drive it, and the first input starts at PTS 0.
                                    if (res != null && (res.type2 > 0 || res.type2 <= 4)) {
                                        renderedFrames = -1;
                                        if (!composer.prepareImage()) {
                                            handler.sendEmptyMessage(277);
                                            return;
                                        }
                                        filterGroup = composer.filterGroup;
                                        addOverlayFilters();
                                        updateOverlays((int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                        composer.updateTransition(0.0F, (int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                        renderer.setFilter(filterGroup);
                                        swapBuffers();
                                        pendingWrites = 0;
                                        if (inputIndex == 0) {
                                            frameBasePtsUs = 0L;
                                        }
                                        renderedFrames = -1;
                                        frameAvailable = true;
                                        renderedFrames = warmupFrameCount + 1;
                                        phase = 1;
                                        segmentElapsedMs = 0L;
                                        int count = 0;
                                        // The first frame is repeated, up to 10 times, while the
                                        // muxer has not started. muxerStarted is set by
                                        // drainEncoder once the encoder reports its output format.
                                        while (!muxerStarted && count < 10) {
                                            count++;
                                            swapBuffers();
                                            renderer.requestRender();
                                        }
                                        // The image stays on screen for getMediaId() minus
                                        // getTransitionType() ms. The transition message plays the
                                        // rest of the segment.
                                        int showMs = res.getMediaId() - res.getTransitionType();
                                        // The frame step is an integer. At 30 fps frameMs is 33
                                        // and time advances by 33000 µs per frame, so a 3000 ms
                                        // image leaves the loop after 91 frames, when the time
                                        // reaches 3003 ms.
                                        int frameMs = 1000 / convertParam.videoFps;
                                        float progress = 0.0F;
                                        while (running && progress <= 1.0F) {
                                            // progress is the share of showMs that has elapsed,
                                            // clamped to 0..1 before the composer draws the frame.
                                            progress = (int) (segmentElapsedMs / 1000L) * 1.0F / showMs;
                                            float clamped;
                                            if (progress < 0.0F) {
                                                clamped = 0.0F;
                                            } else {
                                                clamped = progress;
                                            }
                                            if (clamped > 1.0F) {
                                                clamped = 1.0F;
                                            }
                                            composer.updateTransition(clamped, (int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                            pendingWrites = 0;
                                            renderer.requestRender();
                                            segmentElapsedMs += (long) (frameMs * 1000);
                                            if (segmentElapsedMs / 1000L > showMs) {
                                                break;
                                            }
                                        }
                                        if (running) {
                                            // After an image, message 274 plays its transition
                                            // into the next input.
                                            handler.sendEmptyMessage(274);
                                            return;
                                        }
                                        handler.sendEmptyMessage(277);
                                        return;
                                    }
                                    handler.sendEmptyMessage(273);
                                }
                                return;
                            }
                            handler.sendEmptyMessage(273);
                            return;
                        }
                        handler.sendEmptyMessage(276);
                    }
                    return;
                }
                case 274: {
                    if (stopRequested) {
                        return;
                    }
                    if (composer != null) {
                        frameAvailable = false;
                        outputDone = false;
                        InputRes res = timeline.getRes(inputIndex);
                        // Transitions play only between inputs, never after the last one. The
                        // input also needs a transition with a positive length that is not the
                        // none entry.
                        if (res != null && inputIndex != timeline.getCount() - 1) {
                            TransRes trans = res.getTransition();
                            if (trans != null && res.getTransitionType() > 0 && trans.nameResId != R.string.trans_none) {
                                renderedFrames = 0;
                                // If the transition cannot be prepared, the next input starts
                                // without it.
                                if (!composer.prepareTransition()) {
                                    handler.sendEmptyMessage(273);
                                    return;
                                }
                                filterGroup = composer.filterGroup;
                                addOverlayFilters();
                                updateOverlays((int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                renderer.setFilter(filterGroup);
                                swapBuffers();
                                renderedFrames = warmupFrameCount + 1;
                                phase = 1;
                                frameAvailable = true;
                                // Transition time runs from getMediaId() minus getTransitionType()
                                // up to getMediaId(), continuing the segment clock where the clip
                                // or image left off. With 3000 and 1000, a segment time of 2500 ms
                                // gives progress 0.5, and the loop stops once time passes 3000 ms.
                                int transitionMs = res.getTransitionType();
                                int startMs = res.getMediaId() - transitionMs;
                                int frameMs = 1000 / convertParam.videoFps;
                                float progress = 0.0F;
                                while (running && progress <= 1.0F) {
                                    progress = ((int) (segmentElapsedMs / 1000L) - startMs) * 1.0F / transitionMs;
                                    float clamped;
                                    if (progress < 0.0F) {
                                        clamped = 0.0F;
                                    } else {
                                        clamped = progress;
                                    }
                                    if (clamped > 1.0F) {
                                        clamped = 1.0F;
                                    }
                                    composer.updateTransition(clamped, (int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                                    pendingWrites = 0;
                                    renderer.requestRender();
                                    segmentElapsedMs += (long) (frameMs * 1000);
                                    if (segmentElapsedMs / 1000L > res.getMediaId()) {
                                        break;
                                    }
                                }
                                if (!running) {
                                    handler.sendEmptyMessage(277);
                                    return;
                                }
                            }
                        }
                        // Whether or not a transition ran, message 273 moves on to the next input.
                        handler.sendEmptyMessage(273);
                    }
                    return;
                }
                case 275:
                    if (stopRequested) {
                        return;
                    }
                    decodeFrames();
                    return;
                case 276: {
                    if (stopRequested) {
                        return;
                    }
                    if (audioFormat != null && audioEncoder != null) {
                        // At the end of video, the video encoder is given end of stream and
                        // drained. stopRequested is set under stateLock in the same step that
                        // reads the mix state. If mixing already finished or failed, the
                        // audio-encode message is posted here; otherwise the later 279 or 280
                        // posts it.
                        pendingWrites = 0;
                        drainEncoder(true);
                        int state;
                        synchronized (stateLock) {
                            state = audioMixState;
                            stopRequested = true;
                        }
                        if (state > 0) {
                            stopRequested = true;
                            handler.sendEmptyMessage(281);
                        }
                        return;
                    }
                    // Without an audio encoder, the export finishes straight away.
                    handler.sendEmptyMessage(289);
                    return;
                }
                case 277:
                    releaseResources();
                    if (listener != null) {
                        listener.onFailed();
                    }
                    return;
                case 278:
                    // Sent once the muxer has started with an audio track. Audio bookkeeping is
                    // reset and mixing runs on its own thread. Without an audio encoder, mixing is
                    // reported as failed, so silence is used instead.
                    if (running) {
                        if (audioFormat != null && audioEncoder != null) {
                            audioDone = false;
                            lastWrittenAudioPtsUs = -1L;
                            if (!audioMixStarted) {
                                audioMixStarted = true;
                                new Thread(new AudioMixTask(VideoExporter.this)).start();
                            }
                        } else {
                            handler.sendEmptyMessage(280);
                        }
                    }
                    return;
                case 279:
                    synchronized (stateLock) {
                        // State 2 (completed) and state 1 (failed) tell encodeMixedAudio whether
                        // to encode the mixed file or write silence.
                        audioMixState = 2;
                        if (stopRequested) {
                            handler.sendEmptyMessage(281);
                        }
                        return;
                    }
                case 280:
                    synchronized (stateLock) {
                        audioMixState = 1;
                        if (stopRequested) {
                            handler.sendEmptyMessage(281);
                        }
                        return;
                    }
                case 281:
                    encodeMixedAudio();
                    return;
                case 288:
                    handler.sendEmptyMessage(289);
                    return;
                case 289:
                    releaseResources();
                    if (listener != null) {
                        listener.onFinished();
                    }
                    return;
                // Retries at a lower resolution, but only while no input past the first has been
                // processed. The longer side steps down to the next of 1920, 1280, 720 or 640, the
                // other side follows aspectRatio, and odd sizes lose one pixel. For example,
                // 2560x1440 becomes 1920x1080 and 1440x2560 becomes 1080x1920. A long side of 640
                // or less gives 0 and fails.
                case 291: {
                    if (inputIndex <= 0) {
                        int longSide;
                        if (outputWidth > outputHeight) {
                            longSide = outputWidth;
                        } else {
                            longSide = outputHeight;
                        }
                        int target;
                        if (longSide > 1920) {
                            target = 1920;
                        } else if (longSide > 1280) {
                            target = 1280;
                        } else if (longSide > 720) {
                            target = 720;
                        } else if (longSide > 640) {
                            target = 640;
                        } else {
                            target = 0;
                        }
                        float targetSize = target;
                        int height = (int) (targetSize * 1.0F / aspectRatio);
                        int width;
                        if (height > target) {
                            width = (int) (targetSize * aspectRatio);
                            height = target;
                        } else {
                            width = target;
                        }
                        int evenHeight = height % 2 == 1 ? height - 1 : height;
                        outputWidth = width % 2 == 1 ? width - 1 : width;
                        outputHeight = evenHeight;
                        if (outputWidth > 10 && outputHeight > 10) {
                            if (inputIndex == 0) {
                                inputIndex = -1;
                            }
                            // The codecs and muxer are torn down, and beginEncoding rebuilds them
                            // at the new size through message 272.
                            releaseCodecs();
                            handler.sendEmptyMessage(272);
                            return;
                        }
                    }
                    handler.sendEmptyMessage(277);
                    return;
                }
                default:
                    return;
            }
        }
    };
    /**
     * Position in the timeline. It is -1 before the first input, so the first next-input message
     * moves it to 0, and a value equal to the timeline count ends the video.
     */
    int inputIndex;
    /**
     * segmentElapsedMs is the time into the current input, and elapsedBaseMs is the total of all
     * earlier inputs. Both hold microseconds: they are built from decoder PTS and from frame steps
     * of frameMs * 1000, and they are divided by 1000 to get the millisecond times used for
     * overlays and transitions.
     */
    long segmentElapsedMs;
    long elapsedBaseMs;
    PlayController composer;
    /**
     * 0 while frames come from a decoded video; onSegmentTick then takes the segment time from the
     * frame PTS and asks for the next frame. 1 during seeking, images and transitions, which
     * advance the time themselves.
     */
    int phase;
    /**
     * When true, drainEncoder drops and flushes encoded output, and onSegmentTick re-requests a
     * render up to 10 times, counted by retryCount.
     */
    boolean restartPending;
    boolean flushPending;
    int retryCount;
    /**
     * Output width divided by height. The resolution retry uses it to rebuild the size.
     */
    float aspectRatio = 1.0F;
    /**
     * Ensures the mixing thread starts only once per export, even if several audio-start messages
     * arrive.
     */
    boolean audioMixStarted;
    /**
     * Set when decodeFrames latches a frame, and cleared by onRenderTick and when a clip is set
     * up.
     */
    boolean decodeDone;
    /**
     * Count of silence buffers queued, and count of empty polls, in finishAudioWithSilence.
     */
    int silenceBufferCount;
    int silenceStallCount;
    /**
     * 音频混合状态：-1 - 未开始，0 - 进行中，1 - 已失败，2 - 已完成
     */
    volatile int audioMixState = -1;
    /**
     * 混音音频的临时输出文件路径。
     */
    String mixedAudioPath;
    boolean audioMixing;
    /**
     * Guards the read of audioMixState together with the setting of stopRequested. This lets the
     * audio-encode message be posted by whichever of the video-finished or mix-result handlers
     * runs second.
     */
    Object stateLock = new Object();
    /**
     * Mixer currently running. The callback clears it when mixing completes or fails.
     */
    public AudioComposer audioMixer;
    /**
     * Time of the last forwarded mixer progress. AudioMixCallback forwards at most one update per
     * 500 ms.
     */
    long audioProgressMs = -1L;
    long lastReportMs;
    /**
     * Mixer fraction at the first mixing report after the video ended; reportProgress rescales the
     * mixing progress from there. It is reset to 0 by mixer reports that arrive while video is
     * still encoding.
     */
    float lastProgressFraction = -1.0F;
    private List<FunctionFilterHelper> functionFilters;
    private List<VideoGif> gifs;

    /**
     * Copies the export parameters as mapped here and builds the timeline. The output file comes
     * from param.musicPath and the theme folder from param.outputPath. A null param leaves
     * timeline null, which makes startExport fail.
     */
    public VideoExporter(Context context, VideoConvertParam param) {
        this.context = context;
        convertParam = param;
        if (convertParam == null) {
            return;
        }
        inputs = param.inputList;
        timeline = new SlideshowResManager();
        timeline.setResList(inputs);
        videoPath = null;
        outputPath = param.musicPath;
        trimStartMs = 0;
        trimEndMs = -1;
        effects = param.effectList;
        particles = param.particleTracks;
        functionFilters = param.filterList;
        encoderReady = false;
        images = param.imageList;
        gifs = param.gifList;
        outputWidth = param.outputWidth;
        outputHeight = param.outputHeight;
        bgmPath = param.backgroundPath;
        Log.e("tag", "  " + param.backgroundPath + "  " + param.durationPerImage + "  " + param.transitionDuration);
        String path = bgmPath;
        if (path != null) {
            try {
                // Background music whose file is missing is dropped, and the export then has no
                // music track.
                if (!new File(path).exists()) {
                    bgmPath = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bgmPath != null) {
                hasAudio = true;
            } else {
                hasAudio = false;
            }
            bgmCutStartMs = param.durationPerImage;
            bgmCutEndMs = param.transitionDuration;
            bgmOffset = param.effectIndex;
            totalDurationMs = param.rotation;
            bgmOffset = param.effectIndex;
            bgmVolume = param.speed;
            bgmRepeat = param.loopCount == 1;
            // An end of -1 means the full music length, taken from totalDurationMs. The cut is
            // then shortened to the timeline: a 0..-1 cut of 60000 ms music on a 20000 ms timeline
            // ends at 20000.
            if (bgmCutEndMs == -1) {
                bgmCutEndMs = totalDurationMs;
            }
            outputDurationMs = bgmCutEndMs - bgmCutStartMs;
            int duration = timeline.updateLength();
            if (duration > 1 && outputDurationMs > duration) {
                int start = bgmCutStartMs;
                bgmCutEndMs = duration + start;
                outputDurationMs = bgmCutEndMs - start;
            }
            Log.e("tag", "  " + param.backgroundPath + "  " + param.durationPerImage + "  " + param.transitionDuration);
        }
        themePath = param.outputPath;
        themeMode = param.scaleMode;
        if (!TextUtils.isEmpty(themePath)) {
            ThemePack pack = ThemeJsonReader.loadJson(this.context,
                    themePath + File.separator + "config.json", themeMode == 0, ThemePack.class);
            if (pack != null) {
                // A theme pack with a newer revision than ThemeRes.version is not applied, and the
                // constructor returns without a theme.
                if (ThemeRes.version < pack.revision) {
                    return;
                }
                theme = new ThemeRes();
                theme.applyConfig(this.context, pack, themePath, themeMode == 0);
                if (theme.config != null && theme.frames != null && inputs != null) {
                    List<ThemeItem> items = theme.frames;
                    for (InputRes res : inputs) {
                        // themeItemId is an index into theme.frames. The item at that index is
                        // attached to the input, and the same is done for the input's transition.
                        if (res.themeItemId >= 0) {
                            for (ThemeItem item : items) {
                                if (res.themeItemId == items.indexOf(item)) {
                                    res.themeItem = item;
                                    break;
                                }
                            }
                        }
                        TransRes trans = res.getTransition();
                        if (trans != null && trans.themeItemId >= 0) {
                            for (ThemeItem item : items) {
                                if (trans.themeItemId == items.indexOf(item)) {
                                    trans.themeItem = item;
                                    break;
                                }
                            }
                        }
                    }
                }
                timeline.setTheme(theme);
            }
        }
    }

    /**
     * Prepares one video input. It reads the clip's size, length and rotation, fixes the trim
     * range, opens an extractor on the video track, and sets letterbox coordinates and rotation on
     * the renderer. It returns false for anything but a readable video clip with a positive
     * trimmed length, and returns false at once for a non-video input.
     */
    final boolean openInput(InputRes res) {
        try {
            videoFormat = null;
            if (decoder != null) {
                try {
                    decoder.stop();
                    decoder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    decoder = null;
                }
            }
            if (res != null && res.type2 == 0) {
                videoPath = res.label;
                if (!new File(videoPath).exists()) {
                    return false;
                }
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    String hasVideo = retriever.extractMetadata(17);
                    // A file that reports no video track, or reports nothing, is rejected.
                    if (hasVideo == null || "no".equalsIgnoreCase(hasVideo)) {
                        return false;
                    }
                    String durationText = retriever.extractMetadata(9);
                    if (durationText != null && !TextUtils.isEmpty(durationText)) {
                        durationMs = Integer.parseInt(durationText);
                    } else {
                        durationMs = 0;
                    }
                    String heightText = retriever.extractMetadata(19);
                    if (heightText != null && !TextUtils.isEmpty(heightText)) {
                        videoHeight = Integer.parseInt(heightText);
                    } else {
                        videoHeight = 0;
                    }
                    String widthText = retriever.extractMetadata(18);
                    if (widthText != null && !TextUtils.isEmpty(widthText)) {
                        videoWidth = Integer.parseInt(widthText);
                    } else {
                        videoWidth = 0;
                    }
                    String rotationText = retriever.extractMetadata(24);
                    if (rotationText != null && !TextUtils.isEmpty(rotationText)) {
                        videoRotation = Integer.parseInt(rotationText);
                    } else {
                        videoRotation = 0;
                    }
                    // A missing duration, width or height rejects the clip. A negative rotation is
                    // treated as 0.
                    if (durationMs == 0 || videoWidth == 0 || videoHeight == 0) {
                        return false;
                    }
                    if (videoRotation < 0) {
                        videoRotation = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    retriever.release();
                }
                trimStartMs = (int) res.startTime;
                trimEndMs = (int) res.endTime;
                if (trimEndMs == -1) {
                    trimEndMs = durationMs;
                }
                int trimEnd = trimEndMs;
                int trimStart = trimStartMs;
                // For example, a 10000 ms clip with endTime -1 and startTime 2000 plays 8000 ms. A
                // start at or after the end rejects the clip.
                clipDurationMs = trimEnd - trimStart;
                if (clipDurationMs <= 0) {
                    return false;
                }
                hasTrim = true;
                if (trimStart == 0 && trimEnd == durationMs) {
                    hasTrim = false;
                }
                if (extractor != null) {
                    try {
                        extractor.release();
                    } catch (Exception e) {
                        // ignored
                    } finally {
                        extractor = null;
                    }
                }
                extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(videoPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        extractor.release();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        extractor = null;
                    }
                }
                if (extractor == null) {
                    return false;
                }
                videoFormat = null;
                // Every video track found is selected, and the format of the last one is kept.
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    MediaFormat trackFormat = extractor.getTrackFormat(i);
                    if (trackFormat.getString("mime").startsWith("video/")) {
                        extractor.selectTrack(i);
                        videoFormat = trackFormat;
                    }
                }
                if (videoFormat == null) {
                    try {
                        extractor.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        extractor = null;
                    }
                    return false;
                }
                int mode = scaleMode;
                // In fit modes 3 to 7, the clip is fitted inside the output by its longer side,
                // with width and height swapped for a 90 or 270 degree rotation. For example, a
                // 1280x720 output and a 720x1280 portrait clip give a 405x720 fit. Top and bottom
                // are then 0 and 1, and in mode 3 the sides are (1280-405+2)/2/1280 ≈ 0.343 and
                // 0.657.
                if (mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 7) {
                    int width = videoWidth;
                    int height = videoHeight;
                    int rotation = videoRotation;
                    if (rotation == 90 || rotation == 270) {
                        height = videoWidth;
                        width = videoHeight;
                    }
                    int fitWidth = outputWidth;
                    int fitHeight = outputHeight;
                    if (width > height) {
                        fitHeight = (int) (height * fitWidth * 1.0F / width);
                    } else if (height != width) {
                        fitWidth = (int) (width * fitHeight * 1.0F / height);
                    }
                    // texture coordinates that letterbox the video inside the output frame
                    int outHeight = outputHeight;
                    if (outHeight != fitHeight) {
                        texCoords[1] = (outHeight - fitHeight + 2) / 2.0F / outHeight;
                    } else {
                        texCoords[1] = 0.0F;
                    }
                    texCoords[3] = 1.0F - texCoords[1];
                    int currentMode = scaleMode;
                    // Modes 4 and 5 divide the horizontal margin by the output height instead. In
                    // the example, left becomes about 0.609 and right becomes 1280/720 minus that,
                    // about 1.169.
                    if (currentMode != 4 && currentMode != 5) {
                        int outWidth = outputWidth;
                        if (outWidth != fitWidth) {
                            texCoords[0] = (outWidth - fitWidth + 2) / 2.0F / outWidth;
                        } else {
                            texCoords[0] = 0.0F;
                        }
                        texCoords[2] = 1.0F - texCoords[0];
                    } else {
                        int outWidth = outputWidth;
                        if (outWidth != fitWidth) {
                            texCoords[0] = (outWidth - fitWidth + 2) / 2.0F / outputHeight;
                        } else {
                            texCoords[0] = 0.0F;
                        }
                        texCoords[2] = (float) outputWidth / outputHeight - texCoords[0];
                    }
                }
                // The container's rotation is applied by the renderer, not by swapping the output
                // dimensions.
                int rotation = videoRotation;
                if (rotation == 90) {
                    renderer.setRotation(Rotation.ROTATION_90);
                } else if (rotation == 180) {
                    renderer.setRotation(Rotation.ROTATION_180);
                } else if (rotation == 270) {
                    renderer.setRotation(Rotation.ROTATION_270);
                } else {
                    renderer.setRotation(Rotation.NORMAL);
                }
                return true;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds the output pipeline in this order: the H.264 encoder, the muxer, the encoder input
     * surface (which starts the encoder), the base filter group and renderer, then the AAC encoder
     * when there is any audio. On any exception, everything is released and false is returned.
     * beginEncoding detects this through the nulled encoder and muxer.
     */
    private boolean setupEncoder() {
        boolean success = false;
        try {
            int width = outputWidth;
            int height = outputHeight;
            encoderFormat = MediaFormat.createVideoFormat("video/avc", width, height);
            encoderFormat.setInteger("color-format", 2130708361);
            int bitrate = convertParam.quality;
            // Without a configured quality, the bitrate is estimated as width × height × fps ×
            // 0.07 × 5.8. For 1280x720 at 30 fps this gives about 11.2 Mbit/s.
            if (bitrate <= 0) {
                int sdkInt = Build.VERSION.SDK_INT;
                bitrate = (int) (width * height * convertParam.videoFps * 1.0F * 0.07F * 5.8F);
                if (bitrate % 64 != 0) {
                    bitrate += bitrate % 64;
                }
            }
            encoderFormat.setInteger("bitrate", bitrate);
            encoderFormat.setInteger("frame-rate", convertParam.videoFps);
            encoderFormat.setInteger("i-frame-interval", convertParam.frameInterval);
            encoder = MediaCodec.createEncoderByType("video/avc");
            encoder.configure(encoderFormat, null, null, 1);
            muxer = new MediaMuxer(outputPath, 0);
            setupInputSurface();
            swapBuffers();
            filterList = new ArrayList<>();
            filterGroup = new FilterGroup(filterList);
            frameCache = new GPUImageFilter();
            filterGroup.prepareFilters();
            filterGroup.addFilter(new GPUImageFilter());
            renderer = new GpuVideoRenderer(this, filterGroup, videoWidth, videoHeight, width, height);
            renderer.setFrameListener(this);
            renderer.setBackgroundColor(0.0F, 0.0F, 0.0F, 1.0F);
            // Mode 2 crops to fill. Modes 3 to 6 fit inside on the input's background colour, and
            // every other mode fits inside on black.
            if (scaleMode == 2) {
                renderer.scaleType = ImageRenderer.ScaleType.CENTER_CROP;
            } else if (scaleMode != 3 && scaleMode != 4 && scaleMode != 5 && scaleMode != 6) {
                renderer.scaleType = ImageRenderer.ScaleType.CENTER_INSIDE;
            } else {
                renderer.scaleType = ImageRenderer.ScaleType.CENTER_INSIDE;
                renderer.setBackgroundColor(Color.red(backgroundColor) * 1.0F / 255.0F,
                        Color.green(backgroundColor) * 1.0F / 255.0F,
                        Color.blue(backgroundColor) * 1.0F / 255.0F, 1.0F);
            }
            renderer.updateScaling();
            videoMixVolume = 1.0F;
            audioMixVolume = 0.0F;
            // Music counts as one audio source. The clips' own audio tracks are counted only when
            // there is no music.
            if (bgmPath != null) {
                audioTrackCount++;
            }
            if (bgmPath == null) {
                audioTrackCount += countAudioTracks();
            }
            if (audioTrackCount > 0) {
                hasAudio = true;
            } else {
                hasAudio = false;
            }
            // With audio, video encoding counts as 70% of overall progress and audio as 30%. The
            // AAC encoder is started here so that drainEncoder can poll it for its format before
            // the muxer starts.
            if (hasAudio) {
                videoMixVolume = 0.7F;
                audioMixVolume = 0.3F;
                audioFormat = new MediaFormat();
                audioFormat.setString("mime", "audio/mp4a-latm");
                audioFormat.setInteger("bitrate", 128000);
                audioFormat.setInteger("channel-count", 2);
                audioFormat.setInteger("sample-rate", 44100);
                audioFormat.setInteger("max-input-size", 65536);
                audioFormat.setInteger("aac-profile", 2);
                audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                audioEncoder.configure(audioFormat, null, null, 1);
                audioEncoder.start();
            }
            encoderReady = true;
            renderer.requestRender();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseResources();
        }
        if (success) {
            encoderReady = true;
        }
        return success;
    }

    /**
     * Counts the video inputs whose file reports an audio track; files that cannot be read count
     * as having none. One retriever is reused for all files and released at the end.
     */
    private int countAudioTracks() throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int count = 0;
        for (int i = 0; i < timeline.getCount(); i++) {
            InputRes res = timeline.getRes(i);
            if (res != null && res.type2 == 0) {
                try {
                    retriever.setDataSource(res.label);
                    String hasAudioText = retriever.extractMetadata(16);
                    if (hasAudioText != null && !"no".equalsIgnoreCase(hasAudioText)) {
                        count++;
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        retriever.release();
        return count;
    }

    /**
     * FrameListener callback. Once warmupFrameCount frames have been counted, it turns the current
     * frame's time into clip progress, passes it to the composer and redraws. For example, a base
     * of 0, a frame PTS of 1500000 µs and a 3000 ms clip give 0.5. If the export is not running,
     * or there is no renderer, the export fails.
     */
    @Override
    public final void onRenderTick() {
        decodeDone = false;
        if (renderer != null && running) {
            if (renderedFrames >= warmupFrameCount) {
                float progress = (int) ((framePtsUs - frameBasePtsUs) / 1000L) * 1.0F / clipDurationMs;
                if (progress < 0.0F) {
                    progress = 0.0F;
                }
                if (progress > 1.0F) {
                    progress = 1.0F;
                }
                if (composer != null) {
                    composer.updateTransition(progress, (int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
                }
                renderer.requestRender();
                return;
            }
        } else {
            handler.sendEmptyMessage(277);
        }
    }

    /**
     * Keeps the SurfaceTexture that clip decoders output into. startDecoder cannot run before it
     * arrives.
     */
    @Override
    public final void onSurfaceReady(SurfaceTexture surfaceTexture) {
        this.decodeSurfaceTexture = surfaceTexture;
    }

    /**
     * Creates a decoder for the current clip's format that outputs to the decode surface. It
     * returns false without doing anything when the surface is missing or a decoder already
     * exists. A failed start clears encoderReady, which stops drainEncoder.
     */
    final boolean startDecoder() {
        if (decodeSurfaceTexture != null && decoder == null) {
            try {
                decoder = MediaCodec.createDecoderByType(videoFormat.getString("mime"));
                decoder.configure(videoFormat, new Surface(decodeSurfaceTexture), null, 0);
                decoder.start();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                decoder = null;
                encoderReady = false;
                return false;
            }
        }
        return false;
    }

    /**
     * Seek mode 0 goes to the sync frame at or before the trim start, and decodeFrames then drops
     * frames earlier than trimStartMs. A missing extractor counts as success.
     */
    final boolean seekToTrimStart() {
        if (extractor != null) {
            try {
                extractor.seekTo(trimStartMs * 1000, 0);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues at most one compressed sample and returns whether the decoder has been given end of
     * stream. A dequeue that times out after 10 ms returns false, so decodeFrames can drain output
     * first; emptyPollCount counts such misses in a row.
     */
    private boolean feedDecoder(MediaExtractor extractor, MediaCodec codec) {
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        while (true) {
            if (!running) {
                return false;
            }
            int index = codec.dequeueInputBuffer(10000L);
            if (index == -1) {
                emptyPollCount++;
                if (emptyPollCount <= 50) {
                    return false;
                }
                codec.queueInputBuffer(index, 0, 0, 0L, 4);
                return true;
            }
            emptyPollCount = 0;
            int sampleSize = extractor.readSampleData(inputBuffers[index], 0);
            long sampleTime = extractor.getSampleTime();
            if (codec != decoder) {
                continue;
            }
            int trimEnd = trimEndMs;
            // Samples before the trim end are queued with their own time and flags. Reaching the
            // trim end or the end of the file queues end of stream instead; with trimEndMs 5000, a
            // sample at 5000000 µs ends the clip.
            if (trimEnd == -1 || sampleTime < trimEnd * 1000) {
                if (sampleSize >= 0) {
                    codec.queueInputBuffer(index, 0, sampleSize, sampleTime, extractor.getSampleFlags());
                    extractor.advance();
                    return false;
                }
                codec.queueInputBuffer(index, 0, 0, 0L, 4);
                return true;
            }
            codec.queueInputBuffer(index, 0, 0, 0L, 4);
            return true;
        }
    }

    /**
     * Pulls encoded video from the encoder and writes it to the muxer. With endOfStream it first
     * signals end of input, then keeps draining until the end-of-stream buffer arrives. It returns
     * false when the encoder is not ready, when a format change comes after the muxer has started,
     * or when a buffer cannot be written.
     */
    final boolean drainEncoder(boolean endOfStream) {
        if (encoderReady) {
            if (encoder != null && encoderFormat != null) {
                if (endOfStream) {
                    try {
                        encoder.signalEndOfInputStream();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
                boolean wrote = false;
                int extraPolls = 0;
                while (running) {
                    int index;
                    try {
                        index = encoder.dequeueOutputBuffer(videoBufferInfo, 2000L);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        index = -1;
                    }
                    // A timed-out dequeue (-1) is retried, counted in pendingWrites: up to 30
                    // times while waiting for end of stream, or up to 10 times before the muxer
                    // starts. Otherwise the loop ends.
                    if (index == -1) {
                        if (endOfStream || !muxerStarted) {
                            pendingWrites++;
                            if (!endOfStream ? pendingWrites <= 10 : pendingWrites <= 30) {
                                continue;
                            }
                        }
                    } else if (index == -3) {
                        // -3 means the encoder replaced its output buffers, so the array is
                        // fetched again.
                        outputBuffers = encoder.getOutputBuffers();
                        pendingWrites = 0;
                        if (running) {
                            continue;
                        }
                    } else if (index == -2) {
                        // -2 brings the output format, which becomes the video track. With an
                        // audio encoder, the audio side is polled up to 20 times for its own
                        // format; if none arrives, audio is dropped and the file is video only.
                        // The muxer then starts, and message 278 begins mixing.
                        pendingWrites = 0;
                        if (muxerStarted) {
                            return false;
                        }
                        synchronized (muxerLock) {
                            encoderFormat = encoder.getOutputFormat();
                            videoTrackIndex = muxer.addTrack(encoderFormat);
                            if (audioFormat != null && audioEncoder != null) {
                                int attempts = 0;
                                try {
                                    // wait for the audio track before starting the muxer
                                    while (running && audioTrackIndex == -1 && attempts < 20) {
                                        try {
                                            // drainAudio synchronizes on muxerLock again. Java
                                            // monitors are reentrant, so this does not block while
                                            // drainEncoder holds the lock.
                                            drainAudio(false);
                                            attempts++;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (audioTrackIndex == -1) {
                                        audioFormat = null;
                                        try {
                                            audioEncoder.stop();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            audioEncoder.release();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        audioEncoder = null;
                                    }
                                    muxer.start();
                                    muxerStarted = true;
                                    if (audioTrackIndex != -1) {
                                        handler.sendEmptyMessage(278);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                muxer.start();
                                muxerStarted = true;
                            }
                        }
                        if (running) {
                            continue;
                        }
                    } else {
                        pendingWrites = 0;
                        ByteBuffer buffer = outputBuffers[index];
                        if (buffer == null) {
                            return false;
                        }
                        // Codec config buffers carry no frame data. Setting their size to 0 keeps
                        // them out of the muxer, which gets the config from the track format.
                        if ((videoBufferInfo.flags & 2) != 0) {
                            videoBufferInfo.size = 0;
                        }
                        if (videoBufferInfo.size != 0) {
                            if (!muxerStarted) {
                                return false;
                            }
                            if (!restartPending) {
                                ((Buffer) buffer).position(videoBufferInfo.offset);
                                ((Buffer) buffer).limit(videoBufferInfo.offset + videoBufferInfo.size);
                                // Only samples newer than the last written one reach the muxer.
                                // audioLastPtsUs records how far video has got, for use by the
                                // audio side.
                                if (videoBufferInfo.presentationTimeUs > audioLastPtsUs) {
                                    audioLastPtsUs = videoBufferInfo.presentationTimeUs;
                                    muxer.writeSampleData(videoTrackIndex, buffer, videoBufferInfo);
                                }
                                // Stage 0 progress is the output time in ms divided by
                                // timeline.updateLength().
                                reportProgress(0, (float) (int) ((elapsedBaseMs + segmentElapsedMs) / 1000L) / timeline.updateLength());
                                encoder.releaseOutputBuffer(index, false);
                                wrote = true;
                            } else {
                                encoder.releaseOutputBuffer(index, false);
                                try {
                                    encoder.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            encoder.releaseOutputBuffer(index, false);
                        }
                        // Without the end-of-stream flag, draining continues in end-of-stream
                        // mode. Otherwise one more buffer is tried after a write before control
                        // returns to rendering.
                        if ((videoBufferInfo.flags & 4) == 0) {
                            if (endOfStream) {
                                continue;
                            }
                            if (wrote && extraPolls <= 0) {
                                extraPolls++;
                                continue;
                            }
                        }
                    }
                    break;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Audio counterpart of drainEncoder: writes encoded AAC to the muxer, but never past the last
     * written video time. Without endOfStream it returns at the first timeout. With it, it waits
     * until audioStallCount passes 50 and then marks audio done. Any exception is logged and ends
     * the call.
     */
    private void drainAudio(boolean endOfStream) {
        if (audioDone) {
            return;
        }
        if (audioFormat != null) {
            if (audioEncoder != null) {
                try {
                    ByteBuffer[] outputBuffers = audioEncoder.getOutputBuffers();
                    boolean wrote = false;
                    int extraPolls = 0;
                    while (running && !audioDone) {
                        int index = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 2000L);
                        if (index == -1) {
                            audioStallCount++;
                            if (endOfStream) {
                                if (audioStallCount > 50) {
                                    audioDone = true;
                                    return;
                                }
                                continue;
                            }
                            return;
                        }
                        if (index == -3) {
                            audioStallCount = 0;
                            audioEncoder.getOutputBuffers();
                            return;
                        }
                        // The audio format is added as a track only before the muxer starts.
                        // drainEncoder polls for this while it holds muxerLock.
                        if (index == -2) {
                            audioStallCount = 0;
                            if (muxerStarted) {
                                return;
                            }
                            synchronized (muxerLock) {
                                audioFormat = audioEncoder.getOutputFormat();
                                audioTrackIndex = muxer.addTrack(audioFormat);
                                try {
                                    if (audioFormat != null) {
                                        synchronized (muxerLock) {
                                            muxerLock.notifyAll();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                        audioStallCount = 0;
                        ByteBuffer buffer = outputBuffers[index];
                        if (buffer == null) {
                            return;
                        }
                        if ((audioBufferInfo.flags & 2) != 0) {
                            audioBufferInfo.size = 0;
                        }
                        long presentationTimeUs = audioBufferInfo.presentationTimeUs;
                        // audio is only written up to the last written video frame
                        if (audioBufferInfo.size != 0 && presentationTimeUs <= audioLastPtsUs
                                && presentationTimeUs > lastWrittenAudioPtsUs) {
                            if (!muxerStarted) {
                                return;
                            }
                            ((Buffer) buffer).position(audioBufferInfo.offset);
                            ((Buffer) buffer).limit(audioBufferInfo.offset + audioBufferInfo.size);
                            lastWrittenAudioPtsUs = presentationTimeUs;
                            muxer.writeSampleData(audioTrackIndex, buffer, audioBufferInfo);
                            // Stage 2 progress is the written audio time divided by the video
                            // length.
                            reportProgress(2, lastWrittenAudioPtsUs / 1000.0F / (audioLastPtsUs / 1000.0F));
                            wrote = true;
                        } else if (audioBufferInfo.size != 0 && presentationTimeUs > audioLastPtsUs) {
                            // The first sample beyond the video's end marks audio as done, which
                            // ends this drain and every later one.
                            audioDone = true;
                        }
                        audioEncoder.releaseOutputBuffer(index, false);
                        if ((audioBufferInfo.flags & 4) != 0 || audioDone) {
                            return;
                        }
                        // Outside end-of-stream mode, up to 10 further buffers are taken after a
                        // write, then control returns to the feeding loop.
                        if (!endOfStream) {
                            if (wrote && extraPolls < 10) {
                                extraPolls++;
                                continue;
                            }
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Checks only that a video encoder object exists, not the encoderReady flag.
     */
    private boolean isEncoderReady() {
        return encoder != null;
    }

    /**
     * Creates the encoder's input surface between configure and start, as MediaCodec requires for
     * surface input. It then starts the encoder and stamps the first frame at presentation time 0.
     * It runs only once per encoder.
     */
    private boolean setupInputSurface() {
        if (isEncoderReady() && inputSurface == null) {
            try {
                inputSurface = new EglInputSurface(encoder.createInputSurface());
                encoder.start();
                startTimeNs = System.nanoTime();
                inputSurface.setPresentationTime(0L);
                swapBuffers();
            } catch (Exception e) {
                e.printStackTrace();
                releaseResources();
            }
            return true;
        }
        return false;
    }

    final void swapBuffers() {
        if (inputSurface != null) {
            try {
                inputSurface.swapBuffers();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after each frame is drawn. It stamps the frame with the output time, draws the
     * time-based overlays and drains the encoder; in the video phase it also asks for the next
     * decoded frame. The presentation time is (elapsedBaseMs + segmentElapsedMs) × 1000, so 2 s
     * into a second clip after a 3 s first clip gives 5000000 × 1000. It is synchronized, so two
     * ticks cannot interleave.
     */
    @Override
    public final synchronized void onSegmentTick() {
        if (isEncoderReady() && !released) {
            if (phase <= 0) {
                segmentElapsedMs = framePtsUs - frameBasePtsUs;
            }
            inputSurface.setPresentationTime((elapsedBaseMs + segmentElapsedMs) * 1000L);
            if (frameAvailable) {
                inputSurface.makeCurrent();
            }
            updateOverlays((int) ((elapsedBaseMs + segmentElapsedMs) / 1000L));
            try {
                drainEncoder(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // While restartPending holds, the frame is re-rendered up to 10 times before the
            // normal flow resumes.
            if (restartPending && running && retryCount < 10) {
                retryCount++;
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        renderer.requestRender();
                    }
                });
                return;
            }
            retryCount = 0;
            if (!running) {
                handler.sendEmptyMessage(277);
                return;
            }
            if (phase <= 0) {
                decodeFrames();
            }
        }
    }

    /**
     * Each release sits in its own try, so one failing codec cannot leave the others open. The
     * muxer is stopped last, after its inputs. Formats, track indices and muxerStarted are reset
     * so that beginEncoding can build a fresh pipeline, as the resolution retry does.
     */
    final void releaseCodecs() {
        try {
            if (extractor != null) {
                extractor.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            extractor = null;
        }
        try {
            if (decoder != null) {
                decoder.stop();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (decoder != null) {
                decoder.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            decoder = null;
        }
        try {
            if (encoder != null) {
                encoder.stop();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (encoder != null) {
                encoder.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            encoder = null;
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.stop();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            audioEncoder = null;
        }
        try {
            if (inputSurface != null) {
                inputSurface.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            inputSurface = null;
        }
        try {
            if (muxer != null) {
                muxer.stop();
            }
        } catch (Exception e) {
            // ignored
        }
        try {
            if (muxer != null) {
                muxer.release();
            }
        } catch (Exception e) {
            // ignored
        } finally {
            muxer = null;
        }
        videoFormat = null;
        encoderFormat = null;
        audioFormat = null;
        muxerStarted = false;
        videoTrackIndex = -1;
        audioTrackIndex = -1;
    }

    /**
     * Frees the image bitmaps, the GIF overlay, the filter group and the composer, then the
     * codecs. It runs on failure, on finish and when setupEncoder throws. Nulling the composer
     * makes the input and transition messages do nothing.
     */
    public final void releaseResources() {
        if (images != null) {
            for (VideoImage videoImage : images) {
                if (videoImage.bitmap != null) {
                    if (!videoImage.bitmap.isRecycled()) {
                        videoImage.bitmap.recycle();
                    }
                    videoImage.bitmap = null;
                }
            }
        }
        if (gifOverlay != null) {
            gifOverlay.release();
        }
        if (filterGroup != null) {
            filterGroup.destroy();
        }
        if (composer != null) {
            composer.release();
            composer = null;
        }
        releaseCodecs();
    }

    /**
     * Advances every time-driven layer to timeMs on the output timeline. Particles and effects are
     * updated only when there are any; the composer's clock is always updated, followed by images
     * and GIFs.
     */
    final void updateOverlays(int timeMs) {
        if (composer != null) {
            if (particles != null && particles.size() > 0) {
                composer.updateParticles(timeMs);
            }
        }
        if (composer != null) {
            composer.updateTime(timeMs);
        }
        if (composer != null) {
            if (effects != null && effects.size() > 0) {
                composer.updateEffects(timeMs);
            }
        }
        if (images != null && images.size() > 0) {
            updateImages(timeMs);
        }
        updateGifTime((long) timeMs);
    }

    /**
     * Appends the image and GIF overlay filters to the end of the current filter group. Both
     * filters are created once and reused for every input's new group.
     */
    public final void addOverlayFilters() {
        if (images != null && images.size() > 0) {
            if (imageOverlayFilter == null) {
                imageOverlayFilter = new ImageSpriteFilter();
            }
            filterGroup.addFilter(imageOverlayFilter);
        }
        if (gifs != null && gifs.size() > 0) {
            if (gifOverlay == null) {
                gifOverlay = new GifOverlay(context);
                gifOverlay.setGifs(gifs);
            }
            filterGroup.addFilter(gifOverlay);
        }
    }

    /**
     * Collects the images whose range includes timeMs, both ends inclusive. Their bitmaps come
     * from the timeline cache or, failing that, from decoding the file named by text, which is
     * then cached. Images out of range lose their bitmap, and images without text are ignored. For
     * example, startTime 1000 and endTime 3000 are shown at 3000 but not at 3001.
     */
    private void updateImages(int timeMs) {
        if (activeImages == null) {
            activeImages = new ArrayList<>();
        }
        activeImages.clear();
        if (images != null && images.size() > 0 && timeline != null) {
            for (VideoImage videoImage : images) {
                if (videoImage != null && videoImage.text != null && !videoImage.text.isEmpty()) {
                    float time = timeMs;
                    Bitmap bitmap = null;
                    if (videoImage.startTime <= time && time <= videoImage.endTime) {
                        activeImages.add(videoImage);
                        boolean decoded = false;
                        if (timeline != null) {
                            bitmap = timeline.loadBitmap(videoImage.text);
                        }
                        if (bitmap == null || bitmap.isRecycled()) {
                            try (FileInputStream in = new FileInputStream(videoImage.text)) {
                                bitmap = BitmapFactory.decodeStream(in);
                                decoded = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            videoImage.bitmap = bitmap;
                            if (decoded) {
                                if (timeline != null) {
                                    timeline.cacheBitmap(videoImage.text, bitmap);
                                }
                            }
                        }
                        continue;
                    }
                    videoImage.bitmap = null;
                }
            }
            if (imageOverlayFilter != null) {
                // The sprite filter is given this list, which is cleared and refilled on every
                // call.
                imageOverlayFilter.images = activeImages;
            }
        }
    }

    private void updateGifTime(long timeMs) {
        if (gifs != null && gifOverlay != null && gifs.size() > 0) {
            gifOverlay.currentTime = timeMs;
        }
    }

    /**
     * Entry point. With a non-empty timeline of positive length, it trims odd output sizes down by
     * one (1081 becomes 1080) and sets up the composer, its listener, effects, particles and
     * function filters. It then either starts encoding at once or, in smoothMode, first finds a
     * size the encoder supports. An empty timeline fails through message 277.
     */
    public final void startExport() {
        int maxSize = 0;
        stopRequested = false;
        if (timeline != null && timeline.getCount() > 0 && timeline.updateLength() > 0) {
            if (outputWidth % 2 != 0) {
                outputWidth = outputWidth - 1;
            }
            if (outputHeight % 2 != 0) {
                outputHeight = outputHeight - 1;
            }
            timeline.setLoadRange(outputWidth, outputHeight);
            composer = new PlayController(context);
            composer.setCanvasSize(outputWidth, outputHeight);
            composer.inputOperator = timeline;
            composer.setOutputSize(outputWidth, outputHeight);
            composer.setFitState(scaleMode);
            composer.setSpeed(frameSpeed, reverseFlag);
            composer.setBackground(backgroundColor, false);
            // The composer reports display changes through this listener, which forwards them to
            // the renderer when one exists. The remaining callbacks have no effect during export.
            composer.composerListener = new PlayController.ComposerListener() {
                @Override
                public final void setRotationAndFlip(int rotation, boolean flipHorizontal, boolean flipVertical) {
                    if (renderer != null) {
                        // Negative angles are brought into range first, so -90 becomes 270.
                        while (rotation < 0) {
                            rotation += 360;
                        }
                        int angle = rotation % 360;
                        if (angle == 90) {
                            renderer.setRotation(Rotation.ROTATION_90);
                        } else if (angle == 180) {
                            renderer.setRotation(Rotation.ROTATION_180);
                        } else if (angle == 270) {
                            renderer.setRotation(Rotation.ROTATION_270);
                        } else {
                            renderer.setRotation(Rotation.NORMAL);
                        }
                        renderer.setFlipHorizontally(flipHorizontal);
                        renderer.setFlipVertically(flipVertical);
                    }
                }

                @Override
                public final void onSizeChanged(int width, int height) {
                    if (renderer != null) {
                        renderer.setSourceSize(width, height);
                    }
                }

                @Override
                public final void updateScaleType(int mode) {
                    if (renderer != null) {
                        // Modes below 3 crop to fill, and higher modes fit inside.
                        if (mode < 3) {
                            renderer.scaleType = ImageRenderer.ScaleType.CENTER_CROP;
                            return;
                        }
                        renderer.scaleType = ImageRenderer.ScaleType.CENTER_INSIDE;
                    }
                }

                @Override
                public final void refreshSurface() {
                    if (renderer != null) {
                        renderer.updateScaling();
                    }
                }

                @Override
                public final void showBitmap(Bitmap bitmap) {
                    if (renderer != null) {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            renderer.setRotation(Rotation.NORMAL);
                            renderer.setFlipHorizontally(false);
                            renderer.setFlipVertically(false);
                            renderer.bitmapInput = true;
                        }
                        renderer.setImageBitmap(bitmap);
                    }
                }

                @Override
                public final void enableAutoClean() {
                    if (renderer != null) {
                        renderer.autoCleanBeforeDraw = true;
                    }
                }

                @Override
                public final void requestRender() {
                    if (renderer != null) {
                        renderer.requestRender();
                    }
                }

                @Override
                public final void setAutoRender(boolean useBitmap) {
                    if (renderer != null) {
                        renderer.bitmapInput = useBitmap;
                    }
                }

                @Override
                public final void setBackground(int color) {
                    if (renderer != null) {
                        renderer.setBackgroundColor(Color.red(color) * 1.0F / 255.0F, Color.green(color) * 1.0F / 255.0F,
                                Color.blue(color) * 1.0F / 255.0F, Color.alpha(color) * 1.0F / 255.0F);
                    }
                }

                @Override
                public final void releaseResources() {}

                @Override
                public final void updateProgress(int position) {}

                @Override
                public final void showToast(String message) {}

                @Override
                public final void setFilterNotRecycled(GPUImageFilter filter) {}

                @Override
                public final void updatePlayButton(boolean playing) {}

                @Override
                public final void updateStickerTime(int duration) {}
            };
            if (effects != null && effects.size() > 0) {
                SpecialEffectList specialEffectList = new SpecialEffectList();
                for (SpecialEffectRes specialEffectRes : effects) {
                    if (specialEffectRes != null && specialEffectList.items != null) {
                        specialEffectList.items.add(specialEffectRes);
                    }
                }
                composer.specialEffects = specialEffectList;
            }
            if (particles != null && particles.size() > 0) {
                PlayController playController = composer;
                ArrayList<ParticleTrack> tracks = particles;
                // Particle filters are created only when the composer's GL is ready. Each valid
                // track becomes a looping filter with the composer's particleMode as its emit
                // rate.
                if (playController.glReady) {
                    for (ParticleTrack track : tracks) {
                        if (ParticleTrack.isValid(track)) {
                            if (playController.trackManager == null) {
                                playController.trackManager = TrackManager.InstanceHolder.INSTANCE;
                            }
                            ParticleFilter particleFilter = playController.trackManager.startSession(playController.context, track);
                            if (particleFilter != null) {
                                int mode = playController.particleMode;
                                particleFilter.loop = true;
                                particleFilter.emitRate = mode;
                                playController.particleFilters.add(particleFilter);
                            }
                        }
                    }
                }
            }
            PlayController playController = composer;
            if (playController != null) {
                List<FunctionFilterHelper> helpers = functionFilters;
                if (helpers != null) {
                    if (playController.functionFilterGroup == null) {
                        playController.functionFilterGroup = new FunctionFilterGroup();
                    }
                    for (FunctionFilterHelper functionFilterHelper : helpers) {
                        FunctionFilter functionFilter;
                        // filterType 2 and 3 build their filter with different builders, and any
                        // other type gets a plain FunctionFilter. Each filter takes the helper's
                        // two values.
                        if (functionFilterHelper.filterType == 2) {
                            functionFilter = new FunctionFilter(FunctionFilter.buildFilter(playController.context, functionFilterHelper));
                        } else if (functionFilterHelper.filterType == 3) {
                            functionFilter = new FunctionFilter(FunctionFilter.buildAltFilter(playController.context, functionFilterHelper));
                        } else {
                            functionFilter = new FunctionFilter();
                        }
                        functionFilter.setValue1(functionFilterHelper.value1);
                        functionFilter.setValue2(functionFilterHelper.value2);
                        playController.functionFilterGroup.addFunction(functionFilter);
                    }
                }
            }
            aspectRatio = outputWidth * 1.0F / outputHeight;
            running = true;
            audioMixStarted = false;
            // Without smoothMode, the requested size is used as is.
            if (!convertParam.smoothMode) {
                beginEncoding();
                return;
            }
            String largestPath = null;
            // The video input with the largest max(fadeDuration, rotationAngle) is probed at the
            // requested size. Its listener sets the output size and posts message 272, or fails
            // with 277.
            for (InputRes inputRes : inputs) {
                if (inputRes != null && inputRes.type2 == 0) {
                    int max = Math.max(inputRes.fadeDuration, inputRes.rotationAngle);
                    if (max > maxSize) {
                        largestPath = inputRes.label;
                        maxSize = max;
                    }
                }
            }
            SizeSolverHelp sizeSolverHelp = new SizeSolverHelp();
            if (maxSize > 0 && largestPath != null) {
                int width = outputWidth;
                int height = outputHeight;
                int fps = convertParam.videoFps;
                int bitrate = convertParam.quality;
                int iFrameInterval = convertParam.frameInterval;
                SizeSolverHelp.SizeListener sizeListener = new SizeSolverHelp.SizeListener() {
                    @Override
                    public final void onSizeResolved(int width, int height) {
                        outputWidth = width;
                        outputHeight = height;
                        aspectRatio = outputWidth * 1.0F / outputHeight;
                        composer.setOutputSize(outputWidth, outputHeight);
                        handler.sendEmptyMessage(272);
                    }

                    @Override
                    public final void onSizeFailed() {
                        handler.sendEmptyMessage(277);
                    }
                };
                if (!TextUtils.isEmpty(largestPath) && height >= 10 && width >= 10) {
                    sizeSolverHelp.aspectRatio = width / height;
                    sizeSolverHelp.width = width;
                    sizeSolverHelp.height = height;
                    sizeSolverHelp.probeCallback = new SizeProbeCallback(sizeSolverHelp, bitrate, fps, iFrameInterval,
                            largestPath, sizeListener);
                    sizeSolverHelp.probeStartMs = System.currentTimeMillis();
                    sizeSolverHelp.probe(largestPath, sizeSolverHelp.width, sizeSolverHelp.height);
                }
                return;
            }
            // Without such an input, the size is searched here. Each unsupported size is reduced
            // by SizeSolverHelp, and when quality is unset the bitrate is re-estimated. The search
            // stops when the encoder accepts a size or a side drops to 10 or below.
            int width = outputWidth;
            int height = outputHeight;
            int fps = convertParam.videoFps;
            int bitrate = convertParam.quality;
            int iFrameInterval = convertParam.frameInterval;
            SizeSolverHelp.SizeListener sizeListener = new SizeSolverHelp.SizeListener() {
                @Override
                public final void onSizeResolved(int width, int height) {
                    outputWidth = width;
                    outputHeight = height;
                    aspectRatio = outputWidth * 1.0F / outputHeight;
                    composer.setOutputSize(outputWidth, outputHeight);
                    handler.sendEmptyMessage(272);
                }

                @Override
                public final void onSizeFailed() {
                    handler.sendEmptyMessage(277);
                }
            };
            if (height < 10 || width < 10) {
                sizeListener.onSizeFailed();
            }
            sizeSolverHelp.aspectRatio = width / height;
            sizeSolverHelp.width = width;
            sizeSolverHelp.height = height;
            int bitrateValue = bitrate <= 0
                    ? SizeSolverHelp.estimateBitrate(sizeSolverHelp.width, sizeSolverHelp.height, fps) : bitrate;
            boolean supported;
            // shrink the output size until the encoder accepts it
            do {
                supported = SizeSolverHelp.isEncoderSupported("video/avc", sizeSolverHelp.width, sizeSolverHelp.height,
                        fps, bitrateValue, iFrameInterval);
                if (supported) {
                    break;
                }
                sizeSolverHelp.reduceSize();
                if (bitrate <= 0) {
                    bitrateValue = SizeSolverHelp.estimateBitrate(sizeSolverHelp.width, sizeSolverHelp.height, fps);
                }
            } while (sizeSolverHelp.height > 10 && sizeSolverHelp.width > 10);
            if (supported) {
                sizeListener.onSizeResolved(sizeSolverHelp.width, sizeSolverHelp.height);
                return;
            }
            sizeListener.onSizeFailed();
            return;
        }
        handler.sendEmptyMessage(277);
    }

    /**
     * Builds the pipeline and resets the timing, progress and restart state for a fresh pass.
     * inputIndex -1 and phase 1 make message 273 open input 0. If the encoder, its format or the
     * muxer is missing after setup, the export fails.
     */
    final void beginEncoding() {
        setupEncoder();
        if (encoderFormat != null && encoder != null && muxer != null) {
            frameAvailable = false;
            encodedDurationUs = 0L;
            encodedFrameCount = 0;
            audioLastPtsUs = -1L;
            fadeStartRatio = 0.4F;
            fadeEndRatio = 0.6F;
            restartPending = false;
            flushPending = false;
            elapsedBaseMs = 0L;
            inputIndex = -1;
            segmentElapsedMs = 0L;
            renderedFrames = -1;
            phase = 1;
            frameAvailable = true;
            frameAvailable = false;
            handler.sendEmptyMessage(273);
            return;
        }
        handler.sendEmptyMessage(277);
    }

    /**
     * Runs the decoder until one frame past the warm-up is on the decode texture, then returns so
     * the renderer can draw it; onSegmentTick calls it again for the next frame. When the clip's
     * output ends without a frame, message 274 plays the transition. An exception skips to the
     * next input.
     */
    final void decodeFrames() {
        if (outputDone) {
            return;
        }
        if (extractor != null && videoFormat != null && decoder != null) {
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean frameRendered = false;
            int emptyPolls = 0;
            try {
                while (running && !outputDone && !frameRendered) {
                    if (running && !inputDone) {
                        inputDone = feedDecoder(extractor, decoder);
                    }
                    if (!running) {
                        handler.sendEmptyMessage(277);
                        return;
                    }
                    if (!outputDone) {
                        int index = decoder.dequeueOutputBuffer(info, 10000L);
                        if (index == -3) {
                            decoder.getOutputBuffers();
                            continue;
                        }
                        if (index == -2) {
                            continue;
                        }
                        if (index == -1) {
                            // More than 30 timeouts in a row, at 10 ms each, are taken as the end
                            // of the clip.
                            if (emptyPolls > 30) {
                                outputDone = true;
                            }
                            emptyPolls++;
                            continue;
                        }
                        emptyPolls = 0;
                        // Codec config buffers hold no picture and are dropped.
                        if ((info.flags & 2) != 0) {
                            decoder.releaseOutputBuffer(index, false);
                            continue;
                        }
                        if ((info.flags & 4) != 0) {
                            outputDone = true;
                            decoder.releaseOutputBuffer(index, false);
                            continue;
                        }
                        if (info.size >= 0) {
                            framePtsUs = info.presentationTimeUs;
                            if (framePtsUs >= trimStartMs * 1000) {
                                // Example with trimStartMs 0 and frames at 0, 33333 and 66666 µs.
                                // The first two frames only move frameBasePtsUs. The third sets it
                                // to 66666 and is the first frame drawn, so clip time starts at 0
                                // on that frame.
                                if (frameBasePtsUs == -1L) {
                                    frameBasePtsUs = framePtsUs;
                                }
                                // the first frames after a seek are skipped
                                if (renderedFrames < warmupFrameCount) {
                                    renderedFrames++;
                                    frameBasePtsUs = framePtsUs;
                                } else {
                                    if (renderedFrames == warmupFrameCount) {
                                        renderedFrames++;
                                        frameBasePtsUs = framePtsUs;
                                    }
                                    frameAvailable = true;
                                    decodeDone = true;
                                    // Rendering to the surface and then calling updateTexImage
                                    // latches this frame into the texture the renderer samples.
                                    decoder.releaseOutputBuffer(index, true);
                                    decodeSurfaceTexture.updateTexImage();
                                    frameRendered = true;
                                    continue;
                                }
                            }
                            // Frames before the trim start, and warm-up frames, are sent to the
                            // surface but not latched, and decoding continues.
                            decoder.releaseOutputBuffer(index, true);
                            continue;
                        }
                        decoder.releaseOutputBuffer(index, false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(273);
                return;
            }
            if (!frameRendered) {
                if (!running) {
                    handler.sendEmptyMessage(277);
                    return;
                }
                if (outputDone) {
                    handler.sendEmptyMessage(274);
                }
            }
            return;
        }
        handler.sendEmptyMessage(273);
    }

    /**
     * Used when mixing did not complete. It feeds two zeroed 8192-byte buffers at 100000 and
     * 200000 µs, then end of stream in the third buffer, drains, and finishes through message 288.
     * It gives up feeding after 50 empty polls, draining on every fifth. Without an audio track it
     * does nothing further.
     */
    private void finishAudioWithSilence() {
        if (!running) {
            handler.sendEmptyMessage(277);
            return;
        }
        if (audioFormat != null && audioEncoder != null && audioTrackIndex != -1) {
            silenceBufferCount = 0;
            audioDone = false;
            try {
                while (running && silenceBufferCount < 3) {
                    int index = audioEncoder.dequeueInputBuffer(10000L);
                    if (index != -1) {
                        silenceBufferCount++;
                        if (silenceBufferCount == 3) {
                            audioEncoder.queueInputBuffer(index, 0, 0, 0L, 4);
                            continue;
                        }
                        silenceStallCount = 0;
                        byte[] silence = new byte[8192];
                        for (int i = 0; i < 8192; i++) {
                            silence[i] = 0;
                        }
                        ByteBuffer buffer = ByteBuffer.allocateDirect(8192).order(ByteOrder.nativeOrder());
                        ((Buffer) buffer.put(silence)).position(0);
                        ((Buffer) buffer).limit(8192);
                        audioEncoder.queueInputBuffer(index, 0, 8192, silenceBufferCount * 100000, 1);
                        try {
                            Thread.sleep(10L);
                        } catch (Exception e) {
                            // ignored
                        }
                        drainAudio(false);
                        continue;
                    }
                    silenceStallCount++;
                    if (silenceStallCount % 5 == 0) {
                        drainAudio(false);
                    }
                    if (silenceStallCount >= 50) {
                        break;
                    }
                }
                if (running) {
                    drainAudio(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("VideoUtils", "HandlerStop handlerAudioMixStop!");
                handler.sendEmptyMessage(277);
                return;
            }
            if (running) {
                Log.e("VideoUtils", "HandlerAudioFinish handlerAudioMixStop!");
                handler.sendEmptyMessage(288);
                return;
            }
        }
    }

    /**
     * Maps a stage fraction, clamped to 0..1, into overall progress, at most once every 300 ms.
     * Stage 0 (video) gives videoMixVolume × fraction, so 0.7 × 0.5 = 0.35 with audio. Stage 1
     * (mixing) counts only after video has ended: it rescales the rest of the mix, starting from
     * its first fraction s, onto the first fadeStartRatio of the audio share. Stage 2 (audio
     * encoding) fills the remainder.
     */
    final void reportProgress(int stage, float fraction) {
        if (listener != null) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastReportMs > 300L) {
                lastReportMs = currentTimeMillis;
                float offset = 0.0F;
                if (fraction < 0.0F) {
                    fraction = 0.0F;
                } else if (fraction > 1.0F) {
                    fraction = 1.0F;
                }
                float progress;
                if (stage > 0) {
                    float base;
                    float part;
                    float weight;
                    // Example for stage 1 with s = 0.2 and fraction 0.6: (0.6 - 0.2) / 0.8 × 0.4 =
                    // 0.2, so progress is 0.7 + 0.2 × 0.3 = 0.76.
                    if (stage == 1) {
                        if (!stopRequested) {
                            lastProgressFraction = 0.0F;
                            return;
                        }
                        if (lastProgressFraction == 0.0F) {
                            lastProgressFraction = fraction;
                        }
                        float start = lastProgressFraction;
                        base = videoMixVolume;
                        part = (fraction - start) / (1.0F - start) * fadeStartRatio;
                        weight = audioMixVolume;
                    } else {
                        // Example for stage 2 after s = 0.2: offset is 0.4 × 0.8 = 0.32, and
                        // fraction 0.5 gives 0.5 × 0.68 + 0.32 = 0.66, so progress is 0.7 + 0.66 ×
                        // 0.3 ≈ 0.898.
                        float start = lastProgressFraction;
                        if (start > 0.0F) {
                            offset = fadeStartRatio * (1.0F - start);
                        }
                        base = videoMixVolume;
                        part = fraction * (1.0F - offset) + offset;
                        weight = audioMixVolume;
                    }
                    progress = base + part * weight;
                } else {
                    progress = videoMixVolume * fraction;
                }
                listener.onProgress(progress);
            }
        }
    }

    /**
     * Encodes the mixed WAV when mixing completed (state 2), and otherwise falls back to silence.
     * The PCM after the header is copied into the encoder's input buffers until the file ends or
     * its time passes the last video PTS. End of stream is then queued and the output drained. An
     * IOException fails the export, and success finishes through message 288. A missing path,
     * format, encoder or audio track skips audio and finishes.
     */
    private void encodeMixedAudio() {
        if (audioMixState == 2) {
            if (!running) {
                handler.sendEmptyMessage(277);
                return;
            }
            if (!TextUtils.isEmpty(mixedAudioPath) && audioFormat != null && audioEncoder != null && audioTrackIndex != -1) {
                boolean failed = true;
                FileInputStream stream = null;
                try {
                    audioDone = false;
                    stream = new FileInputStream(mixedAudioPath);
                    ByteBuffer[] inputBuffers = audioEncoder.getInputBuffers();
                    new MediaCodec.BufferInfo();
                    byte[] chunk = new byte[4096];
                    // skip the 44-byte WAV header
                    int read = stream.read(new byte[44]);
                    boolean endOfFile = read == -1;
                    long ptsUs = 0L;
                    int stallCount = 0;
                    boolean reachedVideoEnd = false;
                    int totalBytes = 0;
                    boolean inputFinished = false;
                    while (!inputFinished) {
                        int index = audioEncoder.dequeueInputBuffer(10000L);
                        if (index < 0) {
                            stallCount++;
                            // When no input buffer is free, output is drained on every third miss
                            // so the encoder can free buffers.
                            if (stallCount % 3 == 0) {
                                drainAudio(false);
                            }
                            continue;
                        }
                        ByteBuffer buffer = inputBuffers[index];
                        ((Buffer) buffer).clear();
                        int remaining = buffer.remaining();
                        // The copy buffer follows each input buffer's capacity, so a chunk always
                        // fits.
                        if (remaining != chunk.length) {
                            chunk = new byte[remaining];
                        }
                        if (!endOfFile && !reachedVideoEnd) {
                            read = stream.read(chunk);
                            if (read == -1) {
                                endOfFile = true;
                            }
                        }
                        if (endOfFile || reachedVideoEnd) {
                            audioEncoder.queueInputBuffer(index, 0, 0, 0L, 4);
                            inputFinished = true;
                        } else {
                            buffer.put(chunk, 0, read);
                            totalBytes += read;
                            // Each chunk is stamped with the time of the bytes before it. 4096
                            // bytes are 1024 stereo frames, so the next chunk starts at 1024 /
                            // 44100 s ≈ 23219 µs.
                            audioEncoder.queueInputBuffer(index, 0, read, ptsUs, 0);
                            // 16-bit stereo PCM at 44100 Hz
                            ptsUs = (long) (totalBytes / 2.0 / 2.0 * 1E06 / 44100.0);
                            if (ptsUs > audioLastPtsUs) {
                                reachedVideoEnd = true;
                            }
                        }
                        drainAudio(false);
                        stallCount = 0;
                    }
                    drainAudio(true);
                    failed = false;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (failed) {
                    handler.sendEmptyMessage(277);
                    return;
                }
            }
            handler.sendEmptyMessage(288);
            return;
        }
        finishAudioWithSilence();
    }

    // rethrows checked exceptions (e.g. from MediaMetadataRetriever.release()) unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Receives the export's results. onProgress gets the combined fraction from reportProgress.
     * onFinished follows message 289 and onFailed follows 277, each after everything has been
     * released. onDecoderFailed is called when a clip's decoder cannot start.
     */
    public interface ExportListener {
        void onFinished();

        void onProgress(float progress);

        void onFailed();

        void onDecoderFailed();
    }
}
