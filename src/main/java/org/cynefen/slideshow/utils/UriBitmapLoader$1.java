/*
 * Worker for UriBitmapLoader. For each Uri it reads the image's file path and orientation through
 * the content resolver, then loads the file capped at maxSize. It rotates each bitmap by the
 * stored orientation and posts the loaded bitmaps to the callback on the loader's handler.
 */
package org.cynefen.slideshow.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.AssetBitmapLoader;

public final class UriBitmapLoader$1 implements Runnable {
	final UriBitmapLoader loader;
	
	public UriBitmapLoader$1( UriBitmapLoader  l){
		loader = l;
	}
	
	@Override
	public final void run() {
	try{
		final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		
		for (Uri uri : loader.uris) {
			Bitmap  bitmap = null;
		
			Cursor c =  loader.context.getContentResolver().query(uri, null, null, null, null);
			
			// A Uri with no row or no path adds nothing, so the result list can be shorter than
			// the Uri list.
			if( c != null && c.moveToFirst()){
				String path = c.getString( c.getColumnIndex(MediaStore.Images.Media.DATA) );
				String orientation = c.getString(c.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				
				c.close();
				
				if( path != null ){
					bitmap = AssetBitmapLoader.loadBitmap(path, loader.maxSize);
					
					int rotation = 0;
		    		// An empty or missing orientation means no rotation; a non-numeric value
		    		// throws and ends the run in the catch below.
		    		if( orientation != null && !"".equals(orientation) ){
		    			rotation = Integer.parseInt(orientation);
		    		}
		    		
		    		if( rotation != 0 ){
			    		Matrix matrix = new Matrix();
			            int w = bitmap.getWidth();
			            int h = bitmap.getHeight();
			            matrix.setRotate(rotation);
			            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0,0, w,h, matrix, true);
		    			
		    			if( bitmap != rotateBitmap && bitmap != null && !bitmap.isRecycled() )
		    				bitmap.recycle();
		    			
		    			bitmap = rotateBitmap;	
		    		}
		    				
				}
			}
			
			if( bitmap != null && !bitmap.isRecycled() )
				bitmaps.add(bitmap);
		}
		
		loader.handler.post(new Runnable() {
			@Override
			public void run() {
				if( loader.callback != null ){
					loader.callback.onLoaded(bitmaps);
				}
			}
		});

	}catch (Exception e) {
		if( loader.callback != null ){
			loader.callback.onFailed();
		}
	}
	}
}
