/*
 * Draws a circular download progress indicator: an outlined circle with a semi-transparent pie
 * wedge that grows clockwise from the top and disappears once progress exceeds 99. setProgress
 * stores the value and invalidates the view so onDraw repaints.
 */
package org.syneno.libkiracamera.resource.onlinestore.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.galmerix.lib.util.ScreenUtil;

public class DownloadView extends View {

	private int progress = 0;
	private Paint paint = new Paint();
	private int padding;

	public DownloadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		padding = ScreenUtil.dip2px(getContext(), 10.0f);
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A progress of 100 or more draws nothing, so a finished download leaves the view blank.
		if (progress > 99)
			return;
		paint.setStyle(Style.STROKE);
		// Style and alpha are reset on each draw because the shared paint keeps the fill settings
		// from the previous frame.
		paint.setAlpha(255);
		paint.setStrokeWidth(ScreenUtil.dip2px(getContext(), 2.0f));
		// The circle spans a fixed box from 5 dp to 70 dp, whatever the view's measured size.
		RectF circle = new RectF(ScreenUtil.dip2px(getContext(), 5.0f), ScreenUtil.dip2px(getContext(), 5.0f), ScreenUtil.dip2px(getContext(), 70.0f),
				ScreenUtil.dip2px(getContext(), 70.0f));
		canvas.drawOval(circle, paint);

		// Uses integer arithmetic, so progress 25 gives a 90 degree sweep and 33 gives 118; the
		// arc starts at -90, which is the top of the circle.
		int sweep = progress * 360 / 100;
		paint.setStyle(Style.FILL);
		paint.setAlpha(150);
		canvas.drawArc(circle, -90, sweep, true, paint);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
