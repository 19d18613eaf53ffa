// Stand-in for Firebase Remote Config (not served): no server here, so fetches fail and values come from the defaults the app sets.
package com.google.firebase.remoteconfig;

import android.content.Context;

import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.concurrent.Executor;

public class FirebaseRemoteConfig {
    static Context appContext;
    private static FirebaseRemoteConfig instance;

    public final Context b;
    public final Executor d = Runnable::run;
    /** Fetched, activated and default values. */
    public final ConfigCache e = new ConfigCache(), f = new ConfigCache(), g = new ConfigCache();
    public final Settings i = new Settings();

    private FirebaseRemoteConfig(Context context) {
        this.b = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            if (appContext == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
            }
            instance = new FirebaseRemoteConfig(appContext);
        }
        return instance;
    }

    public Task<Void> fetch() {
        // Fails every time with an IOException and contacts no server, unlike Firebase Remote
        // Config, whose fetch asks the Firebase backend for values.
        return new Task<>(null, new IOException("No remote config server"));
    }

    /** The activated value of the key, else its default, else "". */
    public String getString(String key) {
        for (ConfigCache cache : new ConfigCache[]{f, g}) {
            if (cache.values != null && cache.values.configs.has(key)) {
                return cache.values.configs.optString(key);
            }
        }
        return "";
    }

    public static final class ConfigCache {
        zzeo values;

        public zzeo zzcn() {
            return values;
        }

        public Task<zzeo> zzb(zzeo values) {
            this.values = values;
            return new Task<>(values, null);
        }
    }

    public static final class Settings {
        boolean developerModeEnabled;

        public void zzb(boolean developerModeEnabled) {
            this.developerModeEnabled = developerModeEnabled;
        }
    }
}
