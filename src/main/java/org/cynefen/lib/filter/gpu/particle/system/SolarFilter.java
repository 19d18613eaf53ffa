package org.cynefen.lib.filter.gpu.particle.system;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleEmitter;
import org.cynefen.lib.filter.gpu.particle.system.objects.SolarEmitter;
import org.cynefen.lib.filter.gpu.particle.system.programs.ShaderProgram;

/**
 * Draws 40 particles from a SolarEmitter, topping up with 8 more every 81 frames.
 */
public final class SolarFilter extends TimedFilter {
    private final ParticleEmitter emitter;
    private final int particleCount;
    private ShaderProgram program;

    public SolarFilter(Context context) {
        this(context, (byte) 0);
    }

    private SolarFilter(Context context, byte b) {
        super(context);
        this.particleCount = 40;
        this.emitter = new SolarEmitter();
    }

    @Override
    public final void setup() {
        super.setup();
        if (this.program != null) {
            return;
        }

        this.program = new ShaderProgram(this.textureId);
        if (this.startTime == -1) {
            this.startTime = System.nanoTime();
        }
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);
        // The emitter scales particle size by viewport width, so it must see every size change.
        this.emitter.setSize(width, height);
    }

    @Override
    public final void release() {
        super.release();
        if (this.program != null) {
            this.program.release();
        }
        this.program = null;
    }

    @Override
    protected final void drawFrame(float f) {
        if (this.program == null) {
            // Recreates the program here rather than calling setup(), so the start time is not
            // initialized on this path.
            this.program = new ShaderProgram(this.textureId);
            Log.i("SolarSystem", "onBlendParticle: program is null, why?");
        }

        if (this.firstFrame) {
            this.firstFrame = false;
            // The first frame fills the emitter's 40-slot ring in one burst.
            this.emitter.emit(this.particleCount, f);
        }

        this.frameCounter++;
        int frames = this.frameCounter;
        if (frames > 80) {
            this.frameCounter = 0;
            // particleCount / 5 is 8, overwriting the oldest slots in the ring.
            this.emitter.emit(this.particleCount / 5, f);
        }

        if (this.fixedTimeIndex >= 0) {
            f = ((float) this.fixedTimeMs) / 1000.0f;
        }

        this.program.use();
        this.program.setUniforms(this.matrix, f);
        this.emitter.bindAttributes(this.program.getAttributeLocations());
        this.emitter.draw();
        int[] locations = this.program.getAttributeLocations();
        // Seven matches the attribute count that bindAttributes enforces.
        for (int index = 0; index < 7; index++) {
            GLES20.glDisableVertexAttribArray(locations[index]);
        }
    }
}
