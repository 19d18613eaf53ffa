package org.cynefen.lib.filter.gpu.particle.system;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.cynefen.lib.filter.gpu.render.core.util.MatrixUtils;

/**
 * Base filter that draws the input and then a time-driven effect blended on top.
 */
public abstract class TimedFilter extends BitmapFilter {

    protected int width;
    protected int height;
    private boolean running;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    protected final float[] mvpMatrix = new float[16];
    protected int fixedTime = -1;
    protected int currentTime = -1;

    protected int frameCount = 0;
    protected boolean firstFrame = true;
    protected long startNanos = -1L;
    private long pauseStart = 0L;
    private long pausedDuration = 0L;

    final Context context;

    /**
     * Instantiates a new base effect.
     *
     * @param context the context
     */
    public TimedFilter(final Context context) {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "uniform mat4 transformMatrix;\n" +
                "\n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}", "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}");
        this.context = context;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The aspect is width / height, so height must be non-zero. The view moves the camera 5
        // units back so geometry at z = 0 is in view.
        MatrixUtils.setPerspective(projectionMatrix, (float) width / (float) height);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.translateM(viewMatrix, 0, 0.0f, 0.0f, -5.0f);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        this.width = width;
        this.height = height;

    }

    public final void setFixedTime(int time) {
        // Setting both values equal makes the elapsed fixed time start at 0.
        fixedTime = time;
        currentTime = time;
    }

    public final int getFixedTime() {
        return fixedTime;
    }

    /**
     * Sets the current time in milliseconds; should only
     * be used when fixedTime is valid.
     *
     * @param millis the milliseconds
     */
    public final void setCurrentTime(int millis) {
        currentTime = millis;
    }

    /**
     * 绘制
     *
     * @param textureId     源纹理
     * @param cubeBuffer    顶点矩阵
     * @param textureBuffer 纹理矩阵
     */
    @Override
    public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {

        // Set shader and attributes for rendering
        GLES20.glUseProgram(glProgId);
        // Pending tasks run after glUseProgram so any uniforms they set apply to this program.
        runPendingOnDrawTasks();

        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(error) + " " + getClass().getName());
        }
        if (!initialized) {
            return;
        }

        // With textureId -1, whatever is already bound on unit 0 is sampled.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(error) + " " + getClass().getName());
        }
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false,
                0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false,
                0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);

        // Draws the four-vertex strip, two floats per vertex, as a full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);

        // Additive blending (ONE, ONE) adds the effect's colour onto the base image. Blending is
        // disabled again afterwards so later draws are unaffected.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES10.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);

        // Draw the effect additively on top, using either the fixed or the elapsed time
        final float time;
        // In fixed mode, currentTime 3500 with fixedTime 1000 gives 2.5 s. Otherwise the time is
        // wall-clock since startNanos minus pauses, so startNanos must already be set, which the
        // subclass onInit does.
        if (fixedTime >= 0) {
            time = (currentTime - fixedTime) / 1000.0f;
        } else {
            time = (System.nanoTime() - startNanos - pausedDuration) / 1000000000.0f;
        }
        onTimeUpdate(time);

        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Handles updating uniforms based on the timer.
     *
     * @param time the timer tick in seconds
     */
    protected abstract void onTimeUpdate(final float time);

    /**
     * Does nothing.
     */
    @Override
    public final void onDrawArraysPre() {
    }

    /**
     * Resets the timer so that the start time is taken again.
     */
    public final void reset() {
        startNanos = System.nanoTime();
        pauseStart = 0L;
        pausedDuration = 0L;
        firstFrame = true;
    }

    /**
     * Records the moment a pause begins.
     */
    public final void start() {
        running = true;
        pauseStart = System.nanoTime();
    }

    /**
     * Ends the pause and adds its length to the paused duration.
     */
    public final void stop() {
        running = false;
        // Pauses are only counted once the timer has started. Pair each stop() with a preceding
        // start(), since pauseStart is not cleared.
        if ((pauseStart > 0L) && (startNanos > 0L)) {
            pausedDuration += System.nanoTime() - pauseStart;
        }
    }

}
