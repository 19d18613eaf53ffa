/*
 * Robolectric tests for VideoSelectorActivity, which picks a video from a grid, from the gallery
 * or from the camera. setUp mounts storage and uses MediaRows to write one video file and its
 * media-store row. Each test first registers a duration for a path with
 * ShadowMediaMetadataRetriever, because the activity judges a video by that duration. A video is
 * accepted only when its duration is long enough; otherwise the activity stays open and shows a
 * toast.
 */
package org.cynefen.mediautils.activity;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import java.io.File;

import org.galmerix.lib.MediaRows;
import org.galmerix.lib.sysvideoselector.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoSelectorTest {
    /**
     * Content uri of the inserted media row, which the gallery test feeds back as the picked item.
     */
    private Uri video;
    /**
     * Absolute path of the written file, the key under which durations are registered.
     */
    private String path;

    @Before
    public void setUp() throws Exception {
        // Without the mounted state the activity would see no external storage to list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A video row with bucket id "2", bucket "Movies", 3000 ms duration and date 200, which
        // gives the single grid cell asserted later.
        video = MediaRows.install().add(true, "Movies/b.mp4", "2", "Movies", 3000, 200);
        path = new File(Environment.getExternalStorageDirectory(), "Movies/b.mp4").getAbsolutePath();
    }

    private VideoSelectorActivity open() {
        return Robolectric.buildActivity(VideoSelectorActivity.class).setup().get();
    }

    @Test
    public void picksAVideoFromTheList() {
        // Registers 3000 ms for the file's path, so the grid pick passes the one-second check.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "3000");
        ActivityController<VideoSelectorActivity> controller = Robolectric.buildActivity(VideoSelectorActivity.class).setup();
        VideoSelectorActivity a = controller.get();
        GridView grid = a.findViewById(R.id.video_sel_gridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        // Drives the rest of the lifecycle so the activity is torn down within this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void picksAVideoFromTheGallery() {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "3000");
        VideoSelectorActivity a = open();
        a.galleryButton.performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // The gallery pick uses request code 1, and the camera capture in the next test uses 2.
        assertEquals(1, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(video, shadowOf(a).getResultIntent().getData());
    }

    @Test
    public void recordsAVideoWithTheCamera() {
        // Where the capture is expected to land; its duration is registered there, because the
        // result intent carries no data.
        String recorded = Environment.getExternalStorageDirectory().getPath() + "/.tmpb/video_tmp.mp4";
        ShadowMediaMetadataRetriever.addMetadata(recorded, METADATA_KEY_DURATION, "2000");
        VideoSelectorActivity a = open();
        a.cameraButton.performClick();
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(2, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture writes to a content uri from this file-provider authority and not to a raw
        // file path.
        assertEquals("org.galmerix.instafilter.fileProvider", output.getAuthority());
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
    }

    /**
     * 900 ms is under the one-second minimum, so the grid tap is refused with a toast. Then a
     * gallery result naming row 99, which does not exist, is refused with a different message.
     */
    @Test
    public void refusesAVideoUnderASecondOrWithoutAFile() {
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "900");
        VideoSelectorActivity a = open();
        ((GridView) a.findViewById(R.id.video_sel_gridView)).performItemClick(null, 0, 0);
        assertFalse(a.isFinishing());
        assertEquals("Choose a video of at least one second", ShadowToast.getTextOfLatestToast());

        a.galleryButton.performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "99")));
        assertFalse(a.isFinishing());
        assertEquals("This video cannot be used", ShadowToast.getTextOfLatestToast());
    }
}
