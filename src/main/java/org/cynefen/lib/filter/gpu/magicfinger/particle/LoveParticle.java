/*
 * Renders a particle effect at the touch point, with one emitAt call per tap and three per drag.
 * The vertex shader scatters each particle around its start and moves it only by the acceleration
 * half of the speed attribute. It also picks a texture tile from a position-derived random value
 * and chooses a spin direction from the particle's start time. The fragment shader masks each
 * sprite to a circle, rotates its tile by the signed spin as time passes and fades it linearly to
 * black.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
 笔滴旋风
 */
public final class LoveParticle extends BaseParticleRenderer {
    /**
     * Uses 90 as the second argument to the base renderer; emission matches LipsParticle, with
     * one particle per tap and three per drag.
     */
    public LoveParticle(Context context, MagicBean bean) {
        super(context, 90, bean);
    }

    @Override
    protected int createProgram() {
        // Position is the start plus a scatter of up to 0.2 plus a*t*t/2 from speed[2] and
        // speed[3]; no velocity term is added. The tile row is floor(random*100) modulo rows and
        // the column is the same value modulo cols, so 57 on a 2x3 grid gives row 1, column 0. The
        // sign of sin(start time), with 0 counted as positive, flips a_rotation[1], so particles
        // with different start times can spin in opposite directions.
        vertexShader = "uniform float u_curTime;\n" +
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
                "     if(runTime<0.0){runTime=a_time[1];}" + //设置初始播放时间
                "     ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453);" +
                //传递当前的绘制时间
                "     time=vec2(runTime,a_time[1]);" +
                "     float radius=0.2*random;" +
                "     float theta=360.0*random;" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                //更新position
                "     curPosition.x=position.x+tempPosition.x+speed[2]*time[0]*time[0]/2.0;\n" +
                "     curPosition.y=position.y+tempPosition.y+speed[3]*time[0]*time[0]/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     random=floor(random*100.0);" +
                "     ranks[2]=mod(random,ranks[0]);" +
                "     ranks[3]=mod(random,ranks[1]);" +
                "     float sign=sin(a_time[0]);" +
                "     if(sign==0.0){sign=1.0;}" +
                "     sign=sign/abs(sign);" +
                //传递旋转角度
                "     rotation[1]=a_rotation[1]*sign;" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";

        // Outside the sprite's inscribed circle the colour stays zero. Inside, the angle
        // rotation[0] + rotation[1]*t uses the signed spin from the vertex stage. The written
        // colour has RGB squared and scaled by 1 - t/T, clamped at zero, with the texture's alpha.
        fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "vec2 rotate(vec2 r, float angle){\n" +
                "    vec2 vRot = vec2(cos(angle), sin(angle));\n" +
                "    mat2 textureRot;\n" +
                "    textureRot[0] = vec2(vRot.x, -vRot.y);\n" +
                "    textureRot[1] = vec2(vRot.y, vRot.x);\n" +
                "    return textureRot * r;\n" +
                "    }\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    float r=rotation[0]+rotation[1]*time[0];\n" +
                "    vec4 color=vec4(0.0);\n" +
                "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n" +
                "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    }\n" +
                "    gl_FragColor= color;" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public void emit(float x, float y, float x2, float y2, float paintTime) {
        // The tap test: a zero delta, or exactly 100 on both axes, emits once and returns.
        float speedX = x2 - x;
        float speedY = y2 - y;
        if ((speedX == 0 && speedY == 0) || (speedX == 100 && speedY == 100)) {
            //点击生成
            emitAt(x, y, paintTime);
            return;
        }
        // The end point only decides between tap and drag; every particle starts at (x, y).
        emitAt(x, y, paintTime);
        emitAt(x, y, paintTime);
        emitAt(x, y, paintTime);
    }

    @Override
    public int getCapacity() {
        // Divided by three, the most emitAt calls one emit can make.
        return super.getCapacity() / 3;
    }
}
