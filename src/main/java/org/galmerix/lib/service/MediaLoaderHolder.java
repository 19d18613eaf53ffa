package org.galmerix.lib.service;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared photo loader: scans on its own thread and hands the result to the callback on the
 * thread that called init.
 */
public final class MediaLoaderHolder {
	public static MediaLoaderHolder instance;

	/**
	 * Bound to the Looper of the thread that calls init; that thread must have one.
	 */
	final Handler handler = new Handler();

	MediaQuery query;
	Context context;

	/**
	 * One thread, so scans run one at a time in the order submitted.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();

	public LoadCallback callback;

	private MediaLoaderHolder(Context context, MediaQuery query) {
		this.context = context;
		this.query = query;
	}

	/**
	 * A holder that is still there is released first, so each init starts clean.
	 */
	public static void init(Context context, MediaQuery query) {
		release();
		instance = new MediaLoaderHolder(context, query);
	}

	public void load() {
		// Copied now so a scan still queued when release clears the field keeps its context.
		final Context context = this.context;
		executor.submit(() -> {
			final MediaResult result = query.query(context);
			handler.post(() -> {
				// The callback is read on delivery, so one cleared after load is not called.
				if (callback != null) {
					callback.onLoaded(result);
				}
			});
		});
	}

	/**
	 * Queued scans still run; the holder is dropped and lets go of its context.
	 */
	public static void release() {
		if (instance != null) {
			// shutdown lets queued scans finish but refuses new ones; load on a released holder
			// throws RejectedExecutionException.
			instance.executor.shutdown();
			instance.context = null;
		}
		instance = null;
	}
}
