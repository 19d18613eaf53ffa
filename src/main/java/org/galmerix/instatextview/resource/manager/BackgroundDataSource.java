package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.util.List;

/**
 * The text backgrounds: entry 0 clears the background, then one entry per image in the assets
 * folder "text/background" (its icon in "text/background/icons" under the same name).
 */
public final class BackgroundDataSource {
    /**
     * Built from the first caller's context and kept for the life of the process.
     */
    private static BackgroundDataSource instance;
    private final List<DrawableSpec> specs;

    private BackgroundDataSource(Context context) {
        specs = DrawableSpec.listAssets(context, "text/background");
    }

    public static BackgroundDataSource getInstance(Context context) {
        if (instance == null) {
            // The application context, so the static instance holds no activity.
            instance = new BackgroundDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return specs.size();
    }

    public DrawableSpec getRes(int index) {
        // Index 0 is the entry that clears the background; an index outside 0..getCount()-1
        // throws.
        return specs.get(index);
    }
}
