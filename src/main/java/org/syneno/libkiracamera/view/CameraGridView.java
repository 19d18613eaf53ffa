/*
 * Draws two vertical and two horizontal lines in half-transparent white, splitting the view into
 * nine equal parts.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Rule-of-thirds lines over the preview.
 */
public class CameraGridView extends View {
    private final Paint paint = new Paint();

    public CameraGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 255, 255));
        paint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // i = 1 and 2 put the lines at a third and at two thirds; on a 900 × 1200 view, that is x
        // = 300 and 600, and y = 400 and 800.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
