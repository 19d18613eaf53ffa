/*
 * Drives ShareActivity through a save, its share buttons, its exit dialog, a ringtone dialog and a
 * reverse run. The test sends the ConvertService state broadcasts itself. setUp writes a small
 * clip, names an output file in the app's DCIM folder and registers MediaProvider under the media
 * authority. editorParam builds the param of a timeline export, and start launches the activity
 * with it plus any extras. broadcast and clicked drain the main looper so receivers and click
 * handlers have run before the assertions.
 */
package org.ixvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cynefen.mediautils.video.ReverseService;
import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.videoplus.musicvideo.slideshowtemp.R;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The media store that Android would supply: inserts get a row Uri, queries find nothing. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Counts inserts so each one gets a new id, starting at 1.
         */
        int rows;

        @Override public boolean onCreate() { return true; }
        /**
         * A null cursor stands for a store where no query finds a row.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, ++rows); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        /**
         * Reports one changed row so every update looks applied.
         */
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
    }

    final Application app = RuntimeEnvironment.getApplication();
    File video, out;

    /**
     * Makes the parent folders first, so a file can be written into a folder that does not exist
     * yet.
     */
    static File write(File file, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data);
        }
        return file;
    }

    /** The param the video editor builds for a 2 s clip: output in musicPath, timeline export. */
    static VideoConvertParam editorParam(File video, File out) {
        VideoConvertParam param = new VideoConvertParam();
        // filterIndex 4, with outputPath null and the target in musicPath, is the timeline export.
        // ConvertServiceTest reuses this param for its own timeline case.
        param.filterIndex = 4;
        param.outputPath = null;
        param.musicPath = out.getPath();
        InputRes input = new InputRes();
        input.label = video.getPath();
        // The chained assignment sets offset, then endTime, both to 2000 ms.
        input.endTime = input.offset = 2000;
        input.fadeDuration = 64;
        input.rotationAngle = 48;
        param.inputList = new ArrayList<>();
        param.inputList.add(input);
        return param;
    }

    @Before
    public void setUp() throws Exception {
        video = write(new File(app.getCacheDir(), "clip.mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm'});
        out = new File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "VID_1.mp4");
        // Registering under media sends the activity's media store inserts to MediaProvider, which
        // hands back row Uris.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    ShareActivity start(VideoConvertParam param, Intent extras) {
        // setClass and putExtra change the caller's intent in place, so any extras it already
        // carries travel with param.
        Intent intent = extras.setClass(app, ShareActivity.class).putExtra("param", param);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    void broadcast(int state, int step) {
        app.sendBroadcast(new Intent(ConvertService.broadcastAction).putExtra("state", state).putExtra("step", step));
        // Draining the looper lets the activity's receiver handle the broadcast before the caller
        // checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String progress(ShareActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_video_save_progress)).getText().toString();
    }

    Intent clicked(ShareActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void exportShowsProgressThenTheFileAndItsShareRow() throws Exception {
        ShareActivity activity = start(editorParam(video, out), new Intent());
        // Letting 100 ms of main-thread time pass runs the delayed work that starts
        // ConvertService.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ConvertService.class.getName(), service.getComponent().getClassName());
        // Without the class loader of VideoConvertParam the param extra could not be unmarshalled
        // in the test.
        service.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
        assertEquals(out.getPath(), ((VideoConvertParam) service.getParcelableExtra("param")).musicPath);

        broadcast(ConvertService.progressState, 40);
        // Progress shows the saving label, a colon and the step as a percentage, for example 40%.
        assertEquals(activity.getString(R.string.video_saveing) + " : 40%", progress(activity));
        // The output is written before the finished broadcast, so the file exists when the
        // activity handles the finish.
        write(out, new byte[]{1, 2, 3});
        broadcast(ConvertService.finishedState, 0);
        assertEquals(activity.getString(R.string.video_save_finish), progress(activity));

        Intent more = clicked(activity, R.id.share_more);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("video/mp4", more.getType());
        // The generic share row offers the file through a FileProvider Uri, while the app-specific
        // buttons below use the media store Uri.
        assertEquals("com.vlisee.videobrightness.fx.fileprovider", ((Uri) more.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        String[] apps = {"com.instagram.android", "com.facebook.katana", "com.whatsapp", "com.google.android.youtube"};
        int[] buttons = {R.id.share_instagram, R.id.share_facebook, R.id.share_whatsapp, R.id.share_email};
        for (int i = 0; i < apps.length; i++) {
            // Each package is installed just before its button is clicked, so the activity finds
            // it and sets it as the send target.
            shadowOf(app.getPackageManager()).installPackage(packageInfo(apps[i]));
            Intent send = clicked(activity, buttons[i]);
            assertEquals(apps[i], send.getPackage());
            assertEquals("video/mp4", send.getType());
            // Authority media shows the stream Uri came from the MediaProvider insert.
            assertEquals("media", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        }

        // The gif button starts a chooser whose wrapped intent is a VIEW of the video.
        Intent play = clicked(activity, R.id.share_gif).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        activity.findViewById(R.id.share_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yes).performClick();
        assertEquals(304, shadowOf(activity).getResultCode());
        // getBooleanExtra defaults to false here, so this passes only when isSaved was set to
        // true.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isSaved", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitDialogCancelledDuringTheSaveKeepsTheSavedFile() throws Exception {
        Intent intent = new Intent(app, ShareActivity.class).putExtra("param", editorParam(video, out));
        org.robolectric.android.controller.ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        // Choosing no while the save runs keeps the activity open, so the later finished broadcast
        // still reaches it.
        activity.findViewById(R.id.share_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_no).performClick();
        write(out, new byte[]{1, 2, 3});
        broadcast(ConvertService.finishedState, 0);
        activity.findViewById(R.id.share_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_yes).performClick();
        // Destroying the activity after a saved exit must leave the output file in place.
        controller.destroy();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isSaved", false));
        assertTrue(out.exists());
    }

    /**
     * Sets the name on both the package and its application info.
     */
    static android.content.pm.PackageInfo packageInfo(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    @Test
    public void failedOrCancelledExportDeletesTheFileAndCloses() throws Exception {
        ShareActivity activity = start(editorParam(video, out), new Intent());
        // A partial output exists when the cancel arrives, and the activity must delete it.
        write(out, new byte[]{1});
        broadcast(ConvertService.cancelledState, 0);
        assertEquals(activity.getString(R.string.select_video_destroy), ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
        assertEquals(304, shadowOf(activity).getResultCode());
        // The default here is true, so the check fails unless isSaved is present and false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isSaved", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void audioOutputSetsTheRingtone() throws Exception {
        // The output already exists and isSaved is passed in, so the activity opens on a saved
        // file. filterIndex 1 selects audio output.
        VideoConvertParam param = editorParam(video, write(out, new byte[]{1}));
        param.filterIndex = 1;
        ShareActivity activity = start(param, new Intent().putExtra("isSaved", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // For audio output this share button opens a dialog for setting the file as a ringtone.
        activity.findViewById(R.id.share_instagram).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Picking the alarm option and confirming stores the file as the default alarm sound,
        // which the last assertion reads back.
        dialog.findViewById(R.id.rb_alarm).performClick();
        dialog.findViewById(R.id.btn_positive).performClick();
        assertEquals("Set success!", ShadowToast.getTextOfLatestToast());
        assertNotNull(android.media.RingtoneManager.getActualDefaultRingtoneUri(activity, android.media.RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void reverseExtrasRunTheReverseServiceToItsResult() throws Exception {
        VideoConvertParam param = editorParam(video, out);
        param.watermarkPath = video.getPath();
        param.endOffset = 2000;
        // The retriever shadow reports 64x48 and 2000 ms for the clip.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The reverseQualityValue and reverStyle extras make the activity start ReverseService
        // instead of ConvertService.
        ShareActivity activity = start(param, new Intent().putExtra("reverseQualityValue", 720).putExtra("reverStyle", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ReverseService.class.getName(), start.getComponent().getClassName());
        ReverseParam reverse = start.getParcelableExtra("param");
        // reverse.mp4 is appended directly to musicPath, giving for example VID_1.mp4reverse.mp4
        // in the DCIM folder.
        assertEquals(out.getPath() + "reverse.mp4", reverse.outputPath);

        // The native reverser is absent on the host, so the service reports its error state.
        Robolectric.buildService(ReverseService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reverse Failure!", ShadowToast.getTextOfLatestToast());
        // The reverse failure shows a toast but leaves the activity open.
        assertFalse(activity.isFinishing());
    }
}
