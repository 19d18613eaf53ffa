package org.galmerix.lib.bitmap.output.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;

/**
 * Holds what SaveTask writes: one bitmap, its target path and format, and the callback that
 * hears the result on the main thread.
 */
public final class BitmapSaver {
    public static BitmapSaver instance = null;
    public ExecutorService executor;
    public Bitmap bitmap;
    public Context context;
    public String path;
    public Bitmap.CompressFormat format;
    public ImageSaveUtil.SaveCallback listener;
    /**
     * Results are posted through this handler so that callbacks run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Tasks already queued still run; the bitmap and context are let go. */
    public final void shutdown() {
        if (executor != null) {
            // Already queued tasks still run; new ones are refused.
            executor.shutdown();
        }
        // Tasks already created keep their own references, so clearing these fields doesn't stop
        // them.
        context = null;
        bitmap = null;
    }

    /** Writes saver.bitmap to saver.path at quality 100 and posts the result. */
    public static final class SaveTask implements Runnable {
        final BitmapSaver saver;
        final Bitmap bitmap;
        final String path;
        final Bitmap.CompressFormat format;
        final ImageSaveUtil.SaveCallback listener;

        public SaveTask(BitmapSaver saver) {
            this.saver = saver;
            // Fields are copied when the task is created, so later changes to the saver don't
            // reach a queued task.
            this.bitmap = saver.bitmap;
            this.path = saver.path;
            this.format = saver.format;
            this.listener = saver.listener;
        }

        @Override
        public void run() {
            Exception error = null;
            // try-with-resources closes the file even when compress throws.
            try (FileOutputStream out = new FileOutputStream(path)) {
                // Quality 100; PNG ignores the quality setting.
                bitmap.compress(format, 100, out);
            } catch (Exception e) {
                error = e;
            }
            final Exception result = error;
            saver.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // With no callback the result is dropped.
                    if (listener == null) {
                        return;
                    }
                    if (result == null) {
                        listener.onSaved();
                    } else {
                        listener.onError(result);
                    }
                }
            });
        }
    }
}
