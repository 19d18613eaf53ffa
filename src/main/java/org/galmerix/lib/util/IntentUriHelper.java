package org.galmerix.lib.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Finds a Uri that a picker or camera app returned in the extras instead of the data field.
 */
public final class IntentUriHelper {

    /**
     * Returns the first extra that is a Uri, or null when there is none.
     */
    public static Uri getUriFromExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        // Bundle keys have no defined order, so with several Uri extras any one of them may be
        // returned.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Uri) {
                return (Uri) value;
            }
        }
        return null;
    }
}
