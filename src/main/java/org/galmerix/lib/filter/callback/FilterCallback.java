/*
 * Declares a single callback method that receives a Bitmap.
 */
package org.galmerix.lib.filter.callback;

import android.graphics.Bitmap;

public abstract interface FilterCallback {
	public abstract void onFiltered(Bitmap bitmap);
}
