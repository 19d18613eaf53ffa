/*
 * Draws a bitmap as a second texture next to the main input, sampled from texture unit 3. The
 * constructor builds the second coordinate buffer through setRotation. onInit looks up the extra
 * attribute and sampler and queues an upload of any bitmap already held. setBitmap queues the
 * upload so it runs when the next draw drains the queue. onDrawArraysPre binds that texture and
 * its coordinates right before each draw, and onDestroy deletes it.
 */
package org.galmerix.lib.filter.gpu.father;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.galmerix.lib.filter.gpu.util.Rotation;
import org.galmerix.lib.filter.gpu.util.TextureRotationUtil;

/**
 * A two-input filter: the second texture (inputImageTexture2, unit 3) is uploaded from a bitmap,
 * its coordinates follow setRotation.
 */
public class BitmapFilter extends GPUImageFilter {
    /**
     * Passes a second coordinate set through unchanged, next to the first, while only the position
     * goes through transformMatrix.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "attribute vec4 inputTextureCoordinate2;\n" +
            " \n" +
            "uniform mat4 transformMatrix;\n" +
            "\n" +
            "varying vec2 textureCoordinate;\n" +
            "varying vec2 textureCoordinate2;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
            "}";

    /**
     * Assigning this field directly uploads nothing; the picture reaches the GPU only through
     * setBitmap or the next onInit.
     */
    public Bitmap bitmap;
    /**
     * Stays NO_TEXTURE until the first queued upload has run, and onDrawArraysPre binds whatever
     * value it holds.
     */
    protected int filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    protected int secondTexCoordAttribute;
    protected int secondTextureUniform;
    /**
     * A direct, native-order buffer, which glVertexAttribPointer needs; each setRotation call
     * replaces it.
     */
    protected FloatBuffer secondTexCoordBuffer;

    public BitmapFilter(String fragmentShader) {
        this(VERTEX_SHADER, fragmentShader);
    }

    public BitmapFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Every constructor passes through here, so the second coordinates exist before the first
        // onInit or draw.
        setRotation(Rotation.NORMAL, false, false);
    }

    @Override
    public void onInit() {
        super.onInit();
        secondTexCoordAttribute = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
        secondTextureUniform = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
        // Vertex attribute enable state belongs to the GL context, not to the program, so
        // onDrawArraysPre enables the array again before every draw.
        GLES20.glEnableVertexAttribArray(secondTexCoordAttribute);
        // A bitmap set before the program existed is uploaded now.
        if (bitmap != null && !bitmap.isRecycled()) {
            // Goes through setBitmap so the upload is queued and runs at the next draw, with this
            // program in use.
            setBitmap(bitmap);
        }
    }

    public void setBitmap(final Bitmap bitmap) {
        // A recycled bitmap is ignored and the previous one is kept; null clears the field but
        // leaves the uploaded texture in place.
        if (bitmap != null && bitmap.isRecycled()) {
            return;
        }
        this.bitmap = bitmap;
        if (bitmap == null) {
            return;
        }
        // Deferred to the draw thread; the bitmap is checked again there because it may be
        // recycled before the task runs.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (!bitmap.isRecycled()) {
                    // Unit 3 is made active first, so any binding loadTexture makes lands on the
                    // unit this filter samples from, and unit 0 is left alone.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
                    if (filterSourceTexture2 != OpenGlUtils.NO_TEXTURE) {
                        // The old texture is deleted before it is replaced, so repeated setBitmap
                        // calls don't pile up textures.
                        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
                    }
                    filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
        // Reset so that a later upload does not try to delete the same id again.
        filterSourceTexture2 = OpenGlUtils.NO_TEXTURE;
    }

    /** Binds the second texture to unit 3 with its coordinates. */
    @Override
    public void onDrawArraysPre() {
        GLES20.glEnableVertexAttribArray(secondTexCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // The sampler gets 3 to match the active unit above; the main input keeps unit 0.
        GLES20.glUniform1i(secondTextureUniform, 3);
        // glVertexAttribPointer reads from the buffer's current position, so it is rewound first.
        secondTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(secondTexCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, secondTexCoordBuffer);
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        // Uses the same rotation and flips as the main input, so both pictures stay aligned.
        float[] coords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords).position(0);
        secondTexCoordBuffer = buffer;
    }
}
