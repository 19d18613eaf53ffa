package org.galmerix.lib.bitmap.output.save;

import android.net.Uri;

/**
 * Result of a bitmap save, delivered on the main thread.
 */
public interface SaveDoneListener {
    /**
     * path is the written file; uri is a file uri for it.
     */
    void onSaveDone(String path, Uri uri);

    /**
     * e is what was thrown while writing the file.
     */
    void onSavingException(Exception e);
}
