package org.galmerix.lib.filter.gpu.father;

import java.nio.FloatBuffer;

/**
 * A two-input filter whose second texture is handed in for each frame (the chain's source
 * texture) instead of coming from a bitmap.
 */
public abstract class TimedFilter extends BitmapFilter {

    /**
     * The texture comes through setInputTexture, which FilterGroup.drawNested calls for every
     * TimedFilter in a group.
     */
    public TimedFilter(String fragmentShader) {
        super(fragmentShader);
    }

    /**
     * Sets the second texture for the next draw; -1 clears it. With release set, the texture held
     * before is deleted.
     */
    public abstract void setInputTexture(int textureId, FloatBuffer textureBuffer, boolean release);
}
