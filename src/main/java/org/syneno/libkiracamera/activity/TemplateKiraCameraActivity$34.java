/*
 * Maps the star slider position onto the static detection settings, which the preview callback
 * reads on its next detection frame.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;

import org.syneno.libkiracamera.util.HighlightDetector;
import org.syneno.libkiracamera.util.Interpolation;
import org.syneno.libkiracamera.view.StarSwitchView;

final class TemplateKiraCameraActivity$34 implements StarSwitchView.OnProgressChangeListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$34(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onProgressChanged(float progress) {
    Log.i("lucaprogress", "progress:" + String.valueOf(progress));
    // Progress is scaled to a truncated percent before interpolating thresholdHigh between 120 and
    // 200; e.g. 0.5 gives 50 and 0.999 gives 99.
    int progressI = (int) (progress * 100);
    HighlightDetector.thresholdHigh = Interpolation.interpolate(progressI, 120.0F, 200.0F);
    // Only at exactly 1 is minDistance set to a very large value instead of being interpolated
    // between 90 and 120.
    if (progress == 1) {
      HighlightDetector.minDistance = 2.1474836E9F;
    } else {
      HighlightDetector.minDistance = Interpolation.interpolate(progressI, 90.0F, 120.0F);
    }
  }
}
