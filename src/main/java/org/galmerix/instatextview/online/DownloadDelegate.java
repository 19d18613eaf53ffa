package org.galmerix.instatextview.online;

import android.content.Context;

import java.io.File;

import org.galmerix.lib.onlinestore.download.FileDownloader;

/** Downloads an online font into the app's folder "online_fonts", under the font's name. */
final class DownloadDelegate {

    /** The callback runs on the calling thread once the file has arrived whole, or failed. */
    void download(Context context, String url, String name, final DownloadCallbacks.DownloadCallback callback) {
        File dir = new File(context.getFilesDir(), "online_fonts");
        dir.mkdirs();
        FileDownloader downloader = new FileDownloader();
        downloader.listener = new FileDownloader.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(Object result) {
                if (Boolean.TRUE.equals(result)) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onProgress(Integer... value) {
            }
        };
        downloader.start2(url, new File(dir, name).getPath());
    }
}
