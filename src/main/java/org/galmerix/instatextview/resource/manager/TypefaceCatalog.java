/*
 * Lists the fonts the text tool can pick from, read from the assets each time one is constructed.
 * Index 0 is the default entry, whose path is null.
 */
package org.galmerix.instatextview.resource.manager;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.instatextview.online.OnlineFont;

/**
 * The text tool's fonts: the system default, then each font file in the assets folder "fonts".
 */
public class TypefaceCatalog {
    public Context context;
    public final List<OnlineFont> fonts = new ArrayList<OnlineFont>();

    public TypefaceCatalog(Context context) {
        this.context = context;
        fonts.add(new OnlineFont("Default", null));
        try {
            // Each file name serves as both the font's name and, under fonts/, its asset path. An
            // IOException leaves only the default entry.
            for (String file : context.getAssets().list("fonts")) {
                fonts.add(new OnlineFont(file, "fonts/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return fonts.size();
    }

    public OnlineFont getItem(int index) {
        return fonts.get(index);
    }
}
