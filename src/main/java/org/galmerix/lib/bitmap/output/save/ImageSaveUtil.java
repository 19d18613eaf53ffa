package org.galmerix.lib.bitmap.output.save;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Folders a picture can be saved to, and the callback that hands a finished save to the media
 * scanner and then to the caller's SaveDoneListener.
 */
public final class ImageSaveUtil {
    /**
     * Plain identifiers; their values mean nothing beyond telling the folders apart.
     */
    public static final int FOLDER_PICTURES = 1;
    public static final int FOLDER_SD_ROOT = 2;
    public static final int FOLDER_SD_APP = 3;
    public static final int FOLDER_PICTURES_APP = 4;
    public static final int FOLDER_DCIM_APP = 5;

    public static final class SaveCallback {
        final SaveDoneListener listener;
        final Context context;
        final String path;

        public SaveCallback(SaveDoneListener listener, Context context, String path) {
            this.listener = listener;
            this.context = context;
            this.path = path;
        }

        /** The file is announced to the gallery before the listener hears of it. */
        void onSaved() {
            // A file uri of the saved path, handed to both the scanner and the listener.
            Uri uri = Uri.fromFile(new File(path));
            // Sent on every successful save, even without a listener, so the gallery lists the
            // file.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (listener != null) {
                listener.onSaveDone(path, uri);
            }
        }

        void onError(Exception e) {
            if (listener != null) {
                // No scan is requested after a failed save.
                listener.onSavingException(e);
            }
        }
    }
}
