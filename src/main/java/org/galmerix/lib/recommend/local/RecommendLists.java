/*
 * Builds the recommendation name list; it creates an AppNames instance and returns a new, empty
 * ArrayList.
 */
package org.galmerix.lib.recommend.local;

import org.galmerix.lib.share.AppNames;

import java.util.ArrayList;
import java.util.List;

public final class  RecommendLists 
{
	public static List<String> createRecommendList()
	{
		 List<String> names = new ArrayList<String>();

		 AppNames appNames = new AppNames();
		
		 return names;
		 
	}
}
