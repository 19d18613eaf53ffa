/*
 * Delivers a loaded bitmap to a BMCommonPhotoItemView cell. With a grid set, the target is found
 * by the tag "GridViewImageView" plus the uri, so a reused cell now showing another photo is
 * skipped. Without a grid, the cell's own ImageView receives the bitmap.
 */
package org.galmerix.lib.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.galmerix.lib.image.ImageCallback;

/** BMCommonPhotoItemView对应的图片加载的监视器 */
public final class CommonPhotoItemImageCallback implements ImageCallback {

	final BMCommonPhotoItemView itemView;

	public CommonPhotoItemImageCallback(BMCommonPhotoItemView itemView) {
		super();
		this.itemView = itemView;
	}

	@Override
	public final void onImageLoaded(Bitmap bitmap, String uri) {
		
		if (itemView.gridView != null) {
			String tag = "GridViewImageView" + uri;
			ImageView photo = (ImageView) itemView.gridView.findViewWithTag(tag);
			
			//加载到图片
			if (bitmap != null && !bitmap.isRecycled() && photo != null) {
				// 显示图片
				photo.setImageBitmap(bitmap);
			} else {
				// A bitmap that reaches no matching cell is recycled here instead of being kept.
				if (bitmap != null) {
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
		} else {
			itemView.imageView.setImageBitmap(bitmap);
		}
	}
}
