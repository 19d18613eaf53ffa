/*
 * Wraps a sticker canvas in a frame, so callers can show or hide the text stickers through this
 * view without reaching the canvas.
 */
package org.galmerix.instatextview.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import org.galmerix.lib.sticker.drawonview.BMStickerCanvasView;

/** Shows the text stickers over the picture on a sticker canvas (its surface). */
public class BMShowTextStickerView extends FrameLayout {
    private final BMStickerCanvasView surfaceView;

    public BMShowTextStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The canvas is initialized before it is added, and it fills the whole frame.
        surfaceView = new BMStickerCanvasView(context);
        surfaceView.init();
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSurfaceVisibility(int visibility) {
        surfaceView.setVisibility(visibility);
    }
}
