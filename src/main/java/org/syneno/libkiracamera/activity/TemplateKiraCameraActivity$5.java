package org.syneno.libkiracamera.activity;

import android.view.View;

/**
 * Delegates the click, with its view, to access$17600.
 */
final class TemplateKiraCameraActivity$5 implements View.OnClickListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$5(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onClick(View v) {
    TemplateKiraCameraActivity.access$17600(this.this$0, v);
  }
}
