/*
 * Runs a list of GPU filters as a chain, each drawing into a frame-buffer texture that the next
 * one reads. It keeps the final enabled filter and that filter's input so the last pass can be
 * drawn again. onDraw renders the earlier filters offscreen, then draws the end filter into
 * whatever frame buffer is bound. renderLastPass binds the default frame buffer and draws either
 * the overlay filter, switching the watermark callback off around it, or the stored end filter.
 * The overlay filter is initialised, resized and destroyed along with the group.
 */
package org.syneno.libkiracamera.render;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.syneno.libkiracamera.watermark.TimestampWatermarkFilter;

public final class FilterChainRenderer extends FilterGroup {
    /**
     * Switched with setRecordDrawOrShow(false) while the overlay draws, and back to true
     * afterwards.
     */
    public TimestampWatermarkFilter callback;
    public GPUImageFilter overlayFilter;
    /**
     * Set once onDraw draws an end filter and not cleared in this class; it makes renderLastPass
     * read frame-buffer input with the default buffers.
     */
    boolean endFilterUsed;
    /**
     * Texture the end filter last read, -1 until onDraw first reaches one.
     */
    int lastTexture;
    GPUImageFilter lastFilter;

    public FilterChainRenderer(List<GPUImageFilter> filters) {
        super(filters);
        this.endFilterUsed = false;
        this.lastTexture = -1;
        this.lastFilter = null;
    }

    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        this.runPendingOnDrawTasks();
        if(!this.isInitialized() || this.framebuffers == null || this.textures == null) {
            return;
        }

        if(this.filters == null) {
            return;
        }

        // Starting true makes the first ping-pong pass bind frame buffer 0. The flag then flips
        // after each pass, so passes alternate 0, 1, 0, and each reads the texture the previous
        // pass wrote.
        this.secondBufferUsed = true;
        // Other code that locks the same list cannot change it while the chain draws.
        synchronized(this.filters) {
            if(this.filters == null) {
                return;
            }

            List filters = this.filters;
            if(filters.size() == 0) {
                return;
            }

            int currentTexture = textureId;
            int endFilterIndex = this.findLastEnabledIndex();
            if(this.debugLogging)
                Log.i("Test", "GPUImageView高或宽大于图片时加暗角等会对背景产生影响，估计由于先使用cubeBuffer, textureBuffer造成的");

            // Stops one short of the list end, so the final entry is never drawn in this loop; the
            // end filter is skipped here and drawn after the loop.
            for(int i = 0; i < filters.size() - 1; ++i) {
                GPUImageFilter filter = (GPUImageFilter)filters.get(i);

                if(filter != null && i != endFilterIndex && filter.isValid()) {
                    // Without ping-pong each index needs its own frame buffer; running out ends
                    // the frame before the end filter is drawn.
                    if(!this.pingPongBuffers && i >= this.framebuffers.length) {
                        return;
                    }

                    int numDrawn = i;
                    // Either one frame buffer per filter, or alternate between the first two.
                    if(!this.pingPongBuffers) {
                        // 36160 is GL_FRAMEBUFFER; with ping-pong off, filter i renders into frame
                        // buffer i.
                        GLES20.glBindFramebuffer(36160, this.framebuffers[numDrawn]);
                    } else if(this.framebuffers.length > 0) {
                        if(!this.secondBufferUsed && this.framebuffers.length > 1) {
                            GLES20.glBindFramebuffer(36160, this.framebuffers[1]);
                        } else {
                            GLES20.glBindFramebuffer(36160, this.framebuffers[0]);
                        }
                    }

                    filter.setRotation(this.inputRotation, this.flipHorizontal, this.flipVertical);
                    GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                    // 16384 is GL_COLOR_BUFFER_BIT, clearing the target to clearColor before
                    // drawing.
                    GLES20.glClear(16384);
                    // Only the first pass reads the source texture with the caller's coordinates;
                    // later passes read a frame-buffer texture with the default buffers. Timed
                    // filters always get the source textureId as an extra input.
                    if(i == 0) {
                        filter.setFrameBufferInput(false);
                        if(filter instanceof TimedFilter) {
                            TimedFilter timedFilter = (TimedFilter)filter;
                            timedFilter.setInputTexture(textureId, textureBuffer, true);
                        }

                        filter.onDraw(currentTexture, cubeBuffer, textureBuffer);
                    } else {
                        filter.setFrameBufferInput(true);
                        if(filter instanceof TimedFilter) {
                            TimedFilter timedFilter = (TimedFilter)filter;
                            timedFilter.setInputTexture(textureId, textureBuffer, true);
                        }

                        filter.onDraw(currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                    }

                    if(filter instanceof TimedFilter) {
                        TimedFilter timedFilter = (TimedFilter)filter;
                        timedFilter.setInputTexture(-1, textureBuffer, false);
                    }

                    // Restores the default frame buffer, which the end filter then draws into when
                    // any pass ran.
                    GLES20.glBindFramebuffer(36160, 0);
                    if(!this.pingPongBuffers) {
                        // The next pass reads the texture with the same index as the frame buffer
                        // just written.
                        currentTexture = this.textures[i];
                    } else if(this.framebuffers.length > 0) {
                        if(!this.secondBufferUsed && this.framebuffers.length > 1) {
                            this.secondBufferUsed = true;
                            currentTexture = this.textures[1];
                        } else {
                            this.secondBufferUsed = false;
                            currentTexture = this.textures[0];
                        }
                    }
                }
            }

            // An index outside the list skips the end pass. Otherwise the end filter and its input
            // texture are stored so renderLastPass can repeat this draw.
            if(endFilterIndex >= 0 && endFilterIndex < filters.size()) {
                GPUImageFilter endFilter = (GPUImageFilter)filters.get(endFilterIndex);
                if(endFilter != null) {
                    endFilter.setRotation(this.inputRotation, this.flipHorizontal, this.flipVertical);
                    this.endFilterUsed = true;
                    this.lastTexture = currentTexture;
                    this.lastFilter = endFilter;
                    endFilter.setFrameBufferInput(true);
                    if(endFilter instanceof TimedFilter) {
                        TimedFilter timedFilter = (TimedFilter)endFilter;
                        timedFilter.setInputTexture(textureId, textureBuffer, true);
                    }

                    endFilter.onDraw(currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                    if(endFilter instanceof TimedFilter) {
                        TimedFilter timedFilter = (TimedFilter)endFilter;
                        timedFilter.setInputTexture(-1, textureBuffer, false);
                    }
                }
            }

        }
    }

    /**
     * Binds the default frame buffer and draws there. The framebuffer argument becomes the
     * overlay's input texture, or only the extra input of a timed last filter, while the stored
     * end filter redraws lastTexture.
     */
    public final void renderLastPass(int framebuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(36160, 0);
        if(this.overlayFilter != null) {
            if(this.callback != null) {
                this.callback.setRecordDrawOrShow(false);
            }

            this.overlayFilter.onDraw(framebuffer, cubeBuffer, textureBuffer);
            if(this.callback != null) {
                this.callback.setRecordDrawOrShow(true);
            }
        } else {
            // Requires onDraw to have stored a last filter; nothing is redrawn until then.
            if(this.lastFilter == null) {
                return;
            }

            if(!this.endFilterUsed) {
                this.lastFilter.setFrameBufferInput(false);
                if(this.lastFilter instanceof TimedFilter) {
                    TimedFilter timedFilter = (TimedFilter)this.lastFilter;
                    timedFilter.setInputTexture(framebuffer, textureBuffer, true);
                }

                this.lastFilter.onDraw(this.lastTexture, cubeBuffer, textureBuffer);
            } else {
                this.lastFilter.setFrameBufferInput(true);
                if(this.lastFilter instanceof TimedFilter) {
                    TimedFilter timedFilter = (TimedFilter)this.lastFilter;
                    timedFilter.setInputTexture(framebuffer, textureBuffer, true);
                }

                this.lastFilter.onDraw(this.lastTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
            }

            if(this.lastFilter instanceof TimedFilter) {
                TimedFilter timedFilter = (TimedFilter)this.lastFilter;
                timedFilter.setInputTexture(-1, textureBuffer, false);
            }

        }
    }

    /**
     * Forwards the new output size to the overlay as well.
     */
    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if(this.overlayFilter != null) {
            this.overlayFilter.onOutputSizeChanged(width, height);
        }

    }

    /**
     * The overlay is initialised after the group's own setup.
     */
    @Override
    public final void onInit() {
        super.onInit();
        if(this.overlayFilter != null) {
            this.overlayFilter.init();
        }

    }

    /**
     * The overlay is destroyed after the group.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(this.overlayFilter != null) {
            this.overlayFilter.destroy();
        }

    }
}
