package org.galmerix.lib.sticker.model;

import android.graphics.Bitmap;

/**
 * Plain holder of a bitmap, its path, index and padding.
 */
public final class StickerItem {
	public Bitmap bitmap;
	public String path;
	public int index;
	public int paddingLeft = 0, 
			paddingTop = 0, 
			paddingRight = 0, 
			paddingBottom = 0;

}
