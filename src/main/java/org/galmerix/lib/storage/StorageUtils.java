package org.galmerix.lib.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Free space and folders on the external storage.
 */
public final class StorageUtils {

    /**
     * Free space of the external storage in kilobytes.
     */
    public static long getAvailableSpace() {
        // getUsableSpace is in bytes, and dividing by 1024 gives kilobytes rounded down. A path
        // that can't be read gives 0.
        return Environment.getExternalStorageDirectory().getUsableSpace() / 1024;
    }

    /**
     * The app's external folder of this name, created when missing; null when the storage is
     * unavailable or the folder can't be made.
     */
    public static String getStorageDir(Context context, String name) {
        // This is null when the external storage is not available.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        File dir = new File(base, name);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }
}
