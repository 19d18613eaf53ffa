/*
 * Centred white text on a half-transparent black background; tapping it removes it from its
 * parent.
 */
package org.syneno.libkiracamera.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.syneno.libkiracamera.R;

/**
 * First-launch hint that a swipe on the preview changes the filter; a tap dismisses it.
 */
public class FilterNextHintView extends TextView {

    public FilterNextHintView(Context context) {
        super(context);
        setText(R.string.filter_next_hint);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(125, 0, 0, 0));
        setGravity(Gravity.CENTER);
        setOnClickListener(new OnClickListener() {
            // Casts the parent to ViewGroup, so the view must be inside one when tapped; once
            // removed, it stays off screen until it is added again.
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(FilterNextHintView.this);
            }
        });
    }
}
