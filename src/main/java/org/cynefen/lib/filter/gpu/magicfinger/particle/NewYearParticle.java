/*
 * Renders a burst effect: each emit call makes three emitWithBean calls for every cell of the
 * bean's width-by-height grid, all from the touch point. The stroke delta supplies the speed. The
 * vertex shader keeps that speed's magnitude but re-aims it along the direction held in the last
 * two speed components. Each particle is scattered by a hash of its tile, rotation[2] and start
 * position, moves in a straight line, pulses in size through the first half of its life and
 * shrinks to nothing over the second. The fragment shader draws the tile and fades it linearly.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
网格爆发
 */
public final class NewYearParticle extends BaseParticleRenderer {
    public NewYearParticle(Context context, MagicBean bean) {
        super(context, 300, bean);
    }

    @Override
    protected int createProgram() {
        // getSpeed returns a vector of length |speed.xy| pointing along speed.zw, or zero when
        // speed.zw is zero; o1 is unit length, so c equals v. For example, speed (0.3, 0.4) with
        // orientation (0, 2) gives (0, 0.5). The scatter uses one hash for both radius (up to 0.1)
        // and angle. For t/T above 0.5, clamped to 1, the size is -33.3*log2(ratio)*scale: 33.3 at
        // half life and 0 at the end. Before half life it swings between 0.7 and 1.0 of 33.3 over
        // two sine cycles.
        vertexShader = "uniform float u_curTime;\n" +
                "attribute vec2 position;\n" +
                "attribute vec4 speed;\n" +
                "attribute vec2 a_time;\n" +
                "attribute vec4 a_ranks;\n" +
                "attribute vec4 a_rotation;\n" +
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
                //获取新的速度，由速度大小和朝向决定
                " vec2 getSpeed(vec2 speed,vec2 orientation){" +
                "    float v=length(speed);" +
                "    float o=length(orientation);" +
                "    if(o==0.0){" +
                "    return vec2(0.0);" +
                "}" +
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
                "     float radius=0.1*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     float theta=360.0*fract(cos(((ranks[2]*ranks[1]+ranks[3])*3.0+rotation[2]+length(position))*(4.1414))*43758.5453);" +
                "     vec2 tempPosition=vec2(sin(theta)*radius,cos(theta)*radius);" +
                //更新position
                "     curPosition.x=position.x+tempPosition.x+speedNew[0]*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+speedNew[1]*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     float t=time[0]/time[1];\n" +
                "     if(t>0.5){\n" +
                "       if(t>1.0){\n" +
                "           t=1.0;\n" +
                "          }\n" +
                "       gl_PointSize = -33.3*log2(t)*a_rotation[3];\n" +
                "     }else{\n" +
                "       gl_PointSize=33.3*((sin(6.28*4.0*t)+1.0)/6.67+0.7)*a_rotation[3];" +
                "      }\n" +
                "     }\n";
        // The tile comes straight from a_ranks, with no mask or rotation. RGB is squared, scaled
        // by 1 - t/T and clamped at zero, while alpha stays the texture's.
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
        // A zero delta emits nothing at all.
        if (speedX == 0 && speedY == 0) {
            //不生成
            return;
        }
        // A delta of exactly 100 on both axes is still emitted, but with zero speed.
        if (speedX == 100 && speedY == 100) {
            speedX = 0;
            speedY = 0;
        }
        // sign takes the values 0, 1 and 2 across the three calls made for each cell.
        float sign = 0;
        float width = bean.getWidth();
        float height = bean.getHeight();
        float offsetX = bean.getOffsetX();
        float offsetY = bean.getOffsetY();
        // The int counters run up to the float grid sizes, so a 3x2 grid makes 6 cells and 18
        // emitWithBean calls.
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, i, j, sign);
                emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, i, j, sign + 1);
                emitWithBean(x, y, offsetX, offsetY, speedX, speedY, paintTime, i, j, sign + 2);
            }
        }
    }

    @Override
    public int getCapacity() {
        int width = bean.getWidth();
        int height = bean.getHeight();
        // Divided by width*height*3, the number of emitWithBean calls per emit. A zero width or
        // height makes the integer divisor 0 and throws ArithmeticException.
        return super.getCapacity() / (width * height * 3);
    }
}
