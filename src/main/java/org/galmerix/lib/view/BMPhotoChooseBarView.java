package org.galmerix.lib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Map;

import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.sysphotoselector.R;

/**
 * Bar holding the chosen-photo strip, built like VideoChooseBarView: it takes up to maxCount
 * photos, tells its listener when one is taken out, and hands the choice back to the hosting
 * activity on confirm.
 */
public class BMPhotoChooseBarView extends FrameLayout implements
		BMPhotoChooseScrollView.ItemRemovedListener {

	public interface ChooseListener {
		void refreshCount();
	}

	public BMPhotoChooseScrollView scrollView;
	/**
	 * Items past this limit are ignored by addItem.
	 */
	public int maxCount = 9;
	ChooseListener chooseListener;

	public BMPhotoChooseBarView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		LayoutInflater.from(context).inflate(R.layout.bm_photo_selector_bar_view, this, true);
		scrollView = (BMPhotoChooseScrollView) findViewById(R.id.photoChooseScrollView1);
		scrollView.setCallback(this);
	}

	public void setOnChooseClickListener(ChooseListener l) {
		this.chooseListener = l;
	}

	public int getItemCount() {
		return scrollView.getCount();
	}

	/**
	 * Adds the photo while fewer than maxCount are chosen. Its thumbnail shows on a button that
	 * takes the photo out again when tapped.
	 */
	public void addItem(BMImageMediaItem item) {
		// At the limit the photo is dropped, and the listener is not told.
		if (getItemCount() >= maxCount) {
			return;
		}
		// The container is given for layout params, but the view is not attached. It is added
		// below, once it is set up.
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.bm_photo_selector_item_view, scrollView.container, false);
		itemView.setTag(item);
		BMPhotoChooseScrollView.PhotoHolder holder = scrollView.new PhotoHolder();
		holder.itemView = itemView;
		holder.removeButton = (ImageButton) itemView.findViewById(R.id.photo_item_icon);
		// The thumbnail is decoded at size 120 in ARGB_4444, half the memory of ARGB_8888. If
		// decoding fails, the button keeps its layout image and nothing is recorded for recycling.
		Bitmap bmp = item.decodeBitmap(getContext(), 120, Bitmap.Config.ARGB_4444);
		if (bmp != null) {
			holder.removeButton.setImageBitmap(bmp);
			// Recorded so that recycle() can free it later.
			scrollView.bitmaps.put(holder.removeButton, bmp);
		}
		scrollView.holders.put(holder.removeButton, holder);
		holder.removeButton.setOnClickListener(new ChooseRemoveClickListener(scrollView, itemView));
		scrollView.container.addView(itemView);
		// Posted so the scroll runs after the new item has been laid out.
		scrollView.post(new ScrollToEndRunnable(scrollView));
	}

	/**
	 * Returns the chosen photos' uris to the caller in the result extra "uris" and closes the
	 * hosting activity.
	 */
	public void confirmSelection() {
		// The cast needs the view to have an Activity as its context.
		Activity activity = (Activity) getContext();
		activity.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("uris",
				new ArrayList<Uri>(scrollView.getChoosedUris())));
		activity.finish();
	}

	/**
	 * Frees the thumbnails of the strip; each is taken off its button before it is recycled.
	 */
	public void recycle() {
		for (Map.Entry<View, Bitmap> entry : scrollView.bitmaps.entrySet()) {
			((ImageButton) entry.getKey()).setImageBitmap(null);
			if (!entry.getValue().isRecycled()) {
				entry.getValue().recycle();
			}
		}
		scrollView.bitmaps.clear();
		// The item views stay in the container; only the maps are emptied.
		scrollView.holders.clear();
	}

	@Override
	public void onItemRemoved() {
		if (chooseListener != null) {
			chooseListener.refreshCount();
		}
	}
}
