package com.cynefen.videoeditor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.File;

/**
 * A request to load the image of an {@link InputRes} or of a key.
 */
public final class ImageRequest {
    /**
     * Used to notify for image load complete.
     */
    public interface ImageLoadListener {
        public void onImageLoaded(Bitmap bitmap, InputRes inputRes);
    }

    // The InputRes object is used to get the media path.
    InputRes media;

    /**
     * The key of the request when no InputRes is given.
     */
    String key = null;

    /**
     * Only set by the key constructor; requests built from an InputRes keep false.
     */
    boolean cacheable = false;
    boolean pending = false;
    public boolean flagged = false;
    ImageLoadListener listener = null;
    Context context;

    /**
     * Builds a request with no key, so equality depends on the media's resKey and the flagged
     * value.
     */
    public ImageRequest(Context context, InputRes inputRes, ImageLoadListener listener) {
        this.context = context;
        this.media = inputRes;
        this.listener = listener;
        this.key = null;
    }

    public ImageRequest(Context context, String key, boolean cacheable,
                        ImageLoadListener listener) {
        this.context = context;
        this.media = null;
        this.listener = listener;
        this.key = key;
        this.cacheable = cacheable;
    }

    /**
     * Check the file exists on disk.
     *
     * @param path path of the file.
     * @return whether the file exists on disk.
     */
    private static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Return the file path from {@link InputRes}.
     *
     * @return the actual path of file.
     */
    public final String getPath() {
        String path = null;
        if (media != null) {
            // Type 0 reads the label as a path and returns null when no such file exists; type 1
            // uses the media path; type 2 and any other value use the fixed "ColorBitmap" key.
            switch (media.type2) {
                case 0:
                    path = media.label;
                    if (fileExists(path)) {
                        return path;
                    }
                    break;
                case 1:
                    // The path is still null here, so this check is always false and the media
                    // path below is what is returned.
                    if (fileExists(path)) {
                        return path;
                    }
                    path = media.getMediaPath();
                    break;
                case 2:
                default:
                    path = "ColorBitmap";
                    break;
            }
        }
        return path;
    }

    /**
     * hashCode is not overridden, so equal requests can hash differently in hash-based
     * collections.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        final ImageRequest other = (ImageRequest) o;
        // Two requests with equal non-null keys are equal whatever their media; otherwise both
        // need media with the same resKey and the same flagged value.
        if (key != null && other.key != null && key.equals(other.key)) {
            return true;
        }
        return media != null && other.media != null
                && media.resKey == other.media.resKey
                && flagged == other.flagged;
    }

    @Override
    public final String toString() {
        if (media != null) {
            return "ImageRequest MediaItem=" + media.getMediaPath();
        } else {
            return "ImageRequest MediaItem=" + key;
        }
    }
}
