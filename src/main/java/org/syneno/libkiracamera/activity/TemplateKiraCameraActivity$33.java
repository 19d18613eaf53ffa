/*
 * Preview-ready callback that only posts message 14720 to the activity's handler, so the follow-up
 * runs on that handler's looper thread.
 */
package org.syneno.libkiracamera.activity;

import org.syneno.libkiracamera.camera.CameraPreview;

final class TemplateKiraCameraActivity$33 implements CameraPreview.PreviewReadyListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$33(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onReady() {
    this.this$0.handler.sendEmptyMessage(14720);
  }
}
