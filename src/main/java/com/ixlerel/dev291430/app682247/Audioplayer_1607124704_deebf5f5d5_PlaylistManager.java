/*
 * An IntentService that loads, expands and saves one shared Playlist on its worker thread,
 * handling queued intents one at a time and choosing the step by action strings built from
 * ACTION_PREFIX. Each step records a PlaylistStatus both in the volatile status field and in
 * private SharedPreferences, so other components can poll it through the static is... helpers
 * without binding to the service. Results go out as local broadcasts whose extras carry the
 * filename, playlist id or status name. The loaded or expanded playlist is kept in a static field
 * that EXPAND and SAVE later read, so both depend on an earlier successful LOAD or a
 * setCurrentPlaylist call. CANCEL is caught in onStartCommand on the main thread, which flags the
 * running loader or expander so the worker's checks after loading or expanding report a cancelled
 * status.
 */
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

public class Audioplayer_1607124704_deebf5f5d5_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.";
    /**
     * Name of the SharedPreferences file that holds the last status under KEY_STATUS;
     * getStoredStatus and storeStatus must use this same name.
     */
    private static final String PREFS_KEY = "com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager";
    private final static String KEY_STATUS = "STATUS";
    /**
     * Static, so it outlives single intents and service instances within the process; written
     * after LOAD or EXPAND succeeds and by setCurrentPlaylist, read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent,
     * on the worker thread, assigns these fields; the main thread cancels whichever instance is
     * current.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent and never cleared, so for the rest of this instance's life any
     * later LOAD or EXPAND reports a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Mirror of the last value passed to updateStatus; broadcastError and the NOT_LOADED broadcast
     * read it to report why a step ended.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private LocalBroadcastManager lbManager;

    public Audioplayer_1607124704_deebf5f5d5_PlaylistManager() {
        super("Audioplayer_1607124704_deebf5f5d5_PlaylistManager");
    }

    /**
     * Reads the status persisted by updateStatus and falls back to UNKNOWN when nothing is stored
     * yet; valueOf needs the stored string to be the exact name of a PlaylistStatus constant.
     */
    static PlaylistStatus getStoredStatus(
            ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(
                PREFS_KEY, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(KEY_STATUS)) {
            String name = prefs.getString(KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            result = PlaylistStatus.valueOf(name);
        }
        return result;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Builds a LOAD intent with a max age of 0, which turns off the staleness test in loadPlaylist
     * because that test runs only for a positive max age; a LOAD intent without this extra gets
     * the one-day default in onHandleIntent instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent result = new Intent(ACTION_PREFIX + "action.LOAD", null,
                context, Audioplayer_1607124704_deebf5f5d5_PlaylistManager.class);
        result.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        final long maxAgeInMilliseconds = 0;
        result.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        return result;
    }

    /**
     * Opens the file and reads it only if the loader's timestamp is within maxAgeInMilliseconds of
     * the time taken just before opening; every other outcome returns null after recording why in
     * the status. Example: with the one-day default of 86,400,000 ms and a timestamp two days old,
     * age is 172,800,000, so the status becomes STALE and nothing is read; a timestamp in the
     * future gives a negative age and is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMilliseconds) {
        Playlist result = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                long now = System.currentTimeMillis();
                loader.open(this, filename);
                // A cancelled loader that has not failed takes neither branch, so the status stays
                // LOADING and the result null; onHandleIntent then sees isCancelled and reports
                // CANCELLED_LOADING.
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long age = now - loader.timestamp;
                    if (maxAgeInMilliseconds > 0
                            && (age < 0 || age > maxAgeInMilliseconds)) {
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        result = loader.read(this);
                        updateStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the new playlist before onHandleIntent stores it
                        // in currentPlaylist and broadcasts PLAYLIST_LOADED.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Every status change goes through here, so the field read by broadcasts and the preference
     * read by the static helpers hold the same value.
     */
    private void updateStatus(final PlaylistStatus status) {
        this.status = status;
        storeStatus(KEY_STATUS, status);
    }

    private void storeStatus(String key, PlaylistStatus value) {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_KEY,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so a getStoredStatus call from another component
                // right afterwards sees the new value; every caller runs on the worker thread, not
                // the UI thread.
                editor.commit();
            }
        }
    }

    /**
     * Sends the generic failure broadcast whose STATUS extra is whatever updateStatus set last, so
     * callers must update the status first; filename and playlist id extras are added only when
     * non-null.
     */
    private void broadcastError(String oldFilename, String playlistID) {
        Intent loadErrorIntent = new Intent();
        loadErrorIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        loadErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        String statusAsString = status.name();
        loadErrorIntent.putExtra(EXTRA_PREFIX + "extra.STATUS",
                statusAsString);
        if (oldFilename != null) {
            loadErrorIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME",
                    oldFilename);
        }
        if (playlistID != null) {
            loadErrorIntent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID",
                    playlistID);
        }
        lbManager.sendBroadcast(loadErrorIntent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status rather than the instance field, so any component
     * with a ContextWrapper can call them, and they return the last stored value even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once here; every broadcast method uses lbManager, and onHandleIntent only runs
        // after onCreate.
        lbManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone so the file write can finish;
        // otherwise a reading or writing loader is marked CANCELLED, and a running or pending
        // expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isReading() || loader.isWriting())) {
            loader
                    .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander
                    .cancel();
        }
        super.onDestroy();
    }

    /**
     * A null playlist or a null or empty filename gets ERROR_SAVING plus an error broadcast;
     * otherwise the playlist is written through a new loader and PLAYLIST_SAVED is sent, while an
     * IOException falls through to the same error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Set here even when reached from EXPAND, so onDestroy leaves this write running.
            updateStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(
                    playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.write(this, filename);
                updateStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void broadcastSaved(String filename) {
        Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
        lbManager.sendBroadcast(savedIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_PREFIX
                        + "extra.FILENAME");
                // A missing extra defaults to one day (1000*60*60*24 = 86,400,000 ms);
                // createLoadIntent sets 0 instead.
                final long maxAgeInMilliseconds = intent.getLongExtra(
                        EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS",
                        1000 * 60 * 60 * 24);
                if (filename != null && !"".equals(filename)) {
                    Playlist newPlaylist = loadPlaylist(filename,
                            maxAgeInMilliseconds);
                    // Checked after loading so a CANCEL that arrived mid-load overrides any
                    // result; the expander test also catches a cancelled expander left from an
                    // earlier EXPAND.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PREFIX
                                    + "broadcast.PLAYLIST_LOADED");
                            loadedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigns the static field through this, so the playlist is shared
                            // with later intents and getCurrentPlaylist.
                            this.currentPlaylist = newPlaylist;
                            loadedIntent.putExtra(EXTRA_PREFIX
                                    + "extra.FILENAME", filename);
                            loadedIntent.putExtra(EXTRA_PREFIX
                                    + "extra.PLAYLIST_ID",
                                    newPlaylist.id);
                            lbManager.sendBroadcast(loadedIntent);
                        }
                        return;
                    } else {
                        // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PREFIX
                                + "broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_PREFIX
                                + "extra.STATUS", status.name());
                        notLoadedIntent.putExtra(EXTRA_PREFIX
                                + "extra.FILENAME", filename);
                        lbManager.sendBroadcast(notLoadedIntent);
                        return;
                    }
                } else {
                    // A missing or empty filename is reported as ERROR_LOADING through the generic
                    // error broadcast, which has no filename extra when it was null.
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist processedPlaylist = null;
                // This local shadows the static field; the later this.currentPlaylist assignment
                // still targets the static field.
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistID = currentPlaylist.id;
                    // Each resource id defaults to 0 when its extra is missing.
                    final int filesResID = intent.getIntExtra(EXTRA_PREFIX
                            + "extra.FILES_RES_ID", 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_PREFIX
                            + "extra.TITLES_RES_ID", 0);
                    final int descriptionsResID = intent.getIntExtra(
                            EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResID = intent.getIntExtra(
                            EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent
                            .getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                    // Only an empty string is excluded here; savePlaylist repeats the null and
                    // empty checks and reports ERROR_SAVING for them.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_PREFIX
                            + "extra.SAVE_AFTER_EXPANDING", false);
                    // A CANCEL already handled stops the expansion before any resources are read.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The expander starts from the current playlist's id and name, takes
                            // its author, description, artwork and genre, then appends tracks from
                            // the four string arrays; build returns the new playlist.
                            expander = new Playlist.PlaylistExpander(
                                    currentPlaylist.id, currentPlaylist.name);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResID);
                                String[] titles = res
                                        .getStringArray(titlesResID);
                                String[] descriptions = res
                                        .getStringArray(descriptionsResID);
                                String[] trackTypes = res
                                        .getStringArray(trackTypesResID);
                                expander
                                        .author = currentPlaylist.author;
                                expander
                                        .description = currentPlaylist.description;
                                expander
                                        .artwork = currentPlaylist.artwork;
                                expander
                                        .genre = currentPlaylist.genre;
                                Playlist.PlaylistExpander expanded = expander
                                        .addTracks(files,
                                                titles, descriptions,
                                                trackTypes);
                                processedPlaylist = expanded.build();
                            }
                        }
                    }
                    // A cancel during addTracks or build takes priority over an already built
                    // playlist.
                    if (expander != null
                            && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                        return;
                    }
                    if (processedPlaylist != null) {
                        updateStatus(PlaylistStatus.EXPANDED);
                        AudioService
                                .onPlaylistExpanded(processedPlaylist);
                        if (processedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent
                                    .setAction(ACTION_PREFIX
                                            + "broadcast.PLAYLIST_EXPANDED");
                            expandedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            this.currentPlaylist = processedPlaylist;
                            expandedIntent
                                    .putExtra(EXTRA_PREFIX
                                                    + "extra.PLAYLIST_ID",
                                            processedPlaylist.id);
                            lbManager.sendBroadcast(expandedIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so the stored status ends as
                        // SAVED or ERROR_SAVING rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(processedPlaylist, filename);
                        }
                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    return;
                } else {
                    // With no current playlist the error broadcast carries neither filename nor
                    // playlist id.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
                // Saves whatever playlist the static field holds; with none, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(this.currentPlaylist, filename);
                return;
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader
                            .state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander
                            .cancel();
                }
                // stopSelf ends the service, and its onDestroy again cancels a running expander
                // and a reading or writing loader.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
