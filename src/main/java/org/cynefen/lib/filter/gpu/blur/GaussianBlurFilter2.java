/*
 * Blurs along one axis while reading only a centered, inset part of the input, which it stretches
 * over the whole output. create derives the kernel the same way as the cropped blur and writes
 * paired tap reads as constants. It pairs them with a vertex shader that multiplies positions by
 * transformMatrix. onInit looks up the uniform locations and onInitialized sends the stored crop
 * region. onOutputSizeChanged, setCropRegion and setWideSpacing each refresh the per-step offsets.
 * The inset comes only from the crop's start corner and is applied to both sides.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

/**
 * The constructor is private, so create is the only way to build one.
 */
public final class GaussianBlurFilter2 extends GPUImageFilter {

    /**
     * Keeps the texelSize passed to create, the Gaussian sigma, not the radius.
     */
    protected int blurSize = 1;
    /**
     * Start corner sent as imgRect.xy. Only this corner feeds the shader's inset; rangeEnd is
     * still sent as imgRect.zw.
     */
    private float[] rangeStart = {0.0f,0.0f};
    private float[] rangeEnd = {1.0f,1.0f};
    private int baseWidth = 0;
    private int baseHeight = 0;
    /**
     * Step multiplier used by updateTexelOffsets: 1.0 by default, set to 1.5 by setWideSpacing.
     */
    private float scale = 1.0f;
    /**
     * 0 blurs vertically, any other value horizontally; the axis order is the reverse of the
     * cropped filter's direction.
     */
    int direction = 0;
    private GaussianBlurFilter2(String vertexShader, String fragmentShader, int texelSize) {
        super(vertexShader, fragmentShader);
        blurSize = texelSize;
    }

    public static GaussianBlurFilter2 create(int texelSize) {

        int radius = 0;

        // Radius at which the Gaussian weight drops below 1/256, rounded up to an even number
        if (texelSize > 0) {
            // Same radius rule as the cropped blur. For texelSize 2 it gives 5, rounded up to 6,
            // and it falls to 0 once texelSize passes about 102.
            radius = (int) Math.floor(Math.sqrt(-2.0f * Math.pow(texelSize, 2.0f) * Math.log(Math.sqrt(2.0f * Math.PI * Math.pow(texelSize, 2.0f)) *  0.00390625)));
            radius += radius % 2;
        }

        String fragmentShader;
        if (radius <= 0) {
            // Copies the input unchanged and declares none of the offset, aspect or imgRect
            // uniforms, so their lookups return −1.
            fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        } else {
            // Normal-curve weights by distance. The center is counted once and the rest twice, so
            // after normalizing the two-sided kernel sums to 1.
            float[] standardGaussianWeights = new float[radius + 1];
            float sumOfWeights = 0.0f;
            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
                standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0f / Math.sqrt(2.0f * Math.PI * Math.pow(texelSize, 2.0f))) * Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0f) / (2.0f * Math.pow(texelSize, 2.0f))));
                if (currentGaussianWeightIndex == 0) {
                    sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
                } else {
                    sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
                }
            }

            for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < radius + 1; currentGaussianWeightIndex++) {
                standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
            }

            // Each pair of neighbouring distances becomes one read; radius 6 gives 3 pairs.
            int trueNumberOfOptimizedOffsets = radius / 2 + (radius % 2);
            // At most 7 pair offsets are stored; larger kernels use the inline loop below.
            int numberOfOptimizedOffsets = Math.min(trueNumberOfOptimizedOffsets, 7);
            float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

            StringBuilder shaderString = new StringBuilder();
            // maxScale is the larger of the x start (divided by aspect) and the y start. newCoor
            // maps 0..1 onto maxScale..1−maxScale. For example, x start 0.1 with aspect 0.5 gives
            // 0.2, so output 0 samples 0.2 and output 1 samples 0.8.
            shaderString.append(
                    "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                            "   precision highp float;\n" +
                            "#else \n" +
                            "   precision mediump float;\n" +
                            "#endif \n" +

                            "uniform sampler2D inputImageTexture;\n"+
                            "uniform float texelWidthOffset;\n"+
                            "uniform float texelHeightOffset;\n"+
                            "uniform float aspect;\n"+
                            "varying vec2 textureCoordinate;\n"+
                            "uniform vec4 imgRect;\n"+
                            "void main()\n" +
                            "{\n" +
                            "       lowp vec4 sum = vec4(0.0);\n" +
                            "       float maxScale = max(imgRect.r / aspect,imgRect.g);\n"+
                            "       vec2 newCoor = vec2(textureCoordinate.x*(1.0 - 2.0*maxScale)+maxScale, textureCoordinate.y*(1.0 - 2.0*maxScale)+maxScale);\n"+
                            "       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");


            // Locale.ENGLISH keeps '.' as the decimal mark, which GLSL needs.
            shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy) * %.5f;\n", standardGaussianWeights[0]));

            for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
                float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
                float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // Weighted mean of the two distances, so one bilinear fetch returns both texels in
                // their Gaussian proportion.
                float optimizedOffset = (firstWeight * (currentBlurCoordinateIndex * 2 + 1) + secondWeight * (currentBlurCoordinateIndex * 2 + 2)) / optimizedWeight;
                optimizedGaussianOffsets[currentBlurCoordinateIndex] = optimizedOffset;
            }

            for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {

                float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;

                // Plus and minus reads around newCoor, each with the pair's summed weight.
                shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentOptimizedOffset], optimizedWeight));
                shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentOptimizedOffset], optimizedWeight));
            }

            if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {
                // Pairs past the seventh compute their offset inline and emit the same kind of
                // lines.
                for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
                    float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                    float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];
                    float optimizedWeight = firstWeight + secondWeight;
                    float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                    shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                    shaderString.append(String.format(Locale.ENGLISH, "       sum += texture2D(inputImageTexture, newCoor.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                }
            }

            // The weighted sum is written as is, including its alpha.
            shaderString.append("       gl_FragColor = sum;\n");
            shaderString.append("}\n");

            fragmentShader = shaderString.toString();
        }

        StringBuilder vertexShader = new StringBuilder();
        // Passes texture coordinates through and multiplies positions by transformMatrix.
        vertexShader.append("attribute vec4 position;\n" +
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
                "}");

        // The vertex and fragment shader text go to the base class, and texelSize becomes
        // blurSize.
        return new GaussianBlurFilter2(vertexShader.toString(), fragmentShader, texelSize);
    }

    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int imgRectLocation;
    int aspectLocation;

    @Override
    public final void onInit() {
        super.onInit();
        updateTexelOffsets();
        // Looked up after super.onInit so getProgram refers to this program.
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(this.getProgram(), "imgRect");
        aspectLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspect");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Sends the stored crop region now that imgRectLocation is known.
        setCropRegion(rangeStart[0],rangeStart[1],rangeEnd[0],rangeEnd[1]);
    }

    private void updateTexelOffsets() {
        // Direction 0 steps only along y (scale / outputHeight). Any other value steps only along x (scale /
        // L).
        if(direction == 0) {
            setFloat(texelWidthOffsetLocation, 0.0f);
            // For scale 1 and a 1280-high output, each step is about 0.00078.
            setFloat(texelHeightOffsetLocation, scale / outputHeight);
        }else{
            setFloat(texelWidthOffsetLocation, scale / outputWidth);
            setFloat(texelHeightOffsetLocation, 0.0f);
        }
    }

    public final void setWideSpacing(){
        // Spreads taps 1.5 steps apart. For example, on a 720-wide horizontal pass the step grows
        // from about 0.00139 to 0.00208.
        scale = 1.5f;
        updateTexelOffsets();
    }


    @Override
    public final void onOutputSizeChanged(final int mOutputWidth, final int mOutputHeight) {
        super.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        // Set only while 0, so the first nonzero size is kept.
        if(baseWidth == 0){
            baseWidth = mOutputWidth;
        }
        if(baseHeight == 0){
            baseHeight = mOutputHeight;
        }
        updateTexelOffsets();
        // Width over height, which the shader uses to turn the x start into texture units for
        // maxScale.
        setFloat(aspectLocation, (float)mOutputWidth/mOutputHeight);
    }

    public final void setCropRegion(float x1, float y1,float x2,float y2){
        // Fresh arrays are stored; all four values go to imgRect and the offsets are refreshed.
        rangeStart = new float[]{x1,y1};
        rangeEnd = new float[]{x2,y2};
        setFloatVec4(imgRectLocation,new float[]{rangeStart[0],rangeStart[1],rangeEnd[0],rangeEnd[1]});
        updateTexelOffsets();
    }
}
