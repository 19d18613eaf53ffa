/*
 * Touch handler for the capture button that acts only on release and always returns false, so the
 * view's own handling still sees every event. On release it takes one of three paths: it stops a
 * recording that ran long enough, takes a photo when no recording started, or aborts a too-short
 * recording and restores the idle layout.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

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
        // Long-enough recording: looping stops, the progress view is marked done and message 26214
        // goes to the handler, with the progress runnable removed so it no longer fires.
        if (this.this$0.recordLongEnough) {
          Log.i("lucav", "已经进入视频的录制，且已经录制过1S以上了");
          this.this$0.isRecordLooping = false;
          this.this$0.captureProgress.setIsVideoOk(true);
          this.this$0.handler.sendEmptyMessage(26214);
          this.this$0.captureProgress.removeCallbacks(this.this$0.startRecordProgressRunnable);
        } else if (!this.this$0.isRecording) {
          Log.i("lucav", "没有进入视频录制");
          this.this$0.isRecordLooping = false;
          // The photo path matches the countdown-end handler: countdown first if one is set, else
          // torch plus delayedMessageTask, else playCaptureFlash, with the progress button
          // disabled during capture.
          if (this.this$0.countdownSeconds != 0) {
            this.this$0.startCountdownCapture();
          } else if (this.this$0.isFlashRequested) {
            this.this$0.captureProgress.setEnabled(false);
            this.this$0.flashMode = "torch";
            this.this$0.cameraPreview.setFlashMode(this.this$0.flashMode);
            new Thread(this.this$0.delayedMessageTask).start();
          } else {
            this.this$0.captureProgress.setEnabled(false);
            this.this$0.playCaptureFlash();
          }
        } else {
          Log.i("lucav", "已经进入视频的录制，但录制时间没到1S以上");
          // Too-short recording: the same stop message is sent, then the buttons, bottom tools,
          // filter bar and mode button are brought back and the recording indicators are hidden.
          this.this$0.videoButton.setEnabled(true);
          this.this$0.photoButton.setEnabled(true);
          this.this$0.isRecordLooping = false;
          this.this$0.handler.sendEmptyMessage(26214);
          this.this$0.captureProgress.removeCallbacks(this.this$0.startRecordProgressRunnable);
          this.this$0.setBottomToolVisible(true);
          if (this.this$0.filterBar != null && this.this$0.isFilterBarVisible) {
            this.this$0.isFilterBarVisible = true;
            this.this$0.isFilterBarShown = true;
            this.this$0.filterBar.setVisibility(View.VISIBLE);
          }
          this.this$0.captureProgress.setVisibility(View.GONE);
          this.this$0.videoNowText.setVisibility(View.GONE);
          this.this$0.videoNowPointText.setVisibility(View.GONE);
          this.this$0.currentModeButton.setVisibility(View.VISIBLE);
        }
      case MotionEvent.ACTION_CANCEL:
        break;
    }
    return false;
  }
}
