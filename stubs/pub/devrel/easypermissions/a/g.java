// Stand-in for EasyPermissions' PermissionHelper of a support Fragment, under the names the code calls.
package pub.devrel.easypermissions.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

public final class g {
    public final Fragment a;

    public g(Fragment host) {
        this.a = host;
    }

    /** getContext */
    public Context b() {
        return a.getContext();
    }

    /** shouldShowRationale */
    public boolean a(String[] perms) {
        for (String perm : perms) {
            if (a.shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /** showRequestPermissionRationale: the positive button goes on to the request. */
    public void a(String rationale, String positive, String negative, int theme, final int requestCode,
                  final String[] perms) {
        AlertDialog.Builder builder = theme > 0 ? new AlertDialog.Builder(b(), theme) : new AlertDialog.Builder(b());
        // The negative button does nothing here; in EasyPermissions it reports the permissions as
        // denied to the callbacks.
        builder.setMessage(rationale).setNegativeButton(negative, null)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        a(requestCode, perms);
                    }
                }).show();
    }

    /** directRequestPermissions */
    public void a(int requestCode, String[] perms) {
        a.requestPermissions(perms, requestCode);
    }
}
