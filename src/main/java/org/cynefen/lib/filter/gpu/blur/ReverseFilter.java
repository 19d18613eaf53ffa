/*
 * Inverts image colors in one of two layouts, optionally switching the inversion on and off every
 * few frames. A reverseType below 0.5 inverts the whole frame, weighted by each pixel's alpha.
 * Otherwise the frame splits into three vertical strips: the outer two show the middle strip's
 * content, and only the outer two are inverted. With autoReverse set, each onDrawArraysPre call
 * advances a frame counter that flips isReverse.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class ReverseFilter extends GPUImageFilter {
	int reverseTypeLocation = 0;
	int reverseType = 0;
	int isReverseLocation = 0;
	boolean isReverse = true;
	public boolean autoReverse = false;
	public boolean fastReverse = false;
	int frameCount = 0;
	
	/**
	 * In the three-strip mode x=0.1 samples x=0.43 and x=0.9 samples x=0.57, both inside the
	 * middle strip.
	 */
	public ReverseFilter() {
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
				"#ifdef GL_FRAGMENT_PRECISION_HIGH \n" +
		  		   "   precision highp float;\n" +
		  		   "#else \n" +
		  		   "   precision mediump float;\n" +
		  		   "#endif \n" +
		  		   " varying vec2 textureCoordinate;\n" +
		  		   " uniform sampler2D inputImageTexture;\n" +
		  		   " uniform float reverseType;\n" +
		  		   " uniform float isReverse;\n" +
		  		   " uniform float mixturePercent;\n" +
		  		   " void main()\n" +
		  		   " {\n" +
		  		   "   if(reverseType<0.5){" + 
		  		   "       vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);" +
		  		   "       if(isReverse > 0.5){" + 
		  		   "           vec4 newColor = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
		  		   "           gl_FragColor = vec4(mix(base.rgb,newColor.rgb,base.a*mixturePercent),base.a);" +
		  		   "       }else{" + 
		  		   "           gl_FragColor = base;" +
		  		   "       }" + 
		  		   "   }else{" + 
		  		   "       vec2 texture = textureCoordinate.xy;" + 
		  		   "       vec4 base = vec4(1.0);" + 
		  		   "       if (texture.x < 0.33){" + 
		  		   "           texture.x = texture.x + 0.33;" +
		  		   "           base = texture2D(inputImageTexture, texture.xy);" + 
		  		   "           if(isReverse > 0.5)" + 
		  		   "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
		  		   "       }else if (texture.x >0.66){" + 
		  		   "           texture.x = texture.x - 0.33;" +
		  		   "           base = texture2D(inputImageTexture, texture.xy);" + 
		  		   "           if(isReverse > 0.5)" + 
		  		   "              base = vec4(1.0 - base.r, 1.0 - base.g, 1.0 - base.b ,base.a);" +
		  		   "       }else{" + 
		  		   "           base = texture2D(inputImageTexture, textureCoordinate.xy);" + 
		  		   "       }" +
		  		   "       gl_FragColor = base;" + 
		  		   "   } }");
	}

	@Override
	public final void onDrawArraysPre() {
		super.onDrawArraysPre();
		if (autoReverse){
			tickAutoReverse();
		}
	}
	
	@Override
	public final void onInit() {
		super.onInit();
		reverseTypeLocation = GLES20.glGetUniformLocation(
				getProgram(), "reverseType");
		setReverseType(reverseType);
		isReverseLocation = GLES20.glGetUniformLocation(
				getProgram(), "isReverse");
		setReverse(isReverse);
		// mixturePercent is fixed at 1.0, so the whole-frame inversion is weighted only by each
		// pixel's alpha.
		setFloat(GLES20.glGetUniformLocation(getProgram(), "mixturePercent"), 1.0f);
	}
	
	/**
	 * The flip happens once the counter passes the interval: with 12, the 13th call flips and
	 * resets to 0, so each state lasts 13 draws. fastReverse doubles the interval to 24, giving 25
	 * draws per state.
	 */
	public final void tickAutoReverse(){
		frameCount++;
		float frameInterval = 12;
		if (fastReverse){
			frameInterval = frameInterval * 2;
		}
		if (frameCount>frameInterval){
			frameCount = 0;
			setReverse(!isReverse);
		}
	}
	
	private void setReverse(boolean reverse){
		isReverse = reverse;
		setFloat(isReverseLocation, isReverse ? 1.0f : 0.0f);
	}
	
	/**
	 * 0 selects the whole-frame mode; 1 or more selects the three-strip mode.
	 */
	public final void setReverseType(int type){
		reverseType = type;
		setFloat(reverseTypeLocation, (float)reverseType*1.0f);
	}
}
