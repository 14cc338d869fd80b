/*
 * Robolectric tests that drive the player activity through its buttons, seek bar, options menu and
 * row context menus. Each test checks the results in the audio service, dialogs, toasts, started
 * intents and the default sounds. setUp gives every test a fresh Host, its AudioService and an
 * opened player, and tearDown stops the host. Each helper performs one action and then calls
 * host.run(), so assertions run only after that action's follow-up work. The tall screen qualifier
 * matters for row(): findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
package com.ixlerel.dev291430.app682247;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class PlayerTest {

    /**
     * Rebuilt in setUp; openPlayer can be called again to reopen the activity against the same
     * service, as shuffleAndRepeatAreKept does.
     */
    private Host host;
    private Audioplayer_1607122215_f22f953b33 player;
    private AudioService audio;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        audio = host.service(AudioService.class);
        player = host.openPlayer();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private View row(int position) {
        // Throws a NullPointerException when the position has no laid-out view holder.
        return ((RecyclerView) player.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return player.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) throws Exception {
        // performClick runs the listener synchronously; the host run that follows lets the work it
        // starts complete before the caller asserts.
        player.findViewById(id).performClick();
        host.run();
    }

    private void menu(int id) throws Exception {
        // A RoboMenuItem carries only the id, so no options menu has to be inflated for the
        // activity to dispatch on it.
        player.onOptionsItemSelected(new RoboMenuItem(id));
        host.run();
    }

    /** The item of a group in a row's context menu, or null when the menu does not offer it. */
    private MenuItem contextItem(int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(player);
        row(position).createContextMenu(menu);
        // Returns the first item whose group id matches; the tests use the group as the action
        // code, for example 6 for track info and 3 for the alarm sound.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    private void select(int position, int group) throws Exception {
        // When the row does not offer the group, onContextItemSelected receives null.
        player.onContextItemSelected(contextItem(position, group));
        host.run();
    }

    /** Waits for the track-info task and returns the text of a view of the dialog it opens. */
    private Dialog trackInfo(int position) throws Exception {
        player.onContextItemSelected(contextItem(position, 6));
        // The info task runs off the main thread; get waits up to 20 s, then idling the main
        // looper lets the posted result open the dialog that getLatestDialog returns.
        player.infoLoaderTask.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // A hidden view yields null, so assertNull checks that the dialog left that field out.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void opensFromHomeAndPlaysATappedRow() throws Exception {
        assertEquals(5, ((RecyclerView) player.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals("More track", ((TextView) row(4).findViewById(R.id.title)).getText().toString());
        row(1).performClick();
        host.run();
        assertEquals("Tone C", audio.getCurrentItem().title);
        assertTrue(audio.isPlaying());
        assertEquals("Tone C", text(R.id.track_title));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));
        // The 2000 ms duration shown as minutes and seconds is "0:02", matching the seek bar's
        // maximum below.
        assertEquals("0:02", text(R.id.time_total));
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        assertEquals(2000, seekBar.getMax());
        // The marker is kept INVISIBLE rather than GONE on rows that are not playing.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.marker).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.marker).getVisibility());
    }

    @Test
    public void controlsDriveTheService() throws Exception {
        click(R.id.pause);
        assertTrue(audio.isPaused() && shown(R.id.play) && !shown(R.id.pause));
        click(R.id.play);
        assertTrue(audio.isPlaying());
        // Starting from Tone A, next reaches Tone C and prev comes back to Tone A.
        click(R.id.next);
        assertEquals("Tone C", audio.getCurrentItem().title);
        click(R.id.prev);
        assertEquals("Tone A", audio.getCurrentItem().title);
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
        // Calling the listener directly with fromUser true stands for a drag; 1500 ms seeks the
        // service and shows as "0:01", since the half second is dropped.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1500, true);
        host.run();
        assertEquals(1500, audio.getPosition());
        assertEquals("0:01", text(R.id.time_current));
        menu(R.id.stop);
        assertTrue(audio.isStopped() && shown(R.id.play));
    }

    @Test
    public void shuffleAndRepeatAreKept() throws Exception {
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.getRepeatMode());
        menu(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());

        // The activity is finished and reopened on the same service, so the modes set above must
        // come back from the service and show in the rebuilt menu.
        player.finish();
        player = host.openPlayer();
        assertEquals(Playlist.ShuffleMode.SHUFFLE, audio.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.getRepeatMode());
        Menu options = new MenuBuilder(player);
        player.onCreateOptionsMenu(options);
        // Checked states are read after onPrepareOptionsMenu, which runs on the menu that
        // onCreateOptionsMenu filled.
        player.onPrepareOptionsMenu(options);
        assertTrue(options.findItem(R.id.repeat_mode_all).isChecked());
        assertTrue(options.findItem(R.id.shuffle_mode_on).isChecked());
        menu(R.id.shuffle_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, audio.getShuffleMode());
    }

    @Test
    public void trackInfoShowsStreamFiguresAndFileTags() throws Exception {
        Dialog dialog = trackInfo(3);
        // For row 3, the live stream, the title joins the stream name and the current song with a
        // blank line, and the listener figures come from the host's server.
        assertEquals("Live stream\n\nSome Song", text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).contains("Listeners: 12 (9 unique)"));
        assertNull(text(dialog, R.id.artist_text));
        player.removeDialog(2); // Robolectric prepares a dialog only when it creates it.

        android.content.res.AssetFileDescriptor afd = player.getAssets().openFd("audio/tone_c.wav");
        // The fake metadata is keyed by the exact descriptor, offset and length of the asset, so
        // it must match the data source that the track-info task opens.
        DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An Artist");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        dialog = trackInfo(1);
        assertEquals("An Artist", text(dialog, R.id.artist_text));
        assertEquals("2001", text(dialog, R.id.year_text));
        assertNull(text(dialog, R.id.shoutcast_text));
        player.removeDialog(2); // Robolectric prepares a dialog only when it creates it.

        // A stream whose server does not answer still ends in the dialog, with the title alone.
        host.stop();
        // With the host stopped, the stream's server no longer answers, and the dialog falls back
        // to the title alone.
        dialog = trackInfo(3);
        assertEquals("Live stream", text(dialog, R.id.title_text));
        assertNull(text(dialog, R.id.shoutcast_text));
    }

    @Test
    public void sharesTheCurrentTrack() throws Exception {
        menu(R.id.share);
        Intent share = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Tone A", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void setsSoundsThroughThePermissionSteps() throws Exception {
        // Storage is reported mounted and write-settings is denied through app ops, so setting a
        // sound first has to pass through the system settings screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = (AppOpsManager) player.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ERRORED);
        // Group 1 on row 1 asks to set the ringtone; the positive button of the dialog it shows
        // starts the settings screen for a result.
        player.onContextItemSelected(contextItem(1, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        // The app op is allowed before the result is delivered, so the activity finds the
        // permission granted when it handles the result.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), player.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(player).receiveResult(settings, Activity.RESULT_OK, null);
        shadowOf(player.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The storage permission is granted and its result delivered with request code 1, after
        // which the ringtone is set.
        player.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        host.run();
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_RINGTONE));

        // With both permissions now held, groups 2 and 3 set the notification and alarm sounds
        // without further dialogs.
        select(0, 2);
        select(0, 3);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(player, RingtoneManager.TYPE_ALARM));

        // Row 3 is a live stream, so group 3 is refused with a toast rather than setting the
        // alarm.
        select(3, 3);
        assertEquals("Unable to set a live stream as the alarm sound", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshExpandsThePlaylistAgain() throws Exception {
        // Adding an entry to the served m3u and refreshing expands the playlist again and saves
        // it, which raises the row count from 5 to 6.
        host.m3u += "#EXTINF:-1,Other stream\nhttp://127.0.0.1:8765/live\n";
        menu(R.id.refresh);
        assertEquals(6, ((RecyclerView) player.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1607122215_f22f953b33_PlaylistManager.getStatus(player));
    }

    @Test
    public void cacheActionsOfARow() throws Exception {
        AudioCacheService cache = host.service(AudioCacheService.class);
        String url = "http://127.0.0.1:8765/track.wav";
        // Row 0 is not offered group 12, while row 2, the remote track, is until it has been
        // cached.
        assertNull(contextItem(0, 12));
        select(2, 12);
        assertTrue(cache.isCached(url));
        assertTrue(new File(cache.getFilePath(url)).exists());
        assertNull(contextItem(2, 12));

        // After group 18, the cached item's recorded size is 0 KB.
        select(2, 18);
        assertEquals(0, cache.getItem(url).sizeInKB);
        select(2, 19);
        final File file = new File(cache.getFilePath(url));
        // Group 19 removes the file asynchronously, so the test polls until it is gone.
        host.waitFor(() -> !file.exists());
        assertFalse(file.exists());

        // Playing via the cache downloads, then plays the row from the cache file, as does a
        // later tap with the server gone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cache.getFilePath(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        final ShadowMediaPlayer[] media = new ShadowMediaPlayer[1];
        // The create listener keeps the newest player's shadow, so media[0] always shows the data
        // source of the latest playback.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> media[0] = shadow);
        // Row 4 plays through group 11 from the same URL, which is downloaded first and then
        // played from the cache file rather than streamed.
        select(4, 11);
        assertTrue(cache.isCached(url));
        assertEquals("More track", audio.getCurrentItem().title);
        assertTrue(audio.isPlaying());
        assertEquals(DataSource.toDataSource(cache.getFilePath(url)), media[0].getDataSource());
        assertFalse(audio.isStreaming());
        menu(R.id.stop);
        host.stop();
        // With the server stopped, a plain tap on row 4 still plays, from the cache file.
        row(4).performClick();
        host.run();
        assertTrue(audio.isPlaying());
        assertEquals(DataSource.toDataSource(cache.getFilePath(url)), media[0].getDataSource());

        // A queued download offers its stop, which cancels it in the downloader.
        select(2, 19);
        // The file is deleted again so that queueDownload below starts a real download through
        // FileDownloader.
        host.waitFor(() -> !file.exists());
        cache.queueDownload(url);
        assertEquals(FileDownloader.class.getName(), shadowOf(player.getApplication()).getNextStartedService().getComponent().getClassName());
        // Group 13 is offered while the download is queued; selecting it starts the downloader
        // with the cancel action and the URL.
        player.onContextItemSelected(contextItem(2, 13));
        Intent cancel = shadowOf(player.getApplication()).getNextStartedService();
        assertEquals("com.ixlerel.dev291430.app682247.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(url, cancel.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI"));
    }
}
