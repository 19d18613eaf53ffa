/*
 * Runs once per process at start. It stores the application context in a static field that other
 * code reads through getAppContext, and it hands one shared MediaConfig to the GPU, video-save and
 * audio libraries. It then branches on the process name read from /proc: a process that is not the
 * main one gets a filter builder that runs later, and the main process fetches remote config. At
 * the end, isPurchased is set from the stored buy state, and MainActivity reads it to size its
 * layout.
 */
package kada.negativeimage.InvertImage;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import kada.negativeimage.InvertImage.ad.RemoteConfigManager;
import kada.negativeimage.InvertImage.cam.ContrastFilter;
import kada.negativeimage.InvertImage.cam.RandomNoiseVerticalFilter;

import org.cyvirix.audioutils.jninative.AudioNativeUtils;
import org.cyvirix.slideshow.save.SaveVideo;
import org.ixvoro.ConvertService;
import org.galmerix.lib.bitmap.AssetBitmapLoader;
import org.galmerix.lib.filter.gpu.adjust.BrightnessFilter;
import org.galmerix.lib.filter.gpu.adjust.GammaFilter;
import org.galmerix.lib.filter.gpu.adjust.SaturationFilter;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.galmerix.lib.filter.gpu.father.GPUImageFilter;
import org.galmerix.lib.util.PreferenceStore;
import org.syneno.libkiracamera.watermark.VerticalTimestampWatermarkFilter;
import org.cynefen.lib.filter.gpu.FilterFactory;
import org.cynefen.mediautils.config.MediaConfig;
import org.cynefen.slideshow.application.MVApplication;

public class App extends MultiDexApplication {

    static Context appContext;
    public static boolean isPurchased = false;
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first because the filter builder and other callers reach the context through
        // getAppContext.
        appContext = this;


        MediaConfig.context = this;

        MVApplication.init(appContext);
        // Null if reading /proc fails. Because equals(null) is false, the check below then treats
        // the process as not the main one.
        String processName = getCurrentProcessName();
        MediaConfig configuration = new MediaConfig();

        GPUImageNativeLibrary.initGpuNativeLibrary(configuration);
        SaveVideo.initVideoConfig(configuration);
        AudioNativeUtils.initConfig(configuration);

        // Every process other than the main one, the ":SaveService" process included, installs a
        // lazy filter builder that FilterFactory runs on demand; the main process never sets it.
        if (!getPackageName().equals(processName)) {
            if ((getPackageName() + ":SaveService").equals(processName)) {
                Log.d("SaveService", "onCreate: SaveService");
            }

            FilterFactory.listener = new FilterFactory.FilterCreateListener() {
                @Override
                public void onFilterCreated() {
                    Context context = App.getAppContext();
                    RandomNoiseVerticalFilter creator = new RandomNoiseVerticalFilter();
                    // The builder reads the ConvertService parameters only when it runs, so they
                    // must be set before FilterFactory calls it.
                    creator.setBitmap(AssetBitmapLoader.loadBitmap(context.getResources(), "zaos2.png"));
                    new VerticalTimestampWatermarkFilter(context).setWaterMarkEnabled(ConvertService.widescreen);
                    new ContrastFilter(0.45f);
                    new SaturationFilter(0.45f);
                    List<GPUImageFilter> filters = new ArrayList<>();
                    // List order is the order in which the FilterGroup holds them: brightness,
                    // contrast, saturation, then gamma.
                    filters.add(new BrightnessFilter(ConvertService.brightness));
                    ContrastFilter cameraFilter = new ContrastFilter(ConvertService.contrast);
                    SaturationFilter effectFilter = new SaturationFilter(ConvertService.multiplier);
                    // GammaFilter takes no argument here, so intensity is applied through
                    // setGamma.
                    GammaFilter videoFilter = new GammaFilter();
                    videoFilter.setGamma(ConvertService.intensity);
                    filters.add(cameraFilter);
                    filters.add(effectFilter);
                    filters.add(videoFilter);
                    // Each run replaces FilterFactory.filter with a new group rather than changing
                    // the old one.
                    FilterFactory.filter = new FilterGroup(filters);
                }
            };
        }


        // The name is read a second time. An empty or unreadable name skips remote config, so only
        // a process named exactly as the package fetches it.
        String currentProcess = getCurrentProcessName();
        if (!TextUtils.isEmpty(currentProcess) && currentProcess.equals(getPackageName())) {
            //init remote config manager
            try {
                // An exception from any of these calls is printed, and start-up goes on without
                // remote config.
                RemoteConfigManager.getInstance(this);
                RemoteConfigManager.fetchConfig();
                RemoteConfigManager manager = RemoteConfigManager.getInstance(this);
                manager.fetch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only the exact text "true" sets the flag. A null value, empty text or any other text
        // leaves it as it was, and nothing here sets it back to false.
        String curBuyState = PreferenceStore.getString(this, "buy", "buyState");
        if (!TextUtils.isEmpty(curBuyState)) {
            if ("true".equals(curBuyState)) {
                isPurchased = true;
            }
        }
    }
    /**
     * The first line of /proc/<pid>/cmdline is the process name. trim also strips the NUL
     * characters that end it, so the result can be compared with the package name. Any failure
     * returns null, including an empty file, where readLine gives null and trim throws.
     */
    private static String getCurrentProcessName() {
        try {
            File file = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
