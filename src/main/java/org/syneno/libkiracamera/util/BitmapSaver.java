package org.syneno.libkiracamera.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galmerix.lib.bitmap.output.save.SaveDir;

/**
 * Utility class for saving bitmaps to files on a background thread,
 * reporting the result on the main thread.
 */
public final class BitmapSaver {
    /**
     * A single shared instance. It is null until initialize() runs and again after release(), so
     * static callers must call initialize() first.
     */
    private static BitmapSaver instance;
    private ExecutorService executor;
    
    Bitmap bitmap;
    private Context context;
    String filePath;
    Bitmap.CompressFormat format;
    SaveCallback callback;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the singleton instance if needed and gives it a fresh executor.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new BitmapSaver();
        }
        
        // Initialize executor
        if (instance.executor != null) {
            // Shuts down the old executor before the new one replaces it. This also clears context
            // and bitmap, so configure() must come after initialize().
            instance.releaseResources();
        }

        instance.executor = Executors.newSingleThreadExecutor();
    }
    
    public static void release() {
        if (instance != null) {
            instance.releaseResources();
        }
        // After this the next initialize() builds a new instance, which also starts with no
        // callback.
        instance = null;
    }
    
    private void releaseResources() {
        if (executor != null) {
            executor.shutdown();
        }
        
        context = null;
        bitmap = null;
    }
    
    /**
     * Saves the bitmap as a new, time-named picture in dir on the saver's thread; the callback
     * hears the result on the main thread.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, SaveDir dir, Bitmap.CompressFormat format,
                                  SaveCallback callback) {
        initialize();
        File folder = new File(Environment.getExternalStorageDirectory(), dir.folder);
        folder.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date())
                + (format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png");
        instance.configure(context, bitmap, new File(folder, name).getPath(), format);
        instance.callback = callback;
        instance.saveAsync();
    }

    public interface SaveCallback {
        void onSaved(String filePath, Uri uri);
        void onError(Exception exception);
    }

    /**
     * Must run before saveAsync(). The task captures these fields when it is submitted, so
     * calling configure again afterwards does not change what gets saved.
     */
    public final void configure(Context context, Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        this.bitmap = bitmap;
        this.context = context;
        this.filePath = filePath;
        this.format = format;
    }

    // Save asynchronously
    public final void saveAsync() {
        // Throws a NullPointerException if initialize() has not run, and is rejected once the
        // executor is shut down.
        final Bitmap bitmap = this.bitmap;
        final String filePath = this.filePath;
        final Bitmap.CompressFormat format = this.format;
        final SaveCallback callback = this.callback;
        executor.submit(new Runnable() {
            @Override
            public final void run() {
                FileOutputStream fos = null;
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Quality 100 is ignored by lossless formats such as PNG.
                    bitmap.compress(format, 100, bos);
                    byte[] array = bos.toByteArray();

                    int length = array.length;
                    fos = new FileOutputStream(filePath);

                    // Write in 100 equal chunks, then the remainder
                    int chunkSize = length / 100;
                    // Example: for length 1234, chunkSize is 12 and remainingBytes is 34. The loop
                    // writes bytes 0 to 1199 and the tail writes 1200 to 1233. When length is
                    // under 100, every chunk is empty and the tail carries all bytes.
                    int remainingBytes = length - chunkSize * 100;

                    for (int i = 0; i < 100; i++) {
                        fos.write(array, i * chunkSize, chunkSize);

                        // Progress notification (no-op)
                        final int progress = i;
                        // Posts 100 or 101 empty runnables per save, so the main looper takes them
                        // in that order before the onSaved post.
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        });
                    }

                    // Write remaining bytes
                    if (remainingBytes > 0) {
                        fos.write(array, length - remainingBytes, remainingBytes);

                        // Final progress notification (no-op)
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        });
                    } else {
                        // Final progress notification (no-op)
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        });
                    }

                    // On success the stream is closed here. The catch block closes it only if an
                    // exception happened before this point.
                    fos.close();
                    bos.close();

                    // Create URI
                    final Uri uri = Uri.fromFile(new File(filePath));

                    // Notify on main thread
                    if (callback != null) {
                        // Both result callbacks run on the main thread. callback is captured when
                        // saveAsync() is called, so it must be set before saveAsync().
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onSaved(filePath, uri);
                            }
                        });
                    }
                } catch (Exception e) {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException ignored) {
                        }
                    }

                    if (callback != null) {
                        final Exception error = e;
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                callback.onError(error);
                            }
                        });
                    }
                }
            }
        });
    }
}
