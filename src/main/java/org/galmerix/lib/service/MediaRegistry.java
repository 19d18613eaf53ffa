package org.galmerix.lib.service;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide four-thread pool for photo thumbnails, plus a handler that posts results to the
 * thread that created the registry.
 */
public final class MediaRegistry {
	public static MediaRegistry instance;

	/**
	 * Bound to the Looper of the thread that first calls prepare; that thread must have one.
	 */
	final Handler handler = new Handler();

	public ExecutorService executor;

	/**
	 * Creates the instance on first use and gives it a fresh pool; a running pool is shut down.
	 */
	public static void start() {
		prepare();
		initInstance();
	}

	public static void prepare() {
		if (instance == null) {
			instance = new MediaRegistry();
		}
	}

	public static void initInstance() {
		// instance must exist here; calling initInstance before prepare throws
		// NullPointerException.
		if (instance.executor != null) {
			// The old pool finishes its queued thumbnails, and their results are still posted.
			instance.executor.shutdown();
		}
		instance.executor = Executors.newFixedThreadPool(4);
	}

	/**
	 * Shuts the pool down and drops the instance, so the next start builds a fresh one.
	 */
	public static void stop() {
		if (instance != null && instance.executor != null) {
			instance.executor.shutdown();
		}
		// Results already posted to the handler still reach their listeners after stop.
		instance = null;
	}

	public interface ThumbnailListener {
		void onThumbnailLoaded(BMImageMediaItem item, Bitmap thumbnail);
	}
}
