/*
 * Runs a local HttpServer that sends a file with no Content-Length. A MaterialRes set up as an
 * online source then downloads it to the cache directory. The test polls the main looper until the
 * callback reports. It then checks that the only result is true and that the saved file matches
 * the sent bytes exactly.
 */
package org.galmerix.lib.onlinestore.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.galmerix.lib.onlinestore.download.FileDownloader;
import org.galmerix.lib.resource.Resource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest {

    /** A server that sends no length (chunked): the whole file arrives and counts as a success. */
    @Test
    public void aDownloadWithNoLengthSucceedsOnceWhole() throws Exception {
        // Byte i holds i mod 256, so a missing, repeated or reordered chunk fails the byte
        // comparison.
        final byte[] body = new byte[10000];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port; the URL below reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // In com.sun's HttpServer a length of 0 means a chunked response of unknown length.
            exchange.sendResponseHeaders(200, 0);
            // Closing the body ends the chunked stream, which is the only way the client learns
            // the file is complete.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "material.zip");
            MaterialRes material = new MaterialRes();
            material.contentType = Resource.SourceType.ONLINE;
            material.contentUriPath = "http://localhost:" + server.getAddress().getPort() + "/material.zip";
            material.downloadPath = target.getPath();
            final List<Object> results = new ArrayList<>();
            material.downloadContent(new FileDownloader.Callback() {
                public void onError() {
                    results.add("error");
                }

                public void onResult(Object result) {
                    results.add(result);
                }

                public void onProgress(Integer... obj) {
                }
            });
            // Waits up to 100 x 50 ms, running main-looper tasks each time so callbacks posted
            // there are delivered.
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Exactly one callback, true, and no "error" entry.
            assertEquals(List.of(true), results);
            assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
