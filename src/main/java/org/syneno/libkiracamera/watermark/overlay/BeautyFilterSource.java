/*
 * Draws the input picture in one pass, then adds one textured quad for each highlight point with
 * additive blending. setStarPoints stores the points and the picture geometry, and onDraw reads
 * them on the GL thread. The star bitmaps given by the setters are uploaded into starTextures the
 * first time a point needs them. The isOrigin uniform tells the shader whether it is drawing the
 * picture (1) or a star (0), and mixCOEF carries mixCoef for the stars.
 */
package org.syneno.libkiracamera.watermark.overlay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * Star sparkle: draws the picture, then a star sprite over each highlight point, turned by the
 * current angle and blended in at mixCoef. A point's colour picks the star (red, green, blue,
 * yellow or the plain one) and its brightness the star's size.
 */
public class BeautyFilterSource extends GPUImageFilter {
    /**
     * Texture coordinates for the quad's corners in the order onDraw writes them (bottom-left,
     * bottom-right, top-left, top-right), with t = 0 on the top pair.
     */
    private static final float[] SPRITE = {0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    private static final int NORMAL = 0, YELLOW = 1, RED = 2, GREEN = 3, BLUE = 4;

    public float mixCoef = 1.0F;
    private final Bitmap[] stars = new Bitmap[5];
    private final int[] starTextures = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE,
            OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};
    /**
     * Volatile so that a list set from another thread is seen by onDraw, which reads it once per
     * frame into a local.
     */
    private volatile List<float[]> points;
    private float starAspect = 1.0F;
    private float imageWidth = 1.0F;
    private float imageHeight = 1.0F;
    private int rotation;
    private int mixLocation;
    private int originLocation;
    /**
     * Reused for every star; each quad is drawn before the next one overwrites it.
     */
    private final FloatBuffer quad = buffer(new float[8]);
    private final FloatBuffer spriteCoords = buffer(SPRITE);

    public BeautyFilterSource(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    private static FloatBuffer buffer(float[] values) {
        // GLES20 vertex calls read from direct, native-order buffers; each float takes 4 bytes.
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public void setNormalStar(Bitmap bitmap) {
        stars[NORMAL] = bitmap;
    }

    public void setYellowStar(Bitmap bitmap) {
        stars[YELLOW] = bitmap;
    }

    public void setRedStar(Bitmap bitmap) {
        stars[RED] = bitmap;
    }

    public void setGreenStar(Bitmap bitmap) {
        stars[GREEN] = bitmap;
    }

    public void setBlueStar(Bitmap bitmap) {
        stars[BLUE] = bitmap;
    }

    /**
     * points as HighlightDetector gives them ({luma, x, y, colour}, x and y from 0 to 1) on a
     * width x height picture; aspect is the star's height over width; rotation in degrees.
     */
    public void setStarPoints(List<float[]> points, int aspect, float width, float height, int rotation) {
        this.points = points;
        // A non-positive aspect falls back to 1, which gives a square star.
        this.starAspect = aspect > 0 ? aspect : 1.0F;
        this.imageWidth = width;
        this.imageHeight = height;
        this.rotation = rotation;
    }

    public void setMixCoef(float mixCoef) {
        this.mixCoef = mixCoef;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit, once the program is linked; onDraw sets both uniforms
        // through these locations.
        mixLocation = GLES20.glGetUniformLocation(getProgram(), "mixCOEF");
        originLocation = GLES20.glGetUniformLocation(getProgram(), "isOrigin");
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        GLES20.glUseProgram(getProgram());
        GLES20.glUniform1f(originLocation, 1.0F);
        // The picture pass runs with isOrigin 1 and before blending is enabled.
        super.onDraw(textureId, cubeBuffer, textureBuffer);
        List<float[]> sparkles = points;
        // With no points, the frame holds only the picture.
        if (sparkles == null || sparkles.isEmpty()) {
            return;
        }
        GLES20.glEnable(GLES20.GL_BLEND);
        // SRC_ALPHA, ONE adds each star's light on top of the picture instead of covering it.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        double angle = Math.toRadians(rotation);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        for (float[] point : sparkles) {
            int star = starFor((int) point[3]);
            // Uploads a star's bitmap on first use, inside the GL context; a star with no bitmap
            // keeps NO_TEXTURE.
            if (starTextures[star] == OpenGlUtils.NO_TEXTURE && stars[star] != null) {
                starTextures[star] = OpenGlUtils.loadTexture(stars[star], OpenGlUtils.NO_TEXTURE, false);
            }
            // The half width in clip space grows with luma: luma 0 gives 0.02 and luma 255 gives
            // 0.06.
            float halfWidth = 0.02F + 0.04F * point[0] / 255.0F;
            // Scales the height so the star keeps its aspect in pixels: at 1080x1920 with aspect
            // 1, a halfWidth of 0.06 gives a halfHeight of 0.03375, and both come to 32.4 pixels.
            float halfHeight = halfWidth * starAspect * imageWidth / imageHeight;
            // Maps 0..1 to clip space and flips y, because the point's y grows downward: (0.25,
            // 0.25) becomes (-0.5, 0.5).
            float x = point[1] * 2 - 1;
            float y = 1 - point[2] * 2;
            float[] corners = {-halfWidth, -halfHeight, halfWidth, -halfHeight, -halfWidth, halfHeight, halfWidth, halfHeight};
            for (int i = 0; i < 8; i += 2) {
                float cx = corners[i];
                float cy = corners[i + 1];
                // Rotates each corner about the point's centre, counterclockwise in clip space for
                // positive degrees.
                quad.put(i, x + cx * cos - cy * sin);
                quad.put(i + 1, y + cx * sin + cy * cos);
            }
            GLES20.glUseProgram(getProgram());
            // The uniforms are written after the program is selected, because glUniform acts on
            // the program in use.
            GLES20.glUniform1f(originLocation, 0.0F);
            GLES20.glUniform1f(mixLocation, mixCoef);
            super.onDraw(starTextures[star], quad, spriteCoords);
        }
        // Blending is switched off again so that later draws are not added on top.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private static int starFor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Channels within 40 of each other count as grey or white, so (100, 100, 100) gives the
        // plain star.
        if (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) < 40) {
            return NORMAL;
        }
        // (200, 190, 100) is yellow; (200, 120, 100) fails the 40 closeness test and falls through
        // to red.
        if (r > b && g > b && Math.abs(r - g) < 40) {
            return YELLOW;
        }
        // Otherwise the largest channel wins, with red beating green and green beating blue on
        // ties: (90, 100, 200) gives blue.
        return r >= g && r >= b ? RED : g >= b ? GREEN : BLUE;
    }
}
