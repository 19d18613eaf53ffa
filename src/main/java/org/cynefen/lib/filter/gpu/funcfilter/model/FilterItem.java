package org.cynefen.lib.filter.gpu.funcfilter.model;

import android.content.Context;
import android.graphics.Bitmap;

import org.galmerix.instafilter.FilterProcessor;
import org.galmerix.lib.filter.gpu.GPUFilterRunner;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.BitmapCallback;

/**
 * Holds all the configuration of an item from the filter menu
 */
public final class FilterItem {

	/**
	 * The name of the item
	 */
	public String name;
	/**
	 * Path to the item's main resource
	 */
	public String mainPath;
	/**
	 * Path to the filter item's icon displayed in the menu
	 */
	public String iconPath;
	/**
	 * The GPUFilterType for the item
	 */
	public GPUFilterType type;
	/**
	 * The bitmap displayed in the menu for the item
	 */
	public Bitmap bitmap;
	
	/**
	 * the lowest value when this filter item is applied
	 */
	public Object minValue;
	
	/**
	 * the highest value when this filter item is applied
	 */
	public Object maxValue;

	/**
	 * Indicates the group type of the item
	 */
	public int groupType;

	/**
	 * Gives the menu bitmap to the callback: the one made before, or src drawn through this
	 * item's filter, made in the background.
	 */
	public final void loadThumbnail(Bitmap src, Context context, BitmapCallback callback) {
		if (bitmap != null && !bitmap.isRecycled()) {
			callback.onBitmapReady(bitmap);
			return;
		}
		GPUFilterRunner.applyFilter(src, FilterProcessor.createFilter(context, type), new FilterItem$1(this, callback));
	}
}
