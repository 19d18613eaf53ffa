/*
 * Holds a context, an empty list of string-valued item maps and the name list from RecommendLists,
 * all set in the constructor; the card activity creates one in onCreate.
 */
package org.galmerix.lib.recommend.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class  RecommendHelper 
{
	private List<Map<String, String>> items;
	private Context context;
	
	private List<String> names;
	
	
	public RecommendHelper(Context context)
	{
		this.context = context;
		items = new ArrayList<Map<String, String>>();
		
		String packageName = context.getPackageName();
		names = RecommendLists.createRecommendList();
		
	}
	
	
}
