/*
 * Video preview screen on a template activity. Its home target is the camera screen, and the
 * static `instance` points to it from `onCreate` until `onDestroy`.
 */
package kada.negativeimage.InvertImage.cam;

import android.os.Bundle;

import org.syneno.libkiracamera.activity.TemplateKiraVideoPreviewActivity;

public class CAMVideoPreviewActivity extends TemplateKiraVideoPreviewActivity {

  /**
   * Null whenever no video preview screen is alive.
   */
  public static CAMVideoPreviewActivity instance;

  @Override
  public final Class getHomeActivityClass() {
    return CAMCameraActivity.class;
  }

  private boolean ready = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    instance = null;

  }
}
