/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast and persists a status in shared preferences. Callers
 * build intents from the ACTION_ constants and EXTRA_PREFIX keys. A cancel intent is handled in
 * onStartCommand as soon as it arrives, by flagging the loader and expander, which the worker
 * checks after loading or expanding. A successful load or expand stores its result in the static
 * currentPlaylist, which later expand and save requests read. Other components follow progress
 * through the static readStatus helpers rather than holding this service.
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

public class Audioplayer_1607123519_73aeae97c3_PlaylistManager extends IntentService {

	/**
	 * Actions and broadcasts share this prefix, while intent extras use EXTRA_PREFIX plus a key
	 * such as FILENAME, so senders must build keys the same way to be read.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123519_73aeae97c3.PlaylistManager.";

	static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD",
			ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND",
			ACTION_SAVE = ACTION_PREFIX + "action.SAVE",
			ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL",
			EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.",
			SHARED_PREF_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607123519_73aeae97c3.PlaylistManager",
			KEY_STATUS = "STATUS",
			PLAYLIST_BROADCAST_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123519_73aeae97c3.PlaylistManager.broadcast.",
			BROADCAST_PLAYLIST_LOADED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_LOADED",
			BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
			BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
			BROADCAST_PLAYLIST_SAVED = PLAYLIST_BROADCAST_PREFIX + "PLAYLIST_SAVED",
			BROADCAST_ERROR = PLAYLIST_BROADCAST_PREFIX + "ERROR";

	/**
	 * Static, so it outlives any one service instance; set by a successful load or expand and by
	 * setCurrentPlaylist, then read as the parent for ACTION_EXPAND and the source for
	 * ACTION_SAVE.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Set by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * nothing in this class clears it, so it holds for the rest of this instance's life.
	 */
	private volatile boolean cancelled;

	/**
	 * In-memory copy of the last value given to setStatus; broadcastError and the NOT_LOADED
	 * broadcast send its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Replaced for each load or save; onStartCommand and onDestroy set its state to CANCELLED.
	 */
	private volatile Playlist.PlaylistLoader loader;

	private volatile Playlist.PlaylistExpander expander;

	public Audioplayer_1607123519_73aeae97c3_PlaylistManager() {
		super("Audioplayer_1607123519_73aeae97c3_PlaylistManager");
	}

	/**
	 * A zero maximum age turns off the staleness check in loadPlaylist, so this load accepts a
	 * saved file of any age; without the extra, onHandleIntent would use 86400000 ms, which is 24
	 * hours.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607123519_73aeae97c3_PlaylistManager.class);
        intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
        intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);

		return intent;
	}

	/**
	 * Returns null when the file is stale, missing, unreadable, cancelled or failed. Only the
	 * stale, failure and exception cases set an error status here; otherwise the caller's LOADING
	 * status stands.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStatus errorStatus = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before reading, so the age does not include the time spent
				// reading the file.
				long now = System.currentTimeMillis();
				loader.read(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// A non-positive maximum age accepts a saved playlist of any age
					long age = now - loader.timestamp;
					// With maxAgeMillis 86400000 and a file stamped 90000000 ms before now, age
					// exceeds the limit and the result is STALE; a timestamp in the future gives a
					// negative age and is STALE as well.
					if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is notified here, before onHandleIntent checks for cancellation
					// or broadcasts anything.
					AudioService.onPlaylistLoaded(playlist);
				} else if (!loader.isCancelled()) {
					errorStatus = PlaylistStatus.ERROR_LOADING;
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status because this catch comes before the broader
				// IOException one.
				errorStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException e) {
				e.printStackTrace();
				errorStatus = PlaylistStatus.ERROR_LOADING;
			}
			if (errorStatus != null) {
				setStatus(errorStatus);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status last committed by setStatus, from any context, and returns UNKNOWN when
	 * none is stored; the stored string must name a PlaylistStatus constant, since valueOf throws
	 * otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		if ((settings != null) && settings.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		Exception saveEx = null;
		// A null playlist or a null or empty filename skips writing; saveEx only marks that an
		// error must be reported.
		if ((playlist == null) || (filename == null) || "".equals(filename)) {
			saveEx = new Exception();
		} else {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					saveEx = e;
					e.printStackTrace();
				}
			}
		}
		if (saveEx != null) {
			// The status is set first because broadcastError copies the current status into the
			// intent.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Updates both the field and the shared preference, so code in this service and the static
	 * readers see the same value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences settings = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so readStatus sees the new value as soon as
				// setStatus returns.
				editor.commit();
			}
		}
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, and every broadcast depends on it;
		// LocalBroadcastManager delivers only within this app's process.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader's state is left alone while status is SAVING; otherwise a loader still
		// loading or saving is set to CANCELLED, and a pending or running expander is cancelled.
		if ((status != PlaylistStatus.SAVING) && (loader != null)) {
			if (loader.isLoading() || loader.isSaving()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so readers see a load under
				// way even for a request that then fails.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				final long maxAgeMillis = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 86400000);
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked before the result, so a cancel that lands after
					// loadPlaylist returned a playlist still reports CANCELLED_LOADING, skips the
					// loaded broadcast and leaves currentPlaylist unchanged, though AudioService
					// was already told of the playlist.
					if (cancelled || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
							broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// The status sent is the reason loadPlaylist set, such as STALE, NOT_FOUND
						// or ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
						broadcastIntent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Expansion builds on the last loaded or expanded playlist; with none, it fails at
				// once.
				final Playlist parent = currentPlaylist;
				if (parent == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				PlaylistStatus errorStatus = null;
				final String playlistId = parent.id;
				// Each extra is the id of a string-array resource and defaults to 0, which
				// getStringArray cannot resolve, so all four must be supplied.
				final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0), titlesResId = intent
						.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0), descriptionsResId = intent.getIntExtra(
						EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0), trackTypesResId = intent.getIntExtra(EXTRA_PREFIX
						+ "TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
				// Saving follows only when the flag is set and the filename is not empty; a null
				// filename passes this test, and savePlaylist then reports ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", false);
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, parent.id);
					return;
				} else {
					if (parent != null) {
						Resources res = getResources();
						if (res != null) {
							// The new playlist keeps the parent's id and title, and its author,
							// artwork, description and category are copied over.
							expander = new Playlist.PlaylistExpander(parent.id, parent.title);
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId), descriptions = res
										.getStringArray(descriptionsResId), trackTypes = res
										.getStringArray(trackTypesResId);
								expander.author = parent.author;
								expander.artwork = parent.artwork;
								expander.description = parent.description;
								expander.category = parent.category;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
				}
				// An expander cancelled from onStartCommand or onDestroy while building is
				// reported as cancelled even if build returned a playlist.
				if ((expander != null) && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the parent as currentPlaylist, so a
							// later ACTION_SAVE writes it.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast, so the persisted status then
							// moves on to SAVED or ERROR_SAVING, with a matching broadcast.
							savePlaylist(playlist, filename);
						}
					} else {
						errorStatus = PlaylistStatus.ERROR_EXPANDING;
						setStatus(errorStatus);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is persisted even when savePlaylist then rejects a null playlist or
				// filename.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "FILENAME"));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// onStartCommand runs on the main thread as each intent arrives, while onHandleIntent
			// waits its turn on the worker thread, so the cancel has to act here to reach a
			// request already being handled.
			if (ACTION_CANCEL.equals(action)) {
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
		// The cancel intent is still passed to super and queued, so it reaches onHandleIntent,
		// which ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
