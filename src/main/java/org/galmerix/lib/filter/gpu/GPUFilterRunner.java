/*
 * Runs a filter as a one-shot call: each call builds its own AsyncFilterTask, stops that task's
 * executor once the result arrives, then passes the result to the callback if one was given.
 */
package org.galmerix.lib.filter.gpu;

import android.graphics.Bitmap;

import org.galmerix.lib.filter.callback.FilterCallback;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class GPUFilterRunner {
    public static void applyFilter(final Bitmap bitmap,
                                   final GPUImageFilter filter,
                                   final FilterCallback callback) {
        // The task's Handler is created here, so applyFilter must be called on a Looper thread,
        // and the callback later runs on that same thread.
        final AsyncFilterTask task = new AsyncFilterTask();
        task.start();
        task.setInput(bitmap, filter, new FilterCallback() {
            @Override
            public void onFiltered(Bitmap filtered) {
                task.stop();
                if (callback != null) {
                    callback.onFiltered(filtered);
                }
            }
        });
        task.execute();
    }
}
