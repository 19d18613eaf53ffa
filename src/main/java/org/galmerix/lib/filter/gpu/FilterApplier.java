package org.galmerix.lib.filter.gpu;

import android.graphics.Bitmap;

import java.util.List;

import org.galmerix.lib.filter.gpu.core.ImageRenderer;
import org.galmerix.lib.filter.gpu.father.BitmapFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.filter.gpu.render.OffscreenRenderer;
import org.galmerix.lib.filter.gpu.util.Rotation;

/**
 * A helper to offscreen render GPUImageFilter with a bitmap
 * ImageRenderer: applies a filter to a given input bitmap
 * OffscreenRenderer: renders the pipeline offscreen and reads back the result.
 */
public final class FilterApplier {

	/**
	 * Render a bitmap with a given filter
	 */
	private static Bitmap renderFilter(Bitmap srcBitmap, GPUImageFilter filter) {
		// A missing filter, missing bitmap or recycled bitmap returns the input unchanged, so
		// callers always get a bitmap back.
		if (filter == null || srcBitmap == null || srcBitmap.isRecycled()) {
		    return srcBitmap;
		}
		ImageRenderer tempPipeline = null;
		OffscreenRenderer offscreenRenderer = null;
		Bitmap resultBitmap = null;
		try {
		    // Group members are prepared as well as the group itself, because the rotation flags
		    // must be set on each BitmapFilter before the pipeline is built.
		    prepareFilter(filter);
		    if (filter instanceof FilterGroup) {
			List<GPUImageFilter> filters = ((FilterGroup)filter).getFilters();
			for (int i = 0; i < filters.size(); ++i) {
			    prepareFilter(filters.get(i));
			}
		    }
		    
		    tempPipeline = new ImageRenderer(filter);
		    tempPipeline.setImageBitmap(srcBitmap);
		    tempPipeline.setRotation(Rotation.NORMAL, true);
		    
		    offscreenRenderer = new OffscreenRenderer(srcBitmap.getWidth(), srcBitmap.getHeight());
		    offscreenRenderer.setRenderer(tempPipeline);
		    
		    // The read-back happens before deleteImage and destroy, since the render target is
		    // released by those calls.
		    resultBitmap = offscreenRenderer.getBitmap();
		    
		    tempPipeline.deleteImage();
		    offscreenRenderer.destroy();
		    // Nulling both references keeps a later failure in filter.destroy() from making the catch
		    // block release them a second time.
		    tempPipeline = null;
		    offscreenRenderer = null;
		    
		    filter.destroy();
		    return resultBitmap;
		} catch (Exception e) {
		    // release what is left and fall back to the source bitmap if nothing was rendered
		    try {
		    	filter.destroy();
		    	if (tempPipeline != null) {
		    		tempPipeline.deleteImage();
		    	}
		    	if (offscreenRenderer != null) {
		    		offscreenRenderer.destroy();
		    	}
		    	// A bitmap that was already read back is still returned even when cleanup fails,
		    	// rather than falling back to the source.
		    	if (resultBitmap != null) {
		    		return resultBitmap;
		    	}
		    } catch (Throwable t) {
		    }
		} catch (Throwable e) {
		    // Errors such as running out of memory take this path; the fallback is the same as for
		    // exceptions.
		    try {
		    	filter.destroy();
		    	if (tempPipeline != null) {
		    		tempPipeline.deleteImage();
		    	}
		    	if (offscreenRenderer != null) {
		    		offscreenRenderer.destroy();
		    	}
		    } catch (Throwable t) {
		    }
		    if (resultBitmap != null) {
		    	return resultBitmap;
		    }
		}
		// Reached only after a failure that produced no result, so the caller receives the
		// unfiltered source bitmap.
		return srcBitmap;
	}
	
	
	/**
	 * Apply a filter to a bitmap
	 */
	public static Bitmap applyFilter(Bitmap srcBitmap, GPUImageFilter filter) {
		if (filter == null || srcBitmap == null || srcBitmap.isRecycled()) {
		    return srcBitmap;
		}
		
		return renderFilter(srcBitmap, filter);
	}
	

	/**
	 * recycle the bitmap resources used in a filter or a filter group
	 */
	public static void recycleBitmaps(GPUImageFilter filter) {
		if (filter instanceof FilterGroup) {
			FilterGroup filterGroup = (FilterGroup) filter;
			List<GPUImageFilter> mergedFilters = filterGroup.getFilters();
			for (GPUImageFilter f : mergedFilters) {
				if (f instanceof BitmapFilter) {
					Bitmap b = ((BitmapFilter) f).bitmap;
					if (b != null && !b.isRecycled()) {
						b.recycle();
					} else {
						// The loop stops at the first group member whose bitmap is null or already
						// recycled, so later members are left untouched.
						break;
					}
				}
			}
		} else if (filter instanceof BitmapFilter) {
			Bitmap b = ((BitmapFilter) filter).bitmap;

			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
	}
	
	/**
	 * Set the rotation of a bitmap filter's input
	 */
	private static void prepareFilter(GPUImageFilter filter) {
		// Only BitmapFilter instances carry an input rotation; any other filter type is ignored.
		if (filter instanceof BitmapFilter) {
			((BitmapFilter)filter).setRotation(Rotation.NORMAL, false, true);
		}
	}
}
