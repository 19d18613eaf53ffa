/*
 * Wraps one GL framebuffer object so a texture can be attached as its colour target for rendering
 * into that texture.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;
import android.util.Log;

/**
 * 创建/绑定 FBO
 */
public final class FrameBufferHelper {
    int handle;

    public FrameBufferHelper() {
        int[] framebuffer = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        handle = framebuffer[0];
    }

    private void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handle);
    }

    /**
     * Binds this framebuffer and leaves it bound, so later draws go into level 0 of texID. An
     * incomplete framebuffer is only logged.
     */
    public void bindTexture(int texID) {
        bind();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texID, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("Test","CGE::FrameBuffer::bindTexture2D - Frame buffer is not valid!");
        }
    }
}
