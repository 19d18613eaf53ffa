/*
 * Handles a tap on a chosen item's remove button. It recycles that button's thumbnail, drops the
 * map entries and removes the item view from the strip, then notifies the callback. A view with no
 * holder is ignored.
 */
package org.galmerix.lib.video.view;

import android.graphics.Bitmap;
import android.view.View;

public final class RemoveClickListener implements View.OnClickListener {
	final VideoChooseScrollView scrollView;
	final View itemView;

	public RemoveClickListener(VideoChooseScrollView scrollView, View itemView) {
		this.scrollView = scrollView;
		this.itemView = itemView;
	}

	@Override
	public final void onClick(View v) {
		// remove view and bitmap from container
		VideoChooseScrollView.ItemHolder holder = scrollView.holders.get(v);
		View currentItemView = itemView;
		if (holder != null) {
			Bitmap bmp = scrollView.bitmaps.get(holder.removeButton);
			// 当bitmps没找到holers.get(removeButton).removeButton相应的值时,bmp为null
			if (bmp != null) {
				if (holder.removeButton != null) {
					holder.removeButton.setImageBitmap(null);
				}
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			scrollView.bitmaps.remove(holder.removeButton);
			// The strip's child count falls before the callback runs, so the listener sees the new
			// count.
			scrollView.container.removeView(currentItemView);
			if (scrollView.callback != null) {
				VideoChooseScrollView.ChooseCallback callback = scrollView.callback;
				Integer.valueOf(0);
				callback.onChooseChanged();
			}
			scrollView.holders.remove(v);
		}
	}
}
