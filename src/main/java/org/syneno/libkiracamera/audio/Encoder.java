package org.syneno.libkiracamera.audio;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Base of the muxer's encoders: a MediaCodec fed on its own thread, whose output goes to the
 * muxer as one track. startRecording prepares the codec and starts the clock (microseconds of
 * System.nanoTime); stopRecording ends the stream and the thread then releases the codec.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class Encoder implements Runnable {

    public static class EncoderParams {
    }

    protected final Object lock = new Object();
    protected MuxerBase muxer;
    protected MediaCodec encoder;
    protected MediaFormat encoderFormat;
    /**
     * This stays -1 until the first output format adds a track to the muxer.
     */
    protected int muxerTrackIndex = -1;
    protected boolean trackAdded;
    protected volatile boolean running;
    protected volatile boolean stopRequested;
    /** Set once the end of the stream has been queued. */
    protected volatile boolean stopped;
    protected boolean recordError;
    /** How many times recording was started; the thread waits while it is 0. */
    protected int started;
    protected long startTime;
    private Surface inputSurface;

    protected Encoder(EncoderParams params) {
    }

    protected Encoder(MuxerBase muxer, EncoderParams params, int mode) {
        this.muxer = muxer;
    }

    public void setSurface(Surface surface) {
        inputSurface = surface;
    }

    /** Joins the muxer and starts the encoder thread; returns once the thread runs. */
    protected void init() {
        muxer.addEncoder(this);
        synchronized (lock) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                // The lock is held while the thread starts, so run() can't notify before this wait
                // begins.
                lock.wait();
            } catch (InterruptedException e) {
                // When interrupted, init returns without the thread having confirmed that it runs.
                Log.e("Test", "init", e);
            }
        }
    }

    /** Creates and starts the codec; a base encoder has none of its own. */
    protected void prepare() throws IOException {
    }

    protected void startRecording() {
        synchronized (lock) {
            try {
                prepare();
            } catch (IOException e) {
                Log.e("Test", "prepare", e);
                // On failure, running, the clock and started are left as they were.
                recordError = true;
                return;
            }
            running = true;
            stopRequested = false;
            // The start time uses the same microsecond clock as the frame timestamps.
            startTime = getPresentationTime();
            started++;
            lock.notifyAll();
        }
    }

    /** Asks the thread to end the stream; the request being made, returns true. */
    public boolean stopRecording(boolean stopNow) {
        synchronized (lock) {
            stopRequested = true;
            lock.notifyAll();
        }
        return true;
    }

    /** Waits for the stop request, then ends the stream and releases the codec. */
    @Override
    public void run() {
        synchronized (lock) {
            // This is cleared on entry, so only a stop asked for after the thread has started ends
            // it.
            stopRequested = false;
            // This lets init() out of its wait.
            lock.notify();
            while (!stopRequested) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt ends the wait the same way a stop does.
                    break;
                }
            }
        }
        // Without a codec there is no stream to end, but release still runs.
        if (encoder != null) {
            writeFrame(null, 0, getPresentationTime());
            stopEncoder();
        }
        release();
        synchronized (lock) {
            running = false;
        }
    }

    protected long getPresentationTime() {
        // Timestamps are in microseconds, as MediaCodec takes them. nanoTime has no fixed origin,
        // so only differences mean anything.
        return System.nanoTime() / 1000;
    }

    /** Queues length bytes of buffer at pts; no buffer or no bytes queues the end of the stream. */
    protected void writeFrame(ByteBuffer buffer, int length, long pts) {
        // getInputBuffer(index) needs API 21, so the array form serves the JELLY_BEAN_MR2 target.
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        // This retries every 10 ms while running. Once running is false, the frame is dropped
        // without notice.
        while (running) {
            int index = encoder.dequeueInputBuffer(10000);
            if (index < 0) {
                continue;
            }
            ByteBuffer input = inputBuffers[index];
            input.clear();
            if (buffer != null) {
                // put copies from the buffer's position to its limit and advances it. It throws if
                // that is more than the input buffer holds.
                input.put(buffer);
            }
            if (length <= 0) {
                // This is set before queueing, so drainEncoder keeps polling until the end of the
                // stream comes out.
                stopped = true;
                encoder.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                encoder.queueInputBuffer(index, 0, length, pts, 0);
            }
            return;
        }
    }

    /**
     * Hands the encoded output to the muxer. The first format adds the track and waits for the
     * muxer to start; before the end of the stream it gives up after a few empty polls.
     */
    protected void drainEncoder() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        ByteBuffer[] outputs = encoder.getOutputBuffers();
        // Empty polls are counted for the whole call and never reset. Before the end is queued,
        // the sixth one returns, after about 60 ms.
        int idle = 0;
        while (running) {
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!stopped && ++idle > 5) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputs = encoder.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                encoderFormat = encoder.getOutputFormat();
                muxerTrackIndex = muxer.addTrack(encoderFormat);
                trackAdded = true;
                if (!muxer.encoderStarted()) {
                    // The muxer is locked because waiting on it needs its monitor. It is checked
                    // again every 100 ms.
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data goes into the track format, not the samples, so it is not
                    // written.
                    info.size = 0;
                }
                // Samples that come before the track is added are dropped.
                if (info.size > 0 && trackAdded) {
                    muxer.writeSampleData(muxerTrackIndex, outputs[index], info);
                }
                // Every dequeued buffer is given back, whether written or not, so the codec does
                // not run out of buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Drains the rest of the stream once its end has been queued. */
    protected void stopEncoder() {
        // Set again so that the drain waits for the end of the stream instead of giving up after
        // empty polls.
        stopped = true;
        drainEncoder();
    }

    /** Stops and frees the codec, and tells the muxer that this track has stopped. */
    protected void release() {
        if (encoder != null) {
            try {
                // Errors are logged, and the codec reference is cleared either way.
                encoder.stop();
                encoder.release();
            } catch (Exception e) {
                Log.e("Test", "release", e);
            }
            encoder = null;
        }
        // Only an encoder that added a track tells the muxer it stopped, and only once.
        if (trackAdded) {
            trackAdded = false;
            muxer.encoderStopped();
        }
    }
}
