/*
 * Pairs an item with the context and callback for one thumbnail load.
 */
package org.galmerix.lib.video.thumbnail;

import android.content.Context;

import org.galmerix.lib.video.service.BMVideoMediaItem;

public final class ThumbnailRequest {
	ThumbnailCallback callback = null;
	public BMVideoMediaItem item;
	Context context;

	public ThumbnailRequest(Context context, BMVideoMediaItem item, ThumbnailCallback callback) {
		this.callback = callback;
		this.item = item;
		this.context = context;
	}

	/**
	 * Queries the thumbnails table on each call; ResultHandler uses it when the item has no stored
	 * path.
	 */
	public final String getDataPath() {
		return item.resolveDataPath(context.getContentResolver(), item.getMediaId());
	}

	/**
	 * Two requests are equal when their items' media ids match ignoring case, so list remove and
	 * contains treat a repeat request for the same item as one entry.
	 */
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
		ThumbnailRequest other = (ThumbnailRequest) obj;
		if (this.item.getMediaId().equalsIgnoreCase(other.item.getMediaId())) {
			return true;
		}
		return false;
	}

	@Override
	public final String toString() {
		return "BMVideoRequest BMVideoMediaItem.ImgId=" + this.item.getMediaId();
	}
}
