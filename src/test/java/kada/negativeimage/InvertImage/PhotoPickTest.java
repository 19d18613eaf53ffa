package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    /** The media store that Android would provide: the rows the test adds, or no store at all (null). */
    public static class PhotoRows extends ContentProvider {
        static final List<String> COLUMNS = Arrays.asList("_id", "_data", "bucket_id", "bucket_display_name",
                "date_added", "date_modified", "orientation");
        static List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (rows == null) return null;
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) values[i] = row[COLUMNS.indexOf(projection[i])];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        PhotoRows.rows = new ArrayList<>();
        Robolectric.setupContentProvider(PhotoRows.class, "media");
    }

    static File photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static void addRow(String id, File file, String bucketId, String bucket, long dateAdded) {
        PhotoRows.rows.add(new Object[]{id, file.getPath(), bucketId, bucket, dateAdded, dateAdded, 0});
    }

    /** Lets the scan thread finish and the screen lay out the first album's grid. */
    static GridView awaitGrid(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            GridView grid = activity.findViewById(R.id.gridView);
            if (grid != null && grid.getChildCount() > 0) return grid;
            Thread.sleep(10);
        }
        throw new AssertionError("no photo grid");
    }

    @Test
    public void pickedPhotoIsCroppedThenInverted() throws Exception {
        File beach = photo("beach.jpg");
        addRow("7", beach, "b1", "Camera", 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.iv_home).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();

        SquarePhotoSelectorActivity selector = Robolectric.buildActivity(SquarePhotoSelectorActivity.class, pick.intent).setup().get();
        GridView grid = awaitGrid(selector);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertEquals(Uri.fromFile(beach), shadowOf(selector).getResultIntent().getParcelableExtra("uri"));
        shadowOf(main).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent negative = shadowOf(main).getNextStartedActivity();
        assertEquals(NegativeActivity.class.getName(), negative.getComponent().getClassName());
        BitmapFactory.Options cropped = new BitmapFactory.Options();
        cropped.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(((Uri) negative.getParcelableExtra("uri")).getPath(), cropped);
        assertEquals(40, cropped.outWidth);
    }

    @Test
    public void albumTabsNewestFirstWithoutMissingFiles() throws Exception {
        // Rows come newest first, as the scan asks the store.
        addRow("3", new File("/nowhere/gone.jpg"), "b3", "Gone", 300);
        addRow("2", photo("new.jpg"), "b2", "Holiday", 200);
        addRow("1", photo("old.jpg"), "b1", "Camera", 100);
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
        PhotoRows.rows = null;
        SquarePhotoSelectorActivity selector = Robolectric.setupActivity(SquarePhotoSelectorActivity.class);
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("No picture!", ShadowToast.getTextOfLatestToast());
        assertNotNull(selector);
    }
}
