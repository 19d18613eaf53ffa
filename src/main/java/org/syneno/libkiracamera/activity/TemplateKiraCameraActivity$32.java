package org.syneno.libkiracamera.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shutter button touch handling. Everything happens on release.
 */
final class TemplateKiraCameraActivity$32 implements View.OnTouchListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$32(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        break;
      case MotionEvent.ACTION_UP:
        // Recording has passed the countdown, so release stops it as a completed video.
        if (this.this$0.isCountdownDone) {
          Log.i("lucav", "已经进入视频的录制，且已经录制过1S以上了");
          this.this$0.isRecording = false;
          this.this$0.progressView.setIsVideoOk(true);
          this.this$0.uiMessageHandler.sendEmptyMessage(26214);
          this.this$0.progressView.removeCallbacks(this.this$0.startRecordTask);
        } else if (!this.this$0.isRecordingActive) {
          Log.i("lucav", "没有进入视频录制");
          this.this$0.isRecording = false;
          if (this.this$0.countdownSeconds != 0) {
            this.this$0.startCountdownCapture();
          } else if (this.this$0.isFlashOn) {
            this.this$0.progressView.setEnabled(false);
            this.this$0.flashMode = "torch";
            this.this$0.cameraController.setFlashMode(this.this$0.flashMode);
            new Thread(this.this$0.delayedMessageTask).start();
          } else {
            this.this$0.progressView.setEnabled(false);
            this.this$0.playCaptureFlash();
          }
        } else {
          // Recording started but was released too early. Recording is stopped and the photo-mode
          // UI is restored.
          Log.i("lucav", "已经进入视频的录制，但录制时间没到1S以上");
          this.this$0.videoModeButton.setEnabled(true);
          this.this$0.photoModeButton.setEnabled(true);
          this.this$0.isRecording = false;
          this.this$0.uiMessageHandler.sendEmptyMessage(26214);
          this.this$0.progressView.removeCallbacks(this.this$0.startRecordTask);
          TemplateKiraCameraActivity.access$13500(this.this$0, true);
          if (this.this$0.filterBarView != null && this.this$0.isFilterBarSelected) {
            this.this$0.isFilterBarSelected = true;
            this.this$0.isFilterBarShown = true;
            this.this$0.filterBarView.setVisibility(View.VISIBLE);
          }
          this.this$0.progressView.setVisibility(View.GONE);
          this.this$0.videoNowText.setVisibility(View.GONE);
          this.this$0.videoNowPointText.setVisibility(View.GONE);
          this.this$0.currentCaptureButton.setVisibility(View.VISIBLE);
        }
      case MotionEvent.ACTION_CANCEL:
        break;
    }
    // Returning false leaves the event for other handlers such as click listeners.
    return false;
  }
}
