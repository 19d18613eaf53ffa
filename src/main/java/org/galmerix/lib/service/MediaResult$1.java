package org.galmerix.lib.service;

import android.graphics.Bitmap;

/**
 * Adapts a registry thumbnail result to a bucket callback, swapping the arguments to (bitmap,
 * item).
 */
public final class MediaResult$1 implements MediaRegistry.ThumbnailListener {
	final MediaResult result;
	final MediaResult.BucketCallback callback;

	public MediaResult$1(MediaResult result, MediaResult.BucketCallback callback) {
		this.result = result;
		this.callback = callback;
	}

	@Override
	public void onThumbnailLoaded(BMImageMediaItem item, Bitmap thumbnail) {
		// The registry reports (item, bitmap), but bucket callbacks take (bitmap, item), so the
		// order is swapped here.
		callback.onThumbnailLoaded(thumbnail, item);
	}
}
