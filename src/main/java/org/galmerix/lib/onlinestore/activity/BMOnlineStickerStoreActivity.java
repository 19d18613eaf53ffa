package org.galmerix.lib.onlinestore.activity;

/**
 * The online sticker store. Its screen is not part of this code; the sticker list reads its modes.
 */
public final class BMOnlineStickerStoreActivity {

    public static final class StoreMode {
        /**
         * Compared as a plain int; 0 is the only mode defined here.
         */
        public static final int ONLINE = 0;
    }
}
