/*
 * Keeps one current audio cache map, chosen by a key, and answers every cache query and item
 * update by passing it to that map. Work is handed to helper services by intents (a downloader, a
 * saver, a loader and an updater), and their results come back as local broadcasts to four
 * receivers that onCreate registers and onDestroy unregisters. Each started download raises a
 * foreground counter and adds its URL to a pending set, and each finished, cancelled or failed
 * result lowers them; at zero the service saves unsaved changes and leaves the foreground. Unsaved
 * changes are found by comparing the time of the last status change with the start time of the
 * last completed save. Maps are also kept in a static registry by key, so that a map can be found
 * again by name when a key is switched, saved or loaded.
 */
package com.ixlerel.dev291430.app682247;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.ixlerel.dev291430.app682247.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements CacheConnection {
	/**
	 * Capacity passed to every map this service creates; also handed out by defaultCacheSize().
	 */
	private static final int DEFAULT_CACHE_SIZE = 1024;
	/**
	 * Registry of maps by key, shared by all instances and created lazily by registerCacheMap.
	 * ConcurrentHashMap rejects null keys and values, so callers check both before use.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	/**
	 * Set on every item status change and after each load or merge; hasUnsavedChanges compares it
	 * with lastSaveTime.
	 */
	private long lastChangeTime;
	/**
	 * Taken from saveStartTime, not the finish time, when SAVED arrives. Example: a save starts at
	 * 100, an item changes at 150, SAVED arrives: lastSaveTime becomes 100, which is below 150, so
	 * the change still counts as unsaved.
	 */
	private long lastSaveTime;
	private long saveStartTime;
	/**
	 * Key of the save in progress, or empty. It stops a second saver for the same key and makes
	 * the saver receiver ignore results for other keys.
	 */
	private String savingKey;
	/**
	 * Key of the normal load in progress, or empty; it works for the loader just as savingKey does
	 * for the saver.
	 */
	private String loadingKey;
	/**
	 * Empty means no key has been chosen yet; setCurrentKey treats that case by merging the
	 * unkeyed entries into the first key.
	 */
	private String currentKey = "";
	/**
	 * A load to run once the running save ends; cleared whenever a loader starts for it.
	 */
	private String queuedKey = "";
	private AudioCacheMap currentCache;
	/**
	 * URLs whose download this service started or saw begin. The set is put back to null when it
	 * empties, so null and empty mean the same.
	 */
	private Set<String> pendingDownloads;

	LocalBroadcastManager localBroadcastManager;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * How many foreground requests are still open; the service leaves the foreground only when it
	 * falls to zero.
	 */
	private int foregroundCount;

	/**
	 * Gets every status change after the local broadcast, and only while it is non-null.
	 */
	private CacheConnection.StatusListener externalStatusListener;

	/**
	 * Every call reposts the same notification id, so nested downloads share one notification
	 * while the count records how many are open.
	 */
	private void startForegroundNotification(Notification notification) {
		foregroundCount++;
		startForeground(R.id.audio_download_notification, notification);
	}

	/**
	 * Clamped at zero so that extra releases cannot make the count negative. At zero, unsaved
	 * changes are saved before the notification is removed.
	 */
	private void releaseForegroundNotification() {
		foregroundCount--;
		if (foregroundCount <= 0) {
			foregroundCount = 0;
			saveIfChanged();
			stopForeground(true);
		}
	}

	/**
	 * Given to every map this service creates or adopts; it turns the outcome of a file delete
	 * into a DELETED or an ERROR broadcast.
	 */
	private AudioCacheMap.FileDeleteListener fileDeleteListener = new AudioCacheMap.FileDeleteListener() {
		@Override
		public final void onFileDeleted(String filename, String filePath, boolean deleted) {
			if (deleted) {
				broadcastDeleted(filename, filePath);
			} else {
				broadcastErrorFor(filename, getString(R.string.unable_to_delete_file, filePath));
			}
		}
	};

	public AudioCacheService() {
		// Gives the service a map before onCreate runs; the change listener is attached to it in
		// onCreate, not here.
		this.currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, this.fileDeleteListener);
	}

	/**
	 * Every change stamps lastChangeTime, which is what makes a later saveIfChanged start a saver,
	 * and then broadcasts the state's enum name with the key.
	 */
	private CacheConnection.StatusListener cacheStatusListener = new CacheConnection.StatusListener() {
		@Override
		public final void onStatusChanged(String key, CacheState state) {
			lastChangeTime = System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.ixlerel.dev291430.app682247.extra.STATUS", state.name());
			intent.putExtra("com.ixlerel.dev291430.app682247.extra.FILE", key);
			localBroadcastManager.sendBroadcast(intent);

			// call status listener if it's already set
			if (externalStatusListener != null) {
				externalStatusListener.onStatusChanged(key, state);
			}
		}
	};

	static int defaultCacheSize() {
		return DEFAULT_CACHE_SIZE;
	}

	/**
	 * A null or empty filename is ignored, and a null map removes the entry. Example:
	 * registerCacheMap("a", m) stores m; registerCacheMap("a", null) removes it.
	 */
	public static void registerCacheMap(String filename, AudioCacheMap audioCacheMap) {
		if (filename != null && filename.length() > 0) {
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<>();
			}
			if (cacheMaps != null) {
				if (audioCacheMap != null) {
					cacheMaps.put(filename, audioCacheMap);
				} else {
					cacheMaps.remove(filename);
				}
			}
		}
	}

	/**
	 * Returns null for a null or empty filename, before any map has been registered, or for an
	 * unknown key.
	 */
	public static AudioCacheMap getCacheMap(String filename) {
		if (filename != null && filename.length() > 0 && cacheMaps != null) {
			return cacheMaps.get(filename);
		}
		return null;
	}

	/**
	 * Writes "notfound_" plus the key as true into the "AudioCacheService" preferences;
	 * loadAndMergeCache reads the same flag and then never merges that key again.
	 */
	private static void markNotFound(Context context, String currentKey) {
		if (currentKey != null && currentKey.length() > 0) {
			SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + currentKey, true);
					editor.apply();
				}
			}
		}
	}

	/**
	 * The intent carries only the filename, so the map is registered under that name before the
	 * saver starts. A second request for the key already being saved is dropped until a result
	 * clears savingKey.
	 */
	private void startSaver(String key, AudioCacheMap audioCacheMap) {
		if (key != null && key.length() > 0 && audioCacheMap != null) {
			if (!key.equals(savingKey)) {
				Intent extIntent = new Intent(this, AudioCacheSaver.class);
				registerCacheMap(key, audioCacheMap);
				extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", key);
				savingKey = key;
				// Recorded at the start so that changes made while the save runs stay newer than
				// lastSaveTime.
				saveStartTime = System.currentTimeMillis();
				ContextCompat.startForegroundService(this, extIntent);
			}
		}
	}

	/**
	 * A repeat request for the key already loading is dropped; loadingKey is cleared by the loader
	 * receiver on LOADED, CANCELLED, FILE_NOT_FOUND or ERROR.
	 */
	final void startLoader(String key) {
		if (key != null && key.length() > 0) {
			if (!key.equals(loadingKey)) {
				Intent extIntent = new Intent(this, AudioCacheLoader.class);
				extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", key);
				loadingKey = key;
				startService(extIntent);
				if (key.equals(queuedKey)) {
					queuedKey = "";
				}
			}
		}
	}

	private void selectCurrentKey(String key, boolean mergeCurrent) {
		// With no registered map, a new map is registered and made current at once while the
		// loader runs; with merging on, it first takes over the entries of the current map. The
		// LOADED broadcast for this key then calls back here with merging on, and
		// any entries added in the meantime are merged into the loaded map.
		AudioCacheMap audioCacheMap = getCacheMap(key);
		if (audioCacheMap == null) {
			AudioCacheMap previousCache = currentCache;
			currentCache = new AudioCacheMap(DEFAULT_CACHE_SIZE, this.fileDeleteListener);
			currentCache.changeListener = cacheStatusListener;
			if (mergeCurrent && previousCache != null) {
				currentCache.merge(previousCache);
			}
			registerCacheMap(key, currentCache);
			startLoader(key);
		} else {
			// An adopted map gets this service's listeners so that its changes and deletes reach
			// this instance.
			audioCacheMap.deleteListener = this.fileDeleteListener;
			audioCacheMap.changeListener = cacheStatusListener;

			if (mergeCurrent) {
				// Merging is skipped when the registered map already is the current one, which
				// would merge a map into itself.
				if (currentCache != null && audioCacheMap != currentCache) {
					audioCacheMap.merge(currentCache);
				}
			}
			currentCache = audioCacheMap;
		}
		// Set in both branches, only after the current map has been chosen.
		currentKey = key;
	}

	/**
	 * Saves under currentKey; with no key chosen, startSaver drops the request because the key is
	 * empty.
	 */
	private void saveIfChanged() {
		if (hasUnsavedChanges()) {
			startSaver(this.currentKey, this.currentCache);
		}
	}

	private void broadcastAlreadyInCache(String downloadUrl, String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", filePath);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Equal times count as saved, so nothing is saved until a change comes after the last save
	 * start.
	 */
	private boolean hasUnsavedChanges() {
		return lastChangeTime > lastSaveTime;
	}

	/**
	 * Built once and reused, so progress updates replace the text of the same notification. The
	 * channel id matches the channel created in onCreate.
	 */
	private NotificationCompat.Builder getNotificationBuilder() {
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(NotificationCompat.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("").setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Saves the current map under the given key, even when that key is not currentKey, as
	 * setCurrentKey needs for the key it leaves.
	 */
	private void saveKey(String key) {
		startSaver(key, currentCache);
	}

	/**
	 * A set ignores duplicates, so seeing the same URL twice keeps one entry.
	 */
	private void addPendingDownload(String filename) {
		if (pendingDownloads == null) {
			pendingDownloads = new ArraySet<>();
		}
		pendingDownloads.add(filename);
	}

	/*
	Use this method ONLY if you want to SET the status of the item
	and NOT to queue a download!
	 */
	@Override
	public final void setItemState(String downloadUrl, CacheState state) {
		// These four setters pass through to the current map and do nothing once onDestroy has
		// cleared it.
		if (currentCache != null) {
			currentCache.setItemState(downloadUrl, state);
		}
	}

	@Override
	public final void setItemFlag(String downloadUrl, boolean packageDownload) {
		if (currentCache != null) {
			currentCache.setItemFlag(downloadUrl, packageDownload);
		}
	}

	@Override
	public final void setItemSize(String downloadUrl, int sizeInKB) {
		if (currentCache != null) {
			currentCache.setItemSize(downloadUrl, sizeInKB);
		}
	}

	@Override
	public final void setItemSizeAndState(String downloadUrl,
										  int sizeInKB,
										  CacheState state) {
		if (currentCache != null) {
			currentCache.setItemSizeAndState(downloadUrl, sizeInKB, state);
		}
	}

	/**
	 * Null-safe on both the set and the filename, so callers need no checks of their own.
	 */
	final boolean isPendingDownload(String filename) {
		return pendingDownloads != null && filename != null && pendingDownloads.contains(filename);
	}

	final void broadcastDownloaded(String downloadUrl, String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", filePath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * The FILE extra is empty, so receivers cannot tie this error to an item.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FILE", "");
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastDeleted(String downloadUrl, String filePath) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", filePath);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastErrorFor(String filename, String errorMessage) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE", errorMessage);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FILE", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", filename);
		localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * Handles downloader results. Each action acts on the current map only when the broadcast
	 * names currentKey as its cache file, or when the current map already holds the URL.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.AUDIO_CACHE_FILENAME");
			// A missing filename never matches, so such broadcasts depend on the current map
			// already holding the URL.
			boolean handleCurrentBroadcast = filename != null && filename.equals(currentKey);

			if ("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					if (handleCurrentBroadcast || currentCache.hasItem(downloadUrl)) {
						String tempPath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH");
						currentCache.setItemState(downloadUrl, CacheState.DOWNLOADING);
						// Recording the URL here lets a later result for another key's broadcast
						// still count as tracked and release the foreground.
						addPendingDownload(downloadUrl);
						Intent dataIntent = new Intent();
						dataIntent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.DOWNLOADING");
						dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
						dataIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
						dataIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH", tempPath);
						localBroadcastManager.sendBroadcast(dataIntent);
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");

				if (downloadUrl != null && downloadUrl.length() > 0) {
					if (handleCurrentBroadcast || currentCache.hasItem(downloadUrl)) {
						// set current cache item
						String tempPath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH");
						// The flag is set before the state, so the listener's DOWNLOADED change
						// sees the item already flagged.
						currentCache.setItemFlag(downloadUrl, true);
						currentCache.setItemState(downloadUrl, CacheState.DOWNLOADED);
						if (intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false)) {
							PendingIntent intentAutoplay = intent.getParcelableExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT");
							if (intentAutoplay != null) {
								try {
									// A cancelled PendingIntent is ignored; the download still
									// counts as done.
									intentAutoplay.send();
								} catch (PendingIntent.CanceledException e) {
								}
							}
						}

						// remove from pending downloads
						boolean istracked = !handleCurrentBroadcast && isPendingDownload(downloadUrl);
						// Read before the pending set is changed, since the removal below would
						// make istracked false. Example: current key "a", broadcast for "b", URL
						// pending: istracked is true, so the foreground is released.
						boolean iscurrentfile = handleCurrentBroadcast || istracked;
						if (pendingDownloads != null) {
							pendingDownloads.remove(downloadUrl);
							if (pendingDownloads.isEmpty()) {
								// Nulling the empty set keeps isPendingDownload to its null check.
								pendingDownloads = null;
							}
						}

						broadcastDownloaded(downloadUrl, tempPath);

						// leave the foreground once no download is left
						if (iscurrentfile) {
							// Lowers the count raised in download; reaching zero saves and removes
							// the notification.
							releaseForegroundNotification();
						}
					}

					// Runs whether or not the block above ran: a result for another key is handed
					// to the updater with all original extras, autoplay included, and its SAVED
					// comes back to AudioCacheUpdaterReceiver.
					if (!handleCurrentBroadcast) {
						// access file only if from different filename!
						String tempPath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH");
						// The updater needs the cache file name, the URL and the path, so nothing
						// is sent if any one is empty.
						if (filename != null && !filename.isEmpty() && downloadUrl != null && !downloadUrl.isEmpty() && tempPath != null && !tempPath.isEmpty()) {
							Intent extIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) {
								extIntent.putExtras(intent.getExtras());
							}
							extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUDIO_CACHE_FILENAME", filename);
							extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.KEY", downloadUrl);
							extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PATH", tempPath);
							ContextCompat.startForegroundService(AudioCacheService.this, extIntent);
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					if (handleCurrentBroadcast || currentCache.hasItem(downloadUrl)) {
						// Both sizes default to 0 when their extras are missing, and both are cast
						// to int for the progress bar.
						long transferredSize = intent.getLongExtra("com.ixlerel.dev291430.app682247.extra.PROGRESS_BYTES", 0);
						long totalSize = intent.getLongExtra("com.ixlerel.dev291430.app682247.extra.TOTAL_BYTES", 0);

						String fileName = "";
						String filePath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH");

						if (filePath != null) {
							fileName = filePath;

							// Remove the path to show only file Name
							int j = fileName.lastIndexOf('/');
							if (j < 0)
								j = fileName.lastIndexOf('\\');
							if (j >= 0)
								fileName = fileName.substring(j + 1);
						}

						Notification notification = getNotificationBuilder()
								.setContentText(fileName)
								.setProgress((int) totalSize, (int) transferredSize, false)
								.build();

						// Same id as the foreground notification, so the progress replaces it in
						// place.
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.CANCELLED".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					if (handleCurrentBroadcast || currentCache.hasItem(downloadUrl)) {
						// Unlike DOWNLOADED, the pending set is changed only when the URL belongs
						// to the current key or is tracked.
						currentCache.setItemState(downloadUrl, CacheState.CANCELLED);

						// remove pending download!
						boolean istracked = !handleCurrentBroadcast && isPendingDownload(downloadUrl);
						boolean iscurrentfile = handleCurrentBroadcast || istracked;
						if (iscurrentfile) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(downloadUrl);
								if (pendingDownloads.isEmpty()) {
									pendingDownloads = null;
								}
							}
							releaseForegroundNotification();
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.ERROR".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					if (handleCurrentBroadcast || currentCache.hasItem(downloadUrl)) {
						// A non-empty message is forwarded with the URL as FILE; otherwise the
						// generic error with an empty FILE goes out.
						currentCache.setItemState(downloadUrl, CacheState.ERROR);
						String error = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
						if (error != null && error.length() > 0) {
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.ERROR");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent.putExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE", error);
							errorIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FILE", downloadUrl);
							localBroadcastManager.sendBroadcast(errorIntent);
						} else {
							broadcastError();
						}

						// remove pending download!
						boolean istracked = !handleCurrentBroadcast && isPendingDownload(downloadUrl);
						boolean iscurrentfile = handleCurrentBroadcast || istracked;
						if (iscurrentfile) {
							if (pendingDownloads != null) {
								pendingDownloads.remove(downloadUrl);
								if (pendingDownloads.isEmpty()) {
									pendingDownloads = null;
								}
							}
							releaseForegroundNotification();
						}
					}
				}
			}
		}
	}

	/**
	 * Handles saver results, and only for savingKey. Each of SAVED, CANCELLED and ERROR clears
	 * savingKey and then starts any queued load.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (filename != null) {
					if (filename.equals(savingKey)) {
						// Only a completed save moves lastSaveTime, so after a cancelled or failed
						// save the changes still count as unsaved.
						lastSaveTime = saveStartTime;

						// broadcast the saved filename
						Intent dataIntent = new Intent();
						dataIntent.setAction("com.ixlerel.dev291430.app682247.AudioCache.broadcast.SAVED");
						dataIntent.addCategory(Intent.CATEGORY_DEFAULT);
						dataIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", filename);

						localBroadcastManager.sendBroadcast(dataIntent);

						// Cleared after the broadcast so that a new save for the same key can
						// start.
						savingKey = "";

						if (queuedKey != null && queuedKey.length() > 0) {
							startLoader(queuedKey);
							// startLoader clears queuedKey only when it really starts a loader;
							// this line also clears it when that key was already loading.
							queuedKey = "";
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (filename != null) {
					if (filename.equals(savingKey)) {
						broadcastCancelled(filename);
						savingKey = "";

						if (queuedKey != null && queuedKey.length() > 0) {
							startLoader(queuedKey);
							queuedKey = "";
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (filename != null) {
					if (filename.equals(savingKey)) {
						broadcastError();
						savingKey = "";

						if (queuedKey != null && queuedKey.length() > 0) {
							startLoader(queuedKey);
							queuedKey = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Handles loader results in two modes: a merge of another key's file, started by
	 * loadAndMergeCache, and a normal load tracked by loadingKey.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (filename != null && filename.length() > 0) {
					if (intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE", false)) {
						boolean loaded = false;
						// A merge is never done for the current key, which would merge its map
						// into itself.
						if (filename != null && filename.length() > 0 && !filename.equals(currentKey)) {
							AudioCacheMap audioCacheMap = getCacheMap(filename);

							if (audioCacheMap != null) {
								audioCacheMap.deleteListener = fileDeleteListener;
								audioCacheMap.changeListener = cacheStatusListener;
								// The loaded map takes in the current entries and becomes the
								// current map, registered under currentKey, so the current key now
								// stands for the merged result.
								if (audioCacheMap != currentCache && currentCache != null) {
									audioCacheMap.merge(currentCache);
								}
								currentCache = audioCacheMap;
								registerCacheMap(currentKey, currentCache);

								// getFileStreamPath resolves the name inside the app's private
								// files directory; the checker's callback ignores the outcome.
								File newfile = getFileStreamPath(filename);
								final String newPath = newfile.getAbsolutePath();

								// --------------------------------------------------
								// delete the loaded file
								// ------------------------------------------

								if (newfile.exists()) {
									new AsyncFileChecker(new AsyncFileChecker.FileCheckCallback() {
										@Override
										public void onFileChecked(boolean deleted) {
											// no follow-up needed
										}
									}).execute(newPath);
								}

								// mark this file so it is not merged again
								markNotFound(AudioCacheService.this, filename);

								if (filename != null && filename.length() > 0) {
									if (cacheMaps != null) {
										// The merged map now lives under currentKey, so its old
										// name is dropped from the registry.
										cacheMaps.remove(filename);
									}
								}
								loaded = true;
							}
						}

						if (loaded) {
							// Marks the merge as a change so that the next saveIfChanged writes it
							// under the current key.
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filename);
						}
					} else {
						// normal mode...
						if (filename.equals(currentKey)) {
							// With merging on, entries added while the load ran are kept in the
							// loaded map.
							selectCurrentKey(filename, true);

							if (filename.equals(queuedKey)) {
								queuedKey = "";
							}

							lastChangeTime = System.currentTimeMillis();

							broadcastLoaded(filename);

							// Cleared last, after the map has been swapped in and LOADED
							// broadcast.
							loadingKey = "";
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (filename != null) {
					if (filename.equals(loadingKey)) {
						broadcastCancelled(filename);
						loadingKey = "";
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				if (intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE", false)) {
					// In merge mode a missing file is marked so that no merge is tried again; no
					// error is broadcast.
					markNotFound(AudioCacheService.this, filename);
				} else {
					if (filename != null) {
						if (filename.equals(loadingKey)) {
							broadcastError();
							loadingKey = "";
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
				// Loader errors during a merge are dropped; only a normal load for loadingKey
				// reports one.
				if (!intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE", false)) {
					if (filename != null) {
						if (filename.equals(loadingKey)) {
							broadcastError();
							loadingKey = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Handles results of updates handed to the updater for other keys. DOWNLOADED is broadcast on
	 * SAVED, while the pending set and foreground count change only for tracked URLs.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.KEY");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					String tempPath = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.PATH");

					// Autoplay fires here because DOWNLOADED passed all extras on to the updater.
					if (intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false)) {
						PendingIntent pi = intent.getParcelableExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT");
						if (pi != null) {
							try {
								pi.send();
							} catch (PendingIntent.CanceledException e) {
							}
						}
					}

					boolean istracked = isPendingDownload(downloadUrl);
					boolean iscurrentfile = istracked;
					if (istracked) {
						// remove from pending downloads
						pendingDownloads.remove(downloadUrl);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}

						broadcastDownloaded(downloadUrl, tempPath);

						// remove if last task
						if (iscurrentfile) {
							releaseForegroundNotification();
						}
					} else {
						// Untracked URLs still get the DOWNLOADED broadcast, but the foreground
						// count is left alone.
						broadcastDownloaded(downloadUrl, tempPath);
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.KEY");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					boolean istracked = isPendingDownload(downloadUrl);
					boolean iscurrentfile = istracked;
					if (istracked) {
						// remove from pending downloads
						pendingDownloads.remove(downloadUrl);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}

						if (iscurrentfile) {
							releaseForegroundNotification();
						}
					}
				}
			}

			if ("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.KEY");
				if (downloadUrl != null && downloadUrl.length() > 0) {
					boolean istracked = isPendingDownload(downloadUrl);
					boolean iscurrentfile = istracked;
					if (istracked) {
						// remove from pending downloads
						pendingDownloads.remove(downloadUrl);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}

						if (iscurrentfile) {
							releaseForegroundNotification();
						}
					}
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder holding this service.
		return new ServiceBinder<>(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before any receiver or status listener broadcasts.
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		//region ANDROID CHANNELS

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Same id "audio_cache" as the notification builder; low importance, hidden on the
			// lock screen, no badge, lights or vibration.
			NotificationChannel notificationChannel = new NotificationChannel(
					"audio_cache", getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			notificationChannel.setShowBadge(false);
			notificationChannel.enableLights(false);
			notificationChannel.enableVibration(false);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		//endregion

		if (currentCache == null || currentCache == AudioCacheMap.EMPTY) {
			// Replaces a missing map or the static EMPTY instance, so this service never writes
			// items into that shared object.
			currentCache = new AudioCacheMap(defaultCacheSize(), this.fileDeleteListener);
		}

		// From here on, status changes broadcast and stamp lastChangeTime.
		currentCache.changeListener = this.cacheStatusListener;

		// -------------------------------------
		// CONNECT DOWNLOADER RECEIVER
		// -------------------------------------
		if (downloaderReceiver == null) {
			// The null checks pair with onDestroy, which unregisters each receiver and sets it
			// back to null.
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev291430.app682247.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(downloaderReceiver,
						filter);
			}
		}

		// -------------------------------------
		// CONNECT SAVER RECEIVER
		// -------------------------------------
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				localBroadcastManager.registerReceiver(saverReceiver, filter);
				// Starts with no save in progress, so the first startSaver is not blocked.
				savingKey = "";
			}
		}

		// --------------------------------------------------
		// CONNECT LOADER RECEIVER
		// --------------------------------------------------
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				localBroadcastManager.registerReceiver(loaderReceiver, filter);
				// Starts with no load in progress, so the first startLoader is not blocked.
				loadingKey = "";
			}
		}

		// --------------------------------------------------
		// CONNECT UPDATER RECEIVER
		// --------------------------------------------------
		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.ixlerel.dev291430.app682247.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				localBroadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
	}

	@Override
	public void onDestroy() {
		// --------------------------------------------------
		// DISCONNECT DOWNLOADER RECEIVER
		// --------------------------------------------------
		if (downloaderReceiver != null) {
			// Receivers go first, so results arriving during teardown no longer touch this
			// instance.
			localBroadcastManager.unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		// --------------------------------------------------
		// DISCONNECT SAVER RECEIVER
		// --------------------------------------------------
		if (saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingKey = "";
		}


		// --------------------------------------------------
		// DISCONNECT LOADER RECEIVER
		// --------------------------------------------------
		if (loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingKey = "";
		}


		// --------------------------------------------------
		// DISCONNECT UPDATER RECEIVER
		// --------------------------------------------------
		if (updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}

		// save changed into map files
		this.saveIfChanged();

		// --------------------------------------------------
		// CLEANUP RESOURCES
		// --------------------------------------------------
		if (currentCache != null) {
			// The map may stay in the static registry, so its listeners are detached from the
			// destroyed service.
			currentCache.changeListener = null;
			currentCache.deleteListener = null;
		}

		currentCache = null;


		// --------------------------------------------------
		// CLOSE SERVICE
		// --------------------------------------------------
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();

		// --------------------------------------------------
		// INTENT ACTIONS
		// --------------------------------------------------
		if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.START")) {
			// Do nothing here...
		} else if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.SAVE_CACHE")) {
			// do save
			String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
			// With no filename given, the current key is used; if both are empty, startSaver drops
			// the request.
			if (filename == null || filename.length() == 0) {
				if (currentKey != null && currentKey.length() > 0) {
					filename = currentKey;
				}
			}

			// Without ONLY_IF_CHANGED, which defaults to false, the save runs even when nothing
			// changed.
			if (!intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.ONLY_IF_CHANGED", false)
					|| hasUnsavedChanges()) {
				saveKey(filename);
			}
		} else if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.LOAD_CACHE")) {
			// begin async loading sequence
			String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FILENAME");
			if (filename == null || filename.length() == 0) {
				if (currentKey != null && currentKey.length() > 0) {
					filename = currentKey;
				}
			}
			// startLoader drops an empty or null key, and a key that is already loading.
			startLoader(filename);
		} else if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.SET_ITEM")) {
			// no action for this request

		} else if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD")) {
			String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.OVERWRITE", false);
			boolean isAutoplay = intent.getBooleanExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra(
					"com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT");
			download(downloadUrl, overwrite, isAutoplay, autoplayIntent);

		} else if (action.equals("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE")) {
			String downloadUrl = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI");
			deleteItem(downloadUrl);

		}
		// START_NOT_STICKY: the system does not recreate the service to redeliver these commands.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when a client binds again.
		return true;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
	}

	//region CacheConnection interface methods

	@Override
	public final void setCurrentKey(String key) {
		// A null key throws here; an empty key, or the key already current, is ignored.
		if (key.length() > 0) {
			if (currentCache != null) {
				if (key.equals(currentKey)) {
					return;
				}
				// The first key takes over the entries gathered without a key.
				if (currentKey == null || currentKey.length() <= 0) {
					selectCurrentKey(key, true);
					return;
				}
				// register and save the previous cache before switching
				registerCacheMap(currentKey, currentCache);
				saveKey(currentKey);
			}
			/*
			 * NOTE: do NOT merge current cache with cache for current Key
			 * as long as this is a new, yet unpersisted cache!
			 */
			selectCurrentKey(key, false);
		}
	}

	@Override
	public final CacheItem getItem(String downloadUrl) {
		// After onDestroy these getters return empty defaults instead of reaching a map.
		if (currentCache != null) {
			return currentCache.getItem(downloadUrl);
		}
		return CacheItem.empty();
	}

	@Override
	public final boolean hasItem(String downloadUrl) {
		if (currentCache != null) {
			return currentCache.hasItem(downloadUrl);
		}
		return false;
	}

	@Override
	public final boolean isCached(String downloadUrl) {
		if (currentCache != null) {
			return currentCache.isCached(downloadUrl);
		}
		return false;
	}

	@Override
	public final String getFilePath(String downloadUrl) {
		if (currentCache != null) {
			return currentCache.getFilePath(downloadUrl);
		}
		return "";
	}

	@Override
	public final String getTempPath(String downloadUrl) {
		if (currentCache != null) {
			return currentCache.getTempPath(downloadUrl);
		}
		return "";
	}

	@Override
	public final void cancelDownload(String downloadUrl) {
		// Only QUEUED or DOWNLOADING items are cancelled; the outcome returns as a downloader
		// CANCELLED broadcast, which updates the item and lowers the foreground count.
		if (currentCache != null && downloadUrl != null
				&& downloadUrl.length() > 0) {
			CacheState cacheState = currentCache.getItemState(downloadUrl);
			if (cacheState == CacheState.QUEUED
					|| cacheState == CacheState.DOWNLOADING) {
				Intent intent = new Intent("com.ixlerel.dev291430.app682247.FileDownloader.action.CANCEL", null,
						getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
				intent.putExtra("com.ixlerel.dev291430.app682247.extra.TIMESTAMP",
						System.currentTimeMillis());
				intent.putExtra(
						"com.ixlerel.dev291430.app682247.extra.AUDIO_CACHE_FILENAME",
						currentKey);
				startService(intent);
			}
		}
	}

	@Override
	public final boolean queueDownload(String downloadUrl) {
		// A plain queued download: no overwrite, no autoplay.
		return download(downloadUrl, false, false, null);
	}

	public final boolean download(String downloadUrl,
					 boolean overwrite,
					 boolean isAutoplay,
					 PendingIntent autoplayIntent) {
		// The count below rises on every call that gets past the pending check. A cache hit, or a
		// download that is not started, lowers it again at once. Each finished, cancelled or
		// failed download of the current key, or of a
		// tracked URL, lowers it by one. For example, two downloads give 2, the first DOWNLOADED
		// leaves 1 and the service stays in the foreground, and the second reaches 0, which saves
		// and removes the notification.
		if (isPendingDownload(downloadUrl)) {
			// An already pending URL returns true without raising the foreground count, so each
			// URL is counted once.
			return true;
		} else {
			startForegroundNotification(getNotificationBuilder()
					.setContentText("")
					.build());

			if (currentCache != null && downloadUrl != null
					&& downloadUrl.length() > 0) {
				// The shortcut needs both a cached entry and an existing file; a missing file
				// falls through to a new download.
				if (!overwrite && currentCache.isCached(downloadUrl)) {
					// already cached: report it if the file is still there
					String cachedPath = currentCache.getFilePath(downloadUrl);
					File cachedFile = new File(cachedPath);
					if (cachedFile.exists()) {
						currentCache.setItemState(downloadUrl,
								CacheItem.CacheState.READY);
						// The item is set to READY here and the return is early, and the
						// foreground count raised above is lowered again.
						broadcastAlreadyInCache(downloadUrl, cachedPath);
						releaseForegroundNotification();
						return true;
					}
				}
				// When the cache is unavailable, the code falls to the release at the end and
				// returns false.
				if (CacheSettings.isCacheAvailable()) {
					currentCache.setItemState(downloadUrl,
							CacheItem.CacheState.QUEUED);
					File cacheDir = new File(currentCache.getDirectory());
					cacheDir.mkdirs();
					// The temp path is stored on the item, while the downloader is sent the final
					// file path as TO_PATH.
					String tempPath = currentCache
							.createTempPath(downloadUrl);
					currentCache.setTempPath(downloadUrl, tempPath);
					Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", downloadUrl);
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.TO_PATH",
							currentCache.getFilePath(downloadUrl));
					intent.putExtra(
							"com.ixlerel.dev291430.app682247.extra.ACCEPT_HEADER",
							"audio/*");
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", isAutoplay);
					intent.putExtra(
							"com.ixlerel.dev291430.app682247.extra.AUDIO_CACHE_FILENAME",
							currentKey);
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.TIMESTAMP",
							System.currentTimeMillis());
					if (autoplayIntent != null) {
						intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", autoplayIntent);
					}
					// The downloader always gets OVERWRITE false; the overwrite argument only
					// decides whether the cache-hit shortcut is skipped.
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.OVERWRITE", false);
					// Together with the audio Accept header, HTML responses are listed as
					// unacceptable.
					ArrayList<String> list = new ArrayList<>();
					list.add("text/html");
					intent.putStringArrayListExtra(
							"com.ixlerel.dev291430.app682247.extra.UNACCEPTABLE_MIME_TYPES",
							list);
					startService(intent);
					// Added after the downloader starts; its DOWNLOADED, CANCELLED or ERROR
					// removes it again.
					addPendingDownload(downloadUrl);
					return true;
				}
			}
		}
		// Reached for a null or empty URL, a missing map or an unavailable cache, undoing the
		// count raised above.
		releaseForegroundNotification();
		return false;
	}

	@Override
	public final boolean deleteItem(final String key) {
		// Returns false unless the key is a cached item and the cache is available.
		if (currentCache == null || key == null || key.length() == 0
				|| !CacheSettings.isCacheAvailable() || !currentCache.isCached(key)) {
			return false;
		}

		final String path = currentCache.getFilePath(key);

		// An empty path returns true without changing the item.
		if (path == null || path.length() == 0) {
			return true;
		}

		File file = new File(path);
		if (file.exists()) {
			new AsyncFileChecker(new AsyncFileChecker.FileCheckCallback() {
				@Override
				public void onFileChecked(boolean deleted) {
					// Only a confirmed delete clears the flag, resets the item to READY and
					// broadcasts DELETED; a failure leaves the item as it was.
					if (deleted) {
						currentCache.setItemFlag(key, false);
						currentCache.setItemState(key, CacheState.READY);
						broadcastDeleted(key, path);
					} else {
						broadcastErrorFor(key, getString(R.string.unable_to_delete_file, path));
					}
				}
			}).execute(path);
		} else {
			// A file already gone is reset at once, with no broadcast.
			currentCache.setItemFlag(key, false);
			currentCache.setItemState(key, CacheState.READY);
		}

		return true;
	}

	@Override
	public final String getCacheDirectory() {
		if (currentCache != null) {
			return currentCache.getDirectory();
		}
		return "";
	}

	//endregion

	@Override
	public final void loadAndMergeCache(String key) {
		// A null key throws here; an empty key does nothing.
		if (key.length() > 0) {
			boolean isProtected = false;

			if (key.length() > 0) {
				SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
				if (prefs != null) {
					isProtected = prefs.getBoolean("notfound_" + key, false);
				}
			}

			// Skipped for keys marked not found and for the current key. loadingKey is not set, so
			// a merge never blocks a normal load.
			if (!isProtected && !key.equals(currentKey)) {
				Intent extIntent = new Intent(this, AudioCacheLoader.class);
				extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FILENAME", key);
				extIntent.putExtra("com.ixlerel.dev291430.app682247.extra.MERGE_AND_DELETE", true);
				startService(extIntent);
			}
		}
	}
}
