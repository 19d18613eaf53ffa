/*
 * Camera settings screen that adds nothing to the inherited template settings activity.
 */
package kada.negativeimage.InvertImage.cam;

import org.syneno.libkiracamera.activity.TemplateKiraCameraSettingActivity;

public class CAMCamSettingActivity extends TemplateKiraCameraSettingActivity {
}
