/*
 * Builds GLSL ES fragment shaders for two-image transitions. Each fragment is taken from a first
 * texture (base) or a second texture (overlay), and a uniform transPercent moves the boundary
 * between them. create picks one of six patterns by transType and wraps the full shader in a
 * TransitionFilter through the private constructor, which hands it to OverlayFilterBase. Both
 * images are sampled through their own offset and scale, and a coordinate falling outside 0..1
 * shows the opaque bgColor instead. buildShaderBody returns only statement fragments for the same
 * patterns, with a different positioning formula, and leaves all declarations to the code that
 * wraps it.
 */
package org.cynefen.lib.filter.gpu.blur;

/**
 * Instances exist only through create, since the sole constructor is private. The class adds no
 * fields or overrides, so one instance differs from another only in the shader source passed up.
 * Nothing in this class assigns the uniforms named in those shaders (mscale, mscale2, moveXY,
 * moveXY2, bgColor, transPercent) or binds the two samplers, so their values come from elsewhere.
 */
public final class TransitionFilter extends OverlayFilterBase
{
    /**
     * Chooses shader source by transType. Values 1 through 6 select distinct patterns, and any
     * other int, including 0 or a negative, gets the same source as type 1. Every branch shares
     * one preamble that positions both images and declares identical uniforms, so a uniform
     * renamed in one branch must be renamed in all seven string literals and in whatever code
     * binds it. Each call constructs a new filter; nothing is cached.
     */
    public static TransitionFilter create(int transType) {
        // Type 1 splits textureCoordinate2.y into eight bands of height 0.125. The sum of seven
        // step calls gives the band index, and subtracting index*0.125 leaves the offset inside
        // the band. A fragment shows overlay when that offset reaches cy = 0.125*(1 -
        // transPercent); step returns only 0 or 1, so t > 0.9 just tests for 1. Example at
        // transPercent 0.5, cy = 0.0625: y = 0.30 has index 2 and offset 0.05, so base; y = 0.32
        // has offset 0.07, so overlay. At transPercent 1, cy is 0 and every offset qualifies.
        if (transType == 1) {
            // Shared preamble. pt1 = (textureCoordinate - moveXY)/mscale places the first image.
            // The second image's scale rs and offset (dx, dy) are interpolated by transPercent:
            // mscale2.x to mscale2.y, moveXY2.r to .b for x, and .g to .a for y. For example,
            // moveXY2 = (0, 0, 0.2, 0) at transPercent 0.5 gives dx = 0.1. base and overlay start
            // as bgColor with alpha forced to 1 and become texture samples only when the point
            // lies inside 0..1 on both axes, so margins show the background. The local dy is later
            // reused for the band test.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.y;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }" +
                    "}");
        } else if (transType == 2) {
            // Type 2 matches type 1 but reads textureCoordinate2.x, so the bands are columns 0.125
            // wide and overlay covers each column from offset cy to the column's upper-x edge.
            // Example at transPercent 0.25, cy = 0.09375: x = 0.6 has index 4 and offset 0.1, so
            // overlay.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.x;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }" +
                    "}");
        } else if (transType == 3) {
            // Type 3 bands run along x + y. ds1 is (x + y)/sqrt(2) and d2 is sqrt(2)/8, so ds1
            // passing k*d2 is the same as x + y passing k/4, and t becomes floor(4*(x + y)) capped
            // at 7. The test y < ny rearranges to x + y < 0.25*(t + transPercent), so overlay
            // fills the first transPercent share of each band, starting at its lower x + y edge.
            // Example at transPercent 0.4: x = 0.3, y = 0.2 gives sum 0.5, t = 2, ny = 0.1 + 0.5 -
            // 0.3 = 0.3, and 0.2 < 0.3 shows overlay.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float t = textureCoordinate2.x + textureCoordinate2.y;" +
                    "float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (0.25*transPercent + t*0.25) - textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}" +
                    "}");
        } else if (transType == 4) {
            // Type 4 uses y - x instead. Both branches of the sign test give 1 + y - x, because
            // for negative t, 1 - |t| equals 1 + t. This shifts the range from -1..1 to 0..2 so
            // the same quarter-width banding applies. The -1.0 in ny undoes the shift: y < ny
            // rearranges to 1 + y - x < 0.25*(t + transPercent). Example at transPercent 0.4: x =
            // 0.7, y = 0.2 gives t = 0.5, band 2, ny = -1 + 0.1 + 0.5 + 0.7 = 0.3, and 0.2 < 0.3
            // shows overlay.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float t = textureCoordinate2.y - textureCoordinate2.x;" +
                    "if(t<0.0) {" +
                    "   t = 1.0 - abs(t);" +
                    "}else{" +
                    "   t = 1.0 + t;" +
                    "}" +
                    "highp float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "highp float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (-1.0 + 0.25*transPercent + t*0.25) + textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}" +
                    "}");
        } else if (transType == 5) {
            // Type 5 does not pre-sample. Each fragment reads one texture after its x is shifted.
            // s = 1 - (1 - transPercent)^2 eases out; for example 0.5 gives 0.75. Rows are split
            // at multiples of 0.125 on textureCoordinate2.y. In the first, third, fifth and
            // seventh strips both images move toward higher x by s; in the others they move toward
            // lower x. Example with s = 0.75 in the first strip: x = 0.5 < s reads the second
            // texture at pt2.x + 0.25, and x = 0.9 reads the first at pt1.x - 0.75. The shift is
            // added to the already positioned pt1 and pt2.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "dy = textureCoordinate2.y;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){" +
                    "   if(textureCoordinate2.x < s){" +
                    "       pt2.x = pt2.x + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.x = pt1.x - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.25){" +
                    "   if(textureCoordinate2.x > 1.0-s){" +
                    "       pt2.x = pt2.x - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.x = pt1.x + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.375){" +
                    "   if(textureCoordinate2.x < s){" +
                    "       pt2.x = pt2.x + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.x = pt1.x - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.5){" +
                    "   if(textureCoordinate2.x > 1.0-s){" +
                    "       pt2.x = pt2.x - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.x = pt1.x + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.625){" +
                    "   if(textureCoordinate2.x < s){" +
                    "       pt2.x = pt2.x + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.x = pt1.x - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.75){" +
                    "   if(textureCoordinate2.x > 1.0-s){" +
                    "       pt2.x = pt2.x - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.x = pt1.x + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.875){" +
                    "   if(textureCoordinate2.x < s){" +
                    "       pt2.x = pt2.x + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.x = pt1.x - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.x > 1.0-s){" +
                    "       pt2.x = pt2.x - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.x = pt1.x + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        } else if (transType == 6) {
            // Type 6 is type 5 with the axes swapped: textureCoordinate2.x chooses the column and
            // only the y of pt1 or pt2 is shifted. At transPercent 0, s is 0 and the y < 0 and y >
            // 1 tests fail, so for y within 0..1 the first image shows unshifted. At transPercent
            // 1, s is 1 and the second image shows unshifted, except at y = 1.0 in the even
            // columns and y = 0.0 in the odd ones. After the shift, an out-of-range point yields
            // base or overlay, which still hold bgColor.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "dy = textureCoordinate2.x;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.25){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.375){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.5){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.625){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.75){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.875){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}" +
                    "}");
        } else {
            // Fallback for any transType other than 1..6. The source is identical to the type 1
            // branch, so an edit to one of the two copies does not reach the other.
            return new TransitionFilter(" precision highp float;" +
                    " varying highp vec2 textureCoordinate;\n" +
                    " varying highp vec2 textureCoordinate2;\n" +
                    " uniform sampler2D inputImageTexture;\n" +
                    " uniform sampler2D inputImageTexture2;\n" +
                    " uniform mediump float mscale;\n" +
                    " uniform mediump vec2 mscale2;\n" +
                    " uniform mediump vec2 moveXY;\n" +
                    " uniform mediump vec4 moveXY2;\n" +
                    " uniform lowp vec4 bgColor;\n" +
                    " uniform lowp float transPercent;\n" +
                    " void main()\n" +
                    " {\n" +
                    "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                    "   pt1.x = (pt1.x - moveXY.x)/mscale;" +
                    "   pt1.y = (pt1.y - moveXY.y)/mscale;" +
                    "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                    "   highp vec2 pt2 = vec2(textureCoordinate2.x,textureCoordinate2.y);" +
                    "   mediump float rs = (mscale2.y - mscale2.x)*transPercent + mscale2.x; " +
                    "   mediump float dx = (moveXY2.b - moveXY2.r)*transPercent + moveXY2.r;" +
                    "   mediump float dy = (moveXY2.a - moveXY2.g)*transPercent + moveXY2.g;" +
                    "   pt2.x = (pt2.x - dx)/rs;" +
                    "   pt2.y = (pt2.y - dy)/rs;" +
                    "   lowp vec4 overlay = vec4(bgColor.rgb,1.0);" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.y;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }" +
                    "}");
        }
    }

    /**
     * Being private, it limits shader source to create's fixed strings and passes the full
     * fragment program unchanged to OverlayFilterBase.
     */
    private TransitionFilter(String fragmentShader) {
        // The string is passed on without any check in this class.
        super(fragmentShader);
    }

    /**
     * Returns GLSL statements, not a complete shader: no precision line, no declarations, no main
     * and no closing brace. The wrapping source must already define pt1 and pt2 as vec2, plus the
     * samplers, textureCoordinate2, bgColor and transPercent. In the same scope it must not
     * declare names the body declares: dy, base and overlay in all cases, t in types 1 to 4, cy in
     * types 1 and 2, ds1, d2 and ny in types 3 and 4, and s and usePt1 in types 5 and 6. A
     * transType outside 1..6 gets the type 1 pattern.
     */
    public static String buildShaderBody(int transType){
        // The preamble positions both images differently from create. ((m - 1)*0.5 + p)/m + offset
        // scales about the centre and then adds the offset. Example with m = 2 and offset 0: p = 0
        // maps to 0.25 and p = 1 maps to 0.75, so the middle half of the texture fills the view.
        // The second image uses mscale2 and moveXY2 as they stand, with no transPercent
        // interpolation. Because the results are stored in the floats pt2.x and pt2.y, mscale2
        // must be a float here, unlike the vec2 in create's shaders.
        String body = "mediump float dy = 0.0; " +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);   lowp vec4 overlay = vec4(bgColor.rgb,1.0);   " +
                "pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;   " +
                "pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;   " +
                "pt2.x = ((mscale2 - 1.0)*0.5 + pt2.x)/mscale2 + moveXY2.x;   " +
                "pt2.y = ((mscale2 - 1.0)*0.5 + pt2.y)/mscale2 + moveXY2.y;";
        // Worked example at transPercent 0.25: cy = 0.09375. textureCoordinate2.y = 0.6 has band
        // index 4 and offset 0.1, so overlay; y = 0.55 has offset 0.05 and keeps base. The band
        // split reads the raw textureCoordinate2, not pt2, so the bands do not depend on the scale
        // and offset uniforms.
        if(transType==1){//eight horizontal bands; overlay where the position inside a band reaches 0.125*(1.0 - transPercent), else base
             body = body + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.y;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }";
         }else if(transType==2){//same as 1 with eight vertical bands
            // Only the axis read into dy changes from type 1. The step sum still counts thresholds
            // 0.125 to 0.875, so x = 1.0 lands in band 7 with offset 0.125 and shows overlay even
            // at transPercent 0.
            body = body + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.x;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }";
        }else if(transType==3){//diagonal bands growing from the top-left corner
            // The band index comes from x + y through ds1 = (x + y)/sqrt(2) compared against
            // multiples of d2, which amounts to x + y crossing 0.25, 0.5 and so on up to 1.75;
            // with only seven steps, t never exceeds 7. Overlay then needs x + y below 0.25*(t +
            // transPercent). For example, sum 1.3 lies in band 5 and switches to overlay once
            // transPercent exceeds 0.2.
            body = body + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float t = textureCoordinate2.x + textureCoordinate2.y;" +
                    "float ds1 = 0.5*sqrt(t*t*2.0);" +
                    // d2 = 0.5*sqrt(0.125)
                    "float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (0.25*transPercent + t*0.25) - textureCoordinate2.x;" +
                   "if(textureCoordinate2.y < ny){" +
                    "   gl_FragColor = overlay;" +
                   "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
        }else if(transType==4){//diagonal bands along the other diagonal
            // The if/else maps y - x from -1..1 onto 0..2 as 1 + y - x on both paths, and the -1.0
            // in ny cancels that shift. Example at transPercent 0: x = 0.7, y = 0.2 gives t = 0.5,
            // band 2, ny = -1 + 0.5 + 0.7 = 0.2, and 0.2 < 0.2 fails, so base.
            body = body + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "highp float t = textureCoordinate2.y - textureCoordinate2.x;" +
                    "if(t<0.0) {" +
                    "   t = 1.0 - abs(t);" +
                    "}else{" +
                    "   t = 1.0 + t;" +
                    "}" +
                    "highp float ds1 = 0.5*sqrt(t*t*2.0);" +
                    "highp float d2 = 0.176776695;" +
                    "t = step(d2,ds1)+step(d2*2.0,ds1)+step(d2*3.0,ds1)+step(d2*4.0,ds1)+step(d2*5.0,ds1)+step(d2*6.0,ds1)+step(d2*7.0,ds1);" +
                    "float ny = (-1.0 + 0.25*transPercent + t*0.25) + textureCoordinate2.x;" +
                    "if(textureCoordinate2.y < ny){" +
                    "   gl_FragColor = overlay;" +
                    "}else{" +
                    "   gl_FragColor = base;" +
                    "}";
        }else if(transType==5){//eight horizontal strips sliding sideways in alternating directions
        // Unlike types 1 to 4, nothing is sampled before the branch, so base and overlay keep
        // bgColor and serve only as the out-of-range fallback. Strip edges use strict less-than,
        // so y = 0.125 belongs to the second strip. Example at transPercent 0.5, s = 0.75, in the
        // second strip: x = 0.3 > 0.25 reads the second image at pt2.x - 0.25, and x = 0.1 reads
        // the first at pt1.x + 0.75, so the first image moves toward lower x.
        body = body + "highp float s = 1.0-transPercent;" +
                "s = 1.0 - s*s;" +
                "dy = textureCoordinate2.y;" +
                "int usePt1 = 0;" +
                "if(dy<0.125){" +
                "   if(textureCoordinate2.x < s){" +
                "       pt2.x = pt2.x + 1.0 - s;" +
                "   }else{" +
                "       pt1.x = pt1.x - s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.25){" +
                "   if(textureCoordinate2.x > 1.0-s){" +
                "       pt2.x = pt2.x - (1.0 - s);" +
                "   }else{" +
                "       pt1.x = pt1.x + s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.375){" +
                "   if(textureCoordinate2.x < s){" +
                "       pt2.x = pt2.x + 1.0 - s;" +
                "   }else{" +
                "       pt1.x = pt1.x - s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.5){" +
                "   if(textureCoordinate2.x > 1.0-s){" +
                "       pt2.x = pt2.x - (1.0 - s);" +
                "   }else{" +
                "       pt1.x = pt1.x + s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.625){" +
                "   if(textureCoordinate2.x < s){" +
                "       pt2.x = pt2.x + 1.0 - s;" +
                "   }else{" +
                "       pt1.x = pt1.x - s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.75){" +
                "   if(textureCoordinate2.x > 1.0-s){" +
                "       pt2.x = pt2.x - (1.0 - s);" +
                "   }else{" +
                "       pt1.x = pt1.x + s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else if(dy<0.875){" +
                "   if(textureCoordinate2.x < s){" +
                "       pt2.x = pt2.x + 1.0 - s;" +
                "   }else{" +
                "       pt1.x = pt1.x - s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}else{" +
                "   if(textureCoordinate2.x > 1.0-s){" +
                "       pt2.x = pt2.x - (1.0 - s);" +
                "   }else{" +
                "       pt1.x = pt1.x + s;" +
                "       usePt1 = 1;" +
                "   }" +
                "}" +
                "if(usePt1==1){" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                "   }else{" +
                "       gl_FragColor = base;" +
                "   }" +
                "}else{" +
                "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n" +
                "   }else{" +
                "       gl_FragColor = overlay;" +
                "   }" +
                "}";
        }else if(transType==6){//eight vertical strips sliding up and down in alternating directions
            // Same decision tree as type 5, with x selecting the strip and y being shifted.
            // Example at transPercent 0.2: s = 1 - 0.64 = 0.36. In the first column, y = 0.3 <
            // 0.36 reads the second image at pt2.y + 0.64, while y = 0.5 reads the first at pt1.y
            // - 0.36.
            body = body + "highp float s = 1.0-transPercent;" +
                    "s = 1.0 - s*s;" +
                    "dy = textureCoordinate2.x;" +
                    "int usePt1 = 0;" +
                    "if(dy<0.125){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.25){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.375){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.5){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.625){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.75){" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else if(dy<0.875){" +
                    "   if(textureCoordinate2.y < s){" +
                    "       pt2.y = pt2.y + 1.0 - s;" +
                    "   }else{" +
                    "       pt1.y = pt1.y - s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}else{" +
                    "   if(textureCoordinate2.y > 1.0-s){" +
                    "       pt2.y = pt2.y - (1.0 - s);" +
                    "   }else{" +
                    "       pt1.y = pt1.y + s;" +
                    "       usePt1 = 1;" +
                    "   }" +
                    "}" +
                    "if(usePt1==1){" +
                    "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture, pt1);\n" +
                    "   }else{" +
                    "       gl_FragColor = base;" +
                    "   }" +
                    "}else{" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       gl_FragColor = texture2D(inputImageTexture2, pt2);\n" +
                    "   }else{" +
                    "       gl_FragColor = overlay;" +
                    "   }" +
                    "}";
        }else{//any other type: same as 1
            // Copy of the type 1 text. Edits to one copy do not reach the other, and the same
            // holds between these fragments and the full shaders built by create.
            body = body + "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                    "       base = texture2D(inputImageTexture, pt1);\n" +
                    "   }" +
                    "   if(pt2.x>=0.0 && pt2.x<=1.0 && pt2.y>=0.0 && pt2.y<=1.0){" +
                    "       overlay = texture2D(inputImageTexture2, pt2);\n" +
                    "   }" +
                    "     dy = textureCoordinate2.y;" +
                    "     highp float t = step(0.125,dy)+step(0.25,dy)+step(0.375,dy)+step(0.5,dy)+step(0.625,dy)+step(0.75,dy)+step(0.875,dy);" +
                    "     dy = dy - t*0.125;" +
                    "     highp float cy = 0.125*(1.0 - transPercent);" +
                    "     t = step(cy,dy);" +
                    "     if(t>0.9){" +
                    "         gl_FragColor = overlay;" +
                    "     }else{" +
                    "         gl_FragColor = base;" +
                    "     }";
        }
        // Returned without a closing brace for main, so the caller supplies it along with the
        // surrounding declarations.
        return body;
    }

}
