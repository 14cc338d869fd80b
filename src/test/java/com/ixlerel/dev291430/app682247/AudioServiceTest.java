/*
 * Drives AudioService under Robolectric through start intents and checks its state, its current
 * playlist item and the local broadcasts it sends. setUp builds one service, gives the media
 * shadow two-second media through Host.addMedia, and records every MediaPlayer the shadow creates.
 * It also builds a four-track playlist from resource arrays and registers a receiver that turns
 * each broadcast into one string in received. send delivers a start command and runs the main
 * looper, so prepare callbacks and broadcasts have happened before a test asserts. Most tests
 * compare the received list in order, so the order in which the service broadcasts is part of what
 * they check.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.PendingIntent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    private static final String PACKAGE = "com.ixlerel.dev291430.app682247.";

    private AudioService service;
    private Playlist playlist;
    private MediaPlayer player;
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = Robolectric.buildService(AudioService.class).create().get();
        Host.addMedia(service);
        // Each new MediaPlayer replaces player, so a test can tell whether an action reused the
        // running player (assertSame) or made a new one (assertNotSame).
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        String[] files = res(R.array.Audioplayer_1607122215_f22f953b33_track_files);
        // Only the files array is cut to its first four entries; the title, description and type
        // arrays are passed whole.
        playlist = new Playlist.PlaylistExpander("p", "p").expand(Arrays.copyOf(files, 4),
                res(R.array.Audioplayer_1607122215_f22f953b33_track_titles), res(R.array.Audioplayer_1607122215_f22f953b33_track_descriptions),
                res(R.array.Audioplayer_1607122215_f22f953b33_track_types)).build();
        service.setPlaylist(playlist);

        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"STATE_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "POSITION_CHANGED", "TRACK_CHANGED", "ERROR"}) {
            filter.addAction(PACKAGE + "broadcast." + b);
        }
        // Adding CATEGORY_DEFAULT lets broadcasts that carry that category match, because a filter
        // must hold every category of an intent.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The added 10 is the length of "broadcast.", so "<PACKAGE>broadcast.ERROR"
                // becomes "ERROR".
                String action = intent.getAction().substring(PACKAGE.length() + 10);
                String state = intent.getStringExtra(PACKAGE + "extra.STATE");
                // An error message wins over the now-playing text when a broadcast carries both.
                String text = intent.hasExtra(PACKAGE + "extra.ERROR_MESSAGE") ? intent.getStringExtra(PACKAGE + "extra.ERROR_MESSAGE")
                        : intent.getStringExtra(PACKAGE + "extra.NOW_PLAYING_TEXT");
                // Each broadcast becomes one entry: the state if present, else the text, else for
                // POSITION_CHANGED "@" plus the seek position (-1 if absent), else the bare
                // action; a seek to 1500 records "@1500".
                received.add(state != null ? state : text != null ? text
                        : action.equals("POSITION_CHANGED") ? "@" + intent.getIntExtra(PACKAGE + "extra.SEEK_POSITION", -1) : action);
            }
        }, filter);
    }

    private String[] res(int id) {
        return service.getResources().getStringArray(id);
    }

    /** Sends a start intent as the player does and runs the main looper. */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        // Index -2 means no TRACK_INDEX extra at all, as for the pause, stop, next and previous
        // actions here.
        if (index != -2) intent.putExtra(PACKAGE + "extra.TRACK_INDEX", index);
        // onStartCommand is called directly with flags 0 and start id 1 instead of going through
        // startService.
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesResumesSeeksAndStops() {
        // Playing index 1 broadcasts its title, TRACK_CHANGED, Preparing and Playing in that
        // order, and puts the service in the foreground with a notification.
        send(service.getPlayAction(), 1);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals(Arrays.asList("Tone C", "TRACK_CHANGED", "Preparing", "Playing"), received);
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(player.isPlaying());
        assertEquals(2000, service.getDuration());
        assertTrue(!shadowOf(service).isForegroundStopped() && shadowOf(service).getLastForegroundNotification() != null);

        MediaPlayer first = player;
        send(service.getPauseAction(), -2);
        assertTrue(service.isPaused() && !player.isPlaying());
        // Play with the current index resumes; the assertSame below shows the paused player is
        // reused, not recreated.
        send(service.getPlayAction(), playlist.getCurrentIndex());
        assertTrue(service.isPlaying() && player.isPlaying());
        assertSame(first, player);

        // seekTo is not a start command, so the looper is idled by hand for the POSITION_CHANGED
        // broadcast to arrive.
        service.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1500, service.getPosition());
        send(service.getStopAction(), -2);
        assertTrue(service.isStopped());
        // After stop the position reads -1.
        assertEquals(-1, service.getPosition());
        assertEquals(Arrays.asList("Tone C", "TRACK_CHANGED", "Preparing", "Playing", "Paused", "Playing", "@1500", "Stopped"), received);
    }

    @Test
    public void nextAndPreviousFollowTheModes() {
        send(service.getPlayAction(), 0);
        // Next from index 0 lands on index 1, whose title is "Tone C".
        send(service.getNextAction(), -2);
        assertEquals("Tone C", service.getCurrentItem().title);
        send(service.getPrevAction(), -2);
        // With the repeat mode off, the first previous goes to 0 and the second stays there.
        send(service.getPrevAction(), -2);
        assertEquals(0, playlist.getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS, previous from index 0 wraps to the last index, 3, which streams and so
        // reports a duration of -1.
        send(service.getPrevAction(), -2);
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isStreaming() && service.getDuration() == -1);
        MediaPlayer live = player;
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With the repeat mode off, next on the last track leaves the same player in place.
        send(service.getNextAction(), -2);
        assertSame(live, player);
        // Shuffled and repeating all, one round of next plays every track once and comes back.
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            send(service.getNextAction(), -2);
            titles.add(service.getCurrentItem().title);
            assertSame(playlist.getCurrentItem(), service.getCurrentItem());
        }
        assertEquals(4, titles.size());
        assertEquals(3, playlist.getCurrentIndex());
    }

    @Test
    public void movesOnAtTheEndOfATrackAsTheRepeatModeSays() {
        // Idling 2500 ms lets the two-second track reach its end; with the repeat mode off,
        // playback moves from 2 to 3.
        send(service.getPlayAction(), 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        // ONE_TRACK replays index 3 with a new MediaPlayer when the track ends.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        MediaPlayer before = player;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(3, playlist.getCurrentIndex());
        assertNotSame(before, player);
        assertTrue(service.isPlaying());

        // ALL_TRACKS wraps from the last index to 0 at the end of the track.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(0, playlist.getCurrentIndex());

        service.setRepeatMode(Playlist.RepeatMode.OFF);
        // With the repeat mode off, the end of the last track stops the service and leaves the
        // index at 3.
        send(service.getPlayAction(), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(service.isStopped());
        assertEquals(3, playlist.getCurrentIndex());
    }

    @Test
    public void aPlayForAPlaylistItDoesNotHoldWaitsForItsLoad() {
        // Without a playlist, a play that names playlist "p" and a manager prefix makes the
        // service start the pending load intent and wait, which the next assertion checks by the
        // started service's action.
        service.setPlaylist(null);
        Intent load = Audioplayer_1607122215_f22f953b33_PlaylistManager.createLoadIntent(service, "list.json");
        service.onStartCommand(new Intent(service.getPlayAction(), null, service, AudioService.class)
                .putExtra(PACKAGE + "extra.TRACK_INDEX", 2).putExtra(PACKAGE + "extra.PLAYLIST_ID", "p")
                .putExtra(PACKAGE + "extra.TITLE", "Remote track")
                .putExtra(PACKAGE + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607122215_f22f953b33_PlaylistManager.getActionPrefix())
                .putExtra(PACKAGE + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(service, 0, load, PendingIntent.FLAG_IMMUTABLE)), 0, 1);
        assertEquals(load.getAction(), shadowOf(service.getApplication()).getNextStartedService().getAction());
        // onPlaylistLoaded is static; it hands the playlist over, and after idling the service
        // plays index 2 as a stream.
        AudioService.onPlaylistLoaded(playlist);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying() && service.isStreaming());
        assertSame(playlist, service.getPlaylist());
        // The title extra is broadcast twice before TRACK_CHANGED.
        assertEquals(Arrays.asList("Remote track", "Remote track", "TRACK_CHANGED", "Preparing", "Playing"), received);

        // A manager that cannot load the playlist ends the wait.
        service.onStartCommand(new Intent(service.getPlayAction(), null, service, AudioService.class)
                .putExtra(PACKAGE + "extra.PLAYLIST_ID", "other")
                .putExtra(PACKAGE + "extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607122215_f22f953b33_PlaylistManager.getActionPrefix()), 0, 2);
        // The PLAYLIST_NOT_LOADED broadcast under the manager's prefix, with CATEGORY_DEFAULT,
        // makes the waiting service stop and broadcast the error message last.
        LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent(
                Audioplayer_1607122215_f22f953b33_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED").addCategory(Intent.CATEGORY_DEFAULT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isStopped());
        assertEquals("The playlist could not be loaded", received.get(received.size() - 1));
    }
}
