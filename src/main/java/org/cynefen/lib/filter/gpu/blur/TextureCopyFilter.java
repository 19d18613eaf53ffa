/*
 * Draws filterSourceTexture2 over the frame with its own vertex and texture-coordinate arrays,
 * built fresh on each call. The textureId and buffers passed to onDraw are not used. The offset
 * field raises w on the two left vertices; when transformMatrix keeps w, the perspective divide
 * narrows that side into a trapezoid, and offset 0 gives a plain full quad. Pending draw tasks run
 * before the initialized check.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

public final class TextureCopyFilter extends BitmapFilter {
	private static final String VERTEX_SHADER = ""
			+ "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n" + " \n"
			+ "uniform mat4 transformMatrix;\n\n" + "varying vec2 textureCoordinate;\n" + " \n"
			+ "void main()\n" + "{\n"
			+ "    gl_Position = transformMatrix * position;\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";

	private static final String FRAGMENT_SHADER = ""
			+ "varying highp vec2 textureCoordinate;\n"
			+ " \n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ " \n"
			+ "void main()\n"
			+ "{\n"
			+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "}";
	
	/**
	 * Added to w of the left vertices. At the default 1.0 they get w=2, so (-1,±1) divides to
	 * (-0.5,±0.5) when transformMatrix leaves w unchanged.
	 */
	public float offset = 1.0f;

	public TextureCopyFilter() {
		super(VERTEX_SHADER, FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
		super.onInit();
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
	}

	@Override
	public void onDrawArraysPre() {
		// Binds the second texture to unit 3 and its coordinates; onDraw() rebinds the same unit for
		// its own draw.
		GLES20.glEnableVertexAttribArray(secondTexCoordAttribute);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
		GLES20.glUniform1i(secondTextureUniform, 3);
		// Rewinding to 0 makes GL read the coordinate pairs from the start of the buffer.
		secondTexCoordBuffer.position(0);
		GLES20.glVertexAttribPointer(secondTexCoordAttribute, 2, GLES20.GL_FLOAT, false, 0,secondTexCoordBuffer);
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		GLES20.glUseProgram(glProgId);
		runPendingOnDrawTasks();
		// glGetError reports a flag set by any earlier GL call, including the tasks just run, so
		// this log does not point to a specific call.
		int error = GLES20.glGetError();
		if (error != 0) {
			Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(error) + " " + getClass().getName());
		}
		// When initialized is false the program stays in use but nothing is drawn.
		if (!initialized) {
			return;
		}
        // Four xyzw vertices in triangle-strip order: bottom-left, bottom-right, top-left,
        // top-right.
        float[] mPosMatCopy = new float[16];
        mPosMatCopy[0] = -1.0f;
        mPosMatCopy[1] = -1.0f;
        mPosMatCopy[2] = 0.0f;
        mPosMatCopy[3] = 1.0f+offset;
        mPosMatCopy[4] = 1.0f;
        mPosMatCopy[5] = -1.0f;
        mPosMatCopy[6] = 0.0f;
        mPosMatCopy[7] = 1.0f;
        mPosMatCopy[8] = -1.0f;
        mPosMatCopy[9] = 1.0f;
        mPosMatCopy[10] = 0.0f;
        mPosMatCopy[11] = 1.0f+offset;
        mPosMatCopy[12] = 1.0f;
        mPosMatCopy[13] = 1.0f;
        mPosMatCopy[14] = 0.0f;
        mPosMatCopy[15] = 1.0f;


		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
        // Sampler glUniformTexture is pointed at unit 3, matching the unit filterSourceTexture2 was bound to just above.
        GLES20.glUniform1i(glUniformTexture, 3);

        // Uses 4 bytes per float and native byte order for the client-side array passed to
        // glVertexAttribPointer.
        FloatBuffer mPosBuff1 = ByteBuffer.allocateDirect(4 * 16).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mPosBuff1.put(mPosMatCopy).position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 4, GLES20.GL_FLOAT, false, 0, mPosBuff1);
        GLES20.glEnableVertexAttribArray(glAttribPosition);

        // Pairs t=1 with the bottom vertices and t=0 with the top ones, so the texture is flipped
        // vertically relative to the quad.
        float[] mTexMatCopy = new float[8];
        mTexMatCopy[0] = 0.0f;
        mTexMatCopy[1] = 1.0f;
        mTexMatCopy[2] = 1.0f;
        mTexMatCopy[3] = 1.0f;
        mTexMatCopy[4] = 0.0f;
        mTexMatCopy[5] = 0.0f;
        mTexMatCopy[6] = 1.0f;
        mTexMatCopy[7] = 0.0f;

        FloatBuffer mTexBuff1 = ByteBuffer.allocateDirect(4 * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexBuff1.put(mTexMatCopy).position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0,mTexBuff1);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The texture is unbound on unit 3, and the active unit is left at GL_TEXTURE3.
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}
}
