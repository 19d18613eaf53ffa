/*
 * Hosts the horizontal strip of chosen videos and acts as its change callback. addChoosedMedia
 * inflates one item view per video until maxCount is reached (9 by default). It tags the view with
 * the item, sets the thumbnail on the remove button and records it in the strip's maps. Removals
 * reach chooseClickListener through onChooseChanged, but adding an item sends no notification.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;

import org.galmerix.lib.sysvideoselector.R;
import org.galmerix.lib.video.service.BMVideoMediaItem;

public class VideoChooseBarView extends FrameLayout implements
		VideoChooseScrollView.ChooseCallback {

	public interface ChooseClickListener {
		void onChooseClick();
	}

	public VideoChooseScrollView scrollView;
	public int maxCount = 9;
	int minCount = 1;

	String label;

	/**
	 * The inflated layout must contain a VideoChooseScrollView with this id, or registering the
	 * callback throws NullPointerException.
	 */
	public VideoChooseBarView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bm_video_selector_bar_view, this, true);
		scrollView = (VideoChooseScrollView) findViewById(R.id.video_sel_ChooseScrollView1);
		scrollView.setCallback(this);
	}
	
	public int getMax(){
		return this.maxCount;
	}

	public void setMax(int max) {
		this.maxCount = max;
		new StringBuilder().append(label).append("\n0/").append(String.valueOf(max));
	}

	public List<Uri> getChoosedUris() {
		return this.scrollView.getChoosedUris();
	}

	public ChooseClickListener chooseClickListener;

	public void setOnChooseClickListener(ChooseClickListener l) {
		this.chooseClickListener = l;
	}

	/**
	 * Adds the item to the strip while fewer than maxCount are chosen. Its thumbnail shows on a
	 * button that takes the item out again when tapped.
	 */
	public void addChoosedMedia(BMVideoMediaItem item) {
		// The count is the strip's child count, so after 9 items with the default limit, further
		// calls return without adding anything.
		if (getItemCount() >= maxCount) {
			return;
		}
		View itemView = LayoutInflater.from(getContext()).inflate(
				R.layout.bm_video_selector_item_view, scrollView.container, false);
		// getChoosedUris reads this tag back, so every child must carry a BMVideoMediaItem.
		itemView.setTag(item);
		VideoChooseScrollView.ItemHolder holder = scrollView.new ItemHolder();
		holder.itemView = itemView;
		holder.removeButton = (ImageButton) itemView.findViewById(R.id.video_sel_item_icon);
		Bitmap bmp = null;
		// If the thumbnail fails to load, the item is still added, with an empty button and no
		// bitmaps entry.
		try {
			bmp = item.loadThumbnail(getContext(), 120);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bmp != null) {
			holder.removeButton.setImageBitmap(bmp);
			scrollView.bitmaps.put(holder.removeButton, bmp);
		}
		// Keyed by the button so RemoveClickListener can find the holder from the clicked view.
		scrollView.holders.put(holder.removeButton, holder);
		holder.removeButton.setOnClickListener(new RemoveClickListener(scrollView, itemView));
		scrollView.container.addView(itemView);
		// Posting defers the scroll until after the new child is laid out.
		scrollView.post(new ScrollToEndRunnable(scrollView));
	}

	public int getItemCount() {
		return scrollView.getCount();
	}

	@Override
	public final void onChooseChanged() {
		if (chooseClickListener != null) {
			chooseClickListener.onChooseClick();
		}
	}
}
