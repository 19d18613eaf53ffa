/*
 * Downloads a bitmap over HTTP and holds two things its callers share: a two-thread executor that
 * runs downloads off the calling thread, and a Handler that posts results back. Handler() binds to
 * the Looper of the thread that builds the loader, so a loader must be created on a thread that
 * has one, such as the UI thread.
 */
package org.galmerix.lib.onlineImage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncImageLoader {
    static String CACHE_PREFIX = "cache_";
    static String TAG = "BMAsyncImageLoader";

    /**
     * Each loader instance creates its own pool, which runs at most two downloads at once.
     */
    ExecutorService executor = Executors.newFixedThreadPool(2);
    final Handler handler = new Handler();

    /**
     * Blocks the calling thread, with a 5-second connect timeout. Any status other than 200 throws
     * a RuntimeException whose message is the status code. On 200 the body is decoded, and
     * BitmapFactory returns null if it is not a decodable image.
     */
    public static Bitmap downloadBitmap(String urlStr) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();

        connection.setConnectTimeout(5000);
        connection.setRequestMethod("GET");

        int responseCode = connection.getResponseCode();

        if (responseCode != HttpURLConnection.HTTP_OK) {
            Log.w(TAG, "failed");
            throw new RuntimeException(String.valueOf(connection.getResponseCode()));
        } else {
            Log.w(TAG, "success " + urlStr);
        }

        InputStream inputStream = connection.getInputStream();
        Bitmap bm = BitmapFactory.decodeStream(inputStream);
        inputStream.close();
        return bm;
    }

    /**
     * May receive null when the downloaded data could not be decoded.
     */
    public interface LoadCallback {
        public void onBitmapLoaded(Bitmap bitmap);
    }
}
