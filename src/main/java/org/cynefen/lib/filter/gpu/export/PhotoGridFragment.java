package org.cynefen.lib.filter.gpu.export;

import android.content.Context;

import org.cynefen.audio.AudioComposer;
import org.cyvirix.slideshow.save.VideoConvertParam;

/**
 * The timeline export run as one job with end states of its own: it drives a VideoExporter, asks
 * for a retry when the decoder fails, and reports a stop that cleared running as cancelled.
 */
public final class PhotoGridFragment {

    public interface Listener {
        void onProgress(float current);
        void onFinished();
        void onFailed();
        void onTimeout();
        void onCancelled();
        void onRetry();
    }

    public Listener listener;
    public volatile boolean running;
    public int retryCount;
    /**
     * The exporter's audio mixer, picked up on each progress report once the mix has started.
     */
    public AudioComposer audioMixer;
    private final VideoExporter exporter;

    public PhotoGridFragment(Context context, VideoConvertParam param) {
        exporter = new VideoExporter(context, param);
    }

    /**
     * False when the param gives nothing to export.
     */
    public boolean prepare() {
        return exporter.timeline != null && exporter.timeline.getCount() > 0;
    }

    public void start() {
        running = true;
        // retryCount is copied into the exporter as exportState before the listener is set and the
        // export starts, so it must be set before start is called.
        exporter.exportState = retryCount;
        exporter.listener = new VideoExporter.ExportListener() {
            @Override
            public void onProgress(float progress) {
                // audioMixer is read again on every progress report, so it stays null until the
                // first report arrives.
                audioMixer = exporter.audioMixer;
                if (listener != null) listener.onProgress(progress);
            }

            @Override
            public void onFinished() {
                running = false;
                if (listener != null) listener.onFinished();
            }

            @Override
            public void onFailed() {
                if (listener == null) return;
                // A failure that arrives after running was already cleared is reported as
                // cancelled. Clearing running here makes any later failure report cancelled too.
                if (running) {
                    running = false;
                    listener.onFailed();
                } else {
                    listener.onCancelled();
                }
            }

            @Override
            public void onDecoderFailed() {
                // This only asks for a retry; running stays true and nothing is restarted here.
                if (listener != null) listener.onRetry();
            }
        };
        exporter.startExport();
    }

    public void release() {
        exporter.running = false;
        exporter.releaseResources();
    }
}
