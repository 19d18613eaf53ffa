/*
 * Maps each pixel through a colour table picture and blends the mapped colour with the original by
 * the strength uniform. loadTable gives the decoded table to the base class through setBitmap.
 * onInit finds the uniform once the program exists, and onInitialized pushes the stored strength,
 * so a value set before then is kept in the field and applied at that point.
 */
package org.galmerix.lib.filter.gpu.strength;

import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

/**
 * A colour lookup table (a 512x512 picture of 8x8 tiles) applied at a strength from 0, the
 * picture as it is, to 1, the table's colours.
 */
public class StrengthFilter extends BitmapFilter {
    /**
     * Blue picks two of the 64 tiles and red and green pick the spot inside them. For example,
     * blue 0.5 gives 31.5, so tile 31 (column 7, row 3) and tile 32 (column 0, row 4) are mixed
     * half and half. The offset keeps samples between the centres of a tile's edge texels, so they
     * don't bleed into a neighbour tile. Alpha always comes from the original.
     */
    private static final String SHADER = "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float strength;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 63.0;\n" +
            "    highp vec2 quad1 = vec2(floor(blue) - floor(floor(blue) / 8.0) * 8.0, floor(floor(blue) / 8.0));\n" +
            "    highp vec2 quad2 = vec2(ceil(blue) - floor(ceil(blue) / 8.0) * 8.0, floor(ceil(blue) / 8.0));\n" +
            "    highp vec2 offset = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
            "    lowp vec4 new1 = texture2D(inputImageTexture2, quad1 * 0.125 + offset);\n" +
            "    lowp vec4 new2 = texture2D(inputImageTexture2, quad2 * 0.125 + offset);\n" +
            "    lowp vec4 mapped = mix(new1, new2, fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(mapped.rgb, color.w), strength);\n" +
            "}";

    /**
     * Stays 0 until onInit looks it up.
     */
    private int strengthLocation;
    /**
     * Starts at 1, so the table's colours apply in full until changed.
     */
    private float strength = 1.0F;

    public StrengthFilter() {
        super(SHADER);
    }

    public void loadTable(InputStream in) throws IOException {
        setBitmap(BitmapFactory.decodeStream(in));
        // The stream is closed here once decoding returns, so the caller hands it over.
        in.close();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        setFloat(strengthLocation, strength);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Needs the program that super.onInit builds, so it comes after that call.
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Reapplies the stored value now that the uniform location is known.
        setStrength(strength);
    }
}
