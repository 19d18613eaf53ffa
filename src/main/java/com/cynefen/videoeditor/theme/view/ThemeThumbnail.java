/*
 * Describes one theme entry for display and decodes its thumbnail bitmap on demand; nothing is
 * cached, so each loadBitmap call decodes again.
 */
package com.cynefen.videoeditor.theme.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class ThemeThumbnail {
    public String title = "None";
    public int sourceType = 0;
    public String assetPath = null;
    public String path = null;
    public boolean selected = false;
    public boolean locked = false;

    /**
     * Loads the thumbnail from the assets when sourceType is 0, otherwise from the file system.
     */
    final public Bitmap loadBitmap(Context context) {
        Bitmap bitmap = null;
        // A null path, a failed open or an undecodable image all yield null; exceptions are
        // printed, not thrown.
        if (path != null) {
            try {
                InputStream input = null;
                if (sourceType == 0) {
                    // With sourceType 0, context must be non-null to reach the assets.
                    input = context.getAssets().open(path);
                    bitmap = BitmapFactory.decodeStream(input);
                } else {
                    bitmap = BitmapFactory.decodeFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }
}
