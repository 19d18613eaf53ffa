/*
 * Applies one of three effects chosen by scaleType, all driven by one mscale value. The first is a
 * half-strength overlay of the image zoomed about its centre. The second is a horizontal ghost
 * that averages copies shifted left and right. The third is a pure centre zoom. scale and growing
 * form a single animation state shared by all types, so switching type carries the current scale
 * into the new pattern.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class ZoomPulseFilter extends GPUImageFilter {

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
	
	/**
	 * For mscale of 1 or more the zoom coordinate stays inside 0..1, so the fallback to the
	 * unzoomed pixel applies only below 1. In the ghost branch the offsets are -0.05*mscale and
	 * +0.1*mscale, and an offset past either edge falls back to the unshifted pixel.
	 */
	private final static String fragmentShaderCode = "#ifdef GL_FRAGMENT_PRECISION_HIGH \n"
			+ "   precision highp float;\n"
			+ "#else \n"
			+ "   precision mediump float;\n"
			+ "#endif \n"
			+ "varying vec2 textureCoordinate;"
			+ "uniform sampler2D inputImageTexture;"
			+ "uniform float scaleType;"
			+ "uniform float mscale;"
			+ "void main()"
			+ "{"
			+ "     if(scaleType<0.5){"
			+ "         float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale; "
			+ "         float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale; "
			+ "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"
			+ "         if(x>1.0 || y>1.0 || x<0.0 || y<0.0){"
			+ "             gl_FragColor = base;"
			+ "         }else{"
			+ "             vec4 overlay = texture2D(inputImageTexture, vec2(x,y));"
			+ "             gl_FragColor = vec4(mix(base.rgb,overlay.rgb,base.a*0.5),base.a);\n"
			+ "         }"
			+ "     }else if(scaleType<1.5){"
			+ "         vec4 base = texture2D(inputImageTexture, textureCoordinate.xy);"
			+ "         vec2 newCoor = textureCoordinate.xy;"
			+ "         newCoor.x = textureCoordinate.x - 0.05*mscale;"
			+ "         vec4 base2 = base;"
			+ "         if(newCoor.x>=0.0)base2 = texture2D(inputImageTexture, newCoor.xy);"
			+ "         newCoor.x = textureCoordinate.x + 0.1*mscale;"
			+ "         vec4 base3 = base;"
			+ "         if(newCoor.x<=1.0)base3 = texture2D(inputImageTexture, newCoor.xy);"
			+ "         base2 = vec4(mix(base2.rgb,base3.rgb,0.5),base.a);"
			+ "         gl_FragColor = vec4(mix(base.rgb,base2.rgb,0.5),base.a);"
			+ "     }else{"
			+ "        float x = ((mscale - 1.0)*0.5 + textureCoordinate.x)/mscale;\n"
			+ "        float y = ((mscale - 1.0)*0.5 + textureCoordinate.y)/mscale;\n"
			+ "        if(x>1.0 || y>1.0 || x<0.0 || y<0.0){\n"
			+ "            gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "        }else{\n"
			+ "            gl_FragColor = texture2D(inputImageTexture, vec2(x,y));\n"
			+ "        }" 
			+ "     }"
			+ " }";

	int mscaleLoc = 0;
	float scale = 1.0f;
	int scaleTypeLoc = 0;
	int scaleType = 0;
	public boolean autoAnimate = false;
	boolean growing = true;
	public boolean slowMode = false;

	public ZoomPulseFilter() {
		super(vertexShaderCode, fragmentShaderCode);
	}

	/**
	 * Type 0 is a sawtooth: it adds 0.1 per step (0.05 in slowMode) from 1.0 and resets to 1.0 on
	 * reaching 2.0, about ten steps a cycle. Type 1 bounces between 0 and 1 in steps of 0.075.
	 * Other types rise past 2.05, clamp to 2.0, then fall below 1.0 and restart at 1.15, in steps
	 * of 0.12.
	 */
	public void animate() {
		float factor = slowMode?0.5f:1.0f;
		if (scaleType == 0) {
			scale += factor*0.1;
			if(scale>=2.0f)scale = 1.0f;
			applyScale(scale);
		} else if (scaleType == 1) {
			// From the default scale 1.0 with growing true, the first step overshoots to 1.075,
			// clamps to 1.0 and turns downward.
			if(growing){
				scale += factor*0.075;
				if(scale>=1){scale=1.0f;growing = false;}
			}else{
				scale -= factor*0.075;
				if(scale<=0){scale=0.0f;growing = true;}
			}
			applyScale(scale);
		} else {
			// Lifts a scale left below 1.0 by type 1 back to 1.0 before stepping.
			if(scale<1.0f)scale = 1.0f;
			if(growing){
				scale+=factor*0.12;
				if(scale>2.05){
					scale=2.0f;growing = false;
				}
			}else{
				scale-=factor*0.12;
				if(scale<1.0f){
					scale=1.15f;
					growing = true;
				}
			}
			applyScale(scale);
		}
	}

	@Override
	public void onDrawArraysPre() {
		super.onDrawArraysPre();
		if (autoAnimate)
			animate();
	}

	@Override
	public void onInit() {
		super.onInit();
		// Each location is looked up before its value is pushed, so the cached defaults reach the
		// program.
		mscaleLoc = GLES20.glGetUniformLocation(getProgram(), "mscale");
		applyScale(scale);
		scaleTypeLoc = GLES20.glGetUniformLocation(getProgram(), "scaleType");
		setScaleType(scaleType);
	}

	private void applyScale(float s) {
		scale = s;
		setFloat(mscaleLoc, scale*1.0f);
	}

	public void setScaleType(int type) {
		scaleType = type;
		setFloat(scaleTypeLoc, scaleType * 1.0f);
	}

}
