/*
 * Renders a point-sprite particle effect in which each emit call places one particle at the touch
 * start point, and two GLSL shaders animate it. The vertex shader derives a pseudo-random value in
 * [0,1) from the particle's position. It uses that value to scatter the start point and to pick
 * one tile of a texture grid, then moves the particle with the velocity and acceleration packed in
 * the speed attribute. The fragment shader samples that tile and darkens it over the last fifth of
 * the particle's life.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * 宫格粒子
 */
public final class HeartParticle extends BaseParticleRenderer {

    /**
     * Passes the fixed value 90 and the bean straight through to BaseParticleRenderer.
     */
    public HeartParticle(Context context, MagicBean item) {
        super(context, 90, item);
    }

    @Override
    public final int getCapacity() {
        // Keeps the base capacity unchanged, since emit adds at most one emitAt call per
        // invocation.
        return super.getCapacity();
    }

    @Override
    protected final int createProgram() {
        // When u_curTime is before the start time in a_time[0], runTime becomes the lifetime
        // a_time[1], so the particle is treated as finished. Position is the start plus a scatter
        // of radius up to 0.15, plus v*t plus a*t*t/2, with speed holding (vx, vy, ax, ay). The
        // tile index is floor(random*1000) modulo rows*cols, where ranks holds (rows, cols, row,
        // col). For example, random 0.123 on a 2x3 grid gives 123 mod 6 = 3, which is column 0,
        // row 1; the clamps keep both indices inside the grid.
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
                "   return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" +
                "    }\n" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     time=vec2(runTime,a_time[1]); " +
                "    float random=rand(curPosition); " +
                "    float radius=0.15*random; " +
                "    float theta=360.0*random; " +
                "    vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius); " +
                "    curPosition.x=position.x+tempPosition.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float index=mod(floor(random*1000.0),ranks[0]*ranks[1]); " +
                "    ranks[3]=mod(index,ranks[1]); " +
                "    ranks[2]=(index-ranks[3])/ranks[1]; " +
                "    ranks[3]=floor(ranks[3]);ranks[2]=floor(ranks[2]); " +
                "    if(ranks[2]<0.0){ranks[2]=0.0;} " +
                "    if(ranks[2]>=ranks[0]){ranks[2]=ranks[0]-1.0;} " +
                "    if(ranks[3]<0.0){ranks[3]=0.0;} " +
                "    if(ranks[3]>=ranks[1]){ranks[3]=ranks[1]-1.0;} " +
                "    gl_PointSize =46.7*a_rotation[3];\n" +
                "     }\n";

        // Maps gl_PointCoord into the chosen tile by scaling it down by the grid size and
        // offsetting by the tile index. Fade: a ratio t/T below 0.8 keeps full colour; above that,
        // alpha = 5*ratio-4 (a ratio of 0.9 gives 0.5), snapped to 1 past 0.98. The result is
        // multiplied by the texture again, so RGB ends up squared and scaled by 1-alpha while the
        // output alpha stays the texture's.
        fragmentShader = "" +
                "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    float r=rotation[0]+rotation[1]*time[0];\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "    color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.8){alpha=0.0;}else{ alpha=5.0*alpha-4.0;}" +
                "    if(alpha>0.98){alpha=1.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        // The returned program handle uses both source strings assigned just above, so they must
        // be set before this call.
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float fromX, float fromY, float toX, float toY, float duration) {
        // Only the start point is used; the end point and stroke direction play no part in
        // placement.
        emitAt(fromX, fromY, duration);
    }
}
