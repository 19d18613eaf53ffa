package org.cynefen.slideshow.activity;

import android.content.Context;

import java.io.File;

/**
 * Working folders of the slideshow editor: tempDir holds cached frames, fonts and sticker files.
 */
public final class PathConfig {
    /**
     * Null until initDirectories has run.
     */
    public static String tempDir;

    public static void initDirectories(Context context) {
        File dir = new File(context.getCacheDir(), ".tmp");
        // The result of mkdirs is not checked, so tempDir is set whether or not the folder could
        // be made.
        dir.mkdirs();
        tempDir = dir.getAbsolutePath();
    }
}
