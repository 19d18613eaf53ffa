/*
 * Watches, while an activity built on this base exists, for the system broadcast that closes
 * system dialogs, and raises a flag when its reason is the home or recent-apps key. The receiver
 * is registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 * Each onResume drops pending handler work and schedules the flag to reset one second later.
 */
package kada.negativeimage.InvertImage.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import org.galmerix.lib.activity.BMFragmentActivityTemplate;

public class BaseActivity extends BMFragmentActivityTemplate {
    /**
     * One handler is used by both the receiver and onResume, so removeCallbacksAndMessages(null)
     * in onResume also drops anything the receiver queued.
     */
    private Handler handler = new Handler();
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Set by the receiver and cleared one second after each resume.
     */
    private Boolean pressedHome = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
    }

    final class HomeKeyReceiver extends BroadcastReceiver {
        final String reasonKey = "reason";
        final String recentAppsReason = "recentapps";
        final String homeKeyReason = "homekey";

        private HomeKeyReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra(reasonKey);
                // The "reason" extra is matched by exact string, so a missing extra or any other
                // reason leaves the flag as it is.
                if (reason != null) {
                    if (reason.equals(homeKeyReason) || reason.equals(recentAppsReason)) {
                        // Home or recent-apps key pressed
                        pressedHome = true;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                            }
                        }, 2000);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancelling first leaves only one reset pending: resuming at 0 ms and again at 500 ms
        // clears the flag at 1500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                pressedHome = false;
            }
        }, 1000);
    }
}
