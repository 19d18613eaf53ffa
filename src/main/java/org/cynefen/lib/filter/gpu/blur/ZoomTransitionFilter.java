/*
 * Animates a zoom and pan of one texture between a start and an end state. The shader interpolates
 * scale and offset by transPercent, maps each output coordinate back into the source and fills
 * anything outside it with opaque bgColor. Setters cache values and send them to uniforms, onInit
 * resolves the locations, and onOutputSizeChanged records the size that the optional jitter uses
 * to nudge the start offset by a pixel.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.Random;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class ZoomTransitionFilter extends GPUImageFilter {
    private int transPercentLocation;
    private int startScaleLocation;
    private int endScaleLocation;
    private int startXLocation;
    private int startYLocation;
    private int endXLocation;
    private int endYLocation;
    private int bgColorLocation;

    /**
     * 0 shows the start scale and point and 1 shows the end ones; values in between interpolate
     * linearly.
     */
    private float transPercent = 0.0f;
    private float startScale = 1.0f;
    private float endScale = 1.0f;
    private PointF startPoint = new PointF(0.0f, 0.0f);
    private PointF endPoint = new PointF(0.0f, 0.0f);
    private int bgColor = 0xFF000000;
    
    /**
     * When set, setTransPercent sometimes shifts the start offset uniforms by one pixel step
     * without changing startPoint.
     */
    public boolean jitter = false;
    int viewWidth = 0;
    int viewHeight = 0;
    /**
     * Seeded from the clock, so the jitter pattern differs between runs.
     */
    Random random = new Random(System.currentTimeMillis());
    boolean enabled = true;
    
    /**
     * Example: scales 1 to 2 at transPercent=0.5 give rs=1.5, and startX=0, endX=0.5 give dx=0.25.
     * So textureCoordinate.x=0.25 samples x=0, 1.0 samples x=0.5, and anything left of 0.25 shows
     * bgColor.
     */
    public ZoomTransitionFilter() {
        super("attribute vec4 position;\n" +
        		"attribute vec4 inputTextureCoordinate;\n" +
        		" \n" +
        		"uniform mat4 transformMatrix;\n" +
        		"\n" +
        		"varying vec2 textureCoordinate;\n" +
        		" \n" +
        		"void main()\n" +
        		"{\n" +
        		"    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n" +
        		"    textureCoordinate = inputTextureCoordinate.xy;\n" +
        		"}",
        		"varying highp vec2 textureCoordinate;\n"+
                		" uniform sampler2D inputImageTexture;\n"+
                		" uniform mediump float startX;\n" +
                		" uniform mediump float startY;\n" +
                		" uniform mediump float endX;\n" +
                		" uniform mediump float endY;\n" +
                		" uniform mediump float startScale;\n" +
                		" uniform mediump float endScale;\n" +
                		" uniform lowp float transPercent;\n" +
                		" uniform lowp vec3 bgColor;\n" +
                		" void main()\n" +
                		" {\n" +
                		"   mediump float rs = (endScale - startScale)*transPercent + startScale;" +
                		"    mediump float x = textureCoordinate.x/rs;" +
                		"    mediump float y = textureCoordinate.y/rs;" +
                		"    mediump float dx = (endX - startX)*transPercent + startX;" +
                		"   mediump float dy = (endY - startY)*transPercent + startY;" +
                		"   x = x - dx/rs;" +
                		"   y = y - dy/rs;" +
                		"   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){" +
                		"       gl_FragColor = vec4(bgColor.rgb,1.0);" +
                		"   }else{" +
                		"       gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n" +
                		"   } }");
    }

    @Override
    public final void onInit() {
        super.onInit();
        transPercentLocation = GLES20.glGetUniformLocation(
        		getProgram(), "transPercent");
        startScaleLocation = GLES20.glGetUniformLocation(
        		getProgram(), "startScale");
        endScaleLocation = GLES20.glGetUniformLocation(
        		getProgram(), "endScale");
        startXLocation = GLES20.glGetUniformLocation(
        		getProgram(), "startX");
        startYLocation = GLES20.glGetUniformLocation(
        		getProgram(), "startY");
        endXLocation = GLES20.glGetUniformLocation(
        		getProgram(), "endX");
        endYLocation = GLES20.glGetUniformLocation(
        		getProgram(), "endY");
        bgColorLocation = GLES20.glGetUniformLocation(
        		getProgram(), "bgColor");
    }
    
    @Override
    public final void onInitialized() {
    	super.onInitialized();
    	// Replays every cached value after the locations are resolved in onInit(), because setter calls
    	// made earlier used the unset locations.
    	setTransPercent(transPercent);
    	setScale(startScale,endScale);
    	setStartPoint(startPoint);
    	setEndPoint(endPoint);
    	setBgColor(bgColor);
    }
    
    /**
     * The stored size is used only by the jitter step in setTransPercent.
     */
    @Override
    public final void onOutputSizeChanged(int width, int height){
    	super.onOutputSizeChanged(width, height);
    	viewWidth = width;
    	viewHeight = height;
    }
    
    public final void setScale(float start,float end){
    	startScale = 1.0f * start;
    	endScale = 1.0f * end;
    	setFloat(startScaleLocation, startScale);
    	setFloat(endScaleLocation, endScale);
    }
    
    public final void setTransPercent(float percent){
    	transPercent = 1.0f * percent;
    	setFloat(transPercentLocation, transPercent);
    	
    	if (jitter){
    		// nextInt()%4 lies in -3..3, so one call in four jitters on average, and nextInt()%2
    		// gives -1, 0 or 1 per axis. Only the uniforms move, so the next setStartPoint or
    		// onInitialized removes the shift.
    		if(Math.abs(random.nextInt()%4)==0){
    			float dx = (float)(random.nextInt() % 2);
    			float dy = (float)(random.nextInt() % 2);
    			// Both offsets are divided by the width, so the y jitter is also scaled by width.
    			// A zero viewWidth, before onOutputSizeChanged(width,height) runs, gives an infinite or NaN offset.
    			float fw = 1.0f * this.viewWidth;
    			setFloat(startXLocation, startPoint.x + dx/fw);
        		setFloat(startYLocation, startPoint.y + dy/fw);
    		}
    	}
    }
    
    /**
     * The PointF is kept by reference and its coordinates go straight to startX and startY; it is
     * also the base that jitter offsets from.
     */
    public final void setStartPoint(PointF point){
    	this.startPoint = point;
    	setFloat(startXLocation, startPoint.x);
    	setFloat(startYLocation, startPoint.y);
    }
    
    public final void setEndPoint(PointF point){
    	this.endPoint = point;
    	setFloat(endXLocation, endPoint.x);
    	setFloat(endYLocation, endPoint.y);
    }
    
    /**
     * Alpha is dropped; the shader always draws the background fully opaque.
     */
    public final void setBgColor(int bgColor){
    	this.bgColor = bgColor;
    	float red = ((bgColor>>16) & 0xFF)/255.0f;
    	float green = ((bgColor>>8) & 0xFF)/255.0f;
    	float blue = (bgColor & 0xFF)/255.0f;
    	float[] bgColors = {red,green,blue};
    	setFloatVec3(bgColorLocation,bgColors);
    }
}
