/*
 * Receives the scanned folder list, which is null when the scan failed.
 */
package org.galmerix.lib.video.service;

public interface OnVideoLoadListener {
	public abstract void onVideoFoldersLoaded(VideoFolderList paramVideoFolderList);
}
