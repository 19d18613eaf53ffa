/*
 * Supplies a GLSL fragment snippet for zoom and pan with a background fade, and overrides
 * onDrawArraysPre with an empty body.
 */
package org.cynefen.lib.filter.gpu.blur;

public final class MoveScaleFilter extends OverlayFilterBase {
    protected MoveScaleFilter() {
        super(null);
    }
    /**
     * The snippet expects pt1, mscale, moveXY, bgColor, transPercent and inputImageTexture from
     * the enclosing shader. With mscale=2 and no move, pt1.x=0 maps to 0.25; points outside 0..1
     * get opaque bgColor.
     */
    public static String getMoveScaleCode(){
    	  String moveScaleCode = "";
    	  moveScaleCode += "       pt1.x = ((mscale - 1.0)*0.5 + pt1.x)/mscale + moveXY.x;" +
    	                           "       pt1.y = ((mscale - 1.0)*0.5 + pt1.y)/mscale + moveXY.y;" +
    			                   "       if(pt1.x<0.0 || pt1.x>1.0 || pt1.y<0.0 || pt1.y>1.0){" +
    			                   "           gl_FragColor=vec4(bgColor.rgb,1.0);" +
			                       "       }else{" +
			                     "           lowp vec4 base = texture2D(inputImageTexture, pt1);\n" +
			                       "           gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0);" +
			                       "       }";
    	  return moveScaleCode;
    }
    @Override
    public final void onDrawArraysPre() {
    }
}
