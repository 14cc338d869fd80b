/*
 * Runs playlist jobs on the IntentService worker thread, one intent at a time: LOAD reads a saved
 * playlist, EXPAND rebuilds the current playlist from string-array resources, and SAVE writes the
 * current playlist to a file. The three jobs share the static currentPlaylist, so EXPAND and SAVE
 * act on whatever the last successful LOAD or EXPAND left there, or what setCurrentPlaylist
 * stored. Each step records a PlaylistStatus both in a field and in SharedPreferences, so the
 * static getStatus helpers can see it from outside the service. Results go out as local
 * broadcasts. CANCEL is caught in onStartCommand on the main thread, where it flags the running
 * loader or expander, and the worker checks those flags after each job.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607123641_67d5a0d2c9_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name is this prefix plus a suffix such as "action.LOAD" or
     * "broadcast.ERROR", so senders and receivers must build names the same way.
     */
    static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123641_67d5a0d2c9.PlaylistManager.";
    /**
     * Private preference file that holds the persisted status under PREF_STATUS and is read by
     * getStatus.
     */
    private static final String PREFERENCE_FILE = "com.ixlerel.dev291430.app682247.Audioplayer_1607123641_67d5a0d2c9.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    /**
     * Static, so it outlives each service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist. It is replaced only after a successful LOAD or
     * EXPAND.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;
    /**
     * The loader and expander fields are volatile because the worker thread writes them while
     * onStartCommand and onDestroy read them on the main thread to cancel the job in progress.
     */
    private volatile Playlist.PlaylistExpander expander;
    private volatile Playlist.PlaylistLoader loader;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by CANCEL and never cleared in this class, so any LOAD or EXPAND that this instance
     * handles afterwards is reported as cancelled.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1607123641_67d5a0d2c9_PlaylistManager() {
        super(Audioplayer_1607123641_67d5a0d2c9_PlaylistManager.class.getSimpleName());
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so an interactive load accepts a
     * saved file however old it is. Without the extra, onHandleIntent falls back to 86400000 ms,
     * which is one day.
     */
    static Intent createLoadIntent(Context context, String sFileName) {
        Intent interactiveIntent = new Intent(ACTION_PREFIX + "action.LOAD", (Uri) null, context, Audioplayer_1607123641_67d5a0d2c9_PlaylistManager.class);
        interactiveIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", sFileName);
        interactiveIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return interactiveIntent;
    }

    @Override // android.app.IntentService
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String sFileName = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
                long maxAgeMilliSecs = intent.getLongExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                // A null or empty file name skips loading and falls through to ERROR_LOADING with
                // an error broadcast.
                if (sFileName != null && !"".equals(sFileName)) {
                    Playlist playlist = loadPlaylist(sFileName, maxAgeMilliSecs);
                    // A cancel from any of the three sources wins over the result. Even a playlist
                    // that loaded fully is then dropped with CANCELLED_LOADING, and
                    // currentPlaylist keeps its old value.
                    if (!this.cancelled && (this.loader == null || !this.loader.isCancelled()) && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory("android.intent.category.DEFAULT");
                                // currentPlaylist is set before the broadcast, so a receiver that
                                // calls getCurrentPlaylist sees the new playlist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", sFileName);
                                broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                                this.broadcaster.sendBroadcast(broadcastIntent);
                            }
                            return;
                        }
                        // Reached when loading returned null without a cancel. The STATUS extra
                        // carries what loadPlaylist recorded, such as NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        Intent broadcastIntent2 = new Intent();
                        broadcastIntent2.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent2.addCategory("android.intent.category.DEFAULT");
                        broadcastIntent2.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent2.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", sFileName);
                        this.broadcaster.sendBroadcast(broadcastIntent2);
                        return;
                    }
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(sFileName, null);
                    return;
                }
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(sFileName, null);
            } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes a local copy of the shared static, so a setCurrentPlaylist call made
                // during expansion does not change the playlist being expanded.
                Playlist playlist2 = currentPlaylist;
                if (playlist2 == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist2.id;
                boolean saveAfterExpanding = false;
                // The four IDs name string arrays that are read together and handed to addTracks
                // as parallel lists, so the caller must supply all four.
                int filesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
                // Saving needs the flag and a non-empty name. A null name still passes this test,
                // but savePlaylist then rejects it and reports ERROR_SAVING.
                if (!"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                    saveAfterExpanding = true;
                }
                Playlist expandedPlaylist = null;
                // A cancel that arrived before expansion started is reported without building
                // anything.
                if (this.cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist2.id);
                    return;
                } else if (playlist2 != null) {
                    Resources res = getResources();
                    if (res != null) {
                        // The expander is stored in the field before addTracks runs, so CANCEL or
                        // onDestroy can cancel it mid-build.
                        this.expander = new Playlist.PlaylistExpander(playlist2.id, playlist2.title);
                        if (this.expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);
                            // Carries the loaded playlist's metadata over to the rebuilt playlist,
                            // since only the tracks come from resources.
                            this.expander.description = playlist2.description;
                            this.expander.artwork = playlist2.artwork;
                            this.expander.author = playlist2.author;
                            this.expander.website = playlist2.website;
                            expandedPlaylist = this.expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during the build wins over any result, so a built playlist is then
                // discarded.
                if (this.expander != null && this.expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is told before currentPlaylist changes and before the broadcast
                    // goes out.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent3 = new Intent();
                        broadcastIntent3.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
                        broadcastIntent3.addCategory("android.intent.category.DEFAULT");
                        currentPlaylist = expandedPlaylist;
                        broadcastIntent3.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                        this.broadcaster.sendBroadcast(broadcastIntent3);
                    }
                    // The save runs after the EXPANDED broadcast, so receivers get
                    // PLAYLIST_EXPANDED before PLAYLIST_SAVED or a saving error.
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, filename);
                        return;
                    }
                    return;
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist curPlaylist = currentPlaylist;
                // Saves whatever currentPlaylist holds at this moment. A null playlist or a
                // missing name yields ERROR_SAVING and an error broadcast.
                savePlaylist(curPlaylist, intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME"));
            } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                // Cancellation is handled in onStartCommand().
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
     * Reads the persisted status, so any component with a ContextWrapper can check progress
     * without binding to the service. It returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = contextWrapper.getSharedPreferences(PREFERENCE_FILE, 0);
        return (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) ? PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name())) : status;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    @Override // android.app.IntentService, android.app.Service
    public void onCreate() {
        super.onCreate();
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    // The loader is stopped by setting its state directly, and readFile's caller
                    // checks isCancelled afterwards.
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // A loader that is reading or writing is cancelled unless the status is SAVING, so a save
        // in progress is left to finish while the service shuts down.
        if (this.status != PlaylistStatus.SAVING && this.loader != null && (this.loader.isReading() || this.loader.isWriting())) {
            this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each call makes a fresh loader and stores it in the field so that CANCEL can reach it. It
     * returns null on cancel, failure, a missing file, a stale file or an IOException, and sets
     * the matching status for every case except cancel.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        this.loader = new Playlist.PlaylistLoader();
        if (this.loader != null) {
            try {
                long startMilliSecs = System.currentTimeMillis();
                this.loader.readFile(this, filename);
                // A cancelled read returns null without setting a status, and onHandleIntent's
                // cancel check then reports CANCELLED_LOADING.
                if (this.loader.isCancelled() || this.loader.hasFailed()) {
                    if (this.loader.hasFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                // The age is measured from the time the read started. With a max age of 86400000
                // and a file saved 90000000 ms before the start, the age exceeds the limit and the
                // result is STALE. A negative age, meaning a save time later than now, is also
                // STALE.
                long ageMilliSecs = startMilliSecs - this.loader.savedTimeMillis;
                if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist p = this.loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(p);
                return p;
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e2) {
                e2.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    /**
     * Wraps the playlist in a new loader, which is stored in the field so onDestroy can see it is
     * writing. Success sets SAVED and sends PLAYLIST_SAVED. A null playlist, a null or empty name,
     * or an IOException ends in ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader != null) {
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    this.loader.writeFile(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the field and the preference in step. The field is what the broadcasts report, and the
     * preference is what getStatus reads.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCE_FILE, 0);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made right after this returns
                // already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * The error broadcast always carries the current status name. It adds the file name and the
     * playlist ID only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.ERROR");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        this.broadcaster.sendBroadcast(broadcastIntent);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory("android.intent.category.DEFAULT");
        broadcastIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
        this.broadcaster.sendBroadcast(broadcastIntent);
    }
}
