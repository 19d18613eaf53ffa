package org.galmerix.lib.image;

import android.content.ContentResolver;
import android.content.Context;

import org.galmerix.lib.service.BMImageMediaItem;

/**
 * The Class BMImageRequest.
 */
public final class BMImageRequest {

	/** The callback. */
	ImageCallback callback = null;

	BMImageMediaItem mediaItem;

	/** The context. */
	Context context;

	/**
	 * Instantiates a new BM image request.
	 * 
	 * @param context
	 *            the context
	 * @param BMImageMediaItem
	 *            the BM image media item
	 * @param callback
	 *            the callback
	 */
	public BMImageRequest(Context context, BMImageMediaItem BMImageMediaItem,
			final ImageCallback callback) {
		this.callback = callback;
		this.mediaItem = BMImageMediaItem;
		this.context = context;
	}

	/**
	 * Asks the media item for a file path through the content resolver; may return null, which
	 * callers treat as unloadable.
	 */
	public String resolvePath() {
		ContentResolver cr = context.getContentResolver();
		String fileName = mediaItem.queryImagePath(cr, mediaItem.getMediaId());
		return fileName;
	}

	/**
	 * Two requests are equal when their image ids match ignoring case, so re-queueing the same
	 * image replaces the older entry.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}

		BMImageRequest other = (BMImageRequest) o;

		// Throws if either image id is null; hashCode is not overridden, so these requests do not
		// suit hash-based collections.
		if (mediaItem.getMediaId().equalsIgnoreCase(other.mediaItem.getMediaId())) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "BMImageRequest BMImageMediaItem.ImgId="
				+ mediaItem.getMediaId();
	}
}
