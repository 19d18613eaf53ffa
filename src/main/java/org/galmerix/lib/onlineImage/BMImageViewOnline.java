/*
 * An ImageView that shows a bitmap obtained through OnlineImageLoader, either returned at once by
 * load or delivered later to the callback. Each path recycles the bitmap the view holds before
 * swapping in the new one. recycleBitmap is public so that callers can free the view's bitmap
 * themselves.
 */
package org.galmerix.lib.onlineImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BMImageViewOnline extends ImageView {
    Bitmap bitmap; // Khong cho de private
    private OnlineImageLoader loader = new OnlineImageLoader();

    public BMImageViewOnline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Detaches the bitmap from the view before recycling it, so the view never draws a recycled
     * bitmap.
     */
    public final void recycleBitmap() {
        super.setImageBitmap(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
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

    public interface OnlineImageCallback {

    }
}
