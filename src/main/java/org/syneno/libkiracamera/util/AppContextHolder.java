package org.syneno.libkiracamera.util;

import android.content.Context;

/**
 * The application context, set by the camera screens when they are created.
 */
public final class AppContextHolder {
    /**
     * Null until set, and ImageFileStore throws a NullPointerException before that.
     */
    public static Context context;
}
