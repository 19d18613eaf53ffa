// Stand-in for EasyPermissions (pub.devrel.easypermissions.EasyPermissions) under the names the code calls; checks and requests go through the Android API.
package pub.devrel.easypermissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class a_2 {

    /** PermissionCallbacks: a() runs once every requested permission is granted. */
    public interface a_3 {
        void a();
    }

    /** hasPermissions */
    public static boolean a(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** notifyAlreadyHasPermissions */
    public static void a(Object host, int requestCode, String[] perms) {
        int[] results = new int[perms.length];
        for (int i = 0; i < perms.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        a(requestCode, perms, results, host);
    }

    /** onRequestPermissionsResult */
    public static void a(int requestCode, String[] perms, int[] results, Object... receivers) {
        // Any denial returns with no callback here; EasyPermissions also reports the granted and
        // denied lists.
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        for (Object receiver : receivers) {
            if (receiver instanceof a_3) {
                ((a_3) receiver).a();
            }
        }
    }
}
