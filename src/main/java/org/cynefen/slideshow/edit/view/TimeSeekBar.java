/*
 * Wraps a SeekBar with a transparent track over a TimeSeekBarBg, and maps progress to seconds in
 * half-second steps. The bar has (max - min) * 2 = 20 steps, so progress p means min + p / 2
 * seconds, starting at progress 4 (2.0 s). TimeSeekBarListener.onTimeChanged fires only between
 * onStartTrackingTouch and onStopTrackingTouch. As a result, setProgress calls made while no drag
 * is in progress do not notify it.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import org.videoplus.musicvideo.slideshowtemp.R;

public class TimeSeekBar extends  FrameLayout implements SeekBar.OnSeekBarChangeListener {

	private Context context = null;
	
	private int max = 10;
	private int min = 0;
	
	private SeekBar seekBar = null;
	private TimeSeekBarListener listener = null;
	
	TimeSeekBarBg background;
	int startOffset = 0;
	int stepValue = 3;
	int textSize = 12;
	boolean tracking = false;
	
	public TimeSeekBar(Context context) {
		super(context);
		
		initView(context);
	}
	
	public TimeSeekBar(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		initView(context);
	}
	
	public TimeSeekBar(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		initView(context);
	}
	
	private void  initView(Context context) {
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_time_seek_bar, this, true);

		this.context = context;
		
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		background = (TimeSeekBarBg)findViewById(R.id.timeSeekBarBg);
		background.setRange(max, min);
		background.setPadding(seekBar.getPaddingLeft());
		
		seekBar.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
		seekBar.setMax((max - min) * 2);
		seekBar.setProgress(4);
		
		seekBar.setOnSeekBarChangeListener(this);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setOnTimeSeekBarChangeListener(TimeSeekBarListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (tracking == false) {
			return;
		}
		if (listener != null) {
			listener.onTimeChanged();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
	}
	
	/**
	 * Progress 0 is reported as 0.3 s instead of 0 (with min 0), so the smallest time returned is
	 * 0.3; progress 3 gives 1.5.
	 */
	public float getCurSelectTime() {
		
		float ret = seekBar.getProgress() / 2.0f + min ;
		
		if (ret == 0.0f) {
			return 0.3f;
		}

		return ret;
	}

	public void setCurSelTime(float vTime) {
		
		// Converts seconds to tenths, then to half-second steps, truncating. 2.5 gives 25.1, then
		// 25, then 5, and 1.7 gives 17.1, then 17, then 3 (1.5 s). The added 0.1 keeps a float
		// product just under a whole tenth from dropping a step.
		int curProgress = (int)(vTime * 10 - min * 10 + 0.1) / 5;
		seekBar.setProgress(curProgress);
	}
	
	public void setCurSelectTime(int timeMs) {
		
		// Times under 300 ms map to progress 0, which getCurSelectTime reports as 0.3 s.
		if (timeMs < 300) {
			
			seekBar.setProgress(0);
			return ;
		}
		// timeMs / 100 is integer division to tenths. 1500 ms gives 15.1, then 15, then 3 (1.5 s),
		// and 1999 ms also gives 3. Results above 20 are clamped by SeekBar to its max.
		int curProgress = (int)(timeMs / 100 - min * 10 + 0.1) / 5;
		seekBar.setProgress(curProgress);
	}
	
	public static interface TimeSeekBarListener {
		
		public void onTimeChanged();
		
	}
	
}
