/*
 * Runnable that replaces all textures of a ThemeFilter: it releases the current ones, then uploads
 * each image's bitmap and records the new id both in textureIds and on the image.
 */
package com.cynefen.videoeditor.theme.blend;

import java.util.List;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * Releases the current textures and uploads the given images as new textures.
 */
final class ThemeFilter$1 implements Runnable {

    final List images;
    final boolean recycleBitmaps;
    final ThemeFilter filter;

    final public void run() {
        this.filter.releaseTextures();
        // A null or empty list still releases the textures but leaves textureIds unchanged.
        if (this.images != null && this.images.size() > 0) {
            this.filter.textureIds = new int[this.images.size()];
            for (int i = 0; i < this.images.size(); i++) {
                ThemeImage image = (ThemeImage) this.images.get(i);
                // A slot stays -1 when its bitmap is missing or already recycled.
                this.filter.textureIds[i] = -1;
                if (image.bitmap != null && !image.bitmap.isRecycled()) {
                    this.filter.textureIds[i] = OpenGlUtils.loadTexture(image.bitmap, -1, recycleBitmaps);
                    image.textureId = this.filter.textureIds[i];
                    if (recycleBitmaps)
                        image.bitmap.recycle();
                }
                // The bitmap reference is dropped for every image, uploaded or not, so a second
                // run on the same images uploads nothing.
                image.bitmap = null;
            }
        }
    }

    ThemeFilter$1(ThemeFilter filter1, List list) {
        super();
        filter = filter1;
        images = list;
        recycleBitmaps = false;
    }
}
