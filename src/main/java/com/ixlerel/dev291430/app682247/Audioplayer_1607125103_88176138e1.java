/*
 * Runs an audio playlist screen: it builds or loads a Playlist, lists it in a RecyclerView through
 * PlaylistAdapter, and drives playback by binding to AudioService and sending it action intents.
 * onStart binds the service and registers three local broadcast receivers whose state, position,
 * now-playing and playlist events update the seek bar, title, times and list. onStop unbinds and
 * unregisters them, so those updates arrive only between the two calls. When the resource arrays
 * mark the playlist as expandable, loading, saving and expansion run in the playlist manager
 * service, which hands the playlist over through its static getPlaylist and a PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED broadcast. Context-menu commands open track info dialogs, assign ringtone,
 * notification or alarm sounds after two permission stages, share, and drive the audio cache;
 * shuffle and repeat settings are mirrored on the local playlist, the service playlist and shared
 * preferences.
 */
package com.ixlerel.dev291430.app682247;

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
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click, item-click and context-menu listener: refreshList passes this
 * three times to PlaylistAdapter, and onCreate registers it on each transport and mode button it
 * finds.
 */
public class Audioplayer_1607125103_88176138e1 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	private LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Playlist shown in the list. It is replaced by the service's instance in onServiceConnected
	 * when the two match, and by the manager's playlist when a PLAYLIST_LOADED or
	 * PLAYLIST_EXPANDED broadcast arrives; it can stay null while an expandable playlist is still
	 * loading.
	 */
	private Playlist playlist;
	/**
	 * True when Playlist.loadFromResources reports the resource arrays as expandable; it selects
	 * the manager-service path for load, save and refresh, and is kept across recreation through
	 * the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh menu item in onCreateOptionsMenu; when false the item is removed and
	 * refreshItem stays null.
	 */
	private boolean refreshNeeded;
	/**
	 * Held only while the refresh item exists, so showRefreshItem and hideRefreshItem can act on
	 * it outside menu creation.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a showRefreshItem call that arrived before the menu existed; onCreateOptionsMenu
	 * replays it once refreshItem is found, and hideRefreshItem clears it.
	 */
	private boolean progressWhenReady;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	/**
	 * Set true by onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retained;
	/**
	 * True only on a fresh start that did not come from the notification; it allows a single
	 * autoplay of track 0 and is cleared once onServiceConnected or refreshList has handled it.
	 */
	private boolean initialLoad;
	
    /**
     * Content for the track info dialog (id 2). The art loader callback or setStreamTrackInfo
     * fills these fields, onPrepareDialog reads them, and onSaveInstanceState and onCreate carry
     * them across recreation so the dialog can be rebuilt with the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. Download callbacks compare their item against it and drop
	 * the result when it has changed or been cleared, which is how a cancel, onDestroy or a newer
	 * request makes an older fetch harmless.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task, kept so the progress dialog's cancel and onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Key of the last live stream whose status page did not parse into metadata; hasNewHtml skips
	 * fetching that same stream again. volatile makes a write from the download callback visible
	 * to other threads.
	 */
	volatile String lastBadHtml;
	
	/**
	 * True while the track info dialog is meant to be open; it is saved so onCreate can pick a
	 * zero-age playlist load and onPrepareDialog refills the dialog.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	
	private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
	private AudioService audioService;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives; onStart binds only when both are false, and onStop unbinds when either is set, so a
     * bind that is still pending is also released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    private CacheConnection cacheHandle;
    
    /**
     * -1 means not resolved yet; onCreate then reads the colour from AppInfo.
     */
    int accentColor = -1;
    /**
     * The sound assignment waiting on a permission answer: the context-menu type (1, 2 or 3) and
     * the track position. -1 in either means nothing is pending, and every refusal or cancel path
     * resets both.
     */
    private int pendingRequestType = -1;
    private int pendingTrackIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Last text put in the title view, kept even when the view is missing so it can be saved and
	 * restored, and compared with the no_track string to decide whether updateUi may overwrite it.
	 */
	private String statusText;
    private Toast toast = null;
    /**
     * Starting tints; applyThemeColors replaces them in onCreate and again when the toolbar swatch
     * is ready.
     */
    private int primaryIconColor = -536870913;
	private int accentIconColor = -536870913;
	private int swatchColor;
	private boolean ringtoneEnabled = true;
	private boolean cacheBound;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
    
    private static boolean sFirstLaunch = true;
    private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
    private boolean blinkVisible = false;
	/**
	 * Created with the activity on the main thread, so runnables posted from download callbacks
	 * run on the UI thread, where dialogs may be shown and removed.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, or -1. It is read only when
	 * there is no saved state and reset to -1 after one use, so recreation does not start playback
	 * again.
	 */
	private int autoPlayTrack = -1;
	
    private ServiceConnection playerConnection = new ServiceConnection()
    {
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder hands out the service object itself, so the rest of the activity calls
			// AudioService methods directly as well as sending it intents.
			ServiceBinder b = (ServiceBinder)service;
			audioService = (AudioService)b.service.get();
			serviceBound = true;

			// updateUi runs first so the seek bar, times and buttons show the service's current
			// state before the playlist is reconciled below.
			updateUi();
			
			// A service already paused on this playlist should show a steady time label, so any
			// running blink is stopped.
			if ( ( audioService != null ) && isPlayingCurrentPlaylist() && ( audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) )
			{
				if ( blinker != null )
				{
					blinker.stop();
				}
			}
			
			// Reconciles playlists: a non-empty service playlist that matches this one is adopted,
			// so the list and the service share one instance and its current position; otherwise
			// this activity's playlist is pushed to the service.
			if ( ( playlist != null ) && ( audioService != null ) )
			{
				Playlist pl = audioService.getPlaylist();
				
				if ( ( pl != null ) && ( pl.size() != 0 ) )
				{
					if ( playlist.matches(pl) )
					{
						playlist = pl;
						// The trackIndex field is zeroed before prepareTrack(false); the same pair
						// precedes each playback hand-off in this activity.
						audioService.trackIndex = 0;
						audioService.prepareTrack(false);
						// The adapter may not exist yet when the playlist arrives from the
						// manager, hence the null check.
						PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
						if ( adapter != null )
						{
							adapter.setPlaylist(pl);
						}
					}
				}
				else
				{
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					audioService.prepareTrack(false);
				}

				// An AutoPlayTrack from the launching intent wins over the first-launch autoplay
				// of track 0. Both clear initialLoad, so neither path plays again later. As in
				// refreshPlaylistView, a track starts only while the service is preparing, or
				// when it is paused on another playlist.
				boolean canAutoPlay = audioService.isPreparing() ||
						( audioService.isPaused() && !playlist.matches(audioService.getPlaylist()) );
				if ( autoPlayTrack >= 0 )
				{
					if ( canAutoPlay )
					{
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					initialLoad = false;
				}
				else if ( initialLoad ) 
				{
					if ( canAutoPlay )
					{
						playTrack(0);
					}
					initialLoad = false;
				}
			}
			
			// Mode icons are refreshed last, since getShuffleMode and getRepeatMode can now fall
			// back to the service.
			updateModeIndicators();
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			// Only the flag is cleared here; playTrack checks serviceBound and binds again when it
			// is false.
			serviceBound = false;
		}
	};
    
	private ServiceConnection cacheConnection = new ServiceConnection()
	{
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service)
		{
			ServiceBinder b = (ServiceBinder)service;
			// Points the cache service at its shared cache file, then merges this screen's own
			// cache file into it.
			audioCacheService = (AudioCacheService)b.service.get();
			cacheBound = true;
			
			audioCacheService.setCurrentKey("audio_cache.dat"); 
			audioCacheService.loadAndMergeCache("Audioplayer_1607125103_88176138e1_cache.dat");
		}

		@Override
		public final void onServiceDisconnected(ComponentName name)
		{
			cacheBound = false;
			cacheHandle = null;
		}
	};
    
	/**
	 * Each tick flips the current-time label between visible and invisible, so two ticks make one
	 * blink. startCurrentTimeBlink starts it; the Paused handling in onServiceConnected,
	 * AudioServiceReceiver and PlaylistManagerReceiver stops it so a paused time stays visible.
	 */
	private BlinkTimer blinker = new BlinkTimer(new Runnable()
	{
		@Override
		public final void run()
		{
			if ( currentTimeView != null )
			{
				if ( blinkVisible )
				{
					currentTimeView.setVisibility(View.VISIBLE);
				}
				else
				{
					currentTimeView.setVisibility(View.INVISIBLE);
				}
				blinkVisible = !blinkVisible;
			}
		}
	});
    
    /**
     * Lower-cases "Audio" and appends the suffix, giving "audio_event".
     */
    private static String getEventName()
    {
    	return "Audio".toLowerCase() + "_event";
    }
    
	/**
	 * Builds the share text: the title followed by the non-empty artist, album and year in
	 * brackets, then the item key when the item is shareable. For title "Song", artist "Band", no
	 * album and year "1999" this gives "Song (Band, 1999)". Without a title the key alone is used,
	 * and a null item yields an empty name; the result is wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		StringBuilder b = new StringBuilder();
		
		if ( audioItem != null )
		{
			if ( ( audioItem.title != null ) && ( audioItem.title.length() > 0 ) )
			{
				b.append(audioItem.title);
				
				String artist = audioItem.artist;
				String album = audioItem.album;
				String year = audioItem.year;
				boolean useArtist = ( artist != null ) && ( artist.length() > 0 );
				boolean useAlbum = ( album != null ) && ( album.length() > 0 );
				boolean useYear = ( year != null ) && ( year.length() > 0 );
				
				// Commas appear only between parts that are present, so album alone gives
				// "(Album)" and artist plus year gives "(Band, 1999)".
				if ( useArtist || useAlbum || useYear )
				{
					b.append(" (");
					if ( useArtist )
					{
						b.append(artist);
						if ( useAlbum )
						{
							b.append(", ");
							b.append(album);
						}
						if ( useYear )
						{
							b.append(", ");
							b.append(year);
						}
					}
					else if ( useAlbum )
					{
						b.append(album);
						if ( useYear )
						{
							b.append(", ");
							b.append(year);
						}
					}
					else if ( useYear )
					{
						b.append(year);
					}
					b.append(")");
				}
				
				if ( audioItem.isShareable() )
				{
					// b already holds the title here, so a space separates it from the appended
					// key.
					if ( b.length() > 0 )
					{
						b.append(" ");
					}
					b.append(audioItem.key);
				}
			}
			else if ( ( audioItem.key != null ) && ( audioItem.key.length() > 0 ) )
			{
				b.append(audioItem.key);
			}
		}
		
		String songName = b.toString();
		
		return getString(R.string.listening_to, songName);
	}
	
	/**
	 * Second stage of a sound assignment, after WRITE_SETTINGS is settled: it makes sure
	 * WRITE_EXTERNAL_STORAGE is granted, then calls setAsSound. The pending type and index are
	 * stored first because the grant arrives later in onRequestPermissionsResult, which reads
	 * them; the menu type doubles as the permission request code.
	 */
	private void saveSoundWithPermission(int type, int trackIndex)
	{
		pendingRequestType = type;
		pendingTrackIndex = trackIndex;
		
		if ( ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
		{
			// When the system says a rationale is due, the request is made only after the user
			// confirms the explanation; a negative answer or a cancel drops the pending pair.
			if ( ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) )
			{
				showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dlg, int which)
					{
						switch ( which )
						{
							case DialogInterface.BUTTON_NEGATIVE:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
							case DialogInterface.BUTTON_POSITIVE:
								// pendingRequestType equals type here, so
								// onRequestPermissionsResult can switch on the request code.
								ActivityCompat.requestPermissions(Audioplayer_1607125103_88176138e1.this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestType);
								break;
							default:
								pendingRequestType = -1;
								pendingTrackIndex = -1;
								break;
						}
					}
				}, new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dialog)
					{
						pendingRequestType = -1;
						pendingTrackIndex = -1;
					}
				});
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, type);
			}
		}
		else
		{
			// Context-menu types map to setAsSound types: 1 stays 1 (ringtone), 2 stays 2
			// (notification), and 3 becomes 4, which getSoundTypeName names as the alarm sound.
			switch ( type )
			{
				case 1:
					setAsSound(trackIndex, 1);
					break;
				case 2:
					setAsSound(trackIndex, 2);
					break;
				case 3:
					setAsSound(trackIndex, 4);
					break;
				default:
					break;
			}
			
			// The immediate path finishes the request here, so the pending pair is cleared.
			pendingRequestType = -1;
			pendingTrackIndex = -1;
		}
	}
	
	@Override
	public final void onItemClick(int index)
	{
		// Negative positions, such as -1, are ignored.
		if ( index < 0 )
		{
			return;
		}
		
		playTrack(index);
		
		getEventName();
		getActivityTitleForAnalytics();
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audioplayer_1607125103_88176138e1_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Audio";
	}
	
	@Override
    protected boolean isDetailActivity()
    {
    	return false;
    }
	
	@Override
	public String[] getParentClassNamesArray()
	{
		String[] a = getResources().getStringArray(R.array.activity_000_classes);
		return a;
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		boolean reachable = parentChecker.canReach(this, "material");
		return reachable;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		
        setToolbarTitle(R.string.Audioplayer_1607125103_88176138e1_activity_title);
		
		// The music controls are inflated into the ViewStub; View.NO_ID leaves the inflated root
		// with the id from its own layout, and the stub is hidden if inflation produced nothing.
		ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
		if ( controlsView != null )
		{
	        controlsView.setLayoutResource(R.layout.music_controls);
	        
	        controlsView.setInflatedId(View.NO_ID);
	        View inflatedView = controlsView.inflate();
	        if ( inflatedView == null )
	        {
	        	controlsView.setVisibility(View.GONE);
	        }
		}
		
		// Lookups are lazy: a field already set is reused, and updatePlayPauseButtons repeats the
		// same lookup later.
		if ( playButton == null )
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
        if ( playButton != null ) 
        {
        	playButton.setOnClickListener(this);
        }
		
		if ( pauseButton == null )
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if ( pauseButton != null ) 
        {
        	pauseButton.setOnClickListener(this);
        }
		
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if ( prevButton != null )
        {
        	prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if ( nextButton != null )
        {
        	nextButton.setOnClickListener(this);
        }
        
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if ( shuffleButton != null )
        {
        	shuffleButton.setOnClickListener(this);
        }
        
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if ( repeatButton != null )
        {
        	repeatButton.setOnClickListener(this);
        }
		
		// recyclerView is used without null checks by playTrack, updateUi and the receivers, so
		// the layout must contain R.id.recycler.
		recyclerView = (RecyclerView)findViewById(R.id.recycler); 
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);	
		
		if ( accentColor == -1 )
		{
			accentColor = AppInfo.getAccentColor(this);
		}

		// True when saved state shows a track-info fetch was in flight; together with
		// showingTrackInfo it makes the expandable branch below request a playlist load with a
		// maximum age of 0.
		boolean gettingTrackInfo = false;
		if ( savedInstanceState != null )
		{
			boolean showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = showTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if ( pendingItem != null )
			{
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if ( statusText != null )
			{
				// The restored title is written back to the view right away, before the service
				// reports anything.
				setTrackTitle(statusText);
			}
			
	    	progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		boolean fromNotification = false;
		Intent intent = getIntent();
		if ( intent != null )
		{
			// AutoPlayTrack is honoured only on a fresh creation; after recreation it is forced to
			// -1 so the track is not restarted.
			autoPlayTrack = ( savedInstanceState == null ) ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
			fromNotification = intent.getBooleanExtra("fromNotification", false);
		}
		// A launch from the notification never triggers the track-0 autoplay.
		initialLoad = ( savedInstanceState == null ) && !fromNotification;
		
		// When the playlist manager is not already waiting on a load, this screen decides how to
		// build its playlist; otherwise it waits for the manager's broadcast and only restores
		// flags and the refresh indicator.
		if ( !Audioplayer_1607125103_88176138e1_PlaylistManager.isAwaitingLoad(this) )
		{
			// determine if playlist defined internally is expandable; set flag if it is
			playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1607125103_88176138e1_track_types, R.array.Audioplayer_1607125103_88176138e1_track_files);
			
			if ( playlistExpandable )
			{
				refreshNeeded = true;
				// The load runs in the manager service and its result comes back as a
				// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. The maximum age is 86,400,000
				// ms (24 hours) normally, or 0 when a track-info dialog is showing or was being
				// fetched.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0L : 86400000L);
			}
			else
			{
		        // A non-expandable playlist is built synchronously from the four resource arrays,
		        // with modes taken from preferences, and shown at once through refreshList.
		        Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
		        b.storageKey = "Audioplayer_1607125103_88176138e1/playlist_21";
		        Playlist.PlaylistBuilder builder = b.withResources
		        	(
		        		this, 
		        		R.array.Audioplayer_1607125103_88176138e1_track_files, 
		        		R.array.Audioplayer_1607125103_88176138e1_track_titles,
		        		R.array.Audioplayer_1607125103_88176138e1_track_descriptions,
		        		R.array.Audioplayer_1607125103_88176138e1_track_types
		        	);
		        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
		        builder.shuffleMode = getShuffleMode();
		        builder.repeatMode = getRepeatMode();
		        builder.ownerName = getClass().getName();
		        
		        playlist = builder.build();
		        
				refreshList();
			}
		}
		else
		{
			if ( savedInstanceState == null )
			{
				// On a fresh start while a load is pending, both flags come from the resource
				// check; after recreation they were restored from the saved state above.
				refreshNeeded = playlistExpandable = Playlist.loadFromResources(this, R.array.Audioplayer_1607125103_88176138e1_track_types, R.array.Audioplayer_1607125103_88176138e1_track_files);
			}
			if ( Audioplayer_1607125103_88176138e1_PlaylistManager.shouldShowRefresh(this) )
			{
				showRefreshItem();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		
		// remember the current display rotation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if ( display != null )
		{
			lastRotation = display.getRotation();
		}
		
		// -1 tells applyThemeColors to derive icon colours from the toolbar theme;
		// onToolbarSwatchReady later calls it again with the swatch's text colour.
		applyThemeColors(-1);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		AdManager.loadBanner(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// With sharing enabled the share item is forced into the toolbar with its icon; otherwise
		// it is removed from the menu.
		if ( shareMenuEnabled )
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if ( shareItem != null )
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if ( shareItem != null ) 
	            {
		            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		            shareItem.setIcon(R.drawable.ic_share_black_24dp);
	            }
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
		// refreshItem is kept only when a refresh can be needed, and a progress request made
		// before the menu existed is replayed now.
		if ( refreshNeeded )
		{
			refreshItem = menu.findItem(R.id.refresh);
			if ( progressWhenReady )
			{
				showRefreshItem();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu child that matches the current shuffle mode: SEQUENTIAL checks "off",
		// and any other mode checks "on".
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if ( item != null )
		{
			SubMenu subMenu = item.getSubMenu();
			if ( subMenu != null )
			{
				Playlist.ShuffleMode mode = getShuffleMode();
				int id = ( mode == Playlist.ShuffleMode.SEQUENTIAL ) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem child = subMenu.findItem(id);
				if ( child != null )
				{
					child.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if ( item != null )
		{
			SubMenu subMenu = item.getSubMenu();
			if ( subMenu != null )
			{
				Playlist.RepeatMode mode = getRepeatMode();
				// Repeat defaults to the "off" child; ALL_TRACKS and ONE_TRACK select their own
				// children.
				int id = R.id.repeat_mode_off;
				switch ( mode )
				{
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					default:
						break;
				}
				MenuItem child = subMenu.findItem(id);
				if ( child != null )
				{
					child.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// onCreateItemContextMenu stores the track position as the item id and the command as the
		// group id, so i is a playlist position and the group picks the action.
		int i = item.getItemId();
		if ( i == -1 )
		{
			return super.onContextItemSelected(item);
		}
		
		int groupId = item.getGroupId();
		// Group 6 opens the progress dialog (id 3); its onPrepareDialog starts fetching info for
		// pendingItem and later replaces it with the info dialog (id 2).
		if ( groupId == 6 )
		{
            if ( playlist != null )
            {
            	AudioItem audioItem = playlist.getItem(i);
		    	if ( audioItem != null )
		    	{
	                pendingItem = audioItem;
	                showDialog(3);
		    	}
            }
			return true;
		}
		
		switch ( groupId )
		{
			// Groups 1 to 3 assign ringtone, notification or alarm sound. WRITE_SETTINGS is
			// settled first, through the system settings screen if needed; onActivityResult then
			// continues with the storage permission in saveSoundWithPermission.
			case 1:
			{
				if ( ringtoneEnabled )
				{
					if ( canWriteSettings() )
					{
						saveSoundWithPermission(1, i);
					}
					else
					{
						requestWriteSettingsPermission(1, i);
					}
				}
				break;
			}
			case 2:
			{
				if ( notificationEnabled )
				{
					if ( canWriteSettings() )
					{
						saveSoundWithPermission(2, i);
					}
					else
					{
						requestWriteSettingsPermission(2, i);
					}
				}
				break;
			}
			case 3:
			{
				if ( alarmEnabled )
				{
					if ( canWriteSettings() )
					{
						saveSoundWithPermission(3, i);
					}
					else
					{
						requestWriteSettingsPermission(3, i);
					}
				}
				break;
			}
			case 4:
			{
				if ( shareEnabled )
				{
					Intent intent = null;
					
			    	if ( playlist != null )
			    	{
			        	AudioItem sharedItem = playlist.getItem(i);
			        	if ( sharedItem != null )
			        	{
		        			String text = buildNowPlayingText(sharedItem);
		        			// When the built text is empty, a generic text with the app name is
		        			// shared instead.
		        			if ( text.length() == 0 )
		        			{
		        				text = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
		        			}
		
		        			intent = new Intent(Intent.ACTION_SEND);
		        			intent.setType("text/plain");
		        			intent.putExtra(Intent.EXTRA_TEXT, text);
			        	}
			        	else
			        	{
			            	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			        	}
			    	}
			    	else
			    	{
		            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    	}

			    	if ( intent != null )
			    	{
			    		startActivity(intent);
			    	}
				}
				break;
			}
			case 11:
			{
				// play once the item has been cached
				if ( playlist != null )
				{
					AudioItem audioItem = playlist.getItem(i);
					if ( ( audioItem != null ) && audioItem.isCacheable() && !audioItem.type.isLive() )
					{
				        // Builds a PLAY request for AudioService and hands it to the cache as a
				        // PendingIntent to fire once the download completes. Each PendingIntent
				        // gets its own code from RequestCodes.next(), because PendingIntents whose
				        // intents differ only in extras are otherwise treated as the same one.
				        int requestCode = RequestCodes.next();
				        Playlist pl = playlist;
				        String title = audioItem.title;
				        
						Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this, AudioService.class);
						intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", i);
						intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
						if ( pl != null )
						{
							intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", pl.id);
						}
						intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607125103_88176138e1_PlaylistManager.keyPrefix());
						if ( ( title != null ) && !title.isEmpty() )
						{
							intent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
						}
						// The playlist-manager intent for the saved JSON file travels with the
						// play request as its own PendingIntent.
						Intent r = Audioplayer_1607125103_88176138e1_PlaylistManager.intentFor(this, "Audioplayer_1607125103_88176138e1_playlist.json");
						intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), r, 0));
						PendingIntent success = PendingIntent.getService(this, requestCode, intent, 0);
						if ( success != null )
						{
							// A bound cache service takes the request directly; otherwise a
							// DOWNLOAD intent carrying the autoplay flag and the PendingIntent
							// starts the cache service.
							if ( audioCacheService != null )
							{
								audioCacheService.setItemFlag(audioItem.key, false, true, success);
							}
							else
							{
								Intent request = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								request.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.key);
								request.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
								request.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", success);
								startService(request);
							}
							
							getEventName();
							getActivityTitleForAnalytics();
						}
						else
						{
			            	Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
			}
			case 12:
			{
				// download command
				if ( playlist != null )
				{
					AudioItem audioItem = playlist.getItem(i);
		    		if ( ( audioItem != null ) && audioItem.isCacheable() && !audioItem.type.isLive() )
		    		{
		    			// Same two routes as above, without autoplay: the bound service queues the
		    			// key, an unbound one receives a DOWNLOAD intent.
		    			if ( audioCacheService == null )
		    			{
		    				Intent request = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		    				request.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.key);
		    				request.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
		    				startService(request);
		    			}
		    			else
		    			{
		    				audioCacheService.queueDownload(audioItem.key);
		    			}
		    		}
				}
				break;
			}
			// Cancelling needs the bound cache service; without it this command does nothing.
			case 13:
			{
				// cancel command
				if ( ( playlist != null ) && ( audioCacheService != null ) )
				{
					AudioItem audioItem = playlist.getItem(i);
					if ( audioItem != null )
					{
						audioCacheService.cancelDownload(audioItem.key);
					}
				}
				break;
			}
			case 14:
			case 15:
				// play command
				playTrack(i);
				
				getEventName();
				getActivityTitleForAnalytics();
				break;
			// Pause and stop act only when the service is on this playlist and the position is
			// playable, so they leave playback of another playlist alone.
			case 16:
			{
				// pause command
				if ( ( audioService != null ) && ( playlist != null ) && playlist.matches(audioService.getPlaylist()) && playlist.isPlayableAt(i) )
				{
					audioService.trackIndex = 0;
					audioService.prepareTrack(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case 17:
			{
				// stop command
				if ( ( audioService != null ) && ( playlist != null ) && playlist.matches(audioService.getPlaylist()) && playlist.isPlayableAt(i) )
				{
					audioService.trackIndex = 0;
					audioService.prepareTrack(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			}
			case 18:
			{
				// reset command
				if ( ( audioService != null ) && ( playlist != null ) )
				{
					// Reset rewinds playback when the service is on this playlist, and zeroes the
					// cached size for the key whenever the cache service is bound; the list is
					// redrawn only if one of these happened.
					boolean updateView = false;
					if ( playlist.matches(audioService.getPlaylist()) && playlist.isPlayableAt(i) )
					{
						audioService.trackIndex = 0;
						audioService.prepareTrack(false);
						audioService.seekTo(0);
						if ( audioCacheService != null )
						{
							audioCacheService.setItemSize(playlist.getKey(i), 0);
						}
						updateView = true;
					}
					else if ( audioCacheService != null )
					{
						audioCacheService.setItemSize(playlist.getKey(i), 0);
						updateView = true;
					}
					if ( updateView )
					{
						RecyclerView.Adapter adapter = recyclerView.getAdapter();
						if ( adapter != null )
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19:
			{
				// delete command
				if ( playlist != null )
				{
					AudioItem audioItem = playlist.getItem(i);
					if ( audioItem != null )
					{
						// Deletion goes through the bound cache service when there is one, else
						// through a DELETE intent.
						if ( audioCacheService == null )
						{
							Intent request = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							request.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.key);
							startService(request);
						}
						else
						{
							audioCacheService.deleteItem(audioItem.key);
						}
					}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
		}
		
		return true;
	}
	
	@Override
	public final void onCreateItemContextMenu(ContextMenu menu, int position)
	{
		// No menu is built for a missing playlist or an out-of-range position, so
		// onContextItemSelected gets no such positions from here.
		if ( playlist == null )
		{
			return;
		}
		
		if ( !playlist.isValidIndex(position) ) 
		{
			return;
		}
		
		AudioItem audioItem = playlist.getItem(position);
		if ( audioItem != null )
		{
			menu.setHeaderTitle(audioItem.title);
			// Each entry uses the position as its item id and a group id that
			// onContextItemSelected maps to a command: 6 info, 1 ringtone, 2 notification, 3
			// alarm, 4 share.
			menu.add(6, position, 0, R.string.audio_context_menu_track_info);
		}
		else
		{
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		
		// The ringtone entry needs a phone radio, the same test setAsSound applies to type 1.
		if ( ringtoneEnabled && hasPhoneRadio() )
		{
			menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
		}
		if ( notificationEnabled )
		{
			menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
		}
		if ( alarmEnabled )
		{
			menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
		}
		if ( shareEnabled )
		{
			menu.add(4, position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch ( item.getItemId() )
		{
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.refresh:
			{
				// The list position is saved before the playlist is rebuilt so refreshList can
				// scroll back to it.
				saveListPosition();
				expandPlaylist();
		    	
				getEventName();
				getActivityTitleForAnalytics();
				handled = true;
				break;
			}
			case R.id.repeat_mode_all:
				if ( playlist != null )
				{
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if ( playlist != null )
				{
					setRepeatMode(Playlist.RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if ( playlist != null )
				{
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.share:
			{
				// share the playing track if there is one, else the playlist's current track,
				// else a generic listening-to text with the app name
				String text = "";
				if ( ( audioService != null ) && audioService.hasTrack() )
				{
					String title = audioService.getTitle();
		    		// The no_track placeholder is not shared as a title; only a real title is.
		    		if ( ( title != null ) && ( title.length() > 0 ) && !title.equals(getString(R.string.no_track)) )
		    		{
						text = getString(R.string.listening_to, title);
					}
					AudioItem audioItem = audioService.getCurrentItem();
					if ( ( audioItem != null ) && audioItem.isShareable() )
					{
						if ( text.length() > 0 )
						{
							text += " ";
						}
						text += audioItem.key;
					}
				}
				else if ( ( playlist != null ) && ( playlist.getCurrentIndex() != -1 ) )
				{
					// Without a playing track, the playlist's current item is shared with the same
					// formatting as the context-menu share.
					text = buildNowPlayingText(playlist.getItem());
				}

				if ( text.length() == 0 )
				{
					text = getString(R.string.listening_to, AppInfo.getAppName(this, accentColor));
				}

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.shuffle_mode_off:
			{
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SEQUENTIAL;
				setShuffleMode(mode, null);
				break;
			}
			case R.id.shuffle_mode_on:
			{
				Playlist.ShuffleMode mode = Playlist.ShuffleMode.SHUFFLE;
				setShuffleMode(mode, null);
				break;
			}
			case R.id.stop:
				if ( audioService != null )
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			default:
				break;
		}
		
		// Items not handled above fall through to the base class.
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
    public void onBackPressed()
    {
    	super.onBackPressed();
    }
    
	@Override
	public void onPause()
	{
		super.onPause();
		
		// The first fully visible row is stored each time the screen leaves the foreground, for
		// restoreListPosition.
		saveListPosition();
		
        retained = false;
	}

	@Override
	public void onDestroy()
	{
		// Cancelling the info task and clearing pendingItem makes any late callback fail its
		// stillValid check.
		if ( infoTask != null )
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch ( id )
		{
			case 2:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
				// can read its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				Dialog d = new AlertDialog.Builder(this).a()
					.a(trackInfoView)
					.a(new DialogInterface.OnClickListener()
					{
						@Override
						public final void onClick(DialogInterface dlg, int whichButton)
						{
							showingTrackInfo = false;
						}
					}).a(new DialogInterface.OnCancelListener()
					{
						@Override
						public final void onCancel(DialogInterface dlg)
						{
							showingTrackInfo = false;
						}
					}).b();
				return d;
			}
			case 3:
			{
				ProgressDialog gettingInfoDialog = new ProgressDialog(this);
				gettingInfoDialog.setMessage(getString(R.string.getting_track_info));
				gettingInfoDialog.setIndeterminate(true);
				// Cancelling the progress dialog cancels the fetch, drops pendingItem, and removes
				// the dialog so a fresh one is created next time.
				gettingInfoDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public final void onCancel(DialogInterface dlg)
					{
						if ( infoTask != null )
						{
							infoTask.cancel(true);
							infoTask = null;
							
							pendingItem = null;
							
							Audioplayer_1607125103_88176138e1.this.removeDialog(3);
						}
					}
				});
				
				return gettingInfoDialog;
			}
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch ( id )
		{
			case 2:
			{
				// Each section (artist, album, year, stream status, description) shows its
				// heading, divider and text only when its field is non-empty; the title falls back
				// to track_has_no_title.
				if ( showingTrackInfo && ( trackInfoView != null ) )
				{
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if ( titleText != null )
					{
						titleText.setText(( trackInfoTitle != null ) && ( trackInfoTitle.length() > 0 ) ? trackInfoTitle : getString(R.string.track_has_no_title));
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ( ( trackInfoArtist != null ) && ( trackInfoArtist.length() > 0 ) )
					{
						if ( artistHeading != null )
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if ( artistLine != null )
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if ( artistText != null )
						{
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if ( artistHeading != null )
						{
							artistHeading.setVisibility(View.GONE);
						}
						if ( artistLine != null )
						{
							artistLine.setVisibility(View.GONE);
						}
						if ( artistText != null )
						{
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ( ( trackInfoAlbum != null ) && ( trackInfoAlbum.length() > 0 ) )
					{
						if ( albumHeading != null )
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if ( albumLine != null )
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if ( albumText != null )
						{
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if ( albumHeading != null )
						{
							albumHeading.setVisibility(View.GONE);
						}
						if ( albumLine != null )
						{
							albumLine.setVisibility(View.GONE);
						}
						if ( albumText != null )
						{
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ( ( trackInfoYear != null ) && ( trackInfoYear.length() > 0 ) )
					{
						if ( yearHeading != null )
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if ( yearLine != null )
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if ( yearText != null )
						{
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if ( yearHeading != null )
						{
							yearHeading.setVisibility(View.GONE);
						}
						if ( yearLine != null )
						{
							yearLine.setVisibility(View.GONE);
						}
						if ( yearText != null )
						{
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ( ( trackInfoShoutcast != null ) && ( trackInfoShoutcast.length() > 0 ) )
					{
						if ( shoutcastHeading != null )
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if ( shoutcastLine != null )
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if ( shoutcastText != null )
						{
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if ( shoutcastHeading != null )
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if ( shoutcastLine != null )
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if ( shoutcastText != null )
						{
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ( ( trackInfoDescription != null ) && ( trackInfoDescription.length() > 0 ) )
					{
						if ( descriptionHeading != null )
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if ( descriptionLine != null )
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if ( descriptionText != null )
						{
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							
						    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if ( scrollView != null )
							{
								// The scroll is posted so it runs after the new text has been laid
								// out; ScrollView clamps scrollTo to the current content height,
								// so an immediate call could lose the offset.
								scrollView.post(new Runnable()
								{
									@Override
									public final void run()
									{
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					}
					else
					{
						if ( descriptionHeading != null )
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if ( descriptionLine != null )
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if ( descriptionText != null )
						{
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
				break;
			}
			case 3:
			{
				// Snapshot of pendingItem; the callbacks compare the field against it to tell
				// whether their result is still wanted.
				final AudioItem currentItem = pendingItem;
				if ( currentItem != null )
				{
					// Live streams get stream-status metadata through RemoteMetadataTask; other
					// items get title and description through ArtLoaderTask or UrlArtLoaderTask.
					if ( currentItem.type.isLive() )
					{
						// A stream whose page failed to parse last time is not fetched again; the
						// dialog opens with the item's own fields only.
						if ( hasNewHtml(currentItem.key) )
						{
							pendingItem = currentItem;
							RemoteMetadataTask remoteTask = new RemoteMetadataTask(new ResultListener<String>()
							{
								@Override
								public void onDownloadStarted(Context context, String shoutcastUrl)
								{
								}

								@Override
								public void onDownloadComplete(Context context, String shoutcastUrl, String rawResult, Bundle saveData, Exception exception)
								{
									String extractedResult = rawResult;
									boolean stillValid = ( pendingItem != null ) && pendingItem.isSameAs(currentItem);
									StreamMetadata metaData = StreamMetadata.none();
									if ( extractedResult != null )
									{
										// Only the text between <body> and </body> is parsed when
										// both are found; 6 is the length of "<body>". For
										// "<html><body>abc</body></html>" the parser receives
										// "abc"; without a body tag the whole page is parsed.
										int pos1 = extractedResult.indexOf("<body>");
										if ( pos1 != -1 )
										{
											pos1 += 6;
											int pos2 = extractedResult.indexOf("</body>", pos1);
											if ( pos2 != -1 )
											{
												extractedResult = extractedResult.substring(pos1, pos2);
											}
										}
										metaData = StreamMetadata.parse(extractedResult);
										// remember a page that could not be parsed so it is not fetched again
										lastBadHtml = ( metaData == StreamMetadata.none() ) ? shoutcastUrl : null;
									}
									// Results for an item that is no longer pending are dropped,
									// though lastBadHtml has already been updated.
									if ( stillValid )
									{
										showTrackInfo(currentItem, metaData);
									}
								}

								@Override
								public void onDownloadCancelled(Context context, String shoutcastUrl)
								{
									pendingItem = null;
								}
							});
							infoTask = remoteTask;
							remoteTask.execute(new String[] { currentItem.key });
						}
						else
						{
							showTrackInfo(currentItem, StreamMetadata.none());
						}
					}
					else
					{
						pendingItem = currentItem;
						ResultListener<ImageInfo> listener = new ResultListener<ImageInfo>()
						{
							@Override
							public void onDownloadStarted(Context context, String key)
							{
							}

							@Override
							public void onDownloadComplete(Context context, String key, ImageInfo result, Bundle saveData, Exception exception)
							{
								boolean stillValid = ( pendingItem != null ) && pendingItem.isSameAs(currentItem);
								if ( !stillValid )
								{
									return;
								}
								// The result's description is used only together with its title;
								// with no result title the item's own title and an empty
								// description are shown.
								String tempDescription = "";
								String tempTitle = currentItem.title;
								if ( ( result != null ) && ( result.title != null ) )
								{
									tempTitle = result.title;
									if ( result.description != null )
									{
										tempDescription = result.description;
									}
								}
								final String title = tempTitle;
								final String description = tempDescription;
								
								// The fetch is marked finished before posting, so a cancel
								// arriving now no longer finds a task to cancel.
								pendingItem = null;
								infoTask = null;
								
								if ( handler != null )
								{
									// Dialogs are swapped on the UI thread: the progress dialog is
									// removed, the fields are set, and the info dialog opens
									// scrolled to the top.
									handler.post(new Runnable()
									{
										@Override
										public final void run()
										{
											Audioplayer_1607125103_88176138e1.this.removeDialog(3);
											
											trackInfoTitle = title;
											trackInfoAlbum = "";
											trackInfoArtist = "";
											trackInfoYear = "";
											trackInfoShoutcast = "";
											trackInfoDescription = description;
											trackInfoScrollY = 0;
											
											showingTrackInfo = true;
											showDialog(2);
										}
									});
								}
							}

							@Override
							public void onDownloadCancelled(Context context, String key)
							{
								pendingItem = null;
							}
						};
						if ( currentItem.isAsset() )
						{
							ArtLoaderTask artTask = new ArtLoaderTask(listener);
							infoTask = artTask;
			                try
							{
			                	String key = currentItem.key;
			                	String folder = playlist.folder;
			                	// Assets are opened relative to the playlist folder when it is
			                	// set: folder "audio" and key "a.mp3" open "audio/a.mp3"; with no
			                	// folder the key is used as is.
			                	String assetFile = ( folder != null ) && !"".equals(folder) ? folder + "/" + key : key;
								artTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetFile) });
							}
							catch(IOException e)
							{
								// If the asset cannot be opened, the fetch is abandoned and the
								// progress dialog is removed on the UI thread.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								
								if ( handler != null )
								{
									handler.post(new Runnable()
									{
										@Override
								        public final void run()
								        {
								        	Audioplayer_1607125103_88176138e1.this.removeDialog(3);
								        }
									});
								}
							}
						}
						else
						{
							UrlArtLoaderTask urlTask = new UrlArtLoaderTask(listener);
							infoTask = urlTask;
							urlTask.execute(new String[] { currentItem.key });
						}
					}
				}
				else
				{
					// With nothing pending the progress dialog is removed; the removal is posted
					// so it happens after the current showDialog call returns.
					if ( handler != null )
					{
						handler.post(new Runnable()
						{
							@Override
					        public final void run()
					        {
					        	Audioplayer_1607125103_88176138e1.this.removeDialog(3);
					        }
						});
					}
				}
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * True for a non-null key other than lastBadHtml: with lastBadHtml "u1", "u1" gives false and
	 * "u2" gives true.
	 */
	private boolean hasNewHtml(String html)
	{
		return ( html != null ) && !html.equals(lastBadHtml);
	}

	/**
	 * Ends a live-stream fetch: clears the task and pending item, then on the UI thread replaces
	 * the progress dialog with the info dialog filled by setStreamTrackInfo.
	 */
	private void showTrackInfo(final AudioItem item, final StreamMetadata md)
	{
		infoTask = null;
		pendingItem = null;
		
		if ( handler != null )
		{
			handler.post(new Runnable()
			{
				@Override
		        public final void run()
		        {
		            Audioplayer_1607125103_88176138e1.this.removeDialog(3);
		            
		            setStreamTrackInfo(item, md);
					
	    			trackInfoScrollY = 0;
					
					showingTrackInfo = true;
			    	showDialog(2);
			    	
			    	hasNewHtml(item.key);
		        }
			});
		}
	}
	
	/**
	 * Fills the dialog fields for a live stream. With metadata, the stream's current title is
	 * added under the item title after a blank line, so "Radio" and "Song" give "Radio", an empty
	 * line, then "Song", and the status section lists online state, listeners, peak, maximum and
	 * bitrate on five lines. Without metadata only the item title and description remain.
	 */
	private void setStreamTrackInfo(AudioItem item, StreamMetadata md)
	{
		String shoutcast;
		if ( ( md != null ) && ( md != StreamMetadata.none() ) )
		{
			String newLine = System.getProperty("line.separator");
			
		    trackInfoTitle = ( md.getTitle().length() > 0 ) ? item.title + newLine + newLine + md.getTitle() : item.title;
			    
		    // A non-zero status selects the online text, zero the offline text.
		    shoutcast = 
		    	getString(md.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + 
		    	newLine + 
		    	getString(R.string.metadata_current_listeners, Integer.valueOf(md.currentListeners), Integer.valueOf(md.uniqueListeners)) + 
		    	newLine + 
		    	getString(R.string.metadata_peak_listeners, Integer.valueOf(md.peakListeners)) + 
		    	newLine + 
		    	getString(R.string.metadata_max_listeners, Integer.valueOf(md.maxListeners)) + 
		    	newLine + 
		    	getString(R.string.metadata_bitrate, Integer.valueOf(md.bitrate));
		}
		else
		{
			trackInfoTitle = item.title;
			shoutcast = "";
		}
		
		trackInfoShoutcast = shoutcast;
		// Stream items carry no artist, album or year here, so those dialog sections stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.description;
	}
	
	@Override
	public void onClick(View v)
	{
		if ( v == null )
		{
			return;
		}

		switch ( v.getId() )
		{
			// When the service is playing this playlist, prev and next are sent to it; otherwise
			// only the local cursor moves and the list is redrawn to mark the new current row.
			case R.id.prev:
				if ( isPlayingCurrentPlaylist() )
				{
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if ( playlist != null )
				{
					playlist.previous();
					
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if ( isPlayingCurrentPlaylist() )
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if ( playlist != null )
				{
					playlist.advance(Playlist.AdvanceReason.MANUAL);
					
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if ( adapter != null )
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle:
			{
				// The shuffle button toggles between SEQUENTIAL and SHUFFLE and toasts the new
				// state.
				Playlist.ShuffleMode oldMode = getShuffleMode();
				if ( oldMode == Playlist.ShuffleMode.SEQUENTIAL )
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			}
			case R.id.indicator_repeat:
			{
				// The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				Playlist.RepeatMode oldRepeat = getRepeatMode();
				switch ( oldRepeat )
				{
					case OFF:
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
				break;
			}
			case R.id.play:
				if ( audioService != null )
				{
					// Play hands this playlist to the service and asks it to start at the
					// playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.trackIndex = 0;
					
					Intent request = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					request.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					request.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
					startService(request);
					
					getEventName();
					getActivityTitleForAnalytics();
				}
				break;
			case R.id.stop:
				if ( audioService != null )
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.pause:
				if ( audioService != null )
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			default:
				break;
		}
	}
	
    /**
     * First stage of a sound assignment when Settings.System.canWrite is false: after confirmation
     * it opens the system write-settings screen for this package with request code 50, and
     * onActivityResult resumes from the stored pending pair.
     */
    private void requestWriteSettingsPermission(final int type, int trackIndex)
    {
    	pendingRequestType = type;
    	pendingTrackIndex = trackIndex;
    	
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
		{
			@Override
			public final void onClick(DialogInterface dlg, int which)
			{
				switch ( which )
				{
					case DialogInterface.BUTTON_NEGATIVE:
						pendingRequestType = -1;
						pendingTrackIndex = -1;
						break;
					case DialogInterface.BUTTON_POSITIVE:
					{
						Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
						startActivityForResult(intent, 50);
						break;
					}
					default:
						pendingRequestType = -1;
						pendingTrackIndex = -1;
						break;
				}
			}
		}, new DialogInterface.OnCancelListener()
		{
			@Override
			public final void onCancel(DialogInterface dialog)
			{
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		});
    }
    
    private boolean canWriteSettings()
    {
    	// Before API 23 the write-settings permission is granted at install time, so no check is
    	// needed.
    	if ( Build.VERSION.SDK_INT >= 23 )
    	{
    		return ( Settings.System.canWrite(this) );
    	}
    	
    	return true;
    }
	
    private void showConfirmDialog(String msg, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
		new AlertDialog.Builder(this)
			.b(msg)
			.a(clickListener)
			.b(clickListener)
			.a(cancelListener)
			.b()
			.show();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 50 is the write-settings screen opened by requestWriteSettingsPermission. If the
		// permission is now granted and a request is pending, the storage permission stage runs;
		// otherwise the pending pair is dropped.
		if ( requestCode == 50 )
		{
			if ( canWriteSettings() )
			{
				if ( ( pendingRequestType != -1 ) && ( pendingTrackIndex != -1 ) )
				{
					saveSoundWithPermission(pendingRequestType, pendingTrackIndex);
				}
			}
			else
			{
				pendingRequestType = -1;
				pendingTrackIndex = -1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The request code is the context-menu type from saveSoundWithPermission; type 3 becomes
		// setAsSound type 4. An empty grantResults array, as for an interrupted request, counts as
		// a refusal.
		switch ( requestCode )
		{
			case 1:
				if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
				{
					setAsSound(pendingTrackIndex, 1);
				}
				break;
			case 2:
				if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
				{
					setAsSound(pendingTrackIndex, 2);
				}
				break;
			case 3:
				if ( ( grantResults.length > 0 ) && ( grantResults[0] == PackageManager.PERMISSION_GRANTED ) )
				{
					setAsSound(pendingTrackIndex, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// The pending pair is cleared whatever the outcome, including for codes passed to the base
		// class.
		pendingRequestType = -1;
		pendingTrackIndex = -1;
	}

    private void startCurrentTimeBlink()
    {
		if ( blinker != null )
		{
			// The label is forced visible as the blink starts, so the cycle begins from a shown
			// state.
			if ( currentTimeView != null )
			{
				blinker.start();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
    }

    private void showToast(String text)
    {
    	if ( ( text == null ) || ( text.length() == 0 ) )
    	{
    		return;
    	}
    	
    	// One Toast is reused, so quick successive messages replace its text instead of queuing.
    	if ( toast == null )
    	{
	        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    	}
    	if ( toast != null )
    	{
    		toast.setText(text);
	        toast.show();
    	}
    }
    
    private void setTrackTitle(String text)
    { 
    	statusText = text;
    	
    	// The view is looked up lazily because onStop and playTrack clear titleView.
    	if ( titleView == null )
    	{
    		titleView = (TextView)findViewById(R.id.track_title);
    	}
    	if ( titleView != null )
    	{
        	titleView.setText(text);
    	}
    }
    
    private void setCurrentTimeText(String text)
    { 
    	if ( currentTimeView == null )
    	{
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if ( currentTimeView != null )
    	{
    		currentTimeView.setText(text);
    	}
    }
    
    private void setTotalTimeText(String text)
    { 
    	if ( totalTimeView == null )
    	{
    		totalTimeView = (TextView)findViewById(R.id.time_total);
    	}
    	if ( totalTimeView != null )
    	{
    		totalTimeView.setText(text);
    	}
    }
    
    private void resetProgress()
    {
    	if ( seekBar == null )
    	{
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if ( seekBar != null )
    	{
    		seekBar.setProgress(0);
    	}
    	setCurrentTimeText("0:00");
    }
    
	/**
	 * Moves the seek bar to the service position and reschedules itself every 1,000 ms while the
	 * service is playing; it stops when playback stops or the service is gone. A position of -1
	 * shows "0:00".
	 */
	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public final void run()
		{
			if ( audioService == null )
			{
				return;
			}
			
			if ( seekBar != null )
			{
				int position = audioService.getPosition();
				if ( position != -1 )
				{
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}
				
				if ( audioService.isPlaying() )
				{
					// Each run posts at most one follow-up, so the chain ends on the first run
					// after playback stops.
					seekBar.postDelayed(progressUpdater, 1000L);
				}
			}
		}
	};

    private void updatePlayPauseButtons(boolean animate)
    {
    	// Callers pass whether the service is playing; pause is shown only when that is true and
    	// the service is on this playlist, so true while another playlist plays still shows play.
    	boolean play = animate && isPlayingCurrentPlaylist();
    	if ( playButton == null )
    	{
			playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if ( playButton != null ) 
    	{
    		if ( play )
    		{
    			playButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if ( pauseButton == null )
    	{
			pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if ( pauseButton != null ) 
    	{
    		if ( play )
    		{
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    
	/**
	 * Applies a shuffle mode to the local playlist, to the service's playlist and to preferences,
	 * then refreshes the icon and toasts text if given.
	 */
	private void setShuffleMode(Playlist.ShuffleMode mode, String text)
	{
		if ( playlist != null )
		{
			playlist.shuffleMode = mode;
			if ( mode == Playlist.ShuffleMode.SHUFFLE )
			{
				playlist.shuffle();
			}
		}
		Playlist pl = null;
		if ( audioService != null )
		{
			pl = audioService.getPlaylist();
		}
		if ( pl != null )
		{
			pl.shuffleMode = mode;
			if ( mode == Playlist.ShuffleMode.SHUFFLE )
			{
				// The service playlist is shuffled only when it does not hold the same tracks as
				// the local one, which was already shuffled above.
				boolean shuffled = ( playlist != null ) && pl.sameTracks(playlist);
				if ( !shuffled )
				{
					pl.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
	    SharedPreferences prefs = getPrefs();
	    if ( prefs != null )
	    {
    		SharedPreferences.Editor editor = prefs.edit();
    		if ( editor != null )
    		{
    			editor.putString("PLAYLIST_MODE", mode.name());
    			// commit writes synchronously, so getSavedShuffleMode sees the new value at once.
    			editor.commit();
    		}
	    }
		
		if ( text != null && text.length() > 0 )
		{
			showToast(text);
		}
	}
	
	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		// SEQUENTIAL shows the plain shuffle icon in the accent tint; SHUFFLE keeps the icon and
		// uses the primary tint.
		ImageButton button = (ImageButton)findViewById(R.id.indicator_shuffle);
		if ( button == null )
		{
			return;
		}
		
		int tint;
		switch ( mode )
		{
			case SEQUENTIAL:
			{
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				tint = accentIconColor;
				break;
			}
			case SHUFFLE:
			{
				tint = primaryIconColor;
				break;
			}
			default:
			{
				button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
				button.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
				return;
			}
		}
		button.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
	}
	
	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if ( view == null )
		{
			return;
		}

		int tint;
		// OFF and unknown modes use the repeat icon in the accent tint, ONE_TRACK the repeat-one
		// icon in the primary tint, and ALL_TRACKS the repeat icon in the primary tint.
		switch ( mode )
		{
			default:
			case OFF:
			{
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				tint = accentIconColor;
				break;
			}
			case ONE_TRACK:
			{
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
				tint = primaryIconColor;
				break;
			}
			case ALL_TRACKS:
			{
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
				int color = ThemeUtils.resolveColor(this, R.attr.colorPrimary);
				view.setColorFilter(color);
				tint = primaryIconColor;
				break;
			}
		}

		view.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
	}
    
	/**
	 * Sets the repeat mode on the service and the local playlist, updates the icon, stores the
	 * mode under REPEAT_MODE and toasts text if given.
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String text)
	{
		if ( audioService != null )
		{
			audioService.setRepeatMode(mode);
		}
		if ( playlist != null )
		{
			playlist.repeatMode = mode;
		}
		
		updateRepeatIndicator(mode);
		
	    SharedPreferences prefs = getPrefs();
	    if ( prefs != null )
	    {
    		SharedPreferences.Editor editor = prefs.edit();
    		if ( editor != null )
    		{
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
	    }
		
		if ( text != null && text.length() > 0 )
		{
			showToast(text);
		}
	}
	
	private void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
	 * to the JSON file. The template playlist is published with setCurrent before the service
	 * starts, so the service finds it; the refresh item shows progress until PLAYLIST_EXPANDED or
	 * an ERROR_EXPANDING status hides it.
	 */
	private void expandPlaylist()
	{
		Intent request = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607125103_88176138e1_PlaylistManager.class);
		Playlist.PlaylistBuilder b = new Playlist.PlaylistBuilder(this);
		b.storageKey = "Audioplayer_1607125103_88176138e1/playlist_21";
		b.loadMode = Playlist.LoadMode.AUTOMATIC;
		b.shuffleMode = getShuffleMode();
		b.repeatMode = getRepeatMode();
		b.ownerName = getClass().getName();
		Audioplayer_1607125103_88176138e1_PlaylistManager.setCurrent(b.build());
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607125103_88176138e1_track_files);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607125103_88176138e1_track_titles);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607125103_88176138e1_track_descriptions);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607125103_88176138e1_track_types);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125103_88176138e1_playlist.json");
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(request);
		
		showRefreshItem();
	}
	
	/**
	 * The playlist is published through the manager's static setCurrent before the SAVE request,
	 * since the intent carries only the file name.
	 */
	private void savePlaylist()
	{
		Intent request = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.action.SAVE", null, this, Audioplayer_1607125103_88176138e1_PlaylistManager.class);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125103_88176138e1_playlist.json");
		Audioplayer_1607125103_88176138e1_PlaylistManager.setCurrent(playlist);
		startService(request);
	}
	
	/**
	 * Requests a load from the JSON file no older than the given age; the outcome arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMilliSecs)
	{
		Intent request = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.action.LOAD", null, this, Audioplayer_1607125103_88176138e1_PlaylistManager.class);
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125103_88176138e1_playlist.json");
		request.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(request);
	}
	
	private void refreshList()
	{
		if ( recyclerView == null )
		{
			return;
		}
		
		// The first call creates the adapter with this activity as its three listeners; later
		// calls swap the playlist into the existing adapter.
		if ( recyclerView.getAdapter() == null )
		{
			recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607125103_88176138e1));
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
			if ( adapter != null )
			{
				adapter.setPlaylist(playlist);
			}
		}
		
		restoreListPosition();
		
		// Autoplay as in onServiceConnected, for playlists that arrive after the service
		// connected. Without a service nothing is decided here and onServiceConnected handles it
		// later.
		if ( ( playlist != null ) && ( audioService != null ) )
		{
			if ( autoPlayTrack >= 0 )
			{
				boolean matches = playlist.matches(audioService.getPlaylist());
				if ( audioService.isPreparing() || 
						( audioService.isPaused() && !matches ) )
				{
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			}
			else if ( initialLoad )
			{
				boolean matches = playlist.matches(audioService.getPlaylist());
				if ( audioService.isPreparing() || 
						( audioService.isPaused() && !matches ) )
				{
					playTrack(0);
				}
			}
			else
			{
				// Neither autoplay applies, so initialLoad is left unchanged.
				return;
			}
			initialLoad = false;
		}
	}
    
	/**
	 * Marks the index as current, then, if the adapter has an item there and the service is
	 * connected, hands over the playlist and starts the service with a PLAY request for that
	 * index. Clearing titleView makes updateUi refresh the title from the service.
	 */
	private void playTrack(int index)
	{
		if ( playlist != null )
		{
			playlist.setCurrentIndex(index);
		}
    	
		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = ( adapter != null ) ? (AudioItem)adapter.getItem(index) : null;
		if ( ( item != null ) && ( audioService != null ) )
		{
			audioService.setPlaylist(playlist);
			audioService.trackIndex = 0;
			audioService.prepareTrack(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, Audioplayer_1607125103_88176138e1.this, audioService.getClass());
			intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);
			startService(intent);

            titleView = null;
            
            // The PLAY intent doubles as the bind intent when the service is not bound yet.
            if ( !serviceBound )
            {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else 
            {
                updateUi();
            }
		}
	}
	
    private Playlist.RepeatMode getRepeatMode()
    {
    	// Resolution order: stored preference, then the playlist's mode, then the service's saved
    	// mode, then OFF. A missing key reads as OFF; a stored name that no enum constant matches
    	// makes valueOf throw IllegalArgumentException.
    	Playlist.RepeatMode mode = getSavedRepeatMode();
    	if ( mode == null )
    	{
    		if ( playlist != null )
    		{
    			mode = playlist.repeatMode;
    		}
    		else if ( audioService != null )
    		{
    			mode = audioService.getSavedRepeatMode();
    		}
    		else
    		{
    			mode = Playlist.RepeatMode.OFF;
    		}
    	}
    	return mode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
    	// Same order as getRepeatMode, ending in SEQUENTIAL.
    	Playlist.ShuffleMode mode = getSavedShuffleMode();
    	if ( mode == null )
    	{
    		if ( playlist != null )
    		{
    			mode = playlist.shuffleMode;
    		}
    		else if ( audioService != null )
    		{
    			mode = audioService.getSavedShuffleMode();
    		}
    		else
    		{
    			mode = Playlist.ShuffleMode.SEQUENTIAL;
    		}
    	}
    	return mode;
    }
    
    private Playlist.RepeatMode getSavedRepeatMode()
    {
	    SharedPreferences prefs = getPrefs();
	    return ( prefs != null ) ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedShuffleMode()
    {
	    SharedPreferences prefs = getPrefs();
	    return ( prefs != null ) ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }
	    
	private void restoreListPosition()
	{
	    // List position lives in the activity's own preferences file, separate from the mode
	    // preferences in getPrefs.
	    SharedPreferences prefs = getPreferences(0);
	    if ( prefs != null )
	    {
	    	int listIndex = prefs.getInt("listIndex", 0);
	    	if ( layoutManager != null )
	    	{
	    		layoutManager.scrollToPosition(listIndex);
	    	}
	    }
	}
	
	private void saveListPosition()
	{
    	if ( layoutManager != null )
    	{
    		// -1 means no row is fully visible, as with an empty list, and is stored as 0.
    		int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
    		if ( pos == -1 )
    		{
    			pos = 0;
    		}
		    SharedPreferences prefs = getPreferences(0);
		    if ( prefs != null )
		    {
		    	SharedPreferences.Editor editor = prefs.edit();
		    	if ( editor != null )
		    	{
		    		editor.putInt("listIndex", pos);
		    		if ( playlist != null )
		    		{
		    			// The playlist's playback state and current index are stored next to the
		    			// position under playerState and currentTrack.
		    			editor.putString("playerState", playlist.playbackState.name());
		    			editor.putInt("currentTrack", playlist.getCurrentIndex());
		    		}
		    		
		    		editor.commit();
		    	}
		    }
    	}
	}

    private SharedPreferences getPrefs()
    {
    	// Named file holding the shuffle and repeat modes, private to the app.
    	return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", Context.MODE_PRIVATE);
    }
    
    /**
     * Checks, in order, mounted external storage, a valid position, a non-live item, and a phone
     * radio for ringtones (type 1), toasting the reason when one fails. Otherwise
     * SetRingtoneService receives the item, playlist folder and type; its outcome comes back as a
     * RINGTONE_SET or ERROR broadcast.
     */
    private void setAsSound(int position, int type)
    {
    	if ( !isExternalStorageMounted() )
    	{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	AudioItem audioItem = null;
    	if ( playlist != null )
    	{
    		if ( playlist.isValidIndex(position) )
    		{
    			audioItem = playlist.getItem(position);
    		}
    		
    		if ( audioItem != null )
    		{
    	    	if ( audioItem.type.isLive() )
    			{
    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    			}
    			else
    			{
    				if ( !hasPhoneRadio() && ( type == 1 ) )
    				{
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				}
    				else
    				{
		            	Intent request = new Intent(this, SetRingtoneService.class);
		        		request.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", audioItem);
		        		request.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
		    			request.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", type);
		    			startService(request);
    				}
    			}
	    	}
    		else
    		{
    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    		}
    	}
    	else
    	{
        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Maps setAsSound types to names: 1 ringtone, 2 notification sound, 4 alarm sound. Any other
     * value, including the menu's 3, throws, so callers convert 3 to 4 first.
     */
    private String getSoundTypeName(int type)
    {
    	int resId;
    	if ( type != 4 )
    	{
    		switch ( type )
    		{
    			case 1:
    				resId = R.string.ringtone;
    				break;
    			case 2:
    				resId = R.string.notification_sound;
    				break;
    			default:
    				throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
    		}
    	}
    	else
    	{
    		resId = R.string.alarm_sound;
    	}
    	return getString(resId);
    }
    
	/**
	 * True when the service is connected and its playlist matches this one; most controls use it
	 * to choose between commanding the service and only moving the local cursor.
	 */
	private boolean isPlayingCurrentPlaylist()
	{
		if ( ( audioService != null ) && ( playlist != null ) )
		{
			Playlist pl = audioService.getPlaylist();
			return playlist.matches(pl);
		}
		return false;
	}
	
	private boolean hasCachedFile(String fileKey)
	{
		// A cached file counts only when the cache service is bound, the key is non-empty and the
		// file at the service's path exists.
		return ( audioCacheService != null ) && ( fileKey != null ) && ( fileKey.length() > 0 )
				&& new File(audioCacheService.getFilePath(fileKey)).exists();
	}
	
	/**
	 * With -1 the primary colour is the contrast colour of the toolbar theme; otherwise the given
	 * colour is used. The accent colour blends the toolbar theme colour with the primary one, and
	 * equals the primary colour when the theme has none. Transport buttons and the time and title
	 * texts take the primary colour, the shuffle and repeat indicators the accent colour.
	 */
	private void applyThemeColors(int iconColor)
	{
		int color = iconColor;
		if ( iconColor == -1 )
		{
			int tbTheme = ThemeUtils.resolveThemeRef(this, R.attr.toolbar_theme);
			if ( tbTheme != 0 )
			{
				color = ThemeUtils.getThemeColor(this, tbTheme);
				primaryIconColor = ThemeUtils.getContrastColor(color);
			}
		}
		else
		{
			primaryIconColor = color;
		}
		accentIconColor = primaryIconColor;
		color = ThemeUtils.resolveThemeRef(this, R.attr.toolbar_theme);
		if ( color != 0 )
		{
			color = ThemeUtils.getThemeColor(this, color);
			accentIconColor = ThemeUtils.blendColor(color, primaryIconColor);
		}

		ImageView v = (ImageView)findViewById(R.id.play);
		if ( v != null )
		{
			v.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		v = (ImageView)findViewById(R.id.pause);
		if ( v != null )
		{
			v.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		TextView t = (TextView)findViewById(R.id.track_title);
		if ( t != null )
		{
			t.setTextColor(primaryIconColor);
		}

		t = (TextView)findViewById(R.id.time_current);
		if ( t != null )
		{
			t.setTextColor(primaryIconColor);
		}

		v = (ImageView)findViewById(R.id.prev);
		if ( v != null )
		{
			v.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		v = (ImageView)findViewById(R.id.next);
		if ( v != null )
		{
			v.setColorFilter(primaryIconColor, PorterDuff.Mode.SRC_IN);
		}

		v = (ImageView)findViewById(R.id.indicator_shuffle);
		if ( v != null )
		{
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		}

		v = (ImageView)findViewById(R.id.indicator_repeat);
		if ( v != null )
		{
			v.setColorFilter(accentIconColor, PorterDuff.Mode.SRC_IN);
		}

		t = (TextView)findViewById(R.id.time_total);
		if ( t != null )
		{
			t.setTextColor(primaryIconColor);
		}
	}
	
	@Override
	protected void onToolbarSwatchReady(int barColor, int textColor)
	{
		// -1 means no bar colour, leaving the controls background as it was; the text colour still
		// re-tints the icons.
		if ( barColor != -1 )
		{
			swatchColor = barColor;
			LinearLayout c = (LinearLayout)findViewById(R.id.music_controls);
			if ( c != null )
			{
				c.setBackgroundColor(swatchColor);
			}
		}
		applyThemeColors(textColor);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	}

    @Override
    public Object onRetainCustomNonConfigurationInstance()
	{
		retained = true;
		
		return super.onRetainCustomNonConfigurationInstance();
    }

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// After returning from the background, an expandable playlist is rebuilt if its last
		// status was EXPANDED, or reloaded with the 24-hour age limit if it was SAVED.
		if ( playlistExpandable )
		{
			AdManager.refresh();
			
			PlaylistStatus status = Audioplayer_1607125103_88176138e1_PlaylistManager.status(this);
			if ( status == PlaylistStatus.EXPANDED )
			{
				expandPlaylist();
			}
			else if ( status == PlaylistStatus.SAVED )
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
    public void onResume()
    {
    	super.onResume();
    }
	
	@Override
    public void onStop()
    {
    	super.onStop();
    	
		// An expandable playlist not yet saved is saved before the screen stops.
		if ( playlistExpandable )
		{
			if ( !Audioplayer_1607125103_88176138e1_PlaylistManager.isSaved(this) )
			{
				savePlaylist();
			}
		}
		if ( cacheSyncTask != null )
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Unbinding clears both flags, so onStart binds afresh; the receivers are unregistered and
		// nulled so onStart registers new ones.
		if ( serviceBound || serviceBinding )
        {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }
		if ( audioServiceReceiver != null )
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if ( setRingtoneReceiver != null )
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if ( playlistManagerReceiver != null )
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
        // Views are dropped so the lazy lookups find them again after a restart.
        titleView = null;
    	
    	seekBar = null;
    	
    	hideRefreshItem();
    }
	
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
		
    	if ( pendingItem != null )
    	{
    		outState.putParcelable("GettingTrackInfo", pendingItem);
    	}
    	outState.putString("LastBad7Html", lastBadHtml);
    	
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The scroll offset is read from the live dialog only while it is shown; otherwise no
    	// offset is saved and it restores as 0.
    	if ( showingTrackInfo && ( trackInfoView != null ) )
    	{
			View childView = trackInfoView.findViewById(R.id.scrollview);
			if ( childView != null )
			{
		    	trackInfoScrollY = childView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}

    	outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
    	outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    	outState.putBoolean("NeedRefreshAction", refreshNeeded);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
    
	@Override
    public void onStart()
    {
    	super.onStart();
    	
    	// The player type is read again each time the screen becomes visible.
    	playerType = PodcastPreferences.getPlayerType(this);
    	
        // Binding uses a START request; onServiceConnected then reconciles playlists and autoplay.
        if ( !serviceBound && !serviceBinding )
        {
			serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, Audioplayer_1607125103_88176138e1.this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
    	// Receivers go through the local broadcast manager, so they see only broadcasts sent
    	// inside this app, and each is created only when onStop has cleared it.
    	if ( audioServiceReceiver == null )
		{
	       	IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
			filter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
			filter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
			filter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
	        
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver();
			if ( audioServiceReceiver != null )
			{
		        localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
			}
		}
        
    	if ( setRingtoneReceiver == null )
		{
	       	IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
	        
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new SetRingtoneReceiver();
			if ( setRingtoneReceiver != null )
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
			}
		}
        
    	if ( playlistManagerReceiver == null )
		{
	       	IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.ERROR");
	        
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new PlaylistManagerReceiver();
			if ( playlistManagerReceiver != null )
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
			}
		}
        
    	updateUi();
    }
    
    /**
     * Redraws the player area from the service. When the service is on this playlist, the seek bar
     * spans the track duration, shows position and total, gets a seek listener, and the progress
     * updater starts if playing. Otherwise the bar is disabled, times read "0:00", the title
     * becomes no_track, the time blinks and the list is redrawn.
     */
    private void updateUi()
    {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
        if ( seekBar != null )
        {
    		if ( ( audioService != null ) && isPlayingCurrentPlaylist() )
    		{
	        	seekBar.setEnabled(true);
	        	
	        	if ( audioService.hasTrack() )
	        	{
	        		seekBar.setMax(audioService.getDuration());
		        	// The service title replaces the shown text only when the title view is not
		        	// cached, there is no text, or it is the no_track placeholder, so a
		        	// now-playing text from a broadcast is kept.
		        	if ( ( titleView == null ) || ( statusText == null ) || statusText.equals(getString(R.string.no_track)) )
		        	{
		        		setTrackTitle(audioService.getTitle());
		        	}
	        		String text;
	        		int position = audioService.getPosition();
		        	if ( position != -1 )
		        	{
		        		seekBar.setProgress(position);
		        		text = TimeFormatter.format(position);
		        	}
		        	else
		        	{
		        		seekBar.setProgress(0);
		        		text = "0:00";
		        	}
		        	setCurrentTimeText(text);
		        	
		        	position = audioService.getDuration();
		        	text = "0:00";
		        	if ( position != -1 )
		        	{
		        		text = TimeFormatter.format(position);
		        	}
		        	setTotalTimeText(text);
		        	
		        	boolean playing = audioService.isPlaying();
		        	if ( playing )
		        	{
		        		// Starts the 1-second progress chain, which ends by itself once playback
		        		// stops.
		        		seekBar.postDelayed(progressUpdater, 1000L);
		        	}
	        	}
	        	else
	        	{
	        		seekBar.setProgress(0);
	        	}
	        	
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek, and only on this playlist; the time label follows
						// the thumb in either case.
						if ( fromUser && ( audioService != null ) )
						{
		        			if ( isPlayingCurrentPlaylist() )
		        			{
		        				audioService.seekTo(progress);
		        			}
		        			setCurrentTimeText(TimeFormatter.format(progress));
						}
					}

					@Override
					public final void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public final void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
	        	
	        	updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else
    		{
	        	seekBar.setEnabled(false);
	        	seekBar.setProgress(0);
	        	
	        	updatePlayPauseButtons(false);
	        	setCurrentTimeText("0:00");
	        	setTotalTimeText("0:00");
	        	setTrackTitle(getString(R.string.no_track));
	        	startCurrentTimeBlink();
	        	
	        	RecyclerView.Adapter adapter = recyclerView.getAdapter();
	        	if ( adapter != null )
	        	{
	        		adapter.notifyDataSetChanged();
	        	}
    		}
        }
    }

	@Override
	protected void onUserLeaveHint()
	{
	}

	private void showRefreshItem()
	{
		// Before the menu exists, the request is stored in progressWhenReady for
		// onCreateOptionsMenu to replay.
		if ( refreshItem != null )
		{
			android.support.v4.view.g.b(refreshItem);
			progressWhenReady = false;
		}
		else
		{
			progressWhenReady = true;
		}
	}
	
	private void hideRefreshItem()
	{
		if ( refreshItem != null )
		{
			android.support.v4.view.g.a(refreshItem);
		}
		// Any stored request is dropped, so a later menu creation does not show progress.
		progressWhenReady = false;
	}
	
	private static boolean isExternalStorageMounted()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
    private boolean hasPhoneRadio()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a radio; PHONE_TYPE_NONE, as on devices
        // without telephony, counts as none.
        boolean hasRadio = ( tm == null ) || ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
        return hasRadio;
    }

	public class SetRingtoneReceiver extends BroadcastReceiver
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
			String action = intent.getAction();
			if ( !"com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action) )
			{
				"com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action);
			}
    	}
    }

	/**
	 * Receives the manager's results. LOADED and EXPANDED install the manager's playlist,
	 * NOT_LOADED starts an expansion, and an ERROR with status ERROR_EXPANDING hides the refresh
	 * progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
    {
    	@Override
        public void onReceive(Context context, Intent intent)
    	{
			String action = intent.getAction();
			if ( "com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) )
			{
		        // Decided before the playlist is swapped: the service is updated only if it has no
		        // playlist or is on the one this screen showed.
		        boolean updateAndStartPlaying = ( audioService != null ) &&
		            ( ( audioService.getPlaylist() == null ) || audioService.getPlaylist().matches(playlist) );
			    // The user's current modes are read before the swap and applied to the new
			    // playlist, replacing the modes it arrived with.
			    Playlist.RepeatMode oldRepeat = getRepeatMode();
				Playlist.ShuffleMode oldShuffle = getShuffleMode();
				Playlist pl = Audioplayer_1607125103_88176138e1_PlaylistManager.getPlaylist();
				if ( pl != null )
			    {
					playlist = pl;
					playlist.repeatMode = oldRepeat;
					playlist.shuffleMode = oldShuffle;
					setPlaylistOnService(playlist);
					refreshList();
					updateModeIndicators();
					// A loaded playlist is saved again through the manager.
					savePlaylist();
					if ( updateAndStartPlaying )
			        {
			            audioService.setPlaylist(playlist);
			            audioService.trackIndex = 0;
			        }
		            
		        	updateUi();
		    		if ( ( audioService != null ) && isPlayingCurrentPlaylist() && ( audioService.getPlaybackState() == AudioService.PlaybackState.Paused ) ) 
		    		{
	    				if ( blinker != null )
	    				{
	    					blinker.stop();
	    				}
		    		}
			    }
			}
			else if ( "com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) )
			{
				expandPlaylist();
			}
			else if ( "com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) )
			{
		        // Same install steps as for LOADED, without saving, since the expansion request
		        // asked the manager to save afterwards; the refresh progress ends here.
		        boolean updateAndStartPlaying = ( audioService != null ) &&
		            ( ( audioService.getPlaylist() == null ) || audioService.getPlaylist().matches(playlist) );
			    Playlist.RepeatMode oldRepeat = getRepeatMode();
				Playlist.ShuffleMode oldShuffle = getShuffleMode();
				Playlist pl = Audioplayer_1607125103_88176138e1_PlaylistManager.getPlaylist();
				if ( pl != null )
			    {
					playlist = pl;
					playlist.repeatMode = oldRepeat;
					playlist.shuffleMode = oldShuffle;
					setPlaylistOnService(playlist);
					refreshList();
					updateModeIndicators();
					if ( updateAndStartPlaying )
			        {
			            audioService.setPlaylist(playlist);
			            audioService.trackIndex = 0;
			        }
			    }
				hideRefreshItem();
			}
			else if ( !"com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
					&& "com.ixlerel.dev291430.app682247.Audioplayer_1607125103_88176138e1.PlaylistManager.broadcast.ERROR".equals(action) )
			{
				String status = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
				if ( status != null )
				{
					// valueOf throws IllegalArgumentException for a status name that
					// PlaylistStatus lacks.
					switch ( PlaylistStatus.valueOf(status) )
					{
						case ERROR_EXPANDING:
							hideRefreshItem();
							break;
						default:
							break;
					}
				}
			}
    	}
    }
    
    /**
     * Moves the service to a new playlist while keeping its place. Unless the service's old
     * playlist is the same as the activity's, it must match the new one or the service is left
     * untouched; the service's current item is then located in the new list and made current, and
     * the service's playback state is copied onto it. Example: the service is on key "b", which
     * sits at index 3 of the new list, so index 3 becomes current.
     */
    private void setPlaylistOnService(Playlist pl)
    {
		if ( ( audioService != null ) && ( pl != null ) )
	    {
			Playlist oldPlaylist = audioService.getPlaylist();
			if ( oldPlaylist != null )
			{
				Playlist.prepare();
				if ( !oldPlaylist.isSame((Object)playlist) )
				{
					if ( !oldPlaylist.matches(pl) )
					{
						return;
					}
		        	int index = oldPlaylist.getCurrentIndex();
		        	// The old index is trusted only when it still points at the item the service
		        	// is on; otherwise it comes from a search by item, then by key, or is -1 with
		        	// no current item.
		        	if ( ( index == -1 ) || !AudioItem.sameItem(oldPlaylist.getItem(index), audioService.getCurrentItem()) )
		        	{
			        	AudioItem item = audioService.getCurrentItem();
			        	if ( item != null )
			        	{
				        	index = pl.indexOf(item);
				        	if ( index == -1 )
				        	{
				        		index = pl.indexOfKey(item.key);
				        	}
			        	}
		        		else
		        		{
		        			index = -1;
		        		}
		        	}

					// An index not found in the new playlist leaves its current index unchanged.
					if ( pl.isValidIndex(index) )
					{
						pl.setCurrentIndex(index);
					}
				}
				pl.playbackState = audioService.getPlaybackState();
			}
			audioService.setPlaylist(pl);
            audioService.trackIndex = 0;
	    }
    }

    /**
     * Handles AudioService broadcasts, but only while the service is on this playlist, so events
     * from playback of another playlist leave this screen alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
	        String action = intent.getAction();
	     	
	    	if ( !isPlayingCurrentPlaylist() )
		    {
	    		return;
		    }
	    	
	    	if ( "com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action) )
	    	{
	    		String state = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
	    		intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
	    		// Preparing shows the new title and the pause button with a blinking zero time;
	    		// Stopped resets progress and blanks a real title; Playing redraws from the
	    		// service; Paused shows play and steadies the time label. The list is redrawn
	    		// after any state change.
	    		switch ( AudioService.PlaybackState.valueOf(state) )
	    		{
	    			case Preparing:
	    				if ( audioService != null )
	    				{
	    					setTrackTitle(audioService.getTitle());
	    				}
	    				updatePlayPauseButtons(true);
	    				startCurrentTimeBlink();
	    				if ( seekBar != null )
	    				{
	    					seekBar.setProgress(0);
	    				}
	    				setCurrentTimeText("0:00");
	    				break;
	    			case Stopped:
	    				resetProgress();
	    				updatePlayPauseButtons(false);
	    				startCurrentTimeBlink();
	    				if ( ( statusText != null ) && !statusText.equals(getString(R.string.no_track)) )
	    				{
	    					setTrackTitle("");
	    				}
	    				break;
	    			case Playing:
	    				updateUi();
	    				updatePlayPauseButtons(true);
	    				startCurrentTimeBlink();
	    				break;
	    			case Paused:
	    				updatePlayPauseButtons(false);
	    				if ( blinker != null )
	    				{
	    					blinker.stop();
	    				}
	    				break;
	    			default:
	    				break;
	    		}
	    		RecyclerView.Adapter adapter = recyclerView.getAdapter();
	    		if ( adapter != null )
	    		{
	    			adapter.notifyDataSetChanged();
	    		}
	    		return;
	    	}
	    	if ( "com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action) )
	    	{
	    		if ( seekBar != null )
	    		{
	    			int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
	    			seekBar.setProgress(position);
	    			setCurrentTimeText(TimeFormatter.format(position));
	    		}
	    		return;
	    	}
	    	if ( "com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) )
	    	{
	    		String text = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
	    		// An empty text falls back to no_track; a non-empty text is replaced by "" when
	    		// playback has stopped and a real title is shown, matching the Stopped handling.
	    		if ( ( text != null ) && ( text.length() != 0 ) )
	    		{
	    			if ( ( audioService != null ) && ( audioService.getPlaybackState() == AudioService.PlaybackState.Stopped )
	    					&& ( statusText != null ) && !statusText.equals(getString(R.string.no_track)) )
	    			{
	    				text = "";
	    			}
	    		}
	    		else
	    		{
	    			text = getString(R.string.no_track);
	    		}
	    		setTrackTitle(text);
	    		return;
	    	}
	    	if ( !"com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)
	    			&& "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action) )
	    	{
	    		// An error message, when present, replaces the title.
	    		String message = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
	    		if ( message != null )
	    		{
	    			setTrackTitle(message);
	    		}
	    	}
	    }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
    }
    
    /**
     * Background pass that brings cache flags and states in line with CachePrefs and with what the
     * service is playing, returning whether anything changed; onPostExecute redraws the list. The
     * activity field has to be assigned before execute, since doInBackground reads it. The loops
     * stop early once the task is cancelled, as onStop does.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audioplayer_1607125103_88176138e1 activity;
        
        @Override
        protected final Object doInBackground(Object[] params)
        {
        	Playlist playlist = activity.playlist;
        	boolean changed = false;
        	
    		// Nothing is done without a playlist and a bound cache service; the result is then
    		// false.
    		if ( ( playlist != null ) && ( activity.audioCacheService != null ) )
    		{
    			AudioCacheService cacheService = activity.audioCacheService;
    	    	boolean doCacheFlag = CachePrefs.isAutoCache();
    	        boolean doRetry = CachePrefs.isAutoDelete();
    	        
    	        AudioService audioService = activity.audioService;
    	        if ( audioService != null )
    	        {
    	        	// Playback states are trusted only when the service is on this playlist;
    	        	// otherwise AudioItem.none() stands as the current item, so no item counts as
    	        	// current.
    	        	boolean valid = activity.playlist.matches(audioService.getPlaylist());
    	        	AudioItem currentItem = valid ? audioService.getCurrentItem() : AudioItem.none();
	    			int size = activity.playlist.size();
	    			for ( int i = 0; ( i < size ) && !isCancelled(); i++ )
	    			{
	    				AudioItem item = activity.playlist.getItem(i);
	    				if ( item == null )
	    				{
	    					continue;
	    				}
	    				String key = item.key;
	    				boolean isCurrent = item.isSameAs(currentItem);
	    				
	    				// check flag and file state, then queue or stop as needed
	    				if ( cacheService.hasItem(key) )
	    				{
	    					CacheItem cacheItem = cacheService.getItem(key);
	    					// A flagged item keeps its flag only if CachePrefs.isAutoCache() is
	    					// true and its file exists; a downloaded, unflagged item becomes
	    					// flagged under the same test, or drops back to NONE.
	    					if ( cacheItem.flagged )
	    					{
    							if ( !( doCacheFlag && activity.hasCachedFile(cacheItem.fileKey) ) )
    							{
	    							cacheService.setItemFlag(key, false);
	    							changed = true;
    							}
	    					}
	    					else if ( cacheItem.state == CacheItem.CacheState.DOWNLOADED )
	    					{
    							if ( doCacheFlag && activity.hasCachedFile(cacheItem.fileKey) )
    							{
    								cacheService.setItemFlag(key, true);
    							}
    							else 
    							{
	    							cacheService.setItemState(key, CacheItem.CacheState.NONE);
    							}
    							changed = true;
	    					}
	    					CacheItem.CacheState state = cacheItem.state;
	    					// When CachePrefs.isAutoDelete() is true, queued cacheable, non-live
	    					// items are queued again; items marked playing or streaming that are
	    					// not the current one are set to STOPPED.
	    					if ( doRetry && ( state == CacheItem.CacheState.QUEUED ) )
	    					{
								if ( item.isCacheable() && !item.type.isLive() )
								{
									cacheService.queueDownload(item.key);
								}
	    					}
	    					else if ( ( ( state == CacheItem.CacheState.PLAYING ) || ( state == CacheItem.CacheState.STREAMING ) )
	    							&& ( !valid || !isCurrent ) )
	    					{
		        				cacheService.setItemState(key, CacheItem.CacheState.STOPPED);
    							changed = true;
	    					}
	    				}
	    				// The current item's state mirrors the service: STREAMING or PLAYING while
	    				// playing, PAUSED while paused; in any other service state it is left as
	    				// is.
	    				if ( valid && isCurrent )
        				{
		    				CacheItem.CacheState s;
		    				if ( audioService.isPlaying() )
		    				{
		    					s = audioService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
		    				}
		    				else if ( audioService.isPaused() )
		    				{
		    					s = CacheItem.CacheState.PAUSED;
		    				}
		    				else
		    				{
		    					continue;
		    				}
	        				cacheService.setItemState(key, s);
							changed = true;
        				}
	    			}
    	        }
    	        else
    	        {
	    			// Without a service only the flag and downloaded-state rules apply; items
	    			// whose flag or state already fits are skipped without counting a change.
	    			int size = activity.playlist.size();
	    			for ( int i = 0; ( i < size ) && !isCancelled(); i++ )
	    			{
	    				AudioItem item = activity.playlist.getItem(i);
	    				if ( item == null )
	    				{
	    					continue;
	    				}
	    				String key = item.key;
	    				if ( cacheService.hasItem(key) )
	    				{
	    					CacheItem cacheItem = cacheService.getItem(key);
	    					if ( cacheItem.flagged )
	    					{
	    						if ( doCacheFlag && activity.hasCachedFile(cacheItem.fileKey) )
	    						{
	    							continue;
	    						}
	    						cacheService.setItemFlag(key, false);
	    					}
	    					else
	    					{
	    						if ( cacheItem.state != CacheItem.CacheState.DOWNLOADED )
	    						{
	    							continue;
	    						}
	    						if ( doCacheFlag && activity.hasCachedFile(cacheItem.fileKey) )
	    						{
	    							cacheService.setItemFlag(key, true);
	    						}
	    						else
	    						{
	    							cacheService.setItemState(key, CacheItem.CacheState.NONE);
	    						}
	    					}
	    					changed = true;
	    				}
	    			}
    	        }
    		}
            return changed;
        }
        
        @Override
        protected final void onCancelled()
        {
        }
        
        @Override
        protected final void onPostExecute(Object result)
        {
        	Boolean changed = (Boolean)result;
        	// The list is redrawn only for a run that was not cancelled and changed something.
        	if ( !isCancelled() && changed && ( activity.recyclerView != null ) )
        	{
       			RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
       			if ( adapter != null )
       			{
       				adapter.notifyDataSetChanged();
       			}
        	}        	
        }
    }

}
