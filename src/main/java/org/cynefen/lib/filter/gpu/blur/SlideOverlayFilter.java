/*
 * An OverlayFilterBase whose shader places the base with fixed uniforms and slides and scales the
 * overlay between its start and end values as transPercent goes from 0 to 1. The same transPercent
 * also sets how strongly the overlay is mixed over the base, or bgColor where the overlay is
 * nearly transparent.
 */
package org.cynefen.lib.filter.gpu.blur;

public final class SlideOverlayFilter extends OverlayFilterBase {
    /**
     * Returns another main body that zooms each image about its centre and then adds the move
     * offset. It assigns pt1 and pt2 without declaring them, so the text placed before it,
     * together with getMainStart and getMainEnd, must declare them.
     */
    public static String getShaderBody(){
        return  "" +
                "   pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
                "   pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;" +
                "   pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }" +
                "   if(overlay.a < 0.1){" +
                "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" +
                "   }else{  \n" +
                "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n" +
                "   }  \n";
    }

    public SlideOverlayFilter() {
        // The overlay scale and offset are linear in transPercent: mscale2 (1, 0.5) and moveXY2
        // (0, 0, 0.25, 0.25) at transPercent 0.5 give scale 0.75 and offset 0.125, placing the
        // overlay over 0.125..0.875. Outside that square the fill is bgColor at alpha 1, and
        // texels with alpha below 0.1 mix toward bgColor too, so both fade the base toward bgColor
        // by transPercent.
        super(" varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform mediump float mscale;\n" +
                " uniform mediump vec2 mscale2;\n" +
                " uniform mediump vec2 moveXY;\n" +
                " uniform mediump vec4 moveXY2;\n" +
                " uniform lowp vec3 bgColor;\n" +
                " uniform lowp float transPercent;\n" +
                " void main()\n" +
                " {\n" +
                "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                "   pt2.x = (pt2.x - dx)/rs;" +
                "   pt2.y = (pt2.y - dy)/rs;" +
                "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                "   }" +
                "   if(overlay.a < 0.1){" +
                "       gl_FragColor =vec4(mix(base.rgb, bgColor.rgb, transPercent), base.a);\n" +
                "   }else{  \n" +
                "       gl_FragColor =vec4(mix(base.rgb, overlay.rgb, overlay.a*transPercent), base.a);\n" +
                "   }  \n" +
                " }");
    }
}
