/*
 * An image view whose height stays in proportion to its image's width. It can load its bitmap from
 * a URL through GifImageLoader or from a path through AssetBitmapLoader. Out-of-memory errors
 * while loading are caught, and recycleBitmap frees the current bitmap.
 */
package com.cynefen.slideshow.gif.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cynefen.slideshow.gif.GifImageLoader;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.cynefen.slideshow.view.MyImageView;

public class MaterialItemImageView extends MyImageView {
    public MaterialItemImageView(Context context) {
        this(context, null);
    }

    public MaterialItemImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialItemImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the drawable's aspect ratio at the measured width. Example: a 200×100
        // image in a view measured 300 wide gives a ratio of 0.5 and a height of 150.
        if (getDrawable() != null) {
            float ratio = (float) getDrawable().getIntrinsicHeight() / (float) getDrawable().getIntrinsicWidth();
            if (getMeasuredWidth() >= 0) {
                setMeasuredDimension(getMeasuredWidth(), (int) (ratio * getMeasuredWidth()));
            }
        }
    }

    public final void setImageBitmapFromUrl(final String urlPath) {
        final int defaultResId = -1;
        try {
            GifImageLoader.getInstance().loadImage(getContext(), urlPath, new GifImageLoader.Callback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    // The old drawable is cleared before the loaded bitmap is set.
                    MaterialItemImageView.this.setImageDrawable(null);
                    MaterialItemImageView.this.setImageBitmap(bitmap);
                }

                @Override
                public void onFailed() {
                    if (defaultResId != -1) {
                        MaterialItemImageView.this.setImageResource(defaultResId);
                    }
                }
            });
        } catch (OutOfMemoryError e) {
        }
    }

    public final void setImageBitmapFromSD(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Empty paths are ignored. Otherwise the old image is cleared first, so a load that
            // runs out of memory leaves the view blank rather than showing the previous image.
            setImageDrawable(null);
            try {
                setImageBitmap(AssetBitmapLoader.loadBitmap(url));
            } catch (OutOfMemoryError e) {

            }
        }
    }

    public final void recycleBitmap() {
        BitmapDrawable bitmapDrawable;
        Drawable drawable = getDrawable();
        // Only a BitmapDrawable's bitmap is recycled; other drawables are left alone. The view
        // still holds the drawable afterwards, so this should run only when the view will not draw
        // again.
        if (!(drawable == null || !(drawable instanceof BitmapDrawable) || (bitmapDrawable = (BitmapDrawable) drawable) == null)) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (!(bitmap == null || bitmap.isRecycled())) {
                bitmap.recycle();
            }
        }
        System.gc();
    }
}
