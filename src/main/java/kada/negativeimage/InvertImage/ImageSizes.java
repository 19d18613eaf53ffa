package kada.negativeimage.InvertImage;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Longest side, in pixels, that a photo is loaded at for a quality level; "high" scales with the
 * memory the system gives this app, any other level is the low size.
 */
public final class ImageSizes {

    public static int getBitmapSize(Context context, String quality) {
        int memoryMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Any quality but "high", or under 64 MB, gets 800; 64 to 127 MB gets 1600, 128 MB and up
        // gets 2048.
        if (!"high".equals(quality) || memoryMb < 64) {
            return 800;
        }
        return memoryMb >= 128 ? 2048 : 1600;
    }
}
