/*
 * Abstract activity base that adds nothing yet; onCreate only defers to the fragment activity
 * template.
 */
package org.galmerix.lib.operation.activity;

import android.os.Bundle;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

public  abstract class BMActivityTemplate  extends BMFragmentActivityTemplate
{
	
	 @Override 
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
		}
	    	    
}
