/*
 * Renders one bitmap through one GPU filter for a GLSurfaceView. Filter changes, bitmap uploads
 * and texture deletion are queued as runnables and run on the GL thread at the start of the next
 * onDrawFrame, before the filter draws. The quad is shrunk to fit the image inside the output with
 * its aspect ratio kept, and it is recomputed when the output size, image size or rotation
 * changes.
 */
package org.galmerix.lib.filter.gpu.core;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * Draws one bitmap through a filter, fitted inside the output. Changes are queued and applied on
 * the GL thread at the next frame.
 */
public class ImageRenderer implements GLSurfaceView.Renderer {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }

    /**
     * Corners of the whole output in clip space, x then y. adjustImageScaling scales a clone, so
     * these stay the unscaled base.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    private GPUImageFilter filter;
    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    private int textureId = OpenGlUtils.NO_TEXTURE;
    private int outputWidth;
    private int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipVertical;
    /** When false, each frame is drawn over the previous one without clearing. */
    public boolean cleanBeforeDraw = true;

    public ImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        // Direct buffers in native order at 4 bytes a float, as GL reads them. The call below
        // fills the texture buffer and leaves the quad unscaled, since every size is still 0.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        adjustImageScaling();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (cleanBeforeDraw) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }
        // The queue is drained under the lock before drawing, so a filter or bitmap set before
        // this frame is already in use when it draws.
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
        filter.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    private void runOnDraw(Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    /** Replaces the filter; with destroyOld the previous one releases its GL resources. */
    public void setFilter(final GPUImageFilter newFilter, final boolean destroyOld) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GPUImageFilter oldFilter = filter;
                filter = newFilter;
                // The old filter is destroyed only when asked, when there is one and when it
                // differs from the new one, so setting the same filter again keeps its program.
                if (destroyOld && oldFilter != null && oldFilter != newFilter) {
                    oldFilter.destroy();
                }
                // A filter kept alive by an earlier setFilter(..., false) may be initialized already.
                if (!filter.isInitialized()) {
                    filter.init();
                }
                GLES20.glUseProgram(filter.getProgram());
                // The new filter gets the current output size now, since onSurfaceChanged only
                // reaches the filter that is current at that time.
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    public void setImageBitmap(final Bitmap bitmap) {
        // Null is ignored, keeping the current texture and image size.
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                textureId = OpenGlUtils.loadTexture(bitmap, textureId, false);
                // Sizes are read on the GL thread together with the upload, so the fit matches the
                // texture drawn next.
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        });
    }

    public void deleteImage() {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    public void setRotation(Rotation rotation, boolean flipVertical) {
        this.rotation = rotation;
        this.flipVertical = flipVertical;
        adjustImageScaling();
    }

    /** Shrinks the quad so the whole image fits the output with its aspect ratio kept. */
    private void adjustImageScaling() {
        float[] cube = CUBE.clone();
        // Until both the output and an image have a size, the quad stays full.
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            float width = imageWidth;
            float height = imageHeight;
            // A quarter turn shows the image on its side, so its width and height swap for the
            // fit.
            if (rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270) {
                width = imageHeight;
                height = imageWidth;
            }
            // Example: a 2000 by 1000 image on a 1080 by 1920 output gives ratio min(0.54, 1.92) =
            // 0.54, so 1080 by 540. x keeps scale 1 and y is scaled by 540 / 1920 = 0.28125.
            float ratio = Math.min(outputWidth / width, outputHeight / height);
            float ratioWidth = Math.round(width * ratio) / (float) outputWidth;
            float ratioHeight = Math.round(height * ratio) / (float) outputHeight;
            for (int i = 0; i < cube.length; i += 2) {
                cube[i] *= ratioWidth;
                cube[i + 1] *= ratioHeight;
            }
        }
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(TextureRotationUtil.getRotation(rotation, false, flipVertical)).position(0);
    }
}
