/*
 * Runs a slideshow video export in native code: the constructor keeps a VideoConvertParam, and
 * startDeal passes it to dealVideo and returns its int result. dealPercent clamps progress to
 * 0..100 and gives it to the listener, or logs it when none is set, so setOnVideoProcessListener
 * should come before startDeal. mHanler turns message codes 2 and 1 into onFinished and onStopped.
 */
package org.cyvirix.slideshow.save;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SaveVideo {

    private static final String TAG = "SlideShow";
    /**
     * Audio error codes 5 to 7 share the message code space with the instance-level codes 0 to 4
     * below.
     */
    private static final int AUDIO_NO_AUDIO_STREAM = 6;
    private static final int AUDIO_FILE_DESTROY = 5;
    private static final int AUDIO_NO_AUDIO_DECODEC = 7;

    static
    {
        try {
            System.loadLibrary("AFMediaUtils");
        } catch(UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e(TAG, "Could not load library libSlideShowUtils.so!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static native boolean initVideoConfig(Context context);


    /**
     * Code 0 has no branch in mHanler, so a message carrying it does nothing.
     */
    private final int DO_TRANSCODING_MSG = 0;
    private final int STOP_TRANSCODING_MSG = 1;
    private final int FINISHED_TRANSCODING_MSG = 2;

    private final int VIDEO_NO_VIDEO_STREAM = 3;
    private final int VIDEO_NO_VIDEO_DECODEC = 4;

    private VideoConvertParam mVideoParam;

    public SaveVideo(VideoConvertParam param) {
        mVideoParam = param;
    }

    public void setOnVideoProcessListener(SaveVideoListener listener) {
        mListener = listener;
    }

    public int startDeal() {
        // Runs on the caller's thread until dealVideo returns; its code is passed back unchanged.
        return dealVideo(mVideoParam);
    }

    public native int dealVideo(VideoConvertParam param);

    public native void stopRun(int state);

    private SaveVideoListener mListener = null;

    public interface SaveVideoListener {
        void onProgress(int percent);
        void onFinished();
        void onStopped();
    }

    /**
     * The no-arg Handler binds to the Looper of the thread that constructs this SaveVideo, so that
     * thread must have one.
     */
    Handler mHanler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FINISHED_TRANSCODING_MSG)
            {
                if (mListener != null) {
                    mListener.onFinished();
                }
                return;
            }
            else if (msg.what == STOP_TRANSCODING_MSG)
            {
                if (mListener != null) {
                    mListener.onStopped();
                }
                return;

            }
            // The error messages below are not passed on to the listener.
            else if(msg.what == VIDEO_NO_VIDEO_STREAM)
            {
                return;
            }
            else if(msg.what == VIDEO_NO_VIDEO_DECODEC)
            {
                return;
            }
            else if(msg.what == AUDIO_FILE_DESTROY)
            {
                return;
            }
            else if(msg.what == AUDIO_NO_AUDIO_STREAM)
            {
                return;
            }
            else if(msg.what == AUDIO_NO_AUDIO_DECODEC)
            {
                return;
            }
        }
    };

    public void dealPercent(int step, int i) {
        // Clamping example: -3 becomes 0, 130 becomes 100, and 55 passes through unchanged.
        if (i < 0) {
            i = 0;
        }
        if (i > 100) {
            i = 100;
        }

        if (mListener != null) {
            mListener.onProgress(i);
        } else {
            Log.i(TAG, "dealPercent(): step=" + step + ", percent=" + i);
        }
    }
}
