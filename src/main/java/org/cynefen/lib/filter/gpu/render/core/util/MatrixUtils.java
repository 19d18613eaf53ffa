package org.cynefen.lib.filter.gpu.render.core.util;

import android.opengl.Matrix;

/**
 * Matrix helpers for the particle and effect filters.
 */
public final class MatrixUtils {

    /**
     * A 45 degree perspective for the given width / height, seeing from 1 to 10 units, so a
     * camera moved 5 units back sees the plane z = 0.
     */
    public static void setPerspective(float[] matrix, float aspect) {
        // Near plane 1 and far plane 10 keep a camera 5 units back inside the visible depth range.
        Matrix.perspectiveM(matrix, 0, 45.0f, aspect, 1.0f, 10.0f);
    }
}
