/*
 * Fills the source with twenty emoji stickers in display order. The sticker at index i is named
 * "emoji_" plus i in four digits, its icon is emoji/icons/icon_(i+1).png and its full image is
 * emoji/(i+1).png. Index 9, for example, gives emoji_0009, icon_10.png and 10.png. This kind fills
 * the second picker page.
 */
package org.galmerix.lib.sticker.model.source;

public final class EmojiStickerSource extends StickerSource {
	@Override
	public final void loadStickers() {
		// Each name is the value the picker screen returns as stickerResName, with type code "1"
		// for this kind.
		this.stickers.add(this.createSticker("emoji_0000", "emoji/icons/icon_1.png", "emoji/1.png")); 
		this.stickers.add(this.createSticker("emoji_0001", "emoji/icons/icon_2.png", "emoji/2.png")); 
		this.stickers.add(this.createSticker("emoji_0002", "emoji/icons/icon_3.png", "emoji/3.png")); 
		this.stickers.add(this.createSticker("emoji_0003", "emoji/icons/icon_4.png", "emoji/4.png")); 
		this.stickers.add(this.createSticker("emoji_0004", "emoji/icons/icon_5.png", "emoji/5.png")); 
		this.stickers.add(this.createSticker("emoji_0005", "emoji/icons/icon_6.png", "emoji/6.png")); 
		this.stickers.add(this.createSticker("emoji_0006", "emoji/icons/icon_7.png", "emoji/7.png")); 
		this.stickers.add(this.createSticker("emoji_0007", "emoji/icons/icon_8.png", "emoji/8.png")); 
		this.stickers.add(this.createSticker("emoji_0008", "emoji/icons/icon_9.png", "emoji/9.png")); 
		this.stickers.add(this.createSticker("emoji_0009", "emoji/icons/icon_10.png", "emoji/10.png")); 
		this.stickers.add(this.createSticker("emoji_0010", "emoji/icons/icon_11.png", "emoji/11.png")); 
		this.stickers.add(this.createSticker("emoji_0011", "emoji/icons/icon_12.png", "emoji/12.png")); 
		this.stickers.add(this.createSticker("emoji_0012", "emoji/icons/icon_13.png", "emoji/13.png")); 
		this.stickers.add(this.createSticker("emoji_0013", "emoji/icons/icon_14.png", "emoji/14.png")); 
		this.stickers.add(this.createSticker("emoji_0014", "emoji/icons/icon_15.png", "emoji/15.png")); 
		this.stickers.add(this.createSticker("emoji_0015", "emoji/icons/icon_16.png", "emoji/16.png")); 
		this.stickers.add(this.createSticker("emoji_0016", "emoji/icons/icon_17.png", "emoji/17.png")); 
		this.stickers.add(this.createSticker("emoji_0017", "emoji/icons/icon_18.png", "emoji/18.png")); 
		this.stickers.add(this.createSticker("emoji_0018", "emoji/icons/icon_19.png", "emoji/19.png")); 
		this.stickers.add(this.createSticker("emoji_0019", "emoji/icons/icon_20.png", "emoji/20.png")); 
		}

}
