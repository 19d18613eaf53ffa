package org.syneno.libkiracamera.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards every touch on this view to textSwitchPager and returns its result as the consumed flag.
 */
final class TemplateKiraCameraActivity$16
  implements View.OnTouchListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$16(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return this.owner.textSwitchPager.dispatchTouchEvent(paramMotionEvent);
  }
}
