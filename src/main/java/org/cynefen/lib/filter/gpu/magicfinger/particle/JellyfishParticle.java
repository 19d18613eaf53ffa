/*
 * Renders a particle effect whose emit call places one particle at the stroke start. When the
 * stroke has moved, it adds a second particle at the stroke vector rotated about that start. Each
 * vertex gets its own lifetime, shortened by up to a quarter from a position-derived random value,
 * and drifts with velocity and acceleration plus a small sideways wobble. The fragment shader cuts
 * each sprite to a circle, spins its texture tile over time and fades it linearly. addVertex
 * replaces two angle inputs with seeded random 0-or-1 flags before handing the vertex to the base
 * renderer.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import java.util.Random;

import org.cynefen.lib.filter.gpu.magicfinger.util.DistanceUtil;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

public final class JellyfishParticle extends BaseParticleRenderer {

    public JellyfishParticle(Context context, MagicBean item) {
        super(context,90, item);
    }

    @Override
    public final int getCapacity() {
        // Halved because one emit call can make up to two emitAt calls.
        return super.getCapacity() / 2;
    }

    @Override
    protected final int createProgram() {
        // random is a hash of the start position in [0,1). While running, the lifetime becomes (1
        // - 0.25*random)*a_time[1]; for example, random 0.4 and lifetime 2 give 1.8. At runTime 0,
        // sign() is 0 and the lifetime is unchanged. The x term sin(6.28*2*t/T)*0.01 adds two
        // sideways swings of amplitude 0.01 per lifetime, and the point size grows by up to half
        // with random.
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
                "void main() {\n" +
                "     float runTime=u_curTime-a_time[0];\n" +
                "     if(runTime<0.0){runTime=a_time[1];} " +
                "    ranks=a_ranks;\n" +
                "     rotation=a_rotation.xyz;\n" +
                "     vec2 curPosition=position;\n" +
                "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); " +
                "    float duration=(1.0-sign(runTime)*random*0.25)*a_time[1];\n" +
                "     time=vec2(runTime,duration);\n" +
                "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x; " +
                "    curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                "     gl_PointSize = 33.3*(1.0+random*0.5)*a_rotation[3];\n" +
                "    }";

        // Pixels outside the sprite's inscribed circle stay transparent black. Inside, the
        // coordinate is rotated about the centre by rotation[0] + rotation[1]*t before being
        // mapped into the tile. The fade factor 1 - t/T drops below zero once t passes the
        // shortened lifetime, and the clamp holds it at 0.
        fragmentShader = "" +
                "precision mediump float;\n" +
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
                "        coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n" +
                "        coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n" +
                "        coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n" +
                "        color=texture2D(texture,coord);\n" +
                "        }\n" +
                "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                "   }\n";

        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final void emit(float fromX, float fromY, float toX, float toY, float duration) {
        emitAt(fromX, fromY, duration);

        // The seed is the product duration*fromX*fromY truncated to long, so equal inputs always
        // pick the same side. A product below 1 in magnitude, such as 2*0.3*0.4, gives seed 0.
        final Random r = new Random((long) (duration * fromX * fromY));
        final float sign = r.nextBoolean() ? 1.0f : -1.0f;

        // Because && binds tighter than ||, a second particle is added whenever x changed, or when
        // only y changed and the squared distance exceeds 0.01.
        if (fromX != toX || fromY != toY && DistanceUtil.squaredDistance(fromX, fromY, toX, toY) > 0.01f) {
            final float[] resultPosition = new float[2];
            // The angle is 15 radians with the chosen sign; for sign +1, sin is about 0.650 and
            // cos about -0.760.
            final float r1 = (float) Math.sin(sign * 15.0f);
            final float theta1 = (float) Math.cos(sign * 15.0f);

            // Second particle: the stroke vector rotated around the start point
            resultPosition[0] = theta1 * (toX - fromX) + r1 * (toY - fromY) + fromX;
            // The matrix (cos, sin; -sin, cos) turns the vector clockwise for a positive angle.
            // For example, from (0,0) to (0.1,0) with sign +1, the second particle lands at about
            // (-0.076, -0.065).
            resultPosition[1] = r1 * (fromX - toX) + theta1 * (toY - fromY) + fromY;

            emitAt(resultPosition[0], resultPosition[1], duration);
        }
    }

    @Override
    protected final void addVertex(float fromX, float fromY,
                              float toX, float toY,
                              float toStartDirX, float toStartDirY,
                              float startTime, float endTime,
                              float speedX, float speedY,
                              float startTheta, float thetaVar,
                              float startSize, float sizeVar, float directionVar) {
        // Seeded from the truncated startTime*fromX*fromY, so vertices sharing those values get
        // identical flags.
        final Random r = new Random((long) (startTime * fromX * fromY));
        final float reverseX = r.nextBoolean() ? 1.0f : 0.0f;
        final float reverseY = r.nextBoolean() ? 1.0f : 0.0f;
        // The two 0-or-1 flags go into the startTheta and thetaVar slots in place of the received
        // values, and directionVar is forced to 0. Positions, direction, times, speed, size and
        // size variation pass through unchanged.
        super.addVertex(fromX, fromY,
                toX, toY,
                toStartDirX, toStartDirY,
                startTime, endTime,
                speedX, speedY,
                reverseX, reverseY,
                startSize, sizeVar, 0);
    }
}
