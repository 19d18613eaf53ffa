/*
 * Starts a video reversal in ReverseService on behalf of an Activity and passes the service's
 * broadcast states on to a ReverseListener. The constructor fills a ReverseParam and decides
 * keepAudio from the requested range. startReverse then reads the source's size, rotation and
 * duration, adjusts the param and registers a ReverseReceiver. After 100 ms on the handler, it
 * starts the service with the param in its extras. The receiver turns each broadcast "state" into
 * onProgress, onFinished or onStopped and clears started on terminal states. stopReverse undoes
 * startReverse: it cancels a pending start, stops the service if it is listed as running, clears
 * the keep-screen-on flag, unregisters the receiver and drops the listener.
 */
package com.cynefen.mediautils.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.galmerix.lib.log.LogUtils;

public final class ReverseManager {
    /**
     * The callbacks are invoked from ReverseReceiver.onReceive. Because the receiver is registered
     * without a Handler, they run on the app's main thread.
     */
    public static interface ReverseListener

    {

        /**

		 * @param proc 0 to 99

		 */

        void onProgress(int proc);

        /**

		 * 处理已完成

		 */

        void onFinished();

        /**

		 * 处理中止

		 * 

		 * @param reason

		 *            <li>0:未知原因中止

		 *            <li>1:用户中止

		 *            <li>2:不支持的视频编码格式

		 *            <li>3:视频处理错误

		 */

        void onStopped(int reason);

    }

    /**
     * Public so a caller can set it after construction; stopReverse sets it back to null.
     */
    public ReverseListener listener = null;

    /**
     * Built once in the constructor, then changed by startReverse (range, keepAudio, fadeDuration
     * and scaling fields) before it is parcelled into the service intent, so a second startReverse
     * works on the already adjusted values.
     */
    ReverseParam param = null;

    Activity activity = null;

    /**
     * True from the moment the delayed runnable starts the service until a terminal or destroyed
     * broadcast arrives or stopReverse runs; stopReverse only searches for the running service
     * while it is set.
     */
    boolean started = false;

    /**
     * Set true by the constructor; it gates adding FLAG_KEEP_SCREEN_ON when the service starts and
     * clearing it in stopReverse.
     */
    boolean keepScreenOn = false;

    ReverseUtils utils = null;

    private int lastResult = -111;

    private int stepIndex = 0;

    /**
     * Bound to the Looper of the thread that constructs the manager, so that thread needs a
     * Looper.
     */
    Handler handler = new Handler();

    /**
     * Upper bound in pixels for either video dimension; a larger source gets scaled dimensions
     * computed in startReverse.
     */
    int maxSize;

    public ReverseManager(

            Activity _activity,

            String sourcePath,

            String outputPath,

            int startTime,

            int endTime, int maxSize)

    {

        activity = _activity;
        this.maxSize = maxSize;

        param = new ReverseParam();

        param.sourcePath = sourcePath;

        param.outputPath = outputPath;

        param.startTime = startTime;

        param.endTime = endTime;

        // keepAudio is false when no range is given (both times zero or negative) or when a
        // positive end is not after the start. For example, start 2000 with end 0 gives true, and
        // startReverse later stretches that end to the full duration.
        if ((endTime <= 0 && startTime <= 0)

                || (endTime > 0 && endTime <= startTime))

        {

            param.keepAudio = false;

        }

        else

        {

            param.keepAudio = true;

        }

        keepScreenOn = true;

    }

    /**
     * Returns -1 when param or activity is missing, the source file does not exist, width, height
     * or duration is absent or zero, or any step throws, such as parsing a non-numeric metadata
     * value. It returns 0 once the receiver is registered and the service start is queued, so 0
     * does not yet mean the service is running.
     */
    public final int startReverse()

    {

        if (param == null || activity == null)

        {

            return -1;

        }

        File sourceFile = null;

        try

        {

            sourceFile = new File(param.sourcePath);

            if (!sourceFile.exists())

            {

                return -1;

            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            retriever.setDataSource(param.sourcePath);

            String widthstr = retriever

                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            int width = 0;

            if (!TextUtils.isEmpty(widthstr))

            {

                width = Integer.parseInt(widthstr);

            }

            String heigthstr = retriever

                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            int height = 0;

            if (!TextUtils.isEmpty(heigthstr))

            {

                height = Integer.parseInt(heigthstr);

            }

            String durationStr = retriever

                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            int duration = 0;

            if (!TextUtils.isEmpty(durationStr))

            {

                duration = Integer.parseInt(durationStr);

            }

            int rotation = 0;

            String rotationstr = retriever

                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

            if (!TextUtils.isEmpty(rotationstr))

            {

                rotation = Integer.parseInt(rotationstr);

            }

            // Brings rotation into the range 0..360 so that the 90/270 check below treats, for
            // example, -90 as 270; a value of exactly 360 is left unchanged.
            while (rotation < 0)

            {

                rotation = (360 + rotation);

            }

            while (rotation > 360)

            {

                rotation = (rotation - 360);

            }

            retriever.release();

            if (height == 0 || width == 0 || duration == 0)

            {

                return -1;

            }

            // Worked example with maxSize 960 and a 1920x1080 source at rotation 0: the swap gives
            // tempwidth 1080 and tempheight 1920. The else branch then sets finalHeight to 960 and
            // finalWidth to (int)(1080*960/1920) = 540, which is already even; an odd result would
            // be raised by one.
            if (width > maxSize || height > maxSize)

            {

                int tempwidth = width;

                int tempheight = height;

                if (!(rotation == 90 || rotation == 270))

                {

                    tempwidth = height;

                    tempheight = width;

                }

                int finalHeight;

                int finalWidth;

                if (tempwidth > tempheight)

                {

                    finalWidth = maxSize;

                    finalHeight = (int) (tempheight * maxSize * 1.0f / tempwidth);

                    if (finalHeight % 2 != 0)

                    {

                        finalHeight += 1;

                    }

                }

                else

                {

                    finalHeight = maxSize;

                    finalWidth = (int) (tempwidth * maxSize * 1.0f / tempheight);

                    if (finalWidth % 2 != 0)

                    {

                        finalWidth += 1;

                    }

                }

                // smoothEdges is set only when scaling applies; the computed height and width are
                // stored in the bitrate and frameRate fields respectively.
                param.smoothEdges = true;

                param.bitrate = finalHeight;
                param.frameRate = finalWidth;

            }

            // A range covering the whole clip, start 0 and end equal to the duration, is treated
            // like no range and turns keepAudio off.
            if (param.keepAudio

                    && (param.startTime == 0 && param.endTime == duration))

            {

                param.keepAudio = false;

            }

            // fadeDuration is the span in milliseconds that the service splits into segments. It
            // is the clamped range when keepAudio holds, otherwise the whole duration. For
            // example, start 2000 and end 0 on a 10000 ms clip give end 10000 and fadeDuration
            // 8000.
            if (param.keepAudio)

            {

                if (param.endTime <= 0 || param.endTime > duration)

                {

                    param.endTime = duration;

                }

                if (param.startTime < 0)

                {

                    param.startTime = 0;

                }

                param.fadeDuration = param.endTime - param.startTime;

            }

            else

            {

                param.fadeDuration = duration;

            }

            if (activity != null)

            {

                // Registered before the service is started so that its first broadcasts have a
                // receiver; it listens on both action names and is unregistered only in
                // stopReverse.
                IntentFilter filter = new IntentFilter();

                receiver = new ReverseReceiver();

                filter.addAction(ReverseService.ACTION);

                filter.addAction(ReverseService.ACTION_SECONDARY);

                activity.registerReceiver(receiver, filter);

            }

            handler = new Handler();

            // A fresh Handler on the calling thread defers the service start by 100 ms. If
            // stopReverse runs within that window, it removes this runnable, so started stays
            // false and no service is launched.
            handler.postDelayed(new Runnable()

            {

                public void run()

                {

                    started = true;

                    Intent serviceIntent = new Intent(

                            activity.getApplicationContext(),

                            ReverseService.class);

                    Bundle bundle = new Bundle();

                    bundle.putParcelable("param", param);

                    serviceIntent.putExtras(bundle);

                    if (keepScreenOn && activity != null)

                    {

                        activity.getWindow().addFlags(

                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    }

                    activity.getApplicationContext().startService(serviceIntent);

                }

            }, 100);

        }

        catch (Exception e)

        {

            e.printStackTrace();

            return -1;

        }

        return 0;

    }

    /**
     * Works whether or not startReverse succeeded, because each step checks its own state.
     * Unregistering is wrapped because unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    public final void stopReverse()

    {

        handler.removeCallbacksAndMessages(null);

        if (started)

        {

            started = false;

            if (activity != null)

            {

                // The service is stopped only if ActivityManager lists a running service with
                // ReverseService's class name. Stopping it leads to the service's onDestroy.
                boolean serviceStarted = false;

                if (activity != null)

                {

                    ActivityManager manager = ((ActivityManager) activity

                            .getApplicationContext().getSystemService(

                                    Context.ACTIVITY_SERVICE));

                    List<ActivityManager.RunningServiceInfo> lst = manager

                            .getRunningServices(Integer.MAX_VALUE);

                    for (int i = 0; i < lst.size(); i++)

                    {

                        if (lst.get(i).service.getClassName().toString()

                                .equals(ReverseService.class.getName()))

                        {

                            serviceStarted = true;

                            break;

                        }

                    }

                }

                if (serviceStarted)

                {

                    try

                    {

                        Intent in = new Intent(activity, ReverseService.class);

                        activity.stopService(in);

                    }

                    catch (Exception ex)

                    {

                        ex.printStackTrace();

                    }

                }

            }

        }

        if (keepScreenOn && activity != null)

        {

            activity.getWindow().clearFlags(

                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

        try

        {

            if (receiver != null && activity != null)

            {

                activity.unregisterReceiver(receiver);

                receiver = null;

            }

        }

        catch (Exception ex)

        {

            LogUtils.info("SlideShow", ex.toString());

        }

        listener = null;

    }

    /**
     * Non-null only between registration in startReverse and unregistration in stopReverse.
     */
    private ReverseReceiver receiver = null;

    final class ReverseReceiver extends BroadcastReceiver

    {

        @Override
        public final void onReceive(Context context, Intent intent)

        {

            LogUtils.debug("SlideShow", intent.getAction());

            LogUtils.info("SlideShow", "onReceive");

            // With no listener the method returns before any state handling, so started is not
            // reset by terminal broadcasts either.
            if (listener == null)

            {

                return;

            }

            // The default -1 matches no STATE_ constant, so an intent without a state is ignored.
            int state = intent.getIntExtra("state", -1);

            if (state == ReverseService.STATE_PROGRESS)

            {

                // Clamped to 0..99 to keep the listener's range; 100 is never reported, and
                // completion arrives only through onFinished.
                int step = intent.getIntExtra("step", 0);

                if (step < 0)

                {

                    step = 0;

                }

                if (step >= 100)

                {

                    step = 99;

                }

                LogUtils.info("SlideShow", "onReceive" + String.valueOf(step));

                listener.onProgress(step);

            }

            else if (state == ReverseService.STATE_FINISHED)

            {

                started = false;

                listener.onFinished();

            }

            else if (state == ReverseService.STATE_ERROR

                    || state == ReverseService.STATE_STOPPED

                    || state == ReverseService.STATE_ABORTED

                    || state == ReverseService.STATE_FORMAT_UNSUPPORTED

                    || state == ReverseService.STATE_PROC_ERROR)

            {

                started = false;

                LogUtils.info("onReceive", "stop");

                // STATE_STOPPED and STATE_ABORTED both map to reason 1, unsupported format to 2,
                // processing error to 3, and STATE_ERROR falls to reason 0.
                if (state == ReverseService.STATE_STOPPED)

                {

                    listener.onStopped(1);

                }

                else if (state == ReverseService.STATE_ABORTED)

                {

                    listener.onStopped(1);

                }

                else if (state == ReverseService.STATE_FORMAT_UNSUPPORTED)

                {

                    listener.onStopped(2);

                }

                else if (state == ReverseService.STATE_PROC_ERROR)

                {

                    listener.onStopped(3);

                }

                else

                {

                    listener.onStopped(0);

                }

            }

            else if (state == ReverseService.STATE_DESTROYED)

            {

                // The service sends this state only when it ends without having broadcast a final
                // state, so the listener is not called here.
                started = false;

            }

        }

    }

}
