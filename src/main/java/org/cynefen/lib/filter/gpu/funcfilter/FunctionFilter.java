package org.cynefen.lib.filter.gpu.funcfilter;

import android.content.Context;

import java.nio.FloatBuffer;

import org.galmerix.instafilter.FilterProcessor;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.cynefen.lib.filter.gpu.FilterFactory;

/**
 * Applies its inner filter over a range of the timeline, from startTime to endTime in ms (an
 * endTime of -1 leaves the range open to the end); outside it the input is drawn unchanged.
 */
public class FunctionFilter extends GPUImageFilter {
    public GPUImageFilter innerFilter;
    public int startTime = 0;
    public int endTime = -1;
    public int playTime = 0;
    public int outputTexture = -1;
    /** The strength of the filter at the start and at the end of the range. */
    public float value1;
    public float value2;

    /**
     * Takes the filter that the export process installs in FilterFactory; the editor's process
     * installs none, so there the inner filter stays empty.
     */
    public FunctionFilter() {
        this(FilterFactory.listener != null || FilterFactory.filter != null ? FilterFactory.createFilter() : null);
    }

    public FunctionFilter(GPUImageFilter innerFilter) {
        this.innerFilter = innerFilter;
    }

    /** The filter of a blend item (filterType 2) of the filter menu. */
    public static GPUImageFilter buildFilter(Context context, FunctionFilterHelper helper) {
        return FilterProcessor.createFilter(context, helper.type);
    }

    /** The filter of a colour item (filterType 3) of the filter menu. */
    public static GPUImageFilter buildAltFilter(Context context, FunctionFilterHelper helper) {
        return FilterProcessor.createFilter(context, helper.type);
    }

    public void setValue1(float value1) {
        this.value1 = value1;
    }

    public void setValue2(float value2) {
        this.value2 = value2;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    /** True when the play time lies in the range and there is a filter to draw. */
    public boolean isActive() {
        // Both ends are inclusive: with startTime 1000 and endTime 2000, playTime 2000 draws the
        // filter and 2001 does not.
        return innerFilter != null && playTime >= startTime && (endTime == -1 || playTime <= endTime);
    }

    public boolean needsSize() {
        return innerFilter instanceof SizedFilter;
    }

    /** Draws into the framebuffer bound by the caller. */
    public boolean usesOwnFramebuffer() {
        return false;
    }

    @Override
    public void onInit() {
        super.onInit();
        if (innerFilter != null) {
            // onDraw also initializes the inner filter if it is not yet initialized, so a filter
            // assigned after onInit is still set up.
            innerFilter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (innerFilter != null) {
            // Keeps the inner filter sized like this one; onDraw passes the same outputWidth and
            // outputHeight when it initializes late.
            innerFilter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        if (innerFilter != null) {
            innerFilter.setRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (innerFilter != null) {
            innerFilter.setEnabled(enabled);
        }
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The result lands in the caller's framebuffer, so the group has no texture to copy.
        outputTexture = textureId;
        if (isActive()) {
            // innerFilter is a public field and can be replaced after onInit, so it is initialized
            // and sized at its first active draw.
            if (!innerFilter.isInitialized()) {
                innerFilter.init();
                innerFilter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            innerFilter.onDraw(textureId, cubeBuffer, textureBuffer);
        } else {
            // Outside the range, or with no inner filter, the base filter draws the input
            // unchanged.
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Override
    public void onDestroy() {
        // The inner filter is destroyed before the base, while this filter is still alive.
        if (innerFilter != null) {
            innerFilter.destroy();
        }
        super.onDestroy();
    }
}
