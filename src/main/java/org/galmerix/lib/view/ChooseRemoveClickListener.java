/*
 * A click handler for a chosen photo's remove button. It finds the entry's PhotoHolder by the
 * clicked view and recycles the bitmap stored under the holder's remove button. It then removes
 * the entry from the strip's container, notifies the strip's listener and drops the holder.
 */
package org.galmerix.lib.view;

import android.graphics.Bitmap;
import android.view.View;

public final class ChooseRemoveClickListener implements View.OnClickListener {

	final BMPhotoChooseScrollView scrollView;

	final View itemView;

	public ChooseRemoveClickListener(BMPhotoChooseScrollView scrollView,
			View itemView) {
		super();
		this.scrollView = scrollView;
		this.itemView = itemView;
	}

	@Override
	public final void onClick(View v) {
		BMPhotoChooseScrollView.PhotoHolder holder = scrollView.holders.get(v);
		// A click on a view that is not in holders does nothing, for example a second click after
		// the entry was removed.
		if (holder != null) {
			Bitmap bitmap = scrollView.bitmaps.get(holder.removeButton);
			if (bitmap != null) {
				if (holder.removeButton != null) {
					holder.removeButton.setImageBitmap(null);
				}
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			scrollView.bitmaps.remove(holder.removeButton);
			// 移除列表项
			scrollView.container.removeView(itemView);
			if (scrollView.callback != null) {
				itemView.getTag();
				scrollView.callback.onItemRemoved();
			}
			scrollView.holders.remove(v);
		}
	}
}
