/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and announces each outcome with a local broadcast. Every step records a PlaylistStatus both in
 * the volatile field and in SharedPreferences, so other components can query progress through the
 * static getStatus, isLoading, isExpanding and isSaving helpers. Cancel intents are intercepted in
 * onStartCommand on the main thread and set flags that the worker checks after each blocking step.
 * The static currentPlaylist is shared state: a load sets it, an expand reads it and then replaces
 * it, and a save writes it out.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607122215_f22f953b33_PlaylistManager extends IntentService {

	/**
	 * Name of the preferences file that holds the last status under PREFKEY_STATUS, so the status
	 * outlives a service instance and can be read without one.
	 */
	private static final String PREFS = "com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager";
	
	private static final String WORKER_THREAD_NAME = Audioplayer_1607122215_f22f953b33_PlaylistManager.class.getSimpleName();
	
	/**
	 * Prefix for both request actions and broadcast actions; getActionPrefix exposes it so
	 * receivers can build matching filters.
	 */
	private static final String ACTION_BASE = "com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.";

	/**
	 * Extras use a shorter prefix than actions, so senders and receivers must use these constants
	 * rather than rebuild the keys.
	 */
	private static final String EXTRA_BASE = "com.ixlerel.dev291430.app682247.PlaylistManager.";

	private static final String ACTION_LOAD = ACTION_BASE + "action.LOAD";

	private static final String ACTION_EXPAND = ACTION_BASE + "action.EXPAND";

	private static final String ACTION_SAVE = ACTION_BASE + "action.SAVE";

	private static final String ACTION_CANCEL = ACTION_BASE + "action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_BASE + "broadcast.PLAYLIST_LOADED";

	private static final String BROADCAST_ERROR = ACTION_BASE + "broadcast.ERROR";

	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_BASE + "broadcast.PLAYLIST_EXPANDED";

	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_BASE + "broadcast.PLAYLIST_SAVED";

	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_BASE + "broadcast.PLAYLIST_NOT_LOADED";

	private static final String EXTRA_FILENAME = EXTRA_BASE + "extra.FILENAME";

	private static final String EXTRA_FILES_RES_ID = EXTRA_BASE + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID = EXTRA_BASE + "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TYPES_RES_ID = EXTRA_BASE + "extra.TRACK_TYPES_RES_ID";

	private static final String EXTRA_PLAYLIST_ID = EXTRA_BASE + "extra.PLAYLIST_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "extra.MAX_AGE_MILLISECS";

	private static final String PREFKEY_STATUS = "STATUS";

	private static final String EXTRA_STATUS = EXTRA_BASE + "extra.STATUS";


	/**
	 * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
	 * hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Replaced by every load and save; the main-thread cancel paths set its state directly while
	 * the worker is inside load or save.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;

	private volatile Playlist.PlaylistExpander playlistExpander;

	// set to true when a cancel intent arrives
	private volatile boolean cancelled;

	/**
	 * Static, so it is shared across service instances; it is read by expand and save and set only
	 * after a successful load or expand.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager localBroadcastManager;



	// ------------------------------------- static methods -------------------------------------

	public static String getActionPrefix() {
		return ACTION_BASE;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns UNKNOWN when no status was ever saved; a stored value must be a PlaylistStatus
	 * constant name, since valueOf accepts no other string.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(PREFS, 0);
		if (prefs != null) {
			if (prefs.contains(PREFKEY_STATUS)) {
				result = PlaylistStatus.valueOf(prefs.getString(PREFKEY_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return result;
	}	

	/**
	 * EXPANDING counts as loading here and also as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);		
	}
	
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);

		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * A max age of 0 disables the freshness check in loadPlaylist; a load intent without this
	 * extra falls back to one day in onHandleIntent.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607122215_f22f953b33_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	


	public Audioplayer_1607122215_f22f953b33_PlaylistManager() {
		super(WORKER_THREAD_NAME);
	}

	/**
	 * Updates the field first, then persists it with a synchronous commit, so a getStatus call
	 * made right after this one sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(PREFKEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		localBroadcastManager = LocalBroadcastManager.getInstance(this);		
	}
	
	/**
	 * onHandleIntent takes queued intents one at a time, so a cancel queued behind a running load
	 * would run only after that load. Flagging it here lets the worker see it mid-operation. The
	 * intent is still passed to super and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;				
				if (playlistExpander != null) playlistExpander.cancel();				
				stopSelf();				
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A loader is not cancelled while the status is SAVING, so a save in progress is left to
		// finish; loads and expansions are cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isLoading() || playlistLoader.isSaving())) playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isExpanding())) playlistExpander.cancel();		
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// One day is the default only when the extra is absent.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist loaded = loadPlaylist(filename, maxAgeMillisecs);

					// now issue broadcast informing corresponding broadcastReceiver about load result:
					if (! (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled()))) {
						if (loaded != null) {
							if (loaded != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast so receivers that call
								// getCurrentPlaylist see the new playlist.
								currentPlaylist = loaded;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);
								localBroadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// The status left by loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING)
							// goes into the broadcast so receivers can tell why nothing was
							// loaded.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A missing or empty filename fails at once without touching the loader.
					setStatus(PlaylistStatus.ERROR_LOADING);				
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					String pid = playlist.id;
					Playlist expandedPlaylist = null;
					// All four array resource ids are needed; a missing extra reads as 0, which is
					// not a valid resource id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TYPES_RES_ID, 0);
					final String savedPlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);            				            				

					// A null filename passes this test; savePlaylist then rejects it, so the
					// status ends as ERROR_SAVING rather than staying at EXPANDED.
					final boolean savePlaylistAfterLoading = (! "".equals(savedPlaylistFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

					// Checked before any expander exists, so a cancel that arrived earlier stops
					// the expansion before resources are read.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so onStartCommand and onDestroy can cancel this
							// expansion; the buffer size and the three paths are copied from the
							// loaded playlist.
							playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);

								playlistExpander.bufferSize = playlist.bufferSize;
								playlistExpander.titlesPath = playlist.titlesPath;
								playlistExpander.filesPath = playlist.filesPath;
								playlistExpander.typesPath = playlist.typesPath;

								// Runs synchronously on the worker thread; a null result is
								// reported below as ERROR_EXPANDING.
								expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes).getResult();
							}
						}
					}

					// Cancellation wins over any result the expander produced.
					if (playlistExpander != null) {
						if (playlistExpander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, pid);
							return;
						}
					}

					//notify listeners about playlist expanded broadcast:
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the expanded playlist;
						// currentPlaylist is replaced by the expanded one only after this call.
						AudioService.onPlaylistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}

						// Saving moves the status to SAVING and then to SAVED or ERROR_SAVING, so
						// EXPANDED is not the final status when a save follows.
						if (savePlaylistAfterLoading) {
							savePlaylist(expandedPlaylist, savedPlaylistFilename);						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, pid);
					}						
				} else {
					// Expansion needs a playlist from an earlier load.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null currentPlaylist or an empty filename ends as ERROR_SAVING with an error
				// broadcast.
				savePlaylist(currentPlaylist, filename);					
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand()
			}
		}
	}

	/**
	 * Returns a playlist only if the load finished without cancel or failure and is young enough;
	 * otherwise returns null with status STALE, NOT_FOUND or ERROR_LOADING, or LOADING after a
	 * cancel. Example: max age 86,400,000 ms and a timestamp 2 hours old gives an age
	 * of 7,200,000, which is within the limit, so the status is FRESH. A timestamp in the future
	 * gives a negative age and counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;

		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// Taken before the read, so the age is measured from when loading started, not
				// from when it finished.
				long now = System.currentTimeMillis();
				playlistLoader.load(this, filename);

				if (!(playlistLoader.isCancelled() || playlistLoader.hasFailed())) {
					long currentAge = now - playlistLoader.timestamp;

					// A max age of zero or less disables the check.
					if (maxAgeMillisecs <= 0 || (currentAge >= 0 && currentAge <= maxAgeMillisecs)) {
						result = playlistLoader.createPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Only a completed save returns early with SAVED; a null playlist, an empty or null filename
	 * and an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			// Wrapping the playlist in a new loader makes it the one the cancel paths see, though
			// onDestroy leaves it alone while the status is SAVING.
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) return;
			try {
				playlistLoader.save(this, filename);

				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Carries the current status name so receivers can tell which step failed and why; the
	 * filename and id are added only when known.
	 */
	private void broadcastError(String filename, String pid) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);		
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
		if (pid != null) intent.putExtra(EXTRA_PLAYLIST_ID, pid);
		localBroadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(intent);
	}

}
