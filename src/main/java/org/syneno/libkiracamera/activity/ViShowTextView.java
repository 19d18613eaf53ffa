/*
 * TextView that can never be hidden: setVisibility always applies VISIBLE and uses the requested
 * value only to choose its text.
 */
package org.syneno.libkiracamera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.syneno.libkiracamera.R;

@SuppressLint("AppCompatCustomView")
public class ViShowTextView extends TextView {
    public ViShowTextView(Context context) {
        super(context);
    }

    public ViShowTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ViShowTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(View.VISIBLE);
        // VISIBLE shows the recording string resource; GONE or INVISIBLE show a fixed hint
        // instead.
        if (visibility == View.VISIBLE){
            setText(getResources().getString(R.string.text_camera_videoing));
        }else {
            setText("Shooting or\nLong press to record");
        }
    }
}
