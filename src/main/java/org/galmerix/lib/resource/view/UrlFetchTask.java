/*
 * Fetches a URL's response body on an AsyncTask background thread with 5000 ms connect and socket
 * timeouts. It then reports to listener on the UI thread: onLoaded with the body, or onFailed when
 * the body is null. The execute arguments are ignored, because the URL comes from the constructor.
 */
package org.galmerix.lib.resource.view;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class UrlFetchTask extends AsyncTask
{
	MaterialLoadListener listener;
	int connectTimeout = 5000;
	int socketTimeout = 5000;
	private String url;
	
	@Override
	protected Object doInBackground(Object[] params) 
	{
		return fetch();
	}

	@Override
	protected void onPostExecute(Object result) 
	{
		super.onPostExecute(result);
		// result can be null in case there were some problems
		if (this.listener != null)
		{
			String url = (String) result;
			if (url != null)
				this.listener.onLoaded(url);
			else
				this.listener.onFailed();
		}
	}

	public UrlFetchTask(String url) 
	{
		this.url = url;
	}

	private String fetch()
	{
		String string = null;
		try
		{
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			HttpParams params = client.getParams();
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, socketTimeout);
			
			// BasicResponseHandler throws for statuses of 300 and above, and the catch turns that
			// into a null result.
			string = (String) client.execute(httpGet, new BasicResponseHandler());
			Log.d("response", string);
		}
		catch (Exception e)
		{
			string = null;
		}
		return string;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
