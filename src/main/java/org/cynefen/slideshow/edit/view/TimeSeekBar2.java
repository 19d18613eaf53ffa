/*
 * A seek bar that draws its own half-second scale. The default progress track is made transparent,
 * onDraw paints a grey bar with tick marks and labels, and then AppCompatSeekBar draws the thumb
 * on top. onMeasure caches the view size and converts the bar and tick sizes from dp, and onDraw
 * reads those cached values. Progress runs from 0 to (max - min) * 2 = 20, so each step is 0.5 s.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import org.galmerix.lib.util.ScreenUtil;

public class TimeSeekBar2 extends  AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

	private Context context = null;
	private int viewWidth = -1;
	private int viewHeight = -1;
	
	private Paint paint = null;
	
	private int max = 10;
	private int min = 0;
	
	private TimeSeekBar2Listener listener = null;
	int paddingLeft = 0;
	int barThickness = 3;
	int tickHeight = 12;
	
	public TimeSeekBar2(Context context) {
		super(context);
		
		initView(context);
	}
	
	public TimeSeekBar2(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		initView(context);
	}

	
	private void  initView(Context context) {
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(20);
		
		this.context = context;
		
		setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		setMax((max - min) * 2);
		setProgress(4);

		setOnSeekBarChangeListener(this);

	}
	
	public void setOnTimeSeekBarChangeListener(TimeSeekBar2Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	
	/**
	 * Unlike TimeSeekBar, progress 0 gives 0 here rather than 0.3.
	 */
	public float getCurSelectTime() {
		
		float ret = getProgress() / 2.0f + min ;
		
		return ret;
	}

	/**
	 * Same truncating conversion as TimeSeekBar: 1.2 s gives 12.1, then 12, then 2, which is 1.0
	 * s.
	 */
	public void setCurSelTime(float vTime) {
		
		int curProgress = (int)(vTime * 10 - min * 10 + 0.1) / 5;
		setProgress(curProgress);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int mode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		
		mode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Without an exact height the bar is forced to 100 px; the width is taken as given in
		// every mode.
		if (mode != View.MeasureSpec.EXACTLY) {
			height = 100;
		}
		
		// Dp conversions are redone only when the size changes and both sides are positive. Until
		// the first such measure, viewWidth and viewHeight stay -1 and the bar sizes keep their
		// field defaults.
		if (viewWidth != width || viewHeight != height) {
			
			if (width > 0 && height > 0) {
				
				paddingLeft = this.getPaddingLeft();
				
				viewWidth = width;
				viewHeight = height;
				barThickness = ScreenUtil.dip2px(context, 2.0F);
				tickHeight = ScreenUtil.dip2px(context,12.0F);		
			}
		}
		
		setMeasuredDimension(width, height);
	}
	

	@Override
	public void onDraw(Canvas canvas) {

		Paint paintWhite = new Paint();
		paintWhite.setColor(0xFF7F7F7F);
		paintWhite.setAntiAlias(true); 
		
		// The bar is centred vertically and inset by the left padding on both ends.
		int top = (viewHeight - barThickness) / 2;
		int left = this.getPaddingLeft();
		RectF rect = new RectF(left, top, viewWidth - left, top + barThickness);
		canvas.drawRoundRect(rect,barThickness / 2,barThickness / 2, paintWhite);
		
		
		// There is one tick per step plus one at the end, 21 in all; a width of 1000 with padding
		// 50 gives a step length of 900 / 20 = 45 px.
		int steps = (max - min) * 2;
		float stepLen = (viewWidth - left * 2) / (steps * 1.0f);
		for (int i = 0;i < steps + 1 ;i++) {
			
			int tHeight = tickHeight;
			// Odd ticks mark half seconds and are drawn half as tall.
			if (i % 2 == 1) {
				tHeight /= 2;
			}
			
			int curTop = (viewHeight - tHeight) / 2;
			float pos = i * stepLen + left;
			RectF tick = new RectF(pos - barThickness / 2, curTop, pos + barThickness / 2, curTop + tHeight);
			paintWhite.setColor(0xFF7F7F7F);
			canvas.drawRoundRect(tick,barThickness / 2,barThickness / 2, paintWhite);

			int textMargin = 18;
			int textSize = 12;
			if (context != null) {
				textSize = ScreenUtil.dip2px(context, 4.0F);
				textMargin = ScreenUtil.dip2px(context, 6.0F);
			}
			
			paintWhite.setColor(Color.WHITE);
			// Text size and margin are doubled from 4 dp and 6 dp, so labels are 8 dp high and sit
			// 12 dp from the tick.
			paintWhite.setTextSize(textSize * 2);
			
			// Tick i stands for min + i * 0.5 seconds. Even ticks get a whole-number label above
			// the tick and odd ones a one-decimal label below it: i = 4 shows 2 and i = 3 shows
			// 1.5.
			String strValue = String.format("%.1f", (min * 10 + i * 5) / 10.0f);
			
			if (i % 2 == 0) {
				String strValueInt = String.format("%d", (min * 10 + i * 5) / 10);
				canvas.drawText(strValueInt, pos - (int)paintWhite.measureText(strValueInt) / 2, curTop - textMargin * 2, paintWhite);
			} else {
				canvas.drawText(strValue, pos - (int)paintWhite.measureText(strValue) / 2, (viewHeight + tickHeight) / 2 + textMargin * 2 + textSize * 2, paintWhite);
			}
		}

		// Called last so the thumb is drawn over the scale.
		super.onDraw(canvas);
	}
	
	public static interface TimeSeekBar2Listener {
		
	}
	
}
