/*
 * When the countdown circle finishes, hides it with INVISIBLE so its layout space stays. It then
 * captures the same way as an immediate tap: torch on and delayedMessageTask on a new thread when
 * flash is requested, else playCaptureFlash.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

import org.syneno.libkiracamera.view.circleProgress.CircleTimer;

final class TemplateKiraCameraActivity$6 implements CircleTimer.OnCircleTimerOverListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$6(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onTimerOver() {
    this.this$0.circleTimer.setVisibility(View.INVISIBLE);
    if (this.this$0.isFlashRequested) {
      this.this$0.flashMode = "torch";
      this.this$0.cameraPreview.setFlashMode(this.this$0.flashMode);
      new Thread(this.this$0.delayedMessageTask).start();
    } else {
      this.this$0.playCaptureFlash();
    }
  }
}
