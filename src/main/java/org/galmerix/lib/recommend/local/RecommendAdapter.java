/*
 * Binds rows of Object-valued maps to full-width items. Each item has an icon, a main image, a
 * description and an install button. Sizes come from the screen width scaled to a 480x343 design.
 * getView reuses rows, recycles their previous bitmaps, loads new ones using the map's image keys,
 * and sends install taps to the ItemOpenListener. items starts null, and holders collects every
 * created holder so the owning activity can clean them up.
 */
package org.galmerix.lib.recommend.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.sysoperation.R;

public final class RecommendAdapter extends BaseAdapter 
{

    private Context context;
	/**
	 * Stays null after construction, so getCount returns 0 until something assigns it.
	 */
	List<Map<String, Object>> items;
	
	private int itemWidth; 
	private int itemHeight; 
	
	private int designWidth = 480;
	private int designHeight = 343;
	
	private int rowHeight;
	
	List<ItemViewHolder> holders;
	
	ItemOpenListener listener;
	
	public RecommendAdapter(Context context)
	{
		//每项
		holders = new ArrayList<ItemViewHolder>();
		
		this.context = context;
		
		itemWidth = ScreenUtil.getScreenWidth(context);
		
		//按比例得出行高
		itemHeight = (int)((float)designHeight / ((float)designWidth / itemWidth));
		
		// rowHeight adds 20dp to the scaled image height; getView uses it for the main layout and
		// adds another 130dp for the whole row.
		rowHeight = itemHeight + ScreenUtil.dip2px(context, 20);
		
		items = null;
	}
	
	@Override
	public final int getCount()
	{
		if(items != null)
		{
			return items.size();
		}
		
		return 0;
	}

	@Override
	public final Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) 
	{
		return position;
	}
	
		
	//class to cache item views
	//每项的结构
	public final  class ItemViewHolder
	{
		
		public FrameLayout mainLayout;
		public ImageView mainImage;
		
		public ImageView icon;
		public TextView descText;
		public TextView installText;
		public FrameLayout installButton;
		
		public Bitmap iconBitmap;
		public Bitmap mainBitmap;
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ItemViewHolder holder;
		
		// A recycled view's tag is not checked here; every view inflated below receives an
		// ItemViewHolder tag.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.bm_view_recommend_item, parent,false);
			
			holder = new ItemViewHolder();
			
			holder.icon = (ImageView)convertView.findViewById(R.id.img_icon);
			
			holder.mainImage = (ImageView)convertView.findViewById(R.id.image_main);
			
			holder.installText = (TextView)convertView.findViewById(R.id.txt_install);
			
			holder.descText = (TextView)convertView.findViewById(R.id.txt_Desc);
			
			holder.installButton = (FrameLayout)convertView.findViewById(R.id.install_btn);
						
			holder.mainLayout = (FrameLayout)convertView.findViewById(R.id.fl_main);

			
			convertView.setTag(holder);
			
			holders.add(holder);
		} 
		else 
		{
			holder = (ItemViewHolder) convertView.getTag();
			
			//回收图片
			holder.icon.setImageBitmap(null);
			if(holder.iconBitmap != null)
			{
				if (!holder.iconBitmap .isRecycled()) 
				{
					holder.iconBitmap .recycle();
					holder.iconBitmap = null;
				}
			}
			
			holder.iconBitmap = null;
			
			holder.mainImage.setImageBitmap(null);
			if(holder.mainBitmap != null)
			{
				if (!holder.mainBitmap .isRecycled()) 
				{
					holder.mainBitmap .recycle();
					holder.mainBitmap = null;
				}
			}
			
			holder.mainBitmap = null;
		}
		
	    int heightDip = ScreenUtil.dip2px(context, 130);
	    int rowHeightTemp = rowHeight + heightDip;
	    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeightTemp));
		
		final Map<String,Object> item = items.get(position);
		
		Bitmap bitmapTemp = null;
		
		try
		{
			 // A missing key becomes the text "null" through String.valueOf; an OutOfMemoryError
			 // leaves the icon null.
			 bitmapTemp = AssetBitmapLoader.loadBitmap(context.getResources(), String.valueOf(item.get("image_icon")));
		}
		catch(OutOfMemoryError e)
		{
			
		}
		
		holder.iconBitmap = bitmapTemp;
			
		holder.icon.setImageBitmap(holder.iconBitmap);
		
		holder.installText.setText(String.valueOf(item.get("txt_install")));
		
		holder.descText.setText(String.valueOf(item.get("txt_desc")));
		
		bitmapTemp = null;
		
		try
		{
			bitmapTemp = AssetBitmapLoader.loadBitmap(context.getResources(), String.valueOf(item.get("image_main")));
		}
		catch(OutOfMemoryError e)
		{
			
		}
		
		holder.mainBitmap = bitmapTemp;
		
		holder.mainImage.setImageBitmap(holder.mainBitmap);
		
		// The existing params are changed in place with no setLayoutParams call, so the height
		// applies when the row is next laid out.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.mainLayout.getLayoutParams();
		params.height = rowHeight;
		
		holder.installButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// type is parsed but unused; a missing or non-numeric value throws before the
				// listener is called.
				int type = Integer.valueOf(String.valueOf(item.get("type")));
				String packageName = String.valueOf(item.get("packageName"));
				String startActivityName = String.valueOf(item.get("startActivityName"));
				
				if(listener != null)
				{
					listener.openApp(packageName, startActivityName);
				}
			}
		});
		
		// Both image views are redrawn after their bitmaps change.
		holder.icon.invalidate();
		holder.mainImage.invalidate();  
		
		return convertView;
	}

	public interface ItemOpenListener
	{
		void openApp(String packageName, String startActivityName);
	}
	
}
