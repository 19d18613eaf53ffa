/*
 * Robolectric tests for choosing a photo from the device's albums. Each test installs a MediaRows
 * store and adds rows that point at small JPEGs written to the cache directory. It then starts
 * SquarePhotoSelectorActivity, whose album scan runs on its own thread, which is why awaitGrid
 * polls the main looper until the grid has children. The full-path test chains the screens by
 * hand: the main screen's picker request, the selector's result, the cropper's result and finally
 * the NegativeActivity intent. Each result is fed back with receiveResult in the order the main
 * screen requests them.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.time.Duration;

import org.galmerix.lib.MediaRows;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickTest {
    /** The media store that Android would provide. */
    private MediaRows rows;

    @Before
    public void setUp() {
        // A new store each test; rows are added afterwards by the test itself.
        rows = MediaRows.install();
    }

    /** A media store that cannot be read: queries answer null. */
    public static class NoStore extends MediaRows {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answering null instead of a cursor makes the selector find no pictures at all.
            return null;
        }
    }

    static File photo(String name) throws Exception {
        // 40x30 JPEGs. The file has to exist, because the selector leaves out rows whose file is
        // missing.
        return PhotoShareTest.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name), 40, 30);
    }

    void addRow(File file, String bucketId, String bucket, long dateAdded) {
        // Passes false and 0 for the row's other fields. The date is what orders the albums,
        // newest first.
        rows.row(false, file.getPath(), bucketId, bucket, 0, dateAdded);
    }

    /** Lets the scan thread finish and the screen lay out the first album's grid. */
    static GridView awaitGrid(Activity activity) throws InterruptedException {
        // Up to 200 rounds, each giving 20 ms of looper time and a 10 ms real sleep for the scan
        // thread, before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            GridView grid = activity.findViewById(R.id.gridView);
            // Children in the grid mean the adapter has bound at least one photo, not only that
            // the layout exists.
            if (grid != null && grid.getChildCount() > 0) return grid;
            Thread.sleep(10);
        }
        throw new AssertionError("no photo grid");
    }

    @Test
    public void pickedPhotoIsCroppedThenInverted() throws Exception {
        File beach = photo("beach.jpg");
        addRow(beach, "b1", "Camera", 100);
        // Granted up front, so the home button goes straight to the picker instead of the
        // permission request screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.iv_home).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();

        // The recorded picker intent is replayed into a real selector, so the selector sees the
        // extras the main screen set.
        SquarePhotoSelectorActivity selector = Robolectric.buildActivity(SquarePhotoSelectorActivity.class, pick.intent).setup().get();
        GridView grid = awaitGrid(selector);
        // Clicking the first cell returns that photo's file uri in the "uri" extra.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertEquals(Uri.fromFile(beach), shadowOf(selector).getResultIntent().getParcelableExtra("uri"));
        // Hands the selector's result back to the main screen, which then starts the cropper for a
        // result.
        shadowOf(main).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        // The cropper's result is fed back under the crop request, and the main screen then starts
        // the editor.
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent negative = shadowOf(main).getNextStartedActivity();
        assertEquals(NegativeActivity.class.getName(), negative.getComponent().getClassName());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(((Uri) negative.getParcelableExtra("uri")).getPath(), cropped);
        // The cropped file keeps the 40 px width of the 40x30 source.
        assertEquals(40, cropped.outWidth);
    }

    @Test
    public void albumTabsNewestFirstWithoutMissingFiles() throws Exception {
        // A row whose file does not exist, and the newest of the three at date 300. Its album must
        // get no tab.
        addRow(new File("/nowhere/gone.jpg"), "b3", "Gone", 300);
        addRow(photo("new.jpg"), "b2", "Holiday", 200);
        // The dates 300, 200 and 100 order the albums Gone, Holiday, Camera. With Gone dropped,
        // the tabs read Holiday then Camera, shown in upper case.
        addRow(photo("old.jpg"), "b1", "Camera", 100);
        SquarePhotoSelectorActivity selector = Robolectric.setupActivity(SquarePhotoSelectorActivity.class);
        awaitGrid(selector);

        HorizontalScrollView tabs = selector.findViewById(R.id.tabs);
        android.view.ViewGroup row = (android.view.ViewGroup) tabs.getChildAt(0);
        assertEquals(2, row.getChildCount());
        assertEquals("HOLIDAY", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("CAMERA", ((TextView) row.getChildAt(1)).getText().toString());
    }

    @Test
    public void noMediaStoreShowsNoPicture() {
        // Registered under the "media" authority, so the selector's media queries reach NoStore
        // and get null back.
        Robolectric.setupContentProvider(NoStore.class, "media");
        SquarePhotoSelectorActivity selector = Robolectric.setupActivity(SquarePhotoSelectorActivity.class);
        // Polls until any toast appears, up to 100 steps of 20 ms of looper time.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("No picture!", ShadowToast.getTextOfLatestToast());
        assertNotNull(selector);
    }
}
