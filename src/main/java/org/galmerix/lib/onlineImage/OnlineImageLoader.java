package org.galmerix.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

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

    public interface Callback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * The image of url from the cache folder "online_image", or null while it downloads there; the
     * callback then gets it on the calling thread.
     */
    public Bitmap load(Context context, String url, final Callback callback) {
        // The file name is the hex hashCode of url, so "a" maps to "61"; URLs with equal hashes
        // share one file.
        final File file = new File(context.getCacheDir(), "online_image/" + Integer.toHexString(url.hashCode()));
        // An existing file is decoded without a new download; decodeFile gives null when it can't
        // be decoded.
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getPath());
        }
        file.getParentFile().mkdirs();
        downloadToFile(url, file.getPath(), new OnImageLoadListener() {
            @Override
            public void onImageLoaded() {
                // The callback gets null if the downloaded file can't be decoded.
                callback.onLoaded(BitmapFactory.decodeFile(file.getPath()));
            }

            @Override
            public void onImageLoadFailed() {
                // The callback is not called on failure; the partial file is removed so the next
                // load fetches again.
                file.delete();
            }
        });
        return null;
    }

    public void downloadToFile(String url, String filePath, final OnImageLoadListener listener) {
        FileDownloader downloader = new FileDownloader();
        downloader.listener = new FileDownloader.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(Object result) {
                // Only Boolean.TRUE counts as loaded; false, null or any other result is a
                // failure, and onError does nothing here.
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
