/*
 * Downloads one URL to a local file on a background thread and reports progress, errors and the
 * final outcome through Callback on the thread that created the instance. start2 stores the URL
 * and the destination path, then starts a thread whose run calls download and posts onResult.
 * download streams the body in 4 KB chunks, updating totalRead and posting a progress percentage
 * after each read.
 */
package org.galmerix.lib.onlinestore.download;

import android.os.Handler;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FileDownloader implements Runnable {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so every Callback method
     * runs there and the instance must be created on a thread with a Looper, such as the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Index 0 is the source URL and index 1 is the destination file path.
     */
    private String[] params;
    public Callback listener;
    private int readCount = 0;
    /**
     * Read by the posted progress runnables when they execute, so a reported percentage can be
     * ahead of the chunk that posted it.
     */
    long totalRead = 0l;
    int contentLength = 0;
    private boolean download() {
        boolean complete = false;
        try {
            URL url = new URL(params[0]);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Any status other than 200 is thrown with the code as its message, so it is handled
            // by the same catch as network and I/O failures.
            if (conn.getResponseCode() == 200) {

                // This is -1 when the response declares no length.
                contentLength = conn.getContentLength();
                InputStream is = conn.getInputStream();
                FileOutputStream fos = new FileOutputStream(params[1]);
                byte[] buffer = new byte[1024 * 4];

                while ((readCount = is.read(buffer)) != -1) {
                    totalRead += readCount;
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 40960 bytes read of a declared 163840 gives 40960 * 100
                            // / 163840 = 25.
                            Integer[] i = new Integer[] {(int)(totalRead * 100 / contentLength) };
                            if (listener != null) {
                                listener.onProgress(i);
                            }
                        }
                    });

                    fos.write(buffer, 0, readCount);
                }
                is.close();
                fos.close();
                complete = true;
            } else {
                throw new RuntimeException(String.valueOf(conn.getResponseCode()));
            }
        } catch (Exception e) {
            // After onError is posted, run still posts onResult, so a failed download delivers
            // both callbacks.
            e.printStackTrace();
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError();
                    }
                }
            });
        }
        if (params[1] != null) {
            // Success needs a known, nonzero length matched byte for byte; a response with no
            // length (-1) succeeds once its stream has been read to the end.
            if ((contentLength == -1 && complete) || (contentLength != 0 && contentLength == totalRead)) {
                // For example, a declared 8192 bytes with 8192 read returns true, while 4096 read
                // returns false.
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Each call starts a new thread that uses this instance's fields.
     */
    public void start2(String...params) {
        this.params = params;
        new Thread(this).start();
    }

    @Override
    public void run() {
        // onResult is posted after any progress or error posts queued during download, so it
        // reaches the listener last.
        final boolean success = this.download();
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(success);
                }
            }
        });
    }

    public interface Callback {
        void onError();
        void onResult(Object result);
        void onProgress(Integer... obj);
    }
}
