/*
 * Shared base for two-input overlay filters whose fragment shader text a subclass passes in. It
 * looks up uniforms by the fixed names mscale, mscale2, moveXY, moveXY2, transPercent and bgColor,
 * caches each setter's value in a field, and replays all of them in onInitialized. setTransPercent
 * clamps the transition amount and can jitter the move offsets. getMainStart and getMainEnd supply
 * the text that wraps a shader's main body.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

public abstract class OverlayFilterBase extends BitmapFilter {
    private float transPercent = 0.0f;
    private int transPercentLocation;

    /**
     * x and y become mscale2, which SlideOverlayFilter's shader reads as the overlay scale at
     * transPercent 0 and at 1.
     */
    private PointF scale2Point = new PointF(1.0f, 1.0f);
    private float scale = 1.0f;
    private int scaleLocation;
    private int scale2Location;

    /**
     * movePoint goes to moveXY; move2StartPoint and move2EndPoint fill moveXY2 as (start x, start
     * y, end x, end y).
     */
    private PointF movePoint = new PointF(0.0f, 0.0f);
    private PointF move2StartPoint = new PointF(0.0f, 0.0f);
    private PointF move2EndPoint = new PointF(0.0f, 0.0f);
    private int moveLocation;
    private int move2Location;

    /**
     * Packed as 0xAARRGGBB, defaulting to opaque black.
     */
    private int bgColor = 0xff000000;
    private int bgColorLocation;

    public boolean randomJitter = false;
    int width = 0;
    int height = 0;
    Random random = new Random(System.currentTimeMillis());

    public OverlayFilterBase(final String fragment) {
        super(fragment);
    }

    @Override
    public void onInit() {
        super.onInit();
        // A subclass shader that lacks one of these names gets -1 from glGetUniformLocation.
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");
        moveLocation = GLES20.glGetUniformLocation(getProgram(), "moveXY");
        move2Location = GLES20.glGetUniformLocation(getProgram(), "moveXY2");
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        bgColorLocation = GLES20.glGetUniformLocation(getProgram(), "bgColor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // setTransPercent may send jittered offsets, and the setMoveRange call after it replaces
        // them with the cached ones.
        setTransPercent(transPercent);
        setScaleXY(scale, scale2Point.x, scale2Point.y);
        setMoveRange(movePoint, move2StartPoint, move2EndPoint);
        setBgColor(bgColor);
    }

    @Override
    public final void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
     */
    public final void setTransPercent(float percent) {
        transPercent = percent;
        if(transPercent < 0.0F){
            transPercent = 0.0F;
        }
        if(transPercent > 1.0F){
            transPercent = 1.0F;
        }
        setFloat(transPercentLocation, transPercent);

        // now and then shift the move offsets by up to one pixel
        if(randomJitter && Math.abs(random.nextInt()%4) == 0){
            // Math.abs(nextInt() % 4) is 0 only for multiples of 4, so about one call in four
            // jitters; rx and ry are -1, 0 or 1 because Java's % keeps the sign. The jitter is not
            // stored, so the next move setter restores the cached offsets.
            int rx = random.nextInt() % 2;
            int ry = random.nextInt() % 2;
            float fx = rx / (float)width;
            float fy = ry / (float)width;

            setFloatVec2(moveLocation, new float[]{movePoint.x + fx,
                    movePoint.y + fy});
            // The end pair keeps the unjittered move2EndPoint, so a move range is preserved.
            setFloatVec4(move2Location, new float[]{move2StartPoint.x + fx,
                    move2StartPoint.y + fy,
                    move2EndPoint.x,
                    move2EndPoint.y});
        }
    }

    public final void setScale(float baseScale, float endScale) {
        this.scale = baseScale;
        scale2Point = new PointF(endScale, endScale);

        setFloat(scaleLocation, this.scale);
        setFloatVec2(scale2Location, new float[]{scale2Point.x,
                scale2Point.y});
    }

    public final void setScaleXY(float baseScale, float endScaleX, float endScaleY) {
        this.scale = baseScale;
        scale2Point = new PointF(endScaleX, endScaleY);

        setFloat(scaleLocation, this.scale);
        setFloatVec2(scale2Location, new float[]{scale2Point.x,
                scale2Point.y});
    }

    /**
     * The overlay's start and end offsets both become endPoint, so the overlay no longer moves as
     * transPercent changes.
     */
    public final void setMove(PointF point, PointF endPoint) {
        this.movePoint = point;
        this.move2StartPoint = endPoint;
        this.move2EndPoint =
                new PointF(endPoint.x,
                        endPoint.y);

        setFloatVec2(moveLocation, new float[]{point.x,
                point.y});
        setFloatVec4(move2Location, new float[]{endPoint.x,
                endPoint.y,
                endPoint.x,
                endPoint.y});
    }

    public final void setMoveRange(PointF point, PointF startPoint, PointF endPoint) {
        this.movePoint = point;
        this.move2StartPoint = startPoint;
        this.move2EndPoint = endPoint;

        setFloatVec2(moveLocation, new float[]{point.x,
                point.y});
        setFloatVec4(move2Location, new float[]{startPoint.x,
                startPoint.y,
                endPoint.x,
                endPoint.y});
    }

    public final void setBgColor(int color) {
        this.bgColor = color;
        // 0x80FF8000 gives r 1.0, g and a about 0.502, and b 0; the & 0xFF drops the sign bits
        // that >> copies in when the top bit is set.
        float r = ((bgColor >> 16) & 0xFF) / 255.0f;
        float g = ((bgColor >> 8) & 0xFF) / 255.0f;
        float b = (bgColor & 0xFF) / 255.0f;
        float a = ((bgColor >> 24) & 0xFF) / 255.0f;
        float[] tmp = new float[]{r, g, b, a};

        setFloatVec4(bgColorLocation, tmp);
    }

    /**
     * These return the opening and closing text of a GLSL main function, to be joined around a
     * body such as SlideOverlayFilter.getShaderBody().
     */
    public static String getMainStart(){
        return "void main() {";
    }

    public static String getMainEnd(){
        return "}";
    }

    public void onRandomChanged(boolean slient){

    }
}
