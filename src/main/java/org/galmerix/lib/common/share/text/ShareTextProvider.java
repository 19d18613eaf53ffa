package org.galmerix.lib.common.share.text;

import android.content.Context;

/**
 * The text sent along with a shared file: the app's name and its store page.
 */
public final class ShareTextProvider {

    public static String getShareText(Context context) {
        // The label, a space, then a store link built from the package name.
        return context.getApplicationInfo().loadLabel(context.getPackageManager())
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
