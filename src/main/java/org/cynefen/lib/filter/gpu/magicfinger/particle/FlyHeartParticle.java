/*
 * Emits bursts of hearts from the touch point. Each emit call with a non-zero offset adds six
 * particles through emitWithBean, and the six differ only in their last argument. The vertex
 * shader scatters each heart by a hashed offset and may shift it sideways depending on rotation.z.
 * It then moves the heart along the offset's direction, shrinking it on a log scale while the
 * fragment shader fades it linearly.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
 围绕
 */
public final class FlyHeartParticle extends BaseParticleRenderer {
    public FlyHeartParticle(Context context, MagicBean bean) {
        super(context, 150, bean);
    }

    @Override
    protected int createProgram() {
        // getSpeed returns a vector as long as (speed[0], speed[1]) that points along (speed[2],
        // speed[3]), or zero when that direction is zero; speed (3, 4) with direction (0, 2) gives
        // (0, 5). rotation.z mod 3 set to 0 keeps the position, while 1 and 2 move it by (-0.075,
        // -0.075) plus 0.05 along opposite senses of (-y, x) / |position|. A hashed jitter of
        // radius up to 0.05 is added on top. The size is -15 * log2(t / lifetime), capped at 50
        // and scaled by 0.66 * a_rotation[3]; t / lifetime of 0.25 gives 30, 0.5 gives 15, and 1
        // gives 0, so a particle not yet started has size 0.
        vertexShader = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "highp float rand(vec2 co)\n" +
                "{\n" +
                "    highp float a = 12.9898;\n" +
                "    highp float b = 78.233;\n" +
                "    highp float c = 43758.5453;\n" +
                "    highp float dt = dot(co.xy,vec2(a,b));\n" +
                "    highp float sn = mod(dt,3.14);\n" +
                "    return fract(sin(sn)*c);\n" +
                "}\n" +
                "vec2 rotate(vec2 r, float angle){\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
                //获取新的速度，由速度大小和朝向决定
                " vec2 getSpeed(vec2 speed,vec2 orientation){" +
                "    float v=length(speed);" +
                "    float o=length(orientation);" +
                "    if(o==0.0){" +
                "    return vec2(0.0);" +
                "    }" +
                "    vec2 o1=vec2(orientation.x/o,orientation.y/o);" +
                "    float c=v/length(o1);" +
                "    return vec2(c*o1.x,c*o1.y);" +
                "   }" +
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];}" + //设置初始播放时间
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                //传递当前的绘制时间
                "     time=vec2(runTime,a_time[1]);" +
                "     vec2 speedNew=getSpeed(vec2(speed[0],speed[1]),vec2(speed[2],speed[3]));" +
                "     float radius=0.05*rand(curPosition+vec2(0.0,rotation[2]));" +
                "     float theta=360.0*rand(curPosition+vec2(rotation[2],0.0));" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +

                "    vec2 realPosition=position;" +
                "    float c=length(position);" +
                "    vec2 centerPosition=vec2(position.x-0.075,position.y-0.075);" +
                //顺时针
                "     float mod3=mod(rotation.z,3.0);" +
                "    if(mod3==1.0){" +
                "       realPosition=vec2(centerPosition.x-position.y/c*0.05,centerPosition.y+position.x/c*0.05);" +
                "     }" +
                //逆时间旋转
                "    if(mod3==2.0){" +
                "       realPosition=vec2(centerPosition.x+position.y/c*0.05,centerPosition.y-position.x/c*0.05);" +
                "     }" +
                //更新position
                "     curPosition.x=realPosition.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=realPosition.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       float size=-15.0*log2(t);" +
                "       if(size>50.0){size=50.0;}" +
                "       gl_PointSize=0.66*size*a_rotation[3];" +
                "     }\n";
        // The atlas cell is fixed by ranks[2] (row) and ranks[3] (column) out of ranks[0] rows and
        // ranks[1] columns, with no animation, and the rgb falls linearly as 1 - t / lifetime.
        fragmentShader = "precision mediump float;\n" +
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
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public void emit(float x, float y, float x2, float y2, float paintTime) {
        float speedX = x2 - x;
        float speedY = y2 - y;
        if (speedX == 0 && speedY == 0) {
            //不生成
            return;
        }
        // An offset of (100, 100) still emits but with zero speed, so getSpeed yields zero and the
        // hearts keep to their scattered start positions.
        if (speedX == 100 && speedY == 100) {
            speedX = 0;
            speedY = 0;
        }
        float sign = 0;
        float randomY = 0;
        float randomX = 0;
        // The bean's offsets are passed unchanged to all six emitWithBean calls.
        float offsetX = bean.getOffsetX();
        float offsetY = bean.getOffsetY();
        // randomX, randomY and sign start at 0, and the last argument runs from 0 to 5 across the
        // six calls.
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign);
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign + 1);
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign + 2);
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign + 3);
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign + 4);
        emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, randomX, randomY, sign + 5);
    }

    @Override
    public int getCapacity() {
        // The base capacity is divided by six, which matches the six particles each emit adds.
        return super.getCapacity() / 6;
    }
}
