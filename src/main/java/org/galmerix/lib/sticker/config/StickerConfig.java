/*
 * Holds a Context for the sticker adapters and defines the sticker kind codes EMOJI 1, HEART 2 and
 * CUTE 3.
 */
package org.galmerix.lib.sticker.config;

import android.content.Context;

public final class StickerConfig {
	
	public Context context;

	public static final class StickerType {
		public static final int EMOJI = 1, HEART = 2, CUTE = 3;
		private static final int[] VALUES = { EMOJI, HEART, CUTE };

		protected StickerType() {
		}
	}

	public StickerConfig(Context context) {
		this.context = context;
	}

}
