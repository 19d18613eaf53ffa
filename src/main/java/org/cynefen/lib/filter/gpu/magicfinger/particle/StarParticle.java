package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
 *
 *  Vertex Shader
 *
 *  attribute vec2 position;
 *  attribute vec4 speed;
 *  attribute vec2 a_time;
 *  attribute vec4 a_ranks;
 *  attribute vec4 a_rotation;

 *  uniform float u_curTime;

 *  varying vec2 time;
 *  varying vec4 ranks;
 *  varying vec3 rotation;
 *
 *
 *  // 对例子的速度向量进行旋转,angle为旋转角度
 *  vec2 rotate(vec2 r, float angle)
 *  {
 *      vec2 vRot = vec2(cos(angle), sin(angle));
 *      mat2 textureRot;
 *      textureRot[0] = vec2(vRot.x, -vRot.y);
 *      textureRot[1] = vec2(vRot.y, vRot.x);
 *      return textureRot * r;
 *   }
 *
 *
 *  vec2 getSpeed(vec2 speed,vec2 orientation){
 *    float v=length(speed);
 *    float o=length(orientation);
 *    return vec2(v*orientation[0]/o,v*orientation[1]/o);
 *  }
 *
 *  void main()
 *  {
 *      // 当前运行时间
 *      float runTime=u_curTime-a_time[0];
 *      if(runTime<0.0){
 *         runTime=a_time[1];
 *      }
 *
 *      ranks=a_ranks;
 *      rotation=a_rotation.xyz;
 *       vec2 curPosition=position;
 *
 *      time=vec2(runTime,a_time[1]);
 *      // 获取粒子初始速度方向
 *      vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));
 *
 *      speedNew=rotate(speedNew,5.0*(ranks[2]*ranks[1]+ranks[3]));
 *
 *      float radius=0.2*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);
 *      float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);
 *
 *      vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);
 *
 *      curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];
 *      curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];
 *
 *      gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);
 *
 *      float t=time[0]/time[1];
 *      if(t>0.5){
 *        if(t>1.0){
 *            t=1.0;
 *           }
 *          // 逐渐减小
 *        gl_PointSize = 33.3*(1.0-pow(t,3.0))*a_rotation[3];
 *      }else{
 *        gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];
 *       }
 *
 *
 *  }
 *
 *
 *
 *
 *
 *
 *
 *  Fragment Shader
 *
 *  precision mediump float;
 *  uniform sampler2D texture;
 *
 *  varying vec2 time;
 *  varying vec4 ranks;
 *  varying vec3 rotation;
 *
 *
 *  void main()
 *  {
 *      vec2 coord= gl_PointCoord;
 *      vec4 color=vec4(0.0);
 *
 *      coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];
 *      coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];
 *      color=texture2D(texture,coord);
 *
 *      // 以当前粒子的运行时间来计算alpha值
 *      vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);
 *
 *      vec3 v_Color = clamp(blendColor,0.0,1.0);
 *      gl_FragColor =vec4(v_Color , 1.0) *color;
 *  }
 *
 */
public final class StarParticle extends BaseParticleRenderer {

    private Random random = new Random();


    /**
     * Each emit writes two particles per bean cell (extra 0 and 1), so a 2x3 bean uses 12 slots
     * per call.
     */
    public StarParticle(Context context, MagicBean bean) {
        super(context, 90, bean);
    }


    /**
     * A not-yet-started particle gets runTime set to its full life. Then t is 1, the point size is
     * 0, and the colour scale is 0. Cell index = ranks[2]*ranks[1]+ranks[3]. For example, with
     * ranks[1]=3, ranks[2]=1 and ranks[3]=2 it is 5, which turns the speed by 25 radians and also
     * seeds the fixed jitter, up to a radius of 0.2.
     */
    @Override
    protected final int createProgram() {
        // getSpeed keeps the length of speed.xy but points it along speed.zw; a zero-length zw
        // divides by zero. The sprite cell index then rotates it by 5 radians per cell. Point size
        // pulses with four sine cycles over the first half of life, then shrinks as 1-t³. For
        // example, t=0.75 gives a factor of about 0.58.
        vertexShader = "uniform float u_curTime;\n"
                + "attribute vec2 position;\n"
                + "attribute vec4 speed;\n"
                + "attribute vec2 a_time;\n"
                + "attribute vec4 a_ranks;\n"
                + "attribute vec4 a_rotation;\n"
                + "varying vec2 time;\n"
                + "varying vec4 ranks;\n"
                + "varying vec3 rotation;\n"
                + "vec2 rotate(vec2 r, float angle){\n"
                + "    vec2 vRot = vec2(cos(angle), sin(angle));\n"
                + "    mat2 textureRot;\n"
                + "    textureRot[0] = vec2(vRot.x, -vRot.y);\n"
                + "    textureRot[1] = vec2(vRot.y, vRot.x);\n"
                + "    return textureRot * r;\n"
                + "    }\n"
                + "vec2 getSpeed(vec2 speed,vec2 orientation){float v=length(speed);float o=length(orientation);return vec2(v*orientation[0]/o,v*orientation[1]/o);}"
                + "void main() {\n"
                //当前运行时间
                + "     float runTime=u_curTime-a_time[0];\n"
                + "     if(runTime<0.0){runTime=a_time[1];}"
                //ranks:rows,cols,y,x
                + "     ranks=a_ranks;\n"
                //rotation:s,v,r,i
                + "     rotation=a_rotation.xyz;\n"
                + "     vec2 curPosition=position;\n"
                + "     time=vec2(runTime,a_time[1]);"
                //速度方向
                + "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));"
                + "      speedNew=rotate(speedNew,5.0*(ranks[2]*ranks[1]+ranks[3]));"

                + "     float radius=0.2*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);"
                + "     float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2])*(4.1414))*43758.5453);"
                + "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);"
                + "     curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n"
                + "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n"
                + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
                + "     float t=time[0]/time[1];\n"
                + "     if(t>0.5){\n"
                + "       if(t>1.0){\n"
                + "           t=1.0;\n"
                + "          }\n"
                + "       gl_PointSize = 33.3*(1.0-pow(t,3.0))*a_rotation[3];\n"
                + "     }else{\n"
                + "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];"
                + "      }\n"
                + "     }\n";

        // Colour is scaled linearly by the remaining life fraction, from full at birth to zero at
        // the end of life.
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
                + "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n"
                + "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n"
                + "    gl_FragColor =vec4(v_Color , 1.0) *color;\n"
                + "   }\n";

        // The colour scale can go below 0 past the end of life, but the clamp keeps the colour at
        // black.
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float startX, float startY, float endX, float endY, float time) {
        // A delta of 0,0 or 100,100 becomes 0.01,0.01, so the direction vector is never zero and
        // getSpeed in the shader does not divide by zero.
        float dx = endX - startX;
        float dy = endY - startY;
        if ((dx == 0 && dy == 0) || (dx == 100 && dy == 100)) {
            dx = 0.01f;
            dy = 0.01f;
        }
        // Here the bean's offsets are passed into the speed slot and dx,dy into the acceleration
        // slot, which the shader reads as direction. col and row go into the ranks slot, and 0 or
        // 1 goes into the last float.
        for (int col = 0; col < bean.getWidth(); col++) {
            // A bean width or height of 0 emits nothing, because the loops never run.
            for (int row = 0; row < bean.getHeight(); row++) {
                // Both particles of a cell share position, time, speed and direction. They differ
                // only in the last argument.
                emitWithBean(startX, startY, bean.getOffsetX(), bean.getOffsetY(),
                        dx, dy, time, col, row, 0f);
                emitWithBean(startX, startY, bean.getOffsetX(), bean.getOffsetY(),
                        dx, dy, time, col, row, 1f);
            }
        }
    }


    /**
     * Divides capacity by the particles written per emit. If the bean's width or height is 0, this
     * divides by zero.
     */
    @Override
    public final int getCapacity() {
        // For example, a 2x3 bean with a base capacity of 90 gives 90 / 12 = 7, because integer
        // division drops the .5.
        return super.getCapacity() / (bean.getWidth() * bean.getHeight() * 2);
    }
}
