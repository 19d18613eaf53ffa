/*
 * Clips an ImageView to a rounded rectangle before the image is drawn, with one corner radius read
 * from a dimension resource when the view is built. onLayout caches the width and height, and
 * onDraw builds the outline from those cached values, so the clip follows the most recent layout.
 */
package kada.negativeimage.InvertImage.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import kada.negativeimage.InvertImage.R;

/**
 * 设置圆角(四角)
 */
public class RoundImageView2 extends ImageView {

    /**
     * Radius in pixels, since getDimension converts the dimension resource for the current
     * display.
     */
    float cornerRadius;
    float viewWidth;
    float viewHeight;

    public RoundImageView2(final Context context) {
        this(context, null);
    }

    public RoundImageView2(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView2(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // API Level < 18 使用软件渲染以支持clipPath
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        Resources mResources = context.getResources();
        cornerRadius = mResources.getDimension(R.dimen.libui_imgview_corner2);
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Clipping is skipped unless both sides exceed the radius; before the first layout both
        // sizes are 0, so nothing is clipped.
        if(viewWidth > cornerRadius && viewHeight > cornerRadius) {
            Path path = new Path();
            path.moveTo(cornerRadius, 0);
            path.lineTo(viewWidth - cornerRadius, 0);
            // Each corner is a quadratic curve whose control point is the square corner; with
            // width 200 and radius 16 this one runs from (184,0) to (200,16).
            path.quadTo(viewWidth, 0, viewWidth, cornerRadius);
            path.lineTo(viewWidth, viewHeight - cornerRadius);
            path.quadTo(viewWidth, viewHeight,viewWidth - cornerRadius, viewHeight);
            path.lineTo(cornerRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

}
