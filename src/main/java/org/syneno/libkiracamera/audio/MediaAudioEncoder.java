/*
 * Produces the AAC audio track for a shared muxer from one of two sources. With no audio file name
 * set, a high-priority thread reads 16-bit mono PCM from the microphone at 44.1 kHz and hands each
 * chunk to the inherited writeFrame and drainEncoder path. With a file name set, prepare also
 * opens a MediaExtractor, a decoder and an AudioTrack, and run pulls compressed samples, decodes
 * them, re-encodes the PCM with timestamps shifted onto startTime, and writes the result to the
 * muxer itself. Both modes share the base class lock and the running, stopRequested and started
 * flags. prepare must create the encoder (and, for files, the decoder) before recording starts,
 * and stopRecording sets stopTime or stopRequested to end the work.
 */
package org.syneno.libkiracamera.audio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaCrypto;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(18)
public final class MediaAudioEncoder extends Encoder {
    /**
     * Audio sources tried in order when creating the AudioRecord; only source 1, the microphone,
     * is listed, so if it fails to initialise, capture is abandoned.
     */
    private static final int[] audioSources = {1};

    public interface Callback {
    }

    /**
     * Format of the extracted audio track chosen in initAudioDecoder; the decoder is configured
     * with it, and its sample rate and channel count size the AudioTrack.
     */
    private MediaFormat trackFormat;
    private AudioThread recordThread = null;
    public Callback callback = null;
    /**
     * Selects the mode: null means microphone capture, otherwise a path (or an asset name when
     * fromAssets is true) whose audio is transcoded. It must be set before prepare runs, because
     * prepare picks the encoder format from it.
     */
    public String audioFileName = null;
    /**
     * When true, audioFileName is opened through the asset manager of context, which must then be
     * non-null.
     */
    private boolean fromAssets = false;
    private Context context = null;
    private MediaExtractor extractor = null;
    private MediaCodec decoder = null;
    private AudioTrack audioTrack = null;
    /**
     * Gates the detailed per-buffer logs in run and initAudioDecoder; errors and a few milestones
     * are logged regardless.
     */
    private boolean verbose = false;
    /**
     * Stop point in milliseconds relative to startTime, set by stopRecording; -1 means no limit,
     * so run transcodes until the extractor runs out of samples.
     */
    int stopTime = -1;
    /**
     * Set in the finally block of run once the encoder and decoder resources have been released,
     * whether the loop ended normally or by exception.
     */
    public boolean finished = false;

    // Records microphone input and feeds it to the encoder.
    final class AudioThread extends Thread {
        /**
         * Private, so only startRecording creates the thread, and only in microphone mode.
         */
        private AudioThread() {
        }

        @Override
        public final void run() {
            // -19 is THREAD_PRIORITY_URGENT_AUDIO, keeping reads frequent enough that the
            // recorder's buffer is drained in time.
            android.os.Process.setThreadPriority(-19);
            try {
                // Arguments are 44100 Hz, CHANNEL_IN_MONO (16) and ENCODING_PCM_16BIT (2). The
                // buffer is at least 25600 bytes; a larger minimum is rounded up to whole KiB plus
                // one and then doubled, e.g. a minimum of 30000 gives (29 + 1) * 1024 * 2 = 61440.
                // A negative error result from getMinBufferSize falls below 25600 and so leaves
                // the default.
                int minBufferSize = AudioRecord.getMinBufferSize(44100, 16, 2);
                int bufferSize = 25600;
                if (25600 < minBufferSize) {
                    bufferSize = (minBufferSize / 1024 + 1) * 1024 * 2;
                }
                int readErrors = 0;
                AudioRecord audioRecord = null;
                for (int source : audioSources) {
                    try {
                        AudioRecord candidate = new AudioRecord(source, 44100, 16, 2, bufferSize);
                        // State 1 is STATE_INITIALIZED; an instance that did not initialise is
                        // treated as unavailable so the loop tries the next source, and after the
                        // last one audioRecord stays null.
                        if (candidate.getState() != 1) {
                            candidate = null;
                        }
                        audioRecord = candidate;
                    } catch (Exception e) {
                        audioRecord = null;
                    }
                    if (audioRecord != null) {
                        break;
                    }
                }
                if (audioRecord == null) {
                    Log.e("Test", "failed to initialize AudioRecord");
                } else {
                    try {
                        // running may already be false by the time the thread gets here; then
                        // recording never starts, but the recorder is still released by the outer
                        // finally.
                        if (running) {
                            Log.v("Test", "AudioThread:start audio recording");
                            // Each read fills at most 1024 bytes, i.e. 512 mono 16-bit samples,
                            // about 11.6 ms at 44.1 kHz.
                            ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
                            audioRecord.startRecording();
                            try {
                                while (running && !stopRequested && !stopped) {
                                    buffer.clear();
                                    int read = audioRecord.read(buffer, 1024);
                                    if (read > 0) {
                                        // Reading into a ByteBuffer leaves its position unchanged,
                                        // so position then flip expose exactly bytes 0..read to
                                        // writeFrame.
                                        buffer.position(read);
                                        buffer.flip();
                                        // Each chunk is stamped with getPresentationTime at
                                        // hand-off and drained at once, so encoded output reaches
                                        // the muxer while capture continues.
                                        writeFrame(buffer, read, getPresentationTime());
                                        drainEncoder();
                                        continue;
                                    }
                                    // give up after three failed reads
                                    if (++readErrors >= 3) {
                                        Log.e("Test", "audio recorder error..");
                                        // The counter is never reset after a good read, so three
                                        // failures in total, not only in a row, end the loop; the
                                        // failure is flagged in the inherited recordError field.
                                        recordError = true;
                                        break;
                                    }
                                }
                                // A final drain after the loop collects encoded output for frames
                                // queued just before the stop.
                                drainEncoder();
                            } finally {
                                // The nested finally blocks make stop run before release even if
                                // writeFrame or drainEncoder throws; the exception is then logged
                                // by the outer catch.
                                audioRecord.stop();
                            }
                        }
                    } finally {
                        audioRecord.release();
                    }
                }
            } catch (Exception e) {
                Log.e("Test", "AudioThread#run", e);
            }
            Log.v("Test", "AudioThread:finished");
        }
    }

    /**
     * The mode is not fixed here: prepare, startRecording, run and stopRecording each read
     * audioFileName when they execute.
     */
    public MediaAudioEncoder(MuxerBase muxerBase, Encoder.EncoderParams encoderParams, int mode) {
        super(muxerBase, encoderParams, mode);
        init();
    }

    @Override
    protected final void prepare() throws IOException {
        Log.v("Test", "prepare:");
        // Reset on each preparation so the first output format change of the new encoder adds a
        // fresh muxer track.
        this.muxerTrackIndex = -1;
        this.stopped = false;
        this.trackAdded = false;
        Log.v("Test", "selectAudioCodec:");
        // Scans the codec list for any encoder advertising AAC (audio/mp4a-latm), logging every
        // supported type on the way; the labelled break leaves both loops at the first match. Only
        // its existence matters, since the encoder itself is then created by type.
        MediaCodecInfo mediaCodecInfo = null;
        int codecCount = MediaCodecList.getCodecCount();
        int codecIndex = 0;
        search:
        while (true) {
            if (codecIndex >= codecCount) {
                break;
            }
            MediaCodecInfo codecInfoAt = MediaCodecList.getCodecInfoAt(codecIndex);
            if (codecInfoAt.isEncoder()) {
                String[] supportedTypes = codecInfoAt.getSupportedTypes();
                for (int typeIndex = 0; typeIndex < supportedTypes.length; typeIndex++) {
                    Log.i("Test", "supportedType:" + codecInfoAt.getName() + ",MIME=" + supportedTypes[typeIndex]);
                    if (supportedTypes[typeIndex].equalsIgnoreCase("audio/mp4a-latm")) {
                        mediaCodecInfo = codecInfoAt;
                        break search;
                    }
                }
            }
            codecIndex++;
        }
        if (mediaCodecInfo == null) {
            Log.e("Test", "Unable to find an appropriate codec for audio/mp4a-latm");
            // Without an AAC encoder, prepare returns with no encoder configured and no decoder
            // opened.
            return;
        }
        Log.i("Test", "selected codec: " + mediaCodecInfo.getName());
        String str = this.audioFileName;
        if (str == null) {
            // Microphone mode: mono 44.1 kHz AAC-LC (profile 2) at 64 kbit/s, matching the
            // single-channel PCM that AudioThread captures.
            this.encoderFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            this.encoderFormat.setInteger("aac-profile", 2);
            this.encoderFormat.setInteger("bitrate", 64000);
            this.encoderFormat.setInteger("channel-count", 1);
        } else {
            // File mode: stereo AAC-LC at 96 kbit/s, with max-input-size 8192 bytes for each
            // encoder input buffer that decoded PCM is copied into.
            this.encoderFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
            this.encoderFormat.setInteger("aac-profile", 2);
            this.encoderFormat.setInteger("bitrate", 96000);
            this.encoderFormat.setInteger("max-input-size", 8192);
        }
        Log.i("Test", "format: " + this.encoderFormat);
        this.encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        // Flag 1 is CONFIGURE_FLAG_ENCODE; no surface or crypto is used for audio.
        this.encoder.configure(this.encoderFormat, (Surface) null, (MediaCrypto) null, 1);
        this.encoder.start();
        Log.i("Test", "prepare finishing");
        // The decoder chain is built only after the encoder has started, so run finds both codecs
        // ready.
        if (str != null) {
            initAudioDecoder();
        }
    }

    @Override
    protected final void startRecording() {
        Log.i("Test", "------------------startRecording--------------");
        super.startRecording();
        // In file mode run does the work, so no capture thread is made; the null check keeps a
        // second call from starting a second recorder.
        if (this.audioFileName == null && this.recordThread == null) {
            this.recordThread = new AudioThread();
            this.recordThread.start();
        }
    }

    @Override
    protected final void release() {
        // Dropping the reference lets a later startRecording create a new capture thread; it does
        // not stop a running one, which exits on the running, stopRequested and stopped flags.
        this.recordThread = null;
        super.release();
        // Decoder, extractor and playback resources are freed after the base class release;
        // releaseAudioDecoder skips any that are already null.
        releaseAudioDecoder();
    }

    /**
     * Opens the source, selects its first audio track, and starts a decoder for it plus a
     * streaming AudioTrack at its sample rate. Returns true on success; on a thrown failure it
     * releases whatever was created and returns false, while a missing file or unreadable asset
     * returns false directly without that cleanup.
     */
    private boolean initAudioDecoder() {
        try {
            if (this.audioFileName == null) {
                throw new Exception("MediaAudioEncoder audioFileName is null !!!");
            }
            // Requires the muxer so that run has somewhere to write; checking it here makes a
            // misordered setup fail before any codec is created.
            if (this.muxer == null) {
                throw new Exception("MediaAudioEncoder Not set mMuxer !!!");
            }
            if (this.fromAssets) {
                AssetManager assets = this.context.getAssets();
                try {
                    AssetFileDescriptor openFd = assets.openFd(this.audioFileName);
                    this.extractor = new MediaExtractor();
                    // An asset is a region inside a larger file, so the extractor reads it by
                    // descriptor with the asset's start offset and length rather than by path.
                    this.extractor.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            } else {
                if (!new File(this.audioFileName).exists()) {
                    return false;
                }
                this.extractor = new MediaExtractor();
                this.extractor.setDataSource(this.audioFileName);
            }
            if (this.extractor.getTrackCount() <= 0) {
                throw new Exception("MediaAudioEncoder No Audio Track !!!");
            }
            // Keeps the first track whose MIME starts with "audio" and selects only that one;
            // trackFormat is cleared for non-audio tracks, so with no audio track it ends null and
            // the mime lookup below throws into the cleanup path.
            for (int i = 0; i < this.extractor.getTrackCount(); i++) {
                this.trackFormat = this.extractor.getTrackFormat(i);
                if (this.trackFormat.getString("mime").startsWith("audio")) {
                    this.extractor.selectTrack(i);
                    break;
                }
                this.trackFormat = null;
            }
            String mime = this.trackFormat.getString("mime");
            Log.i("Test", "Audio Decoder MediaMime : ".concat(String.valueOf(mime)));
            Log.i("Test", "--------------------InitAudioDecoder---------------------");
            this.decoder = MediaCodec.createDecoderByType(mime);
            if (this.decoder == null) {
                throw new Exception("MediaAudioEncoder Create Audio Decoder Failure !!!");
            }
            this.decoder.configure(this.trackFormat, (Surface) null, (MediaCrypto) null, 0);
            this.decoder.start();
            Log.i("Test", "--------------------StartAudioDecoder---------------------");
            if (this.decoder != null) {
                int integer = this.trackFormat.getInteger("sample-rate");
                // mono or stereo output channel mask
                int channelConfig = this.trackFormat.getInteger("channel-count") == 1 ? 4 : 12;
                // 16-bit PCM (2) with twice the minimum buffer; the AudioTrack arguments 3 and 1
                // are STREAM_MUSIC and MODE_STREAM.
                int minBufferSize = AudioTrack.getMinBufferSize(integer, channelConfig, 2);
                this.audioTrack = new AudioTrack(3, integer, channelConfig, 2, minBufferSize * 2, 1);
                this.audioTrack.play();
            }
            return true;
        } catch (Exception e2) {
            e2.printStackTrace();
            // Cleanup order is extractor, then decoder (stopped before release), then AudioTrack,
            // each field nulled so releaseAudioDecoder later skips it.
            MediaExtractor mediaExtractor = this.extractor;
            if (mediaExtractor != null) {
                mediaExtractor.release();
                this.extractor = null;
            }
            MediaCodec mediaCodec = this.decoder;
            if (mediaCodec != null) {
                mediaCodec.stop();
                this.decoder.release();
                this.decoder = null;
            }
            AudioTrack audioTrack2 = this.audioTrack;
            if (audioTrack2 != null) {
                audioTrack2.stop();
                this.audioTrack.release();
                this.audioTrack = null;
            }
            return false;
        }
    }

    /**
     * Each resource is stopped and released only if present, and its field is nulled, so the
     * second of the two calls made at the end of run finds nothing left to free.
     */
    private void releaseAudioDecoder() {
        try {
            if (this.audioTrack != null) {
                this.audioTrack.stop();
                this.audioTrack.release();
                this.audioTrack = null;
            }
            if (this.extractor != null) {
                this.extractor.release();
                this.extractor = null;
            }
            if (this.decoder != null) {
                this.decoder.stop();
                this.decoder.release();
                this.decoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decodes the audio file and re-encodes it into the muxer.
    @Override
    public final void run() {
        Log.i("Test", "------------------audio thread run --------------");
        // Microphone mode uses the base class loop unchanged.
        if (this.audioFileName == null) {
            super.run();
            return;
        }
        // Clearing stopRequested and notifying wakes one thread waiting on lock; this thread then
        // waits on the same lock if started is still 0. Only one wait is made, so any notify on
        // lock releases it.
        synchronized (this.lock) {
            this.stopRequested = false;
            this.lock.notify();
            if (this.started == 0) {
                try {
                    Log.i("Test", "------------------wait for start audio--------------");
                    this.lock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.i("Test", "------------------startProcessAudio--------------");
        // Rewinds to the start (mode 0 is SEEK_TO_PREVIOUS_SYNC) so each run transcodes from the
        // beginning.
        this.extractor.seekTo(0, 0);
        // Uses the array-based buffer API; the output arrays are refreshed whenever a codec
        // reports that its output buffers changed.
        ByteBuffer[] inputBuffers = this.decoder.getInputBuffers();
        ByteBuffer[] outputBuffers = this.decoder.getOutputBuffers();
        ByteBuffer[] encoderInputBuffers = this.encoder.getInputBuffers();
        ByteBuffer[] encoderOutputBuffers = this.encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
        // Index of a decoded buffer still held because the encoder had no free input; -1 means
        // none. While it is set, neither extraction nor decoder output dequeue happens, so
        // bufferInfo keeps describing that held buffer until it is copied.
        int pendingOutputIndex = -1;
        boolean decoderEosQueued = false;
        boolean encoderDone = false;
        boolean extractorDone = false;
        boolean decoderDone = false;
        int extractedCount = 0;
        // Presentation time of the first decoded buffer, used to rebase later timestamps to zero;
        // -1 until one arrives.
        long firstSampleTime = -1;
        try {
            int encodedCount = 0;
            int writtenCount = 0;
            int decodedCount = 0;
            mainLoop:
            while (!encoderDone && !this.stopRequested && this.running) {
                int stopTimeMs = this.stopTime;
                // Step one is skipped after end of stream has been queued, or while a decoded
                // buffer waits, so decoder output does not pile up beyond what the encoder takes.
                if (!extractorDone && !decoderDone && pendingOutputIndex == -1) {
                    int dequeueInputBuffer = this.decoder.dequeueInputBuffer(10000);
                    if (dequeueInputBuffer == -1) {
                        if (this.verbose) {
                            Log.i("Test", "MediaAudioEncoder no audio decoder input buffer");
                        }
                    } else if (dequeueInputBuffer >= 0) {
                        ByteBuffer byteBuffer = inputBuffers[dequeueInputBuffer];
                        int readSampleData = this.extractor.readSampleData(byteBuffer, 0);
                        long sampleTime = this.extractor.getSampleTime();
                        if (this.verbose) {
                            Log.i("Test", "MediaAudioEncoder audio extractor: returned buffer for time:" + sampleTime + "  size:" + readSampleData);
                        }
                        // stopTime is in milliseconds and sample times in microseconds, e.g.
                        // stopTime 2500 ends extraction at the first sample at or past 2,500,000
                        // us. An empty buffer with flag 4 (BUFFER_FLAG_END_OF_STREAM) is queued
                        // once, and the sample just read is dropped.
                        if (stopTimeMs != -1 && sampleTime >= stopTimeMs * 1000) {
                            if (!decoderEosQueued) {
                                this.decoder.queueInputBuffer(dequeueInputBuffer, 0, 0, 0, 4);
                                extractedCount++;
                                decoderEosQueued = true;
                            }
                            extractorDone = true;
                        } else {
                            if (readSampleData >= 0) {
                                this.decoder.queueInputBuffer(dequeueInputBuffer, 0, readSampleData, sampleTime, this.extractor.getSampleFlags());
                                this.extractor.advance();
                            }
                            // When readSampleData returns a negative size there are no more
                            // samples, so end of stream is queued to make the decoder flush its
                            // output.
                            extractorDone = readSampleData < 0;
                            if (extractorDone) {
                                if (this.verbose) {
                                    Log.i("Test", "audio extractor: EOS");
                                }
                                this.decoder.queueInputBuffer(dequeueInputBuffer, 0, 0, 0, 4);
                            }
                            extractedCount++;
                            if (this.verbose) {
                                Log.i("Test", "audioExtractedFrameCount : ".concat(String.valueOf(extractedCount)));
                            }
                        }
                    }
                }
                int dequeueOutputBuffer;
                if (!decoderDone && pendingOutputIndex == -1) {
                    // -1, -3 and -2 are INFO_TRY_AGAIN_LATER, INFO_OUTPUT_BUFFERS_CHANGED and
                    // INFO_OUTPUT_FORMAT_CHANGED; each of them, like a codec config buffer (flag
                    // 2), leaves nothing to pass on, so the index falls back to
                    // pendingOutputIndex, which is -1 in this branch.
                    dequeueOutputBuffer = this.decoder.dequeueOutputBuffer(bufferInfo, 10000);
                    if (dequeueOutputBuffer == -1) {
                        if (this.verbose) {
                            Log.i("Test", "no audio decoder output buffer");
                        }
                        dequeueOutputBuffer = pendingOutputIndex;
                    } else if (dequeueOutputBuffer == -3) {
                        if (this.verbose) {
                            Log.i("Test", "audio decoder: output buffers changed");
                        }
                        outputBuffers = this.decoder.getOutputBuffers();
                        dequeueOutputBuffer = pendingOutputIndex;
                    } else if (dequeueOutputBuffer == -2) {
                        MediaFormat outputFormat = this.decoder.getOutputFormat();
                        if (this.verbose) {
                            Log.i("Test", "audio decoder: output format changed: ".concat(String.valueOf(outputFormat)));
                        }
                        dequeueOutputBuffer = pendingOutputIndex;
                    } else if ((bufferInfo.flags & 2) != 0) {
                        if (this.verbose) {
                            Log.i("Test", "audio decoder: codec config buffer ------------------------");
                        }
                        // Codec-specific data from the decoder is not PCM, so it is returned
                        // without reaching the encoder.
                        this.decoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                        dequeueOutputBuffer = pendingOutputIndex;
                    }
                } else {
                    dequeueOutputBuffer = pendingOutputIndex;
                }
                if (dequeueOutputBuffer != -1) {
                    // Step two copies the decoded PCM into a free encoder input buffer; if none
                    // frees up within 10 ms, the decoded buffer is kept in pendingOutputIndex and
                    // retried on the next pass.
                    int dequeueInputBuffer2 = this.encoder.dequeueInputBuffer(10000);
                    if (dequeueInputBuffer2 != -1) {
                        ByteBuffer inputBuffer = encoderInputBuffers[dequeueInputBuffer2];
                        int size = bufferInfo.size;
                        long presentationTimeUs = bufferInfo.presentationTimeUs;
                        if (size >= 0) {
                            // A duplicate has its own position and limit, so the decoder's buffer
                            // is read over offset..offset+size without changing its state.
                            ByteBuffer duplicate = outputBuffers[dequeueOutputBuffer].duplicate();
                            duplicate.position(bufferInfo.offset);
                            duplicate.limit(bufferInfo.offset + size);
                            inputBuffer.position(0);
                            inputBuffer.put(duplicate);
                            if (firstSampleTime == -1) {
                                firstSampleTime = presentationTimeUs;
                            }
                            // Timestamps are rebased to the first decoded buffer and shifted by
                            // startTime; e.g. first 23,219 us, current 46,439 us and startTime
                            // 5,000,000 give 5,023,220. Decoder flags pass through, so its
                            // end-of-stream flag reaches the encoder on the same buffer.
                            long relativeTime = (presentationTimeUs - firstSampleTime) + 0;
                            this.encoder.queueInputBuffer(dequeueInputBuffer2, 0, size, relativeTime + this.startTime, bufferInfo.flags);
                            Log.i("Test", "AUDIO writeSampleData : " + (relativeTime + this.startTime));
                        } else if (this.verbose) {
                            Log.i("Test", "---------audio decoder size :" + size + "   ----------");
                        }
                        this.decoder.releaseOutputBuffer(dequeueOutputBuffer, false);
                        // End of stream from the decoder stops step two; the encoder then keeps
                        // draining until it reports its own end of stream.
                        if ((bufferInfo.flags & 4) != 0) {
                            if (this.verbose) {
                                Log.i("Test", "audio decoder: EOS");
                            }
                            decoderDone = true;
                        }
                        decodedCount++;
                        if (this.verbose) {
                            Log.i("Test", "xx  audioDecodedFrameCount : ".concat(String.valueOf(decodedCount)));
                        }
                        // Cleared once the buffer is returned, so step one and the decoder dequeue
                        // resume.
                        pendingOutputIndex = -1;
                    } else {
                        if (this.verbose) {
                            Log.i("Test", "no audio encoder input buffer");
                        }
                        // keep the decoded buffer until the encoder has room
                        pendingOutputIndex = dequeueOutputBuffer;
                    }
                } else {
                    pendingOutputIndex = dequeueOutputBuffer;
                }
                if (!encoderDone && !this.stopRequested) {
                    // Step three drains one encoder output; the status codes mean the same as for
                    // the decoder above.
                    int encoderOutputIndex = this.encoder.dequeueOutputBuffer(bufferInfo2, 10000);
                    if (encoderOutputIndex == -1) {
                        if (this.verbose) {
                            Log.i("Test", "no audio encoder output buffer ------------------------");
                        }
                    } else if (encoderOutputIndex == -3) {
                        if (this.verbose) {
                            Log.i("Test", "audio encoder: output buffers changed -----------");
                        }
                        encoderOutputBuffers = this.encoder.getOutputBuffers();
                    } else if (encoderOutputIndex == -2) {
                        if (this.verbose) {
                            Log.i("Test", "audio encoder: output format changed -----------");
                        }
                        if (this.muxerTrackIndex >= 0 && this.verbose) {
                            Log.i("Test", "audio encoder changed its output format again?");
                        }
                        this.encoder.getOutputFormat();
                        if (this.muxer == null) {
                            throw new Exception("MeidaMuxer is null!!!");
                        }
                        // The first output format change registers the encoder's actual output
                        // format as a muxer track, once per prepare because of trackAdded.
                        if (!this.trackAdded && this.muxer != null) {
                            this.encoderFormat = this.encoder.getOutputFormat();
                            this.muxerTrackIndex = this.muxer.addTrack(this.encoderFormat);
                            this.trackAdded = true;
                            // When encoderStarted reports false, this thread polls the muxer
                            // monitor every 100 ms until isStarted, then waits on lock for a
                            // notify, such as the notifyAll in stopRecording. An interrupt during
                            // the poll leaves the main loop entirely.
                            if (!this.muxer.encoderStarted()) {
                                MuxerBase muxerBase = this.muxer;
                                synchronized (muxerBase) {
                                    while (!this.muxer.isStarted()) {
                                        try {
                                            Log.i("Test", "------------------audio muxer wait--------------");
                                            this.muxer.wait(100);
                                            Log.i("Test", "------------------audio muxer wait notify--------------");
                                        } catch (InterruptedException e) {
                                            break mainLoop;
                                        }
                                    }
                                }
                                synchronized (this.lock) {
                                    try {
                                        Log.i("Test", "------------------audio wait video finish--------------");
                                        this.lock.wait();
                                        Log.i("Test", "------------------audio wait video finish notify--------------");
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        encodedCount++;
                        if (this.verbose) {
                            Log.i("Test", "audioEncodedFrameCount : ".concat(String.valueOf(encodedCount)));
                        }
                        ByteBuffer outputBuffer = encoderOutputBuffers[encoderOutputIndex];
                        // Codec config output goes to the muxer only through the format given to
                        // addTrack, so zeroing its size keeps it out of the sample data while the
                        // buffer is still released.
                        if ((bufferInfo2.flags & 2) != 0) {
                            bufferInfo2.size = 0;
                        }
                        // Flags are saved before the write because the branch below may overwrite
                        // them.
                        int encoderFlags = bufferInfo2.flags;
                        if (bufferInfo2.size > 0) {
                            writtenCount++;
                            // Once the decoder has ended, every remaining written sample carries
                            // flag 4 to the muxer.
                            if (decoderDone) {
                                bufferInfo2.flags = 4;
                            }
                            this.muxer.writeSampleData(this.muxerTrackIndex, outputBuffer, bufferInfo2);
                            Log.i("Test", "AUDIO writeSampleData 3 : " + bufferInfo2.presentationTimeUs);
                            if (this.verbose) {
                                Log.i("Test", "mMuxer frame 222: ".concat(String.valueOf(writtenCount)));
                            }
                        }
                        this.encoder.releaseOutputBuffer(encoderOutputIndex, false);
                        // The saved flags are checked, so end of stream is seen even on an empty
                        // final buffer.
                        if ((encoderFlags & 4) != 0) {
                            if (this.verbose) {
                                Log.i("Test", "audio encoder: EOS");
                            }
                            encoderDone = true;
                        }
                    }
                }
            }
            if (this.verbose) {
                Log.i("Test", "encoded and decoded audio frame counts should match. decoded:" + decodedCount + " encoded:" + encodedCount);
            }
            if (this.verbose) {
                Log.i("Test", "decoded frame count should be less than extracted frame coun. decoded:" + decodedCount + " extracted:" + extractedCount);
            }
            if (this.verbose) {
                Log.i("Test", "no audio frame should be pending ".concat(String.valueOf(pendingOutputIndex)));
            }
            // A stop request that ended the loop early finishes through the base class path: a
            // null frame stamped at startTime + stopTime, then stopEncoder.
            if (this.stopRequested && !encoderDone) {
                Log.i("Test", "-------------------stop recording audio-----------------------");
                writeFrame(null, 0, this.startTime + this.stopTime);
                stopEncoder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after errors too; release already calls releaseAudioDecoder, so the second call
            // finds the fields null.
            release();
            releaseAudioDecoder();
            this.finished = true;
        }
        Callback finishCallback = this.callback;
        Log.d("Test", "Encoder thread exiting");
        // Updated under lock so threads that wait on or check lock see the encoder as stopped.
        synchronized (this.lock) {
            this.stopRequested = true;
            this.running = false;
        }
    }

    @Override
    public final boolean stopRecording(boolean stopNow) {
        Log.i("Test", " -- Audio stopRecording --:".concat(String.valueOf(stopNow)));
        if (this.audioFileName == null) {
            return super.stopRecording(true);
        }
        if (!this.stopRequested) {
            if (stopNow) {
                Log.i("Test", " -- Audio stopRecording Now--");
                this.stopRequested = true;
                synchronized (this.lock) {
                    // Elapsed milliseconds since startTime, which this expression treats as
                    // microseconds on the nanoTime clock: e.g. now 12,000,000 us and startTime
                    // 9,500,000 give 2500. notifyAll wakes run if it is blocked on lock, either
                    // awaiting the start or after adding its muxer track.
                    this.stopTime = (int) (((System.nanoTime() / 1000) - this.startTime) / 1000);
                    StringBuilder sb = new StringBuilder("Audio last : ");
                    sb.append(this.stopTime);
                    Log.i("Test", sb.toString());
                    this.lock.notifyAll();
                }
                return true;
            }
            // Same timing and wake-up as above, but stopRequested stays false so the decode loop
            // can reach stopTime on its own.
            synchronized (this.lock) {
                this.stopTime = (int) (((System.nanoTime() / 1000) - this.startTime) / 1000);
                StringBuilder sb2 = new StringBuilder("Audio last : ");
                sb2.append(this.stopTime);
                Log.i("Test", sb2.toString());
                this.lock.notifyAll();
            }
            return false;
        }
        return true;
    }
}
