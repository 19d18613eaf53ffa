package org.galmerix.lib.service;

import android.content.Context;
import android.os.Handler;

/**
 * Runs a photo scan on a new thread. The result goes to the callback on the thread that created
 * this loader.
 */
public final class MediaLoader {
	/**
	 * Handler() binds to the creating thread's Looper; creating the loader on a thread without one
	 * throws.
	 */
	final Handler handler = new Handler();

	MediaQuery query;
	Context context;

	public LoadCallback callback;

	public MediaLoader(Context context, MediaQuery query) {
		this.context = context;
		this.query = query;
	}

	public void load() {
		// Each load starts its own thread, so overlapping loads may deliver in any order.
		new LoadThread(this).start();
	}

	static final class LoadThread extends Thread {
		final MediaLoader loader;

		LoadThread(MediaLoader loader) {
			this.loader = loader;
		}

		@Override
		public void run() {
			final MediaResult result = loader.query.query(loader.context);
			loader.handler.post(() -> {
				// The callback is read on delivery, so one set or cleared after load still takes
				// effect.
				if (loader.callback != null) {
					loader.callback.onLoaded(result);
				}
			});
		}
	}
}
