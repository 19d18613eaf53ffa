package org.galmerix.lib.filter.gpu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Loads theme images from their unpacked files into textures; call it on the GL thread. */
public final class TextureLoader {

    private TextureLoader() {
    }

    /**
     * Decodes the image file at path into a new texture and returns its id, or -1 when the file
     * can't be decoded. type and mode are the caller's labels for the image.
     */
    public static int loadAssetTexture(String path, String type, int mode) {
        // type and mode are not read here; the image is decoded at full size.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return OpenGlUtils.NO_TEXTURE;
        }
        // The bitmap is recycled once it is uploaded.
        return OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
    }
}
