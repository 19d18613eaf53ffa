// Stand-in for XRefreshView's log switch (not served; obfuscated as d.a_2): the stand-in writes no log.
package com.andview.refreshview.d;

public final class a_2 {
    /** LogUtils.enableLog(false) */
    public static void a() {
    }
}
