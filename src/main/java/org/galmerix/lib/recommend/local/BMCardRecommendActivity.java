/*
 * Shows a card-style recommendation screen. onCreate reads colors and an ad id from the launching
 * intent, tints the top bar and title, and binds a CardRecommendAdapter to the list view with
 * itself as the open listener. Install taps in a row come back through openApp, which launches the
 * named component. onDestroy reaches directly into the adapter's package-visible fields: it clears
 * the item maps, drops the context, recycles the bitmaps of every holder the adapter created, and
 * releases the adapter.
 */
package org.galmerix.lib.recommend.local;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import kada.negativeimage.InvertImage.ad.AppUtils;
import org.galmerix.lib.sysoperation.R;

public class BMCardRecommendActivity extends BMFragmentActivityTemplate 
implements CardRecommendAdapter.CardOpenListener
{

	ListView listView;
	CardRecommendAdapter adapter;
	
	RecommendHelper helper;
	
	private String adId;
	
	private List<Map<String, String>> items;
	
	private int gridColumns = 2;
	private int topColor;
	
	private int textColor;
	/**
	 * Set only when the textcolor extra parses as an int; otherwise the layout's own text colors
	 * stay.
	 */
	private boolean hasTextColor;
	
	public BMCardRecommendActivity()
	{
		topColor = Color.BLACK;
		textColor = Color.WHITE;
		hasTextColor = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bm_card_recommend);
		
		// One catch covers all the extras: if topcolor is missing or not a number, parseInt
		// throws, so textcolor and adId are never read and topColor stays black.
		try
		{
			Intent intent = getIntent(); 
			// The extra is a decimal int string; "-16777216" gives opaque black, because ARGB
			// values with the alpha byte set are negative as a Java int.
			topColor = Integer.parseInt(intent.getStringExtra("topcolor"));
			
			String str = intent.getStringExtra("textcolor");
			if(str != null && str.length() > 0)
			{
				// This inner catch keeps a bad textcolor from skipping the adId read that follows.
				try
				{
					textColor = Integer.parseInt(str);
					hasTextColor = true;
				}
				catch(Exception e)
				{
					
				}
			}
			
			adId = intent.getStringExtra("nativeAdId");
			
		}catch(Exception e){}
		
		FrameLayout homeView = (FrameLayout)findViewById(R.id.top_home);
		homeView.setOnClickListener(new CloseClickListener());
		
		FrameLayout topView = (FrameLayout)findViewById(R.id.top_relative_temp);
		topView.setBackgroundColor(topColor);
		
		TextView topTitle = (TextView)findViewById(R.id.top_title_id);
		TextView backTxt = (TextView)findViewById(R.id.txtBack_id);
		
		if(hasTextColor)
		{
			topTitle.setTextColor(textColor);
			backTxt.setTextColor(textColor);
		}
		
		listView = (ListView)findViewById(R.id.recommendListView);
		
		helper = new RecommendHelper(this);		

		// The adapter receives a null list, so getCount reports 0 rows until its items are
		// assigned.
		items = null;
		
		adapter = new CardRecommendAdapter(this, items);
		// Install taps in the adapter's rows are routed to openApp below.
		adapter.listener = this;
		
		listView.setAdapter(adapter);
		
	}
	
	 
	 final class CloseClickListener implements View.OnClickListener
	 {
		 @Override
		 public final void onClick(View view)
		 {
			 finish();
		 }
	 }
	 
	 
	 @Override
	 public void onDestroy()
	 {
		 super.onDestroy();
		 
		 // The item maps are cleared first, then the context reference is dropped, then the
		 // bitmaps are released holder by holder.
		 if(adapter != null)
		 {
			 if(adapter.items != null)
			 {
				 for(int i=0; i<adapter.items.size(); i++)
				 {
					 Map<String, String> map = adapter.items.get(i);
					 map.clear();
				 }
				 
				 adapter.items.clear();
				 adapter.items = null;
			 }
			 
			 adapter.context = null;
			 
			 // holders contains every holder the adapter ever inflated, not only the rows
			 // currently on screen.
			 for(int i=0; i<adapter.holders.size(); i++)
			 {
				 CardRecommendAdapter.CardViewHolder holder = adapter.holders.get(i);
				 // Each bitmap is detached from its ImageView before it is recycled, so the view
				 // is not left pointing at a recycled bitmap.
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
			 
			 adapter.holders.clear();
			 
			 adapter = null;
		 }
		 
	 }
	 
	 

		/**
		 * Back finishes the activity; every key returns false, so the event is reported as not
		 * consumed.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			//返回键
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
				return false;
			}

			return false;
		}
		
		
		@Override
		public void onStop()
		{
			super.onStop();
		}
		
		/**
		 * The adapter calls this with the row's packageName and startActivityName strings.
		 */
		@Override
		public final void openApp(String packageName, String startActivityName)
		{
			AppUtils.launchComponent(this, packageName, startActivityName);
			
		}
	
}
