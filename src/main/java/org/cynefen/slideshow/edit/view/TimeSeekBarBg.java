/*
 * Draws the time ruler behind the seek bar: a thin rounded bar across the width inset by padding
 * on both sides, with one tick per half step of the range. Even ticks are tall and carry a
 * whole-second label above. Odd ticks are half as tall and carry a one-decimal label below. The
 * host must call setRange and setPadding so the tick count and inset match its seek bar. onMeasure
 * records the view size, which onDraw uses for all positions, and converts line width and tick
 * height from dp.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.galmerix.lib.util.ScreenUtil;

/**
 * 时间进度条控件内部显示的背景
 * 
 */
public class TimeSeekBarBg extends View {

	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 测量的宽
	 * 
	 */
	private int viewWidth = -1;

	/**
	 * 测量的高
	 */
	private int viewHeight = -1;

	/**
	 * 画笔
	 */
	private Paint paint = null;

	/**
	 * 最大进度
	 */
	private int maxProgress = 10;

	/**
	 * 最小进度
	 * 
	 */
	private int minProgress = 0;

	/**
	 * 间距，需要与SeekBar对齐
	 */
	int padding = 0;

	/**
	 * 线宽
	 */
	int lineWidth = 3;

	/**
	 * 刻度高度 此处代表长刻度的高度
	 */
	int tickHeight = 12;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TimeSeekBarBg(Context context) {
		super(context);
		initPaint(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public TimeSeekBarBg(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint(context);
	}

	/**
	 * 初始化画笔
	 * 
	 * @param context
	 */
	private void initPaint(Context context) {
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setColor(Color.RED);
		this.paint.setStrokeWidth(20);
		this.context = context;
	}

	/**
	 * The host passes the seek bar's left padding; onDraw insets the bar and the ticks by it at
	 * both ends.
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	/**
	 * onDraw draws (max - min) * 2 intervals, so the defaults 10 and 0 give 20 intervals and 21
	 * ticks.
	 */
	public final void setRange(int maxProgress, int minProgress) {
		this.maxProgress = maxProgress;
		this.minProgress = minProgress;
	}

	/**
	 * 设置测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Height falls back to 100 px unless the parent fixes it exactly; width is taken from the
		// spec size in every mode.
		int desiredHeight = 100;

		switch (specModeHeight) {
		case MeasureSpec.UNSPECIFIED:
			break;
		case MeasureSpec.AT_MOST:
			break;
		case MeasureSpec.EXACTLY:
			desiredHeight = heightSize;
			break;
		}

		// 如果值发生了改变
		if ((this.viewWidth != widthSize || this.viewHeight != desiredHeight)
				&& (widthSize > 0 && desiredHeight > 0)) {
			// 取测量值
			this.viewWidth = widthSize;
			this.viewHeight = desiredHeight;

			// The dp sizes are recomputed only when the measured size changes and both sides are
			// positive, so a zero-size pass keeps the previous values.
			this.lineWidth = ScreenUtil.dip2px(context, 2);
			this.tickHeight = ScreenUtil.dip2px(context, 12);
		}

		setMeasuredDimension(widthSize, desiredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint motto_paint = new Paint();
		motto_paint.setColor(0xff7f7f7f);
		motto_paint.setAntiAlias(true);
		// The base bar is lineWidth thick, centred vertically and inset by padding at each end.
		RectF motto_rect = new RectF(padding, (viewHeight - lineWidth) / 2,
				viewWidth - padding, (viewHeight - lineWidth) / 2 + lineWidth);
		canvas.drawRoundRect(motto_rect, lineWidth / 2, lineWidth / 2,
				motto_paint);
		// 创建进度条的长度
		int diff = (maxProgress - minProgress) * 2;// 获得相差的时长
		// Example: width 1000, padding 50 and diff 20 give 900 / 20 = 45 px between neighbouring
		// ticks.
		float unitSize = (viewWidth - 2 * padding) / (diff * 1.0f); // 单位长度
		// 绘制刻度和文字
		for (int i = 0; i < diff + 1; i++) {
			// 判断需要画小刻度还是大刻度
			int currentTickHeight = (i % 2 == 1) ? tickHeight / 2 : tickHeight;
			// Each tick is a lineWidth-wide rounded rectangle centred on x = padding + i *
			// unitSize and centred vertically. The loop runs i from 0 to diff inclusive, so the
			// last tick lands on the right inset.
			RectF rect = new RectF(padding + i * unitSize - lineWidth / 2,
					(viewHeight - currentTickHeight) / 2, padding + i
							* unitSize + lineWidth / 2,
					(viewHeight - currentTickHeight) / 2 + currentTickHeight);
			motto_paint.setColor(0xff7f7f7f);
			canvas.drawRoundRect(rect, lineWidth / 2, lineWidth / 2, motto_paint);

			// 绘制文字
			int textSize = 12;
			int textPadding = 18;
			// Without a context the text size and gap fall back to 12 and 18 px; whichever size is
			// chosen is doubled at setTextSize.
			if (context != null) {
				textSize = (int) ScreenUtil.dip2px(context, 4);
				textPadding = (int) ScreenUtil.dip2px(context, 6);
			}
			motto_paint.setColor(0xffffffff);

			motto_paint.setTextSize(textSize * 2);
			// 获取文字
			String time = "";
			// Labels count in tenths: i = 3 with minProgress 0 gives 15 / 10.0 = 1.5.
			time = String.format("%.1f", (minProgress * 10 + i * 5) / 10.0F);
			if (i % 2 == 0) {
				String smallText = "";
				// Even ticks fall on whole seconds, so integer division gives the number directly:
				// i = 4 gives 20 / 10 = 2.
				smallText = String.format("%d",
						(minProgress * 10 + i * 5) / 10);
				// The first tick is labelled 0.3, matching TimeSeekBar3.getCurSelectTime, which
				// reports 0.3 at progress 0.
				if (i == 0)
					smallText = "0.3";
				int smalltextLen = (int) motto_paint.measureText(smallText);
				// Whole-second labels are centred on the tick using the measured text width, with
				// the baseline two gaps above the tick's top.
				canvas.drawText(smallText,
						padding + i * unitSize - smalltextLen / 2,
						(viewHeight - currentTickHeight) / 2 - textPadding * 2,
						motto_paint);
			} else {
				// 绘制下面的文字
				int len = (int) motto_paint.measureText(time);
				// Half-second labels go below: the baseline sits under the long tick's bottom by
				// two gaps plus the doubled text size, so the glyphs clear the tick.
				canvas.drawText(time, padding + i * unitSize - len / 2,
						(viewHeight + tickHeight) / 2 + textPadding * 2
								+ textSize * 2, motto_paint);
			}

		}
	}
}
