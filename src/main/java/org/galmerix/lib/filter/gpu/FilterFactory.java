/*
 * Builds GPU filters from assets, raw curve data or a single colour, and returns a plain
 * GPUImageFilter as a fallback when building fails. Most loaders create the requested class
 * through its no-argument constructor and then give it a decoded bitmap, a parsed lookup table or
 * a strength table. loadCurveFilter parses a byte file into three or four tone curves. Errors are
 * printed and swallowed rather than thrown.
 */
package org.galmerix.lib.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.lookup.LookupTableFilter;
import org.galmerix.lib.filter.gpu.strength.StrengthFilter;
import org.galmerix.lib.filter.gpu.radial.RadialBlurFilter;
import org.galmerix.lib.filter.gpu.radial.RadialBlurSecondFilter;

/** 
 * A helper to convert a image to a GPUImageFilter
 *
 */
public final class FilterFactory {

	/** 
	 * Create a GPUImageFilter with a image(asset) and a BitmapFilter class.
	 * @param assetName the name of a image under assets directory that need be preloaded by this filter
	 * @param cls the filter class for this image
	 * @return the filter, or a plain GPUImageFilter if it could not be created
	 */
	public static GPUImageFilter loadFilter(Context context, String assetName, Class<? extends BitmapFilter> cls) {
		// The fallback filter is made first so that any failure can return it: a class that cannot
		// be instantiated, a missing asset or bytes that cannot be decoded.
		GPUImageFilter noop = new GPUImageFilter();
		try {
			BitmapFilter filter = cls.newInstance();
			InputStream is = context.getResources().getAssets().open(assetName);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// decodeStream gives null for bytes that are not an image, so the caller gets the
			// plain filter and never a BitmapFilter without a bitmap.
			if (bitmap == null) {
				return noop;
			}
			filter.setBitmap(bitmap);
			return filter;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return noop;
	}
	
	
	/**
	 * If the asset cannot be read, the method still goes on with a null bitmap. Only the two
	 * radial blur classes are built from the point and level; any other class yields a plain
	 * filter, and an exception while building one returns null instead of a fallback.
	 */
	public static GPUImageFilter loadFilterWithPoint(Context context, String assetName, PointF point, float level, Class<? extends BitmapFilter> cls) {
		Bitmap bitmap = null;
		try {
			InputStream is = context.getResources().getAssets().open(assetName);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (cls == RadialBlurFilter.class) {
				RadialBlurFilter filter = new RadialBlurFilter(point, level);
				filter.setBitmap(bitmap);
				return filter;
			} else if (cls == RadialBlurSecondFilter.class) {
				RadialBlurSecondFilter filter = new RadialBlurSecondFilter(point, level);
				filter.setBitmap(bitmap);
				return filter;
			}
			return new GPUImageFilter();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * newInstance needs an accessible no-argument constructor; without one the plain filter is
     * returned.
     */
    public static GPUImageFilter createFilter(Class<? extends BitmapFilter> cls) {
        GPUImageFilter noop = new GPUImageFilter();
        try {
            BitmapFilter filter = cls.newInstance();
            return filter;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noop;
    }	
	
	/** Load a(image) asset and create a filter with filter class cls */
	public static GPUImageFilter loadFilterFromAsset(Context context, Class<? extends BitmapFilter> cls, String path) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			BitmapFilter filter = cls.newInstance();
			InputStream is = context.getResources().getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			if (bitmap == null) {
				return noop;
			}
			filter.setBitmap(bitmap);
			return filter;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return noop;
	}
	
	/** Load a LookupTableFilter with a given lookup table asset path */
	public static GPUImageFilter loadLookupTableFilter(Context context, String path) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			LookupTableFilter filter = new LookupTableFilter();
			// Only IOException is caught here, from either opening the asset or loadCurve, so
			// other runtime exceptions reach the caller.
			filter.loadCurve(context.getResources().getAssets().open(path));
			return filter;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return noop;
	}
	
	/** Load a LookupTableFilter from curve values stored in a binary asset */
	public static GPUImageFilter loadCurveFilter(Context context, String path) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			LookupTableFilter filter = new LookupTableFilter();
			InputStream in = context.getResources().getAssets().open(path);
			// Each array holds 256 entries, one output value for each input level 0 to 255.
			int[] fourthValues = new int[256];
			int[] firstValues = new int[256];
			int[] secondValues = new int[256];
			int[] thirdValues = new int[256];
			try {
				int index = 0;
				// The byte count is taken from the raw stream before it is wrapped, and it decides
				// below whether a fourth block is read.
				int available = in.available();
				DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(in));
				do {
					// readByte is signed, so bytes 0x80 to 0xFF arrive as -128 to -1. A value that
					// is not positive gets 256 added when the entry before it is positive. For
					// example, 127 followed by byte 0x80 reads as -128 and becomes 128. The next
					// byte, 0x81, reads as -127 and becomes 129, because 128 is now positive.
					// Index 0 is never adjusted.
					firstValues[index] = (int)dataInputStream.readByte();
					if (!(firstValues[index] > 0) && index > 0 && firstValues[index - 1] > 0) {
						firstValues[index] = firstValues[index] + 256;
					}
					index = index + 1;
				} while (index < 256);
				index = 0;
				do {
					secondValues[index] = (int)dataInputStream.readByte();
					if (!(secondValues[index] > 0) && index > 0 && secondValues[index - 1] > 0) {
						secondValues[index] = secondValues[index] + 256;
					}
					index = index + 1;
				} while (index < 256);
				index = 0;
				do {
					thirdValues[index] = (int)dataInputStream.readByte();
					if (!(thirdValues[index] > 0) && index > 0 && thirdValues[index - 1] > 0) {
						thirdValues[index] = thirdValues[index] + 256;
					}
					index = index + 1;
				} while (index < 256);
				index = 0;
				// a fourth block of 256 values is only read from files larger than 768 bytes
				if (available > 768) {
					do {
						fourthValues[index] = (int)dataInputStream.readByte();
						if (!(fourthValues[index] > 0) && index > 0 && fourthValues[index - 1] > 0) {
							fourthValues[index] = fourthValues[index] + 256;
						}
						index = index + 1;
					} while (index < 256);
					// With four blocks, the first block is the combined RGB curve and the next
					// three are the red, green and blue curves.
					filter.rgbCurve = LookupTableFilter.toCurve(firstValues);
					filter.redCurve = LookupTableFilter.toCurve(secondValues);
					filter.greenCurve = LookupTableFilter.toCurve(thirdValues);
					filter.blueCurve = LookupTableFilter.toCurve(fourthValues);
				}else{
					// With three blocks, the combined curve comes from the filter's default
					// control points, and the blocks map in order to red, green and blue.
					filter.rgbCurve = filter.createCurve(filter.defaultControlPoints);
					filter.redCurve = LookupTableFilter.toCurve(firstValues);
					filter.greenCurve = LookupTableFilter.toCurve(secondValues);
					filter.blueCurve = LookupTableFilter.toCurve(thirdValues);
				}
			} catch (Exception e) {
				
			}
			// A read failure such as running out of bytes is swallowed above, so the filter is
			// still returned with only the curves assigned before the failure.
			filter.format = "dat";
			return filter;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return noop;
	}
	
	
	
	/** Create a filter of class 'cls' whose bitmap is a single pixel of value 'color' */
	public static GPUImageFilter createColorFilter(int color, Class<? extends BitmapFilter> cls) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			BitmapFilter filter = cls.newInstance();
			int[] pixelIntArray = {color};
			// The colour becomes a 1x1 ARGB_4444 bitmap, which keeps only 4 bits per channel, so
			// close shades become the same pixel.
			Bitmap bitmap = Bitmap.createBitmap(pixelIntArray, 1, 1, Bitmap.Config.ARGB_4444);
			filter.setBitmap(bitmap);
			return filter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return noop;
	}
	
	
	/**
	 * This works like loadLookupTableFilter but instantiates the given subclass, and it catches
	 * every Exception, so instantiation errors also return the plain filter.
	 */
	public static GPUImageFilter loadLookupTableFilterWithClass(Context context, String path, Class<? extends LookupTableFilter> cls) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			LookupTableFilter filter = cls.newInstance();
			filter.loadCurve(context.getResources().getAssets().open(path));
			return filter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return noop;
	}
	
	/** Load a StrengthFilter with a given lookup table asset path */
	public static GPUImageFilter loadStrengthFilter(Context context, String path) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			StrengthFilter filter = new StrengthFilter();
			filter.loadTable(context.getResources().getAssets().open(path));
			// The strength starts at 0.5 once the table has loaded.
			filter.setStrength(0.5f);
			return filter;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return noop;
	}
	
	
	
	/**
	 * This is the reflective form of loadStrengthFilter. Any Exception, including one from
	 * instantiation, returns the plain filter.
	 */
	public static GPUImageFilter loadStrengthFilterWithClass(Context context, String path, Class<? extends StrengthFilter> cls) {
		GPUImageFilter noop = new GPUImageFilter();
		try {
			StrengthFilter filter = cls.newInstance();
			filter.loadTable(context.getResources().getAssets().open(path));
			filter.setStrength(0.5f);
			return filter;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return noop;
	}
}
