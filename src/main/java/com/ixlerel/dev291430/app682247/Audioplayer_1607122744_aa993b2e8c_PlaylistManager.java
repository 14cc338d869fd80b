/*
 * Runs playlist jobs on a background worker. LOAD reads a playlist file, EXPAND builds a fuller
 * playlist from the current one plus string-array resources, and SAVE writes the current playlist
 * to a file. Each step records a PlaylistStatus both in a field and in shared preferences, so
 * other components can check progress through the static helpers. Results go out as local
 * broadcasts carrying a filename, playlist id or status name. The loaded or expanded playlist is
 * kept in a static field. CANCEL is caught in onStartCommand on the main thread, which flags the
 * running loader or expander while the worker is still busy.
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

public class Audioplayer_1607122744_aa993b2e8c_PlaylistManager extends IntentService
{
  /**
   * Set only by CANCEL in onStartCommand and never cleared in this class, so LOAD and EXPAND jobs
   * that this instance handles later see it too.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker thread assigns these while the main thread reads them in
   * onStartCommand and onDestroy to cancel.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Static, so it outlives one service instance; it is set by a successful LOAD or EXPAND or by
   * setCurrentPlaylist, and EXPAND and SAVE read it as their input.
   */
  private static Playlist currentPlaylist;
  /**
   * Holds the last value passed to setStatus; the error and not-loaded broadcasts read it for
   * their STATUS extra.
   */
  private volatile PlaylistStatus status = null;
  private LocalBroadcastManager broadcaster;

  /**
   * A max age of 0 makes loadPlaylist skip its age check, so a LOAD from here accepts a playlist
   * of any age; a LOAD intent without that extra gets 86400000 ms (24 hours) in onHandleIntent
   * instead.
   */
  static Intent createLoadIntent(Context context, String filename)
  {
    Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.LOAD", null, context, Audioplayer_1607122744_aa993b2e8c_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  public static String getPreferencesName()
  {
    return "com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.";
  }

  /**
   * Reads the value that setStatus persisted, giving UNKNOWN when nothing is stored yet;
   * saveStatus stores name(), which is the form valueOf expects.
   */
  static PlaylistStatus getStatus(ContextWrapper wrapper)
  {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;
    SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager", 0);
    if ((preferences != null) && (preferences.contains("STATUS")))
      result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return result;
  }

  public Audioplayer_1607122744_aa993b2e8c_PlaylistManager()
  {
    super("Audioplayer_1607122744_aa993b2e8c_PlaylistManager");
    this.status = PlaylistStatus.UNKNOWN;
  }

  /**
   * The STATUS extra carries the current status, so receivers can tell which failure or cancel
   * caused the error; filename and playlist id are added only when the caller knows them.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", this.status.name());
    if (filename != null)
      intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
    if (playlistId != null)
      intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    this.broadcaster.sendBroadcast(intent);
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.broadcast.PLAYLIST_SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
    this.broadcaster.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  /**
   * These checks read the persisted status rather than the field, so a caller only needs a
   * ContextWrapper, not the running service.
   */
  static boolean isExpanding(ContextWrapper wrapper)
  {
    return getStatus(wrapper) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.LOADING) || (current == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper wrapper)
  {
    PlaylistStatus current = getStatus(wrapper);
    return (current == PlaylistStatus.SAVING) || (current == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns a playlist only when the read succeeds, is not cancelled and passes the age check,
   * which sets FRESH; other paths return null with the status set to ERROR_LOADING, STALE or
   * NOT_FOUND, or left unchanged on cancel.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis)
  {
    Playlist playlist = null;
    this.loader = new Playlist.PlaylistLoader();
    PlaylistStatus failureStatus;
    if (this.loader != null)
    {
      try
      {
        // The time is taken before the read, so age is measured from when loading started.
        // Example: now 100,000,000 and a file timestamp of 20,000,000 give age 80,000,000, which
        // is within the 86,400,000 default and loads.
        long now = System.currentTimeMillis();
        this.loader.read(this, filename);
        // A failure sets ERROR_LOADING. A cancel returns without setting a status, and the caller
        // then sets CANCELLED_LOADING.
        if ((this.loader.isCancelled()) || (this.loader.hasFailed()))
        {
          if (this.loader.hasFailed())
            setStatus(PlaylistStatus.ERROR_LOADING);
          return playlist;
        }
        long age = now - this.loader.timestamp;
        // A positive max age rejects playlists that are too old or dated in the future
        if ((maxAgeMillis > 0L) && ((age < 0L) || (age > maxAgeMillis)))
        {
          setStatus(PlaylistStatus.STALE);
          return playlist;
        }
        playlist = this.loader.createPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService gets the playlist here, before onHandleIntent checks for cancellation.
        AudioService.onPlaylistLoaded(playlist);
        return playlist;
      }
      catch (FileNotFoundException notFound)
      {
        PlaylistStatus notFoundStatus = PlaylistStatus.NOT_FOUND;
        setStatus(notFoundStatus);
        return playlist;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
        failureStatus = PlaylistStatus.ERROR_LOADING;
      }
      setStatus(failureStatus);
    }
    return playlist;
  }

  /**
   * A null playlist or a null or empty filename skips the write and goes straight to ERROR_SAVING
   * with an error broadcast. A successful write sets SAVED and broadcasts PLAYLIST_SAVED with the
   * filename.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    {
      setStatus(PlaylistStatus.SAVING);
      this.loader = new Playlist.PlaylistLoader(playlist);
      if (this.loader == null)
        return;
      try
      {
        this.loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
    }
    // Reached on invalid input and after an IOException from the write.
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * commit writes synchronously, so the status is stored before setStatus returns and before any
   * broadcast that follows it.
   */
  private void saveStatus(String key, PlaylistStatus value)
  {
    SharedPreferences preferences = getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString(key, value.name());
        editor.commit();
      }
    }
  }

  static void setCurrentPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }

  private void setStatus(PlaylistStatus newStatus)
  {
    this.status = newStatus;
    saveStatus("STATUS", newStatus);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader is left alone while the status is SAVING, so a write in progress can finish. A
    // pending or running load and a pending or running expansion are marked cancelled.
    if ((this.status != PlaylistStatus.SAVING) && (this.loader != null) && ((this.loader.isRunning()) || (this.loader.isPending())))
      this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((this.expander != null) && ((this.expander.isRunning()) || (this.expander.isPending())))
      this.expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
    // never overlap within one instance.
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.LOAD".equals(action))
      {
        // LOADING is stored first, so isLoadingOrExpanding is true for the whole read.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
        long maxAge = intent.getLongExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((filename != null) && (!"".equals(filename)))
        {
          Playlist playlist = loadPlaylist(filename, maxAge);
          // Any of the three cancel signals overrides the load result, even when loadPlaylist
          // already set FRESH and passed the playlist to AudioService; the status is then
          // overwritten with CANCELLED_LOADING.
          if ((!this.cancelled) && ((this.loader == null) || (!this.loader.isCancelled())) && ((this.expander == null) || (!this.expander.isCancelled())))
          {
            if (playlist != null)
            {
              if (playlist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // Stored before the broadcast, so a receiver that calls getCurrentPlaylist sees
                // the new playlist.
                currentPlaylist = playlist;
                loadedIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
                loadedIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                broadcaster.sendBroadcast(loadedIntent);
              }
              return;
            }
            // A null playlist ends here. The STATUS extra says why it was not loaded: STALE,
            // NOT_FOUND or ERROR_LOADING.
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
            notLoadedIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", this.status.name());
            notLoadedIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", filename);
            broadcaster.sendBroadcast(notLoadedIntent);
            return;
          }
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
          return;
        }
        // A null or empty filename never reaches loadPlaylist.
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.EXPAND".equals(action))
      {
        // EXPAND works on the static current playlist; with none loaded it ends as ERROR_EXPANDING
        // with no id in the broadcast.
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = currentPlaylist;
        if (playlist != null)
        {
          String playlistId = playlist.id;
          int defaultResId = 0;
          // Each resource id is 0 when its extra is absent.
          int filesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", defaultResId);
          int titlesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", defaultResId);
          int descriptionsResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", defaultResId);
          int trackTypesResId = intent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", defaultResId);
          String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
          boolean save = false;
          // Saving needs the flag and a filename other than the empty string. A null filename
          // still sets save, and savePlaylist then reports ERROR_SAVING.
          if ((!"".equals(filename)) && (intent.getBooleanExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)))
            save = true;
          Playlist expanded;
          // A CANCEL that arrived before this point ends the job before any resources are read.
          if (this.cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          else if (playlist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (this.expander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                this.expander.description = playlist.description;
                this.expander.imageUrl = playlist.imageUrl;
                this.expander.author = playlist.author;
                this.expander.copyright = playlist.copyright;
                expanded = this.expander.expand(files, titles, descriptions, trackTypes).build();
              }
              else
              {
                expanded = null;
              }
            }
            else
            {
              expanded = null;
            }
          }
          else
          {
            expanded = null;
          }
          // Checked after expand returns, so a cancel during expansion discards the result even if
          // one was built.
          if ((this.expander != null) && (this.expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
            return;
          }
          if (expanded != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService gets the expanded playlist, before currentPlaylist switches to the
            // expanded one.
            AudioService.onPlaylistExpanded(expanded);
            if (expanded != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              currentPlaylist = expanded;
              expandedIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", expanded.id);
              broadcaster.sendBroadcast(expandedIntent);
            }
            // Saving runs after the PLAYLIST_EXPANDED broadcast, so the status moves on from
            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
            if (save)
            {
              savePlaylist(expanded, filename);
              return;
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          return;
        }
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.SAVE".equals(action))
      {
        // SAVE writes whatever playlist is current; with none, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = currentPlaylist;
        String filename = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, filename);
        return;
      }
      boolean isCancel = "com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.CANCEL".equals(action);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // onStartCommand runs on the main thread while the worker may be busy, so CANCEL takes effect
    // here rather than waiting in the queue behind the job it should stop.
    if ((intent != null) && ("com.ixlerel.dev291430.app682247.Audioplayer_1607122744_aa993b2e8c.PlaylistManager.action.CANCEL".equals(intent.getAction())))
    {
      this.cancelled = true;
      Playlist.PlaylistLoader currentLoader = this.loader;
      if (currentLoader != null)
        this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      Playlist.PlaylistExpander expander = this.expander;
      if (expander != null)
        this.expander.cancel();
      stopSelf();
    }
    // The CANCEL intent is still queued through super, and onHandleIntent matches it to no job.
    return super.onStartCommand(intent, flags, startId);
  }
}
