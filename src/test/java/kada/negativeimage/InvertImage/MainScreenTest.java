/*
 * Robolectric tests for the home screen. Each test clicks one view on a newly set up MainActivity
 * and checks the Intent it starts. The click helper drains the main looper after the click, so a
 * start posted by the click handler has already happened when the shadow is read. Each read of the
 * shadow's started-activity queue removes one Intent, so checks have to follow the order of the
 * clicks. Storage permissions are granted only inside the test that needs them, so the other tests
 * see the permission request path.
 */
package kada.negativeimage.InvertImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import kada.negativeimage.InvertImage.video.SingleGalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // setupActivity takes the activity through create, start and resume, so its buttons are
        // laid out and clickable.
        main = Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Returns the next started activity, or null when the click started none.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    /** iv_home's way on is PhotoPickTest's; ic_create opens the same picker with isCreate. */
    @Test
    public void createOpensThePickerOnceStorageIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.ic_create).performClick();
        // The picker is started for a result, so it sits in the for-result queue and click's
        // getNextStartedActivity would not return it.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SquarePhotoSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("isCreate", false));
    }

    @Test
    public void withoutStorageThePickerWaitsForTheGrant() {
        // With no storage grant in this test, the click opens the permission library's request
        // activity first instead of the picker.
        Intent asked = click(R.id.iv_home);
        assertEquals("com.yanzhenjie.permission.PermissionActivity", asked.getComponent().getClassName());
    }

    @Test
    public void videoButtonsOpenTheGallery() {
        assertEquals(SingleGalleryActivity.class.getName(), click(R.id.iv_home_rec2).getComponent().getClassName());
        assertEquals(SingleGalleryActivity.class.getName(), click(R.id.iv_home_rec).getComponent().getClassName());
    }

    @Test
    public void shareMoreAppsPromotionsAndSettings() {
        // The share button starts a chooser, and the send intent it wraps carries the app's store
        // link as its text.
        Intent share = click(R.id.iv_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=kada.negativeimage.InvertImage"));
        assertEquals("market://search?q=pub:Sample Apps", click(R.id.icmore).getDataString());
        assertEquals("market://details?id=com.square.blur.video.photo.collage&referrer=nega",
                click(R.id.fl_squareblur).getDataString());

        // Registering the package with the shadow package manager makes the collage tile launch
        // that app's start activity. Without it, the tile opens a store page, as fl_squareblur
        // does above.
        PackageInfo collage = new PackageInfo();
        collage.packageName = "com.collage.maker.photo.editor.photogrid.stickers";
        shadowOf(main.getPackageManager()).installPackage(collage);
        assertEquals("editor.photo.grid.layout.maker.collage.collagemk.start.SplashActivity",
                click(R.id.fl_collage).getComponent().getClassName());

        assertEquals(SettingActivity.class.getName(), click(R.id.iv_setting).getComponent().getClassName());
    }
}
