/*
 * When the circle countdown ends, hides the timer and requests a photo, either at once or after
 * switching the flash to torch mode.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

import org.syneno.libkiracamera.view.circleProgress.CircleTimer;

final class TimerOverListener implements CircleTimer.OnCircleTimerOverListener {
    final TemplateKiraPicVideoActivity activity;

    TimerOverListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimerOver() {
        activity.circleTimer.setVisibility(View.INVISIBLE);
        // With the torch on, delayedShutter waits 500 ms and then sends message 26728, which sets
        // takePhotoRequested, so the request comes 500 ms after the torch is switched on.
        if (activity.torchEnabled) {
            activity.flashMode = "torch";
            activity.cameraHolder.setFlashMode(activity.flashMode);
            (new Thread(activity.delayedShutter)).start();
        } else {
            TemplateKiraPicVideoActivity.takePhotoRequested = true;
        }
    }
}
