/*
 * Robolectric tests of BMMainStickerActivity: tabs in the indicator switch a ViewPager whose pages
 * each hold a grid of stickers. page() measures and lays out the pager, runs pending main-looper
 * work and takes a page's fragment from the pager adapter to reach its grid. Picking a sticker
 * must finish the activity with RESULT_OK, the sticker's name and its type, including after the
 * activity is recreated.
 */
package org.galmerix.lib.sticker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.galmerix.instasticker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerPickTest {

    private GridView page(BMMainStickerActivity a, int position) {
        // Gives the pager a size so its pages can be created before the looper is run.
        a.pager.measure(1080, 1920);
        a.pager.layout(0, 0, 1080, 1920);
        shadowOf(getMainLooper()).idle();
        // The adapter's instantiateItem returns the page at position as a fragment; its grid lives
        // in that fragment's view.
        Fragment page = (Fragment) a.pagerAdapter.instantiateItem(a.pager, position);
        return page.getView().findViewById(R.id.sticker_gridView);
    }

    @Test
    public void picksAStickerFromATabAndReturnsItsNameAndType() {
        BMMainStickerActivity a = Robolectric.buildActivity(BMMainStickerActivity.class).setup().get();
        // The indicator's first child holds one view per tab; tab 0 is "Heart".
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
        assertEquals("Heart", ((TextView) tabs.getChildAt(0)).getText().toString());
        GridView hearts = page(a, 0);
        // The heart tab lists 24 stickers, and a built row shows an icon drawable.
        assertEquals(24, hearts.getAdapter().getCount());
        ImageView icon = hearts.getAdapter().getView(0, null, hearts).findViewById(R.id.img_icon);
        assertNotNull(icon.getDrawable());

        // Clicking tab 1 moves the pager to page 1, which lists 20 stickers.
        tabs.getChildAt(1).performClick();
        assertEquals(1, a.pager.getCurrentItem());
        GridView emoji = page(a, 1);
        assertEquals(20, emoji.getAdapter().getCount());
        // Picking position 3 with no view finishes the activity with name emoji_0003 and type "1".
        emoji.performItemClick(null, 3, 3);

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("emoji_0003", result.getStringExtra("stickerResName"));
        assertEquals("1", result.getStringExtra("stickerType"));
    }

    @Test
    public void aTurnedScreenRebuildsItsPagesAndStillPicks() {
        // recreate() rebuilds the activity as a configuration change would; the rebuilt pages must
        // still return the picked sticker's type.
        BMMainStickerActivity a = Robolectric.buildActivity(BMMainStickerActivity.class).setup().recreate().get();
        GridView emoji = page(a, 1);
        assertEquals(20, emoji.getAdapter().getCount());
        emoji.performItemClick(null, 3, 3);
        assertEquals("1", shadowOf(a).getResultIntent().getStringExtra("stickerType"));
    }
}
