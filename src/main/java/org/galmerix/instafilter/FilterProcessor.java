package org.galmerix.instafilter;

import android.content.Context;
import android.graphics.Bitmap;

import org.galmerix.lib.filter.gpu.FilterApplier;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Filters a bitmap by GPUFilterType. The app ships no colour tables for the named types, so each
 * type is drawn through the plain filter.
 */
public final class FilterProcessor {

    /**
     * Neither context nor type is read. Every type gets a new plain GPUImageFilter.
     */
    public static GPUImageFilter createFilter(Context context, GPUFilterType type) {
        return new GPUImageFilter();
    }

    public static Bitmap filterBitmap(Context context, Bitmap bitmap, GPUFilterType type) {
        return FilterApplier.applyFilter(bitmap, createFilter(context, type));
    }
}
