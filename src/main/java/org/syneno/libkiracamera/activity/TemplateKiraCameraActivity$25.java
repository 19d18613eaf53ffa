/*
 * Finishes a recording. It clears recordInProgress, stops the capture and notifies the activity.
 * Only when stopRecording returns true does it go on: it opens the next screen for an existing
 * video file whose FileSizes size exceeds 10, resets the progress and re-enables the capture
 * views.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;

import org.syneno.libkiracamera.camerautil.FileSizes;

final class TemplateKiraCameraActivity$25
  implements Runnable
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$25(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void run()
  {
    Log.i("Test", "recordComplete - run");
    this.owner.recordInProgress = false;
    boolean bool = this.owner.cameraCapture.stopRecording(false);
    this.owner.onRecordingStopped();
    if (bool)
    {
      if ((this.owner.videoFile != null) && (this.owner.videoFile.exists()) && (FileSizes.getSize(this.owner.videoPath) > 10.0D))
      {
        this.owner.openNextScreen(2);
        this.owner.captureProgress.setProcess(0);
        this.owner.videoFile = null;
      }
      else
      {
        this.owner.captureProgress.setProcess(0);
      }
      this.owner.enableCaptureViews();
    }
  }
}
