/*
 * Draws an input texture as a full-screen quad and then stamps a list of VideoImage pictures over
 * it, each placed by its pixel rectangle within the output size. onDraw binds the program, runs
 * queued tasks and draws the base quad from the caller's buffers. When images is non-empty it then
 * enables blending and, for each picture, uploads its bitmap into filterSourceTexture2 on texture
 * unit 3 and draws a quad at its position. images, outputWidth and outputHeight are read on every
 * draw.
 */
package org.cynefen.lib.filter.gpu.blur;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;

import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.cynefen.slideshow.save.VideoImage;

public final class ImageSpriteFilter extends BitmapFilter {
	/**
	 * Pictures to overlay, drawn in list order, so later entries cover earlier ones; a null or
	 * empty list skips the overlay pass.
	 */
	public List<VideoImage> images;
	float opacity = 1.0f;

	public ImageSpriteFilter() {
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
	}

	@Override
	public final void onInit() {
		super.onInit();
	}

	@Override
	public final void onInitialized() {
		super.onInitialized();
	}

	@Override
	public final void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		GLES20.glUseProgram(glProgId);
		runPendingOnDrawTasks();

		// Each glGetError check is tagged 1, 2 or 3 so a log line shows which stage raised the
		// error; glGetError also clears the flag it returns.
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GLES",
				"1 glGetError: 0x"
					+ Integer.toHexString(error)
					+ " "
					+ getClass().getName());
		}

		// initialized is checked only after the program is bound and the pending tasks have run, so nothing is drawn before
		// it is set, but that work is still done.
		if (!initialized) {
			return;
		}
		// A textureId of -1 skips the bind, so the base quad samples whatever the sampler uniform
		// and its unit already hold.
		if (textureId != -1) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(glUniformTexture, 0);
		}
		error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GLES",
				"2 glGetError: 0x"
					+ Integer.toHexString(error)
					+ " "
					+ getClass().getName());
		}
		// Both buffers are rewound because glVertexAttribPointer reads from the buffer's current
		// position; each must hold four x,y pairs for the four-vertex strip below.
		cubeBuffer.position(0);
		GLES20.glVertexAttribPointer(glAttribPosition, 2,
			GLES20.GL_FLOAT, false, 0, cubeBuffer);
		GLES20.glEnableVertexAttribArray(glAttribPosition);
		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2,
			GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
		error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			Log.e("GLES","3 glGetError: 0x"+ Integer.toHexString(error));
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(glAttribPosition);
		GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
		
		//draw images
		if (images!=null && images.size()>0){
		  GLES20.glEnable(GLES20.GL_BLEND);
	      // GL_ONE for the source assumes pixel colors are already multiplied by their alpha, so
	      // fully transparent bitmap areas leave the base image unchanged.
	      GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	      
		  FloatBuffer mTexCoordBuffer;
		  // Four vertices times two floats times four bytes gives 32 bytes; these texture
		  // coordinates are shared by every sprite in the loop.
		  mTexCoordBuffer = ByteBuffer.allocateDirect(4*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		  float[] texCoordArray ={
					0.0f, 1.0f,
					1.0f, 1.0f,
					0.0f, 0.0f,
					1.0f, 0.0f
			   };
		  mTexCoordBuffer.put(texCoordArray).position(0);
		  GLES20.glVertexAttribPointer(glAttribTextureCoordinate, 2,
					GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);
		  GLES20.glEnableVertexAttribArray(glAttribTextureCoordinate);
		  Bitmap bitmap = null;
		  for (int i=0;i<images.size();i++){
			  VideoImage image = images.get(i);
			  // Entries without a positive width and height are skipped before any bitmap is
			  // loaded.
			  if (image==null || image.width<=0 || image.height<=0){
				  continue;
			  }
			  
			  boolean recycleBitmap = false;
			  // A live bitmap on the image is used as is and never recycled here; otherwise the
			  // file at the path in image.text is decoded and the result is recycled after its
			  // draw.
			  if (image.bitmap != null && !image.bitmap.isRecycled()) {
				  bitmap = image.bitmap;
			  }else{
				  try (FileInputStream in = new FileInputStream(image.text)) {
					  bitmap = BitmapFactory.decodeStream(in);
					  recycleBitmap = true;
				  }catch(Exception e){
					  bitmap = null;
					  e.printStackTrace();
				  }
			  }
			  
			  if (bitmap == null || bitmap.isRecycled()) {
			      continue;
			  }
			  
			  // Only one sprite texture exists at a time: the previous upload is deleted before
			  // each new one, and the last upload stays in filterSourceTexture2 after the frame.
			  if(filterSourceTexture2 != -1){
					GLES20.glDeleteTextures(1, new int[]{filterSourceTexture2}, 0);
				}
			  filterSourceTexture2 = OpenGlUtils.loadTexture(bitmap, -1, false);
			  GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			  GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, filterSourceTexture2);
			  // The sampler glUniformTexture is now bound to unit 3, so the base draw must rebind unit 0 on the
			  // next call, which happens only when textureId is not -1.
			  GLES20.glUniform1i(glUniformTexture, 3);
			   
			  // Pixel position is converted to clip space with y flipped. For example, with outputWidth=1000
			  // and x=250, left is -0.5; with outputHeight=800 and y=0, top is 1.
			  float left = image.x*1.0f/outputWidth;
			  left = left * 2.0f;
			  left = left -1f;
			  float top = image.y*1.0f/outputHeight;
			  top = top * 2.0f;
			  top = top - 1f;
			  top = top * -1.0f;
			  // Example: image.width=500 with outputWidth=1000 gives a width of 1.0 in clip units,
			  // so a sprite at x=250 spans -0.5 to 0.5; the quad hangs down from top by height.
			  float width = image.width*1.0f/outputWidth;
			  width = width * 2.0f;
		      float height = image.height*1.0f/outputHeight;
		      height = height * 2.0f;
			  // Vertex order bottom-left, bottom-right, top-left, top-right pairs with the texture
			  // coordinates above, so v=0 lands on the top edge of the quad.
			  float[] gLTriangleStripVertices= {
					    left              ,top - height,
					    left + width    ,top - height,
					    left                ,top,
					    left + width    ,top
			   };
			  FloatBuffer mSquareVertices = ByteBuffer.allocateDirect(4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			  mSquareVertices.put(gLTriangleStripVertices).position(0);
			  GLES20.glVertexAttribPointer(glAttribPosition, 2,
						GLES20.GL_FLOAT, false, 0, mSquareVertices);
			  GLES20.glEnableVertexAttribArray(glAttribPosition);
			  GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			  GLES20.glDisableVertexAttribArray(glAttribPosition);
			  
			  if (recycleBitmap && bitmap!=null && ! bitmap .isRecycled()){
				     bitmap.recycle();
			  }
		  }
		  GLES20.glDisableVertexAttribArray(glAttribTextureCoordinate);
		  GLES20.glDisable(GLES20.GL_BLEND);
		}
		
		// Unbinds on the active unit, which is unit 3 whenever a sprite was drawn in this call.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		
	}
}
