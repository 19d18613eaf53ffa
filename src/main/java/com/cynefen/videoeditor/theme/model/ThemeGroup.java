/*
 * Ordered set of layers with a playback speed defaulting to 1.0.
 */
package com.cynefen.videoeditor.theme.model;

import java.util.List;

public final class ThemeGroup {
    public int index = -1;
    public float speed = 1.0f;
    public List<ThemeLayer> layers;
}
