/*
 * Maps seek-bar progress to camera exposure compensation, with the middle of the bar giving zero.
 */
package org.syneno.libkiracamera.activity;

import android.hardware.Camera;
import android.widget.SeekBar;

public final class TemplateKiraCameraActivity$26
  implements SeekBar.OnSeekBarChangeListener
{
  final TemplateKiraCameraActivity owner;

  public TemplateKiraCameraActivity$26(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
  {
    // Progress is read as a fraction of 100, so 0 to 100 becomes 0.0 to 1.0 and 50 is the
    // midpoint.
    float f = paramInt / 100.0F;
    if (this.owner.cameraPreview.camera != null)
    {
      Camera.Parameters localParameters = null;
      try
      {
        Camera.Parameters localParameters2 = this.owner.cameraPreview.camera.getParameters();
        localParameters = localParameters2;
        if (localParameters == null)
          return;
      }
      catch (Exception localException)
      {
        // If the parameters can't be read, the change is dropped.
        return;
      }
      Float localFloat = Float.valueOf(0.5F);
      // Only half of each camera limit is used; with a max of 12 and a min of -12, i is 6 and j is
      // -6.
      int i = (int)(localParameters.getMaxExposureCompensation() * localFloat.floatValue());
      int j = (int)(localParameters.getMinExposureCompensation() * localFloat.floatValue());
      // For example, progress 75 gives f = 0.75 and 0.25*2*6 = 3, while progress 25 gives
      // 0.25*2*-6 = -3.
      if (f >= 0.5D)
        localParameters.setExposureCompensation((int)((f - 0.5F) * 2.0F * i));
      else
        localParameters.setExposureCompensation((int)((0.5F - f) * 2.0F * j));
      this.owner.cameraPreview.camera.setParameters(localParameters);
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar paramSeekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar paramSeekBar)
  {
  }
}
