/*
 * Process-wide holder of a four-thread pool and a handler for thumbnail tasks. acquire creates the
 * instance once and swaps in a fresh pool, shutting any old one down; release shuts the pool down
 * and clears the instance.
 */
package org.galmerix.lib.video.service;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoServiceManager {
	public static VideoServiceManager instance;

	final Handler handler = new Handler();

	public ExecutorService executor;

	public static void acquire() {
		if (instance == null) {
			instance = new VideoServiceManager();
		}
		instance.start();
	}

	public static void release() {
		if (instance != null) {
			instance.stop();
		}
		instance = null;
	}

	private void start() {
		if (this.executor != null) {
			stop();
		}
		this.executor = Executors.newFixedThreadPool(4);
	}

	private void stop() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	public interface ThumbnailListener {
		public abstract void onThumbnailLoaded(BMVideoMediaItem item, Bitmap thumbnail);
	}
}
