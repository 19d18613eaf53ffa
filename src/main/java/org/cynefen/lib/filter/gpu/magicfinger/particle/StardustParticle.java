package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * 梯形动画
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
 * void main()
 * {
 * // 当前运行时间
 * float runTime=u_curTime-a_time[0];
 * if(runTime<0.0){
 * runTime=a_time[1];
 * }
 * ranks=a_ranks;
 * //旋转角度
 * rotation=a_rotation.xyz;
 * //基准位置
 * vec2 curPosition=position;
 * //随机偏移值
 * float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414)+rotation[2])*43758.5453);
 * //计算运行时间
 * time=vec2(runTime,a_time[1]);
 * //生成随机的位置偏移
 * float radius=0.15*random;
 * float theta=360.0*random;
 * vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);
 * //基准位置+随机偏移值+运行时间产生的和位移
 * curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;
 * curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;
 * gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);
 * //计算材质属性
 * random=random*1000.0;
 * float rand1=floor(random);
 * float rand2=floor(fract(random)*1000.0);
 * ranks[2]=mod(rand1,ranks[0]);
 * ranks[3]=mod(rand2,ranks[1]);
 * //计算旋转方向(顺时针1或逆时针-1)
 * float sign=sin(a_time[0]);
 * if(sign==0.0){
 * sign=1.0;
 * }
 * sign=sign/abs(sign);
 * rotation[1]=a_rotation[1]*sign;
 * gl_PointSize=33.3*a_rotation[3];
 * if(ranks[2]==2.0){
 * gl_PointSize=20.0*a_rotation[3];
 * }
 * }
 * <p>
 * <p>
 * <p>
 * <p>
 * <p>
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
 * vec2 rotate(vec2 r, float angle)
 * {
 * vec2 vRot = vec2(cos(angle), sin(angle));
 * mat2 textureRot;
 * textureRot[0] = vec2(vRot.x, -vRot.y);
 * textureRot[1] = vec2(vRot.y, vRot.x);
 * return textureRot * r;
 * }
 * <p>
 * void main()
 * {
 * vec2 coord= gl_PointCoord;
 * float r=rotation[0]+rotation[1]*time[0];
 * vec4 color=vec4(0.0);
 * if(length(gl_PointCoord-vec2(0.5))<0.5){
 * coord=rotate(coord-vec2(0.5),r)+vec2(0.5);
 * coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];
 * coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];
 * color=texture2D(texture,coord);
 * }
 * gl_FragColor= color;
 * <p>
 * vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);
 * <p>
 * vec3 v_Color = clamp(blendColor,0.0,1.0);
 * gl_FragColor =vec4(v_Color , 1.0) *color;
 * </p>
 */
public final class StardustParticle extends BaseParticleRenderer {


    /**
     * Moving strokes emit two particles carrying sizeOffSet 0 and 1, while a delta of 0,0 or
     * 100,100 emits one.
     */
    public StardustParticle(Context context, MagicBean bean) {
        super(context, 90, bean);
    }


    /**
     * Start time 0 gives sin = 0, which is forced to 1 so the division does not fail; that
     * particle spins with the stored rotation speed. A start time of 4 gives sin(4), about -0.76,
     * which reverses the spin. For example, random 0.123456 becomes 123.456: rand1 = 123 and rand2
     * is about 456. With 3 rows, that puts ranks[2] at 123 mod 3 = 0.
     */
    @Override
    protected final int createProgram() {
        // Motion is jitter (radius up to 0.15) plus a·t²/2, with no linear velocity. The same
        // random value also picks the sprite cell, so the per-particle ranks x,y from the CPU are
        // ignored. The sign of sin(start time) chooses the spin direction. Row 2 sprites are drawn
        // smaller.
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
                //运行时间
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                //ranks:rows,cols,y,x
                + "     ranks=a_ranks;\n"
                //rotation:s,v,r
                + "     rotation=a_rotation.xyz;\n"
                //初始位置
                + "     vec2 curPosition=position;\n"
                //随机数
                + "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414)+rotation[2])*43758.5453);"
                //初始运动时间
                + "     time=vec2(runTime,a_time[1]);"
                + "     float radius=0.15*random;"
                + "     float theta=360.0*random;"
                + "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);"
                //初始位置+抖动位移十加速度运动
                + "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n"
                + "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                //计算材质特征
                + "     random=random*1000.0;"
                + "     float rand1=floor(random);"
                + "     float rand2=floor(fract(random)*1000.0);"
                + "     ranks[2]=mod(rand1,ranks[0]);"
                + "     ranks[3]=mod(rand2,ranks[1]);"
                //计算旋转方向(顺时针或逆时针)
                + "     float sign=sin(a_time[0]);"
                + "     if(sign==0.0){sign=1.0;}"
                + "     sign=sign/abs(sign);"
                + "     rotation[1]=a_rotation[1]*sign;"

                + "     gl_PointSize=33.3*a_rotation[3];"
                + "     if(ranks[2]==2.0){gl_PointSize=20.0*a_rotation[3];}"
                + "     }\n";

        // The first gl_FragColor assignment is overwritten. Output is the circularly masked,
        // rotated sprite, scaled by the remaining life fraction.
        fragmentShader = "precision mediump float;\n"
                + "uniform sampler2D texture;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                //对纹理坐标进行旋转,angle为旋转角度
                + "vec2 rotate(vec2 r, float angle){\n"
                + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
                + "    mat2 textureRot;\n"
                + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
                + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
                + "    return textureRot * r;\n"
                + "    }\n"
                + "void main() {\n"
                + "    vec2 coord= gl_PointCoord;\n"
                //按时间计算旋转角度
                + "    float r=rotation[0]+rotation[1]*time[0];\n"
                + "    vec4 color=vec4(0.0);\n"
                + "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"
                + "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n"
                + "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
                + "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
                + "       color=texture2D(texture,coord);\n"
                + "    }\n"
                + "    gl_FragColor= color;"
                // 以当前粒子的运行时间来计算alpha值
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "   }\n";

        // The texture is only sampled inside the circle of radius 0.5 around the point centre, so
        // the rotated sprite corners never pull in texels from other cells. The angle grows
        // linearly: with rotation[1] = 0.5, the angle at time 2 is rotation[0] + 1.
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float startX, float startY, float endX, float endY, float time) {
        // dx and dy only choose the branch; neither value is passed on to the particles.
        float dx = endX - startX;
        float dy = endY - startY;
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            // A delta of 0,0 or 100,100 writes one particle through emitAt, without a size
            // argument.
            emitAt(startX, startY, time);
        } else {
            emitAtSized(startX, startY, time, 0F);
            emitAtSized(startX, startY, time, 1F);
        }
    }

    /**
     * For example, a base capacity of 90 gives 45 emits before the ring wraps.
     */
    @Override
    public final int getCapacity() {
        // Halved to match the two writes per emit on a moving stroke.
        return super.getCapacity() / 2;
    }
}
