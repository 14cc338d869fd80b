/*
 * Tests how Playlist builds its items from four parallel resource arrays and how next and previous
 * move the current index under each repeat and shuffle mode. appPlaylist is also used by
 * PlaylistManagerTest to build the app's own playlist.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    static Playlist appPlaylist(Context ctx) {
        // Builds the playlist from the files, titles, descriptions and types arrays without
        // expanding the remote playlist entry, so item 4 keeps type PLAYLIST.
        return new Playlist.PlaylistExpander(ctx).loadResources(ctx, R.array.Audioplayer_1607122215_f22f953b33_track_files,
                R.array.Audioplayer_1607122215_f22f953b33_track_titles, R.array.Audioplayer_1607122215_f22f953b33_track_descriptions,
                R.array.Audioplayer_1607122215_f22f953b33_track_types).build();
    }

    @Test
    public void buildsTracksFromTheFourArrays() {
        Playlist p = appPlaylist(ctx);
        assertEquals(5, p.size());
        assertEquals("Tone A", p.getItem(0).title);
        // An asset's uri is stored relative to the playlist's folder.
        assertEquals("audio/" + p.getItem(1).uri, p.folder + "/tone_c.wav");
        assertTrue(p.getItem(0).isAsset() && !p.getItem(0).isRemote());
        AudioItem remote = p.getItem(2), live = p.getItem(3);
        assertTrue(remote.isRemote() && remote.isCacheable() && !remote.isAsset() && !remote.type.isLiveStream());
        assertTrue(live.isRemote() && live.type.isLiveStream() && !live.isCacheable());
        assertEquals(AudioItem.Type.PLAYLIST, p.getItem(4).type);
        assertTrue(Playlist.isExpandable(ctx, R.array.Audioplayer_1607122215_f22f953b33_track_types,
                R.array.Audioplayer_1607122215_f22f953b33_track_files));
        // An index past the end yields null rather than throwing.
        assertEquals(null, p.getItem(5));
        assertEquals(3, p.indexOf(live.uri));

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(live, 0);
        parcel.setDataPosition(0);
        // A parcel round trip must give back an item that isSameAs the original.
        assertTrue(live.isSameAs((AudioItem) parcel.readParcelable(AudioItem.class.getClassLoader())));
        parcel.recycle();
    }

    @Test
    public void nextAndPreviousFollowTheModes() {
        Playlist p = appPlaylist(ctx);
        p.setCurrentIndex(4);
        // At the last index with repeat OFF, the end of a track does not advance and next returns
        // false.
        assertFalse(p.next(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(4, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps 4 to 0, and previous wraps 0 back to 4.
        assertTrue(p.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentIndex());
        p.previous();
        assertEquals(4, p.getCurrentIndex());
        p.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK repeats index 4 at the end of a track.
        assertTrue(p.next(Playlist.AdvanceReason.END_OF_TRACK));
        assertEquals(4, p.getCurrentIndex());
        p.setCurrentIndex(0);
        // Without ALL_TRACKS, previous at index 0 stays at 0.
        p.previous();
        assertEquals(0, p.getCurrentIndex());

        // Shuffled, one round visits every track once, and ends there without ALL_TRACKS.
        p.repeatMode = Playlist.RepeatMode.OFF;
        p.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        // Index -1 places the playlist before the first track, so the first next picks a track
        // from all five.
        p.setCurrentIndex(-1);
        Set<Integer> seen = new HashSet<>();
        while (p.next(Playlist.AdvanceReason.END_OF_TRACK)) {
            seen.add(p.getCurrentIndex());
        }
        assertEquals(5, seen.size());
    }
}
