package org.cynefen.lib.filter.gpu.funcfilter.model;

import android.graphics.Bitmap;

import org.galmerix.lib.filter.gpu.GPUFilterType;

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
}
