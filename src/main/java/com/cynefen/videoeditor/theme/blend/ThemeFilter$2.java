/*
 * Runnable that adds textures to a ThemeFilter without releasing the existing ones: textureIds is
 * grown, and each image's bitmap is uploaded into the new slots.
 */
package com.cynefen.videoeditor.theme.blend;

import java.util.List;

import org.galmerix.lib.filter.gpu.util.OpenGlUtils;

/**
 * Uploads the given images as textures appended after the existing ones.
 */
final class ThemeFilter$2 implements Runnable {

    final List images;
    final boolean recycleBitmaps;
    final ThemeFilter filter;

    ThemeFilter$2(ThemeFilter filter1, List list) {
        super();
        filter = filter1;
        images = list;
        recycleBitmaps = false;
    }

    public void run() {
        if (images != null && images.size() > 0) {
            // textureIds must already be non-null. With 3 existing ids and 2 images, the new array
            // has 5 slots: 0 to 2 keep the old ids and the images fill 3 and 4.
            int length = filter.textureIds.length;
            int ai[] = new int[filter.textureIds.length + images.size()];
            for (int i = 0; i < filter.textureIds.length; i++)
                ai[i] = filter.textureIds[i];
            filter.textureIds = ai;
            for (int j = 0; j < images.size(); j++) {
                ThemeImage themeImage = (ThemeImage) images.get(j);
                filter.textureIds[length + j] = -1;
                if (themeImage.bitmap != null && !themeImage.bitmap.isRecycled()) {
                    filter.textureIds[length + j] = OpenGlUtils.loadTexture(themeImage.bitmap, -1, recycleBitmaps);
                    themeImage.textureId = filter.textureIds[length + j];
                }
                // Bitmaps are only dereferenced here, not recycled; a slot stays -1 when its
                // bitmap was null or recycled.
                themeImage.bitmap = null;
            }
        }
    }


}
