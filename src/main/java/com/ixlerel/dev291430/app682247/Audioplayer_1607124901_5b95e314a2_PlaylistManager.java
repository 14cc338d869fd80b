/*
 * Runs load, expand and save requests for playlists one at a time on an IntentService worker
 * thread, acting on one static current playlist that successful loads and expansions replace. Each
 * request records a PlaylistStatus both in a field and in private shared preferences, so the
 * static isLoading, isSaving and isExpanding queries can answer from any Context while work is
 * under way. A CANCEL intent is caught in onStartCommand on the main thread, where it sets a flag
 * and stops the active loader or expander; onHandleIntent checks those signals after the work and
 * reports a cancelled status instead of a result. Every outcome goes out as an intent carrying the
 * status name, the filename or the playlist id.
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

/*
 Used for loading, expanding and saving playlists and for keeping track of the status of requests to do so.

 PlaylistManager keeps track of the currently selected playlist. Intents to save or expand the
 current playlist access and modify this playlist directly (i.e. they don't pass the playlist in an
 Intent extra).

 Intents to load or expand a playlist will trigger broadcast events when the tasks are complete.
 Outside classes can filter their requests by the playlist's id or the filename of the playlist they
 tried to load.
*/
public class Audioplayer_1607124901_5b95e314a2_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives any one service instance; EXPAND and SAVE read it, and a successful
     * LOAD or EXPAND replaces it, as setCurrentPlaylist can from outside.
     */
    private static Playlist currentPlaylist = null;
    /**
     * These three are volatile because onStartCommand and onDestroy run on the main thread and
     * touch them while onHandleIntent uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader loader = null;
    private volatile Playlist.PlaylistExpander expander = null;
    /**
     * Mirrors the value last written to shared preferences; sendErrorBroadcast and the not-loaded
     * broadcast read the field rather than the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand; the LOAD and EXPAND paths test it after, or
     * before, their work.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager = null;

    // Intent actions.
    private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124901_5b95e314a2.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extra data keys for PlaylistManager intents.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * The four resource id extras are read with a default of 0 when missing.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * A value of zero or less means a loaded playlist never counts as stale; if the extra is
     * absent, LOAD uses one day.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    /**
     * Read only when the expand intent's filename is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Shared preference constants
    private static final String PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607124901_5b95e314a2.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    // Broadcast actions.
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    // This broadcast event is used for all PlaylistManager failures, not just ones related to loading.
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    /**
     * LOADED carries the filename and playlist id, NOT_LOADED the filename and status name, SAVED
     * only the filename, and EXPANDED only the playlist id.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public Audioplayer_1607124901_5b95e314a2_PlaylistManager()
    {
        // The name given to IntentService is used for its worker thread.
        super("Audioplayer_1607124901_5b95e314a2_PlaylistManager");
        return;
    }

    /**
     * Builds a LOAD intent whose max age is 0, so the playlist it loads is never rejected as
     * stale, unlike an intent without that extra, which gets one day.
     */
    static Intent createLoadIntent(Context c, String filename)
    {
        Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1607124901_5b95e314a2_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, filename);

        // A max age of zero means the playlist will not become stale.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return i;
    }

    // Return a valid Playlist object if there are no errors loading the playlist and it isn't stale.
    // Otherwise return null. The playlist will be null if the file doesn't exist.
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist ret = null;
        // Kept in a field so onStartCommand and onDestroy can cancel it while load() is running.
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // The time is taken before load() so the time spent loading does not count toward
                // the playlist's age.
                long currentTime = System.currentTimeMillis();
                loader.load(this, filename);

                // Failed to load the playlist.
                if (loader.isCancelled() || loader.hasFailed())
                {
                    // A cancel is left to the caller, which reports CANCELLED_LOADING.
                    if (loader.hasFailed())
                    {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
                else
                {
                    // Loaded a playlist, now check it's age against the max age allowed, if any.
                    long ageMillis = currentTime - loader.createdAt;

                    // Example: max age 86400000 and createdAt one hour ago give an age of 3600000,
                    // which passes, so the status is FRESH. A createdAt later than currentTime
                    // gives a negative age, which is STALE unless the max age is zero or less.
                    if (maxAgeMillis <= 0 || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis)))
                    {
                        ret = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService is handed the playlist only on this FRESH path.
                        com.ixlerel.dev291430.app682247.AudioService.onPlaylistLoaded(ret);
                    }
                    else
                    {
                        // A stale playlist is not returned, so the caller sends NOT_LOADED with
                        // status STALE.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch (FileNotFoundException fe)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ie)
            {
                ie.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // Null on cancel, failure, staleness or a missing file; the status set above tells the
        // caller which.
        return ret;
    }

    /**
     * Reads the stored status, so it works from any component even when this service is not
     * running; EXPANDING counts as loading here and as saving in isSaving, since an expand can end
     * in a save.
     */
    static boolean isLoading(ContextWrapper c)
    {
        final PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper c)
    {
        final PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper c)
    {
        final PlaylistStatus status = getStatus(c);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * broadcastManager is set here, and the broadcast paths in onHandleIntent depend on it, which
     * the service lifecycle allows because onCreate runs before any intent is handled.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        return;
    }

    @Override
    public void onDestroy()
    {
        // Don't cancel while a playlist is being saved.
        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        // The expander is cancelled whatever the status, unlike the loader above.
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
        return;
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Called for each Intent.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Stored before any work so isLoading reports true to other components while the
                // file loads.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips loading and sends an error broadcast carrying
                // ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);

                    // Loading has been cancelled.
                    if ((cancelled) ||
                        ((loader != null) && loader.isCancelled()) ||
                        ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendErrorBroadcast(filename, null);
                        return;
                    }
                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent outIntent = new Intent();
                            outIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is replaced before the broadcast, so a receiver
                            // that calls getCurrentPlaylist sees the new one.
                            currentPlaylist = playlist;
                            outIntent.putExtra(EXTRA_FILENAME, filename); // original filename
                            outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.a(outIntent);
                        }
                    }
                    else
                    {
                        // Reached when loadPlaylist returned null without a cancel; the status is
                        // then STALE, NOT_FOUND or ERROR_LOADING as set there.
                        Intent outIntent = new Intent();
                        outIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        outIntent.putExtra(EXTRA_STATUS, status.name());
                        outIntent.putExtra(EXTRA_FILENAME, filename); // original filename
                        broadcastManager.a(outIntent);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendErrorBroadcast(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Takes one snapshot of the static playlist so that the id and fields used below
                // come from the same object.
                Playlist unexpandedPlaylist = currentPlaylist;
                String playlistId = null;

                if (unexpandedPlaylist != null)
                {
                    playlistId = unexpandedPlaylist.id;
                }
                else
                {
                    // Without a current playlist both broadcast extras are null, so the error
                    // broadcast carries only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }

                // All four ids must name string arrays; a missing extra reads as 0, which
                // getStringArray rejects with Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(Audioplayer_1607124901_5b95e314a2_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Audioplayer_1607124901_5b95e314a2_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Audioplayer_1607124901_5b95e314a2_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Audioplayer_1607124901_5b95e314a2_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                boolean savePlaylist = false;

                // Only an empty filename turns saving off; a null filename still reads the flag,
                // and savePlaylist then reports ERROR_SAVING.
                if (!"".equals(filename))
                {
                    savePlaylist = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                }

                Playlist expandedPlaylist = null;

                // A cancel that arrived before this point stops the expand before any resources
                // are read.
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
                else if (unexpandedPlaylist != null)
                {
                    final Resources resources = getResources();

                    if (resources != null)
                    {
                        // Stored in the field so onStartCommand and onDestroy can cancel it during
                        // addTracks or build.
                        expander = new Playlist.PlaylistExpander(unexpandedPlaylist.id, unexpandedPlaylist.versionCode);

                        if (expander != null)
                        {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // These fields are copied so that the expanded playlist keeps the
                            // original's creation time, root id, root version and published value.
                            expander.createdAt = unexpandedPlaylist.createdAt;
                            expander.rootId = unexpandedPlaylist.rootId;
                            expander.rootVersion = unexpandedPlaylist.rootVersion;
                            expander.published = unexpandedPlaylist.published;

                            expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // Checked after build, so an expander cancelled mid-way discards whatever build
                // returned.
                if ((expander != null) && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
                else if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);

                    // PlaylistManager doesn't hold onto the unexpanded version of a playlist.
                    com.ixlerel.dev291430.app682247.AudioService.onPlaylistExpanded(expandedPlaylist);

                    if (expandedPlaylist != null)
                    {
                        Intent outIntent = new Intent();
                        outIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the current one before the broadcast, so
                        // a later SAVE writes the expanded version.
                        currentPlaylist = expandedPlaylist;
                        outIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.a(outIntent);
                    }

                    // Saving comes after the expanded broadcast and moves the status on to SAVING
                    // and then SAVED or ERROR_SAVING, each with its own broadcast.
                    if (savePlaylist)
                    {
                        this.savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendErrorBroadcast(null, playlistId);
                    return;
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again; a null current playlist or an empty filename
                // ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                this.savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand().
            }
        }
        return;
    }

    // Callbacks
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Only one Intent can be processed at a time, so cancel the loader.
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction())))
        {
            // This flag will make sure onHandleIntent() doesn't continue.
            this.cancelled = true;

            // Runs on the main thread before the CANCEL intent is queued, so it can reach the
            // loader or expander that the worker thread is using right now.
            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            // Stopping the service leads to onDestroy, which cancels any loader or expander still
            // pending or running.
            stopSelf();
        }

        // Every intent, CANCEL included, is passed on to IntentService, which queues it for
        // onHandleIntent, where CANCEL does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Saving means creating a PlaylistLoader for the playlist and telling it to save.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            // The loader field is reused for saving, and onDestroy's SAVING check keeps this save
            // from being cancelled.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }

            try
            {
                // On success the early return skips the error path below, and the saved broadcast
                // carries only the filename.
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                sendSavedBroadcast(filename);
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Reached for a null playlist, a null or empty filename, or an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        sendErrorBroadcast(filename, null);
        return;
    }

    private void sendSavedBroadcast(String filename)
    {
        // The saved intent is built here and handed to broadcastManager.a.
        Intent outIntent = new Intent();
        outIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.a(outIntent);

        return;
    }

    /**
     * One action serves load, expand, save and cancel failures, and the status name tells them
     * apart; every caller sets that status first, because it is read from the field.
     */
    private void sendErrorBroadcast(String filename, String playlistId)
    {
        Intent outIntent = new Intent();
        outIntent.setAction(BROADCAST_ERROR);
        outIntent.addCategory(Intent.CATEGORY_DEFAULT);
        outIntent.putExtra(EXTRA_STATUS, status.name());

        // Filename and playlist id are added only when non-null, so receivers must cope with
        // either being absent.
        if (filename != null)
        {
            outIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.a(outIntent);
        return;
    }

    /**
     * Returns UNKNOWN until a status has been stored; otherwise valueOf maps the stored name back,
     * which only works while the enum still has a constant with that name.
     */
    static PlaylistStatus getStatus(ContextWrapper c)
    {
        PlaylistStatus ret = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = c.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (preferences != null && preferences.contains(PREF_KEY_STATUS))
        {
            ret = PlaylistStatus.valueOf(preferences.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return ret;
    }

    private void setStatus(PlaylistStatus newStatus)
    {
        // The field serves broadcasts from this instance and the preference serves the static
        // status queries, so both are updated together.
        status = newStatus;
        this.saveStatus(PREF_KEY_STATUS, newStatus);
        return;
    }

    private void saveStatus(String key, PlaylistStatus value)
    {
        final SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (preferences != null)
        {
            final SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(key, value.name());
                // commit writes synchronously, so the new status is stored before the next step,
                // such as a broadcast, runs.
                editor.commit();
            }
        }

        return;
    }

    static Playlist getCurrentPlaylist()
    {
        // Null until a load or expand succeeds or setCurrentPlaylist is called.
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p)
    {
        currentPlaylist = p;
        return;
    }

    public static String getActionPrefix()
    {
        return ACTION_PREFIX;
    }
}
