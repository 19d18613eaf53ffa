/*
 * Chains a list of filters so that each filter's output texture becomes the next filter's input.
 * prepareFramebuffers creates the framebuffers and textures at the output size: one for each
 * filter except the last, or just two used in turn when pingPongBuffers is set. They are rebuilt
 * when the output size changes and freed on destroy. The group holds the list it was given rather
 * than a copy, and onDraw rebuilds the buffers if the list has grown past them. Init, destroy and
 * size changes are passed on to every member.
 */
package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Runs its filters one after another: each filter but the last draws into its own framebuffer
 * (or one of two, with pingPongBuffers), whose texture is the next filter's input.
 */
public class FilterGroup extends GPUImageFilter {
    /**
     * A full-screen quad in clip space, listed bottom-left, bottom-right, top-left, top-right for
     * a triangle strip; every filter after the first draws with it.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    protected List<GPUImageFilter> filters;
    protected int[] framebuffers;
    protected int[] textures;
    /**
     * With this set, filter i writes to slot i % 2; for example, filter 1 reads texture 0 and
     * writes slot 1, then filter 2 reads texture 1 and writes slot 0.
     */
    protected boolean pingPongBuffers;
    protected boolean secondBufferUsed;
    protected boolean debugLogging;
    /**
     * The RGBA colour each intermediate framebuffer is cleared to before its filter draws; opaque
     * black by default.
     */
    protected float[] clearColor = {0.0f, 0.0f, 0.0f, 1.0f};
    protected final FloatBuffer defaultCubeBuffer;
    /** Coordinates for framebuffer textures, which are upside down. */
    protected final FloatBuffer defaultTextureBuffer;
    protected final float[] mvpMatrix = new float[16];
    protected final float[] viewMatrix = new float[16];
    protected final float[] projectionMatrix = new float[16];

    public FilterGroup(List<GPUImageFilter> filters) {
        this.filters = filters;
        defaultCubeBuffer = toBuffer(CUBE);
        defaultTextureBuffer = toBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);
    }

    /**
     * Returns a direct, native-order buffer rewound to 0, the form GL vertex pointers read.
     */
    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void addFilter(GPUImageFilter filter) {
        // The group does not call init on a filter added after its own init; onDraw only grows the
        // framebuffers to fit the longer list.
        filters.add(filter);
    }

    public void addFilter(GPUImageFilter filter, int index) {
        filters.add(index, filter);
    }

    public boolean containsFilter(GPUImageFilter filter) {
        return filters.contains(filter);
    }

    public void removeFilter(GPUImageFilter filter) {
        // The framebuffers are kept as they are, because onDraw only rebuilds them when there are
        // too few.
        filters.remove(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    /** Hands textureId to the two-input filters of the group, nested groups included, as their second input. */
    public void drawNested(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Walks into nested groups; members that are neither groups nor TimedFilter are passed
        // over.
        for (GPUImageFilter filter : filters) {
            if (filter instanceof FilterGroup) {
                ((FilterGroup) filter).drawNested(textureId, cubeBuffer, textureBuffer);
            } else if (filter instanceof TimedFilter) {
                ((TimedFilter) filter).setInputTexture(textureId, textureBuffer, true);
            }
        }
    }

    /** Empties the filter list, ready for filters to be added again. */
    public void prepareFilters() {
        // The framebuffers stay until the size changes or the refilled list outgrows them.
        filters.clear();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : filters) {
            // Members are initialised in list order, after the group's own program has been built.
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // The group's framebuffers are freed first, then each member, then the group's own
        // program.
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // prepareFramebuffers returns early while buffers exist, so they must be destroyed here
        // for new textures to take the new size.
        destroyFramebuffers();
        for (GPUImageFilter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        prepareFramebuffers();
    }

    /** Creates the framebuffers and their textures at the output size, unless they exist. */
    public void prepareFramebuffers() {
        // Does nothing until a positive size is known, so onOutputSizeChanged has to come before
        // the first real build.
        if (framebuffers != null || outputWidth <= 0 || outputHeight <= 0) {
            return;
        }
        // For example, 4 filters without ping-pong give 3 buffers and 1 filter gives 0; max keeps
        // an empty list from asking for -1. Ping-pong always gives 2.
        int count = pingPongBuffers ? 2 : Math.max(filters.size() - 1, 0);
        framebuffers = new int[count];
        textures = new int[count];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, framebuffers, i);
            GLES20.glGenTextures(1, textures, i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Passing null data allocates storage at the output size without uploading pixels.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, outputWidth, outputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // Linear filtering with clamping, so samples at the edges don't wrap to the opposite
            // side.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
            // The default framebuffer and an empty texture binding are restored, so later GL calls
            // don't write into the new buffer.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
    }

    private void destroyFramebuffers() {
        // Both arrays are set to null so that prepareFramebuffers builds them again.
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
            textures = null;
        }
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
            framebuffers = null;
        }
    }

    /** Index of the last enabled filter, or -1. */
    public int findLastEnabledIndex() {
        // Searches from the end, skipping null entries; isValid is the filter's enabled flag.
        for (int i = filters.size() - 1; i >= 0; i--) {
            GPUImageFilter filter = filters.get(i);
            if (filter != null && filter.isValid()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Only the group's queued tasks run here; super.onDraw is never called, so the group's own
        // program draws nothing.
        runPendingOnDrawTasks();
        // For example, with 3 buffers and 5 filters the buffers are rebuilt as 4; a shorter list
        // never shrinks them.
        if (framebuffers != null && !pingPongBuffers && framebuffers.length < filters.size() - 1) {
            destroyFramebuffers();
            prepareFramebuffers();
        }
        // A one-filter group has empty but non-null arrays, so it still draws.
        if (!isInitialized() || framebuffers == null || textures == null) {
            return;
        }
        int size = filters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = filters.get(i);
            boolean isNotLast = i < size - 1;
            int slot = pingPongBuffers ? i % 2 : i;
            if (isNotLast) {
                // Stops the chain rather than index past the arrays.
                if (slot >= framebuffers.length) {
                    return;
                }
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[slot]);
                GLES20.glClearColor(clearColor[0], clearColor[1], clearColor[2], clearColor[3]);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // Every filter after the first reads a framebuffer texture, and this tells it so.
            filter.setFrameBufferInput(i > 0);
            // Only the first filter uses the caller's buffers; later filters read the group's own
            // textures, so they use the default quad and flipped coordinates.
            if (i == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else {
                filter.onDraw(previousTexture, defaultCubeBuffer, defaultTextureBuffer);
            }
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The texture just drawn becomes the next filter's input.
                previousTexture = textures[slot];
            }
        }
    }
}
