/*
 * Holds the context, handler and listener that ScanTask reads; the handler binds to the
 * constructing thread, which is where results arrive.
 */
package org.galmerix.lib.video.service;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;

public final class ThreadedVideoLoader {
	public static ThreadedVideoLoader instance;

	final Handler handler = new Handler();

	VideoScanner scanner;
	Context context;

	public ExecutorService executor;

	public OnVideoLoadListener listener;

	public ThreadedVideoLoader(Context context, VideoScanner scanner) {
		this.context = context;
		this.scanner = scanner;
	}

	/**
	 * shutdown lets queued tasks finish but accepts no new ones; the context is cleared
	 * afterwards.
	 */
	public final void release() {
		if (this.executor != null) {
			this.executor.shutdown();
		}
		this.context = null;
	}
}
