/*
 * Shows the camera, through a swappable GPU filter, on a GLSurfaceView, and can record that same
 * filtered picture to an MP4 file. Settings calls made on the caller's thread never touch GL state
 * directly: they queue work with renderer.runOnDraw, which runs before the next draw, and then
 * request that draw. Recording is split across two threads. startRecording and stopRecording set
 * or clear the volatile recorderSurface. After each preview frame, drawToRecorder on the GL thread
 * reads that field. It then creates, draws into or destroys an EGL window surface on the
 * recorder's input, and afterwards restores the screen surface.
 */
package org.syneno.libkiracamera.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import java.io.File;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * The camera's GL preview: shows the camera (or a still picture) through a filter on a
 * GLSurfaceView, hands captured frames to its listener and records the filtered preview to an
 * MP4 file.
 */
public class CameraCapture {

    /**
     * Stored in the package-private scaleMode; setScaleMode makes the renderer redo its scaling
     * after each change.
     */
    public enum ScaleMode {CENTER_CROP, FILL}

    public interface CaptureListener {
        /**
         * onBytes has an empty default body, so an implementation only has to supply onFrame.
         */
        void onFrame(int[] pixels, int width, int height);

        default void onBytes(byte[] bytes) {
        }
    }

    public interface OnRecordListener {
        /**
         * Called from stopRecording after every stop of a started recording, whether it was kept,
         * cancelled or failed.
         */
        default void onRecordFinished() {
        }
    }

    public interface OnSurfaceChangedListener {
        void onSurfaceChanged();
    }

    /**
     * Public listener fields may stay null; stopRecording checks recordListener before calling it.
     */
    public CaptureListener captureListener;
    public OnRecordListener recordListener;
    public OnSurfaceChangedListener surfaceChangedListener;
    /**
     * Made once in the constructor with a plain GPUImageFilter and given this object; setFilter
     * replaces the filter later.
     */
    public final PreviewRenderer renderer;
    public Bitmap bitmap;
    ScaleMode scaleMode = ScaleMode.CENTER_CROP;
    private GLSurfaceView surfaceView;
    private MediaRecorder recorder;
    private File recordFile;
    /**
     * Written by startRecording and stopRecording and read by drawToRecorder on the GL thread,
     * hence volatile; null means nothing is being recorded.
     */
    private volatile Surface recorderSurface;
    /**
     * Size given to startRecording; drawToRecorder uses it as the viewport while it draws into the
     * recorder.
     */
    private int recordWidth;
    private int recordHeight;
    /**
     * Both EGL fields belong to the GL thread: recordSurface is made on the first frame drawn
     * after recording starts and destroyed on the first frame after it stops.
     */
    private EGLDisplay eglDisplay;
    private EGLSurface recordSurface;

    public CameraCapture(Context context) {
        renderer = new PreviewRenderer(this, new GPUImageFilter());
    }

    /** continuous: draw all the time instead of when a frame arrives. */
    public void setSurfaceView(GLSurfaceView view, Boolean continuous) {
        // Kept so refresh can ask this view for a redraw.
        surfaceView = view;
        // GLSurfaceView needs the client version set before setRenderer, so this order must stay;
        // a null continuous would throw when it is unboxed on the last line.
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(continuous ? GLSurfaceView.RENDERMODE_CONTINUOUSLY : GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setScaleMode(ScaleMode mode) {
        scaleMode = mode;
        // adjustScaling reads renderer state that belongs to the GL thread, so it is queued to run
        // before the next draw rather than called here.
        renderer.runOnDraw(new Runnable() {
            @Override
            public void run() {
                renderer.adjustScaling();
            }
        });
        // In when-dirty mode nothing draws until asked, so without this request the queued scaling
        // would wait for the next camera frame.
        refresh();
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
        refresh();
    }

    public void refresh() {
        // Does nothing until setSurfaceView has been called.
        if (surfaceView != null) {
            surfaceView.requestRender();
        }
    }

    /** Called by CameraPreview each time it opens a camera. */
    public void onCameraOpened(Camera camera, final int rotation, final boolean isFront) {
        // Rotation and mirroring change on the GL thread together with the rescale, so no frame is
        // drawn with a new rotation and the old scaling; a front camera is drawn mirrored
        // horizontally.
        renderer.runOnDraw(new Runnable() {
            @Override
            public void run() {
                renderer.rotation = rotation;
                renderer.flipHorizontal = isFront;
                renderer.adjustScaling();
            }
        });
        renderer.setUpSurfaceTexture(camera);
        refresh();
    }

    /**
     * Records what the preview draws, width x height, with the microphone when withAudio. False
     * when the recorder could not be set up or started.
     */
    public boolean startRecording(File file, int width, int height, boolean withAudio) {
        // A new recorder for each recording; if any setup step fails it is released and the
        // object's recording fields stay as they were.
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            if (withAudio) {
                // MediaRecorder needs its sources set before setOutputFormat and its encoders
                // after it, which is why the audio steps are split in two around the format.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(file.getPath());
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // The bit rate grows with the frame area; for example 1280x720 gives 1280*720*6 =
            // 5,529,600 bits per second.
            mediaRecorder.setVideoEncodingBitRate(width * height * 6);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Covers IOException from prepare and the runtime exceptions thrown when a setting or
            // the device is refused.
            e.printStackTrace();
            mediaRecorder.release();
            return false;
        }
        // Fields are filled only after start succeeded, and recorderSurface is written last: that
        // volatile write makes the width and height visible to the GL thread once it sees a
        // non-null surface.
        recorder = mediaRecorder;
        recordFile = file;
        recordWidth = width;
        recordHeight = height;
        recorderSurface = mediaRecorder.getSurface();
        return true;
    }

    /**
     * Ends the recording; a cancelled one, or one that got no frame, is deleted. Returns whether
     * a video was kept.
     */
    public boolean stopRecording(boolean cancel) {
        if (recorder == null) {
            return false;
        }
        // Cleared first, so the GL thread stops drawing into the recorder and drops its EGL
        // surface on its next frame.
        recorderSurface = null;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data reached it, for
            // example when no frame was drawn; that file is then deleted below.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        if (cancel || !stopped) {
            recordFile.delete();
        }
        if (recordListener != null) {
            recordListener.onRecordFinished();
        }
        // True only when stop succeeded and cancel was false; a cancelled or empty recording
        // returns false and its file is gone.
        return stopped && !cancel;
    }

    /** On the GL thread, after each preview frame: draws the frame again into the recorder. */
    void drawToRecorder(PreviewRenderer r) {
        // The volatile field is read once, so stopRecording cannot clear it in the middle of this
        // frame.
        Surface target = recorderSurface;
        if (target == null) {
            // Recording has ended: the EGL surface is destroyed here, on the thread whose context
            // used it, and reset so the next recording gets a new one.
            if (recordSurface != null) {
                EGL14.eglDestroySurface(eglDisplay, recordSurface);
                recordSurface = null;
            }
            return;
        }
        // Display, context and screen surface are taken from whatever the GLSurfaceView made
        // current, so the screen can be restored at the end.
        eglDisplay = EGL14.eglGetCurrentDisplay();
        EGLContext context = EGL14.eglGetCurrentContext();
        EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (recordSurface == null) {
            int[] id = new int[1];
            int[] count = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // The config id of the current context is looked up and that same config is chosen, so
            // the new window surface matches the context and eglMakeCurrent can pair them.
            EGL14.eglQueryContext(eglDisplay, context, EGL14.EGL_CONFIG_ID, id, 0);
            EGL14.eglChooseConfig(eglDisplay, new int[]{EGL14.EGL_CONFIG_ID, id[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, count, 0);
            recordSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], target, new int[]{EGL14.EGL_NONE}, 0);
        }
        // The same context is kept, so the renderer's textures and programs work unchanged while
        // it draws into the recorder surface.
        EGL14.eglMakeCurrent(eglDisplay, recordSurface, recordSurface, context);
        GLES20.glViewport(0, 0, recordWidth, recordHeight);
        // The current frame is drawn a second time, at the recording size.
        r.drawFilter();
        // Gives the frame a presentation time in nanoseconds, from which the encoder takes its
        // timing.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, recordSurface, System.nanoTime());
        EGL14.eglSwapBuffers(eglDisplay, recordSurface);
        // Switches back to the screen surface and the renderer's output viewport, so the next
        // preview frame draws as before.
        EGL14.eglMakeCurrent(eglDisplay, screen, screen, context);
        GLES20.glViewport(0, 0, r.outputWidth, r.outputHeight);
    }
}
