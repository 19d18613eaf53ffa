/*
 * Turns an image into an OpenGL texture and returns its name, with 0 meaning failure; both methods
 * need a current GL context. One decodes a drawable resource and hands the bitmap to OpenGlUtils.
 * The other decodes an asset and uploads it directly with fixed sampling settings.
 */
package org.cynefen.lib.filter.gpu.magicfinger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

public final class TextureLoader
{

    public TextureLoader()
    {
    }

    // Loads a drawable resource, unscaled, into a new GL texture; returns 0 on failure.
    public static int loadTexture(Context context, int resId)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the texture keeps the image's stored pixel size.
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        if(bitmap == null)
            return 0;
        return OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
    }

    // Loads an asset image into a new GL texture; returns 0 on failure.
    public static int loadTexture(Context context, String s)
    {
        int ai[] = new int[1];
        // The name is reserved before decoding, so a failed decode below must delete it.
        GLES20.glGenTextures(1, ai, 0);
        if(ai[0] == 0)
            return 0;
        Bitmap bitmap = null;
        InputStream inputstream = null;
        try
        {
            inputstream = context.getResources().getAssets().open(s, 2);
            bitmap = BitmapFactory.decodeStream(inputstream);
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(inputstream != null)
                try
                {
                    inputstream.close();
                }
                catch(IOException ioexception5)
                {
                    ioexception5.printStackTrace();
                }
        }
        if(bitmap != null && !bitmap.isRecycled())
        {
            GLES20.glBindTexture(3553, ai[0]);
            // Linear filtering for minification and magnification, and clamping to edge on both
            // axes, so edges are not wrapped.
            GLES20.glTexParameteri(3553, 10241, 9729);
            GLES20.glTexParameteri(3553, 10240, 9729);
            GLES20.glTexParameteri(3553, 10242, 33071);
            GLES20.glTexParameteri(3553, 10243, 33071);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
            // texImage2D copies the pixels into GL, so the bitmap can be recycled at once;
            // unbinding then leaves no texture bound.
            bitmap.recycle();
            GLES20.glBindTexture(3553, 0);
            return ai[0];
        }
        // Decoding failed, so the reserved name is released before returning 0.
        GLES20.glDeleteTextures(1, ai, 0);
        return 0;
    }
}
