/*
 * Declares native reverse-processing calls backed by the same two libraries as the audio wrapper,
 * logging rather than rethrowing a load error. The listener comes from the constructor and
 * setNullL clears it, after which dealPercent only logs.
 */
package org.cyvirix.mediautils.video.jninative;

import android.content.Context;
import android.util.Log;

public class ReverseUtils {

    static{

        try {
            System.loadLibrary("AFFfmpeg");
            System.loadLibrary("AFUtils");
        }
        catch(UnsatisfiedLinkError e)
        {
            e.printStackTrace();
            Log.e("ReverseUtils", "WARNING : Could not load library libxxx.so!");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public native boolean initConfig(Context context);

    public native int startProc(ReverseParam param);

    public native int startProc3(ReverseParam param);

    public native int startProc4(ReverseParam param);

    public native int stopProc(int state);

    public ReverseProgressListener mListener = null;

    public ReverseUtils(ReverseProgressListener l){
        // A null listener is accepted here; dealPercent checks for it before each call.
        mListener = l;
    }

    public void setNullL(){
        mListener = null;
    }

    /**
     * Logs the progress and forwards it to the listener, if one is set.
     */
    public void dealPercent(int step, int percent){
        // Logged on every call, with or without a listener; step is neither logged nor forwarded.
        Log.i("AudioUtils", "----------CallBack:" + percent + "----------!");
        if(mListener != null){
            mListener.onProgress(percent);
        }
    }

    public interface ReverseProgressListener{
        void onProgress(int percent);
    }
}
