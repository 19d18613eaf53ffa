/*
 * Zooms the image about its centre and screen-blends red, green and blue copies sampled at small
 * offsets over it, with the blend strength tied to the same zoom value. Each mix weight works out
 * to 0.6*(mscale-1), so mscale 1.0 shows the plain image and 2.0 gives double zoom with a
 * 0.6-weight fringe. For mscale 2, x = (0.5 + tc.x)/2 maps tc 0..1 to 0.25..0.75. When autoAnimate
 * is set, onDrawArraysPre steps the scale up and down on every draw.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class ColorShiftFilter extends GPUImageFilter {

	private final static String vertexShaderCode = "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ " \n"
			+ "uniform mat4 transformMatrix;\n"
			+ "\n"
			+ "varying vec2 textureCoordinate;\n"
			+ " \n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = transformMatrix * vec4(position.xyz, 1.0);\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "}";
	
	private final static String fragmentShaderCode = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n"
			+ "   precision highp float;\n"
			+ "#else \n"
			+ "   precision mediump float;\n"
			+ "#endif \n"
			+ "varying vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform float scaleType;"
			+ "uniform float mscale;"
			+ "const vec4 whiteColor = vec4(1.0,1.0,1.0,1.0);"
			+ "void main()"
			+ "{"
			+ "        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n"
			+ "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n"
			+ "           vec4 textureColor = texture2D(inputImageTexture, vec2(x,y));\n"
			+ "           vec4 textureColorR = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98));\n"
			+ "           vec4 textureColorG = texture2D(inputImageTexture, vec2(x*0.98,y*0.98+0.02));\n"
			+ "           vec4 textureColorB = texture2D(inputImageTexture, vec2(x*0.98+0.02,y*0.98+0.02));\n"
			+ "           vec4 textureColor1 = whiteColor - ((whiteColor - vec4(textureColorR.r, 0.0, 0.0, 1.0)) * (whiteColor - textureColor));\n"
			+ "           vec4 fragColor1 = vec4(mix(textureColor.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), textureColor.a);\n"
			+ "           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, textureColorG.g, 0.0, 1.0)) * (whiteColor - fragColor1));\n"
			+ "           fragColor1 = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a);\n"
			+ "           textureColor1 = whiteColor - ((whiteColor - vec4(0.0, 0.0, textureColorB.b, 1.0)) * (whiteColor - fragColor1));\n"
			+ "           gl_FragColor = vec4(mix(fragColor1.rgb, textureColor1.rgb, textureColor1.a* 0.6 * (mscale - 1.0)), fragColor1.a);"
			+ " }";

	int mscaleLoc = 0;
	float scale = 1.0f;
	int scaleTypeLoc = 0;
	int scaleType = 0;
	public boolean autoAnimate = false;
	boolean growing = true;
	public boolean slowMode = false;

	public ColorShiftFilter() {
		super(vertexShaderCode, fragmentShaderCode);
	}

	/**
	 * Each step is 0.1, or 0.05 in slowMode. Growing from 1.0 goes 1.1 … 2.0, then about 2.1,
	 * which exceeds 2.05 and is clamped to 2.0 before the direction turns. Shrinking below 1.0
	 * restarts at 1.15 and grows again. The uniform is written only when animating; otherwise it
	 * keeps the value set in onInit.
	 */
	@Override
	public void onDrawArraysPre() {
		super.onDrawArraysPre();
		if (autoAnimate){
			float factor = slowMode?0.5f:1.0f;
			// Keeps scale at least 1.0 so the fringe weight 0.6*(mscale-1) cannot go negative.
			if(scale<1.0f)scale = 1.0f;
			if(growing){
				scale+=factor*0.1;
				if(scale>2.05){
					scale=2.0f;growing = false;
				}
			}else{
				scale-=factor*0.1;
				if(scale<1.0f){
					scale=1.15f;
					growing = true;
				}
			}
			
			GLES20.glUniform1f(mscaleLoc,scale);
		}
	}

	@Override
	public void onInit() {
		super.onInit();
		mscaleLoc = GLES20.glGetUniformLocation(getProgram(), "mscale");
		// Must follow the lookup so the initial scale of 1.0 reaches the real location.
		setFloat(mscaleLoc, scale);
		scaleTypeLoc = GLES20.glGetUniformLocation(getProgram(), "scaleType");
	}

}
