/*
 * Runs a playlist screen for audio tracks with play, pause, previous, next, seek, shuffle and
 * repeat controls, driving a bound playback service and an optional cache service. In onCreate the
 * playlist is either built straight from resource arrays or requested from the playlist manager
 * service. Requested playlists arrive later through PlaylistManagerReceiver broadcasts. onStart
 * binds the playback service and registers local receivers, and onStop undoes both, so the two
 * calls must stay paired. Service broadcasts drive the seek bar, the times, the title and the
 * play/pause buttons. The fields playlist, audioService, the autoplay flags and the pending
 * ringtone type and track are shared between lifecycle callbacks, dialogs, permission results and
 * receivers.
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
import android.graphics.drawable.Drawable;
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

public class Audioplayer_1607124966_d62b4d1601 extends AndromoActivity implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener
{
    private static boolean m_firstRun = true;
    /**
     * Shared by every instance because it is static; isParentReachable asks it whether the parent
     * screen can be reached with the "material" style.
     */
    private static AndromoActivity.NavigationHelper m_navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Preference keys in the file returned by getAudioPrefs. The shuffle mode is stored under
     * PREF_PLAYLIST_MODE and the repeat mode under PREF_REPEAT_MODE, both as enum names, which
     * loadShuffleModePref and loadRepeatModePref turn back with valueOf.
     */
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";

    /**
     * -1 means the code has not been fetched yet. onCreate fills it once from AppInfo.getCode, and
     * the share actions pass it to AppInfo.getAppName as the fallback text.
     */
    int appInfoCode = -1;

    /**
     * Mirrors the last text given to setTrackTitle, even when no title view exists. It is saved
     * across recreation, and updatePlaybackUi and AudioServiceReceiver compare it with the
     * no_track string to decide whether the title may be replaced or cleared.
     */
    private String statusText;

    /**
     * The list shown by the adapter. onServiceConnected may swap it for the service's own instance
     * when both are the same playlist, after which index changes made here and in the service
     * affect one object.
     */
    private Playlist playlist;

    /**
     * audioCacheService is only set by cacheServiceConnection. While it is null, the context-menu
     * download, queue and delete actions send intents to AudioCacheService instead, and the pause
     * and rewind cache calls are skipped.
     */
    private CacheSyncTask cacheSyncTask;
    private AudioCacheService audioCacheService;
    private boolean cacheConnected;

    /**
     * True only on a fresh launch that did not come from a notification. Whichever of
     * onServiceConnected or refreshAdapter first has both a playlist and a service consumes it and
     * clears it, so track 0 starts at most once.
     */
    private boolean autoPlayPending;

    private AudioService audioService;
    /**
     * Ringtone requests that wait for a permission: type 1 is ringtone, 2 notification sound, 3
     * alarm sound, and pendingTrack is the playlist index; -1 in either means nothing is waiting.
     * The type is also used as the runtime permission request code, so onRequestPermissionsResult
     * can route on it.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;
    /**
     * Refreshed from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast is reused by showToast, so quickly toggling shuffle or repeat replaces the
     * text shown rather than queuing a new toast for each tap.
     */
    private Toast toast = null;

    /**
     * Starting tints for the control icons, replaced by applyThemeColors. primaryTint marks an
     * active control and the play, pause, previous and next buttons; secondaryTint marks an
     * inactive shuffle or repeat indicator.
     */
    private int primaryTint = 0xDFFFFFFF;
    private int secondaryTint = 0xDFFFFFFF;

    /**
     * serviceBinding is set just before bindService and serviceBound when the connection arrives.
     * onStop unbinds when either is true, so a bind still in flight is also released and no second
     * bind is started while one is pending.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private boolean showRingtone = true;
    private boolean showNotificationSound = true;
    private boolean showAlarmSound = true;
    private boolean showShare = true;
    /**
     * Set when startRefreshAction runs before the refresh menu item exists; onCreateOptionsMenu
     * sees it and starts the refresh indicator once the item is created. It is saved across
     * recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is true only for playlists that are
     * expanded through the playlist manager, and it is saved across recreation.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean showShareAction = true;
    /**
     * showingTrackInfo is true while the info dialog (id 2) is up; gettingTrackInfoItem is the
     * item whose metadata is being fetched behind the progress dialog (id 3); trackInfoTask is
     * that fetch, kept so it can be cancelled.
     */
    boolean showingTrackInfo;
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch came back empty. isNewBadHtml compares
     * against it so that stream is not fetched again, and it is saved across recreation.
     */
    volatile String lastBadHtml;
    private boolean blinkVisible = false;
    /**
     * Created with the activity and bound to its thread's looper. Task callbacks post dialog work
     * through it, so removeDialog and showDialog run later on that thread.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Read once in onCreate from the default display; -1 means no display was available.
     */
    private int displayRotation = -1;
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private boolean playlistExpandable;
    private int toolbarColor;
    private CacheConnection cacheConnection;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh launch;
     * -1 means none. It takes priority over autoPlayPending and is cleared after one attempt.
     */
    private int autoPlayTrack = -1;

    /**
     * Binding callbacks for AudioService. On connect, the two playlists are reconciled and any
     * pending autoplay runs; on disconnect only serviceBound is cleared.
     */
    private ServiceConnection playbackConnection = new ServiceConnection() {
        // Called when the connection is made.
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The binder carries a reference to the service; get() may yield null, which the
            // checks below allow for.
            ServiceBinder sb = (ServiceBinder) serviceBinder;
            audioService = (AudioService) sb.serviceReference.get();
            serviceBound = true;
            // Runs before the null check on purpose: with a null service it falls back to the idle
            // "no track" state.
            updatePlaybackUi();

            if (audioService != null) {
                if (isPlayingCurrentPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    startStatusBlink();
                }
            }

            // Reconciles the lists. When the service already holds a non-empty playlist that
            // isSame as ours, its instance is adopted and pushed into the adapter, so both sides
            // share the current index. When the service holds nothing, ours is handed over. When
            // it holds a different non-empty playlist, nothing changes and
            // isPlayingCurrentPlaylist stays false for this screen.
            if (playlist != null && audioService != null) {
                final Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (playlist.isSame(svcPlaylist)) {
                        playlist = svcPlaylist;
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(svcPlaylist);
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                }

                // A track from the AutoPlayTrack extra wins over the default start at track 0.
                // Both flags are cleared so a later reconnect does not start playback again.
                // As in refreshAdapter, playback starts only if the service is stopped, or is
                // paused on another playlist.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.isSame(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay)
                        playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    if (canAutoPlay)
                        playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Repeated after the reconcile because the playlist object may have changed above.
            updateModeIndicators();
        }

        // Called when the connection is lost.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioService keeps its last reference here; onDestroy is what clears it.
            serviceBound = false;
        }
    };

    /**
     * Binding callbacks for AudioCacheService. On connect, the shared key "audio_cache.dat" is set
     * before this activity's own cache file is loaded and merged. On disconnect, the connected
     * flag and cacheConnection are reset.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Called when the connection is made.
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            ServiceBinder sb = (ServiceBinder) serviceBinder;
            audioCacheService = (AudioCacheService) sb.serviceReference.get();
            cacheConnected = true;
            audioCacheService.setCurrentKey("audio_cache.dat");
            audioCacheService.loadAndMergeCache("Audioplayer_1607124966_d62b4d1601_cache.dat");
        }

        // Called when the connection is lost.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheConnected = false;
            cacheConnection = null;
        }
    };

    /**
     * Called by BlinkTimer at each tick while playback is paused. It flips the current-time view
     * between visible and invisible; stopStatusBlink makes it visible again.
     */
    private BlinkTimer blinkTimer = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Moves the seek bar and the current-time text to the service position. A position of -1 shows
     * "0:00". It reposts itself after 1000 ms only while the service is playing, so the loop ends
     * by itself on pause or stop. updatePlaybackUi starts it again, and posting through seekBar
     * ties each tick to that view.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Sets a playlist track as ringtone, notification or alarm sound once WRITE_EXTERNAL_STORAGE
     * is granted. The type and track are stored first because a permission dialog may come in
     * between. Without the permission, either a rationale dialog is shown or the request is sent
     * with the type as request code. With it, the service starts at once and the pending values
     * are cleared; for example, type 2 and track 5 become startSetAudioService(5,
     * TYPE_NOTIFICATION).
     */
    private void setAudioAs(final int type, int track) {
        pendingType = type;
        pendingTrack = track;
        if (android.support.v4.content.a_2.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String message = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Only the positive button goes on to the system request, which reuses
                        // pendingType as request code. Any other button clears the pending values,
                        // so onActivityResult or onRequestPermissionsResult cannot act on a choice
                        // the user turned down.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1607124966_d62b4d1601.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                };

                // Dismissing the rationale without a button is treated the same as declining.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                };

                showPermissionRationale(message, listener, cancelListener);
            } else {
                // Show permission request popup.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Maps the menu type to a RingtoneManager type; any value other than 1, 2 or 3 starts
            // nothing but still clears the pending values.
            switch (type) {
                case 1:
                    startSetAudioService(track, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    startSetAudioService(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    startSetAudioService(track, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist if it is no older than
     * maxAgeMillis. The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver, and the second one triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607124966_d62b4d1601_PlaylistManager.class);
        loadIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME",
                "Audioplayer_1607124966_d62b4d1601_playlist.json");
        loadIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Text shown by the track info dialog. setTrackInfo fills these fields, onPrepareDialog(2)
     * reads them, and onSaveInstanceState and onCreate carry them across recreation together with
     * the description scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Builds the share text "listening to ..." for one item. The title gets a bracketed suffix
     * made of the non-empty album, artist and year, in that order and joined by ", ": title "T",
     * album "A", year "Y" gives "T (A, Y)", and title "T", artist "R" gives "T (R)". A web link
     * item also has its URI appended after a space. An item with no title uses its URI alone, and
     * a null item leaves an empty inner text.
     */
    private String getListeningToText(AudioItem audioItem) {
        String listeningToText = "";
        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasAlbum || hasArtist || hasYear) {
                    title  = title + " (";
                    if (hasAlbum) {
                        title = title + album;
                        if (hasArtist) {
                            title = title + ", " + artist;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        title = title + artist;
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title = title + year;
                    }
                    title = title + ")";
                }

                if (audioItem.isWebLink()) {
                    if (title.length() > 0)
                        title = title + " ";
                    title = title + audioItem.uri;
                }

                listeningToText = title;
            } else if (audioItem.uri != null && audioItem.uri.length() > 0) {
                listeningToText = audioItem.uri;
            }
        }

        listeningToText = getString(R.string.listening_to, listeningToText);

        return listeningToText;
    }

    /**
     * Lowercases "Audio" and adds a suffix, always giving "audio_event".
     */
    private static String getAnalyticsEvent() {
        return "Audio".toLowerCase() + "_event";
    }

    /****** Item listener callbacks ******/

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getAnalyticsEvent();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Fills the long-press menu for one row. The group id encodes the action (6 info, 1
        // ringtone, 2 notification, 3 alarm, 4 share) and the item id carries the row position,
        // which is how onContextItemSelected recovers both. The ringtone entry needs telephony
        // support, and the info entry needs a non-null item.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtone && hasPhoneSupport()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationSound) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmSound) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShare) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /****** Methods to override ******/

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607124966_d62b4d1601_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return m_navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /****** Override public methods ******/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 50 is the request sent by requestWriteSettingsPermission. If settings can now be
        // written and a request is pending, setAudioAs runs again and may still ask for storage
        // permission; otherwise the pending request is dropped.
        switch (requestCode) {
            // Returning from the write-settings screen.
            case 50:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingTrack != -1) {
                        setAudioAs(pendingType, pendingTrack);
                    }
                } else {
                    pendingType = -1;
                    pendingTrack = -1;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id;
        Intent intent;
        if (view == null) {
            return;
        }

        id = view.getId();
        if (id == R.id.play) {
            // The playlist is handed to the service and the track index travels in the intent, so
            // playback starts at the row the list marks as current (0 when there is no playlist).
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startPosition = 0;
                intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                startService(intent);
            } else {
                return;
            }

            getAnalyticsEvent();
            getActivityTitleForAnalytics();
        } else if (id == R.id.pause) {
            if (audioService != null) {
                intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                return;
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                return;
            }
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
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
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            // Option menu item
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        switch (groupId) {
            case 1:
                // Set as ringtone
                if (showRingtone) {
                    if (canWriteSettings()) {
                        setAudioAs(1, itemId);
                    } else {
                        requestWriteSettingsPermission(1, itemId);
                    }
                }
                break;
            case 2:
                // Set as notification sound
                if (showNotificationSound) {
                    if (canWriteSettings()) {
                        setAudioAs(2, itemId);
                    } else {
                        requestWriteSettingsPermission(2, itemId);
                    }
                }
                break;
            case 3:
                // Set as alarm sound
                if (showAlarmSound) {
                    if (canWriteSettings()) {
                        setAudioAs(3, itemId);
                    } else {
                        requestWriteSettingsPermission(3, itemId);
                    }
                }
                break;
            case 4:
                // Share
                if (showShare) {
                    // The share intent is created only when an item was found, so a missing item
                    // or playlist ends with just a toast.
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String listeningToText = getListeningToText(audioItem);
                            if (listeningToText.length() == 0) {
                                listeningToText = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoCode));
                            }

                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningToText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                        startActivity(intent);
                }
                break;
            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        gettingTrackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    // Download and play applies only to downloadable items that are not live
                    // streams.
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream())
                    {
                        // Two separate request codes come from RequestCodes.next(), so the play
                        // and load PendingIntents stay distinct; PendingIntents whose request
                        // codes and intents match would be treated as one.
                        int requestCode = RequestCodes.next();

                        Playlist p = playlist;
                        String title1 = audioItem.title;
                        // Play the new song
                        Intent playIntent = new Intent(
                                "com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                        if (p != null)
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", p.id);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1607124966_d62b4d1601_PlaylistManager.getPrefix());
                        if (title1 != null && !title1.isEmpty())
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title1);

                        // Create load-playlist intent and add to play-intent.
                        String filename = "Audioplayer_1607124966_d62b4d1601_playlist.json";
                        Intent loadIntent = Audioplayer_1607124966_d62b4d1601_PlaylistManager.createLoadIntent(this, filename);
                        PendingIntent loadPendingIntent = PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);

                        // Create play-intent.
                        PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        // The play PendingIntent travels with the download request. When the cache
                        // service is bound it is passed straight to download(); otherwise it rides
                        // in the AUTOPLAY_INTENT extra of a DOWNLOAD intent.
                        if (pendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                // Create download intent.
                                Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                // Add play-intent to download-intent.
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }
                            getAnalyticsEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Queue
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null
                            && audioItem.isDownloadable()
                            && !audioItem.type.isLiveStream())
                    {
                        // The same queue request is sent as a DOWNLOAD intent with AUTOPLAY false
                        // when the cache service is not bound, or through queueDownload when it
                        // is.
                        if (audioCacheService == null) {
                            // Create download intent.
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                            startService(intent);
                        } else {
                            audioCacheService.queueDownload(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Pause
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null)
                        audioCacheService.pauseDownload(audioItem.uri);
                }
                break;
            case 14:
            case 15:
                playTrack(itemId);
                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case 16: {
                // Pause acts only when the row is the current track of the playlist the service
                // holds, so pausing another row's menu never stops what is playing.
                if (audioService != null
                        && playlist != null
                        && playlist.isSame(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {
                if (audioService != null
                        && playlist != null
                        && playlist.isSame(audioService.getPlaylist())
                        && playlist.isCurrentIndex(itemId))
                {
                    audioService.startPosition = 0;
                    audioService.setAutoPlay(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // Stop and rewind
                if (audioService != null && playlist != null) {
                    boolean success = false;
                    // For the current track, the service seeks to 0 as well as resetting the
                    // cached position. For any other row, only the cached position is reset, which
                    // needs the cache service. The list is redrawn only when one of these ran.
                    if (playlist.isSame(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId))
                    {
                        audioService.startPosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setPosition(playlist.getItemUri(itemId), 0);
                        success = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPosition(playlist.getItemUri(itemId), 0);
                        success = true;
                    }

                    if (success) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 19:
                // Remove (delete)
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        // Deletion goes through a DELETE intent when the cache service is not
                        // bound, and through deleteDownload otherwise.
                        if (audioCacheService == null) {
                            // Create delete intent.
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                            startService(intent);
                        } else {
                            audioCacheService.deleteDownload(audioItem.uri);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607124966_d62b4d1601_activity_title);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout rather than taking the
            // stub's id.
            stub.setInflatedId(View.NO_ID);
            final View mainControls = stub.inflate();
            if (mainControls == null)
                stub.setVisibility(View.GONE);
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button;
        button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Track info state decides maxAgeMillis below: while the info dialog is up or a fetch is
        // pending, the saved playlist is loaded with age 0 instead of one day.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;

        if (appInfoCode == -1)
            appInfoCode = AppInfo.getCode(this);

        if (savedInstanceState != null) {
            this.showingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = gettingTrackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        boolean fromNotification = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Read only on a fresh launch, so rotating the screen does not restart the track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }
        // A launch from the notification resumes the current session instead of auto-starting
        // track 0.
        autoPlayPending = savedInstanceState == null && !fromNotification;

        if (!Audioplayer_1607124966_d62b4d1601_PlaylistManager.hasPlaylist(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607124966_d62b4d1601_track_types, R.array.Audioplayer_1607124966_d62b4d1601_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Load the playlist
                long maxAgeMillis = showingTrackInfo || gettingTrackInfo ? 0L : 86400000L;
                loadPlaylist(maxAgeMillis);
            } else {
                // The non-expandable path builds the playlist in memory from four parallel
                // resource arrays (files, titles, descriptions, types) and applies the stored
                // shuffle and repeat modes before showing it.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.id = "Audioplayer_1607124966_d62b4d1601/playlist_19";
                Playlist.PlaylistExpander tracks = expander.addTracks(this,
                        R.array.Audioplayer_1607124966_d62b4d1601_track_files,
                        R.array.Audioplayer_1607124966_d62b4d1601_track_titles,
                        R.array.Audioplayer_1607124966_d62b4d1601_track_descriptions,
                        R.array.Audioplayer_1607124966_d62b4d1601_track_types);
                tracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracks.shuffleMode = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                tracks.ownerClassName = getClass().getName();
                playlist = tracks.build();

                refreshAdapter();
            }
        } else {
            // Recomputed only on a fresh launch; after recreation both flags come from the saved
            // bundle.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607124966_d62b4d1601_track_types, R.array.Audioplayer_1607124966_d62b4d1601_track_files);
            }
            if (Audioplayer_1607124966_d62b4d1601_PlaylistManager.isExpanding(this)) {
                startRefreshAction();
            }
        }

        // Sometimes the volume can accidentally switch to another setting.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, layout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 makes the tints come from the toolbar theme; onToolbarSwatchReady applies them again
        // later with its own color.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .a()
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .b();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
            }
            break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem smi = menu.findItem(R.id.share);
            if (smi != null) {
                smi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (smi != null) {
                    smi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    smi.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        boolean result = super.onCreateOptionsMenu(inflater, menu, true);
        return result;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdHelper.loadAd(this, layout);
    }

    @Override
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;

                getAnalyticsEvent();
                getActivityTitleForAnalytics();
                break;
            case R.id.share:
            {
                String name = "";
                // Is audio service currently playing
                if (audioService != null && audioService.isActive()) {
                    String trackTitle = audioService.getNowPlayingText();
                    // The no_track placeholder is never shared as a title.
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track)))
                    {
                        name = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isWebLink()) {
                        if (name.length() > 0)
                            name = name + " ";
                        name = name + audioItem.uri;
                    }
                }
                // Is the playlist positioned at a valid item ?
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    name = getListeningToText(audioItem);
                }

                if (name.length() == 0) {
                    name = getString(R.string.listening_to, AppInfo.getAppName(this, appInfoCode));
                }

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, name);
                startActivity(intent);

                handled = true;
            }
            break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;

                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    // Save the new setting
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    // Save the new setting
                    Playlist.RepeatMode repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                    handled = true;
                }
                break;
            case R.id.shuffle_mode_off:
                {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                    setShuffleMode(shuffleMode, null);
                }
                break;
            case R.id.shuffle_mode_on:
                {
                    Playlist.ShuffleMode shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                    setShuffleMode(shuffleMode, null);
                }
                break;
            default:
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2:
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View v1;
                View v2;
                // Title
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                }

                // Artist
                v1 = trackInfoView.findViewById(R.id.artist_heading);
                v2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Album
                v1 = trackInfoView.findViewById(R.id.album_heading);
                v2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Year
                v1 = trackInfoView.findViewById(R.id.year_heading);
                v2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Shoutcast
                v1 = trackInfoView.findViewById(R.id.shoutcast_heading);
                v2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                // Description
                v1 = trackInfoView.findViewById(R.id.description_heading);
                v2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (v1 != null)
                        v1.setVisibility(View.VISIBLE);
                    if (v2 != null)
                        v2.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the dialog has laid out, restoring
                        // the offset saved in onSaveInstanceState.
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
                    if (v1 != null)
                        v1.setVisibility(View.GONE);
                    if (v2 != null)
                        v2.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
            break;
        case 3:
            // The fetch task depends on the item. A live stream uses RemoteMetadataTask, unless
            // its URI equals lastBadHtml, in which case the dialog opens without metadata. An
            // asset uses AssetMetadataTask. Anything else uses ArtLoaderTask. Every task reports
            // through showTrackInfo.
            final AudioItem ti = gettingTrackInfoItem;
            if (ti != null) {
                if (ti.type.isLiveStream()) {
                    // Fetch the stream metadata unless the last HTML from the same URL was bad.
                    if (isNewBadHtml(ti.uri)) {
                        gettingTrackInfoItem = ti;
                        TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                            @Override
                            public void onTrackInfo(StreamMetadata metadata) {
                                showTrackInfo(ti, metadata);
                            }
                        };
                        RemoteMetadataTask remoteTask = new RemoteMetadataTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{ti.uri});
                    } else {
                        // we have bad metadata html -> just show the item name
                        showTrackInfo(ti, StreamMetadata.none());
                    }
                } else {
                    gettingTrackInfoItem = ti;
                    TrackInfoTask.Callback callback = new TrackInfoTask.Callback() {
                        @Override
                        public void onTrackInfo(StreamMetadata metadata) {
                            showTrackInfo(ti, metadata);
                        }
                    };

                    if (ti.isAsset()) {
                        // asset track
                        AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                        trackInfoTask = assetTask;
                        try {
                            String assetFilePath = ti.uri;
                            String folder = playlist.folder;
                            // Assets are opened relative to the playlist folder when one is set:
                            // folder "audio" and uri "a.mp3" give "audio/a.mp3", while an empty or
                            // null folder leaves "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + assetFilePath : assetFilePath;
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // we failed to get the afd -> just show the item name
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            // If the asset cannot be opened, the info dialog still opens with the
                            // item's own title and description. The switch is posted so it runs
                            // after the progress dialog finishes preparing.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        setTrackInfo(ti, null);
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    } else {
                        ArtLoaderTask artTask = new ArtLoaderTask(callback);
                        trackInfoTask = artTask;
                        artTask.execute(new String[]{ti.uri});
                    }
                }
            }
            else {
                // With no item to fetch, for example after recreation without a saved item, the
                // progress dialog is removed once preparation has finished.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;

        Playlist.ShuffleMode shuffleMode;
        Playlist.RepeatMode repeatMode;

        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    item = subMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    item = subMenu.findItem(R.id.shuffle_mode_on);
                }

                if (item != null)
                    item.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ONE_TRACK:
                        item = subMenu.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        item = subMenu.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        item = subMenu.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (item != null)
                    item.setChecked(true);
            }
        }

        handled = super.onPrepareOptionsMenu(menu);

        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startSetAudioService(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        /* Have we been asked to update our playlist ? */
        if (playlistExpandable) {
            AdHelper.reset();

            PlaylistStatus status = Audioplayer_1607124966_d62b4d1601_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                // Load the playlist
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // We intend to retain this instance:
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);

        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo
                && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter intentFilter1 = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            intentFilter1.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            intentFilter1.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter1);
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter2.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter2.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter2.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter2.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.ERROR");
            intentFilter2.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter2);
        }

        updatePlaybackUi();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Audioplayer_1607124966_d62b4d1601_PlaylistManager.isSaved(this))
        {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(playbackConnection);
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

        trackTitleView = null;
        seekBar = null;

        stopRefreshAction();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarColor = color;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Reacts to the playlist manager. LOADED and EXPANDED replace the playlist with the manager's
     * copy, apply the stored modes, merge it into the service and redraw; LOADED also saves it and
     * refreshes the playback UI. NOT_LOADED falls back to expandPlaylist, and ERROR stops the
     * refresh indicator when expansion failed.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The playlist was loaded successfully.
                boolean syncService = true;
                // Decided before the playlist is replaced. Because && binds tighter than ||, the
                // sync is skipped when there is no service, or when the service holds a playlist
                // that is not the same as the old one here; a service holding no playlist is
                // synced.
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSame(playlist)) {
                    syncService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1607124966_d62b4d1601_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeServicePlaylist(playlist);

                    refreshAdapter();

                    updateModeIndicators();

                    savePlaylist();

                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }

                    updatePlaybackUi();

                    if (audioService != null
                            && isPlayingCurrentPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startStatusBlink();
                    }
                }
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean syncService = true;
                if (audioService == null
                        || audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSame(playlist)) {
                    syncService = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist expandedPlaylist = Audioplayer_1607124966_d62b4d1601_PlaylistManager.getPlaylist();
                if (expandedPlaylist != null) {
                    playlist = expandedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    mergeServicePlaylist(playlist);

                    refreshAdapter();

                    updateModeIndicators();

                    if (syncService) {
                        audioService.setPlaylist(playlist);
                        audioService.startPosition = 0;
                    }
                }

                // Expansion is finished either way, so the refresh indicator stops even when the
                // manager returned no playlist.
                stopRefreshAction();
            } else if (!"com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.broadcast.ERROR".equals(action)) {
                // This branch runs only for the ERROR action. valueOf throws for a status name
                // that PlaylistStatus does not define.
                String statusName = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Puts a playlist built with only the id, modes and owner into the manager's static slot, then
     * asks the manager service to expand it from the four resource arrays and save the result. The
     * refresh indicator runs until an EXPANDED or ERROR_EXPANDING broadcast stops it.
     */
    private void expandPlaylist() {
        Intent expandIntent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607124966_d62b4d1601_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audioplayer_1607124966_d62b4d1601/playlist_19";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1607124966_d62b4d1601_PlaylistManager.setPlaylist(expander.build());
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607124966_d62b4d1601_track_files);
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607124966_d62b4d1601_track_titles);
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607124966_d62b4d1601_track_descriptions);
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607124966_d62b4d1601_track_types);
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124966_d62b4d1601_playlist.json");
        expandIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);

        startRefreshAction();
    }

    /**
     * Playlists pass between this activity and the manager through its static slot in both
     * directions: setPlaylist here and in expandPlaylist, getPlaylist in PlaylistManagerReceiver.
     * The SAVE request writes to the same JSON file that loadPlaylist reads.
     */
    private void savePlaylist() {
        Intent saveIntent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124966_d62b4d1601.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607124966_d62b4d1601_PlaylistManager.class);
        saveIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124966_d62b4d1601_playlist.json");
        Audioplayer_1607124966_d62b4d1601_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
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
     * Checks run in order: mounted external storage, a playlist, a valid item, not a live stream,
     * and telephony for the ringtone type. Each failure shows its own toast. Only when all pass
     * are the item, the playlist folder and the type sent to SetRingtoneService.
     */
    private void startSetAudioService(int track, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(track) ? playlist.getItem(track) : null;
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        // audioItem is not a local file
                        Toast.makeText
                        (   this,
                            getString(R.string.unable_to_set_live_stream, getSetAsLabel(ringtoneType)),
                            Toast.LENGTH_LONG   ).show();
                    }
                    else if (!hasPhoneSupport()
                             && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText
                        (   this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG   ).show();
                    }
                    else {
                        Intent ri = new Intent(this, SetRingtoneService.class);
                        ri.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ri.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        ri.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ri);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSetAsLabel(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Updates the controls from playback service broadcasts. Every broadcast is ignored unless the
     * service holds this screen's playlist, so playback started elsewhere does not touch these
     * controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (!isPlayingCurrentPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
                String sState = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or holds a name PlaybackState does
                // not define.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(sState);
                switch (state) {
                    case Preparing:
                        // Music is preparing...
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopStatusBlink();
                        if (seekBar != null)
                            seekBar.setProgress(0);
                        setCurrentTime("0:00");
                        break;
                    // A stop clears the title, except when it already shows the no_track
                    // placeholder.
                    case Stopped:
                        // Playback has stopped and we are idle.
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        stopStatusBlink();
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // We are currently playing ...
                        updatePlaybackUi();
                        setPlayPauseVisible(true);
                        stopStatusBlink();
                        break;
                    case Paused:
                        // We stopped playing...
                        setPlayPauseVisible(false);
                        startStatusBlink();
                        break;
                    default:
                        break;
                }

                // Update the list view to show status changes.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no_track placeholder. While the service is stopped and
                // a real title is still shown, the incoming text blanks the title instead of
                // replacing it.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                    {
                        trackTitle = "";
                    }
                }
                setTrackTitle(trackTitle);
            } else if (!"com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)
                    && "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
                String errmsg = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                if (errmsg != null) {
                    setTrackTitle(errmsg);
                }
            }
        }
    }

    /**
     * Brings the whole control bar in line with the service. When the service is not playing this
     * playlist, everything resets to the idle state. Otherwise, for an active service, the seek
     * bar range, position, times and, if none is shown, the title are set, and the once-per-second
     * progress loop starts while playing. A fresh listener is installed each time; it seeks only
     * on user drags, and only while this playlist is the one being played.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null)
            return;

        if (!(audioService != null && isPlayingCurrentPlaylist())) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            setPlayPauseVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopStatusBlink();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            seekBar.setEnabled(true);

            if (audioService.isActive()) {
                int totalTime = audioService.getDuration();
                seekBar.setMax(totalTime);
                // The title is taken from the service only when none has been shown yet or the
                // placeholder is up, so a title or error message already set by a broadcast is not
                // overwritten.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    String trackTitle = audioService.getNowPlayingText();
                    setTrackTitle(trackTitle);
                }
                int currentTime = audioService.getCurrentPosition();
                String szCurrentTime;
                if (currentTime != -1) {
                    seekBar.setProgress(currentTime);
                    szCurrentTime = TimeFormatter.format(currentTime);
                } else {
                    seekBar.setProgress(0);
                    szCurrentTime = "0:00";
                }
                setCurrentTime(szCurrentTime);
                totalTime = audioService.getDuration();
                String szTotalTime;
                if (totalTime != -1) {
                    szTotalTime = TimeFormatter.format(totalTime);
                    setTotalTime(szTotalTime);
                } else {
                    szTotalTime = "0:00";
                    setTotalTime(szTotalTime);
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }

            SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isPlayingCurrentPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            String szCurrentTime = TimeFormatter.format(progress);
                            setCurrentTime(szCurrentTime);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };
            seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * true shows pause and false shows play, and exactly one of the two is visible. Whenever the
     * service is not playing this playlist, show becomes false, so only play appears.
     */
    private void setPlayPauseVisible(boolean show) {
        show = show && isPlayingCurrentPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            // visibility is GONE to make sure only one button occupies the play/pause button.
            playButton.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            // visibility is GONE to make sure only one button occupies the play/pause button.
            pauseButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null URI gives false. Otherwise it is true unless the URI equals the last stream with
     * empty metadata; when lastBadHtml is null, every non-null URI counts as new.
     */
    private boolean isNewBadHtml(String currentUri) {
        boolean newBadHtml = currentUri != null && !currentUri.equals(lastBadHtml);
        return newBadHtml;
    }

    /**
     * True only with a bound cache service, a non-empty file name and an existing file at the path
     * the service reports.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * With real metadata (non-null and not the StreamMetadata.none() marker), the title becomes
     * the item title, two line separators and the song title when it is non-empty. The status
     * block lists online or offline (status non-zero is online), current and unique listeners,
     * peak, maximum and bitrate, one per line. Artist, album and year are always emptied, so
     * onPrepareDialog hides those sections.
     */
    private void setTrackInfo(AudioItem ti, StreamMetadata metadata) {
        String shoutcast;
        if (metadata != null && metadata != StreamMetadata.none()) {
            String crlf = System.getProperty("line.separator");
            trackInfoTitle = metadata.getSongTitle().length() > 0 ? ti.title + crlf + crlf + metadata.getSongTitle() : ti.title;
            shoutcast = getString(metadata.status != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline) + crlf
                    + getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)) + crlf
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) + crlf
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) + crlf
                    + getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
        } else {
            trackInfoTitle = ti.title;
            shoutcast = "";
        }
        trackInfoShoutcast = shoutcast;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = ti.description;
    }

    /**
     * Ends a fetch: the task and item are cleared at once, and the dialog switch is posted to the
     * handler, so this can be called from a task callback. A live stream that gave no metadata has
     * its URI stored as lastBadHtml, so the next request for it opens the dialog without fetching.
     */
    private void showTrackInfo(final AudioItem ti, final StreamMetadata metadata) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfo(ti, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    if (ti.type.isLiveStream() && (metadata == null || metadata == StreamMetadata.none())
                            && isNewBadHtml(ti.uri))
                        lastBadHtml = ti.uri;
                }
            });
        }
    }

    // Brings the service's playlist in line with the given one, keeping the currently playing track.
    private void mergeServicePlaylist(Playlist newPlaylist) {
        // Playlist.beginMerge runs before the comparison. The comparison uses the playlist field,
        // which both callers set to newPlaylist just before. If the service playlist is not the
        // same as newPlaylist, the method returns without handing it over. Otherwise the service's
        // current index is kept when it still names the playing item, and failing that the item is
        // looked up with indexOf and then by URI. For example, an item now at row 5 while the
        // service index says 3 gives newTrack 5.
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.beginMerge();
                if (!svcPlaylist.matches((Object) playlist)) {
                    if (!svcPlaylist.isSame(newPlaylist)) {
                        return;
                    }
                    int newTrack = svcPlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.areSame(svcPlaylist.getItem(newTrack), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            newTrack = newPlaylist.indexOf(audioItem);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                // The new playlist takes the service's playback state, which saveListPosition
                // later stores as playerState.
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startPosition = 0;
        }
    }

    private void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Sequential, and any other mode, resets the shuffle icon with the secondary tint; SHUFFLE
     * only changes the tint to primary, keeping the current drawable.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode shuffleMode) {
        ImageButton ib = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            Drawable drawable;
            int tint;
            switch (shuffleMode) {
                case SEQUENTIAL:
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    ib.setImageDrawable(drawable);
                    tint = secondaryTint;
                    ib.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    tint = primaryTint;
                    ib.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    drawable = getResources().getDrawable(R.drawable.ic_shuffle_black_24dp);
                    ib.setImageDrawable(drawable);
                    tint = secondaryTint;
                    ib.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies the mode to this playlist first, reshuffling it for SHUFFLE. The service's playlist
     * gets the same mode but is reshuffled only when its order differs from ours, which keeps a
     * playlist shared since onServiceConnected from being shuffled twice. The mode is then stored
     * by name, the indicator updated, and the toast shown if text was given.
     */
    private void setShuffleMode(Playlist.ShuffleMode shuffleMode, String toastText) {
        // Save the new setting
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist svcPlaylist = null;
        if (audioService != null) {
            svcPlaylist = audioService.getPlaylist();
        }
        if (svcPlaylist != null) {
            boolean identity = false;
            svcPlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                if (playlist != null)
                    identity = svcPlaylist.hasSameOrder(playlist);
                if (!identity) {
                    svcPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * OFF uses the repeat icon with the secondary tint, ONE_TRACK the repeat-one icon with the
     * primary tint, and ALL_TRACKS the repeat icon ending with the primary tint; any other mode is
     * drawn like OFF.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
        if (iv != null) {
            Drawable drawable;
            int tint;
            switch (repeatMode) {
                case OFF:
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(drawable);
                    tint = secondaryTint;
                    iv.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    iv.setImageDrawable(drawable);
                    tint = primaryTint;
                    iv.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(drawable);
                    tint = ThemeUtils.getColorAttribute(this, R.attr.colorPrimary);
                    iv.setColorFilter(tint);
                    tint = primaryTint;
                    iv.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                default: {
                    drawable = getResources().getDrawable(R.drawable.ic_repeat_black_24dp);
                    iv.setImageDrawable(drawable);
                    tint = secondaryTint;
                    iv.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * Applies the mode to the service and the playlist when present, updates the indicator, stores
     * the name under PREF_REPEAT_MODE, and shows the toast only for non-empty text; the menu paths
     * pass null and get no toast.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText) {
        // Save the new setting
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.repeatMode = repeatMode;

        updateRepeatIndicator(repeatMode);

        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The same listener is given to the builder twice; it tells the two buttons apart by its which
     * argument.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(this)
                .b(message)
                .a(listener)
                .b(listener)
                .a(cancelListener)
                .b()
                .show();
    }

    /**
     * Stores the pending set-as request, then explains why the system write-settings screen is
     * needed. The positive button opens that screen for this package with request code 50, which
     * onActivityResult picks up; declining or cancelling clears the pending values.
     */
    private void requestWriteSettingsPermission(final int type, int track) {
        pendingType = type;
        pendingTrack = track;
        String message = getString(R.string.write_settings_permission_request);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        Uri uri = Uri.parse("package:com.ixlerel.dev291430.app682247");
                        intent.setData(uri);
                        startActivityForResult(intent, 50);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingType = -1;
                        pendingTrack = -1;
                        break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                pendingType = -1;
                pendingTrack = -1;
            }
        };

        showPermissionRationale(message, listener, cancelListener);
    }

    /**
     * Text that is null or empty is ignored. The one Toast is created with empty text on first use
     * and reused from then on.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * -1 takes the primary tint from the toolbar theme when one is set and otherwise keeps the
     * current tint; any other value becomes the primary tint directly. The secondary tint starts
     * equal to the primary and is replaced by the theme's secondary color when a toolbar theme
     * exists. Play, pause, previous, next, the title and both time labels get the primary tint;
     * shuffle and repeat get the secondary until updateModeIndicators colors them by mode.
     */
    private void applyThemeColors(int colorPrimary) {
        if (colorPrimary == -1) {
            // No color has been specified. Use the color of the toolbar theme.
            int toolbarTheme = ThemeUtils.getResourceAttribute(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                colorPrimary = ThemeUtils.getPrimaryColor(ThemeUtils.createThemedContext(this, toolbarTheme));
                primaryTint = colorPrimary;
            }
        } else {
            primaryTint = colorPrimary;
        }

        secondaryTint = primaryTint;

        int toolbarTheme = ThemeUtils.getResourceAttribute(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryTint = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarTheme), primaryTint);
        }

        ImageView iv;

        // Recolor the play and pause buttons
        iv = (ImageView) findViewById(R.id.play);
        if (iv != null)
            iv.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        iv = (ImageView)findViewById(R.id.pause);
        if (iv != null)
            iv.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView) findViewById(R.id.track_title);
        if (tv != null) {
            // Recolor the status track title
            tv.setTextColor(primaryTint);
        }

        tv = (TextView) findViewById(R.id.time_current);
        if (tv != null) {
            // Recolor the current time
            tv.setTextColor(primaryTint);
        }
        iv = (ImageView) findViewById(R.id.prev);
        if (iv != null)
            iv.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        iv = (ImageView) findViewById(R.id.next);
        if (iv != null)
            iv.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);

        iv = (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null)
            iv.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
        iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null)
            iv.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);

        tv = (TextView) findViewById(R.id.time_total);
        if (tv != null) {
            // Recolor the total time
            tv.setTextColor(primaryTint);
        }

    }

    /**
     * Only the MEDIA_MOUNTED state counts; a read-only mount returns false.
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
        return mounted;
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the saved scroll position. With a bound service it runs pending autoplay by the same rules
     * as onServiceConnected. autoPlayTrack is cleared after one attempt, and autoPlayPending after
     * either branch. Without a service both flags stay set for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null)
            return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1607124966_d62b4d1601));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        // Do we play the playlist now ?
        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean identity = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !identity)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean identity = playlist.isSame(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !identity)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    /**
     * One private preference file shared by every audio activity holds the shuffle and repeat
     * modes; list positions use the per-activity getPreferences file instead.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * The stored preference wins. Because loadRepeatModePref defaults to OFF, the playlist and
     * service fallbacks are reached only when getAudioPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = loadRepeatModePref();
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

    /**
     * Same order as getRepeatMode: the stored preference defaults to SEQUENTIAL, so the fallbacks
     * are reached only without a preference file.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = loadShuffleModePref();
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

    private Playlist.RepeatMode loadRepeatModePref() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            // valueOf throws if the stored name is not a RepeatMode constant.
            String name = audioPrefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(name);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode loadShuffleModePref() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences audioPrefs = getAudioPrefs();
        if (audioPrefs != null) {
            String name = audioPrefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name());
            shuffleMode = Playlist.ShuffleMode.valueOf(name);
        }
        return shuffleMode;
    }

    /**
     * Stores the first fully visible row, using 0 when no row is fully visible (-1), and with a
     * playlist also its state name and current index. getPreferences(0) is this activity's private
     * file.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstPos == -1)
                firstPos = 0;
            SharedPreferences sp = getPreferences(0);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPos);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Only the row index is read back; playerState and currentTrack are written by
     * saveListPosition but not restored here.
     */
    private void restoreListPosition() {
        SharedPreferences sp = getPreferences(0);
        if (sp != null) {
            int firstPos = sp.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstPos);
            }
        }
    }

    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * True when the service holds a playlist that isSame as this one, whatever its playback state;
     * a paused or stopped service still counts.
     */
    private boolean isPlayingCurrentPlaylist() {
        // Is audio service currently playing track of the current playlist ?
        boolean isPlayingCurrentPlaylist =
                (audioService != null && playlist != null && playlist.isSame(audioService.getPlaylist()));

        return isPlayingCurrentPlaylist;
    }

    /**
     * From Android M (API 23) the system write-settings grant is required; earlier versions always
     * allow writing.
     */
    private boolean canWriteSettings() {
        boolean canWrite;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        } else {
            // pre-Marshmallow. access is allowed
            canWrite = true;
        }
        return canWrite;
    }

    /**
     * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE reports no
     * phone.
     */
    private boolean hasPhoneSupport() {
        boolean res = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
                res = false;
        }
        return res;
    }

    private void startStatusBlink() {
        if (blinkTimer != null)
            blinkTimer.start();
    }

    /**
     * The timer is stopped only once the time view has been looked up, and the view is then left
     * visible after the blinking.
     */
    private void stopStatusBlink() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With the menu item present, it goes to android.support.v4.view.g.b and nothing stays
     * pending. Without it, startProgressWhenReady stays true so onCreateOptionsMenu calls this
     * again.
     */
    private void startRefreshAction() {
        boolean pending;
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            pending = false;
        } else {
            // The menu item is not ready yet; start once it has been created.
            pending = true;
        }
        startProgressWhenReady = pending;
    }

    /**
     * Clears the pending flag whether or not the menu item exists.
     */
    private void stopRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * The playlist index moves first even if nothing can play. Playback needs both the item from
     * the adapter row and a service. The play intent carries the index, and trackTitleView is
     * dropped so the title view is looked up again. When the service is not bound yet, the same
     * intent is used to bind it; otherwise the controls are refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = null;
        if (adapter != null) {
            audioItem = (AudioItem) adapter.getItem(position);
        }

        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startPosition = 0;
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Only the three RingtoneManager types used by this screen have labels; any other type throws
     * IllegalArgumentException.
     */
    private String getSetAsLabel(int ringtoneType) {
        int labelId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                labelId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                labelId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                labelId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
        }
        String setAs = getString(labelId);
        return setAs;
    }

    /**
     * The view is looked up on first use and cached until onStop or playTrack drops it; a missing
     * view makes the call a no-op.
     */
    private void setCurrentTime(String szCurrentTime) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);

        if (currentTimeView != null)
            currentTimeView.setText(szCurrentTime);
    }

    private void setTotalTime(String szTotalTime) {
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);

        if (totalTimeView != null)
            totalTimeView.setText(szTotalTime);
    }

    /**
     * statusText is recorded before the view lookup, so the saved status survives even when the
     * title view is missing.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    // Brings the cache states of the playlist items in line with the cached files and the player.
    final class CacheSyncTask extends AsyncTask {
        /**
         * The activity whose playlist and services are read in the background.
         */
        Audioplayer_1607124966_d62b4d1601 activity;

        /**
         * Walks every playlist item, stopping early when cancelled, and brings each cache entry in
         * line with the disk and the player. An available entry whose file is gone becomes
         * unavailable. A DOWNLOADED but unavailable entry becomes available when its file exists,
         * and is reset to NONE otherwise. The result tells onPostExecute whether anything changed.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean storageAvailable = CachePolicy.isStorageAvailable();
                boolean autoDownload = CachePolicy.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean isCurrentPlaylist = activity.playlist.isSame(activity.audioService.getPlaylist());
                    // AudioItem.empty() is compared against when the service plays another
                    // playlist, so no item of this list counts as current.
                    AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            boolean isCurrentItem = audioItem.isSame(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setAvailable(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.State.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                    changed = true;
                                }
                                CacheItem.State state = cacheItem.state;
                                // With auto download on, QUEUED entries for downloadable
                                // non-stream items are queued again. PLAYING or STREAMING entries
                                // that are not the service's current item are set to STOPPED.
                                if (autoDownload && state == CacheItem.State.QUEUED) {
                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((state == CacheItem.State.PLAYING || state == CacheItem.State.STREAMING)
                                        && (!isCurrentPlaylist || !isCurrentItem)) {
                                    activity.audioCacheService.setState(uri, CacheItem.State.STOPPED);
                                    changed = true;
                                }
                            }
                            // The current item takes STREAMING or PLAYING while playing and PAUSED
                            // while paused; a stopped service leaves its state alone.
                            if (isCurrentPlaylist && isCurrentItem) {
                                AudioCacheService service;
                                CacheItem.State newState;
                                if (activity.audioService.isPlaying()) {
                                    service = activity.audioCacheService;
                                    newState = activity.audioService.isStreaming()
                                            ? CacheItem.State.STREAMING
                                            : CacheItem.State.PLAYING;
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.audioCacheService;
                                    newState = CacheItem.State.PAUSED;
                                }
                                service.setState(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a playback service only the availability checks run. An entry
                    // already in line with its file is skipped with continue, so changed turns
                    // true only when an entry was rewritten.
                    int size = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.available) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAvailable(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.State.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAvailable(uri, true);
                                    } else {
                                        activity.audioCacheService.setState(uri, CacheItem.State.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled() {}

        /**
         * The list is redrawn only when the task finished uncancelled and reported a change.
         */
        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
