/*
 * Builds a one-direction Gaussian blur filter. createGaussianBlur turns a radius into normalized
 * Gaussian weights and writes them as constants into generated fragment shader text, merging each
 * pair of neighbouring weights into one linearly interpolated tap. The instance then sends the
 * shader a step vector and an image rectangle. The step is offsetScale texels along the height or
 * the width, chosen by direction, and is recomputed whenever the output size, the rectangle or the
 * scale changes. The rectangle narrows the region that is sampled.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class GaussianBlurFilter extends GPUImageFilter {
    /**
     * Uniform locations filled in onInit. The pass-through shader declares none of these three
     * uniforms, so for it glGetUniformLocation yields -1.
     */
    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int imgRectLocation;

    /**
     * The caller's radius, used as the standard deviation in the weight formula; it is not the tap
     * count r derived from it.
     */
    protected int blurRadius = 1;
    /**
     * Stored rectangle corners; onInitialized replays them into the imgRect uniform, of which the
     * shader reads only the first two components.
     */
    private float[] imgRectMin = {0.0f, 0.0f};
    private float[] imgRectMax = {1.0f, 1.0f};
    /**
     * Set only while still zero, so they keep the first nonzero size seen; later size changes
     * leave them untouched.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Multiplier on the one-texel step; setLargeBlur raises it to 1.5, which spreads every tap
     * further out without rebuilding the shader.
     */
    private float offsetScale = 1.0f;
    /**
     * 0 selects a step along the height, any other value a step along the width; read by
     * updateOffsets.
     */
    int direction = 0;

    private GaussianBlurFilter(final String vertexShader, final String fragmentShader, int radius) {
        super(vertexShader, fragmentShader);
        this.blurRadius = radius;
    }

    public static GaussianBlurFilter createGaussianBlur(int radius){
        String f;
        int r = 0;
        if (radius > 0) {
            // sample radius where the gaussian weight falls below 1/256
            r = (int)Math.floor(Math.sqrt(-2 * Math.pow(radius, 2) * Math.log(
                    (1.0 / 256.0) * Math.sqrt(2 * Math.PI * Math.pow(radius, 2)))));
            // Odd results are raised to the next even number so the distances past the centre
            // split exactly into pairs: radius 1 gives floor(3.04) = 3, which becomes 4, and
            // radius 2 gives 5, which becomes 6.
            r = r + (((r % 2) == 0) ? 0:1);
        }
        // r is 0 for a radius of 0 or below, and also above about 102, where the log argument
        // exceeds 1, the square root is NaN and the int cast yields 0; both cases get a shader
        // that copies the input texel.
        if (r <= 0) {
            f = "varying highp vec2 textureCoordinate;\n \n" +
                    "uniform sampler2D inputImageTexture;\n \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        } else {
            // weight[x] is the Gaussian density at x texels from the centre, with sigma equal to
            // radius, for x = 0..r.
            float [] weight = new float[r + 1];
            float Sum = 0.0f;
            for (int x = 0; x < weight.length; x++) {
                weight[x] = (float) (1.0 / Math.sqrt(2 * Math.PI * Math.pow(radius, 2)) * Math.exp(-Math.pow(x, 2) / (2 * Math.pow(radius, 2))));
                // Distance 0 is sampled once and every other distance twice (plus and minus), so
                // those weights count double; dividing by this sum makes all emitted weights add
                // up to 1.
                if (x == 0) {
                    Sum = Sum + weight[x];
                }
                else {
                    Sum = (float) (Sum + weight[x] * 2.0);
                }
            }

            for (int x = 0; x < weight.length; x++) {
                weight[x] = weight[x] / Sum;
            }
            // r is even here, so timesLimit is exactly r/2, the number of pairs (1,2), (3,4) ...
            // (r-1,r), and the ternary adds nothing.
            int timesLimit = (r / 2) + (((r % 2) == 0) ? 0:1);
            // The loop below emits at most seven pairs from precomputed offsets, and the later
            // block emits the remaining pairs with the same math, so the shader always holds 1 +
            // 2*timesLimit samples.
            final int texelCount = Math.min(timesLimit, 7);
            StringBuilder vertexShaderBuilder = new StringBuilder();
            // Despite the builder's name, this text becomes the fragment shader.
            vertexShaderBuilder.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n   precision highp float;\n#else \n   precision mediump float;\n#endif \n");
            vertexShaderBuilder.append("uniform sampler2D inputImageTexture;\n");
            vertexShaderBuilder.append("uniform float texelWidthOffset;\n");
            vertexShaderBuilder.append("uniform float texelHeightOffset;\n");

            vertexShaderBuilder.append("varying vec2 textureCoordinate;\n");
            vertexShaderBuilder.append("uniform vec4 imgRect;\n");
            // newCoor squeezes the coordinate into minx..1-minx on both axes, using the larger of
            // the two minimum values; a minimum of (0.1, 0.05) maps 0..1 onto 0.1..0.9.
            vertexShaderBuilder.append("void main()\n" +
                    "{\n" +
                    "       lowp vec4 sum = vec4(0.0);\n" +
                    "       float minx = max(imgRect.r,imgRect.g);\n" +
                    "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*minx)+minx, textureCoordinate.y*(1.0 - 2.0*minx)+minx);\n");

            vertexShaderBuilder.append("       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            // Locale.ENGLISH keeps a dot as the decimal separator, which GLSL needs whatever the
            // device locale.
            vertexShaderBuilder.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n", weight[0]));
            // each pair of neighbouring weights is merged into one sample offset
            float[] offsets = new float[texelCount];
            // With bilinear filtering, a sample at the weight-averaged position between texels k
            // and k+1 returns both texels in the right ratio. For radius 1 (r = 4) the weights are
            // about 0.399, 0.242, 0.054, 0.0044 and 0.00013, which gives taps at offset 1.182 with
            // weight 0.296 and at offset 3.029 with weight 0.0046.
            for (int currentTextCord = 0; currentTextCord < texelCount; currentTextCord++) {
                int currentOffset = (currentTextCord * 2) + 1;
                float mixOffset = (weight[currentOffset] * currentOffset + weight[currentOffset + 1] * (currentOffset + 1)) / (weight[currentOffset] + weight[currentOffset + 1]);
                offsets[currentTextCord] = mixOffset;
            }

            for (int currentOffset = 0; currentOffset < texelCount; currentOffset++) {
                float currentCord = offsets[currentOffset];
                float currentWeight = weight[currentOffset * 2 + 1] + weight[(currentOffset * 2) + 2];
                vertexShaderBuilder.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", currentCord, currentWeight));
                vertexShaderBuilder.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", currentCord, currentWeight));
            }

            if (timesLimit > texelCount) {
                for (int currentOffset = texelCount; currentOffset < timesLimit; currentOffset++) {
                    int currentTextCord = (currentOffset * 2) + 1;
                    float mixOffset = (weight[currentTextCord] * currentTextCord + weight[currentTextCord + 1] * (currentTextCord + 1)) /
                            (weight[currentTextCord] + weight[currentTextCord + 1]);
                    float mixWeight = weight[currentTextCord] + weight[currentTextCord + 1];

                    vertexShaderBuilder.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", mixOffset, mixWeight));
                    vertexShaderBuilder.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", mixOffset, mixWeight));
                }
            }
            vertexShaderBuilder.append("       gl_FragColor = sum;\n" +
                    "}\n");
            f = vertexShaderBuilder.toString();
        }
        // The vertex shader applies transformMatrix to the position and passes the texture
        // coordinate through; the requested radius, not r, is stored.
        return new GaussianBlurFilter (
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        " \n" +
                        "uniform mat4 transformMatrix;\n" +
                        "\n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
                        "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                        "}",
                f,
                radius);
    }

    @Override
    public final void onInit() {
        super.onInit();
        updateOffsets();
        // onOutputSizeChanged and setImgRect call updateOffsets again, which sends the step to the
        // locations found here.
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(getProgram(), "imgRect");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Replaying through setImgRect also resends the step, because setImgRect calls
        // updateOffsets.
        setImgRect(imgRectMin[0],
                imgRectMin[1],
                imgRectMax[0],
                imgRectMax[1]);
    }

    /**
     * The step is offsetScale texels in texture units: outputHeight 1080 with offsetScale 1.5
     * gives about 0.00139, and the shader multiplies it by each tap offset.
     */
    private void updateOffsets(){
        if(direction == 0){
            setFloat(texelWidthOffsetLocation, 0.0f);
            setFloat(texelHeightOffsetLocation, offsetScale / (float)outputHeight);
        }else {
            setFloat(texelWidthOffsetLocation, offsetScale / (float)outputWidth);
            setFloat(texelHeightOffsetLocation, 0.0f);
        }
    }

    public final void setLargeBlur(){
        offsetScale = 1.5f;
        updateOffsets();
    }

    @Override
    public final void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if(frameWidth == 0) {
            frameWidth = width;
        }

        if(frameHeight == 0) {
            frameHeight = height;
        }

        // The step is measured in output pixels, so it has to be recomputed on each size change.
        updateOffsets();
    }

    public final void setImgRect(float sx, float sy, float ex, float ey) {
        // New arrays are made on each call; onInitialized reads them back to resend the rectangle.
        imgRectMin = new float[]{sx, sy};
        imgRectMax = new float[]{ex, ey};

        setFloatVec4(imgRectLocation,
                new float[]{imgRectMin[0],
                imgRectMin[1],
                imgRectMax[0],
                imgRectMax[1]});
        updateOffsets();
    }
}
