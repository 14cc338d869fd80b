/*
 * Runs playlist load, expand and save jobs one at a time on the IntentService worker thread, with
 * each intent's action choosing the branch in onHandleIntent. Each job moves a PlaylistStatus
 * through setStatus, which keeps it both in a volatile field and in shared preferences. Other
 * components can therefore poll the status through getStatus and the is* helpers, and results go
 * out over LocalBroadcastManager. The playlist in use lives in a static field, which the loaded
 * and expanded broadcasts set before sending. A cancel intent is seen in onStartCommand on the
 * main thread, ahead of queued work, and flags the running Cache or Expander.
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

public class Audioplayer_1607122325_a3cbd26212_PlaylistManager extends IntentService
{
  /**
   * Shared by all instances and static callers; assigned only in setCurrentPlaylist, which the
   * loaded and expanded broadcasts call, and read by the expand and save actions.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;
  /**
   * These four fields are volatile because onStartCommand and onDestroy read and cancel them on
   * the main thread while onHandleIntent assigns them on the worker thread.
   */
  private volatile Playlist.Expander expander;
  private volatile Playlist.Cache loader;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status;

  /**
   * INTENTSERVICE ACTIONS
  */
  private static final String ACTION_LOAD_PLAYLIST = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND_PLAYLIST = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE_PLAYLIST = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.action.CANCEL";

  /**
   * INTENTSERVICE ACTION EXTRAS
  */
  private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * INTENTSERVICE BROADCAST ACTIONS
  */
  private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager.broadcast.ERROR";

  /**
   * INTENTSERVICE BROADCAST EXTRAS
  */
  private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";

  private static final String PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607122325_a3cbd26212.PlaylistManager";
  private static final String PREFS_PREFIX = PREFS_NAME + ".";
  private static final String PREFS_KEY_STATUS = "STATUS";

  /*
  * FOR CACHED PLAYLISTS, how many hours should be allow back from the current time
  *
  * SETTING THIS TO 0 DISABLES THE TTL AND ALLOWS LOADING PLAYLISTS OF ANY CACHED AGE
  */
  private static final long PLAYLIST_TTL_HOURS = 0L;
  /**
   * With the hour setting at 0 this is 0, and loadPlaylist treats any max age of 0 or less as no
   * limit; a setting of 2 would give 2 × 60 × 60 × 1000 = 7,200,000 ms.
   */
  private static final long PLAYLIST_TTL_MILLISECS = PLAYLIST_TTL_HOURS * 60L * 60L * 1000L;


  static Intent createLoadIntent(Context context, String filename)
  {
    // An explicit component intent, so it goes to this service; every load intent built here
    // carries the class-wide TTL as its max age.
    final Intent i = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1607122325_a3cbd26212_PlaylistManager.class);
    i.putExtra(EXTRA_FILENAME, filename);
    i.putExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_TTL_MILLISECS);
    return i;
  }

  /**
   * Returns the preferences name with a trailing dot.
   */
  public static String getActionPrefix()
  {
    return PREFS_PREFIX;
  }

  /**
   * Reads the status stored by setStatus and falls back to UNKNOWN when none has been stored yet;
   * a stored string that is not a PlaylistStatus constant name makes valueOf throw
   * IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper c)
  {
    final PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences settings = c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    return ((settings != null) && settings.contains(PREFS_KEY_STATUS))?
      PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, defaultStatus.name()))
      : defaultStatus;
  }

  static boolean isExpanding(ContextWrapper c) {
    return getStatus(c) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING also reports true here, because an expand run replaces the current playlist.
   */
  static boolean isLoading(ContextWrapper c)
  {
    final PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * EXPANDING is included because an expand run can end by calling savePlaylist.
   */
  static boolean isSaving(ContextWrapper c)
  {
    final PlaylistStatus status = getStatus(c);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  public Audioplayer_1607122325_a3cbd26212_PlaylistManager()
  {
    // IntentService uses this name for its worker thread.
    super(Audioplayer_1607122325_a3cbd26212_PlaylistManager.class.getSimpleName());
    cancelled = false;
    loader = null;
    expander = null;
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Runs on the main thread when the intent arrives, before IntentService queues it, so a cancel
   * reaches a job still running in onHandleIntent; the intent is still passed to super and later
   * reaches onHandleIntent, where it does nothing.
   */
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
    {
      cancelled = true;
      if (loader != null) {
        loader.state = Playlist.Cache.State.CANCELLED;
      }
      if (expander != null) {
        expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * While the status is SAVING the loader holds the playlist being written, so it is not marked
   * cancelled; an unfinished expander is cancelled either way.
   */
  public void onDestroy()
  {
    if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
    {
      loader.state = Playlist.Cache.State.CANCELLED;
    }
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Runs on the single worker thread, one intent at a time in arrival order, so a save queued
   * after a load sees whatever current playlist that load left.
   */
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      if (ACTION_LOAD_PLAYLIST.equals(action))
      {
        /**
         * PLAYLIST LOADER THREAD
         */
        setStatus(PlaylistStatus.LOADING);

        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The 86,400,000 ms (24 hour) default applies only when the extra is absent;
        // createLoadIntent always supplies it.
        long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

        // A missing or empty filename fails at once with ERROR_LOADING, and a null filename adds
        // no filename extra to the error broadcast.
        if ((filename == null) || "".equals(filename))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

          // The cancel check comes first, so even a playlist that loaded fully is reported as
          // CANCELLED_LOADING if a cancel arrived meanwhile; when the loader itself was cancelled,
          // loadPlaylist sets no status and returns null. The expander term covers one left by an
          // earlier expand in this service instance.
          if (cancelled
              || ((loader != null) && loader.isCancelled())
              || ((expander != null) && expander.isCancelled()))
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null)
          {
            broadcastPlaylistLoaded(playlist, filename);
          }
          else
          {
           // The broadcast carries whatever status loadPlaylist left: NOT_FOUND, STALE or
           // ERROR_LOADING.
           broadcastPlaylistNotLoaded(filename);
          }
        }
      }
      else if (ACTION_EXPAND_PLAYLIST.equals(action))
      {
        /**
         * PLAYLIST EXPANDER THREAD
         */
        setStatus(PlaylistStatus.EXPANDING);
        // The playlist to expand is whatever the last load or expand made current; with none,
        // expansion fails with ERROR_EXPANDING and the broadcast carries neither filename nor id.
        final Playlist current_playlist = getCurrentPlaylist();
        final String base64 = current_playlist != null? current_playlist.id : null;

        if (current_playlist == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, base64);
        }
        else
        {
          // Each of the four ids must name a string-array resource; a missing extra reads as 0,
          // which names none.
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // An empty filename turns saving off; a null filename leaves the flag as sent, so with
          // the flag true savePlaylist rejects it and ERROR_SAVING follows the expanded broadcast.
          final boolean saveAfterExpanding = ("".equals(filename)? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
          Playlist newPlaylist = null;

          // A cancel that arrived before this job began stops it here, before any resources are
          // read.
          if (cancelled)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current_playlist.id);
            return;
          }
          else
          {
            if (current_playlist != null)
            {
              final Resources resources = getResources();
              if (resources != null)
              {
                expander = new Playlist.Expander(current_playlist.id, current_playlist.name);
                if (expander != null)
                {
                  String[] files = resources.getStringArray(filesResId);
                  String[] titles = resources.getStringArray(titlesResId);
                  String[] descriptions = resources.getStringArray(descriptionsResId);
                  String[] trackTypes = resources.getStringArray(trackTypesResId);

                  // copy the original playlist header info into the expander object
                  expander.title = current_playlist.title;
                  expander.author = current_playlist.author;
                  expander.description = current_playlist.description;
                  expander.artwork = current_playlist.artwork;

                  newPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                }
              }
            }
          }
          // Checked ahead of the result, so an expander cancelled mid-run is reported as
          // CANCELLED_EXPANDING whatever expand returned.
          if ((expander != null) && expander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, base64);
          }
          else if (newPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService receives the expanded playlist; it becomes current only in
            // broadcastPlaylistExpanded.
            AudioService.onPlaylistExpanded(newPlaylist);

            if (newPlaylist != null)
            {
              // save reference to this new expanded playlist
              broadcastPlaylistExpanded(newPlaylist);
            }

            // Saving comes after the expanded broadcast, so receivers get the EXPANDED result
            // before the status moves to SAVING, SAVED or ERROR_SAVING.
            if (saveAfterExpanding)
            {
              savePlaylist(newPlaylist, filename);
            }
          }
          else
          {
           setStatus(PlaylistStatus.ERROR_EXPANDING);
           broadcastError(null, base64);
          }
        }
      }
      else if (ACTION_SAVE_PLAYLIST.equals(action))
      {
        // Saves the static current playlist; if there is none, savePlaylist reports ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(getCurrentPlaylist(), filename);
      }
      else if (ACTION_CANCEL.equals(action))
      {

      }
    }
  }

  /**
   * Returns the cached playlist only when its age is within the limit, and records the outcome as
   * FRESH, STALE, NOT_FOUND or ERROR_LOADING; a cancelled load sets no status and returns null.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
  {
    Playlist newPlaylist = null;
    loader = new Playlist.Cache();

    if (loader != null)
    {
      try
      {
        // The time is taken before load, so the age is measured from when the request began.
        long now = System.currentTimeMillis();
        loader.load(this, filename);

        // IF THERE WASN'T A PROBLEM SAVING / LOADING THE PLAYLIST
        // GET THE PLAYLIST BACK
        if (!loader.isCancelled() && !loader.isFailed())
        {
          // Age of the cache in milliseconds; for example, now 10,000,000 with timestamp 9,000,000
          // gives 1,000,000, fresh under a 7,200,000 limit, while timestamp 10,500,000 gives
          // -500,000, stale unless the limit is 0 or less.
          final long ttl = now - loader.timestamp;

          // IS IT BETWEEN NOW, AND X MILLISECS AGO
          // ie GOOD TO GO!
          if ((maxAgeMillisecs <= 0) || ((ttl >= 0) && (ttl <= maxAgeMillisecs)))
          {
            newPlaylist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told here, before onHandleIntent makes the playlist current in
            // broadcastPlaylistLoaded.
            AudioService.onPlaylistLoaded(newPlaylist);
          }
          else
          {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (loader.isFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException ex)
      {
        // FileNotFoundException is a subclass of IOException, so its catch must stay first for
        // NOT_FOUND to be told apart from other read errors.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ex)
      {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return newPlaylist;
  }

  /**
   * Rejects a null playlist or a null or empty filename with ERROR_SAVING; otherwise loader is
   * replaced by a cache over the playlist, which onDestroy leaves alone while the status is
   * SAVING.
   */
  private void savePlaylist(Playlist playlist, String filename)
  {
    if ((playlist == null) || (filename == null) || "".equals(filename))
    {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else
    {
      // Set again here because the expand path arrives with the status at EXPANDED.
      setStatus(PlaylistStatus.SAVING);
      loader = new Playlist.Cache(playlist);

      if (loader != null)
      {
        try
        {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          broadcastSaved(filename);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Every status change goes through here, so the field used in broadcasts and the stored value
   * read by getStatus stay the same.
   */
  private void setStatus(PlaylistStatus newStatus)
  {
    status = newStatus;
    saveStatus(PREFS_KEY_STATUS, status);
  }

  private void saveStatus(String key, PlaylistStatus status)
  {
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString(key, status.name());
        // commit writes synchronously, so getStatus in another component already sees the new
        // value when the following broadcast is sent.
        editor.commit();
      }
    }
  }

  private void broadcastPlaylistExpanded(Playlist newPlaylist)
  {
    if (newPlaylist != null)
    {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // save reference to this new expanded playlist
      setCurrentPlaylist(newPlaylist);
      // The current playlist is replaced before sending, so a receiver calling getCurrentPlaylist
      // finds the playlist whose id this broadcast carries.
      broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
      broadcastManager.sendBroadcast(broadcast);
    }
  }

  private void broadcastPlaylistLoaded(Playlist playlist, String filename)
  {
    if (playlist != null)
    {
      Intent broadcast = new Intent();
      broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
      broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      // save reference to the loaded playlist
      setCurrentPlaylist(playlist);
      broadcast.putExtra(EXTRA_FILENAME, filename);
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      broadcastManager.sendBroadcast(broadcast);
    }
  }

  private void broadcastPlaylistNotLoaded(String filename)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  private void broadcastSaved(String filename) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcast);
  }

  /**
   * Used by every failure and cancel path; the status name tells them apart, and the filename and
   * id extras are added only when non-null.
   */
  private void broadcastError(String filename, String playlist_id)
  {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlist_id != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
    }
    broadcastManager.sendBroadcast(broadcast);
  }

}
