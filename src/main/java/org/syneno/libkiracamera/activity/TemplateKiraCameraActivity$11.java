/*
 * Starts video recording on a long press of the capture button. It picks a video size from the
 * surface width and gives up when none fits. Otherwise it marks recording in progress, hides the
 * filter bar, tool bar and mode buttons, and shows the progress view and timer texts. It then
 * starts recording on a new thread, which sends message 25957 to the handler, creates the output
 * file, toggles recording, stamps the start time and posts the progress runnable.
 */
package org.syneno.libkiracamera.activity;

import android.util.Log;
import android.view.View;

final class TemplateKiraCameraActivity$11
  implements View.OnLongClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$11(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final boolean onLongClick(View paramView)
  {
    this.owner.videoSize = this.owner.chooseVideoSize(this.owner.surfaceWidth);
    if (this.owner.videoSize == null)
      return true;
    this.owner.recordInProgress = true;
    this.owner.closeFilterBar();
    this.owner.setBottomToolVisible(false);
    this.owner.disableCaptureViews();
    // The bar is hidden here only when it exists and is marked visible; both of its visibility
    // flags are cleared together.
    if ((this.owner.filterBar != null) && (this.owner.isFilterBarVisible))
    {
      this.owner.isFilterBarVisible = false;
      this.owner.isFilterBarShown = false;
      this.owner.filterBar.setVisibility(8);
    }
    this.owner.captureProgress.setIsVideoOk(false);
    this.owner.captureProgress.setVisibility(0);
    this.owner.videoNowText.setVisibility(0);
    this.owner.videoNowPointText.setVisibility(0);
    this.owner.videoButton.setVisibility(8);
    this.owner.photoButton.setVisibility(8);
    Log.i("devvideo", "mSurfaceWidth:" + this.owner.surfaceWidth + " mSurfaceHeight:" + this.owner.surfaceHeight);
    Log.i("devvideo", "suitVideoSize w:" + this.owner.videoSize.width + " suitVideoSize h :" + this.owner.videoSize.height);
    if (this.owner.videoSize != null)
      new Thread(new Runnable()
      {
        @Override
        public final void run()
        {
          // isRecordLooping is set before anything else on this thread; the file path must exist
          // before toggleRecording runs, and recordStartTime is taken after that call returns.
          TemplateKiraCameraActivity$11.this.owner.isRecordLooping = true;
          TemplateKiraCameraActivity$11.this.owner.handler.sendEmptyMessage(25957);
          TemplateKiraCameraActivity$11.this.owner.videoFile = TemplateKiraCameraActivity.getOutputVideoFile();
          TemplateKiraCameraActivity$11.this.owner.videoPath = TemplateKiraCameraActivity$11.this.owner.videoFile.getPath();
          TemplateKiraCameraActivity$11.this.owner.toggleRecording();
          TemplateKiraCameraActivity$11.this.owner.recordStartTime = System.currentTimeMillis();
          TemplateKiraCameraActivity$11.this.owner.captureProgress.setIsVideoOk(false);
          // View.post queues startRecordProgressRunnable on the UI thread, because this code runs
          // on a background thread.
          TemplateKiraCameraActivity$11.this.owner.captureProgress.post(TemplateKiraCameraActivity$11.this.owner.startRecordProgressRunnable);
        }
      }).start();
    // Returning false lets the click listener see this press too; its recordInProgress check keeps it
    // from capturing.
    return false;
  }
}
