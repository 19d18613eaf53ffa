package org.galmerix.lib.onlineImage;

import org.galmerix.lib.onlinestore.download.FileDownloader;

/**
 * Downloads an online image to a file and tells the listener, on the calling thread, whether it
 * arrived whole.
 */
public final class OnlineImageLoader {

    public interface OnImageLoadListener {
        void onImageLoaded();

        void onImageLoadFailed();
    }

    public void downloadToFile(String url, String filePath, final OnImageLoadListener listener) {
        FileDownloader downloader = new FileDownloader();
        downloader.listener = new FileDownloader.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(Object result) {
                if (Boolean.TRUE.equals(result)) {
                    listener.onImageLoaded();
                } else {
                    listener.onImageLoadFailed();
                }
            }

            @Override
            public void onProgress(Integer... value) {
            }
        };
        downloader.start2(url, filePath);
    }
}
