/*
 * Renders a pool of point-sprite particles whose motion and look are computed on the GPU from
 * per-particle data fixed when each particle is emitted. All emission methods funnel into
 * addVertex, which writes 16 floats per particle into a ring of maxParticles slots and copies that
 * slot into the VertexBuffer. Each frame the caller makes the program current, passes the clock
 * through setTime, binds the interleaved attributes, draws vertexCount points and disables the
 * attributes. Each particle's age is u_curTime minus its own emission time.
 */
package org.cynefen.lib.filter.gpu.magicfinger.particle;

import android.content.Context;
import android.opengl.GLES20;

import java.util.concurrent.atomic.AtomicInteger;

import org.cynefen.lib.filter.gpu.particle.system.data.VertexBuffer;
import org.cynefen.lib.filter.gpu.magicfinger.util.TextureLoader;
import org.cynefen.lib.filter.gpu.magicfinger.model.MagicBean;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.videoplus.musicvideo.slideshowtemp.R;

/**
 * 控制粒子的绘制相关
 */
public class BaseParticleRenderer implements ParticleDrawable {
    /**
     * Moves each particle with constant acceleration from its emission time: position plus
     * speed.xy times age plus speed.zw times age squared over two. For example, x 0, speed 0.1,
     * acceleration 0.2 and age 2 give 0.2 + 0.4 = 0.6. Point size is 33.3 times the dpScale stored
     * in a_rotation[3].
     */
    protected static String vertexShader = "uniform float u_curTime;\n"
            + "attribute vec2 position;\n"
            + "attribute vec4 speed;\n"
            + "attribute vec2 a_time;\n"
            + "attribute vec4 a_ranks;\n"
            + "attribute vec4 a_rotation;\n"
            + "varying vec2 time;\n"
            + "varying vec4 ranks;\n"
            + "varying vec3 rotation;\n"
            + "void main() {\n"
          //当前运行时间
            + "     float runTime=u_curTime-a_time[0];\n"
            + "     time=vec2(runTime,a_time[1]);\n"
          //ranks:rows,cols,y,x
            + "     ranks=a_ranks;\n"
          //rotation:s,v,r
            + "     rotation=vec3(a_rotation[0],a_rotation[1],a_rotation[2]);\n"
            + "     vec2 curPosition;\n"
            + "     curPosition.x=position.x+speed[0]*time[0]+speed[2]*pow(time[0],2.0)/2.0;\n"
            + "     curPosition.y=position.y+speed[1]*time[0]+speed[3]*pow(time[0],2.0)/2.0;\n"
            + "     gl_Position=vec4(curPosition.x,curPosition.y,0.0,1.0);\n"
            + "     gl_PointSize = 33.3*a_rotation[3];\n"
            + "    }";

    /**
     * Keeps only the round part of each point sprite and spins it by start angle plus angular
     * speed times age. It then maps the result into one cell of a rows-by-cols texture atlas: with
     * cols 4 and column 2, coord.x 0.5 becomes (0.5 + 2) / 4 = 0.625. Outside the circle the
     * fragment stays transparent black.
     */
    protected static String fragmentShader = "precision mediump float;\n"
            + "uniform sampler2D texture;\n"
            + "varying vec2 time;\n"
            + "varying vec4 ranks;\n"
            + "varying vec3 rotation;\n"
            + "vec2 rotate(vec2 r, float angle) \n {\n"
            + "  vec2 vRot = vec2(cos(angle), sin(angle));\n"
            + "  mat2 textureRot;\n"
            + "  textureRot[0] = vec2(vRot.x, -vRot.y);\n"
            + "  textureRot[1] = vec2(vRot.y, vRot.x);\n"
            + "  return textureRot * r;\n"
            + " }\n"
            + "void main() {\n"
            + "    vec2 coord= gl_PointCoord;\n"
            //计算旋转角度
            + "    float r=rotation[0]+rotation[1]*time[0];\n"
            + "    vec4 color=vec4(0.0);\n"
            + "    if(length(gl_PointCoord-vec2(0.5))<0.5){\n"
            + "       coord=rotate(coord-vec2(0.5),r)+vec2(0.5);\n"
            + "       coord.x=coord.x/ranks[1]+ranks[3]/ranks[1];\n"
            + "       coord.y=coord.y/ranks[0]+ranks[2]/ranks[0];\n"
            + "       color=texture2D(texture,coord);\n"
            + "    }\n"
            + "    gl_FragColor =color;\n"
            + "}";

    private int maxParticles;

    /**
     * Number of slots drawn; it grows by one per emission until it reaches maxParticles, then
     * stays there while old slots are overwritten.
     */
    private int vertexCount = 0;

    /**
     * Counts every emission since the last reset, and is not capped by capacity.
     */
    AtomicInteger emitCounter = new AtomicInteger(0);

    private float[] vertexData;

    private VertexBuffer vertexBuffer;

    /**
     * Slot the next particle goes into; it wraps to 0 at maxParticles, so the oldest particle is
     * replaced first.
     */
    private int writeIndex = 0;

    MagicBean bean;

    private int positionLocation;

    private int speedLocation;

    private int timeAttribLocation;

    private int ranksLocation;

    private int rotationLocation;

    private int curTimeLocation;

    private int textureId;

    private int program;

    private Context context;

    /**
     * angleStart and angleEnd become the fragment shader's starting angle and its angular speed
     * per unit of age.
     */
    private float angleStart;

    private float angleEnd;

    /**
     * Lands in a_time[1], the second component that both shaders receive as time.
     */
    private float scale;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private float sizeX;
    private float sizeY;
    private float dpScale;

    public BaseParticleRenderer(Context context, int particleCount, MagicBean bean) {
        this.context = context;
        this.bean = bean;
        // context is already set here, so the scale is read from resources instead of falling back
        // to 1.
        updateDpScale(false, 0);
        this.maxParticles = particleCount;
        vertexData = new float[particleCount * 16];
        vertexBuffer = new VertexBuffer(vertexData);
        program = createProgram();
        positionLocation = GLES20.glGetAttribLocation(program, "position");
        speedLocation = GLES20.glGetAttribLocation(program, "speed");
        timeAttribLocation = GLES20.glGetAttribLocation(program, "a_time");
        ranksLocation = GLES20.glGetAttribLocation(program, "a_ranks");
        rotationLocation = GLES20.glGetAttribLocation(program, "a_rotation");
        curTimeLocation = GLES20.glGetUniformLocation(program, "u_curTime");
        // Without a bean, the texture id and all per-particle constants stay 0.
        if (this.bean != null) {
            textureId = TextureLoader.loadTexture(this.context, this.bean.getName());
            //getDuration->scale
            scale = this.bean.getDuration();
            //getRotation->angleStart
            angleStart= this.bean.getRotation();
            //getAlpha->angleEnd
            angleEnd = this.bean.getAlpha();

            startX = this.bean.getOffsetX();
            startY = this.bean.getOffsetY();
            endX = this.bean.getScaleX();
            endY = this.bean.getScaleY();
            //getWidth->sizeX
            sizeX = this.bean.getWidth();
            //getHeight->sizeY
            sizeY = this.bean.getHeight();
        }
    }


    /**
     * Density factor written into every later particle as its point-size multiplier; particles
     * already emitted keep the old value. For a front preview it is scaled by preview width over
     * screen width, e.g. 3 * 720 / 1080 = 2. A zero result falls back to 1, so points never get
     * size 0.
     */
    public final void updateDpScale(boolean isFront, int previewWidth) {
        if (context != null) {
            dpScale = context.getResources().getDimension(R.dimen.one_dp);
            if (isFront) {
                dpScale = dpScale == 0f ? 1f : dpScale;
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                dpScale = dpScale * previewWidth / screenWidth;
            }
        }
        dpScale = dpScale == 0f ? 1f : dpScale;
    }


    protected int createProgram() {
        return OpenGlUtils.loadProgram(vertexShader, fragmentShader);
    }

    @Override
    public final boolean useProgram() {
        // Returns false without touching GL state when program holds -1.
        if (program == -1) return false;
        GLES20.glUseProgram(program);
        return true;
    }

    @Override
    public void emit(float startX, float startY, float endX, float endY, float time) {
        // bean.version sets how many copies one call emits, with a minimum of one. Copy i is
        // shifted by i times startX/time and startY/time, and all copies share the start point
        // when time is 0. Each copy uses the motion constants read from the bean at construction,
        // not endX or endY.
        int count = bean != null ? bean.version : 0;
        if (count == 0) count = 1;
        float stepX = 0F;
        float stepY = 0F;
        if(time != 0F) {
            stepX = startX / time;
            stepY = startY / time;
        }
        for (int i = 0; i < count; i++) {
            float offsetX = startX + i * stepX;
            float offsetY = startY + i * stepY;
            emitAt(offsetX, offsetY, time);
        }
    }

    protected final void emitAt(float offsetX, float offsetY, float time) {
        addVertex(offsetX, offsetY, startX, startY, endX, endY,
                time, scale, sizeX, sizeY, 0, 0, angleStart, angleEnd,0);
    }

    protected final void emitAtSized(float offsetX, float offsetY, float time,float sizeOffSet) {
        addVertex(offsetX, offsetY, startX,startY, endX, endY,
                time, scale, sizeX, sizeY, 0, 0, angleStart, angleEnd,sizeOffSet);
    }

    /**
     * Reads every constant from the bean on each call, so bean must be non-null. overX and overY
     * go into the ranks row and column slots that pick the atlas cell.
     */
    protected final void emitFromBean(float offsetX, float offsetY, float time, float overX, float overY) {
        addVertex(offsetX, offsetY, bean.getOffsetX(), bean.getOffsetY(), bean.getScaleX(), bean.getScaleY(),
                time, bean.getDuration(), bean.getWidth(), bean.getHeight(), overX, overY, bean.getRotation(), bean.getAlpha(),0);
    }

    /**
     * The caller supplies the motion and the atlas cell (width and height become the ranks row and
     * column). Angles, time scale and atlas grid come from bean, which must be non-null.
     */
    protected final void emitWithBean(float offsetX, float offsetY, float startX, float startY, float endX, float endY,
                                      float time, float width, float height, float extra) {
        addVertex(offsetX, offsetY, startX, startY, endX, endY,
                time, bean.getDuration(), bean.getWidth(), bean.getHeight(), width, height,
                bean.getRotation(), bean.getAlpha(), extra);
    }

    // 每个粒子占16个float，写满后从头覆盖
    protected void addVertex(float offsetX, float offsetY, float startX, float startY, float endX, float endY,
                             float time, float scale, float sizeX, float sizeY, float rx, float ry, float angleStart, float angleEnd, float extra) {
        //The atomic accumulation
        emitCounter.getAndIncrement();
        if (vertexCount < maxParticles) {
            vertexCount++;
        }
        // Wrapping before the write keeps index inside vertexData.
        if (writeIndex == maxParticles) {
            writeIndex = 0;
        }
        // Slot layout: position (2), speed as velocity xy and acceleration xy (4), a_time as
        // emission time and scale (2), a_ranks as rows, cols, row, column (4), a_rotation as start
        // angle, angular speed, extra, dpScale (4).
        int index = writeIndex * 16;
        vertexData[index++] = offsetX;
        vertexData[index++] = offsetY;
        vertexData[index++] = startX;
        vertexData[index++] = startY;
        vertexData[index++] = endX;
        vertexData[index++] = endY;
        vertexData[index++] = time;
        vertexData[index++] = scale;
        vertexData[index++] = sizeX;
        vertexData[index++] = sizeY;
        vertexData[index++] = rx;
        vertexData[index++] = ry;
        vertexData[index++] = angleStart;
        vertexData[index++] = angleEnd;
        vertexData[index++] = extra;
        vertexData[index++] = dpScale;
        writeIndex++;
        // Uploads only the 16 floats just written, starting at this slot's first float.
        vertexBuffer.writeFloats(vertexData, index - 16, 16);
    }

    @Override
    public final void draw() {
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexCount);
    }

    @Override
    public final void setTime(float time) {
        // glUniform1f targets the current program, so useProgram must run before this.
        GLES20.glUniform1f(curTimeLocation, time);
        // 将纹理单元设置为纹理单元0
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // 将纹理id绑定到纹理单元
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
    }

    @Override
    public final void bindAttributes() {
        // Stride is 16 floats (64 bytes); offsets 0, 2, 6, 8 and 12 follow the order written by
        // addVertex.
        vertexBuffer.setAttribute(0, positionLocation, 2, 16 * 4);
        vertexBuffer.setAttribute(0 + 2, speedLocation, 4, 16 * 4);
        vertexBuffer.setAttribute(0 + 2 + 4, timeAttribLocation, 2, 16 * 4);
        vertexBuffer.setAttribute(0 + 2 + 4 + 2, ranksLocation, 4, 16 * 4);
        vertexBuffer.setAttribute(0 + 2 + 4 + 2 + 4, rotationLocation, 4, 16 * 4);
    }

    @Override
    public final void disableAttributes() {
        if (vertexBuffer != null) {
            GLES20.glDisableVertexAttribArray(positionLocation);
            GLES20.glDisableVertexAttribArray(speedLocation);
            GLES20.glDisableVertexAttribArray(timeAttribLocation);
            GLES20.glDisableVertexAttribArray(ranksLocation);
            GLES20.glDisableVertexAttribArray(rotationLocation);
        }
    }

    public int getCapacity() {
        return maxParticles;
    }

    /**
     * Old floats stay in vertexData and the buffer, but none are drawn while vertexCount is 0, and
     * new particles overwrite them from slot 0.
     */
    public void reset() {
        writeIndex = vertexCount = 0;
        emitCounter.set(0);
    }
}
