/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts carrying a filename, playlist id or status.
 * Each step records a PlaylistStatus both in a volatile field and in private shared preferences,
 * so the static helpers can read progress from any ContextWrapper. A successful load or expand
 * stores the playlist in the static currentPlaylist, which expand and save then read, so both need
 * a prior load or setCurrentPlaylist. Cancel requests act at once in onStartCommand, and
 * onHandleIntent checks the flags they raise after the work returns.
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

public class Audioplayer_1607124175_a414f844b3_PlaylistManager extends IntentService
{
   private static final String ACTION_PREFIX = "com.ixlerel.dev291430.app682247.Audioplayer_1607124175_a414f844b3.PlaylistManager.";
   private static final String PREFS_NAME = "com.ixlerel.dev291430.app682247.Audioplayer_1607124175_a414f844b3.PlaylistManager";

   private static final String STATUS = "STATUS";
   private static final String EXTRA_PREFIX = "com.ixlerel.dev291430.app682247.PlaylistManager.";
   public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

   public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
   public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
   public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
   public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

   public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
   public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
   public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";

   public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
   public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
   public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

   public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
   /**
    * Read by ACTION_LOAD; a value of 0 or less turns off the staleness check in loadPlaylist.
    */
   public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

   public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
   public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

   public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
   public static final String BROADCAST_PLAYLIST_NOT_LOADED =  BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
   public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
   public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

   /**
    * Written on the main thread by onStartCommand and read on the worker thread by onHandleIntent,
    * hence volatile; once set it stays set for the life of this service instance.
    */
   private volatile boolean cancelled;
   /**
    * Mirrors the last status written to preferences; broadcastError and the NOT_LOADED broadcast
    * send its name, and onDestroy reads it to decide whether to cancel the loader.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   /**
    * Static, so it outlives a single service instance and is shared with getCurrentPlaylist and
    * setCurrentPlaylist.
    */
   private static Playlist currentPlaylist = null;

   /**
    * Replaced by each load or save; volatile so onStartCommand and onDestroy on the main thread
    * see the one the worker is using and can mark it cancelled.
    */
   private volatile Playlist.PlaylistLoader loader;
   private volatile Playlist.PlaylistExpander expander;

   private LocalBroadcastManager broadcaster;

   /**
    * Reads the committed status and falls back to UNKNOWN when none was stored; valueOf throws if
    * the stored string is not a PlaylistStatus name, and setStatus only ever writes such names.
    */
   static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;
      SharedPreferences pref = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (pref != null && pref.contains(STATUS)) status = PlaylistStatus.valueOf(pref.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
      return status;
   }

   public Audioplayer_1607124175_a414f844b3_PlaylistManager()
   {
      // The name passed here names the IntentService worker thread.
      super(Audioplayer_1607124175_a414f844b3_PlaylistManager.class.getSimpleName());
   }

   /**
    * Builds a load request with a max age of 0, so loadPlaylist skips the staleness check; without
    * that extra onHandleIntent would use its default of 86400000.
    */
   static Intent createLoadIntent(Context context, String filename)
   {
      Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607124175_a414f844b3_PlaylistManager.class);
      intent.putExtra(EXTRA_FILENAME, filename);
      intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
      return intent;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();

      // Obtained before any intent is handled, so every broadcast path below has it.
      broadcaster = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy()
   {
      // While saving, the loader holds the playlist being saved and is left alone; otherwise a
      // pending or running load is marked cancelled.
      if(status != PlaylistStatus.SAVING)
      {
         if (loader != null && (loader.isPending() || loader.isRunning()))
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      // An unfinished expansion is cancelled whatever the status.
      if(expander != null && (expander.isPending() || expander.isRunning()))
         expander.cancel();

      super.onDestroy();
   }

   @Override
   protected void onHandleIntent(Intent intent)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action))
         {
            // Committed before any checks, so isLoadingOrExpanding reports true while the file is
            // read.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename skips loading and ends in ERROR_LOADING with an error
            // broadcast.
            if (filename != null && !"".equals(filename))
            {
               Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

               // Any of the three cancel signals, even one raised after loading finished, turns
               // the result into CANCELLED_LOADING and discards the playlist.
               if(!cancelled &&
                      (loader == null || ! loader.isCancelled()) && (expander == null || ! expander.isCancelled()))
               {
                  if(playlist != null)
                  {
                     if(playlist != null)
                     {
                        Intent localintent = new Intent();
                        localintent.setAction(BROADCAST_PLAYLIST_LOADED);
                        localintent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Stored only after the cancel check, so a cancelled load never replaces
                        // the current playlist.
                        currentPlaylist = playlist;

                        localintent.putExtra(EXTRA_FILENAME, filename);
                        localintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcaster.a(localintent);
                     }
                     return;
                  }
                  Intent localintent = new Intent();
                  localintent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                  localintent.addCategory(Intent.CATEGORY_DEFAULT);

                  // The status holds the reason loadPlaylist left, such as STALE, NOT_FOUND or
                  // ERROR_LOADING.
                  localintent.putExtra(EXTRA_STATUS, status.name());
                  localintent.putExtra(EXTRA_FILENAME, filename);
                  broadcaster.a(localintent);
               }
               else
               {
                  setStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(filename, null);
               }
            }
            else
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(filename, null);
            }
         }
         else if (ACTION_EXPAND.equals(action))
         {
            setStatus(PlaylistStatus.EXPANDING);

            // Copied to a local so the whole expansion works on one playlist even if
            // setCurrentPlaylist runs meanwhile.
            final Playlist currentPlaylist = Audioplayer_1607124175_a414f844b3_PlaylistManager.currentPlaylist;
            if (currentPlaylist != null)
            {
               Playlist playlist = null;
               String plid = currentPlaylist.id;

               // Each resource id defaults to 0 when its extra is absent, so all four must be
               // supplied for getStringArray to resolve them.
               int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String filename = intent.getStringExtra(EXTRA_FILENAME);
               // Only an empty string blocks saving here; a null filename still allows it, and
               // savePlaylist then ends in ERROR_SAVING.
               boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

               // A cancel that arrived before this point ends the request before any resources are
               // read.
               if (cancelled)
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, currentPlaylist.id);
                  return;
               }
               else
               {
                  if(currentPlaylist != null)
                  {
                     Resources resources = getResources();
                     if(resources != null)
                     {
                        // The expander starts from the current id and location and copies title,
                        // creator, annotation and info, then the four string arrays are added as
                        // tracks and turned into the new playlist.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.location);
                        if(expander != null)
                        {
                           String[] audioFiles = resources.getStringArray(filesResId);
                           String[] audioFileTitles = resources.getStringArray(titlesResId);
                           String[] audioFileDescriptions = resources.getStringArray(descriptionsResId);
                           String[] trackTypes = resources.getStringArray(trackTypesResId);

                           expander.title = currentPlaylist.title;
                           expander.creator = currentPlaylist.creator;
                           expander.annotation = currentPlaylist.annotation;
                           expander.info = currentPlaylist.info;
                           playlist = expander.addTracks(audioFiles, audioFileTitles, audioFileDescriptions, trackTypes).toPlaylist();
                        }
                     }
                  }
               }

               // onStartCommand may cancel the expander while addTracks runs; that result is
               // dropped and reported as CANCELLED_EXPANDING with the old id.
               if(expander != null && expander.isCancelled())
               {
                  setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, plid);
                  return;
               }
               if(playlist != null)
               {
                  setStatus(PlaylistStatus.EXPANDED);

                  // AudioService is given the expanded playlist. The static is replaced with it
                  // only afterwards.
                  AudioService.onPlaylistExpanded(playlist);
                  if(playlist != null)
                  {
                     Intent localintent = new Intent();
                     localintent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                     localintent.addCategory(Intent.CATEGORY_DEFAULT);

                     Audioplayer_1607124175_a414f844b3_PlaylistManager.currentPlaylist = playlist;

                     localintent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                     broadcaster.a(localintent);
                  }

                  // Saving runs within the same request, so the status moves on from EXPANDED
                  // through SAVING to SAVED or ERROR_SAVING.
                  if (saveAfterExpanding) savePlaylist(playlist, filename);
               } else {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, plid);
               }
            }
            else
            {
               // Nothing to expand without a current playlist; this error broadcast carries
               // neither filename nor id.
               setStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         }
         else if (ACTION_SAVE.equals(action))
         {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the static holds; a null there ends in ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
         }
         else if (ACTION_CANCEL.equals(action))
         {
            // Cancellation is handled in onStartCommand.
         }
      }
   }

   private void savePlaylist(Playlist playlist, String filename) {
      // Stays true unless loader.save returns normally, so a null playlist, a null or empty
      // filename or an IOException all end in ERROR_SAVING and an error broadcast.
      boolean error = true;
      if(playlist != null && filename != null && ! "".equals(filename))
      {
         setStatus(PlaylistStatus.SAVING);

         // The playlist is wrapped in a PlaylistLoader to use its save; kept in the field so a
         // cancel can reach it, while onDestroy skips it because the status is SAVING.
         loader = new Playlist.PlaylistLoader(playlist);
         if(loader != null)
            try
            {
               loader.save(this, filename);

               error = false;
               setStatus(PlaylistStatus.SAVED);
               // Broadcast
               broadcastPlaylistSaved(filename);

            } catch(IOException ioexception) {
               ioexception.printStackTrace();
            }
      }
      if(error)
      {
         setStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(filename, null);
      }
   }
   /**
    * The status extra comes from the field, so each caller sets the status first; filename and id
    * extras are added only when non-null.
    */
   private void broadcastError(String filename, String playlistId) {
      Intent localintent = new Intent();
      localintent.setAction(BROADCAST_ERROR);
      localintent.addCategory(Intent.CATEGORY_DEFAULT);

      localintent.putExtra(EXTRA_STATUS, status.name());
      if(filename != null)
         localintent.putExtra(EXTRA_FILENAME, filename);
      if(playlistId != null)
         localintent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      broadcaster.a(localintent);
   }

   static Playlist getCurrentPlaylist()
   {
      return currentPlaylist;
   }

   static void setCurrentPlaylist(Playlist playlist)
   {
      currentPlaylist = playlist;
   }

   /**
    * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes effect
    * while an earlier request is still working.
    */
   @Override
   public int onStartCommand(Intent intent, int flags, int startId)
   {
      if (intent != null)
      {
         final String action = intent.getAction();
         if (ACTION_CANCEL.equals(action))
         {
            cancelled = true;
            if(loader != null)
               loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if(expander != null)
               expander.cancel();

            // After stopSelf, onDestroy cancels any loader or expander still pending or running.
            stopSelf();
         }
      }
      // The cancel intent is still passed on and queued, and onHandleIntent does nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }

   private Playlist loadPlaylist(String filename, long maxAge)
   {
      loader = new Playlist.PlaylistLoader();
      Playlist playlist = null;
      if (loader != null)
      {

         try {
            // Taken before reading, so age is measured from the start of the load.
            long now = System.currentTimeMillis();
            loader.load(this,  filename);
            // If the loader was cancelled, the result is null and the status stays LOADING. If
            // it failed, the status becomes ERROR_LOADING.
            if(!loader.isCancelled() && !loader.isFailed())
            {
               long age = now - loader.timestamp;
               // Example: now 10000, timestamp 4000, maxAge 5000 gives age 6000, above 5000, so
               // STALE and a null result; a timestamp after now gives a negative age, also STALE,
               // and maxAge 0 never marks stale.
               if(maxAge > 0 && (age < 0 || age > maxAge))
               {
                  setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = loader.getPlaylist(this);
                  setStatus(PlaylistStatus.FRESH);

                  // Called before onHandleIntent checks for a cancel, so it can receive a playlist
                  // that is then reported as cancelled.
                  AudioService.onPlaylistLoaded(playlist);
               }
            }
            else if(loader.isFailed())
            {
               setStatus(PlaylistStatus.ERROR_LOADING);
            }
         } catch(FileNotFoundException filenotfoundexception) {
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
         } catch(IOException ioexception) {
            ioexception.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return playlist;

   }

   /**
    * Reads the committed status rather than the field, so it works from any component.
    */
   static boolean isLoadingOrExpanding(ContextWrapper context)
   {
      boolean isLoadingOrExpanding = false;
      PlaylistStatus status = getStatus(context);
      if(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
         isLoadingOrExpanding = true;
      return isLoadingOrExpanding;
   }

   static boolean isExpanding(ContextWrapper context) {
      boolean isExpanding = false;
      PlaylistStatus status = getStatus(context);
      if(status == PlaylistStatus.EXPANDING)
         isExpanding = true;
      return isExpanding;
   }

   static boolean isSavingOrExpanding(ContextWrapper context) {
      boolean is = false;
      PlaylistStatus status = getStatus(context);
      if(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
         is = true;
      return is;
   }

   /**
    * Updates the field and the stored copy together; commit writes synchronously, so getStatus
    * sees the new value once this returns.
    */
   private void setStatus(PlaylistStatus status) {
      this.status = status;
      putStatus(STATUS, status);
   }

   private void putStatus(String key, PlaylistStatus status) {
      SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (pref != null)
      {
         SharedPreferences.Editor editor = pref.edit();
         if (editor != null)
         {
            editor.putString(key,  status.name());
            editor.commit();
         }
      }
   }

   private void broadcastPlaylistSaved(String filename) {
      Intent localintent = new Intent();
      localintent.setAction(BROADCAST_PLAYLIST_SAVED);
      localintent.addCategory(Intent.CATEGORY_DEFAULT);

      localintent.putExtra(EXTRA_FILENAME, filename);
      broadcaster.a(localintent);
   }

   public static String getActionPrefix() {
      return ACTION_PREFIX;
   }

}
