/*
 * Describes a resource whose image may come from app resources, from assets or from online, using
 * its own type field rather than the base sourceType. isAvailable reports whether the image can be
 * used now; for ONLINE that means a downloaded file exists. loadMaterial downloads remoteUrl into
 * the same file path that isAvailable checks, so a successful download makes the resource
 * available. setUrl has to be called before loadMaterial, and before loadBitmap for an ASSERT
 * resource.
 */
package org.galmerix.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.onlineImage.OnlineImageLoader;

/**
 * 在线素材
 *
 */
public class OnlineResource extends Resource
{
	public interface MaterialCallback
	{
		void onLoaded();
		void onFailed();
	}
	
	public Boolean enabled = false;
	
	public final void setUrl(String url)
	{
		remoteUrl = url;
	}
	
	public final SourceType getType() { return type; }
	public final void setType(final SourceType type) { this.type = type; }
	protected SourceType type;
	protected String remoteUrl;
	private int resId2;
	
	
	/**
	 * RES, ASSERT, CACHE and a null type count as available, while FILTERED falls through to
	 * false. For ONLINE with name "rose" it returns true only if <filesDir>/material/rose/rose
	 * exists, and it creates the material folder as a side effect.
	 */
	public final boolean isAvailable(final Context context)
	{
		if (type == SourceType.RES)
		{
			return true;
		}
		else if (type == SourceType.ASSERT)
		{
			return true;
		}
		else if (type == null)
		{
			return true;
		}
		else if (type == SourceType.CACHE)
		{
			return true;
		}
		
		else if (type == SourceType.ONLINE)
		{
			String path = context.getFilesDir().getAbsolutePath();
			path += "/material";
			File file = new File(path);
			if (!file.exists())
				file.mkdir();
			path += "/" + name;
			file = new File(path);
			String filepath = null;
			if (file.exists())
			{
				filepath = context.getFilesDir().getAbsolutePath() 
						+ "/material/" + name + "/" + name;
				file = new File(filepath);
				if (!file.exists())
					filepath = null;
			}
			
			if (filepath == null)
				return false;
			else
				return true;
		}
		
		return false;
	}
	
	
	/**
	 * Uses the base class resId, and remoteUrl rather than assetName; types other than RES and
	 * ASSERT yield null.
	 */
	public final Bitmap loadBitmap()
	{
		if (type == null)
		{
			return null;
		}
		else if (type == SourceType.RES)
		{
			return AssetBitmapLoader.loadFromResource(getResources(), this.resId);
		}
		else if (type == SourceType.ASSERT)
		{
			return AssetBitmapLoader.loadBitmap(getResources(), this.remoteUrl);
		}
		
		return null;
	}
	
	/**
	 * Creates material/<name> under the files dir, then downloads asynchronously into
	 * material/<name>/<name>. A null context fails at once through callback.
	 */
	public final void loadMaterial(final Context context, final MaterialCallback callback)
	{
		if (context == null)
		{
			callback.onFailed();
			return;
		}
		
		String path = context.getFilesDir().getAbsolutePath();
		path += "/material";
		File file = new File(path);
		if (!file.exists())
			file.mkdir();
		
		path += "/" + name;
		file = new File(path);
		if (!file.exists())
			file.mkdir();
		
		
		String filepath = context.getFilesDir().getAbsolutePath();
		filepath += "/material/" + name + "/" + name;
		
		OnlineImageLoader loader = new OnlineImageLoader();
		loader.downloadToFile(this.remoteUrl, filepath, new OnlineImageLoader.OnImageLoadListener()
		{
			@Override
			public void onImageLoaded()
			{
				if (callback != null)
					callback.onLoaded();
			}

			@Override
			public void onImageLoadFailed()
			{
				callback.onFailed();
			}
		});
	}
}
