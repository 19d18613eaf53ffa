/*
 * Checks FilterBar's horizontal filter list. The test lays the bar out in a bare activity and
 * sends a real down-then-up touch to the fourth child. It then checks that the row's label is
 * highlighted while the first row is back to black, and which filter type sits at that position.
 */
package org.cynefen.videoeffect.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.galmerix.instafilter.resource.FilterInfo;
import org.galmerix.lib.filter.gpu.GPUFilterType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videoplus.musicvideo.slideshowtemp.R;

@RunWith(RobolectricTestRunner.class)
public class FilterBarTest {

    @Test
    public void tappingAFilterMovesTheHighlightToItsName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FilterBar bar = new FilterBar(activity);
        // An empty anonymous listener, registered before the bar is attached so a click has
        // somewhere to go.
        bar.setFilterItemClickListener(new FilterBar.OnFilterItemClickListener() {});
        activity.setContentView(bar);
        // Idling lets layout run, so the list has child views to index.
        shadowOf(Looper.getMainLooper()).idle();
        AdapterView<?> list = bar.findViewById(R.id.hrzFilter);
        // Child 3 is adapter position 3 only while the list is unscrolled, which holds right after
        // layout.
        ViewGroup third = (ViewGroup) list.getChildAt(3);

        // The horizontal centre of that row; y = 10 is just inside the list's top edge.
        float x = third.getLeft() + third.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        // The up 50 ms after the down, at the same point, is read as a tap and not as a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));

        TextView name = third.findViewById(R.id.txt_name);
        TextView first = list.getChildAt(0).findViewById(R.id.txt_name);
        // Position 3 is labelled C3 and maps to GPUFilterType.Y1977.
        assertEquals("C3", name.getText().toString());
        assertEquals(GPUFilterType.Y1977, ((FilterInfo) list.getAdapter().getItem(3)).filterType);
        // The tapped label takes the selected colour while the other rows use black.
        assertEquals(activity.getResources().getColor(R.color.video_filter_selected_color), name.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), first.getCurrentTextColor());
    }
}
