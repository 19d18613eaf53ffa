/*
 * Exposes native audio routines loaded from two shared libraries when the class initializes; a
 * load error is printed and logged, not rethrown. Each instance holds one listener that
 * dealPercent forwards step and percent to.
 */
package org.cyvirix.audioutils.jninative;

import android.content.Context;
import android.util.Log;

public class AudioNativeUtils {
    static{

        try {
            // AFFfmpeg loads first; if it throws, AFUtils is not attempted.
            System.loadLibrary("AFFfmpeg");
            System.loadLibrary("AFUtils");
        }
        catch(UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            Log.e("VideoEditor", "WARNING: Could not load library libxxx.so!");
        }
    }

    public static native boolean initConfig(Context context);

    public native int isSupportFileFormat(String filePaht);

    /**
     * synchronized locks this instance, so composeAudio calls on one object run one at a time;
     * convertAudio takes no lock.
     */
    public synchronized native int composeAudio(AudioConvertParam param);

    public static native AudioInfo getAudioInfo(String filePaht);

    public static native String getAudioInfo2(String filePaht);

    public native int convertAudio(AudioConvertParam param);

    public native int stopRun(int i);

    private AudioNativeUtilsListener mListener;

    public void setAudioNativeUtilsListener(AudioNativeUtilsListener l){
        mListener = l;
    }

    /**
     * Forwards the progress to the listener, if one is set.
     */
    public void dealPercent(int step, int percent){
        if(mListener != null){
            mListener.onAudioNativeUtilsProcessing(step,percent);
        }
    }

    public interface AudioNativeUtilsListener{
        void onAudioNativeUtilsProcessing(int step, int percent);
    }
}
