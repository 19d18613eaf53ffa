/*
 * Decodes the audio of a file between a start and an end time into raw PCM written to a file. open
 * picks the first audio track, records its sample rate and channel count, starts a decoder and
 * seeks to the sync point at or before the start; it must succeed before decodeTo is called.
 * decodeTo feeds extractor samples in, writes decoded bytes out, drops output from before the
 * start, ends input past the end time and reports progress to the converter's listener. The
 * converter stops the loop through its running flag or release, reads sampleRate and channels
 * afterwards for the WAV header, and calls release to free the decoder and extractor.
 */
package org.cynefen.mediautils.convert;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Decodes the first audio track of a file, from a start time to an end time, into raw PCM.
 */
public final class MediaWorker {
    /**
     * Returned by decodeTo next to 0 for success and -1 for an error; MediaConverter maps them to
     * listener calls.
     */
    static final int INTERRUPTED = -2;
    static final int TIMEOUT = -3;

    /**
     * The audio decoder.
     */
    public MediaCodec media;
    /**
     * Guards stop in release, since stopping a codec that never started throws.
     */
    public boolean started;
    /**
     * Cleared by release, possibly from another thread, to end the decodeTo loop.
     */
    public volatile boolean active;
    /**
     * Defaults used when the format lacks these keys; open and an output format change overwrite
     * them.
     */
    int sampleRate = 44100;
    int channels = 2;
    private MediaExtractor extractor;
    /**
     * Microseconds; endUs is -1 when no end was given and no duration is known, which disables
     * both the end check and progress.
     */
    private long startUs, endUs;

    /**
     * An end time of 0 or less means the end of the track.
     */
    boolean open(String path, int startMs, int endMs) {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            // The format check stops the loop at the first audio track.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = extractor.getTrackFormat(i);
                }
            }
            if (format == null) {
                release();
                return false;
            }
            if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Multiplying by a long avoids int overflow: as int, any start past 2,147,483 ms
            // (about 35.8 minutes) would wrap negative.
            startUs = startMs * 1000L;
            endUs = endMs > 0 ? endMs * 1000L
                    : (format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : -1);
            media = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            media.configure(format, null, null, 0);
            media.start();
            started = true;
            // Decoding must start at a sync frame; output before startUs is then dropped in
            // decodeTo, e.g. start 5 s with a sync frame at 4.8 s decodes 0.2 s that is discarded.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure frees whatever was created and reports false.
            release();
            return false;
        }
    }

    /**
     * Returns 0 when the range is written, -1 on an error, INTERRUPTED when the converter stops
     * running and TIMEOUT when the decoder gives nothing for 100 polls.
     */
    int decodeTo(String pcmPath, MediaConverter converter) {
        active = true;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        int idlePolls = 0;
        // Creates or truncates the PCM file; try-with-resources closes it on every return path.
        try (FileOutputStream out = new FileOutputStream(pcmPath)) {
            while (true) {
                // Checked every pass, so a stop takes effect within about two 10 ms waits.
                if (!converter.running || !active) {
                    return INTERRUPTED;
                }
                if (!inputDone) {
                    int index = media.dequeueInputBuffer(10000L);
                    if (index >= 0) {
                        int size = extractor.readSampleData(media.getInputBuffer(index), 0);
                        long time = extractor.getSampleTime();
                        // Once data runs out or a sample lies past endUs, an empty end-of-stream
                        // buffer is queued and no more input is read; the decoder then drains what
                        // it holds.
                        if (size < 0 || (endUs > 0 && time > endUs)) {
                            media.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            media.queueInputBuffer(index, 0, size, time, 0);
                            extractor.advance();
                        }
                    }
                }
                int index = media.dequeueOutputBuffer(info, 10000L);
                // Updates the values the converter uses for the WAV header, since the decoder may
                // report different ones than the container.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = media.getOutputFormat();
                    if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                } else if (index >= 0) {
                    idlePolls = 0;
                    // Progress example: start 5 s, end 15 s, a buffer at 10 s gives (10-5)/(15-5)
                    // = 0.5; values past the end are capped at 1.
                    if (info.size > 0 && info.presentationTimeUs >= startUs) {
                        ByteBuffer buffer = media.getOutputBuffer(index);
                        byte[] data = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(data);
                        out.write(data);
                        if (converter.listener != null && endUs > startUs) {
                            converter.listener.onProgress(Math.min(1f, (info.presentationTimeUs - startUs) * 1f / (endUs - startUs)));
                        }
                    }
                    // Every dequeued buffer goes back to the decoder, including skipped or empty
                    // ones.
                    media.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return 0;
                    }
                } else if (++idlePolls > 100) {
                    return TIMEOUT;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Called by open on failure and by the converter; stop runs only when started, errors are
     * logged, and both objects are cleared either way.
     */
    void release() {
        active = false;
        try {
            if (media != null) {
                if (started) media.stop();
                media.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        media = null;
        started = false;
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
