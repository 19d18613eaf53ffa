/*
 * A horizontal strip holding the chosen photos as children of one LinearLayout, each child tagged
 * with its BMImageMediaItem. Other classes reach into the public maps: holders is keyed by a
 * clicked view and bitmaps by an entry's remove button. ChooseRemoveClickListener uses those maps
 * to recycle and detach an entry and then notifies the ItemRemovedListener. ScrollToEndRunnable
 * scrolls the strip to its last child.
 */
package org.galmerix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;

public class BMPhotoChooseScrollView extends HorizontalScrollView {

	public LinearLayout container;

	public HashMap<View, Bitmap> bitmaps = new HashMap<View, Bitmap>();

	public HashMap<View, PhotoHolder> holders = new HashMap<View, PhotoHolder>();

	/** 选中图像被移除时的监听 */
	public static interface ItemRemovedListener {
		public void onItemRemoved();
	}

	ItemRemovedListener callback;

	public void setCallback(ItemRemovedListener callback) {
		this.callback = callback;
	}

	public BMPhotoChooseScrollView(Context context) {
		super(context);
		initContainer();
	}

	public BMPhotoChooseScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContainer();
	}

	/**
	 * A HorizontalScrollView takes one direct child, so every photo goes into this container
	 * rather than into the scroll view. The container's width wraps its content, letting the strip
	 * grow past the screen and scroll.
	 */
	private void initContainer() {
		container = new LinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(container);
	}

	public int getCount() {
		return container.getChildCount();
	}

	/**
	 * The list follows the container's child order. Every child must carry a BMImageMediaItem tag:
	 * a null tag throws NullPointerException and any other type throws ClassCastException.
	 */
	public List<Uri> getChoosedUris() {
		List<Uri> uris = new ArrayList<Uri>();
		for (int i = 0; i < container.getChildCount(); i++) {
			BMImageMediaItem bucket = (BMImageMediaItem) container.getChildAt(i)
					.getTag();
			uris.add(bucket.getUri());
		}
		return uris;
	}

	public List<BMImageMediaItem> getChoosedMeidiaItem() {
		List<BMImageMediaItem> bucket = new ArrayList<BMImageMediaItem>();
		for (int i = 0; i < container.getChildCount(); i++) {
			bucket.add((BMImageMediaItem) container.getChildAt(i).getTag());
		}

		return bucket;
	}

	/** 选中的图像条目 */
	public final class PhotoHolder {

		public View itemView;

		public ImageButton removeButton, actionButton;
	}

}
