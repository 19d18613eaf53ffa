/*
 * Turns touches on the capture button into photo or video actions. A press starts a
 * LongPressRunnable thread when playback support is flagged, and that thread begins recording only
 * if the finger is still down after 800 ms. A release either ends a recording or, when none began
 * and recordMode is 0, requests a photo. The request is made at once, or 500 ms after the torch is
 * switched on. The stopping path sends message 26214 and removes recordLoopRunnable from the
 * button.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class CaptureTouchListener implements View.OnTouchListener {
    final TemplateKiraPicVideoActivity activity;

    CaptureTouchListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (activity.supportsPlayback) {
                    new Thread(new LongPressRunnable(this)).start();
                }
                break;
            case MotionEvent.ACTION_UP:
                // longRecording is set by the activity's record timer once more than 1000 ms have
                // been counted, so this branch ends a recording that ran long enough.
                if (activity.longRecording) {
                    Log.i("lucav", "已经进入视频的录制，且已经录制过1S以上了");
                    activity.isRecording = false;
                    activity.messageHandler.sendEmptyMessage(26214);
                    activity.captureButton.removeCallbacks(activity.recordLoopRunnable);
                    break;
                }

                // recordStarted stays false when the finger lifted before the 800 ms wait ended or
                // the recorder did not start. In that case the release counts as a photo tap.
                if (!activity.recordStarted) {
                    Log.i("lucav", "没有进入视频录制");
                    activity.isRecording = false;
                    if (activity.recordMode == 0) {
                        if (activity.torchEnabled) {
                            activity.captureButton.setEnabled(false);
                            activity.flashMode = "torch";
                            activity.cameraHolder.setFlashMode(activity.flashMode);
                            (new Thread(activity.delayedShutter)).start();
                        } else {
                            activity.captureButton.setEnabled(false);
                            TemplateKiraPicVideoActivity.takePhotoRequested = true;
                        }
                    }
                } else {
                    Log.i("lucav", "已经进入视频的录制，但录制时间没到1S以上");
                    activity.isRecording = false;
                    activity.messageHandler.sendEmptyMessage(26214);
                    activity.captureButton.removeCallbacks(activity.recordLoopRunnable);

                }
        }

        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
}
