/*
 * Renders a particle effect at the touch point: a tap emits one particle and a drag emits three,
 * without using the stroke direction. The vertex shader scatters each particle within 0.2 of its
 * start using a position-derived random value. It then lets the particle creep slowly outward
 * along that same offset. The fragment shader draws the texture tile named by the particle's ranks
 * and drops its brightness sharply at 70% of its life.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/*
 笔滴溅射
 */
public final class LipsParticle extends BaseParticleRenderer {
    public LipsParticle(Context context, MagicBean bean) {
        super(context, 90, bean);
    }

    @Override
    protected int createProgram() {
        // tempSpeed equals the scatter offset, and dividing it by 1000 per time unit makes
        // particles creep away from the start in the direction they were scattered. For example,
        // random 0.5 gives a scatter radius of 0.1 and a drift of 0.0001 per time unit.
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
                "     vec2 tempSpeed=vec2(sin(theta)*radius,cos(theta)*radius);" +
                //更新position
                "     curPosition.x=position.x+tempPosition.x+tempSpeed[0]/1000.0*time[0];\n" +
                "     curPosition.y=position.y+tempPosition.y+tempSpeed[1]/1000.0*time[0];\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize=33.3*a_rotation[3];" +
                "     }\n";
        // There is no rotation or circle mask here, and the tile comes straight from a_ranks.
        // Brightness stays full while t/T is below 0.7, then jumps to 1 - ratio: 0.3 at a ratio of
        // 0.7 and 0.1 at 0.9.
        fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D texture;\n" +
                "varying vec2 time;\n" +
                "varying vec4 ranks;\n" +
                "varying vec3 rotation;\n" +
                "void main() {\n" +
                "    vec2 coord= gl_PointCoord;\n" +
                "    vec4 color=vec4(0.0);\n" +
                "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "       color=texture2D(texture,coord);\n" +
                "    float alpha=time[0]/time[1];" +
                "    if(alpha<0.7){alpha=0.0;}" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-alpha);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public void emit(float x, float y, float x2, float y2, float paintTime) {
        // Stroke delta: zero on both axes, or exactly 100 on both, counts as a tap and yields a
        // single emitAt call.
        float speedX = x2 - x;
        float speedY = y2 - y;
        if ((speedX == 0 && speedY == 0) || (speedX == 100 && speedY == 100)) {
            //点击生成
            emitAt(x, y, paintTime);
            return;
        }
        // A drag makes three emitAt calls at the same start point.
        emitAt(x, y, paintTime);
        emitAt(x, y, paintTime);
        emitAt(x, y, paintTime);
    }

    @Override
    public int getCapacity() {
        // Divided by three, matching the most emitAt calls a single emit can make.
        return super.getCapacity() / 3;
    }
}
