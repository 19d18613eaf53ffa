/*
 * Receives the loaded bitmap, null when loading failed, with its item's media id.
 */
package org.galmerix.lib.video.thumbnail;

import android.graphics.Bitmap;

public interface ThumbnailCallback {
	public abstract void onThumbnailLoaded(Bitmap bitmap, String iconId);
}
