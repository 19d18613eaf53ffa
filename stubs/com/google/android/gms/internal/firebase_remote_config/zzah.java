// Stand-in for Firebase Remote Config's internal logger class zzah (not served); the app uses only its name.
package com.google.android.gms.internal.firebase_remote_config;

public final class zzah {
}
