/*
 * Gson target for the bundled GIF asset list and its version.
 */
package com.cynefen.slideshow.gif;

import java.util.List;

public class GifConfig {
    List<GifConfigItem> items;
    int version;

    public static final class GifConfigItem {
        int id;
        String dataPath;
        String title;
    }
}
