/*
 * A GPU filter that smooths an image with a weighted average over a 5 by 5 block of samples around
 * each pixel. The sample spacing is set from the output size each time that size changes.
 */
package org.galmerix.lib.filter.gpu.beauty;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Skin smoothing: each pixel is averaged with the neighbours of a similar colour, so edges stay
 * sharp while flat areas soften.
 */
public class BeautyFilter extends GPUImageFilter {
    /**
     * A neighbour's weight falls from 1 at the centre's colour to 0 once their RGB distance
     * reaches 0.25. The centre is counted twice with weight 1, so the total weight is at least 2.
     */
    private static final String SHADER = "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform vec2 singleStepOffset;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec3 sum = centre.rgb;\n" +
            "    float weight = 1.0;\n" +
            "    for (int x = -2; x <= 2; x++) {\n" +
            "        for (int y = -2; y <= 2; y++) {\n" +
            "            vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * singleStepOffset).rgb;\n" +
            "            float w = 1.0 - min(distance(c, centre.rgb) * 4.0, 1.0);\n" +
            "            sum += c * w;\n" +
            "            weight += w;\n" +
            "        }\n" +
            "    }\n" +
            "    gl_FragColor = vec4(sum / weight, centre.a);\n" +
            "}";

    private int stepLocation;

    public BeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        stepLocation = GLES20.glGetUniformLocation(getProgram(), "singleStepOffset");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Each step is 2 / width by 2 / height in texture coordinates. At width 1000 that is
        // 0.002, so offsets -2 to 2 reach 0.004 on either side.
        setFloatVec2(stepLocation, new float[]{2.0F / width, 2.0F / height});
    }
}
