/*
 * Builds one display bitmap per slide item on a new background thread and hands the list to a
 * callback posted through a Handler on the calling thread's Looper. For each item, generate first
 * checks the image cache, which exists only when useGpu is set, under the item's filter path and
 * then its cache path. On a miss it calls renderThumbnail, which decodes, rotates, frames and pads
 * the image to a square. The item's filter is then applied, results go back into the cache, and a
 * small thumbnail is attached to the item. After delivery, fresh renders are queued for writing to
 * disk under their cache paths.
 */
package org.cynefen.slideshow.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.galmerix.instafilter.FilterProcessor;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.blur.BlurFilter;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.storage.StorageUtils;
import org.galmerix.sysutillib.R;
import org.cynefen.slideshow.border.BorderBitmapBuilder;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.save.VideoEncodeConfig;

public final class ThumbnailGenerator {
	Context context;
	List<VideoImageRes> items;
		
	/**
	 * The only constructor sets this to true; it gates both the small item thumbnail and the disk
	 * save of rendered bitmaps.
	 */
	boolean cacheEnabled = false;
	/**
	 * Created with the Looper of the thread that calls generate, so that thread must have one;
	 * every callback and the save setup run there.
	 */
	final Handler handler = new Handler();
	ResultCallback callback;
	
	/**
	 * Largest edge requested from the loader, and the side of the square canvas used when an item
	 * is fitted to a square.
	 */
	private int size;
	
	private boolean useGpu = false;
	
	private ThumbnailGenerator( Context context, List<VideoImageRes> items, int maxPostSize, Boolean useGpu){
		this.context = context;
		this.items = items;
		this.size = maxPostSize;
		this.cacheEnabled = true;
		this.useGpu = useGpu;
	}
	
	public static interface ResultCallback {
		public void onResult(List<Bitmap> postThumbs);
	}
	
	/**
	 * Returns null for a null item, or when there is neither a saved file nor a media path. An
	 * existing filePath wins and is decoded as stored, with no rotation, border or square fitting.
	 * Otherwise the media image is loaded at size and goes through those three steps in order,
	 * each one recycling the bitmap it replaces.
	 */
	public final Bitmap renderThumbnail(VideoImageRes item){
		Bitmap render = null;
		if(item == null )
			return render;
		
		if( item.filePath != null && new File(item.filePath).exists() ){
			try {
				render = BitmapFactory.decodeFile(item.filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return render;
		}

		String path = ((item != null) ? item.getMediaPath() : null);
		int rotate = ((item != null) ? item.getMediaRotation() : 0);
		
		if( path != null){ 
			render = AssetBitmapLoader.loadBitmap(path, size);

			// createBitmap can return its source, so the old bitmap is recycled only when a
			// distinct rotated copy came back.
			if( rotate != 0 ){
	    		Matrix m = new Matrix();
	            
	            int w = render.getWidth();
	            int h = render.getHeight();

	            m.setRotate(rotate);
				Bitmap c = Bitmap.createBitmap(render, 0,0, w,h, m, true);
    			
    			if( render != c && render != null && !render.isRecycled() )
    				render.recycle();
    			
    			render = c;
			}
        	
        	WBBorderRes border = item.border;
        	if( border != null ){
        		Bitmap bdBitmap;
        		if (border.borderType != null && border.borderType == WBBorderRes.BorderType.IMAGE) {
        			bdBitmap = border.getImageBitmap();
        		} else {
        			bdBitmap = BorderBitmapBuilder.createBorderBitmap(context, render.getWidth(), render.getHeight(), border);
        		}

        		Matrix m = new Matrix();
        		// Stretches the border to cover the render exactly, e.g. a 400x300 border over an
        		// 800x600 render gets a scale of 2.0 by 2.0.
        		m.postScale(((float)render.getWidth())/(float)bdBitmap.getWidth(), ((float)render.getHeight())/(float)bdBitmap.getHeight());

        		Bitmap c = Bitmap.createBitmap(render.getWidth(), render.getHeight(), Bitmap.Config.ARGB_8888);

        		Canvas mCanvas = new Canvas(c);
        		mCanvas.drawBitmap(bdBitmap, m, null);
        		if(bdBitmap != null && !bdBitmap.isRecycled() )
        			bdBitmap.recycle();
        		
        		Rect mBlurRear = new Rect(0, 0, render.getWidth(), render.getHeight());
        		Paint mBlurRearPaint = new Paint();
        		mBlurRearPaint.setAntiAlias(true);
        		// With DST_ATOP the result keeps the photo's alpha, showing the border where the
        		// border is opaque and the photo where it is transparent.
        		mBlurRearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        		mCanvas.drawBitmap(render, null, mBlurRear, mBlurRearPaint);
        		
        		if(render != null && !render.isRecycled() )
        			render.recycle();        		
        		render = c;
        	}
			
			if( item.fitSquare &&
					render != null && !render.isRecycled() &&
									render.getHeight() != render.getWidth() ){

				
				Bitmap c = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas( c );
				
				if(item.blurBackground){
					
					// The blur tile is at most 200 pixels and never larger than the canvas, e.g.
					// size 150 gives a 150x150 tile.
					int blurSize = 200;
					if(c.getWidth() < 200){
						blurSize = c.getWidth();
					}
					
					if(c.getHeight() < blurSize){
						blurSize = c.getHeight();
					}
					
					Bitmap tempBlur = Bitmap.createBitmap(blurSize,blurSize, Bitmap.Config.ARGB_8888);
					Canvas blurCanvas = new Canvas(tempBlur);
					
					Rect srcRect = null,dstRect = null;
					// For a portrait render this crops the centered square, e.g. 600x800 gives
					// (0,100,600,700). For landscape the offset is negative, so the branch below
					// uses a horizontal center crop instead, e.g. 800x600 gives (100,0,700,600).
					dstRect = new Rect(0, 0 + ((render.getHeight() - render.getWidth())/2), 0 + render.getWidth(), 0 + render.getHeight() - ((render.getHeight() - render.getWidth())/2));
					srcRect = dstRect;
					
					if(render.getWidth() > render.getHeight()){
						srcRect = new Rect(0 + ((render.getWidth() - render.getHeight())/2), 0, 0 + render.getWidth() - ((render.getWidth() - render.getHeight())/2), 0 + render.getHeight());
					}
					
					Rect desRect = new Rect(0, 0, blurSize, blurSize);
					blurCanvas.drawBitmap(render,srcRect,desRect, null );

					
					//Do blur
					long start = System.currentTimeMillis();
					tempBlur = BlurFilter.applyBlur(tempBlur);
					long end = System.currentTimeMillis();
				    
	        		if (tempBlur!=null && !tempBlur.isRecycled()){
	        			// The small blurred tile is stretched over the whole square as a backdrop;
	        			// if the blur returned nothing, the canvas stays transparent.
	        			canvas.drawBitmap(tempBlur, new Rect(0, 0, blurSize, blurSize), new Rect(0, 0, size, size), null);
	        			tempBlur.recycle();
	        		}

				}else{
					canvas.drawColor( item.backgroundColor );
				}

	    		// Drawn centered at its own pixel size, e.g. a 640x480 render on a 640 canvas sits
	    		// at (0,80); any part larger than size is cut off.
	    		canvas.drawBitmap(render, (size-render.getWidth())/2, (size-render.getHeight())/2, null);
	    		
	    		if( render != null && !render.isRecycled() )
	    			render.recycle();
	    		
	    		render = c;
			}
			
		}
		
		return render;
	}
	
	/**
	 * Returns at once. The callback later receives null when items is null or empty, or when a
	 * failure comes before delivery. Otherwise it receives the rendered, possibly filtered bitmaps
	 * in item order, without entries for items that produced nothing.
	 */
	public static void generate(final Context context, final List<VideoImageRes> items, final int maxPostSize, final ResultCallback callback, final Boolean useGpu){
		final ThumbnailGenerator gen = new ThumbnailGenerator(context, items, maxPostSize, useGpu);
		gen.callback = callback;
		final ImageLoader cache = gen.useGpu ? ImageLoader.getInstance() : null;

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if( gen.items == null || gen.items.size() <= 0 ){
					gen.handler.post(new Runnable() {
						public void run() {
							if( gen.callback != null ){
								gen.callback.onResult( null );
							}
						}
					});
					return;
				}

		    	final List<Bitmap> postThumbs = new ArrayList<Bitmap>();
		    	boolean delivered = false;
				try {
					Bitmap seam;
					Bitmap render;

					// Holds fresh renders keyed by cache path, each with a recycle mode, for the
					// disk save after delivery; cache hits are not saved again.
					Map<String, Bitmap> saveBitmap = new HashMap<String, Bitmap>();
					Map<String, String> recycleModes = new HashMap<String, String>();

					// Ends up holding the cache path of the last fresh render; its directory is
					// used for the whole save batch.
					String thumbSavePath = null;
					
					for(VideoImageRes item:gen.items){
						seam = null;
						render = null;

						// Lookup order is the filtered result under filterPath, then the
						// unfiltered render under the cache path, then a fresh render.
						if (cache != null && !cache.destroyed)
							render = cache.getBitmap(item.filterPath);

						if( render == null || render.isRecycled() ){
							if (cache != null && !cache.destroyed)
								render = cache.getBitmap(item.buildCachePath());

							if (render == null || render.isRecycled()) {
								long render_start = System.currentTimeMillis();

								render = gen.renderThumbnail(item);

								long render_end = System.currentTimeMillis();

								if (render != null && !render.isRecycled()) {
									thumbSavePath = item.buildCachePath();
									saveBitmap.put(thumbSavePath, render);
									recycleModes.put(thumbSavePath, "NoRecycle");
								}
							}

							if( render != null && !render.isRecycled() ){

								if (cache != null && !cache.destroyed)
									cache.putBitmap(item.buildCachePath(), render);
								seam = render;

								// The filter runs only for a filterResource other than NOFILTER; a
								// null or recycled result falls back to the unfiltered render.
								if( item.filterResource != null && item.filterResource.filterType != GPUFilterType.NOFILTER){
		        					long start = System.currentTimeMillis();

									seam = FilterProcessor.filterBitmap(gen.context, render, item.filterResource.filterType);

									if( seam == null || seam.isRecycled() )
										seam = render;

									long end = System.currentTimeMillis();
		        				}

								postThumbs.add(seam);
								// buildFilterPath also stores the key in item.filterPath, so the
								// next run finds this filtered bitmap in its first lookup.
								if (seam != render) {
									if (cache != null && !cache.destroyed)
										cache.putBitmap(item.buildFilterPath(), seam);
								}
							}
						}
						else{
							if (cache != null && !cache.destroyed)
								cache.putBitmap(item.filterPath, render);

							seam = render;
							postThumbs.add(seam);
							continue;
						}

						if( gen.cacheEnabled && !item.hasThumbnail() && render != null && !render.isRecycled() ){
							// The thumbnail is taken from the unfiltered render and stretched to a
							// fixedPercent square, so its aspect ratio is not kept.
							Bitmap cr = Bitmap.createBitmap(VideoEncodeConfig.fixedPercent, VideoEncodeConfig.fixedPercent, Bitmap.Config.ARGB_4444);
							Canvas c = new Canvas(cr);
				        	c.drawBitmap(render,
				        			new Rect(0, 0, render.getWidth(), render.getHeight()),
				        			new Rect(0, 0, VideoEncodeConfig.fixedPercent, VideoEncodeConfig.fixedPercent),
				        			null);
				        	
				        	item.thumbnail = cr;
						}
					}
					
					// delivered is set right after this post, so a later exception cannot send a
					// second, null result.
					gen.handler.post(new Runnable() {
						public void run() {
							if( gen.callback != null ){
								gen.callback.onResult( postThumbs );
							}
						}
					});

					delivered = true;

					if (gen.cacheEnabled && saveBitmap.size() > 0 && gen.items != null) {
						final Map<String, Bitmap> bitmaps = saveBitmap;
						final Map<String, String> recycleMode = recycleModes;
						final String dirPath = thumbSavePath.substring(0, thumbSavePath.lastIndexOf(File.separator));
						gen.handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									Context context = gen.context.getApplicationContext();
									String picDir = dirPath;
									Map<String, Bitmap> saveBitmaps = bitmaps;
									Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
									Map<String, String> recycleModes = recycleMode;

									if (context != null) {
										// If external storage is not mounted, or the
										// available-space quotient is below 10, a toast is shown
										// and nothing is written.
										if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
											if (context != null) {
												ToastUtils.showToast(context, context.getResources().getString(R.string.warning_no_sd), Toast.LENGTH_LONG);
											}
											return;
										}

										if (StorageUtils.getAvailableSpace()/1024< 10) {
											if (context != null) {
												ToastUtils.showToast(context, context.getResources().getString(R.string.warning_no_sdmemory), Toast.LENGTH_LONG);
											}
											return;
										}

										//Open Folder
										try {
											File myPath = new File(picDir);

											if (!myPath.exists()) {
												myPath.mkdirs();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// BitmapSaver is a lazily created single instance. Any
										// existing executor is shut down and the fields are
										// overwritten, so each batch replaces the previous
										// configuration before its task is submitted.
										if( BitmapSaver.instance == null ){
											BitmapSaver.instance = new BitmapSaver();
										}

										BitmapSaver saver = BitmapSaver.instance;
										if (saver.executor != null) {
											saver.shutdown();
										}

										saver.executor = Executors.newFixedThreadPool(1);
										saver.bitmaps = saveBitmaps;
										saver.context = context;
										saver.format = format;
										saver.recycleModes = recycleModes;
										saver.listener = new SaveCallbackAdapter(null);
									    saver.executor.submit(new SaveTask(saver));
									}
								} catch (Exception e){
									e.printStackTrace();
								}
							  }
						});
					}
				} catch (Exception e) {
					e.printStackTrace();

					// The null result goes out only if nothing was delivered; every bitmap
					// gathered in postThumbs is then recycled.
					if( !delivered ){
						gen.handler.post(new Runnable() {
							public void run() {
								if( gen.callback != null ){
									gen.callback.onResult( null );
								}
							}
						});
					}

			    	for(Bitmap seam:postThumbs){
						if(seam != null && !seam.isRecycled() )
			    			seam.recycle();
			    	}
				}
			}
		}).start();

		
	}
}
