/*
 * Runs playlist loading, expanding and saving as queued jobs on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent dispatches on the intent
 * action to loadPlaylist, expandPlaylist or savePlaylist, and each records its progress with
 * setStatus. The status is kept in a field for broadcast extras and also written to shared
 * preferences, so the static isLoading, isExpanding and isSaving checks need only a
 * ContextWrapper. A CANCEL intent is acted on in onStartCommand on the main thread. The static
 * currentPlaylist carries the last loaded or expanded playlist into later expand and save jobs.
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

public class Audioplayer_1607123442_47579ab64f_PlaylistManager extends IntentService
{
   /**
    * Start of every action and broadcast name; the EXTRA_ keys use a different fixed prefix, so
    * they cannot be built from this one.
    */
   private static final String PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607123442_47579ab64f.PlaylistManager.";
   /**
    * Shared-preferences file that holds the persisted status under the key "STATUS".
    */
   private static final String PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607123442_47579ab64f.PlaylistManager";
   private static final String ACTION_LOAD = PREFIX + "action.LOAD";
   private static final String ACTION_SAVE = PREFIX + "action.SAVE";
   private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
   private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
   private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS";
   private static final String EXTRA_FILENAME = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME";
   private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.PLAYLIST_ID";
   private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   private static final String EXTRA_STATUS = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS";
   private static final String ACTION_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
   private static final String ACTION_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
   private static final String ACTION_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
   private static final String ACTION_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
   private static final String ACTION_ERROR = PREFIX + "broadcast.ERROR";
   private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
   /**
    * 24 hours in milliseconds (24 × 60 × 60 × 1000 = 86,400,000); the maximum playlist age for a
    * LOAD intent that carries no max-age extra.
    */
   private static final long CLEAR_CACHE_EVICT_THRESHOLD = 86400000;
   /**
    * Static, so it outlives each service instance: it is set on a successful load or expand, or by
    * setCurrentPlaylist, and read by later SAVE and EXPAND jobs.
    */
   private static Playlist currentPlaylist;
   private LocalBroadcastManager broadcastManager;
   /**
    * Written by a CANCEL intent on the main thread and read on the worker thread, hence volatile;
    * nothing clears it, so it stays set for the rest of this instance.
    */
   private volatile boolean cancelled;
   /**
    * Holds the loader of the current load or save, so that onStartCommand and onDestroy can cancel
    * it from another thread.
    */
   private volatile PlaylistLoader loader;
   
   private volatile PlaylistExpander expander;
   /**
    * Mirrors the last setStatus value for this instance; the broadcasters read it for their STATUS
    * extra.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   
   /**
    * The action and broadcast names are private, so this prefix is what lets other code rebuild
    * the broadcast actions it filters on.
    */
   public static String getPackagePrefix()
   {
      return PREFIX;
   }
   
   public Audioplayer_1607123442_47579ab64f_PlaylistManager()
   {
      super(Audioplayer_1607123442_47579ab64f_PlaylistManager.class.getSimpleName());
   }
   
   /**
    * Max age 0 turns off the staleness check in loadPlaylist, so a readable file is accepted
    * however old it is.
    */
   static Intent createLoadIntent(Context context, String filename)
   {
      Intent out = new Intent(ACTION_LOAD, null, context, Audioplayer_1607123442_47579ab64f_PlaylistManager.class);
      out.putExtra(EXTRA_FILENAME, filename);
      out.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return out;
   }
   
   /**
    * EXPANDING also counts as loading. Each of these checks reads the persisted status, so it
    * reflects the last value written, even after the service has stopped.
    */
   static boolean isLoading(ContextWrapper context)
   {
      final PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }
   
   static boolean isExpanding(ContextWrapper context)
   {
      final PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.EXPANDING;
   }
   
   /**
    * EXPANDING also counts as saving, since an expand job can end with a save.
    */
   static boolean isSaving(ContextWrapper context)
   {
      final PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }
   
   /**
    * Returns UNKNOWN when no status has ever been written; Enum.valueOf throws
    * IllegalArgumentException if the stored string is not a PlaylistStatus name.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper)
   {
      PlaylistStatus out = PlaylistStatus.UNKNOWN;
      SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, 0);
      if( prefs != null && prefs.contains("STATUS") )
      {
         final String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
         out = PlaylistStatus.valueOf(statusString);
      }
      return out;
   }
   
   /**
    * The field is set first and the same value is then persisted, so later broadcasts and
    * readStatus agree.
    */
   private void setStatus(PlaylistStatus status)
   {
      this.status = status;
      writeStatus("STATUS", status);
   }
   
   private void writeStatus(String key, PlaylistStatus status)
   {
      SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
      if( prefs != null )
      {
         SharedPreferences.Editor editor = prefs.edit();
         if( editor != null )
         {
            editor.putString(key, status.name());
            // commit() writes synchronously, so the status is stored before the job moves to its
            // next step.
            editor.commit();
         }
      }
   }
   
   /************************************************************************
    Creation/Destruction
   ************************************************************/
   @Override
   public void onCreate()
   {
      super.onCreate();
      // Every broadcaster uses this manager, so broadcasts reach only receivers in this app's
      // process.
      broadcastManager = LocalBroadcastManager.getInstance(this);
   }
   
   @Override
   public void onDestroy()
   {
      // A save reuses the loader field to write the file, so the loader is left alone while SAVING
      // and the write can finish; an expander is cancelled in any state.
      final boolean allowStopLoading = status != PlaylistStatus.SAVING;
      if( allowStopLoading && loader != null && (loader.isPending() || loader.isRunning()) )
      {
         loader.state = PlaylistLoader.LoaderState.CANCELLED;
      }
      if( expander != null && (expander.isPending() || expander.isRunning()) )
      {
         expander.cancel();
      }
      super.onDestroy();
   }

  /************************************************************************
   Handle intents
  ************************************************************/
   
   @Override
   protected void onHandleIntent(Intent intent)
   {
      // Runs on the worker thread, one intent at a time in arrival order, so a SAVE or EXPAND
      // queued after a LOAD sees the playlist that the load stored in currentPlaylist.
      if( intent != null )
      {
         final String action = intent.getAction();
         if( ACTION_LOAD.equals(action) )
         {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A missing extra falls back to the 24-hour threshold, while createLoadIntent always
            // puts 0.
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, CLEAR_CACHE_EVICT_THRESHOLD);
            // Fails with ERROR_LOADING on a null or empty name, before any loader is created.
            if( filename == null || "".equals(filename) )
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
               return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMillis);
            // Checked after the load, so a cancel that arrives during the read discards the result
            // instead of broadcasting it.
            if( cancelled || loaderCancelling() || expanderCancelling() )
            {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename, null);
               return;
            }
            if( playlist != null )
            {
               broadcastLoadSucceeded(filename, playlist);
            }
            else
            {
               // The status here is whatever loadPlaylist set (STALE, NOT_FOUND or ERROR_LOADING),
               // and broadcastLoadFailed forwards it in EXTRA_STATUS.
               broadcastLoadFailed(filename);
            }
         }
         else if( ACTION_SAVE.equals(action) )
         {
            setStatus(PlaylistStatus.SAVING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Saves the static current playlist; savePlaylist reports ERROR_SAVING if none has
            // been loaded or the name is missing.
            savePlaylist(currentPlaylist, filename);
         }
         else if( ACTION_EXPAND.equals(action) )
         {
            setStatus(PlaylistStatus.EXPANDING);
            // Expanding needs a playlist from an earlier load, expand or setCurrentPlaylist call.
            Playlist playlist = currentPlaylist;
            if( playlist == null )
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
               return;
            }
            // Kept before expanding, so error broadcasts can name the source playlist.
            String basePlaylistId = playlist.id;
            // The four resource ids name parallel string arrays of files, titles, descriptions and
            // track types; an absent extra becomes 0.
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Only an empty name rules out saving here; a null name with the flag set still
            // reaches savePlaylist, which then reports ERROR_SAVING.
            boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist expanded;
            // A cancel that came before this job started skips expanding entirely.
            if( cancelled )
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, playlist.id);
               expanded = null;
               return;
            }
            else
            {
               expanded = expandPlaylist(playlist, filesResId, titlesResId, descResId, typesResId);
            }
            // An expander cancelled mid-build, from onStartCommand or onDestroy, discards the
            // result.
            if( expanderCancelling() )
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, basePlaylistId);
               return;
            }
            if( expanded != null )
            {
               setStatus(PlaylistStatus.EXPANDED);
               // AudioService is passed the expanded playlist.
               AudioService.onPlaylistExpanded(expanded);
               // This also makes the expanded playlist the current one, so a later SAVE job writes
               // it.
               broadcastExpandSucceeded(expanded);
               if( saveAfter )
               {
                  // The status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                  savePlaylist(expanded, filename);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, basePlaylistId);
            }
         }
         else if( ACTION_CANCEL.equals(action) )
         {
            // Cancelling is handled in onStartCommand
         }
      }
   }
   
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if( intent != null )
      {
         final String action = intent.getAction();
         // Handled here on the main thread because onHandleIntent would reach a CANCEL only after
         // the running job finished. The intent still goes to super, so it is queued and later
         // ignored in onHandleIntent.
         if( ACTION_CANCEL.equals(action) )
         {
            // Flag cancellation and stop any running loader or expander
            cancelled = true;
            if( loader != null )
            {
               loader.state = PlaylistLoader.LoaderState.CANCELLED;
            }
            if( expander != null )
            {
               expander.cancel();
            }
            // Asks the service to stop, which leads to onDestroy.
            stopSelf();
         }
      }
      return super.onStartCommand(intent, flags, startId);
   }
   
   /**
    * Returns the playlist read, or null with the status set to STALE, NOT_FOUND or ERROR_LOADING.
    * Example: with maxAgeMillis 86,400,000 and a file timestamp two days old, diff is 172,800,000,
    * which exceeds the limit, so the status becomes STALE and nothing is read.
    */
   private Playlist loadPlaylist(String filename, long maxAgeMillis)
   {
      Playlist out = null;
      loader = new PlaylistLoader();
      if( loader != null )
      {
         try
         {
            // Taken before opening, so the age is measured from when the load began.
            long currentTimeMillis = System.currentTimeMillis();
            /* Open and read playlist */
            loader.open(this, filename);
            // A cancelled or failed open returns null and sets the status to ERROR_LOADING.
            if( !(loader.isCancelled() || loader.hasFailed()) )
            {
               final long diff = currentTimeMillis - loader.timestamp;
               // A negative diff means a timestamp in the future, which is also treated as stale;
               // a maxAgeMillis of 0 or less skips the check.
               if( maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis) )
               {
                  setStatus(PlaylistStatus.STALE);
                  return null;
               }
               out = loader.read(this);
               setStatus(PlaylistStatus.FRESH);
               AudioService.onPlaylistLoaded(out);
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         }
         catch( FileNotFoundException e )
         {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // report NOT_FOUND instead of ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
            out = null;
         }
         catch( IOException e )
         {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            out = null;
         }
      }
      return out;
   }
   
   /**
    * Builds a new playlist with the source's id and title, its cover maps, metadata and extras,
    * and tracks taken from four string-array resources; returns null when there is no source
    * playlist or no Resources.
    */
   private Playlist expandPlaylist(Playlist playlist, int filesResId, int titlesResId, int descResId, int typesResId)
   {
      Playlist out = null;
      if( playlist == null )
      {
         return out;
      }
      Resources resources = getResources();
      if( resources == null )
      {
         return out;
      }
      // Stored in the field before building, so a cancel from the main thread can reach it while
      // setTracks and build run.
      expander = new PlaylistExpander(playlist.id, playlist.title);
      if( expander != null )
      {
         final String[] files = resources.getStringArray(filesResId);
         final String[] titles = resources.getStringArray(titlesResId);
         final String[] descriptions = resources.getStringArray(descResId);
         final String[] trackTypes = resources.getStringArray(typesResId);
         // These are reference assignments, so the expander shares the source's maps, metadata and
         // extras.
         expander.artistCoverPathMap = playlist.artistCoverPathMap;
         expander.metadata = playlist.metadata;
         expander.extras = playlist.extras;
         expander.artistCoverMap = playlist.artistCoverMap;
         out = expander.setTracks(files, titles, descriptions, trackTypes).build();
      }
      return out;
   }
   
   /**
    * True only when a loader exists and reports itself cancelled, for example after onStartCommand
    * set its state to CANCELLED.
    */
   private boolean loaderCancelling()
   {
      return loader != null && loader.isCancelled();
   }
   
   private boolean expanderCancelling()
   {
      return expander != null && expander.isCancelled();
   }
   
   /**
    * Replaces the loader field with one that wraps the playlist, so a CANCEL during the write
    * reaches this writer; the status ends as SAVED or ERROR_SAVING.
    */
   private void savePlaylist(Playlist playlist, String filename)
   {
      if( playlist == null || filename == null || "".equals(filename) )
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
         return;
      }
      // Set again because the expand path arrives here with status EXPANDED.
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistLoader(playlist);
      if( loader == null )
      {
         return;
      }
      try
      {
         loader.write(this, filename);
         setStatus(PlaylistStatus.SAVED);
         broadcastPlaylistSaved(filename);
      }
      catch( IOException e )
      {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
   
  /************************************************************************
   Broadcasters
  ************************************************************/
   
   private void broadcastLoadSucceeded(String filename, Playlist playlist)
   {
      if( playlist != null )
      {
         Intent intent = new Intent();
         intent.setAction(ACTION_PLAYLIST_LOADED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         // Set before sending, so a receiver that calls getCurrentPlaylist sees the new playlist.
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_FILENAME, filename);
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(intent);
      }
   }
   
   private void broadcastLoadFailed(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // Carries the status name, so receivers can tell STALE from NOT_FOUND or ERROR_LOADING.
      intent.putExtra(EXTRA_STATUS, status.name());
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }
   
   private void broadcastExpandSucceeded(Playlist playlist)
   {
      if( playlist != null )
      {
         Intent intent = new Intent();
         intent.setAction(ACTION_PLAYLIST_EXPANDED);
         intent.addCategory(Intent.CATEGORY_DEFAULT);
         currentPlaylist = playlist;
         intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
         broadcastManager.sendBroadcast(intent);
      }
   }
   
   private void broadcastPlaylistSaved(String filename)
   {
      Intent intent = new Intent();
      intent.setAction(ACTION_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      broadcastManager.sendBroadcast(intent);
   }
   
   private void broadcastError(String filename, String playlistId)
   {
      Intent intent = new Intent();
      intent.setAction(ACTION_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // The status name tells receivers which job failed and how, for example CANCELLED_LOADING or
      // ERROR_SAVING; filename and playlist id are added only when known.
      intent.putExtra(EXTRA_STATUS, status.name());
      if( filename != null )
      {
         intent.putExtra(EXTRA_FILENAME, filename);
      }
      if( playlistId != null )
      {
         intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      broadcastManager.sendBroadcast(intent);
   }
   
   /*default*/ static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }
   
   /*default*/ static void setCurrentPlaylist(Playlist currentlyPlaying)
   {
      // Lets other classes in the package replace the playlist that later SAVE and EXPAND jobs
      // use.
      currentPlaylist = currentlyPlaying;
   }
}
