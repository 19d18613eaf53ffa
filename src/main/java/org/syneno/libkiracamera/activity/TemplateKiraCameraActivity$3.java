package org.syneno.libkiracamera.activity;

import android.view.View;

/**
 * Delegates the click to the activity's onRadioClick with no checks of its own.
 */
final class TemplateKiraCameraActivity$3
  implements View.OnClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$3(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.owner.onRadioClick();
  }
}
