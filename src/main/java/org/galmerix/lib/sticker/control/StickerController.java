/*
 * Turns touch events into edits of the selected sticker's matrix and draws its editing frame. A
 * press within HIT of the mapped bottom-right corner starts scaling and turning about the centre,
 * and any other press moves the sticker. Corners are recomputed from the current matrix on each
 * query, so hit tests and the frame follow every edit.
 */
package org.galmerix.lib.sticker.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.galmerix.lib.sticker.model.StickerItem;

/**
 * Moves the selected sticker with one finger, scales and turns it by its corner handle, and draws
 * its frame with the handle (bottom right) and the delete button (top left) while editing.
 */
public class StickerController {
    /**
     * Half-width in pixels of the square hit box around a corner.
     */
    private static final int HIT = 40;
    private final Context context;
    private StickerItem selected;
    public boolean editing;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaling;
    private float lastX;
    private float lastY;

    public StickerController(Context context) {
        this.context = context;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    public Context getContext() {
        return context;
    }

    public StickerItem getSelected() {
        return selected;
    }

    public void setSelected(StickerItem selected) {
        this.selected = selected;
    }

    /**
     * Top-left, bottom-right and centre mapped into view coordinates, as x,y pairs at indexes 0, 2
     * and 4; callers must have checked that selected and its sticker are set.
     */
    private float[] corners() {
        float w = selected.sticker.getWidth();
        float h = selected.sticker.getHeight();
        float[] points = {0, 0, w, h, w / 2, h / 2};
        selected.sticker.matrix.mapPoints(points);
        return points;
    }

    /**
     * Each axis is checked on its own, so the hit area is a square: a corner at (100, 100) is hit
     * by a touch at (135, 60).
     */
    private boolean near(float[] points, int index, int x, int y) {
        return Math.abs(points[index] - x) <= HIT && Math.abs(points[index + 1] - y) <= HIT;
    }

    public boolean isOnHandle(int x, int y) {
        return selected != null && selected.sticker != null && editing && near(corners(), 2, x, y);
    }

    public boolean isOnButton(int x, int y) {
        return selected != null && selected.sticker != null && editing && near(corners(), 0, x, y);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (selected == null || selected.sticker == null || selected.sticker.isFixed()) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaling = isOnHandle((int) x, (int) y);
                break;
            case MotionEvent.ACTION_MOVE:
                Matrix matrix = selected.sticker.matrix;
                if (scaling) {
                    float[] points = corners();
                    float cx = points[4];
                    float cy = points[5];
                    // Scale is the ratio of the touch's distances from the centre: 100 px before
                    // and 150 px after gives 1.5 about the centre. A zero distance is skipped to
                    // avoid dividing by zero.
                    float before = (float) Math.hypot(lastX - cx, lastY - cy);
                    float after = (float) Math.hypot(x - cx, y - cy);
                    if (before > 0) {
                        matrix.postScale(after / before, after / before, cx, cy);
                    }
                    // Turn is the change of the touch's angle about the centre: moving from
                    // (cx+100, cy) to (cx, cy+100) is 90 degrees, clockwise on screen since y
                    // points down.
                    float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx));
                    matrix.postRotate(turn, cx, cy);
                } else {
                    matrix.postTranslate(x - lastX, y - lastY);
                }
                break;
            default:
                scaling = false;
                break;
        }
        // Updated on every event, DOWN included, so the first move measures from the press.
        lastX = x;
        lastY = y;
        return true;
    }

    public void draw(Canvas canvas) {
        if (!editing || selected == null || selected.sticker == null || !selected.visible) {
            return;
        }
        // mapRect gives the axis-aligned box around the mapped sticker, so after a turn the frame
        // encloses the sticker rather than tracing its edges.
        RectF bounds = new RectF(0, 0, selected.sticker.getWidth(), selected.sticker.getHeight());
        selected.sticker.matrix.mapRect(bounds);
        canvas.drawRect(bounds, paint);
        float[] points = corners();
        canvas.drawCircle(points[0], points[1], HIT / 2f, paint);
        canvas.drawCircle(points[2], points[3], HIT / 2f, paint);
    }
}
