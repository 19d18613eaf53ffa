package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The text fills: entry 0 is plain white, then one texture per image in the assets folder
 * "text/texture" (its swatch in "text/texture/icons" under the same name).
 */
public final class TextureManager {
    public static TextureManager instance;
    private final List<DrawableSpec> textures = new ArrayList<DrawableSpec>();

    public TextureManager(Context context) {
        textures.add(new DrawableSpec(context, null, null));
        try {
            for (String file : context.getAssets().list("text/texture")) {
                if (file.contains(".")) {
                    textures.add(new DrawableSpec(context, "text/texture/icons/" + file, "text/texture/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return textures.size();
    }

    public DrawableSpec getRes(int index) {
        return textures.get(index);
    }
}
