/*
 * Blends two images through a mask animation picked by a frame index. The base image (first input)
 * is scaled by mscale and shifted by moveXY. The overlay (second input) has its scale and shift
 * interpolated between start and end values by procIndex/15. The third input is a 4 by 4 atlas of
 * mask frames, and procIndex picks the cell whose red channel sets the blend amount. Every setter
 * caches its value in a field and writes the uniform, and onInitialized replays the cached values
 * into the uniforms.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.ThreeInputFilter;

public final class MaskedOverlayFilter extends ThreeInputFilter {
    private float overlyMode = 0.0f;
    private int overlyModeLocation;
    /**
     * Kept within 0..15 by setProcIndex.
     */
    private int procIndexLocation = -1;
    private float procIndex = 0.0f;
    private float scale = 1.0f;
    private int scaleLocation;
    /**
     * Its x and y reach mscale2 as the overlay scale at procIndex 0 and at procIndex 15, not as
     * separate axis scales.
     */
    private PointF scale2Point = new PointF(1.0f, 1.0f);
    private int scale2Location;
    /**
     * moveStartPoint shifts the base through moveXY; moveEndPoint and move2EndPoint fill moveXY2
     * as the overlay offset at procIndex 0 and at 15.
     */
    private PointF moveStartPoint = new PointF(0.0f, 0.0f);
    private PointF moveEndPoint = new PointF(0.0f, 0.0f);
    private PointF move2EndPoint = new PointF(0.0f, 0.0f);
    private int moveLocation;
    private int move2Location;
    /**
     * Packed as 0xAARRGGBB, defaulting to opaque black; only its RGB reaches the output, painted
     * where a sample point falls outside its image.
     */
    private int bgColor = 0xff000000;
    private int bgColorLocation;

    /**
     * When set, setProcIndex sometimes shifts the move offsets.
     */
    public boolean randomJitter = false;
    /**
     * Output size from onOutputSizeChanged, used to turn the jitter into texture units.
     */
    int width = 0;
    int height = 0;
    Random random = new Random(System.currentTimeMillis());

    public MaskedOverlayFilter() {
        // Each sample point is (coordinate - offset) / scale, so an image fills the square from
        // offset to offset + scale: mscale 0.5 with moveXY (0.25, 0.25) centres the base with
        // bgColor around it. The mask row is how many of 3.5, 7.5 and 11.5 procIndex reaches, and
        // the column is how many of 4row+0.5, 4row+1.5 and 4row+2.5 it reaches. procIndex 6 thus
        // gives row 1, column 2, the cell at x 0.5..0.75, y 0.25..0.5, and fractions round to the
        // nearest cell, with halves rounding up. Output alpha is base.a.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " varying highp vec2 textureCoordinate3;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform sampler2D inputImageTexture3;\n" +
                " uniform mediump float mscale;\n" +
                " uniform mediump vec2 mscale2;\n" +
                " uniform mediump vec2 moveXY;\n" +
                " uniform mediump vec4 moveXY2;\n" +
                " uniform lowp vec4 bgColor;\n" +
                " uniform mediump float overlyMode;" +
                " uniform mediump float procIndex;" +
                " void main()\n" +
                " {\n" +
                "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "   mediump float rs = (mscale2.y - mscale2.x)*(procIndex/15.0) + mscale2.x; " +
                "   mediump float dx = (moveXY2.b - moveXY2.r)*(procIndex/15.0) + moveXY2.r;" +
                "   mediump float dy = (moveXY2.a - moveXY2.g)*(procIndex/15.0) + moveXY2.g;" +
                "   pt2.x = (pt2.x - dx)/rs;" +
                "   pt2.y = (pt2.y - dy)/rs;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }" +
                "     highp vec2 pt3 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "     highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" +
                "     pt3.y = pt3.y*0.25 + t*0.25;" +
                "     t = t * 4.0; " +
                "     pt3.x = pt3.x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" +
                "     lowp vec4 trans = texture2D(inputImageTexture3, pt3.xy);\n" +
                "     t = step(0.5,overlyMode);" + //overlyMode<0.5 时按 1-trans.r 混合，否则按 trans.r 混合
                "     gl_FragColor = vec4(mix(base.rgb, overlay.rgb, (1.0-t)*(1.0-trans.r)+t*trans.r), base.a);" +
                " }");
    }

    @Override
    public final void onInit() {
        super.onInit();
        // Names must match the shader's uniform declarations; a name that is not found gives -1.
        overlyModeLocation = GLES20.glGetUniformLocation(getProgram(), "overlyMode");
        procIndexLocation = GLES20.glGetUniformLocation(getProgram(), "procIndex");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");
        moveLocation = GLES20.glGetUniformLocation(getProgram(), "moveXY");
        move2Location = GLES20.glGetUniformLocation(getProgram(), "moveXY2");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // setProcIndex runs before setMoveRange, so any jitter it applies is replaced by the
        // stored offsets.
        setOverlyMode(overlyMode);
        setProcIndex(procIndex);
        setScaleXY(scale, scale2Point.x, scale2Point.y);
        setMoveRange(moveStartPoint, moveEndPoint, move2EndPoint);
        // Unpacks ARGB into RGBA floats, so 0xff000000 gives (0, 0, 0, 1); the & 0xFF after each
        // shift drops the sign bits that >> brings in when the top bit is set.
        float[] color = new float[]{((bgColor >> 16) & 0xFF) / 255.0f,
                ((bgColor >> 8) & 0xFF) / 255.0f,
                (bgColor & 0xFF) / 255.0f,
                ((bgColor >> 24) & 0xFF) / 255.0f};
        setFloatVec4(bgColorLocation, color);
    }

    @Override
    public final void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        this.width = width;
        this.height = height;
    }

    public final void setOverlyMode(final float mode) {
        overlyMode = mode;
        setFloat(overlyModeLocation, overlyMode);
    }

    public final void setProcIndex(float index){
        // Clamping keeps the mask lookup inside the 16 atlas cells and the interpolation inside
        // its range: 20 becomes 15 and -3 becomes 0.
        if(index < 0.0f) index = 0.0f;
        procIndex = index > 15.0f ? 15.0f : index;
        setFloat(procIndexLocation, procIndex);

        // now and then shift the move offsets by up to one pixel
        if(randomJitter && Math.abs(random.nextInt()%2) == 0){
            // Java's % keeps the dividend's sign, so rx and ry are each -1, 0 or 1, and the test
            // above passes for even values, about half of the calls.
            int rx = random.nextInt() % 2;
            int ry = random.nextInt() % 2;
            // Dividing by the stored width turns a one-pixel shift into texture units, for example
            // 1/1080, about 0.000926. The shift goes only to the uniforms and is not stored, so
            // the next move setter or onInitialized restores the cached offsets.
            float fx = rx / (float)width;
            float fy = ry / (float)width;

            setFloatVec2(moveLocation, new float[]{moveStartPoint.x + fx,
                    moveStartPoint.y + fy});
            // The end pair keeps the unjittered move2EndPoint, so a move range is preserved.
            setFloatVec4(move2Location, new float[]{moveEndPoint.x + fx,
                    moveEndPoint.y + fy,
                    move2EndPoint.x,
                    move2EndPoint.y});
        }
    }

    /**
     * The start and end overlay scales both become endScale, so the overlay scale stays fixed as
     * procIndex changes.
     */
    public final void setScale(float baseScale, float endScale) {
        scale = baseScale;
        scale2Point = new PointF(endScale, endScale);

        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{scale2Point.x,
                scale2Point.y});
    }

    public final void setScaleXY(float baseScale, float endScaleX, float endScaleY) {
        scale = baseScale;
        scale2Point = new PointF(endScaleX, endScaleY);

        setFloat(scaleLocation, scale);
        setFloatVec2(scale2Location, new float[]{scale2Point.x,
                scale2Point.y});
    }

    /**
     * Both overlay offset pairs take endPoint's values, the end one as a separate PointF, so the
     * overlay stays in place as procIndex changes while point shifts the base.
     */
    public final void setMove(PointF point, PointF endPoint) {
        moveStartPoint = point;
        moveEndPoint = endPoint;
        move2EndPoint =
                new PointF(endPoint.x,
                        endPoint.y);

        setFloatVec2(moveLocation, new float[]{point.x,
                point.y});
        setFloatVec4(move2Location, new float[]{endPoint.x,
                endPoint.y,
                endPoint.x,
                endPoint.y});
    }

    /**
     * endPoint and endPoint2 are the overlay offsets at procIndex 0 and at 15: going from (0, 0)
     * to (0.5, 0) moves the overlay right by half the frame by index 15.
     */
    public final void setMoveRange(PointF startPoint, PointF endPoint, PointF endPoint2) {
        moveStartPoint = startPoint;
        moveEndPoint = endPoint;
        move2EndPoint = endPoint2;

        setFloatVec2(moveLocation, new float[]{startPoint.x,
                startPoint.y});
        setFloatVec4(move2Location, new float[]{endPoint.x,
                endPoint.y,
                endPoint2.x,
                endPoint2.y});
    }
}
