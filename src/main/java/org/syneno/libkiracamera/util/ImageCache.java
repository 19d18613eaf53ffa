/*
 * Keeps bitmaps in an LRU cache sized to a quarter of the heap and owns a four-thread pool, both
 * reached through a singleton. getInstance returns the current instance, creating one if release
 * has cleared it. release shuts the pool down, empties the cache and drops the singleton, so the
 * next getInstance builds a fresh cache and pool.
 */
package org.syneno.libkiracamera.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Bitmap memory cache with a worker pool, held as a singleton.
 */
public final class ImageCache {
    private static ImageCache instance = new ImageCache();

    private LruCache<String, Bitmap> cache = null;
    private boolean released = false;
    private ThreadPoolExecutor executor = null;
    private ArrayList<Object> tasks = null;
    private ArrayList<Object> pendingTasks = null;
    private boolean paused = false;
    private int cacheSizeLimit = 50;
    
    public ImageCache() {
        // Initialize executor
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(4);
        
        // Initialize task lists
        tasks = new ArrayList<>();
        pendingTasks = new ArrayList<>();
        
        // Cache size in KB: a quarter of the maximum heap
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024) / 4;
        final int cacheSize = memClass;
        
        try {
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String k, Bitmap v) {
                    return v.getRowBytes() * v.getHeight() / 1024;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Releases all resources held by the ImageCache
     */
    public void release() {
        // The released flag makes repeated calls return early, so teardown runs once per instance.
        if (released) {
            return;
        }
        
        released = true;
        
        if (executor != null) {
            try {
                // shutdownNow interrupts running workers and drops queued tasks instead of waiting
                // for them.
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                executor = null;
            }
        }
        
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
        
        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }
        
        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
        
        instance = null;
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }
}
