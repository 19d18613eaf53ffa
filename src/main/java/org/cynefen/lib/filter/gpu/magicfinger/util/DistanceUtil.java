/*
 * Squared Euclidean distance between (f, f1) and (f2, f3); (0,0) to (3,4) gives 25.
 */
package org.cynefen.lib.filter.gpu.magicfinger.util;

public final class DistanceUtil
{

    public DistanceUtil()
    {
    }

    public static float squaredDistance(float f, float f1, float f2, float f3)
    {
        float f4 = f - f2;
        return (f1 - f3) * (f1 - f3) + f4 * f4;
    }
}
