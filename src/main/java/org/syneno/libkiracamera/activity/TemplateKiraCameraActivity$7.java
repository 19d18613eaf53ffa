/*
 * Countdown-finish listener whose body only stores the outer activity reference and overrides no
 * listener method.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.view.countdowntimer.CountDownTimerView;

final class TemplateKiraCameraActivity$7 implements CountDownTimerView.OnCountFinishListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$7(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }
}
