/*
 * Robolectric tests, with native graphics, of the camera library's extra screens. The star-light
 * test waits for the render loop to put its overlay into the filter list. It then runs the
 * GLSurfaceView's renderer by hand to save a photo, and starts a recording whose output file it
 * fills itself. The other tests cover the missing-photo exit, stored settings, the photo picker
 * passing a picked picture to the preview, an undecodable pick, and the plain picture screen's
 * layout. Photos are handed between screens through the static BitmapHolder.sourceBitmap.
 */
package org.syneno.libkiracamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kada.negativeimage.InvertImage.ShareActivity;
import kada.negativeimage.InvertImage.cam.CAMCamSettingActivity;
import kada.negativeimage.InvertImage.cam.CAMPreviewActivity;
import kada.negativeimage.InvertImage.cam.CAMStarLighPicVideoActivity;
import kada.negativeimage.InvertImage.cam.CAMVideoShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.util.BitmapHolder;

/** Star-light photo to photo or MP4, camera settings, the camera's photo picker, the plain picture screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraExtrasTest {

    /**
     * A dark fill with one white centre pixel, so the image is not uniform.
     */
    private static Bitmap photo(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF203040);
        bitmap.setPixel(width / 2, height / 2, 0xFFFFFFFF);
        return bitmap;
    }

    @Test
    public void starLightSavesAPhotoAndAnMp4() throws Exception {
        // The star-light screen takes its photo from this static field and closes when it is null.
        BitmapHolder.sourceBitmap = photo(90, 160);
        ActivityController<CAMStarLighPicVideoActivity> controller =
                Robolectric.buildActivity(CAMStarLighPicVideoActivity.class).setup();
        TemplateKiraPicVideoActivity activity = controller.get();
        // The render loop's first pass puts the star overlay into the chain on its own thread;
        // the test's GL calls start once it is there.
        for (int i = 0; i < 40; i++) {
            // Read by reflection on each try, for up to 40 x 50 ms; the list check is made holding
            // the activity's monitor.
            Object overlay = ReflectionHelpers.getField(activity, "overlayFilter");
            synchronized (activity) {
                if (overlay != null && ((List<?>) ReflectionHelpers.getField(activity, "filterList")).contains(overlay)) break;
            }
            Thread.sleep(50);
        }
        // The GLSurfaceView's private renderer is called directly on the test thread, with null GL
        // arguments and the photo's 90x160 size.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.findViewById(R.id.camera_preview), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 90, 160);

        // The save click is followed by one drawn frame; the share screen must then get a
        // non-empty picture file.
        activity.findViewById(R.id.img_save).performClick();
        renderer.onDrawFrame(null);
        Intent share = CameraTest.await(activity);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("keyShareBmpPath")).length() > 0);

        // A long press records; the host's MediaRecorder writes nothing, so a 16 KB MP4 stands in for it.
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent; the test then waits up to two seconds for the activity to set
        // videoPath.
        activity.findViewById(R.id.mCapture).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < 40 && activity.videoPath == null; i++) {
            Thread.sleep(50);
        }
        try (FileOutputStream out = new FileOutputStream(activity.videoPath)) {
            out.write(CameraTest.MP4);
            out.write(new byte[16 * 1024]);
        }
        Intent video = CameraTest.await(activity);
        assertEquals(CAMVideoShareActivity.class.getName(), video.getComponent().getClassName());
        // The video share screen receives the recorded path in the "uri" extra.
        assertEquals(activity.videoPath, video.getStringExtra("uri"));
        controller.pause();
    }

    /** Opened with no photo handed over, the screen closes. */
    @Test
    public void starLightWithoutAPhotoFinishes() {
        BitmapHolder.sourceBitmap = null;
        // With no photo the screen is already finishing after create.
        assertTrue(Robolectric.buildActivity(CAMStarLighPicVideoActivity.class).create().destroy().get().isFinishing());
    }

    @Test
    public void settingsAreStoredForTheCamera() {
        CAMCamSettingActivity activity = Robolectric.buildActivity(CAMCamSettingActivity.class).setup().get();
        SharedPreferences setting = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The defaults stored right after setup: shutter sound "close", front mirror "open".
        assertEquals("close", setting.getString("shutter_sound", null));
        assertEquals("open", setting.getString("frontmirror", null));

        activity.findViewById(R.id.mSlideSwitchView_sound).performClick();
        activity.findViewById(R.id.mSlideSwitchView_time).performClick();
        activity.findViewById(R.id.select_timestamp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Choosing item 2 in the timestamp dialog stores "2" as time_format, while the two switch
        // clicks store "open" for sound and time stamp.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("open", setting.getString("shutter_sound", null));
        assertEquals("open", setting.getString("time_stamp", null));
        assertEquals("2", setting.getString("time_format", null));
    }

    @Test
    public void pickedPhotoGoesToTheCameraPreview() throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(60, 80).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 90x160 photo lets the preview start; after the pick, its width of 60 shows that the
        // picked picture replaced it.
        BitmapHolder.sourceBitmap = photo(90, 160);
        CAMPreviewActivity from = CameraTest.start(CAMPreviewActivity.class, new Intent());
        from.findViewById(R.id.img_editor).performClick();
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(TemplateKiraCameraPhotoSelectorActivity.class.getName(), open.getComponent().getClassName());
        TemplateKiraCameraPhotoSelectorActivity picker = CameraTest.start(TemplateKiraCameraPhotoSelectorActivity.class, open);
        picker.onPhotoPicked(Uri.fromFile(file));

        Intent edit = shadowOf(picker).getNextStartedActivity();
        assertEquals(CAMPreviewActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isFromAblum", false));
        // pic_ratio is height over width of the picked picture: 80 / 60, about 1.33.
        assertEquals(80 / 60f, edit.getFloatExtra("pic_ratio", 0), 0.01f);
        assertEquals(60, BitmapHolder.sourceBitmap.getWidth());
        CAMPreviewActivity preview = CameraTest.start(CAMPreviewActivity.class, edit);
        // Real time for the preview's background loading, then the main looper runs so the picture
        // reaches the view.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.img_preview)).getDrawable());
    }

    /** A file that is no picture opens nothing; the picker still closes. */
    @Test
    public void undecodablePickOpensNothing() throws Exception {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "not-a-picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text".getBytes());
        }
        TemplateKiraCameraPhotoSelectorActivity picker = CameraTest.start(TemplateKiraCameraPhotoSelectorActivity.class,
                new Intent().putExtra("whichActivity", CAMPreviewActivity.class.getName()));
        picker.onPhotoPicked(Uri.fromFile(file));
        // The text file does not decode, so nothing starts, yet the picker still finishes.
        assertEquals(null, shadowOf(picker).getNextStartedActivity());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void picScreenShowsItsLayout() {
        TemplateKiraPicActivity activity = Robolectric.buildActivity(TemplateKiraPicActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds a single root view.
        assertEquals(1, content.getChildCount());
    }
}
