/*
 * Bridges the audio mixer's callbacks to the exporter. Success and failure become handler messages
 * that the exporter's state machine waits on. Progress is posted to the handler thread at most
 * once every 500 ms.
 */
package org.cynefen.lib.filter.gpu.export;

import org.cynefen.audio.AudioComposer;

/**
 * 混音任务回调。
 */
final class AudioMixCallback implements AudioComposer.ComposeListener {

    final VideoExporter exporter;

    AudioMixCallback(VideoExporter videoExporter) {
        this.exporter = videoExporter;
    }

    @Override
    public final void onFailed() {
        this.exporter.audioMixer = null;
        this.exporter.handler.sendEmptyMessage(280);
    }

    @Override
    public final void onComplete(String str) {
        // The path is stored before the message is sent, so encodeMixedAudio can find the file
        // when the completion message is handled.
        exporter.mixedAudioPath = str;
        exporter.audioMixer = null;
        exporter.handler.sendEmptyMessage(279);
    }

    @Override
    public final void onProgress(float f) {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - this.exporter.audioProgressMs > 500L) {
            exporter.audioProgressMs = currentTimeMillis;
            exporter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    exporter.reportProgress(1, f);
                }
            });
        }
    }
}
