/*
 * Finishes a video recording on the UI thread after the record timer has passed its one-second
 * minimum. It stops the recorder, and if the output file exists and FileSizes.getSize reports more
 * than 10, it announces the file to the media scanner. It then opens the video preview screen with
 * the path, surface size and ratio, hides the saving spinners and re-enables the toolbar.
 */
package org.syneno.libkiracamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;

import org.syneno.libkiracamera.R;
import org.syneno.libkiracamera.camerautil.FileSizes;

//视频录制终止后的任务
final class RecordCompleteTask implements Runnable {
    final TemplateKiraPicVideoActivity activity;

    RecordCompleteTask(TemplateKiraPicVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Log.i("TestLuca", "recordComplete - run");
        // This is cleared first, so a later release on the capture button is not treated as an
        // ongoing recording.
        activity.recordStarted = false;

        // When stopRecording returns false, nothing else runs, and recordCompleted is not set.
        if (activity.cameraController.stopRecording(false)) {
            if (activity.videoFile != null && activity.videoFile.exists()
                    && FileSizes.getSize(activity.videoPath) > 10.0) {
                new StringBuilder("video_filter:").append(activity.filterName);
                if (activity.videoFile != null) {
                    File file = activity.videoFile;
                    if (file == null || !file.exists()) {
                        return;
                    }
                    Uri contentUri = Uri.fromFile(file);
                    Intent mediaScanIntent= new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    activity.sendBroadcast(mediaScanIntent);
                }
                // The preview screen receives the file path under "uri" and the even-rounded
                // surface size under "videoW" and "videoH".
                Intent intent = new Intent(activity, activity.getVideoPreviewClass());
                intent.putExtra("uri", activity.videoPath);
                intent.putExtra("videoW", activity.surfaceWidth);
                intent.putExtra("videoH", activity.surfaceHeight);
                intent.putExtra("videoradio", activity.videoRatio);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
                activity.findViewById(R.id.ly_saveBtloadingview).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.saveBtLoadingview).setVisibility(View.INVISIBLE);
                activity.enableToolbar();
                // The reference is dropped, so a repeated run finds no file and only resets the
                // progress ring.
                activity.videoFile = null;
            } else {
                // A missing or too-small file only resets the button's progress ring to zero.
                activity.captureButton.setProcess(0);
            }
            activity.recordCompleted = true;
        }
    }
}
