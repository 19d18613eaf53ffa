/*
 * Runs ConvertService inside Robolectric, with inputs served by ShadowMediaExtractor, and reads
 * its outcome from the broadcasts it sends. start wraps a VideoConvertParam into the param extra
 * and drives create and startCommand. endState then polls the recorded broadcasts for the first
 * state of the service's action that is not progress. The tests cover an audio extraction that
 * finishes, a slideshow export that fails, and a timeline export. That export's param survives
 * parcelling, and its decoder failure shrinks the output size before the run fails.
 */
package org.ixvoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.cynefen.slideshow.utils.VideoImageRes;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ConvertServiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Output files of the tests are placed in the app's external DCIM folder.
     */
    final File dcim = app.getExternalFilesDir(Environment.DIRECTORY_DCIM);

    ConvertService start(VideoConvertParam param) {
        Intent intent = new Intent(app, ConvertService.class).putExtra("param", param);
        return Robolectric.buildService(ConvertService.class, intent).create().startCommand(0, 1).get();
    }

    /** The end state the service broadcasts, waiting up to 10 s for its worker thread. */
    int endState() throws Exception {
        // 200 passes with a 50 ms sleep make up the wait. Each pass first drains the main looper
        // so posted broadcasts get recorded, then rescans every broadcast sent so far.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                int state = intent.getIntExtra("state", -1);
                // Other actions and progress reports are skipped, so the first other state of the
                // service's action is returned.
                if (ConvertService.broadcastAction.equals(intent.getAction()) && state != ConvertService.progressState) {
                    return state;
                }
            }
            Thread.sleep(50);
        }
        // -1 means no end state arrived within the time allowed.
        return -1;
    }

    @Test
    public void conversionWritesTheAudioAsWav() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        // An empty file is enough because the extractor shadow supplies the track for this path:
        // raw 8000 Hz mono audio of 16000 zero bytes.
        new FileOutputStream(video).close();
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[16000]);
        VideoConvertParam param = new VideoConvertParam();
        // With filterIndex 1, the video as watermarkPath and a .wav target in musicPath, the test
        // expects the audio track to be written to musicPath.
        param.filterIndex = 1;
        param.watermarkPath = video.getPath();
        param.musicPath = new File(dcim, "AUD_1.wav").getPath();
        start(param);
        assertEquals(ConvertService.finishedState, endState());
        RandomAccessFile wav = new RandomAccessFile(param.musicPath, "r");
        // The 16000 sample bytes given to the extractor plus a 44-byte header.
        assertEquals(44 + 16000, wav.length());
        // readInt is big-endian, so reverseBytes lets the first four bytes be compared as a
        // little-endian value.
        assertEquals(0x46464952, Integer.reverseBytes(wav.readInt()));
    }

    @Test
    public void slideshowExportReportsThatTheHostHasNoEncoderSurface() throws Exception {
        File jpeg = new File(app.getCacheDir(), "slide.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // A real 8x8 JPEG makes the slide decodable, so the failure comes from the missing
            // encoder surface and not from an unreadable slide.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        VideoImageRes slide = new VideoImageRes();
        slide.filePath = jpeg.getPath();
        VideoConvertParam param = new VideoConvertParam();
        param.filterIndex = 0;
        param.imageResList = new ArrayList<>();
        param.imageResList.add(slide);
        param.musicPath = new File(dcim, "VID_2.mp4").getPath();
        start(param);
        assertEquals(ConvertService.failedState, endState());
    }

    @Test
    public void timelineExportPassesTheSizeProbeThenReportsFailureAndDownscalesOnDecoderFailure() throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        new FileOutputStream(video).close();
        // The 64x48 AVC input is far smaller than the 1920x1080 output requested below.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[64]);
        VideoConvertParam edited = ShareActivityTest.editorParam(video, new File(dcim, "VID_3.mp4"));
        edited.outputWidth = 1920;
        edited.outputHeight = 1080;
        edited.rotation = 90;
        // The param crosses into the :SaveService process as a parcel.
        Parcel parcel = Parcel.obtain();
        edited.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        VideoConvertParam param = VideoConvertParam.CREATOR.createFromParcel(parcel);
        // The input label and the rotation of 90 must survive the parcel round trip.
        assertEquals(video.getPath(), param.inputList.get(0).label);
        assertEquals(90, param.rotation);
        // Built without an intent and started by a direct onStartCommand call, so the test can
        // then reach service.videoExporter and fire its listener.
        ConvertService service = Robolectric.buildService(ConvertService.class).create().get();
        service.onStartCommand(new Intent(app, ConvertService.class).putExtra("param", param), 0, 1);
        // A decoder that refuses the size steps the longer side down one level, keeping the shape.
        service.videoExporter.listener.onDecoderFailed();
        // 1920x1080 becomes 1280x720, both 16:9.
        assertEquals(1280, param.outputWidth);
        assertEquals(720, param.outputHeight);
        assertEquals(ConvertService.failedState, endState());
    }
}
