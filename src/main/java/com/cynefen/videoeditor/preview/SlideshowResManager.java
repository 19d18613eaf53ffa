/*
 * Holds the ordered clip list of a slideshow and answers time questions by walking it in order:
 * start and length sum getMediaId, while findResAtTime and getTransitionStart sum totalDuration.
 * Bitmap work is delegated to a BitmapCache; getThumbnail and loadBitmap return null when there is
 * no loader or BitmapCache.cacheDisabled is set, and the listener-based loaders report null to
 * their listener when there is no loader. pendingTasks is a FIFO queue of Runnables that
 * runPendingTasks drains only once a list is present. setTheme derives the intro and outro windows
 * from the new theme and evicts the previous theme's output bitmaps.
 */
package com.cynefen.videoeditor.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.cynefen.videoeditor.bitmap.BitmapCache;
import com.cynefen.videoeditor.bitmap.ImageRequest;
import com.cynefen.videoeditor.resouce.InputRes;
import com.cynefen.videoeditor.theme.ThemeRes;
import com.cynefen.videoeditor.theme.model.ThemeConfig;
import com.cynefen.videoeditor.theme.model.ThemeOutput;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.cynefen.slideshow.trans.TransRes;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class SlideshowResManager {

    /**
     * Set to the BitmapCache singleton by the no-argument constructor; the list constructor sets
     * it only when given a non-null list, otherwise it stays null until runPendingTasks runs with
     * a list.
     */
    public BitmapCache loader = null;
    public List<InputRes> resList = null;
    public int totalLength = 0;
    /**
     * Locked for the whole drain in runPendingTasks, so a task queued from another thread waits
     * until the current drain finishes.
     */
    public final LinkedList<Runnable> pendingTasks =
            new LinkedList<>();
    public ThemeRes theme = null;

    /**
     * Written only by setTheme; intro and outro windows stay 0 when the theme lacks the matching
     * feature.
     */
    public boolean hasIntro = false;
    public boolean hasOutro = false;
    public int introStart = 0;
    public int introEnd = 0;
    public int outroStart = 0;
    public int outroEnd = 0;

    public SlideshowResManager() {
        loader = BitmapCache.getInstance();
    }

    public SlideshowResManager(List<InputRes> resList) {
        this.resList = resList;
        if (this.resList != null) {
            // loader is still null from its initializer here, so any non-null list always gets the
            // singleton.
            if (loader == null || BitmapCache.cacheDisabled) {
                loader = BitmapCache.getInstance();
            }
        }
        computeLength();
    }

    public void setResList(List<InputRes> resList) {
        this.resList = resList;
        computeLength();
    }

    /**
     * Sums getMediaId of each non-null clip and subtracts the last clip's getTransitionType,
     * holding the list's lock; ids 3000 and 2000 with a last transition of 500 give 4500. A null
     * last entry subtracts nothing.
     */
    private int computeLength() {
        int length = 0;
        if (resList != null) {
            synchronized (resList) {
                for (int i = 0; i < resList.size(); i++) {
                    InputRes inputRes = resList.get(i);
                    if (inputRes != null) {
                        length += inputRes.getMediaId();
                        if (i == resList.size() - 1) {
                            length -= inputRes.getTransitionType();
                        }
                    }
                }
            }
        }
        return length;
    }

    public int getCount() {
        return resList != null ? resList.size() : 0;
    }

    public InputRes getRes(int index) {
        if (resList != null && index >= 0 && index < resList.size()) {
            return resList.get(index);
        }
        return null;
    }

    public boolean contains(final InputRes res) {
        if (resList != null) {
            return resList.contains(res);
        }
        return false;
    }

    /**
     * Adds up totalDuration clip by clip and returns the first clip whose running end is past
     * time. With durations 1000 and 2000, time 999 gives the first clip, 1000 the second (a
     * boundary belongs to the next clip), and 3000 or a negative time gives null.
     */
    public InputRes findResAtTime(final int time) {
        if (time >= 0 && resList != null) {
            int totalDuration = 0;
            for (int i = 0; i < resList.size(); i++) {
                InputRes inputRes = resList.get(i);
                if (inputRes != null) {
                    totalDuration = totalDuration + inputRes.totalDuration;
                    if (totalDuration > time) {
                        return inputRes;
                    }
                }
            }
        }

        return null;
    }

    /**
     * An index below zero gives the first clip and an index at or past the size gives the last
     * clip.
     */
    public InputRes getResClamped(final int index) {
        // An empty or null list yields null whatever the index.
        if (resList != null && resList.size() > 0) {
            int ix = index;
            if (ix < 0) {
                ix = 0;
            }
            if (ix >= resList.size()) {
                ix = resList.size() - 1;
            }
            if (ix <= resList.size()) {
                return resList.get(ix);
            }
        }
        return null;
    }

    /**
     * Returns -1 for a null or absent clip; if the same clip appears twice, the first position
     * wins.
     */
    public int indexOf(final InputRes res) {
        if (res != null && resList != null && resList.contains(res)) {
            return resList.indexOf(res);
        }
        return -1;
    }

    /**
     * Adds getMediaId of every clip before res, plus the offset below. With ids 3000 and 2000, the
     * third clip starts at 5010 and the first at 10. A clip not in the list gives 0, which differs
     * from the first clip's 10.
     */
    public int getStartTime(InputRes res) {
        if (res != null && resList != null && resList.contains(res)) {
            int index = resList.indexOf(res);
            if (index >= 0 && index < resList.size()) {
                int out = 0;
                for (int i = 0; i < index; i++) {
                    InputRes inputRes = resList.get(i);
                    if (inputRes != null) {
                        out += inputRes.getMediaId();
                    }
                }
                // fixed start offset
                out += 10;
                return out;
            }
        }
        return 0;
    }


    /**
     * Adds totalDuration up to and including res, then subtracts a tail. With a real transition
     * the tail is getTransitionType; with none, or trans_none, it is getMediaId plus 10. Durations
     * 2000 and 3000 with a second-clip transition of 500 give 4500 for that clip. A clip not in
     * the list gives 0.
     */
    public int getTransitionStart(InputRes res) {
        if (res != null && resList != null && resList.contains(res)) {
            int index = resList.indexOf(res);
            if (index >= 0 && index < resList.size()) {
                int out = 0;
                for (int i = 0; i <= index; i++) {
                    InputRes inputRes = resList.get(i);
                    if (inputRes != null) {
                        out = out + inputRes.totalDuration;
                        if (i == index) {
                            TransRes transRes = inputRes.getTransition();
                            int transOut = 0;
                            if (transRes != null && transRes.nameResId != R.string.trans_none) {
                                transOut = inputRes.getTransitionType();
                            } else {
                                transOut = inputRes.getMediaId() + 10;
                            }
                            out = out - transOut;
                        }
                    }
                }
                return out;
            }
        }
        return 0;
    }

    /**
     * Same arithmetic as computeLength, but the result is stored in totalLength, no lock is taken
     * and entries are not null-checked; the field is reset first, so a null or empty list leaves
     * 0.
     */
    public int updateLength() {
        totalLength = 0;
        if (resList != null && resList.size() > 0) {
            for (int i = 0; i < resList.size(); i++) {
                InputRes inputRes = resList.get(i);
                totalLength = totalLength + inputRes.getMediaId();
                if (i == resList.size() - 1) {
                    totalLength -= inputRes.getTransitionType();

                }
            }
        }
        return totalLength;
    }

    public void runPendingTasks() {
        // With no list the queue is left as is, so tasks wait for a later call made after a list
        // is set.
        if (resList == null) {
            return;
        }
        if (loader == null) {
            loader = BitmapCache.getInstance();
        }
        synchronized (pendingTasks) {
            // isEmpty is tested before every removal, so a task that queues another on this thread
            // (the lock is reentrant) has it run in the same drain.
            while (!pendingTasks.isEmpty()) {
                Runnable task = pendingTasks.removeFirst();
                task.run();
            }
        }
    }

    /**
     * A null or empty path is ignored; a failed delete is not reported, and exceptions are only
     * printed.
     */
    private static void deleteFile(final String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both setters do nothing when there is no loader.
     */
    public void setPreload(final boolean preload) {
        if (loader != null) {
            loader.cacheResults = preload;
        }
    }

    public void setLoadRange(int from, int to) {
        if (loader != null) {
            loader.setTargetSize(from, to);
        }
    }

    /**
     * Release all resources,bitmaps.
     */
    public void releaseResources() {
        if (loader != null && resList != null) {
            for (InputRes r : resList) {
                // When the cache is disabled the evictions are skipped, but the files are still
                // deleted and the paths cleared. filePath is evicted only for clips whose type2 is
                // 2.
                if (loader != null && !BitmapCache.cacheDisabled) {
                    if (r.type2 == 2) {
                        loader.removeBitmap(r.filePath);
                    }
                    loader.removeBitmap(r.backupPath);
                    loader.removeBitmap(r.filterPath);
                }
                deleteFile(r.backupPath);
                deleteFile(r.filterPath);
                // Clearing the paths makes a repeated release a no-op for these files, because
                // deleteFile ignores null.
                r.backupPath = null;
                r.filterPath = null;
            }
        }
    }

    public Bitmap getThumbnail(InputRes inputRes) {
        if (inputRes == null) {
            return null;
        }
        if (loader != null && !BitmapCache.cacheDisabled) {
            // The cache key is whatever buildPath(true, true) returns, so bitmaps must have been
            // stored under that same key.
            return loader.getBitmap(inputRes.buildPath(true, true));
        }
        return null;
    }

    public Bitmap loadBitmap(final String path) {
        if (loader != null && !BitmapCache.cacheDisabled) {
            return loader.getBitmap(path);
        }
        return null;
    }

    /**
     * Unlike getThumbnail, this ignores cacheDisabled; when there is no loader the listener still
     * gets a null bitmap, so a caller waiting on it is not left hanging.
     */
    public Bitmap loadResBitmap(final Context context, final InputRes res, final ImageRequest.ImageLoadListener listener, boolean fitXY) {
        if (loader != null) {
            return loader.loadBitmapFromRes(context, res, listener, fitXY);
        } else {
            if (listener != null) {
                listener.onImageLoaded(null, res);
            }
            return null;
        }
    }

    public Bitmap loadFileBitmap(final Context context, final String path, final boolean local, final ImageRequest.ImageLoadListener listener, boolean fitXY) {
        if (loader != null) {
            return loader.loadBitmapFromPath(context, path, local, listener, fitXY);
        } else {
            if (listener != null) {
                listener.onImageLoaded(null, null);
            }
            return null;
        }
    }

    public Bitmap loadResImageSync(final Context context, final InputRes res) {
        if (loader != null) {
            return loader.loadDisplayBitmap(context, res);
        }
        Log.i("SlideShow", "-------getResImageSync-------mResLoader is null!");
        return null;
    }

    public void cacheBitmap(final String path, final Bitmap bm) {
        // Null paths, null bitmaps and recycled bitmaps are never put in the cache.
        if (loader != null && path != null && bm != null && !bm.isRecycled()) {
            loader.putBitmap(path, bm);
        }
    }

    public void setTheme(ThemeRes theme) {
        final ThemeRes oldTheme = this.theme;
        if (oldTheme != null) {
            // The swap happens under the old theme's monitor, so code synchronized on that theme
            // does not see the field change mid-block.
            synchronized (oldTheme) {
                this.theme = theme;
            }
        } else {
            this.theme = theme;
        }
        // Reset first so nothing carries over from the old theme when the new one lacks layers or
        // transitions.
        hasIntro = false;
        hasOutro = false;
        introStart = 0;
        introEnd = 0;
        outroStart = 0;
        outroEnd = 0;

        if (this.theme != null) {
            // The intro window runs from style to introDuration when the theme has layers; the
            // outro runs from startFlag to mainDuration when it has transitions.
            if (this.theme.hasLayers) {
                hasIntro = true;
                introStart = this.theme.style;
                introEnd = this.theme.introDuration;
            } else {
                hasIntro = false;
            }
            if (this.theme.hasTransitions) {
                hasOutro = true;
                outroStart = this.theme.startFlag;
                outroEnd = this.theme.mainDuration;
            } else {
                hasOutro = false;
            }
        } else {
            hasIntro = false;
            hasOutro = false;
        }

        if (loader != null && !BitmapCache.cacheDisabled) {
            // Evicts the bitmap cached under each output name of the old theme's configs. Passing
            // the current theme again still evicts its own bitmaps.
            if (oldTheme != null && oldTheme.config != null && oldTheme.config.configs != null) {
                for (ThemeConfig lay : oldTheme.config.configs) {
                    if (lay.data != null) {
                        if (lay.data.outputs != null) {
                            for (ThemeOutput out : lay.data.outputs) {
                                loader.removeBitmap(out.name);
                            }
                        }
                    }
                }
            }
        }
    }

    public interface DoneListener {
        void onDone();
    }
}
