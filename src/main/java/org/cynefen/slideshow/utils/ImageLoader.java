/*
 * Loads slideshow bitmaps on a thread pool and keeps them in one process-wide LRU memory cache
 * bounded by heap size. Callers use loadBitmap or loadBitmapFromPath. A cache hit is delivered at
 * once; a miss is queued in pendingRequests, and dispatch hands as many queued requests to the
 * pool as it has idle threads. Each worker decodes or renders the image, may filter it and may
 * write it to disk, then posts the result to an ImageHandler. The handler removes the request from
 * the queue, dispatches the next batch and calls the request's callback. The two request lists and
 * the cache are shared by the caller thread, the handler and the workers.
 */
package org.cynefen.slideshow.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.galmerix.instafilter.FilterProcessor;
import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.blur.BlurFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.cynefen.slideshow.border.BorderBitmapBuilder;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.save.VideoEncodeConfig;

public final class ImageLoader {
    /**
     * Created eagerly; destroy sets it to null and getInstance builds a fresh loader on the next
     * call.
     */
    private static ImageLoader instance = new ImageLoader();
    /**
     * Set only by destroy and never reset, so a destroyed loader stays destroyed even after a new
     * singleton replaces it.
     */
    public boolean destroyed;
    /**
     * True while a dispatch cycle is in progress. enqueue starts dispatch only when this is false,
     * and the handler sets it false once the pending queue is empty.
     */
    private boolean dispatching;
    private LruCache<String, Bitmap> memoryCache;
    /**
     * Holds every request that has not yet delivered its result, both queued and already
     * submitted; entries leave only in ImageHandler.handleMessage. The list also serves as the
     * lock for queue changes.
     */
    private ArrayList<ImageRequest> pendingRequests;
    private int quality;
    /**
     * Requests whose worker has started; startTask skips these so the same request is not loaded
     * twice at once.
     */
    private ArrayList<ImageRequest> runningRequests;
    private ThreadPoolExecutor threadPool;
    /**
     * Side length for media decoding and for fitSquare output, read once from
     * VideoEncodeConfig.videoWidth when the loader is built.
     */
    private int thumbSize;

    /**
     * Built in startTask with the default Handler constructor, so it runs on the Looper of the
     * thread that called dispatch. It receives one message per finished worker, with the result
     * bitmap or null in obj.
     */
    static final class ImageHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the loader reachable. If the loader is gone, the
         * callback still runs but no further dispatch happens.
         */
        private final WeakReference<ImageLoader> loaderRef;
        private ImageRequest request;

        public ImageHandler(ImageLoader imageLoader, ImageRequest imageRequest) {
            this.loaderRef = new WeakReference<>(imageLoader);
            this.request = imageRequest;
        }

        @Override
        public final void handleMessage(Message message) {
            if (this.request != null) {
                ImageLoader imageLoader = this.loaderRef.get();
                // pendingRequests is null after destroy, and then queue bookkeeping is skipped.
                if (!(imageLoader == null || imageLoader.pendingRequests == null)) {
                    synchronized (imageLoader.pendingRequests) {
                        if (this.request != null) {
                            // Removal uses ImageRequest.equals, so it removes the first queued
                            // request for the same media item or path.
                            imageLoader.pendingRequests.remove(this.request);
                        }
                        // Each finished task frees a thread, so remaining work is dispatched from
                        // here. An empty queue ends the cycle, and the next enqueue starts a new
                        // one.
                        if (imageLoader.pendingRequests.size() > 0) {
                            imageLoader.dispatch();
                        } else {
                            imageLoader.dispatching = false;
                        }
                    }
                }
                if (this.request.callback == null) {
                    return;
                }
                if (this.request.res != null) {
                    this.request.res.buildCachePath();
                    // The callback runs on the handler's thread with the filtered bitmap, or with
                    // null when loading failed.
                    this.request.callback.onImageLoaded((Bitmap) message.obj);
                    return;
                }
                this.request.callback.onImageLoaded((Bitmap) message.obj);
            }
        }
    }

    private ImageLoader() {
        this.memoryCache = null;
        this.destroyed = false;
        this.threadPool = null;
        this.pendingRequests = new ArrayList<>();
        this.runningRequests = new ArrayList<>();
        this.dispatching = false;
        this.thumbSize = VideoEncodeConfig.videoWidth;
        this.quality = 50;
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // The pool size is the core count but at least four: 2 cores give 4 threads, 8 cores give
        // 8. dispatch treats the core pool size as its concurrency limit.
        this.threadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(availableProcessors >= 4 ? availableProcessors : 4);
        // Heap limit in kilobytes. The cache takes a quarter of it and sizeOf also counts
        // kilobytes, so a 256 MB heap gives a budget of 65,536 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        try {
            this.memoryCache = new LruCache<String, Bitmap>(maxMemory / 4) {
                @Override
                public final int sizeOf(String key, Bitmap bitmap) {
                    // A 1080x1080 ARGB_8888 bitmap counts 4320 row bytes x 1080 / 1024 = 4556 KB,
                    // so about 14 of them fit in a 65,536 KB cache.
                    return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Runs once. It stops the workers, drops the cache and both queues and clears the singleton.
     * Running workers and pending handler messages check these fields for null before touching
     * them.
     */
    public final void destroy() {
        if (!this.destroyed) {
            this.destroyed = true;
            if (this.threadPool != null) {
                try {
                    // shutdownNow interrupts running workers and discards submitted tasks that
                    // have not started, so those tasks never post a result.
                    this.threadPool.shutdownNow();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    this.threadPool = null;
                }
            }
            if (this.memoryCache != null) {
                // evictAll drops the cache's references without recycling the bitmaps, which
                // callers may still hold.
                this.memoryCache.evictAll();
                this.memoryCache = null;
            }
            if (this.pendingRequests != null) {
                this.pendingRequests.clear();
                this.pendingRequests = null;
            }
            if (this.runningRequests != null) {
                this.runningRequests.clear();
                this.runningRequests = null;
            }
            instance = null;
        }
    }

    /**
     * Not synchronized. After destroy, the next call creates a new loader with a fresh pool and
     * cache.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * Stores a bitmap under any key. cacheBitmap recycles a different bitmap already stored under
     * that key.
     */
    public final void putBitmap(String path, Bitmap bitmap) {
        if (path != null && bitmap != null && !bitmap.isRecycled()) {
            cacheBitmap(path, bitmap);
        }
    }

    /**
     * Returns null when the key is missing, null or empty, when the cache is unavailable, or when
     * the cached bitmap has been recycled.
     */
    public final Bitmap getBitmap(String path) {
        Bitmap cachedBitmap = getCachedBitmap(path);
        if (cachedBitmap == null || !cachedBitmap.isRecycled()) {
            return cachedBitmap;
        }
        return null;
    }

    @SuppressLint({"HandlerLeak"})
    public final Bitmap loadBitmap(Context context, VideoImageRes videoImageRes, ImageRequest.ImageCallback imageCallback, boolean cacheToDisk) {
        Bitmap bitmap = null;
        if (videoImageRes == null) {
            if (imageCallback != null) {
                imageCallback.onImageLoaded(null);
            }
            return null;
        }
        ImageRequest imageRequest = new ImageRequest(context, videoImageRes, imageCallback);
        imageRequest.cacheToDisk = cacheToDisk;
        String buildCachePath = videoImageRes.buildCachePath();
        if (buildCachePath != null) {
            // Unfiltered images are looked up by cache path and filtered ones by filterPath.
            // Nothing is looked up when the cache path itself is null.
            if (videoImageRes.filterResource == null || videoImageRes.filterResource.filterType == GPUFilterType.NOFILTER) {
                bitmap = getCachedBitmap(buildCachePath);
            } else if (videoImageRes.filterPath != null) {
                bitmap = getCachedBitmap(videoImageRes.filterPath);
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            enqueue(imageRequest);
        } else if (imageCallback != null) {
            videoImageRes.buildCachePath();
            imageCallback.onImageLoaded(bitmap);
        }
        return bitmap;
    }

    /**
     * Same contract as loadBitmap, for a plain file or asset path. That path is also the key the
     * worker caches the decoded bitmap under. A null path returns null without calling the
     * callback.
     */
    public final Bitmap loadBitmapFromPath(Context context, String path, boolean isAsset, ImageRequest.ImageCallback callback, boolean cacheToDisk) {
        if (path == null) {
            return null;
        }
        ImageRequest imageRequest = new ImageRequest(context, path, isAsset, callback);
        imageRequest.cacheToDisk = cacheToDisk;
        Bitmap cachedBitmap = getCachedBitmap(path);
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            enqueue(imageRequest);
        } else if (callback != null) {
            callback.onImageLoaded(cachedBitmap);
        }
        return cachedBitmap;
    }

    /**
     * Queues a request only if it resolves to a non-empty path. Otherwise the request is dropped
     * and its callback is never called.
     */
    private void enqueue(ImageRequest imageRequest) {
        if (this.pendingRequests != null) {
            String str = imageRequest.path;
            if (str == null) {
                // Requests built from a VideoImageRes have no path, so the check uses the cache
                // file or media path resolved from the resource.
                str = imageRequest.resolvePath();
            }
            if (str != null) {
                String str2 = str;
                if (!TextUtils.isEmpty(str2)) {
                    synchronized (this.pendingRequests) {
                        // If an equal request (same media item or path) is already queued, the two
                        // are merged. A callback missing on one side is taken from the other, and
                        // when both have one, the new callback wins.
                        int indexOf = this.pendingRequests.indexOf(imageRequest);
                        if (indexOf >= 0) {
                            ImageRequest imageRequest2 = this.pendingRequests.get(indexOf);
                            if (imageRequest2 != null && imageRequest2.callback == null && imageRequest.callback != null) {
                                imageRequest2.callback = imageRequest.callback;
                            } else if (imageRequest2 != null && imageRequest.callback == null) {
                                imageRequest.callback = imageRequest2.callback;
                            }
                        }
                        // The old entry is replaced by the new one at the end of the queue, which
                        // keeps one entry per media item or path.
                        this.pendingRequests.remove(imageRequest);
                        this.pendingRequests.add(imageRequest);
                    }
                    if (!this.dispatching) {
                        dispatch();
                    }
                }
            }
        }
    }

    /**
     * Starts up to (core size - active threads) requests from the front of the queue. With core 4,
     * active 1 and five pending, 3 are free and entries 0 to 2 start. startTask skips entries
     * already in runningRequests.
     */
    private void dispatch() {
        this.dispatching = true;
        // When every thread is busy nothing starts here; the next ImageHandler message calls
        // dispatch again.
        if (this.threadPool.getActiveCount() < this.threadPool.getCorePoolSize()) {
            int corePoolSize = this.threadPool.getCorePoolSize() - this.threadPool.getActiveCount();
            synchronized (this.pendingRequests) {
                if (this.threadPool.getActiveCount() == 0) {
                    // With no active worker nothing can still be running, so stale entries are
                    // cleared; otherwise startTask would skip those requests.
                    this.runningRequests.clear();
                }
                if (this.pendingRequests.size() < corePoolSize) {
                    for (ImageRequest request : this.pendingRequests) {
                        startTask(request);
                    }
                } else {
                    for (int i = 0; i < corePoolSize && i < this.pendingRequests.size(); i++) {
                        startTask(this.pendingRequests.get(i));
                    }
                }
            }
        }
    }

    /**
     * Submits one request to the pool, paired with a new ImageHandler that reports its outcome.
     * Every exit of the worker posts a message to that handler, with null on failure. That message
     * removes the request from the queue and dispatches more work.
     */
    private void startTask(final ImageRequest imageRequest) {
        if (imageRequest != null) {
            if (!this.runningRequests.contains(imageRequest)) {
                try {
                    final ImageHandler imageHandler = new ImageHandler(this, imageRequest);
                    this.threadPool.execute(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                // Requests built from a path decode the file or asset directly.
                                // Requests with a VideoImageRes are rendered, filtered and
                                // optionally written to disk below.
                                VideoImageRes res = imageRequest.res;
                                if (res == null) {
                                    String path = imageRequest.path;
                                    Bitmap bitmap;
                                    // A null or empty path posts null without decoding.
                                    if (path != null && !TextUtils.isEmpty(path)) {
                                        if (ImageLoader.this.runningRequests != null) {
                                            ImageLoader.this.runningRequests.add(imageRequest);
                                        }
                                        try {
                                            if (imageRequest.isAsset) {
                                                bitmap = BitmapFactory.decodeStream(imageRequest.context.getAssets().open(path));
                                            } else {
                                                bitmap = BitmapFactory.decodeFile(path);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            bitmap = null;
                                        }
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            // Cached under the raw path, the key
                                            // loadBitmapFromPath looks up.
                                            ImageLoader.this.cacheBitmap(path, bitmap);
                                        }
                                    } else {
                                        bitmap = null;
                                    }
                                    if (ImageLoader.this.runningRequests != null) {
                                        ImageLoader.this.runningRequests.remove(imageRequest);
                                    }
                                    Message obtainMessage = imageHandler.obtainMessage();
                                    obtainMessage.obj = bitmap;
                                    imageHandler.sendMessage(obtainMessage);
                                    return;
                                }
                                if (ImageLoader.this.runningRequests != null) {
                                    ImageLoader.this.runningRequests.add(imageRequest);
                                }
                                // An existing cache file is preferred. Otherwise resolvePath may
                                // return a media path that does not exist, so the existence check
                                // below decides.
                                String primaryPath = imageRequest.getPrimaryPath();
                                if (primaryPath != null && !new File(primaryPath).exists()) {
                                    primaryPath = null;
                                }
                                if (primaryPath == null) {
                                    primaryPath = imageRequest.resolvePath();
                                }
                                // A source file must exist on disk; otherwise a null result is
                                // posted.
                                if (primaryPath != null && new File(primaryPath).exists()) {
                                    if (new File(primaryPath).exists()) {
                                        String buildCachePath = res.buildCachePath();
                                        // Checks the memory cache again, because another request
                                        // may have rendered the same image after the caller's
                                        // lookup.
                                        Bitmap bitmap = ImageLoader.this.getBitmap(buildCachePath);
                                        boolean saveToDisk;
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            System.currentTimeMillis();
                                            bitmap = ImageLoader.this.renderImage(imageRequest.context, res);
                                            System.currentTimeMillis();
                                            // Only images rendered from a source other than the
                                            // cache file are written back. If the cache file is
                                            // missing and the media path is used, the paths differ
                                            // and the PNG is saved; if the cache file was the
                                            // source, the paths are equal and nothing is
                                            // rewritten.
                                            saveToDisk = !primaryPath.equalsIgnoreCase(buildCachePath);
                                        } else {
                                            saveToDisk = false;
                                        }
                                        if (ImageLoader.this.runningRequests != null) {
                                            ImageLoader.this.runningRequests.remove(imageRequest);
                                        }
                                        if (buildCachePath != null) {
                                            // The unfiltered image goes under the cache path, the
                                            // key loadBitmap uses when no filter is set.
                                            ImageLoader.this.cacheBitmap(buildCachePath, bitmap);
                                        }
                                        // applyFilter returns its input when no filter applies, so
                                        // this identity check tells whether a separate filtered
                                        // entry is needed.
                                        Bitmap filtered = ImageLoader.applyFilter(imageRequest.context, bitmap, res);
                                        if (filtered != bitmap) {
                                            ImageLoader.this.cacheBitmap(res.buildFilterPath(), filtered);
                                        }
                                        Message obtainMessage = imageHandler.obtainMessage();
                                        obtainMessage.obj = filtered;
                                        // The result is posted before any disk work, so the
                                        // callback may run before the thumbnail or PNG file
                                        // exists.
                                        imageHandler.sendMessage(obtainMessage);
                                        if (imageRequest.cacheToDisk) {
                                            // The thumbnail is a fixedPercent x fixedPercent
                                            // ARGB_4444 copy of the unfiltered image, stretched to
                                            // a square without keeping the aspect ratio.
                                            if (!res.hasThumbnail()) {
                                                int size = VideoEncodeConfig.fixedPercent;
                                                Bitmap createBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
                                                new Canvas(createBitmap).drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, VideoEncodeConfig.fixedPercent, VideoEncodeConfig.fixedPercent), null);
                                                res.thumbnail = createBitmap;
                                            }
                                            if (saveToDisk) {
                                                // Parent directory of the cache file, created when
                                                // missing.
                                                String substring = buildCachePath.substring(0, buildCachePath.lastIndexOf(File.separator));
                                                try {
                                                    File file = new File(substring);
                                                    if (!file.exists()) {
                                                        file.mkdirs();
                                                    }
                                                    if (bitmap != null && !bitmap.isRecycled()) {
                                                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                                                        // PNG is lossless, so the quality value 100 has no
                                                        // effect. The whole image is encoded in memory
                                                        // before the file is written.
                                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                                                        byte[] toByteArray = byteArrayOutputStream.toByteArray();
                                                        int length = toByteArray.length;
                                                        FileOutputStream fileOutputStream = new FileOutputStream(buildCachePath);
                                                        fileOutputStream.write(toByteArray, 0, length);
                                                        fileOutputStream.close();
                                                        byteArrayOutputStream.close();
                                                    }
                                                    return;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    return;
                                }
                                // Reached when no source file exists.
                                if (ImageLoader.this.runningRequests != null) {
                                    ImageLoader.this.runningRequests.remove(imageRequest);
                                }
                                Message obtainMessage = imageHandler.obtainMessage();
                                obtainMessage.obj = null;
                                imageHandler.sendMessage(obtainMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (ImageLoader.this.runningRequests != null) {
                                    ImageLoader.this.runningRequests.remove(imageRequest);
                                }
                                Message obtainMessage = imageHandler.obtainMessage();
                                obtainMessage.obj = null;
                                imageHandler.sendMessage(obtainMessage);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (imageRequest.callback != null) {
                        imageRequest.callback.onImageLoaded(null);
                    }
                }
            }
        }
    }

    /**
     * Puts the bitmap under the key unless that same bitmap is already cached there. A different
     * bitmap previously stored under the key is recycled after the replacement, so anyone holding
     * it must stop drawing it.
     */
    private void cacheBitmap(String key, Bitmap bitmap) {
        if (key != null) {
            Bitmap cachedBitmap = getCachedBitmap(key);
            if (cachedBitmap == null || cachedBitmap.isRecycled() || cachedBitmap != bitmap) {
                if (bitmap != null && this.memoryCache != null) {
                    synchronized (this.memoryCache) {
                        this.memoryCache.put(key, bitmap);
                    }
                    if (cachedBitmap != null && cachedBitmap != bitmap) {
                        cachedBitmap.recycle();
                    }
                }
            }
        }
    }

    private Bitmap getCachedBitmap(String key) {
        if (key == null || "".equalsIgnoreCase(key) || this.memoryCache == null) {
            return null;
        }
        synchronized (this.memoryCache) {
            Bitmap bitmap = this.memoryCache.get(key);
            if (bitmap == null) {
                return null;
            }
            // Re-insert so the entry becomes the most recently used one.
            this.memoryCache.remove(key);
            this.memoryCache.put(key, bitmap);
            return bitmap;
        }
    }

    /**
     * Builds the unfiltered image for a resource. An existing filePath is decoded as is, with no
     * rotation, border or square fitting. Otherwise the media is loaded at thumbSize, rotated,
     * framed by the border and fitted to a square as the resource asks. Returns null when there is
     * no source or the media load fails.
     */
    public final Bitmap renderImage(Context context, VideoImageRes videoImageRes) {
        if (videoImageRes == null) {
            return null;
        }
        String filePath = videoImageRes.filePath;
        if (filePath != null && new File(filePath).exists()) {
            try {
                return BitmapFactory.decodeFile(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        String str = videoImageRes.getMediaPath();
        int mediaRotation = videoImageRes.getMediaRotation();
        if (str != null) {
            Bitmap bitmap;
            try {
                bitmap = AssetBitmapLoader.loadBitmap(str, this.thumbSize);
                if (mediaRotation != 0) {
                    Matrix matrix = new Matrix();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    matrix.setRotate((float) mediaRotation);
                    // A 90-degree rotation swaps width and height. The source is recycled only
                    // when createBitmap returned a new bitmap.
                    Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    if (!(bitmap == createBitmap || bitmap == null || bitmap.isRecycled())) {
                        bitmap.recycle();
                    }
                    bitmap = createBitmap;
                }
            } catch (Exception unused) {
                return null;
            }
            WBBorderRes wBBorderRes = videoImageRes.border;
            if (wBBorderRes != null) {
                Bitmap bitmap3;
                // Only IMAGE borders use a ready-made bitmap. Every other type, including a null
                // type, is generated at the image's size.
                if (wBBorderRes.borderType == null || wBBorderRes.borderType != WBBorderRes.BorderType.IMAGE) {
                    bitmap3 = BorderBitmapBuilder.createBorderBitmap(context, bitmap.getWidth(), bitmap.getHeight(), wBBorderRes);
                } else {
                    bitmap3 = wBBorderRes.getImageBitmap();
                }
                Matrix matrix2 = new Matrix();
                // Scales the border to exactly the image's size: a 1000x1000 frame on a 720x405
                // image scales by 0.72 and 0.405.
                matrix2.postScale(((float) bitmap.getWidth()) / ((float) bitmap3.getWidth()), ((float) bitmap.getHeight()) / ((float) bitmap3.getHeight()));
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap2);
                canvas.drawBitmap(bitmap3, matrix2, null);
                if (!(bitmap3 == null || bitmap3.isRecycled())) {
                    bitmap3.recycle();
                }
                Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // Draw the image only where the border bitmap is opaque.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                canvas.drawBitmap(bitmap, null, rect, paint);
                // The source image is recycled; from here bitmap refers to the framed copy.
                bitmap.recycle();
                bitmap = bitmap2;
            }
            // Square images are left as they are; others are centred on a thumbSize square canvas.
            if (videoImageRes.fitSquare && bitmap != null && !bitmap.isRecycled() && bitmap.getHeight() != bitmap.getWidth()) {
                Bitmap bitmap2 = Bitmap.createBitmap(this.thumbSize, this.thumbSize, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bitmap2);
                if (videoImageRes.blurBackground) {
                    Bitmap bitmap5;
                    // The blurred background comes from a small square no larger than 200 px or
                    // the canvas; for a 720 canvas it is 200.
                    int width2 = bitmap2.getWidth() < 200 ? bitmap2.getWidth() : 200;
                    if (bitmap2.getHeight() < width2) {
                        width2 = bitmap2.getHeight();
                    }
                    Bitmap createBitmap2 = Bitmap.createBitmap(width2, width2, Bitmap.Config.ARGB_8888);
                    Canvas canvas3 = new Canvas(createBitmap2);
                    // Centre crop to a square. For a 405x720 portrait image the crop is
                    // (0,157,405,563); the next branch swaps axes for landscape, giving
                    // (157,0,563,405) for 720x405.
                    Rect rect2 = new Rect(0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getHeight() - (bitmap.getHeight() - bitmap.getWidth()) / 2);
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        rect2 = new Rect((bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getWidth() - (bitmap.getWidth() - bitmap.getHeight()) / 2, bitmap.getHeight());
                    }
                    canvas3.drawBitmap(bitmap, rect2, new Rect(0, 0, width2, width2), null);
                    System.currentTimeMillis();
                    bitmap5 = BlurFilter.applyBlur(createBitmap2);
                    System.currentTimeMillis();
                    if (!(bitmap5 == null || bitmap5.isRecycled())) {
                        // The blurred square is stretched to fill the whole canvas.
                        canvas2.drawBitmap(bitmap5, new Rect(0, 0, width2, width2), new Rect(0, 0, this.thumbSize, this.thumbSize), null);
                        bitmap5.recycle();
                    }
                } else {
                    // Without blur, the margins are filled with the resource's background colour.
                    canvas2.drawColor(videoImageRes.backgroundColor);
                }
                // The centring offsets use integer division, so a 720x405 image on a 720 canvas is
                // drawn at (0,157). A side longer than thumbSize gets a negative offset and is
                // clipped.
                canvas2.drawBitmap(bitmap, (float) ((this.thumbSize - bitmap.getWidth()) / 2), (float) ((this.thumbSize - bitmap.getHeight()) / 2), null);
                if (!(bitmap == null || bitmap.isRecycled())) {
                    bitmap.recycle();
                }
                return bitmap2;
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Returns the input itself when there is no bitmap or resource, when the filter is missing or
     * NOFILTER, or when the filter produced nothing usable. Callers compare identity with the
     * input to tell these cases apart.
     */
    public static Bitmap applyFilter(Context context, Bitmap bitmap, VideoImageRes videoImageRes) {
        if (bitmap == null || bitmap.isRecycled() || videoImageRes == null) {
            return bitmap;
        }
        FilterInfo filterInfo = videoImageRes.filterResource;
        if (filterInfo == null || filterInfo.filterType == GPUFilterType.NOFILTER) {
            return bitmap;
        }
        System.currentTimeMillis();
        Bitmap filtered = FilterProcessor.filterBitmap(context, bitmap, filterInfo.filterType);
        if (filtered == null || filtered.isRecycled()) {
            filtered = bitmap;
        }
        System.currentTimeMillis();
        return filtered;
    }
}
