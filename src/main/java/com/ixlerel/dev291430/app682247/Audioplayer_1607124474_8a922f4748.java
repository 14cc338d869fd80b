/*
 * Runs an audio playlist screen: a track list with play, pause, previous, next, shuffle and repeat
 * controls, backed by a bound AudioService that does the playback. The playlist is either built at
 * once from resource arrays or loaded and expanded by the playlist manager service. The manager's
 * local broadcasts replace this.playlist and hand it to the audio service when the service holds
 * the same list. onStart binds the service and registers three broadcast receivers, and onStop
 * unbinds and unregisters them; onServiceConnected reconciles the activity's playlist with the
 * service's and consumes any pending auto-play request. Shuffle and repeat modes persist in shared
 * preferences and take precedence over the modes stored on the playlist.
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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

public class Audioplayer_1607124474_8a922f4748 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
    private static boolean controlsEnabled = true;
    /**
     * Static, so every instance of this screen shares one helper; isParentReachable asks it
     * whether the parent screen can be reached.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Stays -1 until onCreate resolves it through AppInfo.getAppIndex; it is later used to look up
     * the app name for fallback share text.
     */
    int appIndex = -1;
    private AudioService audioService;
    private int swatchColor;
    /**
     * Holds the last text passed to setTrackTitle, even when no title view exists yet. It is saved
     * in the instance state, and several paths compare it against the no_track string to decide
     * whether a new title may overwrite it.
     */
    private String statusText;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set only by cacheConnection. Every caller here checks for null, and most fall back to
     * starting AudioCacheService with an intent when no bound instance is available.
     */
    private boolean cacheServiceBound;
    private AudioCacheService cacheService;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop so its background pass does not outlive the visible screen.
     */
    private CacheSyncTask cacheSyncTask;
    /**
     * Inflated each time dialog 2 is created; onPrepareDialog looks up its child views and fills
     * them from the trackInfo fields below.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the description scroll view. onSaveInstanceState captures it while
     * the info dialog is open, and onPrepareDialog scrolls back to it after the dialog is
     * recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for dialog 3. It is non-null while a lookup is pending,
     * is saved as the "GettingTrackInfo" parcelable, and is cleared whenever the lookup finishes,
     * fails or is cancelled.
     */
    AudioItem trackInfoItem;
    /**
     * Running track-info loader; kept so a cancel of the progress dialog or onDestroy can stop it.
     */
    InfoLoaderTask infoTask;
    /**
     * URL of the last live stream whose info lookup returned empty data. When a live item has this
     * URL, onPrepareDialog shows empty info at once instead of starting another network lookup.
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports that the resource arrays must be expanded by the
     * playlist manager. It governs the refresh action, the load in onCreate, the reload in
     * onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh create that did not come from a notification. onServiceConnected or
     * refreshList clears it, whichever first runs with both a playlist and a service.
     */
    private boolean autoPlayPending;
    private boolean retaining;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    /**
     * Records a request to show refresh progress that arrived before the menu item existed;
     * onCreateOptionsMenu applies it once refreshItem is known.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it from the menu.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is open; both its button and its cancel listener reset it,
     * and it is persisted across recreation.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private CacheObserver cacheObserver;
    private SeekBar seekBar;
    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and track index carried across the
     * permission dialogs, the system settings screen and the permission result. -1 in either field
     * means nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionItem = -1;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Replaced by applyColors during onCreate, before the controls are first tinted.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * bindRequested stops a second bindService call while a connection is still on its way. onStop
     * unbinds when either flag is set and then resets both.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean showShareAction = true;
    /**
     * Alternates on each blinker tick, so the current-time label switches between shown and
     * hidden.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on its main thread; track-info results and error notices are
     * posted here so dialogs are changed on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index from the "AutoPlayTrack" launch extra, read only on a fresh create; -1 means no
     * specific track was requested.
     */
    private int autoPlayTrack = -1;
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder carries a reference to the service, and get() can yield null, so every
            // later step checks audioService before using it.
            Audioplayer_1607124474_8a922f4748.this.audioService = (AudioService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1607124474_8a922f4748.this.serviceBound = true;
            // Controls are refreshed first so they reflect the service's state before the
            // playlists are reconciled.
            Audioplayer_1607124474_8a922f4748.this.updateUi();
            if (Audioplayer_1607124474_8a922f4748.this.audioService != null && Audioplayer_1607124474_8a922f4748.this.isPlayingCurrentPlaylist()
                    && Audioplayer_1607124474_8a922f4748.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                Audioplayer_1607124474_8a922f4748.this.startBlinking();
            }
            // Reconciliation: if the service holds a non-empty copy of the same playlist, the
            // activity adopts the service's instance, which carries its current index and state.
            // If the service holds nothing or an empty list, the activity hands over its own. A
            // different non-empty list stays untouched.
            if (Audioplayer_1607124474_8a922f4748.this.playlist != null && Audioplayer_1607124474_8a922f4748.this.audioService != null) {
                Playlist servicePlaylist = Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (Audioplayer_1607124474_8a922f4748.this.playlist.isSamePlaylist(servicePlaylist)) {
                        Audioplayer_1607124474_8a922f4748.this.playlist = servicePlaylist;
                        Audioplayer_1607124474_8a922f4748.this.audioService.startIndex = 0;
                        Audioplayer_1607124474_8a922f4748.this.audioService.setPlayWhenReady(false);
                        // The adapter is cast to PlaylistAdapter, so the RecyclerView must only
                        // ever be given that adapter type, as refreshList does.
                        PlaylistAdapter adapter = (PlaylistAdapter) Audioplayer_1607124474_8a922f4748.this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    Audioplayer_1607124474_8a922f4748.this.audioService.setPlaylist(Audioplayer_1607124474_8a922f4748.this.playlist);
                    Audioplayer_1607124474_8a922f4748.this.audioService.startIndex = 0;
                    Audioplayer_1607124474_8a922f4748.this.audioService.setPlayWhenReady(false);
                }
                // Auto-play may start only when the service is stopped, or paused on some other
                // playlist. Example: paused on this same list gives false, so a paused session on
                // this list is left as is. After the adoption above, isSamePlaylist is true
                // whenever the lists matched, so only the stopped case can pass then.
                boolean canAutoPlay = Audioplayer_1607124474_8a922f4748.this.audioService.isStopped()
                        || Audioplayer_1607124474_8a922f4748.this.audioService.isPaused() && !Audioplayer_1607124474_8a922f4748.this.playlist.isSamePlaylist(Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist());
                // A specific track request takes priority over the generic start-from-first
                // request. Both flags are cleared whether or not playback started, so the request
                // fires at most once.
                if (Audioplayer_1607124474_8a922f4748.this.autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        Audioplayer_1607124474_8a922f4748.this.playTrack(Audioplayer_1607124474_8a922f4748.this.autoPlayTrack);
                    }
                    Audioplayer_1607124474_8a922f4748.this.autoPlayTrack = -1;
                    Audioplayer_1607124474_8a922f4748.this.autoPlayPending = false;
                } else if (Audioplayer_1607124474_8a922f4748.this.autoPlayPending) {
                    if (canAutoPlay) {
                        Audioplayer_1607124474_8a922f4748.this.playTrack(0);
                    }
                    Audioplayer_1607124474_8a922f4748.this.autoPlayPending = false;
                }
            }
            // Icons are updated after the service is known, because getShuffleMode and
            // getRepeatMode can fall back to the service's modes.
            Audioplayer_1607124474_8a922f4748.this.updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only this flag is cleared and bindRequested stays set, so onStart does not bind
            // again until onStop has unbound and reset both flags.
            Audioplayer_1607124474_8a922f4748.this.serviceBound = false;
        }
    };
    /**
     * On connection, gives the cache service two file names: a shared cache file and one specific
     * to this screen.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            Audioplayer_1607124474_8a922f4748.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceRef.get();
            Audioplayer_1607124474_8a922f4748.this.cacheServiceBound = true;
            Audioplayer_1607124474_8a922f4748.this.cacheService.setSharedCacheFileName("audio_cache.dat");
            Audioplayer_1607124474_8a922f4748.this.cacheService.setCacheFileName("Audioplayer_1607124474_8a922f4748_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            Audioplayer_1607124474_8a922f4748.this.cacheServiceBound = false;
            // The observer is dropped together with the connection so it is not kept against a
            // service that is gone.
            Audioplayer_1607124474_8a922f4748.this.cacheObserver = null;
        }
    };
    // Toggles the current-time label so it blinks while playback is paused.
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1607124474_8a922f4748.this.timeCurrentView != null) {
                // Visibility 4 is View.INVISIBLE, which keeps the label's space in the layout so
                // the controls do not shift while it blinks; 0 is View.VISIBLE.
                Audioplayer_1607124474_8a922f4748.this.timeCurrentView.setVisibility(Audioplayer_1607124474_8a922f4748.this.blinkVisible ? 0 : 4);
                Audioplayer_1607124474_8a922f4748.this.blinkVisible = !Audioplayer_1607124474_8a922f4748.this.blinkVisible;
            }
        }
    });
    /**
     * Polls the service for the playback position, updates the seek bar and the current-time
     * label, and reposts itself every 1000 ms while the service reports playing. Once playback
     * stops, or seekBar is null after onStop, it stops reposting. A position of -1 shows "0:00".
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1607124474_8a922f4748.this.audioService != null) {
                if (Audioplayer_1607124474_8a922f4748.this.seekBar != null) {
                    int position = Audioplayer_1607124474_8a922f4748.this.audioService.getPosition();
                    if (position != -1) {
                        Audioplayer_1607124474_8a922f4748.this.seekBar.setProgress(position);
                        Audioplayer_1607124474_8a922f4748.this.setCurrentTime(TimeFormat.format(position));
                    } else {
                        Audioplayer_1607124474_8a922f4748.this.seekBar.setProgress(position);
                        Audioplayer_1607124474_8a922f4748.this.setCurrentTime("0:00");
                    }
                    if (Audioplayer_1607124474_8a922f4748.this.audioService.isPlaying()) {
                        // Posting through the seek bar runs the update on the UI thread that owns
                        // the view.
                        Audioplayer_1607124474_8a922f4748.this.seekBar.postDelayed(Audioplayer_1607124474_8a922f4748.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Background pass that brings each cache entry's pinned flag and state in line with the cache
     * preferences and the current playback. It returns a Boolean saying whether anything changed,
     * and onPostExecute refreshes the list only in that case.
     */
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be assigned before execute, because doInBackground reads every playlist and service
         * reference through it.
         */
        Audioplayer_1607124474_8a922f4748 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist playlist = activity.playlist;
            boolean changed = false;
            if (playlist != null && activity.cacheService != null) {
                boolean keepPlayed = CachePrefs.keepPlayedTracks();
                boolean downloadQueued = CachePrefs.downloadQueued();
                if (activity.audioService != null) {
                    // Playback markers matter only when the service holds this playlist; otherwise
                    // items are compared against AudioItem.none().
                    boolean playlistIsCurrent = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playlistIsCurrent ? activity.audioService.getCurrentItem() : AudioItem.none();
                    int count = activity.playlist.size();
                    // isCancelled is checked on every iteration so the cancel in onStop ends the
                    // loop early.
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            boolean playingCurrent = item.isSameAs(currentItem);
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                // A pinned entry stays pinned only while keeping played tracks is
                                // enabled and its cached file still exists. Example: the setting
                                // is off, so the pin is removed and changed becomes true.
                                if (cacheItem.pinned) {
                                    if (!(keepPlayed && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (keepPlayed && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(url, true);
                                    } else {
                                        activity.cacheService.setItemState(url, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // Queued entries are queued again for download only when the
                                // preference asks for it, and only for streamable items that are
                                // not live.
                                if (downloadQueued && state == CacheItem.State.QUEUED) {
                                    if (item.isStreamable() && !item.streamInfo.isLive()) {
                                        activity.cacheService.queueDownload(item.url);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING) && (!playlistIsCurrent || !playingCurrent)) {
                                    activity.cacheService.setItemState(url, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item is marked STREAMING or PLAYING depending
                            // on how the service plays it, or PAUSED; a stopped service leaves its
                            // state alone.
                            if (playlistIsCurrent && playingCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemState(url, CacheItem.State.STREAMING);
                                    } else {
                                        activity.cacheService.setItemState(url, CacheItem.State.PLAYING);
                                    }
                                    changed = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemState(url, CacheItem.State.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without an audio service only the pin and download cleanup runs, since there
                    // is no playback state to mirror.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String url = item.url;
                            if (activity.cacheService.hasItem(url)) {
                                CacheItem cacheItem = activity.cacheService.getItem(url);
                                if (cacheItem.pinned) {
                                    if (!(keepPlayed && activity.cacheFileExists(cacheItem.fileName))) {
                                        activity.cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (keepPlayed && activity.cacheFileExists(cacheItem.fileName)) {
                                        activity.cacheService.setItemFlag(url, true);
                                    } else {
                                        activity.cacheService.setItemState(url, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.cacheService;
            }
            return Boolean.valueOf(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object changedResult) {
            // A cancelled task or a pass that changed nothing leaves the list untouched.
            if (!isCancelled() && ((Boolean) changedResult).booleanValue() && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored unless the service holds this activity's playlist, so
            // events from another screen's playback never change these controls.
            if (!Audioplayer_1607124474_8a922f4748.this.isPlayingCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the extra is missing.
                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    // Preparing: shows the new title, switches to the pause button and rewinds the
                    // bar and label to zero.
                    case Preparing:
                        if (Audioplayer_1607124474_8a922f4748.this.audioService != null) {
                            Audioplayer_1607124474_8a922f4748.this.setTrackTitle(Audioplayer_1607124474_8a922f4748.this.audioService.getTitle());
                        }
                        Audioplayer_1607124474_8a922f4748.this.updatePlayPauseButtons(true);
                        Audioplayer_1607124474_8a922f4748.this.stopBlinking();
                        if (Audioplayer_1607124474_8a922f4748.this.seekBar != null) {
                            Audioplayer_1607124474_8a922f4748.this.seekBar.setProgress(0);
                        }
                        Audioplayer_1607124474_8a922f4748.this.setCurrentTime("0:00");
                        break;
                    // Stopped: clears the title unless it already shows the no_track text.
                    case Stopped:
                        Audioplayer_1607124474_8a922f4748.this.resetSeekBar();
                        Audioplayer_1607124474_8a922f4748.this.updatePlayPauseButtons(false);
                        Audioplayer_1607124474_8a922f4748.this.stopBlinking();
                        if (Audioplayer_1607124474_8a922f4748.this.statusText != null && !Audioplayer_1607124474_8a922f4748.this.statusText.equals(Audioplayer_1607124474_8a922f4748.this.getString(R.string.no_track))) {
                            Audioplayer_1607124474_8a922f4748.this.setTrackTitle("");
                        }
                        break;
                    // Playing: a full updateUi also sets the duration and restarts the progress
                    // poller.
                    case Playing:
                        Audioplayer_1607124474_8a922f4748.this.updateUi();
                        Audioplayer_1607124474_8a922f4748.this.updatePlayPauseButtons(true);
                        Audioplayer_1607124474_8a922f4748.this.stopBlinking();
                        break;
                    // Paused: the play button comes back and the current-time label starts
                    // blinking.
                    case Paused:
                        Audioplayer_1607124474_8a922f4748.this.updatePlayPauseButtons(false);
                        Audioplayer_1607124474_8a922f4748.this.startBlinking();
                        break;
                    default:
                        break;
                }
                // Every row is rebound after any state change so the list matches the new playback
                // state.
                RecyclerView.Adapter adapter = Audioplayer_1607124474_8a922f4748.this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
                if (Audioplayer_1607124474_8a922f4748.this.seekBar != null) {
                    // The label and bar follow the extra's position, which defaults to 0 when it
                    // is absent.
                    int currentPosition = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    Audioplayer_1607124474_8a922f4748.this.seekBar.setProgress(currentPosition);
                    Audioplayer_1607124474_8a922f4748.this.setCurrentTime(TimeFormat.format(currentPosition));
                }
                return;
            }
            if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Non-empty text is blanked
                // instead when the service is stopped and the title is not already no_track, so a
                // stopped player does not show a stale now-playing line.
                if (statusText != null && statusText.length() != 0) {
                    if (Audioplayer_1607124474_8a922f4748.this.audioService != null
                            && Audioplayer_1607124474_8a922f4748.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                            && Audioplayer_1607124474_8a922f4748.this.statusText != null
                            && !Audioplayer_1607124474_8a922f4748.this.statusText.equals(Audioplayer_1607124474_8a922f4748.this.getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = Audioplayer_1607124474_8a922f4748.this.getString(R.string.no_track);
                }
                Audioplayer_1607124474_8a922f4748.this.setTrackTitle(statusText);
                return;
            }
            // Only the ERROR action reaches the body; TRACK_CHANGED has no effect here.
            if (!"com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    Audioplayer_1607124474_8a922f4748.this.setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Receives the playlist manager's broadcasts and swaps in the playlist it loaded or expanded.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // True when a service exists and holds either no playlist or the same one.
                // Example: audioService null gives false; a service with a null playlist keeps it
                // true.
                boolean serviceIsCurrent = true;
                if (Audioplayer_1607124474_8a922f4748.this.audioService == null || (Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist() != null && !Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607124474_8a922f4748.this.playlist))) {
                    serviceIsCurrent = false;
                }
                // Modes are read before this.playlist is replaced, because getShuffleMode and
                // getRepeatMode may fall back to the playlist currently held.
                Playlist.RepeatMode repeatMode = Audioplayer_1607124474_8a922f4748.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1607124474_8a922f4748.this.getShuffleMode();
                // The manager hands the list over through this static holder, not through the
                // intent.
                Playlist localPlaylist = Audioplayer_1607124474_8a922f4748_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    Audioplayer_1607124474_8a922f4748.this.playlist = localPlaylist;
                    Audioplayer_1607124474_8a922f4748.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1607124474_8a922f4748.this.playlist.shuffleMode = shuffleMode;
                    // Copies the service's current index and playback state into the new list
                    // where it is the same playlist, then updates the list and the mode icons.
                    Audioplayer_1607124474_8a922f4748.this.syncPlaylists(Audioplayer_1607124474_8a922f4748.this.playlist);
                    Audioplayer_1607124474_8a922f4748.this.refreshList();
                    Audioplayer_1607124474_8a922f4748.this.updateModeIcons();
                    // After a load, the merged playlist is written back to the JSON file.
                    Audioplayer_1607124474_8a922f4748.this.savePlaylistToFile();
                    if (serviceIsCurrent) {
                        Audioplayer_1607124474_8a922f4748.this.audioService.setPlaylist(Audioplayer_1607124474_8a922f4748.this.playlist);
                        Audioplayer_1607124474_8a922f4748.this.audioService.startIndex = 0;
                    }
                    Audioplayer_1607124474_8a922f4748.this.updateUi();
                    if (Audioplayer_1607124474_8a922f4748.this.audioService != null && Audioplayer_1607124474_8a922f4748.this.isPlayingCurrentPlaylist()
                            && Audioplayer_1607124474_8a922f4748.this.audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        Audioplayer_1607124474_8a922f4748.this.startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Nothing could be loaded from the file, so the playlist is rebuilt from the
                // resource arrays.
                Audioplayer_1607124474_8a922f4748.this.expandPlaylist();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except there is no save here, since expandPlaylist asks
                // the manager to save after expanding, and the refresh progress is hidden
                // afterwards.
                boolean serviceIsCurrent = true;
                if (Audioplayer_1607124474_8a922f4748.this.audioService == null || (Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist() != null && !Audioplayer_1607124474_8a922f4748.this.audioService.getPlaylist().isSamePlaylist(Audioplayer_1607124474_8a922f4748.this.playlist))) {
                    serviceIsCurrent = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1607124474_8a922f4748.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1607124474_8a922f4748.this.getShuffleMode();
                Playlist localPlaylist = Audioplayer_1607124474_8a922f4748_PlaylistManager.getCurrentPlaylist();
                if (localPlaylist != null) {
                    Audioplayer_1607124474_8a922f4748.this.playlist = localPlaylist;
                    Audioplayer_1607124474_8a922f4748.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1607124474_8a922f4748.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1607124474_8a922f4748.this.syncPlaylists(Audioplayer_1607124474_8a922f4748.this.playlist);
                    Audioplayer_1607124474_8a922f4748.this.refreshList();
                    Audioplayer_1607124474_8a922f4748.this.updateModeIcons();
                    if (serviceIsCurrent) {
                        Audioplayer_1607124474_8a922f4748.this.audioService.setPlaylist(Audioplayer_1607124474_8a922f4748.this.playlist);
                        Audioplayer_1607124474_8a922f4748.this.audioService.startIndex = 0;
                    }
                }
                Audioplayer_1607124474_8a922f4748.this.hideRefreshAction();
            } else if (!"com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Of the error statuses, only ERROR_EXPANDING changes anything: it ends the
                // refresh progress. valueOf throws for an unknown status name.
                String statusName = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    switch (PlaylistStatus.valueOf(statusName)) {
                        case ERROR_EXPANDING:
                            Audioplayer_1607124474_8a922f4748.this.hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607124474_8a922f4748_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared helper with the "material" style name.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int index) {
        // The group id names the action and the item id carries the track index, which
        // onContextItemSelected reads back. Example: a valid index 5 on a phone gives the ringtone
        // entry group 1 and item id 5. The ringtone entry also requires a device with telephony,
        // and the info entry needs a non-null item.
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && hasPhone()) {
                contextMenu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                contextMenu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                contextMenu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                contextMenu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 2 shows the collected track info; dialog 3 is the indeterminate progress shown
        // while that info is fetched.
        switch (id) {
            case 2:
                // The view is inflated again each time the dialog is created, and onPrepareDialog
                // reads its children from here.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                // Both the button listener and the cancel listener clear showingTrackInfo, the
                // flag onSaveInstanceState persists, so a closed dialog is not reopened after
                // recreation.
                dialog = new android.support.v7.app.c.a(this).a().a(this.trackInfoView).a(new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        Audioplayer_1607124474_8a922f4748.this.showingTrackInfo = false;
                    }
                }).a(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        Audioplayer_1607124474_8a922f4748.this.showingTrackInfo = false;
                    }
                }).b();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog stops the loader and removes dialog 3, so the
                // next request builds it afresh.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (Audioplayer_1607124474_8a922f4748.this.infoTask != null) {
                            Audioplayer_1607124474_8a922f4748.this.infoTask.cancel(true);
                            Audioplayer_1607124474_8a922f4748.this.infoTask = null;
                            Audioplayer_1607124474_8a922f4748.this.trackInfoItem = null;
                            Audioplayer_1607124474_8a922f4748.this.removeDialog(3);
                        }
                    }
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, each optional section (artist, album, year, stream status, description) is
        // a heading, a divider and a text view. An empty value hides all three with 8 (View.GONE);
        // otherwise they are shown with 0 (View.VISIBLE).
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A missing or empty title shows the track_has_no_title string instead of a
                    // blank line.
                    titleText.setText(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0 ? this.trackInfoTitle : getString(R.string.track_has_no_title));
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(8);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(8);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(8);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(0);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(0);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(0);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(8);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(8);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(8);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(0);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(0);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(0);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(8);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(8);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(8);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(0);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(0);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(0);
                    }
                }
                View shoutCastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutCastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutCastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(8);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(8);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setVisibility(8);
                    }
                } else {
                    if (shoutCastHeading != null) {
                        shoutCastHeading.setVisibility(0);
                    }
                    if (shoutCastLine != null) {
                        shoutCastLine.setVisibility(0);
                    }
                    if (shoutCastText != null) {
                        shoutCastText.setText(this.trackInfoShoutcast);
                        shoutCastText.setVisibility(0);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(8);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(8);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(8);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(0);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(0);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(0);
                        // The restore is posted so it runs after the description has been laid out
                        // and the scroll range is known.
                        final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, Audioplayer_1607124474_8a922f4748.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == 3) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.streamInfo.isLive()) {
                    if (isNewBadHtml(item.url)) {
                        this.trackInfoItem = item;
                        StreamTrackInfoListener listener = new StreamTrackInfoListener(this, item);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(listener);
                        this.infoTask = streamInfoTask;
                        streamInfoTask.execute(new String[]{item.url});
                        return;
                    }
                    showTrackInfo(item, TrackInfo.empty());
                    return;
                }
                this.trackInfoItem = item;
                MediaTrackInfoListener listener2 = new MediaTrackInfoListener(this, item);
                if (item.isAsset()) {
                    AssetInfoTask assetInfoTask = new AssetInfoTask(listener2);
                    this.infoTask = assetInfoTask;
                    try {
                        String assetName = item.url;
                        String folder = this.playlist.folder;
                        // Asset names are prefixed with the playlist folder when it is set.
                        // Example: folder "music" and url "a.mp3" open "music/a.mp3".
                        if (folder != null && !"".equals(folder)) {
                            assetName = folder + "/" + assetName;
                        }
                        assetInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new TrackInfoErrorNotifier(this, item));
                        }
                        return;
                    }
                }
                FileInfoTask fileInfoTask = new FileInfoTask(listener2);
                this.infoTask = fileInfoTask;
                fileInfoTask.execute(new String[]{item.url});
                return;
            }
            // With no item to inspect, a missing-info notice is posted instead.
            if (this.handler != null) {
                this.handler.post(new MissingTrackInfoNotifier(this));
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int textColor) {
        // A swatch of -1 leaves the controls' background alone; the text color is still applied
        // through applyColors.
        if (swatchColor != -1) {
            this.swatchColor = swatchColor;
            LinearLayout ll = (LinearLayout) findViewById(R.id.music_controls);
            if (ll != null) {
                ll.setBackgroundColor(this.swatchColor);
            }
        }
        applyColors(textColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1607124474_8a922f4748_activity_title);
        // With an inflated id of -1 (View.NO_ID), the inflated controls keep the id their own
        // layout declares. The stub is hidden if inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            if (stub.inflate() == null) {
                stub.setVisibility(8);
            }
        }
        // Each control button is looked up once and sends its clicks to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Resolved only once, when no earlier value is present.
        if (this.appIndex == -1) {
            this.appIndex = AppInfo.getAppIndex(this);
        }
        boolean hasCachedTrackInfo = false;
        // A restored open info dialog, or a restored pending lookup, counts as cached track info;
        // below it lowers the playlist load age from one day to 0.
        if (savedInstanceState != null) {
            hasCachedTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = hasCachedTrackInfo;
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                hasCachedTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Only a fresh create reads the auto-play track, so recreation after rotation does not
            // restart playback.
            this.autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // Launches from the notification never auto-play, so opening the screen from it does not
        // restart the track.
        this.autoPlayPending = savedInstanceState == null && !fromNotification;
        // If the manager is already loading, no second load is started. The expandable flags are
        // computed only on a fresh create, because a restore already brought them back, and
        // progress is shown while the manager expands.
        if (Audioplayer_1607124474_8a922f4748_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607124474_8a922f4748_track_types, R.array.Audioplayer_1607124474_8a922f4748_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1607124474_8a922f4748_PlaylistManager.isExpanding(this)) {
                showRefreshAction();
            }
        } else {
            // 86400000 ms is 24 hours. Expandable playlists are loaded by the manager and arrive
            // later through PlaylistManagerReceiver; others are built here from the resource
            // arrays and shown at once.
            long autoRefreshInterval = 86400000L;
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607124474_8a922f4748_track_types, R.array.Audioplayer_1607124474_8a922f4748_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                if (this.showingTrackInfo || hasCachedTrackInfo) {
                    autoRefreshInterval = 0L;
                }
                loadPlaylist(autoRefreshInterval);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same cache key is used in expandPlaylist, and both must stay identical so
                // they refer to the same cached playlist.
                expander.cacheKey = "Audioplayer_1607124474_8a922f4748/playlist_13";
                Playlist.PlaylistExpander resourceExpander = expander.expand(this, R.array.Audioplayer_1607124474_8a922f4748_track_files, R.array.Audioplayer_1607124474_8a922f4748_track_titles, R.array.Audioplayer_1607124474_8a922f4748_track_descriptions, R.array.Audioplayer_1607124474_8a922f4748_track_types);
                resourceExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerName = getClass().getName();
                this.playlist = resourceExpander.build();
                refreshList();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        setVolumeControlStream(3);
        AdHelper.loadInto(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 makes applyColors take the colors from the toolbar theme; onToolbarSwatchReady may
        // recolor later.
        applyColors(-1);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadInto(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled and the references are dropped so no result arrives for a
        // destroyed activity.
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean selectHandled = false;
        int index = item.getItemId();
        // Item id -1 carries no track index, so such items go to the superclass.
        if (index == -1) {
            return super.onContextItemSelected(item);
        }
        int menuItemId = item.getGroupId();
        Intent intent;
        switch (menuItemId) {
            // Sound actions run as a chain: the write-settings check (API 23 and later), then the
            // storage permission, then setAsSound. Example: group 3 with settings access leads to
            // ensureStoragePermission(3, index), which ends in setAsSound(index, 4), the alarm
            // type.
            case 1:
                if (this.ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, index);
                    } else {
                        requestWriteSettingsPermission(1, index);
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, index);
                    } else {
                        requestWriteSettingsPermission(2, index);
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, index);
                    } else {
                        requestWriteSettingsPermission(3, index);
                    }
                }
                break;
            case 4:
                if (this.shareEnabled) {
                    intent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // The share text comes from the track's details; the app name is the
                            // fallback.
                            String text = buildNowPlayingText(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.appIndex)});
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 1).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Storing the item before showDialog(3) is required, because onPrepareDialog reads
            // trackInfoItem to choose and start the loader.
            case 6:
                if (this.playlist != null) {
                    AudioItem info = this.playlist.getItem(index);
                    if (info != null) {
                        this.trackInfoItem = info;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    // Download-and-play applies only to streamable, non-live items. A play intent
                    // for AudioService and a playlist-load intent for the manager are wrapped as
                    // PendingIntents so playback can start once the download finishes.
                    if (audioItem != null && audioItem.isStreamable() && !audioItem.streamInfo.isLive()) {
                        // Each PendingIntent gets its own request code from IdGenerator, since
                        // PendingIntents that differ only in extras would otherwise be matched to
                        // the same one.
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);
                        intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607124474_8a922f4748_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1607124474_8a922f4748_PlaylistManager.createLoadIntent(this, "Audioplayer_1607124474_8a922f4748_playlist.json");
                        intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
                        if (pendingIntent != null) {
                            // A bound cache service is called directly; otherwise
                            // AudioCacheService is started with a DOWNLOAD intent that carries the
                            // same autoplay PendingIntent.
                            if (this.cacheService != null) {
                                this.cacheService.download(audioItem.url, false, true, pendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.url);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                            break;
                        }
                        // Reached only when no PendingIntent could be obtained.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, 1).show();
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    // Queuing a download has the same streamable, non-live requirement, and works
                    // with or without a bound cache service.
                    if (audioItem != null && audioItem.isStreamable() && !audioItem.streamInfo.isLive()) {
                        if (this.cacheService != null) {
                            this.cacheService.queueDownload(audioItem.url);
                        } else {
                            intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.url);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling a download needs the bound cache service; without it nothing happens.
                if (this.playlist != null && this.cacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        this.cacheService.cancelDownload(audioItem.url);
                    }
                }
                break;
            case 14:
            case 15:
                playTrack(index);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause and stop act only when the service holds this playlist and the row is
                // selectable, so a row on this screen cannot pause another screen's playback.
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isSelectable(index)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setPlayWhenReady(false);
                    intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isSelectable(index)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setPlayWhenReady(false);
                    intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    // Restart: on the service's own list it seeks to the start and resets the
                    // cached size. Otherwise only the cached size is reset, which needs the cache
                    // service. The rows are rebound only if one of these ran.
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isSelectable(index)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setPlayWhenReady(false);
                        this.audioService.seekTo(0);
                        if (this.cacheService != null) {
                            this.cacheService.setItemSize(this.playlist.getKey(index), 0);
                        }
                        selectHandled = true;
                    } else if (this.cacheService != null) {
                        this.cacheService.setItemSize(this.playlist.getKey(index), 0);
                        selectHandled = true;
                    }
                    if (selectHandled) {
                        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(index);
                    if (audioItem != null) {
                        // Deleting a cached file falls back to a DELETE intent when the cache
                        // service is not bound.
                        if (this.cacheService == null) {
                            intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.url);
                            startService(intent);
                        } else {
                            this.cacheService.deleteItem(audioItem.url);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position, playback state and current track are saved whenever the screen
        // leaves the foreground.
        saveListPosition();
        this.retaining = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's status decides what happens: EXPANDED reruns
        // expansion, and SAVED reloads with a one-day maximum age.
        if (this.playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1607124474_8a922f4748_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read live only while the info dialog is open; otherwise no offset
        // is written and a restore falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that a configuration change is in progress; onPause sets it back to false.
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates AudioService if it is not
        // running. The flags stop repeated onStart calls from binding twice.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent i = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(i, this.audioConnection, 1);
        }
        // Receivers are registered only when absent; onStop sets them back to null, so each
        // onStart after a stop registers them again.
        if (this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter ringFilter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            ringFilter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            ringFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.ringtoneReceiver, ringFilter);
            }
        }
        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new PlaylistManagerReceiver();
            if (this.playlistReceiver != null) {
                this.localBroadcastManager.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }
        // The service usually has not connected yet at this point, so this shows the no-track
        // state until onServiceConnected calls updateUi again.
        updateUi();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The playlist is saved on stop unless the manager is already saving.
        if (this.playlistExpandable && !Audioplayer_1607124474_8a922f4748_PlaylistManager.isSaving(this)) {
            savePlaylistToFile();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.serviceBound || this.bindRequested) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        // Dropping these references makes updateUi and resetSeekBar look them up again. A null
        // trackTitleView also lets updateUi replace the title with the service's, and the progress
        // poller stops once it sees seekBar null.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshAction();
    }

    @Override
    public final void onItemClick(int index) {
        // Negative indexes, such as RecyclerView's no-position value of -1, are ignored.
        if (index < 0) {
            return;
        }
        playTrack(index);
        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public void onClick(View v) {
        int id = 0;
        if (v != null) {
            id = v.getId();
            // Play hands this playlist to the service and sends a PLAY intent for the playlist's
            // current index, or 0 without a playlist. startService keeps the service running
            // beyond the binding.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    int startIndex = 0;
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.startIndex = 0;
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    if (this.playlist != null) {
                        startIndex = this.playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", startIndex);
                    playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    getEventName();
                    getActivityTitleForAnalytics();
                    return;
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    return;
                }
            } else if (id == R.id.prev) {
                // When the service holds this list it changes track itself. Otherwise only the
                // local current index moves and the rows are rebound, without starting playback.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Each tap moves one step around the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
                // OFF.
                switch (getRepeatMode()) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        return;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        return;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Ticks the submenu items that match the current shuffle and repeat modes; repeat falls
        // back to the off item for any other mode.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem checkedItem = shuffleMenu.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int repeatMenuId = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case ONE_TRACK:
                        repeatMenuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatMenuId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem repeatCheckedItem = repeatMenu.findItem(repeatMenuId);
                if (repeatCheckedItem != null) {
                    repeatCheckedItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem;
        // 2 is MenuItem.SHOW_AS_ACTION_ALWAYS, which keeps share in the toolbar rather than the
        // overflow menu.
        if (this.showShareAction) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(2);
                if (shareItem != null) {
                    shareItem.setShowAsAction(2);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refreshItem is kept only when refresh is needed, so showRefreshAction and
        // hideRefreshAction have a target. A progress request made earlier is applied now.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        String shareText;
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, 1).show();
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.share:
                shareText = "";
                // With media loaded, the text is built from the service's title, plus the URL when
                // the item allows it. Otherwise it is built from the playlist's current item. An
                // empty result falls back to the app name.
                if (this.audioService == null || !this.audioService.hasMedia()) {
                    if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                        shareText = buildNowPlayingText(this.playlist.getCurrentItem());
                    }
                } else {
                    String title = this.audioService.getTitle();
                    if (!(title == null || title.length() <= 0 || title.equals(getString(R.string.no_track)))) {
                        shareText = getString(R.string.listening_to, new Object[]{title});
                    }
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if (!(currentItem == null || !currentItem.showUrl())) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.url;
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, new Object[]{AppInfo.getAppName(this, this.appIndex)});
                }
                intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(intent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request codes 1, 2 and 3 map to sound types 1, 2 and 4. A first grant result of
                // 0 is PackageManager.PERMISSION_GRANTED. The pending fields are cleared
                // afterwards for every request code.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 1);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 2);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    setAsSound(this.pendingPermissionItem, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionItem = -1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the code used when the system write-settings screen was opened. Access is checked
        // again on return: if granted, the chain continues to the storage permission; otherwise
        // the pending request is dropped.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (!(this.pendingPermissionRequest == -1 || this.pendingPermissionItem == -1)) {
                    ensureStoragePermission(this.pendingPermissionRequest, this.pendingPermissionItem);
                }
            } else {
                this.pendingPermissionRequest = -1;
                this.pendingPermissionItem = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private static boolean isExternalStorageMounted() {
        // "mounted" is Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private void ensureStoragePermission(int requestCode, int itemIndex) {
        // The request is recorded first so the rationale dialog and the permission result can
        // finish it later.
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionItem = itemIndex;
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // When Android advises a rationale, a confirm dialog is shown first; otherwise the
            // permission is requested at once. The request code is reused as the permission
            // request code so onRequestPermissionsResult can map it back.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // -2 is the negative button and -1 the positive one; any other outcome
                        // drops the pending request.
                        switch (which) {
                            case -2:
                                Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                                Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
                                return;
                            case -1:
                                ActivityCompat.requestPermissions(Audioplayer_1607124474_8a922f4748.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest);
                                return;
                            default:
                                Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                                Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
                    }
                });
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
            return;
        }
        // With the permission already held, the sound is set at once, mapping codes 1, 2, 3 to
        // types 1, 2, 4.
        switch (requestCode) {
            case 1:
                setAsSound(itemIndex, 1);
                break;
            case 2:
                setAsSound(itemIndex, 2);
                break;
            case 3:
                setAsSound(itemIndex, 4);
                break;
            default:
                break;
        }
        this.pendingPermissionRequest = -1;
        this.pendingPermissionItem = -1;
    }

    private boolean canWriteSettings() {
        // Before API 23 no runtime grant is needed to write system settings.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(this)) {
            return true;
        }
        return false;
    }

    private void requestWriteSettingsPermission(int requestCode, int itemIndex) {
        this.pendingPermissionRequest = requestCode;
        this.pendingPermissionItem = itemIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case -2:
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
                        return;
                    case -1:
                        // Opens the system screen where the user grants this package
                        // write-settings access; the result returns with code 50 to
                        // onActivityResult.
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                        Audioplayer_1607124474_8a922f4748.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                        Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1607124474_8a922f4748.this.pendingPermissionRequest = -1;
                Audioplayer_1607124474_8a922f4748.this.pendingPermissionItem = -1;
            }
        });
    }

    private void updateUi() {
        // The seek bar is looked up again each time because onStop drops the reference.
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // When the service does not hold this playlist, every control is reset to the idle,
            // no-track state.
            if (this.audioService == null || !isPlayingCurrentPlaylist()) {
                this.seekBar.setEnabled(false);
                this.seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasMedia()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The service title replaces the current one only when there is no title view yet
                // or the status is empty or no_track, so text such as an error message stays
                // visible.
                if (this.trackTitleView == null || this.statusText == null || this.statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(this.audioService.getTitle());
                }
                int position = this.audioService.getPosition();
                String timeText;
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    timeText = TimeFormat.format(position);
                } else {
                    this.seekBar.setProgress(0);
                    timeText = "0:00";
                }
                setCurrentTime(timeText);
                int duration = this.audioService.getDuration();
                // A duration of -1 shows "0:00", as the position does.
                if (duration == -1) {
                    timeText = "0:00";
                } else {
                    timeText = TimeFormat.format(duration);
                }
                setTotalTime(timeText);
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressUpdater, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // The listener is set again on every call. User drags seek only when the service holds
            // this playlist, but the label follows the thumb either way.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser || Audioplayer_1607124474_8a922f4748.this.audioService == null) {
                        return;
                    }
                    if (Audioplayer_1607124474_8a922f4748.this.isPlayingCurrentPlaylist()) {
                        Audioplayer_1607124474_8a922f4748.this.audioService.seekTo(progress);
                    }
                    Audioplayer_1607124474_8a922f4748.this.setCurrentTime(TimeFormat.format(progress));
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * Hands a replacement playlist to the service while keeping the service's position. A
     * different playlist in the service leaves both untouched. When the service's list does not
     * match the current one, the current index is carried over, and the service's playback state
     * is copied onto the replacement.
     */
    private void syncPlaylists(Playlist destPlaylist) {
        if (this.audioService != null && destPlaylist != null) {
            Playlist srcPlaylist = this.audioService.getPlaylist();
            if (srcPlaylist != null) {
                Playlist.ensureInitialized();
                if (!srcPlaylist.matches((Object) this.playlist)) {
                    if (!srcPlaylist.isSamePlaylist(destPlaylist)) {
                        return;
                    }
                    int currentIndex = srcPlaylist.getCurrentIndex();
                    // The service's index is trusted only if its entry is the service's current
                    // track; otherwise the current item is located in the new list, first as an
                    // item and then by URL. Example: index 3 now holds another track, and the
                    // current one is found at 5, so the new list's current index becomes 5.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(srcPlaylist.getItem(currentIndex), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = destPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = destPlaylist.indexOfUrl(currentItem.url);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that was not found, -1, leaves the new list's current index
                    // unchanged.
                    if (destPlaylist.isValidIndex(currentIndex)) {
                        destPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                destPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(destPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    /**
     * Builds share text as title plus any of artist, album and year in parentheses, then the URL
     * when the item allows it, all wrapped in the listening_to string. Example: title T, artist A,
     * year Y, no album gives "T (A, Y)". With no title, the URL alone is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean isArtistSet = artist != null && artist.length() > 0;
                boolean isAlbumSet = album != null && album.length() > 0;
                boolean isYearSet = year != null && year.length() > 0;
                if (isArtistSet || isAlbumSet || isYearSet) {
                    String titleWithInfo = title + " (";
                    if (isArtistSet) {
                        title = titleWithInfo + artist;
                        if (isAlbumSet) {
                            title = title + ", " + album;
                        }
                        if (isYearSet) {
                            title = title + ", " + year;
                        }
                    } else if (isAlbumSet) {
                        title = titleWithInfo + album;
                        if (isYearSet) {
                            title = title + ", " + year;
                        }
                    } else if (isYearSet) {
                        title = titleWithInfo + year;
                    }
                    title = title + ")";
                }
                text = item.showUrl() ? title.length() > 0 ? title + " " + item.url : title + item.url : title;
            } else if (item.url != null && item.url.length() > 0) {
                text = item.url;
            }
        }
        return getString(R.string.listening_to, new Object[]{text});
    }

    private void setAsSound(int itemIndex, int type) {
        // Checks in this order: external storage, playlist, valid index, live stream, and
        // telephony for the ringtone type. The service receives the item, the playlist folder and
        // the type.
        if (isExternalStorageMounted()) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(itemIndex)) {
                    item = this.playlist.getItem(itemIndex);
                }
                if (item != null) {
                    if (item.streamInfo.isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getSoundTypeName(type)}), 1).show();
                    } else if (!hasPhone() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    } else {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                        i.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(i);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getSoundTypeName(type)}), 1).show();
        }
    }

    private String getSoundTypeName(int type) {
        // Only types 1, 2 and 4 are passed in by setAsSound's callers here; any other value
        // throws.
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static String getEventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        // 0 is TelephonyManager.PHONE_TYPE_NONE. A missing telephony manager counts as having a
        // phone.
        if (tm == null || tm.getPhoneType() != 0) {
            return true;
        }
        return false;
    }

    private void saveListPosition() {
        if (this.layoutManager != null) {
            // The first completely visible row is saved. -1, meaning no fully visible row, becomes
            // 0, so restoreListPosition always gets a valid start.
            int firstQuite = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstQuite == -1) {
                firstQuite = 0;
            }
            // Mode 0 is MODE_PRIVATE; these activity preferences are separate from the named file
            // that getPrefs opens for the modes.
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstQuite);
                    if (this.playlist != null) {
                        editor.putString("playerState", this.playlist.playbackState.name());
                        editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", 0);
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // The saved preference wins. Because getSavedShuffleMode supplies SEQUENTIAL when the key
        // is absent, the playlist and service fallbacks apply only when getPrefs yields null.
        Playlist.ShuffleMode result = getSavedShuffleMode();
        if (result == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }
            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }
            return Playlist.ShuffleMode.SEQUENTIAL;
        }
        return result;
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Same precedence as getShuffleMode, with OFF supplied when the key is absent.
        Playlist.RepeatMode result = getSavedRepeatMode();
        if (result == null) {
            if (this.playlist != null) {
                return this.playlist.repeatMode;
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            return Playlist.RepeatMode.OFF;
        }
        return result;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws if the stored name is not a ShuffleMode constant.
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws if the stored name is not a RepeatMode constant.
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    private boolean isPlayingCurrentPlaylist() {
        // True whenever the service holds this playlist, whether it is playing, paused or stopped.
        return (this.audioService == null || this.playlist == null || !this.playlist.isSamePlaylist(this.audioService.getPlaylist())) ? false : true;
    }

    private boolean isNewBadHtml(String html) {
        // Null never counts as new, and neither does the URL recorded in lastBadHtml.
        if (html == null || html.equals(this.lastBadHtml)) {
            return false;
        }
        return true;
    }

    private boolean cacheFileExists(String fileName) {
        // False without a bound cache service or a file name; otherwise checks the path the
        // service resolves for the name.
        return this.cacheService != null && fileName != null && fileName.length() > 0
                && new File(this.cacheService.getFilePath(fileName)).exists();
    }

    private void setTotalTime(String time) {
        // The view is looked up on first use and cached.
        if (this.timeTotalView == null) {
            this.timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (this.timeTotalView != null) {
            this.timeTotalView.setText(time);
        }
    }

    private void applyColors(int textColor) {
        // -1 means no text color was supplied, so the active color is derived from the toolbar
        // theme. The inactive color is a secondary shade of the active one, used for the shuffle
        // and repeat indicators. SRC_IN tints each icon's shape with the color.
        if (textColor == -1) {
            int toolbarStyleResId = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (toolbarStyleResId != 0) {
                this.activeColor = ThemeUtils.getContrastColor(ThemeUtils.getThemedContext(this, toolbarStyleResId));
            }
        } else {
            this.activeColor = textColor;
        }
        this.inactiveColor = this.activeColor;
        int toolbarStyleResId2 = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
        if (toolbarStyleResId2 != 0) {
            this.inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemedContext(this, toolbarStyleResId2), this.activeColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(this.activeColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(this.activeColor);
        }
    }

    private void setCurrentTime(String time) {
        // The label is looked up on first use; the blinker and stopBlinking depend on this field
        // being set.
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(time);
        }
    }

    private void setTrackTitle(String title) {
        // The text is recorded even if the view is missing, so the saved state and later
        // comparisons still see it.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    private void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void showRefreshAction() {
        // With the menu item present, the progress is shown at once and the request flag cleared;
        // otherwise the flag makes onCreateOptionsMenu show it later.
        if (this.refreshItem != null) {
            android.support.v4.view.g.b(this.refreshItem);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    private void hideRefreshAction() {
        if (this.refreshItem != null) {
            android.support.v4.view.g.a(this.refreshItem);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * The click listeners passed in switch on which: -1 for positive, -2 for negative.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a(this).b(message).a(listener).b(listener).a(cancelListener).b().show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = false;
        // The pause button appears only while playing this screen's playlist; exactly one of the
        // two buttons is visible.
        if (isPlaying && isPlayingCurrentPlaylist()) {
            showPause = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(8);
            } else {
                this.playButton.setVisibility(0);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(0);
            } else {
                this.pauseButton.setVisibility(8);
            }
        }
    }

    private void setShuffleMode(Playlist.ShuffleMode mode, String messageText) {
        // The local list is reshuffled whenever shuffle is turned on. The service's list is
        // reshuffled only when isIdenticalTo says it differs from the local one, or when there is
        // no local list. The mode is saved and an optional toast shown.
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE && (this.playlist != null ? !servicePlaylist.isIdenticalTo(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    private void setRepeatMode(Playlist.RepeatMode mode, String messageText) {
        // Repeat goes to the service through its setter and to the local list by its field, then
        // is saved under "REPEAT_MODE".
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            int colorResId;
            // SEQUENTIAL resets the icon and tints it with the inactive color; SHUFFLE keeps the
            // icon and uses the active color.
            switch (mode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorResId = this.inactiveColor;
                    break;
                case SHUFFLE:
                    colorResId = this.activeColor;
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    colorResId = this.inactiveColor;
                    imageButton.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageButton.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int colorResId;
            // OFF shows the plain repeat icon in the inactive color; ONE_TRACK switches to the
            // repeat-one icon in the active color.
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorResId = this.inactiveColor;
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    colorResId = this.activeColor;
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorResId = this.activeColor;
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    colorResId = this.inactiveColor;
                    imageView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(colorResId, PorterDuff.Mode.SRC_IN);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            // One Toast instance is created with length 0 (Toast.LENGTH_SHORT) and reused; later
            // calls only change its text and show it again.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", 0);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    private void showTrackInfo(final AudioItem item, final TrackInfo info) {
        // Loader state is cleared at once, and the dialog work is posted to the handler so it runs
        // on the activity's thread.
        this.infoTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1607124474_8a922f4748.this.removeDialog(3);
                    Audioplayer_1607124474_8a922f4748.this.setTrackInfo(item, info);
                    Audioplayer_1607124474_8a922f4748.this.trackInfoScrollY = 0;
                    Audioplayer_1607124474_8a922f4748.this.showingTrackInfo = true;
                    Audioplayer_1607124474_8a922f4748.this.showDialog(2);
                    // A live stream that returned no data has its URL recorded so the next request
                    // skips the lookup.
                    if (item.streamInfo.isLive() && (info == null || info == TrackInfo.empty())
                            && Audioplayer_1607124474_8a922f4748.this.isNewBadHtml(item.url)) {
                        Audioplayer_1607124474_8a922f4748.this.lastBadHtml = item.url;
                    }
                }
            });
        }
    }

    private void setTrackInfo(AudioItem item, TrackInfo info) {
        String shoutcastText;
        // With stream data, the title gets the stream title after two line separators; for
        // example, station R playing S becomes R, a blank line, then S. The stream section lists
        // status, listeners, peak, maximum and bitrate, one per line.
        if (info != null && info != TrackInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            this.trackInfoTitle = info.getStreamTitle().length() > 0 ? item.title + lineSeparator + lineSeparator + info.getStreamTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        } else {
            this.trackInfoTitle = item.title;
            shoutcastText = "";
        }
        this.trackInfoShoutcast = shoutcastText;
        // Artist, album and year are always emptied here, so those sections stay hidden in the
        // info dialog.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.description;
    }

    private void playTrack(int index) {
        if (this.playlist != null) {
            // The current index is set even when playback does not start, so the list's selection
            // still moves.
            this.playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
        // The item comes from the adapter, so without an adapter or an item at that index nothing
        // is sent to the service.
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.startIndex = 0;
            this.audioService.setPlayWhenReady(false);
            Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Dropping the title view lets updateUi replace the title with the new track's.
            this.trackTitleView = null;
            // If not yet bound, the PLAY intent is reused to bind, and onServiceConnected later
            // refreshes the controls.
            if (!this.serviceBound) {
                this.bindRequested = true;
                bindService(playIntent, this.audioConnection, 1);
                return;
            }
            updateUi();
        }
    }

    private void expandPlaylist() {
        // Registers the manager's current playlist from an expander with this screen's cache key
        // and modes, then asks the manager to expand the resource arrays and save the result to
        // the JSON file. Refresh progress shows until PLAYLIST_EXPANDED or an expanding error
        // arrives.
        Intent i = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607124474_8a922f4748_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.cacheKey = "Audioplayer_1607124474_8a922f4748/playlist_13";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerName = getClass().getName();
        Audioplayer_1607124474_8a922f4748_PlaylistManager.setCurrentPlaylist(expander.build());
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607124474_8a922f4748_track_files);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607124474_8a922f4748_track_titles);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607124474_8a922f4748_track_descriptions);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607124474_8a922f4748_track_types);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124474_8a922f4748_playlist.json");
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(i);
        showRefreshAction();
    }

    private void loadPlaylist(long maxAgeMillisecs) {
        // The manager loads the JSON file, given a maximum age in milliseconds, and reports back
        // through PlaylistManagerReceiver.
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.action.LOAD", null, this, Audioplayer_1607124474_8a922f4748_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124474_8a922f4748_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    private void savePlaylistToFile() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124474_8a922f4748.PlaylistManager.action.SAVE", null, this, Audioplayer_1607124474_8a922f4748_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124474_8a922f4748_playlist.json");
        // The playlist goes through the manager's static holder before the service starts, because
        // the SAVE intent carries only the file name.
        Audioplayer_1607124474_8a922f4748_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            // Reads the row saved by saveListPosition, or 0 when none was saved.
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    private void refreshList() {
        if (this.recyclerView == null) {
            return;
        }
        // The adapter is created once, with this activity as its click and context-menu listener;
        // later calls only swap its playlist.
        if (this.recyclerView.getAdapter() == null) {
            this.recyclerView.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1607124474_8a922f4748));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) this.recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListPosition();
        if (this.playlist != null && this.audioService != null) {
            // refreshList and onServiceConnected both consume the auto-play request. Whichever
            // first runs with both a playlist and a bound service uses it, and the other then
            // finds it cleared. As in onServiceConnected, this path only starts playback when the
            // service is idle for this playlist.
            if (this.autoPlayTrack >= 0) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(this.autoPlayTrack);
                }
                this.autoPlayTrack = -1;
            } else {
                // Without a pending request, the list is refreshed and nothing else happens.
                if (!this.autoPlayPending) {
                    return;
                }
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            this.autoPlayPending = false;
        }
    }

    private void startBlinking() {
        // Starts the blinker's periodic run of the toggle that shows and hides the label.
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    private void stopBlinking() {
        // Stopping also forces the label back to visible so it is not left hidden in the middle of
        // a blink. Nothing happens until the label has been looked up.
        if (this.blinker != null && this.timeCurrentView != null) {
            this.blinker.stop();
            this.timeCurrentView.setVisibility(0);
        }
    }
}
