/*
 * Tests BMLocalRecommendActivity and BMCardRecommendActivity, two app-recommendation lists.
 * Colours arrive as decimal integer strings in intent extras, and each test checks one colour
 * applied to the title bar. The tests put a hand-built item into the activity's adapter and bind a
 * row by calling getView directly, so notifications are skipped. Tapping the row's install control
 * must start the named component.
 */
package org.galmerix.lib.recommend.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.galmerix.lib.sysoperation.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Puts the same value under every display key, so whichever key a row binds shows this text.
     */
    private static <T> Map<String, T> item(T text) {
        Map<String, T> m = new HashMap<String, T>();
        for (String key : new String[] {"txt_desc", "txt_install", "appName", "image_icon", "image_main"}) {
            m.put(key, text);
        }
        return m;
    }

    /**
     * Both item kinds go through one unchecked cast to add the launch fields, type "1" with a
     * package and activity name.
     */
    private static void fill(Map<String, ?> m) {
        ((Map<String, Object>) m).put("type", "1");
        ((Map<String, Object>) m).put("packageName", "com.example.app");
        ((Map<String, Object>) m).put("startActivityName", "com.example.app.Main");
    }

    /**
     * Checks that the next started activity targets exactly the package and class set in fill.
     */
    private static void assertLaunched(android.app.Activity a) {
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), started.getComponent());
    }

    @Test
    public void localListShowsItsItemsAndLaunchesOne() {
        // -16776961 is 0xFF0000FF as a signed int, opaque blue, which the bar background is
        // expected to take.
        Intent intent = new Intent().putExtra("topcolor", "-16776961");
        BMLocalRecommendActivity a = Robolectric.buildActivity(BMLocalRecommendActivity.class, intent).setup().get();
        assertEquals(0xFF0000FF, ((ColorDrawable) a.findViewById(R.id.top_rec).getBackground()).getColor());
        ListView list = a.findViewById(R.id.recommendListView);
        // The list starts empty, so the row has to be bound by hand below.
        assertEquals(0, list.getAdapter().getCount());

        Map<String, Object> app = item((Object) "An app");
        fill(app);
        // Replacing the items directly and calling getView binds the row without notifying the
        // adapter.
        a.adapter.items = new ArrayList<Map<String, Object>>();
        a.adapter.items.add(app);
        View row = a.adapter.getView(0, null, list);
        assertEquals("An app", ((TextView) row.findViewById(R.id.txt_Desc)).getText().toString());
        row.findViewById(R.id.install_btn).performClick();
        assertLaunched(a);

        // The home control closes the activity.
        a.findViewById(R.id.top_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cardListShowsItsItemsAndLaunchesOne() {
        // -65536 is 0xFFFF0000, opaque red, for the bar; -1 is 0xFFFFFFFF, white, for the title
        // text.
        Intent intent = new Intent().putExtra("topcolor", "-65536").putExtra("textcolor", "-1");
        BMCardRecommendActivity a = Robolectric.buildActivity(BMCardRecommendActivity.class, intent).setup().get();
        assertEquals(0xFFFFFFFF, ((TextView) a.findViewById(R.id.top_title_id)).getCurrentTextColor());

        Map<String, String> app = item("Card app");
        fill(app);
        a.adapter.items = new ArrayList<Map<String, String>>();
        a.adapter.items.add(app);
        ListView list = a.findViewById(R.id.recommendListView);
        View row = a.adapter.getView(0, null, list);
        assertEquals("Card app", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        row.findViewById(R.id.txt_install).performClick();
        assertLaunched(a);
    }
}
