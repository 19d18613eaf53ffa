/*
 * Exercises the multi-video picker through Robolectric, using media rows from MediaRows. open
 * builds the activity and waits for its album adapter, and openAlbum clicks an album row and
 * drains the main looper. The tests check album titles and counts, the duration and extension
 * filter, grid selection with its cap of nine, and the strip that removes picks. They also check
 * that thumbnails reach both the album list and the grid.
 */
package org.galmerix.lib.sysvideoselector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import org.galmerix.lib.MediaRows;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class VideoMultiPickTest {

    private ActivityController<BMMultiVideoSelectorActivity> controller;

    /**
     * Kept apart from openAlbum so a test can inspect the album rows before any album is entered.
     */
    private BMMultiVideoSelectorActivity open() throws Exception {
        controller = Robolectric.buildActivity(BMMultiVideoSelectorActivity.class).setup();
        BMMultiVideoSelectorActivity a = controller.get();
        MediaRows.waitFor(() -> a.adapter != null);
        return a;
    }

    private void openAlbum(BMMultiVideoSelectorActivity a, int position) {
        a.listView.performItemClick(a.adapter.getView(position, null, a.listView), position, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void picksVideosOfAnAlbumAndReturnsTheirUris() throws Exception {
        MediaRows rows = MediaRows.install();
        Uri camera = rows.add(true, "DCIM/Camera/a.mp4", "1", "Camera", 3000, 100);
        rows.add(true, "Movies/b.mp4", "2", "Movies", 3000, 200);
        BMMultiVideoSelectorActivity a = open();
        // Each album row shows its bucket name, with Camera at position 0 here.
        View row = a.adapter.getView(0, null, a.listView);
        assertEquals("Camera", ((TextView) row.findViewById(R.id.video_sel_title)).getText().toString());

        openAlbum(a, 0);
        assertEquals("Camera", a.titleView.getText().toString());
        ((GridView) a.findViewById(R.id.video_sel_gridView)).performItemClick(null, 0, 0);
        assertEquals("1/9 selected", a.countView.getText().toString());
        // The OK click returns RESULT_OK with the picked Uri list under uris and finishes the
        // activity.
        a.findViewById(R.id.video_sel_btOK).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(Collections.singletonList(camera),
                shadowOf(a).getResultIntent().getParcelableArrayListExtra("uris"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanKeepsSupportedVideosOfASecondOrMore() throws Exception {
        MediaRows rows = MediaRows.install();
        // Of these four rows two are kept. short.mp4 is dropped at 999 ms and c.avi by its
        // extension. d.3GP stays despite its upper-case extension and exactly 1000 ms, so Movies
        // and Clips each show one video.
        rows.add(true, "Movies/b.mp4", "2", "Movies", 3000, 200);
        rows.add(true, "Movies/short.mp4", "2", "Movies", 999, 300);
        rows.add(true, "Movies/c.avi", "2", "Movies", 3000, 400);
        rows.add(true, "Clips/d.3GP", "3", "Clips", 1000, 500);
        BMMultiVideoSelectorActivity a = open();
        assertEquals(2, a.adapter.getCount());
        // The info text puts the album's video count in parentheses.
        assertEquals("(1)", ((TextView) a.adapter.getView(0, null, a.listView).findViewById(R.id.video_sel_info)).getText().toString());
        assertEquals("(1)", ((TextView) a.adapter.getView(1, null, a.listView).findViewById(R.id.video_sel_info)).getText().toString());
    }

    @Test
    public void stripTakesNineAndATapTakesOneOut() throws Exception {
        MediaRows rows = MediaRows.install();
        rows.add(true, "Movies/b.mp4", "2", "Movies", 3000, 200);
        BMMultiVideoSelectorActivity a = open();
        openAlbum(a, 0);
        GridView grid = a.findViewById(R.id.video_sel_gridView);
        // As with photos, ten taps on one cell stop at nine picks.
        for (int i = 0; i < 10; i++) {
            grid.performItemClick(null, 0, 0);
        }
        assertEquals("9/9 selected", a.countView.getText().toString());
        a.chooseBarView.scrollView.container.getChildAt(0).findViewById(R.id.video_sel_item_icon).performClick();
        assertEquals("8/9 selected", a.countView.getText().toString());

        // Back leaves the grid for the album list and restores the Album title.
        a.backButton.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.listView.getVisibility());
        assertEquals("Album", a.titleView.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void thumbnailsReachTheirAlbumRowAndGridCell() throws Exception {
        MediaRows.install().add(true, "Movies/b.mp4", "2", "Movies", 3000, 200);
        // The frame is keyed by the absolute path under external storage and registered for time
        // -1, so the retriever shadow serves it only when the app asks for that same path.
        String path = new File(Environment.getExternalStorageDirectory(), "Movies/b.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addFrame(path, -1L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        BMMultiVideoSelectorActivity a = open();
        // Without a layout pass the list creates no child rows, and getChildAt(0) would be null.
        layout(a.listView);
        ImageView cover = a.listView.getChildAt(0).findViewById(R.id.video_sel_img);
        // The cover arrives asynchronously, so the test polls until the drawable is set.
        MediaRows.waitFor(() -> cover.getDrawable() != null);
        assertNotNull(cover.getDrawable());

        openAlbum(a, 0);
        GridView grid = a.findViewById(R.id.video_sel_gridView);
        layout(grid);
        ImageView cell = grid.getChildAt(0).findViewById(R.id.video_sel_imgView);
        MediaRows.waitFor(() -> cell.getDrawable() != null);
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.video_sel_video_img).getVisibility());
        // A freshly built cell already carries the thumbnail without any wait, which shows the
        // loaded frame is reused for later views.
        View again = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) again.findViewById(R.id.video_sel_imgView)).getDrawable());
    }

    /**
     * Gives an adapter view an exact 1080 by 1600 size so it inflates and binds its visible
     * children.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
    }
}
