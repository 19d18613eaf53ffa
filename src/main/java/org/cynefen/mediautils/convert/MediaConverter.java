package org.cynefen.mediautils.convert;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.File;

import org.cynefen.audio.WavRecorder;
import org.cynefen.mediautils.audio.AudioNativeUtils;

/**
 * Saves the audio of a media file between two times: NORMAL decodes it with a MediaWorker into a
 * WAV, ALTERNATE hands it to the native saver, which writes MP3 at option bit/s.
 */
public final class MediaConverter {

    public interface ConvertMode {
        int NORMAL = 0;
        int ALTERNATE = 1;
    }

    public interface ConvertListener {
        void onProgress(float current);
        void onFinished();
        void onFailed();
        void onInterrupted();
        void onTimeout();
    }

    public Context context;
    public ConvertListener listener;
    public volatile boolean running;
    public MediaWorker worker;
    public AudioNativeUtils saver;
    private final String inputPath, outputPath;
    private final int mode, startMs, endMs, option;

    public MediaConverter(String inputPath, String outputPath, int mode, int startMs, int endMs, int option) {
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.mode = mode;
        this.startMs = startMs;
        this.endMs = endMs;
        this.option = option;
    }

    /**
     * False when the source is missing or, in NORMAL mode, has no audio track a decoder takes.
     */
    public boolean prepare() {
        if (inputPath == null || outputPath == null || !new File(inputPath).exists()) {
            return false;
        }
        if (mode == ConvertMode.ALTERNATE) {
            saver = new AudioNativeUtils();
            return true;
        }
        worker = new MediaWorker();
        return worker.open(inputPath, startMs, endMs);
    }

    /**
     * Blocks until done. Returns false on a plain failure, which the caller reports; the end
     * states go to the listener.
     */
    public boolean convert() {
        running = true;
        if (mode == ConvertMode.ALTERNATE) {
            // 44100 is passed as the sample rate. A negative result or a missing output file both
            // count as failure.
            if (saver == null || saver.saveAudio(inputPath, outputPath, 44100, option) < 0
                    || !new File(outputPath).exists()) {
                return false;
            }
        } else {
            // The raw PCM goes next to the output and is deleted on every path.
            String pcmPath = outputPath + ".pcm";
            int result = worker == null ? -1 : worker.decodeTo(pcmPath, this);
            if (result == 0) {
                int channelConfig = worker.channels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
                // getMinBufferSize can return a negative error code; the max keeps the size at
                // least 4096 bytes.
                int bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(worker.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT));
                boolean saved = WavRecorder.getInstance().convertToWav(pcmPath, outputPath, worker.sampleRate, bufferSize, worker.channels);
                new File(pcmPath).delete();
                if (!saved) {
                    return false;
                }
            } else {
                new File(pcmPath).delete();
                // Interruption and timeout return true only when a listener was told; without one
                // they return false.
                if (result == MediaWorker.INTERRUPTED && listener != null) {
                    listener.onInterrupted();
                    return true;
                } else if (result == MediaWorker.TIMEOUT && listener != null) {
                    listener.onTimeout();
                    return true;
                }
                return false;
            }
        }
        // Progress reaches 1 and onFinished fires only after a successful save.
        if (listener != null) {
            listener.onProgress(1.0f);
            listener.onFinished();
        }
        return true;
    }

    public void release() {
        // Clearing running makes a decode loop return INTERRUPTED at its next pass.
        running = false;
        if (worker != null) {
            worker.release();
            worker = null;
        }
    }
}
