/*
 * Builds a one-axis Gaussian blur fragment shader for a given strength, with the weights computed
 * on the CPU. It draws the blurred input outside a normalized rectangle and fills the rectangle
 * with an external (OES) texture. create derives a radius and normalized weights, pairs
 * neighbouring taps so each fetch covers two texels, and writes them as constants into the shader
 * source. After the program is built, onInit looks up the uniforms and onInitialized replays the
 * stored rectangle and rotate flag. The texel step is sent again whenever the output size or
 * rectangle changes, and onDrawArraysPre binds the external texture set by setInputTexture on unit
 * 3.
 */
package org.cynefen.lib.filter.gpu.effect;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * Gaussian blur filter that blurs the input outside {@code imgRect} and shows the
 * second (external) texture inside it.
 */
public final class GaussianBlurFilter extends TimedFilter
{
    /**
     * Sigma the weights were computed from; the shader text is fixed at creation, so changing this
     * field later does not change the blur.
     */
    protected int blurSize = 1;
    int texelWidthLocation;
    int texelHeightLocation;
    int imgRectLocation;
    /**
     * Rectangle corners in texture coordinates; the default spans the whole frame, so every
     * fragment counts as inside and shows the external texture.
     */
    private float[] rectMin = new float[]{0.0f, 0.0f};
    private float[] rectMax = new float[]{1.0f, 1.0f};
    /**
     * Holds the first non-zero output size received; later size changes do not overwrite it.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    int rotateLocation;
    /**
     * Shader flag: 1 when the input is turned 90 or 270 degrees, so the rectangle's x and y
     * margins swap roles when remapping; 0 otherwise.
     */
    float rotate = 0.0f;
    /**
     * Multiplier on one texel step; 1 samples at texel spacing, and setDefaultScale widens it to
     * 1.5.
     */
    private float texelScale = 1.0f;
    /**
     * 0 steps along x and any other value along y, so one pass blurs a single axis.
     */
    int direction = 0;

    private GaussianBlurFilter(final String fragmentShader, int blurSize) {
        super(fragmentShader);
        this.blurSize = blurSize;
    }

    /**
     * 创建高斯模糊滤镜,提供不同强度.
     *
     * @param blurSize 模糊强度
     * @return GaussianBlurFilter
     */
    public static GaussianBlurFilter create(int blurSize) {
        final int radius;
        if (blurSize > 0) {
            final double sigma = blurSize;
            // Distance at which the unnormalized Gaussian density drops to 1/256: blurSize 1 gives
            // 3.04, floored to 3 and rounded up to 4; blurSize 2 gives 5.61, then 5, then 6. From
            // blurSize 103 up, the log turns positive, sqrt yields NaN and the int cast gives 0,
            // which selects the passthrough shader.
            final int calculatedRadius = (int) Math.floor(Math.sqrt(-2.0 * Math.pow(sigma, 2.0) * Math.log(Math.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)) / 256.0)));
            // Round up to an even radius
            radius = calculatedRadius + calculatedRadius % 2;
        } else {
            radius = 0;
        }
        String fragmentShader = null;
        // Passthrough shader without rect, rotate or texel uniforms, so the lookups in onInit get
        // -1 from glGetUniformLocation.
        if (radius <= 0) {
            fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                    " \n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "}";
        } else {
            // One weight per distance 0..radius; every distance except 0 occurs on both sides of
            // the center, so it counts twice in the sum, and dividing by that sum makes all
            // 2*radius+1 taps add to 1.
            final float[] standardGaussianWeights = new float[radius + 1];
            float sumOfWeights = 0;
            for (int index = 0; index < standardGaussianWeights.length; index++) {
                standardGaussianWeights[index] = (float) ((1.0 / Math.sqrt(2.0 * Math.PI * Math.pow(blurSize, 2.0))) * Math.exp(-Math
                        .pow(index, 2.0) / (2.0 * Math.pow(blurSize, 2.0))));

                if (index == 0) {
                    sumOfWeights += standardGaussianWeights[index];
                } else {
                    sumOfWeights += 2.0 * standardGaussianWeights[index];
                }
            }

            for (int index = 0; index < standardGaussianWeights.length; index++) {
                standardGaussianWeights[index] = standardGaussianWeights[index] / sumOfWeights;
            }

            // The radius is even, so the pairs (1,2), (3,4) … (radius-1, radius) give radius/2
            // fetches per side; radius 6 gives 3, and index i*2+2 never passes radius.
            final int offsetsCount = radius / 2 + radius % 2;
            final int texHeightOffsetMaxSize = 7;
            // At most 7 offsets go through the precomputed-array loops; further pairs are emitted
            // by the loop below with the same formula.
            final int optimizedOffsets = Math.min(offsetsCount, texHeightOffsetMaxSize);

            final StringBuilder shader = new StringBuilder();
            shader.append("#extension GL_OES_EGL_image_external : require\n");
            shader.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n"
                    + "   precision highp float;\n"
                    + "#else \n"
                    + "   precision mediump float;\n"
                    + "#endif \n");

            shader.append("uniform sampler2D inputImageTexture;\n");
            shader.append("uniform samplerExternalOES inputImageTexture2;\n");
            shader.append("uniform float texelWidthOffset;\n");
            shader.append("uniform float texelHeightOffset;\n");
            shader.append("uniform vec4 imgRect;\n");
            shader.append("uniform float rotate;\n");

            shader.append("varying vec2 textureCoordinate;\n");
            shader.append("varying vec2 textureCoordinate2;\n");
            // step returns 1 when a coordinate lies more than 0.0001 below the min corner or
            // beyond the max corner on either axis, so t > 0.5 marks fragments outside imgRect,
            // and those get the blur.
            shader.append("void main()\n"
                    + "{\n"
                    + "   float t = step(textureCoordinate.x,imgRect.r-0.0001) + step(textureCoordinate.y,imgRect.g-0.0001)  + step(imgRect.b+0.0001,textureCoordinate.x) + step(imgRect.a+0.0001,textureCoordinate.y);\n"
                    + "   if(t > 0.5){"
                    + "       lowp vec4 sum = vec4(0.0);\n");
            shader.append("       vec2 singleStepOffset = vec2(texelWidthOffset, texelHeightOffset);\n");

            // The center tap is sampled once with weight[0].
            shader.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n",
                    standardGaussianWeights[0]));

            final float[] optimizedGaussianOffsets = new float[optimizedOffsets];
            for (int i = 0; i < optimizedOffsets; i += 1) {
                final float firstWeight = standardGaussianWeights[i * 2 + 1];
                final float secondWeight = standardGaussianWeights[i * 2 + 2];
                final float optimizedWeight = firstWeight + secondWeight;

                // Weighted mean of the pair's two distances, so a single fetch lands between the
                // texels, nearer the heavier one; weights 0.3 and 0.1 at distances 1 and 2 give
                // offset 0.5/0.4 = 1.25 and a combined weight of 0.4.
                optimizedGaussianOffsets[i] = (firstWeight * (i * 2 + 1) + secondWeight * (i * 2 +
                        2)) / optimizedWeight;
            }
            for (int i = 0; i < optimizedOffsets; i += 1) {
                final float firstWeight = standardGaussianWeights[i * 2 + 1];
                final float secondWeight = standardGaussianWeights[i * 2 + 2];
                final float optimizedWeight = firstWeight + secondWeight;

                // The same offset and weight are sampled on both sides of the center, matching the
                // doubled count in the normalization.
                shader.append(String.format(Locale.ENGLISH,
                        "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n",
                        optimizedGaussianOffsets[i], optimizedWeight));
                shader.append(String.format(Locale.ENGLISH,
                        "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n",
                        optimizedGaussianOffsets[i], optimizedWeight));
            }
            if (offsetsCount > optimizedOffsets) {
                for (int i = optimizedOffsets; i < offsetsCount; i += 1) {
                    final float firstWeight = standardGaussianWeights[i * 2 + 1];
                    final float secondWeight = standardGaussianWeights[i * 2 + 2];
                    final float optimizedWeight = firstWeight + secondWeight;
                    final float optimizedOffset = (firstWeight * (i * 2 + 1) + secondWeight * (i *
                            2 + 2)) / optimizedWeight;

                    shader.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                    shader.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - singleStepOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                }
            }
            // Inside the rectangle, the external texture is sampled with coordinates stretched to
            // 0..1, using the smaller margin on each axis as the inset on both sides; with a
            // margin of 0.1, x 0.1 maps to 0 and x 0.9 to 0.8/0.8 = 1. When rotate is set, the y
            // margins drive x and vice versa.
            shader.append("       gl_FragColor = sum;" +
                    "   }else{" +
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

            fragmentShader = shader.toString();
        }

        return new GaussianBlurFilter(fragmentShader, blurSize);
    }

    /**
     * Updates the blur uniforms and looks up the uniform locations.
     */
    @Override
    public final void onInit() {
        super.onInit();
        updateUniforms();

        texelWidthLocation = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
        texelHeightLocation = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
        imgRectLocation = GLES20.glGetUniformLocation(getProgram(), "imgRect");

        rotateLocation = GLES20.glGetUniformLocation(getProgram(), "rotate");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        // Replays the rectangle and rotate values stored before the program existed, so values set
        // early reach the shader.
        setRect(rectMin[0], rectMin[1], rectMax[0], rectMax[1]);
        setRotate(rotate);
    }

    /**
     * Updates the texel offsets for the blur direction.
     */
    private void updateUniforms() {
        if (direction == 0) {
            // One output pixel times texelScale; outputWidth 1080 with scale 1.5 gives about
            // 0.00139 per offset unit.
            setFloat(texelWidthLocation, texelScale / outputWidth);
            setFloat(texelHeightLocation, 0.0f);
        } else {
            setFloat(texelWidthLocation, 0.0f);
            setFloat(texelHeightLocation, texelScale / outputHeight);
        }
    }

    public final void setDefaultScale() {
        this.texelScale = 1.5f;
        updateUniforms();
    }

    private void setRotate(float rotate) {
        this.rotate = rotate;
        setFloat(rotateLocation, rotate);
    }

    @Override
    public final void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if (viewWidth == 0) {
            viewWidth = width;
        }
        if (viewHeight == 0) {
            viewHeight = height;
        }
        updateUniforms();
    }

    public final void setRect(float minx, float miny, float maxx, float maxy) {
        rectMin[0] = minx;
        rectMin[1] = miny;
        rectMax[0] = maxx;
        rectMax[1] = maxy;
        // The four values go out as one vec4 (min x, min y, max x, max y), matching the r, g, b, a
        // reads in the shader.
        setFloatVec4(imgRectLocation, new float[]{rectMin[0], rectMin[1], rectMax[0], rectMax[1]});
        updateUniforms();
    }

    @Override
    public final void onDrawArraysPre() {
        // A missing external texture (-1) is only logged; binding still proceeds.
        if (filterSourceTexture2 == -1) {
            Log.i("GLES", getClass().getName() + " filterSourceTexture2:" + filterSourceTexture2);
        }
        GLES20.glEnableVertexAttribArray(secondTexCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, filterSourceTexture2);
        // The sampler is pointed at unit 3 to match the unit activated above.
        GLES20.glUniform1i(secondTextureUniform, 3);
        secondTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(secondTexCoordAttribute, 2, GLES20.GL_FLOAT, false,
                0, secondTexCoordBuffer);
    }

    @Override
    public final void setInputTexture(int id, FloatBuffer textureUVS, boolean needRelaseTex) {
        // With needRelaseTex, the previously held external texture is deleted before it is
        // replaced, so no caller may still be using it.
        if (needRelaseTex && filterSourceTexture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);
        }
        filterSourceTexture2 = id;
        // -1 means no external texture: rotation returns to NORMAL without flips, and rotate keeps
        // its last value.
        if (id == -1) {
            setRotation(Rotation.NORMAL, false, false);
        } else {
            // Quarter-turn inputs swap which axis margins the shader uses for remapping.
            if (inputRotation == Rotation.ROTATION_90 || inputRotation == Rotation.ROTATION_270) {
                setRotate(1.0f);
            } else {
                setRotate(0.0f);
            }
            setRotation(inputRotation, flipHorizontal, flipVertical);
        }
    }
}
