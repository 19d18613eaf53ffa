/*
 * Maps progress linearly onto a float range: 50 between 10 and 20 gives 15.
 */
package org.syneno.libkiracamera.util;

public final class Interpolation {

    public static float interpolate(int progress, float startValue, float endValue) {
        return startValue + (((endValue - startValue) * progress) / 100.0f);
    }
}
