package org.galmerix.lib.filter.gpu.effect;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * Vignette for a captured photo: the picture darkens towards black from 0.3 to 0.75 of the
 * distance from its centre.
 */
public class CaptureEffectFilter extends GPUImageFilter {
    /**
     * Distance is measured in texture units, so the dark ring is stretched to the image's aspect
     * ratio. A corner lies about 0.707 from the centre and ends up about 97% dark, not fully
     * black.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float percent = smoothstep(0.3, 0.75, distance(textureCoordinate, vec2(0.5, 0.5)));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, vec3(0.0), percent), color.a);\n" +
            "}";

    public CaptureEffectFilter() {
        super(NO_FILTER_VERTEX_SHADER, SHADER);
    }
}
