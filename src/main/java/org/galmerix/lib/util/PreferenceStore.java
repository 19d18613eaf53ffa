package org.galmerix.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SharedPreferences file of the given name.
 */
public final class PreferenceStore {

    /**
     * Returns null when the key was never set.
     */
    public static String getString(Context context, String fileName, String key) {
        // With MODE_PRIVATE, only this app can read the file.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setValue(Context context, String fileName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply writes to disk in the background, and getString sees the new value at once.
        editor.apply();
    }
}
