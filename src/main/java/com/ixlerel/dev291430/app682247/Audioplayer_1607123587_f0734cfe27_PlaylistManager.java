/*
 * Loads, expands and saves one playlist on an IntentService worker thread, and reports each
 * outcome through local broadcasts. The intent's action picks the branch in onHandleIntent. A
 * successful LOAD or EXPAND stores its result in the static currentPlaylist, which a later EXPAND
 * or SAVE reads, so a load has to succeed first. Every step goes through setStatus, which keeps
 * the status in a field and also writes its enum name to private SharedPreferences, so the static
 * getStatus helpers can read it from any context. CANCEL is caught in onStartCommand on the
 * calling thread and sets flags that the worker checks once its current step returns.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlerel.dev291430.app682247.Playlist.PlaylistExpander;
import com.ixlerel.dev291430.app682247.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607123587_f0734cfe27_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives a single service instance; LOAD and EXPAND write it only on success,
     * and getCurrentPlaylist and setCurrentPlaylist reach it from outside.
     */
    private static Playlist currentPlaylist;
    /**
     * Written by onStartCommand on the main thread and read by the worker thread; volatile makes
     * the write visible there.
     */
    private volatile boolean cancelled;
    /**
     * Last value given to setStatus; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its
     * name from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the latest loader and expander so that onStartCommand and onDestroy, running on
     * another thread, can cancel the one in use.
     */
    private volatile PlaylistLoader loader;
    private volatile PlaylistExpander expander;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1607123587_f0734cfe27_PlaylistManager ()
    {
	super("Audioplayer_1607123587_f0734cfe27_PlaylistManager");
    }

    /**
     * A max age of 0 makes loadPlaylist skip its age check, so any saved playlist loads; an intent
     * without this extra gets DEFAULT_FRESH_MILLISECONDS instead.
     */
    static Intent createLoadIntent (Context context, String filename)
    {
	Intent intent = new Intent(Action.LOAD, null, context, Audioplayer_1607123587_f0734cfe27_PlaylistManager.class);
	intent.putExtra(Extra.FILENAME, filename);
	intent.putExtra(Extra.MAX_AGE_MILLISECS, 0L);

	return intent;
    }

    /**
     * Handles the load, expand and save requests on the worker thread.
     * Cancel requests are handled in {@link #onStartCommand}.
     */
    @Override
    protected void onHandleIntent (Intent intent)
    {
	if (intent != null)
	{
	    final String action = intent.getAction();

	    if (Action.LOAD.equals(action))
	    {
		setStatus(PlaylistStatus.LOADING);

		final String filename = intent.getStringExtra(Extra.FILENAME);
		// Default is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
		final long maxAgeMillis = intent.getLongExtra(Extra.MAX_AGE_MILLISECS, DEFAULT_FRESH_MILLISECONDS);

		if ((filename == null) || "".equals(filename))
		{
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    broadcastError(filename, null);
		} else
		{
		    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

		    // The cancel check runs after loadPlaylist returns, so a cancel wins even over a
		    // playlist that loaded; the expander tested here may be left from an earlier EXPAND.
		    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
		    {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		    } else if (playlist != null)
		    {
			final Intent localIntent = new Intent();
			localIntent.setAction(Broadcast.PLAYLIST_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);

			// Set before the broadcast so that receivers calling getCurrentPlaylist already see
			// the new playlist.
			currentPlaylist = playlist;

			localIntent.putExtra(Extra.FILENAME, filename);
			localIntent.putExtra(Extra.PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(localIntent);
		    } else
		    {
			final Intent localIntent = new Intent();
			localIntent.setAction(Broadcast.PLAYLIST_NOT_LOADED);
			localIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Carries the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
			localIntent.putExtra(Extra.STATUS, status.name());
			localIntent.putExtra(Extra.FILENAME, filename);
			broadcastManager.sendBroadcast(localIntent);
		    }
		}
	    } else if (Action.EXPAND.equals(action))
	    {
		setStatus(PlaylistStatus.EXPANDING);

		final Playlist playlist = currentPlaylist;

		if (playlist != null)
		{
		    // Each of these four extras must name a string-array resource, because all four are
		    // passed to getStringArray below.
		    final int filesResId = intent.getIntExtra(Extra.FILES_RES_ID, 0);
		    final int titlesResId = intent.getIntExtra(Extra.TITLES_RES_ID, 0);
		    final int descriptionsResId = intent.getIntExtra(Extra.DESCRIPTIONS_RES_ID, 0);
		    final int trackTypesResId = intent.getIntExtra(Extra.TRACK_TYPES_RES_ID, 0);
		    final String filename = intent.getStringExtra(Extra.FILENAME);
		    // True only when the flag is set and the filename isn't empty; a null filename still
		    // passes here, and savePlaylist then reports ERROR_SAVING.
		    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(Extra.SAVE_AFTER_EXPANDING, false);

		    final Playlist expandedPlaylist;

		    // A cancel that came before this point skips the expansion entirely and ends the
		    // request.
		    if (cancelled)
		    {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);

			broadcastError(null, playlist.id);
			return;
		    } else if (playlist != null)
		    {
			final Resources res = getResources();

			if (res != null)
			{
			    // Stored in the field before addTracks runs, so a CANCEL arriving during the build
			    // can reach it.
			    expander = new PlaylistExpander(playlist.id, playlist.title);

			    if (expander != null)
			    {
				String[] files = res.getStringArray(filesResId);
				String[] titles = res.getStringArray(titlesResId);
				String[] descriptions = res.getStringArray(descriptionsResId);
				String[] trackTypes = res.getStringArray(trackTypesResId);

				// the expanded tracks inherit the playlist's metadata
				PlaylistExpander playlistExpander = expander;
				playlistExpander.description = playlist.description;
				playlistExpander.album = playlist.album;
				playlistExpander.artist = playlist.artist;
				playlistExpander.coverArt = playlist.coverArt;

				expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
			    } else
				expandedPlaylist = null;
			} else
			    expandedPlaylist = null;
		    } else
			expandedPlaylist = null;

		    // Checked after build(), so a cancel during the build discards the expanded playlist.
		    if (expander != null && expander.isCancelled())
		    {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
		    } else if (expandedPlaylist != null)
		    {
			setStatus(PlaylistStatus.EXPANDED);

			// AudioService gets the expanded playlist. The expanded one becomes current below.
			AudioService.onPlaylistExpanded(expandedPlaylist);

			if (expandedPlaylist != null)
			{
			    Intent localIntent = new Intent();
			    localIntent.setAction(Broadcast.PLAYLIST_EXPANDED);
			    localIntent.addCategory(Intent.CATEGORY_DEFAULT);

			    currentPlaylist = expandedPlaylist;

			    localIntent.putExtra(Extra.PLAYLIST_ID, expandedPlaylist.id);
			    broadcastManager.sendBroadcast(localIntent);
			}

			// savePlaylist moves the status on to SAVED or ERROR_SAVING, so EXPANDED is no longer
			// the saved status once this returns.
			if (saveAfterExpanding)
			    savePlaylist(expandedPlaylist, filename);
		    } else
		    {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlist.id);
		    }
		} else
		{
		    // Reached when EXPAND arrives before any successful LOAD.
		    setStatus(PlaylistStatus.ERROR_EXPANDING);
		    broadcastError(null, null);
		}
	    } else if (Action.SAVE.equals(action))
	    {
		setStatus(PlaylistStatus.SAVING);
		// Saves whatever currentPlaylist holds; a null playlist or filename ends in ERROR_SAVING
		// and an ERROR broadcast.
		savePlaylist(currentPlaylist, intent.getStringExtra(Extra.FILENAME));
	    } else if (Action.CANCEL.equals(action))
	    {
		// handled in onStartCommand
	    }
	}
    }

    public static String getPrefsPrefix ()
    {
	return "com.ixlerel.dev291430.app682247.Audioplayer_1607123587_f0734cfe27.PlaylistManager.";
    }

    /**
     * Reads the value setStatus saved, and gives UNKNOWN when nothing has been saved yet; only
     * saveStatus writes this key, so valueOf gets a valid constant name.
     */
    static PlaylistStatus getStatus (ContextWrapper context)
    {
	PlaylistStatus status = PlaylistStatus.UNKNOWN;

	SharedPreferences prefs = context.getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607123587_f0734cfe27.PlaylistManager", Context.MODE_PRIVATE);

	if (prefs != null)
	{
	    String prefName = SAVED_STATUS;

	    if (prefs.contains(prefName))
		status = PlaylistStatus.valueOf(prefs.getString(prefName, PlaylistStatus.UNKNOWN.name()));
	}

	return status;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below counts it as saving too.
     */
    static boolean isLoading (ContextWrapper context)
    {
	PlaylistStatus status = getStatus(context);

	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding (ContextWrapper context)
    {
	return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving (ContextWrapper context)
    {
	PlaylistStatus status = getStatus(context);

	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    /**
     * Runs on the main thread for every start request, before the intent reaches the worker queue,
     * so CANCEL can act while a long LOAD or EXPAND is still running. The intent is still passed
     * to super, so it is also queued, and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
	if (intent != null)
	{
	    String action = intent.getAction();

	    if (Action.CANCEL.equals(action))
	    {
		cancelled = true;

		if (loader != null)
		    loader.state = PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null)
		    expander.cancel();

		// Stopping the service leads to onDestroy, which checks the loader and expander again.
		stopSelf();
	    }
	}

	return super.onStartCommand(intent, flags, startId);
    }

    static Playlist getCurrentPlaylist ()
    {
	return currentPlaylist;
    }

    static void setCurrentPlaylist (Playlist playlist)
    {
	currentPlaylist = playlist;
    }

    @Override
    public void onCreate ()
    {
	super.onCreate();

	// Every broadcast goes through this manager, so no request can be handled before onCreate has
	// run.
	broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy ()
    {
	// A loader is left alone while the status is SAVING, so a write in progress is not cancelled;
	// an expander that is pending or running is cancelled in every case.
	if (status != PlaylistStatus.SAVING)
	{
	    if (loader != null && (loader.isPending() || loader.isRunning()))
		loader.state = PlaylistLoader.LoaderState.CANCELLED;
	}

	if (expander != null && (expander.isPending() || expander.isRunning()))
	    expander.cancel();

	super.onDestroy();
    }

    /**
     * Reads the header first and the full playlist only when the header's save time is fresh
     * enough, returning null for stale, missing or unreadable files. For example, with a max age
     * of 86,400,000 and a playlist saved 90,000,000 ms ago, the age exceeds the limit, the status
     * becomes STALE and null is returned; a negative age, where the save time is later than now,
     * is stale as well.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMilliseconds)
    {
	Playlist playlist = null;

	loader = new PlaylistLoader();

	if (loader != null)
	{
	    try
	    {
		// The time is taken before the header is read, so the age does not include the time spent
		// reading it.
		long now = System.currentTimeMillis();
		loader.readHeader(this, filename);

		// The header read can fail without throwing. The method then returns null and the status
		// becomes ERROR_LOADING.
		if (loader.isCancelled() || loader.hasFailed())
		{
		    setStatus(PlaylistStatus.ERROR_LOADING);
		    return playlist;
		}

		long age = now - loader.savedAtMillis;

		// a max age of zero or less accepts any saved playlist
		if (maxAgeMilliseconds > 0 && (age < 0L || age > maxAgeMilliseconds))
		{
		    setStatus(PlaylistStatus.STALE);
		} else
		{
		    // FRESH is set only after readPlaylist returns; if it throws, the status ends as
		    // ERROR_LOADING instead.
		    playlist = loader.readPlaylist(this);

		    setStatus(PlaylistStatus.FRESH);

		    // AudioService is told on the worker thread before onHandleIntent makes its cancel
		    // check, so it can receive a playlist that is then reported as cancelled.
		    AudioService.onPlaylistLoaded(playlist);
		}
	    } catch (FileNotFoundException ex)
	    {
		setStatus(PlaylistStatus.NOT_FOUND);
	    } catch (IOException ex)
	    {
		ex.printStackTrace();

		setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	}

	return playlist;
    }

    /**
     * Wraps the playlist in a new PlaylistLoader and writes it out. On success the status becomes
     * SAVED and PLAYLIST_SAVED is sent; on IOException it becomes ERROR_SAVING and ERROR is sent.
     * Replacing the loader field means a CANCEL during the write sets this loader's state.
     */
    private void savePlaylist (Playlist playlist, String filename)
    {
	if (playlist == null || filename == null || "".equals(filename))
	{
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);

	    return;
	}

	setStatus(PlaylistStatus.SAVING);

	loader = new PlaylistLoader(playlist);

	if (loader == null)
	    return;

	try
	{
	    loader.write(this, filename);

	    setStatus(PlaylistStatus.SAVED);

	    broadcastPlaylistSaved(filename);
	} catch (IOException ex)
	{
	    ex.printStackTrace();

	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	}
    }

    /**
     * The field is set first because broadcastError reads it right after setStatus returns.
     */
    private void setStatus (PlaylistStatus aStatus)
    {
	status = aStatus;
	saveStatus(SAVED_STATUS, aStatus);
    }

    private void saveStatus (String key, PlaylistStatus value)
    {
	SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607123587_f0734cfe27.PlaylistManager", Context.MODE_PRIVATE);

	if (prefs != null)
	{
	    SharedPreferences.Editor ed = prefs.edit();

	    if (ed != null)
	    {
		ed.putString(key, value.name());

		// commit() writes synchronously, so getStatus callers see the new value once setStatus
		// returns.
		ed.commit();
	    }
	}
    }

    private void broadcastPlaylistSaved (String filename)
    {
	final Intent intent = new Intent();

	intent.setAction(Broadcast.PLAYLIST_SAVED);
	intent.addCategory(Intent.CATEGORY_DEFAULT);
	intent.putExtra(Extra.FILENAME, filename);

	broadcastManager.sendBroadcast(intent);
    }

    /**
     * FILENAME and PLAYLIST_ID are added only when non-null, so receivers must handle either extra
     * being absent; STATUS is always present.
     */
    private void broadcastError (String filename, String playlistId)
    {
	Intent localIntent = new Intent();
	localIntent.setAction(Broadcast.ERROR);
	localIntent.addCategory(Intent.CATEGORY_DEFAULT);
	localIntent.putExtra(Extra.STATUS, status.name());

	if (filename != null)
	    localIntent.putExtra(Extra.FILENAME, filename);

	if (playlistId != null)
	    localIntent.putExtra(Extra.PLAYLIST_ID, playlistId);

	broadcastManager.sendBroadcast(localIntent);
    }

    /**
     * Key under which setStatus stores the status name and getStatus reads it back.
     */
    protected static final String SAVED_STATUS = "STATUS";
    public static final long DEFAULT_FRESH_MILLISECONDS = 24L * 60L * 60L * 1000L;
    public static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123587_f0734cfe27.PlaylistManager.action.";
    public static final String BROADCAST_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123587_f0734cfe27.PlaylistManager.broadcast.";
    public static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.";

    public static final class Action
    {
	public static final String LOAD = ACTION_PREFIX + "LOAD";
	public static final String SAVE = ACTION_PREFIX + "SAVE";
	public static final String EXPAND = ACTION_PREFIX + "EXPAND";
	public static final String CANCEL = ACTION_PREFIX + "CANCEL";
    }

    public static final class Extra
    {
	public static final String STATUS = EXTRA_PREFIX + "STATUS";
	public static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    }

    public static final class Broadcast
    {
	public static final String PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String ERROR = BROADCAST_PREFIX + "ERROR";
    }
}
