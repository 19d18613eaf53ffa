/*
 * Robolectric tests for ShareActivity, the screen shown after a save. They run with native
 * graphics, so the preview bitmap is really decoded. writeJpeg is also used by the other test
 * classes: it writes a solid-colour JPEG of the given size. Each test starts the screen with one
 * of the extra sets it reads: "share_uri" from the editor, "uri" with a file path and a width from
 * the camera preview, or nothing at all.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoShareTest {

    static File writeJpeg(File file, int width, int height) throws Exception {
        // Parent folders are created first, so a file can be written under a folder that does not
        // exist yet.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One opaque colour, compressed at quality 90. These tests read back only the size, never
        // the pixels.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private ShareActivity start(Intent intent) {
        // Keeps the caller's extras and only sets the target class.
        intent.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private Bitmap preview(ShareActivity activity) {
        // Assumes the preview holds a BitmapDrawable; any other drawable would throw
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_share_bmp_preview)).getDrawable()).getBitmap();
    }

    /** From the photo editor: the photo is shown, shared through a chooser, and home closes with 273. */
    @Test
    public void showsSharesAndGoesHome() throws Exception {
        Uri uri = Uri.fromFile(writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"), 40, 30));
        ShareActivity activity = start(new Intent().putExtra("share_uri", uri.toString()));
        // A 40 px picture is shown at its full width.
        assertEquals(40, preview(activity).getWidth());

        activity.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is the same uri that was passed in as the "share_uri" string, parsed back
        // into a Uri.
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.btn_back_home).performClick();
        assertEquals(273, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    /** From the camera preview: the file path is decoded at a fraction of the picture's width. */
    @Test
    public void cameraPictureIsSubsampled() throws Exception {
        // 1600 px wide, the same value passed as shareBmpWidth, so any subsampling shows up as a
        // preview narrower than 1600.
        File file = writeJpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg"), 1600, 40);
        ShareActivity activity = start(new Intent().putExtra("uri", Uri.fromFile(file).toString())
                .putExtra("keyShareBmpPath", file.getPath()).putExtra("shareBmpWidth", 1600));
        assertTrue(preview(activity).getWidth() < 1600);
    }

    @Test
    public void noUriToastsAndCloses() {
        // Neither "share_uri" nor "uri" is set, so the screen has nothing to show.
        ShareActivity activity = start(new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.photo_no_image), ShadowToast.getTextOfLatestToast());
    }
}
