/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * picking the work from the intent action. Each step records a PlaylistStatus in the instance
 * field and in private SharedPreferences, so static helpers such as isLoading can report progress
 * from any context. Outcomes go out as local broadcasts. A loaded or expanded playlist is kept in
 * the static currentPlaylist, which EXPAND and SAVE read, so one of those two needs a playlist set
 * beforehand by LOAD or setCurrentPlaylist. CANCEL is acted on in onStartCommand on the main
 * thread, which flags the running loader or expander while the worker is still busy.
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

public class Audioplayer_1607124474_8a922f4748_PlaylistManager extends IntentService {

	/**
	 * Every request action and outgoing broadcast action is this prefix plus a suffix such as
	 * "action.LOAD" or "broadcast.ERROR". Receivers build their filters from getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.";
	/**
	 * Name of the preference file that holds the persisted status under the key "STATUS".
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager";

	/**
	 * Volatile because onHandleIntent assigns these on the worker thread, while onStartCommand and
	 * onDestroy read and cancel them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	/**
	 * Mirrors the persisted status. broadcastError and the PLAYLIST_NOT_LOADED broadcast read this
	 * field, so it has to be set before they run.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Static, so the playlist outlives each service instance, which stops once its queue drains.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;
    /**
     * Set only by a CANCEL in onStartCommand. LOAD and EXPAND check it.
     */
    private volatile boolean cancelled;

	public Audioplayer_1607124474_8a922f4748_PlaylistManager() {
		super("Audioplayer_1607124474_8a922f4748_PlaylistManager");
		// Only kept in memory. Nothing reaches the preferences until the first setStatus.
		status = PlaylistStatus.UNKNOWN;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Returns UNKNOWN when the preference file has no "STATUS" key yet, for example before any
	 * request has run.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	private void saveStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so a getStatus call made right after this one sees
				// the new value.
				editor.commit();
			}
		}
	}

	static boolean isLoading(ContextWrapper ctx) {
		boolean isLoading = false;
		PlaylistStatus status = getStatus(ctx);
		// EXPANDING also counts as loading.
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			isLoading = true;
		}
		return isLoading;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		boolean isExpanding = false;
		PlaylistStatus status = getStatus(ctx);
		if (status == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	static boolean isSaving(ContextWrapper ctx) {
		boolean isSaving = false;
		PlaylistStatus status = getStatus(ctx);
		// EXPANDING also counts as saving, because an EXPAND request can end with a save when
		// SAVE_AFTER_EXPANDING is set.
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			isSaving = true;
		}
		return isSaving;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Broadcast helpers use this, so they work only after onCreate.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	static Intent createLoadIntent(Context ctx, String filename) {
		Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, ctx, Audioplayer_1607124474_8a922f4748_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		// A max age of 0 makes loadPlaylist accept a file of any age. The 24-hour default in
		// onHandleIntent applies only when this extra is absent.
		intent.putExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", (long)0);
		return intent;
	}

	/**
	 * Returns the playlist only when the read succeeds and its timestamp is fresh enough. Example:
	 * with maxAge 86,400,000 and a file stamped 90,000,000 ms before ts, age is greater than
	 * maxAge, so the status becomes STALE and the result is null. A fresh result is also handed to
	 * AudioService.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist result = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null) {
			try {
				// The clock is read before the read, so age is measured from the start of the
				// request.
				final long ts = System.currentTimeMillis();
				playlistLoader.read(this, filename);
				// A cancelled read leaves the status for the caller to set CANCELLED_LOADING; a read
				// that failed without an exception sets ERROR_LOADING. Both return null.
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = ts - playlistLoader.timestamp;
					// When maxAge is above 0, a negative age (a timestamp after ts) is treated as
					// stale.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						result = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING. A
		// successful write returns early, so the error path runs only after these checks fail or
		// write throws.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader == null) {
				return;
			}
			try {
				playlistLoader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
        // broadcastError reads the status field, which now holds ERROR_SAVING.
        broadcastError(filename, null);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		// Persisted on every change, so the static getters that read the preferences follow each
		// step.
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PREFIX + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status comes from the field, so callers call setStatus before broadcasting.
		intent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
				final long maxAge = intent.getLongExtra(EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS", (long)(24 * 3600 * 1000)); // 24 hours

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}

				Playlist loaded = loadPlaylist(filename, maxAge);

				// Runs after loadPlaylist because a cancelled read returns null with its status
				// unchanged. Any cancel here replaces that status with CANCELLED_LOADING.
				if ((cancelled) || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (loaded != null) {
					if (loaded != null) {
						final Intent bintent = new Intent();
						bintent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_LOADED");
						bintent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast goes out, so receivers that call
						// getCurrentPlaylist see the new playlist.
						currentPlaylist = loaded;
						bintent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
						bintent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", loaded.id);
						broadcastManager.sendBroadcast(bintent);
					}
				} else {
					final Intent bintent = new Intent();
					bintent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED");
					bintent.addCategory(Intent.CATEGORY_DEFAULT);
					// Here the status is STALE, NOT_FOUND or ERROR_LOADING.
					bintent.putExtra(EXTRA_PREFIX + "extra.STATUS", status.name());
					bintent.putExtra(EXTRA_PREFIX + "extra.FILENAME", filename);
					broadcastManager.sendBroadcast(bintent);
				}
			} else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
				// EXPAND adds tracks from four string-array resources to the current playlist,
				// keeping its id and metadata.
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist existing = currentPlaylist;
                String playlistId = null;
				Playlist expanded = null;
				if (existing != null) {
                    playlistId = existing.id;
					final int filesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra(EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID", 0);
					final String savePath = intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME");
					// An empty path turns saving off. A null path still reads the flag, and
					// savePlaylist then rejects it with ERROR_SAVING.
					final boolean saveAfter = "".equals(savePath) ? false : intent.getBooleanExtra(EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, existing.id);
						return;
					} else if (existing != null) {
						final Resources res = getResources();
						if (res != null) {
							// The new expander takes the existing id and title, plus the creator,
							// info, annotation and image below, so the expanded playlist replaces
							// the old one under the same id.
							playlistExpander = new Playlist.PlaylistExpander(existing.id, existing.title);
							if (playlistExpander != null) {
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descs = res.getStringArray(descsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								playlistExpander.creator = existing.creator;
								playlistExpander.info = existing.info;
								playlistExpander.annotation = existing.annotation;
								playlistExpander.image = existing.image;
								expanded = playlistExpander.addTracks(files, titles, descs, trackTypes).build();
							}
						}
					}
					
					// A CANCEL can arrive while addTracks or build is running, so cancellation is
					// checked again after the build.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}

					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expanded);
						if (expanded != null) {
							final Intent bintent = new Intent();
							bintent.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED");
							bintent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the save below, so a later SAVE request also writes the
							// expanded playlist.
							currentPlaylist = expanded;
							bintent.putExtra(EXTRA_PREFIX + "extra.PLAYLIST_ID", expanded.id);
							broadcastManager.sendBroadcast(bintent);
						}
						if (saveAfter) {
							// The save runs after the EXPANDED broadcast and moves the status on
							// to SAVED or ERROR_SAVING.
							savePlaylist(expanded, savePath);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Reached when no current playlist exists.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// A null currentPlaylist here ends in ERROR_SAVING and an error broadcast.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_PREFIX + "extra.FILENAME"));
			} else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
			}
		}
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
	public void onDestroy() {
        // While the status is SAVING, the loader's state is left as it is.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

}
