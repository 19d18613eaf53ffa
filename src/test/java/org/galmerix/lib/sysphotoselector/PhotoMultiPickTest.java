/*
 * Drives the multi-photo picker through Robolectric against media rows put in place by
 * MediaRows.install. openAlbum builds and sets up the activity, waits for its album adapter,
 * clicks an album row and drains the main looper. Each test then taps grid cells and reads the
 * picked/9 counter, the selection strip and the result intent.
 */
package org.galmerix.lib.sysphotoselector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.galmerix.lib.MediaRows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotoMultiPickTest {

    private ActivityController<BMMultiPhotoSelectorActivity> controller;

    /**
     * Each call replaces controller, so the teardown at the end of a test acts on the activity
     * opened here. The wait is needed because the album adapter is not yet set right after setup.
     */
    private BMMultiPhotoSelectorActivity openAlbum(int position) throws Exception {
        controller = Robolectric.buildActivity(BMMultiPhotoSelectorActivity.class).setup();
        BMMultiPhotoSelectorActivity a = controller.get();
        MediaRows.waitFor(() -> a.adapter != null);
        a.listView.performItemClick(a.adapter.getView(position, null, a.listView), position, 0);
        // Draining the main looper runs the work the album click posted, so the grid and title are
        // in place when this returns.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    @Test
    public void picksPhotosOfAnAlbumAndReturnsTheirUris() throws Exception {
        MediaRows rows = MediaRows.install();
        rows.add(false, "Pictures/old.jpg", "7", "Pictures", 0, 100);
        Uri first = rows.add(false, "DCIM/Camera/a.jpg", "5", "Camera", 0, 300);
        Uri second = rows.add(false, "DCIM/Camera/b.jpg", "5", "Camera", 0, 200);
        // Position 0 opens the Camera album, as the title check confirms. Its two photos come back
        // in the order first, second.
        BMMultiPhotoSelectorActivity a = openAlbum(0);
        assertEquals(2, a.adapter.getCount());
        assertEquals("Camera", a.titleView.getText().toString());
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        // A null view is enough because the click handler needs only the position. The two taps
        // pick positions 0 and 1.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("2/9 selected", a.countView.getText().toString());
        a.okButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Arrays.asList(first, second), shadowOf(a).getResultIntent().getParcelableArrayListExtra("uris"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void stripTakesNineAndATapTakesOneOut() throws Exception {
        MediaRows.install().add(false, "DCIM/Camera/a.jpg", "5", "Camera", 0, 300);
        BMMultiPhotoSelectorActivity a = openAlbum(0);
        GridView grid = a.findViewById(R.id.gridView);
        // Ten taps on the same cell leave nine picks, so a repeated tap adds the photo again until
        // the cap of nine stops it.
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(null, 0, 0);
        }
        assertEquals("9/9 selected", a.countView.getText().toString());
        // Tapping the icon of the first strip entry removes that pick, taking the count from 9 to
        // 8.
        a.chooseBarView.scrollView.container.getChildAt(0).findViewById(R.id.photo_item_icon).performClick();
        assertEquals("8/9 selected", a.countView.getText().toString());

        a.backButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.listView.getVisibility());
        assertEquals("Album", ((TextView) a.findViewById(R.id.tx_title)).getText().toString());
        controller.pause().stop().destroy();
    }
}
