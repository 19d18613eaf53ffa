/*
 * Base model for a selectable item with text, an optional asset name or resource id, and a Context
 * used to reach Resources. getBitmap loads RES and ASSERT images again on each call, and other
 * source types return the held bitmap.
 */
package org.galmerix.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.galmerix.lib.bitmap.AssetBitmapLoader;

public abstract class Resource
{
	public static enum SourceType
	{
		RES,
		ASSERT,
		FILTERED,
		ONLINE,
		CACHE
	};
	
	public String title;
	public String subtitle;
	public String name;
	
	public String assetName;	// 资源名称
	
	protected int resId;
	public SourceType sourceType;
	protected Boolean selected = false;
	private Bitmap bitmap;
	protected Context context;
	private boolean recycled = false;
	public boolean hidden = false;
	public int order = 0;
	public boolean premium = false;
	private int loadCount = 0;
	private boolean loading = false;
	
	
	
	
	public final void setContext(Context context)
	{
		this.context = context;
	}
	
	public final Resources getResources()
	{
		if (context != null)
			return context.getResources();
		
		return null;
	}
	
	public final Boolean getSelected()
	{
		return selected;
	}
	
	/**
	 * A null assetName gives null for every type, including RES, which loads from resId.
	 */
	public Bitmap getBitmap()
	{
		if (assetName == null)
		{
			return null;
		}
		if (sourceType == SourceType.RES)
		{
			return AssetBitmapLoader.loadFromResource(getResources(), this.resId);
		}
		else if (sourceType == SourceType.ASSERT)
		{
			return AssetBitmapLoader.loadBitmap(getResources(), this.assetName);
		}
		
		return bitmap;
	}
	
	/**
	 * Calls back synchronously on the caller's thread with getBitmap's result, and callback must
	 * not be null.
	 */
	public void setBitmapCallback(BitmapCallback callback)
	{
		callback.onBitmapReady(getBitmap());
	}
}
