/*
 * Runs playlist work one request at a time on the IntentService worker thread: loading a saved
 * playlist file, expanding the current playlist from four string-array resources, and saving a
 * playlist to a file. Each step records its progress as a status name in private shared
 * preferences, which other components read through readStatus and the is… helpers. Each outcome is
 * announced by a local broadcast. A loaded or expanded playlist becomes the static
 * currentPlaylist, which later expand and save requests read. Cancel requests skip the queue:
 * onStartCommand sets flags on the main thread, and the worker checks them after loading or
 * expanding returns.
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

public class Audioplayer_1607124303_008766b84b_PlaylistManager extends IntentService {

    /**
     * All four action strings share this prefix, which getActionPrefix exposes; the broadcast
     * strings use the separate BROADCAST_BASE.
     */
    private static final String ACTION_BASE = "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.";
    static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";
    static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";
    static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String BROADCAST_BASE = "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_BASE + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_BASE + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_BASE + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_BASE + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = BROADCAST_BASE + "ERROR";
    private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";

    private static final String STATUS_KEY = "STATUS";
    private static final String SHARED_PREFS = "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager";

    /**
     * These volatile fields are written by the worker in onHandleIntent and read or set on the
     * main thread in onStartCommand and onDestroy, so each thread sees the other's changes;
     * cancelled is set only by a cancel request.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the load helper during ACTION_LOAD but the save helper during savePlaylist; onDestroy
     * uses status to tell the two apart.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Static, so it outlives each service instance; set by the loaded and expanded broadcasts and
     * by setCurrentPlaylist, and read by ACTION_EXPAND and ACTION_SAVE.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    /**
     * Sends a max age of 0, which turns off the staleness check in loadPlaylist, so a file is
     * accepted whatever its timestamp.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124303_008766b84b_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public Audioplayer_1607124303_008766b84b_PlaylistManager() {
        super("Audioplayer_1607124303_008766b84b_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here because IntentService runs onHandleIntent requests in turn, so a
        // queued cancel would only run after the work it should stop. The cancel intent is still
        // passed to super, and onHandleIntent then ignores it.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // During SAVING the loader field holds the save helper, so it is not marked cancelled; a
        // pending or running load or expand is stopped so it does not outlive the service.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the age limit is 24*60*60*1000 = 86,400,000 ms;
                // createLoadIntent always sends 0 instead.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * 24 * 60 * 60 * 1000); // default max age is 1 day
                // A missing or empty filename ends the request with ERROR_LOADING and an error
                // broadcast that has no playlist id.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                // Cancellation is checked before the result, so a cancel that arrives during
                // loading reports CANCELLED_LOADING even if a playlist came back; any other null
                // result goes out as not-loaded with the status loadPlaylist stored, such as STALE
                // or NOT_FOUND.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(filename, playlist);
                } else {
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                String playlistId = null;
                // The playlist to expand comes from the static currentPlaylist, so a prior load or
                // setCurrentPlaylist must have set it; without one the request ends with
                // ERROR_EXPANDING and an error broadcast with no id.
                Playlist plst = currentPlaylist;
                if (plst != null) {
                    playlistId = plst.id;
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, so saveAfter can be true, and savePlaylist
                    // then reports ERROR_SAVING; only an empty name stops the save.
                    boolean saveAfter = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plst.id);
                        return;
                    } else {
                        if (plst != null) {
                            final Resources res = getResources();
                            if (res != null) {
                                // The expander takes the id, name, title, author, description and
                                // image URL from the current playlist, while the four resource
                                // arrays supply the tracks.
                                expander = new Playlist.PlaylistExpander(plst.id, plst.name);
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    expander.title = plst.title;
                                    expander.author = plst.author;
                                    expander.description = plst.description;
                                    expander.imageUrl = plst.imageUrl;
                                    playlist = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The audio service gets the expanded playlist before the broadcast, and
                        // broadcastPlaylistExpanded makes it current; the save afterwards writes
                        // this new playlist, not the earlier snapshot.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);
                        broadcastPlaylistExpanded(playlist);
                        if (saveAfter) savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever playlist is current when the request is handled; a null playlist
                // or filename ends in ERROR_SAVING inside savePlaylist.
                Playlist plst = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(plst, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelled flag already set at onStartCommand()
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns UNKNOWN when nothing is stored yet; a stored name is turned back into the enum with
     * valueOf, which throws if the name is not a PlaylistStatus constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = cw.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            if (sharedPref.contains(STATUS_KEY)) {
                return PlaylistStatus.valueOf(sharedPref.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return ret;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Keeps the in-memory status, which the broadcasts carry, and the stored copy that readStatus
     * returns in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatusPref(STATUS_KEY, status);
    }

    private void putStatusPref(String key, PlaylistStatus value) {
        SharedPreferences sharedPref = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before setStatus
                // returns and before any broadcast that follows it.
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist plst = null;

        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }

        try {
            // The time is taken before loading, so the time spent loading does not count toward
            // the file's age.
            long nowMillisecs = System.currentTimeMillis();

            loader.load(this, filename);

            // A cancelled or failed load returns null. A failure sets ERROR_LOADING; a cancel
            // leaves the status to the caller, which sets CANCELLED_LOADING.
            if (loader.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
            if (loader.isCancelled() || loader.hasFailed()) return plst;

            // Example: with a max age of 86,400,000 ms and a file stamped 25 hours ago, the age is
            // 90,000,000 ms, so STALE is stored and null returned; a timestamp in the future gives
            // a negative age, which also counts as stale.
            long ageMilliSecs = nowMillisecs - loader.timestampMillis;

            // a non-positive max age disables the staleness check
            if (maxAgeMillisecs > 0L && (ageMilliSecs < 0L || ageMilliSecs > maxAgeMillisecs)) {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
            // Only a fresh playlist reaches the audio service; stale, failed and cancelled loads
            // return before this point.
            plst = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            AudioService.onPlaylistLoaded(plst);
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return plst;
    }

    private void savePlaylist(Playlist plst, String filename) {
        if ((plst == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is set again because this is also reached from the expand path, where the status
        // is EXPANDED.
        setStatus(PlaylistStatus.SAVING);

        // The new helper wraps the playlist to be written and replaces the loader field, which
        // onDestroy leaves alone while the status is SAVING.
        loader = new Playlist.PlaylistLoader(plst);
        if (loader == null) {
            return;
        }

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so receivers that call getCurrentPlaylist
            // when the broadcast arrives see the new playlist.
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Every error carries the current status name, such as CANCELLED_LOADING versus
        // ERROR_LOADING; the filename and playlist id are added only when known.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(intent);
    }

    public static String getActionPrefix() {
        return ACTION_BASE;
    }
}
