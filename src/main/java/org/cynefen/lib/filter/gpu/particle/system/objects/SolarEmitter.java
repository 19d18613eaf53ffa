/*
 * Fills the emitter ring with sun particles: emit draws fresh random values into the instance
 * fields, and commit then calls writeParticle to copy them into the next 8-float slot.
 * attributeSizes maps those 8 floats onto seven attributes, with the two variant flags sharing one
 * 2-component attribute.
 */
package org.cynefen.lib.filter.gpu.particle.system.objects;

import java.util.Random;

public final class SolarEmitter extends ParticleEmitter {
    private final Random random = new Random();
    private int[] variants = new int[2];
    private float size;
    private float time;
    private float speed;
    private float azimuth;
    private float elevation;
    private float drift;

    // Layout per particle: speed, size, azimuth, elevation, time, variant x, variant y, drift
    @Override
    protected final void writeParticle(int index) {
        this.data[index] = this.speed;
        this.data[index + 1] = this.size;
        this.data[index + 2] = this.azimuth;
        this.data[index + 3] = this.elevation;
        this.data[index + 4] = this.time;
        this.data[index + 5] = (float) this.variants[0];
        this.data[index + 6] = (float) this.variants[1];
        this.data[index + 7] = this.drift;
    }

    @Override
    public final void emit(int count, float time) {
        int total = count;
        for (int n = 0; n < total; n++) {
            // The size lies in 12.5..27.5 and is scaled by width / 600; for example, a width of
            // 1200 gives 25..55. Before setSize the width is 0, so the size is 0.
            this.size = ((15.0f * (this.random.nextFloat() - 0.5f)) + 20.0f);
            this.size = (this.size * ((float) this.viewportWidth)) / 600.0f;
            this.time = time;
            // The final speed lies in 0.8..2.0.
            this.speed = ((this.random.nextFloat() - 0.5f) * 6.0f) / 5.0f;
            this.speed += 1.4f;
            // Azimuth is a whole degree in 0..359 and elevation a whole degree in -10..9, both
            // converted to radians.
            this.azimuth = (float) (((((double) this.random.nextInt(360)) * 3.141592653589793d) / 180.0d));
            this.elevation = (float) (((((double) (this.random.nextInt(20) - 10)) * 3.141592653589793d) / 180.0d));
            this.variants[0] = this.random.nextInt(2);
            this.variants[1] = this.random.nextInt(2);
            // Drift lies in [-8, 2).
            this.drift = ((this.random.nextFloat() - 0.8f) * 10.0f);
            commit();
        }
    }

    @Override
    protected final int[] attributeSizes() {
        return new int[]{1, 1, 1, 1, 1, 2, 1};
    }
}
