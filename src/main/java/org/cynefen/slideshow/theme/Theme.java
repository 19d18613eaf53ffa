/*
 * Holds one slideshow theme as public, mutable settings that a catalog fills in field by field,
 * plus a lazily loaded icon. loadBitmap keeps the decoded icon in the bitmap field and reuses it
 * until that bitmap is recycled. It reads from the app's assets when iconLocation is 0, or from
 * iconBaseDir joined to iconPath when iconFromFile is set.
 */
package org.cynefen.slideshow.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.List;

public class Theme {
	public String name = null;
	public int nameResId = 0;
	public String iconPath = null;
	public int type = 0;
	public int iconLocation = 0;
	public int duration = 30;
	public boolean iconFromFile = false;
	public String iconBaseDir = null;
	public int sortOrder = 0;
	public String musicPath = null;
	public int groupId = 0;
	public int count = 0;
	public int selectedIndex = -1;
	public boolean hasLayers = false;
	public boolean hasTransitions = false;
	public int style = 0;
	public int startFlag = 0;
	public int introDuration = 0;
	public int outroDuration = 0;
	public int mainDuration = 0;
	public int finalDuration = 0;
	public List<ThemeInfo> introFilters = null;
	public List<ThemeInfo> mainFilters = null;
	public List<ThemeInfo> outroFilters = null;
	public List<ThemeInfo> extraFilters = null;
	public boolean loopable = false;
	public List<Integer> descriptionResIds = null;
	
	public int layoutType = 0;
	public int transitionDuration = 1000;
	public int displayDuration = 1000;
	public int fadeDuration = 1000;
	public int gravity = -1;
	public List<Keyframe> keyframes = null;
	public int repeatCount = 0;
	public int startIndex = -1;
	public int endIndex = -1;
	public List<Keyframe> secondaryKeyframes = null;
	public int patternType = 0;
	public List<String> filterNames = null;
	public int easing = 0;
	public int direction = 0;
	public int blockSize = 16;
	public int backgroundColor = 0xffffffff;
	public String previewPath = null;
	
	boolean pendingLoad = false;
	private boolean active = false;
	Bitmap bitmap = null;

	// Returns the cached icon, loading it from assets or from the icon directory when missing
	public final Bitmap loadBitmap(Context context) {
		// A recycled bitmap can't be drawn any more, so it counts as missing and a fresh decode is
		// tried.
		if(bitmap != null && !bitmap.isRecycled()){
			return bitmap;
		}
		// An exception is only logged and leaves the field as it was. When iconLocation is nonzero
		// and iconFromFile is false, no source is tried at all.
		if (iconLocation == 0) {
				try {
					bitmap = BitmapFactory.decodeStream(context.getAssets().open(iconPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
		} else if (iconFromFile) {
			try{
				// For example, iconBaseDir "/a" and iconPath "b.png" decode "/a/b.png".
				bitmap = BitmapFactory.decodeFile(iconBaseDir+ File.separator + iconPath);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
