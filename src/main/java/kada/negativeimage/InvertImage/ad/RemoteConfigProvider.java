package kada.negativeimage.InvertImage.ad;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Returns the shared remote config, or null if getting it throws any exception.
 */
public final class RemoteConfigProvider {
    public static FirebaseRemoteConfig getConfig() {
        try {
            return FirebaseRemoteConfig.getInstance();
        } catch (Exception ignored) {
        }
        return null;
    }
}
