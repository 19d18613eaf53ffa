/*
 * Robolectric tests for NegativeActivity, the photo editor. They run with native graphics, so
 * bitmaps are really decoded, drawn and compressed. Each test writes a small JPEG to the cache
 * directory and opens the editor through one of the intent forms it accepts: ACTION_VIEW data, a
 * "uri" extra, or an ACTION_SEND stream. It then waits for loading to finish and presses confirm.
 * Results arrive from worker threads, so waits poll the main looper with short real sleeps. Saving
 * depends on the external storage state set in setUp, which lets one test switch storage off to
 * make the save fail.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NegativeTest {
    /**
     * A 64x48 JPEG for the tests that need no particular size.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        // Saving checks this state; mounted lets confirm write into the public Pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = Uri.fromFile(PhotoShareTest.writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg"), 64, 48));
    }

    /** Runs the main looper, letting worker threads post, until the condition holds. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds in all, before the last
        // assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the editor and waits for the adjust bar and its first preset choice. */
    private NegativeActivity open(Intent intent) throws InterruptedException {
        // The caller's action, data and extras are kept; only the target class is filled in.
        intent.setClass(RuntimeEnvironment.getApplication(), NegativeActivity.class);
        final NegativeActivity activity = Robolectric.buildActivity(NegativeActivity.class, intent).setup().get();
        // The editor adds the adjust bar to rl_root once the photo has loaded, so a single child
        // marks the end of loading.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.rl_root)).getChildCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    private static boolean selected(NegativeActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Assumes the row is laid out, since findViewHolderForAdapterPosition returns null for a
        // row that is not.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ly_select).getVisibility() == View.VISIBLE;
    }

    /** A wide photo is loaded at the "high" size, at most 1200 px, and saved at that size. */
    @Test
    public void confirmSavesJpegAndOpensShareScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // 2500x40 is wider than the cap, so the saved width should come out as min(1200, the
        // "high" size) rather than 2500.
        Uri wide = Uri.fromFile(PhotoShareTest.writeJpeg(new File(app.getCacheDir(), "wide.jpg"), 2500, 40));
        final NegativeActivity activity = open(new Intent(Intent.ACTION_VIEW, wide));
        // With no recent curve saved yet, the preset list holds five entries, and the editor
        // starts on position 1.
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(selected(activity, 1));

        activity.findViewById(R.id.ly_confirm).performClick();
        // The save runs off the main thread; the activity finishes once the file is written and
        // ShareActivity has been started.
        waitFor(() -> activity.isFinishing());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        String appName = app.getString(R.string.app_name);
        // Exactly one file is expected, so any other save into this folder during the same test
        // would break the count.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith(appName + "_") && saved[0].getName().endsWith(".jpg"));
        assertEquals(Uri.fromFile(saved[0]).toString(), next.getStringExtra("share_uri"));
        try (FileInputStream in = new FileInputStream(saved[0])) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so this checks the content as well as
            // the .jpg name.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the header size, without decoding the pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), bounds);
        assertEquals(Math.min(1200, ImageSizes.getBitmapSize(app, "high")), bounds.outWidth);
    }

    /** A dragged curve is kept as "recent" on confirm; the next photo offers it and starts on it. */
    @Test
    public void draggedCurveBecomesRecentPreset() throws Exception {
        final NegativeActivity activity = open(new Intent().putExtra("uri", photo));
        // ly_cRgb puts the RGB curve view in ly_img_container as its second child, which receives
        // the touches below.
        activity.findViewById(R.id.ly_cRgb).performClick();
        View curve = ((ViewGroup) activity.findViewById(R.id.ly_img_container)).getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // The curve view's layout width. The drag below starts at its centre and moves up by a
        // quarter of it.
        int size = curve.getLayoutParams().width;
        // One drag from (size/2, size/2) to (size/2, size/4). x stays at 0.5 of the width, and y
        // ends a quarter from the top, which is 0.75 measured from the bottom. That gives the
        // point (0.5, 0.75) seen in the stored curve.
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, size / 2f, size / 2f, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, size / 2f, size / 4f, 0));
        curve.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, size / 2f, size / 4f, 0));
        activity.findViewById(R.id.ly_confirm).performClick();
        waitFor(() -> activity.isFinishing());

        // the Negative preset's RGB curve with the new point, the colour curves as the preset left them
        assertEquals("0.0,1.0,0.5,0.75,1.0,0.0", activity.getSharedPreferences("recent", Context.MODE_PRIVATE).getString("recentrgb", null));
        // The red curve stays the identity line, stored as the pairs (0,0) and (1,1).
        assertEquals("0.0,0.0,1.0,1.0", activity.getSharedPreferences("recent", Context.MODE_PRIVATE).getString("recentr", null));

        NegativeActivity again = open(new Intent().putExtra("uri", photo));
        // The saved recent curve adds a sixth preset. The editor starts on it at position 2, one
        // past the position a first photo starts on.
        assertEquals(6, ((RecyclerView) again.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(selected(again, 2));
    }

    @Test
    public void sharedPhotoWithoutStorageToastsAndStays() throws Exception {
        // ACTION_SEND with EXTRA_STREAM is the form other apps use to share a photo into the
        // editor.
        final NegativeActivity activity = open(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        // Storage is removed only after loading, so it is the save on confirm that fails, not the
        // load.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        activity.findViewById(R.id.ly_confirm).performClick();
        // Checks both toasts: warning_no_sd is shown at some point, and "save failed" is the last
        // one shown.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.warning_no_sd)));
        assertEquals("save failed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noImageToastsAndCloses() {
        // The intent has no data and no extras, so the editor has no image and finishes during
        // setup.
        NegativeActivity activity = Robolectric.buildActivity(NegativeActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("data wrong", ShadowToast.getTextOfLatestToast());
    }
}
