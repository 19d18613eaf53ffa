/*
 * Holds one URL fetch's target, its listener, 5000 ms timeouts and a Handler bound to the creating
 * thread.
 */
package org.galmerix.lib.resource.view;

import android.os.Handler;

public final class FetchRequest
{
	MaterialLoadListener listener;
	int connectTimeout = 5000;
	int socketTimeout = 5000;
	final Handler handler = new Handler();
	String url;
	
	public FetchRequest(String url) 
	{
		this.url = url;
	}
}
