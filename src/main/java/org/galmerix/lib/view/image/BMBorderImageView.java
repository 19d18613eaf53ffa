/*
 * Draws the image as ImageView does, then an optional overlay bitmap stretched over the whole
 * view, then an optional border on top of both. All look settings live in the flags and
 * borderPaint. The setters don't invalidate, so changes show at the next redraw.
 */
package org.galmerix.lib.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image that can draw a border (rounded when filleted, with a shadow or a glow) and an overlay
 * picture over itself, as list items do to mark the selected one.
 */
public class BMBorderImageView extends ImageView {
    /**
     * White with a 5 px stroke until the setters change it.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showBorder;
    private boolean fillet;
    private boolean overlay;
    private Bitmap overlayBitmap;

    public BMBorderImageView(Context context) {
        super(context);
        init();
    }

    public BMBorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(5.0F);
    }

    public void setShowBorder(boolean show) {
        this.showBorder = show;
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public void setBorderWidth(float width) {
        borderPaint.setStrokeWidth(width);
    }

    public void setFilletState(boolean fillet) {
        this.fillet = fillet;
    }

    public void setShadow(boolean enabled, int size) {
        if (enabled) {
            // On older Android versions hardware rendering draws paint shadows only on text, so
            // the view switches to a software layer; turning the shadow off keeps that layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            borderPaint.setShadowLayer(size, 0, 0, Color.BLACK);
        } else {
            borderPaint.clearShadowLayer();
        }
    }

    public void setGlow(boolean enabled, float radius) {
        // OUTER blurs radius pixels outside the stroke only; null removes the glow.
        borderPaint.setMaskFilter(enabled ? new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER) : null);
    }

    public void setOverlay(boolean enabled, Bitmap bitmap) {
        this.overlay = enabled;
        // Kept as given, and a recycled bitmap is skipped when drawing.
        this.overlayBitmap = bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overlay && overlayBitmap != null && !overlayBitmap.isRecycled()) {
            canvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
        if (showBorder) {
            // Inset by half the stroke so all of it falls inside the view: a 5 px stroke on 100 px
            // spans 2.5 to 97.5.
            float half = borderPaint.getStrokeWidth() / 2;
            RectF box = new RectF(half, half, getWidth() - half, getHeight() - half);
            // Filleted corners use a radius of an eighth of the width, which is 20 at 160 px.
            float corner = fillet ? getWidth() / 8.0F : 0;
            canvas.drawRoundRect(box, corner, corner, borderPaint);
        }
    }
}
