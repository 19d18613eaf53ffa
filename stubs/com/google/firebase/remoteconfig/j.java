// Stand-in for Firebase Remote Config's internal listener j (not served): once fetched values are activated, the fetched set is cleared.
package com.google.firebase.remoteconfig;

import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.tasks.OnSuccessListener;

public final class j implements OnSuccessListener<zzeo> {
    private final FirebaseRemoteConfig config;

    public j(FirebaseRemoteConfig config) {
        this.config = config;
    }

    @Override
    public void onSuccess(zzeo activated) {
        config.e.values = null;
    }
}
