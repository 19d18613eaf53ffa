/*
 * Tests BMOnlineBgManagerActivity, which lists downloaded online backgrounds from the app's files
 * directory and deletes one after a confirm dialog. The helper builds the folder layout the
 * activity reads, and one test goes through cancel and then confirm on a delete. The other checks
 * the toast shown when nothing has been downloaded.
 */
package org.galmerix.lib.onlinestore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.galmerix.lib.onlinestore.activity.BMOnlineBgManagerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BgManagerTest {

    /**
     * Makes online_bg/name and, inside it, a subfolder named after the background when it counts
     * as downloaded, or icon_only when it does not; the listing shows only the first kind.
     */
    private File background(String name, boolean downloaded) {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "online_bg/" + name);
        new File(dir, downloaded ? name : "icon_only").mkdirs();
        return dir;
    }

    @Test
    public void listsDownloadedBackgroundsAndDeletesOneAfterConfirming() {
        File blue = background("blue", true);
        background("red", false);
        BMOnlineBgManagerActivity a = Robolectric.buildActivity(BMOnlineBgManagerActivity.class).setup().get();
        ListView list = a.findViewById(R.id.bg_list_view);
        // Only blue, which has its own-named subfolder, is listed; red is left out.
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("blue", ((TextView) row.findViewById(R.id.name_text)).getText().toString());

        row.findViewById(R.id.btn_img).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button cancels, so after idling the folder is still there.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(blue.exists());

        row.findViewById(R.id.btn_img).performClick();
        // Confirming removes the whole folder and empties the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(blue.exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void saysSoWhenNothingIsDownloaded() {
        // No background folders exist here, so opening the activity is enough to raise the toast.
        Robolectric.buildActivity(BMOnlineBgManagerActivity.class).setup();
        assertEquals("Nothing downloaded yet", ShadowToast.getTextOfLatestToast());
    }
}
