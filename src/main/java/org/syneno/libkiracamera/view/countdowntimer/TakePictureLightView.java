/*
 * Flashes a white view by fading it from opaque to clear over 300 ms, then hides it when the fade
 * ends.
 */
package org.syneno.libkiracamera.view.countdowntimer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * The white shutter flash shown when a picture is taken.
 */
public class TakePictureLightView extends View {

    public TakePictureLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public void startLight() {
        AlphaAnimation fade = new AlphaAnimation(1.0F, 0.0F);
        fade.setDuration(300L);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fill-after, the animation snaps back to full opacity when it finishes;
                // hiding the view keeps the white from coming back.
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(fade);
    }
}
