/*
 * Delivers a loaded thumbnail to a grid cell. When the cell has a grid, the target views are
 * looked up by tag plus the item id, so a reused cell that now shows another item is skipped.
 * Without a grid, the bitmap goes straight to the cell's own image view.
 */
package org.galmerix.lib.video.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import org.galmerix.lib.video.thumbnail.ThumbnailCallback;

public final class GridBitmapCallback implements ThumbnailCallback {
	final VideoItemView itemView;

	public GridBitmapCallback(VideoItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public final void onThumbnailLoaded(final Bitmap bm, final String id) {
		if (itemView.gridView != null) {
			ImageView imageView = (ImageView) itemView.gridView
					.findViewWithTag("GridViewImageView" + id);
			// The bitmap is shown only if it is live and a view with this id's tag is still
			// present.
			if (bm != null && !bm.isRecycled() && imageView != null) {
				imageView.setImageBitmap(bm);
				itemView.videoImageView.setVisibility(View.VISIBLE);
			}
			ImageView isVideo = (ImageView) itemView.gridView
					.findViewWithTag("GridViewImageViewVideo" + id);
			if (isVideo != null) {
				isVideo.setVisibility(View.VISIBLE);
			}
		} else {
			itemView.imageView.setImageBitmap(bm);
			itemView.videoImageView.setVisibility(View.VISIBLE);
		}
	}
}
