/*
 * Composites two textures. The first is offset by leftTopPoint and scaled by mscale.x, with opaque
 * bgColor outside its area. One cell of a 4x4 grid in the second texture, picked by procIndex and
 * scaled about the centre by mscale.y, is blended on top. onInit finds the uniform locations,
 * onInitialized pushes the cached values, and each setter both stores its value and sends it.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;

public final class OverlayFilter extends BitmapFilter {
	private int procIndexLocation = -1;
    private float procIndex = 0.0f;
    private int mscaleLocation;
    private float mscaleX = 1.0f;
    private float mscaleY = 1.0f;
    private int leftTopPointLocation;
    private PointF leftTopPoint = new PointF(0.0f, 0.0f);
    private int bgColorLocation;
    private int bgColor = 0xFF000000;
    private int overlayTypeLocation;
    /**
     * Values of 1 or more make the shader blend by the overlay's red channel instead of its alpha,
     * since it tests overlayType>0.5.
     */
    private int overlayType = 0;

    public OverlayFilter() {
        // Cell picking: with procIndex=6 the row steps give 1 and the column steps at 4.5 and 5.5
        // give 2, so row 1, column 2, cell 4*1+2=6. With mscale.y=0.5, textureCoordinate2.x=0 maps
        // to -0.5, outside the grid, so the overlay is transparent there and shrinks toward the
        // centre.
        super("varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "uniform mediump vec2 mscale;\n" +
                "uniform mediump vec2 leftTopPoint;\n"+
                "uniform lowp vec3 bgColor;\n"+
                "uniform highp float overlayType;\n"+
                "uniform mediump float procIndex;"+
                "void main()\n" +
                "{\n" +
                "   highp vec2 pt1 = vec2(textureCoordinate.x,textureCoordinate.y);" +
                "   pt1.x = (pt1.x - leftTopPoint.x)/mscale.x;" +
                "   pt1.y = (pt1.y - leftTopPoint.y)/mscale.x;" +
                "   lowp vec4 base = vec4(bgColor.rgb,1.0);" +
                "   if(pt1.x>=0.0 && pt1.x<=1.0 && pt1.y>=0.0 && pt1.y<=1.0){" +
                "       base = texture2D(inputImageTexture, pt1);\n" +
                "   }" +
                "   mediump float x = ((mscale.y - 1.0)*0.5 + textureCoordinate2.x)/mscale.y;" +
                "    mediump float y = ((mscale.y - 1.0)*0.5 + textureCoordinate2.y)/mscale.y;" +
                "    lowp vec4 overlay = vec4(0.0, 0.0, 0.0, 0.0);" +
                "   if(x>=0.0 && x<=1.0 && y>=0.0 && y<=1.0){" +
                "       highp float t = step(3.5,procIndex) + step(7.5,procIndex) + step(11.5,procIndex);" + 
                "       y = y*0.25 + t*0.25;" + 
                "       t = t * 4.0;" + 
                "        x = x*0.25 + step(0.5+t,procIndex)*0.25 + step(1.5+t,procIndex)*0.25 + step(2.5+t,procIndex)*0.25;" + 
                "       overlay = texture2D(inputImageTexture2, vec2(x,y));\n" +
                "   }" +
                "    if(overlayType>0.5){" +
                "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.r), base.a);" +
                "   }else{" +
                "       gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a), base.a);" +
                "   }" +
                "}");
    }

    @Override
    public final void onInit() {
        super.onInit();
        procIndexLocation = GLES20.glGetUniformLocation(
        		getProgram(), "procIndex");
        mscaleLocation = GLES20.glGetUniformLocation(
        		getProgram(), "mscale");
        leftTopPointLocation = GLES20.glGetUniformLocation(
        		getProgram(), "leftTopPoint");
        bgColorLocation = GLES20.glGetUniformLocation(
        		getProgram(), "bgColor");
        overlayTypeLocation = GLES20.glGetUniformLocation(
        		getProgram(), "overlayType");
    }
    
    @Override
    public final void onInitialized() {
    	super.onInitialized();
    	setProcIndex(procIndex);
    	setMscale(mscaleX, mscaleY);
    	setLeftTopPoint(leftTopPoint);
    	setBgColor(bgColor);
    	setOverlayType(overlayType);
    }
    
    /**
     * Clamped to 0..15, the sixteen cells of the grid; a fractional value falls into the last cell
     * whose threshold it passes, so 6.4 still picks cell 6.
     */
    public final void setProcIndex(float procIndex){
    	if (procIndex<0){
    		procIndex = 0;
    	}
    	if (procIndex>15){
    		procIndex = 15.0f;
    	}
    	this.procIndex = procIndex;
    	setFloat(procIndexLocation, procIndex);
    }
    
    public final void setMscale(float scalex,float scaley){
    	this.mscaleX = scalex;
    	this.mscaleY = scaley;
    	setFloatVec2(mscaleLocation, new float[]{scalex,scaley});
    }
    
    /**
     * The PointF is kept by reference, so changing it afterwards alters the cached value that
     * onInitialized sends, but not the current uniform.
     */
    public final void setLeftTopPoint(PointF point){
    	this.leftTopPoint = point;
    	setFloatVec2(leftTopPointLocation, new float[]{point.x,point.y});
    }
    
    /**
     * Only the low 24 bits are used and alpha is dropped; 0xFF336699 gives 0.2, 0.4 and 0.6.
     */
    public final void setBgColor(int bgColor){
    	this.bgColor = bgColor;
    	float red = ((bgColor>>16) & 0xFF)/255.0f;
    	float green = ((bgColor>>8) & 0xFF)/255.0f;
    	float blue = (bgColor & 0xFF)/255.0f;
    	float[] bgColors = {red,green,blue};
    	setFloatVec3(bgColorLocation,bgColors);
    }
    
    public final void setOverlayType(int overlayType){
    	this.overlayType = overlayType;
    	setFloat(overlayTypeLocation, overlayType*1.0f);
    }
}
