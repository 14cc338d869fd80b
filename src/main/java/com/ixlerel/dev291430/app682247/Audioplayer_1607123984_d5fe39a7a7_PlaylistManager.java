package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous playlist load, save, and expand
 * tasks in a background thread (use startService).
 * <p>
 * <p/>
 * A helper method is available for creating a load intent (some other helper methods
 * are also provided).
 */
public class Audioplayer_1607123984_d5fe39a7a7_PlaylistManager extends IntentService {
    private static final String PREFS_NAME =
            "com.ixlerel.dev291430.app682247.Audioplayer_1607123984_d5fe39a7a7.PlaylistManager";
    private static final String PREFS_STATUS_KEY = "STATUS";

    /**
     * 1 day = 24 × 60 × 60 × 1000 = 86,400,000 ms. LOAD uses this only when the intent carries no
     * max-age extra.
     */
    public static final int DEFAULT_MAX_AGE_MILLISECS = 1 * 24 * 60 * 60 * 1000;

    /**
     * Action and broadcast names are getPrefix() plus a suffix, so the prefix has to keep its
     * trailing dot, giving "...PlaylistManager.action.LOAD".
     */
    private static final String ACTION_LOAD =
            getPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND =
            getPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE =
            getPrefix() + "action.SAVE";
    /**
     * You can start the playlist manager service with this action to cancel all running
     * asynchronous tasks and then shut down the service.
     */
    public static final String ACTION_CANCEL =
            getPrefix() + "action.CANCEL";

    private static final String EXTRA_FILENAME =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev291430.app682247" +
                    ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev291430.app682247" +
                    ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PLAYLIST_LOADED =
            getPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            getPrefix() + "broadcast" +
                    ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            getPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            getPrefix() + "broadcast" +
                    ".PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_ERROR =
            getPrefix() + "broadcast.ERROR";
    /**
     * <p>Contains the filename associated with this broadcast.</p>
     * This may be included in {@code BROADCAST_PLAYLIST_LOADED} and
     * {@code BROADCAST_PLAYLIST_SAVED}.
     */
    public static final String EXTRA_FILENAME_BROADCASTED =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
    /**
     * <p>This may be included in {@code BROADCAST_PLAYLIST_EXPANDED}, {@code BROADCAST_ERROR},
     * {@code BROADCAST_PLAYLIST_LOADED}, and possibly other broadcasts along with other info.</p>
     */
    public static final String EXTRA_PLAYLIST_ID_BROADCASTED =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * The last status from a playlist load, expand, or save task that was still running
     * (busy with the other particular act). This is typically only included within the {@code
     * BROADCAST_ERROR} broadcast. For example if the manager was canceled in the middle of
     * expansion, this would indicate {@code CANCELLED_EXPANDING} when the {@code BROADCAST_ERROR}
     * broadcast was fired from the service.
     */
    public static final String EXTRA_STATUS =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Written on the worker thread by setStatus and read on the main thread in onDestroy, so it
     * must stay volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives this service instance. EXPAND and SAVE read it, LOAD and EXPAND
     * replace it, and other classes reach it through the accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * loader, expander and cancelled are set on the worker thread and cancelled from
     * onStartCommand on the main thread, hence volatile.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true here, so once a cancel arrives it stays set for the life of this
     * instance.
     */
    private volatile boolean cancelled;

    /**
     * Use this method to create an intent that may be used to start this service in order to load
     * a playlist file asynchronously. Once loaded, broadcasts {@code BROADCAST_PLAYLIST_LOADED}.
     * The file is loaded regardless of its age.
     *
     * @param context this context in which to create the intent (and probably that from which the
     * service is started).
     * @param filename the playlist filename without the path.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // A max age of 0 turns off the staleness check in loadPlaylist.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607123984_d5fe39a7a7_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1607123984_d5fe39a7a7_PlaylistManager() {
        super("Audioplayer_1607123984_d5fe39a7a7_PlaylistManager");
    }

    /**
     * Returns null when the playlist is stale, not found, failed to read, or the loader was
     * cancelled or failed. A cancel leaves the status at LOADING; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The time is taken before loading, so age is measured from when the load started.
            final long fileTime = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed()) {
                final long ageMillisecs = fileTime - loader.timestamp;
                // A timestamp in the future (negative age) also counts as stale. Example: with a
                // max of 86,400,000 and a file two days old, age 172,800,000 exceeds the max and
                // gives STALE.
                if (maxAgeMillis > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

                // This runs before the caller checks for cancellation, so AudioService may already
                // hold a playlist that onHandleIntent then discards.
                AudioService.onPlaylistLoaded(playlist);
            }
            else if (loader.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (final FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Returns the status of the most recently launched task, preserved in {@code
     * SharedPreferences}. This method should only be relied upon to provide a valid return value
     * when an operative task is not concurrently running, as the shared preferences item is not
     * updated just-in-time during operation. Thus it could provide a stale or unknown status
     * value in such a case.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // valueOf throws IllegalArgumentException if the stored name no longer matches a
        // PlaylistStatus constant, for example after a constant is renamed.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        String playlistStatusName = playlistStatus.name();
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFS_NAME,
                                                                            Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREFS_STATUS_KEY)) {
            playlistStatusName = sharedPrefs
                    .getString(PREFS_STATUS_KEY,
                               playlistStatusName);
            return PlaylistStatus.valueOf(playlistStatusName);
        }
        return playlistStatus;
    }

    public static String getPrefix() {
        return "com.ixlerel.dev291430.app682247.Audioplayer_1607123984_d5fe39a7a7.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename, or no playlist, is reported as ERROR_SAVING instead of being
     * thrown.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            // If an error occurs, let the receiver know...
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing loader makes the save loader the one a later ACTION_CANCEL targets.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        }
        catch (final IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every change is persisted immediately so that getStatus in other components can see it. The
     * commit is a blocking disk write.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(PREFS_STATUS_KEY, newStatus);
    }

    private void broadcastSaved(String filename) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra(EXTRA_FILENAME_BROADCASTED, filename);
        // Broadcast locally.
        localBroadcastManager.a(localIntent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent localIntent = new Intent();
        localIntent.setAction(BROADCAST_ERROR);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers must call setStatus before this, because the broadcast carries the current
        // status.
        String statusName = status.name();
        localIntent.putExtra(EXTRA_STATUS, statusName);
        if (filename != null) {
            // EXTRA_FILENAME has the same string as EXTRA_FILENAME_BROADCASTED, so receivers can
            // read either one.
            localIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            localIntent.putExtra(EXTRA_PLAYLIST_ID_BROADCASTED, playlistId);
        }
        // Broadcast locally.
        localBroadcastManager.a(localIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Convenience method for determining if the playlist is currently being expanded,
     * using {@code getStatus()}.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method for determining if a playlist load or playlist expand task is currently
     * being performed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Convenience method for determining if a playlist save or playlist expand task is currently
     * being performed.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Context context = this;
        // Set up here because every broadcast in onHandleIntent depends on it.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish. Only loads and expansions are cancelled on destroy.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isPending() || loader.isRunning()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            final Intent localIntent;
            if (ACTION_LOAD.equals(action)) {
                // Set first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                                 DEFAULT_MAX_AGE_MILLISECS);
                if (filename == null || "".equals(filename)) {
                    // If an error occurs, let the receiver know...
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Checked after the load because a cancel can arrive on the main thread while it
                // is blocked. A loaded playlist is then dropped.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null &&
                        expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null) {
                    if (playlist != null) {
                        localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before broadcasting so that receivers calling
                        // getCurrentPlaylist see the new playlist.
                        currentPlaylist = playlist;
                        localIntent.putExtra(EXTRA_FILENAME_BROADCASTED, filename);
                        localIntent.putExtra(EXTRA_PLAYLIST_ID_BROADCASTED, playlist.id);
                        // Broadcast locally.
                        localBroadcastManager.a(localIntent);
                    }
                } else {
                    // Without a cancellation, null means STALE, NOT_FOUND, ERROR_LOADING or a
                    // loader failure; EXTRA_STATUS tells which.
                    localIntent = new Intent();
                    localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    String statusName = status.name();
                    localIntent.putExtra(EXTRA_STATUS, statusName);
                    localIntent.putExtra(EXTRA_FILENAME, filename);
                    // Broadcast locally.
                    localBroadcastManager.a(localIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                final Resources res = getResources();
                Playlist outputPlaylist = null;
                boolean saveAfterExpanding = false;
                String filename = null;

                // Expansion needs a playlist from an earlier load or from setCurrentPlaylist.
                Playlist inputPlaylist = currentPlaylist;
                if (inputPlaylist == null) {
                    // If an error occurs, let the receiver know...
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);
                    return;
                }
                playlistId = inputPlaylist.id;
                // Missing extras default to 0, so all four array ids must be supplied for the
                // lookups below.
                final int filesArrId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titesArrId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descArrId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int typesArrId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns the save off. A null filename does not, and savePlaylist
                // then reports ERROR_SAVING.
                if ("".equals(filename)) saveAfterExpanding = false;

                /* Skip expanding if the operation has been cancelled. */
                if (cancelled) {
                    // If an error occurs, let the receiver know...
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError (null, inputPlaylist.id);
                    return;
                }
                else if (inputPlaylist == null || res == null) {
                    outputPlaylist = null;
                }
                else {
                    expander = new Playlist.PlaylistExpander(inputPlaylist.id,
                                                             inputPlaylist.title);
                    if (expander == null) {
                        outputPlaylist = null;
                    }
                    else {
                        final String[] fileArr = res.getStringArray(filesArrId);
                        final String[] titleArr = res.getStringArray(titesArrId);
                        final String[] descArr = res.getStringArray(descArrId);
                        final String[] typeArr = res.getStringArray(typesArrId);
                        // Metadata is copied from the input playlist before expanding so the
                        // output keeps it.
                        expander.author = inputPlaylist.author;
                        expander.image = inputPlaylist.image;
                        expander.description = inputPlaylist.description;
                        expander.info = inputPlaylist.info;
                        outputPlaylist = expander.addTracks(fileArr, titleArr, descArr, typeArr).expand();
                    }
                }
                // Checked after expand() returns because ACTION_CANCEL can cancel the expander
                // while it runs.
                if (expander != null && expander.isCancelled()) {
                    /* The expander was cancelled while it was running. */
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError (null, playlistId);
                    return;
                }

                if (outputPlaylist != null) {
                    // If we've successfully expanded a playlist, alert the receiver.
                    setStatus(PlaylistStatus.EXPANDED);

                    // AudioService is notified with the expanded playlist, before currentPlaylist
                    // is replaced below.
                    AudioService.onPlaylistExpanded(outputPlaylist);

                    if (outputPlaylist != null) {
                        localIntent = new Intent();
                        localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // A later SAVE writes this expanded playlist.
                        currentPlaylist = outputPlaylist;
                        localIntent.putExtra(EXTRA_PLAYLIST_ID_BROADCASTED, outputPlaylist.id);
                        // Broadcast locally.
                        localBroadcastManager.a(localIntent);
                    }

                    // If requested, save the expanded playlist.
                    if (saveAfterExpanding) {
                        // Status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING, after the
                        // EXPANDED broadcast has gone out.
                        savePlaylist(outputPlaylist, filename);
                    }
                }
                else {
                    // If an error occurs, let the receiver know...
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                // Whatever playlist is current gets saved; if there is none, the result is
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist (playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                /* Do nothing. This is already handled in onStartCommand(). */
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handled here on the main thread because onHandleIntent processes intents one at a
            // time, so a queued cancel would only run after the current task finished.
            if (ACTION_CANCEL.equals(action)) {
                /* Make sure that subsequent checks for cancelled (after blocking
                 * operations) will return true. */
                cancelled = true;

                /* Cancel a load operation (if a loader was set up). */
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                /* Cancel an expand operation (if a expander was set up). */
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without an id stops the service even with intents still queued.
                // onDestroy then cancels what is still running.
                stopSelf();
            }
        }
        // The cancel intent is still handed on, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
