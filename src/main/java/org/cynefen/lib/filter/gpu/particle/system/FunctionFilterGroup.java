/*
 * Keeps a list of FunctionFilter entries and, each frame, draws those whose frame range holds
 * their play time, falling back to a plain draw of the input when none qualifies. setFrame
 * supplies the play time used by that check. prepareInput hands the source texture to each inner
 * filter beforehand. Rotation, enable state and output size are forwarded to every entry, and
 * outputTexture reports the texture produced last.
 */
package org.cynefen.lib.filter.gpu.particle.system;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.funcfilter.FunctionFilter;

/**
 * Resembles a filter that consists of multiple filters applied after each
 * other.
 */
public final class FunctionFilterGroup extends GPUImageFilter {
    /**
     * Copy-on-write list: each loop walks a snapshot, so filters added during drawing take effect
     * on the next pass.
     */
    public CopyOnWriteArrayList<FunctionFilter> functions = new CopyOnWriteArrayList<>();
    public int outputTexture = -1;

    /**
     * Adds a function filter; null is ignored.
     *
     * @param filter the filter to add.
     */
    public final void addFunction(FunctionFilter filter) {
        if (filter == null) {
            return;
        }
        functions.add(filter);
    }

    /**
     * Draw each filter
     *
     * @param outputResId   framebuffer bound for filters without their own
     * @param textureId     source texture
     * @param cubeBuffer    vertex buffer
     * @param textureBuffer texture coordinate buffer
     */
    public final void drawTo(int outputResId, int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Starts as the input, so if nothing draws, callers get the source texture back.
        outputTexture = textureId;
        boolean draw = false;
        // Every active entry receives the same textureId rather than the previous entry's output;
        // only the last drawn entry's outputTexture is kept.
        for (final FunctionFilter filter : functions) {
            // Skip filters without content or outside their frame range
            if ((filter.endTime != -1
                    && (filter.startTime > filter.playTime || filter.playTime > filter.endTime))
                    || filter.innerFilter == null) {
                continue;
            }
            draw = true;

            // Only entries without their own framebuffer get outputResId bound here.
            if (!filter.usesOwnFramebuffer()) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputResId);
            }
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
            outputTexture = filter.outputTexture;
        }
        if (!draw) {
            // The group's own program is built lazily on the first fallback draw.
            if (!initialized) {
                init();
            }
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    public final void prepareInput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        for (final FunctionFilter filter : functions) {
            if (filter.innerFilter == null) {
                continue;
            }
            // Groups render the texture through their nested chain now; TimedFilter inners take it
            // as a second input with release set, so GaussianBlurFilter, for example, deletes the
            // texture it held before.
            if (filter.innerFilter instanceof FilterGroup) {
                ((FilterGroup) filter.innerFilter).drawNested(textureId, cubeBuffer, textureBuffer);
            } else {
                if (filter.innerFilter instanceof TimedFilter) {
                    ((TimedFilter) filter.innerFilter).setInputTexture(textureId, textureBuffer, true);
                }

            }
        }
    }

    @Override
    public final void setRotation(final Rotation rotation,
            final boolean flipHorizontal, final boolean flipVertical) {
        // Forwarded to the entries only; the group's own rotation is not changed here.
        for (final FunctionFilter filter : functions) {
            filter.setRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        for (FunctionFilter filter : functions) {
            filter.setEnabled(enabled);
        }
    }

    public final void setFrame(int frame) {
        for (FunctionFilter functionFilter : functions) {
            // This play time is what drawTo checks against each entry's startTime and endTime.
            functionFilter.setPlayTime(frame);
        }
    }

    public final void renderOutput(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            init();
        }
        // If init still failed, nothing is drawn.
        if (!initialized) {
            return;
        }
        super.onDraw(textureId, cubeBuffer, textureBuffer);
    }


    @Override
    public final void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (final FunctionFilter filter : functions) {
            filter.onOutputSizeChanged(width, height);
        }
    }
}
