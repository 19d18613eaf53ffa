/*
 * Feeds the picker grid from a list of OnlineResource items and shows each item's bitmap in a cell
 * whose frame height is itemHeight. Each new cell view gets a ViewHolder, which is also kept in
 * holders. When a cell is reused, its old bitmap is recycled before the next item's bitmap is
 * shown. clear empties and drops the item list and recycles every held bitmap, after which
 * getCount returns 0.
 */
package org.galmerix.lib.sticker.model.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instasticker.R;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.sticker.config.StickerConfig;

public final class StickerGridAdapter extends BaseAdapter {

	public int itemHeight;
	public List<OnlineResource> items = new ArrayList<OnlineResource>();
	public Context context;
	public StickerConfig config;

	/**
	 * Every holder created, kept so that clear can reach each cell's bitmap.
	 */
	private List<ViewHolder> holders = new ArrayList<ViewHolder>();

	public StickerGridAdapter() {

	}

	@Override
	public final int getCount() {
		// items becomes null after clear, so the grid then sees no rows.
		if (items == null)
			return 0;
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	public final void clear() {
		if (items != null) {
			items.clear();
			items = null;
		}
		ViewHolder holder;
		for (int i = 0; i < holders.size(); i++) {
			holder = holders.get(i);
			holder.icon.setImageBitmap(null);
			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
			holder.bitmap = null;
		}
		holders.clear();
	}

	public final class ViewHolder {
		public ImageView icon;
		public Bitmap bitmap;
		public FrameLayout frame;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View ret;
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);

			ret = vi.inflate(R.layout.view_bmsticker_icon_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) ret.findViewById(R.id.img_icon);
			holder.frame = (FrameLayout) ret.findViewById(R.id.FrameLayout1);
			ret.setTag(holder);

			holders.add(holder);

		} else {
			ret = convertView;
			holder = (ViewHolder) ret.getTag();

			// The image view lets go of the old bitmap before that bitmap is recycled.
			holder.icon.setImageBitmap(null);

			if (holder.bitmap != null && !holder.bitmap.isRecycled()) {
				holder.bitmap.recycle();
			}
			holder.bitmap = null;
		}

		OnlineResource sticker = items.get(position);

		// Set on each bind from itemHeight, which the owner must assign before the grid asks for
		// views.
		holder.frame.getLayoutParams().height = itemHeight;

		holder.bitmap = sticker.getBitmap();
		holder.icon.setImageBitmap(holder.bitmap);
		holder.icon.invalidate();
		return ret;
	}
}
