/*
 * Runs one video-save job as a foreground service and reports its state by broadcasting an Intent
 * with action broadcastAction, carrying an int "state" extra and, for progress, a "step"
 * percentage. onStartCommand reads a VideoConvertParam and the effect values from the start
 * intent, then startSave builds one exporter chosen by param.filterIndex and wires its callbacks
 * to the shared reporting fields. End-state callbacks post onto the main-thread handler, broadcast
 * their state, set finished and call stopSelf. onDestroy then tears down whichever exporter is
 * still held, broadcasts destroyedState if no end state was sent, and kills the process.
 */
package org.ixvoro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import org.cyvirix.slideshow.save.SaveVideo;
import org.cyvirix.slideshow.save.VideoConvertParam;
import org.cynefen.lib.filter.gpu.export.BaseExporter;
import org.cynefen.lib.filter.gpu.export.PhotoGridFragment;
import org.cynefen.lib.filter.gpu.export.VideoExporter;
import org.cynefen.mediautils.convert.MediaConverter;
import org.cynefen.mediautils.convert.MediaWorker;
import org.cynefen.slideshow.save.SlideshowExporter;

/**
 * 处理视频保存的前台服务，通过广播通知保存状态
 */

public class ConvertService extends Service {
    /**
     * Public static effect settings: any non-null start intent overwrites them, and they keep
     * those values for the rest of the process.
     */
    public static boolean widescreen = true;
    public static float brightness =0, contrast =0;
    public static float multiplier = 1.0f;
    public static float intensity = 0;
    /**
     * The same id names the channel created in onCreate and the channel the foreground
     * notification is built on, so the two must match.
     */
    public static String channelId = "savefase";
    /**
     * Receivers filter on this action and read "state" to tell which of the codes below was sent.
     */
    public static String broadcastAction = "org.cynefen.slideshow.convertservicess";
    /**
     * State codes sent under the "state" extra; receivers compare against these exact ints, so the
     * values must not change independently of them.
     */
    public static int progressState = 0;
    public static int finishedState = 1;
    public static int failedState = 2;
    public static int cancelledState = 3;
    public static int interruptedState = 4;
    public static int timeoutState = 5;
    public static int abortedState = 6;
    /**
     * 服务被销毁且未结束
     */
    public static int destroyedState = 7;
    /**
     * intent为空的次数
     */
    static int missingIntentCount = 0;
    /**
     * A single Intent is reused for every broadcast, so extras accumulate: a finished or failed
     * broadcast still carries the last "step" value put on it.
     */
    Intent stateIntent;
    /**
     * Set from the start intent's "param" extra; startSave reads it, and the decoder-failure path
     * writes the reduced output size back into it before rebuilding.
     */
    VideoConvertParam param = null;

    /**
     * Only the exporter matching the current filterIndex is assigned by startSave; onDestroy
     * checks each of these fields for null and releases whichever are set.
     */
    SlideshowExporter slideshowExporter = null;
    SaveVideo saveVideo = null;
    MediaConverter mediaConverter = null;
    PhotoGridFragment photoGridFragment = null;
    VideoExporter videoExporter = null;
    /**
     * 避免重复尝试，最多2
     */
    int retryCount = 0;
    /**
     * Last clamped percentage seen by the photo-grid and video-export paths; a repeat of it is
     * dropped before the lastProgress check.
     */
    int lastPercent = 0;
    /**
     * Becomes true once an end state has been broadcast; onDestroy sends destroyedState only while
     * this is still false.
     */
    boolean finished = false;
    /**
     * Created with the service on the main thread, so runnables posted here run on that thread
     * even when exporter callbacks arrive from worker threads, such as the converter thread
     * started from saveRunnable.
     */
    Handler handler = new Handler();

    /**
     * 输出尺寸和宽高比
     */
    int outputWidth = 0, outputHeight = 0;
    /**
     * Width divided by height, computed once per start and kept across downscale retries so each
     * smaller size keeps the original shape; a zero height gives infinity or NaN here rather than
     * an exception.
     */
    float aspectRatio = 1.0f;
    /**
     * Starts at -1 so a first report of 0% is broadcast. It is not reset on retry or downscale, so
     * a restarted export broadcasts nothing until it passes the highest percentage already sent.
     */
    int lastProgress = -1;
    @Override
    public void onLowMemory() {
        // Only logs the event; no exporter is released or paused here.
        Log.e("SlideShow", "onLowMemory !!!!!!");
        super.onLowMemory();
    }

    /**
     * Each start re-enters the foreground with notification id 1, reads the job from the intent
     * and starts it; a null intent or a missing param ends in failedState instead.
     */
    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand( Intent intent,  int flags, int startId) {
        // The notification is built without content and uses the same id as the one posted in
        // onCreate, so it replaces that one rather than adding a second.
        if (Build.VERSION.SDK_INT >= 26) {
            Notification notification = new Notification.Builder(this, channelId).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            notification.flags |=Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        } else {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            notification.flags |=Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        }
        // missingIntentCount is static, so it counts null-intent starts across service instances
        // within the process: the first three only log and return, and the fourth broadcasts
        // failedState and stops the service.
        if(intent == null){
            missingIntentCount ++;
            Log.e("Service", "onStartCommand intent is null !!!!!!!!!!!!!!");
            if(missingIntentCount < 4){//尝试多次
                return super.onStartCommand(intent, 3, startId);
            }else{
                Intent stateIntent = new Intent(broadcastAction);
                stateIntent.putExtra("state", failedState);
                sendBroadcast(stateIntent);
                finished = true;
                stopSelf();
            }
            return START_STICKY;
        }
        // Cleared for the new job so that a later onDestroy before completion reports
        // destroyedState.
        finished = false;
        stateIntent = new Intent(broadcastAction);
        // The class loader is set before reading the extra so the bundle can unmarshal
        // VideoConvertParam, a class from this app's code.
        intent.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
        param = intent.getParcelableExtra("param");

        // "bress" falls back to 0 when absent, while "cons", "strs" and "bw" fall back to the
        // static field's current value, so a missing key keeps the previous start's setting for
        // those three.
        widescreen = intent.getBooleanExtra("mIsW", true);
        brightness = intent.getFloatExtra("bress", 0);
        contrast = intent.getFloatExtra("cons", contrast);
        multiplier = intent.getFloatExtra("strs", multiplier);
        intensity = intent.getFloatExtra("bw", intensity);

        Log.d("SlideShow", "startSaveVideo: mIsW" +widescreen);

        // Without a param there is nothing to export: failedState is broadcast right away and the
        // service stops.
        if(param == null){
            stateIntent.putExtra("state", failedState);
            sendBroadcast(stateIntent);
            finished = true;
            stopSelf();
        }else{
            // A new job gets a fresh retry budget; the output size is copied out so the
            // decoder-failure path can shrink it and compute the ratio from the original size.
            retryCount = 0;
            outputWidth = param.outputWidth;
            outputHeight = param.outputHeight;
            aspectRatio = 1.0f * outputWidth / outputHeight;
            startSave();
        }
        return super.onStartCommand(intent, 2, startId);
    }

    /**
     * Builds and starts the exporter chosen by param.filterIndex: 0 slideshow, 1 or 2 media
     * conversion, 3 photo grid, anything else video export. It is called again on retry and
     * downscale, replacing the previous exporter.
     */
    private void startSave() {
        // A new SaveVideo is built on every call and given the same progress, finish and failure
        // reporting as the exporters below.
        saveVideo = new SaveVideo(param);
        saveVideo.setOnVideoProcessListener(new SaveVideo.SaveVideoListener() {
            @Override
            public final void onFinished() {
                handler.post(new Runnable(){
                    @Override
                    public void run() {
                        if(stateIntent == null){
                            stateIntent = new Intent(broadcastAction);
                        }
                        if(stateIntent != null) {
                            stateIntent.putExtra("state", finishedState);
                            sendBroadcast(stateIntent);
                            finished = true;
                            stopSelf();
                        }
                    }
                });
            }

            @Override
            public final void onProgress(int t) {
                int percent = (int)(t * 100);
                // Only a percentage above every one sent so far is broadcast; equal or lower
                // values are dropped. This runs on the caller's thread rather than being posted to
                // the handler.
                if (percent > lastProgress) {
                    lastProgress = percent;
                    if(stateIntent == null){
                        stateIntent = new Intent(broadcastAction);
                    }
                    if(stateIntent != null) {
                        stateIntent.putExtra("step", percent);
                        stateIntent.putExtra("state", progressState);
                        sendBroadcast(stateIntent);
                    }
                }
            }

            @Override
            public final void onStopped() {
                // A stop from SaveVideo is reported as failedState.
                reportFailure();
            }
        });

        Log.e("SlideShow", "-----------param.filterIndex---------DD-----" + param.filterIndex);

        // filterIndex 0 takes the slideshow path, whose callback reports through the same state
        // codes.
        if(param.filterIndex == 0){
            slideshowExporter = new SlideshowExporter(getApplicationContext(), param);
            slideshowExporter.callback = new SlideshowExporter.ExportCallback(){
                @Override
                public final void onExportFinished() {
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(stateIntent == null){
                                stateIntent = new Intent(broadcastAction);
                            }
                            if(stateIntent != null) {
                                stateIntent.putExtra("state", finishedState);
                                sendBroadcast(stateIntent);
                                finished = true;
                                stopSelf();
                            }
                        }
                    });
                }

                @Override
                public final void onExportFailed() {
                    reportFailure();
                }

                @Override
                public final void onProgress(float i) {
                    int percent = (int)(i * 100);
                    if (percent > lastProgress) {
                        lastProgress = percent;
                        if(stateIntent == null){
                            stateIntent = new Intent(broadcastAction);
                        }
                        if(stateIntent != null) {
                            stateIntent.putExtra("step", percent);
                            stateIntent.putExtra("state", progressState);
                            sendBroadcast(stateIntent);
                        }
                    }
                }
            };

            // A return of -1 from startExport is treated as failure to start and reported as
            // failedState.
            if(slideshowExporter.startExport() == -1){
                reportFailure();
            }
        }else if(param.filterIndex == 1 || param.filterIndex == 2){

                // With loopEnabled the converter is built in ALTERNATE mode; otherwise it uses
                // NORMAL.
                int chmod = MediaConverter.ConvertMode.NORMAL;
                if (param.loopEnabled) {
                    chmod = MediaConverter.ConvertMode.ALTERNATE;
                }
                mediaConverter = new MediaConverter(param.watermarkPath, param.musicPath, chmod,
                        param.startOffset, param.endOffset, param.quality);

                // Context and listener are assigned after construction and before prepare, so both
                // are in place before any conversion work starts.
                mediaConverter.context = getApplicationContext();
                mediaConverter.listener = new MediaConverter.ConvertListener() {

                    @Override
                    public void onProgress(float current) {
                        int progress = (int) (100 * current);
                        if(progress > lastProgress) {
                            lastProgress = progress;
                            if (stateIntent == null) {
                                stateIntent = new Intent(broadcastAction);
                            }
                            if (stateIntent != null) {
                                stateIntent.putExtra("step", progress);
                                stateIntent.putExtra("state", progressState);
                                sendBroadcast(stateIntent);
                            }
                        }
                    }

                    @Override
                    public final void onFinished() {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                if(stateIntent == null){
                                    stateIntent = new Intent(broadcastAction);
                                }
                                if(stateIntent != null) {
                                    stateIntent.putExtra("state", finishedState);
                                    sendBroadcast(stateIntent);
                                    finished = true;
                                    stopSelf();
                                }
                            }
                        });
                    }

                    @Override
                    public final void onFailed() {
                        reportFailure();
                    }

                    @Override
                    public final void onInterrupted() {
                        // An interruption reports timeoutState when filterIndex is 1 and
                        // abortedState when it is 2.
                        if(param.filterIndex == 1) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (stateIntent == null) {
                                        stateIntent = new Intent(broadcastAction);
                                    }
                                    if (stateIntent != null) {
                                        stateIntent.putExtra("state", timeoutState);
                                        sendBroadcast(stateIntent);
                                        finished = true;
                                        stopSelf();
                                    }
                                }
                            });
                        }else{
                            reportAborted();
                        }
                    }

                    @Override
                    public final void onTimeout() {
                        handler.post(new Runnable(){
                            @Override
                            public void run() {
                                if(stateIntent == null){
                                    stateIntent = new Intent(broadcastAction);
                                }
                                if(stateIntent != null) {
                                    stateIntent.putExtra("state", timeoutState);
                                    sendBroadcast(stateIntent);
                                    finished = true;
                                    stopSelf();
                                }
                            }
                        });
                    }
                };

                // A successful prepare runs the blocking conversion on a new thread through
                // saveRunnable; a failed prepare reports abortedState.
                if(mediaConverter.prepare()){
                    new Thread(saveRunnable).start();
                }else{
                    reportAborted();
                }
        }else if(param.filterIndex == 3){
            photoGridFragment = new PhotoGridFragment(getApplicationContext(), param);
            // The fragment is told how many retries have already happened for this job; onRetry
            // below increments the count before rebuilding.
            photoGridFragment.retryCount = retryCount;

            photoGridFragment.listener = new PhotoGridFragment.Listener(){

                @Override
                public void onProgress(float current) {
                    int progress = (int) (100 * current);
                    // Reports are clamped to 0..99, so this path never broadcasts 100 as progress;
                    // for example 1.0 becomes 99, and completion is signalled only by
                    // finishedState.
                    if(progress < 0){
                        progress = 0;
                    }
                    if(progress >= 100){
                        progress = 99;
                    }
                    if(progress != lastPercent) {
                        lastPercent = progress;
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            if (stateIntent == null) {
                                stateIntent = new Intent(broadcastAction);
                            }
                            if (stateIntent != null) {
                                stateIntent.putExtra("step", progress);
                                stateIntent.putExtra("state", progressState);
                                sendBroadcast(stateIntent);
                            }
                        }
                    }
                }

                @Override
                public final void onFinished() {
                    // The fragment is released and the field cleared before posting, so onDestroy
                    // finds null and does not release it a second time.
                    if(photoGridFragment != null){
                        photoGridFragment.release();
                        photoGridFragment = null;
                    }
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(stateIntent == null){
                                stateIntent = new Intent(broadcastAction);
                            }
                            if(stateIntent != null) {
                                stateIntent.putExtra("state", finishedState);
                                sendBroadcast(stateIntent);
                                finished = true;
                                stopSelf();
                            }
                        }
                    });
                }

                @Override
                public final void onFailed() {
                    if(photoGridFragment != null){
                        photoGridFragment.release();
                        photoGridFragment = null;
                    }
                    reportFailure();
                }

                @Override
                public final void onTimeout() {
                    if(photoGridFragment != null){
                        photoGridFragment.release();
                        photoGridFragment = null;
                    }
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(stateIntent == null){
                                stateIntent = new Intent(broadcastAction);
                            }
                            if(stateIntent != null) {
                                stateIntent.putExtra("state", timeoutState);
                                sendBroadcast(stateIntent);
                                finished = true;
                                stopSelf();
                            }
                        }
                    });
                }

                @Override
                public final void onCancelled() {
                    // Unlike the other end states this neither sets finished nor relies on
                    // onDestroy: the process is killed in the same posted task, right after
                    // cancelledState is broadcast and stopSelf is called.
                    if(photoGridFragment != null){
                        photoGridFragment.release();
                        photoGridFragment = null;
                    }
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(stateIntent == null){
                                stateIntent = new Intent(broadcastAction);
                            }
                            stateIntent.putExtra("state", cancelledState);
                            sendBroadcast(stateIntent);
                            stopSelf();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });
                }

                @Override
                public final void onRetry() {
                    // At most two retries per job: the first two calls release the fragment and
                    // rebuild the export after 100 ms, and a third call reports failedState. The
                    // field is not cleared here because startSave replaces it.
                    if(retryCount < 2){
                        retryCount ++;
                        if(photoGridFragment != null){
                            photoGridFragment.release();
                        }
                        handler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                startSave();
                            }
                        }, 100);
                    }else {
                        reportFailure();
                    }
                }
            };

            if(!photoGridFragment.prepare()){
                reportFailure();
            }else {
                if(photoGridFragment != null) {
                    photoGridFragment.start();
                }
            }
        }else{
            videoExporter = new VideoExporter(getApplicationContext(), param);
            // retryCount is passed on as exportState; only the photo-grid retry path increments
            // it.
            videoExporter.exportState = retryCount;
            videoExporter.listener = new VideoExporter.ExportListener() {
                @Override
                public final void onProgress(float t) {
                    int progress = (int) (100 * t);
                    if(progress < 0){
                        progress = 0;
                    }
                    if(progress >= 100){
                        progress = 99;
                    }
                    if(progress != lastPercent) {
                        lastPercent = progress;
                        if (progress > lastProgress) {
                            lastProgress = progress;
                            if (stateIntent == null) {
                                stateIntent = new Intent(broadcastAction);
                            }
                            if (stateIntent != null) {
                                stateIntent.putExtra("step", progress);
                                stateIntent.putExtra("state", progressState);
                                sendBroadcast(stateIntent);
                            }
                        }
                    }
                }

                @Override
                public final void onFinished() {
                    // The exporter is released and cleared before posting so onDestroy finds null
                    // and skips it.
                    if(videoExporter != null){
                        videoExporter.releaseResources();
                        videoExporter = null;
                    }
                    handler.post(new Runnable(){
                        @Override
                        public void run() {
                            if(stateIntent == null){
                                stateIntent = new Intent(broadcastAction);
                            }
                            if(stateIntent != null) {
                                stateIntent.putExtra("state", finishedState);
                                sendBroadcast(stateIntent);
                                finished = true;
                                stopSelf();
                            }
                        }
                    });
                }

                @Override
                public final void onFailed() {
                    if(videoExporter != null){
                        videoExporter.releaseResources();
                        videoExporter = null;
                    }
                    reportFailure();
                }

                @Override
                public final void onDecoderFailed() {
                    // Picks the next smaller long-edge limit below the current long edge: above
                    // 1920 gives 1920, above 1280 gives 1280, above 720 gives 720, above 640 gives
                    // 640, and 640 or less gives 0.
                    int maxFrameSize = outputWidth;
                    if(maxFrameSize < outputHeight){
                        maxFrameSize = outputHeight;
                    }
                    int newMax = 0;
                    if(maxFrameSize > 1920) {
                        newMax = 1920;
                    }else if(maxFrameSize > 1280){
                        newMax = 1280;
                    }else if(maxFrameSize > 720){
                        newMax = 720;
                    }else if(maxFrameSize > 640){
                        newMax = 640;
                    }

                    // Fits the limit to the long edge and keeps aspectRatio. For 2000x1000 (ratio
                    // 2.0) the limit is 1920, height 960, result 1920x960. For 1000x2000 (ratio
                    // 0.5) the height would be 3840, so it is capped to 1920 and the width becomes
                    // 960.
                    int newWidth = newMax;
                    int newHeight = (int)(newMax * 1.0f / aspectRatio);
                    if(newHeight > newMax){
                        newHeight = newMax;
                        newWidth = (int)(newHeight * aspectRatio);
                    }
                    // An odd edge is lowered by one, for example 1079 becomes 1078.
                    if(newHeight % 2 == 1){//偶数
                        newHeight -= 1;
                    }
                    if(newWidth % 2 == 1){
                        newWidth -= 1;
                    }

                    outputWidth = newWidth;
                    outputHeight = newHeight;

                    // When the long edge was already 640 or less the limit is 0, the sizes come
                    // out 0 and this check reports failure, so repeated decoder failures step down
                    // 1920, 1280, 720, 640 and then stop.
                    if(outputWidth > 10 && outputHeight > 10){
                        // The smaller size is written into param because the rebuilt VideoExporter
                        // reads its output size from param.
                        param.outputWidth = outputWidth;
                        param.outputHeight = outputHeight;
                        if(videoExporter != null) {
                            videoExporter.releaseResources();
                        }
                        // The old exporter is released first, and the rebuild runs 100 ms later on
                        // the main thread via startSave.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSave();
                            }
                        }, 100);
                    }else {
                        reportFailure();
                    }
                }
            };
            if(videoExporter != null) {
                videoExporter.startExport();
            }
        }
    }

    /**
     * 在后台线程中执行转换
     */
    private Runnable saveRunnable = new Runnable () {
        @Override
        public void run() {
            // convert blocks this worker thread until it returns. A false result is the only
            // failure reported here; success is reported through the listener's onFinished. The
            // converter is released and the field cleared afterwards, so onDestroy skips it if the
            // thread has already finished.
            if(mediaConverter != null) {
                boolean success = mediaConverter.convert();
                if(mediaConverter != null){
                    mediaConverter.release();
                }
                mediaConverter = null;
                if(!success){
                    reportFailure();
                }
            }
        }
    };

    /**
     * 处理被中断，通知结果
     */
    private void reportAborted(){
        // Posting makes the broadcast, the finished flag and stopSelf run on the main thread,
        // whichever thread reported the abort.
        handler.post(new Runnable(){
            @Override
            public void run() {
                if(stateIntent == null){
                    stateIntent = new Intent(broadcastAction);
                }
                if(stateIntent != null) {
                    stateIntent.putExtra("state", abortedState);
                    sendBroadcast(stateIntent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Shared by every failure path: it posts failedState to the main thread, marks the job
     * finished and stops the service.
     */
    private void reportFailure(){
        handler.post(new Runnable(){
            @Override
            public void run() {
                if(stateIntent == null){
                    stateIntent = new Intent(broadcastAction);
                }
                if(stateIntent != null) {
                    stateIntent.putExtra("state", failedState);
                    sendBroadcast(stateIntent);
                    finished = true;
                    stopSelf();
                }
            }
        });
    }

    /**
     * Runs when the service is stopped, either after an end state or when the system or a caller
     * stops it mid-job; each exporter still held is stopped and released before the final
     * broadcast.
     */
    @Override
    public void onDestroy() {
        stopForeground(true);

        retryCount = 0;
        if(slideshowExporter != null){
            // The cancelled flag is set before any resource is released, and the releases below
            // sit in a try block so an exception from one is printed and the teardown goes on.
            slideshowExporter.cancelled = true;
            if(slideshowExporter.slideshowView != null) {
                slideshowExporter.slideshowView.release();
                slideshowExporter.slideshowView = null;
            }

                try {
                    if (slideshowExporter.encoder != null) {
                        if (!slideshowExporter.cancelled) {
                            slideshowExporter.frameRenderer.setExporter((BaseExporter) null);
                            slideshowExporter.encoder.finish();
                        }

                        slideshowExporter.encoder.release();
                        slideshowExporter.encoder = null;
                    }
                    if (slideshowExporter.frameRenderer != null) {
                        slideshowExporter.frameRenderer.release();
                        slideshowExporter.frameRenderer = null;
                    }
                    if (slideshowExporter.filterList != null) {
                        slideshowExporter.filterList.destroy();
                        slideshowExporter.filterList.prepareFilters();
                        slideshowExporter.filterList = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            slideshowExporter = null;
        }
        if(mediaConverter != null){
            // Clears the converter's running flag, stops the worker's media if it was started, and
            // stops the saver before releasing the converter itself.
            mediaConverter.running = false;

            if(mediaConverter.worker != null){
                try {
                    MediaWorker worker = mediaConverter.worker;
                    if (worker.started) {
                        worker.media.stop();
                    }
                    worker.started = false;
                    worker.active = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaConverter.worker = null;
            }

            if(mediaConverter.saver != null){
                mediaConverter.saver.stopSave(0);
                mediaConverter.saver = null;
            }

            mediaConverter.release();
            mediaConverter = null;
        }

        if(photoGridFragment != null){
            // The photo-grid fragment's running flag is cleared and its audio mixer released
            // before the fragment itself.
            photoGridFragment.running = false;
            if(photoGridFragment.audioMixer != null){
                photoGridFragment.audioMixer.release();
            }
            photoGridFragment.release();
        }

        if(videoExporter != null){
            // Same order for the video exporter: clear running, release and drop the audio mixer,
            // then release the exporter's resources.
            videoExporter.running = false;
            if(videoExporter.audioMixer != null){
                videoExporter.audioMixer.release();
                videoExporter.audioMixer = null;
            }
            videoExporter.releaseResources();
        }
        if(stateIntent == null){
            stateIntent = new Intent(broadcastAction);
        }
        // Only a job that never broadcast an end state reports destroyedState, for example when
        // the service is stopped while an export is still running.
        if(!finished){
            if(stateIntent == null){
                stateIntent = new Intent(broadcastAction);
            }
            stateIntent.putExtra("state", destroyedState);
            sendBroadcast(stateIntent);
        }

        stopForeground(true);
        super.onDestroy();

        // Killing the process after super.onDestroy discards all static state, so
        // missingIntentCount and the effect fields start from their initial values in the next
        // process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * On API 26 and later the channel is created first, silent, without vibration or badge, so the
     * foreground notification can be posted on it; the service enters the foreground here, before
     * onStartCommand runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ONE_ID = channelId;
            String CHANNEL_ONE_NAME = CHANNEL_ONE_ID;
            NotificationChannel notificationChannel =
                    new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            notificationChannel.setShowBadge(false);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);

            Notification notification = new Notification.Builder(this, channelId).build();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            notification.flags |=Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        } else {
            Notification notification = new Notification();
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notification.flags |=Notification.FLAG_NO_CLEAR;
            notification.flags |=Notification.FLAG_FOREGROUND_SERVICE;
            startForeground(1, notification);
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Nullable
    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }
}
