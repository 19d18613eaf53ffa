/*
 * Adjusts contrast on the GPU. The value is stored on construction, its uniform location is read
 * in onInit, and onInitialized sends the stored value; after that, setContrast updates both.
 */
package kada.negativeimage.InvertImage.cam;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Stretches the colours away from mid grey by 1 + contrast: 0 leaves the image unchanged, -1 gives
 * flat grey, positive values raise the contrast.
 */
public class ContrastFilter extends GPUImageFilter {
    /**
     * Each colour moves away from 0.5 by the factor: with contrast 1, 0.75 becomes 1.0 and 0.25
     * becomes 0.0.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp float contrast;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4((color.rgb - vec3(0.5)) * (1.0 + contrast) + vec3(0.5), color.w);\n" +
            "}";

    private int contrastLocation;
    private float contrast;

    public ContrastFilter(float contrast) {
        super(GPUImageFilter.NO_FILTER_VERTEX_SHADER, SHADER);
        this.contrast = contrast;
    }

    @Override
    public void onInit() {
        super.onInit();
        contrastLocation = GLES20.glGetUniformLocation(getProgram(), "contrast");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes the constructor's value once the program exists.
        setContrast(contrast);
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
        setFloat(contrastLocation, contrast);
    }
}
