/*
 * Renders the latest video frame from a SurfaceTexture, or an uploaded bitmap, through a
 * GPUImageFilter onto the current GL surface. A GLSurfaceView calls onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame on its GL thread; in export mode requestRender makes those
 * calls itself on the caller's thread. Video frames land in an external OES texture,
 * copyVideoFrame redraws them into an offscreen 2D texture of the source size, and the filter
 * draws that texture using the quad and texture coordinates built by updateScaling. Work that
 * needs the GL context (filter swap, bitmap upload, release) is queued in runOnDraw and run at the
 * start of the next draw.
 */
package org.cynefen.lib.filter.gpu.video;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.galmerix.lib.filter.gpu.core.ImageRenderer.ScaleType;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;
import org.cynefen.lib.filter.gpu.export.BaseExporter;

/**
 * Draws the frames of a SurfaceTexture (a decoded video), or a bitmap when bitmapInput is set,
 * through a filter, fitted into the output by scaleType over a background colour.
 */
public class GpuVideoRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    /** Receives the video surface once it exists and a tick after every drawn frame. */
    public interface FrameListener {
        void onSurfaceReady(SurfaceTexture surfaceTexture);

        void onRenderTick();
    }

    /**
     * Full-screen quad in normalized device coordinates, in triangle-strip order (bottom-left,
     * bottom-right, top-left, top-right); updateScaling scales a copy of it, and the copy pass
     * uses it unscaled.
     */
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * The extension line must come first for samplerExternalOES to compile; copyVideoFrame looks
     * up this program's attributes by the names used in the vertex shader it is linked with.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    private FrameListener frameListener;
    private GPUImageFilter filter;
    /**
     * Setters may run off the GL thread, so every access locks this list; it is emptied at the
     * start of each onDrawFrame.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    /**
     * cubeBuffer and textureBuffer are rewritten by updateScaling; the two plain buffers are
     * filled once below and give the copy pass a quad that covers the whole offscreen texture with
     * no rotation or flip.
     */
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer plainTextureBuffer;
    private final FloatBuffer plainCubeBuffer;
    /**
     * Filled once by GPUImageFilter.getTransform and passed as transformMatrix in the copy pass.
     */
    private final float[] identity = new float[16];
    private int imageWidth;
    private int imageHeight;
    private int outputWidth;
    private int outputHeight;
    private float[] background = {0f, 0f, 0f, 1f};

    private SurfaceTexture surfaceTexture;
    private int videoTexture = OpenGlUtils.NO_TEXTURE;
    private int imageTexture = OpenGlUtils.NO_TEXTURE;
    private int copyProgram;
    /**
     * Offscreen target for the copy pass, created lazily at imageWidth x imageHeight; null means
     * not yet created, so releasing it forces a rebuild on the next copy.
     */
    private int[] frameBuffer;
    private int[] frameTexture;

    public ScaleType scaleType = ScaleType.CENTER_INSIDE;
    public Rotation rotation = Rotation.NORMAL;
    public boolean flipHorizontally;
    public boolean flipVertically;
    /**
     * Either cleanBeforeDraw or autoCleanBeforeDraw being true makes onDrawFrame clear before
     * drawing.
     */
    public boolean cleanBeforeDraw = true;
    public boolean autoCleanBeforeDraw;
    public boolean bitmapInput;

    private BaseExporter exporter;
    /**
     * Used only by requestRender, so export mode runs GL setup once.
     */
    private boolean surfaceCreated;
    public boolean recording;

    /**
     * Export mode: frames are drawn on the caller's thread into its current EGL surface when
     * requestRender is called; the exporter gets onRenderTick when a video frame arrives and
     * onSegmentTick after each drawn frame.
     */
    public GpuVideoRenderer(BaseExporter exporter, GPUImageFilter filter, int imageWidth, int imageHeight,
                            int outputWidth, int outputHeight) {
        // The exporter is cast to FrameListener, so it must implement it; it then gets
        // onSurfaceReady, while onDrawFrame skips onRenderTick because exporter is set.
        this((FrameListener) exporter, filter, imageWidth, imageHeight, outputWidth, outputHeight);
        this.exporter = exporter;
    }

    public GpuVideoRenderer(FrameListener frameListener, GPUImageFilter filter, int imageWidth, int imageHeight,
                            int outputWidth, int outputHeight) {
        this.frameListener = frameListener;
        // A null filter is replaced by a plain GPUImageFilter so drawing never dereferences null.
        this.filter = filter != null ? filter : new GPUImageFilter();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        // 8 floats x 4 bytes each; glVertexAttribPointer needs direct buffers in native byte
        // order.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainTextureBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainTextureBuffer.put(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false)).position(0);
        plainCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        plainCubeBuffer.put(CUBE).position(0);
        GPUImageFilter.getTransform(identity);
        // Fills cubeBuffer and textureBuffer before the first draw; with any size still 0 (as
        // VideoRenderer passes) the quad stays full screen.
        updateScaling();
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Each call creates a new OES texture and SurfaceTexture bound to it, then hands the
        // SurfaceTexture to the listener so a decoder can write into it.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
        copyProgram = OpenGlUtils.loadProgram(GPUImageFilter.NO_FILTER_VERTEX_SHADER, OES_FRAGMENT_SHADER);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        videoTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(videoTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        if (frameListener != null) {
            frameListener.onSurfaceReady(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // The output size restores the viewport after the copy pass and drives the fit in
        // updateScaling.
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
        releaseFrameBuffer();
        updateScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Queued tasks run before drawing, so a filter or bitmap set since the last frame is used
        // in this one.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        GLES20.glClearColor(background[0], background[1], background[2], background[3]);
        if (cleanBeforeDraw || autoCleanBeforeDraw) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // Draws imageTexture, which stays NO_TEXTURE until a bitmap upload task has run.
        if (bitmapInput) {
            filter.onDraw(imageTexture, cubeBuffer, textureBuffer);
        } else if (surfaceTexture != null) {
            // Latches the newest decoded frame into videoTexture; this needs the GL context the
            // SurfaceTexture was created in.
            surfaceTexture.updateTexImage();
            filter.onDraw(copyVideoFrame(), cubeBuffer, textureBuffer);
        }
        // Only in view mode; with an exporter the ticks come from onFrameAvailable and
        // requestRender.
        if (frameListener != null && exporter == null) {
            frameListener.onRenderTick();
        }
    }

    /** Copies the external video texture into a 2D texture that the filters can sample. */
    private int copyVideoFrame() {
        // The offscreen texture needs a size, so nothing is copied until the source size is known.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return OpenGlUtils.NO_TEXTURE;
        }
        // First use after creation or release: allocates an empty RGBA texture at the source size
        // and attaches it as colour attachment 0.
        if (frameBuffer == null) {
            frameBuffer = new int[1];
            frameTexture = new int[1];
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glGenTextures(1, frameTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, imageWidth, imageHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameTexture[0], 0);
        }
        // The viewport matches the source size so the plain quad fills the whole offscreen
        // texture; rotation, flip and fit are applied later by the filter.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, imageWidth, imageHeight);
        GLES20.glUseProgram(copyProgram);
        int position = GLES20.glGetAttribLocation(copyProgram, "position");
        int coordinate = GLES20.glGetAttribLocation(copyProgram, "inputTextureCoordinate");
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(copyProgram, "transformMatrix"), 1, false, identity, 0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, plainCubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, plainTextureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        // The sampler uniform is never set and so keeps its default of unit 0, which is why the
        // video texture is bound there.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, videoTexture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Returns to the default framebuffer and output viewport so the filter's draw reaches the
        // surface.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        return frameTexture[0];
    }

    /**
     * Does nothing when no offscreen buffer exists; needs the GL context current to delete the
     * objects.
     */
    private void releaseFrameBuffer() {
        if (frameBuffer != null) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameTexture, 0);
            frameBuffer = null;
            frameTexture = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // In export mode each decoded frame is reported here; the exporter is expected to follow
        // with requestRender.
        if (exporter != null) {
            exporter.onRenderTick();
        }
        // The view draws on request; the new frame is picked up by the next draw.
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /**
     * Runs on the GL thread at the next draw: the new filter is initialized if needed and sized to
     * the current output.
     */
    public void setFilter(final GPUImageFilter newFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                filter = newFilter;
                if (!filter.isInitialized()) {
                    filter.init();
                }
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /**
     * Null or recycled bitmaps are ignored; the size and fit change at once, but the bitmap is
     * read only when the upload task runs at the next draw.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        updateScaling();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Passes the current texture id so the upload can reuse it.
                imageTexture = OpenGlUtils.loadTexture(bitmap, imageTexture, false);
            }
        });
    }

    /** Size of the source frames, for fitting them into the output. */
    public void setSourceSize(int width, int height) {
        // Drops the offscreen texture so the next copy rebuilds it at the new size.
        imageWidth = width;
        imageHeight = height;
        releaseFrameBuffer();
        updateScaling();
    }

    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        background = new float[]{red, green, blue, alpha};
    }

    public void setRotation(Rotation rotation) {
        this.rotation = rotation;
        updateScaling();
    }

    public void setRotation(Rotation rotation, boolean flipHorizontally, boolean flipVertically) {
        this.rotation = rotation;
        this.flipHorizontally = flipHorizontally;
        this.flipVertically = flipVertically;
        updateScaling();
    }

    public void setFlipHorizontally(boolean flipHorizontally) {
        this.flipHorizontally = flipHorizontally;
        updateScaling();
    }

    public void setFlipVertically(boolean flipVertically) {
        this.flipVertically = flipVertically;
        updateScaling();
    }

    /** Fits the source quad into the output: whole (CENTER_INSIDE) or filling it (CENTER_CROP). */
    public void updateScaling() {
        // Example: source 1920x1080, output 1080x1920, NORMAL; CENTER_INSIDE gives ratio
        // min(0.5625, 1.778) = 0.5625, so x scales by 1920*0.5625/1080 = 1.0 and y by
        // 1080*0.5625/1920 = 0.316 (bars above and below); CENTER_CROP gives ratio 1.778, x by
        // 3.16 and y by 1.0, so the sides overflow the viewport and are cut off. Scale types other
        // than CENTER_CROP take the min branch.
        float[] cube = CUBE.clone();
        float[] coordinates = TextureRotationUtil.getRotation(rotation, flipHorizontally, flipVertically);
        // With any size unknown, the quad stays full screen and only the coordinates change.
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            float width = imageWidth;
            float height = imageHeight;
            // A quarter turn swaps the frame's sides, so the fit uses the rotated aspect.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                width = imageHeight;
                height = imageWidth;
            }
            float ratio = scaleType == ScaleType.CENTER_CROP
                    ? Math.max(outputWidth / width, outputHeight / height)
                    : Math.min(outputWidth / width, outputHeight / height);
            float ratioWidth = width * ratio / outputWidth;
            float ratioHeight = height * ratio / outputHeight;
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] *= ratioWidth;
                cube[i + 1] *= ratioHeight;
            }
        }
        // Rewinding to position 0 lets the next draw read the buffer from its start.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(coordinates).position(0);
    }

    public void setExporter(BaseExporter exporter) {
        this.exporter = exporter;
    }

    /** Export mode: draws one frame now (setting up GL on first use) and hands it to the exporter. */
    public void requestRender() {
        // The first call sets up GL in the caller's current EGL context, using the output size
        // given at construction.
        if (!surfaceCreated) {
            surfaceCreated = true;
            onSurfaceCreated(null, null);
            onSurfaceChanged(null, outputWidth, outputHeight);
        }
        onDrawFrame(null);
        if (exporter != null) {
            exporter.onSegmentTick();
        }
    }

    public void stop() {
        // With exporter cleared, onDrawFrame sends onRenderTick to frameListener again.
        recording = false;
        exporter = null;
    }

    public void release() {
        // GL objects are freed at the next draw on the GL thread, while the SurfaceTexture is
        // released at once.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                releaseFrameBuffer();
                filter.destroy();
            }
        });
        if (surfaceTexture != null) {
            surfaceTexture.release();
            // Null makes onDrawFrame skip the video path from now on.
            surfaceTexture = null;
        }
    }
}
