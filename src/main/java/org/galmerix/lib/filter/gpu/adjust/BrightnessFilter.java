/*
 * A GPU filter whose fragment shader adds one uniform value to the red, green and blue of each
 * pixel and keeps alpha. The value given to the constructor is held until the program exists, then
 * pushed to the shader once initialization finishes.
 */
package org.galmerix.lib.filter.gpu.adjust;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Adds brightness to every channel: -1 gives black, 0 leaves the image unchanged, 1 gives white.
 */
public class BrightnessFilter extends GPUImageFilter {
    /**
     * For example, brightness 0.2 turns a channel of 0.5 into 0.7, and alpha stays as read from
     * the texture.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float brightness;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(color.rgb + vec3(brightness), color.w);\n" +
            "}";

    private int brightnessLocation;
    private float brightness;

    public BrightnessFilter(float brightness) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SHADER);
        this.brightness = brightness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // The location is looked up only after super.onInit(), so the parent's own setup has
        // already run when getProgram() is asked.
        brightnessLocation = GLES20.glGetUniformLocation(getProgram(), "brightness");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Reapplies the stored value, so a brightness set before the location was known still
        // reaches the shader.
        setBrightness(brightness);
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        setFloat(brightnessLocation, brightness);
    }
}
