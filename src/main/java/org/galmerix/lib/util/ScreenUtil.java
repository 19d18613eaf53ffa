package org.galmerix.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and dip/pixel conversion from the context's display metrics.
 */
public final class ScreenUtil {
    /**
     * This is refreshed by every getter, so sizes follow a rotation.
     */
    private static DisplayMetrics metrics;

    /**
     * Reads the display metrics again, e.g. after a rotation; the getters call it themselves.
     */
    public static void init(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        init(context);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        init(context);
        return metrics.heightPixels;
    }

    /**
     * Rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before truncating rounds non-negative values: 3 dip at density 1.5 gives 4.5
        // + 0.5, which is 5 px.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        // At density 3, 100 px is 33.3 dip; adding 0.5 gives 33.8, which truncates to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
