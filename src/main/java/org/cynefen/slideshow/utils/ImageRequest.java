/*
 * Describes one image load queued by ImageLoader: either a plain file or asset path, or a
 * VideoImageRes to render, plus the callback and the disk-caching flag. Its equality decides which
 * queued requests ImageLoader merges, and its path helpers choose the source file for a resource.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public final class ImageRequest {
    boolean cacheToDisk;
    ImageCallback callback;
    Context context;
    boolean isAsset;
    String path;
    VideoImageRes res;

    public interface ImageCallback {
        void onImageLoaded(Bitmap bitmap);
    }

    /**
     * Resource requests keep path null, so ImageLoader finds their source through resolvePath and
     * getPrimaryPath.
     */
    public ImageRequest(Context context, VideoImageRes videoImageRes, ImageCallback imageCallback) {
        this.path = null;
        this.isAsset = false;
        this.cacheToDisk = false;
        this.callback = null;
        this.context = context;
        this.res = videoImageRes;
        this.callback = imageCallback;
        this.path = null;
    }

    public ImageRequest(Context context, String path, boolean isAsset, ImageCallback imageCallback) {
        this.path = null;
        this.isAsset = false;
        this.cacheToDisk = false;
        this.callback = null;
        this.context = context;
        this.res = null;
        this.callback = imageCallback;
        this.path = path;
        this.isAsset = isAsset;
    }

    private static boolean fileExists(String str) {
        return str != null && new File(str).exists();
    }

    /**
     * Returns the cache file if it exists, otherwise the media path whether or not it exists;
     * path-only requests get null.
     */
    public final String resolvePath() {
        String str = null;
        if (this.res != null) {
            String primaryPath = getPrimaryPath();
            if (fileExists(primaryPath)) {
                return primaryPath;
            }
            str = this.res.getMediaPath();
            if (fileExists(str)) {
                return str;
            }
        }
        return str;
    }

    public final String getPrimaryPath() {
        if (this.res != null) {
            return this.res.buildCachePath();
        }
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ImageRequest imageRequest = (ImageRequest) obj;
        if (this.res != null) {
            return this.res.mediaItem != null && imageRequest.res != null && this.res.mediaItem == imageRequest.res.mediaItem;
        }
        if (this.path != null && imageRequest.path != null) {
            return this.path.equals(imageRequest.path);
        }
        return false;
    }

    @Override
    public final String toString() {
        return "ImageRequest MediaItem.ImgId=" + this.res.getMediaPath();
    }
}
