/*
 * Sets up an audio pipeline: a MediaExtractor over an audio file, a decoder started with the first
 * audio track's format, and an AAC-LC stereo 44100 Hz encoder at 96000 bit/s. prepare builds and
 * starts all three in that order and needs the public muxer to be assigned first, plus context
 * when isAsset is set. On failure it frees whatever it built. skipToStartTime positions the
 * extractor near startTime before samples are read, and release stops and frees the codecs and the
 * extractor.
 */
package org.cynefen.lib.filter.gpu.export;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;

public final class MediaEncoder {

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * All three are null until prepare creates them; prepare and release set them back to null
     * when they free them.
     */
    MediaExtractor extractor = null;
    MediaFormat inputFormat;
    MediaCodec decoder = null;
    MediaCodec encoder = null;
    MediaFormat outputFormat;

    public MediaMuxer muxer = null;
    /**
     * Starts at -1, and nothing in this class assigns it.
     */
    public int trackIndex = -1;

    Context context;
    String audioFileName = null;                 //设置原始音频路径
    /**
     * In milliseconds; skipToStartTime multiplies it by 1000 because the extractor works in
     * microseconds.
     */
    int startTime = 0;                                  //设置裁剪起始点，单位ms
    int endTime = 0;
    int fadeTime = 0;
    boolean isAsset = false;                            //判断 audioFileName 类型
    public Object startTimeValue;
    public Object endTimeValue;

    private int fadeOutTime = 0;
    boolean isPrepared = false;                         //判断是否创建
    boolean isStopped = false;
    boolean isRunning = false;
    boolean enabled = true;
    public boolean isFinished = false;
    boolean hasError = false;
    boolean isCancelled = false;
    volatile int progress = 0;
    public boolean isCompleted = false;
    boolean isSeeking = false;

    public ProgressListener progressListener;

    /**
     * Only stores settings; nothing is opened until prepare, and isAsset is false, so prepare
     * treats audioFileName as a filesystem path.
     */
    public MediaEncoder(String audioFileName, int startTime, int endTime,
                        int fadeTime, int fadeOutTime, boolean enabled) {
        this.audioFileName = audioFileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.fadeTime = fadeTime;
        this.fadeOutTime = fadeOutTime;
        this.isAsset = false;
        this.enabled = enabled;
    }

    /**
     * Returns true only after the extractor, decoder and encoder all exist and both codecs are
     * started. Any exception is caught, the partly built objects are freed and false is returned.
     */
    public final boolean prepare() {
        try {
            if (null == audioFileName) {
                throw new Exception("AudioUtils audioFileName is null !!!");
            }

            // The muxer is not used here, but it is required, so callers must assign it before
            // calling prepare.
            if (null == muxer) {
                throw new Exception("AudioUtils Not set mMuxer !!!");
            }

            if (isAsset) {
                // The asset is opened through a file descriptor with an offset and a length,
                // because an asset can sit inside a larger package file.
                AssetManager am = context.getAssets();
                try {
                    AssetFileDescriptor afd = am.openFd(audioFileName);
                    extractor = new MediaExtractor();
                    extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return (false);
                }
            }
            else {
                File file = new File(audioFileName);
                // A missing file returns false before any extractor is created.
                if (!file.exists()) return (false);
                extractor = new MediaExtractor();
                extractor.setDataSource(audioFileName);
            }

            /**********************Create Decoder***********************/

            if (extractor.getTrackCount() <= 0) {
                throw new Exception("AudioUtils No Audio Track !!!");
            }

            // Selects the first track whose MIME type starts with "audio". inputFormat is reset
            // for each non-audio track, so if there is no audio track it ends up null, the decoder
            // creation below throws, and the catch returns false.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                inputFormat = extractor.getTrackFormat(i);
                String mime = inputFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    break;
                }
                else inputFormat = null;
            }

            decoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
            if (decoder == null)
                throw new Exception("AudioUtils Create Audio Decoder Failure !!!");
            // No output surface is given, so decoded PCM comes back in the codec's byte buffers.
            decoder.configure(inputFormat, null, null, 0);
            decoder.start();

            /*********************Create Encoder**********************/

            int sampleRates[] = { 8000, 11025, 22050, 44100, 48000 };
            int bitRates[] = { 1 * 64 * 1000, 3 * 32 * 1000, 4 * 32 * 1000 };

            outputFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC, sampleRates[3], 2);
            outputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            outputFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRates[1]);
            // Caps each encoder input buffer at 8192 bytes of PCM.
            outputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);

            encoder = MediaCodec.createEncoderByType(
                    outputFormat.getString(MediaFormat.KEY_MIME));
            if (encoder == null)
                throw new Exception("AudioUtils Create Audio Encoder Failure !!!");
            // The encode flag is what makes MediaCodec configure this codec as an encoder rather
            // than a decoder.
            encoder.configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        }
        catch (Exception e) {
            e.printStackTrace();

            // Cleans up in creation order and nulls each object, so a later release skips what is
            // already gone.
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }

            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }

            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }

            return (false);
        }

        isPrepared = true;
        return (true);
    }

    /**
     * Exceptions are printed, not thrown. isPrepared is left as it was, and the muxer is not
     * released here.
     */
    public final void release() {
        try {
            if (extractor != null) {
                extractor.release();
                extractor = null;
            }

            if (decoder != null) {
                decoder.stop();
                decoder.release();
                decoder = null;
            }

            if (encoder != null) {
                encoder.stop();
                encoder.release();
                encoder = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Seeks to the start time, then advances until within 500 ms of it; returns true if the track ran out
    final boolean skipToStartTime() {
        // Goes to the sync sample at or before startTime. Example: with startTime 3000 and a sync
        // sample at 2000 ms, the gap is 1000, so it advances; at a sample at 2600 ms the gap is
        // 400 and the loop stops with false. A sample past startTime gives a negative gap and also
        // stops the loop.
        extractor.seekTo(startTime * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        boolean flag = false;
        while (!flag) {
            long time = extractor.getSampleTime();
            if (startTime - (time / 1000L) < 500L) {
                break;
            }
            flag = !extractor.advance();    // 前进到下一个采样，返回是否成功
        }

        // true means advance failed before reaching the 500 ms window, so no sample is left to
        // read.
        return flag;
    }
}
