package org.cynefen.lib.filter.gpu.export;

import org.cynefen.lib.filter.gpu.video.GpuVideoRenderer;

/**
 * The export side of a GpuVideoRenderer: onRenderTick when a new source frame is ready to draw,
 * onSegmentTick after a frame has been drawn into the encoder's input surface.
 */
public abstract class BaseExporter implements GpuVideoRenderer.FrameListener {
    /**
     * Called once per drawn frame; GPUVideoEncoder counts these calls to time its frames.
     */
    public abstract void onSegmentTick();
}
