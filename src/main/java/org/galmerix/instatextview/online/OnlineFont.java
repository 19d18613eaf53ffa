/*
 * Describes one selectable font, either bundled in the assets or fetched online, and turns it into
 * a Typeface on demand. getTypeface picks the loading route from the source type. Asset fonts load
 * from the asset path, or give the system default for the name "Default". Online fonts load from a
 * file path, and only once they are marked downloaded. getBitmap supplies a preview image and
 * falls back to a blank bitmap.
 */
package org.galmerix.instatextview.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.galmerix.lib.resource.Resource;

public final class OnlineFont extends Resource {

    /** A font kept in the assets; the name "Default" stands for the system font. */
    public OnlineFont(String name, String assetPath) {
        this.name = name;
        this.type = SourceType.ASSERT;
        this.filePath = assetPath;
    }

    /**
     * When no preview is held, each call makes a new blank 100x100 RGB_565 bitmap.
     */
    @Override
    public final Bitmap getBitmap() {
        Bitmap bm = this.previewBitmap;
        if (bm == null) {
             bm = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        }
        return bm;
    }
    /**
     * Returns null rather than a default typeface whenever the font cannot be loaded by its source
     * type.
     */
    public final Typeface getTypeface(Context context){
        if(type==null)
            return null;
        if(type == SourceType.ASSERT){
            try {
                if("Default".equals(name)){
                    return Typeface.DEFAULT;
                }else {
                    return Typeface.createFromAsset(context.getAssets(),filePath);
                }
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        else if(type==SourceType.ONLINE&&downloaded){
            try {
                return Typeface.createFromFile(filePath);
            }catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
        // Online fonts not yet downloaded, and any other source type, end here.
        return null;
    }
    String previewPath;
    public String url;
    public String filePath;
    public SourceType type;
    /**
     * Set by the adapter's download success callback; it gates loading online fonts from their
     * file.
     */
    public boolean downloaded;
    private Bitmap previewBitmap;

}
