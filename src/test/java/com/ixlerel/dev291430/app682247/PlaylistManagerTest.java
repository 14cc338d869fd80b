package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Requests use BASE + "action." + name, and broadcasts use BASE + "broadcast." + name.
     */
    private static final String BASE = "com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.";
    private static final String EXTRA = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.";
    /**
     * Resolved through getFileStreamPath, so the file lives in the app's private files directory.
     */
    private static final String FILE = "Audioplayer_1607122215_f22f953b33_playlist.json";

    private Audioplayer_1607122215_f22f953b33_PlaylistManager manager;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        manager = Robolectric.buildService(Audioplayer_1607122215_f22f953b33_PlaylistManager.class).create().get();
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(BASE + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(manager).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(EXTRA + "STATUS");
                // The offset skips BASE plus the ten characters of "broadcast.", so a stale load
                // is recorded as "PLAYLIST_NOT_LOADED/STALE".
                received.add(intent.getAction().substring(BASE.length() + 10) + (status != null ? "/" + status : ""));
            }
        }, filter);
    }

    private PlaylistStatus handle(String action, String filename, long maxAge) {
        // EXPAND needs the full expandIntent; the other actions carry only the file name.
        Intent intent = action.equals("EXPAND") ? expandIntent(filename)
                : new Intent(BASE + "action." + action).putExtra(EXTRA + "FILENAME", filename);
        // A negative maxAge leaves the extra out of the request.
        if (maxAge >= 0) intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        manager.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return Audioplayer_1607122215_f22f953b33_PlaylistManager.getStatus(manager);
    }

    /** The request of the player's requestExpandPlaylist. */
    private static Intent expandIntent(String filename) {
        // The four resource array ids and SAVE_AFTER_EXPANDING true make an expansion end with
        // both an expanded and a saved broadcast.
        return new Intent(BASE + "action.EXPAND").putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Playlist seed() {
        // An expander with only an id set builds a playlist that the expansion fills from the
        // resource arrays, keeping that id.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(manager);
        expander.id = "Audioplayer_1607122215_f22f953b33/playlist_0";
        return expander.build();
    }

    @Test
    public void savesAndLoadsThePlaylistFile() throws Exception {
        Playlist saved = PlaylistTest.appPlaylist(manager);
        saved.id = "p1";
        saved.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        saved.setCurrentIndex(2);
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(saved);
        // Saves the playlist with repeat mode ALL_TRACKS and current index 2; loading it back must
        // restore all of these.
        assertEquals(PlaylistStatus.SAVED, handle("SAVE", FILE, -1));

        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(null);
        // The file was written just now, so a 60000 ms limit reports it FRESH.
        assertEquals(PlaylistStatus.FRESH, handle("LOAD", FILE, 60000));
        Playlist loaded = Audioplayer_1607122215_f22f953b33_PlaylistManager.getCurrentPlaylist();
        assertTrue(loaded.contentEquals(saved));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, loaded.repeatMode);
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(AudioItem.Type.STREAM, loaded.getItem(3).type);

        // The same file, saved two hours ago: stale under one hour, fresh with no limit.
        File file = manager.getFileStreamPath(FILE);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The stored timestamp is moved back by 7200000 ms, two hours; a 3600000 ms limit then
        // gives STALE, while a limit of 0 imposes no age check and gives FRESH.
        json.put("timestamp", System.currentTimeMillis() - 7200000L);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString().getBytes("UTF-8"));
        }
        assertEquals(PlaylistStatus.STALE, handle("LOAD", FILE, 3600000));
        assertEquals(PlaylistStatus.FRESH, handle("LOAD", FILE, 0));

        // A missing file gives NOT_FOUND, and content that is not a playlist gives ERROR_LOADING.
        assertEquals(PlaylistStatus.NOT_FOUND, handle("LOAD", "none.json", -1));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("no playlist".getBytes("UTF-8"));
        }
        assertEquals(PlaylistStatus.ERROR_LOADING, handle("LOAD", FILE, -1));
        // An empty file name also fails to load, but the broadcast it sends is ERROR rather than
        // PLAYLIST_NOT_LOADED.
        assertEquals(PlaylistStatus.ERROR_LOADING, handle("LOAD", "", -1));
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(null);
        // With no current playlist, a save fails with ERROR_SAVING.
        assertEquals(PlaylistStatus.ERROR_SAVING, handle("SAVE", FILE, -1));
        assertEquals(Arrays.asList("PLAYLIST_SAVED", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED/STALE", "PLAYLIST_LOADED",
                "PLAYLIST_NOT_LOADED/NOT_FOUND", "PLAYLIST_NOT_LOADED/ERROR_LOADING", "ERROR/ERROR_LOADING", "ERROR/ERROR_SAVING"), received);
    }

    @Test
    public void expandsTheResourceArraysWithTheRemotePlaylist() throws Exception {
        // The port matches the remote playlist URL that the resource arrays use.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/more.m3u", exchange -> {
            // Two entries separated by a blank line; the first is a relative file name, the second
            // an absolute stream URL.
            byte[] body = "#EXTM3U\n#EXTINF:5,Beep\nbeep.wav\n\n#EXTINF:-1,Radio\nhttp://127.0.0.1:8765/radio\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(seed());
            assertEquals(PlaylistStatus.SAVED, handle("EXPAND", FILE, -1));
            Playlist expanded = Audioplayer_1607122215_f22f953b33_PlaylistManager.getCurrentPlaylist();
            // The resources give five entries, one of which is the remote playlist; its two
            // entries replace it, so 4 + 2 = 6 items.
            assertEquals(6, expanded.size());
            assertEquals("Audioplayer_1607122215_f22f953b33/playlist_0", expanded.id);
            AudioItem beep = expanded.getItem(4), radio = expanded.getItem(5);
            // The relative "beep.wav" is resolved against the URL of the m3u.
            assertEquals("http://127.0.0.1:8765/beep.wav", beep.uri);
            assertTrue("Beep".equals(beep.title) && beep.isCacheable());
            assertTrue("Radio".equals(radio.title) && radio.type.isLiveStream());
            assertTrue(manager.getFileStreamPath(FILE).exists());
            assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), received);
        } finally {
            // The server is stopped in finally so that the port is freed even when an assertion
            // fails.
            server.stop(0);
        }
        // With the server gone the expansion fails.
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(seed());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, handle("EXPAND", FILE, -1));
    }

    @Test
    public void cancelStopsTheRequests() throws Exception {
        // A cancel during an expansion cuts off the download that hangs.
        CountDownLatch requested = new CountDownLatch(1), release = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/more.m3u", exchange -> {
            requested.countDown();
            try {
                // Blocks the exchange for up to 10 s, so the manager's download hangs until the
                // cancel cuts it off.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // ends the exchange
            }
            exchange.close();
        });
        server.start();
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(seed());
        // onHandleIntent blocks in the download, so it runs on its own thread while the test
        // thread sends the cancel.
        Thread worker = new Thread(() -> manager.onHandleIntent(expandIntent(FILE)));
        worker.start();
        // Waits until the request has reached the server before cancelling.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        // The cancel is delivered through onStartCommand on the test thread, while the worker is
        // still blocked.
        manager.onStartCommand(new Intent(BASE + "action.CANCEL"), 0, 1);
        worker.join(5000);
        release.countDown();
        server.stop(0);
        // The worker was joined before the server released the exchange, so a finished worker
        // shows that the cancel itself ended the download.
        assertFalse(worker.isAlive());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audioplayer_1607122215_f22f953b33_PlaylistManager.getStatus(manager));

        // Requests after the cancel are cancelled too.
        assertEquals(PlaylistStatus.CANCELLED_LOADING, handle("LOAD", FILE, -1));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, handle("EXPAND", FILE, -1));
        assertEquals(Arrays.asList("ERROR/CANCELLED_EXPANDING", "ERROR/CANCELLED_LOADING", "ERROR/CANCELLED_EXPANDING"), received);
        assertFalse(manager.getFileStreamPath(FILE).exists());
    }
}
