package org.cynefen.slideshow.edit.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

/**
 * The frame editor's zoom view: the library's ImageViewTouch plus the image translation and a
 * callback whenever the user's zoom or pan changes the image matrix.
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public interface OnChangedListener {
        void onChanged();
    }

    private OnChangedListener changedListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        changedListener = listener;
    }

    /**
     * The image's offset in the view, read from the current display matrix. It changes with every
     * pan and zoom. getTransY works the same way.
     */
    public float getTransX() {
        return getValue(getImageViewMatrix(), Matrix.MTRANS_X);
    }

    public float getTransY() {
        return getValue(getImageViewMatrix(), Matrix.MTRANS_Y);
    }

    @Override
    protected void onImageMatrixChanged() {
        // super runs first, so the listener is called only after the library has handled the
        // change.
        super.onImageMatrixChanged();
        if (changedListener != null) {
            changedListener.onChanged();
        }
    }
}
