/*
 * A started and bound Service that owns one Playlist and at most one MediaPlayer at a time. Start
 * intents and the public methods reached through the binder drive play, pause, stop and seek. The
 * player's callbacks move the state from Preparing to Playing, and at a track's end on to the next
 * track or to Stopped. setState mirrors every state into the playlist and announces it by local
 * broadcast. A playlist the service does not hold yet arrives later through the static offer
 * hooks, which find the running service through instance and carry out the waiting PLAY.
 */
package com.ixlerel.dev291430.app682247;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;

/**
 * Plays a playlist with a MediaPlayer: play, pause, stop, previous, next and seek, moving on at a
 * track's end as the playlist's shuffle and repeat modes say. Started with the actions below and
 * bound through {@link ServiceBinder}; reports by local broadcast and shows a notification while
 * it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Only Playing and Paused count as prepared; Preparing lasts from prepareAsync until
     * onPrepared.
     */
    public enum PlaybackState { Preparing, Playing, Paused, Stopped }

    private static final String PACKAGE = "com.ixlerel.dev291430.app682247.";
    public static final String ACTION_START = PACKAGE + "audio.action.START";
    public static final String ACTION_PLAY = PACKAGE + "audio.action.PLAY";
    public static final String ACTION_PAUSE = PACKAGE + "audio.action.PAUSE";
    public static final String ACTION_STOP = PACKAGE + "audio.action.STOP";
    public static final String ACTION_PREVIOUS = PACKAGE + "audio.action.PREVIOUS";
    public static final String ACTION_NEXT = PACKAGE + "audio.action.NEXT";
    public static final String EXTRA_TRACK_INDEX = PACKAGE + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = PACKAGE + "extra.PLAYER_TYPE";
    public static final String EXTRA_PLAYLIST_ID = PACKAGE + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_MANAGER_PREFIX = PACKAGE + "extra.PLAYLIST_MANAGER_PREFIX";
    public static final String EXTRA_TITLE = PACKAGE + "extra.TITLE";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = PACKAGE + "extra.PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_STATE = PACKAGE + "extra.STATE";
    public static final String EXTRA_NOW_PLAYING_TEXT = PACKAGE + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_SEEK_POSITION = PACKAGE + "extra.SEEK_POSITION";
    public static final String EXTRA_ERROR_MESSAGE = PACKAGE + "extra.ERROR_MESSAGE";
    public static final String BROADCAST_STATE_CHANGED = PACKAGE + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PACKAGE + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = PACKAGE + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = PACKAGE + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = PACKAGE + "broadcast.ERROR";

    private static final String CHANNEL_ID = "audio_playback";
    private static final int NOTIFICATION_ID = 0x4175;
    /** Restarts after playback errors while auto play is on. */
    private static final int MAX_RESTARTS = 3;

    /** The running service, for the playlist manager's static hooks. */
    private static AudioService instance;

    /** Restarts made after playback errors; the player resets it on every user action. */
    public int restartCount;

    private Playlist playlist;
    private MediaPlayer player;
    /**
     * setState is the only writer, so the playlist's playerState and the STATE_CHANGED broadcasts
     * always match this field.
     */
    private PlaybackState state = PlaybackState.Stopped;
    private AudioItem currentItem;
    /** The current remote track plays from its file in the audio cache. */
    private boolean playingCacheFile;
    private String nowPlayingText;
    private boolean autoPlay;
    /**
     * Kept across intents: an action intent without the extra keeps the last value, and every
     * state broadcast carries it.
     */
    private int playerType;
    /** A PLAY for a playlist the service does not hold yet waits here for it. */
    private String pendingPlaylistId;
    /**
     * Only meaningful while pendingPlaylistId is set; -1 means the current track or the first, as
     * play reads it.
     */
    private int pendingIndex = -1;
    private BroadcastReceiver managerReceiver;

    /**
     * A playlist manager loaded p; called on its worker thread.
     */
    public static void onPlaylistLoaded(Playlist p) {
        offer(p);
    }

    /**
     * A playlist manager expanded a playlist into p.
     */
    public static void onPlaylistExpanded(Playlist p) {
        offer(p);
    }

    /**
     * The running service takes p when it holds no playlist, and plays it when a PLAY waits for
     * its id.
     */
    private static void offer(final Playlist p) {
        // Posting to the main looper moves the hand-over off the manager's worker thread, so the
        // service's fields are changed on the main thread, where onStartCommand also runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AudioService service = instance;
                // With no running service, or a destroyed one, the playlist is dropped.
                if (service == null || p == null) {
                    return;
                }
                // Example: a PLAY for id "a" at index 2 waits; when "a" arrives and index 2 is
                // valid, it becomes the playlist and plays from the start. A match with an invalid
                // index falls to the second branch and keeps waiting.
                if (p.id != null && p.id.equals(service.pendingPlaylistId) && p.isValidIndex(service.pendingIndex)) {
                    service.playlist = p;
                    service.pendingPlaylistId = null;
                    service.play(service.pendingIndex, true);
                } else if (service.playlist == null || service.playlist.size() == 0) {
                    service.playlist = p;
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onDestroy clears this only while it still points here, so an older instance cannot clear
        // a newer one.
        instance = this;
    }

    @Override
    public void onDestroy() {
        release();
        if (managerReceiver != null) {
            // Unregistering stops the manager's failure broadcasts from reaching a destroyed
            // service.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(managerReceiver);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no action, changes nothing.
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        }
        if (ACTION_PLAY.equals(action)) {
            int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
            String id = intent.getStringExtra(EXTRA_PLAYLIST_ID);
            // A PLAY with no id, or with the id of the playlist already held, plays at once; any
            // other id waits for offer.
            if (id != null && (playlist == null || !id.equals(playlist.id))) {
                // The playlist comes later through onPlaylistLoaded.
                pendingPlaylistId = id;
                pendingIndex = index;
                // The listener is in place before the load intent is sent, so a failure the
                // manager reports in answer to it reaches the service.
                listenToPlaylistManager(intent.getStringExtra(EXTRA_PLAYLIST_MANAGER_PREFIX));
                // The title from the intent is shown until play replaces it with the track's own
                // title.
                setNowPlayingText(intent.getStringExtra(EXTRA_TITLE));
                PendingIntent load = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
                try {
                    if (load != null) {
                        load.send();
                    }
                } catch (PendingIntent.CanceledException e) {
                    error(e.toString());
                }
            } else {
                // With restart false, a paused track that is the same item resumes instead of
                // being loaded again.
                play(index, false);
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_PREVIOUS.equals(action)) {
            if (playlist != null) {
                // previous() returns nothing, unlike next(); the track at the new current index is
                // restarted either way.
                playlist.previous();
                play(playlist.getCurrentIndex(), true);
            }
        } else if (ACTION_NEXT.equals(action)) {
            // When next returns false, nothing changes and the current track keeps playing.
            if (playlist != null && playlist.next(Playlist.AdvanceReason.MANUAL)) {
                play(playlist.getCurrentIndex(), true);
            }
        }
        // A service killed by the system is not restarted; playback needs a new intent.
        return START_NOT_STICKY;
    }

    /**
     * A manager that cannot load the awaited playlist ends the wait.
     */
    private void listenToPlaylistManager(String prefix) {
        if (prefix == null) {
            return;
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // Only one receiver is kept: a newer PLAY replaces the listener for the earlier manager.
        if (managerReceiver != null) {
            manager.unregisterReceiver(managerReceiver);
        }
        managerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Once offer or stop has cleared pendingPlaylistId, later broadcasts from the
                // manager are ignored.
                if (pendingPlaylistId != null) {
                    stop();
                    error(getString(R.string.audio_playlist_not_loaded));
                }
            }
        };
        // Example: for the prefix "x." it listens for "x.broadcast.PLAYLIST_NOT_LOADED" and
        // "x.broadcast.ERROR".
        IntentFilter filter = new IntentFilter(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction(prefix + "broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        manager.registerReceiver(managerReceiver, filter);
    }

    /**
     * Plays the track at index (-1: the current track, or the first). The track that is already
     * prepared resumes, unless restart asks to start it again.
     */
    private void play(int index, boolean restart) {
        if (playlist == null) {
            return;
        }
        if (index == -1) {
            // Example: a current index of 3 gives 3, and a current index of -1 gives 0.
            index = Math.max(playlist.getCurrentIndex(), 0);
        }
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            return;
        }
        // The index becomes current before the resume check, so the playlist follows even when
        // nothing is reloaded.
        playlist.setCurrentIndex(index);
        // Resuming needs all three: no restart asked, a prepared player, and the same uri, type
        // and title. A track that is already playing is left alone.
        if (!restart && isPrepared() && item.isSameAs(currentItem)) {
            if (state == PlaybackState.Paused) {
                player.start();
                setState(PlaybackState.Playing);
            }
            return;
        }
        // The old player is released first, so at most one MediaPlayer exists.
        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Assets are opened under the playlist's folder, e.g. folder "music" and uri
                // "a.mp3" give "music/a.mp3". The descriptor is closed once the player has it.
                AssetFileDescriptor afd = getAssets().openFd(playlist.folder + "/" + item.uri);
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                String cacheFile = getCacheFilePath(item);
                // A cached copy is preferred over the network; the flag feeds isStreaming.
                playingCacheFile = cacheFile != null;
                player.setDataSource(playingCacheFile ? cacheFile : item.uri);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure to set the source stops the service and reports the track's title.
            stop();
            error(getString(R.string.audio_unable_to_play, item.title));
            return;
        }
        setNowPlayingText(item.title);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        setState(PlaybackState.Preparing);
        // Preparation is asynchronous; onPrepared starts playback, and the state stays Preparing
        // until then.
        player.prepareAsync();
    }

    /**
     * The file of a cacheable track in the cache map that the cache service registers under the
     * player's key, or null unless the track is cached and its file is there.
     */
    private static String getCacheFilePath(AudioItem item) {
        // The key "audio_cache.dat" has to match the name the cache map is registered under; with
        // no map under it, the track streams.
        AudioCacheMap cache = AudioCacheService.getCacheMap("audio_cache.dat");
        if (cache == null || !item.isCacheable() || !cache.isCached(item.uri)) {
            return null;
        }
        String path = cache.getFilePath(item.uri);
        // The map can mark a track cached after its file is gone; the file check then falls back
        // to the URL.
        return new File(path).exists() ? path : null;
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
            // The service leaves the foreground but keeps its notification, so a paused track is
            // still shown.
            stopForeground(false);
        }
    }

    private void stop() {
        release();
        currentItem = null;
        // Clearing the wait stops a playlist arriving later through offer from starting playback.
        pendingPlaylistId = null;
        setState(PlaybackState.Stopped);
        stopForeground(true);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /**
     * Moves on as the playlist's modes say, or stops after the last track.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // next with END_OF_TRACK lets the playlist's modes choose the following track; false stops
        // and ends the service.
        if (playlist != null && playlist.next(Playlist.AdvanceReason.END_OF_TRACK)) {
            play(playlist.getCurrentIndex(), true);
        } else {
            stop();
        }
    }

    /**
     * With auto play on the track is restarted a few times (a dropped stream), else playback stops.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The item is read before stop clears currentItem, so the error message can still name the
        // track.
        AudioItem item = currentItem;
        // Example: with auto play on and restartCount at 0, three errors in a row restart the
        // track three times and the fourth stops playback. The count is not reset here.
        if (autoPlay && restartCount < MAX_RESTARTS && playlist != null) {
            restartCount++;
            play(playlist.getCurrentIndex(), true);
        } else {
            stop();
            error(getString(R.string.audio_unable_to_play, item != null ? item.title : ""));
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    private void setState(PlaybackState newState) {
        state = newState;
        if (playlist != null) {
            playlist.playerState = newState;
        }
        if (newState == PlaybackState.Playing) {
            // Each change to Playing posts a new notification with the current title; other states
            // leave it as it is.
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, playerType));
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, text));
    }

    private void error(String message) {
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * Shows the track; a tap opens the playlist's activity.
     */
    private android.app.Notification buildNotification() {
        // Notification channels exist only from API 26, so the channel is created here before the
        // builder uses its id.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_playback_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setOngoing(true);
        if (playlist != null && playlist.className != null) {
            Intent intent = new Intent().setComponent(new ComponentName(this, playlist.className));
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // target activity.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder.build();
    }

    public PlaybackState getState() {
        return state;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Restart the track after a playback error.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Milliseconds, -1 when unknown. */
    public int getPosition() {
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** Milliseconds, -1 when unknown (a live stream). */
    public int getDuration() {
        // A prepared state means play has already set currentItem; a live stream reports -1 even
        // once prepared.
        return isPrepared() && !currentItem.type.isLiveStream() ? player.getDuration() : -1;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** Playing from the network, not from the audio cache. */
    public boolean isStreaming() {
        // A remote track read from its cache file does not count as streaming.
        return currentItem != null && currentItem.isRemote() && !playingCacheFile;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getPrevAction() {
        return ACTION_PREVIOUS;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public void seekTo(int ms) {
        if (isPrepared()) {
            // A seek before the player is prepared is ignored and sends no broadcast.
            player.seekTo(ms);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, ms));
        }
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        // Without a playlist the modes read as SEQUENTIAL and OFF.
        return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        // Without a playlist the new repeat mode is discarded.
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
    }
}
