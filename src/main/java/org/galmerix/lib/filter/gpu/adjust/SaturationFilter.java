/*
 * A GPU filter that moves each pixel toward or away from its own grey by a uniform factor, keeping
 * alpha. The constructor's value is held until initialization finishes, then sent to the shader.
 */
package org.galmerix.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mixes each pixel with its luminance: 0 gives grey, 1 leaves the image unchanged, 2 doubles the
 * colourfulness.
 */
public class SaturationFilter extends GPUImageFilter {
    /**
     * The luminance weights 0.2125, 0.7154 and 0.0721 sum to 1. mix(l, c, s) is l + (c - l) * s,
     * so with s at 2 a red channel of 0.6 at luminance 0.4 becomes 0.8.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float saturation;\n" +
            "const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp float luminance = dot(color.rgb, luminanceWeighting);\n" +
            "    gl_FragColor = vec4(mix(vec3(luminance), color.rgb, saturation), color.w);\n" +
            "}";

    private int saturationLocation;
    private float saturation;

    public SaturationFilter(float saturation) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SHADER);
        this.saturation = saturation;
    }

    @Override
    public void onInit() {
        super.onInit();
        saturationLocation = GLES20.glGetUniformLocation(getProgram(), "saturation");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends the stored value now that the location is known, so the constructor's factor takes
        // effect.
        setSaturation(saturation);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setFloat(saturationLocation, saturation);
    }
}
