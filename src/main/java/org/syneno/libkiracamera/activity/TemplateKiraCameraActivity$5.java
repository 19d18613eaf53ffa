/*
 * Click listener created by the camera activity with a reference to itself, the sole state it
 * keeps.
 */
package org.syneno.libkiracamera.activity;

import android.view.View;

/**
 * Delegates the click, with its view, to showToolsPopup.
 */
final class TemplateKiraCameraActivity$5 implements View.OnClickListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$5(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onClick(View v) {
    this.this$0.showToolsPopup(v);
  }
}
