/*
 * Fixed list of theme thumbnails built in the constructor and read by size and index; it holds one
 * entry.
 */
package com.cynefen.videoeditor.theme.view;

import java.util.ArrayList;
import java.util.List;

public final class ThemeCatalog {

    private List<ThemeThumbnail> items = new ArrayList<ThemeThumbnail>();

    public ThemeCatalog() {
        ThemeThumbnail thumbnail2 = new ThemeThumbnail();
        thumbnail2.title = "Transparency";
        thumbnail2.assetPath = "VITheme/Transparency";
        thumbnail2.path = "VITheme/Transparency/Transparen.png";
        // sourceType 0 makes ThemeThumbnail.loadBitmap read path from the assets.
        thumbnail2.sourceType = 0;
        items.add(thumbnail2);
    }

    public final int size() {
        return this.items.size();
    }

    public final ThemeThumbnail get(int index) {
        return items.get(index);
    }
}
