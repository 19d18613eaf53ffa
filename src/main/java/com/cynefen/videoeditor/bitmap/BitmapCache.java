/*
 * Loads, builds and caches bitmaps for media items and plain paths on a fixed thread pool, keyed
 * by file path in an LRU cache whose size is counted in kilobytes. The public load methods first
 * check the cache; on a miss they queue an ImageRequest in pendingTasks, and dispatchTasks starts
 * as many requests as the pool has idle core threads, recording them in runningTasks so none
 * starts twice. Each worker decodes or renders a bitmap, stores it with cacheBitmap and posts it
 * to a per-request CacheHandler. That handler drops the request from the queue, dispatches the
 * next batch and calls the listener. For InputRes items the worker walks filtered, effect-applied
 * and source files, reuses the furthest valid stage, rebuilds later stages with applyEffects and
 * applyFilter, and can write results to disk as PNG.
 */
package com.cynefen.videoeditor.bitmap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.cynefen.videoeditor.resouce.InputRes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.galmerix.instafilter.FilterProcessor;
import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.filter.gpu.core.ImageRenderer.ScaleType;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.render.OffscreenRenderer;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.blur.DirectionalBlurFilter;
import org.cynefen.lib.filter.gpu.blur.GaussianBlurFilter;
import org.cynefen.lib.filter.gpu.blur.CroppedGaussianBlurFilter;
import org.cynefen.lib.filter.gpu.blur.GaussianBlurFilter2;
import org.cynefen.lib.filter.gpu.video.GpuVideoRenderer;
import org.cynefen.slideshow.border.BorderBitmapBuilder;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.save.VideoEncodeConfig;

/**
 * Used as a process-wide singleton: the constructor is private and the eager static instance is
 * what getInstance hands out.
 */
public final class BitmapCache {
	public String lastKey = null;
	private boolean dispatching = false;
	private int encodeWidth = VideoEncodeConfig.videoWidth;
	private int maxPending = 50;
	/**
	 * Longest side, in pixels, of icon bitmaps made by scaleBitmap in the worker and in
	 * renderResource.
	 */
	public int thumbnailSize = 160;
	/**
	 * Together with targetHeight, sets the output size for applyEffects, the decode bound for
	 * source images and the size of solid-colour placeholders.
	 */
	private int targetWidth = 720;
	private int targetHeight = 720;
	/**
	 * When false, freshly built filter and effect results are not added to the worker's save map,
	 * so they are cached in memory but not written to disk.
	 */
	public boolean cacheResults = true;

	public static BitmapCache instance = new BitmapCache();
	/**
	 * Static and shared by every instance; the constructor resets it to false once the LruCache
	 * exists, and most cache removals are skipped while it is true.
	 */
	public static boolean cacheDisabled = false;
	/**
	 * Overwritten by the constructor with a quarter of the maximum heap in kilobytes, e.g. a 256
	 * MB heap gives 262144 KB and a 65536 KB cache.
	 */
	public static int cacheSizeKb = 1000;
	/**
	 * Keys are file paths; every access in this class that needs exclusion synchronizes on the
	 * cache object itself.
	 */
	public LruCache<String, Bitmap> bitmapCache = null;
	public ThreadPoolExecutor executor = null;
	/**
	 * Requests stay in this list while they run and leave it only when their CacheHandler handles
	 * the result, so indexOf and remove rely on ImageRequest equality.
	 */
	public ArrayList<ImageRequest> pendingTasks = new ArrayList<ImageRequest>();
	/**
	 * Requests already handed to the executor, checked by startTask so a request that is still
	 * pending is not submitted again on the next dispatch.
	 */
	public ArrayList<ImageRequest> runningTasks = new ArrayList<ImageRequest>();

	/**
	 * Affects only requests whose worker has not yet read these fields, because the worker reads
	 * them while it runs rather than when the request is queued.
	 */
	public void setTargetSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}

	public static BitmapCache getInstance() {
		// instance is assigned eagerly, so a new one is built here only if some caller has set the
		// public field to null.
		if (instance == null) {
			instance = new BitmapCache();
		}

		return instance;
	}

	private BitmapCache() {

		// The pool has at least four threads: 8 cores give 8 threads, while 2 cores still give 4.
		int threadpoolsize = Runtime.getRuntime().availableProcessors();
		if (threadpoolsize < 4) {
			threadpoolsize = 4;
		}

		executor = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(threadpoolsize);

		int maxMem = (int) (Runtime.getRuntime().maxMemory() / 1024);
		cacheSizeKb = maxMem / 4;

		// If creating the cache throws, the error is only printed and bitmapCache stays null;
		// every cache helper below checks for null and then behaves as a miss.
		try {
			bitmapCache = new LruCache<String, Bitmap>(cacheSizeKb) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
			};
			cacheDisabled = false;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void putBitmap(String key, Bitmap bitmap) {
		// Recycled or null bitmaps are ignored; a different bitmap already stored under the same
		// key is recycled by cacheBitmap once it is replaced.
		if (key == null || bitmap == null || bitmap.isRecycled()) {
			return;
		}

		cacheBitmap(key, bitmap);
	}

	public void removeBitmap(String key) {
		if (cacheDisabled || bitmapCache == null || key == null) {
			return;
		}

		// A cached entry is dropped from the LruCache without being recycled, because the
		// anonymous subclass does not override entryRemoved.
		Bitmap cache = getCachedBitmap(key);
		if (cache != null) {
			synchronized (bitmapCache) {
				bitmapCache.remove(key);
			}
		} else {
			if (pendingTasks != null) {
				synchronized (pendingTasks) {
					if (pendingTasks.contains(key))
						pendingTasks.remove(key);
				}
			}
		}
	}

	public Bitmap getBitmap(String key) {
		// Recycled bitmaps can still sit in the cache, so they are reported as a miss here.
		Bitmap bitmap = getCachedBitmap(key);
		if (bitmap != null && bitmap.isRecycled()) {
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Looks up the filtered-result path of media. On a hit the callback runs at once on the
	 * calling thread and the bitmap is returned; on a miss null is returned and the callback runs
	 * later through CacheHandler.
	 */
	@SuppressLint("HandlerLeak")
	public Bitmap loadBitmapFromRes(Context context, InputRes media,
			ImageRequest.ImageLoadListener callback, boolean pending) {
		Bitmap bitmap = null;

		if (media == null) {
			if (callback != null) {
				callback.onImageLoaded(null, null);
			}
			return null;
		}

		String path = media.buildPath(true, true);
		if (path != null) {
			bitmap = getCachedBitmap(path);
		}

		if (bitmap == null || bitmap.isRecycled()) {
			ImageRequest request = new ImageRequest(context, media, callback);
			request.pending = pending;
			enqueueTask(request);
		} else {
			if (callback != null) {
				// Recomputes the source path on media before the callback, the same call
				// CacheHandler makes before it delivers a loaded bitmap.
				media.buildPath(false, false);
				callback.onImageLoaded(bitmap, media);
			}
		}

		return bitmap;
	}

	/**
	 * On a miss the worker decodes request.key from the app assets when request.cacheable is set,
	 * and from the file system otherwise; either way the result is cached under the path.
	 */
	public Bitmap loadBitmapFromPath(Context context, String path,
			boolean isCacheBitmap, ImageRequest.ImageLoadListener callback,
			boolean pending) {
		if (path == null) {
			return null;
		}

		Bitmap bitmap = getCachedBitmap(path);
		if (bitmap == null || bitmap.isRecycled()) {
			ImageRequest request = new ImageRequest(context, path,
					isCacheBitmap, callback);

			request.pending = pending;
			enqueueTask(request);
		} else {
			if (callback != null) {
				callback.onImageLoaded(bitmap, null);
			}
		}
		return bitmap;
	}

	/**
	 * Asks for the icon of media: the request is flagged, so the worker runs renderResource rather
	 * than the full pipeline. cb is called without a null check in both the hit and the
	 * invalid-input branches, so callers must pass one.
	 */
	public Bitmap preloadBitmap(Context context, InputRes media,
			ImageRequest.ImageLoadListener cb) {
		Bitmap bitmap = null;

		if (media != null && pendingTasks != null) {
			String path = media.getIconPath();
			if (path != null) {
				bitmap = getCachedBitmap(path);
			}

			if (bitmap == null || bitmap.isRecycled()) {
				ImageRequest request = new ImageRequest(context, media, cb);
				request.pending = true;
				request.flagged = true;

				enqueueTask(request);
			} else {
				media.buildPath(false, false);
				cb.onImageLoaded(bitmap, media);
			}
		} else {
			cb.onImageLoaded(null, null);
		}
		return bitmap;
	}

	/**
	 * An empty or missing key drops the request silently, and its listener is never called.
	 */
	private void enqueueTask(ImageRequest request) {
		if (pendingTasks == null) {
			return;
		}

		String path = request.key;
		if (path == null) {
			path = request.getPath();
		}

		if (path == null) {
			return;
		}

		if (TextUtils.isEmpty(path)) {
			return;
		}

		// A request that equals one already queued takes the old one's listener only when it has
		// none of its own. It is then moved to the end of the list, so a repeated request does not jump
		// ahead of the others.
		synchronized (pendingTasks) {
			int idx = pendingTasks.indexOf(request);
			if (idx >= 0) {
				ImageRequest temp = pendingTasks.get(idx);
				if (temp != null && request.listener == null)
					request.listener = temp.listener;
			}

			pendingTasks.remove(request);
			pendingTasks.add(request);
		}

		dispatchTasks();
	}

	/**
	 * Starts up to corePoolSize minus activeCount requests from the head of the queue. For
	 * example, with 4 core threads, 1 active and 5 pending, capacity is 3 and the first three
	 * requests start. Requests already running are skipped by startTask, so dispatching again from
	 * the head does not submit them twice.
	 */
	private void dispatchTasks() {
		dispatching = true;
		if (executor.getActiveCount() >= executor.getCorePoolSize()) {
			return;
		}
		int capacity = executor.getCorePoolSize() - executor.getActiveCount();

		synchronized (pendingTasks) {
			// With no active threads, any entry still in runningTasks is stale, so the set is
			// cleared before new work starts.
			if (executor.getActiveCount() == 0) {
				synchronized (runningTasks) {
					runningTasks.clear();
				}
			}
			if (pendingTasks.size() < capacity) {
				for (ImageRequest r : pendingTasks) {
					startTask(r);
				}
				return;
			}
			for (int i = 0; i < capacity && i < pendingTasks.size(); i++) {
				ImageRequest r = pendingTasks.get(i);
				startTask(r);
			}
		}
	}

	private void markFinished(ImageRequest request) {
		synchronized (runningTasks) {
			runningTasks.remove(request);
		}
	}

	/**
	 * CacheHandler is built on the thread that runs this method, so its messages, and therefore
	 * the listener calls, are handled on that thread's Looper; callers of the load methods need a
	 * Looper thread.
	 */
	private void startTask(final ImageRequest request) {
		if (request == null) {
			return;
		}
		synchronized (runningTasks) {
			if (runningTasks.contains(request)) {
				return;
			}
			runningTasks.add(request);
		}
		try {
			final CacheHandler decodeThreadHandler = new CacheHandler(this,
					request);

			executor.execute(new Runnable() {
				public void run() {
					Bitmap bitmap = null;
					try {
						InputRes media = request.media;

						// Plain-path requests: decode, cache under the path and post the result,
						// which is null on any failure.
						if (media == null) {
							String path = request.key;

							if (path != null && !TextUtils.isEmpty(path)) {

								try {
									if (request.cacheable) {
										bitmap = BitmapFactory
												.decodeStream(request.context
														.getAssets().open(path));
									} else {
										bitmap = BitmapFactory.decodeFile(path);
									}
								} catch (Exception e) {
									e.printStackTrace();
									bitmap = null;
								}

								if (bitmap != null && !bitmap.isRecycled()) {
									cacheBitmap(path, bitmap);
								}
							} else {
								bitmap = null;
							}

							if (runningTasks != null) {
								markFinished(request);
							}

							android.os.Message msg = decodeThreadHandler
									.obtainMessage();
							msg.obj = bitmap;
							decodeThreadHandler.sendMessage(msg);
							return;
						}

						// Flagged requests come from preloadBitmap and only build the icon.
						if (request.flagged) {
							bitmap = renderResource(media, request.pending);
							if (runningTasks != null) {
								markFinished(request);
							}

							android.os.Message msg = decodeThreadHandler
									.obtainMessage();
							msg.obj = bitmap;
							decodeThreadHandler.sendMessage(msg);
							return;
						}

						String oldSourceFile = media.filePath;
						String sourceFile = media.buildPath(false, false);

						// type2 2 is a solid-colour item: a small placeholder filled with
						// backgroundColor stands in for an image, and any cache entry under the
						// previous source path is dropped.
						if (media.type2 == 2) {
							if (oldSourceFile != null
									&& !sourceFile.equals(oldSourceFile)
									&& !cacheDisabled) {
								if (bitmapCache != null) {
									bitmapCache.remove(oldSourceFile);
								}
							}

							// The placeholder is a tenth of the target size, e.g. 720x720 gives
							// 72x72. When one side rounds to zero the other side is derived from
							// the aspect: target 720x5 gives 1440x10. A zero target height or
							// width throws ArithmeticException here, which the outer catch turns
							// into a null result.
							int width = targetWidth / 10;
							int height = targetHeight / 10;
							if (height == 0) {
								width = targetWidth * 10 / targetHeight;
								height = 10;
							}

							if (width == 0) {
								height = targetHeight * 10 / targetWidth;
								width = 10;
							}

							if (width == 0 || height == 0) {
								width = 1;
								height = 1;
							}

							bitmap = Bitmap.createBitmap(width, height,
									Bitmap.Config.ARGB_4444);
							Canvas canvas = new Canvas(bitmap);
							canvas.drawColor(media.backgroundColor);

							media.filePath = sourceFile;
							cacheBitmap(sourceFile, bitmap);
							if (runningTasks != null) {
								markFinished(request);
							}

							android.os.Message msg = decodeThreadHandler
									.obtainMessage();
							msg.obj = bitmap;
							decodeThreadHandler.sendMessage(msg);
							return;
						}

						// Three paths describe the stages of this item: source, source with
						// effects (backup) and backup with filter. A stage is reused only when its
						// freshly built path equals the one stored on media, meaning its settings
						// have not changed.
						long curtm1 = System.currentTimeMillis();
						String oldBackupFile = media.backupPath;
						String backupFile = media.buildPath(true, false);
						String oldFilterFile = media.filterPath;
						String filterFile = media.buildPath(true, true);

						// Holds bitmaps that exist in memory but not on disk, keyed by the path
						// they belong at; they are written out after the listener has been
						// notified.
						Map<String, Bitmap> tc = new HashMap<String, Bitmap>();
						// state 256 means a usable bitmap was found
						int state = 0;
						String start2FileName = null;
						Bitmap savedBitmap = null;
						// filterSave and backupSave mark stages that are already valid and so are
						// neither rebuilt nor deleted; a valid filter result implies a valid
						// backup.
						boolean filterSave = false;
						boolean backupSave = false;
						// Set when an intermediate bitmap that is waiting in tc has been
						// superseded, so that saveBitmapToFile recycles it after writing.
						boolean recycleSaved = false;

						boolean exist = false;
						// 过滤文件
						if (filterFile != null
								&& filterFile.equals(oldFilterFile)) {
							bitmap = getCachedBitmap(filterFile);
							try {
								File f = new File(filterFile);
								exist = f.exists();
							} catch (Exception ignored) {
							}

							if (bitmap == null || bitmap.isRecycled()) {
								if (exist) {
									state = 2;
								} else {
									state = 3;
								}
								bitmap = null;
							} else {
								// The cached filter result has no file on disk, so it is queued in
								// tc to be written once the listener has run.
								if (!exist) {
									if (cacheResults) {
										tc.put(filterFile, bitmap);
										savedBitmap = bitmap;
									}
									media.filterPath = filterFile;
								}
								start2FileName = filterFile;
								filterSave = true;
								backupSave = true;
								state = 256;
							}
						} else {
							state = 3;
							exist = false;
						}

						if (state == 2) {
							bitmap = BitmapFactory.decodeFile(filterFile);
							if (bitmap == null || bitmap.isRecycled()) {
								bitmap = null;
								state = 3;
							} else {
								start2FileName = filterFile;
								filterSave = true;
								backupSave = true;
								state = 256;
							}
						}
						// 渲染文件
						if (state == 3) {
							// The backup check uses the stored path, which equals backupFile
							// whenever this branch runs.
							if (backupFile.equals(oldBackupFile)) {
								bitmap = getCachedBitmap(oldBackupFile);
								try {
									File f = new File(oldBackupFile);
									exist = f.exists();
								} catch (Exception ignored) {
								}

								if (bitmap == null || bitmap.isRecycled()) {
									if (exist) {
										state = 4;
									} else {
										state = 5;
									}
									bitmap = null;
								} else {
									if (!exist) {
										if (cacheResults) {
											tc.put(oldBackupFile, bitmap);
											savedBitmap = bitmap;
										}
										media.backupPath = oldBackupFile;
									}
									start2FileName = oldBackupFile;
									state = 256;
									backupSave = true;
								}
							} else {
								state = 5;
							}
						}

						if (state == 4) {
							bitmap = BitmapFactory.decodeFile(oldBackupFile);
							if (bitmap == null || bitmap.isRecycled()) {
								bitmap = null;
								state = 5;
							} else {
								backupSave = true;
								state = 256;
								start2FileName = oldBackupFile;
							}
						}
						// 原始文件
						if (state == 5) {
							if (sourceFile.equals(oldSourceFile)) {
								bitmap = getCachedBitmap(oldSourceFile);
								try {
									File f = new File(oldSourceFile);
									exist = f.exists();
								} catch (Exception ignored) {
								}

								if (bitmap == null || bitmap.isRecycled()) {
									if (exist) {
										state = 6;
									} else {
										state = 0;
									}
									bitmap = null;
								} else {
									if (!exist) {
										tc.put(oldSourceFile, bitmap);
										media.filePath = oldSourceFile;
										savedBitmap = bitmap;
									}
									start2FileName = oldSourceFile;
									state = 256;
								}
							} else {
								state = 0;
							}
						}

						if (state == 6) {
							bitmap = BitmapFactory.decodeFile(oldSourceFile);
							if (bitmap == null || bitmap.isRecycled()) {
								bitmap = null;
								state = 0;
							} else {
								state = 256;
								start2FileName = oldSourceFile;
							}
						}
						// 重获
						if (state == 0) {
							// Regenerates the source: type2 0 takes a video frame at startTime,
							// type2 1 decodes the image file scaled to the larger target side, and
							// any other type gets a full-size colour fill that counts as final, so
							// no effect or filter stage follows.
							if (media.type2 == 0) {
								bitmap = extractVideoFrame(media.label,
										(int) media.startTime);
							} else if (media.type2 != 1) {
								bitmap = Bitmap.createBitmap(targetWidth,
										targetHeight, Bitmap.Config.ARGB_4444);

								Canvas canvas = new Canvas(bitmap);
								canvas.drawColor(media.backgroundColor);
								filterSave = true;

								backupSave = true;
							} else {
								int size = (targetWidth > targetHeight) ? targetWidth
										: targetHeight;

								bitmap = decodeScaledFile(
										media.getMediaPath(),
										media.getMediaRotation(), size);
							}
							start2FileName = sourceFile;
						}

						// Rebuilding the effects stage makes any filtered file built on the old
						// effects stale as well.
						if (!backupSave) {
							filterSave = false;
						}
						// 删除无用文件
						if (!filterSave) {
							if (oldFilterFile != null) {
								if (!TextUtils.isEmpty(oldFilterFile)) {
									try {
										File file = new File(oldFilterFile);
										if (file.exists()) {
											file.delete();
										}
									} catch (Exception ignored) {
										ignored.printStackTrace();
									}
								}
								if (!cacheDisabled && bitmapCache != null) {
									bitmapCache.remove(oldFilterFile);
								}
							}
							media.filterPath = null;
						}

						if (!backupSave) {
							if (oldBackupFile != null) {
								if (!TextUtils.isEmpty(oldBackupFile)) {
									try {
										File file = new File(oldBackupFile);
										if (file.exists()) {
											file.delete();
										}
									} catch (Exception ignored) {
										ignored.printStackTrace();
									}
								}
								if (!cacheDisabled && bitmapCache != null) {
									bitmapCache.remove(oldBackupFile);
								}
							}
							media.backupPath = null;
							// Nulling the local copy keeps the later cache removal after filtering
							// from touching a path that has already been cleared.
							oldBackupFile = null;
						}

						// A regenerated source replaces the old source file, which is deleted
						// along with its cache entry.
						if (state == 0) {
							if (oldSourceFile != null) {
								if (!TextUtils.isEmpty(oldSourceFile)) {
									try {
										File file = new File(oldSourceFile);
										if (file.exists()) {
											file.delete();
										}
									} catch (Exception ignored) {
										ignored.printStackTrace();
									}
								}
								if (!cacheDisabled && bitmapCache != null) {
									bitmapCache.remove(oldSourceFile);
								}
							}
							media.filePath = null;
							oldSourceFile = null;
						}

						if (bitmap != null && !bitmap.isRecycled()) {
							if (state == 0) {
								// After regeneration only the new source is kept for saving, and
								// it goes into tc even when cacheResults is false.
								tc.clear();
								tc.put(sourceFile, bitmap);
								media.filePath = sourceFile;
								savedBitmap = bitmap;
							}
							// 特效
							if (!backupSave) {
								Bitmap temp = applyEffects(request.context,
										bitmap, media, targetWidth,
										targetHeight);

								// applyEffects returns its input on failure or when nothing
								// applies, so only a distinct bitmap counts as a new stage.
								if (temp != null && !temp.isRecycled()
										&& temp != bitmap) {
									media.backupPath = backupFile;

									// When tc already holds a bitmap waiting to be written, the
									// input is recycled only if it is not that bitmap, and the
									// waiting one is recycled after saving; otherwise the input is
									// recycled now and the new result is queued.
									if (tc.size() > 0) {
										if (bitmap != null
												&& savedBitmap != bitmap
												&& !bitmap.isRecycled()) {
											bitmap.recycle();
										}
										recycleSaved = true;
									} else {
										if (bitmap != null
												&& !bitmap.isRecycled()) {
											bitmap.recycle();
										}
										if (cacheResults) {
											tc.put(backupFile, temp);
											savedBitmap = temp;
										}
									}
									// The effects result replaces the source in memory, so the
									// cached source entry is dropped.
									if (oldSourceFile != null
											&& !cacheDisabled
											&& bitmapCache != null) {
										bitmapCache.remove(oldSourceFile);
									}

									bitmap = temp;
									start2FileName = backupFile;
								} else {
									media.backupPath = null;
								}
							}

							// 滤镜
							if (bitmap != null && !bitmap.isRecycled()) {
								if (!filterSave) {
									Bitmap temp = applyFilter(
											request.context, bitmap, media);

									// Same ownership rules as the effects stage: the superseded
									// input is recycled unless it is still waiting in tc, and the
									// backup entry is dropped from the cache.
									if (temp != null && !temp.isRecycled()
											&& temp != bitmap) {
										media.filterPath = filterFile;
										if (tc.size() > 0) {
											if (bitmap != null
													&& savedBitmap != bitmap
													&& !bitmap.isRecycled()) {
												bitmap.recycle();
											}
											recycleSaved = true;
										} else {
											if (bitmap != null
													&& !bitmap.isRecycled()) {
												bitmap.recycle();
											}
											if (cacheResults)
												tc.put(filterFile, temp);
										}
										if (oldBackupFile != null
												&& !cacheDisabled
												&& bitmapCache != null) {
											bitmapCache.remove(oldBackupFile);
										}

										bitmap = temp;
										start2FileName = filterFile;
									} else {
										media.filterPath = null;
									}
								}
							}
						}

						// The bitmap is cached under the path of the last stage it came from; a
						// null bitmap or key leaves the cache unchanged.
						cacheBitmap(start2FileName, bitmap);

						long curtm2 = System.currentTimeMillis();
						// Only an icon that is already cached is refreshed, by replacing it with a
						// thumbnail of the new result; an icon that was never cached is left for
						// renderResource.
						String path = media.getIconPath();
						Bitmap temp = getCachedBitmap(path);
						if (temp != null && !temp.isRecycled()) {
							temp = scaleBitmap(bitmap, thumbnailSize);
							if (temp != bitmap && !temp.isRecycled()) {
								if (!cacheDisabled && bitmapCache != null) {
									bitmapCache.remove(path);
									cacheBitmap(path, temp);
								} else {
									temp.recycle();
								}
							}
						}
						if (runningTasks != null) {
							markFinished(request);
						}

						// The listener is notified before the PNG writes below, which then run on
						// this worker thread.
						android.os.Message msg = decodeThreadHandler
								.obtainMessage();
						msg.obj = bitmap;
						decodeThreadHandler.sendMessage(msg);

						if (tc.size() > 0) {
							// Files are written only for pending requests; after a non-pending
							// request, in-memory results exist only in the cache.
							if (request.pending) {
								Set<String> f = tc.keySet();
								for (String ps : f) {
									Bitmap h = tc.get(ps);
									saveBitmapToFile(ps, h, recycleSaved);
								}
								tc.clear();
							} else if (recycleSaved) {
								Set<String> f = tc.keySet();
								for (String ps : f) {
									Bitmap bm = tc.remove(Integer.valueOf(0));
									if (bm != null && !bm.isRecycled()) {
										bm.recycle();
									}
								}
							}
						}
						return;

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (runningTasks != null) {
						markFinished(request);
					}

					android.os.Message msg = decodeThreadHandler
							.obtainMessage();
					msg.obj = null;
					decodeThreadHandler.sendMessage(msg);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			markFinished(request);
			if (request.listener != null) {
				request.listener.onImageLoaded(null, null);
			}
		}
	}

	/**
	 * Stores bitmap under key unless it is already the cached instance, and recycles the bitmap it
	 * replaces. With no cache, the passed bitmap is recycled immediately, so callers must not use
	 * it afterwards.
	 */
	private void cacheBitmap(String key, Bitmap bitmap) {
		Bitmap old = getCachedBitmap(key);
		if (key != null && (old == null || old.isRecycled() || old != bitmap)) {
			if (bitmap == null) {
				return;
			}

			if (bitmapCache == null) {
				bitmap.recycle();
				return;
			}
			synchronized (bitmapCache) {
				bitmapCache.put(key, bitmap);
			}

			if (old != null && old != bitmap) {
				old.recycle();
			}
		}
	}

	/**
	 * A hit is removed and re-put, which leaves it as the most recently used entry. Recycled
	 * bitmaps are returned as they are; callers check isRecycled themselves.
	 */
	private Bitmap getCachedBitmap(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}

		if (bitmapCache == null) {
			return null;
		}

		synchronized (bitmapCache) {
			Bitmap bitmap = bitmapCache.get(key);
			if (bitmap != null) {
				bitmapCache.remove(key);
				bitmapCache.put(key, bitmap);
				return bitmap;
			}
		}

		return null;
	}

	/**
	 * Builds the icon for media, and media.description records the icon path it last cached.
	 * Sources are tried in order: the cached or on-disk icon, the cached filter, backup and source
	 * bitmaps, the same files on disk, and finally regeneration from the media itself. An icon
	 * that already exists is returned unchanged.
	 */
	private Bitmap renderResource(InputRes media, boolean pending) {
		String filePath = media.filePath;
		String backupPath = media.backupPath;
		String filterPath = media.filterPath;
		String path = media.description;

		if (path == null) {
			path = media.getIconPath();
		}

		if (media.type2 == 2) {
			if (media.description != null
					&& !media.getIconPath().equals(media.description)
					&& !cacheDisabled) {
				if (bitmapCache != null) {
					bitmapCache.remove(media.description);
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(media.backgroundColor);

			media.description = media.getIconPath();
			cacheBitmap(media.description, bitmap);

			return bitmap;
		}

		// saveIcon stays true when no icon exists yet, which means the result must be scaled down
		// and cached as the icon.
		boolean saveIcon = true;
		Bitmap iconBitmap = null;
		if (path != null) {
			iconBitmap = getCachedBitmap(path);

			if (iconBitmap != null) {
				if (!iconBitmap.isRecycled()) {
					saveIcon = false;
				} else {
					if (!cacheDisabled && bitmapCache != null) {
						bitmapCache.remove(path);
					}

					iconBitmap = null;
				}
			}

			if (iconBitmap == null) {
				try {
					File f = new File(path);
					if (f.exists()) {
						iconBitmap = BitmapFactory.decodeFile(path);
					}
				} catch (Exception e) {
				}
				if (iconBitmap == null) {
					saveIcon = true;
				} else if (!iconBitmap.isRecycled()) {
					saveIcon = false;
					media.description = media.getIconPath();
					cacheBitmap(media.description, iconBitmap);
				} else {
					iconBitmap = null;
				}
			}
		}

		if (iconBitmap == null && filterPath != null) {
			iconBitmap = getCachedBitmap(filterPath);
			if (iconBitmap != null && iconBitmap.isRecycled()) {
				if (!cacheDisabled && bitmapCache != null) {
					bitmapCache.remove(filterPath);
				}

				iconBitmap = null;
			}
		}

		if (iconBitmap == null && backupPath != null) {
			iconBitmap = getCachedBitmap(backupPath);
			if (iconBitmap != null && iconBitmap.isRecycled()) {
				if (!cacheDisabled && bitmapCache != null) {
					bitmapCache.remove(backupPath);
				}

				iconBitmap = null;
			}
		}

		if (iconBitmap == null && filePath != null) {
			iconBitmap = getCachedBitmap(filePath);
			if (iconBitmap != null && iconBitmap.isRecycled()) {
				if (!cacheDisabled && bitmapCache != null) {
					bitmapCache.remove(filePath);
				}

				iconBitmap = null;
			}
		}

		// renderable is true only for bitmaps decoded or generated here, which this method owns.
		// Bitmaps taken from the cache leave it false, so they are not recycled after scaling
		// while the cache still holds them.
		boolean renderable = false;
		if (iconBitmap == null && filterPath != null) {
			try {
				File f = new File(filterPath);
				if (f.exists()) {
					iconBitmap = BitmapFactory.decodeFile(filterPath);
				}
			} catch (Exception e) {
			}
			if (iconBitmap == null) {
				renderable = false;
			} else if (!iconBitmap.isRecycled()) {
				renderable = true;
			} else {
				iconBitmap = null;
			}
		}

		if (iconBitmap == null && backupPath != null) {
			try {
				File f = new File(backupPath);
				if (f.exists()) {
					iconBitmap = BitmapFactory.decodeFile(backupPath);
				}
			} catch (Exception e) {
			}
			if (iconBitmap == null) {
				renderable = false;
			} else if (!iconBitmap.isRecycled()) {
				renderable = true;
			} else {
				iconBitmap = null;
			}
		}

		if (iconBitmap == null && filePath != null) {
			try {
				File f = new File(filePath);
				if (f.exists()) {
					iconBitmap = BitmapFactory.decodeFile(filePath);
				}
			} catch (Exception e) {
			}
			if (iconBitmap == null) {
				renderable = false;
			} else if (!iconBitmap.isRecycled()) {
				renderable = true;
			} else {
				iconBitmap = null;
			}
		}

		if (iconBitmap == null) {
			renderable = true;
			if (media.type2 == 0) {
				iconBitmap = extractVideoFrame(media.label,
						(int) media.startTime);
			} else {
				int size = (targetWidth > targetHeight) ? targetWidth
						: targetHeight;

				iconBitmap = decodeScaledFile(media.getMediaPath(),
						media.getMediaRotation(), size);
			}

			if (iconBitmap != null) {
				if (iconBitmap.isRecycled()) {
					iconBitmap = null;
				}
			}
		}

		if (iconBitmap != null && saveIcon) {
			// save thumbnail
			Bitmap temp_sq = scaleBitmap(iconBitmap, thumbnailSize);
			// scaleBitmap can return its input unchanged, so the source is recycled only when a
			// distinct thumbnail came back and the source is owned here.
			if (temp_sq != iconBitmap && !temp_sq.isRecycled()) {
				if (renderable)
					iconBitmap.recycle();
				iconBitmap = temp_sq;
			}
		}

		if (iconBitmap != null && saveIcon) {
			media.description = media.getIconPath();
			cacheBitmap(media.description, iconBitmap);

			// When pending is set the icon is also written to its path as PNG without being
			// recycled, because the cache keeps it.
			if (pending) {
				saveBitmapToFile(media.description, iconBitmap, false);
			}
		}

		return iconBitmap;
	}

	/**
	 * Builds a display bitmap synchronously on the calling thread, without the queue or the
	 * CacheHandler. A cache hit returns the cached instance itself, while the other paths return a
	 * new bitmap that is not put in the cache. Returns null while the cache is disabled.
	 */
	public Bitmap loadDisplayBitmap(Context context, InputRes media) {
		Bitmap bitmap = null;
		if (media == null || context == null) {
			return null;
		}

		if (cacheDisabled) {
			return null;
		}

		String oldSourceFile = media.filePath;
		String sourceFile = media.buildPath(false, false);
		String oldFilterFile = media.filterPath;
		String filterFile = media.buildPath(true, true);

		if (media != null && !cacheDisabled) {
			String path = media.buildPath(true, true);
			bitmap = null;

			if (path != null) {
				bitmap = getCachedBitmap(path);
			}
		}

		if (bitmap == null || bitmap.isRecycled()) {
			if (media.type2 == 2) {
				int width = targetWidth / 10;
				int height = targetHeight / 10;

				if (height == 0) {
					width = targetWidth * 10 / targetHeight;
					height = 10;
				}

				if (width == 0) {
					height = targetHeight * 10 / targetWidth;
					width = 10;
				}

				if (width == 0 || height == 0) {
					width = 1;
					height = 1;
				}

				bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
				Canvas canvas = new Canvas(bitmap);
				canvas.drawColor(media.backgroundColor);
			} else {
				// An unchanged filter path lets the saved filter file be used directly; a changed
				// one invalidates the cached filter and backup entries.
				if (filterFile.equals(oldFilterFile)) {
					try {
						File f = new File(oldFilterFile);
						if (f.exists()) {
							bitmap = BitmapFactory.decodeFile(oldFilterFile);
						}
					} catch (Exception e) {
					}
				} else {
					removeBitmap(oldFilterFile);
					removeBitmap(media.backupPath);
				}
			}

			// With no filter result, the pipeline is rerun from the source file or from the media,
			// and effects and filter are applied in the same order as in the worker.
			if (bitmap == null || bitmap.isRecycled()) {
				if (sourceFile.equals(oldSourceFile)) {
					try {
						File f = new File(oldSourceFile);
						if (f.exists()) {
							bitmap = BitmapFactory.decodeFile(oldSourceFile);
						}
					} catch (Exception e) {
					}
				}

				if (bitmap == null || bitmap.isRecycled()) {
					if (media.type2 == 0) {
						bitmap = extractVideoFrame(media.label,
								(int) media.startTime);
					} else {
						int size = (targetWidth > targetHeight) ? targetWidth
								: targetHeight;

						bitmap = decodeScaledFile(media.getMediaPath(),
								media.getMediaRotation(), size);
					}
				}

				if (bitmap != null && !bitmap.isRecycled()) {

					Bitmap temp = applyEffects(context, bitmap, media,
							targetWidth, targetHeight);
					if (temp != null && !temp.isRecycled() && temp != bitmap) {
						bitmap.recycle();
						bitmap = temp;
					}
				}

				if (bitmap != null && !bitmap.isRecycled()) {
					Bitmap temp = applyFilter(context, bitmap, media);

					if (temp != null && !temp.isRecycled() && temp != bitmap) {
						bitmap.recycle();
						bitmap = temp;
					}
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns a new filtered bitmap, or the input itself when there is no filter or filtering
	 * fails. The input is never recycled here, so callers compare identity to decide ownership.
	 */
	public static Bitmap applyFilter(Context context, Bitmap bitmap,
			InputRes obj) {
		if (bitmap == null || bitmap.isRecycled() || obj == null
				|| context == null) {
			return bitmap;
		}
		FilterInfo span = obj.filterResource;
		long tm = System.currentTimeMillis();
		Bitmap temp = null;
		Bitmap rslt = bitmap;
		if (span != null && span.filterType != GPUFilterType.NOFILTER) {
			temp = FilterProcessor.filterBitmap(context, bitmap, span.filterType);
		} else {
			return rslt;
		}

		if (temp == null || temp.isRecycled()) {
			return rslt;
		} else {
			rslt = temp;
		}

		tm = System.currentTimeMillis();
		return rslt;
	}

	public static Bitmap decodeScaledFile(String path, int rotate, int size) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}

		Bitmap b = decodeScaled(path, size, rotate);
		return b;
	}

	/**
	 * Decodes with a sample size, then scales exactly so the image fits in a size-by-size square,
	 * then rotates. For a 4000x3000 file and size 720 the sample size is 6, which the decoder
	 * rounds down to a power of two, 4, giving 1000x750; scale is then min(0.72, 0.96) and the
	 * output is 720x540. Smaller images are scaled up the same way.
	 */
	private static Bitmap decodeScaled(String filename, int size, int rotate) {
		Bitmap bitmap = null;
		Bitmap small = decodeSampled(filename, size, size);
		if (small == null || small.isRecycled()) {
			return null;
		}

		int w = small.getWidth();
		int h = small.getHeight();
		float scale;
		float x_scale = (float) size / (float) w;
		float y_scale = (float) size / (float) h;
		if (x_scale < y_scale) {
			scale = x_scale;
		} else {
			scale = y_scale;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (rotate != 0) {
			matrix.postRotate(rotate);
		}

		bitmap = Bitmap.createBitmap(small, 0, 0, w, h, matrix, true);

		// createBitmap may return its source unchanged, so the sampled bitmap is recycled only
		// when a new one was made.
		if (small != bitmap) {
			if (small != null && !small.isRecycled()) {
				small.recycle();
			}
		}

		return bitmap;
	}

	/**
	 * Fits the bitmap inside a size-by-size square while keeping its aspect: 720x540 with size 160
	 * gives scale 0.222 and 160x120. The input is not recycled, and the result may be the same
	 * object.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale;
		float x_scale = (float) size / (float) w;
		float y_scale = (float) size / (float) h;
		if (x_scale < y_scale) {
			scale = x_scale;
		} else {
			scale = y_scale;
		}

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
		return bitmap;
	}

	private static Bitmap decodeSampled(String filename, int reqWidth,
			int reqHeight) {

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, so the sample size can be chosen before any
		// pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		return BitmapFactory.decodeFile(filename, options);
	}

	/**
	 * Uses the larger of the rounded height and width ratios, e.g. 3000/720 rounds to 4 and
	 * 4000/720 rounds to 6, giving 6. Images within both limits keep a sample size of 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Composites an optional border over the bitmap, then renders the result with the GPU into
	 * outputWidth by outputHeight according to rotation2, zoomMode, the flip flags and the blur
	 * settings. Returns the input unchanged when it is invalid or when either output side is under
	 * 10 pixels.
	 */
	public static Bitmap applyEffects(Context context, Bitmap bitmap,
			InputRes obj, int outputWidth, int outputHeight) {

		if (bitmap == null || bitmap.isRecycled() || obj == null
				|| outputWidth < 10 || outputHeight < 10) {
			return bitmap;
		}

		Bitmap rslt = bitmap;
		if (obj.border != null && context != null) {
			WBBorderRes border = obj.border;
			Bitmap temp = null;
			if (border.borderType != null
					&& (border.borderType == WBBorderRes.BorderType.IMAGE)) {
				temp = border.getImageBitmap();
			} else {
				temp = BorderBitmapBuilder.createBorderBitmap(context,
						bitmap.getWidth(), bitmap.getHeight(), border);
			}

			// The border bitmap is stretched to the bitmap's size; it is recycled right after it
			// has been drawn.
			Matrix matrix = new Matrix();
			float scalex = (float) bitmap.getWidth() / (float) temp.getWidth();
			float scaley = (float) bitmap.getHeight() / (float) temp.getHeight();
			matrix.postScale(scalex, scaley);

			rslt = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(rslt);
			canvas.drawBitmap(temp, matrix, null);
			if (temp != null && !temp.isRecycled()) {
				temp.recycle();
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Rect rect = new Rect(0, 0, w, h);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// DST_ATOP keeps the border, which is the destination, only where the photo has
			// coverage and shows the photo elsewhere, so transparent parts of the border reveal
			// the image.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
			canvas.drawBitmap(bitmap, null, rect, paint);
		}

		// 特效
		int resW = rslt.getWidth();
		int resH = rslt.getHeight();
		int degree = obj.rotation2;
		// Normalizes the angle into 0 to 359, e.g. -90 becomes 270. For 90 and 270 the
		// width/height ratio is inverted because the image is shown on its side.
		while (degree < 0) {
			degree += 360;
		}
		degree %= 360;
		float w_r = 0;

		if (degree == 90 || degree == 270) {
			w_r = (resH * 1.0f) / resW;
		} else {
			w_r = (resW * 1.0f) / resH;
		}

		// The renderer's rotation runs the other way, so 90 and 270 are swapped before they are
		// passed on.
		int r;
		if (degree == 90) {
			r = 270;
		} else if (degree == 270) {
			r = 90;
		} else {
			r = degree;
		}

		int outW, outH;
		float outRatio = (outputWidth * 1.0f) / outputHeight;
		// Fits the rotated aspect into the output. For example, a 1080x1920 source with output
		// 720x720 has w_r 0.5625, below outRatio 1, so outH is 720 and outW is 405.
		if (w_r <= outRatio) {
			outH = outputHeight;
			outW = (int) (outH * w_r);
		} else {
			outW = outputWidth;
			outH = (int) (outW / w_r);
		}

		int blur = obj.blurRadius;
		if (blur <= 0) {
			blur = 1;
		}
		int aspect = obj.zoomMode;
		float[] vct = new float[4];
		int wlen = 2;
		int hlen = 2;

		// 裁切坐标
		if (aspect > 2) {
			vct[0] = 0.0f;
			vct[1] = 0.0f;

			if (outputHeight != outH) {
				vct[1] = (float) (outputHeight - outH + hlen)
						/ (float) hlen / (float) outputHeight;
			}
			vct[3] = 1.0f - vct[1];

			if (obj.zoomMode == 6) {
				vct[0] = 0.0f;
				vct[1] = 0.0f;

				if (outputWidth != outW) {
					vct[0] = (float) (outputWidth - outW + wlen)
							/ (float) wlen / (float) outputWidth;
				}

				if (outputHeight != outH) {
					vct[1] = (float) (outputHeight - outH + hlen)
							/ (float) hlen / (float) outputHeight;
				}
				vct[2] = 1.0f - vct[0];
				vct[3] = 1.0f - vct[1];
			} else if (obj.zoomMode > 3) {
				if (outputWidth != outW) {
					vct[0] = (float) (outputWidth - outW + wlen)
							/ (float) wlen / (float) outputHeight;
				}
				vct[2] = outRatio - vct[0];
			} else {
				if (outputWidth != outW) {
					vct[0] = (float) (outputWidth - outW + wlen)
							/ (float) wlen / (float) outputWidth;
				}
				vct[2] = 1.0f - vct[0];
			}
		}

		Bitmap data = null;
		GPUImageFilter basicFilter = new GPUImageFilter();
		// Mode 1 letterboxes onto backgroundColor, mode 2 crops to fill on black, modes 3 to 6
		// letterbox over a blurred copy when blurBackground is set, and any other value leaves the
		// bitmap as it is.
		switch (aspect) {
		case 1:
			data = renderWithFilter(rslt, basicFilter, outputWidth,
					outputHeight, ScaleType.CENTER_INSIDE, r,
					obj.flipHorizontal, obj.flipVertical, obj.backgroundColor);
			break;

		case 2:
			data = renderWithFilter(rslt, basicFilter, outputWidth,
					outputHeight, ScaleType.CENTER_CROP, r, obj.flipHorizontal,
					obj.flipVertical, 0xFF000000);
			break;

		case 3:
			if (obj.blurBackground) {
				FilterGroup fg = new FilterGroup(new ArrayList<GPUImageFilter>());
				fg.prepareFilters();

				GaussianBlurFilter blurFilter0 = GaussianBlurFilter
						.createGaussianBlur(blur);
				DirectionalBlurFilter blurFilter = DirectionalBlurFilter
						.create(blur);

				blurFilter0.setLargeBlur();
				blurFilter0.setImgRect(vct[0], vct[1], vct[2], vct[3]);

				blurFilter.setDefaultScale();
				blurFilter.setImageRect(vct[0], vct[1], vct[2], vct[3]);

				fg.addFilter(basicFilter);
				fg.addFilter(blurFilter0);
				fg.addFilter(blurFilter);

				data = renderWithFilter(rslt, fg, outputWidth, outputHeight,
						ScaleType.CENTER_INSIDE, r, obj.flipHorizontal,
						obj.flipVertical, 0xFF000000);
			} else {
				data = renderWithFilter(rslt, basicFilter, outputWidth,
						outputHeight, ScaleType.CENTER_INSIDE, r,
						obj.flipHorizontal, obj.flipVertical,
						obj.backgroundColor);
			}
			break;

		case 4:
		case 5:
			if (obj.blurBackground) {
				FilterGroup fg = new FilterGroup(new ArrayList<GPUImageFilter>());
				fg.prepareFilters();

				GaussianBlurFilter2 blurFilter0 = GaussianBlurFilter2
						.create(blur);
				CroppedGaussianBlurFilter blurFilter = CroppedGaussianBlurFilter
						.create(blur);

				blurFilter0.setWideSpacing();
				blurFilter0.setCropRegion(vct[0], vct[1], vct[2], vct[3]);

				blurFilter.offsetScale = 1.5f;
				blurFilter.updateTexelOffset();
				blurFilter.setCropRegion(vct[0], vct[1], vct[2], vct[3]);

				fg.addFilter(basicFilter);
				fg.addFilter(blurFilter0);
				fg.addFilter(blurFilter);

				data = renderWithFilter(rslt, fg, outputWidth, outputHeight,
						ScaleType.CENTER_INSIDE, r, obj.flipHorizontal,
						obj.flipVertical, 0xFF000000);
			} else {
				data = renderWithFilter(rslt, basicFilter, outputWidth,
						outputHeight, ScaleType.CENTER_INSIDE, r,
						obj.flipHorizontal, obj.flipVertical,
						obj.backgroundColor);
			}
			break;

		case 6:
			if (obj.blurBackground) {
				FilterGroup fg = new FilterGroup(new ArrayList<GPUImageFilter>());
				fg.prepareFilters();

				GaussianBlurFilter blurFilter0 = GaussianBlurFilter
						.createGaussianBlur(blur);
				DirectionalBlurFilter blurFilter = DirectionalBlurFilter
						.create(blur);

				blurFilter0.setLargeBlur();
				blurFilter0.setImgRect(vct[0], vct[1], vct[2], vct[3]);

				blurFilter.setDefaultScale();
				blurFilter.setImageRect(vct[0], vct[1], vct[2], vct[3]);

				fg.addFilter(basicFilter);
				fg.addFilter(blurFilter0);
				fg.addFilter(blurFilter);

				data = renderWithFilter(rslt, fg, outputWidth, outputHeight,
						ScaleType.CENTER_INSIDE, r, obj.flipHorizontal,
						obj.flipVertical, 0xFF000000);
			} else {
				data = renderWithFilter(rslt, basicFilter, outputWidth,
						outputHeight, ScaleType.CENTER_INSIDE, r,
						obj.flipHorizontal, obj.flipVertical,
						obj.backgroundColor);
			}
			break;

		default:
			data = rslt;
			break;
		}

		// The bordered intermediate is recycled once the render replaces it, but the caller's
		// input bitmap is never recycled here.
		if (data != null && !data.isRecycled() && data != rslt) {
			if (rslt != bitmap) {
				rslt.recycle();
			}
			rslt = data;
		}

		return rslt;
	}

	/**
	 * Draws bitmap through the filter into an offscreen buffer of the output size and reads the
	 * pixels back. The filter is destroyed afterwards in every case, and on failure the input
	 * bitmap itself is returned.
	 */
	private static Bitmap renderWithFilter(Bitmap bitmap,
			GPUImageFilter basicFilter, int outputWidth, int outputHeight,
			ScaleType scaleType, int degree, boolean isFlipH, boolean isFlipV,
			int backgroundColor) {
		if (bitmap == null || bitmap.isRecycled()) {
			return bitmap;
		}

		Bitmap rslt = null;
		GpuVideoRenderer filterEngine = null;
		OffscreenRenderer pbo = null;

		try {

			filterEngine = new GpuVideoRenderer(null, basicFilter,
					bitmap.getWidth(), bitmap.getHeight(), outputWidth,
					outputHeight);

			// Only the RGB channels of backgroundColor are used; the clear alpha is always 1.
			filterEngine.setBackgroundColor(
					(Color.red(backgroundColor) * 1.0f) / 255.0f,
					(Color.green(backgroundColor) * 1.0f) / 255.0f,
					(Color.blue(backgroundColor) * 1.0f) / 255.0f,
					1.0f);

			filterEngine.bitmapInput = true;
			filterEngine.setImageBitmap(bitmap);

			filterEngine.scaleType = scaleType;

			Rotation rotation = Rotation.NORMAL;
			switch (degree) {
			case 90:
				rotation = Rotation.ROTATION_90;
				break;

			case 180:
				rotation = Rotation.ROTATION_180;
				break;

			case 270:
				rotation = Rotation.ROTATION_270;
				break;

			default:
				rotation = Rotation.NORMAL;
				break;
			}
			// The vertical flag is passed inverted, so an unflipped request asks the renderer for
			// a vertical flip.
			filterEngine.setRotation(rotation, isFlipH, isFlipV ? false : true);
			pbo = new OffscreenRenderer(outputWidth, outputHeight);
			pbo.setRenderer(filterEngine);

			rslt = pbo.getBitmap();

			filterEngine.release();
			pbo.destroy();
			filterEngine = null;
			pbo = null;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			basicFilter.destroy();

			if (filterEngine != null)
				filterEngine.release();

			if (pbo != null) {
				pbo.destroy();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if (rslt != null) {
			return rslt;
		}

		return bitmap;
	}

	/**
	 * position is in milliseconds and is clamped to the video's duration; for example, 5000 with a
	 * 3000 ms video becomes 3000 ms, or 3,000,000 microseconds. The frame returned is the nearest
	 * sync frame at or before that time. Null is returned when the duration is missing or zero, or
	 * when an exception is thrown.
	 */
	public static Bitmap extractVideoFrame(String path, int position) {
		if (path == null) {
			return null;
		}

		Bitmap bitmap = null;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(path);

			int duration = 0;
			String d = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d != null) {
				duration = Integer.parseInt(d);
			}

			if (duration > 0) {
				d = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
				if (d != null) {
					Integer.parseInt(d);
				}

				int position2 = position;
				if (position2 < 0) {
					position2 = 0;
				} else if (position2 > duration) {
					position2 = duration;
				}

				bitmap = retriever.getFrameAtTime(position2 * 1000,
						MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);

				retriever.release();
			} else {
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Writes output as PNG to fileName, replacing an existing file, and recycles it afterwards
	 * only when recycle is set and the write succeeded. fileName must contain a separator;
	 * otherwise substring throws before any try block.
	 */
	public static void saveBitmapToFile(String fileName, Bitmap output,
			boolean recycle) {
		if (TextUtils.isEmpty(fileName) || output == null
				|| output.isRecycled()) {
			return;
		}

		int idx = fileName.lastIndexOf(File.separator);
		String path = fileName.substring(0, idx);
		try {
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				File file = new File(fileName);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
		}

		try {
			if (output != null && !output.isRecycled()) {

				ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();

				// (0 - 100)压缩文件
				output.compress(Bitmap.CompressFormat.PNG, 100, baOutputStream);

				byte[] byteArray = baOutputStream.toByteArray();
				int count = byteArray.length;
				FileOutputStream fOut = new FileOutputStream(fileName);
				fOut.write(byteArray, 0, count);
				fOut.close();
				baOutputStream.close();

				if (recycle) {
					output.recycle();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One handler per request; each message carries the finished bitmap, or null on failure, in
	 * msg.obj.
	 */
	static final class CacheHandler extends Handler {

		/**
		 * Held softly, so a handler whose owner has been collected skips the queue work and still
		 * calls the listener.
		 */
		private final SoftReference<BitmapCache> ownerRef;
		private ImageRequest task = null;

		public CacheHandler(BitmapCache owner, ImageRequest request) {
			ownerRef = new SoftReference<BitmapCache>(owner);
			task = request;
		}

		@Override
		public final void handleMessage(Message msg) {
			if (task == null) {
				return;
			}

			BitmapCache owner = ownerRef.get();

			if (owner != null) {
				if (owner.pendingTasks != null) {
					// Finishing a request frees a pool slot, so the remaining queue is dispatched
					// from here.
					synchronized (owner.pendingTasks) {
						if (task != null) {
							owner.pendingTasks.remove(task);
						}

						if (owner.pendingTasks.size() > 0) {
							owner.dispatchTasks();
						} else {
							owner.dispatching = false;
						}
					}
				}
			}

			if (task.listener != null) {
				if (task.media != null) {
					task.media.buildPath(false, false);
					task.listener.onImageLoaded((Bitmap) msg.obj,
							task.media);
				} else {
					task.listener.onImageLoaded((Bitmap) msg.obj, null);
				}
			}
		}
	}
}
