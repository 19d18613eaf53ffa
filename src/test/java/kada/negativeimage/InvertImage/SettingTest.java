/*
 * Robolectric tests for the settings screen. Each row or tile is clicked and the Intent it starts
 * is read from the activity's shadow; the click helper drains the main looper first, so starts
 * posted by click handlers are seen. The rate test runs its steps in order on one activity and
 * reopens the dialog for each choice. It tries five stars with no store app, then five stars after
 * a store activity is registered for the market uri, then a low rating, then close.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rate.main.viewscode.RateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        // A new, resumed SettingActivity for each test.
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    private Intent click(int id) {
        // Returns null when the click starts nothing.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsFireTheirIntents() {
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.text_versionname)).getText().toString());

        Intent share = click(R.id.ly_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=kada.negativeimage.InvertImage"));

        Intent mail = click(R.id.ly_feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // A mailto: data uri limits ACTION_SENDTO to mail apps.
        assertEquals("mailto", mail.getData().getScheme());

        assertEquals(PrivacyPolicyActivity.class.getName(), click(R.id.ly_Privacy_Policy).getComponent().getClassName());

        // Back finishes the screen, so only the finishing state is checked, not a started intent.
        click(R.id.btn_back);
        assertTrue(activity.isFinishing());
    }

    /** Tiles open the store page for a missing app and launch the installed one. */
    @Test
    public void promotionTiles() {
        assertEquals("market://details?id=com.square.blur.video.photo.collage&referrer=nega",
                click(R.id.fl_squareblur).getData().toString());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.collage.maker.photo.editor.photogrid.stickers";
        // Once the package is known to the shadow package manager, the tile builds a launch intent
        // for that package instead of a store link.
        shadowOf(activity.getPackageManager()).installPackage(info);
        Intent launch = click(R.id.fl_collage);
        assertEquals(info.packageName, launch.getComponent().getPackageName());
        assertEquals("editor.photo.grid.layout.maker.collage.collagemk.start.SplashActivity",
                launch.getComponent().getClassName());
    }

    private ViewGroup openRateDialog() {
        // The dialog fragment is found by the tag made from its class name. The tests treat
        // children 0 to 4 of its root view as ratings, with 4 being five stars, and child 5 as
        // close.
        click(R.id.ly_rate);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName());
        assertNotNull(dialog);
        return (ViewGroup) dialog.getView();
    }

    @Test
    public void rateDialogChoices() {
        // five stars with no store app: the preferences are set and a toast asks for one
        openRateDialog().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Five stars stores isfeedback as the string "true" and sets CAN_USE to false under
        // CALL_FLASH_RATE, even when no store app exists.
        assertEquals("true", activity.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE).getString("isfeedback", null));
        assertFalse(activity.getSharedPreferences("CALL_FLASH_RATE", Context.MODE_PRIVATE).getBoolean("CAN_USE", true));
        // No activity resolves market: uris yet, so the rating falls back to this toast.
        assertEquals("Please install the application market.", ShadowToast.getTextOfLatestToast());

        // with a store app the rate choice opens the store page
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        openRateDialog().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent must carry the same market uri; only its data is compared.
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // fewer stars ask for feedback by mail; close only dismisses
        openRateDialog().getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A low rating asks for feedback through a mail intent instead of the store.
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        openRateDialog().getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Passes when the fragment is gone or no longer added; either counts as dismissed.
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName()) != null
                && activity.getSupportFragmentManager().findFragmentByTag(RateDialog.class.getName()).isAdded());
    }
}
