package org.galmerix.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.bitmap.AssetBitmapLoader;

/**
 * An image of the text tool from the assets: its icon, its full image once loaded, and for a text
 * background the area (in image pixels) the text goes in and the text colour.
 */
public final class DrawableSpec {
    Context context;
    String iconPath;
    String imagePath;
    private Bitmap imageBitmap;
    public int imageWidth;
    public int imageHeight;
    /**
     * Text area bounds in image pixels; all zero until TextStyleUtil.load sets them.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * #AARRGGBB, opaque white by default.
     */
    public String textColor = "#FFFFFFFF";

    DrawableSpec(Context context, String iconPath, String imagePath) {
        this.context = context;
        this.iconPath = iconPath;
        this.imagePath = imagePath;
    }

    /**
     * Entry 0 without an image, then one entry per image in the assets folder (its icon in
     * folder/icons under the same name).
     */
    static List<DrawableSpec> listAssets(Context context, String folder) {
        List<DrawableSpec> specs = new ArrayList<DrawableSpec>();
        // Entry 0 has null paths, so both of its bitmap getters return null.
        specs.add(new DrawableSpec(context, null, null));
        try {
            for (String file : context.getAssets().list(folder)) {
                // Only names with a dot are taken, which leaves out the "icons" subfolder listed
                // beside the images.
                if (file.contains(".")) {
                    // The icon is expected under the same file name; when it can't be read,
                    // getIconBitmap returns null.
                    specs.add(new DrawableSpec(context, folder + "/icons/" + file, folder + "/" + file));
                }
            }
        } catch (IOException e) {
            // When the listing fails, the list holds only entry 0.
            e.printStackTrace();
        }
        return specs;
    }

    /** The icon from the assets; null for an entry without one. */
    public Bitmap getIconBitmap() {
        return iconPath == null ? null : AssetBitmapLoader.loadBitmap(context.getResources(), iconPath);
    }

    /** The full image; decoded on first use when TextStyleUtil hasn't loaded it. */
    public Bitmap getImageBitmap() {
        // A recycled image is decoded again, so a holder may recycle what it got here.
        if ((imageBitmap == null || imageBitmap.isRecycled()) && imagePath != null) {
            imageBitmap = AssetBitmapLoader.loadBitmap(context.getResources(), imagePath);
        }
        return imageBitmap;
    }
}
