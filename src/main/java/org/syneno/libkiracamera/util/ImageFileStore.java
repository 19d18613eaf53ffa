/*
 * Writes pictures as PNG files into the application's cache folder, which is found through
 * AppContextHolder.context; that context must be set before any call.
 */
package org.syneno.libkiracamera.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps working pictures as PNG files under the application's cache folder.
 */
public final class ImageFileStore {

    public static String getCacheDir() {
        return AppContextHolder.context.getCacheDir().getPath();
    }

    public static void saveBitmap(String name, Bitmap bitmap) throws IOException {
        // An existing file with the same name is overwritten.
        FileOutputStream out = new FileOutputStream(new File(getCacheDir(), name));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // Closed in finally, so the file is released even if compress throws.
            out.close();
        }
    }
}
