/*
 * Java side of the native library AFMediaUtils, loaded once when the class initializes. It
 * declares native calls to set up, save audio with a given sample rate and bitrate, and stop a
 * save.
 */
package org.cynefen.mediautils.audio;

import android.content.Context;

public class AudioNativeUtils {
    static {
        System.loadLibrary("AFMediaUtils");
    }
    public long nativeHandle;
    public SaveCallback listener;

    public AudioNativeUtils(){
        nativeHandle = 0;
        listener = null;
    }

    public native boolean initConfig(Context context);

    public native int saveAudio(String srcPath, String dstPath, int hz, int bitrate);

    public native void  stopSave(int instanceId);
    public interface SaveCallback {
    }
}
