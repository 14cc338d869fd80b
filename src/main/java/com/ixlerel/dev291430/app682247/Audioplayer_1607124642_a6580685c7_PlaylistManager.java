/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to listeners in the same process through local broadcasts.
 * onHandleIntent reads the action and extras, then calls loadPlaylist, expandPlaylist or
 * savePlaylist. Each of these moves the status through values such as LOADING, FRESH, EXPANDED or
 * an error value. setStatus writes every change to private shared preferences, so other components
 * can query progress through readStatus and its helpers. A cancel intent is intercepted in
 * onStartCommand before it is queued, and it marks the current loader and expander as cancelled.
 * The last loaded or expanded playlist sits in a static field, which the expand and save actions
 * use as their input.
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

/**
 * A {@link android.app.IntentService} subclass for handling asynchronous loading, expanding and saving task requests on a
 * separate handler thread.
 */
public class Audioplayer_1607124642_a6580685c7_PlaylistManager extends IntentService {
	/**
	 * Prefix of every request and broadcast action below; getActionPrefix exposes it to callers.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.";
	/**
	 * Preference file name shared by persistStatus and the static readStatus; both must use the
	 * same name to see the same status.
	 */
	private static final String STATE_PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager";
	/**
	 * Static, so it outlives a single service instance. The loaded and expanded broadcasts and
	 * setCurrentPlaylist replace it, and the expand and save actions read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Set on the main thread in onStartCommand and read on the worker thread. It is never reset,
	 * so after a cancel every later request this instance handles sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced at the start of each load and each save, so a cancel or onDestroy reaches whichever
	 * loader is current.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last value passed to setStatus; its name goes into the status extra of error and not-loaded
	 * broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Creates an {@link android.app.IntentService}.
	 */
	public Audioplayer_1607124642_a6580685c7_PlaylistManager() {
		super(Audioplayer_1607124642_a6580685c7_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader field holds the save loader, so it is not marked cancelled.
		// Outside a save, any pending or running load is cancelled. Expansion is cancelled in
		// either case.
		if (status != PlaylistStatus.SAVING) {
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED; // cancel loading
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel(); // cancel expanding
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// Cancel is handled here on the main thread because onHandleIntent runs queued intents one
		// after another and would only reach the cancel after the current task ends. The cancel
		// intent is still passed on to the queue, where onHandleIntent ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			final boolean cancel = ACTION_CANCEL.equals(action);
			if (cancel) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to 86400000 ms, one day, when the extra is absent. createLoadIntent
				// sends 0, which accepts a file of any age.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				// A null or empty name fails before any file access. With null, the error
				// broadcast carries no filename extra.
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
				// Checked after loading, because a cancel may arrive on the main thread while load
				// was running.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					broadcastPlaylistLoaded(filename, playlist);
					return;
				}
				// Reaching here means no cancel and no playlist, so loadPlaylist left STALE,
				// NOT_FOUND or ERROR_LOADING; the status extra tells listeners which.
				Intent toIntent = new Intent();
				toIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				toIntent.addCategory(Intent.CATEGORY_DEFAULT);
				toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_STATUS, status.name());
				toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_FILENAME, filename);
				localBroadcastManager.sendBroadcast(toIntent);
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Works on the playlist from the last load or expand. With none, the request fails
				// at once with ERROR_EXPANDING.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Both the flag and a filename other than the empty string are needed. A null
					// filename passes this test, but savePlaylist then ends in ERROR_SAVING.
					final boolean saveAfterwards = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					expandPlaylist(playlist, filesArrayResId, titlesResId, descriptionsResId, trackTypesResId, filename,
							saveAfterwards);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves whatever currentPlaylist holds. A null playlist or a missing filename ends
				// in ERROR_SAVING inside savePlaylist.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Loads the playlist in the background.
	 *
	 * @param filename the file name of the playlist to be loaded
	 * @param maxAgeMillis maximum age in milliseconds of the persisted playlist; a value of 0 or less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null on every path except a load that is neither cancelled, failed nor stale. The
		// reason is left in status.
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load runs, so the age is the request start time minus savedMillis.
				final long currentMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.isFailed()) {
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return playlist;
				}
				final long age = currentMillis - loader.savedMillis;
				// Example: with maxAgeMillis 86400000 and a file saved 90000000 ms before the
				// call, age is 90000000, so the result is STALE. A negative age, meaning a saved
				// time after now, is also STALE. A maxAgeMillis of 0 or less skips the check
				// entirely.
				if ((maxAgeMillis > 0) && ((age < 0) || age > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
				// The playlist is built only after the age check passes. AudioService learns of it
				// before onHandleIntent sends the loaded broadcast.
				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				// Caught before IOException because FileNotFoundException is its subclass. This
				// lets listeners tell a missing file (NOT_FOUND) from a read failure.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Expands the playlist from resource arrays and broadcasts the expanded playlist, which replaces the current playlist.
	 *
	 * @param trackTypesResId a resource array id of all track types of the playlist
	 * @param playlist the current playlist which must be expanded
	 * @param filename the file name used when saving afterwards
	 */
	private void expandPlaylist(Playlist playlist, int filesArrayResId, int titlesResId, int descriptionsResId,
			int trackTypesResId, String filename, boolean saveAfterwards) {
		Playlist newPlaylist = null;
		// A cancel received before this request began ends it at once; the caller has already
		// checked that playlist is not null.
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
			return;
		} else {
			if (playlist != null) {
				final Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
					if (expander != null) {
						final String[] filenameArray = res.getStringArray(filesArrayResId);
						final String[] titleArray = res.getStringArray(titlesResId);
						final String[] descriptionArray =
								res.getStringArray(descriptionsResId);
						final String[] trackTypeArray =
								res.getStringArray(trackTypesResId);
						expander.author = playlist.author;
						expander.copyright = playlist.copyright;
						expander.description = playlist.description;
						expander.imageUrl = playlist.imageUrl;
						newPlaylist = expander.addTracks(filenameArray, titleArray, descriptionArray,
								trackTypeArray).build();
					}
				}
			}
		}
		// The expander's cancel flag is checked before the result, so a cancel from onStartCommand
		// or onDestroy wins even if build returned a playlist.
		if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlist.id);
		} else if (newPlaylist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			// AudioService is told first, then the expanded broadcast also replaces
			// currentPlaylist. Saving comes last, so its status overwrites EXPANDED.
			AudioService.onPlaylistExpanded(newPlaylist);
			broadcastPlaylistExpanded(newPlaylist);
			if (saveAfterwards) {
				savePlaylist(newPlaylist, filename);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlist.id);
		}
	}

	/**
	 * Persists the playlist to a file in the background.
	 *
	 * @param playlist the playlist to be persisted
	 * @param filename the file name to be used
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls straight through to ERROR_SAVING
		// below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error path; an IOException falls through to it
					// after the stack trace is printed.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the current status of the playlist in process and persists it.
	 *
	 * @param newStatus the new status
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		// commit writes synchronously, so readStatus sees the new value as soon as this returns.
		persistStatus(PREFS_KEY_STATUS, newStatus);
	}

	/**
	 * Broadcasts an intent with playlist id and filename which has been loaded.
	 *
	 * @param filename the file name of the loaded playlist
	 * @param playlist the immutable playlist object
	 */
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent toIntent = new Intent();
			toIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			toIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the shared playlist before listeners hear of it, so a receiver that reacts
			// by sending expand or save finds the new one.
			currentPlaylist = playlist;
			toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_FILENAME, filename);
			toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(toIntent);
		}
	}

	/**
	 * Broadcasts an intent with playlist id which has been expanded.
	 *
	 * @param playlist the immutable playlist object
	 */
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent toIntent = new Intent();
			toIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			toIntent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			toIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			localBroadcastManager.sendBroadcast(toIntent);
		}
	}

	/**
	 * Broadcasts an intent with the file name the playlist has been saved to.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent toIntent = new Intent();
		toIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		toIntent.addCategory(Intent.CATEGORY_DEFAULT);
		toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(toIntent);
	}

	/**
	 * Broadcasts an error intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent toIntent = new Intent();
		toIntent.setAction(BROADCAST_ERROR);
		toIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name is always included. The filename and playlist id are added only when
		// known, so receivers must allow them to be absent.
		toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			toIntent.putExtra(Audioplayer_1607124642_a6580685c7_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		localBroadcastManager.sendBroadcast(toIntent);
	}

	/**
	 * Persists the status of the {@link com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7_PlaylistManager} to an
	 * application private shared preference storage.
	 */
	private void persistStatus(String key, PlaylistStatus value) {
		final SharedPreferences sharedPreferences = getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status of the {@link com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7_PlaylistManager} from an application
	 * private shared preference storage.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when the preference file or the key does not exist yet, for example
		// before any request has run.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences =
				context.getSharedPreferences(STATE_PREFS_NAME, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final String key = PREFS_KEY_STATUS;
			if (sharedPreferences.contains(key)) {
				final String deferredPlaylistId =
						sharedPreferences.getString(key, PlaylistStatus.UNKNOWN.name());
				// The stored string is an enum name written by persistStatus, turned back into the
				// enum here.
				playlistStatus = PlaylistStatus.valueOf(deferredPlaylistId);
			}
		}
		return playlistStatus;
	}

	// region getter & setter

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1607124642_a6580685c7_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * These checks read the persisted status rather than an instance field, so they need no
	 * running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// endregion

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	// region Actions & Extras

	private static final String PREFS_KEY_STATUS = "STATUS";
	/**
	 * Request actions dispatched in onHandleIntent; cancel is also checked in onStartCommand.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Actions of the replies sent through localBroadcastManager.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	/**
	 * Extras use their own prefix, not ACTION_PREFIX, so receivers must use these constants
	 * instead of deriving names from the action prefix.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

	// endregion

	// region intent creator convinience methods

	static Intent createLoadIntent(Context context, String filename) {
		// A max age of 0 makes loadPlaylist accept the persisted playlist however old it is.
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124642_a6580685c7_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	// endregion
}
