/*
 * Runs one reversal job as a foreground service. The start intent carries a ReverseParam whose
 * range, fadeDuration milliseconds long, is cut into 3000 ms segments. A worker thread hands each
 * segment to ReverseUtils.startProc with its own output file and stops at the first nonzero
 * result. It then merges the part files in reverse order into the requested output with
 * VideoMerger and deletes the parts. Progress from the native callback and the final outcome are
 * broadcast on ACTION with a "state" extra (plus "step" for progress), and each final state is
 * followed by stopSelf. The running flag, cleared by onDestroy, lets the worker quit between
 * segments, and finished keeps onDestroy from also sending STATE_DESTROYED.
 */
package com.cynefen.mediautils.video;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.galmerix.lib.log.LogUtils;
import org.cynefen.mediautils.config.MediaConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReverseService extends Service
{
    /**
     * The only action this service broadcasts on; ReverseManager also listens for
     * ACTION_SECONDARY.
     */
    public static String ACTION = "org.cynefen.mediautils.video.reverseservice";
    public static String ACTION_SECONDARY = "ReverseService.ACTION";
    /**
     * Counts starts with a null intent; the fourth one gives up with STATE_ERROR.
     */
    int nullIntentCount = 0;
    ReverseParam param = null;
    int pendingCount = 0;

    /**
     * Enters the foreground at once with notification id 1 and a bare Notification flagged ongoing
     * and not clearable, so the job runs at foreground priority.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Notification localNotification = new Notification();
        localNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        localNotification.flags |= Notification.FLAG_NO_CLEAR;
        localNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, localNotification);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }



    /**
     * Set whenever a final state is broadcast; onDestroy sends STATE_DESTROYED only while it is
     * still false.
     */
    boolean finished = false;
    /**
     * Created while the service is constructed on the main thread, so result broadcasts and
     * stopSelf run there rather than on the worker.
     */
    Handler mainHandler = new Handler();
    ReverseUtils reverseUtils = null;

    /**
     * Result of the last startProc call; -111 means no segment has run, and at the end it falls
     * into the branch that reports STATE_ERROR.
     */
    int procResult  = -111;
    public static int STATE_PROGRESS = 0;
    public static int STATE_FINISHED = 1;
    public static int STATE_ERROR = 2;
    public static int STATE_STOPPED = 3;
    public static int STATE_ABORTED = 4;
    public static int STATE_FORMAT_UNSUPPORTED = 5;
    public static int STATE_PROC_ERROR = 6;
    public static int STATE_DESTROYED = 7;
    /**
     * Index of the segment being processed; written by the worker and read by the progress
     * callback to offset its percentage.
     */
    int currentSegment = 0;

    Handler workHandler = new Handler();
    /**
     * Set at each start and cleared by onDestroy and after the result is handled; the worker
     * checks it before every segment and before merging.
     */
    boolean running = false;
    /**
     * One Intent is reused for every broadcast. Each send overwrites its "state" and "step"
     * extras, so a later state broadcast can still carry an earlier "step".
     */
    Intent statusIntent;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from the system restarting the service. The first three are ignored;
        // the fourth broadcasts STATE_ERROR, marks the job finished and stops the service.
        if (intent == null) {
            nullIntentCount++;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if (nullIntentCount < 4) {
                return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
            }
            Intent intent2 = new Intent(ACTION);
            intent2.putExtra("state", STATE_ERROR);
            sendBroadcast(intent2);
            finished = true;
            stopSelf();
            return Service.START_STICKY;
        }else{
            running = true;
            Log.e("ReverseService", "onStartCommand intent is not null !!!!!!!!!!!!!!");
            finished = false;
            statusIntent = new Intent(ACTION);
            param = intent.getParcelableExtra("param");
            // A start without a param ends at once with STATE_ERROR.
            if (param == null) {
                statusIntent.putExtra("state", STATE_ERROR);
                sendBroadcast(statusIntent);
                finished = true;
                stopSelf();

                return super.onStartCommand(intent, START_NOT_STICKY, startId);
            }
            if(param != null) {
                // currentParam is the same object as param and is rewritten for each segment, so
                // the worker copies the original range and output path into locals before its
                // loop.
                final ReverseParam currentParam = param;
                currentSegment = 0;
                procResult = -111;
                final int fullDuration = currentParam.fadeDuration;
                final int segmentDuration = 3000;
                // The count is the number of whole 3000 ms pieces, plus one when the remainder
                // exceeds 1500 ms; a shorter remainder is absorbed by the last segment, which ends
                // at the original endTime. For example, 8000 ms gives 2 + 1 = 3 segments, and 7000
                // ms gives 2 with the last one 4000 ms long. A span under 1500 ms gives none, so
                // procResult stays -111 and the job reports STATE_ERROR.
                int count = currentParam.fadeDuration / segmentDuration;
                int residue = currentParam.fadeDuration % segmentDuration;
                if (residue > 0 && residue > (segmentDuration / 2)) {
                    count++;
                }
                final int totalSegments = count;
                reverseUtils = new ReverseUtils(new ReverseUtils.ReverseProgressListener() {
                    @Override
                    public void onProgress(final int proc) {
                        Log.d("ReverseService", "onReverseUtilsProcessing:proc  " + proc);
                        // Overall percent is this segment's progress scaled by its own length,
                        // plus 3000 ms for each earlier segment, divided by the full span. For
                        // example, with a full span of 8000 and segment 1 at 50, (1500 + 3000) /
                        // 8000 gives 56; values of 100 or more are not sent.
                        float per = currentParam.fadeDuration * (proc / 100.0f) + currentSegment * segmentDuration;
                        int procVisi = (int) ((per / fullDuration) * 100);
                        Log.d("ReverseService", "onReverseUtilsProcessing:cutBYms  " + segmentDuration);
                        Log.d("ReverseService", "onReverseUtilsProcessing:procVisi  " + procVisi);
                        if (procVisi < 100) {
                            if (statusIntent == null) {
                                statusIntent = new Intent(ACTION);
                            }
                            if (statusIntent != null) {
                                statusIntent.putExtra("step", procVisi);
                                statusIntent.putExtra("state", STATE_PROGRESS);
                                sendBroadcast(statusIntent);
                            }
                        }
                    }
                });
                // Processing starts only if initConfig returns true; otherwise STATE_ERROR goes
                // out through sendStoppedState.
                boolean initResult = reverseUtils.initConfig(new MediaConfig());
                if (initResult) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int startTime = currentParam.startTime;
                            int endTime = currentParam.endTime;
                            String outputPath = currentParam.outputPath;

                            List<String> outputParts = new ArrayList<>();
                            for (int i = 0; i < totalSegments; i++) {
                                // After onDestroy the worker ends here without merging or
                                // broadcasting; onDestroy has already sent STATE_DESTROYED if no
                                // final state was out.
                                if(!running){
                                    return;
                                }
                                int start = startTime + i * segmentDuration;
                                currentParam.startTime = start;
                                // Every segment but the last gets a fixed 3000 ms window, and the
                                // last runs to the original end; the clamp keeps any window from
                                // passing that end.
                                if (i == (totalSegments - 1)) {
                                    currentParam.endTime = endTime;
                                } else {
                                    currentParam.endTime = currentParam.startTime + segmentDuration;
                                }
                                if (currentParam.endTime > endTime) {
                                    currentParam.endTime = endTime;
                                }
                                // A single segment writes straight to outputPath. Otherwise each
                                // part gets its index and ".mp4" appended, e.g. out.mp4 becomes
                                // out.mp40.mp4, out.mp41.mp4, and an existing file at that path is
                                // deleted first.
                                if (totalSegments == 1) {
                                    currentParam.outputPath = outputPath;
                                } else {
                                    currentParam.outputPath = outputPath + i  + ".mp4";
                                }

                                String tempPath = currentParam.outputPath;
                                File file = new File(tempPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // The path is recorded before processing, so a segment that fails
                                // is still in the list given to the merger and deleted afterwards.
                                outputParts.add(currentParam.outputPath);

                                currentParam.fadeDuration = currentParam.endTime - currentParam.startTime;
                                // Each segment is processed with keepAudio on and fadeDuration
                                // equal to its own window, which the progress callback reads.
                                currentParam.keepAudio = true;
                                currentSegment = i;
                                // The loop ends at the first segment that does not succeed, so
                                // its result is the one reported.
                                procResult = reverseUtils.startProc(currentParam);
                                if (procResult != 0) {
                                    break;
                                }
                            }
                            if(!running){
                                return;
                            }
                            // Parts are merged last-first, so the clip from the latest time window
                            // leads the output.
                            Collections.reverse(outputParts);
                            // With a single part, mergeVideos returns it unchanged, and it already
                            // sits at outputPath. A failed merge (null) after reversed parts
                            // reports a processing error (253).
                            if (VideoMerger.mergeVideos(outputParts, outputPath) == null && procResult == 0) {
                                procResult = 253;
                            }
                            // Parts are removed only when there were several; a single part is the
                            // final output itself.
                            if (outputParts.size() > 1) {
                                for (String path : outputParts) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }
                            // The result is handled on the main thread: running is cleared there,
                            // and the broadcast for the outcome is posted further down the same
                            // queue.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 0: finished, 254: stopped, 253: processing error, 252: unsupported format
                                            if (procResult == 0) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (statusIntent == null) {
                                                            statusIntent = new Intent(ACTION);
                                                        }
                                                        if (statusIntent != null) {
                                                            Log.e("ReverseService", "Save video onProcFinish !!!");
                                                            statusIntent.putExtra("state", STATE_FINISHED);
                                                            sendBroadcast(statusIntent);
                                                            finished = true;
                                                            stopSelf();
                                                        }
                                                    }
                                                });
                                            } else if (procResult == 254) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (statusIntent == null) {
                                                            statusIntent = new Intent(ACTION);
                                                        }
                                                        if (statusIntent != null) {
                                                            statusIntent.putExtra("state", STATE_STOPPED);
                                                            sendBroadcast(statusIntent);
                                                            finished = true;
                                                            stopSelf();
                                                        }
                                                    }
                                                });
                                            } else if (procResult == 253) {
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (statusIntent == null) {
                                                            statusIntent = new Intent(ACTION);
                                                        }
                                                        if (statusIntent != null) {
                                                            statusIntent.putExtra("state", STATE_PROC_ERROR);
                                                            sendBroadcast(statusIntent);
                                                            finished = true;
                                                            stopSelf();
                                                        }
                                                    }
                                                });
                                            } else if (procResult == 252) {
                                                Log.i("ReverseService", "-----------onMyRecorderNotSupportVideoFormat---------------");
                                                mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (statusIntent == null) {
                                                            statusIntent = new Intent(ACTION);
                                                        }
                                                        if (statusIntent != null) {
                                                            statusIntent.putExtra("state", STATE_FORMAT_UNSUPPORTED);
                                                            sendBroadcast(statusIntent);
                                                            finished = true;
                                                            stopSelf();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Any other code, including -111, is reported as
                                                // STATE_ERROR.
                                                sendStoppedState();
                                            }
                                            running = false;
                                            LogUtils.info("SlideShow", String.valueOf(procResult));
                                        }
                                    });
                                    running = false;
                                    LogUtils.info("SlideShow", String.valueOf(procResult));
                                }
                            });
                        }
                    }).start();
                } else {
                    sendStoppedState();
                }

            }else{
                sendStoppedState();
            }

            return super.onStartCommand(intent, START_NOT_STICKY, startId);
        }


    }

    /**
     * Posts to the main thread so it can be called from the worker or the start path. It
     * broadcasts STATE_ERROR, which the manager reports as reason 0, marks the job finished and
     * stops the service.
     */
    final void sendStoppedState()
    {
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                if(statusIntent == null){
                    statusIntent = new Intent(ACTION);
                }
                if(statusIntent != null)
                {
                    Log.e("ReverseService", "Save video onProcStop !!!");
                    statusIntent.putExtra("state", STATE_ERROR);
                    sendBroadcast(statusIntent);
                    finished = true;
                    stopSelf();
                }
            }

        });
    }

    /**
     * Reached after stopSelf or an outside stopService. Calls stopProc(0) on any ReverseUtils, and
     * clearing running makes the worker quit at its next check. STATE_DESTROYED goes out only when
     * no final state was broadcast.
     */
    @Override
    public void onDestroy()
    {
        Log.i("ReverseService", "-----------ConvertService-onDestroy--------------");
        if(reverseUtils != null)
        {
            reverseUtils.stopProc(0);
        }
        running = false;
        stopForeground(true);
        if(!finished){
            if(statusIntent == null){
                statusIntent = new Intent(ACTION);
            }
            statusIntent.putExtra("state", STATE_DESTROYED);
            sendBroadcast(statusIntent);
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Empty binder returned for any bind; it exposes no methods, so all exchange goes through the
     * start intent and broadcasts.
     */
    public final class LocalBinder extends Binder
    {

    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }
}
