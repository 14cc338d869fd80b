/*
 * Tests smaller player parts: TimeFormat's clock strings, StreamInfoTask reading a status page
 * from a local HTTP server, AudioInfoTask reading tags through the metadata retriever shadow, and
 * up navigation through ChildActivity. run executes a TrackInfoTask, waits for its background
 * work, then idles the main looper so that the listener, which stores into result, has been
 * called. A missing or unreadable source is expected to yield the shared TrackInfo.none()
 * instance.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerPartsTest {

    /**
     * A screen whose parents the test chooses.
     */
    public static class ChildActivity extends AndromoActivity {
        /**
         * Static so a test can set the parents before the activity is built; every instance reads
         * the same array.
         */
        static String[] parents;

        @Override
        protected void setContentView() {
            // The screen's content is a bare FrameLayout rather than a layout resource.
            setContentView(new FrameLayout(this));
        }

        @Override
        public String[] getParentClassNamesArray() {
            return parents;
        }
    }

    private TrackInfo result;

    /**
     * Runs the task as the player does and returns what its listener got on the main thread.
     */
    @SafeVarargs
    private final <P> TrackInfo run(TrackInfoTask<P> task, P... params) throws Exception {
        // Cleared first so a stale value is never returned; if the listener is not called, run
        // returns null.
        result = null;
        // The timed get blocks until the background part finishes or fails the test after 20
        // seconds; the listener still needs the idle below.
        task.execute(params).get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private final StreamInfoTask.OnStreamInfoLoaderListener streamListener = new StreamInfoTask.OnStreamInfoLoaderListener() {
        @Override
        public void onStreamInfoLoaded(TrackInfo info) {
            result = info;
        }
    };

    @Test
    public void formatsMinutesAndHours() {
        assertEquals("0:00", TimeFormat.format(0));
        // 65999 ms gives "1:05": the leftover 999 ms are cut, not rounded.
        assertEquals("1:05", TimeFormat.format(65999));
        assertEquals("59:59", TimeFormat.format(3599999));
        // From one hour on, an hour field appears and minutes are padded to two digits, as in
        // 36123000 ms giving "10:02:03".
        assertEquals("1:00:00", TimeFormat.format(3600000));
        assertEquals("10:02:03", TimeFormat.format(36123000));
    }

    @Test
    public void readsTheStreamStatusPage() throws Exception {
        final String[] agent = new String[1];
        // Port 0 lets the system pick a free port, read back when the stream URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The request's User-Agent is kept for the assertion that it starts with
                // "Mozilla".
                agent[0] = exchange.getRequestHeaders().getFirst("User-Agent");
                // The comma-separated fields map, in order, to current listeners, status, peak,
                // max, unique listeners and bitrate; the rest is the title, which keeps its comma
                // and has "&amp;" decoded.
                byte[] body = "<html><body>12,1,40,100,9,128,Band - Song, Live &amp; Loud</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The handler exists only at /7.html, yet the task is given /stream, so it finds the
        // status page from the stream's host and port.
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        TrackInfo info;
        try {
            info = run(new StreamInfoTask(streamListener), stream);
        } finally {
            server.stop(0);
        }
        assertTrue(agent[0].startsWith("Mozilla"));
        assertEquals(12, info.currentListeners);
        assertEquals(1, info.status);
        assertEquals(40, info.peakListeners);
        assertEquals(100, info.maxListeners);
        assertEquals(9, info.uniqueListeners);
        assertEquals(128, info.bitrate);
        assertEquals("Band - Song, Live & Loud", info.getStreamTitle());

        // The server is gone: no answer means no info.
        assertSame(TrackInfo.none(), run(new StreamInfoTask(streamListener), stream));
    }

    @Test
    public void readsFileTags() throws Exception {
        // Tags are stored under the bare path while the task gets a file URI, so the task has to
        // strip the scheme to find them.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        AudioInfoTask.OnAudioInfoLoaderListener listener = new AudioInfoTask.OnAudioInfoLoaderListener() {
            @Override
            public void onAudioInfoLoaded(TrackInfo info) {
                result = info;
            }
        };
        TrackInfo info = run(new AudioInfoTask(listener), "file:///sdcard/song.mp3");
        assertEquals("Band", info.artist);
        assertEquals("Song", info.title);
        assertEquals("2001", info.year);
        // No album was registered, so the field stays null.
        assertNull(info.album);

        // A file without tags gives no info.
        assertSame(TrackInfo.none(), run(new AudioInfoTask(listener), "/sdcard/untagged.mp3"));
    }

    @Test
    public void upLeadsToAReachableParent() {
        // A parent class that does not exist is not reachable, and the action bar gets no
        // home-as-up.
        ChildActivity.parents = new String[]{"com.ixlerel.dev291430.app682247.Missing"};
        ChildActivity orphan = Robolectric.buildActivity(ChildActivity.class).setup().get();
        assertFalse(new AndromoActivity.NavigationHelper().isParentReachable(orphan, "material"));
        assertEquals(0, orphan.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A real parent activity is reachable and turns home-as-up on.
        ChildActivity.parents = new String[]{HomeActivity.class.getName()};
        ActivityController<ChildActivity> controller = Robolectric.buildActivity(ChildActivity.class).setup();
        ChildActivity child = controller.get();
        assertTrue(new AndromoActivity.NavigationHelper().isParentReachable(child, "material"));
        assertTrue((child.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Pressing home starts the parent with CLEAR_TOP and finishes the child.
        assertTrue(child.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        Intent up = shadowOf(child).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(child.isFinishing());
    }
}
