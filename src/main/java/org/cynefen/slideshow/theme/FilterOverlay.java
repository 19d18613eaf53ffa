package org.cynefen.slideshow.theme;

/**
 * A layer a theme filter blends over the slide: type 0 is the image at imagePath, other types a
 * plain color; strength and opacity weigh it.
 */
public final class FilterOverlay {
    public int type;
    public String imagePath;
    public String resName;
    public int blendMode;
    public int color;
    /**
     * Both default to 1, full weight, until a theme sets them.
     */
    public float strength = 1.0f;
    public float opacity = 1.0f;
}
