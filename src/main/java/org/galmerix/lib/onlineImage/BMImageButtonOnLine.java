/*
 * An ImageButton that shows an image fetched through OnlineImageLoader and owns the bitmap it
 * displays. It recycles the previous bitmap before showing a new one. A non-null value returned
 * directly by load is shown at once, and the callback replaces the image again whenever it fires.
 */
package org.galmerix.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class BMImageButtonOnLine extends ImageButton {
    private Bitmap bitmap;
    private OnlineImageLoader loader = new OnlineImageLoader();

    public BMImageButtonOnLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmapFromUrl(String imgURL) {
        Bitmap cacheBmp = loader.load(getContext(), imgURL, new OnlineImageLoader.Callback() {
            @Override
            public void onLoaded(Bitmap cacheBmp) {
                recycleBitmap();
                bitmap = cacheBmp;
                setImageBitmap(bitmap);
            }
        });

        if (cacheBmp != null) {
            recycleBitmap();
            bitmap = cacheBmp;
            setImageBitmap(bitmap);
        }
    }

    /**
     * Clears the drawable before recycling, so the button never draws a recycled bitmap. Only the
     * bitmap this button stored is recycled.
     */
    private void recycleBitmap() {
        super.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
