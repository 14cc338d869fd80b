/*
 * Shows a track list built from resource arrays and drives a bound AudioService through transport
 * buttons, a seek bar, shuffle and repeat toggles, and a context menu on each row. The playlist
 * comes straight from the arrays, or, when they describe an expandable list, through a
 * PlaylistManager service. That service loads, expands and saves a JSON file and answers with
 * local broadcasts. The shared state is the fields playlist and audioService: service broadcasts
 * update the screen only while the service's playlist matches this one, and when they match on
 * connect both hold the same Playlist object. onCreate builds or requests the playlist, onStart
 * binds the service and registers receivers, and onStop saves, unbinds and unregisters.
 */
package com.ixlerel.dev291430.app682247;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the transport buttons and as the row click and context-menu
 * listener handed to PlaylistAdapter, so user actions on the screen end up in methods of this
 * class.
 */
public class Audioplayer_1607124798_b095448e09 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
	
	// Parent activity stuff - begin
	
	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared static helper with the fixed "material" argument to decide
		// whether the parent activity can be reached.
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	// Analytics stuff - begin
	
	@Override
	protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607124798_b095448e09_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}
	/**
	 * Yields "audio_event": "Audio".toLowerCase() gives "audio", and "_event" is appended.
	 */
	private static String getAnalyticsEventName() {
		return "Audio".toLowerCase() + "_event";
	}

	// Analytics stuff - end
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
    
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
  	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Static, so one helper instance serves every instance of this activity.
	 */
	private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
	
	private Toast toast = null;
	/**
	 * Reuses one Toast so a new message replaces the text already on screen instead of queuing
	 * another toast; a null or empty message shows nothing.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			// Created lazily with empty text because setText below supplies the message on each
			// call.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	/**
	 * Set from the toolbar swatch background and applied to the music controls bar.
	 */
	private int toolbarColor;
	/**
	 * Starting tint for the buttons and indicators, kept until applyThemeColors replaces it.
	 */
	private int accentColor = -536870913;
	private int indicatorColor = -536870913;
	
	/**
	 * Resolves the accent and indicator tints and applies them to the transport buttons, time
	 * labels, title and indicators found in the layout. A color of -1 asks for the accent to come
	 * from the toolbar theme style, and any other value is used as given. onCreate calls it with
	 * -1, and onToolbarSwatchReady calls it with the swatch foreground.
	 */
	private void applyThemeColors(int color) {
		if (color == -1) {
			int themeId = ThemeUtils.themeStyleRes(this, R.attr.toolbar_theme);
			// A theme id of 0 means the attribute did not resolve, and accentColor then keeps its
			// previous value.
			if (themeId != 0) {
				int built = ThemeUtils.styleColor(ThemeUtils.resolveStyle(this, themeId));
				accentColor = built;
			}
		} else
			accentColor = color;
		
		// Starts equal to the accent so the indicators still get a tint when no toolbar theme is
		// available.
		indicatorColor = accentColor;
		int themeId = ThemeUtils.themeStyleRes(this, R.attr.toolbar_theme);
		// With a toolbar theme, the indicator tint becomes the theme's secondary color, derived
		// against the accent.
		if (themeId != 0)
			indicatorColor = ThemeUtils.secondaryColor(ThemeUtils.resolveStyle(this, themeId), accentColor);
    	
		// Apply accent color filter for play and pause buttons.
    	ImageView play = (ImageView) findViewById(R.id.play);
    	// Each lookup is null-checked because the controls come from an optional ViewStub and may
    	// be absent from the layout.
    	if (play != null)
    		play.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    	ImageView pause = (ImageView) findViewById(R.id.pause);
    	if (pause != null)
    		pause.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    	TextView title = (TextView) findViewById(R.id.track_title);
    	if (title != null)
    		title.setTextColor(accentColor);
    	TextView time = (TextView) findViewById(R.id.time_current);
    	if (time != null)
    		time.setTextColor(accentColor);
    	ImageView prev = (ImageView) findViewById(R.id.prev);
    	if (prev != null)
    		prev.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    	ImageView next = (ImageView) findViewById(R.id.next);
    	if (next != null)
    		next.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    	// Shuffle and repeat start with the indicator tint; updateShuffleIndicator and
    	// updateRepeatIndicator switch to the accent when their mode is on.
    	ImageView iShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    	if (iShuffle != null)
        	iShuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
    	ImageView iRepeat = (ImageView) findViewById(R.id.indicator_repeat);
    	if (iRepeat != null)
        	iRepeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
    	TextView timeTotal = (TextView) findViewById(R.id.time_total);
    	if (timeTotal != null)
    		timeTotal.setTextColor(accentColor);
	}
	
	/*
	 * Cache stuff
	 */
	private AudioCacheService audioCacheService;
	/**
	 * Set and cleared only by the cacheConnection callbacks.
	 */
	private boolean cacheBound;
	private CacheBinding cacheRefreshTask;
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
		}
	}
	
	/**
	 * On connection, takes the AudioCacheService from the LocalBinder, selects the shared
	 * "audio_cache.dat" key and then merges this activity's own cache file into it. The key is set
	 * first so the merge lands under it.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        	LocalBinder binder = (LocalBinder) arg1;
        	audioCacheService = (AudioCacheService) binder.service.get();
            cacheBound = true;
            
        	String key = "audio_cache.dat";
        	audioCacheService.setCurrentKey(key);
    		audioCacheService.loadAndMergeCache("Audioplayer_1607124798_b095448e09_cache.dat");
        }
	 
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the flag and the refresh task are cleared; audioCacheService keeps its last
            // reference, so null checks elsewhere still see a service.
            cacheBound = false;
            cacheRefreshTask = null;
        }
	};
	
	/** Whether the cached file for the given path is present on disk. */
	private boolean cachedFileExists(String path) {
		// The operands are ordered so getFilePath is reached only with a service and a non-empty
		// path; a null or "" path returns false.
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getFilePath(path)).exists();
	}
	
	/*
	 * Playlist management stuff
	 */
	private void loadPlaylist(long maxAge) {
		// Asks the PlaylistManager service to read the playlist JSON file, passing maxAge as the
		// MAX_AGE_MILLISECS extra. The answer arrives later as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast, handled by PlaylistManagerReceiver, which falls back to
		// expandPlaylist. Callers pass 86400000 (24*60*60*1000), or 0 when track info is being
		// restored.
		Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.action.LOAD", null, this, Audioplayer_1607124798_b095448e09_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124798_b095448e09_playlist.json");
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Sends the current playlist to the PlaylistManager service to be written to the JSON file.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.action.SAVE", null, this, Audioplayer_1607124798_b095448e09_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124798_b095448e09_playlist.json");
		// The playlist goes into the manager's static slot before the service starts, so the
		// service finds it there when it handles SAVE.
		Audioplayer_1607124798_b095448e09_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}
	/**
	 * Rebuilds the playlist from the four resource arrays through the PlaylistManager EXPAND
	 * action, and the result is saved afterwards because SAVE_AFTER_EXPANDING is true. An empty
	 * Playlist carrying the key, the id and the current shuffle and repeat modes goes into the
	 * manager's static slot first. The outcome returns as PLAYLIST_EXPANDED or as an ERROR
	 * broadcast, and either stops the refresh animation started here.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607124798_b095448e09_PlaylistManager.class);
		Playlist.Builder pe = new Playlist.Builder(this);
		// Same key and id as the builder in onCreate, so an expanded list carries the same
		// identity as one built directly from resources.
		pe.key = "Audioplayer_1607124798_b095448e09/playlist_17";
		pe.loadMode = Playlist.LoadMode.AUTOMATIC;
		pe.shuffleMode = getShuffleMode();
		pe.repeatMode = getRepeatMode();
		pe.id = getClass().getName();
		Audioplayer_1607124798_b095448e09_PlaylistManager.setLoadedPlaylist(pe.build());
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607124798_b095448e09_track_files);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607124798_b095448e09_track_titles);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607124798_b095448e09_track_descriptions);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607124798_b095448e09_track_types);
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124798_b095448e09_playlist.json");
		intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		
		// Started after the request so the spinner covers the whole expansion; if the menu is not
		// built yet, the start is deferred.
		startRefreshAnimation();
	}
	/**
	 * Binds the current playlist to the RecyclerView, creating the adapter on first use and
	 * swapping its playlist afterwards, then restores the saved scroll position and settles any
	 * pending auto-play. Auto-play fires only when the service is preparing or is paused on a
	 * different playlist, so a track already playing from this list is not restarted. Example:
	 * launched with AutoPlayTrack 3 while the service is paused on another playlist,
	 * playTrackAt(3) runs and autoPlayTrack drops to -1.
	 */
	private void setupPlaylistAdapter() {
		if (recyclerView == null)
			return;
		if (recyclerView.getAdapter() == null)
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607124798_b095448e09));
		else {
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}
		// Runs after the adapter change so the scroll applies to the new data.
		restoreListPosition();
		// With no playlist or no service yet, both auto-play requests stay pending for
		// onServiceConnected.
		if (playlist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean playingCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !playingCurrent)) {
					playTrackAt(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (autoPlayPending) {
				boolean playingCurrent = playlist.matches(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !playingCurrent)) {
					playTrackAt(0);
				}
			} else
				return;
				
			// Reached only when one of the two requests was pending, since otherwise the method
			// returns above. An explicit track request also consumes the generic flag, so at most
			// one auto-play attempt follows a launch.
			autoPlayPending = false;
		}
	}
	
	/** Carries the service's current track and playback state over to a newly loaded playlist. */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// If the service's playlist is not this activity's current one but matches the new one,
		// the service's track is located in the new list. The service playlist's own index is used
		// while it still points at the service's current item; otherwise the new list is searched
		// by item and then by URI. Example: service index 2 holds a different item from
		// getCurrentItem, which sits at index 5 of the new list, so the new list's current index
		// becomes 5.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.beginUpdate();
				// When the service already holds the activity's current playlist, no index is
				// transferred; only the playback state is copied below.
				if (!servicePlaylist.isEqualTo(playlist)) {
					// A service playlist that does not match the new one is left alone: returning
					// here also skips handing the new list to the service.
					if (!servicePlaylist.matches(newPlaylist))
						return;
					int index = servicePlaylist.currentIndex();
					if (index == -1 || !AudioItem.areSame(servicePlaylist.itemAt(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.uri);
						} else
							index = -1;
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				newPlaylist.playbackState = audioService.getPlaybackState();
			}
			// Also reached when the service had no playlist at all, in which case the service
			// adopts the new list.
			audioService.setPlaylist(newPlaylist);
			// Each hand-over of a playlist to the service in this class is followed by resetting
			// playlistIndex to 0.
			audioService.playlistIndex = 0;
		}
	}
 	/**
 	 * Row to auto-play, or -1 for none; read from the launch intent only on a fresh create, so a
 	 * recreation does not replay it.
 	 */
 	private int autoPlayTrack = -1;
 	/**
 	 * True on a fresh launch that did not come from the notification; cleared once an auto-play
 	 * attempt has been made with both a playlist and a service.
 	 */
 	private boolean autoPlayPending;
 	private boolean retainingConfig;
	
	// Menu and actions stuff - begin
	
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner start was asked for while refreshMenuItem was still null;
	 * onCreateOptionsMenu starts it then, and the flag survives recreation through instance state.
	 */
	private boolean refreshAnimating;
	/**
	 * Keeps the refresh item in the options menu; set only for playlists that can be expanded.
	 */
	private boolean needRefreshAction;
	
	/**
	 * The list shown and played. After onServiceConnected finds a matching list, this is the very
	 * object the service holds, so index and state changes are seen by both.
	 */
	private Playlist playlist;
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Result of Playlist.loadFromResources. When true, the playlist goes through the
	 * PlaylistManager file; otherwise it is built directly from resources.
	 */
	private boolean playlistExpandable;
	
	/**
	 * True while the track info dialog is up; its button or a cancel clears it, and instance state
	 * restores it.
	 */
	boolean showingTrackInfo;
	/**
	 * These context-menu switches are all true here and are not reassigned in this class; setting
	 * one to false removes that entry from the row menu.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * When true, the share action is pinned to the action bar; when false, it is removed from the
	 * options menu.
	 */
	private boolean shareInActionBar = true;
	
	/**
	 * Mirrors the text of the title view and survives recreation as "StatusText"; the broadcast
	 * handlers compare it with the no_track string.
	 */
	private String trackTitle;
	
	/**
	 * The running metadata loader. It is cancelled when the progress dialog is cancelled or the
	 * activity is destroyed, and showTrackInfo clears it.
	 */
	InfoLoaderTask trackInfoTask;
	
	/** Reconciles cache entries with the files on disk and the player state. */
	final class CacheSyncTask extends AsyncTask {
		/**
		 * The activity whose fields the task reads; it must be assigned before execute, because
		 * doInBackground dereferences it on its first line.
		 */
		Audioplayer_1607124798_b095448e09 owner;
		
		@Override
		protected final Object doInBackground(Object[] paramArgs) {
			Playlist currentPlaylist = owner.playlist;
			boolean updated = false;
			
			if (currentPlaylist != null && owner.audioCacheService != null) {
				// Read once per run so every row is judged by the same settings.
				boolean enableCache = CachePrefs.isCacheEnabled();
				boolean autoQueue = CachePrefs.isAutoQueueEnabled();

				if (owner.audioService != null) {
					boolean playingCurrent = owner.playlist.matches(owner.audioService.getPlaylist());
					// When the service plays another playlist, comparing against the empty item
					// means no row counts as current.
					AudioItem currentItem = playingCurrent ? owner.audioService.getCurrentItem() : AudioItem.empty();
					int size = owner.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem ae = owner.playlist.itemAt(i);
						if (ae == null)
							continue;
						String uri = ae.uri;
						boolean sameItem = ae.isSameAs(currentItem);
						if (owner.audioCacheService.hasItem(uri)) {
							CacheItem ci = owner.audioCacheService.getItem(uri);
							// A kept entry loses its keep flag when caching is off or its file is
							// not on disk.
							if (ci.keep) {
								if (!(enableCache && owner.cachedFileExists(ci.path))) {
									owner.audioCacheService.setItemFlag(uri, false);
									updated = true;
								}
							} else if (ci.state == CacheItem.CacheState.DOWNLOADED) {
								if (enableCache && owner.cachedFileExists(ci.path))
									owner.audioCacheService.setItemFlag(uri, true);
								else
									owner.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
								updated = true;
							}
							
							CacheItem.CacheState state = ci.state;
							// With auto-queue on, queued entries are queued again, but only for
							// remote tracks that are not live streams.
							if (autoQueue && state == CacheItem.CacheState.QUEUED) {
								if (ae.isRemote() && !ae.source.isLive())
									owner.audioCacheService.queueDownload(ae.uri);
							} else if ((state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) && (!playingCurrent || !sameItem)) {
								owner.audioCacheService.setItemState(uri, CacheItem.CacheState.STOPPED);
								updated = true;
							}
						}
						
						// The rest of the loop runs only for the row the service is currently
						// playing from this list.
						if (!playingCurrent || !sameItem)
							continue;

						// The current row takes STREAMING or PLAYING from the service, or PAUSED
						// when the service is paused. In any other state it is left alone and no
						// update is counted.
						if (owner.audioService.isPlaying())
							owner.audioCacheService.setItemState(uri, owner.audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING);
						else if (owner.audioService.isPaused())
							owner.audioCacheService.setItemState(uri, CacheItem.CacheState.PAUSED);
						else
							continue;
						updated = true;
					}
				} else {
					// Without a player service, only the keep and downloaded reconciliation runs;
					// playback states are not touched.
					int size = owner.playlist.size();
					for (int i = 0; i < size && !isCancelled(); i++) {
						AudioItem ae = owner.playlist.itemAt(i);
						if (ae == null)
							continue;
						String uri = ae.uri;
						if (owner.audioCacheService.hasItem(uri)) {
							CacheItem ci = owner.audioCacheService.getItem(uri);
							if (ci.keep) {
								if (enableCache && owner.cachedFileExists(ci.path))
									continue;
								owner.audioCacheService.setItemFlag(uri, false);
							} else {
								if (ci.state != CacheItem.CacheState.DOWNLOADED)
									continue;
								if (enableCache && owner.cachedFileExists(ci.path))
									owner.audioCacheService.setItemFlag(uri, true);
								else
									owner.audioCacheService.setItemState(uri, CacheItem.CacheState.NONE);
							}
							updated = true;
						}
					}
				}
			} else if (owner.playlist != null) {
				AudioCacheService service = owner.audioCacheService;
			}
			
			// Boxed to Boolean, which onPostExecute casts back.
			return updated;
		}
		
		@Override
		protected final void onPostExecute(Object param) {
			Boolean updated = (Boolean) param;
			// Redraws the list only when an entry changed and the task was not cancelled.
			if (!isCancelled() && updated && owner.recyclerView != null) {
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected final void onCancelled() {
		}
	}
	private CacheSyncTask cacheSyncTask;
	
	private static boolean firstRun = true;
	
	/**
	 * Inflates the controls, wires the buttons, restores saved state and then obtains the
	 * playlist: directly from resources when it cannot be expanded, or through the PlaylistManager
	 * when it can. If the manager is already loading or expanding, nothing new is requested, and
	 * the result is taken from its broadcast once onStart registers the receivers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before onStart, which registers every receiver with it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		
		setToolbarTitle(R.string.Audioplayer_1607124798_b095448e09_activity_title);
		
		// Attempt to inflate the stub for the transport controls/track information.
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With -1 as the inflated id, the inflated root keeps the id given in its own layout.
			controlsStub.setInflatedId(-1);
			View inflatedStub = controlsStub.inflate();
			if (inflatedStub == null)
				controlsStub.setVisibility(View.GONE);
		}
		
		// The play and pause buttons are kept in fields because updatePlayPauseButtons toggles
		// their visibility repeatedly.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton buttonPrev = (ImageButton) findViewById(R.id.prev);
		if (buttonPrev != null)
			buttonPrev.setOnClickListener(this);
		
		ImageButton buttonNext = (ImageButton) findViewById(R.id.next);
		if (buttonNext != null)
			buttonNext.setOnClickListener(this);
		
		ImageButton buttonIShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (buttonIShuffle != null)
			buttonIShuffle.setOnClickListener(this);
		
		ImageButton buttonIRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
		if (buttonIRepeat != null)
			buttonIRepeat.setOnClickListener(this);
		
        // The RecyclerView is required: it is used without a null check here and in several
        // handlers.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved once per instance; -1 means the label resource has not been looked up yet.
        if (sharedAppLabel == -1)
        	sharedAppLabel = AppInfo.getAppLabelRes(this);
        
        boolean gettingTrackInfo;
        if (savedInstanceState != null) {
        	// gettingTrackInfo starts from the saved dialog flag and turns true when a lookup was
        	// still pending, which makes the playlist load below use a maximum age of 0.
        	gettingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	showingTrackInfo = gettingTrackInfo;
        	lastBadHtml = savedInstanceState.getString("LastBad7Html");
        	pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingTrackItem != null)
        		gettingTrackInfo = true;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	trackTitle = savedInstanceState.getString("StatusText");
        	// Shows the saved title at once instead of waiting for the service.
        	if (trackTitle != null)
        		setTrackTitle(trackTitle);
			refreshAnimating = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else
        	gettingTrackInfo = false;
        
		boolean fromNotification = false;
		Intent intent = getIntent();
		if (intent != null) {
			// AutoPlayTrack is honoured only on a fresh create; after recreation it is -1.
			autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// Auto-play of the first track is requested only on a fresh launch that did not come from
		// the notification.
		autoPlayPending = savedInstanceState == null && !fromNotification;
		if (!Audioplayer_1607124798_b095448e09_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1607124798_b095448e09_track_types, R.array.Audioplayer_1607124798_b095448e09_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// Example: a normal launch passes 86400000 as the maximum age, while a recreation
        		// with the track info dialog showing or loading passes 0.
        		loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
        	} else {
				// A non-expandable list is built synchronously from the four arrays and bound to
				// the list immediately, with no manager round trip.
				Playlist.Builder pe = new Playlist.Builder(this);
				pe.key = "Audioplayer_1607124798_b095448e09/playlist_17";
				Playlist.Builder pb = pe.withResources(this, R.array.Audioplayer_1607124798_b095448e09_track_files, R.array.Audioplayer_1607124798_b095448e09_track_titles, R.array.Audioplayer_1607124798_b095448e09_track_descriptions, R.array.Audioplayer_1607124798_b095448e09_track_types);
				pb.loadMode = Playlist.LoadMode.AUTOMATIC;
				pb.shuffleMode = getShuffleMode();
				pb.repeatMode = getRepeatMode();
				pb.id = getClass().getName();
            	playlist = pb.build();
        		setupPlaylistAdapter();
        	}
        } else {
        	// On a fresh create the flags are recomputed from resources; on recreation they keep
        	// the values restored from the bundle.
        	if (savedInstanceState == null)
        		needRefreshAction = playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1607124798_b095448e09_track_types, R.array.Audioplayer_1607124798_b095448e09_track_files);
        	// An expansion already in progress gets its spinner back.
        	if (Audioplayer_1607124798_b095448e09_PlaylistManager.isExpanding(this))
        		startRefreshAnimation();
        }
		
		// Makes the volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
		
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
		// -1 takes the accent from the toolbar theme until onToolbarSwatchReady supplies a color.
		applyThemeColors(-1);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
    	AdHelper.load(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Writes the keys that onCreate reads back. The track info fields are saved unconditionally,
	 * and the scroll offset is read live from the dialog while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Present only while a metadata lookup is pending; on restore its presence marks a lookup
		// in progress.
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// Also stored in the field so a later onPrepareDialog in this instance scrolls
					// to the same place.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshAnimating);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", trackTitle);
	}
	
	/**
	 * Resource id of the app label used in share texts; -1 until onCreate resolves it.
	 */
	int sharedAppLabel = -1;
	
	/*
	 * Player stuff
	 */
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * On connect, stores the service, refreshes the controls and reconciles playlists. A service
	 * with no playlist receives this list without auto-start, and a matching service list replaces
	 * this activity's list so both share one object. Pending auto-play requests are then settled
	 * and the shuffle and repeat indicators redrawn.
	 */
	private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
        	LocalBinder binder = (LocalBinder) arg1;
        	audioService = (AudioService) binder.service.get();
        	serviceBound = true;
        	updateSeekBarAndTrack();
			
        	// A paused track from this list starts the blinking of the time text.
        	if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
        		if (titleBlinker != null)
	        		titleBlinker.start();
        	}
        	
			if (playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.size() == 0) {
					audioService.setPlaylist(playlist);
					audioService.playlistIndex = 0;
					audioService.setAutoStart(false);
				} else if (playlist.matches(servicePlaylist)) {
					// Adopting the service's instance keeps its current index and playback state,
					// and the adapter is switched to that instance.
					playlist = servicePlaylist;
					audioService.playlistIndex = 0;
					audioService.setAutoStart(false);
					// The adapter is null when the playlist has not been bound to the list yet.
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
				// Computed after the reconcile, so once the service list has been adopted the
				// second clause is false and only a preparing service allows auto-play. Example: a
				// service paused on a matching list gives no auto-play, while one paused on an
				// unrelated list does.
				boolean canAutoPlay = audioService.isPreparing() || (audioService.isPaused() && !playlist.matches(audioService.getPlaylist()));
				if (autoPlayTrack >= 0) {
					if (canAutoPlay)
						playTrackAt(autoPlayTrack);
					autoPlayTrack = -1;
					// Unlike setupPlaylistAdapter, this clears both flags even when no playback
					// was started.
					autoPlayPending = false;
				} else if (autoPlayPending) {
					if (canAutoPlay)
						playTrackAt(0);
					autoPlayPending = false;
				}
			}
			updateShuffleIndicator(getShuffleMode());
			updateRepeatIndicator(getRepeatMode());
        }
	 
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
	};
	private AudioService audioService;
	private boolean serviceBound = false;
	private boolean serviceBinding = false;

	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView titleView;
	/**
	 * Flipped on every blink tick.
	 */
	private boolean titleBlinkVisible = false;
	private final Handler handler = new Handler();
	private SeekBar seekBar;
	/**
	 * Each run toggles the current-time text between visible and invisible, producing the blink
	 * shown while paused; resetTitleBlink makes it visible again.
	 */
	private Blinker titleBlinker = new Blinker(new Runnable() {
		@Override
		public void run() {
			if (currentTimeView != null) {
				currentTimeView.setVisibility(titleBlinkVisible ? View.VISIBLE : View.INVISIBLE);
				titleBlinkVisible = !titleBlinkVisible;
			}
		}
	});

	/**
	 * Mirrors service broadcasts onto the screen; every broadcast is ignored while the service
	 * holds a playlist that does not match this one.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!isPlayingCurrentPlaylist()) {
				return;
			}
			if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
				intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlaybackState constant;
				// Enum.valueOf throws on null or on an unknown name.
				AudioService.PlaybackState trackState = AudioService.PlaybackState.valueOf(state);
				switch (trackState) {
					// A track is being prepared: the handler shows its title and the pause button,
					// stops any blink and rewinds the time display.
					case Preparing: {
						if (audioService != null)
							setTrackTitle(audioService.getTrackTitle());
						updatePlayPauseButtons(true);
						resetTitleBlink();
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					} break;
					case Playing: {
						updateSeekBarAndTrack();
						updatePlayPauseButtons(true);
						resetTitleBlink();
					} break;
					case Paused: {
						updatePlayPauseButtons(false);
						if (titleBlinker != null)
							titleBlinker.start();
					} break;
					// Looked up again here because onStop clears the field.
					case Stopped: {
						if (seekBar == null)
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						if (seekBar != null)
							seekBar.setProgress(0);
						setCurrentTimeText("0:00");
						updatePlayPauseButtons(false);
						resetTitleBlink();
						// Blanks the title after a stop, unless it already reads no_track.
						if (trackTitle != null && !trackTitle.equals(getString(R.string.no_track)))
							setTrackTitle("");
					} break;
					default:
						break;
				}
				// The rows are redrawn after each STATE_CHANGED so their playing markers follow
				// the service.
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions are applied only once the seek bar has been looked up, and the time
				// text follows the same value.
				if (seekBar != null) {
					int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormat.format(position));
				}
			} else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// This local variable shadows the field, which is reached through the qualified
				// this below.
				String trackTitle = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to no_track. While the service is stopped and the current
				// title is something else, the new text is replaced by a blank.
				if (trackTitle == null || trackTitle.length() == 0)
					trackTitle = getString(R.string.no_track);
				else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && Audioplayer_1607124798_b095448e09.this.trackTitle != null && !Audioplayer_1607124798_b095448e09.this.trackTitle.equals(getString(R.string.no_track)))
					trackTitle = "";
				setTrackTitle(trackTitle);
			} else if (!"com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)
					&& "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
				String error = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
				if (error != null)
					setTrackTitle(error);
			}
        }
	}
	
	private void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}
	
	private void setTotalTimeText(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}
	
	/**
	 * Stores the text before touching the view, so the title survives in instance state even when
	 * the view is absent.
	 */
	private void setTrackTitle(String text) {
		trackTitle = text;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(text);
	}
	
	/**
	 * Re-reads the seek bar and brings it, the time labels and the title into line with the
	 * service. While this playlist is the service's and a track is loaded, it sets the maximum to
	 * the duration, shows the position and starts the once-per-second updates if playing.
	 * Otherwise it disables the bar and shows 0:00 and no_track.
	 */
	private void updateSeekBarAndTrack() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingCurrentPlaylist()) {
	        	seekBar.setEnabled(true);
	        	if (audioService.hasTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		        	
		        	// Replaces the title only when none is shown or it reads no_track, so text
		        	// from NOW_PLAYING or ERROR broadcasts stays.
		        	if (titleView == null || trackTitle == null || trackTitle.equals(getString(R.string.no_track)))
		        		setTrackTitle(audioService.getTrackTitle());
		        	
		        	int progress = audioService.getPosition();
		        	// A position of -1 from the service is shown as 0:00.
		        	if (progress != -1) {
		        		seekBar.setProgress(progress);
		        		setCurrentTimeText(TimeFormat.format(progress));
		        	} else {
		        		seekBar.setProgress(0);
		        		setCurrentTimeText("0:00");
		        	}
		        	int duration = audioService.getDuration();
		        	setTotalTimeText(duration != -1 ? TimeFormat.format(duration) : "0:00");
					// progressRunnable reposts itself every 1000 ms while the service reports
					// playing, so this post starts a chain that ends when playback stops.
					if (audioService.isPlaying())
						seekBar.postDelayed(progressRunnable, 1000);
	        	} else
	        		seekBar.setProgress(0);
				// Seeks go to the service only while it plays this playlist, while the time label
				// follows the thumb either way. The listener is reinstalled on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && audioService != null) {
							if (isPlayingCurrentPlaylist())
								audioService.seekTo(progress);
							setCurrentTimeText(TimeFormat.format(progress));
						}
					}
		   
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}
		   
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
	        	// audioService is non-null in this branch.
	        	updatePlayPauseButtons(audioService.isPlaying());
        	} else {
	        	// Without a service, or while it plays another playlist, the bar is disabled and
	        	// every label is reset.
	        	seekBar.setEnabled(false);
        		seekBar.setProgress(0);
        		updatePlayPauseButtons(false);
        		setCurrentTimeText("0:00");
        		setTotalTimeText("0:00");
	        	setTrackTitle(getString(R.string.no_track));
	        	resetTitleBlink();
	        	
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
        	}
        }
	}
	private boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	private void updatePlayPauseButtons(boolean playing) {
		// Example: playing is true but the service holds another playlist, so play stays visible
		// and pause stays hidden.
		boolean isPlayingCurrent = playing && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(isPlayingCurrent ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(isPlayingCurrent ? View.VISIBLE : View.GONE);
	}
	
	private void resetTitleBlink() {
		// Resets only when the time view has already been looked up.
		if (titleBlinker != null && currentTimeView != null) {
			titleBlinker.reset();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs from the seek bar's message queue and reschedules itself one second later for as long
	 * as the service reports playing; the chain ends when it does not repost.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService != null) {
		    	if (seekBar != null) {
			        int playerPosition = audioService.getPosition();
		    		if (playerPosition != -1) {
		    			seekBar.setProgress(playerPosition);
		    			setCurrentTimeText(TimeFormat.format(playerPosition));
		    		} else {
		    			seekBar.setProgress(playerPosition);
		    			setCurrentTimeText("0:00");
		    		}
			        if (audioService.isPlaying())
			        	seekBar.postDelayed(progressRunnable, 1000);
		    	}
			}
		}
	};
	
	/**
	 * Ids of the managed dialogs created in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_GETTING_PROGRESS = 3;
	
	/**
	 * Text shown in the track info dialog, saved and restored with instance state so the dialog
	 * can be rebuilt after recreation.
	 */
	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	/**
	 * Track whose metadata is being fetched; non-null while the progress dialog is up.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Holds the URI of the last live stream whose lookup returned no info, so that stream is not
	 * queried again; saved as "LastBad7Html".
	 */
	volatile String lastBadHtml;
	
	private boolean differsFromLastBad(String html) {
		// A null argument returns false, so a live item without a URI skips the lookup.
		return html != null && !html.equals(lastBadHtml);
	}
	/**
	 * The inflated track info layout, set in onCreateDialog and read by onPrepareDialog and
	 * onSaveInstanceState.
	 */
	private View trackInfoView;
	int trackInfoScrollY;

    /**
     * Receives a loader result and clears the task and pending item. It then posts to the handler
     * the work of closing the progress dialog, filling the track info fields and opening the info
     * dialog. With real info, the title gains the now-playing text and a status block of online
     * state, listener counts and bitrate; with none, only the item's title and description are
     * shown.
     */
    private void showTrackInfo(final AudioItem ae, final TrackInfo ti) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					removeDialog(DIALOG_TRACK_INFO_GETTING_PROGRESS);
					if (ti != null && ti != TrackInfo.empty()) {
						String newLine = System.getProperty("line.separator");
						// Example: the title "Song" and the now-playing text "Artist - Tune" give
						// "Song", two line separators, then "Artist - Tune".
						trackInfoTitle = ti.getNowPlaying().length() > 0 ? ae.title + newLine + newLine + ti.getNowPlaying() : ae.title;
						trackInfoShoutcast = (ti.online != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)) + newLine + 
								getString(R.string.metadata_current_listeners, ti.currentListeners, ti.uniqueListeners) + newLine + 
								getString(R.string.metadata_peak_listeners, ti.peakListeners) + newLine + 
								getString(R.string.metadata_max_listeners, ti.maxListeners) + newLine + 
								getString(R.string.metadata_bitrate, ti.bitrate);
					} else {
						trackInfoTitle = ae.title;
						trackInfoShoutcast = "";
					}
					trackInfoArtist = "";
					trackInfoAlbum = "";
					trackInfoYear = "";
					trackInfoDescription = ae.description;
					// A freshly loaded info dialog starts scrolled to the top.
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DIALOG_TRACK_INFO);
					// A live stream that gave no stream metadata is not queried again.
					if (ae.source.isLive() && (ti == null || ti == TrackInfo.empty()) && differsFromLastBad(ae.uri))
						lastBadHtml = ae.uri;
				}
			});
		}
	}
	
	/**
	 * Scrolls to the row index saved by saveListPosition, or to row 0 when none has been saved.
	 */
	private void restoreListPosition() {
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int listIndex = prefs.getInt("listIndex", 0);
			if (layoutManager != null)
				layoutManager.scrollToPosition(listIndex);
		}
	}
	
	private void saveListPosition() {
		if (layoutManager != null) {
			// -1, meaning no row is fully visible, is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			if (listIndex == -1)
				listIndex = 0;
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putInt("listIndex", listIndex);
					if (playlist != null) {
						editor.putString("playerState", playlist.playbackState.name());
						editor.putInt("currentTrack", playlist.currentIndex());
					}
					// commit writes synchronously, so the values are stored before onPause
					// returns.
					editor.commit();
				}
			}
		}
	}
	
	/**
	 * Called on return from the system write-settings screen. If the permission is now granted and
	 * a request is pending, the sound assignment continues; otherwise the pending request is
	 * dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
			if (canWriteSettings()) {
				if (pendingPermType != -1 && pendingPermTrack != -1) {
					setTrackWithPermission(pendingPermType, pendingPermTrack);
				}
			} else {
				pendingPermType = -1;
				pendingPermTrack = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Binds to AudioService with the START action and registers the three local receivers. Each
	 * receiver is created only when its field is null, so it is registered once per start; onStop
	 * unregisters it and nulls the field. The refresh at the end shows a stopped state until the
	 * connection arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		// The player type is re-read from preferences on every start.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// serviceBinding prevents a second bindService between the call and onServiceConnected.
		// Both flags are cleared in onStop, whether or not the connection has arrived yet.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			final Intent playIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
	    
	    if (audioServiceReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
		    filter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    filter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
		    filter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
		    filter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver();
			if (audioServiceReceiver != null)
				broadcastManager.registerReceiver(audioServiceReceiver, filter);
	    }

	    if (setRingtoneReceiver == null) {
		    IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
		    filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver();
			if (setRingtoneReceiver != null)
				broadcastManager.registerReceiver(setRingtoneReceiver, filter);
	    }
	    
	    if (playlistReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null)
				broadcastManager.registerReceiver(playlistReceiver, filter);
	    }

	    // If the service has not connected yet, this shows the disabled no_track state, and
	    // onServiceConnected refreshes again.
	    updateSeekBarAndTrack();
	}
	
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	
	public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }
	
	/**
	 * Applies PlaylistManager results. LOADED and EXPANDED install the returned playlist with the
	 * activity's current shuffle and repeat modes, sync it into the service, rebind the list and
	 * redraw the indicators; LOADED also writes the list back with savePlaylist and refreshes the
	 * controls. NOT_LOADED falls back to expanding from resources, and an ERROR with status
	 * ERROR_EXPANDING stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        		boolean updatePlaylist = true;
        		// Evaluated against the old playlist before it is replaced. It is false with no
        		// service, or when the service holds a list that does not match, and true when the
        		// service holds none. && binds tighter than ||.
        		if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
        			updatePlaylist = false;
        		Playlist.RepeatMode repeatMode = getRepeatMode();
        		Playlist.ShuffleMode shuffleMode = getShuffleMode();
        		// The loaded list is read from the manager's static slot; null leaves the current
        		// playlist and the screen unchanged.
        		Playlist newPlaylist = Audioplayer_1607124798_b095448e09_PlaylistManager.getLoadedPlaylist();
        		if (newPlaylist != null) {
        			playlist = newPlaylist;
        			playlist.repeatMode = repeatMode;
        			playlist.shuffleMode = shuffleMode;
        			syncServicePlaylist(playlist);
        			setupPlaylistAdapter();
                	updateShuffleIndicator(getShuffleMode());
                	updateRepeatIndicator(getRepeatMode());
        			savePlaylist();
    				if (updatePlaylist) {
    					// A true updatePlaylist implies a non-null service, as checked above.
    					audioService.setPlaylist(playlist);
    					audioService.playlistIndex = 0;
    				}
    				updateSeekBarAndTrack();
        			if (audioService != null && isPlayingCurrentPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                		if (titleBlinker != null)
        	        		titleBlinker.start();
                	}
        		}
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	expandPlaylist();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        		boolean updatePlaylist = true;
        		if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(playlist))
        			updatePlaylist = false;
        		Playlist.RepeatMode repeatMode = getRepeatMode();
        		Playlist.ShuffleMode shuffleMode = getShuffleMode();
        		Playlist newPlaylist = Audioplayer_1607124798_b095448e09_PlaylistManager.getLoadedPlaylist();
        		if (newPlaylist != null) {
        			playlist = newPlaylist;
        			playlist.repeatMode = repeatMode;
        			playlist.shuffleMode = shuffleMode;
        			syncServicePlaylist(playlist);
        			setupPlaylistAdapter();
                	updateShuffleIndicator(getShuffleMode());
                	updateRepeatIndicator(getRepeatMode());
    				if (updatePlaylist) {
    					audioService.setPlaylist(playlist);
    					audioService.playlistIndex = 0;
    				}
        		}
            	// The spinner stops even when no playlist came back.
            	stopRefreshAnimation();
            } else if (!"com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
            		&& "com.ixlerel.dev291430.app682247.Audioplayer_1607124798_b095448e09.PlaylistManager.broadcast.ERROR".equals(action)) {
            	String statusName = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
            	if (statusName != null) {
                	// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
                	PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                	switch (status) {
                		case ERROR_EXPANDING:
                			stopRefreshAnimation();
                			break;
                		default:
                			break;
                	}
            	}
            }
        }
	}
	
	@Override
	public void onItemClicked(int position) {
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position < 0)
			return;
		playTrackAt(position);
		
		getAnalyticsEventName();
		getActivityTitleForAnalytics();
	}
	
	/**
	 * Each entry's item id is the row position and its group id the action, which
	 * onContextItemSelected decodes. Entries appear only for a valid row, and the ringtone entry
	 * also requires a phone radio.
	 */
	@Override
	public void populateItemContextMenu(ContextMenu menu, int position) {
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem ae = playlist.itemAt(position);
			if (ae != null) {
				menu.setHeaderTitle(ae.title);
				menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			if (ringtoneMenuEnabled) {
				if (hasPhoneService())
					menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled)
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(MENU_GROUP_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(MENU_GROUP_SHARE_SOUND, position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}
	
	/**
	 * Before Android M (API 23), writing system settings needs no runtime grant, so this returns
	 * true.
	 */
	private boolean canWriteSettings() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
	}

	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * Decodes the row from the item id and the action from the group id. Sound assignments go
	 * through setTrackWithPermission when system settings are writable, and through
	 * requestWriteSettingsThenSet otherwise. Cache actions use the bound AudioCacheService when
	 * present and otherwise start it with an intent.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = item.getItemId();
		// NO_POSITION items are passed to the superclass.
		if (position == RecyclerView.NO_POSITION)
        	return super.onContextItemSelected(item);
        
        switch (item.getGroupId()) {
        	case MENU_GROUP_RINGTONE: {
        		if (ringtoneMenuEnabled) {
            		if (canWriteSettings())
        				setTrackWithPermission(REQUEST_CODE_SET_RINGTONE, position);
        			else
        				requestWriteSettingsThenSet(REQUEST_CODE_SET_RINGTONE, position);
        		}
        	} break;
        	case MENU_GROUP_NOTIFICATION_SOUND: {
        		if (notificationMenuEnabled) {
            		if (canWriteSettings())
        				setTrackWithPermission(REQUEST_CODE_SET_NOTIFICATION_SOUND, position);
        			else
        				requestWriteSettingsThenSet(REQUEST_CODE_SET_NOTIFICATION_SOUND, position);
        		}
        	} break;
        	case MENU_GROUP_ALARM_SOUND: {
        		if (alarmMenuEnabled) {
            		if (canWriteSettings())
            			setTrackWithPermission(REQUEST_CODE_SET_ALARM_SOUND, position);
        			else
        				requestWriteSettingsThenSet(REQUEST_CODE_SET_ALARM_SOUND, position);
        		}
        	} break;
        	case MENU_GROUP_SHARE_SOUND: {
        		if (shareMenuEnabled) {
        			Intent shareIntent = null;
	        		if (playlist != null) {
	        			AudioItem ae = playlist.itemAt(position);
	        			if (ae != null) {
	        				// buildNowPlayingText returns text already wrapped in the listening_to
	        				// string.
	        				String message = buildNowPlayingText(ae);
	        				if (message.length() == 0)
	        					message = getString(R.string.listening_to, AppInfo.getAppLabel(this, sharedAppLabel));
	        				shareIntent = new Intent(Intent.ACTION_SEND);
	        				shareIntent.setType("text/plain");
	        				shareIntent.putExtra(Intent.EXTRA_TEXT, message);
	        			} else
	    	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	        		} else
	        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        		
			        if (shareIntent != null)
			        	startActivity(shareIntent);
        		}
        	} break;
        	case MENU_GROUP_TRACK_INFO: {
        		if (playlist != null) {
        			AudioItem ae = playlist.itemAt(position);
        			if (ae != null) {
        				// Only records the item and opens the progress dialog; onPrepareDialog
        				// starts the lookup.
        				pendingTrackItem = ae;
        				showDialog(DIALOG_TRACK_INFO_GETTING_PROGRESS);
        			}
        		}
        	} break;
            case MENU_GROUP_CACHE_DOWNLOAD: {
        		if (playlist != null) {
        			AudioItem ae = playlist.itemAt(position);
        			// Only remote tracks that are not live streams are downloaded.
        			if (ae != null && ae.isRemote() && !ae.source.isLive()) {
        				if (audioCacheService != null)
            				audioCacheService.queueDownload(ae.uri);
            			else {
	        				Intent serviceIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", ae.uri);
	        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
	        				startService(serviceIntent);
            			}
        			}
        		}
        	} break;
            case MENU_GROUP_CACHE_DOWNLOAD_AND_PLAY: {
        		if (playlist != null) {
	        		AudioItem ae = playlist.itemAt(position);
	        		if (ae != null && ae.isRemote() && !ae.source.isLive()) {
	        			// Each PendingIntent here takes its request code from IdGenerator.next().
	        			// The system treats PendingIntents for the same target with equal request
	        			// codes and equal intents as one.
	        			int requestCode = IdGenerator.next();
	        			Playlist currentPlaylist = playlist;
	        			String title = ae.title;
	        			Intent playIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this, AudioService.class);
	        			playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
	        			playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
	        			if (currentPlaylist != null)
	        				playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", currentPlaylist.id);
	        			playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607124798_b095448e09_PlaylistManager.getPrefix());
	        			if (title != null && !title.isEmpty())
	        				playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
	        			Intent loadIntent = Audioplayer_1607124798_b095448e09_PlaylistManager.getLoadIntent(this, "Audioplayer_1607124798_b095448e09_playlist.json");
	        			// Puts a PendingIntent for the PlaylistManager load of this playlist's
	        			// JSON file into the play request.
	        			playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
	        			PendingIntent pending = PendingIntent.getService(this, requestCode, playIntent, 0);
	        			if (pending != null) {
	        				if (audioCacheService != null)
	                			audioCacheService.download(ae.uri, false, true, pending);
	                		else {
		        				Intent serviceIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", ae.uri);
		        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
		        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pending);
		        				startService(serviceIntent);
	                		}
	        				
	        				getAnalyticsEventName();
	        				getActivityTitleForAnalytics();
	        			} else
	        				Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
	        		}
        		}
        	} break;
            case MENU_GROUP_CACHE_CANCEL: {
        		if (playlist != null && audioCacheService != null) {
        			AudioItem ae = playlist.itemAt(position);
        			if (ae != null)
        				audioCacheService.cancelDownload(ae.uri);
        		}
        	} break;
            case MENU_GROUP_CACHE_DELETE: {
        		if (playlist != null) {
        			AudioItem ae = playlist.itemAt(position);
        			if (ae != null) {
	        			if (audioCacheService != null)
	        				audioCacheService.deleteItem(ae.uri);
	        			else {
	        				Intent serviceIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        				serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", ae.uri);
	        				startService(serviceIntent);
	        			}
        			}
        		}
        	} break;
            case MENU_GROUP_CACHE_PAUSE: {
            	if (audioService != null && playlist != null) {
            		// Pause, stop and eject act on the service only when this list is the
            		// service's and selectIndex accepts the row.
            		if (playlist.matches(audioService.getPlaylist()) && playlist.selectIndex(position)) {
	            		audioService.playlistIndex = 0;
	            		audioService.setAutoStart(false);
	            		
	            		Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	    				startService(serviceIntent);
            		}
            	}
        	} break;
            case MENU_GROUP_CACHE_STOP: {
            	if (audioService != null && playlist != null) {
            		if (playlist.matches(audioService.getPlaylist()) && playlist.selectIndex(position)) {
	            		audioService.playlistIndex = 0;
	            		audioService.setAutoStart(false);

	            		Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	    				startService(serviceIntent);
            		}
            	}
        	} break;
            case MENU_GROUP_CACHE_EJECT: {
            	if (audioService != null && playlist != null) {
            		boolean updated = false;
            		if (playlist.matches(audioService.getPlaylist()) && playlist.selectIndex(position)) {
	            		audioService.playlistIndex = 0;
	            		audioService.setAutoStart(false);
	            		// Eject rewinds the service and zeroes the cached size. Without a service
	            		// match, it only zeroes the size, and only when the cache service is
	            		// bound.
	            		audioService.seekTo(0);
	            		if (audioCacheService != null)
	            			audioCacheService.setItemSize(playlist.uriAt(position), 0);
	            		updated = true;
            		} else if (audioCacheService != null) {
            			audioCacheService.setItemSize(playlist.uriAt(position), 0);
            			updated = true;
            		}
            		
            		if (updated) {
	            		RecyclerView.Adapter adapter = recyclerView.getAdapter();
	            		if (adapter != null)
	            			adapter.notifyDataSetChanged();
            		}
            	}
        	} break;
            case MENU_GROUP_CACHE_PLAY_NOW:
         	case MENU_GROUP_CURRENT: {
            		playTrackAt(position);
            		
                	getAnalyticsEventName();
                	getActivityTitleForAnalytics();
        	} break;
        	default: {
        		return super.onContextItemSelected(item);
        	}
        }
        
    	// Every handled group returns true, including one whose menu switch was off.
    	return true;
	}
	
	/**
	 * Callers pass a click listener that switches on the button id and a cancel listener that
	 * clears the pending request.
	 */
	private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener onCancelListener) {
		new android.support.v7.app.c.a(this).b(message).a(listener).b(listener).a(onCancelListener).b().show();
	}
	
	/**
	 * Stores the pending sound type and row before asking, so onActivityResult can finish the
	 * assignment after the user returns from the system screen. The positive button opens the
	 * write-settings screen for this package, while any other button or a cancel drops the
	 * request.
	 */
	private void requestWriteSettingsThenSet(final int requestCode, final int trackIndex) {
		DialogInterface.OnClickListener listener;
		DialogInterface.OnCancelListener onCancelListener;
		String message;
		
		pendingPermType = requestCode;
		pendingPermTrack = trackIndex;
		message = getString(R.string.write_settings_permission_request);
		listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent;
				
				switch (whichButton) {
					case DialogInterface.BUTTON_POSITIVE:
						intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
						startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						pendingPermType = pendingPermTrack = -1;
						break;
					default:
						pendingPermType = pendingPermTrack = -1;
						break;
				}
			}
		};
		onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				pendingPermType = pendingPermTrack = -1;
			}
		};
		showPermissionDialog(message, listener, onCancelListener);
	}
    
    /**
     * -1 means no pending request; the type and row are set and cleared together.
     */
    private int pendingPermType = -1;
    private int pendingPermTrack = -1;
    /**
     * These codes serve both as runtime permission request codes and as the sound type selector,
     * so they must stay distinct from each other and from REQUEST_CODE_WRITE_SETTINGS.
     */
    private static final int REQUEST_CODE_SET_RINGTONE = 1;
    private static final int REQUEST_CODE_SET_NOTIFICATION_SOUND = 2;
    private static final int REQUEST_CODE_SET_ALARM_SOUND = 3;
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
	
	/**
	 * Makes sure storage write permission is granted before a track is assigned as a sound.
	 * Without the grant it either explains first or requests directly, and
	 * onRequestPermissionsResult completes the assignment using pendingPermTrack. With the grant
	 * it assigns at once and clears the pending pair.
	 */
	private void setTrackWithPermission(int requestCode, int trackIndex) {
        pendingPermType = requestCode;
        pendingPermTrack = trackIndex;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        		showPermissionDialog(getString(R.string.file_save_permission_request), 
        			new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
        					switch (whichButton) {
        						case DialogInterface.BUTTON_POSITIVE:
        			    			ActivityCompat.requestPermissions(Audioplayer_1607124798_b095448e09.this,
        			                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        			                    pendingPermType);
        							break;
        						case DialogInterface.BUTTON_NEGATIVE:
        					        pendingPermType = -1;
        					        pendingPermTrack = -1;
        							break;
        						default:
        					        pendingPermType = -1;
        					        pendingPermTrack = -1;
        							break;
        					}
        				}
        			}, new DialogInterface.OnCancelListener() {
    					@Override
    					public void onCancel(DialogInterface dialog) {
    				        pendingPermType = -1;
    				        pendingPermTrack = -1;
    					}
        			});
            } else {
    			ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
            }
        } else {
            switch (requestCode) {
            	case REQUEST_CODE_SET_RINGTONE: setTrackAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE); break;
            	case REQUEST_CODE_SET_NOTIFICATION_SOUND: setTrackAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION); break;
            	case REQUEST_CODE_SET_ALARM_SOUND: setTrackAsSound(trackIndex, RingtoneManager.TYPE_ALARM); break;
            	default: break;
            }
	        pendingPermType = -1;
	        pendingPermTrack = -1;
        }
	}
	
	/**
	 * Checks only the first grant result; an empty array assigns nothing. The pending pair is
	 * cleared for every request code, including codes passed to the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_SET_RINGTONE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setTrackAsSound(pendingPermTrack, RingtoneManager.TYPE_RINGTONE);
				break;
			case REQUEST_CODE_SET_NOTIFICATION_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setTrackAsSound(pendingPermTrack, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case REQUEST_CODE_SET_ALARM_SOUND:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setTrackAsSound(pendingPermTrack, RingtoneManager.TYPE_ALARM);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
        pendingPermType = -1;
        pendingPermTrack = -1;
	}
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the row is valid, the
	 * item is not a live stream and, for ringtones, that the device has a phone radio. It then
	 * hands SetRingtoneService the item, the playlist folder and the sound type. A failed check
	 * shows a toast instead.
	 */
	private void setTrackAsSound(int trackIndex, int soundType) {
        if (isExternalStorageMounted()) {
    		if (playlist != null) {
    	        AudioItem ae = playlist.isValidIndex(trackIndex) ? playlist.itemAt(trackIndex) : null;
    	        
    	        if (ae != null) {
    	        	if (ae.source.isLive()) {
    					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
    	        		return;
    	        	}
    	        	if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
    	        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    	        		return;
    	        	}
    	        	
    				Intent intent = new Intent(this, SetRingtoneService.class);
    				intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", ae);
    				intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
    				intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", soundType);
    				startService(intent);
    	        } else
            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			} else
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Throws IllegalArgumentException for any value other than the three RingtoneManager types
	 * used in this class.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE: return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION: return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM: return getString(R.string.alarm_sound);
			default: throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}
	
	private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
	
	private boolean hasPhoneService() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE gives
		// false.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private int lastRotation = -1;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Managed dialogs are created once per id and reused until removeDialog, and onPrepareDialog
	 * fills in their content on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in trackInfoView for onPrepareDialog and
				// onSaveInstanceState.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new android.support.v7.app.c.a(this).a().a(trackInfoView).a(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						showingTrackInfo = false;
					}
				}).a(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						showingTrackInfo = false;
					}
				}).b();
				break;
			case DIALOG_TRACK_INFO_GETTING_PROGRESS: {
				// While a lookup is running, cancelling this dialog cancels it and removes the
				// dialog, so the next request builds a fresh one.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (trackInfoTask != null) {
							trackInfoTask.cancel(true);
							trackInfoTask = null;
							pendingTrackItem = null;
							removeDialog(DIALOG_TRACK_INFO_GETTING_PROGRESS);
						}
					}
				});
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	/**
	 * For the info dialog, fills each section from the trackInfo fields and hides its heading,
	 * line and text when the value is empty. For the progress dialog, starts the lookup for
	 * pendingTrackItem: a stream task for live URIs not marked bad, an asset task for packaged
	 * assets, and a file task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// When showingTrackInfo is false, the views keep their previous content.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				// An empty or null title shows the track_has_no_title string.
				if (titleText != null)
					titleText.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Restore the scroll position once the text has been laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_TRACK_INFO_GETTING_PROGRESS) {
			final AudioItem ae = pendingTrackItem;
			if (ae != null) {
				if (ae.source.isLive()) {
					// A live stream that already gave no info goes straight to an empty info
					// dialog without a new query.
					if (differsFromLastBad(ae.uri)) {
						pendingTrackItem = ae;
						InfoLoaderTask.Callback streamCallback = new InfoLoaderTask.Callback() {
							@Override
							public void onTrackInfo(TrackInfo trackInfo) {
								showTrackInfo(ae, trackInfo);
							}
						};
						StreamInfoTask streamTask = new StreamInfoTask(streamCallback);
						trackInfoTask = streamTask;
						streamTask.execute(new String[]{ae.uri});
						return;
					}
					showTrackInfo(ae, TrackInfo.empty());
					return;
				}
				pendingTrackItem = ae;
				InfoLoaderTask.Callback fileCallback = new InfoLoaderTask.Callback() {
					@Override
					public void onTrackInfo(TrackInfo trackInfo) {
						showTrackInfo(ae, trackInfo);
					}
				};
				if (ae.isAsset()) {
					AssetInfoTask assetTask = new AssetInfoTask(fileCallback);
					trackInfoTask = assetTask;
					try {
						String uri = ae.uri;
						String folder = playlist.folder;
						// Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null or
						// empty folder opens "a.mp3".
						String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						return;
					} catch (IOException e) {
						e.printStackTrace();
						trackInfoTask = null;
						pendingTrackItem = null;
						if (handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									showTrackInfo(ae, TrackInfo.empty());
								}
							});
						}
						return;
					}
				}
				FileInfoTask fileTask = new FileInfoTask(fileCallback);
				trackInfoTask = fileTask;
				fileTask.execute(new String[]{ae.uri});
				return;
			}
			// With no pending item, the progress dialog is removed through a posted task.
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						removeDialog(DIALOG_TRACK_INFO_GETTING_PROGRESS);
					}
				});
			}
		}
	}
	
	/**
	 * Cancels the running lookup and drops the pending item; audioService is cleared before the
	 * superclass call.
	 */
	@Override
	public void onDestroy() {
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		
		audioService = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
        super.onPause();
        // Saved on each pause and restored whenever setupPlaylistAdapter rebinds the list.
        saveListPosition();
        retainingConfig = false;
	}
	
	@Override
	public void onResume() {
        super.onResume();
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Set while the activity is retained across a configuration change; onPause resets it.
		retainingConfig = true;
	    return super.onRetainCustomNonConfigurationInstance();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the cache sync. It unbinds the player connection if bound or still binding, and unregisters
	 * every receiver. It also drops cached views so the next start finds them again.
	 */
	@Override
	public void onStop() {
	    super.onStop();
	    
	    if (playlistExpandable && !Audioplayer_1607124798_b095448e09_PlaylistManager.isSavingOrExpanding(this))
	    	savePlaylist();

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
	    
	    if (serviceBound || serviceBinding) {
	    	unbindService(playerConnection);
	    	serviceBound = false;
	    	serviceBinding = false;
	    }
	    
	    if (audioServiceReceiver != null) {
		    broadcastManager.unregisterReceiver(audioServiceReceiver);
		    audioServiceReceiver = null;
	    }
	    
	    if (setRingtoneReceiver != null) {
		    broadcastManager.unregisterReceiver(setRingtoneReceiver);
		    setRingtoneReceiver = null;
	    }
	    
	    if (playlistReceiver != null) {
		    broadcastManager.unregisterReceiver(playlistReceiver);
		    playlistReceiver = null;
	    }
	    
	    // Cleared so that setTrackTitle and updateSeekBarAndTrack look the views up again after a
	    // restart.
	    titleView = null;
	    
	    seekBar = null;
	    
	    stopRefreshAnimation();
	}
	
	/**
	 * For expandable lists, refreshes the ad and catches up with the manager: a finished expansion
	 * triggers a new expand, and a saved file is reloaded with a maximum age of 86400000.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			AdHelper.refresh();
			
			PlaylistStatus status = Audioplayer_1607124798_b095448e09_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
				return;
			}
			if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}
	
	/**
	 * Group ids decoded by onContextItemSelected; each must be unique, because the item id already
	 * carries the row.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE_SOUND = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	
	private static final int MENU_GROUP_CACHE_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_CACHE_DOWNLOAD = 12;
	private static final int MENU_GROUP_CACHE_CANCEL = 13;
	private static final int MENU_GROUP_CACHE_PLAY_NOW = 14;
	private static final int MENU_GROUP_CURRENT = 15;
	private static final int MENU_GROUP_CACHE_PAUSE = 16;
	private static final int MENU_GROUP_CACHE_STOP = 17;
	private static final int MENU_GROUP_CACHE_EJECT = 18;
	private static final int MENU_GROUP_CACHE_DELETE = 19;
	
	/**
	 * The share item is pinned to the action bar or removed according to shareInActionBar. The
	 * refresh item is kept only when needRefreshAction is set, and capturing it here lets a
	 * deferred spinner start.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    if (shareInActionBar) {
	    	MenuItem shareMenu = menu.findItem(R.id.share);
	    	if (shareMenu != null) {
	    		shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareMenu != null) {
		    		shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareMenu.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
	    } else
	    	menu.removeItem(R.id.share);
	    if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshAnimating)
		    	startRefreshAnimation();
		} else {
			refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
	    }
		return super.onCreateOptionsMenu(inflater, menu, true);
	}
	
	/**
	 * Acts on refreshMenuItem when the options menu has already been built.
	 */
	private void startRefreshAnimation() {
		boolean pending;
		if (refreshMenuItem != null) {
			android.support.v4.view.g.b(refreshMenuItem);
			pending = false;
		} else
			pending = true;
		// Remember to start once the menu item exists.
		refreshAnimating = pending;
	}
	
	/**
	 * Also clears the pending flag, so a stop before the menu exists cancels a deferred start.
	 */
	private void stopRefreshAnimation() {
		if (refreshMenuItem != null)
			android.support.v4.view.g.a(refreshMenuItem);
        refreshAnimating = false;
	}
    
	/**
	 * Checks the submenu entries that match the saved modes. Any shuffle mode other than
	 * SEQUENTIAL checks shuffle_mode_on, and a repeat mode other than ONE_TRACK or ALL_TRACKS
	 * checks repeat_mode_off.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
			if (shuffleModeSubMenu != null) {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				MenuItem shuffleModeEnabled = shuffleModeSubMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
    		    if (shuffleModeEnabled != null)
					shuffleModeEnabled.setChecked(true);
			}
		}
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
			if (repeatModeSubMenu != null) {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				int repeatModeId;
				switch (repeatMode) {
					case ONE_TRACK: {
						repeatModeId = R.id.repeat_mode_single;
					} break;
					case ALL_TRACKS: {
						repeatModeId = R.id.repeat_mode_all;
					} break;
					default: {
						repeatModeId = R.id.repeat_mode_off;
					} break;
				}
				MenuItem repeatModeEnabled = repeatModeSubMenu.findItem(repeatModeId);
    		    if (repeatModeEnabled != null)
    		    	repeatModeEnabled.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Repeat choices apply only when a playlist exists and otherwise fall through to the
	 * superclass; shuffle choices apply without a toast. Refresh saves the scroll position before
	 * expanding.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.repeat_mode_off: {
        		if (playlist != null) {
        			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
        			setRepeatMode(repeatMode, null);
		        	return true;
            	}
        	} break;
	        case R.id.repeat_mode_single: if (playlist != null) {
        			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
        			setRepeatMode(repeatMode, null);
	        	return true;
        	} break;
	        case R.id.repeat_mode_all: if (playlist != null) {
        			Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        			setRepeatMode(repeatMode, null);
	        	return true;
        	} break;
	        case R.id.shuffle_mode_off: {
    			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    			setShuffleMode(shuffleMode, null);
	        } break;
	        case R.id.shuffle_mode_on: {
    			Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
    			setShuffleMode(shuffleMode, null);
	        } break;
	        case R.id.refresh: {
	    		saveListPosition();
	        	
				expandPlaylist();

            	getAnalyticsEventName();
            	getActivityTitleForAnalytics();
	        	
	    		return true;
	        }
	        case R.id.share: {
	        	String message = "";
	    	    // Prefers the service's track: the listening_to text for its title, then a space
	    	    // and its URI. Example: title "Song" and URI "song.mp3" give the listening_to text
	    	    // for "Song" followed by " song.mp3". Without a service track, the playlist's
	    	    // current item is described; with neither, the app label is used.
	    	    if (audioService != null && audioService.hasTrack()) {
	    	    	String trackTitle = audioService.getTrackTitle();
	    	    	if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
	    	    		message = getString(R.string.listening_to, trackTitle);
	    	    	AudioItem audioItem = audioService.getCurrentItem();
	    	    	if (audioItem != null && audioItem.hasUri()) {
	    	    		if (message.length() > 0)
	    	    			message += " ";
	    	    		message += audioItem.uri;
    	    		}
	    	    } else if (playlist != null && playlist.currentIndex() != -1)
		    	    message = buildNowPlayingText(playlist.item());
	        	if (message.length() == 0)
	        		message = getString(R.string.listening_to, AppInfo.getAppLabel(this, sharedAppLabel));
		        Intent shareIntent = new Intent(Intent.ACTION_SEND);
		        shareIntent.setType("text/plain");
		        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		        startActivity(shareIntent);
	        	return true;
	        }
	        case R.id.stop: {
	        	if (audioService != null)
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        	return true;
	        }
	        case R.id.goto_current_track: {
				// Only shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				return true;
	        }
	    }
	    
        return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Applies the mode to this list and to the service's list, shuffling each one when the mode is
	 * SHUFFLE. It then redraws the indicator, stores the mode name under PLAYLIST_MODE and shows
	 * any message. The service list is not shuffled again when isSameAs reports it as the
	 * activity's list, which was just shuffled.
	 */
	private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.shuffleMode = shuffleMode;
			if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.isSameAs(playlist) : true))
				servicePlaylist.shuffle();
		}
    	updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_PREF_KEY, shuffleMode.name());
				editor.commit();
			}
		}
    	if (message != null && message.length() > 0)
        	showToast(message);
	}
	
	/**
	 * Pushes the mode to the service and to this list, redraws the indicator, stores the mode name
	 * under REPEAT_MODE and shows any message.
	 */
	private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.repeatMode = repeatMode;
    	updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getPrefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_PREF_KEY, repeatMode.name());
				editor.commit();
			}
		}
    	if (message != null && message.length() > 0)
        	showToast(message);
	}
	
	/**
	 * SEQUENTIAL shows the shuffle icon in the indicator tint, while SHUFFLE keeps the current
	 * icon and tints it with the accent.
	 */
	@SuppressWarnings("deprecation")
	private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
		ImageButton iShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
		if (iShuffle != null) {
			int color;
			switch (shuffleMode) {
				case SEQUENTIAL: {
					iShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = indicatorColor;
				} break;
				case SHUFFLE: {
					color = accentColor;
				} break;
				default: {
					iShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
					iShuffle.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				} return;
			}
			iShuffle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * OFF uses the repeat icon in the indicator tint. ONE_TRACK uses the repeat-one icon and
	 * ALL_TRACKS the repeat icon, and both end up tinted with the accent.
	 */
	@SuppressWarnings("deprecation")
	private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
		ImageView iRepeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (iRepeat != null) {
			int color;
			switch (repeatMode) {
				case OFF: {
					iRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					color = indicatorColor;
				} break;
				case ONE_TRACK: {
					iRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = accentColor;
				} break;
				case ALL_TRACKS: {
					iRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
					color = accentColor;
				} break;
				default: {
					iRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
					iRepeat.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
				} return;
			}
			iRepeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}
	
	/**
	 * Builds "title (artist, album, year) uri", leaving out absent parts, and wraps the result in
	 * the listening_to string. Example: title "Song", artist "A", no album, year "1999" and URI
	 * "s.mp3" give "Song (A, 1999) s.mp3". Without a title only the URI is used, and a null item
	 * wraps an empty string.
	 */
	private String buildNowPlayingText(AudioItem ae) {
		String text = "";
		if (ae != null) {
			String trackTitle = ae.title;
			if (trackTitle != null && trackTitle.length() > 0) {
		    	String trackArtist = ae.artist;
		    	String trackAlbum = ae.album;
		    	String trackYear = ae.year;
		    	boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
		    	boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
		    	boolean hasYear = trackYear != null && trackYear.length() > 0;
		    	if (hasArtist || hasAlbum || hasYear) {
		    		trackTitle += " (";
		    		if (hasArtist) {
		    			trackTitle += trackArtist;
		    			if (hasAlbum)
		    				trackTitle += ", " + trackAlbum;
		    			if (hasYear)
		    				trackTitle += ", " + trackYear;
		    		} else if (hasAlbum) {
		    			trackTitle += trackAlbum;
		    			if (hasYear)
		    				trackTitle += ", " + trackYear;
		    		} else if (hasYear)
		    			trackTitle += trackYear;
		    		trackTitle += ")";
		    	}
		    	if (ae.hasUri()) {
			        if (trackTitle.length() > 0)
			    		trackTitle += " ";
		            trackTitle += ae.uri;
		    	}
		    	text = trackTitle;
		    } else {
		    	String uri = ae.uri;
		        if (uri != null && uri.length() > 0)
		    		text = ae.uri;
		    }
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * A bgColor of -1 leaves the controls bar background unchanged; fgColor goes to
	 * applyThemeColors, where -1 means the theme accent.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int fgColor) {
		if (bgColor != -1) {
			toolbarColor = bgColor;
			
			LinearLayout toggleBar = (LinearLayout) findViewById(R.id.music_controls);
			if (toggleBar != null)
	        	toggleBar.setBackgroundColor(toolbarColor);
		}
		
		applyThemeColors(fgColor);
	}
	
	/**
	 * Play hands the service this playlist and plays its current index, or 0 without a playlist.
	 * Prev and next go through the service while it plays this list; otherwise they only move this
	 * list's selection and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null)
			return;
		int id = v.getId();
		
		switch (id) {
			case R.id.play: {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playlistIndex = 0;
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.currentIndex() : 0);
					intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
					startService(intent);
					
                	getAnalyticsEventName();
                	getActivityTitleForAnalytics();
				}
			} break;
			case R.id.pause: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} break;
			case R.id.stop: {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} break;
			case R.id.prev: {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} break;
			case R.id.next: {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} break;
			case R.id.indicator_shuffle: {
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				// Toggles between SEQUENTIAL and SHUFFLE and confirms the new mode with a toast.
				if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL)
	    			setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
	    			setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} break;
			case R.id.indicator_repeat: {
				Playlist.RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
					case OFF: {
	        			setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					} break;
					case ONE_TRACK: {
		    			setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					} break;
					case ALL_TRACKS: {
		    			setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
					} break;
					default:
						break;
				}
			} break;
		}
	}

	/**
	 * Keys in the preferences file returned by getPrefs; each holds an enum constant name.
	 */
	private static final String PLAYLIST_MODE_PREF_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF_KEY = "REPEAT_MODE";
	
	private Playlist.ShuffleMode getShuffleMode() {
		// loadSavedShuffleMode defaults to SEQUENTIAL, so the fallbacks below are reached only
		// when getPrefs returns null.
		Playlist.ShuffleMode shuffleMode = loadSavedShuffleMode();
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.shuffleMode;
			else if (audioService != null)
				shuffleMode = audioService.getDefaultShuffleMode();
			else
				shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}
	
	private SharedPreferences getPrefs() {
		return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", MODE_PRIVATE);
	}
	
	private Playlist.ShuffleMode loadSavedShuffleMode() {
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			shuffleMode = Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF_KEY, Playlist.ShuffleMode.SEQUENTIAL.name()));
		return shuffleMode;
	}

	private Playlist.RepeatMode getRepeatMode() {
		// Same pattern: the saved value, or the OFF default, wins, and the playlist or service
		// defaults apply only without preferences.
		Playlist.RepeatMode repeatMode = loadSavedRepeatMode();
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.repeatMode;
			else if (audioService != null)
				repeatMode = audioService.getDefaultRepeatMode();
			else
				repeatMode = Playlist.RepeatMode.OFF;
		}
		return repeatMode;
	}
	
	private Playlist.RepeatMode loadSavedRepeatMode() {
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();
		if (prefs != null)
			repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF_KEY, Playlist.RepeatMode.OFF.name()));
		return repeatMode;
	}
	
    /**
     * Marks the row as current. If the adapter returns an item for that row and the service is
     * known, it hands the playlist to the service without auto-start and sends PLAY with the row
     * index. If the service is not bound, it binds with the same intent; otherwise the controls
     * refresh at once.
     */
    private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
    	PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    	AudioItem audioItem = adapter != null ? (AudioItem) adapter.getItem(position) : null;
    	if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playlistIndex = 0;
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Cleared so the title view is looked up again on the next update.
			titleView = null;
	    	if (!serviceBound) {
	    		serviceBinding = true;
	    		bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
	    	} else
				updateSeekBarAndTrack();
    	}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Supplies audio_main as this activity's content layout.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

}
