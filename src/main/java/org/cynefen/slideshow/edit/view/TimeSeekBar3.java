/*
 * Hosts a SeekBar and a TimeSeekBarBg ruler from one inflated layout and maps the seek bar's
 * progress to a time in half-second steps between minTime and maxTime. initView gives the ruler
 * the same range and the seek bar's left padding so ticks line up with thumb positions, and hides
 * the seek bar's own progress track. getCurSelectTime reads progress as seconds. setCurSelTime
 * (seconds) and setCurSelectTime (milliseconds) convert back to progress. The listener callbacks
 * keep the tracking flag set while a drag is in progress.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * 时间的拖动进度条控件
 * 
 */
public class TimeSeekBar3 extends FrameLayout implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * 上下文
	 */
	private Context context = null;

	/**
	 * 最大时间
	 */
	private int maxTime = 10;

	/**
	 * 最小时间
	 * 
	 */
	private int minTime = 0;

	/**
	 * 进度条
	 * 
	 */
	private SeekBar seekBar = null;

	TimeSeekBarBg seekBarBg;

	int padding = 0;

	int lineWidth = 3;

	int tickHeight = 12;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public TimeSeekBar3(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public TimeSeekBar3(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TimeSeekBar3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * 初始化函数
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		// 读取可视化图层
		LayoutInflater factory = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot true adds the container's children to this FrameLayout, so
		// the findViewById calls below search those children.
		factory.inflate(R.layout.view_time_seek_bar_container, this, true);

		this.context = context;

		// 获取控件
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBarBg = (org.cynefen.slideshow.edit.view.TimeSeekBarBg) findViewById(R.id.timeSeekBarBg);
		// Passes maxTime then minTime, matching the ruler's setRange(max, min) order, so its tick
		// count equals this seek bar's max.
		seekBarBg.setRange(maxTime, minTime);
		// The ruler insets itself by the seek bar's left padding, so tick 0 sits under the thumb
		// at progress 0.
		seekBarBg.setPadding(seekBar.getPaddingLeft());
		seekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Two progress units per second: with the defaults 10 and 0 the max is 20, and one unit is
		// half a second.
		seekBar.setMax((maxTime - minTime) * 2);
		// Starts at progress 4, which getCurSelectTime reads as 2.0 seconds.
		seekBar.setProgress(4);
		// 滑动条变化监听
		this.seekBar.setOnSeekBarChangeListener(this);

		// 设置确定响应事件
		findViewById(R.id.effect_ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
				}
			}
		});
		// Setting a click listener makes the root clickable, so touches on it are consumed here.
		findViewById(R.id.time_root).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 设置时间选择监听事件
	 * 
	 * @param listener
	 */
	public void setOnTimeSeekBarChangeListener(
			OnTimeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	private OnTimeSeekBarChangeListener listener;

	/**
	 * 拖动监听事件
	 * 
	 * 
	 */
	public static final class OnTimeSeekBarChangeListener {
	}

	/**
	 * 进度变化监听事件回调
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	/**
	 * 拖动开始
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// tracking stays true from the start of a drag until onStopTrackingTouch.
		this.tracking = true;
	}

	/**
	 * 拖动结束
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		this.tracking = false;
	}

	/**
	 * @return the curSelectTime
	 */
	public float getCurSelectTime() {
		// Progress is halved into seconds: progress 5 with minTime 0 gives 2.5.
		float time = minTime + (seekBar.getProgress() / 2.0f);

		// 起点显示为0.3秒
		if (time == 0) {
			// Only progress 0 with minTime 0 reaches this branch; it reports 0.3 seconds, matching
			// the "0.3" label the ruler draws at its first tick.
			time = 0.3f;
		}
		return time;
	}

	public void setCurSelTime(float curSelTime) {

		// Works in tenths of a second, then integer division by 5 snaps down to half-second steps;
		// the added 0.1 stops a value like 24.9999 from truncating to 24. Example: 2.7 gives 27.1,
		// cast 27, divided by 5 gives progress 5, which reads back as 2.5 s.
		int value = (int) (curSelTime * 10 - minTime * 10 + 0.1) / 5;
		this.seekBar.setProgress(value);
	}

	public void setCurSelectTime(int time) {
		// 设置时间
		if (time < 300) {
			// Anything under 300 ms goes to the first tick, which reads back as 0.3 s.
			this.seekBar.setProgress((int) 0);
		} else {
			// time / 100 is integer tenths, so 2549 ms gives 25, then 25.1 casts to 25, and 25 / 5
			// gives progress 5 (2.5 s).
			int value = (int) (time / 100 - minTime * 10 + 0.1) / 5;
			this.seekBar.setProgress(value);
		}
	}

	/**
	 * 是否正在拖动
	 */
	boolean tracking = false;

}
