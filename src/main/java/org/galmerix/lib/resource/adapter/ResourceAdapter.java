/*
 * Backs a list or grid from a list of maps, one map per item, read by the keys image, text and
 * textColor. Each getView inflates a new item view and sets the Bitmap stored under image. It then
 * either shows the text, or hides it and centers the image at itemWidth by itemHeight dp.
 */
package org.galmerix.lib.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.galmerix.lib.R;
import org.galmerix.lib.util.ScreenUtil;

public final class ResourceAdapter extends BaseAdapter
{
	private Context context;
	private List<Map<String, Object>> items;
	private int textColor;
	
	public ResourceAdapter(Context context, List<Map<String, Object>> items)
	{
		this.context = context;
		this.items = items;
	}
	
	@Override
	public Object getItem(int position) 
	{
		return getItemData(position);
	}

	@Override
	public int getCount() 
	{
		return items.size();
	}
	
	public Map<String, Object> getItemData(final int position)
	{
		return items.get(position);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View imageView = inflater.inflate(R.layout.bm_res_view_image_item, null);
		ImageView img = (ImageView) imageView.findViewById(R.id.item_image);
		
		final Map<String, Object> item = getItemData(position);
		img.setImageBitmap((Bitmap) item.get("image"));
		
		TextView textView = (TextView) imageView.findViewById(R.id.item_text);
		if (item.get("text") != null)
		{
			if (item.get("textColor") != null)
			{
				textView.setTextColor((Integer) item.get("textColor"));
			}
			
			// Drops everything up to and including the first underscore, so "03_Rose" shows
			// "Rose". With no underscore, indexOf gives -1 and the whole text stays.
			String text = item.get("text").toString();
			int endPos = text.indexOf("_");
			text = text.substring(endPos + 1);
			textView.setText(text);
			
			textView.setVisibility(TextView.VISIBLE);
		}
		else
		{
			textView.setVisibility(TextView.INVISIBLE);
			
			// The cast assumes the image sits in a FrameLayout. itemWidth and itemHeight are in dp
			// and are converted to pixels.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
			params.topMargin = 0;
			params.height = ScreenUtil.dip2px(context, itemHeight);
			params.width = ScreenUtil.dip2px(context, itemWidth);
			params.gravity = Gravity.CENTER;
		}
		
		// When this field holds anything but Color.BLACK, it overrides the per-item textColor set
		// above.
		if (textColor != Color.BLACK)
		{
			textView.setTextColor(textColor);
		}
		
		return imageView;
	}
	
	int itemWidth;
	int itemHeight;

	@Override
	public long getItemId(int position) {
		return position;
	}
}
