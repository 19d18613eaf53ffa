package org.galmerix.instatextview.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import org.galmerix.lib.bitmap.AssetBitmapLoader;

/** One emoji image from the assets, drawn in the text at the size of a glyph. */
public final class EmojiBitmap {
    private final Context context;
    private final String assetPath;
    private Bitmap bitmap;

    public EmojiBitmap(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    /** A new bitmap for the grid cell; the cell recycles it. */
    public Bitmap getIconBitmap(ImageView view) {
        return AssetBitmapLoader.loadBitmap(context.getResources(), assetPath);
    }

    /** The emoji scaled to size x size, kept for the next glyph of the same size. */
    public Bitmap getBitmap(int size) {
        // createScaledBitmap rejects sizes below 1, so 0 or a negative size becomes 1.
        size = Math.max(1, size);
        // Only the width is compared because the cached bitmap is always square. A recycled one is
        // rebuilt.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != size) {
            Bitmap source = AssetBitmapLoader.loadBitmap(context.getResources(), assetPath);
            bitmap = Bitmap.createScaledBitmap(source, size, size, true);
        }
        return bitmap;
    }
}
