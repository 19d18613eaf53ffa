/*
 * Base class for particle programs. It compiles and links the two shader sources with
 * OpenGlUtils.loadProgram and caches the locations of the shared uniforms u_Matrix, u_Time and
 * u_TextureUnit and of the common attributes; GL returns -1 for any name a shader lacks. use
 * selects the program, and draw then loads the matrix and time and binds the texture to unit 0.
 * release deletes the program once, and subclasses that override it call it before freeing their
 * own texture. create builds a default program that tints a sprite by a color that fades with age.
 */
package org.cynefen.lib.filter.gpu.particle;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

public class VertexAttributes {

    /**
     * -1 means no program, either before linking or after release.
     */
    protected int program = -1;
    private final int matrixLocation;
    private final int timeLocation;
    private final int textureUnitLocation;

    public final int positionLocation;
    public final int colorLocation;
    public final int directionLocation;
    public final int particleStartTimeLocation;
    public final int pointSizeLocation;

    /**
     * Needs a GL context current on the calling thread; the location fields are fixed once set
     * here.
     */
    public VertexAttributes(String vertexShaderCode, String fragmentShaderCode) {

        program = OpenGlUtils.loadProgram(vertexShaderCode, fragmentShaderCode);
        matrixLocation = GLES20.glGetUniformLocation(program, "u_Matrix");
        timeLocation = GLES20.glGetUniformLocation(program, "u_Time");
        textureUnitLocation = GLES20.glGetUniformLocation(program, "u_TextureUnit");

        positionLocation = GLES20.glGetAttribLocation(program, "a_Position");
        colorLocation = GLES20.glGetAttribLocation(program, "a_Color");
        directionLocation = GLES20.glGetAttribLocation(program, "a_DirectionVector");
        particleStartTimeLocation = GLES20.glGetAttribLocation(program, "a_ParticleStartTime");
        pointSizeLocation = GLES20.glGetAttribLocation(program, "a_PointSize");
    }


    public static VertexAttributes create() {
        String vertexShaderCode =
                "uniform mat4 u_Matrix;\n" +
                        "uniform float u_Time;\n" +
                        "\n" +
                        "attribute vec3 a_Position;  \n" +
                        "attribute vec3 a_Color;\n" +
                        "attribute vec3 a_DirectionVector;\n" +
                        "attribute float a_ParticleStartTime;\n" +
                        "attribute float a_PointSize;\n" +
                        "varying vec3 v_Color;\n" +
                        "varying float v_ElapsedTime;\n" +
                        "void main()                    \n" +
                        "{                                \t  \t  \n" +
                        "    v_Color = a_Color;\n" +
                        "    v_ElapsedTime = u_Time - a_ParticleStartTime;    \n" +
                        "    vec3 currentPosition = a_Position + (a_DirectionVector * v_ElapsedTime);\n" +
                        "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
                        "    gl_PointSize = a_PointSize;\n" +
                        "}   \n";

        // The color is divided by elapsed time, so particles dim as they age: (1, 0.5, 0) at
        // elapsed 2 becomes (0.5, 0.25, 0) before it multiplies the texture sample.
        String fragmentShaderCode =
                "precision mediump float; \n" +
                        "uniform sampler2D u_TextureUnit;\n" +
                        "varying vec3 v_Color;\n" +
                        "varying float v_ElapsedTime;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_FragColor = vec4(v_Color / v_ElapsedTime, 1.0) * texture2D(u_TextureUnit, gl_PointCoord);\n" +
                        "}\n";

        return new VertexAttributes(vertexShaderCode, fragmentShaderCode);
    }

    /**
     * Neither selects the program nor draws: call use first, then issue the draw call afterwards.
     * The matrix is passed untransposed, in column-major order, and the sampler is pointed at
     * texture unit 0.
     */
    public final void draw(float[] m, float elapsedTime, int textureId) {
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(this.matrixLocation, 1, false, m, 0);

        // Pass in the time.
        GLES20.glUniform1f(this.timeLocation, elapsedTime);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(this.textureUnitLocation, 0);

    }

    public final void use() {
        // Set our current program to be used for any draw commands.
        GLES20.glUseProgram(this.program);
    }

    /**
     * The -1 check makes a second call do nothing.
     */
    public void release() {
        if (this.program != -1) {
            GLES20.glDeleteProgram(this.program);
            this.program = -1;
        }
    }

}
