/*
 * Checks that ImageCache decodes each requested image and calls back for it exactly once, even
 * when results queue up on the main looper. Three requests point at missing files. The test then
 * steps the main looper by hand between waits on the executor's completed task count, so that two
 * decodes finish before either of their results is handled.
 */
package org.galmerix.lib.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.galmerix.lib.service.BMImageMediaItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    /**
     * Polls for up to 100 x 20 ms until count tasks have completed, then sleeps another 100 ms so
     * their results can be posted to the main looper.
     */
    private void waitForDecodes(ImageCache cache, long count) throws InterruptedException {
        for (int i = 0; i < 100 && cache.executor.getCompletedTaskCount() < count; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
    }

    /** A request whose decode is done but not yet handled is not decoded and called back twice. */
    @Test
    public void eachRequestIsDecodedAndCalledBackOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageCache cache = new ImageCache();
        final List<String> loaded = new ArrayList<>();
        ImageCallback callback = new ImageCallback() {
            public void onImageLoaded(Bitmap bitmap, String imageId) {
                loaded.add(imageId);
            }
        };
        for (String name : new String[] {"a", "b", "c"}) {
            BMImageMediaItem item = new BMImageMediaItem();
            item.setMediaId(name);
            item.setMimeType("/missing/" + name + ".jpg");
            // The paths do not exist, so each decode ends quickly, which the test needs in order
            // to count them.
            cache.loadBitmap(context, item, 100, 0, callback);
        }
        waitForDecodes(cache, 1);
        // a's result sends b and c to the pool; both finish before either result is handled.
        shadowOf(Looper.getMainLooper()).runOneTask();
        waitForDecodes(cache, 3);
        shadowOf(Looper.getMainLooper()).idle();
        // A fourth task would come from a second decode of a request; the count stays at 3, so
        // this wait runs its full two seconds and gives such a decode time to happen.
        waitForDecodes(cache, 4);
        shadowOf(Looper.getMainLooper()).idle();
        // Sorted because the pool's threads may finish in any order; the id given back is the
        // item's path, not its media id.
        Collections.sort(loaded);
        assertEquals(List.of("/missing/a.jpg", "/missing/b.jpg", "/missing/c.jpg"), loaded);
        assertEquals(3, cache.executor.getCompletedTaskCount());
    }
}
