package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.util.List;

/**
 * The text fills: entry 0 is plain white, then one texture per image in the assets folder
 * "text/texture" (its swatch in "text/texture/icons" under the same name).
 */
public final class TextureManager {
    /**
     * The constructor is public, so each new TextureManager lists the assets again.
     */
    public static TextureManager instance;
    private final List<DrawableSpec> textures;

    public TextureManager(Context context) {
        // Entry 0 has no image and stands for plain white.
        textures = DrawableSpec.listAssets(context, "text/texture");
    }

    public int getCount() {
        return textures.size();
    }

    public DrawableSpec getRes(int index) {
        // An index outside 0..getCount()-1 throws.
        return textures.get(index);
    }
}
