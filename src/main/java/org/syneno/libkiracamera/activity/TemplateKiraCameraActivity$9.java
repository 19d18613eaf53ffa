/*
 * Video button handler that disables the capture views on both paths. With a countdown set, it
 * raises isVideoCountdown before starting the countdown; otherwise it picks a size from
 * surfaceWidth and records.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class TemplateKiraCameraActivity$9 implements View.OnClickListener  {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$9(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onClick(View v) {
    // 开始视频的录制
    if (this.this$0.countdownSeconds != 0) {
      this.this$0.disableCaptureViews();
      this.this$0.isVideoCountdown = true;

      this.this$0.startCountdownCapture();
    } else {
      this.this$0.disableCaptureViews();
      this.this$0.videoSize = this.this$0.chooseVideoSize(this.this$0.surfaceWidth);

      // No suitable size means no recording: the views are re-enabled and nothing else happens.
      if (this.this$0.videoSize == null) {
        this.this$0.enableCaptureViews();
      } else {
        this.this$0.startVideoRecording();
      }
    }
  }
}
