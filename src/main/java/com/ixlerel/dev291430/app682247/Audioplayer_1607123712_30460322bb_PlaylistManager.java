/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancellation arrives separately through onStartCommand on the main thread. Every step goes
 * through setStatus, which keeps the status in a volatile field and also persists it to private
 * shared preferences, so getStatus and the is* helpers can read it from any ContextWrapper. A load
 * fills the static lastPlaylist, an expand reads it and replaces it with a playlist built from
 * four string-array resources, and a save writes it to a file, so expand and save need an earlier
 * load or setLastPlaylist. Each outcome is an intent with filename, playlist id or status extras,
 * passed to broadcastManager.a.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev291430.app682247.Playlist.PlaylistExpander;
import com.ixlerel.dev291430.app682247.Playlist.PlaylistLoader;
import com.ixlerel.dev291430.app682247.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607123712_30460322bb_PlaylistManager extends IntentService {

    /**
     * Ends in a dot, so appending "PlaylistManager." and a suffix forms each action and broadcast
     * name below, and appending "PlaylistManager" names the preferences store; the extra keys are
     * full literals and do not use it.
     */
    public static final String PACKAGE_PREFIX =
            "com.ixlerel.dev291430.app682247.Audioplayer_1607123712_30460322bb.";

    /**
     * Returns the shared start of this class's action and broadcast names, e.g. appending
     * "action.LOAD" to it gives ACTION_LOAD.
     */
    static public String getPackagePrefix() { return PACKAGE_PREFIX + "PlaylistManager."; }

    private static final String ACTION_LOAD = PACKAGE_PREFIX + "PlaylistManager.action.LOAD";

    private static final String ACTION_SAVE = PACKAGE_PREFIX + "PlaylistManager.action.SAVE";

    private static final String ACTION_EXPAND = PACKAGE_PREFIX +
            "PlaylistManager.action.EXPAND";

    /**
     * Acted on in onStartCommand when the intent arrives, not when its turn in the queue comes, so
     * it can reach a request that is already running.
     */
    private static final String ACTION_CANCEL =
            PACKAGE_PREFIX + "PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";

    private static final String BROADCAST_PLAYLIST_EXPANDED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private static final String BROADCAST_PLAYLIST_SAVED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";

    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Sent for missing filenames, cancelled loads and expands, expands with no playlist, and
     * failed saves; a load that simply yields no playlist sends BROADCAST_PLAYLIST_NOT_LOADED
     * instead, and EXTRA_STATUS tells receivers which case occurred.
     */
    public static final String BROADCAST_ERROR =
            PACKAGE_PREFIX + "PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_FILENAME =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";

    /**
     * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_PLAYLIST_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";

    private static final String EXTRA_FILES_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";

    private static final String EXTRA_TITLES_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Read together with EXTRA_FILENAME; the expanded playlist is saved to that file only when
     * this is true.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * loader, expander, cancelled and status are volatile because onStartCommand and onDestroy
     * read or change them on the main thread while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistLoader loader;

    private volatile PlaylistExpander expander;

    /**
     * Set only when a CANCEL intent arrives; the load flow checks it after reading and the expand
     * flow before building.
     */
    private volatile boolean cancelled;

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private static final String STATUS_KEY = "STATUS";

    private android.support.v4.content.c broadcastManager;

    /**
     * Static, so it outlives each service instance and is shared with getLastPlaylist and
     * setLastPlaylist callers; load and expand replace it, expand and save read it.
     */
    private static Playlist lastPlaylist;

    /**
     * The field feeds the status extras of outgoing intents, while the persisted copy is what
     * getStatus and the is* helpers see from other components.
     */
    private void setStatus(PlaylistStatus s) {

        status = s;
        saveStatus(STATUS_KEY, s);

    }

    private void saveStatus(String key, PlaylistStatus status) {

        SharedPreferences prefs = getSharedPreferences(Audioplayer_1607123712_30460322bb_PlaylistManager.PACKAGE_PREFIX +
                        "PlaylistManager",
                Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                // commit is synchronous, so the new status is stored before the request moves on
                // to its next step.
                editor.commit();
            }

        }

    }

    public Audioplayer_1607123712_30460322bb_PlaylistManager() {
        super("Audioplayer_1607123712_30460322bb_PlaylistManager");
    }

    /**
     * Builds an explicit LOAD intent for this service; the max age of 0 disables the staleness
     * test, so a load started this way accepts a playlist file of any age.
     */
    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null,
                context, Audioplayer_1607123712_30460322bb_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;

    }

    @Override public void onCreate() {
        super.onCreate();
        // Set up before any intent is handled, since every outcome path of onHandleIntent passes
        // an intent to it.
        broadcastManager = android.support.v4.content.c.a(this);
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {

        // IntentService hands intents to onHandleIntent one at a time, so a CANCEL waiting in the
        // queue would sit behind the running request; handling it here marks the current loader
        // cancelled and stops the expander at once. The intent still goes to super and later
        // reaches onHandleIntent, where it does nothing.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override public void onDestroy() {

        // While status is SAVING the loader is holding a write, so it is left to finish rather
        // than marked cancelled.
        if ((status != PlaylistStatus.SAVING) && (loader != null) &&
                (loader.isPending() || loader.isRunning())) {
            loader.state = LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();

    }

    /**
     * The status name lets receivers tell which failure happened; filename and playlist id are
     * added only when known, e.g. an expand with no last playlist sends neither.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.a(intent);

    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, cancelled or failed. For
     * cancelled reads the status stays LOADING; a failed read sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillis) {

        Playlist playlist = null;

        loader = new PlaylistLoader();

        if (loader != null) {
            try {
                // Taken before the read, so the time spent reading does not count towards the
                // playlist's age.
                long timestamp = System.currentTimeMillis();
                loader.readFromFile(Audioplayer_1607123712_30460322bb_PlaylistManager.this, filename);
                if (!(loader.isCancelled() || loader.hasFailed())) {
                    long playlistAge = timestamp - loader.timestamp;
                    // Example: with maxAgeInMillis 86400000 and a file stamped 90000000 ms ago,
                    // the age exceeds the limit, the status becomes STALE and null is returned; a
                    // stamp in the future gives a negative age and is also stale, unless
                    // maxAgeInMillis is 0 or less, which accepts any age.
                    if ((maxAgeInMillis > 0) && ((playlistAge < 0) || (playlistAge > maxAgeInMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(Audioplayer_1607123712_30460322bb_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);

                        // Reflect loaded playlist in audio service
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file becomes NOT_FOUND rather than ERROR_LOADING; this catch has to
                // come before the IOException one because FileNotFoundException is its subclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;

    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null or empty filename, or an IOException from the write all fall
        // through to ERROR_SAVING and an error intent carrying the filename; only a completed
        // write reaches SAVED and the saved intent.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // The new loader wrapping this playlist replaces any earlier one, so onDestroy finds
            // this write through loader while status is SAVING.
            loader = new PlaylistLoader(playlist);

            if (loader == null) {
                return;
            }

            try {
                loader.writeToFile(Audioplayer_1607123712_30460322bb_PlaylistManager.this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    @Override protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // Set first so that isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeInMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);  // 1000 * 60 * 60 * 24 = 86400000 (1 day)

                // An absent or empty filename fails at once with ERROR_LOADING, before any loader
                // is created.
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxAgeInMillis);

                // Cancellation is checked after the read and takes priority over its result, so
                // even a playlist that did load is reported as CANCELLED_LOADING and does not
                // become lastPlaylist.
                if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // Refresh last-processed playlist
                        Audioplayer_1607123712_30460322bb_PlaylistManager.lastPlaylist = playlist;

                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.a(broadcast);
                    }
                } else {
                    // A null playlist without cancellation means STALE, NOT_FOUND or
                    // ERROR_LOADING, and the status extra tells receivers which.
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.a(broadcast);
                }

            }

            else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on the last loaded or expanded playlist, not on a file; with
                // none, it fails before reading any extras.
                Playlist matchingPlaylist = Audioplayer_1607123712_30460322bb_PlaylistManager.lastPlaylist;
                String id = null;

                if (matchingPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                id = matchingPlaylist.id;

                // All four IDs are passed to getStringArray, which throws
                // Resources.NotFoundException for an ID that does not exist, such as the default
                // 0, so callers must supply each one.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                Playlist playlist = null;

                boolean saveAfterExpanding = false;

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The flag is honoured whenever filename is not the empty string; a null filename
                // still turns saving on, and savePlaylist then ends in ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
                    saveAfterExpanding = true;

                // A cancel that arrived before this point ends the expand before any expander is
                // built, and is reported with the playlist id.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, matchingPlaylist.id);
                    return;
                } else if (matchingPlaylist != null) {
                    Resources resources = getResources();

                    if (resources != null) {
                        // The expander starts from the matching playlist's id and title; the four
                        // fields copied below are taken from it rather than from the resources.
                        expander =
                                new PlaylistExpander(matchingPlaylist.id, matchingPlaylist.title);
                        if (expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] desc = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            expander.metadata = matchingPlaylist.metadata;
                            expander.extras = matchingPlaylist.extras;
                            expander.settings = matchingPlaylist.settings;
                            expander.options = matchingPlaylist.options;

                            playlist =
                                    expander.expand(files, titles, desc, trackTypes).build();
                        }

                    }

                }

                // A cancel that arrives through onStartCommand during expand() shows up here as
                // expander.isCancelled().
                if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // The audio service and the broadcast both receive the expanded playlist.
                    AudioService.onPlaylistExpanded(playlist);
                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                        // |playlist| contains the newly/expanded version of |matchingPlaylist|
                        // -> so make |playlist| the new last-processed playlist
                        Audioplayer_1607123712_30460322bb_PlaylistManager.lastPlaylist = playlist;

                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.a(broadcast);
                    }
                    // Runs after the EXPANDED intent has gone out, so the status then moves on to
                    // SAVING and ends at SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }

            }

            else if (ACTION_SAVE.equals(action)) {

                // Writes whatever the last load or expand left in lastPlaylist; with none,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(Audioplayer_1607123712_30460322bb_PlaylistManager.lastPlaylist,
                        intent.getStringExtra(EXTRA_FILENAME));

            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }

        }

    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcastManager.a(intent);

    }

    /**
     * Reads the persisted status, so it works from any component even when no service instance
     * exists; with nothing stored it returns UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {

        PlaylistStatus statusValue = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
                cw.getSharedPreferences(Audioplayer_1607123712_30460322bb_PlaylistManager.PACKAGE_PREFIX +
                                "PlaylistManager",
                        Context.MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains(STATUS_KEY)) {
                statusValue = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return statusValue;

    }

    /**
     * True only while the persisted status is EXPANDING; if the process ends mid-request the
     * stored value stays and this keeps returning true until the next request sets a new status.
     */
    static boolean isExpanding(ContextWrapper cw) {

        boolean result = false;

        PlaylistStatus status = getStatus(cw);

        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }

        return result;

    }

    /**
     * True for a persisted LOADING or EXPANDING status; like isExpanding, it stays true if a
     * request never reached its final status.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {

        boolean result = false;

        PlaylistStatus status = getStatus(cw);

        if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }

        return result;

    }

    /**
     * True for a persisted SAVING or EXPANDING status; a save requested after an expand keeps it
     * true through both steps.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {

        boolean result = false;

        PlaylistStatus status = getStatus(cw);

        if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
            result = true;
        }

        return result;

    }

    static Playlist getLastPlaylist() {
        return lastPlaylist;
    }

    /**
     * Lets callers supply the playlist that a later EXPAND or SAVE intent works on, without a LOAD
     * first.
     */
    static void setLastPlaylist(Playlist playlist) {
        lastPlaylist = playlist;
    }

}
