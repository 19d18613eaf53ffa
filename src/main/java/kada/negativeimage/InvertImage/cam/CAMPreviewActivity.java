/*
 * Photo preview screen on a template activity. It names the camera as its next screen and
 * `ShareActivity` as its share screen. While alive it is reachable through the static `instance`.
 * When a started activity returns result code 273, it closes itself and brings `MainActivity`
 * forward with a "backhome" flag.
 */
package kada.negativeimage.InvertImage.cam;

import android.content.Intent;
import android.os.Bundle;

import kada.negativeimage.InvertImage.MainActivity;
import kada.negativeimage.InvertImage.ShareActivity;

import org.syneno.libkiracamera.activity.TemplateKiraPreviewActivity;

public class CAMPreviewActivity extends TemplateKiraPreviewActivity {

  /**
   * Set in `onCreate` and cleared in `onDestroy`, so it is null whenever no preview screen exists.
   */
  public static CAMPreviewActivity instance;


  @Override
  public final Class getNextActivityClass() {
    return CAMCameraActivity.class;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
  }

  @Override
  public final void saveAndShare() {
    super.saveAndShare();
  }

  @Override
  public final Class getShareActivityClass() {
    return ShareActivity.class;
  }

  private boolean active = true;

  @Override
  public final void goBack() {
    super.goBack();
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 273 is the code `CAMVideoShareActivity` sends from its back button.
    // `FLAG_ACTIVITY_CLEAR_TOP` removes any activities above an existing `MainActivity` in the
    // task.
    if (resultCode == 273) {
      finish();
      Intent intent = new Intent();
      intent.setClass(this, MainActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("backhome", true);
      startActivity(intent);
    }
  }

  @Override
  public void onDestroy() {
    // Cleared before the superclass teardown, so no caller gets this activity while it is being
    // destroyed.
    instance = null;
    super.onDestroy();

  }
}
