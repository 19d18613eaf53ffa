/*
 * Draws one frame of a frame-by-frame image animation as a textured quad for the particle
 * renderer. The constructor compiles a pass-through shader and queues two uniform uploads.
 * renderFrame drains that queue, picks a frame from elapsed time, fetches its bitmap through the
 * shared MagicResCache and uploads it as a texture. bindAttributes, draw and disableAttributes
 * then submit and release the quad. Every GL call needs a current context on the calling thread,
 * and useProgram must succeed before renderFrame because glUniform writes go to the program in
 * use.
 */
package org.cynefen.lib.filter.gpu.magicfinger.magic;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.util.OpenGlUtils;
import org.cynefen.lib.filter.gpu.magicfinger.particle.ParticleDrawable;

public final class MagicFilter implements ParticleDrawable
{

    /**
     * Set by emit; no code in this class reads them.
     */
    public float touchX;
    public float touchY;
    /**
     * Despite the name, these four (x, y) pairs feed the position attribute in bindAttributes, and
     * their count sets the vertex count in draw.
     */
    public float textureCoordinates[];
    public MagicRes magicRes;
    int program;
    float mixturePercent;
    protected float transformMatrix[];
    protected int positionLocation;
    protected int inputTextureLocation;
    protected int textureCoordLocation;
    protected int mixturePercentLocation;
    protected int transformMatrixLocation;
    private final boolean reversed = false;
    /**
     * -1 means no texture has been uploaded yet; renderFrame deletes the previous texture before
     * replacing it.
     */
    private int bitmapTexture;
    /**
     * Pending GL work, run once at the start of the next renderFrame under a lock on this list.
     */
    private final LinkedList<Runnable> runOnDraw;
    private Context context;

    public MagicFilter(Context context1, MagicRes magicres)
    {
        textureCoordinates = (new float[] {
            0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F
        });
        bitmapTexture = -1;
        runOnDraw = new LinkedList<Runnable>();
        mixturePercent = 1.0F;
        transformMatrix = new float[16];
        // Fills the 16-element matrix that the second queued task uploads.
        GPUImageFilter.getTransform(transformMatrix);
        String s1 = "attribute vec4 position1;\nattribute vec4 inputTextureCoordinate1;\n \nuniform mat4 transformMatrix1;\n\nvarying vec2 textureCoordinate1;\n \nvoid main()\n{\n    gl_Position = transformMatrix1 * vec4(position1.xyz, 1.0);\n    textureCoordinate1 = inputTextureCoordinate1.xy;\n}";
        String s = "varying highp vec2 textureCoordinate1;\n \nuniform sampler2D inputImageTexture1;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture1, textureCoordinate1);\n}";
        // The fragment shader writes the sampled texel unchanged, so the output is the current
        // animation frame as stored.
        program = OpenGlUtils.loadProgram(s1, s);
        positionLocation = GLES20.glGetAttribLocation(program, "position1");
        inputTextureLocation = GLES20.glGetUniformLocation(program, "inputImageTexture1");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "inputTextureCoordinate1");
        mixturePercentLocation = GLES20.glGetUniformLocation(program, "mixturePercent");
        transformMatrixLocation = GLES20.glGetUniformLocation(program, "transformMatrix1");
        // Uniforms can only be set while the program is in use, so these uploads wait for
        // renderFrame instead of running here.
        runOnDraw.add(new Runnable() {

            @Override
            public final void run()
            {
                GLES20.glUniform1f(mixturePercentLocation, mixturePercent);
            }

        });
        // The task holds the array itself, so any change to transformMatrix made before the first
        // renderFrame is what gets uploaded.
        final float matrix[] = transformMatrix;
        runOnDraw.add(new Runnable() {

            @Override
            public final void run()
            {
                GLES20.glUniformMatrix4fv(transformMatrixLocation, 1, false, matrix, 0);
            }

        });
        // A null resource falls back to the first one the cache loaded, or to a fresh default.
        if(magicres != null)
            magicRes = magicres;
        else
            magicRes = MagicRes.getDefault(context1);
        context = context1;
    }

    @Override
    public final void emit(float f, float f1, float f2, float f3, float f4)
    {
        // Only the first two arguments, the touch point, are kept.
        touchX = f;
        touchY = f1;
    }

    @Override
    public final boolean useProgram()
    {
        if(program == -1)
            return false;
        GLES20.glUseProgram(program);
        return true;
    }

	public final void renderFrame(float f, float f1) {
	    // Runs the queued tasks in insertion order and removes each one, so these uniforms are set
	    // on the first frame only.
	    synchronized(runOnDraw) {
	        do {
	            if(runOnDraw.isEmpty())
	                break;
	            runOnDraw.removeFirst().run();
	        } while(true);
	    }
	    MagicRes magicres = magicRes;
	    Context context = this.context;
	    // Frame index derived from elapsed time and the resource's frame rate
	    float f2 = 1000F / (float)magicres.fps;
	    // Elapsed time divided by frame length gives the frame index: at 30 fps a frame lasts
	    // about 33.3, so 100 elapsed gives index 3.
	    int i = (int)((f1 - f) / f2);
	    // Guards the modulo below against division by zero; it changes the shared resource object
	    // itself.
	    if(magicres.frameCount == 0)
	        magicres.frameCount = 1;
	    Bitmap bitmap;
	    if(i >= 0)
	    {
	        // Play mode 1 loops, so with 10 frames index 23 becomes 3. Other modes keep counting,
	        // so the path can name a frame past the last one.
	        if(magicres.playMode == 1)
	            i %= magicres.frameCount;
	        MagicResCache magicrescache = MagicResCache.getInstance(context);
	        // Cache key and path are directory + prefix + index + postfix; for example "magic/a/"
	        // + "f" + 3 + ".png" gives "magic/a/f3.png".
	        String s = (new StringBuilder()).append(magicres.directory).append(magicres.imagePrefix).append(i).append(magicres.imagePostfix).toString();
	        boolean flag;
	        Bitmap bitmap1;
	        boolean flag1;
	        // fromAssets 0 selects the loader overload that takes the app's Resources; any other
	        // value uses the path-only overload.
	        if(magicres.fromAssets == 0)
	            flag = true;
	        else
	            flag = false;
	        bitmap1 = magicrescache.bitmapCache.get(s);
	        bitmap = bitmap1;
	        if(bitmap1 == null)
	        {
	            if(flag)
	                bitmap1 = AssetBitmapLoader.loadBitmap(magicrescache.appContext.getResources(), s);
	            else
	                bitmap1 = AssetBitmapLoader.loadBitmap(s);
	            bitmap = bitmap1;
	            if(bitmap1 != null)
	            {
	                flag1 = bitmap1.isRecycled();
	                bitmap = bitmap1;
	                // Only a usable bitmap is cached; a recycled one is passed on and then skipped
	                // by the check below.
	                if(!flag1)
	                {
	                    magicrescache.bitmapCache.put(s, bitmap1);
	                    bitmap = bitmap1;
	                }
	            }
	        }
	    } else
	    {
	        // A start time later than the current time gives a blank 100×100 frame instead of a
	        // file lookup.
	        bitmap = Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
	    }
	    // A missing or recycled bitmap leaves the previous texture bound and in place.
	    if(bitmap != null && !bitmap.isRecycled())
	    {
	        // A fresh texture is uploaded every frame, so the old name is deleted first to avoid
	        // piling up textures.
	        if(bitmapTexture != -1)
	            GLES20.glDeleteTextures(1, new int[] {
	                bitmapTexture
	            }, 0);
	        bitmapTexture = OpenGlUtils.loadTexture(bitmap, -1, false);
	        // Binds the frame on texture unit 4 (GL_TEXTURE4) and points the sampler uniform at
	        // that same unit; the two must match.
	        GLES20.glActiveTexture(33988);
	        GLES20.glBindTexture(3553, bitmapTexture);
	        GLES20.glUniform1i(inputTextureLocation, 4);
	        // Blend factors ONE and ONE_MINUS_SRC_ALPHA: the frame's colour is added in full and
	        // the background is kept in proportion to the frame's transparency.
	        GLES20.glBlendFunc(1, 771);
	    }
	}

    @Override
    public final void bindAttributes()
    {
        // 32 bytes hold the 8 floats below in native order: texture coordinates (0,0), (1,0),
        // (0,1), (1,1) in triangle-strip order.
        FloatBuffer floatbuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        floatbuffer = floatbuffer.put(new float[] {
            0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F
        });
        ((Buffer) floatbuffer).position(0);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, 5126, false, 0, floatbuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);
        // Position data comes from textureCoordinates, two floats per vertex, and is placed by
        // transformMatrix1 in the vertex shader. New direct buffers are allocated on every call.
        FloatBuffer floatbuffer1 = ByteBuffer.allocateDirect(textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) floatbuffer1.put(textureCoordinates)).position(0);
        GLES20.glVertexAttribPointer(positionLocation, 2, 5126, false, 0, floatbuffer1);
        GLES20.glEnableVertexAttribArray(positionLocation);
    }

    /**
     * Frame timing comes from renderFrame's arguments, so this does nothing.
     */
    @Override
    public final void setTime(float f)
    {
    }

    @Override
    public final void disableAttributes()
    {
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    @Override
    public final void draw()
    {
        // Triangle strip (mode 5) over length / 2 vertices: the 8 floats give 4 vertices, two
        // triangles forming the quad.
        GLES20.glDrawArrays(5, 0, textureCoordinates.length / 2);
    }
}
