/*
 * Blurs the frame along one axis everywhere except a crop rectangle shrunk by 0.03 on each side,
 * and shows a second texture stretched to fill that inner area. create works out a kernel radius
 * from texelSize. It folds pairs of Gaussian taps into single linear-filtered reads and writes
 * them into the fragment shader as literal constants. onInit looks up the uniform locations, and
 * onInitialized then sends the stored crop and rotation. onOutputSizeChanged keeps the step and
 * aspect uniforms in line with the output size, and setInputTexture swaps the second texture and
 * picks the axis order the shader uses for it.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * The constructor is private, so instances come only from create, which builds the shader text
 * first.
 */
public final class CroppedGaussianBlurFilter extends TimedFilter {

    /**
     * Holds the texelSize passed to create, which acts as the Gaussian sigma, not the derived
     * radius.
     */
    protected int blurSize = 1;
    /**
     * Crop start corner as sent in imgRect: x is in aspect-scaled units and y runs 0 to 1.
     * setCropRegion replaces it and onInitialized sends it again.
     */
    private float[] cropStart = {0.0f,0.0f};
    private float[] cropEnd = {1.0f,1.0f};
    /**
     * First nonzero output width passed to onOutputSizeChanged; once set, later size changes leave
     * it.
     */
    private int baseWidth = 0;
    private int baseHeight = 0;
    /**
     * Sent to the rotate uniform. Below 0.5 the shader maps the crop's x range to the second
     * texture's x; at 1 it swaps the two crop axes.
     */
    float rotation = 0.0f;
    /**
     * Multiplies the per-step sample distance, so 1.0 means one step of 1/outputWidth. It is read
     * only inside updateTexelOffset, so a change shows after the next call to it.
     */
    public float offsetScale = 1.0f;
    /**
     * Blur axis read by updateTexelOffset: 0 for horizontal, any other value vertical.
     */
    int direction = 0;

    private CroppedGaussianBlurFilter(String fragmentShader, int texelSize) {
        super(fragmentShader);
        blurSize = texelSize;
    }

    public static CroppedGaussianBlurFilter create(int texelSize) {

        // Stays 0 when texelSize is 0 or less, which selects the passthrough shader below.
        int radius = 0;

        // Radius at which the Gaussian weight drops below 1/256, rounded up to an even number
        if (texelSize > 0) {
            // For texelSize 2: sqrt(2π·4) ≈ 5.013, times 1/256 ≈ 0.01958, ln ≈ −3.933, times −8 ≈
            // 31.46, square root ≈ 5.61, floor 5, then rounded up to 6. Once texelSize passes
            // about 102 the log turns positive, the square root gets NaN and the int cast yields
            // 0, so the passthrough shader is chosen.
            radius = (int) Math.floor(Math.sqrt(-2.0f * Math.pow(texelSize, 2.0f) * Math.log(Math.sqrt(2.0f * Math.PI * Math.pow(texelSize, 2.0f)) *  0.00390625)));
            radius += radius % 2;
        }

        String fragmentShader;
        if (radius <= 0) {
            // Passthrough shader that copies inputImageTexture unchanged. It declares none of
            // texelOffset, imgRect, aspect or rotate, so their glGetUniformLocation lookups return
            // −1.
            fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        } else {
            // Index is the distance in steps from the center, from 0 to radius. The center is
            // counted once in the sum and every other weight twice, because it is sampled on both
            // sides.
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
                // After this division the two-sided kernel sums to 1. For texelSize 2 and radius 6
                // the raw sum is about 5.008 times the center value, so the center weight ends
                // near 0.1997.
                standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex] / sumOfWeights;
            }

            // Distances 1–2, 3–4 and so on become one read each. The radius is always even here,
            // so radius/2 pairs cover every distance; for radius 6 that is 3 pairs.
            int trueNumberOfOptimizedOffsets = radius / 2 + (radius % 2);
            // Only the first 7 pair offsets are kept in the array. Pairs beyond that, when the
            // radius exceeds 14, are computed inline by the later loop and emit the same kind of
            // lines.
            int numberOfOptimizedOffsets = Math.min(trueNumberOfOptimizedOffsets, 7);
            float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];

            StringBuilder shaderString = new StringBuilder();
            // x0 multiplies x by aspect so it is compared in the crop's own units. t counts how
            // many of the four edge bands the pixel falls in; each band reaches 0.03 inside the
            // crop edge. Any nonzero t takes the blur branch, and t of 0 samples the second
            // texture.
            shaderString.append(
                    "#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                            "   precision highp float;\n" +
                            "#else \n" +
                            "   precision mediump float;\n" +
                            "#endif \n" +

                            "uniform sampler2D inputImageTexture;\n"+
                            "uniform sampler2D inputImageTexture2;\n"+
                            "uniform vec2 texelOffset;\n"+
                            "uniform vec4 imgRect;\n"+
                            "uniform float aspect;\n"+
                            "uniform float rotate;\n"+
                            "varying vec2 textureCoordinate;\n"+
                            "varying vec2 textureCoordinate2;\n"+
                            "void main()\n" +
                            "{\n" +
                            "   float x0 = textureCoordinate.x * aspect;\n"+
                            "   float t = step(x0,imgRect.r-0.0001 + 0.03) + step(textureCoordinate.y,imgRect.g-0.0001 + 0.03)  + step(imgRect.b+0.0001 - 0.03,x0) + step(imgRect.a+0.0001 - 0.03,textureCoordinate.y);\n" +
                            "   if(t > 0.5){" +
                            "       lowp vec4 sum = vec4(0.0);\n");
            // Locale.ENGLISH keeps '.' as the decimal mark, which GLSL needs for float literals.
            shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", standardGaussianWeights[0]));

            for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
                float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
                float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // The weighted mean of the two distances lets one bilinear fetch between those
                // texels return their weighted blend. For texelSize 2, distances 1 and 2 have
                // relative weights 0.8825 and 0.6065, which gives an offset of about 1.41.
                float optimizedOffset = (firstWeight * (currentBlurCoordinateIndex * 2 + 1) + secondWeight * (currentBlurCoordinateIndex * 2 + 2)) / optimizedWeight;
                optimizedGaussianOffsets[currentBlurCoordinateIndex] = optimizedOffset;
            }

            for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {

                float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
                float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];

                float optimizedWeight = firstWeight + secondWeight;

                // Each pair is read at plus and minus its offset with the summed weight, which
                // matches how the normalizing sum counted both sides.
                shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentOptimizedOffset], optimizedWeight));
                shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[currentOptimizedOffset], optimizedWeight));
            }

            if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {
                // Same arithmetic as the capped loops, but the offset is computed here because the
                // array only holds 7 entries.
                for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
                    float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
                    float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];
                    float optimizedWeight = firstWeight + secondWeight;
                    float optimizedOffset = (firstWeight * (currentOverlowTextureRead * 2 + 1) + secondWeight * (currentOverlowTextureRead * 2 + 2)) / optimizedWeight;

                    shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                    shaderString.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                }
            }

            // Inside each band the color fades from gray 0.2 at the inner line to the full blur at
            // the crop edge and beyond, over 0.03 through smoothstep. Corners use the distance
            // from the inner corner point, which rounds the fade. Alpha is forced to 1. In the
            // other branch, the inset on each axis is the smaller crop edge plus 0.03, with the x
            // inset divided by aspect. textureCoordinate2 is remapped so that inset maps to 0 and
            // 1−inset maps to 1. For example, with aspect 1 and edge 0.17, the range 0.2..0.8 maps
            // to 0..1. rotate swaps which crop axis feeds x.
            shaderString.append(
                    "       if(x0 > imgRect.z - 0.03) {\n" +
                            "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                            "                float ds = distance(vec2(imgRect.z - 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                            "            } else if (textureCoordinate.y < imgRect.y + 0.03) {\n" +
                            "                float ds = distance(vec2(imgRect.z - 0.03, imgRect.y + 0.03), vec2(x0,textureCoordinate.y));\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                            "            } else {\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03,x0 - (imgRect.z - 0.03));\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                            "            }\n" +
                            "        }else if(x0 < imgRect.x + 0.03){\n" +
                            "            if (textureCoordinate.y > imgRect.w - 0.03) {\n" +
                            "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.w - 0.03), vec2(x0,textureCoordinate.y));\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                            "            } else if (textureCoordinate.y < imgRect.y+0.03) {\n" +
                            "                float ds = distance(vec2(imgRect.x + 0.03,imgRect.y+0.03), vec2(x0,textureCoordinate.y));\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03, ds);\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2), sum.rgb, mixtmp), 1.0);\n" +
                            "            } else {\n" +
                            "                float mixtmp = smoothstep(0.0, 0.03,imgRect.x + 0.03 - x0);\n" +
                            "                gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                            "            }\n" +
                            "        }else if(textureCoordinate.y < imgRect.y + 0.03){\n" +
                            "            float mixtmp = smoothstep(0.0, 0.03,imgRect.y + 0.03 - textureCoordinate.y);\n" +
                            "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                            "        }else if(textureCoordinate.y > imgRect.w - 0.03){\n" +
                            "            float mixtmp = smoothstep(0.0, 0.03,textureCoordinate.y - (imgRect.w - 0.03));\n" +
                            "            gl_FragColor = vec4(mix(vec3(0.2, 0.2, 0.2),sum.rgb, mixtmp), 1.0);\n" +
                            "        }" +
                            "   }else{" +
                            "       float nx = 0.0;" +
                            "       float ny = 0.0;" +
                            "       if(rotate<0.5){" +
                            "           nx = min(imgRect.r ,imgRect.b);\n" +
                            "           ny = min(imgRect.g ,imgRect.a);\n" +
                            "           nx = (nx + 0.03)/aspect;" +
                            "           ny = ny + 0.03;" +
                            "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                            "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                            "       }else{" +
                            "           nx = min(imgRect.g ,imgRect.a);\n" +
                            "           ny = min(imgRect.r ,imgRect.b);\n" +
                            "           nx = nx + 0.03;" +
                            "           nx = (textureCoordinate2.x - nx) / (1.0 - nx - nx);" +
                            "           ny = (ny + 0.03)/aspect;" +
                            "           ny = (textureCoordinate2.y - ny) / (1.0 - ny - ny);" +
                            "       }" +
                            "       gl_FragColor = texture2D(inputImageTexture2,vec2(nx,ny));" +
                            "   }" +
                            "}\n");

            fragmentShader = shaderString.toString();
        }
        // Passes texelSize, not the radius, so blurSize keeps the sigma.
        return new CroppedGaussianBlurFilter( fragmentShader, texelSize);
    }

    /**
     * Filled by onInit from the linked program and used by every uniform setter below.
     */
    int texelOffsetLocation;
    int imgRectLocation;
    int aspectLocation;
    int rotateLocation;
    @Override
    public final void onInit() {
        super.onInit();
        updateTexelOffset();
        // Looked up after super.onInit so that getProgram refers to the program built from this
        // shader.
        texelOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelOffset");
        imgRectLocation = GLES20.glGetUniformLocation(this.getProgram(), "imgRect");
        aspectLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspect");
        rotateLocation = GLES20.glGetUniformLocation(this.getProgram(), "rotate");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Sends the crop and rotation values held in the fields now that their uniform locations
        // are known.
        setCropRegion(cropStart[0], cropStart[1], cropEnd[0], cropEnd[1]);
        setRotation(rotation);
    }

    public final void updateTexelOffset() {
        // Direction 0 steps only along x and any other value only along y. Both divide offsetScale
        // by outputWidth.
        if(direction == 0) {
            // For offsetScale 1 and a 720-wide output, the step is about 0.00139 in texture
            // coordinates.
            setTexelOffset(offsetScale / outputWidth,0.0f);
        } else {
            setTexelOffset(0.0f, offsetScale / outputWidth);
        }
    }

    private void setTexelOffset(float x, float y) {
        // Packs both components into the single vec2 uniform texelOffset.
        setFloatVec2(texelOffsetLocation, new float[]{x,y});
    }

    private void setRotation(float d) {
        // Kept in the field so onInitialized can send the value again.
        rotation = d;
        setFloat(rotateLocation,rotation);
    }

    @Override
    public final void onOutputSizeChanged(final int mOutputWidth, final int mOutputHeight) {
        super.onOutputSizeChanged(mOutputWidth, mOutputHeight);
        // Updated only while still 0, so the first real size is the one kept.
        if(baseWidth == 0){
            baseWidth = mOutputWidth;
        }
        if(baseHeight == 0){
            baseHeight = mOutputHeight;
        }
        updateTexelOffset();
        // Width over height sets the range of x0 in the shader. For example, a 1080×1920 output
        // gives 0.5625, so crop x values run from 0 to 0.5625.
        setFloat(aspectLocation, (float)mOutputWidth/mOutputHeight);
    }

    public final void setCropRegion(float x1, float y1, float x2, float y2){
        // New arrays are stored, so later changes to the caller's values don't reach the filter.
        cropStart = new float[]{x1,y1};
        cropEnd = new float[]{x2,y2};
        setFloatVec4(imgRectLocation,new float[]{cropStart[0],cropStart[1],cropEnd[0],cropEnd[1]});
        updateTexelOffset();
    }

    @Override
    public final void setInputTexture(int textureId, FloatBuffer textureBuffer, boolean release) {
        // With release set, the previous second texture is deleted before its id is replaced; −1
        // means there is none to delete.
        if (release && filterSourceTexture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);

        }
        filterSourceTexture2 = textureId;
        // −1 means there is no second texture. Rotation is reset and the method returns, so the
        // rotate value is not changed.
        if (filterSourceTexture2 == -1) {
            setRotation(Rotation.NORMAL, false, false);
            return;
        }

        // The shader swaps the crop axes when the second texture is turned by 90 or 270 degrees
        if(Rotation.ROTATION_90 == inputRotation || Rotation.ROTATION_270 == inputRotation){
            setRotation(1.0f);
        }else{
            setRotation(0.0f);
        }

        // Applies the current inputRotation and flip flags through the inherited overload after
        // the rotate flag is chosen.
        setRotation(inputRotation, flipHorizontal, flipVertical);
    }

}
