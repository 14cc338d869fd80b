/*
 * Runs an audio player screen that lists one playlist in a RecyclerView and drives playback
 * through a bound AudioService, with play, pause, previous, next, shuffle and repeat controls and
 * a context menu on each row. onCreate either builds the playlist at once from resource arrays or
 * asks the playlist manager service to load it; the manager answers through
 * PlaylistManagerReceiver broadcasts, which merge the result into the service and redraw the list.
 * onStart binds the audio service and registers three local receivers, and onStop undoes each of
 * these, so every callback that touches audioService must cope with it being null between the two.
 * The fields `playlist`, `audioService`, the pending-permission pair and the trackInfo fields are
 * shared by the dialogs, the ringtone permission steps and the track-info loaders, and they are
 * kept across recreation through the instance-state bundle.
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
 * The activity itself is the button click listener, the row click listener and the row
 * context-menu listener, which is why refreshPlaylistView passes `this` three times to the
 * PlaylistAdapter constructor.
 */
public class Audioplayer_1607125051_00c153aab7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean sIsFirstLaunch = true;
    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable consults
     * it with the "material" key.
     */
    private static AndromoActivity.NavigationHelper activityHelper = new AndromoActivity.NavigationHelper();

    /**
     * Reconciles the cache record of each playlist item with the files on disk and with the live
     * playback state, on a background thread. The `activity` field must be set before execute,
     * since doInBackground reads it unchecked. The result is a Boolean that is true when any cache
     * record was changed, and onPostExecute uses it to decide whether the list must be redrawn.
     */
    final class PlaylistCacheTask extends AsyncTask {
        Audioplayer_1607125051_00c153aab7 activity;

        @Override
        protected final Object doInBackground(Object[] unused) {
            // Set to true by every branch that writes to the cache service, so a pass that finds
            // nothing to fix leaves the list as it is.
            boolean cacheModified = false;

            // Both the playlist and the bound cache service are needed; when the cache service is
            // not bound, no record is checked at all.
            if (activity.playlist != null && activity.audioCacheService != null) {
                // The two settings are read once per run, so a change to them mid-pass takes
                // effect only on the next run.
                final boolean autoCacheOnPlay = CacheSettings.isCacheEnabled();
                final boolean autoDownloadQueued = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    // When this activity's playlist is not the one the service holds, currentTrack
                    // becomes the AudioItem.empty() placeholder, and below the live-state step
                    // also requires isCurrentPlaylist, so no row of a foreign playlist can be
                    // marked as playing.
                    final boolean isCurrentPlaylist = activity.playlist.isSameAs(activity.audioService.getPlaylist());
                    AudioItem currentTrack = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    final int count = activity.playlist.size();
                    // isCancelled is checked before each item, so cancel(true) from onStop ends
                    // the pass between two items instead of finishing the whole list.
                    for (int i=0; i<count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemId = item.uri;
                            final boolean isCurrentTrack = item.isSameTrack(currentTrack);
                            if (activity.audioCacheService.hasItem(itemId)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                                if (cacheItem.cached) {
                                    // A file only counts as present when caching on play is
                                    // enabled, a file name is recorded and the file exists at the
                                    // path the cache service gives for it. With caching disabled,
                                    // exists is false for every item, so every cached flag in the
                                    // playlist is cleared on this pass.
                                    boolean exists = autoCacheOnPlay && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (!exists) {
                                        activity.audioCacheService.setItemFlag(itemId, false);
                                        cacheModified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = autoCacheOnPlay && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (exists) {
                                        activity.audioCacheService.setItemFlag(itemId, true);
                                    } else {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.NONE);
                                    }
                                    cacheModified = true;
                                }
                                // The state is taken from the same cacheItem fetched above, and
                                // the decisions below depend on it.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // A queued item is only handed to the download queue again when
                                // auto download is on and the item is downloadable and not a live
                                // stream, since a live stream has no end to download.
                                if (autoDownloadQueued && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(item.uri);
                                    }
                                } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                    if (!isCurrentPlaylist || !isCurrentTrack) {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.STOPPED);
                                        cacheModified = true;
                                    }
                                }
                            }
                            // The service's current track then gets the live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused; a stopped current track
                            // keeps whatever state it had.
                            if (isCurrentPlaylist && isCurrentTrack) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.PLAYING);
                                    }
                                    cacheModified = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.PAUSED);
                                    cacheModified = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a bound audio service no playback state is known, so this pass only
                    // repeats the file-existence checks and touches no PLAYING, STREAMING, PAUSED
                    // or QUEUED state.
                    final int count = activity.playlist.size();
                    for (int i=0; i<count && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String itemId = item.uri;
                            if (activity.audioCacheService.hasItem(itemId)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(itemId);
                                if (cacheItem.cached) {
                                    boolean exists = autoCacheOnPlay && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (exists) {
                                        // A flagged item whose file is still there needs no
                                        // change, so the continue skips the cacheModified line
                                        // below.
                                        continue;
                                    } else {
                                        activity.audioCacheService.setItemFlag(itemId, false);
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean exists = autoCacheOnPlay && activity.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0 && new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists();
                                    if (exists) {
                                        activity.audioCacheService.setItemFlag(itemId, true);
                                    } else {
                                        activity.audioCacheService.setItemState(itemId, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    // Records in any other state are left as they are and do not
                                    // mark the list as changed.
                                    continue;
                                }
                                cacheModified = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            // The boolean is boxed to a Boolean here and unboxed by the cast in onPostExecute.
            return cacheModified;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean cacheModified = (Boolean) result;
            // A cancelled task must not touch the activity's views, so the redraw only happens for
            // a run that finished normally and reported a change.
            if (!isCancelled()) {
                if (cacheModified) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the share text for one track as "title (artist, album, year)", dropping every missing
     * part together with its separator. For example, title "Song", no artist, album "A", year
     * "1999" gives "Song (A, 1999)", and title "Song" with no other fields gives "Song" without
     * brackets. A remote track gets its uri appended after a space; a track with no title falls
     * back to the uri alone. The result is always passed through the listening_to string resource,
     * even for a null track, which then formats an empty text.
     */
    private String describeTrack(AudioItem track) {
        StringBuilder message = new StringBuilder();

        if (track != null) {
            String titleString = track.title;

            if (titleString != null && titleString.length() > 0) {
                String artistString = track.artist;
                String albumString = track.album;
                String yearString = track.year;

                boolean hasArtist = artistString != null && artistString.length() > 0;
                boolean hasAlbum = albumString != null && albumString.length() > 0;
                boolean hasYear = yearString != null && yearString.length() > 0;

                message.append(titleString);
                if (hasArtist || hasAlbum || hasYear) {
                    message.append(" (");
                    if (hasArtist) {
                        message.append(artistString);
                        if (hasAlbum) {
                            message.append(", ").append(albumString);
                        }
                        if (hasYear) {
                            message.append(", ").append(yearString);
                        }
                    } else {
                        if (hasAlbum) {
                            message.append(albumString);
                            if (hasYear) {
                                message.append(", ").append(yearString);
                            }
                        } else {
                            if (hasYear) {
                                message.append(yearString);
                            }
                        }
                    }
                    message.append(")");
                }
                if (track.isRemote()) {
                    message.append(" ").append(track.uri);
                }
            } else if (track.uri != null && track.uri.length() > 0) {
                message.append(track.uri);
            }
        }

        return getString(R.string.listening_to, message.toString());
    }

    /**
     * Second step of setting a sound from a row, run once WRITE_SETTINGS is available.
     * ringtoneRequest is 1, 2 or 3 for ringtone, notification or alarm and doubles as the
     * permission request code; menuItemId carries the row index. Both are stored first, because
     * the rationale dialog callbacks and onRequestPermissionsResult read them back from the fields
     * rather than from arguments.
     */
    private void handleStoragePermission(final int ringtoneRequest, final int menuItemId) {
        pendingPermissionRequest = ringtoneRequest;
        pendingPermissionType = menuItemId;

        // See if we already have write permission.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have write permission yet. Request it.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog's positive button requests the permission with the stored
                // code, so the answer arrives in onRequestPermissionsResult under the same 1, 2 or
                // 3 and is mapped back to a sound type there.
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1607125051_00c153aab7.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                pendingPermissionRequest);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Any button other than the positive one, and a cancel
                                        // below, clears the pending pair, so a later permission
                                        // answer cannot act on this abandoned request.
                                        pendingPermissionRequest = -1;
                                        pendingPermissionType = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                            }
                        });
            } else {
                // Just request the permission. No need to ask the user to grant it.
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, ringtoneRequest);
            }
        } else {
            // We have permission. Go ahead.
            switch (ringtoneRequest) {
                // An unknown code does nothing here but still falls through to the reset below.
                default: break;
                case 1:
                    setRingtoneFromItem(menuItemId, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtoneFromItem(menuItemId, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtoneFromItem(menuItemId, RingtoneManager.TYPE_ALARM);
                    break;
            }
            // The request was served at once, so the pending pair is cleared just as after a
            // permission answer.
            pendingPermissionRequest = -1;
            pendingPermissionType = -1;
        }
    }

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; it is saved
     * across recreation and compared with the no_track string to decide whether the title may be
     * replaced.
     */
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set and cleared by cacheServiceConnection alongside audioCacheService.
     */
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Cancelled and dropped in onStop, so a cache pass never outlives the visible screen.
     */
    private PlaylistCacheTask playlistCacheTask;

    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog body; taken from the live view in onSaveInstanceState
     * and reapplied by a posted scrollTo in onPrepareDialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Stream statistics text built by showTrackInfo from stream metadata; empty when there is
     * none, which hides that section of the info dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for the info dialog; onPrepareDialog for dialog 3 reads
     * it, and it is saved under "GettingTrackInfo" so a fetch interrupted by recreation is started
     * again.
     */
    AudioItem pendingInfoItem;
    /**
     * The running metadata or art loader; cancelled when the progress dialog is cancelled and in
     * onDestroy, and cleared by showTrackInfo when a result arrives.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Uri of the last live stream that gave no metadata; onPrepareDialog skips the network fetch
     * for that uri. Marked volatile since it is written inside a posted runnable and read from the
     * callbacks of the loaders.
     */
    volatile String lastBadHtml;

    /**
     * True when the playlist comes from the playlist manager service (load, expand and save)
     * instead of fixed resource arrays; onRestart and onStop only sync with the manager when it is
     * set.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start track 0 once both the playlist and the service are available;
     * consumed by onServiceConnected or refreshPlaylistView, whichever gets there first.
     */
    private boolean autoPlayPending;

    private boolean activityPaused;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private int toolbarSwatchColor;
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh animation was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can start it later; it is saved across recreation.
     */
    private boolean refreshSpinning;
    /**
     * Whether the refresh action stays in the options menu; set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track-info dialog is meant to be open; cleared by its buttons and cancel, and
     * saved so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    /**
     * Argument passed to AppInfo.getLabel for the fallback share text; -1 means it has not been
     * read yet, and onCreate fills it from AppInfo.getLabelIndex.
     */
    int listeningToColorIndex = -1;

    /**
     * Request code for the system write-settings screen; it differs from the permission codes 1 to
     * 3, so onActivityResult can tell it apart.
     */
    private static final int REQ_CODE_WRITE_SETTINGS = 50;

    private Playlist playlist;
    private CacheConnection cacheConnection;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Together with pendingPermissionType, the sound type code (1 to 3) and row index of a
     * ringtone request waiting on a permission; -1 in either means nothing is pending.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionType = -1;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlaybackSourceType playbackSourceType = PlaybackSourceType.STREAM;

    /**
     * One Toast is created on first use and reused, so a new message replaces the one on screen
     * instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Tint for active controls; replaced by applyColorTheme, which onCreate calls before any
     * indicator is drawn.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;

    /**
     * serviceBound is true once onServiceConnected has run; serviceBinding is true from
     * bindService until onStop, and together they stop onStart and playTrackAt from binding twice.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Switches for the context menu entries and the share option; onCreateItemContextMenu,
     * onContextItemSelected and onCreateOptionsMenu test them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Visibility the next blink tick applies to the elapsed-time view; toggled on each tick.
     */
    private boolean titleBlinkVisible = false;

    /**
     * Created when the activity is constructed on the main thread, so runnables posted to it from
     * loader callbacks run on the main thread where dialogs and views may be touched.
     */
    private final Handler uiHandler = new Handler();

    private int displayRotation = -1;

    /**
     * Row to play at once, taken from the "AutoPlayTrack" launch extra on a fresh start; -1 means
     * none, and it takes precedence over autoPlayPending.
     */
    private int autoPlayTrackIndex = -1;

    /**
     * Syncs the screen with the service as soon as the bind completes, since the service may
     * already be playing this or another playlist.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override public final void onServiceConnected(ComponentName className, IBinder service) {
            // The service instance is reached through the binder's serviceRef holder, not through
            // a method on the binder.
            audioService = (AudioService) ((ServiceBinder) service).serviceRef.get();
            serviceBound = true;

            // The UI is refreshed before the playlist sync below, so the controls show the
            // service's real state even when the sync changes nothing.
            refreshPlaybackUi();

            // A service left paused on this playlist resumes the blinking elapsed time that marks
            // the paused state.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (titleBlinker != null) titleBlinker.start();
            }

            if (playlist != null && audioService != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                // A service with no playlist, or an empty one, takes this activity's list as is,
                // starting from position 0 without auto resume.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoResume(false);
                } else {
                    // When the service already holds an equivalent list, its instance is adopted
                    // so the activity, the adapter and the service all share one object and see
                    // the same current index.
                    if (playlist.isSameAs(currentPlaylist)) {
                        playlist = currentPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                // An explicit track index from the launch intent takes precedence over the plain
                // autoplay of track 0. Both flags are cleared so autoplay happens at most once;
                // refreshPlaylistView consumes the same flags. As there, playback starts only when
                // the service is stopped, or paused on a different playlist.
                final boolean canAutoPlay = audioService.isStopped() || audioService.isPaused() && !playlist.isSameAs(audioService.getPlaylist());
                if (autoPlayTrackIndex >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrackIndex);
                    }
                    autoPlayTrackIndex = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        if (canAutoPlay) {
                            playTrackAt(0);
                        }
                        autoPlayPending = false;
                    }
                }
            }

            // Indicators are redrawn from the stored modes, since the service may have brought its
            // own playlist.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }
        @Override public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * The cache key is set before the per-screen cache file is loaded and merged, since the load
     * uses it.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceRef.get();
            cacheServiceBound = true;
            audioCacheService.setCurrentKey("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Audioplayer_1607125051_00c153aab7_cache.dat");
        }

        @Override public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            // A lost cache connection also drops cacheConnection.
            cacheConnection = null;
        }
    };

    /**
     * Each tick flips the elapsed-time view between visible and invisible; it is started when
     * playback is paused on this playlist, and stopTitleBlink stops it and forces the view visible
     * again.
     */
    private BlinkTimer titleBlinker = new BlinkTimer(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(
                        titleBlinkVisible ? View.VISIBLE : View.INVISIBLE
                );
                titleBlinkVisible = !titleBlinkVisible;
            }
        }
    });

    /**
     * Updates the seek bar and elapsed time from the service, then reposts itself every 1000 ms
     * for as long as the service is playing. When playback pauses or stops the loop ends by
     * itself, and refreshPlaybackUi posts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (progressBar != null) {
                    final int currentPosition = audioService.getCurrentPosition();
                    // A position of -1 means the service has none, so the text shows "0:00"
                    // instead of a formatted -1.
                    if (currentPosition != -1) {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(this, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Called when a metadata or art loader finishes, possibly off the main thread, or directly
     * when no fetch is needed. The task reference and pending item are cleared at once, so the
     * progress dialog's cancel handler and onSaveInstanceState see that nothing is loading; the
     * dialog work itself is posted to the main thread, where the progress dialog 3 is removed, the
     * info fields filled and the info dialog 2 shown.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        trackInfoTask = null;
        pendingInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);

                    // StreamMetadata.empty() is compared by reference, so both null and that
                    // sentinel count as no metadata.
                    if (metadata != null && metadata != StreamMetadata.empty()) {
                        final String newline = System.getProperty("line.separator");
                        // With metadata text the title gets it after a blank line, e.g. "Radio X"
                        // followed by two line separators and "Now playing: Song"; without it the
                        // plain item title is used.
                        trackInfoTitle = metadata.getText().length() > 0 ? item.title + newline + newline + metadata.getText() : item.title;
                        // A non-zero status reads as online. Listener counts, peak, maximum and
                        // bitrate follow on separate lines, each formatted by its own string
                        // resource.
                        trackInfoShoutcast = getString(metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                                + newline + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                                + newline + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                                + newline + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                                + newline + getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always cleared here, so onPrepareDialog hides
                    // those three sections and shows only title, stream statistics and
                    // description.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream that gave no metadata is not fetched again.
                    if (item.type.isLiveStream() && (metadata == null || metadata == StreamMetadata.empty()) && isNewLastBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * SEQUENTIAL, and any value falling to default, resets the plain shuffle icon with the muted
     * secondary tint; SHUFFLE only switches the tint to primaryColor and keeps whatever drawable
     * is set.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch(mode) {
                default:
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, redraws the
     * indicator, stores the mode and shows the message when one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.shuffleMode = mode;
            // The service's list is only shuffled when it does not hold the same tracks as this
            // screen's list, or when this screen has none. After onServiceConnected the two can be
            // the very same object, which was already shuffled above.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !currentPlaylist.hasSameTracks(playlist) : true)) {
                currentPlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so getShuffleMode, which reads the preference
                // first, sees the new mode right after this call.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF, and any value falling to default, shows the plain repeat icon with the muted secondary
     * tint; ONE_TRACK shows the repeat-one icon in primaryColor; ALL_TRACKS shows the plain repeat
     * icon and ends tinted with primaryColor.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatModeIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeIndicator != null) {

            switch (mode) {
                default:
                case OFF:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatModeIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeatModeIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatModeIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatModeIndicator.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    repeatModeIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and this screen's playlist, redraws the indicator and stores
     * it under "REPEAT_MODE", which getRepeatMode reads back first.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * The same click listener is handed to the builder for both button slots, which is why each
     * caller's listener switches on `which`; the cancel listener covers back presses and taps
     * outside the dialog.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener, final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .b()
                .show();
    }

    /**
     * False for a null url, so a live stream without a uri is never fetched; otherwise true unless
     * this url is the last one that gave no metadata.
     */
    private boolean isNewLastBadHtml(final String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * The pause button replaces the play button only when the service is playing and holds this
     * screen's playlist, so playback of another list shows play here. Exactly one of the two
     * buttons is visible after each call.
     */
    private void updatePlayPauseButtons(final boolean showPause) {
        final boolean showRealPause = showPause && isPlayingCurrentPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (showRealPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (showRealPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First step of setting a sound when the app may not yet change system settings. The pending
     * pair is stored, and a confirmed dialog opens the system write-settings screen for this
     * package with request code 50; onActivityResult then resumes with handleStoragePermission
     * using the stored pair.
     */
    private void requestWriteSettingsPermission(final int ringtoneRequest, final int menuItemId) {
        pendingPermissionRequest = ringtoneRequest;
        pendingPermissionType = menuItemId;
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                i.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                                startActivityForResult(i, REQ_CODE_WRITE_SETTINGS);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionRequest = -1;
                                pendingPermissionType = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingPermissionType = -1;
                    }
                });
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service without disturbing playback of
     * another list. If the service holds a list that does not match this screen's old one and is
     * not the same as the new one, the service's list is kept and nothing is set.
     */
    private void mergePlaylist(Playlist newPlaylist) {
        if (audioService != null) {
            if (newPlaylist != null) {
                Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist != null) {
                    Playlist.sync();
                    if (!currentPlaylist.matches((Object) playlist)) { // Another playlist already set.
                        if (!currentPlaylist.isSameAs(newPlaylist)) { // Caller's playlist is not the currently set one. Let's keep the current one.
                            return;
                        } else {
                            // When the new list is the same as the service's, the service's
                            // current track is carried over: its index is used if that entry still
                            // is the item playing; otherwise the playing item is looked up in the
                            // new list, first as an item and then by uri. E.g. the service list
                            // says 3, but the playing item sits at 5 in the new list, so
                            // trackIndex becomes 5; a lookup that fails gives -1, and then no
                            // index is set.
                            int trackIndex = currentPlaylist.getCurrentIndex();
                            if (trackIndex == -1 || !AudioItem.sameTrack(currentPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                                AudioItem nowPlayingItem = audioService.getCurrentItem();
                                if (nowPlayingItem != null) {
                                    trackIndex = newPlaylist.indexOf(nowPlayingItem);
                                    if (trackIndex == -1) {
                                        trackIndex = newPlaylist.indexOf(nowPlayingItem.uri);
                                    }
                                } else {
                                    trackIndex = -1;
                                }
                            }

                            if (newPlaylist.isValidIndex(trackIndex)) {
                                newPlaylist.setCurrentIndex(trackIndex);
                            }
                        }
                    }
                    // The new list takes the service's playback state, so savePlaybackState
                    // records the service's state for it.
                    newPlaylist.playerState = audioService.getState();
                }
                // A service with no playlist reaches this line straight away, so the new list is
                // set without any index or state carried over.
                audioService.setPlaylist(newPlaylist);
                audioService.startPosition = 0;
            }
        }
    }

    /**
     * Null or empty messages are ignored; the shared Toast's text is replaced so rapid messages do
     * not stack.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * A color of -1 means "derive from the theme": the toolbar theme's background gives a
     * foreground color, and if that theme attribute resolves to 0 the previous primaryColor stays.
     * secondaryColor starts equal to primaryColor and, when the toolbar theme resolves, becomes a
     * secondary foreground for that background. Play, pause, previous, next, title and both times
     * get the primary color; the shuffle and repeat indicators get the secondary one.
     */
    private void applyColorTheme(final int color) {
        if (color == -1) {
            int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getForegroundColor(ThemeUtils.getBackgroundColor(this, toolbarTheme));
            }
        } else {
            primaryColor = color;
        }
        secondaryColor = primaryColor;

        int toolbarTheme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryForegroundColor(ThemeUtils.getBackgroundColor(this, toolbarTheme), primaryColor);
        }

        ImageView playIndicator = (ImageView) findViewById(R.id.play);
        if (playIndicator != null) {
            playIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIndicator = (ImageView) findViewById(R.id.pause);
        if (pauseIndicator != null) {
            pauseIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView playingIndicator = (TextView) findViewById(R.id.track_title);
        if (playingIndicator != null) {
            playingIndicator.setTextColor(primaryColor);
        }
        TextView elapsedTimeIndicator = (TextView) findViewById(R.id.time_current);
        if (elapsedTimeIndicator != null) {
            elapsedTimeIndicator.setTextColor(primaryColor);
        }
        ImageView prevIndicator = (ImageView) findViewById(R.id.prev);
        if (prevIndicator != null) {
            prevIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIndicator = (ImageView) findViewById(R.id.next);
        if (nextIndicator != null) {
            nextIndicator.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatModeIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatModeIndicator != null) {
            repeatModeIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }
        TextView durationIndicator = (TextView) findViewById(R.id.time_total);
        if (durationIndicator != null) {
            durationIndicator.setTextColor(primaryColor);
        }
    }

    /**
     * Validates in order: external storage mounted, a playlist, a valid row, not a live stream,
     * then telephony for a ringtone. Each failure shows its own long toast; on success the item,
     * its folder and the sound type go to SetRingtoneService, which does the actual setting.
     */
    private void setRingtoneFromItem(int clickedIndex, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem foundItem = playlist.isValidIndex(clickedIndex) ? playlist.getItem(clickedIndex) : null;
                if (foundItem != null) {
                    if (foundItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A device without telephony can still set notification and alarm sounds; only
                    // the ringtone type needs a phone.
                    if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", foundItem);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalTimeText(String totalTime) {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Starts playback at a row: the index is set on this screen's playlist, the item is fetched
     * through the adapter, and then the playlist is handed to the service and a play intent with
     * the row index is sent. When the adapter yields no item or the service is not bound, nothing
     * is played, although the index was already moved.
     */
    private void playTrackAt(int clickedIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(clickedIndex);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(clickedIndex) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", clickedIndex);
            startService(intent);

            // Dropping the cached title view makes refreshPlaybackUi take the trackTitleView ==
            // null branch and show the service's now-playing text for the new track.
            trackTitleView = null;

            // Without a bind the same play intent is used to bind, and onServiceConnected
            // refreshes the UI once connected; with a bind the UI is refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    private void setCurrentTimeText(String currentTime) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Gives "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Only the three RingtoneManager types have a name; any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int type) {
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * statusText is updated even when the title view cannot be found, so the saved state and the
     * no_track comparisons stay in step with what should be shown.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public final void onItemClick(int position) {
        // RecyclerView.NO_POSITION is -1, so clicks on rows being removed or not yet laid out are
        // ignored here.
        if (position < 0) return;

        playTrackAt(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the resource arrays. The
     * manager's current playlist is first set to one built with this screen's path, automatic load
     * mode, stored shuffle and repeat modes and owner class name, then the intent names the four
     * resource arrays, the JSON file name and that the result must be saved. The outcome arrives
     * as PLAYLIST_EXPANDED or ERROR in PlaylistManagerReceiver, which stops the refresh animation
     * started here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1607125051_00c153aab7_PlaylistManager.class);

        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        playlistExpander.path = "Audioplayer_1607125051_00c153aab7/" + "playlist_20";
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();
        Audioplayer_1607125051_00c153aab7_PlaylistManager.setCurrentPlaylist(playlistExpander.build());

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607125051_00c153aab7_track_files);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607125051_00c153aab7_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607125051_00c153aab7_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607125051_00c153aab7_track_types);

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125051_00c153aab7_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on first call and afterwards only swaps its playlist, so the list keeps
     * its view state. The scroll position stored by savePlaybackState is then restored, and the
     * autoplay requests are consumed under the same rule as in onServiceConnected, so whichever of
     * the two runs with both playlist and service available starts playback, and only once.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) return;
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607125051_00c153aab7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
                autoPlayPending = false;
            } else if (autoPlayPending) {
                boolean isCurrentPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isCurrentPlaylist) {
                    playTrackAt(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Named preferences shared under one name, used for the shuffle and repeat modes; scroll
     * position and player state go to the separate per-activity getPreferences file.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", MODE_PRIVATE);
    }

    /**
     * loadRepeatMode only returns null when no preferences object is returned; otherwise it gives
     * the stored value or OFF, so the playlist, service and OFF fallbacks below apply only in that
     * case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else if (audioService != null) {
                shuffleMode = audioService.getShuffleMode();
            } else {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * valueOf throws IllegalArgumentException when the stored text is not a RepeatMode name;
     * setRepeatMode stores mode.name(), so values written here read back cleanly.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved as "listIndex", or to the top when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int lastVisibleIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(lastVisibleIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, using 0 when none is fully visible (-1), together with
     * the playlist's player state and current index. Nothing is stored before the layout manager
     * exists.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int length = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (length == -1) {
                length = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", length);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * True only when the service is bound and holds a list the same as this screen's; most UI
     * updates and the seek bar are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Before Android 6.0 (API 23) the permission is granted at install, so this returns true; from
     * then on the system is asked.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony manager counts as telephony present; only PHONE_TYPE_NONE makes this
        // false.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount counts as not mounted, since a sound file must
     * be written there.
     */
    private static boolean isExternalStorageMounted() {
        String externalStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(externalStorageState);
    }

    /**
     * With the refresh menu item in place the animation is started on it and no request is left
     * pending; without it the request is kept in refreshSpinning, and onCreateOptionsMenu calls
     * this again once the item exists.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            refreshSpinning = false;
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * The pending flag is cleared even when no menu item exists, so a later menu creation does not
     * start a stale animation.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        refreshSpinning = false;
    }

    /**
     * Brings the seek bar, times, title and buttons in line with the service. The seek bar is
     * looked up again on each call because onStop drops the reference. When the service plays this
     * screen's list the bar is enabled and filled; otherwise every control is reset to the idle
     * look.
     */
    private void refreshPlaybackUi() {
        progressBar = (SeekBar) findViewById(R.id.seekbar);
        if (progressBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                progressBar.setEnabled(true);

                if (audioService.isTrackLoaded()) {
                    progressBar.setMax(audioService.getDuration());

                    // The service's now-playing text is only written when no title view is cached,
                    // no title was set, or the title still shows no_track, so an error message or
                    // a metadata title already on screen is not overwritten.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        progressBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        progressBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    final int fullDuration = audioService.getDuration();
                    // A duration of -1 means unknown and is shown as "0:00".
                    setTotalTimeText(fullDuration != -1 ? TimeFormatter.format(fullDuration) : "0:00");

                    if (audioService.isPlaying()) {
                        // Starts the once-per-second updater; it stops by itself when the service
                        // is no longer playing.
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser is false for setProgress calls from the updater and the
                        // broadcasts, so only a real drag seeks; a drag while another list plays
                        // only moves the displayed time.
                        if (fromUser && audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }
                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);

                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTitleBlink();

                // Redraws the rows so no row keeps a playing mark while nothing plays from this
                // list.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * The playlist is published through the manager's static setter before the SAVE intent is
     * sent, because the service reads it from there and not from the intent.
     */
    private void savePlaylist() {
        Intent i = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.action.SAVE", null, this, Audioplayer_1607125051_00c153aab7_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125051_00c153aab7_playlist.json");
        Audioplayer_1607125051_00c153aab7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Forces the elapsed time visible, since the blinker may have stopped in its hidden phase.
     */
    private void stopTitleBlink() {
        if (titleBlinker != null && currentTimeView != null) {
            titleBlinker.stop();
            currentTimeView.setVisibility(View.VISIBLE); // make sure visible
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607125051_00c153aab7_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Decided by the shared static NavigationHelper with the "material" key.
     */
    @Override
    protected boolean isParentReachable() {
        return activityHelper.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {}

    /**
     * Dispatches the control buttons by view id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View button) {
        if (button != null) {
            int buttonId = button.getId();
            // Play hands this screen's list to the service and starts at its current index, or 0
            // without a playlist, so pressing play while another list plays switches to this one.
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (buttonId == R.id.prev) {
                // While the service plays this list, previous is sent to it; otherwise only the
                // local cursor moves and the list is redrawn, and nothing starts playing.
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the stored mode, showing the
                // matching message.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
            }
        }
    }

    /**
     * The group id of each entry encodes the action and the item id the row position, which
     * onContextItemSelected decodes. Track info (group 6) is only offered when the row has an
     * item; the ringtone entry also needs telephony, and each of the sound and share entries
     * depends on its switch.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem clickedItem = playlist.getItem(position);
            if (clickedItem != null) {
                menu.setHeaderTitle(clickedItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The share item is forced into the toolbar with its own icon, or removed when sharing is off.
     * The refresh item is kept only when needRefreshAction is set, and a spin requested before the
     * menu existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshSpinning) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * The shuffle items fall through to super because handled stays false; the repeat items count
     * as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.refresh) {
            // The scroll position is saved before the expand, so refreshPlaylistView can restore
            // it when the rebuilt list arrives.
            savePlaybackState();
            expandPlaylist();

            getAnalyticsEventName();
            getActivityTitleForAnalytics();

            handled = true;
        } else if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        } else if (itemId == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (itemId == R.id.share) {
            String shareMessage = "";

            // With a track loaded in the service the share text comes from its now-playing text,
            // unless that is the no_track text, and a remote track adds its uri after a space.
            // Without a loaded track the playlist's current item is described instead, and an
            // empty result falls back to the app label.
            if (audioService != null && audioService.isTrackLoaded()) {
                String titleString = audioService.getNowPlayingText();
                if (titleString != null && titleString.length() > 0 && !titleString.equals(getString(R.string.no_track))) {
                    shareMessage = getString(R.string.listening_to, titleString);
                }
                AudioItem trackItem = audioService.getCurrentItem();
                if (trackItem != null && trackItem.isRemote()) {
                    if (shareMessage.length() > 0) {
                        shareMessage = shareMessage + " ";
                    }
                    shareMessage = shareMessage + trackItem.uri;
                }
            } else {
                if (playlist != null) {
                    int currentIndex = playlist.getCurrentIndex();
                    if (currentIndex != -1) {
                        AudioItem currentItem = playlist.getCurrentItem();
                        shareMessage = describeTrack(currentItem);
                    }
                }
            }

            if (shareMessage.length() == 0) {
                shareMessage = getString(R.string.listening_to, AppInfo.getLabel(this, listeningToColorIndex));
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

            startActivity(shareIntent);

            handled = true;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list position and playlist state are stored whenever the screen leaves the
        // foreground, so restoreListPosition can use them later.
        savePlaybackState();
        activityPaused = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A content ad is loaded into the contentAdLayout container once the base class signals
        // the delayed ad load.
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        // A running track-info loader is cancelled so its callback cannot post a dialog for a
        // destroyed screen; the service reference is dropped too.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // The item id was set to the row position in onCreateItemContextMenu, and the group id
        // selects the action.
        int clickedIndex = menuItem.getItemId();

        if (clickedIndex == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(menuItem);
        }

        final int groupId = menuItem.getGroupId();
        switch (groupId) {
            // Groups 1 to 3 share one flow: without write-settings access that is asked for first;
            // otherwise the storage permission step runs. The group number travels as the pending
            // request code through both steps.
            case 1:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(1, clickedIndex);
                    } else {
                        requestWriteSettingsPermission(1, clickedIndex);
                    }
                }
                return true;
            case 2:
                // Use the WRITE_SETTINGS permission to select the notification sound as well
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(2, clickedIndex);
                    } else {
                        requestWriteSettingsPermission(2, clickedIndex);
                    }
                }
                return true;
            case 3:
                // Use the WRITE_SETTINGS permission to select the alarm sound as well
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        handleStoragePermission(3, clickedIndex);
                    } else {
                        requestWriteSettingsPermission(3, clickedIndex);
                    }
                }
                return true;
            // Shares the chosen row's description as plain text, with the same app-label fallback
            // as the options menu share.
            case 4:
            {
                if (shareEnabled) {
                    Intent i = null;

                    if (playlist != null) {
                        AudioItem foundItem = playlist.getItem(clickedIndex);
                        if (foundItem != null) {
                            String shareMessage = describeTrack(foundItem);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(R.string.listening_to, AppInfo.getLabel(this, listeningToColorIndex));
                            }
                            i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("text/plain");
                            String shareSubText = shareMessage;
                            i.putExtra(android.content.Intent.EXTRA_TEXT, shareSubText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (i != null) {
                        startActivity(i);
                    }
                }
                return true;
            }
            // Stores the row's item and shows the progress dialog; onPrepareDialog for id 3 starts
            // the actual loader.
            case 6:
                if (playlist != null) {
                    AudioItem foundItem = playlist.getItem(clickedIndex);
                    if (foundItem != null) {
                        pendingInfoItem = foundItem;
                        showDialog(3);
                    }
                }
                return true;
            default:
                switch (groupId) {
                    // Downloads the track and then plays it. A PLAY intent for AudioService
                    // carries the row index, playlist id, manager action prefix, title and a
                    // pending intent that reloads the saved playlist file, so the service can
                    // rebuild the list after the download. Each PendingIntent gets a new request
                    // code from RequestCodes.next, because intents that differ only in extras
                    // would otherwise resolve to one shared PendingIntent carrying old extras.
                    case 11:
                    {
                        if (playlist == null) {
                            break;
                        }
                        AudioItem clickedItem = playlist.getItem(clickedIndex);
                        if (clickedItem == null) {
                            break;
                        }
                        if (clickedItem.isDownloadable() && !clickedItem.type.isLiveStream()) {
                            int requestCode = RequestCodes.next();
                            Playlist playlist = this.playlist;
                            String trackId = clickedItem.uri;
                            String trackTitle = clickedItem.title;

                            Intent intent = new Intent(
                                    "com.ixlerel.dev291430.app682247.audio.action.PLAY",
                                    null,
                                    this,
                                    AudioService.class
                            );
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", clickedIndex);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);

                            if (playlist != null) {
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", playlist.id);
                            }
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1607125051_00c153aab7_PlaylistManager.getActionPrefix());

                            if (trackTitle != null && !trackTitle.isEmpty()) {
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", trackTitle);
                            }

                            Intent loadIntent = Audioplayer_1607125051_00c153aab7_PlaylistManager.createLoadIntent(this, "Audioplayer_1607125051_00c153aab7_playlist.json");
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(
                                            this,
                                            RequestCodes.next(),
                                            loadIntent,
                                            0
                                    )
                            );

                            PendingIntent afterDownloadIntent = PendingIntent.getService(
                                    this,
                                    requestCode,
                                    intent,
                                    0
                            );

                            // A bound cache service is called directly; otherwise the cache
                            // service is started with a DOWNLOAD intent carrying the uri, autoplay
                            // and the pending play intent.
                            if (afterDownloadIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(trackId, false, true, afterDownloadIntent);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                    );
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", trackId);
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                    cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", afterDownloadIntent);
                                    startService(cacheIntent);
                                }

                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                    // Queues a download with no autoplay, either on the bound cache service or
                    // through a DOWNLOAD intent; live streams are skipped.
                    case 12:
                    {
                        if (playlist != null) {
                            AudioItem clickedItem = playlist.getItem(clickedIndex);
                            if (clickedItem != null && clickedItem.isDownloadable()) {
                                if (!clickedItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.queueDownload(clickedItem.uri);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class
                                        );
                                        cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", clickedItem.uri);
                                        cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // A download can only be cancelled through a bound cache service; without one
                    // the entry does nothing.
                    case 13:
                    {
                        if (playlist != null && audioCacheService != null) {
                            AudioItem clickedItem = playlist.getItem(clickedIndex);
                            if (clickedItem != null) {
                                audioCacheService.cancelDownload(clickedItem.uri);
                            }
                        }
                    }
                    break;
                    case 14:
                    case 15:
                    {
                        playTrackAt(clickedIndex);

                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                    // Pause, stop (17) and restart (18) only act on the service when the row is
                    // the current track of the list the service holds.
                    case 16:
                    {
                        if (audioService == null || playlist == null) {
                            break;
                        }
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService.getPlaylist());
                        boolean isClickedTrack = isCurrentlyPlaying && playlist.isCurrentIndex(clickedIndex) ? true : false;
                        if (isClickedTrack) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    case 17:
                    {
                        if (audioService == null || playlist == null) {
                            break;
                        }
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService.getPlaylist());
                        boolean isClickedTrack = isCurrentlyPlaying && playlist.isCurrentIndex(clickedIndex) ? true : false;
                        if (isClickedTrack) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                    case 18:
                    {
                        if (audioService == null || playlist == null) {
                            break;
                        }
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService.getPlaylist());
                        boolean isClickedTrack = isCurrentlyPlaying && playlist.isCurrentIndex(clickedIndex) ? true : false;
                        if (isClickedTrack) {
                            audioService.startPosition = 0;
                            audioService.setAutoResume(false);
                            // Restarting seeks to 0, and the cached size of the row's uri is reset
                            // to 0 whether or not it was the current track, followed by a redraw.
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(clickedIndex), 0);
                            }
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(clickedIndex), 0);
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                    // Deletes the row's cached file through the bound service, or through a DELETE
                    // intent when it is not bound.
                    case 19:
                    {
                        if (playlist == null) break;
                        AudioItem clickedItem = playlist.getItem(clickedIndex);
                        if (clickedItem == null) break;
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(clickedItem.uri);
                        } else {
                            Intent cacheIntent = new Intent(
                                    "com.ixlerel.dev291430.app682247.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class
                            );
                            cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", clickedItem.uri);
                            startService(cacheIntent);
                        }
                    }
                    break;
                    default:
                        return super.onContextItemSelected(menuItem);
                }
        }

        // Groups 11 to 19 count as handled even when a check above broke out early.
        return true;
    }

    /**
     * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                MenuItem shuffleItem = subMenu.findItem(shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int repeatResourceId;
                switch (repeatMode) {
                    default:
                    case OFF:
                        repeatResourceId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatResourceId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatResourceId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem repeatItem = subMenu.findItem(repeatResourceId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Codes 1 to 3 come from handleStoragePermission. The permission answer carries no row, so the
     * row index is read from pendingPermissionType. An empty grantResults, as for an interrupted
     * request, counts as denied. The pending pair is cleared after every answer, including answers
     * passed on to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermissionType, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermissionType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFromItem(pendingPermissionType, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionRequest = -1;
        pendingPermissionType = -1;
    }

    /**
     * Back from the system write-settings screen: with access now granted, the stored request
     * continues into the storage permission step; without it the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingPermissionType != -1) {
                    handleStoragePermission(pendingPermissionRequest, pendingPermissionType);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingPermissionType = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dialog 2 is the track-info dialog: its view is kept in trackInfoView for onPrepareDialog and
     * onSaveInstanceState, and both its click and cancel listeners clear showingTrackInfo. Dialog
     * 3 is an indeterminate progress dialog shown while details load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a(this)
                        .a()
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .b();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the loader, and removeDialog drops the
                // managed dialog so the next showDialog(3) builds a fresh one.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            removeDialog(3);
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

    /**
     * Dialog 2 is filled from the trackInfo fields: each of artist, album, year, stream statistics
     * and description shows its heading, line and text only when its string is non-empty, and a
     * missing title falls back to track_has_no_title. Dialog 3 starts the loader for
     * pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    final String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title);
                    titleView.setText(title);
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the new description text has
                            // been laid out and the saved offset can be reached.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            AudioItem item = pendingInfoItem;
            if (item != null) {
                // Live streams fetch remote stream metadata unless this uri already gave none; in
                // that case the dialog is shown at once with empty metadata.
                if (item.type.isLiveStream()) {
                    final boolean isNewLastBadHtml = isNewLastBadHtml(item.uri);
                    if (isNewLastBadHtml) {
                        pendingInfoItem = item;
                        final AudioItem finalItem = item;
                        RemoteMetadataTask remoteMetadataTask = new RemoteMetadataTask(new RemoteMetadataTask.LoadCallback() {
                            @Override
                            public final void onMetadataLoaded(StreamMetadata metadata) {
                                showTrackInfo(finalItem, metadata);
                            }

                            @Override
                            public final void onLoadFailed(String html, int code) {
                                showTrackInfo(finalItem, StreamMetadata.empty());
                            }
                        });
                        trackInfoTask = remoteMetadataTask;
                        remoteMetadataTask.execute(item.uri);
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingInfoItem = item;

                    final AudioItem finalItem = item;
                    final Runnable taskCallback = new Runnable() {
                        @Override
                        public final void run() {
                            showTrackInfo(finalItem, null);
                        }
                    };

                    // Asset tracks read their details from the packaged file, with the playlist
                    // folder prefixed, e.g. folder "tracks" and uri "a.mp3" give "tracks/a.mp3";
                    // other tracks go to ArtLoaderTask with the uri.
                    if (item.isAsset()) {
                        final AssetMetadataTask assetMetadataTask = new AssetMetadataTask(taskCallback);
                        trackInfoTask = assetMetadataTask;
                        try {
                            String fileName = item.uri;
                            String fileFolder = playlist.folder;
                            if (fileFolder != null && !"".equals(fileFolder)) {
                                fileName = fileFolder + "/" + fileName;
                            }

                            assetMetadataTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(finalItem, null);
                                    }
                                });
                            }
                        }
                    } else {
                        final ArtLoaderTask artLoaderTask = new ArtLoaderTask(taskCallback);
                        trackInfoTask = artLoaderTask;
                        artLoaderTask.execute(item.uri);
                    }
                }
            } else {
                // With no item to load, e.g. after recreation without a saved item, the progress
                // dialog is removed by a posted call that runs after this prepare call returns.
                if (uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        activityPaused = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the track-info fields, the dialog's current scroll offset, the refresh flags and the
     * title text; onCreate reads each key back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View body = trackInfoView.findViewById(R.id.scrollview);
            if (body != null) {
                trackInfoScrollY = body.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * When the playlist is managed, the manager is asked again after the screen comes back: an
     * expanded list is expanded again, a saved one is loaded if it is at most one day old
     * (86,400,000 ms = 24 × 60 × 60 × 1000).
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus playlistManagerState = Audioplayer_1607125051_00c153aab7_PlaylistManager.getStatus(this);
            if (playlistManagerState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistManagerState == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L); // one day
            }
        }
    }

    /**
     * Sends LOAD for the screen's JSON file with the given maximum age; the result arrives as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter falls back to expandPlaylist.
     */
    private void startPlaylistLoad(long maxAgeMilliseconds) {
        final Intent i = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.action.LOAD", null, this, Audioplayer_1607125051_00c153aab7_PlaylistManager.class);
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607125051_00c153aab7_playlist.json");
        i.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(i);
    }

    /**
     * Binds the audio service with a START intent unless a bind is already done or under way,
     * registers each local receiver once, and redraws the controls. localBroadcastManager must
     * already be set, which onCreate does before onStart runs.
     */
    @Override
    public void onStart() {
        super.onStart();

        playbackSourceType = PodcastPreferences.getPlaybackSourceType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field, so repeated starts never register twice.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceFilter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneFilter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }

        refreshPlaybackUi();
    }

    /**
     * Saves a managed playlist unless the manager is already saving, cancels the cache pass,
     * unbinds, unregisters all three receivers and stops the refresh animation.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1607125051_00c153aab7_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }
        // A completed bind and a pending one are both unbound, and both flags are reset.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Cached views are dropped so they are looked up afresh after the next start.
        trackTitleView = null;
        progressBar = null;
        stopRefreshAnimation();
    }

    /**
     * A swatch of -1 leaves the controls' background as it is; col goes to applyColorTheme, where
     * -1 again means derive from the toolbar theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int col) {
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyColorTheme(col);
    }

    /**
     * Order matters: the broadcast manager is set first because onStart uses it, the controls are
     * inflated before listeners and tints are attached, the RecyclerView is set up before any
     * playlist is shown, and applyColorTheme(-1) runs last, once every control it tints exists.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607125051_00c153aab7_activity_title);

        // The control bar is inflated into the stub; with NO_ID the inflated view keeps the ids
        // from its own layout, so the buttons below can be found by their ids.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View musicControlsView = musicControls.inflate();
            if (musicControlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleModeButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleModeButton != null) {
            shuffleModeButton.setOnClickListener(this);
        }
        ImageButton repeatModeButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatModeButton != null) {
            repeatModeButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (listeningToColorIndex == -1) {
            listeningToColorIndex = AppInfo.getLabelIndex(this);
        }

        // True when track info was shown or being fetched before the restart.
        boolean restoringTrackInfo;
        if (icicle != null) {
            restoringTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = icicle.getString("LastBad7Html");
            pendingInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);

            refreshSpinning = icicle.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent willProcessIntent = getIntent();
        boolean fromNotification = false;
        if (willProcessIntent != null) {
            // The autoplay row is only taken on a fresh launch, so recreation after rotation does
            // not start the track again.
            autoPlayTrackIndex = icicle == null ? willProcessIntent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = willProcessIntent.getBooleanExtra("fromNotification", false);
        }

        // Track 0 autoplays only on a fresh launch that did not come from the notification.
        autoPlayPending = (icicle == null && !fromNotification);

        // When the manager is not already loading, the screen decides the source: an expandable
        // list is loaded from the saved file, accepting a day-old copy, or with max age 0 when
        // track info is being restored; otherwise the list is built at once from the resource
        // arrays and shown.
        if (!Audioplayer_1607125051_00c153aab7_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1607125051_00c153aab7_track_types,
                    R.array.Audioplayer_1607125051_00c153aab7_track_files
            );

            if (playlistExpandable) { // expandable has priority over loadable
                needRefreshAction = true;
                startPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.path = "Audioplayer_1607125051_00c153aab7/" + "playlist_20";
                playlistExpander = playlistExpander.fromResources(this,
                        R.array.Audioplayer_1607125051_00c153aab7_track_files,
                        R.array.Audioplayer_1607125051_00c153aab7_track_titles,
                        R.array.Audioplayer_1607125051_00c153aab7_track_descriptions,
                        R.array.Audioplayer_1607125051_00c153aab7_track_types
                );
                playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistExpander.shuffleMode = getShuffleMode();
                playlistExpander.repeatMode = getRepeatMode();
                playlistExpander.ownerClassName = getClass().getName();

                playlist = playlistExpander.build();
                refreshPlaylistView();
            }
        } else {
            // The manager is already loading, so its PLAYLIST_LOADED or PLAYLIST_EXPANDED
            // broadcast will deliver the list; on a fresh start only the refresh flags are set
            // here.
            if (icicle == null) {
                // have not asked PlaylistManager for a playlist
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audioplayer_1607125051_00c153aab7_track_types,
                        R.array.Audioplayer_1607125051_00c153aab7_track_files
                );
                needRefreshAction = playlistExpandable;
                // PlaylistManager will deliver the playlist
            }

            if (Audioplayer_1607125051_00c153aab7_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation(); // wait for the playlist to refresh
            }
        }

        // Volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        applyColorTheme(-1);
    }

    /**
     * Mirrors the service's broadcasts on the controls, but every broadcast is ignored while the
     * service holds another playlist. STATE_CHANGED maps the state name with valueOf, which throws
     * on an unknown name, updates the buttons, blink and times, and then redraws the rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist()) return;

            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    case Playing:
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopTitleBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (titleBlinker != null) titleBlinker.start();
                        break;
                    case Stopped:
                        if (progressBar == null) progressBar = (SeekBar) findViewById(R.id.seekbar);
                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        // On stop the title is cleared to "" unless it shows no_track, so the name
                        // of the ended track does not linger.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopTitleBlink();

                        if (progressBar != null) {
                            progressBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
                if (progressBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    progressBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");

                // An empty now-playing text becomes no_track; a non-empty one received while the
                // service is stopped is blanked instead, so it cannot bring back a title after a
                // stop.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
        }
    }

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
     * Applies the manager's results. isCurrentPlaylist is computed before `playlist` is replaced,
     * because it must compare the service's list with the old one; it is true when the service has
     * no list or holds one the same as the old list, and false when the service is not bound. The
     * loaded list takes the stored modes, is merged into the service, shown, saved, and reset into
     * the service when it was the current one.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                final boolean isCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) ? true : false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1607125051_00c153aab7_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylist(); // expanding also saves the playlist, so save here only when loading finishes

                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    refreshPlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (titleBlinker != null) titleBlinker.start();
                    }
                }
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved copy was usable, so the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as the loaded case, but without saving, since the expand request already
                // asks the manager to save, and without a playback UI refresh; the refresh
                // animation is stopped whether or not a list arrived.
                final boolean isCurrentPlaylist = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSameAs(playlist)) ? true : false;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1607125051_00c153aab7_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergePlaylist(playlist);
                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (isCurrentPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607125051_00c153aab7.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on an unknown status name; only ERROR_EXPANDING acts,
                    // stopping the refresh animation so the spinner does not run forever after a
                    // failed expand.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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

}
