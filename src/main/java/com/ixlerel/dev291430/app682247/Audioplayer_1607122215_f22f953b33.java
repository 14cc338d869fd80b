/*
 * Shows a playlist of audio tracks with transport controls, and drives playback through a bound
 * AudioService and offline copies through a bound AudioCacheService. The playlist is either built
 * at once from resource arrays or loaded and expanded by the PlaylistManager service, which
 * reports back by local broadcast; each new playlist is merged with the one the audio service
 * already holds. Service state reaches the UI through the ServiceConnection callbacks, through
 * local broadcasts and through a runnable that reposts itself every second while a track plays.
 * Long-pressing a track opens a context menu whose group ids choose per-track actions: setting a
 * system sound through a two-step permission flow, sharing, cache downloads and a track-info
 * dialog filled by background tasks. Bindings and receivers are made in onStart and released in
 * onStop, and shuffle and repeat choices persist in shared preferences.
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

public class Audioplayer_1607122215_f22f953b33 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.OnItemClickListener,
        PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Named preferences file that holds only the shuffle and repeat modes; the list scroll
     * position goes to getPreferences instead, which is a separate per-activity file.
     */
    private static final String SHARED_PREFS_NAME = "com.ixlerel.dev291430.app682247.AudioActivity";
    /**
     * File name sent with every PlaylistManager load, save and expand request, and with the load
     * intent attached to a cache-play request, so all of them address the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1607122215_f22f953b33_playlist.json";
    /**
     * Managed dialog id; the dialog reads the trackInfo* fields in onPrepareDialog, so those
     * fields must be set before showDialog is called.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    /**
     * Managed dialog id for the progress spinner; preparing this dialog is what starts the info
     * loader task for pendingItem.
     */
    private static final int DIALOG_INDETERMINATE_PROGRESS = 3;
    /*package*/ boolean showingTrackInfo;
    /*package*/ int trackInfoScrollY;
    /*package*/ String trackInfoArtist;
    /*package*/ String trackInfoDescription;
    /*package*/ String trackInfoTitle;
    /*package*/ String trackInfoAlbum;
    /*package*/ String trackInfoYear;
    /*package*/ String trackInfoShoutcast;
    /*package*/ AudioItem pendingItem;
    /*package*/ TrackInfoTask infoLoaderTask;
    /*package*/ volatile String lastBadHtml;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private static boolean defaultEnabled = true;
    /**
     * One helper shared by every instance, used only to decide whether the parent screen is
     * reachable.
     */
    private static NavigationHelper navigationHelper = new NavigationHelper();
    private int toolbarColor;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * True between a completed cache-service bind and onStop or a disconnect; onStart binds only
     * while it is false.
     */
    private boolean cacheBound;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Background pass started each time the cache service connects; cancelled in onStop.
     */
    private SyncCacheTask syncTask;
    private AudioCacheServiceReceiver audioCacheServiceReceiver;
    private View trackInfoView;
    /**
     * True when the playlist comes from PlaylistManager rather than straight from resources; it
     * decides whether onStop saves and onRestart reloads or re-expands the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a first creation that did not come from a notification; the first of
     * onServiceConnected or refreshPlaylistView that has both a playlist and a service plays track
     * 0 and clears it.
     */
    private boolean needsInitialLoad;
    private boolean retainingInstance;
    /**
     * Refresh item found in onCreateOptionsMenu; null when the menu has no refresh action or has
     * not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means not yet resolved; onCreate fills it with the default id, which the share fallback
     * text passes to AppInfo.getAppName.
     */
    int appInfoCode = -1;
    /**
     * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
     * can show it; also saved in instance state.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh action; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private Playlist playlist;
    /**
     * Request code 1, 2 or 3 (ringtone, notification, alarm) carried across the permission dialogs
     * and the settings screen; -1 means nothing pending.
     */
    private int pendingRequestCode = -1;
    /**
     * Holds the playlist position chosen in the context menu, since the menu passes the position
     * as the second argument of setSoundWhenPermitted; setAsSound receives it as its position. -1
     * means nothing pending.
     */
    private int pendingRingtoneType = -1;
    /**
     * Phase of the paused-time blink; flipped on each blinker tick.
     */
    private boolean blinkOn = false;
    /**
     * Handler created with the activity on the main thread, so runnables posted from loader
     * callbacks touch dialogs and fields on that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation at creation, stored for later comparison.
     */
    private int initialRotation = -1;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on first creation; it
     * takes precedence over needsInitialLoad and is reset to -1 once acted on.
     */
    private int autoPlayTrack = -1;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so rapid mode changes replace the visible message instead of
     * queueing new toasts.
     */
    private Toast toast = null;
    /**
     * serviceBound is set when the connection arrives; serviceBinding is set as soon as
     * bindService is called, so onStart does not bind twice while a bind is still pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;
    /**
     * Last text passed to setTrackTitle, kept even when the view is missing; saved in instance
     * state and compared with the no_track string to decide whether the title may be replaced.
     */
    private String statusText;
    /**
     * Initial tint for the controls; applyToolbarTheme replaces both colours once the toolbar
     * theme or swatch is known.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * On connection the service reference is taken from the binder, the controls are refreshed,
     * the two playlists are reconciled and a pending auto-play runs.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            audioService = (AudioService) binder.service.get();
            serviceBound = true;
            updateFromService();
            hasBatteryAvoid();

            // A paused track of this playlist shows its elapsed time blinking.
            if (audioService != null && isPlayingCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist servicePlaylist = audioService.getPlaylist();
                    // A service with no playlist simply takes the activity's playlist; hasStats()
                    // returns false, so auto-play is switched off here.
                    if (servicePlaylist == null || servicePlaylist.size() == 0) {
                        audioService.setPlaylist(playlist);
                        audioService.restartCount = 0;
                        audioService.setAutoPlay(hasStats());
                    } else {
                        if (playlist.isSamePlaylist(servicePlaylist)) {
                            // When both describe the same playlist the activity adopts the
                            // service's instance, so the current index and state changed by the
                            // service show in the list without copying.
                            playlist = servicePlaylist;
                            audioService.restartCount = 0;
                            audioService.setAutoPlay(hasStats());
                            hasStats();
                            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(servicePlaylist);
                            }
                        }
                    }
                    hasStats();
                    // As in refreshPlaylistView, playback starts only when the service is stopped,
                    // or paused on a different playlist.
                    boolean canAutoPlay = audioService.isStopped()
                            || audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist());
                    // Both flags are cleared even when playback is not started, so the auto-play
                    // or first-track play is tried at most once per creation.
                    if (autoPlayTrack >= 0) {
                        if (canAutoPlay) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        needsInitialLoad = false;
                    } else {
                        if (needsInitialLoad) {
                            if (canAutoPlay) {
                                playTrack(0);
                            }
                            needsInitialLoad = false;
                        }
                    }
                }
            }

            updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };
    /**
     * On connection the cache service is told which key and saved cache file to use, and a
     * SyncCacheTask then reconciles the cache records with the files on disk and the player state.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;
            cacheService = (AudioCacheService) binder.service.get();
            cacheBound = true;
            cacheService.setCurrentKey("audio_cache.dat");
            cacheService.loadAndMergeCache("Audioplayer_1607122215_f22f953b33_cache.dat");
            // The cache records are reconciled with the files and the player once bound.
            syncTask = new SyncCacheTask(Audioplayer_1607122215_f22f953b33.this);
            syncTask.execute();
            hasStats();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Setting cacheBinding to null drops the binding holder along with the flag, so the
            // next onStart binds afresh.
            cacheBinding = null;
            hasStats();
        }
    };
    private CacheBinding cacheBinding;
    private AudioCacheService cacheService;
    /**
     * Each tick of the blinker flips the current-time view between visible and invisible;
     * stopBlinking restores it to visible.
     */
    private Blinker blinker = new Blinker(new Runnable() {

        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Refreshes the seek bar and elapsed time, then reposts itself one second later only while the
     * service is playing; updateFromService starts it, and a null seekBar (cleared in onStop) ends
     * the chain.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                hasBatteryAvoid();
                return;
            }

            int position = audioService.getPosition();
            // -1 means the service has no position, so the elapsed text falls back to 0:00.
            if (position != -1) {
                seekBar.setProgress(position);
                String currentTime = TimeFormat.format(position);
                setCurrentTimeText(currentTime);
            } else {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000);
            }
        }
    };

    private static String getEventName() {
        // Yields "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored.
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the tapped track as current, hands the playlist to the service and sends the play
     * action with the track index; nothing plays when the adapter has no item there or the service
     * is not yet bound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = playlistAdapter != null ? (AudioItem) playlistAdapter.getItem(position) : null;
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.restartCount = 0;
                // A track the user picked is played explicitly, so auto-play is switched off.
                audioService.setAutoPlay(false);

                Intent audioIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                audioIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
                startService(audioIntent);

                // Dropping the cached title view makes updateFromService treat the title as unset
                // and show the service's now-playing text for the new track.
                trackTitleView = null;
                // A bind is started when the connection is lost; once it connects,
                // onServiceConnected refreshes the UI.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(audioIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateFromService();
                }
            }
        }
    }

    /**
     * True only when the service exists and holds the same playlist as this activity; most UI
     * updates and service broadcasts are gated on it.
     */
    private boolean isPlayingCurrentPlaylist() {
        return !(audioService == null || playlist == null)
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    // Stand-ins for build-time feature switches
    private static boolean hasOfflineCache() {
        // Returning true keeps the cache actions in the track context menu.
        return true;
    }

    private static boolean hasNowPlayingText() {
        return true;
    }

    private static boolean hasBatteryAvoid() {
        return false;
    }

    private static boolean hasStats() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1, 2 and 3 come from setSoundWhenPermitted and map to ringtone,
        // notification and alarm; pendingRingtoneType supplies the track position.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }

                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        // Pending state is cleared whatever the outcome, including denial and request codes
        // handled by the superclass.
        pendingRequestCode = -1;
        pendingRingtoneType = -1;
    }

    private boolean canWriteSettings() {
        // Before API 23 the write-settings permission is granted at install time, so no check is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Second step of setting a sound, run once write-settings is allowed: it needs storage
     * permission and either applies the sound at once or asks for the permission, resuming in
     * onRequestPermissionsResult with the same request code.
     */
    private void setSoundWhenPermitted(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // When the system asks for a rationale, a dialog explains it first and only its OK
            // button fires the permission request; cancel or dismissal clears the pending state.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Explain first, then request the permission from the dialog.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case Dialog.BUTTON_POSITIVE: {
                                        // The request code comes from the field set at the start
                                        // of this method, which holds the requestCode argument.
                                        ActivityCompat.requestPermissions
                                                (
                                                        Audioplayer_1607122215_f22f953b33.this,
                                                        new String[]
                                                                {
                                                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                                },
                                                        pendingRequestCode
                                                );
                                        break;
                                    }
                                    case Dialog.BUTTON_NEGATIVE: {
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                    default: {
                                        pendingRequestCode = -1;
                                        pendingRingtoneType = -1;
                                        break;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                            }
                        }
                );
            } else {
                // Without a rationale the permission is requested directly; the result arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestCode);
            }
        } else {
            // Permission has already been granted
            switch (requestCode) {
                case 1: {
                    setAsSound(ringtoneType, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(ringtoneType, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(ringtoneType, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }

            pendingRequestCode = -1;
            pendingRingtoneType = -1;
        }
    }

    /**
     * Shows a rationale and, on OK, opens the system write-settings screen for this package;
     * onActivityResult with request code 50 then continues the flow.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int ringtoneType) {
        pendingRequestCode = requestCode;
        pendingRingtoneType = ringtoneType;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE: {
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                                startActivityForResult(intent, 50);
                                break;
                            }
                            case Dialog.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not consulted; the write-settings permission is read again when the
        // settings screen returns.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRequestCode != -1 &&
                        pendingRingtoneType != -1) {
                    // With write-settings now allowed, the flow moves on to the storage-permission
                    // step using the saved code and position.
                    setSoundWhenPermitted(pendingRequestCode, pendingRingtoneType);
                }
            } else {
                pendingRequestCode = -1;
                pendingRingtoneType = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only a phone type of NONE counts
        // as a device without calls.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; the cancel
     * listener covers back-press and outside taps.
     */
    private void showPermissionDialog(String rationale, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    private void updatePlayPauseButtons(boolean start) {
        // Pause is shown only while the service plays this activity's playlist; for any other
        // playlist the play button stays visible even when audio is playing.
        if (start && isPlayingCurrentPlaylist()) {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.GONE);
            }
            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.VISIBLE);
            }

        } else {
            if (playButton == null) {
                playButton = (ImageButton) findViewById(R.id.play);
            }
            if (playButton != null) {
                playButton.setVisibility(View.VISIBLE);
            }

            if (pauseButton == null) {
                pauseButton = (ImageButton) findViewById(R.id.pause);
            }
            if (pauseButton != null) {
                pauseButton.setVisibility(View.GONE);
            }

        }
    }

    private boolean isNewBadHtml(String html) {
        // Null is never new; any uri other than the last failed one is.
        return html != null && !html.equals(lastBadHtml);
    }

    private boolean hasCacheFile(String fileName) {
        // True only when the cache service is bound, the name is non-empty and the file exists at
        // the path the cache service reports.
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getFilePath(fileName)).exists();
    }

    /**
     * Callback target of the info loader tasks; it clears the task state and posts to the main
     * handler, which closes the spinner, fills the trackInfo* fields and opens the info dialog.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo trackInfo) {
        infoLoaderTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(DIALOG_INDETERMINATE_PROGRESS);
                    String descr;
                    String title;
                    boolean tags = false;
                    // TrackInfo.none() is compared by reference, as a marker for "no info".
                    if (trackInfo == null || trackInfo == TrackInfo.none()) {
                        title = item.title;
                        descr = "";
                    } else if (!item.type.isLiveStream()) {
                        // A file's or an asset's tags go to their own sections.
                        title = item.title;
                        descr = "";
                        tags = true;
                    } else {
                        String newLine = System.getProperty("line.separator");
                        title = item.title;
                        TrackInfo info = trackInfo;
                        // For a stream reporting "Song X", the title becomes the item title, two
                        // line separators, then "Song X".
                        if (info.getStreamTitle().length() > 0) {
                            title += newLine + newLine + info.getStreamTitle();
                        }
                        // A non-zero status reads as online; listener counts and bitrate follow on
                        // separate lines.
                        descr = getString(info.status != 0
                                        ? R.string.metadata_status_online
                                        : R.string.metadata_status_offline)
                                + newLine
                                + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + newLine
                                + getString(R.string.metadata_peak_listeners, info.peakListeners) + newLine
                                + getString(R.string.metadata_max_listeners, info.maxListeners) + newLine
                                + getString(R.string.metadata_bitrate, info.bitrate);
                    }
                    trackInfoTitle = title;
                    trackInfoShoutcast = descr;
                    // Artist, album and year are blanked unless tags were read, so onPrepareDialog
                    // hides those sections for a stream.
                    trackInfoArtist = tags ? trackInfo.artist : "";
                    trackInfoAlbum = tags ? trackInfo.album : "";
                    trackInfoYear = tags ? trackInfo.year : "";
                    trackInfoDescription = item.description;

                    // A newly loaded dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // A live stream that gave no figures is not queried again.
                    if (item.type.isLiveStream() && (trackInfo == null || trackInfo == TrackInfo.none())
                            && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }

                }
            });
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onItemContextMenu stores the playlist position as each menu item's id and the action as
        // its group id; -1 is not one of this menu's positions.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: // set ringtone
                // For each sound type, write-settings permission is settled first and storage
                // permission second.
                if (canSetRingtone) {
                    if (canWriteSettings()) {
                        setSoundWhenPermitted(1, position);
                    } else {
                        requestWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2: // set notification sound
                if (canSetNotificationSound) {
                    if (canWriteSettings()) {
                        setSoundWhenPermitted(2, position);
                    } else {
                        requestWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3: // set alarm sound
                if (canSetAlarmSound) {
                    if (canWriteSettings()) {
                        setSoundWhenPermitted(3, position);
                    } else {
                        requestWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4: // share
                // The share text describes the pressed track, not the one playing, and falls back
                // to the app name when it comes out empty.
                if (canShare) {
                    Intent intent = null;
                    if (playlist != null) {
                        final AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            String text = buildNowPlayingText(item1);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoCode));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // ======================================
            // CACHE ACTIONS:

            case 11: // play
                // Download-then-play: the cache service downloads the track and fires the play
                // PendingIntent when done. Live streams and non-cacheable items are skipped.
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream()) {
                        // Each PendingIntent gets a fresh request code because PendingIntents that
                        // differ only in extras would otherwise share one instance.
                        int pendingIntentId = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = item1.title;
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1607122215_f22f953b33_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
                        }
                        // The PendingIntent for a PlaylistManager load of the same playlist file
                        // travels inside the play intent.
                        Intent loadIntent = Audioplayer_1607122215_f22f953b33_PlaylistManager.createLoadIntent(this,
                                PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent pi = PendingIntent.getService(this, pendingIntentId, playIntent, 0);
                        if (pi != null) {
                            // A bound cache service is called directly; otherwise the service is
                            // started with an equivalent download intent carrying the uri, the
                            // auto-play flag and the PendingIntent.
                            if (cacheService != null) {
                                cacheService.download(item1.uri, false, true, pi);
                            } else {
                                Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", item1.uri);
                                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pi);
                                startService(cacheIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Queues a download with no auto-play; same routing as above for a bound or an unbound
            // cache service.
            case 12: // download
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null && item1.isCacheable() && !item1.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(item1.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", item1.uri);
                            cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            case 13: // stop download
                // Stopping a download needs a bound cache service; there is no intent fallback.
                if (playlist != null && cacheService != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        cacheService.cancelDownload(item1.uri);
                    }
                }
                break;
            // Groups 14 and 15 both behave like tapping the row.
            case 14:
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 16: // pause
                // Pause and stop act only when the service plays this playlist and the pressed row
                // is its current track.
                if (audioService != null) {
                    if (playlist != null) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
                            audioService.restartCount = 0;
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                break;
            case 17: // stop
                if (audioService != null) {
                    if (playlist != null) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
                            audioService.restartCount = 0;
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;
            // Uncaching resets the stored size to zero; when the row is the track playing now,
            // playback is first rewound to the start. The list is refreshed only when something
            // changed.
            case 18: // uncache
                if (audioService != null) {
                    if (playlist != null) {
                        boolean updateList = false;
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position)) {
                            audioService.restartCount = 0;
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getItemUri(position), 0);
                            }
                            updateList = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setItemSize(playlist.getItemUri(position), 0);
                                updateList = true;
                            }
                        }
                        if (updateList) {
                            RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case 19: // delete
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        if (cacheService != null) {
                            cacheService.deleteItem(item1.uri);
                        } else {
                            Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", item1.uri);
                            startService(cacheIntent);
                        }
                    }
                }
                break;
            // Shows the spinner and records the track; preparing the spinner dialog then starts
            // the matching loader task.
            case 6: // track details
                if (playlist != null) {
                    final AudioItem item1 = playlist.getItem(position);
                    if (item1 != null) {
                        pendingItem = item1;
                        showDialog(DIALOG_INDETERMINATE_PROGRESS);
                    }
                }
                break;
            default:
                // Groups not listed fall to the superclass; every handled group reports true.
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Builds "title (artist, album, year)" with only the parts present, appends the uri for remote
     * items and wraps it in the listening_to string. With title "Song", artist "A", no album and
     * year "1999" the core is "Song (A, 1999)"; with no title the uri alone is used.
     */
    private String buildNowPlayingText(AudioItem item1) {
        String np = "";
        if (item1 != null) {
            if (item1.title != null && item1.title.length() > 0) {
                String s1 = item1.title;
                String s2 = item1.artist;
                String s3 = item1.album;
                String s4 = item1.year;
                boolean have2 = s2 != null && s2.length() > 0;
                boolean have3 = s3 != null && s3.length() > 0;
                boolean have4 = s4 != null && s4.length() > 0;
                if (have2 || have3 || have4) {
                    s1 += " (";
                    if (have2) {
                        s1 += s2;
                        if (have3) {
                            s1 += ", " + s3;
                        }
                        if (have4) {
                            s1 += ", " + s4;
                        }
                    } else {
                        if (have3) {
                            s1 += s3;
                            if (have4) {
                                s1 += ", " + s4;
                            }
                        } else {
                            if (have4) {
                                s1 += s4;
                            }
                        }
                    }
                    s1 += ")";
                }
                if (item1.isRemote()) {
                    if (s1.length() > 0) {
                        s1 += " ";
                    }
                    s1 += item1.uri;
                }
                np = s1;
            } else {
                if (item1.uri != null && item1.uri.length() > 0) {
                    np = item1.uri;
                }
            }
        }

        return getString(R.string.listening_to, np);
    }

    /**
     * Maps a RingtoneManager type to its display name and throws for any other value; the only
     * callers pass TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getSoundTypeName(int ringtoneType) {
        String mediaTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                mediaTypeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                mediaTypeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                mediaTypeName = getString(R.string.alarm_sound);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return mediaTypeName;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Validates before handing the work to SetRingtoneService: external storage must be mounted,
     * the position must be valid, the track must not be a live stream, and a ringtone needs
     * telephony. Each failure shows a toast naming the sound type.
     */
    private void setAsSound(int position, int ringtoneType) {
        final int type = ringtoneType;
        if (!isExternalStorageMounted()) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            final AudioItem item1 = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item1 != null) {
                if (item1.type.isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // Set the sound (asynchronously):
                {

                    // The item, playlist folder and type are sent to SetRingtoneService, which
                    // does the copying and setting; its result broadcasts go to
                    // SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", item1);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view cannot be found, so the saved state and later
        // comparisons still see the latest text.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    private void setTotalTimeText(String s) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(s);
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * SHUFFLE only retints the current icon; the other modes also reset the drawable to the plain
     * shuffle icon with the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (mode) {
                case SEQUENTIAL: {
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    indicatorShuffle.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, then updates the
     * indicator and persists the mode.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // The service's playlist is reshuffled only when its order does not already match
                // the activity's shuffled order, so the two keep the same sequence; with no
                // activity playlist it is always reshuffled.
                if (playlist != null ? !servicePlaylist.isShuffledLike(playlist) : true) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, shuffleMode.name());
                // commit writes synchronously, so getEffectiveShuffleMode reads the new value at
                // once.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF: {
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorRepeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));

                    indicatorRepeat.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the repeat mode to the service and the playlist, updates the indicator and persists
     * the mode under REPEAT_MODE.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getEffectiveShuffleMode());
        updateRepeatIndicator(getEffectiveRepeatMode());
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Share is pinned to the action bar with its own icon; otherwise it is removed.
        if (showShareOption) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is shown now that the refresh item can
            // be found.
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the effective shuffle and repeat modes each time the
     * menu opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu submenu = shuffleItem.getSubMenu();
            if (submenu != null) {
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                MenuItem kind = submenu.findItem(
                        shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on
                );
                if (kind != null) {
                    kind.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                int kind = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK: {
                        kind = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        kind = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                        break;
                }
                MenuItem item = submenu.findItem(kind);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration-change retain; onPause resets it.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void restoreListPosition() {
        // getPreferences is the activity's own file, separate from getPlayerPrefs; with nothing
        // stored the list scrolls to position 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt(PREF_KEY_LAST_LIST_INDEX, 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    private void saveListPosition() {
        if (layoutManager != null) {
            // The first fully visible row is stored; when no row is fully visible, 0 is stored.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == RecyclerView.NO_POSITION) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt(PREF_KEY_LAST_LIST_INDEX, index);
                    if (playlist != null) {
                        String playerState = playlist.playerState.name();
                        int currentTrack = playlist.getCurrentIndex();
                        // The playlist's player state and current index are stored beside the
                        // scroll position under their own keys.
                        editor.putString(PREF_KEY_LAST_PLAYER_STATE, playerState);
                        editor.putInt(PREF_KEY_LAST_PLAYING_INDEX, currentTrack);
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Hands the playlist to PlaylistManager through its static holder and then starts the save
     * request; the holder must be set before the service runs.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607122215_f22f953b33_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    private void stopBlinking() {
        // The view is made visible again so stopping mid-blink does not leave the time hidden.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner in the refresh item or, when the menu is not built yet, sets
     * progressPending so onCreateOptionsMenu shows it later.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Asks PlaylistManager to load the saved playlist file; maxAgeInMillis bounds how old that
     * file may be, with 0 passed after recreation while track info was shown or loading.
     */
    private void requestPlaylistLoad(long maxAgeInMillis) {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607122215_f22f953b33_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Re-reads the seek bar every call because onStop clears it. Controls are reset when the
     * service is missing or plays another playlist; otherwise they are filled from the service and
     * the progress loop and seek listener are set up.
     */
    private void updateFromService() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService == null || !isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is replaced only when unset or showing no_track, so a title
                    // already set by a broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        String currentTime = TimeFormat.format(position);
                        setCurrentTimeText(currentTime);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    // -1 means the duration is unknown, shown as 0:00.
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        String totalTimeText = TimeFormat.format(totalTime);
                        setTotalTimeText(totalTimeText);
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                        // Only user drags seek, and only on this playlist; the time text still
                        // follows the drag otherwise.
                        if (fromUser) {
                            if (audioService != null) {
                                if (isPlayingCurrentPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                String currentTime = TimeFormat.format(progress);
                                setCurrentTimeText(currentTime);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar1) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar1) {
                    }

                });
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Keys for values saved in instance state.
     */
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Preference keys; the stored values must be enum names, since the getters parse them with
     * valueOf.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    private static final String PREF_KEY_LAST_LIST_INDEX = "listIndex";
    private static final String PREF_KEY_LAST_PLAYING_INDEX = "currentTrack";
    private static final String PREF_KEY_LAST_PLAYER_STATE = "playerState";
    /**
     * Per-screen switches for the context menu options and the share action; they are checked both
     * when building the menu and when handling its choices.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotificationSound = true;
    private boolean canSetAlarmSound = true;
    private boolean canShare = true;
    private boolean showShareOption = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Derives the active and inactive colours and tints the controls. textColor -1 takes the
     * primary text colour of the toolbar theme; inactive is the theme's secondary text colour
     * derived from active, or equals active when no toolbar theme is found.
     */
    private void applyToolbarTheme(int textColor) {

        if (textColor == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                textColor = ThemeUtils.getPrimaryTextColor(ThemeUtils.themedContext(this, themeId));
                activeColor = textColor;
            }
        } else {
            activeColor = textColor;
        }
        inactiveColor = activeColor;

        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.themedContext(this, themeId), activeColor);
        }
        ImageView ibPlay = (ImageView) findViewById(R.id.play);
        if (ibPlay != null) {
            ibPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ibPause = (ImageView) findViewById(R.id.pause);
        if (ibPause != null) {
            ibPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tvTrackTitle = (TextView) findViewById(R.id.track_title);
        if (tvTrackTitle != null) {
            tvTrackTitle.setTextColor(activeColor);
        }
        TextView tvCurrentTime = (TextView) findViewById(R.id.time_current);
        if (tvCurrentTime != null) {
            tvCurrentTime.setTextColor(activeColor);
        }
        ImageView ivPrev = (ImageView) findViewById(R.id.prev);
        if (ivPrev != null) {
            ivPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView ivNext = (ImageView) findViewById(R.id.next);
        if (ivNext != null) {
            ivNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView tvTotalTime = (TextView) findViewById(R.id.time_total);
        if (tvTotalTime != null) {
            tvTotalTime.setTextColor(activeColor);
        }
    }

    /**
     * Builds the long-press menu for one row. Each item's group id is the action handled in
     * onContextItemSelected and its item id is the row position.
     */
    @Override
    public final void onItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem selectedItem = playlist.getItem(position);
                if (selectedItem != null) {
                    String title = selectedItem.title;
                    {
                        menu.setHeaderTitle(title);
                        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                    }
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (canSetRingtone && hasTelephony()) {
                    menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                }
                if (canSetNotificationSound) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (canSetAlarmSound) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (canShare) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
                // The cache actions follow the cache state of a cacheable track.
                if (hasOfflineCache() && selectedItem != null && selectedItem.isCacheable() && !selectedItem.type.isLiveStream()) {
                    // With no bound cache service or no record, CacheItem.empty() is used, which
                    // decides between the download and the uncache entries.
                    CacheItem cacheItem = cacheService != null && cacheService.hasItem(selectedItem.uri)
                            ? cacheService.getItem(selectedItem.uri) : CacheItem.empty();
                    menu.add(11, position, 0, R.string.audio_context_menu_cache_play);
                    // Queued or downloading offers stop; not cached offers download; cached offers
                    // uncache and delete.
                    if (cacheItem.state == CacheItem.CacheState.QUEUED || cacheItem.state == CacheItem.CacheState.DOWNLOADING) {
                        menu.add(13, position, 0, R.string.audio_context_menu_stop_download);
                    } else if (!cacheItem.cached) {
                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    } else {
                        menu.add(18, position, 0, R.string.audio_context_menu_uncache);
                        menu.add(19, position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }
        }
    }

    /**
     * Inflates the music controls, wires the buttons and list, restores saved dialog and refresh
     * state, then either asks PlaylistManager for the playlist or builds it from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607122215_f22f953b33_activity_title);

        ViewStub stubMusicControls = (ViewStub) findViewById(R.id.music_controls);
        if (stubMusicControls != null) {
            stubMusicControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id given in its own layout instead of being
            // renamed.
            stubMusicControls.setInflatedId(View.NO_ID);
            View musicControlsView = stubMusicControls.inflate();
            if (musicControlsView == null) {
                stubMusicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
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

        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appInfoCode == -1) {
            appInfoCode = AppInfo.getDefaultId(this);
        }

        boolean loadAgain;
        if (savedInstanceState != null) {
            // A dialog that was showing or a fetch that was in progress sets loadAgain, which
            // forces a playlist load with max age 0.
            loadAgain = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            showingTrackInfo = loadAgain;
            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                loadAgain = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            loadAgain = false;
        }

        Intent intent = getIntent();
        boolean fromNotification = false;
        if (intent != null) {
            // The auto-play extra is read only on first creation, so a rotation does not start the
            // track again.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        needsInitialLoad = savedInstanceState == null && !fromNotification;

        // If PlaylistManager is not already loading, an expandable playlist is requested
        // asynchronously; otherwise the playlist is built here from the four resource arrays with
        // the effective modes, and the list is shown at once.
        if (!Audioplayer_1607122215_f22f953b33_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607122215_f22f953b33_track_types, R.array.Audioplayer_1607122215_f22f953b33_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(!showingTrackInfo && !loadAgain ? DEFAULT_PLAYLIST_MANAGER_MAX_AGE : 0L);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1607122215_f22f953b33/playlist_0";
                Playlist.PlaylistExpander loaded = expander.loadResources(this, R.array.Audioplayer_1607122215_f22f953b33_track_files, R.array.Audioplayer_1607122215_f22f953b33_track_titles, R.array.Audioplayer_1607122215_f22f953b33_track_descriptions, R.array.Audioplayer_1607122215_f22f953b33_track_types);
                loaded.loadMode = Playlist.LoadMode.AUTOMATIC;
                loaded.shuffleMode = getEffectiveShuffleMode();
                loaded.repeatMode = getEffectiveRepeatMode();
                loaded.className = getClass().getName();
                playlist = loaded.build();
                refreshPlaylistView();
            }
        } else {
            // While a load is running, the expandable and refresh flags are recomputed only on
            // first creation, since recreation restores them from the bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607122215_f22f953b33_track_types, R.array.Audioplayer_1607122215_f22f953b33_track_files);
            }

            if (Audioplayer_1607122215_f22f953b33_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        {
            AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            initialRotation = d.getRotation();
        }

        applyToolbarTheme(-1);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // The info view is kept in a field so onPrepareDialog and onSaveInstanceState can
                // reach its sections and scroll view.
                trackInfoView = LayoutInflater
                        .from(this)
                        .inflate(R.layout.audio_track_info, null);

                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        showingTrackInfo = false;
                                    }
                                }
                        )
                        .create();

            }
            case DIALOG_INDETERMINATE_PROGRESS: {
                final ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the spinner aborts the running task and clears the
                                // pending track, so no info dialog follows.
                                if (infoLoaderTask != null) {
                                    infoLoaderTask.cancel(true);
                                    infoLoaderTask = null;
                                    pendingItem = null;
                                    removeDialog(DIALOG_INDETERMINATE_PROGRESS);
                                }
                            }
                        }
                );
                return dialog;
            }
        }

        return super.onCreateDialog(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle choices leave handled false, so the superclass also sees them; repeat choices
        // count as handled only when a playlist exists.
        boolean handled = false;

        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.refresh:
                saveListPosition();
                requestExpandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                // Prefers the service's now-playing text plus the uri of a remote track; otherwise
                // describes the playlist's current item; falls back to a message naming the app.
                String nowPlaying = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0
                            && !title.equals(getString(R.string.no_track))) {
                        nowPlaying = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (nowPlaying.length() > 0) {
                            nowPlaying += " ";
                        }
                        nowPlaying += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
                }

                if (nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoCode));
                }

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                startActivity(intent);
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent1);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved every time the activity leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, restores the scroll
     * position and, when the service is bound, runs the pending auto-play or first-track play.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    Audioplayer_1607122215_f22f953b33.this,
                    Audioplayer_1607122215_f22f953b33.this,
                    this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1607122215_f22f953b33
            ));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts only when the service is stopped, or paused on a different
                // playlist.
                if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                needsInitialLoad = false;
            } else if (needsInitialLoad) {
                boolean playingThis = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !playingThis) {
                    playTrack(0);
                }
                needsInitialLoad = false;
            }
        }
    }

    /**
     * Because getSavedShuffleMode returns the stored name or SEQUENTIAL whenever the preferences
     * exist, the playlist and service fallbacks apply only when it returns null.
     */
    private Playlist.ShuffleMode getEffectiveShuffleMode() {
        Playlist.ShuffleMode mode = getSavedShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        SharedPreferences prefs = getPlayerPrefs();
        // valueOf throws for a stored string that is not a ShuffleMode name; setShuffleMode writes
        // only name() values.
        return prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    private Playlist.RepeatMode getEffectiveRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Fills the info dialog from the trackInfo* fields, hiding each section whose text is empty,
     * or, for the spinner, starts the loader that matches the pending track's type.
     */
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }

                TextView tvTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tvTitle != null) {
                    tvTitle.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                            ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textview = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textview != null) {
                        textview.setText(trackInfoArtist);
                        textview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textview != null) {
                        textview.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textview = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textview != null) {
                        textview.setText(trackInfoAlbum);
                        textview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textview != null) {
                        textview.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textview = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textview != null) {
                        textview.setText(trackInfoYear);
                        textview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textview != null) {
                        textview.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textview = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textview != null) {
                        textview.setText(trackInfoShoutcast);
                        textview.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textview != null) {
                        textview.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textview = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textview != null) {
                        textview.setText(trackInfoDescription);
                        textview.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the new text is laid out;
                            // earlier the scroll view has no height to scroll.
                            scrollView.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    }
                            );
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textview != null) {
                        textview.setVisibility(View.GONE);
                    }
                }
                break;
            case DIALOG_INDETERMINATE_PROGRESS:
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (item.type.isLiveStream()) {
                        // A live stream is queried only when its uri differs from the last one
                        // that gave no info; otherwise the dialog opens at once with none().
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            StreamInfoTask.OnStreamInfoLoaderListener listener =
                                    new StreamInfoTask.OnStreamInfoLoaderListener() {

                                        @Override
                                        public void onStreamInfoLoaded(TrackInfo info) {
                                            showTrackInfo(item, info);
                                        }

                                    };
                            StreamInfoTask streamTask = new StreamInfoTask(listener);
                            infoLoaderTask = streamTask;
                            streamTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, TrackInfo.none());
                        }
                    } else {
                        pendingItem = item;
                        AudioInfoTask.OnAudioInfoLoaderListener listener =
                                new AudioInfoTask.OnAudioInfoLoaderListener() {

                                    @Override
                                    public void onAudioInfoLoaded(TrackInfo info) {
                                        showTrackInfo(item, info);
                                    }

                                };
                        // Assets are read through a file descriptor from the AssetManager,
                        // prefixed with the playlist folder when one is set: folder "music" and
                        // uri "a.mp3" open "music/a.mp3".
                        final boolean isAsset = item.isAsset();
                        if (isAsset) {
                            AssetInfoTask assetTask = new AssetInfoTask(listener);
                            infoLoaderTask = assetTask;
                            try {
                                String assetName = item.uri;
                                String folder = playlist.folder;
                                if (folder != null && !"".equals(folder)) {
                                    assetName = folder + "/" + assetName;
                                }
                                assetTask.execute(getAssets().openFd(assetName));
                            } catch (IOException e) {
                                // When the asset cannot be opened, the dialog still opens, with
                                // the title and description only.
                                e.printStackTrace();
                                infoLoaderTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(DIALOG_INDETERMINATE_PROGRESS);

                                                    String descr = item.description;
                                                    trackInfoTitle = item.title;
                                                    trackInfoArtist = "";
                                                    trackInfoAlbum = "";
                                                    trackInfoYear = "";
                                                    trackInfoShoutcast = "";
                                                    trackInfoDescription = descr;

                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;

                                                    showDialog(DIALOG_TRACK_INFO);
                                                }
                                            }
                                    );
                                }
                            }
                        } else {
                            AudioInfoTask audioTask = new AudioInfoTask(listener);
                            infoLoaderTask = audioTask;
                            audioTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // With no pending track, for example after recreation, the spinner is
                    // dismissed, posted so it runs after the preparation returns.
                    if (handler != null) {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_INDETERMINATE_PROGRESS);
                                    }
                                }
                        );
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // After coming back from stopped, an expandable playlist is expanded again if the manager
        // reports EXPANDED, or reloaded with a one-day max age if it reports SAVED.
        if (playlistExpandable) {
            AdHelper.reset();
            PlaylistStatus status = Audioplayer_1607122215_f22f953b33_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                requestExpandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(DEFAULT_PLAYLIST_MANAGER_MAX_AGE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD_HTML, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view here, since nothing else records the user's
        // scrolling.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    public void onStart() {
        // Binds the audio service, registers the four local receivers when missing, binds the
        // cache service and refreshes the controls; onStop undoes each step.
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The service is bound with a START intent and player type 0; BIND_AUTO_CREATE creates
            // it when not running.
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if (!cacheBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.AudioCache.broadcast.STATUS_CHANGE");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new AudioCacheServiceReceiver();
            localBroadcastManager.registerReceiver(audioCacheServiceReceiver, filter);
        }
        updateFromService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // An expandable playlist is saved on leaving the foreground unless a save is already
        // running.
        if (playlistExpandable && !Audioplayer_1607122215_f22f953b33_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (syncTask != null) {
            syncTask.cancel(true);
            syncTask = null;
        }
        // The service is unbound if a bind completed or is still pending. Both flags are cleared so
        // onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }
        if (audioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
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
        // Clearing seekBar makes a pending progressUpdater run return without reposting, ending
        // the one-second loop until updateFromService runs again.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
    }

    /**
     * Places an empty playlist, carrying the id, load mode and current modes, in PlaylistManager's
     * holder and sends the resource array ids; the manager expands it, saves it and answers with
     * PLAYLIST_EXPANDED, which hides the spinner started here.
     */
    private void requestExpandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607122215_f22f953b33_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1607122215_f22f953b33/playlist_0";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getEffectiveShuffleMode();
        expander.repeatMode = getEffectiveRepeatMode();
        expander.className = getClass().getName();
        Audioplayer_1607122215_f22f953b33_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_files);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607122215_f22f953b33_track_types);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshSpinner();
    }

    private void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        progressPending = false;
    }

    @Override
    public void onDestroy() {
        // The loader is cancelled so its callback cannot show a dialog for a destroyed activity.
        if (infoLoaderTask != null) {
            infoLoaderTask.cancel(true);
            infoLoaderTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long DEFAULT_PLAYLIST_MANAGER_MAX_AGE = 24 * 60 * 60 * 1000L; // 1 day

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607122215_f22f953b33_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdHelper.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Gives a newly loaded playlist to the service while keeping the service's place. When the
     * service's playlist differs in content from the activity's but is the same playlist, the
     * current index is carried over; a different playlist leaves the service untouched.
     */
    private void mergePlaylistWithService(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.sync();
                if (!servicePlaylist.contentEquals((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when it points at the item actually
                    // playing; otherwise the loaded playlist is searched by item, then by uri, and
                    // -1 leaves its index unchanged.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = loaded.indexOf(currentItem);
                            if (index == -1) {
                                index = loaded.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (loaded.isValidIndex(index)) {
                        loaded.setCurrentIndex(index);
                    }
                }
                // The loaded playlist takes the service's playback state whenever the service
                // already had a playlist.
                loaded.playerState = audioService.getState();
            }

            audioService.setPlaylist(loaded);
            audioService.restartCount = 0;
        }
    }

    /**
     * Dispatches the transport and mode buttons by view id.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Play hands the playlist to the service and plays the current index, or 0 when
                // there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.restartCount = 0;
                Intent playIntent = new Intent(
                        audioService.getPlayAction(),
                        null, this, audioService.getClass()
                );
                playIntent.putExtra(
                        "com.ixlerel.dev291430.app682247.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0
                );
                playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else {
            if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass()
                    );
                    startService(pauseIntent);
                }
            } else {
                if (id == R.id.stop) {
                    if (audioService != null) {
                        Intent stopIntent = new Intent(
                                audioService.getStopAction(),
                                null, this, audioService.getClass()
                        );
                        startService(stopIntent);
                    }
                } else {
                    if (id == R.id.prev) {
                        // Previous and next go through the service only while it plays this
                        // playlist; otherwise they just move the playlist's index and redraw the
                        // list, without starting playback.
                        if (isPlayingCurrentPlaylist()) {
                            Intent prevIntent = new Intent(
                                    audioService.getPrevAction(),
                                    null, this, audioService.getClass()
                            );
                            startService(prevIntent);
                        } else if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (id == R.id.next) {
                            if (isPlayingCurrentPlaylist()) {
                                Intent nextIntent = new Intent(
                                        audioService.getNextAction(),
                                        null, this, audioService.getClass()
                                );
                                startService(nextIntent);
                            } else if (playlist != null) {
                                playlist.next(Playlist.AdvanceReason.MANUAL);
                                RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                                if (playlistAdapter != null) {
                                    playlistAdapter.notifyDataSetChanged();
                                }
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_no_playlist,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // The shuffle button toggles between the two modes; the repeat button
                            // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a
                            // toast.
                            if (id == R.id.indicator_shuffle) {
                                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                } else {
                                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                }
                            } else {
                                if (id == R.id.indicator_repeat) {
                                    Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                                    switch (repeatMode) {
                                        case OFF: {
                                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                                            break;
                                        }
                                        case ONE_TRACK: {
                                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                                            break;
                                        }
                                        case ALL_TRACKS: {
                                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onToolbarSwatchReady(int rgb, int textRgb) {
        // -1 means no swatch colour, so the controls keep their background; textRgb is always
        // forwarded, and -1 there makes applyToolbarTheme derive colours from the theme.
        if (rgb != -1) {
            toolbarColor = rgb;
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarTheme(textRgb);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR broadcasts of SetRingtoneService.
     */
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
     * Handles PlaylistManager replies: a loaded or expanded playlist replaces the activity's,
     * keeps the user's modes, is merged with the service and shown; a missing saved playlist
     * triggers an expand; an expand error hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when the service has no playlist
                // or holds the same playlist as the old one, so the service then takes the new
                // one.
                boolean wasPlaying = (audioService != null && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1607122215_f22f953b33_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylistWithService(playlist);

                    refreshPlaylistView();
                    updateModeIndicators();

                    // A loaded playlist is saved back at once; an expanded one is not, since the
                    // expand request asked the manager to save after expanding.
                    savePlaylist();
                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.restartCount = 0;
                    }
                    hasOfflineCache();
                    updateFromService();
                    hasBatteryAvoid();
                    if (audioService != null && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                    hasStats();
                }
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist is usable, so the playlist is rebuilt from resources.
                requestExpandPlaylist();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean wasPlaying = (audioService != null && ((audioService.getPlaylist() == null)
                        || audioService.getPlaylist().isSamePlaylist(playlist)));
                Playlist.RepeatMode repeatMode = getEffectiveRepeatMode();
                Playlist.ShuffleMode shuffleMode = getEffectiveShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1607122215_f22f953b33_PlaylistManager.getCurrentPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    mergePlaylistWithService(playlist);

                    refreshPlaylistView();
                    updateModeIndicators();

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.restartCount = 0;
                    }
                    hasStats();
                }
                hideRefreshSpinner();
            } else if (!"com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev291430.app682247.Audioplayer_1607122215_f22f953b33.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusValue = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (statusValue != null) {
                    // valueOf throws if the STATUS extra is not a PlaylistStatus name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshSpinner();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            hasStats();
        }

    }

    /**
     * Applies audio service broadcasts to the controls, ignoring all of them while the service
     * plays another playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown STATE extra.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateExtra);
                switch (state) {
                    // Preparing shows the new title with the pause button and a zeroed time;
                    // Stopped resets the bar and blanks a real title; Playing refreshes from the
                    // service; Paused shows play and blinks the time.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        hasOfflineCache();
                        updateFromService();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }

                // Every state change redraws the list so row indicators follow the service.
                RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }

            } else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPos = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    String currentTime = TimeFormat.format(seekPos);
                    setCurrentTimeText(currentTime);
                } else {
                    hasBatteryAvoid();
                }
            } else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                hasNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                String titleText;
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    titleText = getString(R.string.no_track);
                } else {
                    // Once stopped with a real title on screen, new now-playing text blanks the
                    // title rather than showing a track that is not playing.
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        titleText = "";
                    } else {
                        titleText = nowPlayingText;
                    }
                }
                setTrackTitle(titleText);
            } else if (!"com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
                // An error message from the service replaces the track title.
                String text = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                if (text != null) {
                    setTrackTitle(text);
                }
            }
        }

    }

    /**
     * Reconciles cache records with the files on disk and with the current playback, then
     * refreshes the list if anything changed; holds the activity to reach both services.
     */
    final class SyncCacheTask extends AsyncTask<Object, Void, Boolean> {

        Audioplayer_1607122215_f22f953b33 activity;
        Playlist playlist;
        AudioItem[] items;

        /**
         * The playlist and its items are copied on the main thread before the background pass.
         */
        @Override
        protected final void onPreExecute() {
            playlist = activity.playlist;
            if (playlist != null) {
                items = new AudioItem[playlist.size()];
                for (int i = 0; i < items.length; ++i) {
                    items[i] = playlist.getItem(i);
                }
            }
        }

        SyncCacheTask(Audioplayer_1607122215_f22f953b33 activity) {
            this.activity = activity;
        }

        @Override
        protected final Boolean doInBackground(Object[] params) {
            boolean changed = false;
            // Nothing is done without a playlist snapshot and a bound cache service; without an
            // audio service only the file checks run.
            if (playlist != null && activity.cacheService != null) {
                boolean canCache = CachePrefs.isCachingEnabled();
                boolean canQueue = CachePrefs.isQueueingEnabled();
                if (activity.audioService != null) {
                    boolean isPlaying = playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, each item is compared with
                    // AudioItem.empty() instead of the playing item.
                    AudioItem currentAudioItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = items.length;
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = items[i];
                        if (audioItem != null) {
                            String itemKey = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSameAs(currentAudioItem);
                            boolean hasItem = activity.cacheService.hasItem(itemKey);
                            if (hasItem) {
                                CacheItem cacheItem = activity.cacheService.getItem(itemKey);
                                if (cacheItem.cached) {
                                    // With caching disabled, canCache is false and every cached
                                    // item counts as missing its file, so all cached flags are
                                    // cleared.
                                    boolean hasCacheFile = canCache && activity.hasCacheFile(cacheItem.fileName);
                                    if (!hasCacheFile) {
                                        activity.cacheService.setItemFlag(itemKey, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasCacheFile = canCache && activity.hasCacheFile(cacheItem.fileName);
                                    if (hasCacheFile) {
                                        activity.cacheService.setItemFlag(itemKey, true);
                                    } else {
                                        activity.cacheService.setItemState(itemKey, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.CacheState currentState = cacheItem.state;
                                // With queueing enabled, queued downloads are handed to the cache
                                // service again.
                                if (canQueue && currentState == CacheItem.CacheState.QUEUED) {
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(audioItem.uri);
                                    }
                                } else {
                                    // A record still marked as playing or streaming that is no
                                    // longer the playing item is set to STOPPED.
                                    if (currentState == CacheItem.CacheState.PLAYING ||
                                            currentState == CacheItem.CacheState.STREAMING) {
                                        if (!isPlaying || !isCurrentItem) {
                                            activity.cacheService.setItemState(itemKey, CacheItem.CacheState.STOPPED);
                                            changed = true;
                                        }
                                    }
                                }
                            }
                            // The item playing now is marked STREAMING, PLAYING or PAUSED from the
                            // service's live state.
                            if (isPlaying && isCurrentItem) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.cacheService.setItemState(itemKey, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.cacheService.setItemState(itemKey, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (activity.audioService.isPaused()) {
                                    activity.cacheService.setItemState(itemKey, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    int count = items.length;
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem audioItem = items[i];
                        if (audioItem != null) {
                            String itemKey = audioItem.uri;
                            boolean hasItem = activity.cacheService.hasItem(itemKey);
                            if (hasItem) {
                                CacheItem cacheItem = activity.cacheService.getItem(itemKey);
                                if (cacheItem.cached) {
                                    boolean hasCacheFile = canCache && activity.hasCacheFile(cacheItem.fileName);
                                    if (!hasCacheFile) {
                                        activity.cacheService.setItemFlag(itemKey, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasCacheFile = canCache && activity.hasCacheFile(cacheItem.fileName);
                                    if (hasCacheFile) {
                                        activity.cacheService.setItemFlag(itemKey, true);
                                    } else {
                                        activity.cacheService.setItemState(itemKey, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled pass leaves the list alone; a completed one redraws it only when some
            // record changed.
            if (!isCancelled()) {
                if (result) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

}
