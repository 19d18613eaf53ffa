package org.galmerix.instafilter.resource;

import android.graphics.Bitmap;

import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.Resource;

/**
 * One entry of a filter list: the filter it applies and, once rendered, its preview.
 */
public class FilterInfo extends Resource {
    public GPUFilterType filterType;
    /**
     * Null until the preview is rendered. srcBitmap and iconSourceType are likewise set only by
     * callers, never here.
     */
    public Bitmap previewBitmap;
    public Bitmap srcBitmap;
    /** Where the source picture that the filter is drawn on comes from. */
    public SourceType iconSourceType;

    public void setIconSourceType(SourceType iconSourceType) {
        this.iconSourceType = iconSourceType;
    }
}
