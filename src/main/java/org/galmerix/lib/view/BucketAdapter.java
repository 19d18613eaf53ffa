/*
 * An adapter for a list of photo albums, where each album is a list of BMImageMediaItem and its
 * first item supplies the id, name and cover. setData must be called before the list asks for
 * rows, because getCount reads buckets and getView reads the MediaResult's bucketImages. getView
 * fills a reused row and, when no cover is cached for the album, submits a load task to the
 * MediaRegistry executor. That task's callback finds the row's image by tag in listView and caches
 * the bitmap by album id. recycleBitmaps recycles the holder bitmaps and the cached covers.
 */
package org.galmerix.lib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;
import org.galmerix.lib.service.MediaRegistry;
import org.galmerix.lib.service.MediaRegistry$1;
import org.galmerix.lib.service.MediaResult;
import org.galmerix.lib.service.MediaResult$1;
import org.galmerix.lib.sysphotoselector.R;

public final class BucketAdapter extends BaseAdapter {

	/**
	 * Every inner list must be non-empty, because getItemId, getBucketName and getView read
	 * element 0.
	 */
	List<List<BMImageMediaItem>> buckets;

	private Context context;

	private LayoutInflater inflater;

	public ListView listView;

	/** 加载好的相册封面图片 */
	HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Every holder created by getView is kept here, so recycleBitmaps can reach all rows and not
	 * just those on screen.
	 */
	private List<BucketHolder> holders = new ArrayList<BucketHolder>();

	MediaResult mediaService;

	public BucketAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	public final void setData(MediaResult service,
			List<List<BMImageMediaItem>> buckets) {
		this.mediaService = service;
		this.buckets = buckets;
	}

	@Override
	public final int getCount() {
		return buckets.size();
	}

	@Override
	public final Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// A null album id maps to 0. Any other id must be a numeric string, or parseLong throws
		// NumberFormatException.
		if (buckets.get(position).get(0).getBucketId() == null) {
			return 0;
		} else {
			return Long.parseLong(buckets.get(position).get(0).getBucketId());
		}
	}

	public final String getBucketName(int position) {
		String bucketName = buckets.get(position).get(0).getBucketName();
		// When the first item has no name, the second item's name is used; a one-item album whose
		// name is null returns null.
		if(bucketName == null && buckets.get(position).size() > 1){
			bucketName = buckets.get(position).get(1).getBucketName();
		}
		return bucketName;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		BucketHolder holder;
		// A new row is inflated only when the list has none to reuse, and its holder rides on the
		// row's tag.
		if (convertView == null) {
			holder = new BucketHolder();
			convertView = inflater.inflate(R.layout.bm_view_list_bucket, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.infoView = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
			holders.add(holder);
		} else {
			holder = (BucketHolder) convertView.getTag();
		}
		final String bucketId = buckets.get(position).get(0).getBucketId();
		String title = buckets.get(position).get(0).getBucketName();
		// The tag ties the ImageView to the album id, so the async callback can find the current
		// row with findViewWithTag. A reused row takes the new album's tag, so a late result for
		// the old album no longer finds it.
		holder.imageView.setTag("PhotoSelector" + bucketId);

		holder.titleView.setText(title);
		int count = buckets.get(position).size();
		String info = "(" + String.valueOf(count) + ")";
		holder.infoView.setText(info);

		// 清空原有bitmap的引用
		
		if (bitmapCache.containsKey(bucketId)) {
			holder.imageView.setImageBitmap(null);
			Bitmap bitmap = bitmapCache.get(bucketId);
			holder.imageView.setImageBitmap(bitmap);
		}else{
			holder.imageView.setImageBitmap(null);
		
		
		MediaResult.BucketCallback callback = new MediaResult.BucketCallback() {

			@Override
			public final void onThumbnailLoaded(Bitmap bitmap, BMImageMediaItem mediaItem) {
				// With listView set, the bitmap goes only to the row currently tagged for this
				// album and into bitmapCache. If no such row is found, the bitmap is neither shown
				// nor cached.
				if (listView != null) {
					final ImageView photo = (ImageView) listView.findViewWithTag("PhotoSelector"
							+ mediaItem.getBucketId());
					if (bitmap != null && !bitmap.isRecycled() && photo != null) {
						photo.setImageBitmap(bitmap);
						bitmapCache.put(mediaItem.getBucketId(), bitmap);
					}
					if(bitmap != null){
						bitmap.isRecycled();
					}
				} else {
					// Without listView, the bitmap goes to the holder captured when getView ran,
					// and that holder's previous bitmap is recycled first.
					holder.imageView.setImageBitmap(null);
					if (holder.bitmap != null) {
						if (!holder.bitmap.isRecycled()) {
							holder.bitmap.recycle();
						}
					}
					holder.bitmap = bitmap;
					holder.imageView.setImageBitmap(holder.bitmap);

					holder.imageView.setImageBitmap(bitmap);
				}
			}
		}; 
		// A load starts only for albums listed in the service's bucketImages with at least one
		// image, and the first of those images is passed to the task.
		List<BMImageMediaItem> currentFolderImages =  mediaService.bucketImages.get(bucketId);
		if(currentFolderImages!=null && currentFolderImages.size() >0){
			MediaRegistry registrar = MediaRegistry.instance;
			// A missing registry singleton is prepared and created here. If it is still null
			// afterwards, no load is submitted and the row stays blank.
			if (registrar == null) {
				// 实例尚未创建时先初始化
				MediaRegistry.prepare();
				MediaRegistry.initInstance();
				registrar = MediaRegistry.instance;
			}
			if (registrar != null) {
				registrar.executor.submit(new MediaRegistry$1(registrar,
						currentFolderImages.get(0), mediaService.context,
						new MediaResult$1(mediaService, callback)));
			}
		}
		}
		return convertView;
	}
	
	/** 回收图片资源 */
	public final void recycleBitmaps() {
		// 回收缩略图资源
		for (int i = 0; i < holders.size(); i++) {
			final BucketHolder holder = holders.get(i);
			
			holder.imageView.setImageBitmap(null);
			if (holder.bitmap != null) {
				if (!holder.bitmap.isRecycled()) {
					holder.bitmap.recycle();
				}
			}
			holder.bitmap = null;

		}
		
		//回收相册封面图片引用
		Iterator<String> iter = bitmapCache.keySet().iterator();
		final List<String> keys = new ArrayList<String>();
        while (iter.hasNext()) {
        	String key = iter.next();  
        	if(key != null && key.length() != 0 ){
        		keys.add(key);
        	}
        }  
        for (int i = 0; i < keys.size(); i++) {
        	String key = keys.get(i);
        	
        	Bitmap bitmap =  bitmapCache.remove(key);
        	if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
        }
        keys.clear();
	}
	final class BucketHolder {
		public ImageView imageView;

		public TextView infoView;

		public TextView titleView;
		
		public Bitmap bitmap;
	}
}
