/*
 * Runs playlist load, expand and save jobs as a background IntentService and reports each outcome
 * to listeners. Callers start it with ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE intents, which
 * onHandleIntent handles one at a time on the worker thread, while ACTION_CANCEL is acted on in
 * onStartCommand by setting the cancelled flag and cancelling the current loader or expander.
 * Every step records a PlaylistStatus both in a field and in private SharedPreferences, so the
 * static isLoading, isExpanding and isSaving checks can read it from other components. A loaded or
 * expanded playlist is kept in the static sharedPlaylist, which later EXPAND and SAVE jobs use as
 * their input, and results go out as intents passed to broadcastManager.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607124966_d62b4d1601_PlaylistManager extends IntentService {
    private static final String NAME = Audioplayer_1607124966_d62b4d1601_PlaylistManager.class.getSimpleName();

    /**
     * Current step of the job; being volatile, a write from the worker thread is seen by onDestroy
     * on the main thread, and broadcastError and the not-loaded broadcast copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Loader of the current load or save, replaced by each one; onStartCommand and onDestroy mark
     * it CANCELLED from the main thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader loader;

    /**
     * Set by the last ACTION_EXPAND and kept afterwards, so a later LOAD is also checked against
     * this expander's cancelled state.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set only by an ACTION_CANCEL in onStartCommand and never cleared, so every later LOAD, and
     * every EXPAND that finds a shared playlist, handled by this service instance reports a
     * cancellation.
     */
    private volatile boolean cancelled;

    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.";

    // Extras use a shorter prefix than actions and broadcasts
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.";

    /**
     * Name of the private preferences file that holds the persisted status under KEY_STATUS.
     */
    private static final String PREFERENCES_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager";

    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";

    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";

    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

    public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";

    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";

    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    private static final String KEY_STATUS = "STATUS";

    /**
     * Static so it outlives the service instance: set after a successful load or expand or through
     * setSharedPlaylist, and read as the input of EXPAND and SAVE.
     */
    private static Playlist sharedPlaylist;

    private android.support.v4.content.c broadcastManager;

    /**
     * Boolean extra for ACTION_EXPAND; when true, the expanded playlist is saved to EXTRA_FILENAME
     * after the expanded broadcast is sent.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    /**
     * Builds an explicit ACTION_LOAD intent for this service. Because hours is 0,
     * EXTRA_MAX_AGE_MILLISECS is 0*60*60*1000 = 0, and loadPlaylist skips its age check for any
     * value that is not positive, so a load started this way is never reported STALE.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124966_d62b4d1601_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        long hours = 0;
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, hours*60*60*1000);
        return intent;
    }

    /**
     * Returns null when stale, not found or on IOException, each with its own status. Also returns
     * null when the loader reports finished, with ERROR_LOADING, or cancelled, and then the status
     * stays as it was until the caller sets CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // A new loader per call replaces any earlier one, so a cancel from onStartCommand reaches
        // this load.
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before load, so the age below is measured from when loading
                // began.
                long currentTimeMillis = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.isFinished()) {
                    long loadedAtMillis = loader.loadedAtMillis;
                    // Age of the stored playlist. Example: with the default limit of 86400000 ms
                    // and a playlist stored 25 hours earlier, the age is 90000000 ms, which
                    // exceeds the limit and gives STALE; a negative age, from a stored time later
                    // than now, is also STALE.
                    long loadedAtContextCurrentMillis = currentTimeMillis - loadedAtMillis;
                    if (maxAgeMillis > 0 && (loadedAtContextCurrentMillis < 0 || loadedAtContextCurrentMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    // The playlist is read only here; the stale branch returns null without
                    // reading it.
                    playlist = loader.read(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService receives the playlist as soon as it is read, before
                    // onHandleIntent checks for cancellation, so it gets it even when the job is
                    // then reported as cancelled.
                    AudioService.setPlaylist(playlist);
                }
                else if (loader.isFinished()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the persisted status for callers outside the service and returns UNKNOWN when nothing
     * has been stored. valueOf needs the stored text to be a constant name, which saveStatus
     * provides by writing name().
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * IntentService names its worker thread with the string passed here, the class's simple name.
     */
    public Audioplayer_1607124966_d62b4d1601_PlaylistManager() {
        super(NAME);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets other components supply the playlist that ACTION_EXPAND and ACTION_SAVE work on without
     * loading it first.
     */
    static void setSharedPlaylist(Playlist playlist) {
        sharedPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new loader and broadcasts BROADCAST_PLAYLIST_SAVED on success.
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING and an error broadcast carrying the filename, which may be null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is stored before the loader is replaced, so onDestroy leaves this loader's
            // state alone.
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is updated before it is persisted, so a broadcast built right after uses the new
     * status and readStatus sees it too.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();
        playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(playlistSavedIntent);
    }

    /**
     * commit writes synchronously, so the stored status is current before the next step or
     * broadcast.
     */
    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status, so callers must set the failing status first.
     * Filename and playlist id are added only when not null, so receivers must handle either one
     * being absent.
     */
    private void broadcastError(String filename, String sharedPlaylistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (sharedPlaylistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, sharedPlaylistId);
        }
        broadcastManager.a(errorIntent);
    }

    static Playlist getSharedPlaylist() {
        return Audioplayer_1607124966_d62b4d1601_PlaylistManager.sharedPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean expanding = status == PlaylistStatus.EXPANDING;
        return expanding;
    }

    /**
     * EXPANDING counts as loading here, and isSaving counts it as saving too, so both checks are
     * true during an expand.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean loading = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
        return loading;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        boolean saving = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
        return saving;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every broadcast goes through broadcastManager, so it must exist before any intent is
        // handled; IntentService delivers intents only after onCreate.
        broadcastManager = android.support.v4.content.c.a(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress the loader's state is left as is; otherwise an active or
        // pending loader is marked CANCELLED. An active or pending expander is cancelled in either
        // case.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null) {
                if (loader.isActive() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isActive() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order.
        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so isLoading is true for the
                // whole job.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename ends the job with ERROR_LOADING before any load is
                // tried.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // Three checks decide cancellation: the service flag, the loader's state and any
                // expander left from an earlier EXPAND; any one of them gives CANCELLED_LOADING
                // and an error broadcast, even when loadPlaylist returned a playlist.
                if (!cancelled) {
                    if (loader == null || !loader.isCancelled()) {
                        if (expander == null || !expander.isCancelled()) {
                            if (playlist != null) {
                                if (playlist != null) {
                                    Intent playlistReadyIntent = new Intent();
                                    playlistReadyIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                    playlistReadyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Only a load that passes all three cancel checks becomes the
                                    // shared playlist.
                                    sharedPlaylist = playlist;
                                    playlistReadyIntent.putExtra(EXTRA_FILENAME, filename);
                                    playlistReadyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                    broadcastManager.a(playlistReadyIntent);
                                }
                            }
                            else {
                                // EXTRA_STATUS carries the status loadPlaylist left behind, such
                                // as STALE, NOT_FOUND or ERROR_LOADING.
                                Intent playlistNotReadyIntent = new Intent();
                                playlistNotReadyIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                                playlistNotReadyIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                playlistNotReadyIntent.putExtra(EXTRA_STATUS, status.name());
                                playlistNotReadyIntent.putExtra(EXTRA_FILENAME, filename);
                                broadcastManager.a(playlistNotReadyIntent);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding, isLoading and isSaving all report
                // true while the job runs.
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion starts from the shared playlist; without one the job ends with
                // ERROR_EXPANDING and an error broadcast with neither filename nor id.
                Playlist playlist = Audioplayer_1607124966_d62b4d1601_PlaylistManager.sharedPlaylist;
                Playlist expandablePlaylist = null;
                boolean saveAfterExpanding = false;
                if (playlist != null) {
                    String sharedPlaylistId = playlist.id;
                    expandablePlaylist = null;
                    // All four resource ids must be sent; their default 0 is not a valid resource
                    // id, and getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename blocks saving; a missing filename is null, passes
                    // this test, and is then rejected by savePlaylist with ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // The flag is checked once before expanding; a cancel arriving during expand
                    // reaches the expander through cancel() and is checked after expand returns.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    }
                    else {

                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // The expander starts from the shared playlist's id and folder and
                                // is given its root path, filter, sort order and extras before
                                // expanding.
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.folder);
                                if (expander != null) {
                                    String[] filenames = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expander.rootPath = playlist.rootPath;
                                    expander.filter = playlist.filter;
                                    expander.sortOrder = playlist.sortOrder;
                                    expander.extras = playlist.extras;
                                    expandablePlaylist = expander.expand(filenames, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // An expander cancelled from the main thread during expand gives
                    // CANCELLED_EXPANDING even when expand returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sharedPlaylistId);
                    }
                    else {
                        if (expandablePlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService gets the expanded playlist before it becomes the shared
                            // playlist and before the broadcast goes out.
                            AudioService.replacePlaylist(expandablePlaylist);
                            if (expandablePlaylist != null) {
                                Intent playlistExpandedIntent = new Intent();
                                playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                sharedPlaylist = expandablePlaylist;
                                playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandablePlaylist.id);
                                broadcastManager.a(playlistExpandedIntent);
                            }
                            // A follow-up save moves the status from EXPANDED to SAVING and then
                            // to SAVED or ERROR_SAVING, and sends its own broadcast after
                            // BROADCAST_PLAYLIST_EXPANDED.
                            if (saveAfterExpanding) {
                                savePlaylist(expandablePlaylist, filename);
                            }
                        }
                        else {
                            // Reached when the expander produced no playlist; the id sent is that
                            // of the shared playlist used as input.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, sharedPlaylistId);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever sharedPlaylist holds at this moment; when it is null,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(sharedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before IntentService queues it, so a
        // cancel takes effect while another job is still running on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without a start id stops the service without waiting for queued
                // intents; onDestroy then checks the loader and expander again.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, and onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
