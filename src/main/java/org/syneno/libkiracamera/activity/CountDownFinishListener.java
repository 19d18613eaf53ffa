/*
 * Finish listener given to the countdown view. It keeps the activity reference and defines no
 * callback bodies of its own.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.view.countdowntimer.CountDownTimerView;

final class CountDownFinishListener implements CountDownTimerView.OnCountFinishListener {
    final TemplateKiraPicVideoActivity activity;

    CountDownFinishListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }
}
