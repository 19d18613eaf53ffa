/*
 * A horizontal scroll view whose single LinearLayout child holds the chosen item views in order.
 * Each child's tag is the BMVideoMediaItem it shows, and the getters read it back in display
 * order. The bitmaps and holders maps are keyed by each item's remove button. They are kept in
 * step by VideoChooseBarView when adding and by RemoveClickListener when removing.
 */
package org.galmerix.lib.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.video.service.BMVideoMediaItem;

public class VideoChooseScrollView extends HorizontalScrollView {
	public LinearLayout container;
	/**
	 * Lets removal find and recycle the thumbnail shown on a given remove button.
	 */
	public HashMap<ImageButton, Bitmap> bitmaps = new HashMap<ImageButton, Bitmap>();

	public VideoChooseScrollView(Context context) {
		super(context);
		initContainer();
	}
	
	public VideoChooseScrollView(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		initContainer();
	}

	ChooseCallback callback;

	public void setCallback(ChooseCallback call) {
		this.callback = call;
	}

	private final void initContainer() {
		container = new LinearLayout(getContext());
		// Wrap-content width lets the row grow past the visible width, which is what makes it
		// scrollable.
		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.HORIZONTAL);
		// A HorizontalScrollView holds only one direct child, so all items go into this container.
		this.addView(container);
	}

	public int getCount() {
		return this.container.getChildCount();
	}

	/**
	 * A child whose tag is not a BMVideoMediaItem throws ClassCastException; an empty strip gives
	 * an empty list.
	 */
	public List<Uri> getChoosedUris() {
		List<Uri> result = new ArrayList<Uri>();
		for(int i=0; i< container.getChildCount(); i++){
			View child = container.getChildAt(i);
			BMVideoMediaItem mediaItem = (BMVideoMediaItem)child.getTag();
			result.add(mediaItem.getUri());
		}
		return result;
	}
	
	
	public List<BMVideoMediaItem> getChoosedMeidiaItem(){
		List<BMVideoMediaItem> result = new ArrayList<BMVideoMediaItem>();
		for(int i=0; i< container.getChildCount(); i++){
			View child = container.getChildAt(i);
			BMVideoMediaItem mediaItem = (BMVideoMediaItem)child.getTag();
			result.add(mediaItem);
		}
		return result;
	}

	/**
	 * Keyed by remove button; an entry is removed when that button is clicked.
	 */
	public HashMap<View, VideoChooseScrollView.ItemHolder> holders = new HashMap<View, VideoChooseScrollView.ItemHolder>();

	public final class ItemHolder {
		public View itemView;
		public ImageButton removeButton;
		public ImageButton previewButton;
	}

	public interface ChooseCallback {
		void onChooseChanged();
	}
}
