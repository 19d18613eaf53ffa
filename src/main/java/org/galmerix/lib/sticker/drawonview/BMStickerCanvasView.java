/*
 * Wraps a CanvasHolder that owns the sticker list (stickerOperation) and the touch controller, and
 * keeps both sized to this view. init must run before start, the callback, removal, selection and
 * show/hide calls, which use holder without a check. The count, list, bitmap, size, draw and touch
 * paths fall back to defaults while holder is null. A touch handled by the sticker list triggers a
 * redraw.
 */
package org.galmerix.lib.sticker.drawonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.galmerix.lib.sticker.callback.StickerListener;
import org.galmerix.lib.sticker.control.StickerController;
import org.galmerix.lib.sticker.control.StickerSurface;
import org.galmerix.lib.sticker.model.StickerItem;
import org.galmerix.lib.sticker.view.StickerView;

/**
 * A view that shows and edits stickers: its holder keeps the sticker list (stickerOperation) and
 * the touch controller, sized to this view.
 */
public class BMStickerCanvasView extends View {
    /**
     * Null until init is called.
     */
    public CanvasHolder holder;

    public BMStickerCanvasView(Context context) {
        super(context);
    }

    public BMStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call builds a new holder, replacing the sticker list and controller of the previous
     * one.
     */
    public void init() {
        holder = new CanvasHolder(this);
    }

    public void start() {
        holder.stickerOperation.enable();
        invalidate();
    }

    public void setStickerCallBack(StickerListener listener) {
        holder.stickerOperation.setListener(listener);
    }

    public void removeCurrentSticker() {
        holder.stickerOperation.removeSelected();
        invalidate();
    }

    public int getStickersCount() {
        return holder != null ? holder.stickerOperation.getItemCount() : 0;
    }

    public List<StickerItem> getStickers() {
        return holder != null ? holder.stickerOperation.getItems() : null;
    }

    /** The stickers drawn on a bitmap of this view's size; null before layout. */
    public Bitmap getResultBitmap() {
        // Bitmap.createBitmap rejects zero sizes, so this returns null before layout; the new
        // bitmap starts transparent, so only the stickers show on it.
        if (holder == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        holder.stickerOperation.draw(new Canvas(result));
        return result;
    }

    public void showSticker(int id) {
        holder.stickerOperation.showItem(id);
    }

    public void hideSticker(int id) {
        holder.stickerOperation.hideItem(id);
    }

    /**
     * Clears both the controller's selection and the sticker list's touch state, without
     * redrawing.
     */
    public void clearSelection() {
        holder.controller.setSelected(null);
        holder.stickerOperation.clearTouchState();
    }

    public void setCurSelected(int id) {
        holder.stickerOperation.selectById(id);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the holder's layout and output sizes equal to the view's.
        if (holder != null) {
            holder.resize(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (holder != null) {
            holder.stickerOperation.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no stickers the default View handling applies; otherwise the sticker list decides,
        // and the view redraws after every event.
        if (holder == null || holder.stickerOperation.getItemCount() == 0) {
            return super.onTouchEvent(event);
        }
        boolean handled = holder.stickerOperation.onTouchEvent(event);
        invalidate();
        return handled;
    }

    /** The sticker surface of a canvas view: the view (outer), its stickers and its controller. */
    public static class CanvasHolder extends StickerSurface {
        public final View outer;
        public final StickerView stickerOperation = new StickerView();
        public final StickerController controller;

        public CanvasHolder(View outer) {
            this.outer = outer;
            // The controller is made first so it can be handed to the sticker list. The resize
            // reads the view's current size, 0 x 0 before layout, until onSizeChanged updates it.
            controller = new StickerController(outer.getContext());
            stickerOperation.setSurface(this);
            stickerOperation.setController(controller);
            resize(outer.getWidth(), outer.getHeight());
        }

        /** Lays the stickers out on, and saves them at, width x height. */
        public void resize(int width, int height) {
            // Output equals the layout size, so a saved result is at on-screen scale.
            setWidth(width);
            setHeight(height);
            outputWidth = width;
            outputHeight = height;
        }
    }
}
