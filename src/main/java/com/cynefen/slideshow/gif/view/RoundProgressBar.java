/*
 * Draws a circular progress ring. setProgress stores the value and invalidates the view, and
 * onDraw paints a light grey full ring with a white arc over it whose sweep follows the value.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress (0 to 100).
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the width and the oval is inset by it; for example, width 100
        // gives stroke 10 and an oval from 10 to 90.
        float stroke = getWidth() / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The arc starts at -90 degrees, the top, and sweeps 3.6 degrees per point, so progress 25
        // gives a 90 degree arc.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
    }
}
