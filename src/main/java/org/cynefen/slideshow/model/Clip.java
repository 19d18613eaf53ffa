/*
 * Mutable settings for one clip, with defaults of normal speed, sound on, no rotation, full scale
 * and rates spanning 0 to 1.
 */
package org.cynefen.slideshow.model;

import org.galmerix.lib.sticker.model.StickerData;

public final class Clip {
    public boolean mute = false;
    public int speed = 1;
    public int clipId = 0;
    public int startOffset = 0;
    public int trimStart = 0;
    public float angle = 0f;
    public float scale = 1f;
    public float startRate = 0f;
    public float endRate = 1f;
    public StickerData sticker;
}
