/*
 * Shows one cell of a 4x4 grid held in inputImageTexture2, chosen by procIndex and scaled about
 * the centre by mscale. Any point whose scaled coordinate leaves 0..1 is filled with opaque
 * bgColor. Setters cache their value and send it to the shader, and onInit finds the uniform
 * locations.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

public final class TileOverlayFilter extends BitmapFilter {
	private int procIndexLocation = -1;
    private float procIndex = 0.0f;
    private int bgColorLocation;
    private int bgColor = 0xFFFFFFFF;
    private int mscaleLocation;
    private float mscale = 1.0f;

    /**
     * With mscale=0.5, textureCoordinate.x=0.1 maps to -0.3 and gets bgColor, while 0.5 maps to
     * 0.5, so the cell fills the middle half of the output.
     */
    public TileOverlayFilter() {
        super(" precision highp float; varying highp vec2 textureCoordinate;\n" +
                " varying highp vec2 textureCoordinate2;\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " uniform lowp float mixturePercent;\n" +
                " uniform mediump float procIndex;"+
                " uniform lowp vec3 bgColor;\n" +
                " uniform mediump float mscale;\n" +
                " void main()\n" +
                " {\n" +
                "     mediump float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;" +
                "      mediump float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;" +
                "      if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
                "         gl_FragColor = vec4(bgColor.rgb,1.0);" +
                "     }else{" +
                "         float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" + 
                "         y = y*0.25 + t*0.25;" + 
                "         t = t * 4.0;" + 
                "          x = x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" + 
                "         gl_FragColor = texture2D(inputImageTexture2, vec2(x,y));\n" +
                "     } }");
    }

    @Override
    public final void onInit() {
        super.onInit();
        procIndexLocation = GLES20.glGetUniformLocation(
        		getProgram(), "procIndex");
        bgColorLocation = GLES20.glGetUniformLocation(
        		getProgram(), "bgColor");
        mscaleLocation = GLES20.glGetUniformLocation(
        		getProgram(), "mscale");
    }
    
    @Override
    public final void onInitialized() {
    	super.onInitialized();
    	// Re-uploads the cached state once the uniform locations from onInit() are valid.
    	setProcIndex(procIndex);
    	setBgColor(bgColor);
    	setMscale(mscale);
    }
    
    /**
     * Not clamped: values below 0 still pick cell 0, and above 15 every step passes, so the last
     * cell, row 3 column 3, is shown.
     */
    public final void setProcIndex(float procIndex){
    	this.procIndex = procIndex;
    	setFloat(procIndexLocation, this.procIndex);
    }
    
    /**
     * Alpha is dropped and the fill is drawn opaque; the default 0xFFFFFFFF gives white.
     */
    public final void setBgColor(int bgColor){
    	this.bgColor = bgColor;
    	float red = ((bgColor>>16) & 0xFF)/255.0f;
    	float green = ((bgColor>>8) & 0xFF)/255.0f;
    	float blue = (bgColor & 0xFF)/255.0f;
    	float[] bgColors = {red,green,blue};
    	setFloatVec3(bgColorLocation,bgColors);
    }
    
    /**
     * Values above 1 enlarge the cell about its centre; values between 0 and 1 shrink it and
     * expose bgColor around it.
     */
    public final void setMscale(float mscale){
    	this.mscale = mscale;
    	setFloat(mscaleLocation, mscale);
    }
}
