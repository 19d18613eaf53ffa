/*
 * A horizontal list selector of resources that downloads online material when an item is tapped.
 * setDataAdapter copies the data source into a SelectItemAdapter and wires up the click listener,
 * and onItemClick then looks items up in the data source by position. For an ONLINE resource not
 * yet on disk, it fetches a material URL from the urlProvider address, stores it on the resource,
 * downloads the file, and tells the adapter that the download at that position has finished.
 * Before SDK 11 the fetch runs on a plain thread, and on later versions through UrlFetchTask.
 */
package org.galmerix.lib.resource.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.galmerix.lib.resource.OnlineResource;
import org.galmerix.lib.resource.OnlineResource.MaterialCallback;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.resource.Resource.SourceType;
import org.galmerix.lib.resource.source.ResourceDataSource;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.galmerix.lib.resource.widget.SelectItemAdapter;

public class BMWBViewScrollSelectorBase extends FrameLayout implements OnItemClickListener
{
	protected BMWBHorizontalListView listView;
	protected ResourceChangeListener changeListener;
	protected SelectItemAdapter adapter;
	protected UrlProvider urlProvider;
	protected ResourceDataSource dataSource;
	
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
	{	
		String url = null;
		Resource resource = this.dataSource.getResource(position);
		if (this.urlProvider != null)
		{
			// For provider URL "base?k=v" and name "rose" this gives "base?k=v&name=rose". Without
			// a provider, url stays null.
			url = this.urlProvider.getUrl() + "&name=" + resource.name;
		}
		
		if (resource instanceof OnlineResource)
		{
			final OnlineResource onlineResource = (OnlineResource) resource;
			// Non-online types and non-OnlineResource items skip the download path, as do files
			// already on disk below.
			if (onlineResource.getType() != SourceType.ONLINE)
			{
				this.dataSource.getCount();
				return;
			}
			
			if (onlineResource.isAvailable(this.getContext()))
			{
				this.dataSource.getCount();
			}
			else
			{
				// Shows the item's progress bar and hides and fades its download icon while the
				// download runs. itemViews may not hold a view for this position, hence the null
				// check.
				View itemView = this.adapter.itemViews.get(position);
				if (itemView != null)
				{
					SelectItemAdapter.ViewHolder viewHolder = (SelectItemAdapter.ViewHolder) itemView.getTag();
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					ImageView imageView = viewHolder.downloadIcon;
					if (imageView != null)
					{
						imageView.setVisibility(View.INVISIBLE);
						viewHolder.backgroundImage.setVisibility(View.VISIBLE);
						SelectItemAdapter.fadeView(imageView, 0.0F);
						SelectItemAdapter.fadeView(viewHolder.backgroundImage, 0.0F);
					}
				}
				
				final String materialUrl = url;
				
				final MaterialLoadListener listener = new MaterialLoadListener()
				{
					@Override
					public void onLoaded(String url)
					{	
						// The fetched response body is used as the download URL for the material
						// file.
						String string = normalizeUrl(url);
						onlineResource.setUrl(string);
						onlineResource.loadMaterial(getContext(), new MaterialCallback()
						{	
							@Override
							public void onLoaded()
							{
								BMWBViewScrollSelectorBase.this.dataSource.getCount();
								// Success and failure of the file download both end with
								// onDownloadFinished for the same position.
								BMWBViewScrollSelectorBase.this.adapter.onDownloadFinished(position);
							}
							
							@Override
							public void onFailed()
							{
								BMWBViewScrollSelectorBase.this.adapter.onDownloadFinished(position);
							}
						});
					}
					
					@Override
					public void onFailed()
					{
						SelectItemAdapter selectItemAdapter = BMWBViewScrollSelectorBase.this.adapter;
						// A failed URL fetch instead posts message 1, carrying the position, to
						// the adapter's downloadHandler.
						selectItemAdapter.downloadHandler.obtainMessage(1, Integer.valueOf(position)).sendToTarget();
					}
				};
				
				if (Build.VERSION.SDK_INT <= 10)
				{
					// The request's Handler is created here, on the click thread, so the result is
					// posted back to that thread.
					final FetchRequest request = new FetchRequest(materialUrl);
					request.listener = listener;
					
					new Thread(new Runnable() 
					{
						@Override
						public void run()
						{
							String url = null;
							try
							{
								DefaultHttpClient client = new DefaultHttpClient();
								HttpGet httpGet = new HttpGet(request.url);
								HttpParams httpParams = client.getParams(); 
								HttpConnectionParams.setConnectionTimeout(httpParams, request.connectTimeout);
								HttpConnectionParams.setSoTimeout(httpParams, request.socketTimeout);
								// BasicResponseHandler throws for status 300 and above. That
								// error, and any other, is swallowed and leaves url null, which
								// later triggers onFailed.
								url = client.execute(httpGet, new BasicResponseHandler());
							}
							catch (Exception e)
							{
								
							}
							final String finalUrl = url;
							request.handler.post(new Runnable()
							{	
								@Override
								public void run()
								{
									if (request.listener != null)
									{
										if (finalUrl != null)
											request.listener.onLoaded(finalUrl);
										else
											request.listener.onFailed();
									}
								}
							});
						}
					}).start();
				}
				else
				{
					UrlFetchTask task = new UrlFetchTask(materialUrl);
					task.listener = listener;
					task.execute(new String[0]);
				}
			}
		}
		else
		{
			this.dataSource.getCount();
		}
	}
	
	public BMWBViewScrollSelectorBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * listView must already be assigned, since it is used here without a null check. The adapter
	 * keeps an array copied at this moment, so later changes to the data source do not reach it.
	 */
	public void setDataAdapter(final ResourceDataSource dataSource)
	{
		this.dataSource = dataSource;
		
		int count = dataSource.getCount();
		Resource[] resources = new Resource[count];
	    for (int i = 0; i < count; ++i)
	    {
	    	resources[i] = dataSource.getResource(i);
	    }
		this.adapter = new SelectItemAdapter(this.getContext(), resources);
		
		this.listView.setAdapter(adapter);
		this.listView.setOnItemClickListener(this);
	}
	
	public void setWBOnResourceChangedListener(ResourceChangeListener listener)
	{
		this.changeListener = listener;
	}
	
	public void setWBMaterialUrlInterface(UrlProvider provider)
	{
		this.urlProvider = provider;
	}
	
	protected static String normalizeUrl(String url)
	{
		return url;
	}
}
