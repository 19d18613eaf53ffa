package org.galmerix.lib.resource;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once it is available; Resource.setBitmapCallback accepts one but does nothing
 * with it.
 */
public interface BitmapCallback
{
	public void onBitmapReady(Bitmap bitmap);
}
