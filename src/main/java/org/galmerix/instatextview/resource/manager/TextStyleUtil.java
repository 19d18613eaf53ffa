package org.galmerix.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Bitmap;

/** Loads the full images of the text tool's styles. */
public final class TextStyleUtil {

    private TextStyleUtil() {
    }

    /**
     * Loads spec's full image and records its size; a background without text area bounds gets the
     * whole image. Null when the image can't be read.
     */
    public static DrawableSpec load(DrawableSpec spec, Context context) {
        // The caller's context replaces the stored one before the image is read through it.
        spec.context = context;
        Bitmap image = spec.getImageBitmap();
        if (image == null) {
            // Also reached for entry 0, which has no image path.
            return null;
        }
        spec.imageWidth = image.getWidth();
        spec.imageHeight = image.getHeight();
        // Empty or inverted bounds, such as the all-zero defaults, mean the whole image; a 300x200
        // image gives 0,0,300,200.
        if (spec.right <= spec.left || spec.bottom <= spec.top) {
            spec.left = 0;
            spec.top = 0;
            spec.right = spec.imageWidth;
            spec.bottom = spec.imageHeight;
        }
        return spec;
    }
}
