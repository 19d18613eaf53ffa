/*
 * Feeds an H.264 MediaCodec through its input surface and re-encodes optional music, muxing both
 * into one MediaMuxer. Calls go prepareMediaEncoder, then onSegmentTick once per drawn frame, then
 * finish, then release. On the first video format change the video track is added, audio is pumped
 * for up to 500 steps until its track is known, and only then does the muxer start. finish ends
 * the video and encodes the music up to the video's duration, reporting progress.
 */
package org.cynefen.lib.filter.gpu.export;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.cynefen.slideshow.save.VideoEncodeConfig;

/**
 * Encodes the frames a GpuVideoRenderer draws into its input surface as H.264 at the
 * VideoEncodeConfig size and rate, and, when a music file is given, its AAC track, into one MP4.
 */
public final class GPUVideoEncoder extends BaseExporter {
    /**
     * The music track; null without music or when it cannot be read.
     */
    public MediaEncoder mediaEncoder;
    public MediaEncoder.ProgressListener progressListener;
    /**
     * The H.264 encoder.
     */
    public MediaCodec output;
    private final String outputPath;
    private MediaMuxer muxer;
    private EglInputSurface inputSurface;
    private int videoTrack = -1;
    private boolean muxerStarted;
    private long frameCount;
    private final MediaCodec.BufferInfo videoInfo = new MediaCodec.BufferInfo();
    private final MediaCodec.BufferInfo audioInfo = new MediaCodec.BufferInfo();
    /**
     * audioInputDone means end of stream was sent to the decoder; audioDone means the encoder gave
     * its last buffer or nothing is left pending.
     */
    private boolean audioInputDone, audioDone;
    private final MediaCodec.BufferInfo decodedInfo = new MediaCodec.BufferInfo();
    /**
     * A decoder output buffer that found no free encoder input, held for the next pumpAudio call;
     * -1 when none is held.
     */
    private int decodedOut = -1;

    public GPUVideoEncoder(String outputPath) {
        this.outputPath = outputPath;
    }

    public void prepareMediaEncoder(String audioPath, int startMs, int endMs, int fadeMs, int fadeOutMs, boolean loop)
            throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                VideoEncodeConfig.videoWidth, VideoEncodeConfig.videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 4194304 bits per second, with a key frame every second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 4 * 1024 * 1024);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VideoEncodeConfig.frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        output = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        output.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = new EglInputSurface(output.createInputSurface());
        inputSurface.makeCurrent();
        if (audioPath != null) {
            mediaEncoder = new MediaEncoder(audioPath, startMs, endMs, fadeMs, fadeOutMs, loop);
            mediaEncoder.muxer = muxer;
            // If prepare() returns false or skipToStartTime() returns true, the music is released
            // and the MP4 gets only the video track.
            if (!mediaEncoder.prepare() || mediaEncoder.skipToStartTime()) {
                mediaEncoder.release();
                mediaEncoder = null;
            }
        }
    }

    public boolean isReady() {
        return output != null && inputSurface != null;
    }

    @Override
    public void onSurfaceReady(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void onRenderTick() {
    }

    /**
     * Stamps the frame just drawn with its time at the configured rate, posts it to the encoder
     * and writes what the encoder has ready.
     */
    @Override
    public void onSegmentTick() {
        // The time in nanoseconds comes from the frame index: at 30 fps, frame 45 is stamped
        // 1500000000, and the first frame is 0.
        inputSurface.setPresentationTime(frameCount++ * 1000000000L / VideoEncodeConfig.frameRate);
        inputSurface.swapBuffers();
        drainVideo(false);
    }

    /**
     * Ends the video stream, then encodes the music up to the video's length.
     */
    public void finish() {
        output.signalEndOfInputStream();
        drainVideo(true);
        // The video's duration in microseconds, e.g. 90 frames at 30 fps is 3000000; it caps the
        // music.
        long videoUs = frameCount * 1000000L / VideoEncodeConfig.frameRate;
        // Stops when the music ends, when there is none, or when the muxer never started because
        // no video format arrived.
        while (mediaEncoder != null && muxerStarted && !audioDone) {
            long writtenUs = pumpAudio(videoUs);
            if (progressListener != null && videoUs > 0) progressListener.onProgress(Math.min(1f, writtenUs * 1f / videoUs));
        }
    }

    public void release() {
        try {
            if (output != null) {
                output.stop();
                output.release();
            }
            if (mediaEncoder != null) mediaEncoder.release();
            if (inputSurface != null) inputSurface.release();
            if (muxer != null) {
                // MediaMuxer.stop throws on a muxer that never started, so it is only called after
                // start.
                if (muxerStarted) muxer.stop();
                muxer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even after an exception, so a second release does nothing.
        output = null;
        mediaEncoder = null;
        inputSurface = null;
        muxer = null;
    }

    private void drainVideo(boolean endOfStream) {
        int idle = 0;
        while (true) {
            int index = output.dequeueOutputBuffer(videoInfo, 10000L);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                videoTrack = muxer.addTrack(output.getOutputFormat());
                // the music track has to be known before the muxer starts
                for (int i = 0; mediaEncoder != null && mediaEncoder.trackIndex == -1 && i < 500; i++) {
                    pumpAudio(0);
                }
                muxer.start();
                muxerStarted = true;
            } else if (index >= 0) {
                // Codec config buffers are left out because the muxer takes that data from the
                // track format; nothing is written before the muxer starts.
                if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && videoInfo.size > 0 && muxerStarted) {
                    ByteBuffer buffer = output.getOutputBuffer(index);
                    buffer.position(videoInfo.offset).limit(videoInfo.offset + videoInfo.size);
                    muxer.writeSampleData(videoTrack, buffer, videoInfo);
                }
                output.releaseOutputBuffer(index, false);
                if ((videoInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            } else if (!endOfStream || ++idle > 100) {
                return;
            }
        }
    }

    /**
     * Moves the music one step through its decoder and encoder; samples past limitUs end it.
     * Returns the time of the last sample written.
     */
    private long pumpAudio(long limitUs) {
        MediaEncoder a = mediaEncoder;
        // startTime is in milliseconds; subtracting it makes the first kept music sample's time 0.
        long startUs = a.startTime * 1000L;
        if (!audioInputDone) {
            int in = a.decoder.dequeueInputBuffer(10000L);
            if (in >= 0) {
                int size = a.extractor.readSampleData(a.decoder.getInputBuffer(in), 0);
                long time = a.extractor.getSampleTime() - startUs;
                // The decoder gets end of stream when the extractor runs out of samples, when a
                // sample passes endTime, or when it passes a positive limitUs; a limitUs of 0 sets
                // no limit.
                if (size < 0 || (a.endTime > 0 && time > (a.endTime * 1000L - startUs)) || (limitUs > 0 && time > limitUs)) {
                    a.decoder.queueInputBuffer(in, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    audioInputDone = true;
                } else {
                    a.decoder.queueInputBuffer(in, 0, size, time, 0);
                    a.extractor.advance();
                }
            }
        }
        // A held buffer is retried before a new one is dequeued.
        int out = decodedOut >= 0 ? decodedOut : a.decoder.dequeueOutputBuffer(decodedInfo, 10000L);
        decodedOut = -1;
        if (out >= 0) {
            int in = a.encoder.dequeueInputBuffer(10000L);
            if (in >= 0) {
                ByteBuffer src = a.decoder.getOutputBuffer(out);
                ByteBuffer dst = a.encoder.getInputBuffer(in);
                // Copies no more than the encoder's input buffer has room for.
                int size = Math.min(decodedInfo.size, dst.remaining());
                src.position(decodedInfo.offset).limit(decodedInfo.offset + size);
                dst.put(src);
                a.encoder.queueInputBuffer(in, 0, size, decodedInfo.presentationTimeUs,
                        decodedInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                a.decoder.releaseOutputBuffer(out, false);
            } else {
                decodedOut = out;
            }
        }
        int index = a.encoder.dequeueOutputBuffer(audioInfo, 10000L);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // Setting trackIndex is what drainVideo's priming loop waits for before starting the
            // muxer.
            a.trackIndex = muxer.addTrack(a.encoder.getOutputFormat());
        } else if (index >= 0) {
            if ((audioInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && audioInfo.size > 0 && muxerStarted) {
                ByteBuffer buffer = a.encoder.getOutputBuffer(index);
                buffer.position(audioInfo.offset).limit(audioInfo.offset + audioInfo.size);
                muxer.writeSampleData(a.trackIndex, buffer, audioInfo);
            }
            a.encoder.releaseOutputBuffer(index, false);
            audioDone = (audioInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        } else if (audioInputDone && decodedOut < 0 && index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            audioDone = true;
        }
        // The time of the last encoder output seen, so it repeats when this step produced none.
        return audioInfo.presentationTimeUs;
    }
}
