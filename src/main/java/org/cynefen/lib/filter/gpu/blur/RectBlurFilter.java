/*
 * Generates a shader that blurs the area outside a rectangle with a one-axis Gaussian and draws a
 * grey rim with rounded corners that fades into the blur just inside the rectangle's edge. The
 * remaining inner area shows an external texture, declared as samplerExternalOES, stretched to
 * fit. The rectangle's x bounds are compared against textureCoordinate.x multiplied by the aspect
 * uniform, so x is measured in units where the frame height is 1. create bakes the normalized,
 * pair-merged kernel into the shader text, and onInit resolves the uniforms. onInitialized
 * re-sends the stored rectangle and rotation, onOutputSizeChanged updates step and aspect, and
 * onDrawArraysPre binds the external texture on unit 3 before drawing.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;
import java.util.Locale;

import org.galmerix.lib.filter.gpu.father.TimedFilter;
import org.galmerix.lib.filter.gpu.util.Rotation;

public final class RectBlurFilter extends TimedFilter {

    /**
     * Single vec2 step; updateOffsets sets only one component, giving a one-axis blur.
     */
    int texelOffsetLocation;
    int imgRectLocation;
    /**
     * Holds width/height, set on every output size change.
     */
    int aspectLocation;
    int rotateLocation;


    /**
     * Only records the radius given to create; the weights are fixed in the shader text.
     */
    protected int radius = 1;

    /**
     * Kept so onInitialized can re-send it; x values are in aspect-scaled units, y values in 0..1.
     */
    private float[] rectMin = {0.0f ,0.0f};
    private float[] rectMax = {1.0f ,1.0f};

    private int baseWidth = 0;
    private int baseHeight = 0;

    /**
     * Mirrored into the rotate uniform; 1.0 swaps which bounds give the inside branch its x and y
     * margins.
     */
    float rotation = 0.0f;
    //模糊缩放比例
    public float scale = 1.0f;

    /**
     * 0 selects a horizontal step in updateOffsets.
     */
    int direction = 0;

    public static RectBlurFilter create(int blurRadius) {
        // Example blurRadius 1: sqrt(2π)≈2.507, times 0.00390625≈0.00979, ln≈−4.626, times
        // −2≈9.25, sqrt≈3.04, floor 3. A radius of 0 or less gives 0 and the pass-through shader.
        int kernelRadius = (blurRadius > 0 ? (int) Math.floor(Math.sqrt(-2.0D * Math.pow(blurRadius, 2.0D) * Math.log(0.00390625D * Math.sqrt(2.0D * Math.PI * Math.pow(blurRadius, 2.0D)))))
                : 0);
        // Odd radii become even (3 becomes 4), so taps split into pairs and index*2+2 stays within
        // blurValues.
        kernelRadius += kernelRadius % 2;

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
                // Side weights count twice since they are applied at +d and −d.
                if (index == 0)
                    sampleValues += blurValues[index];
                else
                    sampleValues += blurValues[index] * 2.0f;
            }
            // Normalizing makes centre + 2·(side weights) equal 1, so brightness is kept.
            for (int index = 0; index < blurValues.length; ++index) {
                blurValues[index] = blurValues[index] / sampleValues;
            }
            // Number of tap pairs: kernelRadius 4 gives 2.
            int samplingRadius = kernelRadius / 2 + kernelRadius % 2;
            // Pairs past the seventh are emitted later, so none are dropped.
            int realSampling = Math.min(samplingRadius, 7); // 最多7次迭代
            StringBuilder builder = new StringBuilder();
            // Required for the samplerExternalOES declaration below; without it the shader does
            // not compile.
            builder.append("#extension GL_OES_EGL_image_external : require\n");
            builder.append("#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
                    "   precision highp float;\n" +
                    "#else \n" +
                    "   precision mediump float;\n" +
                    "#endif \n");
            builder.append("uniform sampler2D inputImageTexture;\n");
            // External sampler; it must be bound to GL_TEXTURE_EXTERNAL_OES, which onDrawArraysPre
            // does.
            builder.append("uniform samplerExternalOES inputImageTexture2;\n");
            builder.append("uniform vec2 texelOffset;\n");
            builder.append("uniform vec4 imgRect;\n");
            builder.append("uniform float aspect;\n");
            builder.append("uniform float rotate;\n");
            builder.append("varying vec2 textureCoordinate;\n");
            builder.append("varying vec2 textureCoordinate2;\n");
            // x0 puts x in the same aspect-scaled units as imgRect. The bounds are pulled 0.03
            // inward, so a 0.03 band inside the rectangle's edge also counts as outside and is
            // blurred to carry the rim.
            builder.append("void main()\n" +
                    "{\n" +
                    "   float x0 = textureCoordinate.x * aspect;\n" +
                    "   float t = step(x0,imgRect.r-0.0001 + 0.03) + step(textureCoordinate.y,imgRect.g-0.0001 + 0.03) " +
                    " + step(imgRect.b+0.0001 - 0.03,x0) + step(imgRect.a+0.0001 - 0.03,textureCoordinate.y);\n" +
                    "   if(t > 0.5){");
            builder.append("       lowp vec4 sum = vec4(0.0);\n");
            // Centre tap with its weight applied once.
            builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy) * %.5f;\n", blurValues[0]));
            float optimizedGaussianOffsets[] = new float[realSampling];
            for (int index = 0; index < realSampling; index++) {
                float firstWeight = blurValues[index * 2 + 1];
                float secondWeight = blurValues[index * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // Weighted mean distance of each pair, so one linearly filtered fetch stands in
                // for two taps with the combined weight.
                optimizedGaussianOffsets[index] = (firstWeight * (index * 2 + 1) + secondWeight * (index * 2 + 2)) / optimizedWeight;
            }
            for (int index = 0; index < realSampling; index++) {
                float firstWeight = blurValues[index * 2 + 1];
                float secondWeight = blurValues[index * 2 + 2];
                float optimizedWeight = firstWeight + secondWeight;
                // Each pair is sampled symmetrically on both sides of the pixel.
                builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[index], optimizedWeight));
                builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedGaussianOffsets[index], optimizedWeight));
            }
            // Same pair arithmetic inline for pairs from index 7 up to samplingRadius−1.
            if (samplingRadius > realSampling) {
                for (int index = realSampling; index < samplingRadius; index++) {
                    float firstWeight = blurValues[index * 2 + 1];
                    float secondWeight = blurValues[index * 2 + 2];
                    float optimizedWeight = firstWeight + secondWeight;
                    float optimizedOffset = (firstWeight * (index * 2 + 1) + secondWeight * (index * 2 + 2)) / optimizedWeight;
                    builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy + texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                    builder.append(String.format(Locale.ENGLISH, "     sum += texture2D(inputImageTexture, textureCoordinate.xy - texelOffset * %.5f) * %.5f;\n", optimizedOffset, optimizedWeight));
                }
            }
            //边框
            builder.append("       if(x0 > imgRect.z - 0.03) {\n" +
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
                    "   }");
            // The inset margin is converted back to texture units before stretching. With aspect
            // 0.5625 and min x bound 0.05, nx=(0.08)/0.5625≈0.142, so 0.142→0 and 0.858→1. When
            // rotated, aspect divides the y margin instead.
            builder.append("else{" +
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

            vertexShader = builder.toString();
        }
        // The shader string is given to the private constructor.
        return new RectBlurFilter(vertexShader, blurRadius) ;
    }

    private RectBlurFilter(String vertexShader, int blurRadius) {
        super(vertexShader);
        radius = blurRadius;
    }

    @Override
    public void onInit() {
        // Locations exist only once super.onInit has produced the program.
        super.onInit();
        this.updateOffsets();
        texelOffsetLocation = GLES20.glGetUniformLocation(this.getProgram(), "texelOffset");
        imgRectLocation = GLES20.glGetUniformLocation(this.getProgram(), "imgRect");
        aspectLocation = GLES20.glGetUniformLocation(this.getProgram(), "aspect");
        rotateLocation = GLES20.glGetUniformLocation(this.getProgram(), "rotate");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Sends rectangle and rotation stored earlier, or defaults, to the new locations.
        this.setImageRect(rectMin[0], rectMin[1], rectMax[0], rectMax[1]);
        setRotate(rotation);
    }

    /**
     * Tap step in texture units: outputWidth 720 with scale 1 gives 1/720≈0.00139, one pixel.
     */
    private void updateOffsets() {
        if (direction == 0) {
            // The vertical case also divides by outputWidth rather than frameHeight. direction is
            // never changed in this class.
            setTexelOffset(scale / outputWidth, 0.0f);
        } else {
            setTexelOffset(0.0f, scale / outputWidth);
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

    private void setTexelOffset(float texelWidthOffset, float texelHeightOffset) {
        // Both components travel in one vec2 uniform.
        this.setFloatVec2(texelOffsetLocation, new float[]{texelWidthOffset, texelHeightOffset});
    }

    private void setRotate(float rotation) {
        // Stored as well as sent, for onInitialized.
        this.rotation = rotation;
        this.setFloat(rotateLocation,rotation);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);

        // Keeps the first nonzero width and height seen.
        if (baseWidth == 0) baseWidth = width;
        if (baseHeight == 0) baseHeight = height;

        this.updateOffsets();
        // The float cast avoids integer division: 1080×1920 gives 0.5625 instead of 0, so x0 spans
        // 0..0.5625.
        this.setFloat(aspectLocation,width/(float)height);
    }


    /**
     * xMin and xMax use the aspect-scaled x units of x0, yMin and yMax plain 0..1; they land in
     * imgRect's r,g,b,a.
     */
    public void setImageRect(float xMin, float yMin, float xMax, float yMax) {
        rectMin = new float[]{xMin ,yMin};
        rectMax = new float[]{xMax ,yMax};
        this.setFloatVec4(imgRectLocation,new float[]{rectMin[0] ,rectMin[1] ,rectMax[0] ,rectMax[1]});
        this.updateOffsets();
    }

    @Override
    public void onDrawArraysPre() {
        // Only logs; drawing continues with the −1 handle.
        if (filterSourceTexture2 == -1){
            Log.i("GLES", this.getClass().getName() + " filterSourceTexture2:" + filterSourceTexture2);
        }

        // The texture unit number is shared by glActiveTexture and glUniform1i (3) and must match;
        // the buffer is rewound so the attribute pointer reads from the first coordinate.
        GLES20.glEnableVertexAttribArray(secondTexCoordAttribute);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, filterSourceTexture2);
        GLES20.glUniform1i(secondTextureUniform, 3);
        secondTexCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(secondTexCoordAttribute, 2, GLES20.GL_FLOAT, false, 0, secondTexCoordBuffer);
    }

    @Override
    public void setInputTexture(final int texture, final FloatBuffer textureBuffer, boolean deleteTexture) {
        // With deleteTexture set, the previous GL texture is deleted before its handle is
        // replaced; −1 means none is held.
        if (deleteTexture && filterSourceTexture2 != -1) {
            GLES20.glDeleteTextures(1, new int[]{
                    filterSourceTexture2
            }, 0);
        }
        filterSourceTexture2 = texture;

        if (texture == -1) {
            // No external texture: rotation resets to NORMAL with no flips.
            setRotation(Rotation.NORMAL, false, false);

        } else {
            // Quarter turns swap the frame's axes, so the inside branch swaps its margins and
            // moves the aspect division to y.
            if (inputRotation == Rotation.ROTATION_90 || inputRotation == Rotation.ROTATION_270) {
                setRotate(1.0f);
            } else {
                setRotate(0.0f);
            }
            setRotation(inputRotation, flipHorizontal, flipVertical);
        }
    }
}
