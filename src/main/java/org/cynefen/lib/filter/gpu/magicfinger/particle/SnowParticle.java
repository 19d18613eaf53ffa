package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.util.DistanceUtil;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * 下落动画
 * Vertex Shader
 * <p>
 * attribute vec2 position;
 * attribute vec4 speed;
 * attribute vec2 a_time;
 * attribute vec4 a_ranks;
 * attribute vec4 a_rotation;
 * <p>
 * uniform float u_curTime;
 * <p>
 * varying vec2 time;
 * varying vec4 ranks;
 * varying vec3 rotation;
 * <p>
 * float rand(vec2 co){
 * return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);
 * }
 * void main()
 * {
 * // 当前运行时间
 * float runTime=u_curTime-a_time[0];
 * if(runTime<0.0){
 * runTime=a_time[1];
 * }
 * <p>
 * ranks=a_ranks;
 * vec2 curPosition=position;
 * //粒子随机周期
 * float random=rand(curPosition);
 * float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];
 * //时间位置
 * time=vec2(runTime,duration);
 * //粒子随机偏移
 * float radius=0.01*rand(vec2(random,a_time[0]));
 * float theta=360.0*rand(vec2(random,a_time[0]));
 * vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);
 * <p>
 * curPosition.x=position.x+tempPosition.x;
 * curPosition.y=position.y+speed[1]*time[0];
 * <p>
 * gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);
 * gl_PointSize=80.0*a_rotation[3];
 * }
 * <p>
 * <p>
 * Fragment Shader
 * <p>
 * precision mediump float;
 * uniform sampler2D texture;
 * <p>
 * varying vec2 time;
 * varying vec4 ranks;
 * varying vec3 rotation;
 * <p>
 * void main()
 * {
 * vec2 coord= gl_PointCoord;
 * vec4 color=vec4(0.0);
 * <p>
 * coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];
 * coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];
 * color=texture2D(texture,coord);
 * // 以当前粒子的运行时间来计算alpha值
 * float alpha=time[0]/time[1];
 * if(alpha<0.6){alpha=0.0;}else{alpha=2.5*alpha-1.5;}
 * if(alpha>0.97){alpha=1.0;}
 * vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);
 * <p>
 * vec3 v_Color = clamp(blendColor,0.0,1.0);
 * gl_FragColor = vec4(v_Color , 1.0) *color;
 * </p>
 */
public final class SnowParticle extends BaseParticleRenderer {


    /**
     * This is the point of the last emit. It starts at 0,0, reset returns it there, and both the
     * grid burst and a moving emit update it.
     */
    private float lastX = 0.0f;
    private float lastY = 0.0f;

    /**
     * On a moving stroke, each emit writes at most one particle, and only once the pointer has
     * moved far enough from the last emit point.
     */
    public SnowParticle(Context context, MagicBean bean) {
        super(context, 90, bean);
    }


    /**
     * A particle whose start time is still ahead of u_curTime gets runTime set to a_time[1], while
     * its duration is at most a_time[1]. So t is at least 1, alpha is 1, and the particle is drawn
     * black at the end of its y travel.
     */
    @Override
    protected final int createProgram() {
        // rand feeds the life: particles with a positive start time get a life shortened by up to
        // 10% of a_time[1]. Only y moves with time, at speed[1]. x gets a fixed jitter of at most
        // 0.01.
        vertexShader = "uniform float u_curTime;\n"
                + "attribute vec2 position;\n"
                + "attribute vec4 speed;\n"
                + "attribute vec2 a_time;\n"
                + "attribute vec4 a_ranks;\n"
                + "attribute vec4 a_rotation;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "float rand(vec2 co){\n"
                + "    return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n"
                + "   }\n"
                + "void main() {\n"
                //当前运行时间
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                //ranks:rows,cols,y,x
                + "     ranks=a_ranks;\n"
                + "     vec2 curPosition=position;\n"
                //随机周期
                + "     float random=rand(curPosition);"
                + "     float duration=(1.0-sign(a_time[0])*random*0.1)*a_time[1];\n"
                + "     time=vec2(runTime,duration);\n"
                //随机生成位置偏移
                + "     float radius=0.01*rand(vec2(random,a_time[0]));"
                + "     float theta=360.0*rand(vec2(random,a_time[0]));"
                + "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);"

                + "     curPosition.x=position.x+tempPosition.x;"
                + "     curPosition.y=position.y+speed[1]*time[0];\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     gl_PointSize=80.0*a_rotation[3];"
                + "     }\n";

        // Alpha is 0 before 60% of life, then 2.5t−1.5, snapped to 1 above 0.97. For example,
        // t=0.8 gives 0.5, and t=0.99 is fully faded.
        fragmentShader = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                + "    vec4 color=vec4(0.0);\n"
                + "    coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "    coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "    color=texture2D(texture,coord);\n"
                // 以当前粒子的运行时间来计算alpha值
                + "    float alpha=time[0]/time[1];"
                + "    if(alpha<0.6){alpha=0.0;}else{alpha=2.5*alpha-1.5;}"
                + "    if(alpha>0.97){alpha=1.0;}"
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "       }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float startX, float startY, float endX, float endY, float time) {
        float dx = endX - startX;
        float dy = endY - startY;
        float width = bean.getWidth();
        float height = bean.getHeight();
        // A zero delta emits nothing and leaves the last point where it is.
        if (dx == 0 && dy == 0)
            return;
        // A delta of 100,100 emits one particle per bean cell at once. Each cell is placed 0.2
        // lower than the last and starts 500 time units later, in column-major order.
        if (dx == 100 && dy == 100) {
            // width and height are floats and the loops step by 1, so a fractional size rounds up.
            // For example, a width of 2.5 runs columns 0, 1 and 2.
            for (float col = 0; col < width; col++) {
                for (float row = 0; row < height; row++) {
                    // For example, with height 3, the cell at col 1, row 2 gets i = 5. It is
                    // placed 1.0 lower and starts 2500 later.
                    float i = col * height + row;
                    emitFromBean(startX, startY + i * 0.2f, time + i * 500, col, row);
                }
            }
            // The burst also moves the last point, so the next moving emit is measured from the
            // burst origin.
            lastX = startX;
            lastY = startY;
        } else {
            // Skips an emit unless the squared distance from the last emit is at least 0.2. After
            // reset, the reference point is 0,0.
            float rangeSq = DistanceUtil.squaredDistance(startX, startY, lastX, lastY);
            // Exactly 0.2 still emits. As a plain distance that is about 0.447; for example, a
            // move of (0.4, 0.2) gives 0.20 and emits.
            if (rangeSq < 0.2f) {
                return;
            }
            // The running emit count cycles through the cells. For example, with height 3 and
            // count 4: row = 4%3 = 1 and col = (4−1)/3 = 1. A zero width or height divides by
            // zero.
            int counts = emitCounter.get();
            // The casts truncate, so a width of 2.9 counts as 2 here. The emit count is only read
            // in this method and is never advanced by it.
            int total = (int) width * (int) height;
            if (counts >= total) {
                counts = counts%total;
            }
            float row = counts % (int) height;
            float col = counts >= (int) height ? (int) ((counts - row) / (int) height) : 0;
            emitFromBean(startX, startY, time, col, row);
            lastX = startX;
            lastY = startY;
        }
    }


    @Override
    public final int getCapacity() {
        // Not divided: a moving emit calls emitFromBean once, but a burst calls it once for every
        // cell.
        return super.getCapacity();
    }

    @Override
    public final void reset() {
        // Base state is reset first, then the last point is returned to 0,0.
        super.reset();
        lastX = 0.0f;
        lastY = 0.0f;
    }
}
