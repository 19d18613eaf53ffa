/*
 * Sets up remote config through RemoteConfigProvider. fetchConfig applies settings and loads
 * default values from an XML resource. fetch requests fresh values and attaches a
 * FetchCompleteListener to finish the job. Both methods ask the provider for the shared config
 * object on each call, so they act on the same state.
 */
package kada.negativeimage.InvertImage.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.internal.firebase_remote_config.zzah;
import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.internal.firebase_remote_config.zzex;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kada.negativeimage.InvertImage.R;

import org.json.JSONException;

public class RemoteConfigManager {
    static RemoteConfigManager instance;
    Context context;

    private RemoteConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking creates a single instance; the context from the first call is kept
     * and the arguments of later calls are ignored.
     */
    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Static and independent of the singleton, so it can run before getInstance is ever called.
     */
    public static void fetchConfig() {
        final FirebaseRemoteConfig config = RemoteConfigProvider.getConfig();
        // Apply settings with developer mode disabled
        final FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        settingsBuilder.a = false;
        final FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        config.i.zzb(configSettings.a);
        if (configSettings.a) {
            Logger.getLogger(zzah.class.getName()).setLevel(Level.CONFIG);
        }
        // Load default values from the XML resource
        final Map<String, String> map = zzex.zza(config.b, R.xml.remote_config_defaults);
        try {
            final zzeo build = zzeo.zzcs().zzc(map).zzcu();
            config.g.zzb(build);
        } catch (JSONException ex) {
            // On a JSON error this is only logged, so no defaults are set.
            Log.e("FirebaseRemoteConfig", "The provided defaults map could not be processed.", ex);
        }
    }

    /**
     * Fetches the remote values; FetchCompleteListener activates them once the fetch succeeds.
     */
    public void fetch() {
        final FirebaseRemoteConfig config = RemoteConfigProvider.getConfig();
        config.fetch().addOnCompleteListener(new FetchCompleteListener(this, config));
    }
}
