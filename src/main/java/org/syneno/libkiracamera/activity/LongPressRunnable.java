/*
 * Background half of a long press. It waits 800 ms and, if the finger is still down and recording
 * was not cancelled, starts a video recording.
 */
package org.syneno.libkiracamera.activity;

final class LongPressRunnable implements Runnable {
    final CaptureTouchListener listener;

    LongPressRunnable(CaptureTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // The flag is set before sleeping, so a release during the wait, which clears isRecording
        // in CaptureTouchListener, stops the recording from starting.
        listener.activity.isRecording = true;

        try {
            Thread.sleep(800L);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }


        // On start, message 25957 switches the button to video mode. A new output path is then
        // made, toggleRecording starts the recorder, and the record loop is posted to the capture
        // button.
        if (listener.activity.isRecording && !listener.activity.recordCancelled) {
            listener.activity.messageHandler.sendEmptyMessage(25957);
            // The recording clock starts now, as StartRecordTask starts it.
            listener.activity.recordElapsed = 0;
            listener.activity.lastTickTime = System.currentTimeMillis();
            listener.activity.videoFile = TemplateKiraPicVideoActivity.createVideoFile();
            listener.activity.videoPath = listener.activity.videoFile.getPath();
            TemplateKiraPicVideoActivity.toggleRecording(listener.activity);
            listener.activity.captureButton.post(listener.activity.recordLoopRunnable);
        }
    }
}
