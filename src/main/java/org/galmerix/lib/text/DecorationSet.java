/*
 * Holds a list of drawable decorations placed around a TextItem's text, lays each one out from the
 * text's measured bounds and paint, and draws them at an offset the caller gives. Callers add
 * decorations through addDecoration, then call updateBounds so each decoration recomputes its
 * destRect and the set's bounds becomes the union of those rects. A decoration is painted only
 * when its destRect exists and the text is non-empty. setAlpha changes the shared Paint and every
 * drawable together, and clear recycles each drawable before emptying the list.
 */
package org.galmerix.lib.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.util.ScreenUtil;

public final class DecorationSet {
    private TextItem textState;
    public Paint paint;
    /**
     * Union of the decorations' destRects in whole pixels, as last computed by updateBounds.
     */
    Rect bounds;


    /**
     * Draw order follows insertion order, so later entries paint over earlier ones.
     */
    public List<Decoration> decorations;

    public DecorationSet(TextItem textState) {
        this.textState = textState;
        this.paint = new Paint();
        this.bounds = new Rect();
        decorations = new ArrayList<>();
    }

    /**
     * Each decoration is updated before it is merged, so its destRect reflects the current text.
     * An accumulator still equal to 0 takes the decoration's edge, then the smallest left/top and
     * largest right/bottom are kept; for example rects (10,5,40,20) and (2,8,30,50) give bounds
     * (2,5,40,50). If an exception stops the loop, bounds is still set from what was gathered so
     * far.
     */
    public final void updateBounds() {
        if (decorations != null) {
            float l = 0, r = 0, t = 0, b = 0;

            try {
                for (Decoration d : decorations) {
                    d.update();

                    if (l == 0) l = d.getDestRect().left;
                    if (r == 0) r = d.getDestRect().right;
                    if (t == 0) t = d.getDestRect().top;
                    if (b == 0) b = d.getDestRect().bottom;

                    if (l > d.getDestRect().left) l = d.getDestRect().left;
                    if (r < d.getDestRect().right) r = d.getDestRect().right;
                    if (t > d.getDestRect().top) t = d.getDestRect().top;
                    if (b < d.getDestRect().bottom) b = d.getDestRect().bottom;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The int casts truncate fractional edges toward zero.
            bounds.set((int) l, (int) t, (int) r, (int) b);
        }
    }

    /**
     * Every decoration gets the same offset; an exception from one stops the rest from drawing and
     * is only printed.
     */
    public final void draw(Canvas canvas, int offsetX, int offsetY) {
        if (decorations != null) {
            try {
                for (Decoration d : decorations) {
                    d.draw(canvas, offsetX, offsetY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null arguments are skipped; the others are appended in the fixed order rect, leading,
     * drawable, which is also their paint order.
     */
    public final void addDecoration(RectDecoration rectDecoration, LeadingDecoration leadingDecoration,
                                    DrawableDecoration drawableDecoration) {
        if (rectDecoration != null)
            decorations.add(rectDecoration);
        if (leadingDecoration != null)
            decorations.add(leadingDecoration);
        if (drawableDecoration != null)
            decorations.add(drawableDecoration);
    }

    /**
     * Recycling frees each drawable and any bitmap behind it, so removed decorations must not be
     * drawn again; updateBounds on the empty list then resets bounds to (0,0,0,0).
     */
    public final void clear() {
        if (decorations != null) {
            for (Decoration d : decorations) {
                d.recycle();
            }
        }

        decorations.clear();
        updateBounds();
    }

    public final void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        for (Decoration d : decorations) {
            d.setAlpha(alpha);
        }
    }

    /**
     * Subclasses fill destRect in update() from textState and sourceRect; draw and setAlpha rely
     * only on drawable and destRect.
     */
    public static abstract class Decoration {
        protected TextItem textState;
        protected Drawable drawable;
        protected RectF sourceRect, destRect; //Зона источника из исходного изображения

        protected int cropLeft, cropTop, cropRight, cropBottom, imageWidth, imageHeight; //обрезка

        public Decoration() {
        }


        public final void draw(Canvas canvas, int offsetX, int offsetY) {
            // Empty text paints nothing, so a layout computed for empty text still affects bounds
            // but never shows.
            if (canvas != null && drawable != null && destRect != null && textState.text.length() != 0) {
                // destRect is relative to the text; the offset moves it into canvas coordinates.
                drawable.setBounds(
                        offsetX + (int) destRect.left,
                        offsetY + (int) destRect.top,
                        offsetX + (int) destRect.right,
                        offsetY + (int) destRect.bottom);
                drawable.draw(canvas);
            }
        }

        public final RectF getDestRect() {
            return destRect;
        }

        public abstract void update();

        /**
         * Recycling a BitmapDrawable's bitmap makes it unusable for anything else that shares that
         * bitmap.
         */
        public final void recycle() {
            drawable.setCallback(null);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
            drawable = null;
        }

        public final void setAlpha(int alpha) {
            if (drawable != null)
                drawable.setAlpha(alpha);
        }
    }

    public static final class ScaledDecoration extends Decoration {

        public ScaledDecoration() {
            super();
        }

        /**
         * Scales the image so it matches the text's longer side while keeping its aspect ratio,
         * then maps the crop insets into that scale. Example: image 200x100 (aspect 2), text
         * 300x80, crops left 10, top 5, right 20, bottom 10: w=300, h=150, left=15, top=7.5,
         * right=190*1.5=285, bottom=95*1.5=142.5.
         */
        public final void update() {
            if (textState.text.length() != 0) {
                int textW = textState.bounds.width();
                int textH = textState.bounds.height();
                // With imageHeight 0 the float division yields infinity or NaN instead of
                // throwing.
                float imageAspect = (float) imageWidth * 1f / (float) imageHeight * 1f;

                float w,h;
                // When the text is taller than it is wide, the height is fixed and the width
                // follows from the aspect; otherwise the width is fixed.
                if (textW < textH) {
                    //высота стала максимальной
                    h = textH * 1f  ;
                    //Ширина в зависимости от высоты
                    w = h * imageAspect;
                } else {
                    w = textW  ;
                    h = (w * 1f / imageAspect) * 1f;
                }

                float left = (cropLeft * w * 1f/ imageWidth * 1f );
                float top = (cropTop * h * 1f / imageHeight * 1f) ;
                float right = ((imageWidth - cropRight + cropLeft) * w * 1f / imageWidth * 1f );
                float bottom = ((imageHeight - cropBottom  + cropTop) * h * 1f / imageHeight * 1f);


                sourceRect = new RectF(left,top,
                        right,bottom);

                // Continuing the example: w=-15+285+300=570, h=-7.5+142.5+150=285, so destRect
                // becomes (15, 7.5, 585, 292.5).
                w = -sourceRect.left + sourceRect.right + w;
                h = -sourceRect.top + sourceRect.bottom + h;

                destRect.set(sourceRect.left, sourceRect.top, sourceRect.left + w, sourceRect.top +
                        h);
            }
        }
    }

    public static final class RectDecoration extends Decoration {

        /**
         * sourceRect is given in dp and converted to pixels once; left/top place the box origin
         * and the right-left and bottom-top spans are added to the text size as padding.
         */
        public RectDecoration(TextItem textState, Drawable drawable, Rect sourceRect) {
            this.textState = textState;
            this.drawable = drawable;
            this.sourceRect = new RectF(ScreenUtil.dip2px(this.textState.context, sourceRect.left),
                    ScreenUtil.dip2px(this.textState.context, sourceRect.top),
                    ScreenUtil.dip2px(this.textState.context, sourceRect.right),
                    ScreenUtil.dip2px(this.textState.context, sourceRect.bottom));
            this.destRect = new RectF();
        }

        public final void update() {
            if (textState.text.length() != 0) {
                // Example: source (-5,-5,5,5) px and text 100x40 give w=110, h=50 and destRect
                // (-5,-5,105,45).
                float w = -sourceRect.left + sourceRect.right + textState.bounds.width();
                float h = -sourceRect.top + sourceRect.bottom + textState.bounds.height();
                destRect.set(sourceRect.left, sourceRect.top, sourceRect.left + w, sourceRect.top +
                        h);
            } else {
                // For empty text a fixed box 30dp high and half that wide is anchored at the
                // origin.
                int w = ScreenUtil.dip2px(this.textState.context, 30f);
                int h = w;
                destRect.set(0, 0, w / 2, h);
            }
        }
    }

    public static final class LeadingDecoration extends Decoration {

        /**
         * Only left is converted from dp; top, right and bottom stay as text-size multipliers and
         * a ratio, as update() reads them.
         */
        public LeadingDecoration(TextItem textState, Drawable drawable, RectF sourceRect) {
            this.textState = textState;
            this.drawable = drawable;
            this.sourceRect = new RectF(ScreenUtil.dip2px(this.textState.context, sourceRect.left), sourceRect.top,
                    sourceRect.right, sourceRect.bottom);
            this.destRect = new RectF();
        }

        public final void update() {
            Rect tr = new Rect();
            textState.paint.getTextBounds(textState.text, 0, textState.text.length(), tr);
            // getTextBounds reports top as a negative offset above the baseline, so negating it
            // gives the baseline's y inside the text box.
            int baseline = -tr.top;

            // The box ends at sourceRect.left and extends leftward by h, with height w. Example:
            // textSize 40, source (20, -0.5, 1, 0.5), baseline 30: top=-20, w=40, h=20, destRect
            // (0,10,20,50).
            float top = sourceRect.top * textState.paint.getTextSize();
            float w = sourceRect.right * textState.paint.getTextSize();
            float h = w * sourceRect.bottom;


            destRect.set((int) (sourceRect.left - h),
                    (int) top + baseline,
                    (int) sourceRect.left,
                    baseline + (int) (top + w));
        }
    }

    public static final class DrawableDecoration extends Decoration {

        public DrawableDecoration(TextItem textState, Drawable drawable, RectF sourceRect) {
            this.textState = textState;
            this.drawable = drawable;
            this.sourceRect = new RectF(ScreenUtil.dip2px(this.textState.context, sourceRect.left), sourceRect.top,
                    sourceRect.right, sourceRect.bottom);
            this.destRect = new RectF();
        }

        public final void update() {
            Rect tr = new Rect();
            textState.paint.getTextBounds(textState.text, 0, textState.text.length(), tr);
            int baseline = -tr.top;

            // Same sizing as LeadingDecoration, but the box starts after the text. Example:
            // textSize 40, text width 100, source (10, -0.5, 1, 0.5), baseline 30: h=20, top=-20,
            // then l=110, destRect (110,10,130,50).
            float l = sourceRect.right * textState.paint.getTextSize();
            float h = l * sourceRect.bottom;
            float top = sourceRect.top * textState.paint.getTextSize();
            // l is reused: it first fed h, and from here on it is the x just past the text plus
            // the left gap.
            l = sourceRect.left + textState.bounds.width();

            destRect.set(
                    (int) l,
                    (int) top + baseline,
                    (int) (l + h),
                    baseline + (int) (top + sourceRect.right * textState.paint.getTextSize()));
        }
    }
}
