/*
 * Draws a sun-like particle effect: a SolarEmitter holds the particle ring and a ShaderProgram
 * renders it each time onTimeUpdate runs. onInit creates the program once and records the start
 * time if it is unset. setSize passes the viewport to the emitter so that new particles scale with
 * the width, and onDestroy releases the program. Each frame runs in a fixed order: use the
 * program, set frame uniforms, bind attributes, draw, then disable the seven attribute arrays.
 */
package org.cynefen.lib.filter.gpu.particle.system;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleEmitter;
import org.cynefen.lib.filter.gpu.particle.system.objects.SolarEmitter;
import org.cynefen.lib.filter.gpu.particle.ShaderProgram;

public final class SolarFilter extends TimedFilter {
    private final ParticleEmitter emitter;
    /**
     * Size of the first batch; later refills emit a fifth of it.
     */
    private final int particleCount;
    private ShaderProgram program;

    public SolarFilter(Context context) {
        this(context, (byte) 0);
    }

    private SolarFilter(Context context, byte b) {
        super(context);
        // 40 equals the emitter's ring capacity, so the first batch fills the ring and later
        // batches of 8 overwrite the oldest slots.
        this.particleCount = 40;
        this.emitter = new SolarEmitter();
    }

    @Override
    public final void onInit() {
        super.onInit();
        if (this.program != null) {
            return;
        }

        this.program = new ShaderProgram(this.context);
        if (this.startNanos == -1) {
            this.startNanos = System.nanoTime();
        }
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        this.emitter.setSize(width, height);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.program != null) {
            this.program.release();
        }
        this.program = null;
    }

    @Override
    protected final void onTimeUpdate(float f) {
        if (this.program == null) {
            // Recreates the program here rather than calling onInit(), so the start time is not
            // initialized on this path.
            this.program = new ShaderProgram(this.context);
            Log.i("SolarSystem", "onBlendParticle: program is null, why?");
        }

        if (this.firstFrame) {
            this.firstFrame = false;
            this.emitter.emit(this.particleCount, f);
        }

        this.frameCount++;
        int frames = this.frameCount;
        // frameCount climbs to 81 here, and that frame resets it and emits 40 / 5 = 8 particles,
        // so a refill of 8 follows every 81 frames.
        if (frames > 80) {
            this.frameCount = 0;
            this.emitter.emit(this.particleCount / 5, f);
        }

        // A non-negative fixedTime replaces the passed time with the elapsed difference divided by
        // 1000; for example, 2500 gives 2.5.
        if (this.fixedTime >= 0) {
            f = ((float) (this.currentTime - this.fixedTime)) / 1000.0f;
        }

        this.program.use();
        this.program.drawFrame(this.mvpMatrix, f);
        this.emitter.bindAttributes(this.program.getAttributeLocations());
        this.emitter.draw();
        // The bound of 7 matches the location count that bindAttributes requires.
        int[] locations = this.program.getAttributeLocations();
        for (int index = 0; index < 7; index++) {
            GLES20.glDisableVertexAttribArray(locations[index]);
        }
    }
}
