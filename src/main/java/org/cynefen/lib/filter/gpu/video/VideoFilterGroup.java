/*
 * Renders a chain of GPUImageFilters for one frame: each valid filter before the last valid one
 * draws into an offscreen framebuffer whose texture becomes the next filter's input, and the last
 * valid filter draws to framebuffer 0. Framebuffers come either one per filter or as two ping-pong
 * buffers, chosen by pingPongBuffers. ThemeFilter, FunctionFilterGroup and TimedFilter members get
 * special calls, and TimedFilter members also see the group's original input texture during their
 * pass. findLastEnabledIndex picks which filter takes the final pass.
 */
package org.cynefen.lib.filter.gpu.video;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.List;

import com.cynefen.videoeditor.theme.blend.ThemeFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.cynefen.lib.filter.gpu.particle.system.FunctionFilterGroup;

public final class VideoFilterGroup extends FilterGroup {
    VideoFilterCallback callback = null;

    public VideoFilterGroup(List<GPUImageFilter> filters) {
        super(filters);
    }

    @Override
    public final void onOutputSizeChanged(int w, int h) {
        super.onOutputSizeChanged(w, h);
    }

    /**
     * textureId is the group's source. cubeBuffer and textureBuffer are the caller's geometry and
     * serve the first filter drawn and the inputs that refer back to textureId, while later passes
     * read a whole framebuffer texture through defaultCubeBuffer and defaultTextureBuffer.
     */
    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Becomes 1 after the first intermediate pass, switching later passes from the caller's
        // buffers to the default ones.
        int firstDrawn = 0;
        // Runs before the checks below, which then require framebuffers and textures to exist.
        this.prepareFramebuffers();
        if (this.isInitialized() && this.framebuffers != null && this.textures != null) {
            if (this.filters == null) {
                return;
            }

            // In ping-pong mode, starting with secondBufferUsed set makes the first pass write to
            // framebuffers[0].
            this.secondBufferUsed = true;
            synchronized (this.filters) {

                if (this.filters == null) {
                    return;
                }

                List<GPUImageFilter> filterList = this.filters;
                if (filterList.size() == 0) {
                    return;
                }

                // This is -1 when no filter is valid; then the loop draws nothing and the final
                // pass is skipped, so the frame's target is left as it was.
                int lastIndex = this.findLastEnabledIndex();
                if (this.debugLogging) {
                    Log.i("Test", "GPUImageView高或宽大于图片时加暗角等会对背景产生影响，估计由于先使用cubeBuffer, textureBuffer造成的");
                }

                int currentTexture = textureId;
                // Stops before the list's last element, and also skips the filter at lastIndex,
                // which draws only in the final pass. Filters after lastIndex are invalid by
                // definition, so every pass drawn here lies before it.
                for (int index = 0; index < filterList.size() - 1; ++index) {
                    GPUImageFilter filter = filterList.get(index);
                    if (index != lastIndex && filter != null && filter.isValid()) {
                        int framebuffer;
                        if (!this.pingPongBuffers) {
                            // With one framebuffer per index, a chain longer than the framebuffer
                            // array ends the frame here, so neither later filters nor the final
                            // pass draw.
                            if (index >= this.framebuffers.length) {
                                return;
                            }

                            framebuffer = this.framebuffers[index];
                            // 36160 is the GLES20 value of GL_FRAMEBUFFER.
                            GLES20.glBindFramebuffer(36160, this.framebuffers[index]);
                        } else if (this.framebuffers.length > 0) {
                            // Trace with two buffers: the flag starts true, so pass one writes
                            // framebuffers[0] and then clears the flag; pass two writes
                            // framebuffers[1] and sets it again; pass three returns to
                            // framebuffers[0]. With a single framebuffer every pass uses index 0.
                            if (!this.secondBufferUsed && this.framebuffers.length > 1) {
                                framebuffer = this.framebuffers[1];
                                GLES20.glBindFramebuffer(36160, this.framebuffers[1]);
                            } else {
                                framebuffer = this.framebuffers[0];
                                GLES20.glBindFramebuffer(36160, this.framebuffers[0]);
                            }
                        } else {
                            // With no framebuffers in ping-pong mode the pass draws to the default
                            // framebuffer and currentTexture stays unchanged afterwards.
                            framebuffer = 0;
                        }

                        filter.setMatrices(this.mvpMatrix, this.viewMatrix, this.projectionMatrix);
                        // 开始渲染
                        GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                        // 16384 is GL_COLOR_BUFFER_BIT, so intermediate passes clear only color.
                        GLES20.glClear(16384);
                        if (firstDrawn == 0) {
                            // 第一个渲染器
                            filter.setFrameBufferInput(false);
                            // TimedFilter gets the group's original textureId, not currentTexture,
                            // for the length of its pass; the flag is turned off again after
                            // drawing.
                            if (filter instanceof TimedFilter) {
                                ((TimedFilter) filter).setInputTexture(textureId, textureBuffer, true);
                            }

                            // ThemeFilter draws through drawBlend, which is given the target
                            // framebuffer explicitly.
                            if (filter instanceof ThemeFilter) {
                                ((ThemeFilter) filter).drawBlend(framebuffer, currentTexture, cubeBuffer, textureBuffer);
                            } else {
                                filter.onDraw(currentTexture, cubeBuffer, textureBuffer);
                            }

                            firstDrawn = 1;
                        } else {
                            // 链接渲染器
                            filter.setFrameBufferInput(true);
                            if (filter instanceof TimedFilter) {
                                ((TimedFilter) filter).setInputTexture(textureId, textureBuffer, true);
                            }

                            if (filter instanceof ThemeFilter) {
                                ((ThemeFilter) filter).drawBlend(framebuffer, currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                            } else if (filter instanceof FunctionFilterGroup) {
                                ((FunctionFilterGroup) filter).prepareInput(textureId, cubeBuffer, textureBuffer);
                                ((FunctionFilterGroup) filter).drawTo(framebuffer, currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                                // When the group's output is a texture other than its input, the
                                // target framebuffer is bound again before renderOutput draws that
                                // texture into it, so the chain continues from this pass's
                                // framebuffer texture.
                                int outputTexture = ((FunctionFilterGroup) filter).outputTexture;
                                if (outputTexture != currentTexture) {
                                    GLES20.glBindFramebuffer(36160, framebuffer);
                                    ((FunctionFilterGroup) filter).renderOutput(outputTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                                }
                            } else {
                                filter.onDraw(currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                            }
                        }

                        // 结束
                        if (filter instanceof TimedFilter) {
                            ((TimedFilter) filter).setInputTexture(-1, textureBuffer, false);
                        }

                        // Unbinds the offscreen target before the next pass or the final draw.
                        GLES20.glBindFramebuffer(36160, 0);
                        // The next filter reads the texture this pass wrote; in ping-pong mode the
                        // secondBufferUsed swaps between textures 0 and 1.
                        if (!this.pingPongBuffers) {
                            currentTexture = this.textures[index];
                        } else if (this.framebuffers.length > 0) {
                            if (!this.secondBufferUsed && this.framebuffers.length > 1) {
                                this.secondBufferUsed = true;
                                currentTexture = this.textures[1];
                            } else {
                                this.secondBufferUsed = false;
                                currentTexture = this.textures[0];
                            }
                        }
                    }
                }

                // The final pass draws to framebuffer 0 and uses the caller's buffers only if no
                // earlier pass ran.
                if (lastIndex >= 0 && lastIndex < filterList.size()) {
                    GPUImageFilter lastFilter = filterList.get(lastIndex);
                    if (lastFilter != null) {
                        lastFilter.setMatrices(this.mvpMatrix, this.viewMatrix, this.projectionMatrix);
                        // Clears color and depth (16384 | 256) with whatever clear color GL still
                        // holds, then clears color again with the group's clearColor when it has
                        // four values; without it only a black clear color is set, and no second
                        // clear runs.
                        GLES20.glClear(16384 | 256);
                        if (this.clearColor != null && this.clearColor.length >= 4) {
                            GLES20.glClearColor(this.clearColor[0], this.clearColor[1], this.clearColor[2], this.clearColor[3]);
                            GLES20.glClear(16384);
                        } else {
                            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                        }

                        // When nothing was drawn before, the final filter reads textureId directly
                        // through the caller's geometry, and a FunctionFilterGroup here gets no
                        // prepareInput call.
                        if (firstDrawn == 0) {
                            lastFilter.setFrameBufferInput(false);
                            if (lastFilter instanceof TimedFilter) {
                                ((TimedFilter) lastFilter).setInputTexture(textureId, textureBuffer, true);
                            }

                            if (lastFilter instanceof ThemeFilter) {
                                ((ThemeFilter) lastFilter).drawBlend(0, currentTexture, cubeBuffer, textureBuffer);
                            } else if (lastFilter instanceof FunctionFilterGroup) {
                                ((FunctionFilterGroup) lastFilter).drawTo(0, currentTexture, cubeBuffer, textureBuffer);
                                int outputTexture = ((FunctionFilterGroup) lastFilter).outputTexture;
                                if (outputTexture != currentTexture) {
                                    GLES20.glBindFramebuffer(36160, 0);
                                    ((FunctionFilterGroup) lastFilter).renderOutput(outputTexture, cubeBuffer, textureBuffer);
                                }
                            } else {
                                lastFilter.onDraw(currentTexture, cubeBuffer, textureBuffer);
                            }
                        } else {
                            lastFilter.setFrameBufferInput(true);
                            if (lastFilter instanceof TimedFilter) {
                                ((TimedFilter) lastFilter).setInputTexture(textureId, textureBuffer, true);
                            }

                            if (lastFilter instanceof ThemeFilter) {
                                ((ThemeFilter) lastFilter).drawBlend(0, currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                            } else if (lastFilter instanceof FunctionFilterGroup) {
                                ((FunctionFilterGroup) lastFilter).prepareInput(textureId, cubeBuffer, textureBuffer);
                                ((FunctionFilterGroup) lastFilter).drawTo(0, currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                                int outputTexture = ((FunctionFilterGroup) lastFilter).outputTexture;
                                if (outputTexture != currentTexture) {
                                    GLES20.glBindFramebuffer(36160, 0);
                                    ((FunctionFilterGroup) lastFilter).renderOutput(outputTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                                }
                            } else {
                                lastFilter.onDraw(currentTexture, this.defaultCubeBuffer, this.defaultTextureBuffer);
                            }
                        }

                        if (lastFilter instanceof TimedFilter) {
                            ((TimedFilter) lastFilter).setInputTexture(-1, textureBuffer, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans from the end and returns the index of the last non-null valid filter, or -1 for a null
     * or fully invalid list. Example: with A valid, B valid and C invalid it returns 1, so B takes
     * the final pass and C is never drawn.
     */
    @Override
    public final int findLastEnabledIndex() {
        if (this.filters != null) {
            for (int index = this.filters.size() - 1; index >= 0; --index) {
                GPUImageFilter filter = this.filters.get(index);
                if (filter != null && filter.isValid()) {
                    return index;
                }
            }
        }

        return -1;
    }

    public interface VideoFilterCallback {
    }


}
