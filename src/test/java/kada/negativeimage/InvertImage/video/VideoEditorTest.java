/*
 * Robolectric tests of the video gallery and the video editor, driven as a user would drive them.
 * Each clip is a tiny file. Its duration and 1920x1080 size are registered with the media shadows
 * and listed through MediaRows rows. The helpers advance the main looper in small steps, with
 * short real sleeps between them, until a list shows or an activity starts. editor() opens
 * VideoMainActivity the way the gallery does and keeps its controller in a static field. edit()
 * then applies a fixed trim, turn and ratio. The assertions check the editor's state, the
 * parameters that save passes on, the refusals of clips under one second, and the clean-up done on
 * destroy.
 */
package kada.negativeimage.InvertImage.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.cynefen.videoeditor.bitmap.BitmapCache;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.widget.VideoImageShowView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import kada.negativeimage.InvertImage.R;

import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilterHelper;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.MediaRows;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.media.BMMediaItemRes;
import org.galmerix.lib.video.service.BMVideoMediaItem;
import org.ixvoro.ShareActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    /**
     * Set again before every test from MediaRows.install(); row() adds its entries to whatever
     * object that returns.
     */
    static MediaRows rows;

    @Before
    public void setUp() {
        rows = MediaRows.install();
    }

    /** A small MP4 (an ftyp box) in the app's files, registered with the host's media shadows. */
    static String video(String name, int durationMs) throws Exception {
        // Files with the same name are written again in each test that uses them.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only a short header is written; the duration and size the app sees come from the
            // shadows registered below, not from this content.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                    'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
        }
        String path = file.getPath();
        // Registers the duration with both the MediaPlayer and MediaMetadataRetriever shadows; the
        // retriever returns metadata as strings, hence the string form.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        return path;
    }

    static void row(String path, int durationMs, long taken) {
        rows.row(true, path, "b1", "Camera", durationMs, taken);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static RecyclerView awaitList(Activity activity) throws InterruptedException {
        // Up to 100 rounds of 20 ms looper time, with a 10 ms real sleep so background loading can
        // progress; fails once no list with an adapter and rows has shown.
        for (int i = 0; i < 100; i++) {
            idle(20);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            if (list != null && list.getAdapter() != null && list.getChildCount() > 0) return list;
            Thread.sleep(10);
        }
        throw new AssertionError("no video list");
    }

    /**
     * Like awaitList, but gives up by returning null, so a test can assert that nothing was
     * started; each intent read here is taken off the queue.
     */
    static Intent awaitStarted(ShadowActivity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(20);
            Intent intent = activity.getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void galleryListsLongVideosAndOpensTheEditor() throws Exception {
        grantStorage();
        // Two rows, of 10 s and 0.9 s; the item count of 1 below shows the 0.9 s clip is left out.
        String clip = video("clip.mp4", 10000);
        row(clip, 10000, 200);
        row(video("blink.mp4", 900), 900, 300);
        SingleGalleryActivity gallery = Robolectric.setupActivity(SingleGalleryActivity.class);

        RecyclerView list = awaitList(gallery);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imageView).performClick();

        Intent intent = awaitStarted(shadowOf(gallery));
        assertEquals(VideoMainActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<BMMediaItemRes> items = intent.getParcelableArrayListExtra("video_and_image");
        BMVideoMediaItem item = (BMVideoMediaItem) items.get(0);
        // The item carries the file path in its mime type field; editor() sets it the same way.
        assertEquals(clip, item.getMimeType());
        assertEquals(10000, item.duration);
        // The width comes from the 1920 registered with the retriever in video().
        assertEquals(1920, item.width2);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryAsksForStorageFirstAndListsOnceGranted() throws Exception {
        // Storage is not granted here, so the gallery has to ask for it first.
        row(video("clip.mp4", 5000), 5000, 100);
        SingleGalleryActivity gallery = Robolectric.setupActivity(SingleGalleryActivity.class);
        idle(100);
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        // No adapter yet, as nothing may be listed without the permission.
        assertNull(list.getAdapter());

        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        grantStorage();
        // Both results are 0, PackageManager.PERMISSION_GRANTED; the grant above also makes any
        // later permission check pass.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{0, 0});
        assertEquals(1, awaitList(gallery).getAdapter().getItemCount());
    }

    @Test
    public void tapOnAFileThatIsGoneOrNotAVideoOpensNothing() throws Exception {
        grantStorage();
        // One path that never exists, and one real but empty file with an .avi extension.
        row("/sdcard/gone.mp4", 4000, 300);
        File avi = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.avi");
        avi.createNewFile();
        row(avi.getPath(), 4000, 200);
        SingleGalleryActivity gallery = Robolectric.setupActivity(SingleGalleryActivity.class);
        RecyclerView list = awaitList(gallery);
        // Both still appear in the list; the check comes on tap, and neither tap may start the
        // editor.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        list.getChildAt(1).findViewById(R.id.imageView).performClick();
        assertNull(awaitStarted(shadowOf(gallery)));
    }

    /**
     * Static so closingTheEditorReleasesItsFrameCache can drive the lifecycle; each editor() call
     * replaces it.
     */
    static ActivityController<VideoMainActivity> controller;

    /** The editor as the gallery opens it, for a video of the given length, with its edit bar shown. */
    static VideoMainActivity editor(int durationMs) throws Exception {
        BMVideoMediaItem item = new BMVideoMediaItem();
        item.setMimeType(video("clip.mp4", durationMs));
        item.duration = durationMs;
        item.width2 = 1920;
        item.height2 = 1080;
        ArrayList<BMMediaItemRes> items = new ArrayList<>();
        items.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMainActivity.class)
                .putParcelableArrayListExtra("video_and_image", items);
        // setup() takes the activity through create, start and resume; the 400 ms idle lets the
        // views and playback settle.
        controller = Robolectric.buildActivity(VideoMainActivity.class, intent).setup();
        idle(400);
        return controller.get();
    }

    static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    static InputRes input(VideoMainActivity editor) {
        // Input 0 is the single clip the editor was opened with.
        return editor.videoView.getInputOperator().getRes(0);
    }

    /** Trims the first quarter off, turns the video once, picks 1:1. */
    static void edit(VideoMainActivity editor) {
        View trim = editor.findViewById(R.id.edit_op_preview);
        touch(trim, MotionEvent.ACTION_DOWN, 5);
        // The move lands a quarter of the way along the width minus twice two thirds of the
        // height, in integer math: for a 1000x60 strip that is (1000 - 80) / 4 = 230; with a 10 s
        // clip the trim starts at 2500 ms.
        touch(trim, MotionEvent.ACTION_MOVE, (trim.getWidth() - 2 * trim.getHeight() * 2 / 3) / 4f);
        touch(trim, MotionEvent.ACTION_UP, 0);
        // One turn gives a rotation2 of 90.
        editor.findViewById(R.id.video_rotate_icon).performClick();
        RecyclerView ratios = editor.findViewById(R.id.edit_container);
        // Row 1 of the ratio list is 1:1.
        ratios.getChildAt(1).performClick();
        idle(1100);
        editor.findViewById(R.id.op_bar_confirm).performClick();
        idle(100);
    }

    @Test
    public void editBarTrimsTurnsFlipsAndSetsRatioAndColours() throws Exception {
        VideoMainActivity editor = editor(10000);
        VideoImageShowView view = editor.videoView;
        // Playback is already running when the editor opens.
        assertTrue(view.isPlaying());

        editor.findViewById(R.id.video_flip_icon).performClick();
        // Flipping changes the input's flipVertical.
        assertTrue(input(editor).flipVertical);
        editor.findViewById(R.id.video_watermark).performClick();
        assertFalse(ShareActivity.isWatermark);
        ((SeekBar) editor.findViewById(R.id.skbar_bress)).setProgress(150);
        ((SeekBar) editor.findViewById(R.id.skbar_ganma)).setProgress(250);
        idle(50);
        // Progress values of 150 and 250 lead to a brightness of 0.5 and a blackAndWhite of 50,
        // both kept in static fields of ShareActivity.
        assertEquals(0.5f, ShareActivity.brightness, 0.001f);
        assertEquals(50f, ShareActivity.blackAndWhite, 0.001f);

        edit(editor);
        InputRes input = input(editor);
        // The trim moves only the start: 2500 to 10000, so the total and the play controller's
        // length are 10000 - 2500 = 7500 ms.
        assertEquals(2500, input.startTime);
        assertEquals(10000, input.endTime);
        assertEquals(90, input.rotation2);
        assertEquals(7500, view.getTotalTimeMs());
        assertEquals(7500, view.playController.durationMs);
        // 1:1 of the turned 1920x1080 video, whose longer side is held to 1280: 720x720.
        assertEquals(720, view.getmOutputWidth());
        assertEquals(720, view.getmOutputHeight());
        // The confirmed bar is gone; only the main bar is left.
        assertNull(editor.findViewById(R.id.edit_op_preview));
    }

    @Test
    public void ratioListShowsOneSelectedRowAfterScrollingAndIgnoresARowWithNoPosition() throws Exception {
        VideoMainActivity editor = editor(10000);
        RecyclerView ratios = editor.findViewById(R.id.edit_container);
        ratios.getChildAt(1).performClick();
        // Scrolling to row 11 and back makes the list rebind its rows, so the selection must
        // survive rebinding: only row 2, the last one clicked, stays selected.
        ratios.scrollToPosition(11);
        idle(50);
        ratios.scrollToPosition(0);
        idle(50);
        ratios.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(50);
        assertFalse(ratios.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.scale_icon).isSelected());
        assertTrue(ratios.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.scale_icon).isSelected());
        // A holder made but never bound has no adapter position; clicking it must not throw.
        ratios.getAdapter().onCreateViewHolder(ratios, 0).itemView.performClick();
    }

    @Test
    public void editBarRefusesAClipUnderOneSecond() throws Exception {
        // A 1.2 s clip with the trim dragged to about the middle leaves less than a second.
        VideoMainActivity editor = editor(1200);
        View trim = editor.findViewById(R.id.edit_op_preview);
        touch(trim, MotionEvent.ACTION_DOWN, 5);
        touch(trim, MotionEvent.ACTION_MOVE, trim.getWidth() / 2f);
        editor.findViewById(R.id.op_bar_confirm).performClick();
        // Confirm is refused with this toast, the start time stays 0 and the edit bar stays open.
        assertEquals("The video too short", ShadowToast.getTextOfLatestToast());
        assertEquals(0, input(editor).startTime);
        assertNotNull(editor.findViewById(R.id.edit_op_preview));
    }

    @Test
    public void filterBarAddsATimedFilterWhileAFilterIsHeld() throws Exception {
        VideoMainActivity editor = editor(10000);
        // Cancel closes the edit bar so the main options list is reachable.
        editor.findViewById(R.id.op_bar_cancel).performClick();
        RecyclerView ops = editor.findViewById(R.id.main_op_options);
        // The main option rows follow MainOp's order, so FILTER's ordinal is its adapter position.
        ops.findViewHolderForAdapterPosition(MainOpAdapter.MainOp.FILTER.ordinal()).itemView.performClick();
        idle(400);
        // Without filter folders in the assets the menu holds five empty groups and the classic one.
        RecyclerView filters = editor.findViewById(R.id.filter_container);
        // Row 5 is the classic group; clicking it opens its filters, the first of them at row 6.
        filters.scrollToPosition(5);
        idle(50);
        filters.findViewHolderForAdapterPosition(5).itemView.performClick();
        idle(400);
        View first = filters.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.cImg);
        // The filter is held for 200 ms of looper time; the timed filter covers that hold, so its
        // end is not before its start.
        touch(first, MotionEvent.ACTION_DOWN, 5);
        idle(200);
        touch(first, MotionEvent.ACTION_UP, 5);
        idle(50);

        FunctionFilterHelper helper = editor.opBar.getFunctionFilterHelpers().get(0);
        assertEquals(GPUFilterType.AMARO, helper.type);
        assertEquals(1, helper.state);
        assertTrue(helper.endTime >= helper.startTime);
        editor.findViewById(R.id.op_bar_confirm).performClick();
        // Confirm keeps the timed filter as one item.
        assertEquals(1, editor.opBar.coverStore.filterItems.size());
        // Save carries the chosen timed filter, then the F7 one over the whole video.
        editor.findViewById(R.id.save_view).performClick();
        idle(100);
        // The parameters travel in the "param" extra of the intent started for a result.
        VideoConvertParam param = shadowOf(editor).getNextStartedActivityForResult().intent.getParcelableExtra("param");
        assertEquals(GPUFilterType.AMARO, param.filterList.get(0).type);
        assertEquals(GPUFilterType.F7, param.filterList.get(1).type);
    }

    @Test
    public void saveOpensTheExportScreenWithTheEditedParam() throws Exception {
        VideoMainActivity editor = editor(10000);
        edit(editor);
        editor.findViewById(R.id.save_view).performClick();
        idle(100);

        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), started.intent.getComponent().getClassName());
        // The export screen is started with request code 258.
        assertEquals(258, started.requestCode);
        VideoConvertParam param = started.intent.getParcelableExtra("param");
        assertEquals(720, param.outputWidth);
        assertEquals(720, param.outputHeight);
        // endOffset is the trimmed length, 7500 ms, and the F7 filter covers the same span.
        assertEquals(7500, param.endOffset);
        InputRes input = param.inputList.get(0);
        assertEquals(2500, input.startTime);
        assertEquals(90, input.rotation2);
        assertEquals(GPUFilterType.F7, param.filterList.get(0).type);
        assertEquals(7500, param.filterList.get(0).endTime);
        // Only the .mp4 ending of the audio path is checked.
        assertTrue(param.musicPath.endsWith(".mp4"));
    }

    @Test
    public void saveRefusesAVideoUnderOneSecond() throws Exception {
        // An untrimmed 0.8 s clip is already too short to save, so no screen may start.
        VideoMainActivity editor = editor(800);
        editor.findViewById(R.id.save_view).performClick();
        idle(100);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals("The video must be at least 1 s long", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheEditorReleasesItsFrameCache() throws Exception {
        VideoMainActivity editor = editor(5000);
        // The frame cache exists while the editor is open; destroy must clear it as well as the
        // video view.
        assertNotNull(BitmapCache.instance);
        controller.pause().stop().destroy();
        assertNull(BitmapCache.instance);
        assertNull(editor.videoView.videoView);
    }
}
