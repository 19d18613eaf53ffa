/*
 * Seek bar fixed at 0–100 that reports its position to one listener as a fraction. Whether the
 * stars are on, and whether the bar is at its end, are both read from that same position.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slider for the star sparkle: at 0 the stars are off, above it their strength follows the
 * slider (0 to 1).
 */
public class StarSwitchView extends SeekBar {

    public interface OnProgressChangeListener {
        void onProgressChanged(float progress);
    }

    private OnProgressChangeListener listener;

    public StarSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fixed at 100 so that progress / 100 spans 0 to 1; for example, 37 gives 0.37.
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Also fires for changes made in code, such as setDefaultProgress, because fromUser is
            // not checked.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onProgressChanged(progress / 100.0F);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setOnStarSwitchViewListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public void setDefaultProgress(float progress) {
        // Truncates the value: 0.555 gives 55, and 0.009 gives 0, which turns the stars off.
        setProgress((int) (progress * 100));
    }

    public boolean isStarOn() {
        return getProgress() > 0;
    }

    public boolean isNotFull() {
        return getProgress() < getMax();
    }
}
