/*
 * Shows a list of audio tracks with play, pause, stop, previous, next, shuffle and repeat
 * controls. Playback runs by sending action intents to a bound AudioService, and the service's
 * local broadcasts update the seek bar, times, title and buttons. The playlist is either built at
 * once from resource arrays or, when those arrays call for expansion, loaded, expanded and saved
 * by the playlist manager service, which returns the result through a static current playlist and
 * a broadcast. Shuffle and repeat modes are stored in shared preferences and copied onto both the
 * activity's playlist and the service's playlist. A long press offers per-track actions: a track
 * info dialog filled by background metadata tasks, setting a track as a sound after permission
 * steps, sharing, and cache actions. onStart binds the service and registers the receivers, and
 * onStop saves the playlist, unbinds and unregisters, so those two must stay paired.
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
 * Activity that is its own click listener for the player buttons and its own item-click and
 * context-menu listener for the PlaylistAdapter rows; the adapter reports a row position, and
 * every action here treats that position as an index into the field playlist.
 */
public class Audioplayer_1607124642_a6580685c7 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean firstRun = true;

    /**
     * These values are menu group ids: the group picks the action, while the item id of each entry
     * carries the playlist index. The first three also serve as request codes for the storage
     * permission request, so onRequestPermissionsResult can tell which sound type was asked for.
     */
    private static final int CONTEXT_MENU_RINGTONE_ID = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND_ID = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND_ID = 3;
    private static final int CONTEXT_MENU_SHARE_ID = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_PLAY_AGAIN = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_REWIND = 18;
    private static final int CONTEXT_MENU_DELETE_CACHED_FILE = 19;

    /**
     * Marks pendingType and pendingIndex as holding no deferred sound request; both are reset to
     * it together whenever a request finishes or is dropped.
     */
    private static final int NO_REQUEST_CODE = -1;

    /**
     * Ids passed to showDialog; the managed-dialog calls route them to onCreateDialog once and to
     * onPrepareDialog on every show.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /**
     * Static, so one helper is shared by every instance of this activity; it is only asked whether
     * the parent screen is reachable under the material theme.
     */
    private static AndromoActivity.NavigationHelper themeChecker = new AndromoActivity.NavigationHelper();

    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;

    /**
     * -1 means not looked up yet; onCreate fills it from AppInfo so the share text can name the
     * app.
     */
    int themeId = -1;
    /**
     * Vertical scroll of the track info text, read from the dialog's scroll view when state is
     * saved and reapplied when the dialog is prepared; reset to 0 for each newly fetched track.
     */
    int scrollY;
    /**
     * The track info fields below are filled by setTrackInfo or by the asset metadata callback and
     * read by onPrepareDialog, where a null or empty value hides that row together with its
     * heading and divider.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Track whose info is being fetched. It must be set before showDialog(DIALOG_PROGRESS),
     * because onPrepareDialog reads it to start the fetch; it is saved as a parcelable so a fetch
     * in progress starts again after recreation.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task, if any; cancelled when the progress dialog is cancelled or the
     * activity is destroyed, and cleared by each completion path.
     */
    TrackInfoTask infoTask;
    /**
     * URI of the last live stream whose metadata lookup came back with nothing; isNewHtml compares
     * against it so the same stream is not queried again, and it is kept across recreation under
     * the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * True while the track info dialog is open; cleared by the dialog's button and cancel
     * listeners, and onSaveInstanceState captures the scroll offset only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing so it can be
     * saved and shown again, and compared with the no-track string to decide whether a title
     * should be replaced.
     */
    private String statusText;
    /**
     * Sound type and playlist index of a set-as-sound request that is waiting on a permission;
     * both must differ from NO_REQUEST_CODE for onActivityResult to resume it.
     */
    private int pendingType = NO_REQUEST_CODE;
    private int pendingIndex = NO_REQUEST_CODE;
    private PlayerType playerType = PlayerType.STREAM;
    private Playlist playlist;
    private CacheConnection trackLoader;
    /**
     * Bound player service, null until onServiceConnected runs; almost every control path checks
     * it, and when it is null the controls either move only the local playlist or do nothing.
     */
    private AudioService audioService;
    /**
     * Set only through cacheConnection; when it is null the download and delete actions are sent
     * as intents that start AudioCacheService instead of direct calls.
     */
    private AudioCacheService cacheService;
    /**
     * A non-null receiver means it is registered with broadcastManager: onStart registers only
     * when null and onStop unregisters and nulls it, which keeps each registration matched by one
     * unregistration.
     */
    private AudioServiceReceiver audioReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * Refresh menu entry, present only when needRefresh was set as the menu was built; while it is
     * null an animation request has to wait in progressPending.
     */
    private MenuItem refreshItem;
    /**
     * One Toast reused by showToast so rapid mode changes replace its text instead of queuing
     * several toasts.
     */
    private Toast toast = null;
    private int toolbarColor;
    /**
     * Colors in ARGB form; this default is white at alpha 0xDF, and applyThemeColors replaces both
     * from the toolbar theme or the title color.
     */
    private int playColor = 0xDFFFFFFF;
    private int indicatorColor = 0xDFFFFFFF;
    private LocalBroadcastManager broadcastManager;
    /**
     * serviceBinding is set as bindService is called and serviceBound once the connection arrives;
     * checking both in onStart keeps a second bind from being issued while the first is pending,
     * and onStop unbinds if either is set.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheBound;
    /**
     * These switches decide which long-press and toolbar share entries are offered and whether the
     * matching handlers act.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Phase of the current-time blink, flipped on each blinker tick.
     */
    private boolean blinkOn = false;
    /**
     * Cancelled and dropped in onStop so a background pass does not outlive the visible activity.
     */
    private CacheSyncTask cacheTask;
    /**
     * The views below are looked up lazily and cached; titleView and seekBar are nulled in onStop
     * so they are found again after a restart.
     */
    private TextView titleView;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private View trackInfoView;
    /**
     * True only on a fresh launch not opened from a notification; whichever of updateListAdapter
     * or the service connection first has both a playlist and the service uses it to start track
     * 0, then clears it.
     */
    private boolean startupPending;
    /**
     * True when the resource arrays need the playlist manager to build the list; it decides in
     * onCreate between going through the manager and building the playlist directly, and onRestart
     * and onStop act only when it is set.
     */
    private boolean playlistExpandable;
    /**
     * Whether the refresh menu entry is offered; saved so a recreated activity keeps the same
     * menu.
     */
    private boolean needRefresh;
    /**
     * Set when the refresh animation was asked for before the refresh menu entry existed, so
     * onCreateOptionsMenu starts it once the entry is created.
     */
    private boolean progressPending;
    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retained;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Track index requested by the launching intent's AutoPlayTrack extra, or -1; read only on a
     * fresh create so recreation does not replay it, and reset to -1 after one attempt.
     */
    private int autoPlayTrack = -1;

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView.NO_POSITION, are ignored; otherwise the tapped
        // row's index goes to playTrack, which also moves the playlist cursor.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        // Builds the long-press menu for one row. Each entry uses its action id as the group and
        // the row position as its item id, which is how onContextItemSelected recovers the index.
        // Nothing is added for an invalid index, and the track info entry appears only when the
        // item exists.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // A ringtone is offered only on devices with a phone radio, matching the check
            // setItemAsSound makes again before acting.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(CONTEXT_MENU_RINGTONE_ID, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND_ID, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(CONTEXT_MENU_ALARM_SOUND_ID, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(CONTEXT_MENU_SHARE_ID, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607124642_a6580685c7_activity_title);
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
        // Reachability of the parent is delegated to the shared static helper with the material
        // theme name.
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the one requestWriteSettings uses for the system write-settings
        // screen. When writing is now allowed and a request was saved, setAsSound resumes it with
        // the saved type and index; otherwise the saved request is dropped. Every code is then
        // passed on to the superclass.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != NO_REQUEST_CODE && pendingIndex != NO_REQUEST_CODE) {
                    setAsSound(pendingType, pendingIndex);
                }
            } else {
                pendingType = NO_REQUEST_CODE;
                pendingIndex = NO_REQUEST_CODE;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Routes the player control buttons by view id; a null view is ignored.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity's playlist is handed to the service before the play intent, so
                    // the service plays this list from its current index, or from 0 when there is
                    // no playlist; the player type extra is always 0 here.
                    audioService.setPlaylist(playlist);
                    audioService.playbackFlags = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);

                    startService(intent);

                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                // Pause and stop only send the service's own action intent; with no bound service
                // the tap does nothing.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing a playlist from the same source, the service moves
                // to the previous track itself; otherwise only the local cursor moves and the list
                // is redrawn so the highlighted row follows it.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());

                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();

                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as for previous: the service advances when it holds this playlist's
                // source, else the local cursor moves with a manual advance reason.
                if (isPlayingCurrentPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(Playlist.AdvanceReason.MANUAL);

                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles between sequential and shuffle, with a toast naming the new state.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; for
                // example two taps starting from OFF leave ALL_TRACKS set and saved.
                Playlist.RepeatMode mode = getRepeatMode();

                switch (mode) {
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles a long-press choice. The item id is the playlist index set in
        // onCreateItemContextMenu; an id of -1 or an unknown group is left to the superclass.
        // Every known group returns true even when a guard stops the action.
        int playlistIndex = item.getItemId();

        if (playlistIndex == -1) {
            return super.onContextItemSelected(item);
        }

        AudioItem audioItem;

        switch (item.getGroupId()) {
            case CONTEXT_MENU_TRACK_INFO:
                if (playlist != null) {
                    audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        // pendingItem must be in place before the progress dialog is shown, since
                        // onPrepareDialog reads it to start the metadata fetch.
                        pendingItem = audioItem;
                        showDialog(DIALOG_PROGRESS);
                    }
                }
                break;

            case CONTEXT_MENU_RINGTONE_ID:
                // The three sound cases share one pattern: with system-settings write access the
                // request goes straight to setAsSound, otherwise requestWriteSettings saves it and
                // sends the user to the settings screen, after which onActivityResult resumes it.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        setAsSound(CONTEXT_MENU_RINGTONE_ID, playlistIndex);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_RINGTONE_ID, playlistIndex);
                    }
                }
                break;

            case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        setAsSound(CONTEXT_MENU_NOTIFICATION_SOUND_ID, playlistIndex);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_NOTIFICATION_SOUND_ID, playlistIndex);
                    }
                }
                break;

            case CONTEXT_MENU_ALARM_SOUND_ID:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        setAsSound(CONTEXT_MENU_ALARM_SOUND_ID, playlistIndex);
                    } else {
                        requestWriteSettings(CONTEXT_MENU_ALARM_SOUND_ID, playlistIndex);
                    }
                }
                break;

            case CONTEXT_MENU_SHARE_ID:
                if (shareEnabled) {
                    Intent sendIntent = null;

                    if (playlist != null) {
                        audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            // The text is the formatted description of the row's track; only if
                            // that comes out empty does the app-name message replace it.
                            String text = describeTrack(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                            }

                            sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            // Downloads a track and plays it afterwards. A PLAY intent for AudioService, carrying
            // the index, player type 0, the playlist id, the manager prefix, the title when there
            // is one and a pending intent that reloads the playlist file, is wrapped in a
            // PendingIntent and handed to the cache side to fire once the download is done.
            case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
                if (playlist != null) {
                    audioItem = playlist.getItem(playlistIndex);
                    // Live streams and items that cannot be downloaded are skipped without a
                    // message.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent here gets its own request code from
                        // RequestCodes.next, so the reload intent and the play intent are created
                        // separately.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;

                        String trackName = audioItem.title;

                        // Intent that starts playback once the download is done
                        Intent serviceIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY",
                                null, this, AudioService.class);

                        serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlistIndex);
                        serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);

                        if (currentPlaylist != null) {
                            serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", currentPlaylist.id);
                        }

                        serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1607124642_a6580685c7_PlaylistManager.getActionPrefix());

                        if (trackName != null && !trackName.isEmpty()) {
                            serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", trackName);
                        }

                        Intent loadIntent = Audioplayer_1607124642_a6580685c7_PlaylistManager.createLoadIntent(this, "Audioplayer_1607124642_a6580685c7_playlist.json");
                        serviceIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(),
                                        loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent.getService(
                                this, requestCode, serviceIntent, 0);

                        if (pendingIntent != null) {
                            // A bound cache service takes the download directly; otherwise the
                            // same request, with autoplay on and the pending play intent, goes out
                            // as a DOWNLOAD intent that starts the cache service.
                            if (cacheService != null) {
                                cacheService.download(audioItem.uri, false, true, pendingIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pendingIntent);

                                startService(intent);
                            }

                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
            break;

            case CONTEXT_MENU_DOWNLOAD: {
                if (playlist != null) {
                    audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Download only: the intent path sets autoplay to false, and the bound
                        // path queues the URI.
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);

                            startService(intent);
                        } else {
                            cacheService.enqueueDownload(audioItem.uri);
                        }
                    }
                }
            }
            break;

            case CONTEXT_MENU_CANCEL_DOWNLOAD: {
                // Cancelling needs the bound cache service; there is no intent path for it.
                if (playlist != null && cacheService != null) {
                    audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
            }
            break;

            case CONTEXT_MENU_PLAY:
            case CONTEXT_MENU_PLAY_AGAIN:
                // Both play entries start the chosen index through playTrack.
                playTrack(playlistIndex);

                getEventName();
                getActivityTitleForAnalytics();
                break;

            case CONTEXT_MENU_PAUSE:
                // Pause acts only when the chosen row is the current track of a service playlist
                // from the same source; continue-playback is turned off before the pause is sent,
                // and stop below follows the same rule.
                if (audioService != null && playlist != null
                        && playlist.hasSameSource(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.playbackFlags = 0;
                    audioService.setContinuePlayback(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_MENU_STOP:
                if (audioService != null && playlist != null
                        && playlist.hasSameSource(audioService.getPlaylist())
                        && playlist.isCurrentIndex(playlistIndex)) {
                    audioService.playbackFlags = 0;
                    audioService.setContinuePlayback(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            case CONTEXT_MENU_REWIND:
                // Rewinds the chosen track. If it is the service's current track, playback seeks
                // to 0 and its stored position is reset; otherwise only the cache service's stored
                // position for that item is reset, which needs the cache service bound. The list
                // is redrawn only if one of these happened.
                if (audioService != null && playlist != null) {
                    boolean updated = false;

                    if (playlist.hasSameSource(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.playbackFlags = 0;
                        audioService.setContinuePlayback(false);
                        audioService.seekTo(0);

                        if (cacheService != null) {
                            cacheService.setPlaybackPosition(playlist.getItemKey(playlistIndex), 0);
                        }

                        updated = true;
                    } else if (cacheService != null) {
                        cacheService.setPlaybackPosition(playlist.getItemKey(playlistIndex), 0);

                        updated = true;
                    }

                    if (updated) {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case CONTEXT_MENU_DELETE_CACHED_FILE: {
                // Deletes the cached file by URI, directly when the cache service is bound and
                // through a DELETE intent otherwise.
                if (playlist != null) {
                    audioItem = playlist.getItem(playlistIndex);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);

                            startService(intent);
                        } else {
                            cacheService.deleteFile(audioItem.uri);
                        }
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
    public void onCreate(Bundle icicle) {
        // Sets up the controls and the list, restores saved state, then obtains the playlist by
        // one of three routes: wait for a manager job already running, ask the manager to load a
        // saved file, or build the playlist straight from resource arrays.
        super.onCreate(icicle);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607124642_a6580685c7_activity_title);

        // The control bar is inflated from its stub before any button lookup, because the buttons
        // live in that layout. setInflatedId(-1), the value of View.NO_ID, lets the inflated root
        // keep its own id, which onToolbarSwatchReady later looks up as music_controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons already cached are reused; each control found gets this activity as its click
        // listener, so onClick must handle every id registered here.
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

        ImageButton btnShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btnShuffle != null) {
            btnShuffle.setOnClickListener(this);
        }

        ImageButton btnRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (btnRepeat != null) {
            btnRepeat.setOnClickListener(this);
        }

        // The list must exist before updateListAdapter and restoreScrollPosition run, both of
        // which can be reached further down.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        if (themeId == -1) {
            themeId = AppInfo.getThemeId(this);
        }

        boolean restored = false;

        // Restores state written by onSaveInstanceState; every key here must match the one used
        // there. restored becomes true only when a metadata fetch was in progress.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");

            AudioItem item = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            pendingItem = item;
            if (item != null) {
                restored = true;
            }

            trackTitle = icicle.getString("TrackInfoTitle");
            trackAlbum = icicle.getString("TrackInfoAlbum");
            trackArtist = icicle.getString("TrackInfoArtist");
            trackYear = icicle.getString("TrackInfoYear");
            trackShoutcast = icicle.getString("TrackInfoShoutcast");
            trackDescription = icicle.getString("TrackInfoDescription");
            scrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            // Restored status text is shown again right away.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefresh = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        boolean fromNotification = false;

        if (intent != null) {
            // Auto-play is read only when there is no saved state; after recreation it stays -1.
            autoPlayTrack = icicle == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // First-launch play is wanted only on a fresh create that did not come from a
        // notification.
        startupPending = icicle == null && !fromNotification;

        // If the manager is already loading or expanding, no new request is sent and its broadcast
        // will deliver the playlist. On a fresh create expandability is recomputed from the
        // arrays; after recreation the saved values stand. The refresh spinner resumes only for an
        // expansion.
        if (Audioplayer_1607124642_a6580685c7_PlaylistManager.isLoadingOrExpanding(this)) {
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1607124642_a6580685c7_track_types,
                        R.array.Audioplayer_1607124642_a6580685c7_track_files);
                needRefresh = playlistExpandable;
            }

            if (Audioplayer_1607124642_a6580685c7_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607124642_a6580685c7_track_types,
                    R.array.Audioplayer_1607124642_a6580685c7_track_files);

            // An expandable playlist gets the refresh entry and is loaded from its saved file; the
            // result arrives through PlaylistManagerReceiver.
            if (playlistExpandable) {
                needRefresh = true;

                // A saved playlist of any age is accepted while track info is being restored
                long maxAge;
                if (showingTrackInfo || restored) {
                    maxAge = 0L;
                } else {
                    // 86400000 ms is 24 hours, the same limit onRestart uses.
                    maxAge = 86400000L;
                }

                loadPlaylist(maxAge);
            } else {
                // A playlist that needs no expansion is built here from the four parallel resource
                // arrays under the given media folder, carrying the current shuffle and repeat
                // modes, and attached to the list at once.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.mediaRoot = "Audioplayer_1607124642_a6580685c7/playlist_15";

                Playlist.PlaylistExpander tracksBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1607124642_a6580685c7_track_files,
                        R.array.Audioplayer_1607124642_a6580685c7_track_titles,
                        R.array.Audioplayer_1607124642_a6580685c7_track_descriptions,
                        R.array.Audioplayer_1607124642_a6580685c7_track_types);
                tracksBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = getRepeatMode();
                tracksBuilder.ownerClassName = getClass().getName();

                playlist = tracksBuilder.build();

                updateListAdapter();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad is placed in its layout slot here and again in onDelayedAdLoad.
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, layout);

        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 asks applyThemeColors to take the colors from the toolbar theme rather than a given
        // title color.
        applyThemeColors(-1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds each of the two managed dialogs; their content is filled in onPrepareDialog each
        // time they are shown.
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog and
                // onSaveInstanceState find the rows and the scroll view through it.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.c.a builder = new android.support.v7.app.c.a(this)
                        .a()
                        .a(trackInfoView)
                        .a(new DialogInterface.OnClickListener() {
                            // Both the button and cancel listeners clear showingTrackInfo, so
                            // after the dialog closes its scroll position is no longer saved.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .a(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });

                dialog = builder.b();
            }
            break;

            case DIALOG_PROGRESS: {
                // Indeterminate progress shown while metadata is fetched. Cancelling it cancels
                // the running task and clears pendingItem; removeDialog discards the dialog so the
                // next request builds a fresh one and onPrepareDialog starts a new fetch.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_PROGRESS);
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
        // Inflates the options menu, pins the share action in the toolbar when sharing is on, and
        // keeps the refresh entry only when needRefresh is set; a refresh animation requested
        // earlier starts here now that the entry exists. The superclass then adds its part through
        // its three-argument variant.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.showContentAd(this, layout);
    }

    @Override
    public void onDestroy() {
        // Cancels an unfinished metadata fetch and drops the references to the pending item and
        // the service before the superclass tears down.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles toolbar and overflow choices; anything not marked handled also goes to the
        // superclass.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                // This entry only tells the user there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;

                break;

            case R.id.refresh: {
                // The scroll position is stored before a manual refresh so the rebuilt list can
                // return to it.
                saveScrollState();
                expandPlaylist();

                getEventName();
                getActivityTitleForAnalytics();

                handled = true;
            }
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

            case R.id.shuffle_mode_off:
                // The shuffle entries change the mode but leave handled false, so the superclass
                // also receives them.
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.share: {
                String text = "";

                // Share text comes from the service when it has a track loaded: the listening
                // message with the now-playing title, unless that title is empty or the no-track
                // string, followed by the URI when it can be shared. Otherwise the playlist's
                // current item is described; with nothing found the app name is used.
                if (audioService != null && audioService.isTrackLoaded()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.hasShareableUri()) {
                        String textSoFar = text;
                        // A space separates the message from the URI only when a message was
                        // written; an empty title gives the URI alone.
                        if (textSoFar.length() > 0) {
                            text = textSoFar + " ";
                        }

                        text += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    text = describeTrack(audioItem);
                }

                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppInfo.getAppName(this, themeId));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(sendIntent);

                handled = true;
            }
            break;

            case R.id.stop:
                // Stop sends the service's stop action and always counts as handled.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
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

        // The list position is stored on every pause so restoreScrollPosition can return to it
        // later.
        saveScrollState();

        retained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Called on every showDialog. For the info dialog it fills each row from the track fields;
        // for the progress dialog it starts the metadata fetch whose callback later closes it and
        // opens the info dialog.
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Nothing is filled unless the dialog is meant to be showing and its view has been
                // inflated.
                if (!showingTrackInfo || trackInfoView == null) {
                    return;
                }

                // A missing title shows the track-has-no-title text instead of an empty line.
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        titleText.setText(trackTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, stream status and description rows follow the same rule:
                // with text, the heading, divider and value are shown; with null or empty text all
                // three are hidden.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Posting the scroll defers it until the view has handled its pending
                        // layout, so the restored offset applies to the filled-in description.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, scrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
            break;

            case DIALOG_PROGRESS: {
                // The item is copied to a final local because the callbacks below outlive this
                // call and must use this item even if pendingItem changes.
                final AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams get their status from a remote metadata request unless that URI
                    // failed before, in which case the dialog opens at once with empty metadata.
                    if (item.type.isLiveStream()) {
                        // Only query the stream metadata if this address hasn't failed before
                        if (isNewHtml(item.uri)) {
                            // pendingItem is assigned again so it stays set while the task runs
                            // and is saved if the activity is recreated meanwhile.
                            pendingItem = item;

                            RemoteMetadataTask.Callback callback =
                                    new RemoteMetadataTask.Callback() {
                                        @Override
                                        public void onComplete(StreamMetadata metaData) {
                                            showTrackInfoDialog(item, metaData);
                                        }
                                    };

                            RemoteMetadataTask remoteTask = new RemoteMetadataTask(callback);
                            infoTask = remoteTask;
                            remoteTask.execute(new String[]{item.uri});
                        } else {
                            showTrackInfoDialog(item, StreamMetadata.empty());
                        }
                    } else {
                        pendingItem = item;

                        // Shared callback for the asset and remote-file tasks. It clears the task
                        // and pending item, then posts to the main thread to close the progress
                        // dialog and fill the fields: the found title, or the item's own title
                        // when none, plus artist, album and year, an empty stream status and the
                        // item's description.
                        AssetMetadataTask.Callback callback =
                                new AssetMetadataTask.Callback() {
                                    @Override
                                    public void onComplete(
                                            final String title,
                                            final String artist,
                                            final String album,
                                            final String year)
                                    {
                                        infoTask = null;
                                        pendingItem = null;

                                        if (uiHandler != null) {
                                            uiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    removeDialog(DIALOG_PROGRESS);

                                                    trackTitle = title != null && title.length() > 0 ? title : item.title;
                                                    trackArtist = artist;
                                                    trackAlbum = album;
                                                    trackYear = year;
                                                    trackShoutcast = "";
                                                    trackDescription = item.description;

                                                    scrollY = 0;
                                                    showingTrackInfo = true;

                                                    showDialog(DIALOG_TRACK_INFO);
                                                }
                                            });
                                        }
                                    }
                                };

                        // Bundled tracks are opened from the app's assets, with the playlist's
                        // media folder put in front of the file name when it is set; other tracks
                        // are fetched by URI.
                        if (item.isAsset()) {
                            AssetMetadataTask assetTask = new AssetMetadataTask(callback);
                            infoTask = assetTask;

                            try {
                                String fileName = item.uri;
                                String mediaRoot = playlist.mediaFolder;

                                if (mediaRoot != null && !"".equals(mediaRoot)) {
                                    fileName = mediaRoot + "/" + fileName;
                                }

                                // Load the metadata from assets...
                                assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
                            } catch (IOException exception) {
                                // If the asset cannot be opened the fetch ends at once: the
                                // progress dialog is closed and the info dialog opens with the
                                // item's own title and description.
                                exception.printStackTrace();

                                infoTask = null;
                                pendingItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_PROGRESS);
                                            showTrackInfoDialog(item, StreamMetadata.empty());
                                        }
                                    });
                                }
                            }
                        } else {
                            ArtLoaderTask loaderTask = new ArtLoaderTask(callback);
                            infoTask = loaderTask;
                            loaderTask.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // Shouldn't really happen but just in case...
                    if (uiHandler != null) {
                        // With no pending item there is nothing to fetch, so the progress dialog
                        // is just closed.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_PROGRESS);
                            }
                        });
                    }
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current shuffle and repeat modes; a repeat
        // mode other than ONE_TRACK or ALL_TRACKS checks the off entry.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                int id = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;

                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                MenuItem item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Receives the storage permission answer for setAsSound, whose request code is the sound
        // type. An empty result array, as after an interrupted request, counts as refused. On a
        // grant the saved index is set as that kind of sound. The saved request is cleared after
        // every result, including codes passed to the superclass.
        switch (requestCode) {
            case CONTEXT_MENU_RINGTONE_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case CONTEXT_MENU_ALARM_SOUND_ID:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setItemAsSound(pendingIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = NO_REQUEST_CODE;
        pendingIndex = NO_REQUEST_CODE;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // When the playlist comes from the manager, returning to the activity refreshes it from
        // the manager's recorded status: an expanded list is expanded again and a saved one
        // reloaded if it is at most a day old; any other status leaves it alone.
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Audioplayer_1607124642_a6580685c7_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is going through a configuration change that keeps its instance
        // object; onPause resets it.
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the state that onCreate restores under the same keys. The pending item is written
        // only while a fetch is in progress.
        super.onSaveInstanceState(outState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog only while it is open; otherwise no
        // offset is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                scrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    public void onStart() {
        // Binds to the player service and registers the three local receivers each time the
        // activity becomes visible, then brings the controls in line with whatever service state
        // is known.
        super.onStart();

        // The player type preference is read again on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            // Create an intent to start the service in case it hasn't started yet...
            Intent intent = new Intent(
                    "com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);

            // Bind to the service...
            // Flag 1 indicates a need to auto create the service if it doesn't already exist...
            bindService(intent, playerConnection, 1);
        }

        // Player broadcasts: state, now-playing text, position, track change and errors, all
        // handled by AudioServiceReceiver.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }

        // Results reported by the ringtone service.
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Playlist manager results for this player: loaded, not loaded, saved, expanded and error.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }

        // Uses whatever service reference is held; on a first start it is null, so the controls
        // show the no-track state until onServiceConnected runs.
        updatePlayerState();
    }

    @Override
    public void onStop() {
        // Undoes onStart: saves the playlist, cancels cache work, unbinds and unregisters, and
        // drops the cached title and seek bar views so they are found again after the next start.
        super.onStop();

        // Don't save the playlist while the playlist manager is saving or expanding it
        if (playlistExpandable) {
            // The manager's own saving or expanding job already writes the same playlist file, so
            // no second save request is sent meanwhile.
            if (!Audioplayer_1607124642_a6580685c7_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // unbindService is called while a bind is merely pending as well, and both flags are
        // cleared so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    protected void onToolbarSwatchReady(int color, int titleColor) {
        // A color of -1 means no toolbar color was found, leaving the control bar's background as
        // it is; the title color is applied in either case.
        if (color != -1) {
            toolbarColor = color;

            LinearLayout playerControls = (LinearLayout) findViewById(R.id.music_controls);
            if (playerControls != null) {
                playerControls.setBackgroundColor(toolbarColor);
            }
        }

        applyThemeColors(titleColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected void setContentView() {
        // Supplies the layout the base activity inflates.
        setContentView(R.layout.audio_main);
    }

    // ************************************************
    // Protected custom class definitions
    // ************************************************
    final class CacheSyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected final Boolean doInBackground(Object[] params) {
            // Reconciles the cache service's entries for each playlist item with the files on disk
            // and with playback, off the main thread, and returns whether any entry changed so
            // onPostExecute can redraw the list. It needs both a playlist and a bound cache
            // service; with either missing it returns false.
            boolean changed = false;

            if (playlist != null && cacheService != null) {
                // persist says whether cached files are kept; keepMissing says whether queued
                // downloads should be restarted.
                boolean persist = CacheSettings.isPersistent();
                boolean keepMissing = CacheSettings.resumeQueuedDownloads();

                // With the player service bound, playback states are reconciled as well; the else
                // branch below does only the file checks.
                if (audioService != null) {
                    boolean isCurrent = playlist.hasSameSource(audioService.getPlaylist());
                    // When the service is playing another source, an empty item is compared
                    // against, so no row counts as playing.
                    AudioItem playingAudioItem = isCurrent ?
                            audioService.getCurrentItem() :
                            AudioItem.empty();

                    String fileName;
                    int size = playlist.size();

                    // The loop stops early once the task is cancelled.
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        fileName = item.uri;

                        boolean audioItemIsPlaying = item.isSameTrack(playingAudioItem);

                        if (cacheService.hasItem(fileName)) {
                            CacheItem cacheItem = cacheService.getItem(fileName);

                            // A persisted entry whose file is gone, or any persisted entry while
                            // persistence is off, loses its persisted flag.
                            if (cacheItem.persisted) {
                                boolean good = false;

                                if (persist &&
                                        cacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0)
                                {
                                    good = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                }

                                if (!good) {
                                    cacheService.setItemFlag(fileName, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean good = false;

                                // We have a file that should have been downloaded...
                                if (persist && cacheService != null) {
                                    if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(
                                                cacheService.getFilePath(cacheItem.fileName));

                                        good = file.exists();
                                    }
                                }

                                if (good) {
                                    cacheService.setItemFlag(fileName, true);
                                } else {
                                    cacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;

                            // Queued downloads are queued again only when the setting asks for it
                            // and the item can be downloaded and is not a live stream.
                            if (keepMissing && state == CacheItem.CacheState.QUEUED) {
                                // Restart a queued download...
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    cacheService.enqueueDownload(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // The item isn't the one playing in the current playlist any more,
                                // mark it stopped.
                                if (!isCurrent || !audioItemIsPlaying) {
                                    cacheService.setItemState(fileName, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current track's entry then takes the service's state: STREAMING or
                        // PLAYING while playing, PAUSED while paused; a stopped service leaves it
                        // as it is.
                        if (isCurrent && audioItemIsPlaying) {
                            if (audioService.isPlaying()) {
                                if (audioService.isStreaming()) {
                                    cacheService.setItemState(fileName, CacheItem.CacheState.STREAMING);
                                } else {
                                    cacheService.setItemState(fileName, CacheItem.CacheState.PLAYING);
                                }

                                changed = true;
                            } else if (audioService.isPaused()) {
                                cacheService.setItemState(fileName, CacheItem.CacheState.PAUSED);

                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without the player service only the persisted and downloaded checks run;
                    // playback states are left untouched.
                    String fileName;
                    int size = playlist.size();

                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        fileName = item.uri;

                        if (cacheService.hasItem(fileName)) {
                            CacheItem cacheItem = cacheService.getItem(fileName);

                            if (cacheItem.persisted) {
                                boolean good = false;

                                if (persist &&
                                        cacheService != null &&
                                        cacheItem.fileName != null &&
                                        cacheItem.fileName.length() > 0)
                                {
                                    good = new File(cacheService.getFilePath(cacheItem.fileName)).exists();
                                }

                                if (!good) {
                                    cacheService.setItemFlag(fileName, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean good = false;

                                // We have a file that should have been downloaded...
                                if (persist && cacheService != null) {
                                    if (cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                        File file = new File(
                                                cacheService.getFilePath(cacheItem.fileName));

                                        good = file.exists();
                                    }
                                }

                                if (good) {
                                    cacheService.setItemFlag(fileName, true);
                                } else {
                                    cacheService.setItemState(fileName, CacheItem.CacheState.NONE);
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            // A cancelled pass changes nothing visible; otherwise the list is redrawn only when an
            // entry changed.
            if (isCancelled()) {
                return;
            }

            if (result) {
                if (recycler != null) {
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // ****************************************************************************
    // Protected class definitions...
    // ****************************************************************************
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ringtoneSet = "com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action);
            boolean errorOccurred = !ringtoneSet && "com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action);

            if (ringtoneSet) {
            } else if (errorOccurred) {
            }
        }
    }

    /**
     * Handles the playlist manager's results. At most one flag is set, since each test requires
     * the earlier ones to be false.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean playing = false;

            String action = intent.getAction();
            boolean loaded = "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
            boolean notLoaded = !loaded && "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action);
            boolean expanded = !loaded && !notLoaded && "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);
            boolean saved = !loaded && !notLoaded && !expanded && "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action);
            boolean failed = !loaded && !notLoaded && !expanded && !saved && "com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.broadcast.ERROR".equals(action);

            if (loaded) {
                // Whether the service should take the new list is decided before the field is
                // replaced: true when the service has no playlist or one from the same source as
                // the current local list.
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameSource(playlist)))
                {
                    playing = true;
                }

                // Modes are read before the swap and written onto the new playlist, so the loaded
                // list takes the current shuffle and repeat choice.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                // The manager publishes its result as a static current playlist; a null one leaves
                // the activity's list unchanged.
                Playlist newPlaylist = Audioplayer_1607124642_a6580685c7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    // syncServicePlaylist keeps the service's current track in the new list when
                    // the sources match.
                    syncServicePlaylist(playlist);

                    updateListAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // Save a copy of the playlist with any updates we might have set...
                    savePlaylist();

                    // The service gets the new list again with its playback flags reset when it
                    // had none or the same source.
                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackFlags = 0;
                    }

                    // After the controls are refreshed, a paused service on this playlist starts
                    // the time blink.
                    updatePlayerState();

                    if (audioService != null && isPlayingCurrentPlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if (notLoaded) {
                // If we have no previously saved playlist, auto-expand as first-time behavior...
                expandPlaylist();
            } else if (expanded) {
                // Expansion finishes like a load, except that nothing is saved here, because the
                // expand request asked the manager to save afterwards, and the refresh spinner is
                // stopped.
                if (audioService != null &&
                        (audioService.getPlaylist() == null || audioService.getPlaylist().hasSameSource(playlist)))
                {
                    playing = true;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1607124642_a6580685c7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);

                    updateListAdapter();

                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (playing) {
                        audioService.setPlaylist(playlist);
                        audioService.playbackFlags = 0;
                    }
                }

                stopRefreshAnimation();
            } else if (saved) {
                // Nothing to do once the playlist is saved
            } else if (failed) {
                // The status extra names a PlaylistStatus constant; only a failed expansion gets a
                // response, stopping the refresh spinner. A name that is not a constant makes
                // valueOf throw.
                String errorType = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (errorType != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorType);

                    switch (status) {
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                        }
                        break;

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
        }
    }

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the player service's broadcasts into control updates. Broadcasts are dropped
            // unless the service is playing a playlist from the same source as this one, so
            // another list's playback does not change these controls.
            String action = intent.getAction();

            boolean isPlayingCurrentPlaylist = isPlayingCurrentPlaylist();

            if (!isPlayingCurrentPlaylist) {
                return;
            }

            // At most one flag is set, since each test requires the earlier ones to be false.
            boolean stateChanged = "com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action);
            boolean positionChanged = !stateChanged && "com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action);
            boolean nowPlayingChanged = !stateChanged && !positionChanged && "com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action);
            boolean trackChanged = !stateChanged && !positionChanged && !nowPlayingChanged && "com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action);
            boolean errorOccurred = !stateChanged && !positionChanged && !nowPlayingChanged && !trackChanged && "com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action);

            if (stateChanged) {
                // The state extra must hold a PlaybackState constant name; valueOf throws for a
                // missing or unknown name.
                String stateString = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);

                switch (AudioService.PlaybackState.valueOf(stateString)) {
                    case Preparing: {
                        // Preparing shows the now-playing title, shows pause, stops the time blink
                        // and resets the seek bar and time.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);

                        startTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                    }
                    break;

                    case Stopped: {
                        // The seek bar is looked up again here because onStop clears the cached
                        // one.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");

                        updatePlayPauseButtons(false);

                        startTimeBlink();

                        // The title is blanked on stop unless it already reads no-track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                    }
                    break;

                    case Playing: {
                        updatePlayerState();

                        updatePlayPauseButtons(true);

                        startTimeBlink();
                    }
                    break;

                    case Paused:
                        // Paused shows the play button and blinks the current time.
                        updatePlayPauseButtons(false);

                        if (blinker != null) {
                            blinker.start();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so each row can show the new state.
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (positionChanged) {
                // Position updates move the seek bar and time text; with no cached seek bar they
                // are ignored.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);

                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if (nowPlayingChanged) {
                String text = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text shows no-track; while stopped, other text is blanked
                // unless the title already reads no-track, matching the stopped-state handling.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (audioService != null &&
                        audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                        statusText != null &&
                        !statusText.equals(getString(R.string.no_track)))
                {
                    text = "";
                }

                setTrackTitle(text);
            } else if (trackChanged) {
                // Nothing to do when the track changes
            } else if (errorOccurred) {
                String message = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                // An error replaces the title with its message when one is supplied.
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // ****************************************************************************
    // Protected methods...
    // ****************************************************************************
    private String describeTrack(AudioItem item) {
        // Builds share text for one track inside the listening-to message. With no title the URI
        // alone is used; otherwise the title is followed by whichever of artist, album and year
        // exist, in brackets and separated by commas, then by the URI when it can be shared. For
        // example title Song, artist Ann and year 1999 give Song (Ann, 1999), and title Song with
        // only album Live gives Song (Live). A null item gives the message with an empty track
        // part.
        String trackTitle = "";

        if (item != null) {
            String title = item.title;
            if (title == null || title.length() <= 0) {
                if (item.uri != null && item.uri.length() > 0) {
                    trackTitle = item.uri;
                }
            } else {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;

                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;

                if (haveArtist || haveAlbum || haveYear) {
                    trackTitle = title + " (";

                    if (haveArtist) {
                        trackTitle += artist;

                        if (haveAlbum) {
                            trackTitle += ", " + album;
                        }

                        if (haveYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (haveAlbum) {
                        trackTitle += album;

                        if (haveYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (haveYear) {
                        trackTitle += year;
                    }

                    trackTitle += ")";
                } else {
                    trackTitle = title;
                }

                if (item.hasShareableUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }

                    trackTitle += item.uri;
                }
            }
        }

        return getString(R.string.listening_to, trackTitle);
    }

    private void setAsSound(final int type, int position) {
        // Save these in case we need to request a trip to the Settings screen to get
        // permission to continue...
        pendingType = type;
        pendingIndex = position;

        // Make sure we have permission to write to external storage...
        if (ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
        {
            // Without storage permission: if the system suggests explaining, a confirm dialog asks
            // first and its positive button requests the permission with pendingType as request
            // code; otherwise the permission is requested at once with the type as code. Either
            // way the answer arrives in onRequestPermissionsResult, which finishes the job.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                showConfirmDialog(
                        getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(
                                                Audioplayer_1607124642_a6580685c7.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                pendingType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingType = NO_REQUEST_CODE;
                                        pendingIndex = NO_REQUEST_CODE;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingType = NO_REQUEST_CODE;
                                pendingIndex = NO_REQUEST_CODE;
                            }
                        });
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                        type);
            }
        } else {
            // With permission already held, the type maps to the matching RingtoneManager kind and
            // the saved request is cleared; an unknown type only clears it.
            switch (type) {
                case CONTEXT_MENU_RINGTONE_ID:
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND_ID:
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case CONTEXT_MENU_ALARM_SOUND_ID:
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }

            pendingType = NO_REQUEST_CODE;
            pendingIndex = NO_REQUEST_CODE;
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds;
     * the answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
     * triggers an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607124642_a6580685c7_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124642_a6580685c7_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * Ends a metadata fetch and shows its result. Task callbacks may run off the main thread, so
     * the dialog work is posted through uiHandler, and nothing is shown if there is no handler.
     */
    private void showTrackInfoDialog(final AudioItem item, final StreamMetadata metaData) {
        infoTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_PROGRESS);

                    setTrackInfo(item, metaData);

                    scrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);

                    // A new live-stream URI whose metadata is null or the empty value is
                    // remembered in lastBadHtml, so the next info request for it skips the
                    // network.
                    if (item.type.isLiveStream() && isNewHtml(item.uri)
                            && (metaData == null || metaData == StreamMetadata.empty())) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the dialog fields for a stream. With metadata, the title is the item title plus a
     * blank line and the song title when there is one, and the status text lists online or offline
     * (status 0 is offline), listeners, peak, maximum and bitrate on separate lines. Without
     * metadata only the item title is used. Artist, album and year are cleared so their rows are
     * hidden.
     */
    private void setTrackInfo(AudioItem item, StreamMetadata metaData) {
        String shoutcastInfo;

        if (metaData != null && metaData != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            trackTitle = metaData.getSongTitle().length() > 0 ?
                    item.title + newLine + newLine + metaData.getSongTitle() :
                    item.title;

            String shoutcastStatus = metaData.status != 0 ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline);
            String listeners = getString(R.string.metadata_current_listeners, metaData.currentListeners, metaData.uniqueListeners);
            String peakListeners = getString(R.string.metadata_peak_listeners, metaData.peakListeners);
            String maxListeners = getString(R.string.metadata_max_listeners, metaData.maxListeners);
            String bitRate = getString(R.string.metadata_bitrate, metaData.bitrate);

            shoutcastInfo = shoutcastStatus +
                    newLine +
                    listeners +
                    newLine +
                    peakListeners +
                    newLine +
                    maxListeners +
                    newLine +
                    bitRate;
        } else {
            trackTitle = item.title;
            shoutcastInfo = "";
        }

        trackShoutcast = shoutcastInfo;
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    /**
     * Hands newPlaylist to the service while keeping its current track. When the service already
     * has a different list from another source, nothing is handed over. When the sources match,
     * the service's playing item is located in the new list, by item and then by URI, and made
     * current; the playback state is copied over before the list is set.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.verifyState();

                // Both callers assign the field before calling, so playlist here is the same
                // object as newPlaylist.
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.hasSameSource(newPlaylist)) {
                        return;
                    }

                    // Keep the active index on the current audio item if it is in the new list...
                    int activeIndex = servicePlaylist.getCurrentIndex();
                    // The service's own current index is kept only when it points at the item
                    // actually playing; for example if it says 3 but the playing item sits at 5 in
                    // the new list, 5 is used.
                    if (activeIndex == -1 || !AudioItem.areSame(
                            servicePlaylist.getItem(activeIndex),
                            audioService.getCurrentItem()))
                    {
                        AudioItem activeItem = audioService.getCurrentItem();
                        if (activeItem != null) {
                            activeIndex = newPlaylist.indexOf(activeItem);
                            if (activeIndex == -1) {
                                activeIndex = newPlaylist.indexOfUri(activeItem.uri);
                            }
                        } else {
                            activeIndex = -1;
                        }
                    }

                    // An index not found stays -1 and leaves the new list's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(activeIndex)) {
                        newPlaylist.setCurrentIndex(activeIndex);
                    }
                }

                newPlaylist.playerState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.playbackFlags = 0;
        }
    }

    /**
     * Shuffle on keeps the icon and tints it with the play color; sequential or any other mode
     * resets the icon and uses the indicator color.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleLabel = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleLabel != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleLabel.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleLabel.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleLabel.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to the local playlist, the service's playlist, the indicator and the
     * saved preference, then shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ?
                audioService.getPlaylist() :
                null;

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // Shuffle the service's playlist unless it matches our own
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    // When the service holds the same order as the local list, for instance the
                    // same object just shuffled above, it is not shuffled a second time.
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // For persistence...
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so the stored mode is in place before
                // getShuffleMode reads it again.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat-one uses its own icon; repeat-one and repeat-all use the play color, off and unknown
     * modes the indicator color.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatLabel = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatLabel != null) {
            switch (mode) {
                case OFF:
                    repeatLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatLabel.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatLabel.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatLabel.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatLabel.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatLabel.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatLabel.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and the local playlist, updates the indicator, stores it
     * under REPEAT_MODE and shows the message when given; a null message, as from the menu, shows
     * nothing.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        // For persistence...
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showConfirmDialog(
            final String message,
            final DialogInterface.OnClickListener listener,
            final DialogInterface.OnCancelListener cancelListener)
    {
        // One click listener is given for both buttons, so it must tell them apart by its which
        // argument, and the cancel listener covers dismissal without a button.
        android.support.v7.app.c.a builder = new android.support.v7.app.c.a(this)
                .b(message)

                // The same listener handles both buttons...
                .a(listener)
                .b(listener)

                .a(cancelListener);

        builder.b().show();
    }

    private void updatePlayPauseButtons(boolean playable) {
        // Show pause while the current playlist is playing, play otherwise...
        boolean isPlayingCurrentPlaylist = playable && isPlayingCurrentPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingCurrentPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlayingCurrentPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewHtml(String key) {
        // A null key is never new; otherwise any key other than the last failed URI is new, so
        // with no failure recorded every URI counts as new.
        return key != null && !key.equals(lastBadHtml);
    }

    private void requestWriteSettings(final int type, int position) {
        // Save these in case we need to request a trip to the Settings screen to get
        // permission to continue...
        pendingType = type;
        pendingIndex = position;

        // Asks the user to open the system screen that lets this package change system settings;
        // it is started with request code 50, which onActivityResult checks. Declining or
        // cancelling drops the saved request.
        showConfirmDialog(
                getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                                startActivityForResult(intent, 50);
                            }
                            break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingType = NO_REQUEST_CODE;
                                pendingIndex = NO_REQUEST_CODE;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingType = NO_REQUEST_CODE;
                        pendingIndex = NO_REQUEST_CODE;
                    }
                });
    }

    private void showToast(String message) {
        // Empty messages are ignored; the single Toast is created once and its text swapped on
        // later calls.
        if (message == null || message.length() <= 0) {
            return;
        }

        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid index, not a live stream, and
     * for ringtones a phone radio. Each failure shows a toast naming the problem; otherwise
     * SetRingtoneService receives the item, the media folder and the RingtoneManager type.
     */
    private void setItemAsSound(int position, int ringtoneType) {
        // Check for the external storage...
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String soundType = getSoundTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, soundType);

                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Now send the intent to the service to do it...
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.mediaFolder);
                        intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundType = getSoundTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, soundType);

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A title color of -1 takes the play color from the toolbar theme's text color, keeping the
     * previous one if the theme attribute is absent. The indicator color is the theme's secondary
     * color derived from it, or the play color itself without a toolbar theme. Playback buttons,
     * title and times get the play color; shuffle and repeat get the indicator color.
     */
    private void applyThemeColors(int titleColor) {
        if (titleColor == -1) {
            int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarThemeId != 0) {
                playColor = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, toolbarThemeId));
            }
        } else {
            playColor = titleColor;
        }

        indicatorColor = playColor;

        int toolbarThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarThemeId != 0) {
            indicatorColor = ThemeUtils.getSecondaryColor(ThemeUtils.createThemedContext(this, toolbarThemeId), playColor);
        }

        ImageView controlIcon = (ImageView) findViewById(R.id.play);
        if (controlIcon != null) {
            controlIcon.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        controlIcon = (ImageView) findViewById(R.id.pause);
        if (controlIcon != null) {
            controlIcon.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(playColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(playColor);
        }

        controlIcon = (ImageView) findViewById(R.id.prev);
        if (controlIcon != null) {
            controlIcon.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        controlIcon = (ImageView) findViewById(R.id.next);
        if (controlIcon != null) {
            controlIcon.setColorFilter(playColor, PorterDuff.Mode.SRC_IN);
        }

        controlIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (controlIcon != null) {
            controlIcon.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        controlIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (controlIcon != null) {
            controlIcon.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(playColor);
        }
    }

    private void setTotalTime(String value) {
        // The total time view is looked up once and cached; nothing is shown if it is missing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(value);
        }
    }

    /**
     * Makes index current and asks the service to play it. The playlist cursor moves even when
     * nothing plays; playback needs both a row item from the adapter and a bound service. The play
     * intent doubles as the bind intent when the service is not yet bound, and the connection
     * callback then refreshes the controls.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.playbackFlags = 0;
            audioService.setContinuePlayback(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);

            startService(intent);

            // The title view is looked up again on the next title update.
            titleView = null;

            if (!serviceBound) {
                serviceBinding = true;

                // Bind to the service. This will call updatePlayerState for us
                // when we are connected.
                // Flag 1 indicates a need to auto create the service if it doesn't already exist...
                bindService(intent, playerConnection, 1);
            } else {
                updatePlayerState();
            }
        }
    }

    private void setCurrentTime(String value) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(value);
        }
    }

    private static String getEventName() {
        // Always gives audio_event.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for messages; any other type throws
     * IllegalArgumentException, so callers pass only alarm, notification or ringtone.
     */
    private String getSoundTypeName (int ringtoneType)
    {
        String name = "";

        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    private void setTrackTitle(String value) {
        // statusText is updated even when the view is missing, so saved state and later
        // comparisons see the latest text.
        statusText = value;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(value);
        }
    }

    /**
     * Starts a manager expansion. A playlist built with the media folder and current modes, with
     * no tracks added here, is placed as the manager's current playlist; the intent carries the
     * four resource array ids and the file name with save-after-expanding on, and the refresh
     * spinner starts. The result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        // Now send the intent to the service to do it...
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607124642_a6580685c7_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.mediaRoot = "Audioplayer_1607124642_a6580685c7/playlist_15";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();

        Audioplayer_1607124642_a6580685c7_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607124642_a6580685c7_track_files);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607124642_a6580685c7_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607124642_a6580685c7_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607124642_a6580685c7_track_types);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124642_a6580685c7_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        startRefreshAnimation();
    }

    /**
     * Attaches the playlist to the list, creating the adapter with this activity as its listeners
     * the first time and swapping its playlist afterwards, then restores the scroll. With a
     * playlist and a service present it makes at most one auto-play attempt.
     */
    private void updateListAdapter() {
        if (recycler == null) {
            return;
        }

        if (recycler.getAdapter() == null) {
            recycler.setAdapter(new PlaylistAdapter(this, this, this,
                    playlist,
                    R.layout.audio_list_row_audioplayer_1607124642_a6580685c7));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Restore the parent scroll state...
        restoreScrollPosition();

        // Without a playlist or service the auto-play flags stay set, so onServiceConnected can
        // act on them later.
        if (playlist == null || audioService == null) {
            return;
        }

        // A requested track plays only when the service is stopped, or paused on another source;
        // for example a service paused on this same list keeps its track. The request is dropped
        // either way.
        if (autoPlayTrack >= 0) {
            // Start the requested track if nothing is playing, or another playlist is paused
            boolean same = playlist.hasSameSource(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
        } else {
            if (!startupPending) {
                return;
            }

            // On first start play the first track under the same conditions
            boolean same = playlist.hasSameSource(audioService.getPlaylist());
            if (audioService.isStopped() || (audioService.isPaused() && !same)) {
                playTrack(0);
            }
        }

        // Reached from both branches, so a requested track also cancels the first-launch play.
        startupPending = false;
    }

    private SharedPreferences getPrefs() {
        // Mode preferences live in their own private file, separate from the activity preferences
        // used for the scroll state.
        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", Context.MODE_PRIVATE);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Because the saved lookup returns a default of OFF whenever preferences exist, the
        // playlist, service and final fallbacks are reached only if getPrefs returns null.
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

    private Playlist.ShuffleMode getShuffleMode() {
        // As with repeat, the saved lookup defaults to SEQUENTIAL, so the fallbacks below are
        // reached only if getPrefs returns null.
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

    private Playlist.RepeatMode getSavedRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name must match a RepeatMode constant; valueOf throws
            // IllegalArgumentException otherwise.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode getSavedShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // The stored name must match a ShuffleMode constant; valueOf throws
            // IllegalArgumentException otherwise.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    private void restoreScrollPosition() {
        // Scrolls to the first row index saved by saveScrollState, or to row 0 when nothing was
        // saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveScrollState() {
        if (layoutManager != null) {
            // Stores the first fully visible row, using 0 when none is fully visible, plus the
            // playlist's player state and current index when there is a playlist.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == RecyclerView.NO_POSITION) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);

                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    private boolean isPlayingCurrentPlaylist() {
        // Compares sources only, so it is true while the service's list comes from the same source
        // even when playback is paused or stopped.
        return audioService != null && playlist != null && playlist.hasSameSource(audioService.getPlaylist());
    }

    private boolean canWriteSettings() {
        // Before Android 6.0 (API 23) there is no runtime grant for this, so writing settings is
        // taken as allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Settings.System.canWrite(this) : true;
    }

    private boolean hasPhoneService() {
        // Defaults to true when no telephony service is returned; a phone type of NONE means no
        // phone radio.
        boolean hasService = true;

        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            hasService = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }

        return hasService;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void startRefreshAnimation() {
        // Without the refresh item yet, remember to start once the menu is created
        if (refreshItem != null) {
            android.support.v4.view.g.b(refreshItem);

            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.g.a(refreshItem);
        }

        // Any deferred request is cleared even when there is no refresh entry.
        progressPending = false;
    }

    private void updatePlayerState() {
        // Brings the seek bar, times, title and buttons in line with the service; nothing happens
        // without a seek bar in the layout. While the service plays this playlist's source,
        // duration and position come from it and a progress update is scheduled one second ahead
        // while playing; otherwise everything is reset to the no-track state and the list redrawn.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        boolean isPlayingCurrentPlaylist = audioService != null && isPlayingCurrentPlaylist();

        if (audioService != null && isPlayingCurrentPlaylist) {
            int size;
            int position;
            String str;

            seekBar.setEnabled(true);

            if (audioService.isTrackLoaded()) {
                size = audioService.getDuration();
                seekBar.setMax(size);

                // Keep a previous title unless there is none yet
                if (titleView == null || statusText == null ||
                        statusText.equals(getString(R.string.no_track)))
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // A position of -1 means none is known and shows 0:00; the same holds for the
                // duration below.
                position = audioService.getCurrentPosition();
                if (position != -1) {
                    seekBar.setProgress(position);

                    str = TimeFormatter.format(position);
                } else {
                    seekBar.setProgress(0);

                    str = "0:00";
                }

                setCurrentTime(str);

                size = audioService.getDuration();
                if (size != -1) {
                    str = TimeFormatter.format(size);
                } else {
                    str = "0:00";
                }

                setTotalTime(str);

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }

            // Only user drags are forwarded, and the seek only while the service is still on this
            // playlist; the time text follows the thumb either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(
                        SeekBar seekBar, int progress, boolean fromUser)
                {
                    if (fromUser && audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            audioService.seekTo(progress);
                        }

                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            updatePlayPauseButtons(audioService.isPlaying());
        } else {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTime("0:00");
            setTotalTime("0:00");

            setTrackTitle(getString(R.string.no_track));

            startTimeBlink();

            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124642_a6580685c7.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607124642_a6580685c7_PlaylistManager.class);

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124642_a6580685c7_playlist.json");

        // The playlist is set as the manager's current playlist before the SAVE intent naming the
        // file is started, so it is in place when the request is handled.
        Audioplayer_1607124642_a6580685c7_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    private void startTimeBlink() {
        // Stops the blinker and leaves the current time visible; with no cached time view nothing
        // changes.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each tick flips the current time between visible and invisible, giving the paused-state
     * blink started from the receivers and the service connection.
     */
    private BlinkTimer blinker = new BlinkTimer(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });

    /**
     * Created with the activity on the main thread, so runnables posted from task callbacks run
     * there.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Refreshes the seek bar and current time from the service once a second, posting itself again
     * while the service plays; it stops once playback stops or once the seek bar is cleared in
     * onStop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int position;
            String str;

            if (audioService != null) {
                if (seekBar != null) {
                    position = audioService.getCurrentPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);

                        str = TimeFormatter.format(position);
                    } else {
                        seekBar.setProgress(position);

                        str = "0:00";
                    }

                    setCurrentTime(str);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // On connect the service is stored and marked bound, the controls are refreshed, and a
            // paused service on this playlist blinks the time.
            audioService = (AudioService) ((ServiceBinder) binder).service.get();
            serviceBound = true;

            // Make sure the UI is set up right when we get a callback...
            updatePlayerState();

            if (audioService != null && isPlayingCurrentPlaylist() &&
                    audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // If the service holds a non-empty list from the same source, the activity adopts that
            // very object so both share one cursor; if it holds none or an empty one, it receives
            // this list. A non-empty list from another source is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.hasSameSource(servicePlaylist)) {
                        // Use the service's copy so both stay in sync...
                        playlist = servicePlaylist;
                        audioService.playbackFlags = 0;
                        audioService.setContinuePlayback(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.playbackFlags = 0;
                    audioService.setContinuePlayback(false);
                }

                // As in updateListAdapter, the requested track, or the first one on a fresh
                // launch, starts only if nothing is playing or another playlist is paused.
                // Clearing autoPlayTrack and startupPending keeps updateListAdapter from starting
                // it a second time.
                boolean canAutoPlay = audioService.isStopped()
                        || (audioService.isPaused() && !playlist.hasSameSource(audioService.getPlaylist()));
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrack(autoPlayTrack);
                    }

                    autoPlayTrack = -1;
                    startupPending = false;
                } else if (startupPending) {
                    if (canAutoPlay) {
                        playTrack(0);
                    }

                    startupPending = false;
                }
            }

            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag is cleared; audioService keeps its last value.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // On connect the cache service is stored, its current key set, and this player's own
            // cache file merged in.
            cacheService = (AudioCacheService) ((ServiceBinder) binder).service.get();
            cacheBound = true;

            cacheService.setCurrentKey("audio_cache.dat");
            cacheService.loadAndMergeCache("Audioplayer_1607124642_a6580685c7_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // trackLoader is dropped along with the binding.
            cacheBound = false;
            trackLoader = null;
        }
    };
}
