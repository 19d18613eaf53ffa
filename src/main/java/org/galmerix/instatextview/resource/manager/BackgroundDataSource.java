package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The text backgrounds: entry 0 clears the background, then one entry per image in the assets
 * folder "text/background" (its icon in "text/background/icons" under the same name).
 */
public final class BackgroundDataSource {
    private static BackgroundDataSource instance;
    private final List<DrawableSpec> specs = new ArrayList<DrawableSpec>();

    private BackgroundDataSource(Context context) {
        specs.add(new DrawableSpec(context, null, null));
        try {
            for (String file : context.getAssets().list("text/background")) {
                if (file.contains(".")) {
                    specs.add(new DrawableSpec(context, "text/background/icons/" + file, "text/background/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static BackgroundDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundDataSource(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return specs.size();
    }

    public DrawableSpec getRes(int index) {
        return specs.get(index);
    }
}
