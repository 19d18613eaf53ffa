/*
 * Switches the camera between video and photo mode when a pager item is clicked. Item 1 shows the
 * video button and sets captureMode 1, item 2 shows the photo button and sets captureMode 2, and
 * any other index changes nothing. Both branches hide the progress view and the timer texts, set
 * HighlightDetector.thresholdLow to 35 and update the bottom text.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.pager.ClickablePagerAdapter;
import org.syneno.libkiracamera.util.HighlightDetector;

final class TemplateKiraCameraActivity$14
  implements ClickablePagerAdapter.OnPageItemClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$14(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onPageItemClick(int paramInt)
  {
    switch (paramInt)
    {
    // captureMode and currentModeButton must stay in step: the click handler enables and
    // disables currentModeButton.
    case 1:
      HighlightDetector.thresholdLow = 35.0F;
      this.owner.captureProgress.setVisibility(8);
      this.owner.videoNowText.setVisibility(8);
      this.owner.videoNowPointText.setVisibility(8);
      this.owner.videoButton.setVisibility(0);
      this.owner.photoButton.setVisibility(8);
      this.owner.captureMode = 1;
      this.owner.currentModeButton = this.owner.videoButton;
      // isShowVideoLayoutForClick is static, so this mode flag is shared by every instance of the
      // activity, not held per instance.
      TemplateKiraCameraActivity.isShowVideoLayoutForClick = true;
      this.owner.setBottomText(1);
      return;
    case 2:
      HighlightDetector.thresholdLow = 35.0F;
      this.owner.captureProgress.setVisibility(8);
      this.owner.videoNowText.setVisibility(8);
      this.owner.videoNowPointText.setVisibility(8);
      this.owner.videoButton.setVisibility(8);
      this.owner.photoButton.setVisibility(0);
      this.owner.captureMode = 2;
      this.owner.currentModeButton = this.owner.photoButton;
      TemplateKiraCameraActivity.isShowVideoLayoutForClick = false;
      this.owner.setBottomText(2);
      return;
    default:
      return;
    }
  }
}
