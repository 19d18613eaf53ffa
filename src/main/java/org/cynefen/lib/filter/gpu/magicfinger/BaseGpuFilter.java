/*
 * GPU filter base that first draws the input texture unchanged as a full quad. It then enables
 * additive blending and lets the subclass draw its effect on top through applyEffect.
 * onOutputSizeChanged rebuilds mvpMatrix from a perspective projection and a view that pulls the
 * camera back, for subclasses to use. onInitialized calls createSystem, so subclasses build their
 * GL objects once the program exists. setIntensity stores the value that each later draw passes to
 * applyEffect as a float.
 */
package org.cynefen.lib.filter.gpu.magicfinger;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.FloatBuffer;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.cynefen.lib.filter.gpu.render.core.util.MatrixUtils;

/**
 * Base class for filter effects rendered on the GPU
 *
 */
public abstract class BaseGpuFilter extends BitmapFilter {
	
	protected int outputWidth, outputHeight;

	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	protected final float[] mvpMatrix = new float[16];
	
	protected int textureId = -1;
	
	protected int intensity = 0;
	
	protected int phase = 0;
	
	protected boolean enabled = true;
	
	protected long startTime = -1;
	
	protected final Context context;
	
	/**
	 * Creates the filter effect which uses the given context 
	 * @param context
	 */
	public BaseGpuFilter(Context context){
		// The vertex shader transforms position by the transformMatrix uniform. The fragment
		// shader copies the sampled texel unchanged.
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

		"varying highp vec2 textureCoordinate;\n" +
		" \n" +
		"uniform sampler2D inputImageTexture;\n" +
		" \n" +
		"void main()\n" +
		"{\n" +
		"     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
		"}");
		
		this.context = context;
	}
	
	/**
	 * Called when the size of the drawing surface is changed 
	 */
	@Override
	public final void onOutputSizeChanged(int x, int y) {
		super.onOutputSizeChanged(x, y);
		
		// Aspect is width over height, so 1080x1920 gives 0.5625. A height of 0 gives an infinite
		// or NaN ratio rather than an exception.
		MatrixUtils.setPerspective(projectionMatrix, ((float)x) / y);
		
		Matrix.setIdentityM(viewMatrix, 0);
		// Moves the scene 5 units down -z so that geometry near the origin lies in front of the
		// camera. The product is projection times view, so the view is applied first.
		Matrix.translateM(viewMatrix, 0, 0.0f, 0.0f, -5.0f);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
		
		outputWidth = x;
		outputHeight = y;
	}
	
	/**
	 * Applies the inner effect filter implementation
	 */
	protected  abstract void applyEffect(float intensity);
	
	/**
	 * Updates the intensity of the filter to the given value  
	 * @param intensity
	 */
	public final void setIntensity(int intensity) {
		// Takes effect on the next onDraw.
		this.intensity = intensity;
	}

	/**
	 * Draws the given texture and blends the filter effect over it
	 */
    @Override
	public final void onDraw(int inputTexture, FloatBuffer vertex_buffer, FloatBuffer texture_buffer) {
    	
        // The program is bound before the pending tasks run, so tasks that set uniforms act on
        // this filter's program.
        GLES20.glUseProgram(glProgId);
        
        runPendingOnDrawTasks();
        
        int ret = GLES20.GL_NO_ERROR;
        // The error is only logged and drawing goes on.
        if(GLES20.GL_NO_ERROR != (ret = GLES20.glGetError()))
        	Log.e("GLES", "1 glGetError: 0x" + Integer.toHexString(ret) + " " + BaseGpuFilter.this.getClass().getName());
        
        // The pending tasks have still run even when this returns early.
        if(!initialized){
        	return ;
        }
        

    	// With -1 nothing is bound here, so whatever texture is already bound is sampled.
    	if(inputTexture != -1){
	        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
	        GLES20.glUniform1i(glUniformTexture, 0);
    	}
    	
		if(GLES20.GL_NO_ERROR != (ret = GLES20.glGetError()))
        	Log.e("GLES", "2 glGetError: 0x" + Integer.toHexString(ret) + " " + BaseGpuFilter.this.getClass().getName());
        
        // GL reads from the buffer's current position, so each buffer is rewound first. Each
        // buffer holds 2 floats per vertex for 4 vertices.
        vertex_buffer.position(0);
        GLES20.glVertexAttribPointer(glAttribPosition, 2, GLES20.GL_FLOAT, false, 0, vertex_buffer);
        GLES20.glEnableVertexAttribArray(glAttribPosition);
        
        texture_buffer.position(0);
        GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, texture_buffer);
        GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
        
        // A four-vertex triangle strip forms two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(glAttribPosition);
        GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
        //enable texture mix
        GLES20.glEnable(GLES20.GL_BLEND);  
        // Adds the effect color to the base image, so 0.4 plus 0.3 gives 0.7, and sums above 1.0
        // are clamped.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);  
                 
        //apply the filter effect
        applyEffect(intensity);
        
        // Turned off again so that later draws are not blended.
        GLES20.glDisable(GLES20.GL_BLEND);
        
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

	/**
	 * Builds what applyEffect draws; runs on the GL thread once the filter is initialized.
	 */
	public void createSystem() {
	}

	@Override
	public final void onInitialized() {
		// Runs after the shader program is set up, which is the precondition createSystem needs.
		createSystem();
	}
}
