/*
 * ImageView that wraps any bitmap set through setImageBitmap in a RoundedBitmapDrawable. The
 * corner radius comes from the cornerRadius attribute, which defaults to 0, or from
 * setCornerRadius.
 */
package com.cynefen.slideshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import org.videoplus.musicvideo.slideshowtemp.R;

public class RoundedCornerImageView extends AppCompatImageView {
    private float cornerRadius;

    public RoundedCornerImageView(Context context) {
        this(context,null);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerImageView, defStyleAttr, 0);
        cornerRadius = a.getDimension(R.styleable.RoundedCornerImageView_cornerRadius, 0);

        // The TypedArray is returned to the pool once the radius is read.
        a.recycle();
    }

    /**
     * Only bitmaps set after this call get the new radius. The current drawable keeps its radius,
     * and postInvalidate just redraws.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        drawable.setCornerRadius(cornerRadius);
        setImageDrawable(drawable);
    }
}
