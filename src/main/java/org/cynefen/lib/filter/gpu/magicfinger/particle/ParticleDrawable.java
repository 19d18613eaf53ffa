/*
 * Contract for a GPU particle renderer: program selection, emission, and per-frame binding,
 * drawing and unbinding.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

public interface ParticleDrawable {
    boolean useProgram();

    void emit(float startX, float startY, float endX, float endY, float time);

    void bindAttributes();

    void setTime(float time);

    void draw();

    void disableAttributes();

}
