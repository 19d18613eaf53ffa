/*
 * Holds display options for the local recommendation list. The constructor stores the context,
 * starts an empty item list and takes the name list from RecommendLists. showSquare is set by the
 * activity after construction.
 */
package org.galmerix.lib.recommend.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class  RecommendConfig 
{
	boolean showSquare = true;
	
	private List<Map<String, Object>> items;
	private Context context;
	
	private List<String> names;
	
	
	public RecommendConfig(Context context)
	{
		this.context = context;
		items = new ArrayList<Map<String, Object>>();
		
		String packageName = context.getPackageName();
		names = RecommendLists.createRecommendList();
		
	}
	
	
}
