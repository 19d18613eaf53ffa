package org.cynefen.lib.filter.gpu;

import android.graphics.PointF;
import android.util.Log;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Hands out the shared filter and notifies the listener when it is requested.
 */

public final class FilterFactory {
    
    /**
     * Shared by every caller; createFilter returns this same instance rather than a new one.
     */
    public static GPUImageFilter filter;

    public static FilterCreateListener listener;

    public interface FilterCreateListener {
        /**
         * invoke when a filter is created
         */
        void onFilterCreated();
    }

    /**
     * return the shared filter after notifying the listener
     */
    public static GPUImageFilter createFilter() {
        PointF point = new PointF();
        point.x = 0.5f;
        point.y = 0.5f;
        // The listener runs before the filter is read, so it may assign filter itself.
        if (listener != null) {
            listener.onFilterCreated();
        }

        // Throws a NullPointerException when filter has not been set, and by then the listener has
        // already been notified.
        Log.d("createFilterForType", "JniTest createFilterForType: "+ filter.toString());
        return filter;
    }


}
