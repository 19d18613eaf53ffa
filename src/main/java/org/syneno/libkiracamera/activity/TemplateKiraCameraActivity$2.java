/*
 * Closes the activity on a click by calling finish, with nothing saved or checked first.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class TemplateKiraCameraActivity$2
  implements View.OnClickListener
{
  final TemplateKiraCameraActivity owner;

  TemplateKiraCameraActivity$2(TemplateKiraCameraActivity paramTemplateKiraCameraActivity)
  {
    this.owner = paramTemplateKiraCameraActivity;
  }

  @Override
  public final void onClick(View paramView)
  {
    this.owner.finish();
  }
}
