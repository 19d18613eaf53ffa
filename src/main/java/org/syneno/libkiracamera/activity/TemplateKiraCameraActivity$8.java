/*
 * Handles a pick in the ratio and border radio view: the border is cleared first, then the
 * resource name selects either a ratio handler or selectBorder.
 */
package org.syneno.libkiracamera.activity;

import org.galmerix.lib.resource.OnlineResource;
import org.syneno.libkiracamera.Border.BorderConfig;
import org.syneno.libkiracamera.camerautil.CameraSettings;
import org.syneno.libkiracamera.view.radioview.CameraRadioView;

final class TemplateKiraCameraActivity$8 implements CameraRadioView.OnCameraRadioViewItemClickListener {
  final TemplateKiraCameraActivity this$0;

  TemplateKiraCameraActivity$8(TemplateKiraCameraActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public final void onItemClick(int index, OnlineResource resource) {
    // The reset goes to the activity field, its BorderConfig and the stored CameraSettings, so all
    // three agree before any handler runs. resource.name must not be null, because a string switch
    // on null throws NullPointerException.
    this.this$0.borderStyle = BorderConfig.BorderType.NONE;
    this.this$0.borderConfig.setBorderType(this.this$0.borderStyle);
    CameraSettings.setBorderStyle(this.this$0.borderStyle);
    // Three names map to fixed ratio handlers. Any other name is handled by selectBorder using the
    // item index.
    switch (resource.name) {
      case "radio_16_9":
        this.this$0.applyDarkTheme();
        break;
      case "radio_4_3":
        this.this$0.applyRatio43();
        break;
      case "radio_1_1":
        this.this$0.applySquareRatio();
        break;
      default:
        this.this$0.selectBorder(index);
        break;
    }
  }
}
