/*
 * Holds the inputs of a Uri batch load: context, Uris, a 960-pixel size cap and a handler on the
 * creating thread's Looper, with results reported through LoadCallback.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;

import java.util.List;

public final class UriBitmapLoader {
	Context context;
  	List<Uri> uris;
  	
	int maxSize;
  	
   final Handler handler = new Handler();
   public LoadCallback callback; 
  	public UriBitmapLoader(Context context, List<Uri> uris) {
		super();
		this.context = context;
		this.uris = uris;
		maxSize = 960;
	}

	public static interface LoadCallback{
  		public void onLoaded(List<Bitmap> results);
  		public void onFailed();
  	}
}
