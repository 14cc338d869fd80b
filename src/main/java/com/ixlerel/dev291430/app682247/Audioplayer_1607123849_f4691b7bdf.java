/*
 * Drives an audio playlist screen: it builds or loads a playlist, binds to AudioService for
 * playback and to AudioCacheService for downloads, and mirrors playback in a seek bar, time
 * labels, play/pause buttons and a RecyclerView list. onStart binds the player service and
 * registers local broadcast receivers, and onStop unbinds and unregisters them; once connected,
 * the service is handed the playlist and may start auto-play. Expandable playlists are loaded,
 * expanded and saved through the PlaylistManager service, and its broadcasts swap the new playlist
 * in. Shuffle and repeat modes live in shared preferences and are laid over every loaded playlist,
 * while context-menu actions set sounds, share, download, seek or fetch track info through
 * dialogs.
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

public class Audioplayer_1607123849_f4691b7bdf extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {

    /**
     * Set from the binder in onServiceConnected and nulled in onDestroy. Binding is asynchronous,
     * so buttons, menus and broadcasts can arrive before it is set, which is why nearly every
     * playback path checks it for null first.
     */
    private AudioService playerService;

    /**
     * One connection object serves every bind made by onStart and playTrackAt, and onStop unbinds
     * it. Connecting refreshes the controls, reconciles the activity's playlist with the service's
     * and then runs the pending auto-play request, if any.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {

            // The binder carries a reference to the service, and the dereferenced value may be
            // null, which the later playerService checks guard against.
            playerService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;

            // The controls are refreshed before the playlist hand-off below, so the seek bar,
            // times and title first show whatever the service is already doing.
            updatePlaybackUi();

            // A track left paused on this same playlist restarts the blinking time label, the same
            // cue AudioServiceReceiver starts when it gets a Paused state broadcast.
            if (playerService != null && isCurrentPlaylistPlaying()) {
                AudioService.PlaybackState playbackState = playerService.getState();
                if (playbackState == AudioService.PlaybackState.Paused && blinker != null) {
                    blinker.start();
                }
            }

            // The hand-off needs both objects. If the playlist is still loading,
            // refreshPlaylistView and PlaylistManagerReceiver repeat the auto-play part once it
            // arrives.
            if (playlist != null && playerService != null) {
                // If the service has no playlist, give it ours.
                Playlist palyingPlaylist = playerService.getPlaylist();
                // An empty service playlist is treated like none: size 0 takes the same branch as
                // null. Auto-resume is switched off, so the service does not jump back to a
                // remembered position.
                if (palyingPlaylist == null || palyingPlaylist.size() == 0) {
                    playerService.setPlaylist(playlist);
                    playerService.startPosition = 0;
                    playerService.setAutoResume(false);
                }
                else {
                    // If the service is playing the same playlist, use the service's copy.
                    if (playlist.isSamePlaylist(palyingPlaylist)) {
                        // Adopting the service's object instead of keeping our own makes both
                        // sides share one current index and one shuffle order, so list
                        // highlighting follows what is actually playing. The adapter is repointed
                        // for the same reason.
                        playlist = palyingPlaylist;
                        playerService.startPosition = 0;
                        playerService.setAutoResume(false);
                        PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (playlistAdapter != null) {
                            playlistAdapter.setPlaylist(palyingPlaylist);
                        }
                    }
                }

                // Auto-play must not interrupt other audio. It is allowed when the service is
                // stopped, or when it is paused on a different playlist. Example: paused on this
                // same playlist gives false, so the paused track is left alone.
                boolean canAutoPlay = playerService.isStopped()
                        || playerService.isPaused() && !playlist.isSamePlaylist(playerService.getPlaylist());
                // A track index from the launch intent takes precedence over plain auto-play. Both
                // flags are cleared whether or not playback started, so a later reconnect does not
                // trigger it again.
                if (autoPlayTrack >= 0) {
                    if (canAutoPlay) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlay = false;
                }
                else if (autoPlay) {
                    if (canAutoPlay) {
                        playTrackAt(0);
                    }
                    autoPlay = false;
                }
            }
            // getPlaylistMode and getRepeatMode read saved preferences first, so the icons show
            // the user's choice rather than modes stored inside a playlist file.
            updateShuffleIcon(getPlaylistMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Only the flag is cleared. playerService keeps its last reference until onDestroy,
            // and bindRequested is left for onStop to reset together with the unbind.
            serviceBound = false;
        }
    };

    private CacheBinding cacheSession;
    private boolean cacheBound;
    /**
     * Set when cacheConnection connects. While it is null, the download, download-and-play and
     * delete actions fall back to sending intents to AudioCacheService instead of calling it
     * directly.
     */
    private AudioCacheService cacheService;

    /**
     * On connect, the service gets a fixed current key and then merges this activity's own cache
     * file. On disconnect, both the bound flag and the cache session are cleared.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            cacheService = (AudioCacheService) ((LocalBinder) service).serviceRef.get();
            cacheBound = true;
            cacheService.setCurrentKey("audio_cache.dat");
            cacheService.loadAndMergeCache("Audioplayer_1607123849_f4691b7bdf_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    /**
     * Static, so the value is shared by every instance of the activity for the life of the
     * process.
     */
    static private boolean firstStart = true;

    /**
     * A single helper shared by all instances; isParentReachable asks it whether the parent screen
     * can be reached.
     */
    static private AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * -1 means not resolved yet. onCreate fills it from AppInfo, and the share fallbacks use it to
     * pick the app name.
     */
    int themeIndex = -1;
    /**
     * These two fields carry a set-as-sound request through the rationale dialog, the system
     * permission prompt and the write-settings screen. -1 in either means nothing is pending, and
     * every finishing path resets both.
     */
    private int pendingSoundType = -1;
    private int pendingItemIndex = -1;

    /**
     * The playlist shown in the list. It is null until onCreate builds it from resources or a
     * PlaylistManager broadcast delivers one, and it may be replaced by the service's own object
     * when both describe the same playlist.
     */
    private Playlist playlist;

    /**
     * Overwritten from PodcastPreferences at each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;

    /**
     * Both tints start at the same value, so every control is tinted consistently before
     * applyColorTheme derives real colours. Shuffle and repeat icons use the inactive tint when
     * off and the active tint when on.
     */
    private int activeTint = -536870913;
    private int inactiveTint = -536870913;
    private int toolbarColor;

    /**
     * serviceBound is true only between onServiceConnected and a disconnect or onStop.
     * bindRequested marks a bindService call already made, so onStart and playTrackAt do not bind
     * twice; onStop unbinds if either flag is set.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Gates for the context-menu entries and the toolbar share action. All of them start true.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    private boolean showShareAction = true;

    /**
     * Cached lazily by their setter helpers. onStop nulls seekBar, and updatePlaybackUi looks it
     * up again on every call.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;

    private boolean blinkVisible = false;
    /**
     * Each run flips the current-time label between visible and invisible, which gives the
     * paused-state blink. blinkVisible holds the state to apply on the next run, and stopBlinking
     * forces the label visible again.
     */
    private Blinker blinker = new Blinker(new Runnable() {

        @Override
        public final void run() {
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Created together with the activity. showTrackInfo and the failure paths of onPrepareDialog
     * post their dialog and toast work through it.
     */
    private final Handler handler = new Handler();

    /**
     * Copies the service position into the seek bar and time label. It reposts itself one second
     * later only while the service reports playing, so the loop ends on its own at pause or stop,
     * and updatePlaybackUi starts it again.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public final void run() {
            if (playerService != null) {
                if (seekBar != null) {
                    int currentMillis = playerService.getCurrentPosition();
                    // -1 means the service has no position, so the label falls back to "0:00".
                    if (currentMillis != -1) {
                        seekBar.setProgress(currentMillis);
                        setCurrentTimeText(TimeFormat.format(currentMillis));
                    }
                    else {
                        seekBar.setProgress(currentMillis);
                        setCurrentTimeText("0:00");
                    }

                    if (playerService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    private TextView trackTitleView;
    private ImageButton playButton, pauseButton;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Track index requested by the "AutoPlayTrack" intent extra on a cold start. -1 means none; it
     * is reset once the request has been served.
     */
    private int autoPlayTrack = -1;

    /**
     * Lowercases "Audio" and appends a suffix, so the result is "audio_event".
     */
    private static String getAnalyticsEventName() {
        String baseName = "Audio".toLowerCase();
        String eventName = baseName + "_event";
        return eventName;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1607123849_f4691b7bdf_activity_title);
    }

    /**
     * Builds "title (album, artist, year)" from the non-empty parts only. For example, title
     * "Song", artist "Band" and year "1999" with no album give "Song (Band, 1999)". Items with a
     * web URL get the URI appended after a space. With no title, the URI alone is used. The result
     * always goes through the listening_to format string, even when the text stays empty.
     */
    private String getNowPlayingText(AudioItem audioItem) {

        String nowPlayingText = "";

        if (audioItem != null) {
            String description = audioItem.title;
            if (description != null && description.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of album, artist or year exists, so
                // a bare title never ends in "()".
                if (haveAlbum || haveArtist || haveYear) {
                    description += " (";
                    if (haveAlbum) {
                        description += album;
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                        if (haveYear) {
                            description += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        description += artist;
                        if (haveYear) {
                            description += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        description += year;
                    }
                    description += ")";
                }

                if (!audioItem.hasWebUrl()) {
                    nowPlayingText = description;
                }
                else {
                    // description is never empty here, because this branch needs a non-empty
                    // title, so the separating space is always added before the URI.
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += audioItem.uri;
                    nowPlayingText = description;
                }
            }
            else {
                String path = audioItem.uri;
                if (path != null && path.length() > 0) {
                    nowPlayingText = audioItem.uri;
                }
            }
        }
        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Records the request, then either asks for storage permission and returns (with a rationale
     * dialog first when the platform wants one), or applies it at once when access is already
     * granted. soundType is a request code here: 1 ringtone, 2 notification, 3 alarm. Alarm maps
     * to setAsSound type 4, so the alarm menu passes 3 and ends in setAsSound(index, 4).
     */
    private void setSoundWithPermission(int soundType, int itemIndex) {
        pendingSoundType = soundType;
        pendingItemIndex = itemIndex;
        // Any result other than 0 is treated as not granted.
        if (android.support.v4.content.a_2.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                pendingSoundType = -1;
                                pendingItemIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The pending sound type doubles as the request code, so
                                // onRequestPermissionsResult can tell which sound to set.
                                // pendingItemIndex stays set until that callback clears it.
                                ActivityCompat.requestPermissions(Audioplayer_1607123849_f4691b7bdf.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingSoundType);
                                return;
                            default:
                                pendingSoundType = -1;
                                pendingItemIndex = -1;
                                return;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingSoundType = -1;
                        pendingItemIndex = -1;
                    }
                });
                // Return without clearing the pending fields, because the dialog listeners and the
                // later permission result still need them.
                return;
            }
            // Without a rationale the request goes out directly, and its answer comes back in
            // onRequestPermissionsResult with soundType as the request code.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, soundType);
            return;
        }
        switch (soundType) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                setAsSound(itemIndex, 1);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                setAsSound(itemIndex, 2);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                setAsSound(itemIndex, 4);
                break;
            default:
                break;
        }
        // This point is reached only when permission was already granted, so the request is
        // finished and the pending state is cleared.
        pendingSoundType = -1;
        pendingItemIndex = -1;
    }

    /**
     * Asks the PlaylistManager service to load the saved playlist file, passing maxAgeMillis as
     * the max-age extra; onCreate passes one day, or 0 while track info is involved. The outcome
     * comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
     * latter starts expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent pmIntent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1607123849_f4691b7bdf_PlaylistManager.class);
        pmIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        pmIntent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(pmIntent);
    }

    /**
     * The info loaders call this through their listener. The pending task and item are cleared
     * first, so dialog cancel and onSaveInstanceState no longer see a running request. Then the
     * handler swaps the progress dialog for the track-info dialog.
     */
    private void showTrackInfo(final AudioItem item, final TrackInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    removeDialog(DIALOG_GETTING_STREAMINFO);
                    setTrackInfoFields(item, info);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACKINFO);
                    // A live stream that gave no metadata has its URI kept in lastBadHtml. A later
                    // request for the same URI skips the network fetch in onPrepareDialog and
                    // shows empty info at once.
                    if (item.type.isLiveStream() && (info == null || info == TrackInfo.empty())
                            && isNewBadHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the fields that onPrepareDialog reads. With stream metadata, the stream block lists
     * online status, current and unique listeners, peak, maximum and bitrate on separate lines.
     * Otherwise only the item title is used. Artist, album and year are always blanked, so those
     * rows stay hidden in the dialog.
     */
    private void setTrackInfoFields(AudioItem item, TrackInfo info) {
        String shoutcastText;
        // The shared empty info means there is no stream metadata.
        if (info != null && info != TrackInfo.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title is added only when non-empty. For example, item "Radio One" with song
            // "Tune" gives "Radio One", two line separators, then "Tune".
            trackInfoTitle = info.getSongTitle().length() > 0
                    ? item.title + lineSeparator + lineSeparator + info.getSongTitle() : item.title;
            shoutcastText = new StringBuilder()
                    .append(getString(info.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners),
                            Integer.valueOf(info.uniqueListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate))).toString();
        }
        else {
            trackInfoTitle = item.title;
            shoutcastText = "";
        }
        trackInfoShoutcast = shoutcastText;
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * SEQUENTIAL resets the icon and uses the inactive tint. SHUFFLE keeps the current icon and
     * uses the active tint. Any other value falls back to the inactive look. A layout without the
     * button is ignored.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int tint;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    tint = inactiveTint;
                    break;
                case SHUFFLE:
                    tint = activeTint;
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, stores it under
     * PLAYLIST_MODE, refreshes the icon and shows the message if one is given. The options-menu
     * items pass null, so they show no toast.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (playerService != null) {
            servicePlaylist = playerService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            // The service playlist is reshuffled only when its order differs from the freshly
            // shuffled local one, so a list that already has the same order is not shuffled a
            // second time. With no local playlist it is always reshuffled.
            if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // getPlaylistMode reads this value back first, so later icon and options-menu
                // updates follow the mode written here.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF shows the plain repeat icon with the inactive tint, ONE_TRACK shows the repeat-one icon
     * with the active tint, and ALL_TRACKS shows the plain icon with the active tint. A layout
     * without the view is ignored.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            int tint;
            switch (mode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    tint = inactiveTint;
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    tint = activeTint;
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    tint = activeTint;
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    view.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
                    return;
            }
            view.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Unlike shuffle, the service gets the mode through its own setter rather than by editing its
     * playlist. The local playlist, the icon and the REPEAT_MODE preference follow, then an
     * optional toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (playerService != null) {
            playerService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences preferences = getModePreferences();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The caller supplies both the click listener and the cancel listener. The shown callers reset
     * the pending sound state on the negative button, on cancel and on any unexpected button.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.c.a(this).b(message).a(clickListener).b(clickListener).a(cancelListener).b().show();
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playing is true and the
     * service holds this playlist, so audio from another playlist leaves this screen showing play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isCurrentPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the file name is non-empty and the cache path
     * names an existing file. CacheUpdateTask uses it to decide whether an offline copy exists.
     */
    private boolean isOfflineCopyAvailable(String fileName) {
        return cacheService != null && fileName != null && fileName.length() > 0
                && new File(cacheService.getCachePath(fileName)).exists();
    }

    /**
     * True for a non-null URI that differs from the last live stream that returned no metadata. A
     * null URI never counts as new.
     */
    private boolean isNewBadHtml(String uri) {
        return uri != null && !uri.equals(lastBadHtml);
    }

    /**
     * Used when the system write-settings permission is missing. It stores the pending request,
     * and on the positive button opens the platform's manage-write-settings screen for this
     * package; onActivityResult picks up again with REQUEST_WRITE_SETTINGS.
     */
    private void requestWriteSettings(int soundType, int itemIndex) {
        pendingSoundType = soundType;
        pendingItemIndex = itemIndex;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        pendingSoundType = -1;
                        pendingItemIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        return;
                    }
                    default:
                        pendingSoundType = -1;
                        pendingItemIndex = -1;
                        return;
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingSoundType = -1;
                pendingItemIndex = -1;
            }
        });
    }

    /**
     * Hands a freshly loaded playlist to the service while keeping its place. A service with no
     * playlist simply gets the new one. A service holding an unrelated playlist is left untouched.
     * Otherwise the service's current track is found in the loaded list and its index and playback
     * state are copied over before the service receives the list with startPosition 0.
     */
    private void setPlaylistFromService(Playlist loadedPlaylist) {
        if (playerService != null && loadedPlaylist != null) {
            Playlist servicePlaylist = playerService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkIntegrity();
                if (!servicePlaylist.equalsPlaylist((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
                        return;
                    }
                    // Carry the service's current track over to the loaded playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the item actually
                    // playing. Otherwise the item is searched for in the loaded list, first as an
                    // item and then by URI, leaving -1 when it is absent.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), playerService.getCurrentItem())) {
                        AudioItem currentItem = playerService.getCurrentItem();
                        if (currentItem != null) {
                            index = loadedPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // -1 or any index out of range leaves the loaded playlist's own current index
                    // untouched.
                    if (loadedPlaylist.isValidIndex(index)) {
                        loadedPlaylist.setCurrentIndex(index);
                    }
                }
                loadedPlaylist.playerState = playerService.getState();
            }
            playerService.setPlaylist(loadedPlaylist);
            playerService.startPosition = 0;
        }
    }

    /**
     * One Toast is reused and its text replaced, so quick mode changes update a single message
     * instead of queueing several.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Coming back from the write-settings screen re-checks the permission. If it is granted and a
     * request is pending, setSoundWithPermission continues, and may still ask for storage
     * permission. Other request codes go straight to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WRITE_SETTINGS:
                if (canWriteSettings()) {
                    if (pendingSoundType != -1 && pendingItemIndex != -1) {
                        setSoundWithPermission(pendingSoundType, pendingItemIndex);
                    }
                }
                else {
                    // Clean up.
                    pendingSoundType = -1;
                    pendingItemIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //
    // Note: They wind up here whether they accept the permission or not. If they
    // accept it, we need to redo the processing they asked for.
    //

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is the pending sound type used when asking, and request 3 (alarm) maps to
        // setAsSound type 4. A denial or an empty result array sets nothing. Pending state is
        // cleared for every code, including codes passed on to the superclass.
        boolean granted;
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setAsSound(pendingItemIndex, 1);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setAsSound(pendingItemIndex, 2);
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    setAsSound(pendingItemIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // Clean up.
        pendingSoundType = -1;
        pendingItemIndex = -1;
    }

    /**
     * A color of -1 asks for the toolbar theme's active colour; without a toolbar theme, the
     * previous activeTint stays. The inactive tint comes from the theme with activeTint as input.
     * Transport buttons, title and times take the active tint, while shuffle and repeat start
     * inactive until their update methods retint them.
     */
    private void applyColorTheme(int color) {

        if (color == -1) {
            int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (themeAttr != 0) {
                color = ThemeUtils.getActiveColor(ThemeUtils.obtainTheme(this, themeAttr));
                activeTint = color;
            }
        }
        else {
            activeTint = color;
        }

        //
        // NB: If there isn't a toolbar theme, just use the active tint for everything.
        //

        inactiveTint = activeTint;
        int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (themeAttr != 0) {
            inactiveTint = ThemeUtils.getInactiveColor(ThemeUtils.obtainTheme(this, themeAttr), activeTint);
        }

        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        TextView title = (TextView) findViewById(R.id.track_title);
        if (title != null) {
            title.setTextColor(activeTint);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(activeTint);
        }
        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null) {
            prev.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null) {
            next.setColorFilter(activeTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            shuffle.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(inactiveTint, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(activeTint);
        }
    }

    /**
     * soundType is 1 ringtone, 2 notification or 4 alarm. A toast refuses the request when
     * external storage is not mounted, there is no playlist, the index is invalid, the item is a
     * live stream, or a ringtone is asked for on a device without telephony. Otherwise
     * SetRingtoneService starts with the item, the audio folder and the type.
     */
    private void setAsSound(int itemIndex, int soundType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        // getSoundTypeName throws for any type other than 1, 2 and 4, so this path
                        // must get setAsSound's type, not the request code.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && soundType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
                    intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor. If the adapter has an item at that index and the service exists,
     * the service gets the playlist and a play intent carrying TRACK_INDEX. When the service is
     * not bound yet, the same intent is used to bind and the UI refresh waits for
     * onServiceConnected; otherwise the UI refreshes now.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && playerService != null) {
            playerService.setPlaylist(playlist);
            playerService.startPosition = 0;
            playerService.setAutoResume(false);
            Intent intent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
                return;
            }
            updatePlaybackUi();
        }
    }

    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps setAsSound's type to a display string: 4 alarm, 1 ringtone, 2 notification. Any other
     * value, such as the alarm request code 3, throws IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        int resId;
        if (soundType != 4) {
            switch (soundType) {
                case 1:
                    resId = R.string.ringtone;
                    break;
                case 2:
                    resId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(soundType)));
            }
        }
        else {
            resId = R.string.alarm_sound;
        }
        return getString(resId);
    }

    /**
     * statusText is updated even when the view is missing, because other methods compare it
     * against the no-track string and it is saved across recreation.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The playlist object is handed to PlaylistManager statically before the service starts, and
     * carries the storage dir, both modes and the owner class. The intent names the resource
     * arrays to expand and asks for a save afterwards. The refresh indicator shows until
     * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1607123849_f4691b7bdf_PlaylistManager.class);
        Playlist.Builder builder = new Playlist.Builder(this);
        builder.storageDir = DEFAULT_PLAYLIST_STORAGE_DIR;
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getPlaylistMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audioplayer_1607123849_f4691b7bdf_PlaylistManager.setPlaylist(builder.build());
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1607123849_f4691b7bdf_track_files);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1607123849_f4691b7bdf_track_titles);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1607123849_f4691b7bdf_track_descriptions);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1607123849_f4691b7bdf_track_types);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshIndicator();
    }

    /**
     * Creates the adapter on the first call and repoints it after that, then restores the saved
     * scroll position. When the service is available, it applies the same auto-play rules as
     * onServiceConnected. If the service is not bound yet, autoPlay and autoPlayTrack stay set for
     * onServiceConnected to handle.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1607123849_f4691b7bdf));
        }
        else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        if (playlist != null && playerService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(playerService.getPlaylist());
                if (playerService.isStopped() || playerService.isPaused() && !samePlaylist) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            }
            else {
                // No auto-play was asked for, so autoPlay is already false and nothing else is
                // needed.
                if (!autoPlay) {
                    return;
                }
                boolean samePlaylist = playlist.isSamePlaylist(playerService.getPlaylist());
                if (playerService.isStopped() || playerService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
            }
            autoPlay = false;
        }
    }

    /**
     * Shuffle and repeat modes live in this named preferences file, kept apart from
     * getPreferences, which holds the list position. Mode 0 keeps it private to the app.
     */
    private SharedPreferences getModePreferences() {
        return getSharedPreferences("com.ixlerel.dev291430.app682247.AudioActivity", 0);
    }

    /**
     * The saved preference wins. The playlist and service fallbacks only apply when
     * getSavedRepeatMode returns null, and with a preferences object present that never happens,
     * because the lookup defaults to OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = getSavedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (playerService != null) {
                mode = playerService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    private Playlist.ShuffleMode getPlaylistMode() {
        Playlist.ShuffleMode mode = getSavedPlaylistMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (playerService != null) {
                mode = playerService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * A missing key yields OFF. Enum valueOf throws IllegalArgumentException if the stored string
     * is not a constant name.
     */
    private Playlist.RepeatMode getSavedRepeatMode() {
        SharedPreferences preferences = getModePreferences();
        return preferences != null
                ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.ShuffleMode getSavedPlaylistMode() {
        SharedPreferences preferences = getModePreferences();
        return preferences != null
                ? Playlist.ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the row saved by saveListPosition, or to row 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int position = preferences.getInt(POSITION_KEY, 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    /**
     * Stores the first fully visible row, or 0 when no row is fully visible, plus the playlist's
     * player-state name and current index in activity-private preferences. It runs in onPause and
     * before a manual refresh, so the list can come back to the same place.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == -1) {
                position = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt(POSITION_KEY, position);
                    if (playlist != null) {
                        editor.putString(PLAYING_KEY, playlist.playerState.name());
                        editor.putInt(CURRENT_INDEX_KEY, playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * True whenever the service's playlist is the same as this one, whatever the playback state.
     * It gates seeking, state broadcasts, prev/next routing and the pause button.
     */
    private boolean isCurrentPlaylistPlaying() {
        return playerService != null && playlist != null && playlist.isSamePlaylist(playerService.getPlaylist());
    }

    /**
     * Before API 23 there is no runtime write-settings check, so the result is true.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    /**
     * A missing TelephonyManager counts as telephony being present. Only PHONE_TYPE_NONE counts as
     * no phone, which hides the ringtone menu entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * refreshPending is also saved in instance state, and onCreateOptionsMenu replays it once the
     * refresh item exists.
     */
    private void showRefreshIndicator() {
        // Without the menu item yet, remember to show the indicator once it exists.
        if (refreshMenuItem != null) {
            android.support.v4.view.g.b(refreshMenuItem);
            refreshPending = false;
        }
        else {
            refreshPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a menu created later does not show
     * a stale indicator.
     */
    private void hideRefreshIndicator() {
        if (refreshMenuItem != null) {
            android.support.v4.view.g.a(refreshMenuItem);
        }
        refreshPending = false;
    }

    /**
     * Looks up the seek bar again, then either syncs to the service or resets to the idle state.
     * Syncing needs the service to hold this playlist. For a prepared track, the bar maximum
     * becomes the duration in milliseconds, position and total are formatted, and the one-second
     * updater starts while playing. The seek listener is attached again on each call.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (playerService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                if (playerService.isPrepared()) {
                    seekBar.setMax(playerService.getDuration());
                    // A title the service already delivered is kept. It is replaced only when none
                    // is shown or the no-track placeholder is showing.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(playerService.getNowPlayingText());
                    }
                    int currentMillis = playerService.getCurrentPosition();
                    String currentText;
                    if (currentMillis != -1) {
                        seekBar.setProgress(currentMillis);
                        currentText = TimeFormat.format(currentMillis);
                    }
                    else {
                        seekBar.setProgress(0);
                        currentText = "0:00";
                    }
                    setCurrentTimeText(currentText);
                    int durationMillis = playerService.getDuration();
                    setTotalTimeText(durationMillis != -1 ? TimeFormat.format(durationMillis) : "0:00");
                    if (playerService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        // Only user drags seek, and only on this playlist. The time label follows
                        // the thumb either way.
                        if (fromUser && playerService != null) {
                            if (isCurrentPlaylistPlaying()) {
                                playerService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar bar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar bar) {
                    }
                });
                updatePlayPauseButtons(playerService.isPlaying());
                return;
            }
            // Idle state: seeking is disabled, times are zeroed, play is shown, the no-track title
            // is set, blinking stops and the list is redrawn.
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            stopBlinking();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The playlist is handed to PlaylistManager statically before the SAVE intent starts, so the
     * service saves this exact object. Its PLAYLIST_SAVED reply is received but not acted on.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1607123849_f4691b7bdf_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audioplayer_1607123849_f4691b7bdf_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    /**
     * The blinker may have left the label invisible partway through a cycle, so it is forced
     * visible after stopping.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Negative positions are ignored, and any other position starts that track through
     * playTrackAt.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrackAt(position);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Each entry's item id is the row position, and its group id picks the action in
     * onContextItemSelected: 6 info, 1 ringtone, 2 notification, 3 alarm, 4 share. The ringtone
     * entry also needs telephony. Invalid positions add nothing.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play gives the service this playlist and sends the current index, or 0 without a playlist.
     * Pause and stop go straight to the service. Prev and next go through the service only when it
     * holds this playlist; otherwise they move the local cursor and redraw without playing.
     * Shuffle toggles, and repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();

        if (id == R.id.play) {
            if (playerService != null) {
                playerService.setPlaylist(playlist);
                playerService.startPosition = 0;
                Intent intent = new Intent(playerService.getPlayAction(), null, this, playerService.getClass());
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                startService(intent);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (playerService != null) {
                startService(new Intent(playerService.getPauseAction(), null, this, playerService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (playerService != null) {
                startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(playerService.getPrevAction(), null, this, playerService.getClass()));
            }
            else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(Audioplayer_1607123849_f4691b7bdf.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isCurrentPlaylistPlaying()) {
                startService(new Intent(playerService.getNextAction(), null, this, playerService.getClass()));
            }
            else if (playlist != null) {
                playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(Audioplayer_1607123849_f4691b7bdf.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            Playlist.ShuffleMode shuffleMode = getPlaylistMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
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

    /**
     * The group id picks the action and the item id is the row index. Sound groups 1–3 need
     * write-settings permission first and otherwise go through requestWriteSettings. Groups 11–19
     * download, play, pause, stop, rewind or delete single rows. Unknown groups and item id -1 go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }
        int groupId = item.getGroupId();
        // Showing the progress dialog triggers onPrepareDialog, which starts the loader for
        // pendingItem.
        if (groupId == 6) {
            // Track info.
            if (playlist != null) {
                AudioItem audioItem = playlist.getItem(itemId);
                if (audioItem != null) {
                    pendingItem = audioItem;
                    showDialog(DIALOG_GETTING_STREAMINFO);
                }
            }
            return true;
        }
        switch (groupId) {
            case 1:
                if (showRingtoneMenu) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(1, itemId);
                    }
                    else {
                        requestWriteSettings(1, itemId);
                    }
                }
                break;
            case 2:
                if (showNotificationMenu) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(2, itemId);
                    }
                    else {
                        requestWriteSettings(2, itemId);
                    }
                }
                break;
            case 3:
                if (showAlarmMenu) {
                    if (canWriteSettings()) {
                        setSoundWithPermission(3, itemId);
                    }
                    else {
                        requestWriteSettings(3, itemId);
                    }
                }
                break;
            case 4:
                if (showShareMenu) {
                    Intent sendIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            String shareText = getNowPlayingText(audioItem);
                            // When the item produced no text, the share text names the app
                            // instead.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex));
                            }
                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;
            case 11:
                // Download, then play.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Two separate request codes keep the play and load PendingIntents
                        // distinct, since PendingIntents with the same code and equivalent intents
                        // are otherwise shared.
                        int requestCode = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        // After the download, the cache service receives this play intent. It
                        // names the track index, playlist id and manager prefix, plus a pending
                        // load intent for this activity's playlist file.
                        Intent playIntent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this,
                                AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1607123849_f4691b7bdf_PlaylistManager.getPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1607123849_f4691b7bdf_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);
                        playIntent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            // A bound cache service is called directly. Otherwise the same request
                            // is sent as a DOWNLOAD intent with AUTOPLAY set to true.
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.uri, false, true, autoplayIntent);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 12:
                // Download.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (cacheService == null) {
                            Intent downloadIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                        else {
                            cacheService.download(audioItem.uri);
                        }
                    }
                }
                break;
            case 13:
                // Cancel download.
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            case 14:
            case 15:
                // Groups 14 and 15 both start the row's track.
                playTrackAt(itemId);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 16:
                // Pause the current track.
                if (playerService != null && playlist != null
                        && playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service holds. Auto-resume is turned off first.
                    playerService.startPosition = 0;
                    playerService.setAutoResume(false);
                    startService(new Intent(playerService.getPauseAction(), null, this, playerService.getClass()));
                }
                break;
            case 17:
                // Stop the current track.
                if (playerService != null && playlist != null
                        && playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    playerService.startPosition = 0;
                    playerService.setAutoResume(false);
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
                break;
            case 18:
                // Rewind to the start.
                if (playerService != null && playlist != null) {
                    // For the current track, the service seeks to 0. In both branches the cached
                    // position for the URI is reset, so a later play starts from the beginning,
                    // and the list is redrawn only when something changed.
                    boolean changed = false;
                    if (playlist.isSamePlaylist(playerService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        playerService.startPosition = 0;
                        playerService.setAutoResume(false);
                        playerService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setPosition(playlist.getItemUri(itemId), 0);
                        }
                        changed = true;
                    }
                    else if (cacheService != null) {
                        cacheService.setPosition(playlist.getItemUri(itemId), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                // Delete the downloaded copy.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(itemId);
                    if (audioItem != null) {
                        if (cacheService == null) {
                            Intent deleteIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                        else {
                            cacheService.delete(audioItem.uri);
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

        // Order matters here: the base class sets up the content and toolbar, controls are
        // inflated from the stub before listeners are attached, and the RecyclerView and layout
        // manager must exist before any refreshPlaylistView call below.
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1607123849_f4691b7bdf_activity_title);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated view keeps the id from its own layout, so later findViewById
            // calls for R.id.music_controls still reach it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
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

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        //
        // Initialize the RecyclerView.
        //
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeIndex == -1) {
            themeIndex = AppInfo.getThemeIndex(this);
        }

        boolean haveDataForTrackInfoRequest = false;

        // Restores the track-info state written in onSaveInstanceState. A saved pendingItem means
        // a lookup was running, and it forces a fresh playlist load below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWINGTRACKINFO);
            lastBadHtml = savedInstanceState.getString(SAVED_LASTBADHTML);
            pendingItem = (AudioItem) savedInstanceState.getParcelable(SAVED_GETTINGTRACKINFO);
            if (pendingItem != null) {
                haveDataForTrackInfoRequest = true;
            }
            trackInfoTitle = savedInstanceState.getString(SAVED_TRACKINFOTITLE);
            trackInfoAlbum = savedInstanceState.getString(SAVED_TRACKINFOALBUM);
            trackInfoArtist = savedInstanceState.getString(SAVED_TRACKINFOARTIST);
            trackInfoYear = savedInstanceState.getString(SAVED_TRACKINFOYEAR);
            trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACKINFOSHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(SAVED_TRACKINFODESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACKINFOSCROLLY, 0);

            statusText = savedInstanceState.getString(SAVED_STATUSTEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean(SAVED_REFRESH_PENDING);
            needsRefresh = savedInstanceState.getBoolean(SAVED_NEEDS_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_EXPANDABLE);
        }

        boolean fromNotification = false;

        Intent intent = getIntent();
        if (intent != null) {
            // The AutoPlayTrack extra is honoured only on a cold start, so rotating the screen
            // does not restart a track.
            autoPlayTrack = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
            fromNotification = intent.getBooleanExtra("fromNotification", false);
        }

        // Start playing the first track if:
        //      this is a cold start (i.e. savedInstanceState == null)
        //      and the activity didn't show up from notification.
        autoPlay = savedInstanceState == null && !fromNotification;

        // When PlaylistManager is idle, expandable playlists load asynchronously and static ones
        // are built from resources at once. When it is busy, only the flags are set, the indicator
        // shows if it is expanding, and the playlist arrives later by broadcast.
        if (!Audioplayer_1607123849_f4691b7bdf_PlaylistManager.isBusy(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607123849_f4691b7bdf_track_types, R.array.Audioplayer_1607123849_f4691b7bdf_track_files);
            if (playlistExpandable) {
                // There are dynamic R.arrays that will be expanded.
                // While track info is shown or requested, force a refresh of the playlist.
                needsRefresh = true;
                // One day: 24 × 60 × 60 × 1000 = 86,400,000 ms. It drops to 0 while track info is
                // shown or pending, forcing fresh data.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || haveDataForTrackInfoRequest) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else {
                Playlist.Builder builder = new Playlist.Builder(this);
                builder.storageDir = DEFAULT_PLAYLIST_STORAGE_DIR;
                Playlist.Builder resourceBuilder = builder.fromResources(this, R.array.Audioplayer_1607123849_f4691b7bdf_track_files, R.array.Audioplayer_1607123849_f4691b7bdf_track_titles, R.array.Audioplayer_1607123849_f4691b7bdf_track_descriptions, R.array.Audioplayer_1607123849_f4691b7bdf_track_types);
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = getPlaylistMode();
                resourceBuilder.repeatMode = getRepeatMode();
                resourceBuilder.ownerClassName = getClass().getName();
                playlist = resourceBuilder.build();
                refreshPlaylistView();
            }
        }
        else {
            if (savedInstanceState == null) {
                needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1607123849_f4691b7bdf_track_types, R.array.Audioplayer_1607123849_f4691b7bdf_track_files);
            }
            if (Audioplayer_1607123849_f4691b7bdf_PlaylistManager.isExpanding(this)) {
                showRefreshIndicator();
            }
        }

        // When the volume keys are pressed,
        // control what gets impacted.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Get an ad request from our helper class for the content ad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);

        // The current display rotation is read from the window manager's default display.
        WindowManager winMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = winMgr.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 makes applyColorTheme derive the tints from the toolbar theme. onToolbarSwatchReady
        // may call it again later with a real colour.
        applyColorTheme(-1);
    }

    /**
     * The track-info dialog inflates a view kept in trackInfoView for onPrepareDialog to fill, and
     * closing it by button or cancel clears showingTrackInfo. Cancelling the progress dialog
     * aborts the running loader and removes the dialog, so it is created afresh next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_TRACKINFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.c.a(this).a().a(trackInfoView).a(new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).a(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).b();
                break;
            case DIALOG_GETTING_STREAMINFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Only acts while a loader is running. Otherwise the cancel closes the
                        // dialog without further steps.
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_STREAMINFO);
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
     * The share item is shown as an action or removed according to showShareAction. The refresh
     * item stays only when the playlist needs refreshing, and a pending indicator request is then
     * replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needsRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            // Mark this one null so no one tries to show it.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(mi, menu, true);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Get an ad request from our helper class for the content ad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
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
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onToolbarSwatchReady(int headerColor, int bodyTextColor) {
        // -1 means no header colour was supplied, so the controls keep their background. The tints
        // are still applied from bodyTextColor.
        if (headerColor != -1) {
            toolbarColor = headerColor;
            // Also apply the background color to the music controls.
            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(toolbarColor);
            }
        }
        applyColorTheme(bodyTextColor);
    }

    @Override
    public void onDestroy() {

        // cancel(true) may interrupt a running loader. pendingItem is cleared so nothing is
        // retried.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        playerService = null;
        super.onDestroy();
    }

    /**
     * Handles menu item selections
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shuffle items leave isHandled false, so they also reach the superclass. Repeat items
        // count as handled only when a playlist exists.
        boolean isHandled = false;
        switch (item.getItemId()) {

            case R.id.goto_current_track: {
                Toast.makeText(Audioplayer_1607123849_f4691b7bdf.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                isHandled = true;
                break;
            }

            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            }

            case R.id.share: {
                String shareText = "";
                // Sharing prefers the service's now-playing text when a track is prepared, skips
                // the no-track placeholder and appends web URIs. Otherwise the playlist's current
                // item is described, and empty text falls back to the app name.
                if (playerService != null && playerService.isPrepared()) {
                    String currentTitle = playerService.getNowPlayingText();
                    if (currentTitle != null && currentTitle.length() > 0 && !currentTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, currentTitle);
                    }
                    AudioItem audioItem = playerService.getCurrentItem();
                    if (audioItem != null && audioItem.hasWebUrl()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    shareText = getNowPlayingText(audioItem);
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppInfo.getAppName(this, themeIndex));
                }

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                isHandled = true;
                break;
            }

            case R.id.stop: {
                if (playerService != null) {
                    startService(new Intent(playerService.getStopAction(), null, this, playerService.getClass()));
                }
                isHandled = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved before expanding, so refreshPlaylistView can restore
                // it when PLAYLIST_EXPANDED arrives.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                isHandled = true;
                break;
            }
        }
        return isHandled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        // Paired with onRetainCustomNonConfigurationInstance, which sets the flag back to true.
        retainingInstance = false;
    }

    /**
     * For track info, each optional row (artist, album, year, stream, description) shows its
     * heading, divider and text only when its field is non-empty. For the progress dialog, it
     * starts the matching loader for pendingItem: stream info for live streams, asset info for
     * packaged assets and file info otherwise. Every loader reports through showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACKINFO: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        tv.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString(R.string.track_has_no_title));
                    }
                    //
                    // set up the Artist
                    //
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    //
                    // set up the Album
                    //
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    //
                    // set up the Year
                    //
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    //
                    // set up the shoutcast info
                    //
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
                            text.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                    //
                    // set up the description
                    //
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            final ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                scroll.post(new Runnable() {

                                    @Override
                                    public final void run() {
                                        scroll.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                            // The break leaves the switch right after scheduling the scroll
                            // restore. Posting it runs the scrollTo after the current message,
                            // using the offset saved in instance state.
                            break;
                        }

                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (text != null) {
                            text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case DIALOG_GETTING_STREAMINFO: {
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewBadHtml(item.uri)) {
                            pendingItem = item;
                            InfoLoaderTask.Listener listener = new InfoLoaderTask.Listener() {

                                @Override
                                public void onInfoLoaded(TrackInfo info) {
                                    showTrackInfo(item, info);
                                }
                            };
                            StreamInfoTask task = new StreamInfoTask(listener);
                            pendingTask = task;
                            task.execute(new String[]{item.uri});
                        }
                        else {
                            showTrackInfo(item, TrackInfo.empty());
                        }
                    }
                    else {
                        pendingItem = item;
                        InfoLoaderTask.Listener listener = new InfoLoaderTask.Listener() {

                            @Override
                            public void onInfoLoaded(TrackInfo info) {
                                showTrackInfo(item, info);
                            }
                        };
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            pendingTask = task;
                            try {
                                String assetPath = item.uri;
                                String audioFolder = playlist.audioFolder;
                                if (audioFolder != null && !"".equals(audioFolder)) {
                                    // For example, audio folder "audio" and URI "a.mp3" open the
                                    // asset "audio/a.mp3".
                                    assetPath = audioFolder + "/" + assetPath;
                                }
                                task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                            }
                            catch (IOException e) {
                                // If the asset cannot be opened, the pending state is cleared and
                                // the progress dialog is replaced by a toast naming the item.
                                e.printStackTrace();
                                pendingTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_GETTING_STREAMINFO);
                                            Toast.makeText(Audioplayer_1607123849_f4691b7bdf.this, getString(R.string.file_info_failed, item.title), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            FileInfoTask task = new FileInfoTask(listener);
                            pendingTask = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                }
                else {
                    // item is null
                    if (handler != null) {
                        // With no pending item there is nothing to load, so the progress dialog is
                        // removed and a failure toast is shown.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_STREAMINFO);
                                Toast.makeText(Audioplayer_1607123849_f4691b7bdf.this, getString(R.string.stream_info_failed, getString(R.string.stream_assets_description)), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Checks the submenu entry matching the current mode. Any repeat mode other than ONE_TRACK
        // and ALL_TRACKS checks the "off" entry.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.ShuffleMode playlistMode = getPlaylistMode();
                int itemId = playlistMode == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem unshuffledItem = shuffleMenu.findItem(itemId);
                if (unshuffledItem != null) {
                    unshuffledItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem menuItem = repeatMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists react. Ads are reset, then the manager status decides:
        // EXPANDED expands again, SAVED reloads with a one-day limit of 86,400,000 ms, and any
        // other status does nothing.
        if (playlistExpandable) {
            AdHelper.resetAds();
            PlaylistStatus plStatus = Audioplayer_1607123849_f4691b7bdf_PlaylistManager.getStatus(this);
            if (plStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (plStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // i.e. one day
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
        // Set here and cleared in onPause.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Pairs key by key with the restore in onCreate. The dialog scroll offset is read from the
     * view only while track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable(SAVED_GETTINGTRACKINFO, pendingItem);
        }
        savedInstanceState.putString(SAVED_LASTBADHTML, lastBadHtml);
        savedInstanceState.putBoolean(SAVED_SHOWINGTRACKINFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt(SAVED_TRACKINFOSCROLLY, trackInfoScrollY);
            }
        }
        savedInstanceState.putString(SAVED_TRACKINFOTITLE, trackInfoTitle);
        savedInstanceState.putString(SAVED_TRACKINFOALBUM, trackInfoAlbum);
        savedInstanceState.putString(SAVED_TRACKINFOARTIST, trackInfoArtist);
        savedInstanceState.putString(SAVED_TRACKINFOYEAR, trackInfoYear);
        savedInstanceState.putString(SAVED_TRACKINFOSHOUTCAST, trackInfoShoutcast);
        savedInstanceState.putString(SAVED_TRACKINFODESCRIPTION, trackInfoDescription);

        savedInstanceState.putBoolean(SAVED_REFRESH_PENDING, refreshPending);
        savedInstanceState.putBoolean(SAVED_NEEDS_REFRESH, needsRefresh);
        savedInstanceState.putBoolean(SAVED_PLAYLIST_EXPANDABLE, playlistExpandable);
        savedInstanceState.putString(SAVED_STATUSTEXT, statusText);
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the audio service.
        if (!serviceBound && !bindRequested) {
            // Binds with the START action at most once per start cycle. onStop resets both flags.
            bindRequested = true;
            Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Register all the interesting broadcasts.
        if (audioReceiver == null) {
            // Receivers are created only when null and onStop sets them back to null, so each
            // start cycle registers every receiver once.
            IntentFilter audioFilter = new IntentFilter("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.ixlerel.dev291430.app682247.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                localBroadcastManager.registerReceiver(audioReceiver, audioFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                localBroadcastManager.registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                localBroadcastManager.registerReceiver(playlistReceiver, playlistManagerFilter);
            }
        }
        // Runs even before the bind completes. With no service yet, it shows the idle state.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels the cache sync task,
     * unbinds, unregisters all three receivers, drops cached views and hides the refresh
     * indicator.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (playlistExpandable && !Audioplayer_1607123849_f4691b7bdf_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        // Cancel any cache-sync task in progress.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (serviceBound || bindRequested) {
            // The unbind runs whenever a bind was requested, even before onServiceConnected,
            // because bindService with BIND_AUTO_CREATE has already registered the connection.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshIndicator();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Handles PlaylistManager outcomes. LOADED and EXPANDED replace the playlist, NOT_LOADED
     * starts an expansion, an ERROR whose status is ERROR_EXPANDING hides the indicator, and SAVED
     * is received but not acted on.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean playing = true;
                // Computed before the playlist is replaced. It is true when the service exists and
                // either holds no playlist or holds one that is the same as the old local
                // playlist; a null service gives false.
                if (playerService == null || playerService.getPlaylist() != null && !playerService.getPlaylist().isSamePlaylist(playlist)) {
                    playing = false;
                }
                // Save the mode values to overlay the ones from the playlist file.
                Playlist.RepeatMode origRepeatMode = getRepeatMode();
                Playlist.ShuffleMode origPlaylistMode = getPlaylistMode();
                Playlist loadedPlaylist = Audioplayer_1607123849_f4691b7bdf_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    // Modes read from preferences overwrite the ones stored in the file, so the
                    // user's choice survives a reload.
                    playlist.repeatMode = origRepeatMode;
                    playlist.shuffleMode = origPlaylistMode;

                    setPlaylistFromService(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());

                    // Now save the playlist, with the intended modes of processing.
                    savePlaylist();

                    // Be sure the playback service knows about the loaded playlist.
                    if (playing) {
                        playerService.setPlaylist(playlist);
                        playerService.startPosition = 0;
                    }
                    // After the swap the controls are synced, and a track paused on this playlist
                    // starts the blinking label again.
                    updatePlaybackUi();
                    if (playerService != null && isCurrentPlaylistPlaying()) {
                        AudioService.PlaybackState playbackState = playerService.getState();
                        if (playbackState == AudioService.PlaybackState.Paused && blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playing = true;
                if (playerService == null || playerService.getPlaylist() != null && !playerService.getPlaylist().isSamePlaylist(playlist)) {
                    playing = false;
                }

                // Save the mode values to overlay the ones from the playlist file.
                Playlist.RepeatMode origRepeatMode = getRepeatMode();
                Playlist.ShuffleMode origPlaylistMode = getPlaylistMode();
                Playlist loadedPlaylist = Audioplayer_1607123849_f4691b7bdf_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = origRepeatMode;
                    playlist.shuffleMode = origPlaylistMode;

                    setPlaylistFromService(playlist);

                    refreshPlaylistView();

                    updateShuffleIcon(getPlaylistMode());
                    updateRepeatIcon(getRepeatMode());

                    if (playing) {
                        playerService.setPlaylist(playlist);
                        playerService.startPosition = 0;
                    }
                }
                hideRefreshIndicator();
            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            }
            else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607123849_f4691b7bdf.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusExtra = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
                if (statusExtra != null) {
                    // valueOf throws IllegalArgumentException if the status string is not a
                    // PlaylistStatus constant.
                    PlaylistStatus plStatus = PlaylistStatus.valueOf(statusExtra);
                    switch (plStatus) {
                    case ERROR_EXPANDING:
                        hideRefreshIndicator();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone-set and error broadcasts. Both branches do nothing.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET".equals(action)) {

            }
            else if ("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR".equals(action)) {

            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    /**
     * Every broadcast is ignored unless the service holds this playlist. STATE_CHANGED updates the
     * controls for the new state and redraws the list. POSITION_CHANGED moves the seek bar.
     * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Audio from another playlist must not change this screen's controls.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
                String stateExtra = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
                // valueOf throws if the state extra is missing or is not a PlaybackState name.
                AudioService.PlaybackState playerState = AudioService.PlaybackState.valueOf(stateExtra);
                switch (playerState) {
                    // Pause is shown and the position reset as soon as preparing starts, before
                    // any progress arrives.
                    case Preparing:
                        if (playerService != null) {
                            setTrackTitle(playerService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing: {
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // The title is cleared unless the no-track placeholder is already showing.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int progress = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(progress);
                    setCurrentTimeText(TimeFormat.format(progress));
                }
            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                }
                else if (playerService != null && playerService.getState() == AudioService.PlaybackState.Stopped) {
                    // When stopped, new text is blanked if a title other than the placeholder is
                    // showing. For example, stopped with "Song" shown gives an empty title.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }
                setTrackTitle(nowPlayingText);
            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)) {

            }
            else if ("com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }

    }

    /**
     * Codes 1–3 serve both as permission request codes and as the soundType passed to
     * setSoundWithPermission. REQUEST_WRITE_SETTINGS uses a separate value, 50, for
     * onActivityResult.
     */
    static final private int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
    static final private int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
    static final private int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
    static final private int REQUEST_WRITE_SETTINGS = 50;

    /**
     * The file name used for every load, save and expand request, and the storage directory given
     * to every playlist builder.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1607123849_f4691b7bdf_playlist.json";
    private static final String DEFAULT_PLAYLIST_STORAGE_DIR = "Audioplayer_1607123849_f4691b7bdf/playlist_8";

    /**
     * Keys in activity-private preferences, written by saveListPosition; only listIndex is read
     * back, by restoreListPosition.
     */
    private static final String POSITION_KEY = "listIndex";
    private static final String PLAYING_KEY = "playerState";
    private static final String CURRENT_INDEX_KEY = "currentTrack";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SAVED_NEEDS_REFRESH = "NeedRefreshAction";
    private static final String SAVED_REFRESH_PENDING = "StartProgressWhenActionReady";
    private static final String SAVED_STATUSTEXT = "StatusText";
    private static final String SAVED_LASTBADHTML = "LastBad7Html";
    private static final String SAVED_GETTINGTRACKINFO = "GettingTrackInfo";

    // track information items.
    private View trackInfoView;
    private static final String SAVED_SHOWINGTRACKINFO = "ShowingTrackInfo";
    private static final String SAVED_TRACKINFOTITLE = "TrackInfoTitle";
    private static final String SAVED_TRACKINFOALBUM = "TrackInfoAlbum";
    private static final String SAVED_TRACKINFOARTIST = "TrackInfoArtist";
    private static final String SAVED_TRACKINFOYEAR = "TrackInfoYear";
    private static final String SAVED_TRACKINFOSHOUTCAST = "TrackInfoShoutcast";
    private static final String SAVED_TRACKINFODESCRIPTION = "TrackInfoDescription";
    private static final String SAVED_TRACKINFOSCROLLY = "TrackInfoScrollY";
    /**
     * Scroll offset of the track-info dialog. It is saved while the dialog shows and reapplied in
     * onPrepareDialog, and showTrackInfo resets it to 0 for new info.
     */
    int trackInfoScrollY;

    private static final String SAVED_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    /**
     * True when the resource arrays need expanding. It selects the async load path in onCreate and
     * the save in onStop, and triggers reload or re-expansion in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * True on a cold start not opened from a notification. It is cleared once onServiceConnected
     * or refreshPlaylistView has served it.
     */
    private boolean autoPlay;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Ids for the legacy showDialog mechanism, handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACKINFO = 2;
    private static final int DIALOG_GETTING_STREAMINFO = 3;
    /**
     * The item whose info is being fetched. While non-null, a lookup is pending; it is saved
     * across recreation and cleared by showTrackInfo, cancel, failure and onDestroy.
     */
    AudioItem pendingItem;
    // Track info tasks.
    InfoLoaderTask pendingTask;
    /**
     * volatile, so a write made on one thread is seen by reads on others.
     */
    volatile String lastBadHtml;
    /**
     * The last text given to setTrackTitle, compared against the no-track string and saved in
     * instance state.
     */
    private String statusText;

    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private LocalBroadcastManager localBroadcastManager;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Cancelled and nulled in onStop.
     */
    private CacheUpdateTask cacheSyncTask;

    /**
     * Held only while the menu keeps the refresh item; null otherwise, so the indicator calls know
     * to defer.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
    /**
     * Set when the playlist is expandable. The refresh menu item exists only while it is true.
     */
    private boolean needsRefresh;
    /**
     * True while the track-info dialog is open. It survives recreation and forces a fresh playlist
     * load in onCreate.
     */
    boolean showingTrackInfo;

    private boolean retainingInstance;

    //
    // Brings the cache states of the playlist items in line with the
    // current preferences and the playback state.
    //
    final class CacheUpdateTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Must be set before execute, since doInBackground reads its playlist and services; a null
         * value would throw NullPointerException.
         */
        Audioplayer_1607123849_f4691b7bdf activity;

        @Override
        protected final Boolean doInBackground(Void... nothing) {

            // Walks every playlist item that has a cache entry and reconciles it with the
            // keep-offline and auto-download preferences and with playback. The result tells
            // onPostExecute whether to redraw. Each loop stops early once the task is cancelled.
            Playlist currentPlaylist = activity.playlist;
            boolean uiNeedsUpdating = false;
            if (currentPlaylist != null && activity.cacheService != null) {

                boolean keepOffline = CachePrefs.keepOffline();
                boolean autoDownload = CachePrefs.autoDownload();

                if (activity.playerService != null) {

                    boolean playingCurrentPlaylist = activity.playlist.isSamePlaylist(activity.playerService.getPlaylist());
                    AudioItem currentItem = playingCurrentPlaylist ? activity.playerService.getCurrentItem() : AudioItem.empty();
                    int itemCount = activity.playlist.size();
                    // Don't waste more power if no one is watching.
                    for (int i = 0; i < itemCount && !this.isCancelled(); i++) {

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String itemUri = item.uri;
                        boolean isCurrentPlayingItem = item.matches(currentItem);

                        if (activity.cacheService.contains(itemUri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                            if (cacheItem.autoCached) {
                                // The item is in auto-cache.
                                // Without a usable offline copy, drop it from auto-cache.
                                boolean offlineCacheExists = keepOffline && activity.isOfflineCopyAvailable(cacheItem.fileName);
                                // With keepOffline off this is false, so every auto-cached entry
                                // loses its auto flag.
                                if (!offlineCacheExists) {
                                    activity.cacheService.setAutoCached(itemUri, false);
                                    uiNeedsUpdating = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // The item is in manual-cache.
                                // If there is an offline copy, send it to auto-cache.
                                // Otherwise, just reset.
                                boolean offlineCacheExists = keepOffline && activity.isOfflineCopyAvailable(cacheItem.fileName);
                                if (offlineCacheExists) {
                                    activity.cacheService.setAutoCached(itemUri, true);
                                }
                                else {
                                    activity.cacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                }
                                uiNeedsUpdating = true;
                            }

                            // The state is read from the item fetched before the updates above.
                            // Queued items restart downloading when auto-download is on. PLAYING
                            // or STREAMING items that are no longer the playing track drop to
                            // STOPPED.
                            CacheItem.CacheState cacheState = cacheItem.state;

                            // If we are auto-downloading queued tracks,
                            // restart the download.
                            if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.type.isLiveStream()) {
                                    activity.cacheService.download(item.uri);
                                }
                            }
                            else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                    && (!playingCurrentPlaylist || !isCurrentPlayingItem)) {
                                // Items that are no longer playing go to STOPPED state.
                                activity.cacheService.setState(itemUri, CacheItem.CacheState.STOPPED);
                                uiNeedsUpdating = true;
                            }
                        }
                        // The playing item is then marked STREAMING, PLAYING or PAUSED, and this
                        // runs even when the item has no cache entry.
                        if (playingCurrentPlaylist && isCurrentPlayingItem) {
                            if (activity.playerService.isPlaying()) {
                                CacheItem.CacheState state = activity.playerService.isStreaming() ? CacheItem.CacheState.STREAMING : CacheItem.CacheState.PLAYING;
                                activity.cacheService.setState(itemUri, state);
                                uiNeedsUpdating = true;
                            }
                            else if (activity.playerService.isPaused()) {
                                activity.cacheService.setState(itemUri, CacheItem.CacheState.PAUSED);
                                uiNeedsUpdating = true;
                            }
                        }
                    }
                }
                else {
                    // Without the player service, only the auto-cache and manual-cache
                    // reconciliation runs and no playback states are set.
                    int itemCount = activity.playlist.size();
                    // Don't waste more power if no one is watching.
                    for (int i = 0; i < itemCount && !this.isCancelled(); i++) {

                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String itemUri = item.uri;

                        if (activity.cacheService.contains(itemUri)) {
                            CacheItem cacheItem = activity.cacheService.getItem(itemUri);
                            if (cacheItem.autoCached) {
                                // The item is in auto-cache.
                                if (keepOffline && activity.isOfflineCopyAvailable(cacheItem.fileName)) {
                                    continue;
                                }
                                activity.cacheService.setAutoCached(itemUri, false);
                            }
                            else {
                                // The item is in manual-cache.
                                if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                    continue;
                                }
                                if (keepOffline && activity.isOfflineCopyAvailable(cacheItem.fileName)) {
                                    activity.cacheService.setAutoCached(itemUri, true);
                                }
                                else {
                                    activity.cacheService.setState(itemUri, CacheItem.CacheState.NONE);
                                }
                            }
                            uiNeedsUpdating = true;
                        }
                    }
                }
            }
            return uiNeedsUpdating;
        }

        @Override
        protected final void onPostExecute(Boolean needsUpdating) {
            // The list is redrawn only when the task was not cancelled and some state changed.
            if (!this.isCancelled() && needsUpdating) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

}
