/*
 * Downloads one file per start command with FileDownloader and reports each step as a local
 * broadcast. The downloader's progress and result callbacks both go through report, which puts
 * url, fileDir and fileName in every broadcast so a receiver can tell downloads apart. A result
 * ends that command with stopSelf for its start id.
 */
package com.cynefen.slideshow.gif;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.cynefen.slideshow.util.UrlUtils;

import org.galmerix.lib.onlinestore.download.FileDownloader;

import java.io.File;

/**
 * Handles picsjoin.intent.action.DOWNLOAD: saves "url" as fileDir/fileName and reports each step
 * as a local picsjoin.intent.action.UPDATE_PROGRESS broadcast (progress 0-100, -1 on failure;
 * state true once the file is complete).
 */
public class GifDownloadService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start with no intent or no url does nothing; START_NOT_STICKY keeps the system from
        // restarting the service with a null intent after it is killed.
        if (intent == null || intent.getStringExtra("url") == null) {
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("url");
        final String fileDir = intent.getStringExtra("fileDir");
        // An empty or absent fileName falls back to the url's last path segment, for example
        // "cat.gif".
        final String fileName = TextUtils.isEmpty(intent.getStringExtra("fileName"))
                ? UrlUtils.getFileName(url) : intent.getStringExtra("fileName");
        FileDownloader downloader = new FileDownloader();
        downloader.listener = new FileDownloader.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onProgress(Integer... progress) {
                // Only the first progress value is forwarded.
                report(url, fileDir, fileName, progress[0], false);
            }

            @Override
            public void onResult(Object result) {
                // Only a result equal to Boolean.TRUE counts as done; any other result, including
                // null, is reported as progress -1 with state false.
                boolean done = Boolean.TRUE.equals(result);
                report(url, fileDir, fileName, done ? 100 : -1, done);
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer download keeps running.
                stopSelf(startId);
            }
        };
        downloader.start2(url, new File(fileDir, fileName).getAbsolutePath());
        return START_NOT_STICKY;
    }

    private void report(String url, String fileDir, String fileName, int progress, boolean done) {
        Intent update = new Intent("picsjoin.intent.action.UPDATE_PROGRESS");
        update.putExtra("url", url);
        update.putExtra("fileDir", fileDir);
        update.putExtra("fileName", fileName);
        update.putExtra("progress", progress);
        update.putExtra("state", done);
        LocalBroadcastManager.getInstance(this).sendBroadcast(update);
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
