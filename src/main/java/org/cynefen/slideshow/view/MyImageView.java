/*
 * An AppCompatImageView that additionally stores a name and a location string through two setters,
 * and overrides onDraw to run the standard image drawing inside handlers for both Exception and
 * Throwable, so whatever goes wrong while drawing ends the frame quietly instead of propagating
 * out of the view's draw pass.
 */
package org.cynefen.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class MyImageView extends AppCompatImageView {

    private String name;
    private String location;


    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing failures are swallowed so the view does not crash the app
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            getContext();
        } catch (Throwable e) {
            getContext();
        }
    }


}
