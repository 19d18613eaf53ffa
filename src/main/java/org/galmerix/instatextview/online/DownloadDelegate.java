package org.galmerix.instatextview.online;

import android.content.Context;

import java.io.File;

import org.galmerix.lib.onlineImage.OnlineImageLoader;

/** Downloads an online font into the app's folder "online_fonts", under the font's name. */
final class DownloadDelegate {

    /** The callback runs on the calling thread once the file has arrived whole, or failed. */
    void download(Context context, String url, String name, final DownloadCallbacks.DownloadCallback callback) {
        // Created on the first download; when the folder already exists this does nothing.
        File dir = new File(context.getFilesDir(), "online_fonts");
        dir.mkdirs();
        // The file takes the font's name as given, so a second download under the same name writes
        // to the same path.
        new OnlineImageLoader().downloadToFile(url, new File(dir, name).getPath(), new OnlineImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoaded() {
                callback.onSuccess();
            }

            @Override
            public void onImageLoadFailed() {
                callback.onFailure();
            }
        });
    }
}
