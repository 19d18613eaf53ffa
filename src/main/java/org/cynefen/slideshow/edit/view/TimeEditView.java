/*
 * Pairs a TimeSeekBar with an on/off Switch and reports changes to one
 * TimeEditViewChangedListener. Seek-bar drags arrive through onTimeChanged and are forwarded with
 * the switch's last state as userSubmit. Turning the switch on reports true at once, while turning
 * it off only records false.
 */
package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import org.videoplus.musicvideo.slideshowtemp.R;

public class TimeEditView extends FrameLayout implements TimeSeekBar.TimeSeekBarListener {

	TimeEditViewChangedListener listener = null;
	
	private TimeSeekBar seekBar = null;
	private boolean switchChecked = false;
	
	public TimeEditView(Context context) {
		super(context);
		
		initView();
	}
	
	public TimeEditView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		initView();
	}
	
	public TimeEditView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		
		initView();
	}
	
	public void setTimeEditViewChangedListener(TimeEditViewChangedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Forwards a time in milliseconds to the seek bar, which truncates it to a half-second step.
	 */
	public void setCurTimeMs(int timeMs) {
		if (seekBar != null) {
			seekBar.setCurSelectTime(timeMs);
		}
	}
	
	private void  initView() {
		
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_time_edit, this, true);
		
		seekBar = (TimeSeekBar) findViewById(R.id.timeSeekBar);
		seekBar.setOnTimeSeekBarChangeListener(this);
		
		Switch switchView = (Switch)findViewById(R.id.switch_btn);
		switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
				// The immediate true callback is sent only when the seek bar exists.
				if (arg1) {
					switchChecked = true;
					if (seekBar != null) {
						seekBar.getCurSelectTime();
						
						if (listener != null) {
							listener.onEditChanged(true);
						}
					}
				} else {
					switchChecked = false;
				}
			}
		});
	}
	
	public static interface TimeEditViewChangedListener {
		public void onEditChanged(boolean userSubmit);
	}

	/**
	 * TimeSeekBar calls this only during a user drag; userSubmit is whether the switch is
	 * currently on.
	 */
	@Override
	public void onTimeChanged() {
		
		if (listener != null) {
			listener.onEditChanged(switchChecked);
		}
	}
	
}
