package org.galmerix.lib.bitmap.output.save;

import android.os.Environment;

/**
 * Folders, under the external storage, that pictures are saved to.
 */
public enum SaveDir {
    /**
     * Relative to the external storage root, for example DCIM/Camera.
     */
    DEFAULT(Environment.DIRECTORY_DCIM + "/Camera");

    public final String folder;

    SaveDir(String folder) {
        this.folder = folder;
    }
}
