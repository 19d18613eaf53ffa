package org.syneno.libkiracamera.camerautil;

import java.io.File;

/**
 * File sizes in kilobytes.
 */
public final class FileSizes {

    /**
     * 0 for a missing file.
     */
    public static double getSize(String path) {
        // File.length is 0 for a missing file; 2048 bytes gives 2.0.
        return new File(path).length() / 1024.0;
    }
}
