/*
 * Adapts the item thumbnail callback to a folder listener, forwarding each bitmap and item in
 * onFolderThumbnail's argument order; the stored folder list is not read here.
 */
package org.galmerix.lib.video.service;

import android.graphics.Bitmap;

public final class FolderThumbnailForwarder implements VideoServiceManager.ThumbnailListener {
	final VideoFolderList folderList;
	final VideoFolderList.FolderThumbnailListener listener;

	public FolderThumbnailForwarder(VideoFolderList list, final VideoFolderList.FolderThumbnailListener listener) {
		this.folderList = list;
		this.listener = listener;
	}

	@Override
	public final void onThumbnailLoaded(BMVideoMediaItem item, Bitmap thumbnail) {
		this.listener.onFolderThumbnail(thumbnail, item);
	}
}
