/*
 * Application start-up that sorts the device into low, mid or high memory flags by its per-app
 * memory class, prepares storage directories through PathConfig, loads the font catalog into
 * BMInstaTextView's static lists, and records login times and a version code in preferences. init
 * is static, so it can run from onCreate here or from another Application's onCreate.
 */
package org.cynefen.slideshow.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.multidex.MultiDex;
import android.view.WindowManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.galmerix.instatextview.resource.manager.TypefaceCatalog;
import org.galmerix.instatextview.textview.BMInstaTextView;
import org.galmerix.lib.util.PreferenceStore;
import org.cynefen.slideshow.activity.PathConfig;

public class MVApplication extends Application {
    public static boolean isMidMemoryDevice;
    public static boolean isLowMemoryDevice;
    public static boolean isHighMemoryDevice;
    public static boolean defaultEnabled = true;
    /**
     * Set by init from the application context, so it outlives any activity context passed in.
     */
    static Context appContext;
    int memoryClass;
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
    boolean isInitialized = false;
    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /**
     * The slideshow library's start-up; an app with its own Application calls it from onCreate.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The memory class is the per-app heap limit in megabytes. For example, 32 sets
        // isLowMemoryDevice, 48 sets isMidMemoryDevice, and 64 or more sets isHighMemoryDevice.
        MVApplication.isLowMemoryDevice = (activityManager.getMemoryClass() <= 32) ;

        if(activityManager.getMemoryClass()>32 && activityManager.getMemoryClass()<64) {
            MVApplication.isMidMemoryDevice =  true;   
        }
        
        MVApplication.isHighMemoryDevice = (activityManager.getMemoryClass() >= 64) ;

        PathConfig.initDirectories(appContext);

        List<Typeface> list = new LinkedList();
        TypefaceCatalog catalog = new TypefaceCatalog(context);
        int count = catalog.getCount();
        // Only catalog entries whose typeface loads are kept, and each kept entry is added to the
        // typeface list and to BMInstaTextView's resource list in step.
        for(int index=0; index<count; index++) {
            Typeface tempTypeface = catalog.getItem(index).getTypeface(appContext);
            if (tempTypeface != null) {
                list.add(tempTypeface);
                BMInstaTextView.getResList().add(catalog.getItem(index));
            }
        }
        BMInstaTextView.setTfList(list);

        // Preference errors are printed and ignored, so start-up still finishes.
        try {
            // first_login is written only when absent, so it keeps the first start's epoch
            // milliseconds, while last_login is overwritten on every start.
            if (PreferenceStore.getString(context, "record_user_info", "first_login") == null) {
                PreferenceStore.setValue(context, "record_user_info", "first_login", String.valueOf(new Date().getTime()));
            }
            PreferenceStore.setValue(context, "record_user_info", "last_login", String.valueOf(new Date().getTime()));
            if (PreferenceStore.getString(context, "app_initialize_config", "version_code_number") == null) {
                PackageManager packageManager = context.getPackageManager();
                try {
                    // Stores versionCode times 10000, so a versionCode of 7 is saved as "70000".
                    PreferenceStore.setValue(context, "app_initialize_config", "version_code_number", String.valueOf(packageManager.getPackageInfo(context.getPackageName(), 0).versionCode*10000));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        com.andview.refreshview.d.a_2.a();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }



}
