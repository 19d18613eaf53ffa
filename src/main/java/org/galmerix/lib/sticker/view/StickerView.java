/*
 * Keeps an ordered list of stickers over a background and a surface, paints them, turns touches
 * into selection changes and listener callbacks, and exports the result as one bitmap or as one
 * PNG per sticker. List order is both paint order and hit-test priority: draw paints from first to
 * last, while findItemAt and pickItemAt search from last to first, so the sticker drawn on top is
 * the one a touch finds. The list also serves as the lock for many of the changes and traversals.
 * Selection lives in two places, the controller's selected item and this view's selectedItem
 * field, and onTouchEvent and selectById update both. setController has to run before touches
 * arrive, because touch handling and most selection calls dereference the controller and the
 * gesture detector is built from its context.
 */
package org.galmerix.lib.sticker.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.galmerix.lib.sticker.model.StickerData;
import org.galmerix.lib.sticker.model.StickerItem;
import org.galmerix.lib.sticker.callback.StickerListener;
import org.galmerix.lib.sticker.control.StickerSurface;
import org.galmerix.lib.sticker.control.StickerController;

/**
 * Holds the stickers drawn over a surface, routes touch events to a
 * StickerController and reports selection changes to a StickerListener.
 **/
public class StickerView {

    protected StickerSurface surface;
    protected BitmapDrawable background;
    /**
     * Its order is z-order, with the last element on top. The list object itself is the monitor
     * that the synchronized blocks below use.
     */
    protected List<StickerItem> items = new LinkedList<StickerItem>();

    protected StickerController controller;
    protected GestureDetector gestureDetector;
    /**
     * Defaults to false, so draw paints nothing until enable() is called.
     */
    protected boolean enabled;
    protected StickerListener listener;
    /**
     * The view's own record of the current selection, set by onTouchEvent and selectById. It is
     * separate from the controller's selection.
     */
    protected StickerItem selectedItem;

    /**
     * Appending puts the sticker on top of all the others, both for drawing and for hit tests.
     */
    public void addItem(final StickerItem item) {
        synchronized (items) {
            ((LinkedList<StickerItem>) items).addLast(item);
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that walks it should hold the list's lock, as
     * this class's methods do.
     */
    public final List<StickerItem> getItems() {
        return items;
    }

    public void removeItem(final StickerItem item) {
        synchronized (items) {
            items.remove(item);
        }
    }

    /**
     * Only locked stickers have their enabled state changed. Unlocked ones are left as they are.
     */
    public void setItemsEnabled(boolean enabled) {
        if (this.items == null)
            return;
        synchronized (this.items) {
            if (this.items.size() > 0) {
                for (int i = 0; i < this.items.size(); i++) {
                    StickerItem item = this.items.get(i);
                    if (item.sticker.locked) {
                        item.sticker.setEnabled(enabled);
                    }
                }
            }
        }
    }

    synchronized public void enable() {
        this.enabled = true;
    }

    synchronized public void disable() {
        this.enabled = false;
    }

    /**
     * Locked stickers are released before the list is cleared. Unlocked ones are just dropped from
     * the list.
     */
    public final void removeAll() {
        if (this.items == null)
            return;

        if (this.items.size() > 0) {
            for (int i = 0; i < this.items.size(); i++) {
                StickerItem item = this.items.get(i);
                if (item.sticker.locked) {
                    item.sticker.release();
                }
            }
        }

        synchronized (this.items) {
            items.clear();
        }
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Counts the items whose sticker is not locked. It returns 0 for an empty list.
     */
    public final int getUnlockedCount() {
        int c = 0;
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).sticker.locked == false) {
                    c++;
                }
            }
        }
        return c;
    }

    public final void setSurface(StickerSurface surface) {
        this.surface = surface;
    }

    public final void setController(StickerController controller) {
        this.controller = controller;
        // The detector is built only once, with the first controller's context, and later
        // setController calls reuse it.
        if (this.gestureDetector == null)
            this.gestureDetector = new GestureDetector(this.controller.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(final MotionEvent e) {
                            // pickItemAt also fires onStickerSelected for the hit.
                            StickerItem selectedItem = pickItemAt(e.getX(), e.getY());
                            if (selectedItem != null) {
                                // bring the tapped sticker to the front
                                removeItem(selectedItem);
                                addItem(selectedItem);
                            }
                            return true;
                        }

                        @Override
                        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                                                final float distanceX, final float distanceY) {
                            return true;
                        }

                        @Override
                        public void onLongPress(final MotionEvent e) {
                        }

                        @Override
                        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                                               final float velocityY) {
                            return false;
                        }

                        @Override
                        public void onShowPress(final MotionEvent e) {
                        }

                        @Override
                        public boolean onDown(final MotionEvent e) {
                            // onDown only reports the touch. It returns false and changes no
                            // selection, because onTouchEvent has already updated the selection
                            // for this down.
                            StickerItem item = findItemAt(e.getX(), e.getY());
                            if (item != null) {
                                if (listener != null)
                                    listener.onStickerTouched(item.sticker);
                            } else {
                                if (listener != null)
                                    listener.onStickerCleared();
                            }
                            return false;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            // A double tap anywhere reports a change. It does not check which
                            // sticker, if any, is under the touch.
                            if (listener != null)
                                listener.onStickerChanged();
                            return false;
                        }
                    });
    }

    /**
     * Works from the controller's selection. The item is unlinked from the list and the controller
     * is left with nothing selected.
     */
    public final void removeSelected() {
        final StickerItem selectedItem = controller.getSelected();
        if (selectedItem != null) {
            items.remove(selectedItem);
            controller.setSelected(null);
        }
    }

    public final StickerData getSelectedSticker() {
        final StickerItem selectedItem = controller.getSelected();
        if (selectedItem != null) {
            return selectedItem.sticker;
        }
        return null;
    }

    /**
     * editing is set true when a down hits a sticker or selectById succeeds. This switches it back
     * off without changing the selection.
     */
    public final void clearTouchState() {
        if (controller != null) {
            controller.editing = false;
        }
    }

    public final void selectById(int resId) {
        StickerItem selectedItem = null;
        if (this.items == null)
            return;
        synchronized (this.items) {
            if (this.items.size() > 0) {
                // If no id matches, selectedItem is left holding the last element, so the id is
                // checked again after the loop. Only the first sticker with a given id can be
                // selected.
                for (int i = 0; i < this.items.size(); i++) {
                    selectedItem = this.items.get(i);
                    if (selectedItem != null && selectedItem.sticker.id == resId) {
                        break;
                    }
                }
            }
            if (selectedItem != null && selectedItem.sticker.id == resId) {
                // When there is no controller, nothing is selected and this view's selectedItem
                // also stays unchanged.
                if (controller == null)
                    return;
                controller.setSelected(selectedItem);
                controller.editing = true;
                this.selectedItem = selectedItem;
            }
        }
    }

    public final void showItem(int resId) {
        if (this.items == null)
            return;
        synchronized (this.items) {
            StickerItem selectedItem = null;
            if (this.items.size() > 0) {
                // This uses the same lookup as selectById. The first sticker with the id is made
                // visible, and an unknown id leaves every item untouched.
                for (int i = 0; i < this.items.size(); i++) {
                    selectedItem = this.items.get(i);
                    if (selectedItem != null && selectedItem.sticker.id == resId) {
                        break;
                    }
                }
            }
            if (selectedItem != null && selectedItem.sticker.id == resId) {
                selectedItem.visible = true;
            }
        }
    }

    public final void hideItem(int resId) {
        if (this.items == null)
            return;
        synchronized (this.items) {
            StickerItem selectedItem = null;
            if (this.items.size() > 0) {
                for (int i = 0; i < this.items.size(); i++) {
                    selectedItem = this.items.get(i);
                    if (selectedItem != null && selectedItem.sticker.id == resId) {
                        break;
                    }
                }
            }
            // Hiding only clears the flag. The item stays in the list, and draw and hit tests skip
            // it until showItem sets it again.
            if (selectedItem != null && selectedItem.sticker.id == resId) {
                selectedItem.visible = false;
            }
        }
    }

    public final void setSelectedPosition(int x, int y) {
        final StickerItem selectedItem = controller.getSelected();
        // Fixed stickers ignore the move. The coordinates are stored as given, with no clamping to
        // the surface.
        if (selectedItem != null && !selectedItem.sticker.isFixed()) {
            selectedItem.x = x;
            selectedItem.y = y;
        }
    }

    /**
     * The search runs from the end of the list, so where stickers overlap the topmost visible one
     * wins. Hidden items can't be hit, and no listener is told.
     */
    public final StickerItem findItemAt(float x, float y) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (!item.visible)
                continue;
            if (item.contains(x, y)) {
                return item;
            }
        }

        return null;
    }

    /**
     * This is the same search as findItemAt, but a hit also sends onStickerSelected.
     */
    public final StickerItem pickItemAt(float x, float y) {
        for (int i = getItemCount() - 1; i >= 0; i--) {
            final StickerItem item = items.get(i);
            if (!item.visible)
                continue;
            if (item.contains(x, y)) {
                if (listener != null)
                    listener.onStickerSelected(item.sticker);
                return item;
            }
        }
        return null;
    }

    /**
     * On ACTION_DOWN, handle hits take priority over button hits, which take priority over sticker
     * hits. A down on empty space clears the selection and notifies onStickerCleared. Every event,
     * whatever the action, is then passed to the gesture detector and finally to the controller,
     * so the controller must be set before touches arrive.
     */
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.controller.isOnHandle((int) event.getX(), (int) event.getY())) {
                // A down on a handle or button returns here, so the gesture detector never sees
                // that down.
                return controller.onTouchEvent(event);
            } else if (this.controller.isOnButton((int) event.getX(), (int) event.getY())) {
                if (listener != null)
                    listener.onStickerDeleted();
                return controller.onTouchEvent(event);
            } else {
                StickerItem selectedItem = findItemAt(event.getX(), event.getY());
                if (selectedItem != null) {
                    controller.editing = true;
                    // The listener is told only when the hit sticker differs from the previous
                    // one, so repeated downs on the same sticker don't notify it again.
                    if (this.selectedItem != selectedItem) {
                        this.selectedItem = selectedItem;
                        if (listener != null)
                            listener.onStickerSelected(selectedItem.sticker);
                    }
                    controller.setSelected(selectedItem);
                } else {
                    // Both selection records are cleared. With the gesture detector's onDown, a
                    // down on empty space reaches onStickerCleared from both places.
                    controller.setSelected(null);
                    this.selectedItem = null;
                    if (listener != null)
                        listener.onStickerCleared();
                }
            }
        }
        // Every event that was not returned early reaches the detector, including moves and ups.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        return controller.onTouchEvent(event);
    }

    public void draw(final Canvas canvas) {
        // The canvas is cleared to transparent first, so a disabled view leaves a fully
        // transparent canvas rather than stale pixels.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (!enabled)
            return;
        if (background != null)
            background.draw(canvas);
        if (surface != null)
            surface.draw(canvas);
        // Drawing order is the list order, so later items cover earlier ones. After that comes the
        // controller overlay.
        synchronized (this.items) {
            // Null and hidden entries are skipped, so an item can be hidden without being removed
            // from the list.
            if (this.items != null) {
                for (int i = 0; i < this.items.size(); i++) {
                    final StickerItem item = this.items.get(i);
                    if (item == null)
                        continue;
                    if (!item.visible)
                        continue;
                    item.draw(canvas);
                }
            }
        }
        if (controller != null)
            controller.draw(canvas);
    }

    public final void setSurfaceSize(int width, int height) {
        // Without a surface the size is dropped, not stored for later.
        if (surface != null) {
            surface.setWidth(width);
            surface.setHeight(height);
        }
    }

    public final Bitmap renderToBitmap() {
        if (controller != null) {
            if (controller.editing) {
                controller.editing = false;
            }
        }
        // The output size comes from the surface's output dimensions, and the canvas is scaled
        // from view size to output size. For example, width 540 with outputWidth 1080 gives scaleX
        // 2.0, so a sticker at x 100 lands at x 200.
        int suggestedMinimumWidth = surface.outputWidth;
        int suggestedMinimumHeight = surface.outputHeight;
        float scaleX = (float) suggestedMinimumWidth / surface.width;
        float scaleY = (float) suggestedMinimumHeight / surface.height;
        final Bitmap dstBitmap = Bitmap.createBitmap(suggestedMinimumWidth, suggestedMinimumHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(dstBitmap);
        canvas.scale(scaleX, scaleY);
        // This reuses draw, so a disabled view yields a transparent bitmap of the output size.
        draw(canvas);
        return dstBitmap;
    }

    /**
     * Writes each item as a PNG named "<prefix>_<i>.png" in sStickerDir, where i is the list
     * index, not the sticker id. Returns null when sz or sz_out is not positive or when there is
     * no list. Items whose resource or bitmap is missing, or whose file can't be written, are
     * skipped, and the indices of later files are unaffected by the skip.
     */
    public final List<StickerItem> saveStickers
            (String sStickerDir, String prefix, int sz, int sz_out, int scale) {
        if (controller != null) {
            if (controller.editing) {
                controller.editing = false;
            }
        }
        if (sz <= 0) {
            return null;
        }

        if (sz_out <= 0) {
            return null;
        }

        if (items == null) {
            return null;
        }

        List<StickerItem> resList = new ArrayList<StickerItem>();
        synchronized (items) {
            if (items.size() > 0) {
                StickerItem item = null;
                for (int i = 0; i < items.size(); i++) {
                    item = items.get(i);
                    if (item == null)
                        continue;
                    // createStickerRes builds a separate item that holds this sticker's own
                    // bitmap. A null result skips the index.
                    StickerItem single = item.createStickerRes(sz, scale);
                    if (single == null) {
                        Log.i("InstaSticker", "BMSingleStickerRes is null : " + i);
                        continue;
                    }
                    Bitmap bitmap = single.bitmap;
                    if (bitmap == null || bitmap.isRecycled()) {
                        Log.i("InstaSticker", "Bitmap is null : " + i);
                        continue;
                    }
                    // For example, directory "/d", prefix "s" and i 2 give "/d/s_2.png".
                    String sticker_path = sStickerDir + "/"
                            + String.format("%s_%d.png", prefix, i);
                    Log.i("InstaSticker", "Save BMSticker : " + sticker_path);
                    single.path = sticker_path;
                    // index holds the sticker id, while the file name uses the list position. The
                    // two can differ.
                    single.index = item.sticker.id;
                    FileOutputStream out = null;
                    byte[] field_bytes;
                    int field_size;
                    try {
                        // The PNG is encoded into memory first and then written in one call. The
                        // quality of 100 has no effect on lossless PNG.
                        ByteArrayOutputStream output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        field_bytes = output.toByteArray();
                        field_size = field_bytes.length;

                        out = new FileOutputStream(sticker_path);
                        out.write(field_bytes, 0, field_size);
                        out.close();
                        // Setting out to null after a successful close stops the finally block
                        // from closing it a second time.
                        out = null;
                        // Only a sticker whose file was written goes into the result.
                        resList.add(single);
                        output.close();
                    } catch (Exception e) {
                        // On any failure the item is left out of resList, and the loop goes on to
                        // the next index.
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // This runs whether or not the write succeeded. The returned items carry a
                        // path and id but no bitmap, and the per-sticker bitmap is recycled.
                        single.bitmap = null;
                        if (bitmap != null && !bitmap.isRecycled())
                            bitmap.recycle();
                    }
                }
            }
        }
        return resList;
    }

    public final void setListener(StickerListener l) {
        this.listener = l;
    }

    /**
     * Returns the view's own record, which removeSelected does not clear. It can differ from the
     * controller's selection.
     */
    public final StickerItem getSelectedItem() {
        return selectedItem;
    }

}
