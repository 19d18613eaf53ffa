/*
 * Plays the same role as ThreadedVideoLoader but scans on its own LoadThread; the handler binds to
 * the thread that constructs the loader, and the listener is read only when the posted result
 * runs, so it may be set after the thread starts.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.os.Handler;

public final class VideoLoader {
	final Handler handler = new Handler();

	VideoScanner scanner = null;
	Context context;

	public VideoLoader(Context context, VideoScanner scanner) {
		this.context = context;
		this.scanner = scanner;
	}

	public OnVideoLoadListener listener;

	public static final class LoadThread extends Thread {
		VideoLoader owner;

		public LoadThread(VideoLoader loader) {
			this.owner = loader;
		}

		@Override
		public final void run() {
			final VideoLoader loader = owner;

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
}
