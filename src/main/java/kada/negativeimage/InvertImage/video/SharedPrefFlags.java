/*
 * Keeps per-page flags in the "new_sp_new" preference store: a page counts as first launched while
 * the string read for its name is null or empty, and saveFlag writes the name as its own value to
 * end that.
 */
package kada.negativeimage.InvertImage.video;

import android.content.Context;
import android.text.TextUtils;

import org.galmerix.lib.util.PreferenceStore;

/**
 * 保存页面第一次启动或被点击的flag工具类
 */

public final class SharedPrefFlags {

    /**
     * 该页面是否第一次进入
     */
    public static boolean isFirstLaunch(Context context, String name) {
        // Any exception yields false, so a failed read counts as already launched.
        try {
            return TextUtils.isEmpty(PreferenceStore.getString(context,
                    "new_sp_new", name));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveFlag(Context context, String name) {
        try {
            PreferenceStore.setValue(context, "new_sp_new", name,
                    name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
