/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Each step records a PlaylistStatus both in the status
 * field and in shared preferences, so the static query methods can read progress without a service
 * instance. Load reads a file through Playlist.PlaylistLoader, checks its age, passes the result
 * to AudioService and stores it in the static currentPlaylist. Expand builds a larger playlist
 * from that current playlist plus four string-array resources and can then save it. Cancel
 * requests are handled in onStartCommand on the main thread, which flags the flag field and the
 * active loader or expander, and the worker checks these after each step.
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

public class Audioplayer_1607123849_f4691b7bdf_PlaylistManager extends IntentService {

    private static final String APP_PREFIX = "com.ixlerel.dev291430.app682247";

    /**
     * All action, broadcast and preference names build on this string; PREFS_NAME reuses it, so
     * the preference file and the action prefix share one name.
     */
    private static final String ACTION_PREFIX = APP_PREFIX + ".Audioplayer_1607123849_f4691b7bdf.PlaylistManager";

    private static final String PREFS_NAME = ACTION_PREFIX;
    /**
     * Broadcasts go through LocalBroadcastManager, so only receivers inside this app get these
     * outcomes.
     */
    private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = ACTION_PREFIX + ".broadcast.ERROR";

    /**
     * EXTRA: The intent bundle key for the the playlist status/state
     */
    private static final String EXTRA_STATUS = APP_PREFIX + ".PlaylistManager.extra.STATUS";

    /**
     * EXTRA: The intent bundle key for the the playlist file name
     */
    private static final String EXTRA_FILENAME = APP_PREFIX + ".PlaylistManager.extra.FILENAME";

    /**
     * EXTRA: The intent bundle key for the the playlist ID
     */
    private static final String EXTRA_PLAYLIST_ID = APP_PREFIX + ".PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Requests handled by onHandleIntent; CANCEL is also queued there but does nothing, since
     * onStartCommand acts on it first.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";

    /**
     * EXTRA: The intent bundle key for the the playlist audio files resource ID
     */
    private static final String EXTRA_FILES_RES_ID = APP_PREFIX + ".PlaylistManager.extra.FILES_RES_ID";

    /**
     * EXTRA: The intent bundle key for the the playlist track titles resource ID
     */
    private static final String EXTRA_TITLES_RES_ID = APP_PREFIX + ".PlaylistManager.extra.TITLES_RES_ID";

    /**
     * Intent key for the resource ID of the track descriptions string array; like the other
     * resource extras it reads as 0 when absent.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = APP_PREFIX + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * EXTRA: The intent bundle key for the the playlist track types resource ID
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = APP_PREFIX + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * EXTRA: Information about whether to save after expanding
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = APP_PREFIX + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * EXTRA: The intent bundle key for maximum allowed age of a playlist
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = APP_PREFIX + ".PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Maximum playlist age used when a load intent does not specify one (24 hours)
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000L;

    /**
     * Preference key holding PlaylistStatus.name() inside the PREFS_NAME file.
     */
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static so the last loaded or expanded playlist outlives a single service instance; expand
     * and save read it, and the load and expand broadcast helpers write it.
     */
    private static Playlist currentPlaylist;

    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile; the
     * error and not-loaded broadcasts send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and never cleared here, so once set, later load and expand
     * requests handled by the same instance also end as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    /**
     * Kept in fields so the main thread can cancel the job that is running on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1607123849_f4691b7bdf_PlaylistManager() {
        super("Audioplayer_1607123849_f4691b7bdf_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the preferences or the key are absent; a stored name that is not a
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus savedStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(KEY_STATUS)) {
                String statusName = sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                savedStatus = PlaylistStatus.valueOf(statusName);
            }
        }
        return savedStatus;
    }

    /**
     * Adds a trailing dot so callers can append a suffix such as "broadcast.PLAYLIST_LOADED".
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX + ".";
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Like the other is* helpers, this reads the persisted status rather than the status field of
     * a running instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean loadingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) {
            loadingOrExpanding = true;
        }
        return loadingOrExpanding;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.EXPANDING) {
            expanding = true;
        }
        return expanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean savingOrExpanding = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            savingOrExpanding = true;
        }
        return savingOrExpanding;
    }

    /**
     * Sends a max age of 0, which turns off the age check; only a load intent that lacks the extra
     * falls back to the 24-hour default.
     */
    static Intent buildLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1607123849_f4691b7bdf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, fileName);
        // A maximum age of 0 disables the age check
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the load is cancelled, fails, is stale, is missing or hits an I/O error.
     * In every case except cancel, the status is set here.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The start time is taken before reading, so age is measured from when the load
                // began: saved at 1,000 and started at 5,000 gives an age of 4,000, which is STALE
                // when the max is 3,600.
                long loadingStarted = System.currentTimeMillis();
                loader.load(this, fileName);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long dateSaved = loader.savedAt;
                    long playlistAgeMillisecs = loadingStarted - dateSaved;
                    // A max age of 0 or less accepts any file; otherwise a negative age, meaning
                    // the save time is later than the load start, is also treated as STALE.
                    if (maxAgeMillisecs <= 0 ||
                            (0 <= playlistAgeMillisecs &&
                                    playlistAgeMillisecs <= maxAgeMillisecs)) {
                        playlist = loader.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService gets the playlist here, before currentPlaylist is set;
                        // broadcastPlaylistLoaded sets it later.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Without a playlist or a file name, it fails at once with ERROR_SAVING and an error
        // broadcast that carries the given name.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // SAVING is set before the loader is replaced, so that onDestroy sees it and does not
        // cancel the write.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistLoader(playlist);
        boolean saved = false;
        if (loader != null) {
            try {
                loader.save(this, fileName);
                saved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(fileName);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // saveStatus uses commit(), which writes before it returns, so getStatus called afterwards
        // sees the new value.
        saveStatus(KEY_STATUS, this.status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While a save is in progress, the loader is left alone; otherwise a running or pending
        // loader has its state set to CANCELLED directly.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null &&
                    (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status.
        if (expander != null &&
                (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation is checked only after loadPlaylist returns, and a cancel of
                    // either worker counts, so a finished load can still be reported as
                    // CANCELLED_LOADING.
                    if (cancelled ||
                            (loader != null && loader.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // Here loadPlaylist has already set STALE, NOT_FOUND or ERROR_LOADING, and
                        // the not-loaded broadcast carries that status.
                        if (playlist == null) {
                            broadcastPlaylistNotLoaded(fileName);
                        } else {
                            if (playlist != null) {
                                broadcastPlaylistLoaded(playlist, fileName);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The ID is captured early so that the error broadcasts after expansion can
                    // name the source playlist.
                    String playlistId = playlist.id;
                    // Each of the four extras must name an existing string-array resource for
                    // getStringArray below to succeed.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String saveAfterExpandingFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs the flag and a file name that is not empty; a null name passes
                    // this test, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(saveAfterExpandingFileName) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // This check covers cancel requests that arrived before this intent was
                    // handled.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The expander is built from only the ID and name, so title,
                                    // author, description and version are copied from the source
                                    // playlist.
                                    expander.title = playlist.title;
                                    expander.author = playlist.author;
                                    expander.description = playlist.description;
                                    expander.version = playlist.version;
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if ((expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService, the broadcast and currentPlaylist all get the expanded
                        // playlist.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            broadcastPlaylistExpanded(expandedPlaylist);
                        }
                        // The expanded playlist is saved, not the old one; the status then moves
                        // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveAfterExpandingFileName);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds, which is the last loaded or expanded
                // playlist, or null, which fails with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String fileName = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), fileName);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation implemented in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel can
        // reach a job the worker is already running.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() leads to onDestroy, which cancels any remaining pending worker.
                stopSelf();
            }
        }
        // The super call queues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    private void saveStatus(String key, PlaylistStatus newStatus) {
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Only the enum name is stored; getStatus turns it back into a constant with
                // valueOf.
                editor.putString(key, newStatus.name());
                editor.commit();
            }
        }
    }

    //
    // BROADCASTING

    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell error causes apart by this status name, which the caller has already set
        // through setStatus.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is replaced here, so it changes only after an expansion succeeds.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // A loaded playlist becomes current only on this success path; failed or stale loads leave
        // the previous one in place.
        currentPlaylist = playlist;
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

}
