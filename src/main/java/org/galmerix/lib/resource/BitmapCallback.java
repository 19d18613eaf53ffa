package org.galmerix.lib.resource;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it is available; Resource.setBitmapCallback hands it the item's bitmap.
 */
public interface BitmapCallback
{
	public void onBitmapReady(Bitmap bitmap);
}
