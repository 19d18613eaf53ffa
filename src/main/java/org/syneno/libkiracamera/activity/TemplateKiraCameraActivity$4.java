/*
 * Click handler that only forwards the tap to the activity's openPhotoSelector, ignoring which
 * view was clicked.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

final class TemplateKiraCameraActivity$4 implements View.OnClickListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$4(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onClick(View v) {
    this.this$0.openPhotoSelector();
  }
}
