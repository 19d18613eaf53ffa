/*
 * Checks how ImageListView2 keeps a single-item selection. Setting the source list selects the
 * first image, a grid tap selects the tapped one, and setCurSelect moves it, apart from the call
 * right after a tap.
 */
package org.cynefen.slideshow.edit.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cynefen.slideshow.utils.VideoImageRes;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videoplus.musicvideo.slideshowtemp.R;

@RunWith(RobolectricTestRunner.class)
public class ImageListView2Test {

    @Test
    public void selectionFollowsTheListTheTapAndTheCurrentSlide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageListView2 view = new ImageListView2(activity);
        activity.setContentView(view);
        List<VideoImageRes> images = Arrays.asList(new VideoImageRes(), new VideoImageRes(), new VideoImageRes());
        view.setSrcList(images);
        // Runs the work posted while the list was set, before the selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(images.get(0)), view.getSelectList());

        GridView grid = view.findViewById(R.id.gridView);
        // Clicks the third cell, position 2; the id argument is not relied on.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        assertEquals(Collections.singletonList(images.get(2)), view.getSelectList());

        // The call that follows a tap is the grid's own echo and is skipped; the next one moves
        // the selection.
        view.setCurSelect(2);
        view.setCurSelect(1);
        // The second call took effect, so only image 1 is now selected.
        assertEquals(Collections.singletonList(images.get(1)), view.getSelectList());
    }
}
