/*
 * Reports whether a network is connected and runs GET requests. getClient builds a single
 * OkHttpClient on first use, and every fetch goes through it. fetch queues the call and turns its
 * outcome into exactly one callback: the body text on success, or an exception on a network error
 * or a non-2xx status. gifServer reads a system property with a fallback.
 */
package com.cynefen.slideshow.c;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Network state and GET requests through one shared OkHttp client.
 */
public final class NetworkHelper {
    private static OkHttpClient client;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Scheme and host of the Giphy and GIF store requests: the setting gif.server, by default this machine (README). */
    public static String gifServer() {
        return System.getProperty("gif.server", "http://127.0.0.1:8765");
    }

    /**
     * Synchronized so that concurrent first calls still build only one client; connect and read
     * each give up after 15 seconds.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * Requests the url on OkHttp's worker thread; the callback runs on that thread too.
     */
    public static void fetch(String url, final Callback callback) {
        getClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body after it is read to a string, and also on the
                // error path.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx reply goes to onFailure with "HTTP " and the status code, for
                        // example "HTTP 404".
                        callback.onFailure(new IOException("HTTP " + response.code()));
                        return;
                    }
                    // A response with no body reaches onSuccess as null.
                    callback.onSuccess(body != null ? body.string() : null);
                }
            }
        });
    }

    public interface Callback {
        void onSuccess(String body);

        void onFailure(Exception e);
    }
}
