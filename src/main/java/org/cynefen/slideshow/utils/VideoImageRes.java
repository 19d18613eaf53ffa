/*
 * Describes one slide: its media source, display timing, transform, square fitting with a blurred
 * or colored background, border, filter and transition. It derives the cache keys that the
 * thumbnail generator looks up and lazily loads a small thumbnail. It can copy itself and is
 * Parcelable, and its parcel read and write orders must match.
 */
package org.cynefen.slideshow.utils;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.Random;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.galmerix.lib.resource.Resource;
import org.galmerix.lib.service.BMImageMediaItem;
import org.cynefen.slideshow.activity.PathConfig;
import org.cynefen.slideshow.border.WBBorderRes;
import org.cynefen.slideshow.save.VideoEncodeConfig;
import org.cynefen.slideshow.trans.TransRes;

public class VideoImageRes implements Parcelable{
	public String resKey = null;
	public int type = 0;

	public Bitmap thumbnail;

	public String filePath = null;
	public String backupPath = null;
	public String filterPath = null;	//滤镜后的缓存文件路径
	public boolean fitSquare = true;
	public int displaySeconds = 3;

	public boolean blurBackground = true;
	public int blurRadius = 16;
	public int backgroundColor = 0xFF000000;

	public int durationMs = 3000;
	public int offsetMs = 0;

	public boolean visible = true;
	public float scaleX = 1;
	public float scaleY = 1;
	public PointF startPoint = new PointF(0f, 0f);
	public PointF endPoint = new PointF(0f, 0f);
	public float rotation = 0;
	public float alpha = 1;
	public int layerIndex = -1;
	public TransRes transition;
	public GPUFilterType filterType = GPUFilterType.NOFILTER;
	public FilterInfo filterResource;
	public WBBorderRes border = null;

	public BMImageMediaItem mediaItem;

	public VideoImageRes(){
		Random rnd = new Random( System.nanoTime() );

		// Key built from nanoTime, the identity hash and a random number below 10000, so every new
		// instance, copies included, gets a fresh key.
		resKey = "Res" + System.nanoTime() + hashCode() + rnd.nextInt(10000);
		filePath = null;
		filterPath = null;
	}

	/**
	 * Returns 0 when there is no media item; a media id that is not a decimal long throws
	 * NumberFormatException.
	 */
	private long getMediaId(){
		return this.mediaItem != null ? Long.parseLong(mediaItem.getMediaId()) : 0;
	}
	
	public final String getMediaPath() {
		return (mediaItem != null ? mediaItem.getPath() : null);
	}
	
	public final int getMediaRotation() {
		return (mediaItem != null ? mediaItem.getRotation() : 0);
	}
	
	/**
	 * Returns the thumbnail if still usable. Otherwise it loads one bounded by fixedPercent from
	 * filePath, and only if that yields nothing, from the media path. Returns null when both fail.
	 */
	public final Bitmap loadThumbnail(){
		if(this.thumbnail != null && !this.thumbnail.isRecycled())
			return this.thumbnail;
		
		if( filePath != null ){
			Log.i("SlideShow", "Load icon " + getMediaId()+" !!!");
			Bitmap thumb ;
			thumb = AssetBitmapLoader.loadBitmap(filePath, VideoEncodeConfig.fixedPercent);
			// The check above already left thumbnail null or recycled, so the freshly loaded
			// bitmap is kept.
			if (this.thumbnail != null && !this.thumbnail.isRecycled()) {
				thumb.recycle();
			} else {
				this.thumbnail = thumb;
			}
		}
		
		if( this.thumbnail == null || this.thumbnail.isRecycled() ){
			String mediaPath = null;
			if( (mediaPath = getMediaPath()) != null ){
				Log.i("SlideShow", "Load icon " + getMediaId()+" !!!");
				Bitmap thumb ;
				thumb = AssetBitmapLoader.loadBitmap(mediaPath, VideoEncodeConfig.fixedPercent);
				if (this.thumbnail != null && !this.thumbnail.isRecycled()) {
					thumb.recycle();
				} else {
					this.thumbnail = thumb;
				}
			}
		}
		
		return this.thumbnail;		
	}
	
	public final boolean hasThumbnail(){
		return (thumbnail != null && !thumbnail.isRecycled());
	}
	
	public TransRes getTransition() {
		return transition;
	}

	/**
	 * Reports the transition's duration, or 0 without a transition.
	 */
	public int getTransitionType() {
		return (transition == null ? 0 : transition.duration);
	}
	
	/**
	 * Key is tempDir/<mediaId>_<hash>.data, with the hash from the media item or else this object.
	 * "blur" is appended when both fitSquare and blurBackground hold, e.g. id 42 and hash 7 give
	 * .../42_7.datablur, so blurred and plain renders of one image get separate keys.
	 */
	public String buildCachePath() {
		String p = PathConfig.tempDir +File.separator+ getMediaId()+"_"+(mediaItem!=null?mediaItem.hashCode():hashCode())+".data";
		return (fitSquare&&blurBackground ? p+"blur" : p);
	}
	
	/**
	 * Also stores the key in filterPath as a side effect, which later cache lookups rely on.
	 */
	public final String buildFilterPath() {
		filterPath = buildCachePath();
		filterPath = filterPath+"_filter";
		return filterPath;
	}

	/**
	 * With no active filter this is the plain cache key; otherwise it is filterPath, which stays
	 * null until buildFilterPath has run or a parcel supplied it.
	 */
	public final String getFilteredPath() {
		return ( filterResource==null || filterResource.filterType == GPUFilterType.NOFILTER ? buildCachePath() : filterPath );
	}

	/**
	 * The copy gets a new resKey and does not carry filePath, filterPath, backupPath or
	 * layerIndex. Thumbnail, points, transition, border, filter and media item are shared
	 * references, not duplicates.
	 */
	public final VideoImageRes copy(){
		VideoImageRes r = new VideoImageRes();

		r.type = this.type;
		r.thumbnail = this.thumbnail;

		r.blurBackground = this.blurBackground;
		r.backgroundColor = this.backgroundColor;

		r.durationMs = this.durationMs;
		r.offsetMs = this.offsetMs;
		r.transition = this.transition;

		r.mediaItem = this.mediaItem;
		r.visible = this.visible;
		r.scaleX = this.scaleX;
		r.scaleY = this.scaleY;
		r.startPoint = this.startPoint;
		r.endPoint = this.endPoint;
		r.rotation = this.rotation;
		r.alpha = this.alpha;
		r.filterResource = this.filterResource;
		r.border = this.border;
		r.fitSquare = this.fitSquare;
		r.displaySeconds = this.displaySeconds;
		r.blurBackground = this.blurBackground;
		r.blurRadius = this.blurRadius;
		r.backgroundColor = this.backgroundColor;
		r.filterType = this.filterType;
		return r;
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; thumbnail, type, backupPath
	 * and layerIndex are not parcelled and keep their defaults.
	 */
	protected VideoImageRes(Parcel in) {
		resKey = in.readString();
		filePath = in.readString();
		filterPath = in.readString();
		fitSquare = in.readInt() != 0;
		displaySeconds = in.readInt();
		blurBackground = in.readInt() != 0;
		blurRadius = in.readInt();
		backgroundColor = in.readInt();
		durationMs = in.readInt();
		offsetMs = in.readInt();
		visible = in.readInt() != 0;
		scaleX = in.readFloat();
		scaleY = in.readFloat();
		rotation = in.readFloat();
		alpha = in.readFloat();

		startPoint = (PointF) in.readParcelable(PointF.class.getClassLoader());
		endPoint = (PointF) in.readParcelable(PointF.class.getClassLoader());

		transition = (TransRes) in.readParcelable(TransRes.class.getClassLoader());
		border = (WBBorderRes) in.readParcelable(WBBorderRes.class.getClassLoader());

		filterType = (GPUFilterType) in.readParcelable(GPUFilterType.class.getClassLoader());
		if (this.filterType == null || this.filterType == GPUFilterType.NOFILTER) {
			this.filterResource = null;
		} else {
			// Only the filter type is parcelled, so a minimal FilterInfo is rebuilt around it;
			// NOFILTER or null leaves filterResource null.
			this.filterResource = new FilterInfo();
			this.filterResource.setContext(null);
			this.filterResource.name = "Filter";
			this.filterResource.filterType = this.filterType;
			this.filterResource.assetName = null;
			this.filterResource.sourceType = Resource.SourceType.FILTERED;
			this.filterResource.setIconSourceType(Resource.SourceType.ASSERT);
		}

		mediaItem = (BMImageMediaItem) in.readParcelable(BMImageMediaItem.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(resKey);
		dest.writeString(filePath);
		dest.writeString(filterPath);
		dest.writeInt(fitSquare ? 1 : 0);
		dest.writeInt(displaySeconds);
		dest.writeInt(blurBackground ? 1 : 0);
		dest.writeInt(blurRadius);
		dest.writeInt(backgroundColor);
		dest.writeInt(durationMs);
		dest.writeInt(offsetMs);
		dest.writeInt(visible ? 1 : 0);
		dest.writeFloat(scaleX);
		dest.writeFloat(scaleY);
		dest.writeFloat(rotation);
		dest.writeFloat(alpha);
		dest.writeParcelable(startPoint, flags);
		dest.writeParcelable(endPoint, flags);
		dest.writeParcelable(transition, flags);
		dest.writeParcelable(border, flags);

		// filterType is reset from filterResource before writing, so filterResource decides what
		// is stored, and NOFILTER is written when it is null.
		this.filterType = GPUFilterType.NOFILTER;
		if (this.filterResource != null)
			this.filterType = this.filterResource.filterType;
		dest.writeParcelable(filterType, flags);

		dest.writeParcelable(mediaItem, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<VideoImageRes> CREATOR = new Creator<VideoImageRes>() {
		@Override
		public VideoImageRes createFromParcel(Parcel in) {
			return new VideoImageRes(in);
		}

		@Override
		public VideoImageRes[] newArray(int size) {
			return new VideoImageRes[size];
		}
	};
}
