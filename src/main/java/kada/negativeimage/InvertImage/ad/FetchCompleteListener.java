/*
 * Runs when a remote config fetch finishes and, if the fetch succeeded, passes the value from
 * remoteConfig.e to remoteConfig.f.zzb, unless f already holds a value with an equal zzcq().
 */
package kada.negativeimage.InvertImage.ad;

import android.support.annotation.NonNull;

import com.google.android.gms.internal.firebase_remote_config.zzeo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.j;

public final class FetchCompleteListener implements OnCompleteListener<Void> {
    final RemoteConfigManager manager;
    final FirebaseRemoteConfig remoteConfig;

    public FetchCompleteListener(final RemoteConfigManager manager, final FirebaseRemoteConfig remoteConfig) {
        this.manager = manager;
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void onComplete(@NonNull final Task<Void> task) {
        // A failed fetch is ignored and the previous state is left as it was.
        if (task.isSuccessful()) {
            final FirebaseRemoteConfig remoteConfig = this.remoteConfig;
            final zzeo zzcn = remoteConfig.e.zzcn();
            if (zzcn != null) {
                zzeo zzcn2 = remoteConfig.f.zzcn();
                // Setting zzcn2 to null folds two cases, nothing held by f or an unequal zzcq(),
                // into the single check below; equal values skip the call.
                if (zzcn2 == null || !zzcn.zzcq().equals(zzcn2.zzcq())) {
                    zzcn2 = null;
                }
                // Activate the fetched values when they differ from the active ones
                if (zzcn2 == null) {
                    remoteConfig.f.zzb(zzcn).addOnSuccessListener(remoteConfig.d, new j(remoteConfig));
                }
            }
        }
    }
}
