/*
 * Receives a decoded bitmap (null on failure) and its media item's path.
 */
package org.galmerix.lib.image;

import android.graphics.Bitmap;

public abstract interface ImageCallback {
	public abstract void onImageLoaded(Bitmap bitmap, String imageId);
}
