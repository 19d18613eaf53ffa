// Stand-in for EasyPermissions' PermissionRequest and its Builder, under the names the code calls.
package pub.devrel.easypermissions;

import android.support.v4.app.Fragment;

import pub.devrel.easypermissions.a.g;

public final class b_2 {
    public final g a;
    public final int b;
    public final String c;
    public final String d;
    public final String e;
    public final int f;
    private final String[] perms;

    public b_2(g helper, String[] perms, int requestCode, String rationale, String positive, String negative,
               int theme, byte unused) {
        this.a = helper;
        this.perms = perms.clone();
        this.b = requestCode;
        this.c = rationale;
        this.d = positive;
        this.e = negative;
        this.f = theme;
    }

    /** getPerms */
    public String[] a() {
        return perms.clone();
    }

    /** Builder */
    public static final class a_2 {
        public final g a;
        /**
         * The request code defaults to 124 here; EasyPermissions' Builder takes it as an argument.
         */
        public int b = 124;
        public final String[] c;
        public String d;
        public String e;
        public String f;
        public int g_3 = -1;

        public a_2(Fragment fragment, String... perms) {
            this.a = new g(fragment);
            this.c = perms;
        }
    }
}
