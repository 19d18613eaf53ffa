/*
 * Restyles the vertical seek bar while it is dragged. It sets the thumb and progress drawables and
 * full opacity when tracking starts. On release it resets the drawables and, one second later,
 * fades the bar to 0.6 alpha through the activity handler.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.view.VerticalSeekBar;

public final class TemplateKiraCameraActivity$27
  implements VerticalSeekBar.TrackingListener
{
  final TemplateKiraCameraActivity owner;

  public TemplateKiraCameraActivity$27(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onStartTracking(VerticalSeekBar paramVerticalSeekBar)
  {
    paramVerticalSeekBar.setThumb(this.owner.getApplication().getResources().getDrawable(R.drawable.vseekbar_thumb));
    paramVerticalSeekBar.setProgressDrawable(this.owner.getApplication().getResources().getDrawable(R.drawable.vseekbar_front));
    paramVerticalSeekBar.setAlpha(1.0F);
  }

  @Override
  public final void onStopTracking(final VerticalSeekBar paramVerticalSeekBar)
  {
    paramVerticalSeekBar.setThumb(this.owner.getApplication().getResources().getDrawable(R.drawable.vseekbar_thumb));
    paramVerticalSeekBar.setProgressDrawable(this.owner.getApplication().getResources().getDrawable(R.drawable.vseekbar_front));
    // The delayed fade is never cancelled, so a new drag that starts within that second drops to
    // 0.6 alpha when the earlier runnable fires.
    this.owner.handler.postDelayed(new Runnable()
    {
      @Override
      public final void run()
      {
        paramVerticalSeekBar.setAlpha(0.6F);
      }
    }
    , 1000L);
  }
}
