/*
 * Draws the input image scaled and shifted inside the frame, fills the uncovered area with a solid
 * colour, and cross-fades between the image and that colour. Each setter caches its value and
 * pushes it to a uniform. onInit looks up the uniform locations, and onInitialized replays the
 * cached values, so settings made before the program exists still reach it. A pixel at coordinate
 * tc samples the image at (tc - start)/scale, and any result outside 0..1 gets bgColor.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.PointF;
import android.opengl.GLES20;

import org.galmerix.lib.filter.gpu.father.GPUImageFilter;

public final class BgTransitionFilter extends GPUImageFilter {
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

	private final static String fragmentShaderCode = " varying highp vec2 textureCoordinate;\n"
			+ " uniform sampler2D inputImageTexture;\n"
			+ " uniform mediump float mscale;\n"
			+ " uniform mediump float startX;\n"
			+ " uniform mediump float startY;\n"
			+ " uniform lowp float transPercent;\n"
			+ " uniform lowp vec3 bgColor;\n"
			+ " uniform lowp float mtype;\n"
			+ " void main()\n"
			+ " {\n"
			+ "   mediump float x = textureCoordinate.x/mscale; "
			+ "   mediump float y = textureCoordinate.y/mscale; "
			+ "   x = x - startX/mscale;"
			+ "   y = y - startY/mscale;"
			+ "   if(x>1.0 || y>1.0 || x<0.0 || y<0.0){"
			+ "       gl_FragColor = vec4(bgColor.rgb, 1.0);"
			+ "   }else{"
			+ "       lowp vec4 base = texture2D(inputImageTexture, vec2(x,y));\n"
			+ "       if(mtype<0.5){"
			+ "           gl_FragColor = vec4(mix(bgColor.rgb,base.rgb,transPercent),1.0);"
			+ "       }else{"
			+ "           gl_FragColor = vec4(mix(base.rgb,bgColor.rgb,transPercent),1.0);"
			+ "       }"
			+ "   }"
			+ " }";

	/**
	 * These stay 0 until onInit fills them, which is why onInitialized sends every cached value
	 * again.
	 */
	private int transPercentLoc;
	private int mscaleLoc;
	private int bgColorLoc;
	private int mtypeLoc;
	private int startXLoc;
	private int startYLoc;

	/**
	 * With these defaults (type 0, transPercent 0) the output is all background colour, because
	 * the image's mix weight is 0.
	 */
	private float transPercent = 0.0f;
	private float scale = 1.0f;
	private int bgColor = 0xFFFFFFFF;
	private float type = 0;
	private PointF start = new PointF(0f, 0f);
	
	public BgTransitionFilter() {
		super(vertexShaderCode, fragmentShaderCode);
	}

	@Override
	public void onInit() {
		super.onInit();
		transPercentLoc = GLES20.glGetUniformLocation(getProgram(), "transPercent");
		mscaleLoc = GLES20.glGetUniformLocation(getProgram(), "mscale");
		bgColorLoc = GLES20.glGetUniformLocation(getProgram(), "bgColor");
		mtypeLoc = GLES20.glGetUniformLocation(getProgram(), "mtype");
		startXLoc = GLES20.glGetUniformLocation(getProgram(), "startX");
		startYLoc = GLES20.glGetUniformLocation(getProgram(), "startY");
	}

	@Override
	public void onInitialized() {
		super.onInitialized();
		setTransPercent(transPercent);
		setScale(scale);
		setBgColor(bgColor);
		setType(type);
		setStart(start);
	}
	
	/**
	 * This is the mix weight. With type below 0.5 it fades background (0) into image (1);
	 * otherwise it fades image (0) into background (1).
	 */
	public void setTransPercent(float t){
		transPercent = t;
		setFloat(transPercentLoc, transPercent);
	}
	
	/**
	 * Keeps the caller's PointF itself, so later edits to it reach the shader only through another
	 * setStart. With start.x 0.25 and scale 0.5, the image spans tc.x 0.25 to 0.75.
	 */
	public void setStart(PointF p){
		start = p;
		setFloat(startXLoc, start.x);
		setFloat(startYLoc, start.y);
	}
	
	public void setScale(float s){
		scale = s;
		setFloat(mscaleLoc, scale);
	}
	
	public void setType(float mt){
		type = mt;
		setFloat(mtypeLoc, type);
	}
	
	/**
	 * Alpha bits are dropped because the shader always writes alpha 1.0. 0xFF336699 gives
	 * 0x33/255=0.2, 0x66/255=0.4 and 0x99/255=0.6.
	 */
	public void setBgColor(int color){
		bgColor = color;
        float red = (bgColor >> 16) & 0xff;
        red /= 255.0f;
        float green = (bgColor >> 8) & 0xff;
        green /= 255.0f;
        float blue = (bgColor >> 0) & 0xff;
        blue /= 255.0f;
		float[] a = {red, green, blue};
		setFloatVec3(bgColorLoc, a);
	}
}
