/*
 * Draws rising balloons as point sprites. emit spaces new particles out along the finger path. The
 * vertex shader moves each balloon straight up from where it was emitted and picks a colour
 * channel from a hash of its position. The fragment shader samples one atlas cell, overwrites that
 * channel, and zeroes the colour late in the balloon's life.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.util.DistanceUtil;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * 宫格粒子
 */
public final class BalloonParticle extends BaseParticleRenderer {
    /**
     * The position of the last emitted balloon; emit measures its distance test from here, and
     * reset returns it to 0, 0.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    public BalloonParticle(Context context,  MagicBean item) {
        super(context, 90, item);
    }

    @Override
    public final int getCapacity() {
        return super.getCapacity();
    }

    @Override
    protected final int createProgram() {
        // A particle whose start lies ahead of u_curTime gets runTime equal to its full lifetime.
        // When a_time[0] is positive, the lifetime is cut by up to 10% through the position hash.
        // The channel index is floor(random * 100) mod 3; for example, random 0.437 gives 43 and
        // then channel 1. Only y changes, by speed[1] * runTime.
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
                "float rand(vec2 co){\n" +
                "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "   }\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=rand(curPosition); " +
                "    rotation[0]=random; " +
                "    rotation[1]=floor(mod(floor(random*100.0),3.0)); " +
                "    if(rotation[1]>2.0||rotation[1]<0.0){rotation[1]=0.0;} " +
                "    float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n" +
                "     time=vec2(runTime,duration);\n" +
                "     curPosition.y=position.y+speed[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=80.0*a_rotation[3];" +
                "     }\n";

        // ranks[1] is the column count, ranks[0] the row count, and ranks[3], ranks[2] the cell,
        // so ranks (2, 4, 1, 3) maps x to 0.75..1 and y to 0.5..1. Until 0.7 of the lifetime the
        // rgb is kept; from then on it is multiplied by 0, while the texel's alpha stays.
        fragmentShader = "" +
                "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    if(color.a!=0.0){" +
                "    color[int(rotation[1])]=rotation[0];" +
                "    } " +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.7){alpha=0.0;}else{alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "       }\n";

        // loadProgram builds the program from the two sources just stored in the inherited fields,
        // and its handle is returned.
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float fromX, float fromY, float toX, float toY, float duration) {

        final float dx = toX - fromX;
        final float dy = toY - fromY;


        // An offset of (0, 0) or (100, 100) always emits; otherwise only after moving far enough
        if (dx == 0f && dy == 0f || dx == 100f && dy == 100f) {
            emitAt(fromX, fromY, duration);

            lastX = fromX;
            lastY = fromY;
        }else{
            // A squared distance above 0.04 means a move of more than 0.2 from the last balloon.
            if (DistanceUtil.squaredDistance(fromX, fromY, lastX, lastY) > 0.04f) {
                emitAt(fromX, fromY, duration);

                lastX = fromX;
                lastY = fromY;
            }
        }
    }

    @Override
    public final void reset() {
        super.reset();
        lastX = 0;
        lastY = 0;
    }
}
