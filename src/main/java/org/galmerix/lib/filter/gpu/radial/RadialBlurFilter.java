/*
 * Blurs each pixel toward a fixed centre and blends the result with the unblurred pixel, using the
 * bitmap's red channel as a mask. Centre and level are fixed at construction and queued in
 * onInitialized, so they reach the shader at the first draw.
 */
package org.galmerix.lib.filter.gpu.radial;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

/**
 * Zoom blur out from a centre point (0 to 1 on each side), as strong as level, kept off where
 * the mask picture (the filter's bitmap) is bright.
 */
public class RadialBlurFilter extends BitmapFilter {
    /**
     * The shader averages 8 samples along the line toward the centre. For example, a pixel at
     * (0.1, 0.5) with centre (0.5, 0.5) and level 10 gets a step of (0.04, 0), so it samples x
     * from 0.1 to 0.38. It then mixes in the original where the mask is bright.
     */
    static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform highp vec2 center;\n" +
            "uniform highp float level;\n" +
            "uniform lowp float inverted;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 step = (center - textureCoordinate) * level * 0.01;\n" +
            "    lowp vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 8; i++) {\n" +
            "        sum += texture2D(inputImageTexture, textureCoordinate + step * float(i));\n" +
            "    }\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float mask = abs(inverted - texture2D(inputImageTexture2, textureCoordinate2).r);\n" +
            "    gl_FragColor = mix(sum / 8.0, color, mask);\n" +
            "}";

    private final PointF center;
    private final float level;
    private int centerLocation;
    private int levelLocation;
    /**
     * Queued as 0 in onInitialized; with 1 the mask becomes 1 - red, so the blur lands where the
     * mask is bright.
     */
    int invertedLocation;

    public RadialBlurFilter(PointF center, float level) {
        super(SHADER);
        this.center = center;
        this.level = level;
    }

    @Override
    public void onInit() {
        super.onInit();
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        levelLocation = GLES20.glGetUniformLocation(getProgram(), "level");
        invertedLocation = GLES20.glGetUniformLocation(getProgram(), "inverted");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Passed as a new array, so a later change to the PointF doesn't reach the shader.
        setFloatVec2(centerLocation, new float[]{center.x, center.y});
        setFloat(levelLocation, level);
        // 0 means a bright mask keeps the original pixel and a dark mask shows the blur.
        setFloat(invertedLocation, 0.0F);
    }
}
