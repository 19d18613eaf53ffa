/*
 * Drives the camera screen end to end under Robolectric with native graphics. A setup step
 * registers two fake cameras and resets the static camera settings that carry over between tests,
 * and each test starts an activity from an intent. No GL thread runs, so glStart takes the
 * renderer out of the preview view and calls its surface and frame callbacks by hand. Background
 * work that ends by starting the next screen is collected by await, which alternates idling the
 * main looper with sleeping. Each intent it returns is passed to start to open the next screen,
 * chaining camera, preview, save and share.
 */
package org.syneno.libkiracamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import kada.negativeimage.InvertImage.ShareActivity;
import kada.negativeimage.InvertImage.SquarePhotoSelectorActivity;
import kada.negativeimage.InvertImage.cam.CAMCameraActivity;
import kada.negativeimage.InvertImage.cam.CAMPreviewActivity;
import kada.negativeimage.InvertImage.cam.CAMVideoPreviewActivity;
import kada.negativeimage.InvertImage.cam.CAMVideoShareActivity;
import kada.negativeimage.InvertImage.cam.RandomNoiseFilter;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.camerautil.CameraSettings;
import org.syneno.libkiracamera.render.FilterChainRenderer;
import org.syneno.libkiracamera.util.BitmapHolder;
import org.syneno.libkiracamera.watermark.TimestampWatermarkFilter;

/** The filter camera from CAMCameraActivity's intent, with the host's camera; the test stands in for the GL thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {
    /** The host's MediaRecorder writes nothing: an MP4 header stands in for a recording. */
    static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    /** A back and a front camera with 16:9 preview and video sizes. */
    @Before
    public void cameras() {
        // As on a device, the public folders (DCIM) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Ids 0 and 1 double as facing values, so id 0 is a back camera (CAMERA_FACING_BACK is 0)
        // and id 1 a front one, with sensor orientations 90 and 270.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            // Both size lists hold only the 16:9 sizes 1280x720 and 640x360.
            parameters.set("video-size-values", "1280x720,640x360");
            parameters.set("preview-size-values", "1280x720,640x360");
            camera.release();
        }
        // CameraSettings keeps these in static fields that outlive an activity, so each test
        // starts from full ratio, no countdown, no grid and the back camera; the two activity
        // flags are reset for the same reason.
        CameraSettings.radioMode = CameraSettings.RadioMode.FULL;
        CameraSettings.setCountdown(0);
        CameraSettings.setGridLineOn(false);
        CameraSettings.setFrontCamera(false);
        TemplateKiraCameraActivity.isShowVideoLayoutForClick = false;
        TemplateKiraCameraActivity.hasTakenPicture = false;
    }

    /**
     * Calls the renderer in the order a GL thread would: create, then size the surface to 320x568,
     * then draw one frame, with null for the GL arguments. The renderer is returned so tests can
     * draw more frames.
     */
    static GLSurfaceView.Renderer glStart(TemplateKiraCameraActivity activity) {
        // mRenderer is GLSurfaceView's private field for the renderer passed to setRenderer, read
        // by reflection so the test can call it directly.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(activity.findViewById(R.id.camera_preview), "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 568);
        renderer.onDrawFrame(null);
        return renderer;
    }

    /** Lets background work post back and runs the main looper until started() gives an intent. */
    static Intent await(android.app.Activity activity) throws InterruptedException {
        // At most 100 rounds of idle plus a 50 ms sleep, about five seconds, before returning
        // null; the sleep lets other threads post their results to the main looper between idles.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * setClass replaces any component already in the intent, so an intent started by one screen
     * can be replayed into the class given; setup() runs the activity through create, start and
     * resume.
     */
    static <T extends android.app.Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void previewRunsTheChainAndControlsChangeState() {
        TemplateKiraCameraActivity activity = start(CAMCameraActivity.class, new Intent());
        GLSurfaceView.Renderer renderer = glStart(activity);

        // After glStart the preview is running on the shadow camera.
        assertTrue(shadowOf(activity.cameraPreview.camera).isPreviewing());
        // The renderer's filter field holds the chain; its filter list must include both the noise
        // and the timestamp filters, and the timestamp filter must also be the chain's callback.
        FilterChainRenderer chain = ReflectionHelpers.getField(renderer, "filter");
        List<Class<?>> kinds = new ArrayList<>();
        for (GPUImageFilter filter : chain.getFilters()) {
            kinds.add(filter.getClass());
        }
        assertTrue(kinds.toString(), kinds.contains(RandomNoiseFilter.class) && kinds.contains(TimestampWatermarkFilter.class));
        assertNotNull(chain.overlayFilter);
        assertTrue(chain.callback instanceof TimestampWatermarkFilter);

        // Each control is clicked once from the state the setup left, so one click moves flash to
        // torch, countdown from 0 to 3, the grid from hidden to visible, the ratio from FULL to
        // FOUR_THREE and the back camera to the front.
        activity.findViewById(R.id.ly_camera_topbar_flashlight).performClick();
        assertEquals("torch", activity.cameraPreview.flashMode);
        activity.toolsView.countdownButton.performClick();
        assertEquals(3, CameraSettings.getCountdown());
        activity.toolsView.gridButton.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_line_layout).getVisibility());
        activity.findViewById(R.id.ly_camera_topbar_radio).performClick();
        assertEquals(CameraSettings.RadioMode.FOUR_THREE, CameraSettings.radioMode);
        activity.findViewById(R.id.ly_camera_topbar_switch).performClick();
        assertTrue(activity.cameraPreview.isFrontCamera());
        // The beauty button stores the string "false" under key times in the times preferences.
        activity.beautyButton.performClick();
        assertEquals("false", activity.getSharedPreferences("times", Context.MODE_PRIVATE).getString("times", null));
        activity.findViewById(R.id.help).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureGoesThroughThePreviewToAJpegAndTheShareScreen() throws Exception {
        TemplateKiraCameraActivity camera = start(CAMCameraActivity.class, new Intent());
        GLSurfaceView.Renderer renderer = glStart(camera);
        // One click on the ratio control turns FULL into FOUR_THREE, which the height-to-width
        // check below expects.
        camera.findViewById(R.id.ly_camera_topbar_radio).performClick();
        camera.findViewById(R.id.bt_camera).performClick();
        // The renderer runs only when the test calls it, so one more frame is drawn after the
        // shutter click before waiting for the next screen.
        renderer.onDrawFrame(null);

        Intent edit = await(camera);
        assertEquals(CAMPreviewActivity.class.getName(), edit.getComponent().getClassName());
        // The captured image is written to camera_ori_img in the cache folder, and the bitmap for
        // the next screen is read from BitmapHolder.sourceBitmap.
        assertTrue(new File(camera.getCacheDir(), "camera_ori_img").length() > 0);
        // In 4:3 the picture is cut to 4:3.
        assertEquals(4 / 3f, BitmapHolder.sourceBitmap.getHeight() / (float) BitmapHolder.sourceBitmap.getWidth(), 0.01f);

        CAMPreviewActivity preview = start(CAMPreviewActivity.class, edit);
        // A fixed 600 ms wait plus an idle gives the preview's background load time to set the
        // drawable.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) preview.findViewById(R.id.img_preview)).getDrawable());
        preview.findViewById(R.id.img_save).performClick();
        Intent share = await(preview);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File jpeg = new File(share.getStringExtra("keyShareBmpPath"));
        assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);

        // A file where the picture folder should be: the save fails, says so, and shares nothing.
        File folder = jpeg.getParentFile();
        // Deleting the saved jpeg empties its folder so the folder can be removed, and
        // createNewFile puts a plain file at that path, so the second save has no folder to write
        // into.
        jpeg.delete();
        folder.delete();
        folder.createNewFile();
        preview.findViewById(R.id.img_save).performClick();
        assertNull(await(preview));
        assertEquals(preview.getString(R.string.warning_failed_save), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingGoesThroughTheVideoPreviewToTheShareScreen() throws Exception {
        TemplateKiraCameraActivity camera = start(CAMCameraActivity.class, new Intent());
        glStart(camera);
        camera.textSwitchPager.setCurrentItem(0);
        camera.findViewById(R.id.bt_video).performClick();
        // Recording starts off the main thread: the sleep and idle let it report back before
        // isRecording is checked, and the second sleep lets the clip run longer before release.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.isRecording);
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        // Release is a raw ACTION_UP on the capture view at 0,0, with the same down and event
        // time; it is what stops the recording.
        camera.findViewById(R.id.mCapture).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));

        Intent videoPreview = await(camera);
        assertEquals(CAMVideoPreviewActivity.class.getName(), videoPreview.getComponent().getClassName());
        String path = videoPreview.getStringExtra("videopath");
        // The name must be VID_, an eight-digit date, an underscore, a six-digit time and .mp4,
        // inside DCIM/Camera, which lies in external storage because of the setup.
        assertTrue(path, path.matches(".*/DCIM/Camera/VID_\\d{8}_\\d{6}\\.mp4"));

        // The header is written to the returned path so the preview and share screens have an MP4
        // to open.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(MP4);
        }
        CAMVideoPreviewActivity preview = start(CAMVideoPreviewActivity.class, videoPreview);
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        preview.findViewById(R.id.ly_share).performClick();
        // The share click starts the share screen at once, so no await is needed.
        Intent shareIntent = shadowOf(preview).getNextStartedActivity();
        assertEquals(CAMVideoShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        CAMVideoShareActivity share = start(CAMVideoShareActivity.class, shareIntent);
        share.findViewById(kada.negativeimage.InvertImage.R.id.btn_share_more).performClick();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Back from the share screen closes its preview too (273).
        share.findViewById(kada.negativeimage.InvertImage.R.id.btn_back).performClick();
        // 273 is the share screen's result code on back; receiveResult delivers it to the preview
        // as if that screen had returned, and the preview must then be finishing.
        assertEquals(273, shadowOf(share).getResultCode());
        shadowOf(preview).receiveResult(shareIntent, 273, shadowOf(share).getResultIntent());
        assertTrue(preview.isFinishing());
    }

    /** Released before a second has passed: the clip is deleted and the camera stays. */
    @Test
    public void aTooShortRecordingIsDeleted() throws Exception {
        TemplateKiraCameraActivity camera = start(CAMCameraActivity.class, new Intent());
        glStart(camera);
        camera.textSwitchPager.setCurrentItem(0);
        camera.findViewById(R.id.bt_video).performClick();
        Thread.sleep(300);
        long now = SystemClock.uptimeMillis();
        camera.findViewById(R.id.mCapture).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Polls up to 40 times, about two seconds, and stops as soon as any toast is shown.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Recording time is too short!", ShadowToast.getTextOfLatestToast());
        // videoPath still names the clip after the stop, so the test can check that its file is
        // gone.
        assertFalse(new File(camera.videoPath).exists());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void galleryButtonOpensThePickerWithFunction5() {
        TemplateKiraCameraActivity camera = start(CAMCameraActivity.class, new Intent());
        // The album button both starts the picker and finishes the camera; the function extra is
        // read with default 0, so a missing extra fails the check for 5.
        camera.findViewById(R.id.ly_camera_bottombar_album).performClick();
        Intent picker = shadowOf(camera).getNextStartedActivity();
        assertEquals(SquarePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(5, picker.getIntExtra("function", 0));
        assertTrue(camera.isFinishing());
    }
}
