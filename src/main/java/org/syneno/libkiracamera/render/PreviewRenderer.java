/*
 * Preview frames reach onPreviewFrame on the camera callback thread, which queues a job that
 * converts the NV21 bytes to RGBA and uploads them as the input texture. onDrawFrame, on the GL
 * thread, runs every queued job, draws the filter, lets the owner draw to its recorder and, if
 * either activity flag is set, reads the frame back. The runOnDraw queue, guarded by its own lock,
 * is the hand-off between threads. Filter swaps, texture deletes and surface-texture setup also go
 * through it, so their GL calls run on the GL thread. adjustScaling recomputes the texture
 * coordinates whenever the output or input size changes.
 */
package org.syneno.libkiracamera.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;
import org.syneno.libkiracamera.activity.TemplateKiraCameraActivity;
import org.syneno.libkiracamera.activity.TemplateKiraPicVideoActivity;

/**
 * Draws the camera frames, or a still picture, through the filter chain. After a frame is drawn
 * while a capture is asked for (the cameras' static flags), it reads the frame back and hands
 * the pixels to the capture listener.
 */
public final class PreviewRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {
    /**
     * Corners of the full clip-space square, in the order bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float[] CUBE = {-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};

    private final CameraCapture owner;
    /**
     * Jobs posted from other threads, which are run and removed at the start of each drawn frame;
     * onPreviewFrame also reads it as a busy signal.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<>();
    GPUImageFilter filter;
    private final FloatBuffer cubeBuffer = floats(CUBE);
    private final FloatBuffer textureBuffer = floats(TextureRotationUtil.getRotation(Rotation.NORMAL, false, false));
    /**
     * -1 means there is no input texture, and the next preview frame then creates one.
     */
    private int textureId = -1;
    /**
     * Reused across frames while the preview size stays the same, so a frame doesn't allocate
     * width × height ints each time.
     */
    private IntBuffer rgbBuffer;
    private SurfaceTexture surfaceTexture;
    int outputWidth;
    int outputHeight;
    int imageWidth;
    int imageHeight;
    /**
     * Degrees the picture is turned by; adjustScaling uses only its quarter turns.
     */
    int rotation;
    boolean flipHorizontal;

    PreviewRenderer(CameraCapture owner, GPUImageFilter filter) {
        this.owner = owner;
        this.filter = filter;
    }

    static FloatBuffer floats(float[] values) {
        // Direct and in native byte order at four bytes per float, as GL vertex arrays need;
        // position 0 makes reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        // A new surface means a new GL context, in which the old texture name no longer exists;
        // resetting it makes the next preview frame generate a fresh texture.
        textureId = -1;
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The filter and the texture coordinates depend on the output size, so both are redone
        // here before the owner is told.
        filter.onOutputSizeChanged(width, height);
        adjustScaling();
        if (owner.surfaceChangedListener != null) {
            owner.surfaceChangedListener.onSurfaceChanged();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Queued jobs run before drawing, so a frame uploaded or a filter swapped in since the
        // last draw is already used for this one.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.poll().run();
            }
        }
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
        // A filter chain draws its last step separately, after its own onDraw.
        if (filter instanceof FilterChainRenderer) {
            ((FilterChainRenderer) filter).renderLastPass(textureId, cubeBuffer, textureBuffer);
        }
        owner.drawToRecorder(this);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
        // Checked after drawing so the pixels read back are this frame's. Both flags are cleared
        // before capturing, so one request gives one capture.
        if (TemplateKiraCameraActivity.hasTakenPicture || TemplateKiraPicVideoActivity.takePhotoRequested) {
            TemplateKiraCameraActivity.hasTakenPicture = false;
            TemplateKiraPicVideoActivity.takePhotoRequested = false;
            capture();
        }
    }

    /**
     * Draws the current filter with the current input and coordinates, without clearing the screen
     * or running queued jobs.
     */
    final void drawFilter() {
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    /** Reads the drawn frame, bottom row first in GL, into top-down ARGB pixels. */
    private void capture() {
        // Allocates output width × height ints on every capture; a 1080 × 1920 output, for
        // example, gives 2,073,600 ints.
        IntBuffer buffer = IntBuffer.allocate(outputWidth * outputHeight);
        GLES20.glReadPixels(0, 0, outputWidth, outputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] rgba = buffer.array();
        int[] pixels = new int[rgba.length];
        for (int y = 0; y < outputHeight; y++) {
            for (int x = 0; x < outputWidth; x++) {
                // GL rows start at the bottom, so row y goes to row height − 1 − y. The low byte
                // and the byte at bits 16–23 are swapped, while alpha and green stay in place.
                int p = rgba[y * outputWidth + x];
                pixels[(outputHeight - 1 - y) * outputWidth + x] =
                        (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
            }
        }
        if (owner.captureListener != null) {
            owner.captureListener.onFrame(pixels, outputWidth, outputHeight);
        }
    }

    public void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            // Appended under the same lock that onDrawFrame and onPreviewFrame hold, since callers
            // can be on any thread.
            runOnDraw.add(runnable);
        }
    }

    void setFilter(final GPUImageFilter filter) {
        // The filter's init and program calls need the GL context, so the swap is deferred to the
        // next drawn frame.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter old = PreviewRenderer.this.filter;
                PreviewRenderer.this.filter = filter;
                // The old filter is destroyed only if it is a different object; setting the same
                // filter again just re-initialises it.
                if (old != null && old != filter) {
                    old.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                // Sizes the new filter to the output already recorded by onSurfaceChanged.
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    /**
     * Not queued, so it must run on the GL thread, as SetBitmapTask does. The input size is
     * updated before adjustScaling reads it.
     */
    void setImageBitmap(Bitmap bitmap) {
        textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        adjustScaling();
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Deferred so the delete runs while the GL context is current; afterwards the next
                // preview frame makes a new texture.
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = -1;
            }
        });
    }

    /** Lets the camera feed the preview frames to onPreviewFrame and starts the preview. */
    void setUpSurfaceTexture(final Camera camera) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                // The generated texture only backs the SurfaceTexture the camera needs as a
                // preview target; the picture that is drawn comes from the callback frames.
                surfaceTexture = new SurfaceTexture(ids[0]);
                try {
                    camera.setPreviewTexture(surfaceTexture);
                    camera.setPreviewCallback(PreviewRenderer.this);
                    camera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Turns the NV21 frame into RGBA and loads it as the input texture. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is resized as soon as the preview size changes, even when this frame is then
        // dropped below.
        if (rgbBuffer == null || rgbBuffer.capacity() != size.width * size.height) {
            rgbBuffer = IntBuffer.allocate(size.width * size.height);
        }
        synchronized (runOnDraw) {
            // While earlier jobs are still waiting, this frame is dropped, so normally at most one
            // conversion job is queued.
            if (!runOnDraw.isEmpty()) {
                return;
            }
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                int[] rgba = rgbBuffer.array();
                int frame = size.width * size.height;
                for (int j = 0; j < size.height; j++) {
                    for (int i = 0; i < size.width; i++) {
                        // NV21 is a full-size luma plane followed by one interleaved V/U pair per
                        // 2 × 2 block, so pixel (i, j) uses the pair at row j/2 and even column i
                        // & ~1.
                        int y = (data[j * size.width + i] & 0xff) - 16;
                        int uv = frame + (j >> 1) * size.width + (i & ~1);
                        int v = (data[uv] & 0xff) - 128;
                        int u = (data[uv + 1] & 0xff) - 128;
                        // Fixed-point with 10 fraction bits; luma that falls below 0 after the
                        // offset counts as 0, and clamp shifts the sum back down.
                        int c = 1192 * Math.max(y, 0);
                        int r = clamp(c + 1634 * v);
                        int g = clamp(c - 833 * v - 400 * u);
                        int b = clamp(c + 2066 * u);
                        // Red goes in the low byte and blue in bits 16–23.
                        rgba[j * size.width + i] = 0xff000000 | (b << 16) | (g << 8) | r;
                    }
                }
                int[] ids = {textureId};
                // A new texture is made when none exists or the preview size has changed;
                // otherwise the existing texture is overwritten in place, which avoids
                // reallocating texture storage on every frame.
                if (textureId == -1 || imageWidth != size.width || imageHeight != size.height) {
                    GLES20.glGenTextures(1, ids, 0);
                    textureId = ids[0];
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height, 0,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbBuffer);
                    imageWidth = size.width;
                    imageHeight = size.height;
                    // The input size changed, so the crop has to be recomputed.
                    adjustScaling();
                } else {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
                    GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height,
                            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbBuffer);
                }
            }
        });
        owner.refresh();
    }

    private static int clamp(int value) {
        // Limits the value to 0..262143 and shifts it right by 10, giving 0..255; for example,
        // 300000 becomes 262143 and then 255.
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }

    /**
     * Maps the picture onto the output: rotated as the camera is mounted (front camera mirrored),
     * then with FILL stretched to the output, with CENTER_CROP cut to the output's ratio.
     */
    void adjustScaling() {
        // A rotation of 270 gives 3 quarter turns, and 450 gives 1.
        int turns = rotation / 90 % 4;
        float[] coords = TextureRotationUtil.getRotation(Rotation.values()[turns], flipHorizontal, false);
        // Skipped until both the output and the input sizes are known, which leaves the plain
        // rotated coordinates.
        if (owner.scaleMode == CameraCapture.ScaleMode.CENTER_CROP && outputWidth > 0 && imageWidth > 0) {
            boolean sideways = turns % 2 == 1;
            // With an odd number of quarter turns, the image's width lies along the output's
            // height, so the sides are swapped before comparing.
            float w = sideways ? imageHeight : imageWidth;
            float h = sideways ? imageWidth : imageHeight;
            // The larger of the two ratios is used so the image covers the output. For example, a
            // 1280 × 720 frame turned 90° is 720 wide and 1280 tall, and on a 1080 × 1080 output
            // scale = max(1.5, 0.84375) = 1.5.
            float scale = Math.max(outputWidth / w, outputHeight / h);
            float cutX = (1 - outputWidth / (w * scale)) / 2;
            // Continuing the example, cutX = (1 − 1080/1080)/2 = 0 and cutY = (1 − 1080/1920)/2 =
            // 0.21875, the share trimmed from each end.
            float cutY = (1 - outputHeight / (h * scale)) / 2;
            for (int i = 0; i < 8; i += 2) {
                // When the image is turned sideways, texture x runs along the output's height, so
                // the cuts are swapped; in the example each end of texture x is trimmed by
                // 0.21875.
                float cx = sideways ? cutY : cutX;
                float cy = sideways ? cutX : cutY;
                // Each coordinate equal to 0 moves in by the cut; any other value is treated as
                // the far edge and set to 1 minus the cut.
                coords[i] = coords[i] == 0.0F ? cx : 1 - cx;
                coords[i + 1] = coords[i + 1] == 0.0F ? cy : 1 - cy;
            }
        }
        // clear resets position and limit so all eight values are rewritten, and position 0 lets
        // the draw read from the start.
        textureBuffer.clear();
        textureBuffer.put(coords).position(0);
    }
}
