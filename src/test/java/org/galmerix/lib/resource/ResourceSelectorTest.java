/*
 * Tests how BMWBViewScrollSelectorBase downloads online resources. A local HTTP server answers the
 * material-URL lookup and serves one file, and a minimal subclass gives the base its horizontal
 * list. Each tap shows a progress bar in that item's row, and the test polls the main looper until
 * the download outcome shows. A successful download saves the bytes under files/material/name/name
 * and makes the resource available. A failed one hides progress, shows the download icon again and
 * raises a toast.
 */
package org.galmerix.lib.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.resource.source.ResourceDataSource;
import org.galmerix.lib.resource.view.BMWBViewScrollSelectorBase;
import org.galmerix.lib.resource.widget.BMWBHorizontalListView;
import org.galmerix.lib.resource.widget.SelectItemAdapter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResourceSelectorTest {
    /**
     * The bytes served for heart.png, compared with the saved file afterwards.
     */
    private static final byte[] MATERIAL = {1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Every request path the server saw, in order, written from the server's handler thread.
     */
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    /** A selector of the picker kind: the base class with its horizontal list. */
    static class Selector extends BMWBViewScrollSelectorBase {
        Selector(Context context) {
            super(context, null);
            // The base class reads listView; without it set here the selector has no list to fill.
            listView = new BMWBHorizontalListView(context, null);
            addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 200));
        }

        /**
         * Reads the view holder kept as the tag of the adapter's stored item view at that
         * position.
         */
        SelectItemAdapter.ViewHolder holder(int position) {
            return (SelectItemAdapter.ViewHolder) adapter.itemViews.get(position).getTag();
        }

        /**
         * A down/up pair at the centre of the visible child 20 ms apart, read by the list as a
         * tap.
         */
        void tap(int position) {
            View item = listView.getChildAt(position);
            float x = (item.getLeft() + item.getRight()) / 2f;
            long now = SystemClock.uptimeMillis();
            listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
            listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, 10, 0));
        }
    }

    /**
     * Marks the resource as an online source, so a tap starts a download and does not select it.
     */
    private static OnlineResource online(String name) {
        OnlineResource resource = new OnlineResource();
        resource.name = name;
        resource.setType(Resource.SourceType.ONLINE);
        return resource;
    }

    @After
    public void stopServer() {
        // Port 0 below picks a free port, and stopping at once frees it for the next run.
        server.stop(0);
    }

    @Test
    public void tappingAnOnlineItemDownloadsItsMaterialOrShowsTheFailure() throws Exception {
        // The material server on this machine: /material?...&name=X answers X's file URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String uri = exchange.getRequestURI().toString();
            requests.add(uri);
            // A query ending in name=heart answers with the file's URL, the file path answers
            // MATERIAL, and anything else, such as name=star, gets a 404 with no body.
            byte[] body = uri.endsWith("name=heart") ? (base + "/files/heart.png").getBytes()
                    : uri.equals("/files/heart.png") ? MATERIAL : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final OnlineResource heart = online("heart");
        final OnlineResource star = online("star");
        Selector selector = new Selector(activity);
        activity.setContentView(selector);
        // The base material URL; the selector appends &name= and the resource name, as the first
        // logged request shows.
        selector.setWBMaterialUrlInterface(() -> base + "/material?app=negative");
        // Two items: position 0 is heart and position 1 is star.
        selector.setDataAdapter(new ResourceDataSource() {
            @Override public int getCount() { return 2; }
            @Override public Resource getResource(int position) { return position == 0 ? heart : star; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing is saved yet, so heart must not count as available.
        assertFalse(heart.isAvailable(activity));

        selector.tap(0);
        // Progress shows as soon as the tap lands, before any network reply.
        assertEquals(View.VISIBLE, selector.holder(0).progressBar.getVisibility());
        File material = new File(activity.getFilesDir(), "material/heart/heart");
        // Polls up to 200 times at 50 ms, about ten seconds, running main-looper work each round
        // until progress hides.
        for (int i = 0; i < 200 && selector.holder(0).progressBar.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("/material?app=negative&name=heart", requests.get(0));
        assertArrayEquals(MATERIAL, Files.readAllBytes(material.toPath()));
        assertTrue(heart.isAvailable(activity));
        assertEquals(View.INVISIBLE, selector.holder(0).progressBar.getVisibility());

        // The server knows no "star": its download icon comes back and the user is told.
        selector.tap(1);
        // The failure is only seen through the toast, so the poll waits for one to appear.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Download failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, selector.holder(1).progressBar.getVisibility());
        assertEquals(View.VISIBLE, selector.holder(1).downloadIcon.getVisibility());
        assertFalse(star.isAvailable(activity));
    }
}
