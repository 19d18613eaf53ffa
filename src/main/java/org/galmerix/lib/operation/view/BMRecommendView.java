/*
 * Image view subclass that only passes its context to ImageView and adds no behavior.
 */
package org.galmerix.lib.operation.view;

import android.content.Context;
import android.widget.ImageView;

public class BMRecommendView extends ImageView 
{

	public BMRecommendView(Context context) 
	{
		super(context);
	}
	
}
