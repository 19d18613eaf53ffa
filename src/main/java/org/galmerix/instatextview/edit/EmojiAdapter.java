/*
 * Shows emoji icons in a grid and inserts a picked emoji into the text of BM_TextFixedView.
 * getView takes each icon from the EmojiDataSource given to the constructor. onItemClick appends
 * one character to the content text and records in the shared EmojiIndex which emoji belongs at
 * that position. The textView field has to be set before any click arrives.
 */
package org.galmerix.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.galmerix.instatextview.R;
import org.galmerix.instatextview.resource.manager.EmojiDataSource;
import org.galmerix.instatextview.resource.manager.EmojiIndex;

public final class EmojiAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	
	BM_TextFixedView textView;
	
	private EmojiDataSource dataSource = null;
	private List<EmojiViewHolder> viewHolders;
	
	static final class EmojiViewHolder {
		public ImageView image;
	}
	private Context context;
	
	public EmojiAdapter(Context context, EmojiDataSource ds) {
		this.context = context;
		this.dataSource = ds;
		viewHolders = new ArrayList<EmojiViewHolder>();
	}

	@Override
	public int getCount() {
		// With no data source the grid is empty and getItem returns null.
		return dataSource != null ? dataSource.getCount() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataSource != null ? dataSource.getEmoji(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		EmojiViewHolder vh;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = (LinearLayout) inflater.inflate(R.layout.bm_text_text_emoji_item, null);
			vh = new EmojiViewHolder();
			vh.image = (ImageView) view.findViewById(R.id.text_emoji_iamge);
			view.setTag(vh);
			// Each holder created for a new row is kept in this list.
			viewHolders.add(vh);
		} else {
			view = convertView;
			vh = (EmojiViewHolder) view.getTag();
			// Before showing a new icon in a reused row, its old icon bitmap is detached and
			// recycled.
			if (vh.image != null) {
				Drawable d = vh.image.getDrawable();
				vh.image.setImageBitmap(null);
				if (d != null) {
					BitmapDrawable bd = (BitmapDrawable) d;
					bd.setCallback(null);
					Bitmap b = bd.getBitmap();
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
		if (dataSource != null) {
			// The target ImageView is passed to getIconBitmap together with the position.
			Bitmap b = dataSource.getEmoji(position).getIconBitmap(vh.image);
			vh.image.setImageBitmap(b);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		String text = textView.getContentText();
		String s = text.replaceAll("\n", "");
		// The key is the length with newlines removed, so it is the index the appended character
		// will have among non-newline characters. For "ab\nc" the key is 3.
		EmojiIndex.getInstance().addEmojiIndex(s.length(), position);
		
		String src = text + "人";
		textView.setContentText(src);
		textView.setText(src);
		textView.invalidate();
	}
}
