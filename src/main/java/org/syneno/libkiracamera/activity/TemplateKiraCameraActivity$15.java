/*
 * Applies the same video or photo layout as the pager's item click, but on page selection. Page 0
 * selects video mode, any positive page selects photo mode, and a negative index changes nothing.
 * The scroll callbacks are empty.
 */
package org.syneno.libkiracamera.activity;

import android.support.v4.view.ViewPager;
import android.util.Log;

import org.syneno.libkiracamera.util.HighlightDetector;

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
    // Each branch keeps captureMode, currentModeButton and the static isShowVideoLayoutForClick in
    // agreement.
    if (paramInt == 0)
    {
      // thresholdLow is set to 35 in both branches, so any mode switch made here leaves
      // HighlightDetector at this value.
      HighlightDetector.thresholdLow = 35.0F;
      this.owner.captureProgress.setVisibility(8);
      this.owner.videoNowText.setVisibility(8);
      this.owner.videoNowPointText.setVisibility(8);
      this.owner.videoButton.setVisibility(0);
      this.owner.photoButton.setVisibility(8);
      this.owner.captureMode = 1;
      this.owner.currentModeButton = this.owner.videoButton;
      TemplateKiraCameraActivity.isShowVideoLayoutForClick = true;
      this.owner.setBottomText(1);
      return;
    }
    // Pages 1, 2 and onward all map to photo mode, so a page added after the first becomes a photo
    // page unless this test changes.
    if (paramInt > 0)
    {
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
    }
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }
}
