/*
 * Connects a BMStickerCanvasView to the editor: the constructor initialises and starts the canvas
 * and registers this object as its sticker callback. Selection and touch callbacks update
 * currentSticker, and selection also sets selectedIndex to the sticker's id, or -1 for none. A
 * delete removes the current sticker from the canvas, recycles its bitmap if it is held in
 * bitmaps, and reports the removed id to the StickerRemovedListener.
 */
package com.cynefen.videoeditor.preview;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.sticker.callback.StickerListener;
import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;
import org.galmerix.lib.sticker.model.StickerData;
import org.cynefen.slideshow.model.ClipList;

/**
 * Forwards sticker canvas callbacks to registered StickerListeners and tracks the selected sticker
 * and its id.
 */
public final class StickerPresenter implements StickerListener {
    public StickerData currentSticker;
    public BMStickerCanvasView canvasView;
    /**
     * Bitmaps are matched by identity in onStickerDeleted; one found there is removed from this
     * list before it is recycled, so the list never holds a recycled bitmap.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    public int selectedIndex = -1;
    public ClipList slideshow;
    /**
     * Created only when a canvas is given; with a null canvas it stays null and every forwarding
     * loop is skipped.
     */
    private List<StickerListener> stickerListeners;
    public StickerPresenter(BMStickerCanvasView canvasView) {
        this.canvasView = canvasView;
        if (this.canvasView != null) {
            this.canvasView.init();
            this.canvasView.start();
            this.canvasView.setStickerCallBack(StickerPresenter.this);
            stickerListeners = new ArrayList<>();
        }
    }

    @Override
    public void onStickerSelected(StickerData stickerData) {
        this.currentSticker = stickerData;
        if (stickerData != null) {
            selectedIndex = stickerData.id;
        }else {
            selectedIndex=-1;
        }
        if(stickerListeners!=null) {
            for(StickerListener listener: stickerListeners){
                listener.onStickerSelected(stickerData);
            }
        }
    }

    @Override
    public void onStickerDeleted() {
        // Defaults to selectedIndex, so a delete with no current sticker reports the last
        // selection, which is -1 after a null selection or a clear.
        int removedIndex = selectedIndex;
        if (this.currentSticker != null) {
            canvasView.removeCurrentSticker();
            removedIndex = currentSticker.id;
            Bitmap bitmap = this.currentSticker.getBitmap();
            // A bitmap not held in bitmaps is left unrecycled; the sticker is still removed from
            // the canvas and the selection cleared.
            for (int i = 0; i < bitmaps.size(); i++) {
                if (bitmap == bitmaps.get(i)) {
                    bitmaps.remove(bitmap);
                    bitmap.recycle();
                    removedIndex = currentSticker.id;
                    break;
                }
            }
            this.currentSticker = null;
            selectedIndex = -1;
        }
        // The id is reported even when nothing was current, so listeners must accept -1.
        if (listener != null) {
            listener.onRemoved(removedIndex);
        }
        if(stickerListeners!=null) {
            for(StickerListener listener: stickerListeners){
                listener.onStickerDeleted();
            }
        }
    }

    @Override
    public void onStickerCleared() {
        this.currentSticker = null;
        selectedIndex = -1;
        if(stickerListeners!=null) {
            for(StickerListener listener: stickerListeners){
                listener.onStickerCleared();
            }
        }
    }

    @Override
    public void onStickerChanged() {
        if(stickerListeners!=null) {
            for(StickerListener listener: stickerListeners){
                listener.onStickerChanged();
            }
        }
    }

    /**
     * A touch sets currentSticker without changing selectedIndex or notifying listeners, yet a
     * following delete reports the touched sticker's id, since it reads currentSticker.id.
     */
    @Override
    public void onStickerTouched(StickerData data) {
        currentSticker = data;
    }

    public interface StickerRemovedListener{
        public void onRemoved(int removedStickerMediaIndex);
    }
    /**
     * Optional; when null, removals are not reported, but StickerListeners are still told.
     */
    public StickerRemovedListener listener;
}
