/*
 * An animation that turns a view about its vertical centre line with a 3D camera, at a steady rate
 * and without end.
 */
package kada.negativeimage.InvertImage.anim;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public final class FlipAnimation extends Animation {
    int centerX;
    int centerY;
    Camera camera = new Camera();

    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The centre is kept in the view's own pixels and used by the translations below.
        centerX = (width / 2);
        centerY = (height / 2);
        setDuration(4500);
        setInterpolator(new LinearInterpolator());
        setRepeatCount(2);
        setRepeatCount(Animation.INFINITE);
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();

        camera.save();
        // The angle grows from 0 to 5 degrees over each 4.5-second cycle, then starts again from
        // 0.
        camera.rotateY(interpolatedTime * 5.0F);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the view
        // turn about its middle instead of its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
