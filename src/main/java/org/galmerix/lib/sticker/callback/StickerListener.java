package org.galmerix.lib.sticker.callback;

import org.galmerix.lib.sticker.model.StickerData;

/**
 * What a sticker canvas reports: a sticker selected or touched, the delete button pressed, a tap
 * on no sticker, and a change of the stickers.
 */
public interface StickerListener {
    void onStickerSelected(StickerData sticker);

    void onStickerTouched(StickerData sticker);

    /**
     * Unlike selection and touch, a deletion passes no sticker.
     */
    void onStickerDeleted();

    void onStickerCleared();

    void onStickerChanged();
}
