package com.cynefen.slideshow.sticker;

import android.content.Context;
import android.util.AttributeSet;

import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;

/**
 * A sticker canvas that follows the play time of the video under it.
 */
public class GifStickerCanvasView extends BMStickerCanvasView {
    public int time;

    public GifStickerCanvasView(Context context) {
        super(context);
    }

    public GifStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invalidating makes the next draw show the stickers at the new time.
     */
    public void setTime(int time) {
        this.time = time;
        invalidate();
    }
}
