/*
 * Applies a GPUImageFilter to a Bitmap on one background thread and hands the result back on the
 * thread that built the task. Callers run start() to create the single-thread executor, then
 * setInput() to fill the shared bitmap, filter and listener fields, then execute(). stop() shuts
 * the executor down but still lets work already submitted finish.
 */
package org.galmerix.lib.filter.gpu;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class AsyncFilterTask {
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the task must be
     * created on a thread that has one.
     */
    final Handler handler = new Handler();
    Bitmap bitmap;
    GPUImageFilter filter;
    FilterCallback listener;
    private ExecutorService executor;

    public final void start() {
        if (executor != null) {
            stop();
        }
        executor = Executors.newFixedThreadPool(1);
    }

    public final void stop() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    public final void setInput(Bitmap bitmap, GPUImageFilter filter, FilterCallback listener) {
        this.bitmap = bitmap;
        this.filter = filter;
        this.listener = listener;
    }

    /**
     * Reads the bitmap and filter set by setInput at submit time, so calling setInput again
     * afterwards does not change what this call filters.
     */
    public final void execute() {
        final Bitmap input = bitmap;
        final GPUImageFilter inputFilter = filter;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = FilterApplier.applyFilter(input, inputFilter);

                // deliver the result on the thread that created this task
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // The listener is read here, when the post runs, not when execute()
                            // submitted the work, so a later setInput() changes who receives this
                            // result.
                            bitmap = null;
                            listener.onFiltered(result);
                        }
                    }
                });
            }
        });
    }
}
