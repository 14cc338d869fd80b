/*
 * Handles playlist load, expand and save requests one intent at a time on a background worker
 * thread, and reports each outcome as a broadcast carrying a status name, a filename or a playlist
 * id. Every status change goes through updateStatus, which keeps it in the volatile status field
 * and also commits it to shared preferences, so other components can poll it through readStatus
 * and the is* helpers. A successful load or expand puts the playlist in a static slot, and a later
 * expand or save reads it from there, so those requests only work after a load has filled it. A
 * cancel intent takes effect as soon as it arrives: it sets flags that the worker checks after its
 * loader or expander returns.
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

public class Audioplayer_1607124557_cc6b015e11_PlaylistManager extends IntentService {
    
    /**
     * Kept in fields because the main thread changes their state on cancel while the worker thread
     * is still using them; volatile so each thread sees the other's writes.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set by a cancel and never cleared in this class, so any later load or expand that this
     * instance handles is also reported as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * broadcastError and the not-loaded broadcast send this value's name, so updateStatus must run
     * before either of them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    private android.support.v4.content.c broadcaster;
    
    public Audioplayer_1607124557_cc6b015e11_PlaylistManager() {
        // The string is the name of the worker thread.
        super("Audioplayer_1607124557_cc6b015e11_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Set once per instance; onCreate runs before any intent is delivered, so every broadcast
        // below finds it set.
        this.broadcaster = android.support.v4.content.c.a(this);
    }
    
    @Override
    public void onDestroy() {
        // During a save the loader field holds the playlist being written, so it is not cancelled;
        // otherwise a loader that is still loading or pending is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isLoading() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isFinished())) {
            expander.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a cancel takes effect while
        // the worker is still busy with an earlier request instead of waiting its turn.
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
                
                // The cancel intent is still passed to the superclass below; onHandleIntent does
                // nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            
            if (ACTION_LOAD.equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day (24*60*60*1000 = 86,400,000 ms) when the extra is absent;
                // createLoadIntent sends 0, which turns off the age check in loadPlaylist.
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                
                // A missing or empty filename ends as ERROR_LOADING before any loader is created.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    
                    return;
                }
                
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                
                // Checked after the load returns because a cancel can land at any point during it;
                // any of the three signals makes the result CANCELLED_LOADING, even when a
                // playlist was built.
                if (cancelled || (loader != null && loader.isStopped()) || (expander != null && expander.isCancelled())) {
                    updateStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    
                    return;
                }
                
                if (playlist != null && playlist != null) {
                    Intent bcast = new Intent();
                    bcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // Stored before the broadcast, so a receiver that reacts by asking for an
                    // expand or a save already finds the playlist set.
                    setLoadedPlaylist(playlist);
                    
                    bcast.putExtra(EXTRA_FILENAME, filename);
                    bcast.putExtra(EXTRA_PLAYLIST_ID, playlist.playlistId);
                    
                    broadcaster.a(bcast);
                } else {
                    Intent bcast = new Intent();
                    bcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    bcast.addCategory(Intent.CATEGORY_DEFAULT);
                    
                    // The status name tells receivers which failure it was: STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    bcast.putExtra(EXTRA_STATUS, status.name());
                    bcast.putExtra(EXTRA_FILENAME, filename);
                    
                    broadcaster.a(bcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Rebuilds the loaded playlist from four string-array resources whose ids come as
                // extras, keeping the old playlist's id, location and source fields.
                updateStatus(PlaylistStatus.EXPANDING);
                
                Playlist oldPlaylist = getLoadedPlaylist();
                
                if (oldPlaylist == null) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                
                Playlist newPlaylist = null;
                String playlistId = oldPlaylist.playlistId;
                
                // All four ids must name string-array resources; an absent extra reads as 0, which
                // getStringArray rejects with an exception.
                int playlistFilesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int playlistTitlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int playlistDescriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int playlistTrackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                
                // A null filename passes this test, so save can be true with no filename;
                // savePlaylist then reports ERROR_SAVING.
                boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                // A cancel that arrived before this point stops the expand before any resource is
                // read.
                if (cancelled) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, oldPlaylist.playlistId);
                    newPlaylist = null;
                    return;
                } else if (oldPlaylist != null) {
                    Resources resources = getResources();
                    
                    if (resources != null) {
                        // Stored in the field so that onStartCommand and onDestroy can cancel it
                        // while setTracks or build is running.
                        this.expander = new Playlist.PlaylistExpander(oldPlaylist.playlistId, oldPlaylist.location);
                        
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(playlistFilesId);
                            String[] titles = resources.getStringArray(playlistTitlesId);
                            String[] descriptions = resources.getStringArray(playlistDescriptionsId);
                            String[] trackTypes = resources.getStringArray(playlistTrackTypesId);
                            
                            expander.filesSource = oldPlaylist.filesSource;
                            expander.titlesSource = oldPlaylist.titlesSource;
                            expander.descriptionsSource = oldPlaylist.descriptionsSource;
                            expander.trackTypesSource = oldPlaylist.trackTypesSource;
                            
                            newPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                
                // A cancel during setTracks or build can only be seen here, and it takes priority
                // over a playlist that was built.
                if (this.expander != null && this.expander.isCancelled()) {
                    updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                
                if (newPlaylist != null) {
                    updateStatus(PlaylistStatus.EXPANDED);
                    
                    // Receives newPlaylist, the expanded playlist.
                    AudioService.playlistExpanded(newPlaylist);
                    
                    if (newPlaylist != null) {
                        Intent bcast = new Intent();
                        bcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // Replaces the old playlist, so later expands and saves work on the
                        // expanded version.
                        setLoadedPlaylist(newPlaylist);
                        
                        bcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.playlistId);
                        
                        broadcaster.a(bcast);
                    }
                    
                    // The save runs after the expanded broadcast, so receivers get EXPANDED first
                    // and then SAVED or an error.
                    if (save) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                updateStatus(PlaylistStatus.SAVING);
                
                // Saves whatever the last load or expand stored; if nothing is stored,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(getLoadedPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Returns a playlist only when the loader ends neither stopped nor running and its timestamp
     * is within the age limit; otherwise it returns null, with status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or left at LOADING if the loader was stopped.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        this.loader = new Playlist.PlaylistLoader();
        Playlist playlist = null;
        
        if (loader != null) {
            try {
                // The time is taken before load, so the time spent loading does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                
                loader.load(this, filename);
                
                // A stopped or still-running loader yields no playlist. A stopped one leaves the
                // status at LOADING for the caller; a still-running one sets ERROR_LOADING.
                if (loader.isStopped()) {} else if (loader.isRunning()) { updateStatus(PlaylistStatus.ERROR_LOADING); } else {
                    long age = now - loader.timestamp;
                    
                    // With the one-day default, a timestamp 90,000,000 ms before now gives an age
                    // of 90,000,000, which is more than 86,400,000, so the playlist is STALE; a
                    // timestamp after now gives a negative age and is STALE too; a limit of 0 or
                    // less skips the check.
                    if (maxAgeMilliSecs > 0L && (age < 0 || age > maxAgeMilliSecs)) {
                        updateStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    
                    playlist = loader.build(this);
                    
                    updateStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent sends the loaded broadcast.
                    AudioService.playlistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Writes through a new loader built from the playlist, then sends either a saved broadcast or
     * an error; a null playlist or a null or empty filename fails at once with ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        updateStatus(PlaylistStatus.SAVING);
        
        // Overwrites the loader field; while status is SAVING, onDestroy leaves this loader
        // uncancelled.
        loader = new Playlist.PlaylistLoader(playlist);
        
        if (loader == null) {
            return;
        }
        
        try {
            loader.save(this, filename);
            
            updateStatus(PlaylistStatus.SAVED);
            
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    private void broadcastPlaylistSaved(String filename) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        bcast.putExtra(EXTRA_FILENAME, filename);
        
        broadcaster.a(bcast);
    }
    
    /**
     * Sends the current status name plus the filename and playlist id when they are non-null, so
     * the caller must set the failing status first.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent bcast = new Intent();
        bcast.setAction(BROADCAST_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        
        bcast.putExtra(EXTRA_STATUS, status.name());
        
        if (filename != null) {
            bcast.putExtra(EXTRA_FILENAME, filename);
        }
        
        if (playlistId != null) {
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        
        broadcaster.a(bcast);
    }
    
    /**
     * Static, so it is shared with the static accessors and outlives a destroyed service instance
     * for as long as the process runs.
     */
    private static Playlist loadedPlaylist = null;
    
    static void setLoadedPlaylist(Playlist playlist) {
    loadedPlaylist = playlist;
    }
    
    static Playlist getLoadedPlaylist() {
    return loadedPlaylist;
    }
    
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        
        storeStatus(PREF_STATUS, status);
    }
    
    private void storeStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            
            if (edit != null) {
                edit.putString(key, String.valueOf(status.name()));
                // commit writes synchronously on the worker thread, so a component that reads the
                // status when a broadcast arrives already sees the new value.
                edit.commit();
            }
        }
    }
    
    /**
     * Returns UNKNOWN until a status has been stored, and after that the constant whose name
     * storeStatus wrote last, even when no service instance is running.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
    SharedPreferences prefs = c.getSharedPreferences(PREFS_NAME, 0);
    
        if (prefs != null) {
        if (prefs.contains(PREF_STATUS)) {
        status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        }
        
        return status;
    }
    
    /**
     * Counts an expand in progress as loading as well.
     */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        
        return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    private static final String packageName = "com.ixlerel.dev291430.app682247";
    
    /**
     * A max age of 0 means the file is accepted however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124557_cc6b015e11_PlaylistManager.class);
        
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        
        return intent;
    }
    
    private static final String ACTION_LOAD = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.action.CANCEL";
    
    private static final String BROADCAST_PLAYLIST_LOADED = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.broadcast.ERROR";
    
    /**
     * Keys for an expand request: the ids of four string-array resources and a flag to save the
     * result to the given filename.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = packageName + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_FILES_RES_ID = packageName + ".PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = packageName + ".PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = packageName + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =  packageName + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
    
    static final String EXTRA_STATUS = packageName + ".PlaylistManager.extra.STATUS";
    static final String EXTRA_FILENAME = packageName + ".PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST_ID = packageName + ".PlaylistManager.extra.PLAYLIST_ID";
    
    static final String EXTRA_MAX_AGE_MILLISECS = packageName + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
    
    private static final String PREFS_NAME = packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";
    
    /**
     * Matches the start of every ACTION_ and BROADCAST_ string, which end in a dot-separated
     * suffix; the EXTRA_ keys use the shorter packageName plus ".PlaylistManager." form, so they
     * do not start with it.
     */
    public static String getPackagePrefix() {
        return packageName + ".Audioplayer_1607124557_cc6b015e11.PlaylistManager.";
    }
}
