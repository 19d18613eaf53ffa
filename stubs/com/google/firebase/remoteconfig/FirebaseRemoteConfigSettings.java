// Stand-in for Firebase Remote Config's settings (not served); a is the developer-mode flag.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public final boolean a;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.a = builder.a;
    }

    public static class Builder {
        public boolean a;

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
