/*
 * Loads item thumbnails on a pool sized to the processor count and caches them in memory by stored
 * path. Callers add requests to pendingRequests and call dispatch, which starts as many as there
 * are idle threads. Each worker loads and caches a bitmap and hands it to a ResultHandler, which
 * removes the request from the pending list, dispatches again and calls the callback.
 * activeRequests keeps a running request from being started twice.
 */
package org.galmerix.lib.video.thumbnail;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThumbnailLoader {
	public static ThumbnailLoader instance = new ThumbnailLoader();

	public static ThumbnailLoader getInstance() {
		if (instance == null) {
			instance = new ThumbnailLoader();
		}
		return instance;
	}

	public LruCache<String, Bitmap> cache = null;
	public boolean running = false;
	public ThreadPoolExecutor executor = null;
	public ArrayList<ThumbnailRequest> pendingRequests = new ArrayList<ThumbnailRequest>();
	public ArrayList<ThumbnailRequest> activeRequests = new ArrayList<ThumbnailRequest>();
	public boolean scheduled = false;
	public int thumbSize = 0;
	public int reserved = 0;
	private HashSet<String> cachedKeys;

	public ThumbnailLoader() {
		executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
		// The budget is in kilobytes, a quarter of max heap, e.g. 256 MB gives 65536; sizeOf also
		// counts in kilobytes.
		final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;

		try {
			cache = new LruCache<String, Bitmap>(memClass) {
				@Override
				public final int sizeOf(String key, Bitmap value) {
					return (value.getRowBytes() * value.getHeight()) / 1024;
				}
			};
			cachedKeys = new HashSet<String>();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void dispatch() {
		this.scheduled = true;
		// Idle threads are core size minus active, e.g. 4 with 1 busy lets 3 requests start; with
		// none idle, the next finished request dispatches again.
		if (executor.getActiveCount() >= executor.getCorePoolSize()) {
			return;
		}
		int availableThreads = executor.getCorePoolSize() - executor.getActiveCount();
		synchronized (pendingRequests) {
			// With nothing running, leftover active entries are stale and are cleared so they can
			// start again.
			if (executor.getActiveCount() == 0) {
				synchronized (activeRequests) {
					activeRequests.clear();
				}
			}
			// Both branches start the first min(pending, idle) requests from the front of the
			// list.
			if (pendingRequests.size() < availableThreads) {
				for (ThumbnailRequest req : pendingRequests) {
					startRequest(req);
				}
			} else {
				for (int i = 0; i < pendingRequests.size() && i < availableThreads; i++) {
					startRequest(pendingRequests.get(i));
				}
			}
		}
	}

	/*
	 * 执行数据请求.
	 */
	/** Takes a request off the active list; releaseCaches may have dropped the list meanwhile. */
	private void markFinished(ThumbnailRequest request) {
		final ArrayList<ThumbnailRequest> active = activeRequests;
		if (active != null) {
			synchronized (active) {
				active.remove(request);
			}
		}
	}

	private void startRequest(final ThumbnailRequest request) {
		synchronized (activeRequests) {
			if (activeRequests.contains(request)) {
				return;
			}
			activeRequests.add(request);
		}
		try {
			final ResultHandler ht = new ResultHandler(this, request);
			executor.execute(new Runnable() {
				@Override
				public final void run() {
					try {
						// thumbSize is shared and changed in place: under 90 becomes 90, over 200
						// shrinks by a fifth, e.g. 300 becomes 240 and then 192 on the next
						// request.
						if (thumbSize < 90) {
							thumbSize = 90;
						}
						if (thumbSize > 200) {
							thumbSize = (int) (thumbSize * 0.8);
						}

						final Bitmap bmp = request.item.loadThumbnail(request.context, thumbSize);

						markFinished(request);

						String curImgPath = request.item.getMimeType();

						// Cached only when the stored path is known and nothing is cached for it
						// yet; the bitmap is sent either way, and a failure sends an empty message
						// so the callback gets null.
						if ((curImgPath != null) && (getCached(curImgPath) == null) && (bmp != null) && (cache != null)) {
							synchronized (cache) {
								cache.put(curImgPath, bmp);
								cachedKeys.add(curImgPath);
							}
						}

						Message m = ht.obtainMessage();
						m.obj = bmp;
						ht.sendMessage(m);
					} catch (Exception e) {
						e.printStackTrace();
						markFinished(request);
						ht.sendMessage(ht.obtainMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null or empty key, or no cache, gives null; a hit is removed and put back under the lock,
	 * leaving it most recently used.
	 */
	public final Bitmap getCached(final String key) {
		if ((key == null) || key.equalsIgnoreCase("")) {
			return null;
		}
		if (cache == null) {
			return null;
		}
		synchronized (cache) {
			Bitmap bmp = cache.get(key);
			if (bmp != null) {
				cache.remove(key);
				cache.put(key, bmp);
			}
			return bmp;
		}
	}

	/**
	 * Made on the thread that calls startRequest, so callbacks run on that thread's looper; the
	 * loader is held weakly.
	 */
	final static class ResultHandler extends Handler {
		private final WeakReference<ThumbnailLoader> owner;

		private ThumbnailRequest request;

		public ResultHandler(ThumbnailLoader bmThumbnailLoader, ThumbnailRequest r) {
			owner = new WeakReference<ThumbnailLoader>(bmThumbnailLoader);
			this.request = r;
		}

		@Override
		public final void handleMessage(Message msg) {
			if (request != null) {

				final ThumbnailLoader imp = owner.get();
				if (imp != null) {
					String filePath = request.item.getMimeType();
					if (filePath == null)
						filePath = request.getDataPath();
					// Only with a known path, stored or from the thumbnails table, is the request
					// removed and the next batch dispatched; the callback runs in any case.
					if ((filePath != null) && (!TextUtils.isEmpty(filePath))) {
						if (imp.pendingRequests != null) {
							synchronized (imp.pendingRequests) {
								if (request != null)
									imp.pendingRequests.remove(request);
								if (imp.pendingRequests.size() > 0) {
									imp.dispatch();
								} else {
									imp.scheduled = false;
								}
							}
						}
					}
				}

				request.callback.onThumbnailLoaded((Bitmap) msg.obj, request.item.getMediaId());
			}
		}
	}
}
