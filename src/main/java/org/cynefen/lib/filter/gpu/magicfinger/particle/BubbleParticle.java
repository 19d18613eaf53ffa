/*
 * Draws bubbles as point sprites. Each bubble drifts under a constant acceleration with a small
 * sideways wobble, steps through the frames of a texture atlas, and fades out linearly over its
 * life. emit adds a bubble only after the finger has moved far enough from the last one, tracked
 * in lastX and lastY.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;

import org.cynefen.lib.filter.gpu.magicfinger.util.DistanceUtil;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

public final class BubbleParticle extends BaseParticleRenderer{

        public BubbleParticle(Context context, MagicBean item) {
            super(context,30, item);
        }

        @Override
        public final int getCapacity() {
            return super.getCapacity();
        }

        @Override
        protected final int createProgram() {
            // x and y each follow p + v * t + a * t^2 / 2, using speed[0], speed[2] and speed[1],
            // speed[3]. A sine of amplitude 0.01, whose argument runs to 4π over the lifetime,
            // adds two sideways wobbles. The starting frame is floor(random * 100) mod rows *
            // columns. The point size ranges from 53.3 to about 80, times a_rotation[3].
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
                    "    rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n" +
                    "     ranks=a_ranks; " +
                    "    vec2 curPosition=position;\n" +
                    "     float random=fract(cos(curPosition.x*(12.9898)+curPosition.y*(4.1414))*43758.5453); " +
                    "    time=vec2(runTime,a_time[1]);\n" +
                    "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n" +
                    "     curPosition.x=sin(6.28*2.0*time[0]/time[1])*0.01+curPosition.x; " +
                    "    curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n" +
                    "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n" +
                    "     rotation[2]=floor(random*100.0); " +
                    "    rotation[2]=mod(rotation[2],ranks[0]*ranks[1]); " +
                    "    gl_PointSize = 53.3*(1.0+random*0.5)*a_rotation[3];\n" +
                    "    }";
            // Each frame lasts dt = lifetime / (7 * frames), so the atlas is played seven times
            // per life. With 2 rows, 4 columns and lifetime 1.4, dt is 0.025; at t = 0.1, addIndex
            // is 4, so start frame 5 gives index 9 mod 8 = 1, which is row 0, column 1. The rgb is
            // scaled by 1 - t / lifetime, and a particle not yet started (t = lifetime) shows no
            // colour.
            fragmentShader = "" +
                    "precision mediump float;\n" +
                    "uniform sampler2D texture;\n" +
                    "varying vec2 time;\n" +
                    "varying vec4 ranks;\n" +
                    "varying vec3 rotation;\n" +
                    "void main() {\n" +
                    "    vec2 coord= gl_PointCoord;\n" +
                    "    vec4 color=vec4(0.0);\n" +
                    "    float dt=time[1]/(7.0*ranks[0]*ranks[1]);" +
                    "    float addIndex=floor(time[0]/dt);" +
                    "    float curIndex=mod(rotation[2]+addIndex,ranks[0]*ranks[1]);" +
                    "    float ranks3=mod(curIndex,ranks[1]);" +
                    "    float ranks2=(curIndex-ranks3)/ranks[1];" +
                    "    ranks3=floor(ranks3);ranks2=floor(ranks2);" +
                    "    if(ranks2<0.0||ranks2>=ranks[0]){ranks2=0.0;}" +
                    "    if(ranks3<0.0||ranks3>=ranks[1]){ranks3=0.0;}" +
                    "    coord.x=coord.x/ranks[1]+ranks3/ranks[1];\n" +
                    "    coord.y=coord.y/ranks[0]+ranks2/ranks[0];\n" +
                    "    color=texture2D(texture,coord);\n" +
                    "    vec3 blendColor = vec3(color.r,color.g,color.b) * (1.0-time[0]/time[1]);\n" +
                    "    vec3 v_Color = clamp(blendColor,0.0,1.0);\n" +
                    "    gl_FragColor =vec4(v_Color , 1.0) *color;\n" +
                    "   }\n";

            return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        }

        @Override
        public final void emit(float fromX, float fromY, float toX, float toY, float duration) {
            final float dx = toX - fromX;
            final float dy = toY - fromY;

            // An offset of (0, 0) or (100, 100) always emits; otherwise only after moving far enough
            if (dx == 0f && dy == 0f || dx == 100f && dy == 100f) {
                emitAt(fromX, fromY, duration);

                lastX = fromX;
                lastY = fromY;
            }else{
                // A squared distance above 0.1 means a move of more than about 0.316 from the last
                // bubble.
                if (DistanceUtil.squaredDistance(fromX, fromY, lastX, lastY) > 0.1f) {
                    emitAt(fromX, fromY, duration);

                    lastX = fromX;
                    lastY = fromY;
                }
            }

        }

        /**
         * The last emitted point, compared against in emit and returned to 0, 0 by reset.
         */
        private float lastX = 0.0f;
        private float lastY = 0.0f;

        @Override
        public final void reset() {
            super.reset();
            lastX = 0;
            lastY = 0;
        }
    }
