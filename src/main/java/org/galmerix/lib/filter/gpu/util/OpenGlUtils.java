/*
 * Shared GL helpers. loadTexture creates or refills a 2D texture from a bitmap and leaves it
 * bound. loadProgram compiles each shader through loadShader and links them, giving 0 on any
 * failure. checkGlError turns a pending GL error into an exception. Every call works on the GL
 * context current on the calling thread.
 */
package org.galmerix.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/** Texture upload and shader program helpers; call them on the GL thread. */
public final class OpenGlUtils {
    /**
     * Sentinel for "no texture yet", which TextureLoader also returns when decoding fails.
     */
    public static final int NO_TEXTURE = -1;

    private OpenGlUtils() {
    }

    /**
     * Uploads the bitmap into usedTexId, or into a new texture when usedTexId is NO_TEXTURE (or 0,
     * which is never a texture name), and returns the texture id.
     */
    public static int loadTexture(Bitmap img, int usedTexId, boolean recycle) {
        int[] textures = new int[1];
        // The new texture gets linear filtering and clamp-to-edge wrapping, so samples at
        // coordinates 0 and 1 don't pull in the opposite edge. texImage2D then sizes the storage
        // to the bitmap.
        if (usedTexId == NO_TEXTURE || usedTexId == 0) {
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, img, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
            // texSubImage2D only rewrites existing storage, so the bitmap must fit within the size
            // the texture was created with.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, img);
            textures[0] = usedTexId;
        }
        // GL has already copied the pixels, so the bitmap can go. The caller must not use it after
        // this.
        if (recycle) {
            img.recycle();
        }
        return textures[0];
    }

    /** Compiles and links a program; returns 0 when either shader or the link fails. */
    public static int loadProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == 0) {
            return 0;
        }
        int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == 0) {
            // Frees the compiled vertex shader so a failed fragment shader doesn't leave it
            // behind.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after linking only marks the shaders. GL frees them along with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] <= 0) {
            Log.d("OpenGlUtils", "Linking failed");
            return 0;
        }
        return program;
    }

    /** Throws when GL has an error pending after op. */
    public static void checkGlError(String op) {
        // glGetError reports and clears one error flag per call, so each check sees the oldest
        // pending error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    private static int loadShader(String source, int type) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means the compile failed; the info log says why.
        if (compiled[0] == 0) {
            Log.d("OpenGlUtils", "Compilation\n" + GLES20.glGetShaderInfoLog(shader));
            return 0;
        }
        return shader;
    }
}
