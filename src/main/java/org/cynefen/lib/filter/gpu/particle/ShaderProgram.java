/*
 * Builds the GL program for music-note particles. Each point circles the origin at radius
 * a_Radius, starting at angle a_Theta and turning at a_VTheta per time unit. While the elapsed
 * time is within 0 to 8, it grows by a_VPointSize per time unit; outside that range it is drawn at
 * a_PointSize. The fragment shader samples a cell of an atlas split into u_Len by u_Len cells,
 * with u_Len set to 2 in each frame. getAttributeLocations hands out the seven attribute indices
 * in a fixed order for binding vertex buffers.
 */
package org.cynefen.lib.filter.gpu.particle;

import android.content.Context;
import android.opengl.GLES20;

import org.cynefen.lib.filter.gpu.magicfinger.util.TextureLoader;
import org.videoplus.musicvideo.slideshowtemp.R;

public final class ShaderProgram extends VertexAttributes {

    private final int lengthLocation;
    private final int radiusLocation;
    private final int thetaLocation;
    private final int thetaVelocityLocation;
    private final int locationAttribute;
    private final int pointSizeVelocityLocation;
    private int textureId = -1;

    public ShaderProgram(Context context) {
        // Example: theta 0, speed 0.5 and elapsed 2 put the point at angle 1 rad. Size 20 with
        // growth 5 is 35 at elapsed 3 but 20 at elapsed 9. The elapsed time is clamped only after
        // gl_Position is set, so the clamp affects size, not position. In the fragment shader, a
        // negative x in the offset selects cell (0,0).
        super("uniform mat4 u_Matrix;\n" +
                        "uniform float u_Time;\n" +
                        "\n" +
                        "attribute float a_Radius;\n" +
                        "attribute float a_ParticleStartTime;\n" +
                        "attribute float a_PointSize;\n" +
                        "attribute float a_VPointSize;\n" +
                        "attribute float a_Theta;\n" +
                        "attribute float a_VTheta;\n" +
                        "attribute vec2 a_Location;\n" +
                        "\n" +
                        "varying float v_ElapsedTime;\n" +
                        "varying vec2 v_TextureLoc;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "    v_TextureLoc = a_Location;\n" +
                        "    v_ElapsedTime = u_Time - a_ParticleStartTime;\n" +
                        "    float theta = a_Theta + a_VTheta * v_ElapsedTime;\n" +
                        "    vec2 currentPosition = vec2(a_Radius * cos(theta), a_Radius * sin(theta));\n" +
                        "    gl_Position = u_Matrix * vec4(currentPosition, 0.0, 1.0);\n" +
                        "    if (v_ElapsedTime < 0.0 || v_ElapsedTime > 8.0) v_ElapsedTime = 0.0;\n" +
                        "    gl_PointSize = a_PointSize + a_VPointSize * v_ElapsedTime;\n" +
                        "}",
                "precision mediump float;\n" +
                        "uniform sampler2D u_TextureUnit;\n" +
                        "uniform highp float u_Len;\n" +
                        "\n" +
                        "varying highp vec2 v_TextureLoc;\n" +
                        "void main()\n" +
                        "{\n" +
                        "    vec2 loc = v_TextureLoc;\n" +
                        "    if (loc.x < 0.0)  loc = vec2(0.0);\n" +
                        "//    vec4 color = texture2D(u_TextureUnit, vec2(gl_PointCoord.x, 1.0 - gl_PointCoord.y) / u_Len + loc / u_Len);\n" +
                        "    vec4 color = texture2D(u_TextureUnit, gl_PointCoord / u_Len + loc / u_Len);\n" +
                        "    gl_FragColor = color;\n" +
                        "}");

        // These lookups need a current GL context. Names this shader doesn't declare, such as
        // a_Position in the base class, come back as -1.
        textureId = TextureLoader.loadTexture(context, R.drawable.particle_music);
        lengthLocation = GLES20.glGetUniformLocation(program, "u_Len");
        radiusLocation = GLES20.glGetAttribLocation(program, "a_Radius");
        thetaLocation = GLES20.glGetAttribLocation(program, "a_Theta");
        thetaVelocityLocation = GLES20.glGetAttribLocation(program, "a_VTheta");
        locationAttribute = GLES20.glGetAttribLocation(program, "a_Location");
        pointSizeVelocityLocation = GLES20.glGetAttribLocation(program, "a_VPointSize");
    }

    public final void drawFrame(float[] m, float elapsedTime) {
        super.draw(m, elapsedTime, textureId);

        // 2 divides the texture into a 2x2 grid: with loc (1,0), x runs from 0.5 to 1 and y from 0
        // to 0.5.
        GLES20.glUniform1f(lengthLocation, 2f);
    }

    @Override               // 清理 openGL 环境
    public final void release() {
        super.release();

        // Resetting to -1 makes a second release skip the texture deletion.
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = -1;
        }
    }



    /**
     * The order is radius, point size, angle, angle speed, start time, atlas cell and size growth;
     * buffer setup must use the same order.
     */
    public final int[] getAttributeLocations() {
        return new int[]{
                this.radiusLocation,
                this.pointSizeLocation,
                this.thetaLocation,
                this.thetaVelocityLocation,
                this.particleStartTimeLocation,
                this.locationAttribute,
                this.pointSizeVelocityLocation
        };
    }

}
