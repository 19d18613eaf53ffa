package org.galmerix.lib.filter.blur;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

/**
 * The Class BlurFilter.
 */
public final class BlurFilter {

	/**
	 * Apply blur.
	 * 
	 * @param bitmap
	 *            the source bitmap
	 * @return the processed bitmap
	 */
	public static Bitmap applyBlur(Bitmap bitmap) {
		// Blurs the given bitmap in place and returns the same object, so the bitmap must be
		// mutable.
		if (null == bitmap) {
			return null;
		}
		final int sw = bitmap.getWidth();
		final int sh = bitmap.getHeight();
		// Uses one int per pixel, so the size is width times height; very large images can exhaust
		// memory.
		final int[] pixels = new int[sw * sh];
		bitmap.getPixels(pixels, 0, sw, 0, 0, sw, sh);
		// Blur radius 16 is fixed.
		GPUImageNativeLibrary.blur(pixels, sw, sh, 16);
		bitmap.setPixels(pixels, 0, sw, 0, 0, sw, sh);
		return bitmap;
	}
}
