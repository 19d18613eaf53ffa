/*
 * Generates, for one blur radius, a shader that blurs every pixel outside a rectangle along a
 * single axis with a normalized Gaussian. Inside the rectangle it shows a second texture stretched
 * to fill it. create computes the weights, merges neighbouring taps in pairs and writes them as
 * numeric literals into the shader text given to the superclass constructor. Once the program
 * exists, onInit resolves the uniform locations and onInitialized re-sends the stored rectangle
 * and rotation flag. After that, setImageRect, setDefaultScale, onOutputSizeChanged and
 * setInputTexture keep the uniforms current, with the tap step recomputed from the output size.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public final class DirectionalBlurFilter extends TimedFilter {

    /**
     * Filled by onInit from the program; updateOffsets gives a nonzero step to only one of the two
     * offsets, so the shader samples along a single axis.
     */
    int texelWidthOffsetLocation;
    int texelHeightOffsetLocation;
    int imgRectLocation;
    int rotateLocation;


    /**
     * Only records the radius passed to create; the kernel is already baked into the shader text,
     * so changing this field does not change the blur.
     */
    protected int radius = 1;

    /**
     * Kept so onInitialized can re-send the rectangle to the new program. With the default
     * (0,0)-(1,1) no coordinate passes the outside test, so every pixel takes the second-texture
     * branch.
     */
    private float[] rectMin = {0.0f ,0.0f};
    private float[] rectMax = {1.0f ,1.0f};

    private int baseWidth = 0;
    private int baseHeight = 0;

    /**
     * Mirrored into the rotate uniform: 1.0 makes the inside branch take its x margin from the y
     * bounds and its y margin from the x bounds, 0.0 keeps them.
     */
    float rotation = 0.0f;
    //模糊缩放比例
    private float scale = 1.0f;

    /**
     * 0 selects a horizontal step in updateOffsets, any other value a vertical one.
     */
    int direction = 0;

    public static DirectionalBlurFilter create(int blurRadius) {
        // Example blurRadius 2: sqrt(2π·4)≈5.013, times 0.00390625≈0.01958, ln≈−3.933, times
        // −8≈31.46, sqrt≈5.61, floor 5. A radius of 0 or less gives 0. Above about 102 the
        // logarithm's argument exceeds 1, the square root is NaN and the int cast yields 0.
        int kernelRadius = (blurRadius > 0 ? (int) Math.floor(Math.sqrt(-2.0D * Math.pow(blurRadius, 2.0D) * Math.log(0.00390625D * Math.sqrt(2.0D * Math.PI * Math.pow(blurRadius, 2.0D)))))
                : 0);
        // Rounds odd up to even (5 becomes 6), so distances 1..kernelRadius split exactly into
        // pairs and index*2+2 never passes the end of blurValues.
        kernelRadius += kernelRadius % 2;

        // Pass-through shader copying inputImageTexture; it is what gets built when kernelRadius
        // is 0.
        String vertexShader = "varying highp vec2 textureCoordinate;\n" +
                " \n" +
                "uniform sampler2D inputImageTexture;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}";
        if (kernelRadius > 0) {
            // One side of the symmetric kernel, distances 0..kernelRadius.
            float[] blurValues = new float[kernelRadius + 1];
            float sampleValues = 0.0f;
            for (int index = 0; index < blurValues.length; ++index) {
                float computedBlurValue = (float) (1.0f / Math.sqrt(2.0f * Math.PI * Math.pow(blurRadius, 2.0f))
                        * Math.exp(-Math.pow(index, 2.0f) / (2.0f * Math.pow(blurRadius, 2.0f))));
                blurValues[index] = computedBlurValue;
                // Side weights count twice because each is applied at +d and −d.
                if (index == 0)
                    sampleValues += blurValues[index];
                else
                    sampleValues += blurValues[index] * 2.0f;
            }
            // Afterwards centre + 2·(side weights) equals 1, so the blur keeps overall brightness.
            for (int index = 0; index < blurValues.length; ++index) {
                blurValues[index] = blurValues[index] / sampleValues;
            }
            // With an even kernelRadius this is kernelRadius/2, the number of (2i+1, 2i+2) pairs:
            // 6 gives 3.
            int samplingRadius = kernelRadius / 2 + kernelRadius % 2;
            // Pairs beyond the seventh are still emitted by the loop further down.
            int realSampling = Math.min(samplingRadius, 7); // 最多7次迭代
            StringBuilder builder = new StringBuilder();
            builder.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                    "   precision highp float;\n" +
                    "#else \n" +
                    "   precision mediump float;\n" +
                    "#endif \n");
            builder.append("uniform sampler2D inputImageTexture;\n");
            builder.append("uniform sampler2D inputImageTexture2;\n");
            builder.append("uniform float texelWidthOffset;\n");
            builder.append("uniform float texelHeightOffset;\n");
            builder.append("uniform vec4 imgRect;\n");
            builder.append("uniform float rotate;\n");
            builder.append("varying vec2 textureCoordinate;\n");
            builder.append("varying vec2 textureCoordinate2;\n");
            // step(a,b) is 1 when b ≥ a, so t counts the bounds the coordinate lies past. t > 0.5
            // means the pixel is outside imgRect (r,g = min x,y; b,a = max x,y) by more than
            // 0.0001 and is blurred.
            builder.append("void main()\n" +
                    "{\n" +
                    "   float t = step(textureCoordinate.x,imgRect.r-0.0001) + step(textureCoordinate.y,imgRect.g-0.0001) " +
                    " + step(imgRect.b+0.0001,textureCoordinate.x) + step(imgRect.a+0.0001,textureCoordinate.y);\n" +
                    "   if(t > 0.5){");
            builder.append("       lowp vec4 sum = vec4(0.0);\n");
            builder.append("       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");
            builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", blurValues[0]));
            float optimizedGaussianOffsets[] = new float[realSampling];
            for (int index = 0; index < realSampling; index++) {
                float firstWeight = blurValues[index * 2 + 1];
                float secondWeight = blurValues[index * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // One linearly filtered fetch replaces two taps at the weighted mean distance:
                // with σ=1, raw weights 0.6065 and 0.1353 give (0.6065+0.2706)/0.7418≈1.18 texels.
                optimizedGaussianOffsets[index] = (firstWeight * (index * 2 + 1) + secondWeight * (index * 2 + 2)) / optimizedWeight;
            }
            for (int index = 0; index < realSampling; index++) {
                float firstWeight = blurValues[index * 2 + 1];
                float secondWeight = blurValues[index * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[index], optimizedWeight));
                builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[index], optimizedWeight));
            }
            // Same pair arithmetic for indices from 7 up to samplingRadius−1, computed inline.
            if (samplingRadius > realSampling) {
                for (int index = realSampling; index < samplingRadius; index++) {
                    float firstWeight = blurValues[index * 2 + 1];
                    float secondWeight = blurValues[index * 2 + 2];
                    float optimizedWeight = firstWeight + secondWeight;
                    float optimizedOffset = (firstWeight * (index * 2 + 1) + secondWeight * (index * 2 + 2)) / optimizedWeight;
                    builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                    builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                }
            }
            builder.append("       gl_FragColor = sum;" +
                    "   }");
            // Maps the margin m (the smaller bound on an axis) to 0 and 1−m to 1, e.g. m=0.1 sends
            // 0.1→0 and 0.9→1; with rotate ≥ 0.5 the axes' bounds are swapped.
            builder.append("else{" +
                    "       float nx = 0.0;" +
                    "       float ny = 0.0;" +
                    "       if(rotate<0.5){" +
                    "           nx = min(imgRect.r ,imgRect.b);\n" +
                    "           ny = min(imgRect.g ,imgRect.a);\n" +
                    "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                    "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                    "       }else{" +
                    "           nx = min(imgRect.g ,imgRect.a);\n" +
                    "           ny = min(imgRect.r ,imgRect.b);\n" +
                    "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                    "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                    "       }" +
                    "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                    "   }" +
                    "}\n");
            vertexShader = builder.toString();
        }
        return new DirectionalBlurFilter(vertexShader, blurRadius) ;
    }

    private DirectionalBlurFilter(String vertexShader, int blurRadius) {
        super(vertexShader);
        radius = blurRadius;
    }

    @Override
    public void onInit() {
        // Uniforms can be queried only after super.onInit has produced the program.
        super.onInit();
        this.updateOffsets();
        texelWidthOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelWidthOffset");
        texelHeightOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(this.getProgram(), "imgRect");
        rotateLocation = GLES20.glGetUniformLocation(this.getProgram(), "rotate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Pushes values stored before the program existed, or the defaults, to the new locations.
        this.setImageRect(rectMin[0], rectMin[1], rectMax[0], rectMax[1]);
        setRotate(rotation);
    }

    private void updateOffsets() {
        if (direction == 0) {
            // Step in texture units: outputWidth 720 with scale 1 gives 1/720≈0.00139, one pixel
            // per tap unit.
            setFloat(texelWidthOffsetLocation,scale / outputWidth);
            setFloat(texelHeightOffsetLocation,0.0f);
        } else {
            setFloat(texelWidthOffsetLocation,0.0f);
            setFloat(texelHeightOffsetLocation,scale / outputHeight);
        }
    }

    /**
     * 设置模糊缩放为默认尺寸
     */
    public void setDefaultScale() {
        // Spreads every tap 1.5 times further apart, widening the blur without rebuilding the
        // shader.
        this.scale = 1.5f;
        this.updateOffsets();
    }

    private void setRotate(float rotation) {
        // Stored as well as sent so onInitialized can re-apply it.
        this.rotation = rotation;
        this.setFloat(rotateLocation,rotation);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // Keeps the first nonzero width and height seen; later sizes leave them unchanged.
        if (baseWidth == 0) baseWidth = width;
        if (baseHeight == 0) baseHeight = height;

        this.updateOffsets();
    }


    public void setImageRect(float xMin, float yMin, float xMax, float yMax) {
        // Texture coordinates of the region showing the second texture; sent as (xMin, yMin, xMax,
        // yMax) into imgRect's r,g,b,a.
        rectMin = new float[]{xMin ,yMin};
        rectMax = new float[]{xMax ,yMax};
        this.setFloatVec4(imgRectLocation,new float[]{rectMin[0] ,rectMin[1] ,rectMax[0] ,rectMax[1]});
        this.updateOffsets();
    }

    @Override
    public void setInputTexture(final int texture, final FloatBuffer textureBuffer, boolean deleteTexture) {
        // With deleteTexture set, the old GL texture is deleted before its handle is overwritten;
        // −1 means no texture is held.
        if (deleteTexture && filterSourceTexture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);
        }
        filterSourceTexture2 = texture;

        if (texture == -1) {
            // No second texture: rotation resets to NORMAL with no flips.
            setRotation(Rotation.NORMAL, false, false);

        } else {
            // A quarter-turn input swaps the frame's axes, so the shader must swap which margins
            // it uses.
            if (inputRotation == Rotation.ROTATION_90 || inputRotation == Rotation.ROTATION_270) {
                setRotate(1.0f);
            } else {
                setRotate(0.0f);
            }
            setRotation(inputRotation, flipHorizontal, flipVertical);
        }
    }
}
