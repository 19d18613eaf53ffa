/*
 * Starts a video recording from a background thread. It resets the elapsed-time clock, marks
 * recording active, creates the output file, starts the recorder through toggleRecording, and then
 * runs the record loop on this same thread.
 */
package org.syneno.libkiracamera.activity;

final class StartRecordTask implements Runnable {
    final TemplateKiraPicVideoActivity activity;

    StartRecordTask(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.recordElapsed = 0;
        activity.lastTickTime = System.currentTimeMillis();
        activity.isRecording = true;
        activity.videoFile = TemplateKiraPicVideoActivity.createVideoFile();
        activity.videoPath = activity.videoFile.getPath();
        TemplateKiraPicVideoActivity.toggleRecording(activity);
        activity.recordLoopRunnable.run();
    }
}
