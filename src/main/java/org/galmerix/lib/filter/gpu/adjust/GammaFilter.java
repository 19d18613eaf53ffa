/*
 * A GPU filter that raises each colour channel of each pixel to a power taken from a uniform,
 * keeping alpha. Gamma starts at 0, leaving the image unchanged, and is pushed to the shader once
 * initialization finishes.
 */
package org.galmerix.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Raises each channel to the power 2^(gamma / 100): 0 leaves the image unchanged, positive values
 * darken the mid tones and negative ones lighten them.
 */
public class GammaFilter extends GPUImageFilter {
    /**
     * The exponent is exp2(gamma / 100). Gamma 100 gives power 2, so a channel of 0.5 becomes
     * 0.25. Gamma -100 gives power 0.5, so 0.25 becomes 0.5.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float gamma;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(pow(color.rgb, vec3(exp2(gamma / 100.0))), color.w);\n" +
            "}";

    private int gammaLocation;
    private float gamma;

    public GammaFilter() {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        gammaLocation = GLES20.glGetUniformLocation(getProgram(), "gamma");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the stored gamma once the uniform location is known.
        setGamma(gamma);
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
        setFloat(gammaLocation, gamma);
    }
}
