/*
 * Builds the GL program for snow particles drawn as point sprites. The vertex shader moves each
 * particle from a_Position along a_DirectionVector by the time since its start. The fragment
 * shader paints the area outside a radius-0.4 disc opaque black and, inside it, samples a rotated
 * cell of a 4x4 texture atlas. The base class compiles the program and finds the shared locations;
 * this class adds the rotation uniform and the per-particle atlas offset. Per frame, call use and
 * then drawFrame before issuing the draw call.
 */
package org.cynefen.lib.filter.gpu.particle;

import android.content.Context;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.magicfinger.util.TextureLoader;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ParticleProgram extends VertexAttributes{

    private final int thetaLocation;
    private int textureId = -1;
    /**
     * Rotation speed in radians per time unit: after an elapsed time of 2, the sampled cell is
     * turned by 1 radian about its centre.
     */
    protected float theta = 0.5f;
    /**
     * Public so that code filling vertex buffers can bind each particle's atlas cell.
     */
    public final int locationAttribute;

    public ParticleProgram(Context context) {
        // In the fragment shader, dividing by 4 maps a 4x4 atlas: with v_Location (1,2), the
        // coordinates run from 0.25 to 0.5 across and from 0.5 to 0.75 down. Rotation is applied
        // around the cell centre before the offset.
        super("uniform mat4 u_Matrix;\n" +
                        "uniform float u_Time;\n" +
                        "uniform float u_Theta;\n" +
                        "\n" +
                        "attribute vec3 a_Position;\n" +
                        "attribute vec3 a_Color;\n" +
                        "attribute vec3 a_DirectionVector;\n" +
                        "attribute float a_ParticleStartTime;\n" +
                        "attribute float a_PointSize;\n" +
                        "attribute vec2 a_Location;\n" +
                        "varying vec3 v_Color;\n" +
                        "varying float v_ElapsedTime;\n" +
                        "varying float v_Theta;\n" +
                        "varying vec2 v_Location;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    v_Color = a_Color;\n" +
                        "    v_Theta = u_Theta;\n" +
                        "    v_Location = a_Location;\n" +
                        "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
                        "    vec3 currentPosition = a_Position + a_DirectionVector * v_ElapsedTime;\n" +
                        "    gl_Position = u_Matrix * vec4(currentPosition, 1.0);\n" +
                        "    gl_PointSize = a_PointSize;\n" +
                        "}",
                "precision mediump float;\n" +
                        "uniform sampler2D u_TextureUnit;\n" +
                        "varying vec3 v_Color;\n" +
                        "varying float v_ElapsedTime;\n" +
                        "varying float v_Theta;\n" +
                        "varying vec2 v_Location;\n" +
                        "vec2 rotate(vec2, float);\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec4 color;\n" +
                        "    vec2 coord = gl_PointCoord;\n" +
                        "    if (length(coord - vec2(0.5)) > 0.4)\n" +
                        "        color = vec4(vec3(0.0), 1.0);\n" +
                        "    else\n" +
                        "        color = texture2D(u_TextureUnit, (rotate(coord - vec2(0.5), v_ElapsedTime * v_Theta) + vec2(0.5) + v_Location) / 4.0);\n" +
                        "    gl_FragColor = color;\n" +
                        "}\n" +
                        "vec2 rotate(vec2 r, float angle)\n" +
                        "{\n" +
                        "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                        "    mat2 textureRot;\n" +
                        "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                        "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                        "    return textureRot * r;\n" +
                        "}");

        // The texture load and the location lookups below need a GL context current on this
        // thread.
        textureId = TextureLoader.loadTexture(context, R.drawable.particle_snow);
        thetaLocation = GLES20.glGetUniformLocation(program, "u_Theta");
        locationAttribute = GLES20.glGetAttribLocation(program, "a_Location");
    }

    /**
     * Uniforms go to the program in use, so use must have been called first; theta must be set
     * before the points are drawn.
     */
    public final void drawFrame(float[] m, float elapsedTime) {
        super.draw(m, elapsedTime, textureId);

        // Pass in the rotation speed.
        GLES20.glUniform1f(thetaLocation, theta);
    }

    @Override
    public final void release() {
        super.release();

        // Resetting to -1 makes a second release skip the texture deletion.
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = -1;
        }
    }

}
