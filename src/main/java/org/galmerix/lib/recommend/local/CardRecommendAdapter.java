/*
 * Binds a list of string maps to card rows. Each row has an icon, a main image, a name, a
 * description and an install label. The constructor sizes the main image from the screen width.
 * getView inflates or reuses a row, recycles the bitmaps it held, loads new ones using the map's
 * image keys, and wires the install label to the CardOpenListener. Every holder it creates is kept
 * in holders, so the owning activity can recycle their bitmaps when it is destroyed.
 */
package org.galmerix.lib.recommend.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.util.ScreenUtil;
import org.galmerix.lib.sysoperation.R;

public final class CardRecommendAdapter extends BaseAdapter 
{

    /**
     * Package-visible; the owning activity nulls this and items in onDestroy.
     */
    Context context;
	List<Map<String, String>> items;
	
	private int itemWidth; 
	private int itemHeight; 
	private int itemImageHeight;
	
	/**
	 * Reference size of the card image; only the ratio 334/668 = 0.5 affects the result.
	 */
	private int designWidth = 668;
	private int designHeight = 334;
	
	List<CardViewHolder> holders;
	
	CardOpenListener listener;
	
	/**
	 * With cachedPosition -1 and viewCached false as initialized, neither the cached-view shortcut
	 * nor the index shift in getView fires, since nothing here changes them.
	 */
	private int cachedPosition = -1;
	private boolean cacheEnabled = false;
	
	private boolean viewCached = false;
	private View cachedView;
	
	public CardRecommendAdapter(Context context, List<Map<String, String>> items)
	{
		//每项
		holders = new ArrayList<CardViewHolder>();
		
		this.context = context;
		
		int screenWidth = ScreenUtil.getScreenWidth(context);
		
		int widthdip = ScreenUtil.dip2px(context, 50);
		
		// Cards are 50dp narrower than the screen.
		itemWidth = screenWidth-widthdip;
		
		//按比例得出行高
		itemHeight = (int)((float)designHeight / ((float)designWidth / itemWidth));
		
		itemImageHeight = itemHeight;
		
		this.items = items;
	}
	
	@Override
	public final int getCount()
	{
		// A null list, as the card activity passes, yields zero rows.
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
	public final class CardViewHolder
	{
		
		public RelativeLayout mainLayout;
		public ImageView mainImage;
		
		public ImageView icon;
		public TextView appName;//应用名称
		public TextView descText;
		public TextView installText;
		
		public Bitmap iconBitmap;
		public Bitmap mainBitmap;
	}
	
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// The stored view is returned only when position matches cachedPosition and viewCached is
		// set.
		if(position == cachedPosition && viewCached)
		{
			return cachedView;
		}
		
		CardViewHolder holder;
		
		if(convertView != null) 
		{
			// A recycled view without a holder tag is discarded and inflated fresh, so the cast
			// below finds a holder.
			if(convertView.getTag() == null)
			{
				convertView = null;
			}
		}
		
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.bm_view_card_recommend_item, parent,false);
			
			holder = new CardViewHolder();
			
			holder.icon = (ImageView)convertView.findViewById(R.id.img_icon);
			
			holder.mainImage = (ImageView)convertView.findViewById(R.id.image_main);
			
			holder.descText = (TextView)convertView.findViewById(R.id.txt_Desc);
			
			holder.mainLayout = (RelativeLayout)convertView.findViewById(R.id.ly_main);
			
			holder.appName = (TextView)convertView.findViewById(R.id.appName);
			
			holder.installText = (TextView)convertView.findViewById(R.id.txt_install);
				
			convertView.setTag(holder);
			
			// Holders are only ever added here; the activity clears the list.
			holders.add(holder);
		} 
		else 
		{
			holder = (CardViewHolder) convertView.getTag();
			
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
		
		
		//配置主图布局参数
	    RelativeLayout.LayoutParams params = 
	        (RelativeLayout.LayoutParams) holder.mainImage.getLayoutParams();
	    params.width = itemWidth;
	    params.height = itemImageHeight;
	    holder.mainImage.setLayoutParams(params);
	    
	    //设置行高
	    int heightDip = ScreenUtil.dip2px(context, 120);
	    int rowHeight = itemImageHeight + heightDip;
	    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight));
		
	    int lastAd = cachedPosition;
	    
	    //调整列表位置
	    if(position > lastAd && lastAd >= 0)
	    {
	    	position = position - 1;
	    }
		final Map<String,String> item = items.get(position);
		
		Bitmap bitmapTemp = null;
		
		try
		{
			 // String.valueOf turns a missing key into the text "null" rather than a null path.
			 bitmapTemp = AssetBitmapLoader.loadBitmap(context.getResources(), String.valueOf(item.get("image_icon")));
		}
		catch(OutOfMemoryError e)
		{
			
		}
		
		holder.iconBitmap = bitmapTemp;
		
		holder.icon.setImageBitmap(holder.iconBitmap);
		
		holder.descText.setText(String.valueOf(item.get("txt_desc")));
		
		holder.appName.setText(String.valueOf(item.get("appName")));
		
		holder.installText.setText(String.valueOf(item.get("txt_install")));
		
		bitmapTemp = null;
		
		try
		{
			// Same pattern as the icon: a failed load leaves mainBitmap null.
			bitmapTemp = AssetBitmapLoader.loadBitmap(context.getResources(), String.valueOf(item.get("image_main")));
		}
		catch(OutOfMemoryError e)
		{
			
		}
		
		holder.mainBitmap = bitmapTemp;
		
		holder.mainImage.setImageBitmap(holder.mainBitmap);

		holder.installText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				
				// type is parsed but not passed on; a missing or non-numeric value throws
				// NumberFormatException before the listener is reached.
				int type = Integer.valueOf(String.valueOf(item.get("type")));
				String packageName = String.valueOf(item.get("packageName"));
				String startActivityName = String.valueOf(item.get("startActivityName"));
				
				// A null listener makes the tap do nothing.
				if(listener != null)
				{
					listener.openApp(packageName, startActivityName);
				}
				
			}
		});
		
		return convertView;
	}


	public interface CardOpenListener
	{
		void openApp(String packageName, String startActivityName);
	}
	
}
