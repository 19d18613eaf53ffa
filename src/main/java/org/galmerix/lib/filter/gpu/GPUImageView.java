package org.galmerix.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.galmerix.lib.filter.gpu.core.ImageRenderer;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Shows a bitmap through a GPU filter. The GL surface redraws only on requestRender().
 */
public class GPUImageView extends FrameLayout {
    private final GLSurfaceView surfaceView;
    private final ImageRenderer renderer;
    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImageView(Context context) {
        this(context, null);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filter = new GPUImageFilter();
        renderer = new ImageRenderer(filter);
        surfaceView = new GLSurfaceView(context);
        // GLES 2.0, which the shader filters need.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(renderer);
        // Nothing is redrawn until requestRender, so every setter that should show a change calls
        // it.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the filter; the previous one is destroyed on the GL thread. */
    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        // The renderer swaps the filter on the GL thread at the next frame, while getFilter
        // returns the new one at once.
        renderer.setFilter(filter, true);
        requestRender();
    }

    /** Sets the filter and keeps the previous one alive, for a caller that reuses it. */
    public void setFilterNotRecycle(GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(filter, false);
        requestRender();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setImage(Bitmap bitmap) {
        setImageWithOutRender(bitmap);
        requestRender();
    }

    public void setImageWithOutRender(Bitmap bitmap) {
        image = bitmap;
        // A null bitmap is stored here, but the renderer ignores it and keeps its previous
        // texture.
        renderer.setImageBitmap(bitmap);
    }

    public Bitmap getImage() {
        return image;
    }

    public void setCleanBeforeDraw(boolean cleanBeforeDraw) {
        renderer.cleanBeforeDraw = cleanBeforeDraw;
    }

    public void requestRender() {
        surfaceView.requestRender();
    }
}
