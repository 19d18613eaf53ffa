package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.pager.ClickablePagerAdapter;
import org.syneno.libkiracamera.util.HighlightDetector;

/**
 * Pager tap handler: page 1 selects video mode, page 2 selects photo mode, any other index is
 * ignored.
 */
final class TemplateKiraCameraActivity$14
  implements ClickablePagerAdapter.OnPageClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$14(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onPageClick(int paramInt)
  {
    switch (paramInt)
    {
    // captureType and currentCaptureButton must stay in step: the click handler enables and
    // disables currentCaptureButton.
    case 1:
      HighlightDetector.thresholdLow = 35.0F;
      this.owner.progressView.setVisibility(8);
      this.owner.videoNowText.setVisibility(8);
      this.owner.videoNowPointText.setVisibility(8);
      this.owner.videoModeButton.setVisibility(0);
      this.owner.photoModeButton.setVisibility(8);
      this.owner.captureType = 1;
      this.owner.currentCaptureButton = this.owner.videoModeButton;
      TemplateKiraCameraActivity.isVideoModeSelected = true;
      TemplateKiraCameraActivity.access$14900(this.owner, 1);
      return;
    case 2:
      HighlightDetector.thresholdLow = 35.0F;
      this.owner.progressView.setVisibility(8);
      this.owner.videoNowText.setVisibility(8);
      this.owner.videoNowPointText.setVisibility(8);
      this.owner.videoModeButton.setVisibility(8);
      this.owner.photoModeButton.setVisibility(0);
      this.owner.captureType = 2;
      this.owner.currentCaptureButton = this.owner.photoModeButton;
      TemplateKiraCameraActivity.isVideoModeSelected = false;
      TemplateKiraCameraActivity.access$14900(this.owner, 2);
      return;
    default:
      return;
    }
  }
}
