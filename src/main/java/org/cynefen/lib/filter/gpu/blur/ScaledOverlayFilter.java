/*
 * Zooms two images about their centres and blends the second over the first. mscale and mscale2
 * set each image's zoom, and transPercent sets the overlay's blend strength. The setters cache the
 * value and write the uniform, and onInitialized replays the cache.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

public final class ScaledOverlayFilter extends BitmapFilter {
    private float transPercent = 0.0f;
    private int transPercentLocation;
    private float scale = 1.0f;
    private float scale2 = 1.0f;
    private int scaleLocation;
    private int scale2Location;

    public ScaledOverlayFilter() {
        // Each coordinate maps to ((s - 1) * 0.5 + c) / s. With s = 2 it samples 0.25..0.75, a 2x
        // zoom into the centre; with s = 0.5 it samples -0.5..1.5, shrinking the image into the
        // middle half with black around it. Where the overlay's point is out of range, the base or
        // black shows. Inside, the overlay is mixed in by its alpha times transPercent, and
        // overlay texels with alpha 0 leave the base. Blended pixels get alpha 1, and pass-through
        // pixels keep the base texel's alpha.
        super("varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float mscale;\n" +
                " uniform mediump float mscale2;\n" +
                " uniform lowp float transPercent;\n" +
                " void main()\n" +
                " {\n" +
                "     highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "     highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "     pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale; " +
                "     pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale; " +
                "     pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2; " +
                "     pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2; " +
                "     lowp vec4 overlay = vec4(0.0,0.0,0.0,1.0); " +
                "     lowp vec4 base = vec4(0.0,0.0,0.0,1.0); " +
                "     if(pt2.x>1.0 || pt2.y>1.0 || pt2.x<0.0 || pt2.y<0.0){" +
                "           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "                 gl_FragColor = texture2D(inputImageTexture, pt1);" +
                "           }else{" +
                "               gl_FragColor = base;" +
                "           }" +
                "     }else{" +
                "           if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "                 base = texture2D(inputImageTexture, pt1);" +
                "           }" +
                "           overlay = texture2D(inputImageTexture2, pt2); " +
                "           if(overlay.a>0.0){" +
                "               gl_FragColor = vec4(mix(base.rgb,overlay.rgb,overlay.a*transPercent),1.0);" +
                "           }else{" +
                "               gl_FragColor = base;" +
                "           }" +
                "     }" +
                " }");
    }

    @Override
    public final void onInit() {
        super.onInit();
        transPercentLocation = GLES20.glGetUniformLocation(getProgram(), "transPercent");
        scaleLocation = GLES20.glGetUniformLocation(getProgram(), "mscale");
        scale2Location = GLES20.glGetUniformLocation(getProgram(), "mscale2");
    }

    @Override
    public final void onInitialized() {
        super.onInitialized();
        setTransPercent(transPercent);
        setScales(scale, scale2);
    }

    /**
     * The value is sent without clamping, and a value outside 0..1 makes mix extrapolate.
     */
    public final void setTransPercent(final float transPercent) {
        this.transPercent = transPercent;
        setFloat(transPercentLocation, transPercent);
    }

    /**
     * A scale of 1 leaves that image's coordinates unchanged.
     */
    public final void setScales(final float scale, final float scale2) {
        this.scale = scale;
        this.scale2 = scale2;
        setFloat(scaleLocation, scale);
        setFloat(scale2Location, scale2);
    }
}
