/*
 * Fills the source with twenty cute stickers in display order. The sticker at index i is named
 * "cute_" plus i in four digits, its icon is cute/icons/icon_(i+1).png and its full image is
 * cute/(i+1).png. Index 4, for example, gives cute_0004, icon_5.png and 5.png.
 */
package org.galmerix.lib.sticker.model.source;

public final class CuteStickerSource extends StickerSource {
	@Override
	public final void loadStickers() {
		// Each name is the value the picker screen returns as stickerResName, with type code "3"
		// for this kind.
		this.stickers.add(this.createSticker("cute_0000", "cute/icons/icon_1.png", "cute/1.png")); 
		this.stickers.add(this.createSticker("cute_0001", "cute/icons/icon_2.png", "cute/2.png")); 
		this.stickers.add(this.createSticker("cute_0002", "cute/icons/icon_3.png", "cute/3.png")); 
		this.stickers.add(this.createSticker("cute_0003", "cute/icons/icon_4.png", "cute/4.png")); 
		this.stickers.add(this.createSticker("cute_0004", "cute/icons/icon_5.png", "cute/5.png")); 
		this.stickers.add(this.createSticker("cute_0005", "cute/icons/icon_6.png", "cute/6.png")); 
		this.stickers.add(this.createSticker("cute_0006", "cute/icons/icon_7.png", "cute/7.png")); 
		this.stickers.add(this.createSticker("cute_0007", "cute/icons/icon_8.png", "cute/8.png")); 
		this.stickers.add(this.createSticker("cute_0008", "cute/icons/icon_9.png", "cute/9.png")); 
		this.stickers.add(this.createSticker("cute_0009", "cute/icons/icon_10.png", "cute/10.png")); 
		this.stickers.add(this.createSticker("cute_0010", "cute/icons/icon_11.png", "cute/11.png")); 
		this.stickers.add(this.createSticker("cute_0011", "cute/icons/icon_12.png", "cute/12.png")); 
		this.stickers.add(this.createSticker("cute_0012", "cute/icons/icon_13.png", "cute/13.png")); 
		this.stickers.add(this.createSticker("cute_0013", "cute/icons/icon_14.png", "cute/14.png")); 
		this.stickers.add(this.createSticker("cute_0014", "cute/icons/icon_15.png", "cute/15.png")); 
		this.stickers.add(this.createSticker("cute_0015", "cute/icons/icon_16.png", "cute/16.png")); 
		this.stickers.add(this.createSticker("cute_0016", "cute/icons/icon_17.png", "cute/17.png")); 
		this.stickers.add(this.createSticker("cute_0017", "cute/icons/icon_18.png", "cute/18.png")); 
		this.stickers.add(this.createSticker("cute_0018", "cute/icons/icon_19.png", "cute/19.png")); 
		this.stickers.add(this.createSticker("cute_0019", "cute/icons/icon_20.png", "cute/20.png")); 
	}
}
