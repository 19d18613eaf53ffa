/*
 * Counts the encoders feeding a recording and raises a started flag once all of them report
 * running, without writing any container. addEncoder recomputes trackCount; each encoder then
 * calls addTrack with its format, encoderStarted when running, writeSampleData per output buffer
 * and encoderStopped at the end. addTrack leaves the format's codec config buffers and their
 * joined bytes in the static CodecConfig holder that the sample methods read. The counter methods
 * are synchronized, so changes to started and the notifyAll call share one monitor.
 */
package org.syneno.libkiracamera.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MuxerBase {

    protected Encoder videoEncoder;
    protected Encoder audioEncoder;
    /**
     * True until writeSampleData first meets codec config bytes while a track is active;
     * appendHeader reads it but never clears it.
     */
    private boolean headerPending=true;
    /**
     * Started encoders minus stopped ones; sample data is only handled while this is positive.
     */
    protected int activeTracks = 0;
    protected int trackCount = 0;
    protected boolean started = false;

    public void release() throws IOException {
        if(videoEncoder!=null)videoEncoder.release();
        if(audioEncoder!=null)audioEncoder.release();
    }

    public void startRecording() {
        Log.i("Test", "----------------muxer startRecording-------------------");
        if(videoEncoder!=null){
            videoEncoder.startRecording();
        }


        if(audioEncoder!=null){
            Log.i("Test", "----------------audio startRecording-------------------");
            audioEncoder.startRecording();
        }
    }

    public boolean stop(boolean async) {
        boolean done = true;
        if(videoEncoder!=null){
            videoEncoder.stopRecording(async);
        }
        videoEncoder = null;

        if(audioEncoder!=null)done = audioEncoder.stopRecording(async);
        // The audio reference is dropped only when its stop reports done, so a false result leaves
        // it for a later stop call to reach.
        if (done) {
            audioEncoder = null;

            if(videoEncoder!=null){
                videoEncoder.stopRecording(true);
            }
            videoEncoder = null;

            if(audioEncoder!=null)audioEncoder.stopRecording(true);
            audioEncoder = null;
        }

        return done;
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /**
     * Only a SurfaceEncoder is accepted here; any other encoder type throws.
     */
    void addEncoder(final Encoder encoder) {
        if (encoder instanceof SurfaceEncoder) {
            if (videoEncoder != null)
                throw new IllegalArgumentException("Video encoder already added.");
            videoEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        trackCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    synchronized boolean encoderStarted() {

        activeTracks++;
        // With trackCount 2 the first call leaves activeTracks at 1 and returns false; the second
        // reaches 2, sets started and wakes threads waiting on this object.
        if ((trackCount > 0) && (activeTracks == trackCount)) {
            started = true;
            notifyAll();
        }

        return started;
    }

    synchronized boolean encoderStopped() {

        activeTracks--;
        // The <= test means every call made once the count is at zero or below returns true.
        if ((trackCount > 0) && (activeTracks <= 0)) {

            started = false;

            return true;
        } else
            return false;
    }

    synchronized int addTrack(MediaFormat format) {
        if (started)
            throw new IllegalStateException("muxer already started");
        // Every format gets index 0, as no container tracks exist here.
        final int trackIx = 0;

        ByteBuffer csd0,csd1;
        csd0 = format.getByteBuffer("csd-0");
        csd1 = format.getByteBuffer("csd-1");
        CodecConfigs.CodecConfig.csd0 = csd0;
        CodecConfigs.CodecConfig.csd1 = csd1;

        // csd-0 and csd-1 must both be present; for example, 20 and 8 remaining bytes give a
        // 28-byte array with csd-1 starting at offset 20. The get calls advance both buffers'
        // positions.
        int len1=csd0.remaining();
        int len2=csd1.remaining();
        byte[] dst=new byte[len1+len2];
        csd0.get(dst,0,len1);
        csd1.get(dst,0+len1,len2);
        CodecConfigs.CodecConfig.csdBytes = dst;
        return trackIx;
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        if (activeTracks > 0)
        {
            // Copies the remaining bytes out, moving byteBuf's position to its limit; trackIndex
            // and bufferInfo are not read.
            final int len = byteBuf.remaining();
            byte[] byta = new byte[len];
            byteBuf.get(byta,0,len);
            // Builds the first sample with the codec config in front; the result is not written anywhere here.
            if(CodecConfigs.CodecConfig.csdBytes!=null && headerPending)
            {
                headerPending = false;
                int csdLen = CodecConfigs.CodecConfig.csdBytes.length;


                byte[] dst = new byte[len + csdLen];
                System.arraycopy(CodecConfigs.CodecConfig.csdBytes, 0, dst, 0, csdLen);
                System.arraycopy(byta, 0, dst, csdLen, byta.length);
            }
        }
    }


    final synchronized void appendHeader(byte[] byta)
    {
        if (activeTracks > 0)
        {
            if(CodecConfigs.CodecConfig.csdBytes!=null && headerPending){

                int csdLen = CodecConfigs.CodecConfig.csdBytes.length;

                int len = byta.length;
                byte[] dst = new byte[len+csdLen];
                System.arraycopy(CodecConfigs.CodecConfig.csdBytes, 0, dst, 0, csdLen);
                System.arraycopy(byta,0,dst,csdLen,byta.length);


            }
        }

    }

    synchronized void encoderRemoved() {
        trackCount--;
        // Removing an encoder can complete the started set: 2 tracks with 1 active become 1 and 1,
        // which sets started.
        if ((trackCount > 0) && (activeTracks == trackCount)) {
            started = true;
            notifyAll();
        }
    }
}
