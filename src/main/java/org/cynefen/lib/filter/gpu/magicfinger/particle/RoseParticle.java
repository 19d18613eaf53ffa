package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
 *
 *    Vertex Shader
 *
 *    attribute vec2 position;
 *    attribute vec4 speed;
 *    attribute vec2 a_time;
 *    attribute vec4 a_ranks;
 *    attribute vec4 a_rotation;

 *    uniform float u_curTime;

 *    varying vec2 time;
 *    varying vec4 ranks;
 *    varying vec3 rotation;
 *    void main()
 *    {
 *         // 当前运行时间
 *         float runTime=u_curTime-a_time[0];
 *         if(runTime<0.0){
 *            runTime=a_time[1];
 *         }
 *
 *         ranks=a_ranks;
 *         rotation=a_rotation.xyz;
 *        //随机生成偏移位置
 *        vec2 curPosition=position;
 *         float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);
 *
 *         time=vec2(runTime,a_time[1]);
 *         //随机生成移动速度
 *         float radius=0.2*random;
 *         float theta=360.0*random;
 *         vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);
 *         vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius);
 *
 *         curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];
 *         curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];
 *
 *         gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);
 *
 *         gl_PointSize=33.3*a_rotation[3];
 *     }
 *
 *
 *
 *
 *    Fragment Shader
 *
 *    precision mediump float;
 *    uniform sampler2D texture;
 *
 *    varying vec2 time;
 *    varying vec4 ranks;
 *    varying vec3 rotation;
 *
 *
 *    void main()
 *    {
 *        vec2 coord= gl_PointCoord;
 *        vec4 color=vec4(0.0);
 *
 *        coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];
 *        coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];
 *        color=texture2D(texture,coord);
 *
 *
 *        // 以当前粒子的运行时间来计算alpha值
 *        float alpha=time[0]/time[1];
 *        if(alpha<0.7){
 *          alpha=0.0;
 *        }
 *
 *        vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);
 *
 *        vec3 v_Color = clamp(blendColor,0.0,1.0);
 *        gl_FragColor =vec4(v_Color , 1.0) *color;
 *    }
 *
 */
public final class RoseParticle extends BaseParticleRenderer  {


    /**
     * Each emit writes one particle, or three on a moving stroke; the 90-slot ring is shared and
     * overwrites the oldest slot when full.
     */
    public RoseParticle(Context context, MagicBean bean) {
        // There is no distance check, so every call to emit writes particles however little the
        // pointer has moved.
        super(context, 90, bean);
    }


    /**
     * Assigns the shared static shader strings before building the program, so whatever these
     * strings hold is also what the base class fields hold afterwards.
     */
    @Override
    protected final int createProgram() {
        // A particle whose start time is still ahead of u_curTime gets runTime set to its full
        // life. That puts the fragment fade at its end, so the particle is drawn black-scaled
        // (invisible) instead of at a negative time.
        vertexShader = "uniform float u_curTime;\n"
                + "attribute vec2 position;\n"
                + "attribute vec4 speed;\n"
                + "attribute vec2 a_time;\n"
                + "attribute vec4 a_ranks;\n"
                + "attribute vec4 a_rotation;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                //ranks:rows,cols,y,x
                + "     ranks=a_ranks;\n"
                //rotation:s,v,r,i
                + "     rotation=a_rotation.xyz;\n"
                + "     vec2 curPosition=position;\n"
                //随机生成偏移位置
                + "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);"
                + "     time=vec2(runTime,a_time[1]);"
                //随机生成移动速度
                + "     float radius=0.2*random;"
                + "     float theta=360.0*random;"
                + "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);"
                + "     vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius);"
                + "     curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];\n"
                + "     curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     gl_PointSize=33.3*a_rotation[3];"
                + "     }\n";

        // Alpha stays 0 until 70% of the life has passed, then fades linearly. For example, at
        // runTime/life = 0.85 the colour is scaled by 0.15. The ranks divisions need nonzero rows
        // and cols.
        fragmentShader = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    vec4 color=vec4(0.0);\n"
                + "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "       color=texture2D(texture,coord);\n"
                + "    float alpha=time[0]/time[1];"
                + "    if(alpha<0.7){alpha=0.0;}"
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "   }\n";

        // Position is the jitter plus a drift in the same direction at radius/1000 per time unit.
        // For example, random 0.5 gives a jitter of 0.1 and a drift of 0.0001 per unit. theta goes
        // to sin and cos as radians, so 360*random wraps through many turns. The point size stays
        // at 33.3 * a_rotation[3] for the whole life.
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float startX, float startY, float endX, float endY, float time) {
        // A delta of 0,0 or exactly 100,100 yields one particle; any other delta yields three at
        // the same point. The shader scatters them apart by position only, so the three land on
        // the same offset.
        float dx = endX - startX;
        float dy = endY - startY;
        // Unlike the distance-gated renderers, a delta of 0,0 still emits here.
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            emitAt(startX, startY, time);
        } else {
            emitAt(startX, startY, time);
            emitAt(startX, startY, time);
            emitAt(startX, startY, time);
        }
    }


    /**
     * Dividing by 3 matches the worst case of three writes per emit: 90 slots / 3 = 30 emits
     * before the ring wraps.
     */
    @Override
    public final int getCapacity() {
        return super.getCapacity()/3;
    }
}
