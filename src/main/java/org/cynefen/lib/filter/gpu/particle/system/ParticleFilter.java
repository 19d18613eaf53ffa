/*
 * Renders textured particles on top of the input, with hard-coded presets chosen by particleType
 * that set the emitter's origin, direction, spread, size, color and jitter. The inherited onDraw
 * draws the input, switches to additive blending and calls onTimeUpdate with the time in seconds.
 * onTimeUpdate emits an opening burst and then periodic batches into a fixed-size buffer, and
 * draws them with the perspective matrix set on resize. onInit builds the buffer, shader
 * attributes, texture and spawner. onDestroy frees the texture and attributes, and onTimeUpdate
 * rebuilds them lazily.
 */
package org.cynefen.lib.filter.gpu.particle.system;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.magicfinger.util.TextureLoader;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Position;
import org.cynefen.lib.filter.gpu.geometry.Vectors.Velocity;
import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleBuffer;
import org.cynefen.lib.filter.gpu.particle.system.objects.ParticleSpawner;
import org.cynefen.lib.filter.gpu.particle.VertexAttributes;

/**
 * Draws textured particles emitted over time on top of the input.
 */
public final class ParticleFilter extends TimedFilter {
    private VertexAttributes attributes;
    private ParticleBuffer particles;
    private ParticleSpawner spawner;
    private int textureId = -1;

    /**
     * Preset selector: types 1, 2, 3, 4 and 6 tune the settings, while 5 and any other value keep
     * the defaults.
     */
    private int particleType = 0;
    private int textureResId = 0;
    private Position origin = new Position(0f, 0f, 0f);
    private Velocity direction = new Velocity(0f, 0.5f, 0f);
    private int color = Color.rgb(255, 50, 5);
    private float angleSpread = 360f;
    private float speedSpread = 2f;
    private float baseSize = 160;
    private float positionJitterX = 0f;
    private float positionJitterY = 0f;
    private float positionJitterZ = 0f;
    private float colorJitterR = 255f;
    private float colorJitterG = 255f;
    private float colorJitterB = 255f;
    private float sizeJitter = 50f;
    private boolean scaled = false;

    /**
     * Size and speed multiplier; 1 leaves the presets unchanged.
     */
    public float scale = 1f;

    public ParticleFilter(final Context context, int particleType, int textureResId) {
        super(context);
        this.particleType = particleType;
        this.textureResId = textureResId;
        this.scaled = false;
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Create the particle buffer
        int numParticles = 6;
        // Types 1 and 6 get a 20-particle buffer and the others 6; the buffer is made only once,
        // so its size follows the type at the first init.
        if (particleType == 1 || particleType == 6) {
            numParticles = 20;
        }
        if (particles == null) {
            particles = new ParticleBuffer(numParticles);
            // The timer starts with the buffer, so elapsed time counts from the first setup.
            startNanos = System.nanoTime();
        }
        if (startNanos == -1) {
            startNanos = System.nanoTime();
        }
        final int particleType = this.particleType;
        // The local copy equals the field, so setup runs only when attributes is null: at the
        // first init and after onDestroy released it.
        if (attributes == null || particleType != this.particleType) {
            this.particleType = particleType;

            // Defaults are reset before each preset, but color is not, so types 1, 5, 6 and
            // unknown types keep the current value, initially rgb(255, 50, 5).
            origin = new Position(0f, 0f, 0f);
            direction = new Velocity(0f, 0.5f, 0f);
            angleSpread = 360f;
            speedSpread = 2f;
            baseSize = 160f;
            sizeJitter = 50f;
            scaled = false;

            if (attributes != null) {
                attributes.release();
                attributes = null;
            }

            colorJitterR = 255f;
            colorJitterG = 255f;
            colorJitterB = 255f;
            positionJitterX = 2f;
            positionJitterY = 2f;
            positionJitterZ = 2f;

            // Type 1: small particles start at y 2 and move toward negative y in a 5-degree cone,
            // scattered sideways by 3.
            if (particleType == 1) {
                baseSize = 35f;
                sizeJitter = 15f;

                positionJitterX = 3f;
                positionJitterY = 0f;
                positionJitterZ = 0f;

                attributes = VertexAttributes.create();

                origin = new Position(0f, 2f, 0f);
                direction = new Velocity(0f, -0.5f, 0f);
                angleSpread = 5;

            } else if (particleType == 2) {
                // Type 2 mirrors type 1 from y -2 moving toward positive y, with a darker red that
                // varies only in its red channel.
                positionJitterX = 3f;
                positionJitterY = 0f;
                positionJitterZ = 0f;

                attributes = VertexAttributes.create();

                origin = new Position(0f, -2f, 0f);
                direction = new Velocity(0f, 0.5f, 0f);
                angleSpread = 5;
                color = Color.rgb(220, 20, 5);
                colorJitterR = 30;
                colorJitterG = 0;
                colorJitterB = 0;

            } else if (particleType == 3) {
                // Type 3 starts at x -2 and moves toward positive x, scattered vertically by 1, in
                // the same red as type 2.
                positionJitterX = 0f;
                positionJitterY = 1f;
                positionJitterZ = 0f;

                attributes = VertexAttributes.create();

                origin = new Position(-2f, 1.5f, 0f);
                direction = new Velocity(0.5f, 0f, 0f);
                angleSpread = 5;
                color = Color.rgb(220, 20, 5);
                colorJitterR = 30;
                colorJitterG = 0;
                colorJitterB = 0;

            } else if (particleType == 4) {
                // Type 4 starts at (2.1, 2.1) and drifts toward negative x and slightly down, with
                // no angle spread and a blue whose green and blue channels vary.
                attributes = VertexAttributes.create();

                origin = new Position(2.1f, 2.1f, 0f);
                direction = new Velocity(-0.5f, -0.08f, 0f);
                angleSpread = 0;
                color = Color.rgb(0, 50, 180);
                colorJitterR = 0;
                colorJitterG = 80;
                colorJitterB = 140;

            } else if (particleType == 5) {
                attributes = VertexAttributes.create();
            } else if (particleType == 6) {
                // Type 6 uses the small sizes of type 1 with a slower speed spread of 0.6, emitted
                // from the default origin.
                baseSize = 35f;
                sizeJitter = 15f;
                speedSpread = 0.6f;

                attributes = VertexAttributes.create();
            } else {
                attributes = VertexAttributes.create();
            }

            // The texture is loaded on each setup; onDestroy deletes it.
            textureId = TextureLoader.loadTexture(context, textureResId);
            // Scale is applied once per setup. For example, scale 0.5 turns baseSize 160 into 80. Set scale
            // before the first onInit.
            if (!scaled) {
                scaled = true;
                baseSize *= scale;
                speedSpread *= scale;
                sizeJitter *= scale;
            }
            updateSpawner();
        }
    }

    /**
     * Creates the spawner on the first call and later copies the current settings into it; jitter
     * is sent in both cases.
     */
    private void updateSpawner() {
        if (spawner == null) {
            spawner = new ParticleSpawner(origin, direction, color, angleSpread, speedSpread, baseSize);
        } else {
            spawner.baseSize = baseSize;
            spawner.origin = origin;
            spawner.direction = direction;
            spawner.color = color;
            spawner.angleSpread = angleSpread;
            spawner.speedSpread = speedSpread;
        }
        spawner.sizeJitter = sizeJitter;
        spawner.setPositionJitter(positionJitterX, positionJitterY, positionJitterZ);
        spawner.setColorJitter(colorJitterR, colorJitterG, colorJitterB);
        spawner.sizeJitter = sizeJitter;
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();

    }

    @Override
    public final void onDestroy() {
        // -1 marks no texture, so a second destroy does not delete it again.
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    textureId
            }, 0);
            textureId = -1;
        }
        // The particle buffer and spawner are kept, so a rebuild reuses them.
        if (attributes != null) {
            attributes.release();
            attributes = null;
        }
    }

    @Override
    protected final void onTimeUpdate(final float time) {
        // After onDestroy or before any onInit, the missing pieces are rebuilt here before
        // drawing.
        if (spawner == null) {
            updateSpawner();
        }
        if (particles == null || attributes == null) {
            onInit();
        }

        // Spawn new particles
        if (firstFrame) {
            // Opening burst of 5 particles for type 1, 10 for type 6 and 2 otherwise; reset() arms
            // it again.
            firstFrame = false;
            if (particleType == 1) {
                spawner.emit(particles, time, 5);
            } else if (particleType == 6) {
                spawner.emit(particles, time, 10);
            } else {
                spawner.emit(particles, time, 2);
            }
        }
        // The counter must exceed the limit before it restarts at 0, so types 1 and 6 emit 3 every
        // 21st frame, type 3 emits 3 every 31st frame, and the rest emit 1 every 21st frame.
        frameCount++;
        if (particleType == 1 || particleType == 6) {
            if (frameCount > 20) {
                frameCount = 0;
                spawner.emit(particles, time, 3);
            }
        } else if (particleType == 3) {
            if (frameCount > 30) {
                frameCount = 0;
                spawner.emit(particles, time, 3);
            }
        } else {
            if (frameCount > 20) {
                frameCount = 0;
                spawner.emit(particles, time, 1);
            }
        }

        // In fixed mode particles get currentTime relative to fixedTime in seconds (3500 ms with
        // fixedTime 1000 gives 2.5), the time they were emitted at.
        final float particleTime = (fixedTime >= 0) ? ((currentTime - fixedTime) / 1000.0f) : time;

        // Render the particles
        attributes.use();
        // Order matters: the program is made active, its uniforms receive the matrix, time and
        // texture, then the buffer is bound, drawn and unbound.
        attributes.draw(mvpMatrix, particleTime, textureId);
        particles.bindAttributes(attributes);
        particles.draw();
        particles.unbindAttributes(attributes);
    }
}
