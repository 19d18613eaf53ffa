package org.cynefen.lib.filter.gpu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.galmerix.lib.filter.gpu.core.ImageRenderer.ScaleType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Connects a GLSurfaceView to its GpuVideoRenderer: installs it, chooses the render mode and asks
 * the view for a redraw after each change.
 */
public class VideoRenderer {
    public final GpuVideoRenderer gpuRenderer;
    public ScaleType scaleType = ScaleType.CENTER_INSIDE;
    public Bitmap bitmap;
    private GLSurfaceView view;

    public VideoRenderer(Context context) {
        // Sizes start at 0, so scaling stays at the full quad until setSize or a surface change.
        gpuRenderer = new GpuVideoRenderer(null, new GPUImageFilter(), 0, 0, 0, 0);
    }

    /** continuous: draw every frame rather than on request. */
    public void init(GLSurfaceView view, boolean continuous) {
        this.view = view;
        // GLSurfaceView needs the client version set before setRenderer.
        view.setEGLContextClientVersion(2);
        view.setRenderer(gpuRenderer);
        // A render mode may be set only after setRenderer.
        view.setRenderMode(continuous ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** true: draw the still image (bitmap) instead of the video frames. */
    public void setAutoDraw(boolean autoDraw) {
        gpuRenderer.bitmapInput = autoDraw;
        redraw();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        gpuRenderer.scaleType = scaleType;
        updateRatio();
    }

    public void updateRatio() {
        gpuRenderer.updateScaling();
        redraw();
    }

    public void setFilter(GPUImageFilter filter) {
        gpuRenderer.setFilter(filter);
        redraw();
    }

    public void setFilterWithoutRender(GPUImageFilter filter) {
        // The new filter is applied whenever the next draw happens.
        gpuRenderer.setFilter(filter);
    }

    /** The size of the source frames. */
    public void setSize(int width, int height) {
        // No redraw is requested; the new size shows on the next draw.
        gpuRenderer.setSourceSize(width, height);
    }

    public void reset() {
        gpuRenderer.scaleType = scaleType;
        updateRatio();
    }

    public void redraw() {
        if (view != null) {
            view.requestRender();
        }
    }

    public void refresh() {
        redraw();
    }

    public void release() {
        gpuRenderer.release();
    }
}
