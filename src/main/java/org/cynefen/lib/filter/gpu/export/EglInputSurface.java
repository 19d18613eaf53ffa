/*
 * Wraps a Surface, such as a media encoder's input, in an EGL display, an OpenGL ES 2 context and
 * a window surface, so that GL drawing on the current thread ends up in that Surface. The
 * constructor builds these in a fixed order: display, initialization, a recordable RGB888 config,
 * a context sharing objects with whatever context is current on the calling thread, then the
 * window surface on that config. Per frame, callers run makeCurrent, draw, setPresentationTime and
 * then swapBuffers. release tears all of it down and releases the Surface too.
 */
package org.cynefen.lib.filter.gpu.export;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

public final class EglInputSurface {
    /**
     * Owned by this object from construction on: release calls release on it, and all four fields
     * are null after release.
     */
    private Surface surface = null;
    private EGLDisplay display = null;
    private EGLContext context = null;
    private EGLSurface eglSurface = null;

    public EglInputSurface(Surface surface) {
        if (surface == null) {
            // Rejected before any EGL call, so a null Surface leaves no EGL display initialized.
            throw new NullPointerException();
        }
        this.surface = surface;

        // 获取 GPU Display 设备（EGLDisplay）
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        // 初始化 EGL，获取 version
        int[] version = new int[2];
        // The major version is written to index 0 and the minor version to index 1 of the same
        // array.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            display = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // 配置渲染帧图像 surface 的属性
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,      // 供媒体编码器录制
                EGL14.EGL_NONE
        };
        // With a length of 1, at most one matching config comes back; configs[0] is used for both
        // the context and the window surface, so the two are compatible.
        EGLConfig[] configs = new EGLConfig[1];                 // 接收结果
        int[] numConfigs = new int[1];                          // 获得配置项个数
        if (!EGL14.eglChooseConfig(display, attribList, 0,      // 选取的配置项，1 表示我们想要的配置项个数
                configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        // 创建 EGLContext
        int[] contextAtrribs = {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE
        };
        // If a context is current on the calling thread, textures and programs are shared with it;
        // if none is current, EGL_NO_CONTEXT comes back and the new context shares nothing.
        context = EGL14.eglCreateContext(display, configs[0],
                EGL14.eglGetCurrentContext(),   // share_context
                contextAtrribs, 0);             // 上下文配置
        OpenGlUtils.checkGlError("eglCreateContext");
        if (context == null) {
            throw new RuntimeException("null context");
        }

        // 创建 EGLSurface
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // Frames posted by swapBuffers on this EGL surface go to the Surface's consumer.
        eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], this.surface,
                surfaceAttribs, 0);
        OpenGlUtils.checkGlError("eglCreateWindowSurface");
        if (eglSurface == null) {
            throw new RuntimeException("surface was null");
        }
    }

    // Discard all resources held by this class
    public final void release() {
        // 销毁 surface/context
        EGL14.eglDestroySurface(display, eglSurface);
        // The surface and context are destroyed before the thread is released and the display
        // terminated, so nothing stays current on a terminated display.
        EGL14.eglDestroyContext(display, context);
        // 与当前线程解除 display/surface/context 关联
        EGL14.eglReleaseThread();
        // 释放 display
        EGL14.eglTerminate(display);
        // 释放 ref of surface
        surface.release();
        // After this, every other method passes null handles to EGL, so the object can't be
        // reused.
        surface = null;
        display = null;
        context = null;
        eglSurface = null;
    }

    public final void makeCurrent() {
        // Binds the same surface for drawing and reading; this must run on the rendering thread
        // before any GL call meant for this Surface.
        if (!EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    // post the rendered frame to the surface
    public final boolean swapBuffers() {
        // Returns EGL's result unchanged; on false the frame was not posted, and the caller
        // decides what to do.
        return EGL14.eglSwapBuffers(display, eglSurface);
    }

    // update time stamp for this frame
    public final void setPresentationTime(long nsecs) {
        // The value is in nanoseconds and applies to the next swapBuffers, so call this before
        // swapping the frame it belongs to.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, nsecs);
    }
}
