package org.galmerix.lib.image;

import android.annotation.SuppressLint;
import android.content.Context;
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

import org.galmerix.lib.service.BMImageMediaItem;

public final class ImageCache {

	/** The cache. */
	public LruCache<String, Bitmap> cache = null;

	public boolean paused = false;

	/**
	 * Created eagerly, so the null check in getInstance only matters if this public field is set
	 * to null elsewhere.
	 */
	public static ImageCache instance = new ImageCache();

	public ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(4);

	public ArrayList<BMImageRequest> pendingRequests = new ArrayList<BMImageRequest>();
	// hold the requests which is running
	public ArrayList<BMImageRequest> runningRequests = new ArrayList<BMImageRequest>();

	private HashSet<String> cachedKeys;
	private boolean busy = false;
	private int requestWidth = 0;
	private int limit = 0;
	private boolean lifo = true;


	/**
	 * Decoded bitmaps use two bytes per pixel, so a 1000 by 1000 image counts as about 1953 KB in
	 * the cache.
	 */
	public static Bitmap.Config decodeConfig = Bitmap.Config.ARGB_4444;

	public void clearCache() {
		if (pendingRequests != null) {
			pendingRequests.clear();
		}
		if (runningRequests != null) {
			runningRequests.clear();
		}
		if (cache != null) {
			cache.evictAll();
		}
		busy = false;
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * The cache budget is in kilobytes; with a 256 MB heap limit that is 262144 KB, of which 65536
	 * KB goes to bitmaps.
	 */
	public ImageCache() {
		/* Get the Max memory */
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		/* Use 1/4th of the available memory for this memory cache. */
		final int memClass = maxMemory / 4;
		// If creation fails, cache stays null and every lookup and store below is skipped.
		try {
			this.cache = new LruCache<String, Bitmap>(memClass) {
				@Override
				public int sizeOf(String key, Bitmap bitmap) {
					// The cache size is measured in kilobytes now.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
			cachedKeys = new HashSet<String>();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the cached bitmap of the media item, or queues it for loading.
	 * 
	 * @param context
	 *            the context
	 * @param BMImageMediaItem
	 *            the BM image media item
	 * @param requestWidth
	 *            the width to decode with
	 * @param limit
	 *            the limit of pending requests considered when dispatching
	 * @param callback
	 *            the callback
	 * @return the cached bitmap, or null if it is not cached yet
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadBitmap(Context context,
			BMImageMediaItem BMImageMediaItem, int requestWidth, int limit,
			final ImageCallback callback) {
		Bitmap bitmap = null;
		BMImageRequest request = new BMImageRequest(context,
				BMImageMediaItem, callback);

		String localKey = BMImageMediaItem.getPath();
		if (localKey == null) {
			localKey = request.resolvePath();
			if (localKey == null) {
				return null;
			}
		}

		// Width and limit are shared fields, so the last caller's values apply to every later
		// decode and dispatch.
		this.requestWidth = requestWidth;
		this.limit = limit;

		if (localKey != null) {
			bitmap = getCachedBitmap(localKey);
		}
		// A recycled cached bitmap counts as missing and is loaded again.
		if ((bitmap == null || bitmap.isRecycled())) {
			bitmap = null;
			localKey = request.mediaItem.getPath();
			if (localKey == null) {
				localKey = request.resolvePath();
				if (localKey == null) {
					return bitmap;
				}
			}
			if (!TextUtils.isEmpty(localKey)) {
				synchronized (this.pendingRequests) {
					// A non-positive limit falls back to 50 pending requests.
					if (this.limit <= 0) {
						this.limit = 50;
					}
					this.pendingRequests.size();
					
					// Removing before adding moves an existing request for the same image to the
					// end, the newest position.
					this.pendingRequests.remove(request);
					this.pendingRequests.add(request);
				}
				// While busy, the result handler keeps dispatching from the queue, so only the
				// first request starts a chain.
				if (!this.busy) {
					dispatchLoads();
				}
			}
		}

		return bitmap;
	}

	/**
	 * Load next pending request.
	 */
	private void dispatchLoads() {
		// While paused nothing is dispatched and busy stays as it was.
		if (paused) {
			return;
		}
		
		this.busy = true;
		// Busy is set before this check, so a full pool leaves the chain to the result handler.
		if (this.executor.getActiveCount() >= this.executor.getCorePoolSize()) {
			return;
		}

		final int max = this.executor.getCorePoolSize()
				- this.executor.getActiveCount();

		synchronized (this.pendingRequests) {
			if (this.pendingRequests.size() < max) {
				synchronized (this.runningRequests) {
					for (final BMImageRequest request : this.pendingRequests) {
						if (request != null
								&& !this.runningRequests.contains(request)) {
							submitTask(request);
						}
					}
				}
			} else if (lifo == false) {
				synchronized (this.runningRequests) {
					for (int i = this.pendingRequests.size() - 1; i >= this.pendingRequests
							.size() - max; i--) {
						final BMImageRequest request = this.pendingRequests
								.get(i);
						if (request != null
								&& !this.runningRequests.contains(request)) {
							submitTask(this.pendingRequests.get(i));
						}
					}
				}
			} else {
				// Newest-first mode skips the oldest entries beyond the limit. For example, with
				// 60 pending, limit 50 and max 4, count is 10 and dispatch starts at index 10;
				// with 52 pending, 2 is less than 4, so count becomes 52 - 4 - 2 = 46.
				int count = 0;
				if (this.pendingRequests.size() > this.limit) {
					count = this.pendingRequests.size() - this.limit;
					if (count < max) {
						count = pendingRequests.size() - max - 2;
						if (count < 0) {
							count = 0;
						}
					}
				}
				synchronized (this.runningRequests) {
					for (int i = count; i < this.pendingRequests.size(); i++) {
						final BMImageRequest request = this.pendingRequests
								.get(i);
						if (request != null
								&& !this.runningRequests.contains(request)) {
							submitTask(this.pendingRequests.get(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Submit request task.
	 * 
	 * @param request
	 */
	private void submitTask(final BMImageRequest request) {
		try {
			// The handler is built on the calling thread, so that thread needs a Looper and
			// receives the callback.
			final ResultHandler handler = new ResultHandler(this, request);
			// The request is listed as running from here until its result is handled, so a
			// dispatch in between does not submit it again.
			runningRequests.add(request);
			this.executor.execute(new Runnable() {

				@Override
				public void run() {
					try {
						Bitmap tempBitmap = request.mediaItem.decodeBitmap(
								request.context, requestWidth, decodeConfig);
						if (tempBitmap != null) {
							tempBitmap.isRecycled();
						}

						// cache the result unless a usable bitmap is already cached
						final String localKey = request.mediaItem.getPath();
						Bitmap currentBitmap = getCachedBitmap(localKey);
						// An existing usable bitmap under the same key is kept; the new one is
						// still delivered to the callback.
						if (localKey != null
								&& (currentBitmap == null || currentBitmap
										.isRecycled())) {
							if ((tempBitmap != null)) {
								if (cache != null) {
									synchronized (cache) {
										cache.put(localKey, tempBitmap);
										cachedKeys.add(localKey);
									}
								}
							}
						}
						// The result, even null, is sent back so the request leaves the queue and
						// loading continues.
						final Message message = handler.obtainMessage();
						message.obj = tempBitmap;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						// On failure an empty result is sent, so the request leaves the queue and
						// the callback receives null.
						handler.sendMessage(handler.obtainMessage());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached bitmap for the key and marks it as recently used.
	 * 
	 * @param imageKey
	 *            the image key
	 * @return the cached bitmap, or null
	 */
	private Bitmap getCachedBitmap(String imageKey) {
		// Null and empty keys are never looked up.
		if ((imageKey == null) || imageKey.equalsIgnoreCase("")) {
			return null;
		}
		Bitmap bitmap = null;

		if (cache == null) {
			return null;
		}
		synchronized (cache) {
			bitmap = (Bitmap) this.cache.get(imageKey);
			if ((bitmap != null)) {
				// Remove and put again to mark the entry as most recently used.
				cache.remove(imageKey);
				cache.put(imageKey, bitmap);
				return bitmap;
			}
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * The Class ResultHandler.
	 */
	static final class ResultHandler extends Handler {

		/** The outer. */
		private final WeakReference<ImageCache> ownerRef;

		/** The request. */
		private BMImageRequest request;

		/**
		 * Instantiates a new result handler.
		 * 
		 * @param outer
		 *            the outer
		 * @param request
		 *            the request
		 */
		public ResultHandler(ImageCache outer, BMImageRequest request) {
			this.ownerRef = new WeakReference<ImageCache>(outer);
			this.request = request;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			if (this.request == null) {
				return;
			}
			ImageCache outer = ownerRef.get();
			if (outer != null) {
				// drop the finished request and continue with the pending ones
				String localKey = this.request.mediaItem.getPath();
				if (localKey == null) {
					localKey = request.resolvePath();
				}
				if (localKey != null && !TextUtils.isEmpty(localKey)) {
					ArrayList<BMImageRequest> pendingRequests = outer.pendingRequests;
					if (pendingRequests != null) {
						synchronized (pendingRequests) {
							pendingRequests.remove(this.request);
							synchronized (outer.runningRequests) {
								outer.runningRequests.remove(this.request);
							}
							// Busy is cleared only when the queue becomes empty, which lets the
							// next loadBitmap start dispatching again.
							if (pendingRequests.size() > 0) {
								outer.dispatchLoads();
							} else {
								outer.busy = false;
							}
						}
					}
				}
			}
			// The callback runs even if the owning cache has been collected.
			this.request.callback.onImageLoaded((Bitmap) msg.obj,
					this.request.mediaItem.getPath());
		}

	}
}
