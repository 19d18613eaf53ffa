/*
 * Handles a tap on the capture button when no recording is running. It turns off record looping
 * and disables the mode button and capture views, then takes one of three paths: it starts a
 * countdown capture, or it lights the torch and hands the shot to delayedMessageTask on a new
 * thread, or it plays the capture flash directly.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class TemplateKiraCameraActivity$10
  implements View.OnClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$10(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    // A tap during a recording does nothing; recordInProgress is set by the long-press handler.
    if (!this.owner.recordInProgress)
    {
      // Any nonzero countdownSeconds, negative included, takes the countdown path; only zero
      // captures at once.
      if (this.owner.countdownSeconds != 0)
      {
        this.owner.isRecordLooping = false;
        this.owner.currentModeButton.setEnabled(false);
        this.owner.disableCaptureViews();
        this.owner.startCountdownCapture();
        return;
      }
      this.owner.isRecordLooping = false;
      this.owner.currentModeButton.setEnabled(false);
      this.owner.disableCaptureViews();
      // With flash on, the torch is lit and the shot is taken on a separate thread by
      // delayedMessageTask rather than by playCaptureFlash here.
      if (this.owner.isFlashRequested)
      {
        this.owner.captureProgress.setEnabled(false);
        this.owner.flashMode = "torch";
        this.owner.cameraPreview.setFlashMode(this.owner.flashMode);
        new Thread(this.owner.delayedMessageTask).start();
        return;
      }
      this.owner.captureProgress.setEnabled(false);
      this.owner.playCaptureFlash();
    }
  }
}
