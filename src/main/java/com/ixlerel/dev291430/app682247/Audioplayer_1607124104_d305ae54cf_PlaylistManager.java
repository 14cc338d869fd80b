/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and keeps a single current playlist in a static field that callers share. Each step
 * records a PlaylistStatus in a volatile field and also writes it synchronously to private shared
 * preferences, so the static helpers such as getStatus can read it through any ContextWrapper.
 * Results go out as local broadcasts: loaded, not loaded, expanded, saved, or an error that
 * carries the status name. A cancel intent is caught in onStartCommand on the main thread and sets
 * flags that the worker checks between steps. Expand and save both work on the current playlist,
 * so a load or setCurrentPlaylist must come first.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607124104_d305ae54cf_PlaylistManager extends IntentService {
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Audioplayer_1607124104_d305ae54cf_PlaylistManager() {
        super("Audioplayer_1607124104_d305ae54cf_PlaylistManager");
    }
    
    /**
     * Mirrors the last value written to preferences; broadcastError and the not-loaded broadcast
     * send its name to receivers.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, so it is volatile to make the write visible.
     */
    private volatile boolean cancelled;
    
    /**
     * Holds the most recent loader for either a load or a save, so onStartCommand and onDestroy
     * can mark it CANCELLED while the worker is still using it.
     */
    private volatile Playlist.PlaylistLoader loader;
    
    /**
     * Holds the most recent expander so a cancel can reach it; it keeps its value after a request
     * ends, and the load path also checks its cancelled flag.
     */
    private volatile Playlist.PlaylistExpander expander;
    
    /**
     * Static, so the playlist outlives a single service instance and can be read through
     * getCurrentPlaylist; only a successful load or expand, or setCurrentPlaylist, replaces it.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Builds every action and broadcast name; with its trailing dot removed, the same text is also
     * the shared-preferences file name.
     */
    public static final String PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124104_d305ae54cf.PlaylistManager.";
    
    public static final String ACTION_LOAD = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "action.LOAD";
    
    public static final String ACTION_SAVE = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "action.SAVE";
    
    public static final String ACTION_EXPAND = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "action.EXPAND";
    
    public static final String ACTION_CANCEL = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "action.CANCEL";
    
    /**
     * Preference key under which setStatus stores the status name.
     */
    public static final String STATUS = "STATUS";
    
    public static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
    
    public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of 0 or less turns the age check in loadPlaylist off; if the extra is missing,
     * onHandleIntent uses 86,400,000 ms (24 hours).
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX
            + "broadcast.ERROR";
    
    /**
     * Builds an explicit ACTION_LOAD intent with a max age of 0, so a saved playlist is accepted
     * however old its timestamp is.
     */
    static Intent createLoadIntent(Context context, String displayName) {
        Intent intent = new Intent(Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_LOAD,
                null, context, Audioplayer_1607124104_d305ae54cf_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, displayName);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }
    
    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the age check
     * passes; otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String displayName, long maxAgeMillis) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before the load, so time spent reading the file is not counted
                // toward the playlist's age.
                long filetime = System.currentTimeMillis();
                loader.load(this, displayName);
                // A cancelled load returns null without setting a status, so the status stays
                // LOADING; a failed load sets ERROR_LOADING.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    long diff = filetime - loader.timestamp;
                    // Example: maxAgeMillis 86,400,000 and a timestamp 90,000,000 ms before
                    // filetime give diff 90,000,000, which is too old, so the result is STALE; a
                    // negative diff (timestamp in the future) is also STALE.
                    if (maxAgeMillis > 0 && (diff < 0L || diff > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                        return playlist;
                    }
                    playlist = loader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before onHandleIntent sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
                } else if (loader.isFailed()) {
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
    
    /**
     * Reads the status from preferences and returns UNKNOWN if none has been stored yet; a stored
     * name must match a PlaylistStatus constant, because valueOf throws for any other string.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        
        // Preferences file name is the prefix without its trailing dot
        final String prefsName = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX.substring(0, PREFIX.lastIndexOf('.'));
        SharedPreferences prefs = contextWrapper.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(Audioplayer_1607124104_d305ae54cf_PlaylistManager.STATUS)) {
            // The default is never used, because contains() was checked first.
            String name = prefs.getString(Audioplayer_1607124104_d305ae54cf_PlaylistManager.STATUS, PlaylistStatus.UNKNOWN.name());
            s = PlaylistStatus.valueOf(name);
        }
        return s;
    }
    
    /**
     * Returns the same text as PREFIX.
     */
    public static String getPrefix() {
        return "com.ixlerel.dev291430.app682247.Audioplayer_1607124104_d305ae54cf.PlaylistManager.";
    }
    
    /**
     * Lets callers choose the playlist that later EXPAND and SAVE requests will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1607124104_d305ae54cf_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * A null playlist, or a null or empty name, ends with ERROR_SAVING and an error broadcast
     * before any loader is created.
     */
    private void savePlaylist(Playlist playlist, String displayName) {
        if (playlist == null || displayName == null || "".equals(displayName)) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(displayName, null);
            return;
        }
        
        // Setting SAVING first means onDestroy leaves this loader alone, so an unfinished write is
        // not cancelled.
        this.setStatus(PlaylistStatus.SAVING);
        
        // The loader is stored in the field, so a cancel from onStartCommand can set its state
        // during the save.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, displayName);
            this.setStatus(PlaylistStatus.SAVED);
            
            this.broadcastPlaylistSaved(displayName);
        } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(displayName, null);
        }
    }
    
    /**
     * Writes the field and the preference together, so in-process checks and getStatus give the
     * same answer.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        putStatus(Audioplayer_1607124104_d305ae54cf_PlaylistManager.STATUS, newStatus);
    }
    
    private void broadcastPlaylistSaved(String displayName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1607124104_d305ae54cf_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_FILENAME, displayName);
        
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
    
    private void putStatus(String key, PlaylistStatus newStatus) {
        final String prefsName = Audioplayer_1607124104_d305ae54cf_PlaylistManager.PREFIX.substring(0, PREFIX.lastIndexOf('.'));
        SharedPreferences prefs = getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, newStatus.name());
                // commit() writes synchronously on the worker thread, so a receiver that calls
                // getStatus after the broadcast that follows already reads the new value.
                editor.commit();
            }
        }
    }
    
    /**
     * Always sends the current status name, so receivers can tell which step failed; the file name
     * and id are added only when they are non-null.
     */
    private void broadcastError(String displayName, String id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Audioplayer_1607124104_d305ae54cf_PlaylistManager.BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        
        broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_STATUS, status.name());
        if (displayName != null) {
            broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_FILENAME, displayName);
        }
        if (id != null) {
            broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_PLAYLIST_ID, id);
        }
        
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /**
     * Like the two helpers below, it reads the persisted status rather than the field, so it can
     * answer without a service instance.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus s = Audioplayer_1607124104_d305ae54cf_PlaylistManager.getStatus(cw);
        return s == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = Audioplayer_1607124104_d305ae54cf_PlaylistManager.getStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }
    
    /**
     * EXPANDING counts here as well, because an expand can end in a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = Audioplayer_1607124104_d305ae54cf_PlaylistManager.getStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before any broadcast; onCreate runs before onHandleIntent.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // A running save is left to finish, while a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                // The state is set directly; loadPlaylist checks isCancelled() after load()
                // returns.
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        Playlist loadedPlaylist;
        Playlist expandedPlaylist;
        String action;
        if (intent == null) {
            return;
        }
        action = intent.getAction();
        if (Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_LOAD.equals(action)) {
            // LOADING is persisted before the file name is checked, so even a bad request reports
            // LOADING for a moment.
            setStatus(PlaylistStatus.LOADING);
            
            String displayName = intent.getStringExtra(EXTRA_FILENAME);
            // createLoadIntent passes 0 here; an intent without the extra gets the 24-hour
            // default.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                    86400000L);
            if (displayName != null && !"".equals(displayName)) {
                loadedPlaylist = loadPlaylist(displayName, maxAgeMillis);
                
                // Cancellation is checked after the load, so a cancelled load broadcasts
                // CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(displayName, null);
                    return;
                }
                
                if (loadedPlaylist != null) {
                    if (loadedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1607124104_d305ae54cf_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        // The static playlist is replaced before the broadcast goes out, so
                        // receivers that call getCurrentPlaylist get the new one.
                        Audioplayer_1607124104_d305ae54cf_PlaylistManager.currentPlaylist = loadedPlaylist;
                        
                        broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_FILENAME, displayName);
                        broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_PLAYLIST_ID, loadedPlaylist.id);
                        
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                    return;
                }
                
                // The status in this broadcast tells receivers why nothing loaded, such as STALE,
                // NOT_FOUND or ERROR_LOADING.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(Audioplayer_1607124104_d305ae54cf_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                
                broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_FILENAME, displayName);
                
                localBroadcastManager.sendBroadcast(broadcastIntent);
            } else {
                // A null or empty file name is treated as a load error and no loader is created.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(displayName, null);
            }
        } else if (Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            String[] files;
            String[] titles;
            String[] descriptions;
            String[] trackTypes;
            boolean saveAfterExpanding = false;
            
            // Expansion starts from the current playlist; without one, the final else branch sends
            // an error with neither a file name nor an id.
            Playlist playlist = Audioplayer_1607124104_d305ae54cf_PlaylistManager.currentPlaylist;
            if (playlist != null) {
                String id = playlist.id;
                
                // Each id has to name a string-array resource, because all four are read with
                // getStringArray.
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
                        0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
                        0);
                String displayName = intent.getStringExtra(EXTRA_FILENAME);
                // A null name still passes this test ("".equals(null) is false), so the save flag
                // is read, and savePlaylist then rejects the null name with ERROR_SAVING.
                if (!"".equals(displayName)) {
                    saveAfterExpanding = intent
                            .getBooleanExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                                    false);
                } else {
                    saveAfterExpanding = false;
                }
                
                expandedPlaylist = null;
                // Checked before any resources are read, so a cancel that arrives first skips the
                // expansion entirely.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null && (getResources() != null)) {
                    // Stored in the field before building, so a cancel that arrives during the
                    // build can reach it.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        files = getResources().getStringArray(filesResId);
                        titles = getResources().getStringArray(titlesResId);
                        descriptions = getResources().getStringArray(descriptionsResId);
                        trackTypes = getResources().getStringArray(trackTypesResId);
                        // Title, author, description and artwork are copied from the current
                        // playlist; only the track list comes from the resources.
                        expander.title = playlist.title;
                        expander.author = playlist.author;
                        expander.description = playlist.description;
                        expander.artworkUrl = playlist.artworkUrl;
                        expandedPlaylist = expander.setTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
                // The expander's own cancelled flag is checked after the build, so a result built
                // after a cancel is thrown away.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (expandedPlaylist != null) {
                    // The status is set and AudioService is told before the broadcast, and
                    // currentPlaylist is replaced before the broadcast is sent.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    
                    if (expandedPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(Audioplayer_1607124104_d305ae54cf_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        
                        Audioplayer_1607124104_d305ae54cf_PlaylistManager.currentPlaylist = expandedPlaylist;
                        
                        broadcastIntent.putExtra(Audioplayer_1607124104_d305ae54cf_PlaylistManager.EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        
                        localBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                // The save runs after the expanded broadcast, so receivers get PLAYLIST_EXPANDED
                // first and then PLAYLIST_SAVED or ERROR.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, displayName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
        } else if (Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_SAVE.equals(action)) {
            // savePlaylist sets SAVING again; if no current playlist exists, it ends with
            // ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(Audioplayer_1607124104_d305ae54cf_PlaylistManager.currentPlaylist,
                    intent.getStringExtra(EXTRA_FILENAME));
        } else if (Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            
            if (Audioplayer_1607124104_d305ae54cf_PlaylistManager.ACTION_CANCEL.equals(action)) {
                cancelled = true;
                
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                
                // Asks the service to stop; onDestroy then cancels any loader or expander that is
                // still pending or running.
                this.stopSelf();
            }
        }
        // The super call queues every intent, cancel included, for onHandleIntent, where
        // ACTION_CANCEL does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
