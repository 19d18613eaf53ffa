/*
 * Static helpers that act on other apps: checking whether a package is present, starting a named
 * component, and opening a store page for a package, with a web link as fallback when no app
 * handles the market scheme.
 */
package kada.negativeimage.InvertImage.ad;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public final class AppUtils {

    public static boolean isInstalled(Context context, String packageName) {
        // A null or empty name is reported as installed without any lookup.
        if (TextUtils.isEmpty(packageName)) {
            return true;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but still keep
            // their data; only NameNotFoundException means the package is absent.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static void launchComponent(Context context, String packageName, String className) {
        Intent launchIntent = new Intent();
        // NEW_TASK is needed because the given context may not be an activity.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.setComponent(new ComponentName(packageName, className));
        launchIntent.setAction(Intent.ACTION_VIEW);
        context.startActivity(launchIntent);
    }

    /**
     * Open play store link with package name.
     */
    public static void openStore(Context context, String packageName) {
        try {
            String appLink = "market://details?id=" + packageName + "&referrer=nega";
            Intent intent = new Intent (Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(appLink));
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Reached when nothing handles the market: scheme; the same details page is then
            // opened over http. Any other exception from the first attempt is only printed.
            String appLink = "http://play.google.com/store/apps/details?id=" + packageName + "&referrer=nega";
            context.startActivity(new Intent (Intent.ACTION_VIEW, Uri.parse(appLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
