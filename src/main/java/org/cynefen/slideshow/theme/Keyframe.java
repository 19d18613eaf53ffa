package org.cynefen.slideshow.theme;

import java.util.List;

/**
 * One step of a theme animation: a filter value going from startValue to endValue over duration
 * ms, or a zoom from startScale to endScale with the offset moving from (startX, startY) to
 * (endX, endY); overlays are the layers shown during this step.
 */
public final class Keyframe {
    public float startValue;
    public float endValue;
    public int duration;
    /**
     * Scales default to 1, no zoom, so a filter-only keyframe leaves the slide size unchanged.
     */
    public float startScale = 1.0f, endScale = 1.0f;
    public float startX, startY, endX, endY;
    public List<FilterOverlay> overlays;

    public Keyframe() {
    }

    /**
     * For zoom steps. startValue, endValue and duration stay 0.
     */
    public Keyframe(float startScale, float endScale, float startX, float startY, float endX, float endY) {
        this.startScale = startScale;
        this.endScale = endScale;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }
}
