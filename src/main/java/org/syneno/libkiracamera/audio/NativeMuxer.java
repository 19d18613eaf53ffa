/*
 * Writes encoder output into an MPEG-4 file at the given path through Android's MediaMuxer, using
 * the same track counting as MuxerBase. Each encoder adds its track format before the muxer
 * starts. When the count of started encoders reaches trackCount the MediaMuxer is started, and
 * samples are passed straight to it while any track is active. The last encoderStopped stops and
 * releases it, and because the MediaMuxer field is final, one instance serves a single recording.
 */
package org.syneno.libkiracamera.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public final class NativeMuxer extends MuxerBase {

    private final MediaMuxer muxer;
    private String outputPath;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public NativeMuxer(final String inPath) throws IOException {
        outputPath = inPath;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    @Override
    public final void release() throws IOException {

        if(videoEncoder!=null)videoEncoder.release();
        if(audioEncoder!=null)audioEncoder.release();

    }

    @Override
    public final void startRecording() {

        if(videoEncoder!=null)videoEncoder.startRecording();
        if(audioEncoder!=null)audioEncoder.startRecording();

    }

    @Override
    public final boolean stop(boolean async) {

        if(videoEncoder!=null)videoEncoder.stopRecording(async);
        videoEncoder = null;

        boolean done = true;
        if(audioEncoder!=null)done = audioEncoder.stopRecording(async);
        // The audio reference is kept while its stop is not done, so a repeated stop call reaches
        // it again.
        if(done)audioEncoder = null;

        return done;

    }

    @Override
    public final synchronized boolean isStarted() {
        return started;
    }

    /**
     * Accepts one SurfaceEncoder and one MediaAudioEncoder. trackCount is recomputed, so starting
     * waits for both.
     */
    @Override
    final void addEncoder(final Encoder encoder) {
        if (encoder instanceof SurfaceEncoder) {
            if(videoEncoder!=null)
                throw new IllegalArgumentException("Video encoder already added.");
            videoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder){
            if(audioEncoder!=null)
                throw new IllegalArgumentException("Video encoder already added.");
            audioEncoder = encoder;
        }else
            throw new IllegalArgumentException("unsupported encoder");
        trackCount = (videoEncoder!=null?1:0)+(audioEncoder!=null?1:0);
    }

    @Override
    final synchronized boolean encoderStarted() {

        activeTracks++;
        if ((trackCount > 0) && (activeTracks == trackCount)) {
            // MediaMuxer needs every track added before start, so starting waits until each
            // counted encoder has called in.
            muxer.start();
            started = true;
            notifyAll();
        }
        return started;

    }

    @Override
    final synchronized boolean encoderStopped() {

        activeTracks--;
        if ((trackCount > 0) && (activeTracks <= 0)) {
            // Stop and release happen together; this MediaMuxer cannot be started again
            // afterwards.
            muxer.stop();
            muxer.release();
            started = false;
            return true;
        } else
            return false;

    }

    @Override
    final synchronized int addTrack(final MediaFormat format) {

        if (started)
            throw new IllegalStateException("muxer already started");
        // Returns the MediaMuxer's own track index, which callers pass back to writeSampleData.
        final int trackIx = muxer.addTrack(format);
        return trackIx;

    }

    @Override
    final synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples arriving before any encoder starts or after all have stopped are dropped.
        if (activeTracks > 0)
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }


    @Override
    final synchronized void encoderRemoved() {
        trackCount--;
        if ((trackCount > 0) && (activeTracks == trackCount)) {
            // Removing an encoder can complete the set of started ones, so the muxer is started
            // here too.
            muxer.start();
            started = true;
            notifyAll();
        }
    }

}
