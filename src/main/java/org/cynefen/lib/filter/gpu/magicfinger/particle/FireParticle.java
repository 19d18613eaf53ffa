/*
 * Plays a flame animation in place. Every emit call adds one particle at the touch point. The
 * vertex shader leaves the particle where it was emitted and picks a starting frame from a hash of
 * its position. The fragment shader cycles through the atlas frames eight times over the lifetime,
 * dims the colour linearly, and then cuts it to zero late in life.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * 帧动画
 */
public final class FireParticle extends BaseParticleRenderer {

    public FireParticle(Context context, MagicBean item) {
        super(context,60, item);
    }

    @Override
    public final int getCapacity() {
        return super.getCapacity();
    }

    @Override
    protected final int createProgram() {
        // Speed is never applied, so gl_Position stays at the emit position. The starting frame is
        // floor(random * 100) mod rows * columns. A particle whose start lies ahead of u_curTime
        // gets runTime equal to its lifetime. The point size is 133.3 times a_rotation[3].
        vertexShader = "" +
                "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    rotation=a_rotation.xyz;\n" +
                "     ranks=a_ranks; " +
                "    vec2 curPosition=position;\n" +
                "     time=vec2(runTime,a_time[1]);\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); " +
                "    rotation[2]=floor(random*100.0); " +
                "    rotation[2]=mod(rotation[2],ranks[0]*ranks[1]); " +
                "    gl_PointSize = 133.3*a_rotation[3];\n" +
                "    }";

        // Each frame lasts lifetime / (8 * frames). With 2 x 2 frames and lifetime 1.6, dt is
        // 0.05; at t = 0.37, addIndex is 7, so start frame 2 gives index 9 mod 4 = 1, which is row
        // 0, column 1. At half the lifetime the rgb is halved, and above 0.7 it becomes 0.
        fragmentShader = "" +
                "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    float dt=time[1]/(8.0*ranks[0]*ranks[1]);" +
                "    float addIndex=floor(time[0]/dt);" +
                "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);" +
                "    float ranks3=mod(curIndex,ranks[1]);" +
                "    float ranks2=(curIndex-ranks3)/ranks[1];" +
                "    ranks3=floor(ranks3);ranks2=floor(ranks2);" +
                "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}" +
                "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}" +
                "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha>0.7){alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float fromX, float fromY, float toX, float toY, float duration) {
        // With no distance gate, every call, even a repeat at the same point, adds one particle at
        // fromX, fromY.
        emitAt(fromX, fromY, duration);
    }
}
