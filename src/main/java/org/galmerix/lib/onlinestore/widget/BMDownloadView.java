/*
 * Draws circular download progress: an opaque white ring inset 10dp from the view's edges, and a
 * half-transparent white pie wedge that grows clockwise from the top. setProgress stores a
 * percentage and asks for a redraw; DownloadDialog drives it.
 */
package org.galmerix.lib.onlinestore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.galmerix.lib.util.ScreenUtil;

public class BMDownloadView extends View {
    int progress = 0;
    private Paint paint = new Paint();
    private int padding;

    public BMDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        padding = ScreenUtil.dip2px(getContext(), 10.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // From 99 upward nothing is drawn, so the circle vanishes just before the download
        // completes.
        if (progress > 98) return;

        // The single Paint is shared by both shapes, so its style, alpha and stroke are reset on
        // every draw.
        paint.setStyle(Style.STROKE);
        paint.setAlpha(255);
        paint.setStrokeWidth(ScreenUtil.dip2px(getContext(), 5.0f));
        RectF bRect = new RectF(padding, padding, getWidth() - padding, getHeight() - padding);
        canvas.drawOval(bRect, paint);

        // The multiply comes before the divide, so small values still show: 1 gives 3 degrees, 25
        // gives 90 and 50 gives 180.
        int sweep = 360 * progress / 100;

        paint.setStyle(Style.FILL);
        paint.setAlpha(150);
        // Starting at -90 puts the wedge's edge at 12 o'clock, and useCenter true closes it
        // through the centre into a pie slice.
        canvas.drawArc(bRect, -90, sweep, true, paint);
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
