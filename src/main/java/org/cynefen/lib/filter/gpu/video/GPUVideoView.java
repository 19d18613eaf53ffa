/*
 * A GLSurfaceView that shows an image or frames through a VideoRenderer and a swappable
 * GPUImageFilter. Most setters forward to the renderer or its inner gpuRenderer, and only some
 * request a redraw: the WithoutRender and NotRender variants change state and leave drawing to a
 * later render. Setting a new filter recycles the bitmaps held by the old one unless a NotRecycle
 * variant is used. The view can also hold its own aspect ratio in onMeasure and record touches in
 * GL coordinates.
 */
package org.cynefen.lib.filter.gpu.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.galmerix.lib.filter.gpu.core.ImageRenderer.ScaleType;
import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public class GPUVideoView extends GLSurfaceView {
    public VideoRenderer renderer;
    private GPUImageFilter filter;
    private GPUVideoView.OnFingerClickListener clickListener;
    /**
     * Last recorded touch in GL coordinates, -1 to 1 on each axis with y pointing up.
     */
    private float touchX;
    private float touchY;
    /**
     * System.currentTimeMillis value of the last accepted move update.
     */
    private long lastTouchTime;
    /**
     * Width divided by height; 0 leaves measurement to GLSurfaceView.
     */
    private float ratio = 0.0F;
    /**
     * Touches are recorded and consumed only while this is true.
     */
    private boolean clickable = false;

    public GPUVideoView(Context context) {
        super(context);
        this.initRenderer();
    }

    public GPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initRenderer();
    }

    /**
     * Both constructors call this, so renderer exists before any setter runs; the scale type
     * starts as CENTER_INSIDE.
     */
    private void initRenderer() {
        this.renderer = new VideoRenderer(this.getContext());
        this.renderer.init(this, false);
        this.renderer.setScaleType(ScaleType.CENTER_INSIDE);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Android packs channels as 0 to 255 ints, and dividing by 255 gives GL's 0 to 1 range:
        // red 255 becomes 1.0 and 51 becomes 0.2. Alpha is forced to 1, so a translucent color
        // comes out opaque, and the View's own background is not set.
        this.renderer.gpuRenderer.setBackgroundColor((float) Color.red(color) / 255.0F, (float) Color.green(color) / 255.0F, (float) Color.blue(color) / 255.0F, 1.0F);
    }

    public void setRotate(Rotation rotation) {
        this.renderer.gpuRenderer.setRotation(rotation);
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        this.renderer.gpuRenderer.setFlipHorizontally(flipHorizontally);
    }

    public void setFlipVertically(boolean flipVertically) {
        this.renderer.gpuRenderer.setFlipVertically(flipVertically);
    }

    public boolean getFlipHorizontally() {
        return this.renderer.gpuRenderer.flipHorizontally;
    }

    public boolean getFlipVertically() {
        return this.renderer.gpuRenderer.flipVertically;
    }

    /**
     * Fits the largest box of the given ratio inside the offered size. With 1080x1920 and ratio
     * 1.5, 1080 / 1.5 = 720 is below 1920, so height becomes 720; with 1080x600 the same ratio
     * gives 720, which is not below 600, so width becomes round(600 x 1.5) = 900. Both sizes are
     * then forced as EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (this.ratio == 0.0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if ((float) width / this.ratio < (float) height) {
                height = Math.round((float) width / this.ratio);
            } else {
                width = Math.round((float) height * this.ratio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

    }

    public void setOnFingerClickListener(GPUVideoView.OnFingerClickListener onFingerClickListener) {
        this.clickListener = onFingerClickListener;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Maps the touch to GL coordinates with the view centre at 0: on a 200 px wide view, x = 150
     * gives (150 - 100) / 100 = 0.5, and y is flipped so the top edge is +1. Action 0 is
     * ACTION_DOWN and 2 is ACTION_MOVE; a down stores the point at once, while a move is stored
     * only when the range and time test passes.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float viewHeight = (float) this.getHeight() / 2.0F;
        float viewWidth = (float) this.getWidth() / 2.0F;
        float xWGL = (x - viewWidth) / viewWidth;
        float yWGL = (viewHeight - y) / viewHeight;

        switch (event.getAction()) {
            case 0:
                if (this.clickable && this.clickListener != null) {
                    this.touchX = xWGL;
                    this.touchY = yWGL;
                }
                break;
            case 2:
                long time = System.currentTimeMillis();
                // only inside the GL coordinate range, throttled to one update per 50 ms
                if (this.clickable && this.clickListener != null && xWGL >= -1.0F && yWGL >= -1.0F && xWGL <= 1.0F
                        && yWGL < 1.0F && time - this.lastTouchTime > 50L) {
                    this.touchX = xWGL;
                    this.touchY = yWGL;
                    this.lastTouchTime = time;
                }
        }

        // While clickable every event is consumed; otherwise normal View handling decides.
        return this.clickable || super.onTouchEvent(event);
    }

    /**
     * requestLayout makes onMeasure apply the new ratio, and the renderer is told separately
     * through updateRatio.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        this.requestLayout();
        this.renderer.updateRatio();
    }

    /**
     * The old filter is released only when a different instance replaces it, so setting the same
     * filter again keeps its bitmaps.
     */
    public void setFilter(GPUImageFilter filter) {
        if (this.filter != null && this.filter != filter) {
            this.releaseFilter();
        }

        this.filter = filter;
        this.renderer.setFilter(this.filter);
        this.requestRender();
    }

    public void setFilterWithOutRender(GPUImageFilter filter) {
        if (this.filter != null && this.filter != filter) {
            this.releaseFilter();
        }

        this.filter = filter;
        this.renderer.setFilterWithoutRender(this.filter);
    }

    /**
     * For a FilterGroup only its direct members are checked; any other filter is checked itself.
     */
    private void releaseFilter() {
        if (this.filter instanceof FilterGroup) {
            for (GPUImageFilter groupFilter : ((FilterGroup) this.filter).getFilters()) {
                recycleBitmap(groupFilter);
            }
        } else {
            recycleBitmap(this.filter);
        }

    }

    /**
     * Leaves the old filter's bitmaps untouched, so whoever holds the old filter keeps
     * responsibility for them.
     */
    public void setFilterNotRecycle(GPUImageFilter filter) {
        this.filter = filter;
        this.renderer.setFilter(this.filter);
        this.requestRender();
    }

    public void setFilterNotRecycleNotRender(GPUImageFilter filter) {
        this.filter = filter;
        this.renderer.setFilterWithoutRender(this.filter);
    }

    /**
     * Only BitmapFilter instances hold a bitmap here; a null or already recycled bitmap is
     * skipped, so recycle is not called twice.
     */
    private static void recycleBitmap(GPUImageFilter filter) {
        if (filter instanceof BitmapFilter) {
            Bitmap bitmap = ((BitmapFilter) filter).bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

    }

    public GPUImageFilter getFilter() {
        return this.filter;
    }

    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public void setUpSurfaceTexture(GpuVideoRenderer.FrameListener frameListener) {
        if (this.renderer != null && this.renderer.gpuRenderer != null) {
            this.renderer.gpuRenderer.setFrameListener(frameListener);
        }

    }

    public void setScaleType(ScaleType scaleType) {
        if (this.renderer != null) {
            this.renderer.setScaleType(scaleType);
        }

    }

    /**
     * Writes the scale type straight into both renderer objects instead of calling setScaleType,
     * then redraws.
     */
    public void setScaleTypeWithoutDeleteImage(ScaleType scaleType) {
        if (this.renderer != null) {
            this.renderer.scaleType = scaleType;
            this.renderer.gpuRenderer.scaleType = scaleType;
            this.renderer.redraw();
        }

    }

    /**
     * Same field writes as setScaleTypeWithoutDeleteImage, with no redraw.
     */
    public void setScaleTypeWithoutRender(ScaleType scaleType) {
        if (this.renderer != null) {
            this.renderer.scaleType = scaleType;
            this.renderer.gpuRenderer.scaleType = scaleType;
        }

    }

    public final void setSize(int width, int height) {
        if (this.renderer != null) {
            this.renderer.setSize(width, height);
        }

    }

    public final void resetRenderer() {
        if (this.renderer != null) {
            this.renderer.reset();
        }

    }

    public final void setAutoDraw(boolean autoDraw) {
        if (this.renderer != null) {
            this.renderer.setAutoDraw(autoDraw);
        }

    }

    /**
     * The bitmap goes to the GL renderer and a redraw is requested before the renderer's own
     * bitmap field is updated.
     */
    public void setImage(Bitmap bitmap) {
        if (this.renderer != null) {
            this.renderer.gpuRenderer.setImageBitmap(bitmap);
            this.renderer.redraw();
            this.renderer.bitmap = bitmap;
        }

    }

    public void setImageWithOutRender(Bitmap bitmap) {
        if (this.renderer != null) {
            this.renderer.gpuRenderer.setImageBitmap(bitmap);
            this.renderer.bitmap = bitmap;
        }

    }

    public void setCleanBeforeDraw(boolean cleanBeforeDraw) {
        if (this.renderer != null && this.renderer.gpuRenderer != null) {
            this.renderer.gpuRenderer.cleanBeforeDraw = cleanBeforeDraw;
        }

    }

    public void setAutoCleanBeforeDraw(boolean autoCleanBeforeDraw) {
        if (this.renderer != null && this.renderer.gpuRenderer != null) {
            this.renderer.gpuRenderer.autoCleanBeforeDraw = autoCleanBeforeDraw;
        }

    }

    public final void refresh() {
        if (this.renderer != null) {
            this.renderer.refresh();
        }

    }

    public interface OnFingerClickListener {
    }
}
