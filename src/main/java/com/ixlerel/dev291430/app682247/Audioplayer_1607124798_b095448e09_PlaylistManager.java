/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through the local broadcast manager. Callers build intents, such as the
 * one from createLoadIntent. onStartCommand intercepts cancel requests at once, and onHandleIntent
 * hands the other requests to loadPlaylist, the expand branch or savePlaylist. Each step records
 * its PlaylistStatus both in a volatile field and in private SharedPreferences, so the static
 * getStatus queries can read progress from outside the service. The playlist in memory is a static
 * field that a successful load or expand replaces and that expand and save read, so an expand
 * needs an earlier load or setLoadedPlaylist.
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

public class Audioplayer_1607124798_b095448e09_PlaylistManager extends IntentService {

    // intent action constants
    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.";
    /**
     * Every action string shares ACTION_PREFIX, which getActionPrefix exposes. onHandleIntent
     * matches actions with equals, so an intent whose action differs in any character falls
     * through every branch and does nothing.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Outcomes are reported under these actions. Error and not-loaded intents carry the current
     * status name under EXTRA_STATUS.
     */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    // intent data parameters
    private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";
    /**
     * When the extra is absent, the load branch reads it with a default of 86400000 ms, which is
     * 24 hours. createLoadIntent sets it to 0, and 0 switches off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * These are the resource ids of the four string arrays read in the expand branch. An absent
     * extra yields 0, which is passed unchanged to getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * This flag only takes effect when the file name is not the empty string, as computed in the
     * expand branch.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";

    // status-related SharedPreferences constants
    private static final String STATUS = "STATUS";

    // members for handling cancel requests
    private volatile Playlist.PlaylistLoader loader;
    /**
     * The worker thread replaces loader and expander on each request, while onStartCommand and
     * onDestroy read them on the main thread. That is why they are volatile.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only a cancel request sets this flag, and nothing in this class clears it. Once it is set,
     * each later load or expand handled by the same service instance reports cancellation.
     */
    private volatile boolean cancelled;

    // current playlist manager status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // playlist that is currently loaded into memory
    private static Playlist loadedPlaylist;

    // local broadcast manager
    private LocalBroadcastManager broadcastManager;

    /**
     * Create a playlist load intent.
     */
    static Intent createLoadIntent(Context context, String anyPlaylist) {
        // A max age of 0 makes the load accept a playlist file of any age.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124798_b095448e09_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, anyPlaylist);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Sets the playlist held in memory.
     */
    static void setLoadedPlaylist(Playlist loadedPlaylist) {
        // A playlist installed here is what a later expand or save request works on, without any
        // load request.
        Audioplayer_1607124798_b095448e09_PlaylistManager.loadedPlaylist = loadedPlaylist;
    }

    /**
     * Returns the current value of PlaylistManager.status as stored in app preferences.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This reads the same preferences file that putStatusPref writes, and a missing key yields
        // UNKNOWN. setStatus only ever stores enum names, so valueOf maps the stored string back
        // to its constant.
        final SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(STATUS))) {
            result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    /**
     * Return true, only if expanding is in progress.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Return true, only if a load or expand operation is in progress.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Return true, only if a save or expand operation is in progress.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * IntentService names its worker thread after the string passed here.
     */
    public Audioplayer_1607124798_b095448e09_PlaylistManager() {
        super(Audioplayer_1607124798_b095448e09_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must exist before any intent is handled, because every broadcast in this class goes
        // through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader field holds the loader wrapping the playlist being written, so
        // it is left untouched. Otherwise a running or pending load is marked CANCELLED. A running
        // or pending expansion is cancelled whatever the status is.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null)
                    && (loader.isRunning() || loader.isPending()))
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent joins the worker's queue, so a cancel reaches the current
        // loader and expander while the worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below, so it is queued and later
                // reaches onHandleIntent, where it does nothing.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // The 24-hour default applies only when the sender did not set the extra.
                final long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty file name fails before any loader is created. The error intent
                // carries no file name when the name was null.
                if ((fileName == null) || ("".equals(fileName))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist newPlaylist = loadPlaylist(fileName, maxAgeInMilliseconds);
                    // Cancellation is checked only after loadPlaylist returns. The cancel flag, a
                    // cancelled loader or a cancelled expander left from an earlier request each
                    // override whatever the load produced.
                    if (this.cancelled
                        || ((loader != null) && (loader.isCancelled()))
                        || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {
                        final Playlist loadedListSnapshot = newPlaylist;
                        if (loadedListSnapshot != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced only after a load that succeeded and
                            // was not cancelled.
                            loadedPlaylist = loadedListSnapshot;
                            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedListSnapshot.id);
                            broadcastManager.a(broadcastIntent);
                        }
                    } else {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This carries whatever status loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                        broadcastManager.a(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The status becomes EXPANDING before the null check, so isExpanding can report
                // true briefly even for a request that then fails.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist originalPlaylist = loadedPlaylist;
                if (originalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist currentlyExpandingList = null;
                    // The id is captured here so that the cancellation and failure broadcasts
                    // after the build can still name the playlist.
                    final String playlistId = originalPlaylist.id;
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes the empty-string test, so saving then depends only
                    // on the boolean extra, and savePlaylist will report ERROR_SAVING for the null
                    // name. An empty name turns saving off whatever the extra says.
                    final boolean saveAfterExpand = (!"".equals(fileName)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // This check comes before the expander is created, so a service that is
                    // already cancelled builds nothing.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // The expander is stored in the field before the build starts, so a
                            // cancel handled by onStartCommand during the build can reach it.
                            expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.title);
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesId);

                                final String[] titles = res.getStringArray(titlesId);

                                final String[] descriptions = res.getStringArray(descriptionsId);

                                final String[] trackTypes = res.getStringArray(trackTypesId);
                                // The resource arrays do not supply this metadata, so it is copied
                                // from the original so the expanded playlist keeps it.
                                expander.author = originalPlaylist.author;
                                expander.coverArt = originalPlaylist.coverArt;
                                expander.description = originalPlaylist.description;
                                expander.version = originalPlaylist.version;

                                // The arrays are passed in the order files, titles, descriptions,
                                // track types. The whole build finishes before the cancellation
                                // check below.
                                Playlist resultPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                                if (resultPlaylist != null) {
                                    currentlyExpandingList = resultPlaylist;
                                }
                            }
                        }
                    }

                    // A cancel during the build overrides its result: the built playlist is
                    // dropped and the original stays in memory.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (currentlyExpandingList != null) {
                        // The status is EXPANDED before anyone is notified. A save that follows
                        // moves it on to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist; loadedPlaylist is
                        // replaced only below.
                        AudioService.onPlaylistExpanded(currentlyExpandingList);
                        if (currentlyExpandingList != null) {
                            final Playlist stableExpandedList = currentlyExpandingList;
                            if (stableExpandedList != null) {
                                final Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                loadedPlaylist = stableExpandedList;
                                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, stableExpandedList.id);
                                broadcastManager.a(broadcastIntent);
                            }
                        }
                        // The list saved here is the one just built, which by now is also the
                        // playlist held in memory.
                        if (saveAfterExpand) {
                            savePlaylist(currentlyExpandingList, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // This saves whatever playlist is in memory. If there is none, savePlaylist
                // reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Loads playlist from a file and returns it (the playlist) to the caller on success, null otherwise.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeInMilliseconds) {
        Playlist newPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age check measures against the moment
                // loading began, not when it ended.
                final long before = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled()) {
                    if (!loader.hasFailed()) {
                        // Example with a max age of 86400000: before 100000000 and timestamp
                        // 90000000 give a difference of 10000000, so the playlist is fresh. A
                        // timestamp of 100005000 gives -5000, which marks it STALE. With a max age
                        // of 0, neither case applies.
                        long difference = before - loader.timestamp;
                        if ((maxAgeInMilliseconds > 0) && ((difference < 0) || (difference > maxAgeInMilliseconds))) {
                            // if maxAgeInMilliseconds is a positive number, data expires if
                            // difference < 0 (i.e last timestamp > NOW) or difference > maxAgeInMilliseconds
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            // Only a fresh playlist is converted and handed to AudioService. A
                            // stale or failed load returns null, with the status saying why. A
                            // cancelled load also returns null but leaves the status for the
                            // caller to set.
                            newPlaylist = loader.toPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            AudioService.onPlaylistLoaded(newPlaylist);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, kept apart from other I/O failures,
                // which become ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return newPlaylist;
    }


    /**
     * Save playlist to the given file.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A missing playlist or file name fails here, before the loader field is replaced.
        if ((playlist == null) || (fileName == null) || ("".equals(fileName))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save goes through a loader that wraps the playlist. Because this replaces the
            // loader field, onDestroy leaves the loader alone while the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
                // Returning here skips the error reporting that comes after the catch block.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Every status change goes through this method, so the field and the stored preference stay in
     * step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(STATUS, status);
    }

    /**
     * Helper method to broadcast to successfully saved playlists.
     */
    private void broadcastPlaylistSaved(String fileName) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.a(broadcastIntent);
    }

    private void putStatusPref(String pref, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(pref, status.name());
                // commit writes to disk before it returns, so the status is stored before the next
                // step runs.
                prefsEditor.commit();
            }
        }
    }

    /**
     * The file name and playlist id are added only when they are non-null, so receivers must treat
     * both as optional. The status name is whatever setStatus recorded last.
     */
    private void broadcastError(String fileName, String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.a(broadcastIntent);
    }

    /**
     * Return currently loaded playlist.
     */
    static Playlist getLoadedPlaylist() {
        // The field is static, so the playlist outlives any single service instance and other code
        // can read it without talking to the service.
        return loadedPlaylist;
    }
}
