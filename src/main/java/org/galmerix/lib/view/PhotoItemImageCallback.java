/*
 * Delivers a loaded bitmap to a BMPhotoItemView cell, the same way as the common-cell callback.
 * When the cell knows its grid, the target is found by the tag "GridViewImageView" plus the uri;
 * otherwise the cell's own ImageView is used.
 */
package org.galmerix.lib.view;

import android.graphics.Bitmap;
import android.widget.ImageView;

import org.galmerix.lib.image.ImageCallback;

/** BMPhotoItemView对应的图片加载的监视器 */
public final class PhotoItemImageCallback implements ImageCallback {

	final BMPhotoItemView itemView;

	public PhotoItemImageCallback(BMPhotoItemView itemView) {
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
				if (bitmap != null) {
					bitmap.isRecycled();
				}
			}
		} else {
			// Without a grid the bitmap is set unchecked, so a null bitmap clears the image.
			itemView.imageView.setImageBitmap(bitmap);
		}
	}
}
