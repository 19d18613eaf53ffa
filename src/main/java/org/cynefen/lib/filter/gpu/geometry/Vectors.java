/*
 * Two immutable holders of three floats each, one for a point and one for a rate of motion along
 * each axis, set only through their constructors.
 */
package org.cynefen.lib.filter.gpu.geometry;

public final class Vectors {

    public static final class Position {
        public final float x;
        public final float y;
        public final float z;

        public Position(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * It has the same layout as Position but is a separate type, so one can't be passed where the
     * other is expected.
     */
    public static final class Velocity {
        public final float x;
        public final float y;
        public final float z;

        public Velocity(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

}
