/*
 * Maps the star slider to the highlight detector's static settings and asks the render loop to
 * detect highlights again.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;

import org.syneno.libkiracamera.util.HighlightDetector;
import org.syneno.libkiracamera.util.Interpolation;
import org.syneno.libkiracamera.view.StarSwitchView;

final class StarSwitchListener implements StarSwitchView.OnProgressChangeListener {
    final TemplateKiraPicVideoActivity activity;

    StarSwitchListener(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(float progress) {
        Log.i("lucaprogress", "progress:" + String.valueOf(progress));
        // Progress from 0 to 1 becomes 0 to 100 before interpolation. For example, 0.5 becomes 50,
        // which is passed with the bounds 120 and 200 for thresholdHigh.
        int progress2 = (int) (progress * 100.0F);
        HighlightDetector.thresholdHigh = Interpolation.interpolate(progress2, 120.0F, 200.0F);
        // At full progress, minDistance gets a very large fixed value instead of being
        // interpolated between 40 and 80.
        if ((double) progress == 1.0) {
            HighlightDetector.minDistance = 2.14748365E9F;
        } else {
            HighlightDetector.minDistance = Interpolation.interpolate(progress2, 40.0F, 80.0F);
        }

        // renderFrame checks this flag, clears it and reruns highlight detection on its next tick.
        activity.needsRefresh = true;
    }
}
