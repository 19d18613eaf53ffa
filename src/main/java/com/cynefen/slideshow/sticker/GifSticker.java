package com.cynefen.slideshow.sticker;

import org.galmerix.lib.sticker.model.StickerData;

/**
 * A sticker showing an animated GIF file; frameDuration is the time of one frame in ms.
 */
public class GifSticker extends StickerData {
    public String gifPath;
    public int frameDuration;

    /**
     * The id goes to StickerData; gifPath and frameDuration start unset.
     */
    public GifSticker(int id) {
        super(id);
    }
}
