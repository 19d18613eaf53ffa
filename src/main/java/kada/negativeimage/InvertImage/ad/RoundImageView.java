/*
 * An ImageView that clips its drawing to a rectangle with rounded corners, taking the radius from
 * a dimension resource. onLayout stores the view's size and onDraw builds the clip path from it
 * before the image is drawn.
 */
package kada.negativeimage.InvertImage.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import kada.negativeimage.InvertImage.R;

public class RoundImageView extends ImageView {

    float width;
    float height;
    float cornerRadius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view
        // draws in software there.
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        cornerRadius = context.getResources().getDimension(R.dimen.libui_imgview_corner);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both sides must exceed the radius or no clip is set: with a radius of 8, a view 6 pixels
        // high draws square corners.
        if (width > cornerRadius && height > cornerRadius) {
            Path path = new Path();
            path.moveTo(cornerRadius, 0);
            path.lineTo(width - cornerRadius, 0);
            // Each corner is a quadratic curve whose control point is the corner itself; the top
            // right one runs from (width - r, 0) to (width, r).
            path.quadTo(width, 0, width, cornerRadius);
            path.lineTo(width, height - cornerRadius);
            path.quadTo(width, height, width - cornerRadius, height);
            path.lineTo(cornerRadius, height);
            path.quadTo(0, height, 0, height - cornerRadius);
            path.lineTo(0, cornerRadius);
            path.quadTo(0, 0, cornerRadius, 0);
            canvas.clipPath(path);
        }

        super.onDraw(canvas);
    }
}
