/*
 * Runs a one-playlist audio screen. It builds or loads the playlist, shows it in a RecyclerView
 * and drives playback by sending action intents to a bound AudioService. The playlist comes
 * straight from resource arrays, or from the PlaylistManager service when those arrays need
 * expanding; the manager's results arrive as local broadcasts handled by PlaylistManagerReceiver.
 * AudioServiceReceiver keeps the seek bar, time labels, title and play/pause buttons in step with
 * the service, but only while the service plays this screen's playlist. Autoplay waits until both
 * the playlist and the service connection exist, so whichever of refreshAdapter and
 * onServiceConnected runs second starts it.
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
import android.graphics.Bitmap;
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
 * The activity is its own click listener for the transport buttons and the adapter's row-click and
 * context-menu listener. Button taps, row taps and row long-presses therefore all arrive at
 * onClick, onItemClick and onCreateItemContextMenu below.
 */
public class Audioplayer_1607124303_008766b84b extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener,
    PlaylistAdapter.ContextMenuListener
{

    /**
     * Static, so it is shared by every instance of the screen; isParentReachable asks it whether
     * up-navigation is possible for the "material" style.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    private static boolean firstLaunch = true;
    /**
     * Background colour handed over by onToolbarSwatchReady and applied to the music control
     * strip; it is only set when the swatch colour is not -1.
     */
    private int toolbarColor;
    /**
     * The three receivers are created and registered in onStart and unregistered and set to null
     * in onStop. A non-null value therefore means the receiver is registered, and the null checks
     * in onStart stop a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Cancelled and set to null in onStop, so a background cache pass does not keep running once
     * the screen is stopped.
     */
    private CacheStatusTask deleteCacheTask;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved as
     * StatusText, and several paths compare it with the no-track string before deciding whether a
     * new title may replace it.
     */
    private String trackTitle;
    private View trackInfoView;
    /**
     * State of the track info dialog (dialog id 2): the scroll offset plus the text of each
     * section. All of it goes into the instance-state bundle and is read back in onCreate, so a
     * recreated dialog shows the same content and scroll position.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched while the progress dialog (id 3) is up. onPrepareDialog
     * reads it to start the fetch, and it is saved as GettingTrackInfo so a recreated progress
     * dialog has an item to fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * The running fetch, kept so that cancelling the progress dialog or destroying the activity
     * can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * URL of the last live stream whose metadata came back null or empty. A later info request for
     * the same URL skips the remote fetch and shows the item's own title and description at once.
     */
    volatile String lastBadHtml;
    /**
     * True when the track resource arrays must be expanded by the PlaylistManager. It decides
     * whether onCreate loads through the manager, whether onStop saves the playlist and whether
     * onRestart reloads it.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * Set on a fresh launch that did not come from the notification. It asks for track 0 to start
     * once the playlist and the service are both ready, and it is cleared after the first attempt.
     */
    private boolean autoPlayPending;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh request made while the refresh menu item did not exist yet.
     * onCreateOptionsMenu replays it, and it is saved across recreation as
     * StartProgressWhenActionReady.
     */
    private boolean progressRunning;
    /**
     * Filled in onCreate from AppInfo.getAppNameResId while it is still -1. It is passed to
     * AppInfo.getAppName when a share message would otherwise be empty.
     */
    int lastTrackIndex = -1;
    /**
     * Keeps the refresh item in the options menu; it is only set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog should be visible. onPrepareDialog fills the dialog only
     * when this is set, and the dialog's button and cancel listeners clear it.
     */
    boolean showingTrackInfo;
    /**
     * This screen's playlist. It can be a separate object from the service's copy even when
     * isSamePlaylist matches the two; in that case onServiceConnected adopts the service's object.
     */
    private Playlist playlist;
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheConnection cacheDialogItem;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    /**
     * Request code (1 ringtone, 2 notification, 3 alarm) and row position of a sound request
     * waiting on a permission dialog or on the system settings screen; -1 means nothing is
     * pending. Every path that finishes or abandons the request resets both fields.
     */
    private int pendingPermissionA = -1;
    private int pendingPermissionB = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tint for the transport controls and for active mode indicators. This starting value only
     * lasts until applyThemeColors replaces it.
     */
    private int shuffleColor = -536870913;
    /**
     * Tint for inactive shuffle and repeat indicators, derived from shuffleColor in
     * applyThemeColors.
     */
    private int accentColor = -536870913;
    private AudioService audioService;
    private boolean serviceBound = false;
    /**
     * bindPending is set as soon as bindService is called, before the connection callback runs.
     * This keeps onStart from binding twice and lets onStop unbind a binding that has not
     * connected yet.
     */
    private boolean bindPending = false;
    /**
     * Connection to AudioService. On connect it reconciles the service's playlist with this
     * screen's playlist and runs any pending autoplay.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder holds a reference to the service. The reference may be empty, so every
            // later use checks audioService for null.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceRef.get();
            serviceBound = true;
            // The controls are refreshed first, so they show the service's state before any
            // playlist change below.
            updatePlaybackUi();
            // A paused service still playing this playlist makes the current-time label blink, the
            // same as a Paused broadcast does.
            if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
            {
                if (blinkHelper != null)
                {
                    blinkHelper.start();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist currentPlaylist = audioService.getPlaylist();
                // Three cases follow. If the service already holds this same playlist, the
                // activity adopts the service's object and points the adapter at it. If the
                // service holds some other non-empty playlist, it is left alone. If it holds none,
                // this playlist is handed over.
                if (currentPlaylist != null && currentPlaylist.size() != 0)
                {
                    if (playlist.isSamePlaylist(currentPlaylist))
                    {
                        playlist = currentPlaylist;
                        audioService.currentIndex = 0;
                        audioService.setAutoPlay(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.setPlaylist(currentPlaylist);
                        }
                    }
                }
                else
                {
                    audioService.setPlaylist(playlist);
                    audioService.currentIndex = 0;
                    audioService.setAutoPlay(false);
                }

                // This is parsed as stopped OR (paused AND on a different playlist). A track
                // paused from this same playlist is therefore never restarted, while one paused
                // elsewhere is replaced. Example: the service is paused on another playlist and
                // autoPlayTrack is 2, so track 2 starts.
                boolean canAutoPlay = audioService.isStopped() || audioService.isPaused()
                    && !playlist.isSamePlaylist(audioService.getPlaylist());
                // A track index from the launch intent wins over the first-track request. Both
                // flags are cleared whether or not playback started, so autoplay is tried at most
                // once.
                if (autoPlayTrack >= 0)
                {
                    if (canAutoPlay)
                    {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    if (canAutoPlay)
                    {
                        playTrackAt(0);
                    }
                    autoPlayPending = false;
                }
            }

            // The indicators are redrawn after the playlist decision above, using the same mode
            // lookup as the rest of the screen.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }


        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            // Only the flag is dropped here; audioService keeps its last reference until onDestroy
            // clears it.
            serviceBound = false;
        }

    };
    /**
     * Connection to AudioCacheService. While cacheService is null, the context-menu handlers send
     * intents to the cache service instead of calling it directly.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            ServiceBinder binder = (ServiceBinder) service;
            cacheService = (AudioCacheService) binder.serviceRef.get();
            cacheBound = true;
            // Two fixed file names are passed to the cache service as soon as it connects, before
            // any other call uses it.
            cacheService.setCurrentKey("audio_cache.dat");
            cacheService.loadAndMergeCache("Audioplayer_1607124303_008766b84b_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            cacheDialogItem = null;
        }

    };
    /**
     * Feature switches for the row context menu and the toolbar share action. Each switch is
     * checked when the menu is built and again when the choice is handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    private boolean currentTimeVisible = false;
    /**
     * Each tick shows or hides the current-time label according to currentTimeVisible and then
     * flips the flag, so the label blinks while playback is paused. showCurrentTimeText stops the
     * blinking and leaves the label visible.
     */
    private BlinkTimer blinkHelper = new BlinkTimer(new Runnable()
    {

        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                currentTimeView.setVisibility(
                    currentTimeVisible ? View.VISIBLE : View.INVISIBLE);
                currentTimeVisible = !currentTimeVisible;
            }
        }

    });
    /**
     * Created on the thread that constructs the activity, so posted runnables run on the UI
     * thread. Fetch callbacks use it before touching dialogs and the track-info fields.
     */
    private final Handler handler = new Handler();
    /**
     * Row index from the launch intent's AutoPlayTrack extra, read only on a fresh start; -1 means
     * none. Whichever of refreshAdapter or onServiceConnected first has both a playlist and a
     * service uses it up.
     */
    private int autoPlayTrack = -1;
    private int lastRotation = -1;
    /**
     * Polls the service once a second. It updates the seek bar and the current-time label, and
     * reposts itself only while the service reports playing, so the loop ends on its own after a
     * pause or stop. A position of -1 is shown as 0:00.
     */
    private Runnable progressRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            if (audioService == null)
            {
                return;
            }

            if (seekBar == null)
            {
                return;
            }

            int position = audioService.getCurrentPosition();
            if (position != -1)
            {
                seekBar.setProgress(position);
                setCurrentTimeText(TimeFormatter.format(position));
            }
            else
            {
                seekBar.setProgress(position);
                setCurrentTimeText("0:00");
            }
            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        }

    };

    /**
     * Lower-cases the activity type and adds a suffix; "Audio" becomes "audio_event".
     */
    private static String getAnalyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Maps a RingtoneManager type to its display name for toast messages. Any other value throws
     * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or
     * TYPE_ALARM.
     */
    private String getRingtoneTypeName(int type)
    {

        int resId;

        switch (type)
        {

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
                throw new IllegalArgumentException(
                    "Invalid type: " + String.valueOf(type));

        }

        return getString(resId);

    }

    /**
     * A missing TelephonyManager counts as a phone; only a device reporting PHONE_TYPE_NONE counts
     * as having no telephony. That case hides the ringtone menu entry and blocks setting a
     * ringtone.
     */
    private boolean hasTelephony()
    {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

    }

    /**
     * A color of -1 means no accent colour was supplied, so the toolbar theme's primary text
     * colour is used. If that theme attribute is missing, shuffleColor keeps its earlier value.
     */
    private void applyThemeColors(int color)
    {

        if (color == -1)
        {
            int attr = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
            if (attr != 0)
            {
                color = ThemeUtils.getPrimaryTextColor(ThemeUtils.getThemeAttributes(this, attr));
                shuffleColor = color;
            }
        }
        else
        {
            shuffleColor = color;
        }

        // accentColor starts equal to shuffleColor and is replaced by the theme's secondary text
        // colour, with shuffleColor passed as the second argument.
        accentColor = shuffleColor;
        int attr = ThemeUtils.resolveAttribute(this, R.attr.toolbar_theme);
        if (attr != 0)
        {
            accentColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.getThemeAttributes(this, attr), shuffleColor);
        }

        // Every lookup is null-checked because the control strip comes from a ViewStub that may
        // not have inflated. The transport buttons, title and times take shuffleColor; the two
        // mode indicators take accentColor, which the indicator methods also use for their
        // inactive state.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null)
        {
            imageView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null)
        {
            imageView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(shuffleColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(shuffleColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
        {
            imageView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
        {
            imageView.setColorFilter(shuffleColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
        {
            textView.setTextColor(shuffleColor);
        }

    }

    /**
     * Asks the PlaylistManager service to expand the resource track lists into a playlist. A
     * builder with the fixed id, automatic updates, the current shuffle and repeat modes and this
     * class name is built and published as the manager's current playlist before the intent goes
     * out. The intent carries the four array resource ids, the JSON file name and a
     * save-after-expanding flag. The result comes back as PLAYLIST_EXPANDED or ERROR in
     * PlaylistManagerReceiver, which stops the refresh indicator started here.
     */
    private void expandPlaylist()
    {

        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audioplayer_1607124303_008766b84b_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);

        builder.id = "Audioplayer_1607124303_008766b84b/playlist_12";
        builder.updateMode = Playlist.UpdateMode.AUTOMATIC;

        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.activityClassName = getClass().getName();

        Audioplayer_1607124303_008766b84b_PlaylistManager.setCurrentPlaylist(builder.build());

        intent.putExtra(
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1607124303_008766b84b_track_files);
        intent.putExtra(
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1607124303_008766b84b_track_titles);
        intent.putExtra(
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1607124303_008766b84b_track_descriptions);
        intent.putExtra(
            "com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1607124303_008766b84b_track_types);

        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME",
            "Audioplayer_1607124303_008766b84b_playlist.json");
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);

        startMenuRefresh();

    }

    /**
     * Attaches a PlaylistAdapter on the first call, or swaps the playlist into the existing
     * adapter, then scrolls to the saved row and handles any pending autoplay. Autoplay needs both
     * a playlist and a bound service; without the service the flags stay set for
     * onServiceConnected.
     */
    private void refreshAdapter()
    {

        if (recyclerView == null)
        {
            return;
        }

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                R.layout.audio_list_row_audioplayer_1607124303_008766b84b));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.setPlaylist(playlist);
            }
        }

        restoreListPosition();

        if (playlist != null && audioService != null)
        {
            // Same rule as in onServiceConnected: play only when the service is stopped, or paused
            // on a different playlist.
            if (autoPlayTrack >= 0)
            {
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSame)
                {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else
            {
                // With nothing pending the method returns before touching autoPlayPending.
                if (!autoPlayPending)
                {
                    return;
                }
                boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !isSame)
                {
                    playTrackAt(0);
                }
            }
            // Reached only after an autoplay attempt; clearing the first-track request stops it
            // from being tried again.
            autoPlayPending = false;
        }

    }

    /**
     * Preferences file shared under a fixed name; it holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private SharedPreferences getPreferences2()
    {

        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", Context.MODE_PRIVATE);

    }

    /**
     * loadRepeatMode returns OFF when nothing is stored and null only when the preferences object
     * is null. The playlist, then service, then OFF fallbacks therefore apply only in that null
     * case, and a stored choice always wins over the playlist's own mode.
     */
    private Playlist.RepeatMode getRepeatMode()
    {

        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;

    }

    /**
     * Same lookup order as getRepeatMode, with SEQUENTIAL as the final default. The stored
     * PLAYLIST_MODE normally decides the result.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {

        Playlist.ShuffleMode mode = loadShuffleMode();
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                mode = audioService.getShuffleMode();
            }
            else
            {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;

    }

    /**
     * Enum.valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
     * constant.
     */
    private Playlist.RepeatMode loadRepeatMode()
    {

        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
        {
            String modeName = preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(modeName);
        }
        return null;

    }

    /**
     * Reads PLAYLIST_MODE with SEQUENTIAL as the default; an unknown stored name makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.ShuffleMode loadShuffleMode()
    {

        SharedPreferences preferences = getPreferences2();
        if (preferences != null)
        {
            String modeName = preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(modeName);
        }
        return null;

    }

    /**
     * Uses the activity's own preferences from getPreferences, separate from the mode preferences.
     * It scrolls to the row index written by saveListPosition, or to row 0 if none was saved.
     */
    private void restoreListPosition()
    {

        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null)
        {

            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(index);
            }

        }

    }

    /**
     * Saves the first fully visible row. findFirstCompletelyVisibleItemPosition returns -1 when no
     * row is fully visible, for example with an empty list, and that is stored as 0. commit writes
     * synchronously, so the value is stored before the method returns.
     */
    private void saveListPosition()
    {

        if (layoutManager == null)
        {
            return;
        }

        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index == -1)
        {
            index = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null)
        {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {

                editor.putInt("listIndex", index);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.playerState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();

            }

        }

    }

    /**
     * True only when the service is bound, this screen has a playlist and the service holds the
     * same playlist. Most UI updates and every broadcast in AudioServiceReceiver depend on it.
     */
    private boolean isPlayingCurrentPlaylist()
    {

        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

    }

    /**
     * Before API 23 there is no runtime write-settings grant, so the method returns true; from API
     * 23 it asks Settings.System.canWrite.
     */
    private boolean canWriteSystemSettings()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return Settings.System.canWrite(this);
        }

        return true;

    }

    /**
     * If the refresh item exists, it is passed to the support helper and the flag is cleared.
     * Without the item, progressRunning is set so onCreateOptionsMenu starts the refresh once the
     * menu is built.
     */
    private void startMenuRefresh()
    {

        boolean animate = true;

        if (refreshMenuItem != null)
        {
            android.support.v4.view.g.b(refreshMenuItem);
            animate = false;
        }

        progressRunning = animate;

    }

    /**
     * Also clears the remembered request, so a later menu rebuild does not start the refresh
     * again.
     */
    private void stopMenuRefresh()
    {

        if (refreshMenuItem != null)
        {
            android.support.v4.view.g.a(refreshMenuItem);
        }

        progressRunning = false;

    }

    /**
     * Fetches the seek bar again on every call because onStop sets it to null. If this screen's
     * playlist is not the one playing, the controls are reset to an idle state; otherwise they are
     * filled from the service.
     */
    private void updatePlaybackUi()
    {

        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar == null)
        {
            return;
        }

        // Idle state: the seek bar is disabled and at zero, the play button shows, both times read
        // 0:00, the title reads no-track, the clock stops blinking and the list is redrawn.
        if (audioService == null || !isPlayingCurrentPlaylist())
        {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");

            setTrackTitle(getString(R.string.no_track));

            showCurrentTimeText();

            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }

            return;
        }

        seekBar.setEnabled(true);

        // Duration and position are read only once the service reports it is prepared; before that
        // the bar stays at 0.
        if (audioService.isPrepared())
        {
            seekBar.setMax(audioService.getDuration());

            // The service's now-playing text replaces the title only when no title is set or it
            // still reads no-track, so a title set earlier by a broadcast is kept.
            if (trackTitleView == null || trackTitle == null ||
                trackTitle.equals(getString(R.string.no_track)))
            {
                setTrackTitle(audioService.getNowPlayingText());
            }

            // The service reports -1 when no position or duration is known, and that is shown as
            // 0:00.
            String minuteSecond;
            int position = audioService.getCurrentPosition();
            if (position != -1)
            {
                seekBar.setProgress(position);
                minuteSecond = TimeFormatter.format(position);
            }
            else
            {
                seekBar.setProgress(0);
                minuteSecond = "0:00";
            }

            setCurrentTimeText(minuteSecond);

            int total = audioService.getDuration();
            if (total != -1)
            {
                minuteSecond = TimeFormatter.format(total);
            }
            else
            {
                minuteSecond = "0:00";
            }

            setTotalTimeText(minuteSecond);

            // Starts the one-second poll in progressRunnable, which stops itself once playback
            // stops.
            if (audioService.isPlaying())
            {
                seekBar.postDelayed(progressRunnable, 1000L);
            }
        }
        else
        {
            seekBar.setProgress(0);
        }

        // A new listener is installed on each refresh. Only user changes act: they seek the
        // service while it still plays this playlist, and the time label follows the thumb in
        // either case.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int val, boolean fromUser)
            {
                if (fromUser && audioService != null)
                {
                    if (isPlayingCurrentPlaylist())
                    {
                        audioService.seekTo(val);
                    }
                    setCurrentTimeText(TimeFormatter.format(val));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        updatePlayPauseButtons(audioService.isPlaying());

    }

    /**
     * Publishes the current playlist as the manager's current playlist and then sends SAVE with
     * the JSON file name. The manager therefore has the playlist when it handles the intent.
     */
    private void savePlaylist()
    {

        Intent handlerIntent = new Intent(
            "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.action.SAVE", null, this,
            Audioplayer_1607124303_008766b84b_PlaylistManager.class);
        handlerIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME",
            "Audioplayer_1607124303_008766b84b_playlist.json");
        Audioplayer_1607124303_008766b84b_PlaylistManager.setCurrentPlaylist(playlist);
        startService(handlerIntent);

    }

    /**
     * Keeps the title even if the view cannot be found, so it can still be saved with the instance
     * state. The view is looked up lazily and cached; playTrackAt and onStop clear that cache.
     */
    private void setTrackTitle(String title)
    {

        trackTitle = title;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }

    }

    /**
     * Same lazy lookup and caching as setTrackTitle; a missing view makes the call do nothing.
     */
    private void setCurrentTimeText(String time)
    {

        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null)
        {
            currentTimeView.setText(time);
        }

    }

    /**
     * Same lazy lookup and caching as setCurrentTimeText, for the total-duration label.
     */
    private void setTotalTimeText(String time)
    {

        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null)
        {
            totalTimeView.setText(time);
        }

    }

    /**
     * Finds the seek bar again if onStop dropped it, then sets the bar and the clock back to zero.
     */
    private void resetProgress()
    {

        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }

        setCurrentTimeText("0:00");

    }

    /**
     * The pause button shows only when playing is true and the service plays this playlist;
     * otherwise the play button shows. When both views exist, exactly one of them is visible after
     * each call.
     */
    private void updatePlayPauseButtons(boolean playing)
    {

        boolean show = playing && isPlayingCurrentPlaylist();

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (show)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (!show)
            {
                pauseButton.setVisibility(View.GONE);
            }
            else
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Stops the paused-state blinking and forces the label visible, so it never stays hidden after
     * an invisible tick.
     */
    private void showCurrentTimeText()
    {

        if (blinkHelper != null && currentTimeView != null)
        {
            blinkHelper.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the mode on the local playlist and shuffles it for SHUFFLE, then does the same for the
     * service's playlist. It redraws the indicator, saves the mode as PLAYLIST_MODE, which
     * getShuffleMode reads first, and shows the message if one is given.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String format)
    {

        if (playlist != null)
        {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }

        Playlist activePlaylist;
        if (audioService != null)
        {
            activePlaylist = audioService.getPlaylist();
        }
        else
        {
            activePlaylist = null;
        }
        if (activePlaylist != null)
        {
            activePlaylist.shuffleMode = mode;
            // The service's copy is reshuffled only when playlist is null or hasSameOrder reports
            // an order different from this screen's playlist, which was just shuffled above.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !activePlaylist.hasSameOrder(playlist)))
            {
                activePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(mode);

        SharedPreferences prefs = getPreferences2();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message, as passed by the options menu handlers, skips the toast.
        if (format != null && format.length() > 0)
        {
            showToast(format);
        }

    }

    /**
     * Applies the mode to the service first, then to the local playlist. It redraws the indicator
     * and saves the mode as REPEAT_MODE, which getRepeatMode reads back before any other source.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String format)
    {

        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.repeatMode = mode;
        }

        updateRepeatIndicator(mode);

        SharedPreferences prefs = getPreferences2();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (format != null && format.length() > 0)
        {
            showToast(format);
        }

    }

    /**
     * One Toast instance is reused, so a second quick tap changes the text on screen instead of
     * creating another toast.
     */
    private void showToast(String message)
    {

        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }

    }

    /**
     * SEQUENTIAL sets the shuffle icon with the inactive accentColor tint. SHUFFLE only retints
     * the current icon with shuffleColor. Any other value is drawn like SEQUENTIAL.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode)
    {

        ImageButton imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (imageButton == null)
        {
            return;
        }

        int color;

        switch (mode)
        {
            case SEQUENTIAL:
                imageButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_shuffle_black_24dp));
                color = accentColor;
                imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case SHUFFLE:
                color = shuffleColor;
                imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            default:
                imageButton.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_shuffle_black_24dp));
                imageButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

        }

    }

    /**
     * OFF uses the repeat icon with the inactive accentColor tint, ONE_TRACK uses the repeat-one
     * icon with shuffleColor, and ALL_TRACKS uses the repeat icon with shuffleColor. The final
     * SRC_IN filter decides the colour shown.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode)
    {

        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView == null)
        {
            return;
        }

        int color;

        switch (mode)
        {
            case OFF:
                imageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_repeat_black_24dp));
                color = accentColor;
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case ONE_TRACK:
                imageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_repeat_one_black_24dp));
                color = shuffleColor;
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            case ALL_TRACKS:
                imageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                color = shuffleColor;
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                break;

            default:
                imageView.setImageDrawable(getResources().getDrawable(
                    R.drawable.ic_repeat_black_24dp));
                imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                break;

        }

    }

    /**
     * The click listener is passed to the builder twice and the cancel listener once. The callers'
     * listeners switch on which, treating BUTTON_POSITIVE as consent and any other value as
     * refusal.
     */
    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener)
    {

        new AlertDialog.Builder(this)
            .b(message)
            .a(listener)
            .b(listener)
            .a(cancelListener)
            .b()
            .show();

    }

    /**
     * Checks, in order: external storage mounted, a playlist present, a valid row holding an item,
     * not a live stream, and for ringtones a telephony-capable device. Each failure shows a toast
     * naming the problem and the sound type.
     */
    @SuppressWarnings("deprecation")
    private void setAsRingtoneOrSound(int position, int ringtoneType)
    {

        if (isExternalStorageMounted())
        {

            Playlist playlist = this.playlist;

            if (playlist != null)
            {

                AudioItem track = null;
                if (playlist.isValidIndex(position))
                {
                    track = playlist.getItem(position);
                }
                if (track != null)
                {

                    if (track.trackType.isLiveStream())
                    {

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                        return;

                    }

                    // Ringtones are refused on a device without telephony; notification and alarm
                    // sounds are still allowed there.
                    if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
                    {

                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                        return;

                    }

                    // The work goes to SetRingtoneService with the item, the playlist's audio
                    // folder and the type. Completion comes back as the RINGTONE_SET or ERROR
                    // broadcast registered in onStart.
                    Intent intent = new Intent(this, SetRingtoneService.class);

                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);

                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }

            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Stores the request, then checks WRITE_EXTERNAL_STORAGE. Without it, the method shows a
     * rationale dialog when the platform asks for one and otherwise requests the permission
     * directly; the result arrives in onRequestPermissionsResult. With the permission, it sets the
     * sound at once and clears the pending state.
     */
    private void requestRingtonePermission(int requestCode, int position)
    {

        pendingPermissionA = requestCode;
        pendingPermissionB = position;

        if (ContextCompat.checkSelfPermission(this,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                showConfirmDialog(getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // pendingPermissionA was set at the top of this method, so
                                    // this is the same request code, and
                                    // onRequestPermissionsResult uses it to pick the sound type.
                                    ActivityCompat.requestPermissions(Audioplayer_1607124303_008766b84b.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingPermissionA);
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingPermissionA = -1;
                                    pendingPermissionB = -1;
                                    break;
                            }

                        }

                    }, new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {

                            pendingPermissionA = -1;
                            pendingPermissionB = -1;

                        }

                    });
            }
            else
            {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

            }

        }
        else
        {
            // Permission has already been granted
            switch (requestCode)
            {
                // The codes match the context-menu groups: 1 ringtone, 2 notification, 3 alarm.
                // Any other code does nothing here but still clears the pending state.
                case 1:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    break;
            }
            pendingPermissionA = -1;
            pendingPermissionB = -1;
        }

    }

    /**
     * Asks the user first, then opens the system write-settings screen for this app's package with
     * request code 50. When that screen returns, onActivityResult continues the stored request
     * from pendingPermissionA and pendingPermissionB.
     */
    private void requestWriteSettingsPermission(final int requestCode, final int position)
    {

        pendingPermissionA = requestCode;
        pendingPermissionB = position;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                    switch (which)
                    {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                            startActivityForResult(intent, 50);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                        default:
                            pendingPermissionA = -1;
                            pendingPermissionB = -1;
                            break;
                    }

                }

            }, new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {

                    pendingPermissionA = -1;
                    pendingPermissionB = -1;

                }

            });

    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only or missing volume makes setting a sound fail with a
     * toast.
     */
    private static boolean isExternalStorageMounted()
    {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);

    }

    /**
     * Needs a bound cache service and a non-empty path; the path is turned into a file path by the
     * cache service, and then the file's existence is checked.
     */
    private boolean isCachedFileAvailable(String path)
    {

        return cacheService != null && path != null && path.length() > 0
            && new File(cacheService.getCacheFilePath(path)).exists();

    }

    /**
     * Callback target for the live-stream fetch. The task references are cleared at once; the
     * dialog work is posted to the UI-thread handler, which removes the progress dialog, fills the
     * track-info fields and shows dialog 2.
     */
    private void loadTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {

        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {

                @Override
                public void run()
                {

                    removeDialog(3);

                    // Metadata counts as present only when it is neither null nor the same object
                    // as StreamMetadata.empty(). With a song title, the title reads item title, a
                    // blank line, then the song; for example "Radio" and "Live set" become
                    // "Radio", an empty line, "Live set".
                    if (metadata != null && metadata != StreamMetadata.empty())
                    {

                        String lineSeparator = System.getProperty("line.separator");

                        trackInfoTitle = metadata.getSongTitle().length() > 0 ?
                            (item.title + lineSeparator + lineSeparator + metadata.getSongTitle()) :
                            item.title;

                        String shoutCast = "";
                        // Builds five lines of stream statistics: online or offline from a
                        // non-zero status, current and unique listeners, peak, maximum and
                        // bitrate. They are joined by the platform line separator, with none after
                        // the last line.
                        shoutCast += getString(metadata.status != 0 ?
                            R.string.metadata_status_online :
                            R.string.metadata_status_offline) + lineSeparator;
                        shoutCast += getString(R.string.metadata_current_listeners,
                            metadata.currentListeners, metadata.uniqueListeners) +
                            lineSeparator;
                        shoutCast += getString(R.string.metadata_peak_listeners,
                            metadata.peakListeners) + lineSeparator;
                        shoutCast += getString(R.string.metadata_max_listeners,
                            metadata.maxListeners) + lineSeparator;
                        shoutCast += getString(R.string.metadata_bitrate,
                            metadata.bitrate);

                        trackInfoShoutcast = shoutCast;

                    }
                    else
                    {

                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";

                    }

                    // Artist, album and year are blanked, so onPrepareDialog hides those sections
                    // for streams.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // An empty result for a new URL is recorded, so the next info request for the
                    // same stream skips the network and goes straight to this method with empty
                    // metadata.
                    if ((metadata == null || metadata == StreamMetadata.empty()) && isNewBadHtml(item.url))
                    {
                        lastBadHtml = item.url;
                    }

                }

            });
        }

    }

    /**
     * True for any non-null URL other than the last one recorded; a null URL always counts as
     * already seen.
     */
    private boolean isNewBadHtml(String page)
    {

        return page != null && !page.equals(lastBadHtml);

    }

    /**
     * Hands target to the service, first carrying over the service's current track and player
     * state when the service already holds an equivalent playlist. If the service holds a
     * different playlist, nothing changes at all.
     */
    private void syncServicePlaylist(Playlist target)
    {

        if (audioService == null || target == null)
        {
            return;
        }

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            // prepareComparison runs before matches. matches is called with the playlist field,
            // which both callers have just set to target.
            Playlist.prepareComparison();
            if (!servicePlaylist.matches((Object) playlist))
            {
                if (!servicePlaylist.isSamePlaylist(target))
                {
                    return;
                }
                // The service playlist's own index is kept if its item is the track the service is
                // playing. Otherwise the playing track is looked up in target by item and then by
                // URL; -1 means it was not found and target's index is left alone.
                int lastIndex = servicePlaylist.getCurrentIndex();
                if (lastIndex == -1 || !AudioItem.areSameTrack(servicePlaylist.getItem(lastIndex),
                    audioService.getCurrentItem()))
                {
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null)
                    {
                        lastIndex = target.indexOf(currentTrack);
                        if (lastIndex == -1)
                        {
                            lastIndex = target.indexOf(currentTrack.url);
                        }
                    }
                    else
                    {
                        lastIndex = -1;
                    }
                }
                if (target.isValidIndex(lastIndex))
                {
                    target.setCurrentIndex(lastIndex);
                }
            }
            // The playback state is copied whenever the service had a playlist, even if no index
            // was found.
            target.playerState = audioService.getState();
        }
        // Reached whenever the early return above was not taken, including when the service had no
        // playlist at all.
        audioService.setPlaylist(target);
        audioService.currentIndex = 0;

    }

    /**
     * Routes the control-strip buttons. Play, pause and stop always go to the service. Prev and
     * next go to the service only while it plays this playlist; otherwise they just move the local
     * cursor.
     */
    @Override
    public void onClick(View view)
    {

        if (view == null)
        {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.play)
        {

            // The service gets this screen's playlist before the play intent, which starts at the
            // playlist's current index, or at 0 without a playlist.
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.currentIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX",
                    playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }

        }
        else if (viewId == R.id.pause)
        {

            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }

        }
        else if (viewId == R.id.stop)
        {

            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

        }
        else if (viewId == R.id.prev)
        {

            // While the service plays something else, prev moves only this playlist's cursor and
            // redraws the list; nothing starts playing.
            if (isPlayingCurrentPlaylist())
            {
                Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else
            {
                if (playlist != null)
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        }
        else if (viewId == R.id.next)
        {

            if (isPlayingCurrentPlaylist())
            {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);

            }
            else
            {
                if (playlist != null)
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

        }
        else if (viewId == R.id.indicator_shuffle)
        {

            // Toggles between the two modes; the toast text tells the user which one is now set.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }

        }
        else if (viewId == R.id.indicator_repeat)
        {

            // Repeat cycles OFF to ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF;
            // any other value leaves it unchanged.
            Playlist.RepeatMode mode = getRepeatMode();

            switch (mode)
            {

                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                default:
                    break;

            }

        }

    }

    /**
     * Negative positions are ignored; anything else starts that row through playTrackAt.
     */
    @Override
    public final void onItemClick(int position)
    {

        if (position >= 0)
        {

            playTrackAt(position);

            getAnalyticsEventName();
            getActivityTitleForAnalytics();

        }

    }

    /**
     * Moves the playlist cursor even when playback cannot start. Playback needs both an adapter
     * item at the position and a service. The service gets the playlist and a play intent carrying
     * the row index.
     */
    private void playTrackAt(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        if (item == null || audioService == null)
        {
            return;
        }

        audioService.setPlaylist(playlist);
        audioService.currentIndex = 0;
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", position);
        startService(intent);
        // Cleared so the next setTrackTitle looks the title view up again.
        trackTitleView = null;

        // If the service is not bound yet, the same play intent is used to bind, and
        // updatePlaybackUi then runs from onServiceConnected.
        if (!serviceBound)
        {
            bindPending = true;
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        else
        {
            updatePlaybackUi();
        }
    }

    /**
     * The group id encodes the action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share.
     * The item id is the row position, which onContextItemSelected reads back with getItemId. An
     * invalid row gives no menu entries.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {

        if (playlist == null || !playlist.isValidIndex(position))
        {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0,
                R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also needs telephony; the other entries depend only on their
        // switches.
        if (ringtoneEnabled && hasTelephony())
        {
            menu.add(1, position, 0,
                R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled)
        {
            menu.add(2, position, 0,
                R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled)
        {
            menu.add(3, position, 0,
                R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled)
        {
            menu.add(4, position, 0,
                R.string.audio_context_menu_share);
        }

    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {

        return false;
    }

    /**
     * Sets the screen layout; onCreate then finds the control strip stub and the list inside it.
     */
    @Override
    protected void setContentView()
    {

        setContentView(R.layout.audio_main);

    }

    @Override
    protected String getActivityTitleForAnalytics()
    {

        return getString(R.string.Audioplayer_1607124303_008766b84b_activity_title);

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

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared NavigationHelper with the "material" style name.
     */
    @Override
    protected boolean isParentReachable()
    {

        return navigationHelper.canNavigateUp(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {

        return true;
    }

    /**
     * A bgColor of -1 leaves the control strip's background unchanged. The accent colour always
     * goes to applyThemeColors, where -1 selects the theme's text colour instead.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int accentColor)
    {
        if (bgColor != -1)
        {
            this.toolbarColor = bgColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null)
            {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }

        applyThemeColors(accentColor);
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 is the indeterminate progress dialog
     * shown while details are fetched. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {

        Dialog dialog = null;

        switch (id)
        {

            case 2:
            {

                final LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView, so onPrepareDialog and
                // onSaveInstanceState can reach its text views and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .a()
                    .a(trackInfoView)
                    .a(new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Both the button and cancelling clear showingTrackInfo, so the dialog
                            // is not filled again or saved as open.
                            showingTrackInfo = false;
                        }

                    })
                    .a(new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            showingTrackInfo = false;
                        }

                    })
                    .b();

                break;

            }

            case 3:
            {

                // Cancelling the progress dialog also cancels the running fetch and removes the
                // dialog, so a late result finds no pending item.
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);

                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;

                            pendingTrackItem = null;
                            removeDialog(3);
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
     * Called each time a managed dialog is shown. For id 2 it copies the saved fields into the
     * views; for id 3 it starts the fetch for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {

        super.onPrepareDialog(id, dialog);

        switch (id)
        {
            case 2:
            {

                if (showingTrackInfo)
                {

                    if (trackInfoView != null)
                    {

                        View group;
                        TextView textView;

                        // Show pending title, or add one if none was received
                        textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null)
                        {
                            // An empty or missing title shows the track-has-no-title text instead.
                            String title = trackInfoTitle != null && trackInfoTitle.length() > 0 ?
                                (trackInfoTitle) :
                                getString(R.string.track_has_no_title);
                            textView.setText(title);
                        }

                        // Each section below follows one pattern: its heading, divider line and
                        // text are visible only when the value is non-empty, so missing fields
                        // take no space.
                        boolean valid;

                        // Artist
                        valid = trackInfoArtist != null && trackInfoArtist.length() > 0;
                        group = trackInfoView.findViewById(R.id.artist_heading);
                        View line = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (group != null)
                        {
                            group.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (textView != null)
                        {
                            if (valid)
                            {
                                textView.setText(trackInfoArtist);
                            }
                            textView.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }

                        // Album
                        valid = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
                        group = trackInfoView.findViewById(R.id.album_heading);
                        line = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (group != null)
                        {
                            group.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (textView != null)
                        {
                            if (valid)
                            {
                                textView.setText(trackInfoAlbum);
                            }
                            textView.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }

                        // Year
                        valid = trackInfoYear != null && trackInfoYear.length() > 0;
                        group = trackInfoView.findViewById(R.id.year_heading);
                        line = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (group != null)
                        {
                            group.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (textView != null)
                        {
                            if (valid)
                            {
                                textView.setText(trackInfoYear);
                            }
                            textView.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }

                        // ShoutCast
                        valid = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
                        group = trackInfoView.findViewById(R.id.shoutcast_heading);
                        line = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (group != null)
                        {
                            group.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (textView != null)
                        {
                            if (valid)
                            {
                                textView.setText(trackInfoShoutcast);
                            }
                            textView.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }

                        // Description
                        valid = trackInfoDescription != null && trackInfoDescription.length() > 0;
                        group = trackInfoView.findViewById(R.id.description_heading);
                        line = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (group != null)
                        {
                            group.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(valid ? View.VISIBLE : View.GONE);
                        }
                        if (textView != null)
                        {
                            if (valid)
                            {
                                textView.setText(trackInfoDescription);
                            }
                            textView.setVisibility(valid ? View.VISIBLE : View.GONE);
                            if (valid)
                            {
                                final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null)
                                {
                                    // The scroll is posted so it runs after the dialog content has
                                    // been laid out, restoring the offset saved in
                                    // onSaveInstanceState or the 0 set by a fresh load.
                                    scrollView.post(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {

                                            scrollView.scrollTo(0, trackInfoScrollY);

                                        }

                                    });
                                }
                            }
                        }

                    }

                }
                break;
            }

            case 3:
            {

                // Picks the fetch by item kind. A live stream gets remote stream metadata unless
                // its URL is the last one that came back empty. An asset file is read through its
                // asset descriptor. Any other item goes through ArtLoaderTask with its URL.
                if (pendingTrackItem != null)
                {

                    final AudioItem item = pendingTrackItem;

                    if (item.trackType.isLiveStream())
                    {

                        if (isNewBadHtml(item.url))
                        {

                            pendingTrackItem = item;
                            RemoteTrackInfoCallback callback =
                                new RemoteTrackInfoCallback()
                                {

                                    @Override
                                    public void infoLoaded(StreamMetadata metadata)
                                    {

                                        loadTrackInfo(item, metadata);

                                    }

                                };
                            RemoteMetadataTask task = new RemoteMetadataTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.url});

                        }
                        else
                        {
                            // A stream already known to return empty metadata skips the network
                            // and is shown at once from the item.
                            loadTrackInfo(item, StreamMetadata.empty());
                        }

                    }
                    else
                    {

                        pendingTrackItem = item;
                        LocalTrackInfoCallback callback =
                            new LocalTrackInfoCallback()
                            {

                                @Override
                                public void infoLoaded(final AudioItem item, final Bitmap artwork,
                                                       final String artist, final String title,
                                                       final String album, final String year)
                                {

                                    // The local-file callback clears the task state first, then
                                    // posts the dialog changes to the UI thread.
                                    trackInfoTask = null;
                                    pendingTrackItem = null;

                                    if (handler != null)
                                    {
                                        handler.post(new Runnable()
                                        {

                                            @Override
                                            public void run()
                                            {

                                                removeDialog(3);

                                                if (item != null)
                                                {
                                                    trackInfoTitle = item.title;
                                                    trackInfoArtist = artist;
                                                    trackInfoAlbum = album;
                                                    trackInfoYear = year;
                                                    trackInfoDescription = item.description;
                                                    trackInfoShoutcast = "";

                                                    // Show track info
                                                    trackInfoScrollY = 0;
                                                    showingTrackInfo = true;
                                                    showDialog(2);
                                                }

                                            }

                                        });
                                    }

                                }

                            };
                        // Assets are opened from the assets folder under the playlist's audio
                        // folder when one is set. For example, folder "music" and url "a.mp3" give
                        // the path "music/a.mp3"; with no folder the url is used as it is.
                        if (item.isAsset())
                        {
                            AssetMetadataTask task = new AssetMetadataTask(callback);
                            trackInfoTask = task;
                            try
                            {
                                String uri = item.url;
                                String folder = playlist.audioFolder;
                                String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            }
                            catch (IOException e)
                            {
                                // If the asset cannot be opened, the task is dropped and the
                                // progress dialog is removed through the handler, so no info
                                // dialog appears.
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackItem = null;

                                if (handler != null)
                                {
                                    handler.post(new Runnable()
                                    {

                                        @Override
                                        public void run()
                                        {

                                            removeDialog(3);

                                        }

                                    });
                                }
                            }
                        }
                        else
                        {
                            ArtLoaderTask task = new ArtLoaderTask(callback);
                            trackInfoTask = task;
                            task.execute(new String[]{item.url});
                        }
                    }

                }
                else if (handler != null)
                {
                    // With no pending item there is nothing to fetch, so the progress dialog is
                    // removed by a posted runnable that runs after this prepare call returns.
                    handler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {

                            removeDialog(3);

                        }

                    });
                }

                break;
            }
        }

    }

    /**
     * The share action is shown always, with an icon, when enabled, and removed otherwise. The
     * refresh item is kept only for expandable playlists, and a refresh requested before the menu
     * existed is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled)
        {

            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null)
                {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }

        }
        else
        {

            menu.removeItem(R.id.share);

        }

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRunning)
            {
                startMenuRefresh();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entry that matches the current shuffle and repeat modes, read through the
     * same preference-first lookup as the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        MenuItem menuItem;
        SubMenu subMenu;

        // Shuffle modes
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null)
        {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.ShuffleMode mode = getShuffleMode();
                int itemId =
                    mode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                menuItem = subMenu.findItem(itemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        // Repeat modes
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null)
        {
            subMenu = menuItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode mode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (mode)
                {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                menuItem = subMenu.findItem(itemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }

    /**
     * Returns true for items handled here and otherwise defers to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        boolean handled = false;

        switch (item.getItemId())
        {

            case R.id.goto_current_track:
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            // The scroll position is saved before expanding, so refreshAdapter can return to the
            // same row when the expanded playlist arrives.
            case R.id.refresh:
            {

                saveListPosition();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();

                handled = true;
                break;

            }

            // The repeat entries apply only when a playlist exists and show no toast; without a
            // playlist they fall through to the superclass.
            case R.id.repeat_mode_all:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_off:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:

                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            // The message comes from the service when it is prepared: "listening to" plus the
            // now-playing text, with the track URL appended when the item is sharable. Otherwise
            // it is built from the playlist's current item.
            case R.id.share:
            {

                String message = "";
                if (audioService != null && audioService.isPrepared())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        message = getString(R.string.listening_to, title);
                    }

                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isSharable())
                    {
                        if (message.length() > 0)
                        {
                            message += " ";
                        }
                        message += item1.url;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    message = buildNowPlayingText(playlist.getCurrentItem());
                }

                // When nothing else produced text, the message becomes "listening to" the app
                // name.
                if (message.length() == 0)
                {
                    message = AppInfo.getAppName(this, lastTrackIndex);
                    message = getString(R.string.listening_to, message);
                }

                // Start the system dialog for sharing.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);
                handled = true;
                break;
            }

            // The shuffle entries leave handled false, so the superclass also receives them.
            case R.id.shuffle_mode_off:

                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:

                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.stop:
            {

                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;

            }

            default:
                break;

        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts and the brackets when all
     * three are empty, then appends the URL for sharable items. For example, title "Song", artist
     * "A" and album "B" give "Song (A, B)". With no title the URL alone is used, and the result is
     * wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item)
    {

        String trackInfo = "";

        if (item != null && item.title != null && item.title.length() > 0)
        {
            trackInfo = item.title;
            if (item.artist != null && item.artist.length() > 0 ||
                item.album != null && item.album.length() > 0 ||
                item.year != null && item.year.length() > 0)
            {
                trackInfo += " (";
                if (item.artist != null && item.artist.length() > 0)
                {
                    trackInfo += item.artist;
                    if (item.album != null && item.album.length() > 0)
                    {
                        trackInfo += ", " + item.album;
                    }
                    if (item.year != null && item.year.length() > 0)
                    {
                        trackInfo += ", " + item.year;
                    }
                }
                else if (item.album != null && item.album.length() > 0)
                {
                    trackInfo += item.album;
                    if (item.year != null && item.year.length() > 0)
                    {
                        trackInfo += ", " + item.year;
                    }
                }
                else if (item.year != null && item.year.length() > 0)
                {
                    trackInfo += item.year;
                }
                trackInfo += ")";
            }
            if (item.isSharable())
            {
                if (trackInfo.length() > 0)
                {
                    trackInfo += " ";
                }
                trackInfo += item.url;
            }
        }
        else if (item != null && item.url != null && item.url.length() > 0)
        {
            trackInfo = item.url;
        }

        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * The item id carries the row position and the group id the action. An id of -1 or an unknown
     * group goes to the superclass; every handled group returns true even when its checks skip the
     * action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {

        int index = menuItem.getItemId();
        if (index == -1)
        {
            return super.onContextItemSelected(menuItem);
        }

        switch (menuItem.getGroupId())
        {

            // Stores the item and shows the progress dialog; onPrepareDialog then starts the
            // actual fetch.
            case 6:
            {

                // Get some music track info
                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null)
                    {
                        pendingTrackItem = track;
                        showDialog(3);
                    }
                }

                break;

            }

            // The ringtone, notification and alarm groups share one flow. Without the system
            // write-settings grant, the user is sent to the settings screen first; with it, the
            // storage permission is checked next. The group number is passed on as the request
            // code.
            case 1:
            {

                if (ringtoneEnabled)
                {

                    if (canWriteSystemSettings())
                    {

                        requestRingtonePermission(1, index);

                    }
                    else
                    {

                        requestWriteSettingsPermission(1, index);

                    }

                }

                break;

            }

            case 2:
            {

                if (notificationEnabled)
                {

                    if (canWriteSystemSettings())
                    {

                        requestRingtonePermission(2, index);

                    }
                    else
                    {

                        requestWriteSettingsPermission(2, index);

                    }

                }

                break;

            }

            case 3:
            {

                if (alarmEnabled)
                {

                    if (canWriteSystemSettings())
                    {

                        requestRingtonePermission(3, index);

                    }
                    else
                    {

                        requestWriteSettingsPermission(3, index);

                    }

                }
                break;

            }

            // Shares the chosen row rather than the playing track, with the same app-name fallback
            // as the toolbar share action.
            case 4:
            {

                if (shareEnabled)
                {

                    Intent intent = null;

                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            String message = buildNowPlayingText(item);
                            if (message.length() == 0)
                            {
                                message = AppInfo.getAppName(this, lastTrackIndex);
                                message = getString(R.string.listening_to, message);
                            }
                            // Start the system dialog for sharing.
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null)
                    {
                        startActivity(intent);
                    }

                }
                break;

            }

            // Downloads a cacheable, non-live track and plays it when the download completes. The
            // play intent carries the row, player type, playlist id, manager prefix, title and a
            // PendingIntent that reloads the saved playlist file.
            case 11:
            {

                if (playlist != null)
                {

                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isCacheable() && !track.trackType.isLiveStream())
                    {

                        // Fresh request codes matter because intent equality ignores extras. Two
                        // PendingIntents with the same code and action would be treated as one,
                        // and one download would play the other's track index.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = track.title;
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null,
                            this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null)
                        {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID",
                                currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1607124303_008766b84b_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty())
                        {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1607124303_008766b84b_PlaylistManager.createLoadIntent(this,
                            "Audioplayer_1607124303_008766b84b_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent intent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (intent != null)
                        {
                            // With a bound cache service the download is requested directly;
                            // otherwise a DOWNLOAD intent with autoplay on and the play
                            // PendingIntent goes to the cache service.
                            if (cacheService != null)
                            {
                                cacheService.download(track.url, false, true, intent);
                            }
                            else
                            {
                                Intent service = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                                service.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", track.url);
                                service.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                service.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", intent);
                                startService(service);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service,
                                Toast.LENGTH_LONG).show();
                        }

                    }

                }

                break;

            }

            // Queues a cacheable, non-live track for download without autoplay, directly or
            // through a DOWNLOAD intent with AUTOPLAY false.
            case 12:
            {

                if (playlist != null)
                {

                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isCacheable() && !track.trackType.isLiveStream())
                    {

                        if (cacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", track.url);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                        else
                        {
                            cacheService.queueDownload(track.url);
                        }

                    }

                }

                break;

            }

            // Cancelling needs a bound cache service; without it the choice does nothing.
            case 13:
            {

                if (playlist != null && cacheService != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null)
                    {
                        cacheService.cancelDownload(track.url);
                    }
                }

                break;

            }

            // Both groups simply play the row, the same as tapping it.
            case 14:
            case 15:
            {
                playTrackAt(index);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            }

            // Pause and stop act only when the service plays this playlist and the row is its
            // current track; other rows are ignored.
            case 16:
            {

                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.currentIndex = 0;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(
                        audioService.getPauseAction(), null,
                        this, audioService.getClass());
                    startService(intent);
                }

                break;

            }

            case 17:
            {

                if (audioService != null && playlist != null
                    && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                {
                    audioService.currentIndex = 0;
                    audioService.setAutoPlay(false);

                    Intent intent = new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }

                break;

            }

            // Rewinds to zero. The playing row is also seeked to 0 in the service; for any row, a
            // bound cache service has its stored position for that URL reset. The list is redrawn
            // only if something changed.
            case 18:
            {

                if (audioService != null && playlist != null)
                {
                    boolean changed = false;

                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.currentIndex = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);

                        if (cacheService != null)
                        {
                            cacheService.setPosition(playlist.getTrackUrl(index), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null)
                    {
                        cacheService.setPosition(playlist.getTrackUrl(index), 0);
                        changed = true;
                    }

                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            }

            // Deletes the cached file for the row, directly through the bound cache service or by
            // a DELETE intent.
            case 19:
            {

                if (playlist != null)
                {
                    AudioItem track = playlist.getItem(index);
                    if (track != null)
                    {
                        if (cacheService == null)
                        {
                            Intent intent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", track.url);
                            startService(intent);
                        }
                        else
                        {
                            cacheService.deleteCachedFile(track.url);
                        }

                    }
                }

                break;

            }

            default:
                return super.onContextItemSelected(menuItem);

        }

        return true;
    }

    /**
     * Asks the PlaylistManager to load the saved JSON playlist. A copy older than maxAgeMillis is
     * not used as it is; a load failure comes back as PLAYLIST_NOT_LOADED, which triggers an
     * expansion.
     */
    private void startPlaylistLoad(long maxAgeMillis)
    {

        Intent handlerIntent = new Intent(
            "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.action.LOAD", null, this,
            Audioplayer_1607124303_008766b84b_PlaylistManager.class);
        handlerIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME",
            "Audioplayer_1607124303_008766b84b_playlist.json");
        handlerIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMillis);
        startService(handlerIntent);

    }

    /**
     * Inflates the control strip, wires the buttons and list, restores saved state and reads the
     * launch extras. It then gets a playlist: built directly from resources, loaded through the
     * PlaylistManager, or left to an operation already running there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607124303_008766b84b_activity_title);

        // The control strip is a ViewStub, so every later lookup of its views is null-checked.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (lastTrackIndex == -1)
        {
            lastTrackIndex = AppInfo.getAppNameResId(this);
        }

        boolean trackInfoRequested;
        // Restores the track-info dialog state, the title and the menu flags. A saved pending item
        // also counts as a track-info request, which forces a fresh playlist load below.
        if (savedInstanceState != null)
        {
            trackInfoRequested = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoRequested;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem =
                (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
            {
                trackInfoRequested = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =
                savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackTitle = savedInstanceState.getString("StatusText");
            if (trackTitle != null)
            {
                setTrackTitle(trackTitle);
            }
            progressRunning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            trackInfoRequested = false;
        }

        Intent data = getIntent();
        boolean fromNotificationBar = false;
        if (data != null)
        {
            // Autoplay extras are honoured only on a fresh start. A recreated activity, or one
            // opened from the notification, does not start playback again.
            autoPlayTrack = savedInstanceState == null ? data.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotificationBar = data.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = savedInstanceState == null && !fromNotificationBar;

        // When the manager is idle, the screen decides between building the playlist now and
        // loading it. While the manager is busy, its broadcasts will deliver the playlist, so only
        // the flags and the refresh indicator are set here.
        if (!Audioplayer_1607124303_008766b84b_PlaylistManager.isLoadingOrExpanding(this))
        {

            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607124303_008766b84b_track_types,
                R.array.Audioplayer_1607124303_008766b84b_track_files);
            if (!playlistExpandable)
            {

                // Arrays that need no expansion are built straight into the playlist with the
                // stored modes, and the adapter is attached at once.
                Playlist.PlaylistExpander soloPlaylistBuilder = new Playlist.PlaylistExpander(this);
                soloPlaylistBuilder.id = "Audioplayer_1607124303_008766b84b/playlist_12";

                Playlist.PlaylistExpander filledBuilder = soloPlaylistBuilder.addTracks(this,
                    R.array.Audioplayer_1607124303_008766b84b_track_files,
                    R.array.Audioplayer_1607124303_008766b84b_track_titles,
                    R.array.Audioplayer_1607124303_008766b84b_track_descriptions,
                    R.array.Audioplayer_1607124303_008766b84b_track_types);
                filledBuilder.updateMode = Playlist.UpdateMode.AUTOMATIC;

                filledBuilder.shuffleMode = getShuffleMode();
                filledBuilder.repeatMode = getRepeatMode();
                filledBuilder.activityClassName = getClass().getName();

                playlist = filledBuilder.build();

                refreshAdapter();

            }
            else
            {

                needRefreshAction = true;

                // The max age is 86400000 milliseconds (24 hours) normally, and 0 when the track
                // info dialog is showing or was being fetched.
                long maxAge = !showingTrackInfo && !trackInfoRequested ?
                    86400000L : 0L;
                startPlaylistLoad(maxAge);

            }

        }
        else
        {

            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1607124303_008766b84b_track_types,
                    R.array.Audioplayer_1607124303_008766b84b_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audioplayer_1607124303_008766b84b_PlaylistManager.isExpanding(this))
            {
                startMenuRefresh();
            }

        }

        // Hardware volume keys adjust the music stream while this screen is visible.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
        {
            lastRotation = d.getRotation();
        }

        // -1 selects the theme's text colour until onToolbarSwatchReady supplies an accent.
        applyThemeColors(-1);

    }

    /**
     * Saves everything onCreate reads back, under the same keys, including the menu flags and the
     * title.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {

        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's current scroll position is read only while it is showing; otherwise no
        // scroll key is written and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View view3 = trackInfoView.findViewById(R.id.scrollview);
            if (view3 != null)
            {
                trackInfoScrollY = view3.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRunning);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", trackTitle);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {

        retainingConfig = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Code 50 is the return from the write-settings screen. If the grant is now present and a
     * request is pending, the storage-permission step runs next; otherwise the pending request is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        switch (requestCode)
        {
            case 50:
                if (canWriteSystemSettings())
                {
                    if (pendingPermissionA != -1 && pendingPermissionB != -1)
                    {
                        requestRingtonePermission(pendingPermissionA, pendingPermissionB);
                    }
                }
                else
                {
                    pendingPermissionA = -1;
                    pendingPermissionB = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The request code picks the sound type and pendingPermissionB supplies the row, so both
     * pending fields are cleared only after the dispatch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            case 1:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtoneOrSound(pendingPermissionB, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtoneOrSound(pendingPermissionB, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setAsRingtoneOrSound(pendingPermissionB, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionA = -1;
        pendingPermissionB = -1;

    }

    /**
     * Coming back to an expandable playlist re-runs the manager step its saved status calls for:
     * expand again after an expansion, or load a copy up to 24 hours old after a save.
     */
    @Override
    protected void onRestart()
    {

        super.onRestart();

        if (playlistExpandable)
        {

            AdManager.reset();

            PlaylistStatus status = Audioplayer_1607124303_008766b84b_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                startPlaylistLoad(86400000L);
            }

        }

    }

    /**
     * Binds to AudioService unless a bind is already in place or pending, registers the three
     * local receivers and refreshes the controls. onStop undoes each step.
     */
    @Override
    public void onStart()
    {

        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // The bind uses a START action intent, so BIND_AUTO_CREATE creates the service if needed;
        // the play and stop intents go through startService instead.
        if (!serviceBound && !bindPending)
        {
            bindPending = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null,
                this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                broadcastManager.registerReceiver(audioServiceReceiver,
                    filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
            {
                broadcastManager.registerReceiver(ringtoneReceiver,
                    filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
            {
                broadcastManager.registerReceiver(playlistReceiver,
                    filter);
            }
        }

        updatePlaybackUi();

    }

    @Override
    public void onResume()
    {

        super.onResume();

    }

    @Override
    public void onPause()
    {

        super.onPause();

        saveListPosition();

        retainingConfig = false;

    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache task, unbinds, unregisters the receivers and drops the cached views that
     * onStart and later updates look up again.
     */
    @Override
    public void onStop()
    {

        super.onStop();

        if (playlistExpandable && !Audioplayer_1607124303_008766b84b_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (deleteCacheTask != null)
        {
            deleteCacheTask.cancel(true);
            deleteCacheTask = null;
        }

        // A pending bind is unbound as well, because bindService already registered the
        // connection.
        if (serviceBound || bindPending)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            bindPending = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(
                audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;

        stopMenuRefresh();

    }

    /**
     * Cancels a running fetch and drops the pending item and service reference before the
     * superclass finishes teardown.
     */
    @Override
    public void onDestroy()
    {

        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        super.onDestroy();
    }

    @Override
    public void onDelayedAdLoad()
    {

        super.onDelayedAdLoad();

        AdManager.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    }

    /**
     * Mirrors AudioService broadcasts into the controls. Every broadcast is ignored unless the
     * service plays this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();
            if (!isPlayingCurrentPlaylist())
            {
                return;
            }

            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action))
            {

                String stateName = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing or not a PlaybackState name.
                switch (AudioService.PlaybackState.valueOf(stateName))
                {
                    // Preparing shows the pause button, the new title and a zeroed clock before
                    // the first position arrives.
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showCurrentTimeText();

                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Stopped blanks the title unless it already reads no-track.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        showCurrentTimeText();
                        if (trackTitle != null &&
                            !trackTitle.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        showCurrentTimeText();
                        break;
                    // Paused shows the play button and starts the blinking clock;
                    // showCurrentTimeText stops it again on the next Preparing, Stopped or Playing
                    // state.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null)
                        {
                            blinkHelper.start();
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change, so rows can show the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action))
            {

                if (seekBar != null)
                {
                    int currentPosition = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormatter.format(currentPosition));
                }

            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {

                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                // An empty text shows no-track. While the service is stopped, a non-empty text is
                // blanked if the title is not already no-track, matching the Stopped handling
                // above.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (audioService != null &&
                    audioService.getState() == AudioService.PlaybackState.Stopped && trackTitle != null &&
                    !trackTitle.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);

            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action))
            {

                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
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

    public class SetRingtoneReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if (!"com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action))
            {

                "com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action);

            }

        }
    }

    /**
     * Handles PlaylistManager results. A load or expansion replaces the playlist and syncs it with
     * the service. A failed load starts an expansion, and an expansion error stops the refresh
     * indicator.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            String action = intent.getAction();

            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {

                // Worked out before the playlist field is replaced, because it compares the
                // service's playlist with the old one.
                boolean updatePlayer = audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the swap; the user's stored choices overwrite whatever
                // the loaded playlist carries.
                Playlist.RepeatMode repeatModeBackup = getRepeatMode();
                Playlist.ShuffleMode shuffleModeBackup = getShuffleMode();
                Playlist loadedPlaylist =
                    Audioplayer_1607124303_008766b84b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatModeBackup;
                    playlist.shuffleMode = shuffleModeBackup;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    // The loaded playlist is saved straight back, with the modes applied above.
                    savePlaylist();

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.currentIndex = 0;
                    }

                    updatePlaybackUi();
                    if (audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkHelper != null)
                        {
                            blinkHelper.start();
                        }
                    }
                }

            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {

                // A missing or unusable saved copy is replaced by a fresh expansion.
                expandPlaylist();

            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {

                // Same steps as a load, without the save, because the expansion was requested with
                // save-after-expanding. The refresh indicator is stopped afterwards.
                boolean updatePlayer = audioService != null && (audioService.getPlaylist() == null ||
                    audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatModeBackup = getRepeatMode();
                Playlist.ShuffleMode shuffleModeBackup = getShuffleMode();
                Playlist loadedPlaylist =
                    Audioplayer_1607124303_008766b84b_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatModeBackup;
                    playlist.shuffleMode = shuffleModeBackup;
                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (updatePlayer)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.currentIndex = 0;
                    }
                }

                stopMenuRefresh();

            }
            else if (!"com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.ixlerel.dev291430.app682247.Audioplayer_1607124303_008766b84b.PlaylistManager.broadcast.ERROR".equals(action))
            {

                // Only an ERROR_EXPANDING status acts; any other status is ignored. valueOf throws
                // on a name that is not a PlaylistStatus.
                String status = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (status != null)
                {

                    PlaylistStatus theStatus = PlaylistStatus.valueOf(status);
                    switch (theStatus)
                    {
                        case ERROR_EXPANDING:
                            stopMenuRefresh();
                            break;
                        default:
                            break;
                    }

                }

            }

        }
    }

    /**
     * Background pass that reconciles the cache service's entries with the files on disk and with
     * the service's playback state. It returns whether anything changed, so onPostExecute can
     * redraw the list.
     */
    final class CacheStatusTask extends AsyncTask
    {

        Audioplayer_1607124303_008766b84b activity;

        @Override
        protected final Object doInBackground(Object... params)
        {

            // Needs a playlist and a bound cache service. With the audio service bound, playing,
            // paused and queued states are reconciled as well; without it only the downloaded
            // flags are checked. The loops stop early when the task is cancelled.
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null)
            {
                boolean storageAvailable = StorageHelper.isStorageAvailable();
                boolean downloadAllowed = StorageHelper.isDownloadAllowed();
                if (activity.audioService != null)
                {
                    boolean isSame = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // Off this playlist, the current item is AudioItem.empty(), so no row is
                    // treated as the playing one.
                    AudioItem currentItem = isSame ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                        {
                            continue;
                        }
                        String url = track.url;
                        boolean isCurrent = track.isSameTrack(currentItem);
                        // An entry flagged downloaded whose file is gone, or whose storage is
                        // unavailable, loses the flag. An entry with DOWNLOADED status but no flag
                        // gains the flag if the file exists, or is reset to NONE. For example, a
                        // flagged entry with a missing file is unflagged and the list is redrawn.
                        if (activity.cacheService.hasEntry(url))
                        {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                            if (cacheItem.downloaded)
                            {
                                if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.filePath)))
                                {
                                    activity.cacheService.setDownloaded(url, false);
                                    changed = true;
                                }
                            }
                            else if (cacheItem.status == CacheItem.Status.DOWNLOADED)
                            {
                                if (storageAvailable && activity.isCachedFileAvailable(cacheItem.filePath))
                                {
                                    activity.cacheService.setDownloaded(url, true);
                                }
                                else
                                {
                                    activity.cacheService.setStatus(url, CacheItem.Status.NONE);
                                }
                                changed = true;
                            }
                            // Queued entries are queued again only when downloads are allowed and
                            // the track is cacheable and not live. Rows marked playing or
                            // streaming that are not the service's current track become STOPPED.
                            CacheItem.Status status = cacheItem.status;
                            if (downloadAllowed && status == CacheItem.Status.QUEUED)
                            {
                                if (track.isCacheable() && !track.trackType.isLiveStream())
                                {
                                    activity.cacheService.queueDownload(track.url);
                                }
                            }
                            else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING)
                                && (!isSame || !isCurrent))
                            {
                                activity.cacheService.setStatus(url, CacheItem.Status.STOPPED);
                                changed = true;
                            }
                        }
                        // The current track's status follows the service: STREAMING or PLAYING
                        // while playing, PAUSED while paused, and unchanged in any other state.
                        if (isSame && isCurrent)
                        {
                            CacheItem.Status newStatus;
                            if (activity.audioService.isPlaying())
                            {
                                newStatus = activity.audioService.isStreaming()
                                    ? CacheItem.Status.STREAMING : CacheItem.Status.PLAYING;
                            }
                            else
                            {
                                if (!activity.audioService.isPaused())
                                {
                                    continue;
                                }
                                newStatus = CacheItem.Status.PAUSED;
                            }
                            activity.cacheService.setStatus(url, newStatus);
                            changed = true;
                        }
                    }
                }
                else
                {
                    // Without the audio service only the downloaded-file check runs; rows whose
                    // entry already agrees with the disk are skipped without counting as a change.
                    int count = activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); i++)
                    {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track == null)
                        {
                            continue;
                        }
                        String url = track.url;
                        if (activity.cacheService.hasEntry(url))
                        {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(url);
                            if (cacheItem.downloaded)
                            {
                                if (storageAvailable && activity.isCachedFileAvailable(cacheItem.filePath))
                                {
                                    continue;
                                }
                                activity.cacheService.setDownloaded(url, false);
                            }
                            else
                            {
                                if (cacheItem.status != CacheItem.Status.DOWNLOADED)
                                {
                                    continue;
                                }
                                if (storageAvailable && activity.isCachedFileAvailable(cacheItem.filePath))
                                {
                                    activity.cacheService.setDownloaded(url, true);
                                }
                                else
                                {
                                    activity.cacheService.setStatus(url, CacheItem.Status.NONE);
                                }
                            }
                            changed = true;
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.cacheService;
            }
            return changed;
        }

        @Override
        protected final void onCancelled()
        {
        }

        /**
         * Redraws the list only if the pass was not cancelled and changed something.
         */
        @Override
        protected final void onPostExecute(Object result)
        {

            Boolean changed = (Boolean) result;
            if (!isCancelled() && changed && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }

        }

    }

}
