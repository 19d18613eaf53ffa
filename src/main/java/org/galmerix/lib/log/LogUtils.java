package org.galmerix.lib.log;

import android.util.Log;

/**
 * Writes to the Android log at the named level.
 */
public final class LogUtils {

    /**
     * Each method forwards unchanged to android.util.Log; nothing is filtered or formatted here.
     */
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
