/*
 * Draws one textured quad through a vertex and fragment shader pair, and the other filters build
 * on it. init builds the program through OpenGlUtils.loadProgram and looks up the standard
 * locations, which must happen with a current GL context. Uniform setters only queue Runnables
 * under a lock, so they can be called from any thread. onDraw puts the program in use, runs the
 * queue, binds the input to unit 0, calls onDrawArraysPre and draws four vertices. Subclasses add
 * their work in onInit, onInitialized, onDestroy and onDrawArraysPre.
 */
package org.galmerix.lib.filter.gpu.father;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * Base GPU filter: draws the input texture through a vertex/fragment shader pair. init() builds
 * the program on the GL thread; uniform setters are queued and applied at the next draw.
 */
public class GPUImageFilter {
    /**
     * Applies transformMatrix to the position and passes the texture coordinate through unchanged.
     */
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n" +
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
            "}";
    /**
     * Outputs the input texel unchanged.
     */
    private static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n" +
            " \n" +
            "uniform sampler2D inputImageTexture;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    /**
     * GL work waiting for the next draw; every access locks on this list.
     */
    private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
    private final String vertexShader;
    private final String fragmentShader;
    protected int glProgId;
    protected int glAttribPosition;
    protected int glUniformTexture;
    protected int glAttribTextureCoordinate;
    protected int transformMatrixLocation;
    /**
     * Starts as identity; setMatrices copies the group's matrix into it.
     */
    protected final float[] transformMatrix = new float[16];
    protected int outputWidth;
    protected int outputHeight;
    protected boolean initialized;
    /** True when the input comes from a framebuffer texture, whose rows are upside down. */
    protected boolean textureFlipped;
    protected Rotation inputRotation = Rotation.NORMAL;
    protected boolean flipHorizontal;
    protected boolean flipVertical;
    /**
     * Read only through isValid; onDraw does not check it.
     */
    private boolean enabled = true;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        getTransform(transformMatrix);
    }

    /** Fills the given 4x4 matrix with the default vertex transform (identity). */
    public static void getTransform(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
    }

    /**
     * initialized is set only after onInit returns, so setters called in onInitialized queue
     * against locations that already exist.
     */
    public final void init() {
        onInit();
        initialized = true;
        onInitialized();
    }

    /** Builds the program and looks up the standard attributes and uniforms. */
    public void onInit() {
        // GLES returns -1 for a name the shader doesn't use, and uniform calls at -1 are ignored.
        glProgId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        glAttribPosition = GLES20.glGetAttribLocation(glProgId, "position");
        glUniformTexture = GLES20.glGetUniformLocation(glProgId, "inputImageTexture");
        glAttribTextureCoordinate = GLES20.glGetAttribLocation(glProgId, "inputTextureCoordinate");
        transformMatrixLocation = GLES20.glGetUniformLocation(glProgId, "transformMatrix");
        // Queued rather than called, because glUniform affects only the program in use, which
        // onDraw sets.
        uploadTransform();
    }

    public void onInitialized() {
    }

    public final void destroy() {
        // Cleared first, so a later onDraw returns before drawing.
        initialized = false;
        GLES20.glDeleteProgram(glProgId);
        onDestroy();
    }

    public void onDestroy() {
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // The program must be in use before the queue runs, since the queued glUniform calls apply
        // to the current program.
        GLES20.glUseProgram(glProgId);
        runPendingOnDrawTasks();
        // Before init, the queue is drained but nothing is drawn.
        if (!initialized) {
            return;
        }
        // Rewound because glVertexAttribPointer reads from the buffer's position; each vertex is 2
        // tightly packed floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        // With NO_TEXTURE, nothing is bound and unit 0 keeps its existing binding.
        if (textureId != OpenGlUtils.NO_TEXTURE) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(glUniformTexture, 0);
        }
        onDrawArraysPre();
        // Four vertices in a strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled afterwards so the enabled state doesn't carry into the next program's draw.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** Hook run just before glDrawArrays, with the program in use. */
    public void onDrawArraysPre() {
    }

    /**
     * Runs tasks in order of arrival while holding the lock; a task that queues another one sees
     * it run in the same drain, since the lock is reentrant.
     */
    protected void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            while (!runOnDraw.isEmpty()) {
                runOnDraw.removeFirst().run();
            }
        }
    }

    /**
     * May be called from any thread; the task runs at this filter's next draw.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The program id. */
    public int getProgram() {
        return glProgId;
    }

    protected void setInteger(final int location, final int intValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, intValue);
            }
        });
    }

    protected void setFloat(final int location, final float floatValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, floatValue);
            }
        });
    }

    /**
     * The array is wrapped when the task runs, not copied, so changes to it before that draw
     * change what is uploaded.
     */
    protected void setFloatVec2(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec3(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    protected void setFloatVec4(final int location, final float[] arrayValue) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(arrayValue));
            }
        });
    }

    /** The group's matrices; the model-view-projection one becomes this filter's transform. */
    public void setMatrices(float[] mvpMatrix, float[] viewMatrix, float[] projectionMatrix) {
        // Only the first 16 floats of mvpMatrix are used.
        System.arraycopy(mvpMatrix, 0, transformMatrix, 0, 16);
        uploadTransform();
    }

    private void uploadTransform() {
        // Cloned so that later changes to transformMatrix can't alter an upload that is already
        // queued.
        final float[] matrix = transformMatrix.clone();
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // false means no transpose, the only value GLES 2.0 accepts.
                GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, matrix, 0);
            }
        });
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Only stores the values; subclasses such as BitmapFilter build coordinate buffers from
        // them.
        this.inputRotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    public void setFrameBufferInput(boolean frameBufferInput) {
        // FilterGroup.onDraw sets this for every filter after the first.
        textureFlipped = frameBufferInput;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isValid() {
        return enabled;
    }
}
