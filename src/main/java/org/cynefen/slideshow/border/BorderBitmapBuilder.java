/*
 * Builds a border bitmap of the requested size from a WBBorderRes made of four corner pieces and
 * four edge pieces. Every piece is scaled by one factor derived from the border's margins on a
 * reference canvas. Corners are drawn first, then each edge is tiled to fill the gap between its
 * two corners. Each piece is loaded, drawn and recycled before the next one. An OutOfMemoryError
 * during setup returns null, and one during drawing returns the partly drawn bitmap.
 */
package org.cynefen.slideshow.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public final class BorderBitmapBuilder {
	/**
	 * Side length in pixels of the reference canvas that the margins are measured on; every
	 * piece's scale depends on it.
	 */
	static int canvasSize = 2048;
	
	
	public static Bitmap createBorderBitmap(Context context, int width, int height, WBBorderRes border)
	{
		Bitmap dstBmp;
		
		Canvas canvas;
		Bitmap firstImage;
		float ratio;
		Paint p;
		
		try
		{
			//Create the result bitmap.
			dstBmp = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			canvas = new Canvas( dstBmp );
			
			// Each ratio is the canvas's inner span per target pixel, and the smaller one sets the
			// scale. Example: width 1000, height 500 and all margins 24 give widthRatio 2000/1000
			// = 2.0 and heightRatio 2000/500 = 4.0, so ratio = 1/2.0 = 0.5 and each piece is drawn
			// at half its loaded size.
			float widthRatio = (float) (BorderBitmapBuilder.canvasSize - border.leftMargin - border.rightMargin) / width;
			float heightRatio = (float) (BorderBitmapBuilder.canvasSize - border.topMargin - border.bottomMargin) / height;
			
		    ratio = 1.0f / (widthRatio < heightRatio ? widthRatio : heightRatio);
			
			//Set the Paint to smooth the drawing of bitmaps a little bit.
			p = new Paint();
	        p.setAntiAlias(true);
		}
		catch (OutOfMemoryError e) {
			return null;
		}
		
		try
		{
	        int newHeight;
	        int newWidth;
	        
			//Draw bitmaps on the result bitmap.
			firstImage = null;
			// Corners are drawn at their scaled size, anchored to their corner, and their scaled
			// sizes bound the edge gaps computed below.
			if( border.topLeftImage != null)
				firstImage = WBBorderRes.loadImage(context, border.topLeftImage);
			
			int topLeftWidth = scaleAndRound(firstImage.getWidth(), ratio);
			int topLeftHeight = scaleAndRound(firstImage.getHeight(), ratio);
			
			canvas.drawBitmap( firstImage, null, new Rect( 0, 0,
					topLeftWidth,
					topLeftHeight),
					p );
			firstImage.recycle();
			
			firstImage = null;
			if( border.bottomLeftImage != null)
				firstImage = WBBorderRes.loadImage(context, border.bottomLeftImage);
			
			int bottomLeftWidth = scaleAndRound(firstImage.getWidth(), ratio);
			int bottomLeftHeight = scaleAndRound(firstImage.getHeight(), ratio);
			
			canvas.drawBitmap( firstImage, null, new Rect( 0, 
					height - bottomLeftHeight,
					bottomLeftWidth,
					height),
					null );
			firstImage.recycle();
			
			firstImage = null;
			if( border.topRightImage != null)
				firstImage = WBBorderRes.loadImage(context, border.topRightImage);
			
			int topRightWidth = scaleAndRound(firstImage.getWidth(), ratio);
			int topRightHeight = scaleAndRound(firstImage.getHeight(), ratio);
			
			canvas.drawBitmap( firstImage, null, new Rect( width - topRightWidth,0,
					width,
					topRightHeight),
					null );
			firstImage.recycle();
			
			firstImage = null;
			if( border.bottomRightImage != null)
				firstImage = WBBorderRes.loadImage(context, border.bottomRightImage);
			
			int bottomRightWidth = scaleAndRound(firstImage.getWidth(), ratio);
			int bottomRightHeight = scaleAndRound(firstImage.getHeight(), ratio);
			
			canvas.drawBitmap( firstImage, null, new Rect( width - bottomRightWidth, height - bottomRightHeight,
					width,
					height),
					null );
			firstImage.recycle();
			
			Bitmap leftImage = null;
			if(border.leftImage != null)
				leftImage = WBBorderRes.loadImage(context, border.leftImage);
			
			newWidth = scaleAndRound(leftImage.getWidth(), ratio);
			newHeight = scaleAndRound(leftImage.getHeight(), ratio);
			
			// The left edge fills only the span between the two left corners, and it is skipped
			// when those corners meet or overlap.
			int leftImageHeight = height - topLeftHeight - bottomLeftHeight;
			
			if(leftImageHeight > 0)
			{
				Bitmap leftImageNew = tileVertically(leftImage, leftImageHeight, newWidth, newHeight);
				
				// The tiled copy is what gets drawn, so the source is recycled once a separate
				// copy exists, and the copy is recycled after drawing.
				if(leftImageNew != leftImage)
					leftImage.recycle();
				
				canvas.drawBitmap( leftImageNew, null, new Rect( 0, topLeftHeight,
						newWidth, topLeftHeight + leftImageHeight),
						null );
				
				leftImageNew.recycle();
			}
			
			Bitmap topImage = null;
			if(border.topImage != null)
				topImage = WBBorderRes.loadImage(context, border.topImage);
			
			newHeight = scaleAndRound(topImage.getHeight(), ratio);
			newWidth = scaleAndRound(topImage.getWidth(), ratio);
			
			// The top edge spans the gap between the top corners at its own scaled height.
			int topImageWidth = width - topLeftWidth - topRightWidth;
			
			if(topImageWidth > 0)
			{
				Bitmap topImageNew = tileHorizontally(topImage,topImageWidth, newWidth, newHeight);
				
				if(topImageNew != topImage)
					topImage.recycle();
				
				canvas.drawBitmap( topImageNew, null, new Rect( topLeftWidth, 0,
						topLeftWidth + topImageWidth, newHeight),
						null );
				
				topImageNew.recycle();
				
			}
			
			Bitmap rightImage = null;
			if(border.rightImage != null)
				rightImage = WBBorderRes.loadImage(context, border.rightImage);
			
			newWidth = scaleAndRound(rightImage.getWidth(), ratio);
			newHeight = scaleAndRound(rightImage.getHeight(), ratio);
			
			int rightImageHeight = height - topRightHeight - bottomRightHeight;
					
			if(rightImageHeight > 0)
			{
				Bitmap rightImageNew = tileVertically(rightImage, rightImageHeight, newWidth, newHeight);
				
				if(rightImageNew != rightImage)
					rightImage.recycle();
				
				// The right edge is aligned to the right border by its own scaled width, which may
				// differ from the right corners' widths.
				int rightImageX = (int) width - newWidth;
				
				canvas.drawBitmap( rightImageNew, null, new Rect( rightImageX, topRightHeight,
						rightImageX + newWidth, topRightHeight + rightImageHeight),
						null );
				
				rightImageNew.recycle();
				
			}
			
			Bitmap bottomImage = null;
			if(border.bottomImage != null)
				bottomImage = WBBorderRes.loadImage(context, border.bottomImage);
			
			newWidth = scaleAndRound(bottomImage.getWidth(), ratio);
			newHeight = scaleAndRound(bottomImage.getHeight(), ratio);
			
			int calc = width - bottomLeftWidth - bottomRightWidth;
			
			if(calc > 0)
			{
				Bitmap bottomImageNew = tileHorizontally(bottomImage,calc, newWidth, newHeight);
				
				if(bottomImageNew != bottomImage)
					bottomImage.recycle();
				
				// The bottom edge sits flush with the bottom border at its own scaled height.
				int bottomY = (int) height - newHeight;
				
				canvas.drawBitmap( bottomImageNew, null, new Rect( bottomLeftWidth, bottomY,
						bottomLeftWidth + calc, bottomY + newHeight),
						null );
				
				bottomImageNew.recycle();
				
			}
		}
		catch (OutOfMemoryError e) {
			// Keep whatever has been drawn so far.
		}
		
		// Also reached after a mid-drawing OutOfMemoryError, so the bitmap may lack some pieces.
		return dstBmp;
	}
	
	private static Bitmap tileHorizontally(Bitmap image, int imageWidth, int tileWidth, int tileHeight )
	{
		int tileNum = imageWidth / tileWidth;
		if( imageWidth % tileWidth != 0)
		{
			// Rounds the tile count to the nearest whole fit, with ties keeping the smaller count.
			// With tileWidth 30, an imageWidth of 100 keeps 3 tiles (90 is 10 under, while 120 is
			// 20 over), and 110 rises to 4 tiles (120); the caller's destination rect then
			// stretches or squeezes the strip to fit.
			if( tileWidth*(tileNum+1)-imageWidth < imageWidth-(tileWidth*tileNum) )
				tileNum++;
		}
		
		// A gap of at most half a tile leaves tileNum at 0, so the strip keeps the gap's width and
		// gets one stretched copy of the image.
		imageWidth = tileNum*tileWidth > 0? tileNum*tileWidth : imageWidth;
		
		//Create the result bitmap.
		Bitmap dstBmp = Bitmap.createBitmap( imageWidth, tileHeight, Bitmap.Config.ARGB_8888 );
		
		Canvas canvas  = new Canvas( dstBmp );
		
		Rect r = new Rect( 0, 0, tileWidth, tileHeight);
		Rect originalRect = new Rect( 0, 0, imageWidth, tileHeight);
		
		if(tileNum == 0){
			canvas.drawBitmap( image, null, originalRect,null);
		}
		else {
			// Each pass draws the whole source into the next tile-sized slot, then shifts the rect
			// right by one tile width.
			for( int i = 0; i < tileNum; i++)
			{
				canvas.drawBitmap( image, null, r,null);
				
				r.left += tileWidth;
				r.right += tileWidth;
			}
		}

		return dstBmp;
	}
	
	/**
	 * The vertical counterpart of tileHorizontally: the row count is rounded to the nearest whole
	 * fit of tileHeight, and a gap of at most half a tile gets one stretched copy.
	 */
	private static Bitmap tileVertically(Bitmap image, int imageHeight, int tileWidth, int tileHeight)
	{
		int tileNum = imageHeight / tileHeight;
		if( imageHeight % tileHeight != 0)
		{
			if( tileHeight*(tileNum+1)- imageHeight < imageHeight-(tileHeight*tileNum))
				tileNum++;
		}
		
		imageHeight = tileNum*tileHeight > 0? tileNum*tileHeight : imageHeight;
		
		//Create the result bitmap.
		Bitmap dstBmp = Bitmap.createBitmap( tileWidth, imageHeight, Bitmap.Config.ARGB_8888 );
		
		Canvas canvas  = new Canvas( dstBmp );
		
		Rect r = new Rect( 0, 0, tileWidth, tileHeight);
		Rect originalRect = new Rect(0, 0, tileWidth, imageHeight);
		
		if(tileNum == 0){
			canvas.drawBitmap(image, null, originalRect, null);
		}
		else {
			for( int i = 0; i < tileNum; i++)
			{
				canvas.drawBitmap( image, null, r,null);
				
				r.top += tileHeight;
				r.bottom += tileHeight;
			}
		}
		
		return dstBmp;
	}
	/**
	 * Rounds value times scale half up for non-negative results: 45 * 0.5 = 22.5 gives 23, and 41
	 * * 0.3 = 12.3 gives 12.
	 */
	private static int scaleAndRound(int value, float scale) {
		float val = (float) value * scale;
		int valInt = (int) val;
		float dec = val - valInt;

		if (Math.abs(dec) >= 0.5f)
			return valInt + 1;
		else
			return (int) valInt;
	}
}
