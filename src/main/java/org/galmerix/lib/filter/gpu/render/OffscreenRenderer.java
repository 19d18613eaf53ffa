package org.galmerix.lib.filter.gpu.render;

import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Renders a GLSurfaceView.Renderer into an offscreen pbuffer of a fixed size and reads the
 * result back as a bitmap. Use it from one thread.
 */
public class OffscreenRenderer {
    private final int width;
    private final int height;
    private final EGLDisplay display;
    private final EGLContext context;
    private final EGLSurface surface;
    private GLSurfaceView.Renderer renderer;

    public OffscreenRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one matching config is requested, and configs[0] serves both the context and the
        // pbuffer, which must agree on it.
        EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
        context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // The context stays current on this thread, so every later call, including setRenderer and
        // getBitmap, must come from it.
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        // A pbuffer has no GL10 or EGLConfig object to give, so the renderer gets null and must
        // not rely on those arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    /** Draws a frame and returns the pixels; null if no renderer is set. */
    public Bitmap getBitmap() {
        if (renderer == null) {
            return null;
        }
        // The first frame applies the queued setup (image upload, filter init); the second draws
        // with it in place.
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // Four bytes per pixel in a direct buffer: a 100x50 pbuffer needs 20000 bytes.
        IntBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        // GL's origin is the lower left, so rows arrive bottom row first and are passed to the
        // bitmap in that order.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        int[] pixels = new int[width * height];
        buffer.position(0);
        buffer.get(pixels);
        // RGBA bytes read as little-endian ints are ABGR; swap red and blue to get ARGB.
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Bytes R=0x11 G=0x22 B=0x33 A=0xff read as 0xff332211 and become 0xff112233; the mask
            // after the shift drops sign bits.
            pixels[i] = (p & 0xff00ff00) | ((p & 0xff) << 16) | ((p >> 16) & 0xff);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
        // The context is released from this thread before it is destroyed; the renderer is not
        // told, and its GL objects go with the context.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
