/*
 * Runs playlist load, expand and save jobs as an IntentService, handling each LOAD, EXPAND or SAVE
 * intent in turn on the worker thread in onHandleIntent. A CANCEL intent is caught earlier, in
 * onStartCommand, so it can stop a job already running. Each step records a PlaylistStatus through
 * setStatus, which keeps it in a volatile field and in shared preferences, so the static
 * getStatus, isLoading, isExpanding and isSaving helpers can read it without a service instance.
 * Results go out as intents whose action is the prefix plus PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR. EXPAND and SAVE work on the static currentPlaylist,
 * so a load or setCurrentPlaylist must come first.
 */
package com.ixlerel.dev291430.app682247;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607125051_00c153aab7_PlaylistManager extends IntentService
{
  /**
   * Written on the worker thread by setStatus and read on the main thread by onDestroy, hence
   * volatile; broadcastError and the not-loaded intent copy its name into the STATUS extra.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  /**
   * Loader for the job in progress, replaced on every load and save; onStartCommand and onDestroy
   * may set its state to CANCELLED from the main thread while the worker still uses it.
   */
  private volatile Playlist.PlaylistLoader playlistFile;
  
  /**
   * Built anew for each EXPAND and cancelled from the main thread by onStartCommand or onDestroy.
   */
  private volatile Playlist.PlaylistExpander expander;
  
  /**
   * Set by a CANCEL intent and never cleared in this class, so every later LOAD and EXPAND handled
   * by the same instance ends as cancelled.
   */
  private volatile boolean cancelled;
  
  /**
   * Null until onCreate runs; every result intent is passed to it.
   */
  private LocalBroadcastManager broadcastManager;
  
  /**
   * Static, so it is shared by all instances and outlives a single service run; LOAD and EXPAND
   * replace it, while EXPAND and SAVE read it.
   */
  private static Playlist currentPlaylist;
  
  public Audioplayer_1607125051_00c153aab7_PlaylistManager() { super("Audioplayer_1607125051_00c153aab7_PlaylistManager"); }
  
  static Intent createLoadIntent(android.content.Context paramContext, String paramString)
  {
    // The max age of 0 turns off the staleness test in loadPlaylist, which applies only to
    // positive ages; intents without this extra get 86,400,000 ms (24 hours) in onHandleIntent.
    Intent localIntent = new Intent(getActionPrefix() + "action.LOAD", null, paramContext, Audioplayer_1607125051_00c153aab7_PlaylistManager.class);
    localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", paramString);
    localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return localIntent;
  }
  
  /**
   * Returns null when the loader is cancelled, and the status stays as the caller set it, or has
   * failed, with ERROR_LOADING. Also returns null when the file is stale, not found or unreadable,
   * with a matching status.
   */
  private Playlist loadPlaylist(String paramString, long paramLong)
  {
    Playlist localPlaylist = null;
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile != null)
      try
      {
        // The clock is read before the open call, so the age compares the job's start time with
        // the time saved in the file.
        long l1 = System.currentTimeMillis();
        playlistFile.open(this, paramString);
        if (playlistFile.hasFailed())
          setStatus(PlaylistStatus.ERROR_LOADING);
        if ((playlistFile.isCancelled()) || (playlistFile.hasFailed()))
          return localPlaylist;
        // With a max age of 86,400,000 ms, a file saved 10 hours earlier gives 36,000,000 and is
        // read; one saved 30 hours earlier, or stamped in the future (a negative age), is STALE.
        long l2 = l1 - playlistFile.savedTime;
        if ((paramLong > 0) && ((l2 < 0) || (l2 > paramLong)))
        {
          setStatus(PlaylistStatus.STALE);
          return localPlaylist;
        }
        // FRESH is set and AudioService is told only after read returns, so a read that throws
        // leaves the file-not-found or loading-error status instead.
        localPlaylist = playlistFile.read(this);
        setStatus(PlaylistStatus.FRESH);
        AudioService.playlistLoaded(localPlaylist);
        return localPlaylist;
      }
      catch (FileNotFoundException localFileNotFoundException)
      {
        setStatus(PlaylistStatus.NOT_FOUND);
        return localPlaylist;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    return localPlaylist;
  }
  
  /**
   * Returns UNKNOWN when the STATUS key is missing; a stored value must be the name of a
   * PlaylistStatus constant, because valueOf rejects any other string.
   */
  static PlaylistStatus getStatus(android.content.ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = PlaylistStatus.UNKNOWN;
    android.content.SharedPreferences localSharedPreferences = paramContextWrapper.getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager", 0);
    if ((localSharedPreferences != null) && (localSharedPreferences.contains("STATUS")))
      localPlaylistStatus = PlaylistStatus.valueOf(localSharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    return localPlaylistStatus;
  }
  
  public static String getActionPrefix() { return "com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager."; }
  
  static void setCurrentPlaylist(Playlist paramPlaylist) { currentPlaylist = paramPlaylist; }
  
  /**
   * A null playlist or a null or empty filename skips the save and goes straight to ERROR_SAVING
   * with an error broadcast. An IOException falls through to the same ending, and only a
   * successful save returns early with SAVED.
   */
  private void savePlaylist(Playlist paramPlaylist, String paramString)
  {
    if ((paramPlaylist != null) && (paramString != null) && (!"".equals(paramString)))
    {
      setStatus(PlaylistStatus.SAVING);
      playlistFile = new Playlist.PlaylistLoader(paramPlaylist);
      if (playlistFile == null)
        return;
      try
      {
        playlistFile.save(this, paramString);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(paramString);
        return;
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(paramString, null);
  }
  
  /**
   * The field is set before anything else reads it, so a broadcastError call made right after this
   * sends the new status.
   */
  private void setStatus(PlaylistStatus paramPlaylistStatus)
  {
    status = paramPlaylistStatus;
    storeStatus("STATUS", paramPlaylistStatus);
  }
  
  private void broadcastSaved(String paramString)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    localIntent.addCategory("android.intent.category.DEFAULT");
    localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", paramString);
    broadcastManager.a(localIntent);
  }
  
  private void storeStatus(String paramString, PlaylistStatus paramPlaylistStatus)
  {
    // commit writes synchronously, so a static getStatus call made after setStatus returns already
    // sees the new value.
    android.content.SharedPreferences localSharedPreferences = getSharedPreferences("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager", 0);
    if (localSharedPreferences != null)
    {
      android.content.SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString(paramString, paramPlaylistStatus.name());
        localEditor.commit();
      }
    }
  }
  
  private void broadcastError(String paramString1, String paramString2)
  {
    Intent localIntent = new Intent();
    localIntent.setAction(getActionPrefix() + "broadcast.ERROR");
    localIntent.addCategory("android.intent.category.DEFAULT");
    // The status comes from the field, which is why every caller sets the status before calling
    // this; the filename and playlist id extras are added only when non-null.
    localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", status.name());
    if (paramString1 != null)
      localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", paramString1);
    if (paramString2 != null)
      localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", paramString2);
    broadcastManager.a(localIntent);
  }
  
  static Playlist getCurrentPlaylist() { return currentPlaylist; }
  
  static boolean isExpanding(android.content.ContextWrapper paramContextWrapper) { return getStatus(paramContextWrapper) == PlaylistStatus.EXPANDING; }
  
  static boolean isLoading(android.content.ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    // EXPANDING counts as loading as well.
    return ((localPlaylistStatus == PlaylistStatus.LOADING) || (localPlaylistStatus == PlaylistStatus.EXPANDING));
  }
  
  static boolean isSaving(android.content.ContextWrapper paramContextWrapper)
  {
    PlaylistStatus localPlaylistStatus = getStatus(paramContextWrapper);
    return ((localPlaylistStatus == PlaylistStatus.SAVING) || (localPlaylistStatus == PlaylistStatus.EXPANDING));
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy()
  {
    // A load still running or waiting is cancelled, but not while the status is SAVING, so a save
    // in progress is left alone; a busy expander is always cancelled.
    if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && ((playlistFile.isRunning()) || (playlistFile.isWaiting())))
      playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if ((expander != null) && ((expander.isRunning()) || (expander.isWaiting())))
      expander.cancel();
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent paramIntent)
  {
    if (paramIntent != null)
    {
      String str1 = paramIntent.getAction();
      if ((getActionPrefix() + "action.LOAD").equals(str1))
      {
        // LOADING is stored before the extras are checked, so even an empty filename moves the
        // status from LOADING to ERROR_LOADING.
        setStatus(PlaylistStatus.LOADING);
        String str2 = paramIntent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
        long l = paramIntent.getLongExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if ((str2 == null) || ("".equals(str2)))
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(str2, null);
          return;
        }
        Playlist localPlaylist1 = loadPlaylist(str2, l);
        // Checked after loadPlaylist returns, so a cancel that arrives during the read discards a
        // playlist that was read successfully.
        if ((cancelled) || (((playlistFile != null) && (playlistFile.isCancelled())) || ((expander != null) && (expander.isCancelled()))))
        {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(str2, null);
          return;
        }
        if (localPlaylist1 != null)
        {
          if (localPlaylist1 != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            // currentPlaylist is updated before the loaded intent is handed to broadcastManager.
            currentPlaylist = localPlaylist1;
            localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", str2);
            localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
            broadcastManager.a(localIntent);
          }
          return;
        }
        // Here loadPlaylist returned null without any cancellation, so the STATUS extra carries
        // the STALE, NOT_FOUND or ERROR_LOADING value that it set.
        Intent localIntent = new Intent();
        localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
        localIntent.addCategory("android.intent.category.DEFAULT");
        localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS", status.name());
        localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", str2);
        broadcastManager.a(localIntent);
        return;
      }
      if ((getActionPrefix() + "action.EXPAND").equals(str1))
      {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist localPlaylist2 = currentPlaylist;
        if (localPlaylist2 == null)
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
          return;
        }
        String str2 = localPlaylist2.id;
        Playlist localPlaylist1 = null;
        // The four resource ids default to 0 and must name string arrays; addTracks receives them
        // in the order files, titles, descriptions, track types.
        int i = paramIntent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", 0);
        int j = paramIntent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", 0);
        int k = paramIntent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        int m = paramIntent.getIntExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        String str3 = paramIntent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME");
        boolean bool1 = false;
        // The save flag is read only when the filename is not empty; a null filename still passes
        // this test, because "".equals(null) is false, and then savePlaylist ends in ERROR_SAVING.
        if (!"".equals(str3))
          bool1 = paramIntent.getBooleanExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        if (cancelled)
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, localPlaylist2.id);
          return;
        }
        else if (localPlaylist2 != null)
        {
          Resources localResources = getResources();
          if (localResources != null)
          {
            // The expander takes the id and name of the current playlist, then copies its title,
            // author, description and image URL before the tracks are added.
            expander = new Playlist.PlaylistExpander(localPlaylist2.id, localPlaylist2.name);
            if (expander != null)
            {
              String[] arrayOfString1 = localResources.getStringArray(i);
              String[] arrayOfString2 = localResources.getStringArray(j);
              String[] arrayOfString3 = localResources.getStringArray(k);
              String[] arrayOfString4 = localResources.getStringArray(m);
              expander.title = localPlaylist2.title;
              expander.author = localPlaylist2.author;
              expander.description = localPlaylist2.description;
              expander.imageUrl = localPlaylist2.imageUrl;
              localPlaylist1 = expander.addTracks(arrayOfString1, arrayOfString2, arrayOfString3, arrayOfString4).build();
            }
          }
        }
        // Catches a cancel from the main thread that arrived while the tracks were being added or
        // built.
        if ((expander != null) && (expander.isCancelled()))
        {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, str2);
          return;
        }
        if (localPlaylist1 != null)
        {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService is given the expanded playlist. currentPlaylist becomes the expanded one
          // just below.
          AudioService.playlistExpanded(localPlaylist1);
          if (localPlaylist1 != null)
          {
            Intent localIntent = new Intent();
            localIntent.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
            localIntent.addCategory("android.intent.category.DEFAULT");
            currentPlaylist = localPlaylist1;
            localIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID", localPlaylist1.id);
            broadcastManager.a(localIntent);
          }
          // Saving runs after the expanded broadcast, so a SAVED or ERROR_SAVING status replaces
          // EXPANDED.
          if (bool1)
          {
            savePlaylist(localPlaylist1, str3);
            return;
          }
          return;
        }
        // Reached when the build returned null or getResources gave null.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, str2);
        return;
      }
      if ((getActionPrefix() + "action.SAVE").equals(str1))
      {
        setStatus(PlaylistStatus.SAVING);
        // When no playlist has been loaded or set, savePlaylist gets null and reports
        // ERROR_SAVING.
        savePlaylist(currentPlaylist, paramIntent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME"));
        return;
      }
      // Cancellation is handled in onStartCommand
      if (!(getActionPrefix() + "action.CANCEL").equals(str1));
    }
  }
  
  /**
   * Runs on the main thread before the intent is queued, so CANCEL reaches a job already running
   * on the worker. stopSelf leads to onDestroy, and super still queues the CANCEL intent, which
   * onHandleIntent then ignores.
   */
  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    if (paramIntent != null)
    {
      String str = paramIntent.getAction();
      if ((getActionPrefix() + "action.CANCEL").equals(str))
      {
        cancelled = true;
        if (playlistFile != null)
          playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    return super.onStartCommand(paramIntent, paramInt1, paramInt2);
  }
}
