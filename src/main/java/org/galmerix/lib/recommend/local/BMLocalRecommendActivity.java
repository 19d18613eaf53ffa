/*
 * Shows a full-width recommendation list. onCreate tints the top bar from the topcolor extra,
 * copies the isRecInstaSquare flag into a RecommendConfig, and binds a RecommendAdapter whose
 * install buttons call back into openApp. onDestroy empties the adapter's items and recycles the
 * bitmaps of every holder it created before dropping the adapter.
 */
package org.galmerix.lib.recommend.local;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import kada.negativeimage.InvertImage.ad.AppUtils;
import org.galmerix.lib.sysoperation.R;

public class BMLocalRecommendActivity extends BMFragmentActivityTemplate 
implements RecommendAdapter.ItemOpenListener
{

	ListView listView;
	RecommendAdapter adapter;
	
	boolean isInstaSquare = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_bm_recommend);
		
		Intent intent = getIntent();
		
		String topColor = intent.getStringExtra("topcolor");
		
		// Defaults to true when the extra is absent.
		isInstaSquare = intent.getBooleanExtra("isRecInstaSquare", true);
	
		// No catch surrounds this parse, so a missing or non-numeric topcolor extra throws
		// NumberFormatException out of onCreate.
		int colorFill = Integer.parseInt(topColor);
		
		FrameLayout topView = (FrameLayout)findViewById(R.id.top_rec);
		topView.setBackgroundColor(colorFill);
		
		FrameLayout homeView = (FrameLayout)findViewById(R.id.top_home);
		// Home taps go to the listener that the base template provides.
		homeView.setOnClickListener(new BMFragmentActivityTemplate.HomeClickListener());
		
		listView = (ListView)findViewById(R.id.recommendListView);
		
		// The config is local and only its showSquare flag is set; the adapter is constructed
		// without it.
		RecommendConfig config = new RecommendConfig(this);
		config.showSquare = isInstaSquare;

		adapter = new RecommendAdapter(this);
		adapter.listener = this;
		
		listView.setAdapter(adapter);
		
	}
	
	    
		@Override
		public void onDestroy()
		{
			 super.onDestroy();
			 
			 if(adapter != null)
			 {
				 if(adapter.items != null)
				 {
					 adapter.items.clear();
					 adapter.items = null;
				 }
				 
				 for(int i=0; i<adapter.holders.size(); i++)
				 {
					 RecommendAdapter.ItemViewHolder holder = adapter.holders.get(i);
					 // The image is cleared from its view before its bitmap is recycled.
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
	    
	
		@Override
		public final void openApp(String packageName, String startActivityName)
		{
			AppUtils.launchComponent(this, packageName, startActivityName);
			
		}

	
}
