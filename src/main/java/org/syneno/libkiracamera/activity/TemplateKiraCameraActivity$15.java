package org.syneno.libkiracamera.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import org.syneno.libkiracamera.util.HighlightDetector;

/**
 * Pager swipe handler. Unlike the tap handler, page 0 means video and every index above 0 means
 * photo.
 */
final class TemplateKiraCameraActivity$15
  implements ViewPager.OnPageChangeListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$15(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  @Override
  public final void onPageSelected(int paramInt)
  {
    Log.i("devpager", "i:" + String.valueOf(paramInt));
    // Each branch keeps captureType, currentCaptureButton and the static isVideoModeSelected in
    // agreement.
    if (paramInt == 0)
    {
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
    }
    // Negative indices change nothing.
    if (paramInt > 0)
    {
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
    }
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }
}
