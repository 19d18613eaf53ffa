package org.cynefen.mediautils.config;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context handed to the native media libraries; set context first, from the Application.
 */
public class MediaConfig extends ContextWrapper {
    public static Context context;

    public MediaConfig() {
        // Reads the static context when constructed, so it must be set first.
        super(context);
    }
}
