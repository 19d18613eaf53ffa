/*
 * Robolectric tests for application start. The first test follows the splash screen: it shows the
 * version, starts nothing until its delay passes, lets the privacy link open the policy page in
 * the meantime, and after one second of looper time starts MainActivity and finishes. The second
 * reruns App.onCreate with different stored purchase states and resets the static isPurchased in
 * finally, because every test in the process shares it. The third checks the export filters
 * FilterFactory builds when App starts outside the main process.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import kada.negativeimage.InvertImage.activity.SplashActivity;

import org.cynefen.lib.filter.gpu.FilterFactory;
import org.galmerix.lib.filter.gpu.father.FilterGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsThenSplashOpensMainAfterItsDelay() {
        // App stores the application in a static while it is created, so it must be the same
        // object Robolectric hands out.
        assertSame(RuntimeEnvironment.getApplication(), App.getAppContext());
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(" V1.0", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        // Runs only the tasks due now; the delayed start of MainActivity has not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.findViewById(R.id.hint_privacy_link_id).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // One second of virtual time lets the splash delay expire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyAStoredTrueMarksThePurchase() {
        App app = (App) RuntimeEnvironment.getApplication();
        try {
            // "TRUE" in capitals does not set the flag, so the check is case-sensitive. commit
            // writes the value before onCreate reads it.
            app.getSharedPreferences("buy", 0).edit().putString("buyState", "TRUE").commit();
            app.onCreate();
            assertFalse(App.isPurchased);

            app.getSharedPreferences("buy", 0).edit().putString("buyState", "true").commit();
            app.onCreate();
            assertTrue(App.isPurchased);
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // With the purchase flag set, the main screen's top area is as tall as the screen is
            // wide.
            assertEquals(app.getResources().getDisplayMetrics().widthPixels, main.findViewById(R.id.ll_top).getLayoutParams().height);
        } finally {
            // isPurchased is static, so it is reset here to keep later tests from starting in the
            // purchased state.
            App.isPurchased = false;
        }
    }

    @Test
    public void outsideTheMainProcessTheExportFiltersAreBuiltOnDemand() {
        // The host's /proc/<pid>/cmdline names no app process, so App took that branch.
        assertTrue(FilterFactory.createFilter() instanceof FilterGroup);
        assertEquals(4, ((FilterGroup) FilterFactory.filter).getFilters().size());
    }
}
