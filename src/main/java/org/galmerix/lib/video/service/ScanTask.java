/*
 * Scans the media store on whichever thread runs it, then posts the result to the loader's
 * handler; the listener is checked only when that post runs.
 */
package org.galmerix.lib.video.service;

public final class ScanTask implements Runnable {
	final ThreadedVideoLoader loader;

	public ScanTask(final ThreadedVideoLoader loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		final VideoFolderList data = VideoScanner.scan(loader.context);

		loader.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (loader.listener != null) {
					loader.listener.onVideoFoldersLoaded(data);
				}
			}
		});
	}
}
