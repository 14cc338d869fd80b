/*
 * Presents a list of audio tracks, drives a bound AudioService for playback and offers per-track
 * actions such as sound assignment, sharing, track info and cache downloads. The playlist either
 * comes straight from resource arrays or is loaded and expanded by the PlaylistManager service,
 * whose broadcasts reach PlaylistManagerReceiver, which adopts the new playlist, syncs it into the
 * audio service and refreshes the RecyclerView. Playback state flows back through audioConnection
 * and AudioServiceReceiver, which update the seek bar, time labels, title and play/pause buttons.
 * Shuffle and repeat modes are stored in shared preferences and mirrored onto both the activity's
 * playlist and the service's playlist. Binding and receiver registration happen in onStart and are
 * undone in onStop, while the permission and write-settings flows keep pendingRingtoneType and
 * pendingTrackIndex alive until their result callbacks clear them.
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

public class Audioplayer_1607124704_deebf5f5d5 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.OnItemClickListener, PlaylistAdapter.OnItemContextMenuListener {
  /**
   * Static, so one helper is shared by every instance of this activity; isParentReachable queries
   * it with the "material" key.
   */
  private static AndromoActivity.NavigationHelper parentChecker = new AndromoActivity.NavigationHelper();
  private static boolean initialFlag = true;

  /**
   * Dialog ids for the managed-dialog calls showDialog, onCreateDialog and onPrepareDialog;
   * DIALOG_LOADING starts an info load and DIALOG_TRACK_INFO shows its result.
   */
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_LOADING = 3;
  /**
   * Request code for the system write-settings screen; onActivityResult matches it to resume a
   * pending sound assignment.
   */
  private static final int REQUEST_WRITE_SETTINGS = 50;

  // Context menu group ids
  private static final int MENU_GROUP_RINGTONE = 1;
  /**
   * Besides grouping menu entries, the three sound groups are reused as permission request codes,
   * so onRequestPermissionsResult can tell ringtone, notification and alarm requests apart.
   */
  private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
  private static final int MENU_GROUP_ALARM_SOUND = 3;
  private static final int MENU_GROUP_SHARE = 4;
  private static final int MENU_GROUP_TRACK_INFO = 6;
  private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
  private static final int MENU_GROUP_DOWNLOAD = 12;
  private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
  private static final int MENU_GROUP_PLAY = 14;
  private static final int MENU_GROUP_SELECT = 15;
  private static final int MENU_GROUP_PAUSE = 16;
  private static final int MENU_GROUP_STOP = 17;
  private static final int MENU_GROUP_RESET_POSITION = 18;
  private static final int MENU_GROUP_DELETE = 19;

  private PlayerType playerType = PlayerType.STREAM;
  /**
   * Set from the binder in audioConnection and cleared in onDestroy; code that uses it checks for
   * null because it stays null until the bind completes.
   */
  private AudioService audioService;
  private AudioServiceReceiver audioReceiver;
  private SetRingtoneReceiver ringtoneReceiver;
  private PlaylistManagerReceiver playlistReceiver;
  private LocalBroadcastManager broadcastManager;
  /**
   * The activity's own playlist; onServiceConnected may replace it with the service's instance
   * when both describe the same playlist, so index and state are then shared.
   */
  private Playlist playlist;
  /**
   * Filled in by cacheConnection; when it is null, the cache actions fall back to starting
   * AudioCacheService with an intent.
   */
  private AudioCacheService cacheService;
  private CacheBinding cacheSession;
  /**
   * Cancelled and cleared in onStop; CacheSyncTask reports whether any cache entry changed so the
   * list can be redrawn.
   */
  private Audioplayer_1607124704_deebf5f5d5.CacheSyncTask cacheTask;
  private boolean cacheBound;

  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  protected LinearLayoutManager layoutManager;
  protected RecyclerView recyclerView;
  private MenuItem refreshItem;
  private View trackInfoView;

  private boolean showShareAction = true;

  /**
   * -1 until onCreate resolves the app-name resource id; share actions use it for fallback text
   * when no track can be described.
   */
  int headerId = -1;

  /**
   * Mirrors the text last passed to setTrackTitle, even when the view was missing; code compares
   * it with the no_track string to decide whether to overwrite the title, and it survives
   * recreation through the saved state.
   */
  private String statusText;
  /**
   * Together with pendingTrackIndex, -1 means no request is waiting; both hold the requested sound
   * type and track across permission dialogs, the permission prompt and the write-settings screen.
   */
  private int pendingRingtoneType = -1;
  private int pendingTrackIndex = -1;
  /**
   * Track index taken from the "AutoPlayTrack" extra on a fresh launch; whichever autoplay path
   * runs first consumes it and resets it to -1.
   */
  private int autoPlayIndex = -1;
  private Toast toast = null;
  /**
   * Both colors start at a fixed value and are replaced by applyToolbarTheme, which onCreate calls
   * and onToolbarSwatchReady calls again.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  private int toolbarColor;
  @SuppressWarnings("unused")
  private int displayRotation = -1;
  /**
   * Whether the track arrays need expanding through PlaylistManager; it selects between loading
   * via the service and building the playlist in place, and gates saving in onStop and reloading
   * in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * True on a fresh launch that did not come from a notification; it lets track 0 start once when
   * the service is idle.
   */
  private boolean autoPlayOnStart;
  /**
   * serviceBound is set when the connection reports in, while bindPending marks a bindService call
   * in flight, so onStart and playTrack do not bind twice; onStop unbinds when either is set.
   */
  private boolean serviceBound = false;
  private boolean bindPending = false;
  private boolean retainingInstance;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Remembers a refresh-progress request made before the options menu created refreshItem;
   * onCreateOptionsMenu replays it.
   */
  private boolean progressPending;
  /**
   * The trackInfo fields hold the dialog's content so onPrepareDialog can rebuild it and
   * onSaveInstanceState can carry it across recreation.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched; set before showDialog(DIALOG_LOADING) so onPrepareDialog
   * knows what to load, and cleared once the result is shown.
   */
  AudioItem pendingItem;
  InfoLoaderTask trackInfoTask;
  /**
   * Uri of the last live stream whose info load came back empty; isNewHtml compares against it so
   * the same stream is not queried again. It is volatile so a write from one thread is visible to
   * others.
   */
  volatile String lastBadHtml;
  /**
   * Whether the options menu keeps its refresh item; saved and restored with the instance state.
   */
  private boolean needRefreshAction;
  /**
   * Current phase of the blink cycle; it starts false so the first tick hides the time label.
   */
  private boolean blinkState = false;
  /**
   * Created when the activity is constructed, so runnables posted to it run on that thread;
   * showTrackInfo and the loading code post dialog changes through it.
   */
  private final Handler handler = new Handler();
  /**
   * Name of the shared preference file holding shuffle and repeat modes; the list-position keys go
   * to the activity's own preferences from getPreferences.
   */
  private static final String AUDIO_PREFS = "com.ixlerel.dev291430.app682247.AudioActivity";
  private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
  private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
  private static final String PLAYER_STATE_KEY = "playerState";
  private static final String CURRENT_TRACK_KEY = "currentTrack";
  private static final String LIST_INDEX_KEY = "listIndex";

  /**
   * Each tick flips the current-time label between visible and invisible, giving a blinking clock
   * while playback is paused; stopBlinking makes it visible again.
   */
  private Blinker blinkTimer = new Blinker(new Runnable() {
    @Override
    public void run() {
      // Nothing to blink until setCurrentTime or the code that looks up the view has found it.
      if (currentTimeView == null) return;
      if (blinkState) {
        currentTimeView.setVisibility(View.VISIBLE);
      } else {
        currentTimeView.setVisibility(View.INVISIBLE);
      }
      // With blinkState false the label hides, then the flag becomes true so the next tick shows
      // it again, and so on.
      blinkState = !blinkState;
    }
  });

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Audio";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1607124704_deebf5f5d5_activity_title);
  }

  @Override
  protected boolean isParentReachable() {
    // Delegates to the shared static helper with the "material" key.
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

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

  private static String getEventName() {
    // Evaluates to "audio_event".
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Builds share text of the form "Title (Artist, Album, Year)", leaving out empty parts, and
   * appends the uri when the item reports it as shareable; with no title it falls back to the uri.
   * Example: title "Song", no artist, album "LP", year "1999" gives "Song (LP, 1999)". The result
   * is always wrapped in the listening_to string, so a null item still yields that string with an
   * empty name.
   */
  private String describeTrack(AudioItem item) {
    String trackName = "";
    if (item != null) {
      String title = item.title;
      if (title != null && title.length() > 0) {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        final boolean hasArtist = artist != null && artist.length() > 0;
        final boolean hasAlbum = album != null && album.length() > 0;
        final boolean hasYear = year != null && year.length() > 0;
        final boolean hasMetaData = hasArtist || hasAlbum || hasYear;
        // The parentheses are added only when at least one of artist, album or year is present,
        // and the commas are placed so that no leading separator appears.
        if (hasMetaData) {
          title += " (";
          if (hasArtist) {
            title += artist;
            if (hasAlbum) {
              title += ", " + album;
            }
            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasAlbum) {
            title += album;
            if (hasYear) {
              title += ", " + year;
            }
          } else if (hasYear) {
            title += year;
          }
          title += ")";
        }
        if (item.isShareableUri()) {
          // The title is non-empty on this branch, so the uri is separated from it by one space.
          trackName = (title.length() > 0 ? title + " " : title) + item.uri;
        } else {
          trackName = title;
        }
      } else if (item.uri != null && item.uri.length() > 0) {
        trackName = item.uri;
      }
    }
    return getString(R.string.listening_to, trackName);
  }

  /**
   * Records the request first so that the permission callbacks can find it, then checks
   * WRITE_EXTERNAL_STORAGE. With the permission already granted it maps the menu group to a
   * RingtoneManager type and applies it right away; otherwise it asks for the permission, showing
   * an explanation first when the platform says one is due.
   */
  private void setSoundWithPermission(int type, int trackIndex) {
    pendingRingtoneType = type;
    pendingTrackIndex = trackIndex;
    int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showPermissionDialog(getString(R.string.file_save_permission_request),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                  case Dialog.BUTTON_POSITIVE:
                    // pendingRingtoneType, a menu group id, is used as the request code, which
                    // onRequestPermissionsResult switches on.
                    ActivityCompat.requestPermissions(Audioplayer_1607124704_deebf5f5d5.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRingtoneType);
                    break;
                  // Declining or dismissing the explanation drops the pending request, so a later
                  // grant cannot act on stale values.
                  case Dialog.BUTTON_NEGATIVE:
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                    break;
                  default:
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                    break;
                }
              }
            },
            new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialog) {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
              }
            });
      } else {
        // No explanation is needed, so the permission is requested directly with the group id as
        // the request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
      }
    } else {
      switch (type) {
        case MENU_GROUP_RINGTONE:
          setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case MENU_GROUP_NOTIFICATION_SOUND:
          setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case MENU_GROUP_ALARM_SOUND:
          setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          break;
      }
      // The request has been handled, so the pending markers go back to -1.
      pendingRingtoneType = -1;
      pendingTrackIndex = -1;
    }
  }

  /**
   * Asks PlaylistManager to load the saved playlist file, passing the maximum acceptable age in
   * milliseconds; the answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled
   * by PlaylistManagerReceiver. Callers pass 0 when recovering dialog state and 24*60*60*1000 =
   * 86,400,000 ms otherwise.
   */
  private void loadPlaylistIfStale(final long ageMillis) {
    final Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.action.LOAD",
        null, this, Audioplayer_1607124704_deebf5f5d5_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124704_deebf5f5d5_playlist.json");
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);
    startService(intent);
  }

  private boolean isNewHtml(String html) {
    // A null uri never counts as new; any other value does unless it equals the last one whose
    // info load failed.
    return html != null && !html.equals(lastBadHtml);
  }

  private boolean isCachedFileAvailable(String path) {
    // Needs the bound cache service to turn the cache name into a file path, so it returns false
    // when the service is unbound or the name is null or empty.
    return cacheService != null && path != null && path.length() > 0
        && new File(cacheService.getFilePath(path)).exists();
  }

  /**
   * Final step of the info load: it clears the task and pendingItem, then on the handler's thread
   * removes the loading dialog, turns the TrackInfo into title and status text, stores everything
   * in the trackInfo fields and shows DIALOG_TRACK_INFO, which onPrepareDialog fills from those
   * fields.
   */
  private void showTrackInfo(final AudioItem item, final TrackInfo info) {
    trackInfoTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          removeDialog(DIALOG_LOADING);
          String status = "";
          // An identity check against the shared empty instance; a null or empty result leaves
          // only the item title and an empty status block, which onPrepareDialog then hides.
          if (info != null && info != TrackInfo.empty()) {
            String nl = System.getProperty("line.separator");
            // The stream's song title, when it has one, is placed under the item title after two
            // line separators.
            trackInfoTitle = info.getSongTitle().length() > 0 ? item.title + nl + nl + info.getSongTitle() : item.title;
            // A status of 0 selects the offline string and any other value the online one; the
            // listener, peak, maximum and bitrate lines follow on separate lines.
            status = getString(info.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
            status += nl + getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners);
            status += nl + getString(R.string.metadata_peak_listeners, info.peakListeners);
            status += nl + getString(R.string.metadata_max_listeners, info.maxListeners);
            status += nl + getString(R.string.metadata_bitrate, info.bitrate);
          } else {
            trackInfoTitle = item.title;
          }
          trackInfoShoutcast = status;
          // Artist, album and year are blanked, so onPrepareDialog hides those three sections
          // after a load.
          trackInfoArtist = "";
          trackInfoAlbum = "";
          trackInfoYear = "";
          trackInfoDescription = item.description;
          // A new result starts its description at the top instead of reusing an earlier scroll
          // offset.
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(DIALOG_TRACK_INFO);
          isNewHtml(item.uri);
        }
      });
    }
  }

  /**
   * SEQUENTIAL gets the plain shuffle icon tinted with secondaryColor and SHUFFLE keeps the
   * current icon tinted with primaryColor; any other mode returns early after applying the
   * secondary tint.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
    final ImageButton shuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator == null) return;
    int colorId;
    switch (mode) {
      case SEQUENTIAL:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        colorId = secondaryColor;
        break;
      case SHUFFLE:
        colorId = primaryColor;
        break;
      default:
        shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
    }
    shuffleIndicator.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Applies the mode to the activity's playlist and to the service's playlist, reshuffling where
   * needed, then updates the indicator, stores the mode name in preferences and shows the optional
   * toast.
   */
  private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
    final Playlist playlist = this.playlist;
    if (playlist != null) {
      playlist.shuffleMode = mode;
      if (mode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    final Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
    if (serviceList != null) {
      serviceList.shuffleMode = mode;
      // The service list is reshuffled only when it does not already have the same order as the
      // activity's list, or when there is no activity list, so after the activity's own shuffle a
      // matching order is left alone.
      if (mode == Playlist.ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
        serviceList.shuffle();
      }
    }
    updateShuffleIndicator(mode);
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PLAYLIST_MODE_KEY, mode.name());
        // commit writes synchronously, so getShuffleMode sees the new value as soon as this method
        // returns.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * OFF shows the repeat icon in secondaryColor, ONE_TRACK the repeat-one icon in primaryColor and
   * ALL_TRACKS the repeat icon in primaryColor; the tint is applied after the switch, and the
   * default branch returns early after its own secondary tint.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode mode) {
    ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
    if (imageView == null) return;
    int colorId;
    switch (mode) {
      case OFF:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        colorId = secondaryColor;
        break;
      case ONE_TRACK:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        colorId = primaryColor;
        break;
      case ALL_TRACKS:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
        colorId = primaryColor;
        break;
      default:
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
    }
    imageView.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
  }

  /**
   * The service is updated first, then the local playlist, the indicator and the stored preference
   * that getRepeatMode reads back.
   */
  private void setRepeatMode(Playlist.RepeatMode mode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.repeatMode = mode;
    }
    updateRepeatIndicator(mode);
    final SharedPreferences prefs = getPrefs();
    if (prefs != null) {
      final SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE_KEY, mode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * The same click listener is passed twice and a cancel listener once; callers distinguish the
   * buttons inside onClick by the which argument.
   */
  private void showPermissionDialog(String message,
                                    DialogInterface.OnClickListener clickListener,
                                    DialogInterface.OnCancelListener cancelListener) {
    android.support.v7.app.c.a builder = new android.support.v7.app.c.a(this);
    builder.b(message)
        .a(clickListener)
        .b(clickListener)
        .a(cancelListener)
        .b()
        .show();
  }

  /**
   * A single Toast is created lazily and reused, so a new message replaces the one on screen
   * instead of queuing behind it.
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

  private void updatePlayPauseButtons(boolean isPlaying) {
    // The pause button appears only when the service reports playing and is also playing this
    // activity's playlist; otherwise the play button appears.
    isPlaying = isPlaying && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (isPlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Saves the pending request, then offers the system write-settings screen for this package;
   * onActivityResult with REQUEST_WRITE_SETTINGS resumes through setSoundWithPermission once the
   * permission is held.
   */
  private void requestWriteSettings(int type, int trackIndex) {
    pendingRingtoneType = type;
    pendingTrackIndex = trackIndex;
    showPermissionDialog(getString(R.string.write_settings_permission_request),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case Dialog.BUTTON_POSITIVE:
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:com.ixlerel.dev291430.app682247"));
                startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                break;
              case Dialog.BUTTON_NEGATIVE:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
              default:
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
                break;
            }
          }
        },
        new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            pendingRingtoneType = -1;
            pendingTrackIndex = -1;
          }
        });
  }

  /**
   * -1 means no tint was supplied: primaryColor then comes from the toolbar theme attribute, and
   * stays unchanged if that theme is missing. secondaryColor starts equal to primaryColor and is
   * derived from the theme when present. Transport buttons and time and title text take
   * primaryColor, while the shuffle and repeat indicators take secondaryColor.
   */
  private void applyToolbarTheme(int tintColor) {
    if (tintColor == -1) {
      int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
      if (toolbarThemeId != 0) {
        primaryColor = ThemeUtils.getPrimaryColor(ThemeUtils.getThemeAttributes(this, toolbarThemeId));
      }
    } else
      primaryColor = tintColor;
    secondaryColor = primaryColor;
    int toolbarThemeId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
    if (toolbarThemeId != 0) {
      secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.getThemeAttributes(this, toolbarThemeId), primaryColor);
    }
    ImageView play = (ImageView) findViewById(R.id.play);
    if (play != null) play.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView pause = (ImageView) findViewById(R.id.pause);
    if (pause != null) pause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    TextView trackTitle = (TextView) findViewById(R.id.track_title);
    if (trackTitle != null) trackTitle.setTextColor(primaryColor);
    TextView timeCurrent = (TextView) findViewById(R.id.time_current);
    if (timeCurrent != null) timeCurrent.setTextColor(primaryColor);
    ImageView prev = (ImageView) findViewById(R.id.prev);
    if (prev != null) prev.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView next = (ImageView) findViewById(R.id.next);
    if (next != null) next.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView indShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indShuffle != null) indShuffle.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    ImageView indRepeat = (ImageView) findViewById(R.id.indicator_repeat);
    if (indRepeat != null) indRepeat.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
    TextView timeTotal = (TextView) findViewById(R.id.time_total);
    if (timeTotal != null) timeTotal.setTextColor(primaryColor);
  }

  /**
   * Checks in order that external storage is mounted, a playlist exists, the index is valid and
   * the track is not a live stream, then starts SetRingtoneService with the item, the playlist's
   * audio folder and the RingtoneManager type. A ringtone additionally needs telephony: on a
   * device without a phone radio TYPE_NOTIFICATION passes, while TYPE_RINGTONE shows the "unable
   * on wifi" toast. Each failed check shows its own long toast.
   */
  private void setRingtone(int trackIndex, int type) {
    if (hasExternalStorage()) {
      if (playlist != null) {
        final AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
        if (item != null) {
          if (item.trackType.isLiveStream()) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
          } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.AUDIO_FOLDER", playlist.audioFolder);
            intent.putExtra("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          } else {
            Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
          }
        } else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      } else
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(
                      this,
                      getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                      Toast.LENGTH_LONG).show();
    }
  }

  private void setTotalTime(String total) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(total);
    }
  }

  /**
   * Selects the track locally, hands the whole playlist to the service with retries and resume
   * reset, then starts the service's play action with the index. Nothing happens without a bound
   * service or without an adapter item at that index, because both are required before the intent
   * is sent.
   */
  private void playTrack(int trackIndex) {
    if (playlist != null) {
      playlist.setCurrentIndex(trackIndex);
    }
    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
    final AudioItem item = adapter != null ? (AudioItem)adapter.getItem(trackIndex) : null;
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.retryCount = 0;
      audioService.setResumePending(false);
      final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Clearing the cached title view makes refreshPlaybackUi treat the title as missing and take
      // the service's now-playing text for the new track.
      trackTitleView = null;
      // When the binding is not live yet, binding here lets onServiceConnected refresh the UI;
      // otherwise the UI is refreshed right away.
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      } else {
        refreshPlaybackUi();
      }
    }
  }

  private void setCurrentTime(String current) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(current);
    }
  }

  /**
   * Maps the RingtoneManager TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM constant to its
   * display name for toasts; any other value throws IllegalArgumentException, so callers must pass
   * one of those three.
   */
  private String getSoundTypeName(int type) {
    int typeId = R.string.ringtone;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        typeId = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        typeId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_ALARM:
        typeId = R.string.alarm_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return getString(typeId);
  }

  private void setTrackTitle(String title) {
    // statusText is updated before the view lookup, so the text is remembered even when the layout
    // has no title view.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  /**
   * Builds a skeleton playlist with the current shuffle and repeat modes and this class as owner,
   * publishes it as PlaylistManager's current playlist, and then starts the EXPAND action with the
   * resource array ids and the file name to save to. The result comes back as PLAYLIST_EXPANDED or
   * an ERROR broadcast; the refresh spinner is started here and stopped by those handlers.
   */
  private void expandPlaylist() {
    final Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audioplayer_1607124704_deebf5f5d5_PlaylistManager.class);

    Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
    builder.assetPath = "Audioplayer_1607124704_deebf5f5d5/" + "playlist_16";
    builder.loadMode = Playlist.LoadMode.AUTOMATIC;
    builder.shuffleMode = getShuffleMode();
    builder.repeatMode = getRepeatMode();
    builder.ownerClassName = getClass().getName();
    // The playlist is placed with setCurrentPlaylist before the intent is started, the same order
    // savePlaylist uses.
    Audioplayer_1607124704_deebf5f5d5_PlaylistManager.setCurrentPlaylist(builder.build());
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1607124704_deebf5f5d5_track_files);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1607124704_deebf5f5d5_track_titles);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1607124704_deebf5f5d5_track_descriptions);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1607124704_deebf5f5d5_track_types);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124704_deebf5f5d5_playlist.json");
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(intent);

    updateRefreshProgress();
  }

  /**
   * Creates the adapter on first use, with this activity as click and context-menu listener, or
   * hands the current playlist to the existing adapter, then restores the saved scroll position
   * and runs autoplay.
   */
  private void refreshPlaylistView() {
    if (recyclerView == null) return;
    if (recyclerView.getAdapter() == null) {
      recyclerView.setAdapter(
          new PlaylistAdapter(
              this,
              this,
              this,
              playlist,
              R.layout.audio_list_row_audioplayer_1607124704_deebf5f5d5));
    } else {
      PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }
    restoreListPosition();
    // Autoplay starts a track only when the service is stopped, or paused on a different playlist,
    // so playback already running or paused on this list is not interrupted. autoPlayIndex is
    // consumed even when playback does not start; without a service both flags stay set for
    // onServiceConnected.
    if (playlist != null && audioService != null) {
      if (autoPlayIndex >= 0) {
        boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !currentList)) {
          playTrack(autoPlayIndex);
        }
        autoPlayIndex = -1;
      } else if (autoPlayOnStart) {
        boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() || (audioService.isPaused() && !currentList)) {
          playTrack(0);
        }
      } else
        return;
      autoPlayOnStart = false;
    }
  }

  @Override
  public void onItemClick(int index) {
    // Negative positions are ignored, since they do not name a row.
    if (index < 0) return;
    playTrack(index);
    getEventName();
    getActivityTitleForAnalytics();
  }

  /**
   * Returning from the write-settings screen: if the permission is now held and a request is still
   * pending, the request resumes through the storage-permission step; if not, the request is
   * dropped.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    switch (requestCode) {
      case REQUEST_WRITE_SETTINGS:
        if (canWriteSettings()) {
          if (pendingRingtoneType != -1 && pendingTrackIndex != -1)
            setSoundWithPermission(pendingRingtoneType, pendingTrackIndex);
        } else {
          pendingRingtoneType = -1;
          pendingTrackIndex = -1;
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }

  private SharedPreferences getPrefs() {
    // MODE_PRIVATE on one named file, so every instance of this activity shares the stored modes.
    return getSharedPreferences(AUDIO_PREFS, Context.MODE_PRIVATE);
  }

  /**
   * The stored preference wins. Because loadSavedRepeatMode substitutes OFF when nothing is
   * stored, the playlist, service and OFF fallbacks here are reached only when getPrefs returns
   * null.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode mode = loadSavedRepeatMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.repeatMode;
      } else {
        if (audioService != null) {
          mode = audioService.getRepeatMode();
        } else {
          mode = Playlist.RepeatMode.OFF;
        }
      }
    }
    return mode;
  }

  /**
   * Same order as getRepeatMode: the stored value defaults to SEQUENTIAL, so the playlist and
   * service fallbacks are reached only without a preference object.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode mode = loadSavedShuffleMode();
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.shuffleMode;
      } else {
        if (audioService != null) {
          mode = audioService.getShuffleMode();
        } else {
          mode = Playlist.ShuffleMode.SEQUENTIAL;
        }
      }
    }
    return mode;
  }

  /**
   * The stored string must be a RepeatMode constant name, which setRepeatMode ensures by writing
   * mode.name(); any other string makes valueOf throw IllegalArgumentException.
   */
  private Playlist.RepeatMode loadSavedRepeatMode() {
    final SharedPreferences prefs = getPrefs();
    return prefs != null
        ? Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, Playlist.RepeatMode.OFF.name()))
        : null;
  }

  private Playlist.ShuffleMode loadSavedShuffleMode() {
    final SharedPreferences prefs = getPrefs();
    return prefs != null
        ? Playlist.ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_KEY, Playlist.ShuffleMode.SEQUENTIAL.name()))
        : null;
  }

  /**
   * Reads the activity-specific preference file from getPreferences, not the AUDIO_PREFS file, and
   * scrolls to the saved row, or to row 0 when none is stored.
   */
  private void restoreListPosition() {
    int index = 0;
    final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      index = prefs.getInt(LIST_INDEX_KEY, 0);
      if (layoutManager != null) {
        layoutManager.scrollToPosition(index);
      }
    }
  }

  /**
   * Saves the first fully visible row; when no row is fully visible the layout manager returns -1,
   * which is stored as 0. The playlist's player state and current index are saved alongside when a
   * playlist exists.
   */
  private void saveListPosition() {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (index == -1) index = 0;
      final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        final SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt(LIST_INDEX_KEY, index);
          if (playlist != null) {
            editor.putString(PLAYER_STATE_KEY, playlist.playerState.name());
            editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }

  private boolean isPlayingPlaylist() {
    // True only when the service is bound and reports its playlist as the same playlist as the
    // activity's; play/pause, seek, prev/next and broadcast handling all depend on this check.
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  private boolean canWriteSettings() {
    // Before API 23 the write-settings permission needs no runtime grant, so the check passes
    // without asking.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this);
  }

  private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing TelephonyManager is treated as telephony being present; only an explicit
    // PHONE_TYPE_NONE counts as no phone.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private static boolean hasExternalStorage() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * When refreshItem exists it is passed to the helper call and progressPending is cleared;
   * otherwise progressPending records the request so onCreateOptionsMenu can repeat this call once
   * the menu item exists.
   */
  private void updateRefreshProgress() {
    if (refreshItem != null) {
      android.support.v4.view.g.b(refreshItem);
      progressPending = false;
    } else
      progressPending = true;
  }

  /**
   * progressPending is cleared in both cases, so a request made before the menu existed is also
   * cancelled.
   */
  private void hideRefreshProgress() {
    if (refreshItem != null) {
      android.support.v4.view.g.a(refreshItem);
    }
    progressPending = false;
  }

  /**
   * Rebuilds the playback controls from the service. When the service is playing this playlist, it
   * enables the seek bar, copies duration, position and title once the player is prepared, starts
   * the one-second progress updater while playing and installs the seek listener. Otherwise it
   * disables the controls, shows 0:00 and no_track, stops blinking and redraws the list so no row
   * still looks active.
   */
  private void refreshPlaybackUi() {
    // The seek bar is looked up again on each call because onStop clears the field.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar == null) return;
    if (audioService != null && isPlayingPlaylist()) {
      seekBar.setEnabled(true);
      if (audioService.isPrepared()) {
        seekBar.setMax(audioService.getDuration());
        // The title is replaced only when no title view is cached, no text is known or the
        // placeholder is showing, so a message already set, such as an error, is not overwritten
        // on a refresh.
        if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int currentPosition = audioService.getCurrentPosition();
        // A position of -1 is treated as unknown and shown as 0 and 0:00; the duration gets the
        // same fallback below.
        if (currentPosition != -1) {
          seekBar.setProgress(currentPosition);
          setCurrentTime(TimeFormat.format(currentPosition));
        } else {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int totalMillisecs = audioService.getDuration();
        setTotalTime(totalMillisecs != -1 ? TimeFormat.format(totalMillisecs) : "0:00");
        if (audioService.isPlaying()) {
          // Starts the progressUpdater chain; the runnable then reposts itself while playback
          // continues.
          seekBar.postDelayed(progressUpdater, 1000);
        }
      } else {
        seekBar.setProgress(0);
      }
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // fromUser filters out the updater's own setProgress calls, so only a drag seeks the
          // service; a drag still moves the time label even when the service plays another list.
          if (fromUser && audioService != null) {
            if (isPlayingPlaylist()) {
              audioService.seekTo(progress);
            }
            setCurrentTime(TimeFormat.format(progress));
          }
        }
      });
      final boolean playing = audioService.isPlaying();
      updatePlayPauseButtons(playing);
    } else {
      seekBar.setEnabled(false);
      seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTime("0:00");
      setTotalTime("0:00");
      setTrackTitle(getString(R.string.no_track));
      stopBlinking();
      RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Reposts itself every 1000 ms while the service plays, copying the position into the seek bar
   * and time label. The chain ends when playback stops or when seekBar has been cleared in onStop.
   */
  private Runnable progressUpdater = new Runnable() {
    public void run() {
      if (audioService != null) {
        if (seekBar != null) {
          final int currentPosition = audioService.getCurrentPosition();
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormat.format(currentPosition));
          } else {
            seekBar.setProgress(currentPosition);
            setCurrentTime("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(this, 1000);
          }
        }
      }
    }
  };

  /**
   * On connect it takes the service from the binder, refreshes the UI and starts blinking if this
   * playlist is paused. It then reconciles playlists: a non-empty service playlist that is the
   * same as ours replaces the activity's copy, while an empty or missing one is replaced by ours.
   * Finally it runs the same autoplay rules as refreshPlaylistView, clears both flags and redraws
   * the indicators.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LocalBinder binder = (LocalBinder) service;
      audioService = (AudioService) binder.serviceReference.get();
      serviceBound = true;
      refreshPlaybackUi();
      if (audioService != null && isPlayingPlaylist()
          && audioService.getState() == AudioService.PlaybackState.Paused) {
        if (blinkTimer != null) {
          blinkTimer.start();
        }
      }
      if (playlist != null && audioService != null) {
        final Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null && servicePlaylist.size() != 0) {
          if (playlist.isSamePlaylist(servicePlaylist)) {
            // Adopting the service's instance means index and player-state changes made by the
            // service show up in the list directly.
            playlist = servicePlaylist;
            audioService.retryCount = 0;
            audioService.setResumePending(false);
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
              adapter.setPlaylist(servicePlaylist);
            }
          }
        } else {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          audioService.setResumePending(false);
        }
        boolean canAutoPlay = audioService.isStopped()
            || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()));
        if (autoPlayIndex >= 0) {
          if (canAutoPlay) {
            playTrack(autoPlayIndex);
          }
          autoPlayIndex = -1;
          autoPlayOnStart = false;
        } else if (autoPlayOnStart) {
          if (canAutoPlay) {
            playTrack(0);
          }
          autoPlayOnStart = false;
        }
      }

      updateShuffleIndicator(getShuffleMode());
      updateRepeatIndicator(getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; the audioService reference is kept until onDestroy.
      serviceBound = false;
    }
  };

  /**
   * On connect it stores the service and names the shared cache file and this activity's own cache
   * file; on disconnect it drops the bound flag and the session.
   */
  private ServiceConnection cacheConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      LocalBinder binder = (LocalBinder) service;
      cacheService = (AudioCacheService) binder.serviceReference.get();
      cacheBound = true;
      cacheService.setGlobalCacheFile("audio_cache.dat");
      cacheService.setActivityCacheFile("Audioplayer_1607124704_deebf5f5d5_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      cacheBound = false;
      cacheSession = null;
    }
  };

  /**
   * Publishes the current playlist through setCurrentPlaylist before starting the SAVE action for
   * the JSON file; the reply is the PLAYLIST_SAVED broadcast.
   */
  private void savePlaylist() {
    Intent intent = new Intent("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.action.SAVE",
        null, this, Audioplayer_1607124704_deebf5f5d5_PlaylistManager.class);
    intent.putExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.FILENAME", "Audioplayer_1607124704_deebf5f5d5_playlist.json");
    Audioplayer_1607124704_deebf5f5d5_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  // Hands a freshly loaded playlist to the service, keeping its current track where possible.
  private void syncServicePlaylist(Playlist plist) {
    // Does nothing without both a bound service and a playlist. When the service holds a playlist
    // that differs in content from the activity's field, plist must be the same playlist or the
    // method returns without touching the service. Callers assign plist to the playlist field
    // beforehand, so the isEqualTo check compares against plist itself.
    if (audioService != null && plist != null) {
      final Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        // prepareComparison is called right before isEqualTo, as the comparison sequence here
        // requires.
        Playlist.prepareComparison();
        if (!servicePlaylist.isEqualTo(playlist)) {
          if (!servicePlaylist.isSamePlaylist(plist)) {
            return;
          }
          int serviceIndex = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only if it still points at the item being played;
          // otherwise the played item is searched in plist, first as an item and then by uri.
          // Example: the service plays item X, X sits at index 5 in plist, so plist's current
          // index becomes 5.
          if (serviceIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
            final AudioItem serviceItem = audioService.getCurrentItem();
            if (serviceItem != null) {
              serviceIndex = plist.indexOf(serviceItem);
              if (serviceIndex == -1) {
                serviceIndex = plist.indexOfUri(serviceItem.uri);
              }
            } else
              serviceIndex = -1;
          }
          // When nothing matches, the index is -1 and plist keeps its own selection.
          if (plist.isValidIndex(serviceIndex)) {
            plist.setCurrentIndex(serviceIndex);
          }
        }
        // The new list copies the service's playback state so rows show the right play or pause
        // status.
        plist.playerState = audioService.getState();
      }
      audioService.setPlaylist(plist);
      audioService.retryCount = 0;
    }
  }

  /**
   * Does nothing until the time label is known; after stopping it forces the label visible, since
   * the last tick may have hidden it.
   */
  private void stopBlinking() {
    if (blinkTimer != null && currentTimeView != null) {
      blinkTimer.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Each entry uses the action as group id and the row position as item id, which
   * onContextItemSelected reads back as the track index. The ringtone entry also needs telephony,
   * and the other entries follow their enabled flags.
   */
  @Override
  public void onItemContextMenu(ContextMenu menu, int position) {
    if (playlist != null && playlist.isValidIndex(position)) {
      final AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.title);
        menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(MENU_GROUP_NOTIFICATION_SOUND, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(MENU_GROUP_ALARM_SOUND, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
      }
    }
  }


  /**
   * Item id -1 is not a track row, so the base class handles it; otherwise the group id selects
   * the action and track-specific cases return true even when their guards skip the work.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    final int trackIndex = item.getItemId();
    if (trackIndex == -1) {
      return super.onContextItemSelected(item);
    }

    switch (item.getGroupId()) {
      // Only records the item and opens the loading dialog; onPrepareDialog for DIALOG_LOADING
      // starts the actual fetch.
      case MENU_GROUP_TRACK_INFO: {
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            pendingItem = audioItem;
            showDialog(DIALOG_LOADING);
          }
        }
        return true;
      }

      case MENU_GROUP_RINGTONE:
        if (ringtoneEnabled) {
          // The system write-settings permission is checked first; the storage permission is
          // checked next inside setSoundWithPermission.
          if (canWriteSettings()) {
            setSoundWithPermission(MENU_GROUP_RINGTONE, trackIndex);
          } else {
            requestWriteSettings(MENU_GROUP_RINGTONE, trackIndex);
          }
        }
        return true;

      case MENU_GROUP_NOTIFICATION_SOUND:
        if (notificationEnabled) {
          if (canWriteSettings()) {
            setSoundWithPermission(MENU_GROUP_NOTIFICATION_SOUND, trackIndex);
          } else {
            requestWriteSettings(MENU_GROUP_NOTIFICATION_SOUND, trackIndex);
          }
        }
        return true;

      case MENU_GROUP_ALARM_SOUND:
        if (alarmEnabled) {
          if (canWriteSettings()) {
            setSoundWithPermission(MENU_GROUP_ALARM_SOUND, trackIndex);
          } else {
            requestWriteSettings(MENU_GROUP_ALARM_SOUND, trackIndex);
          }
        }
        return true;

      case MENU_GROUP_SHARE: {
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            final AudioItem audioItem = playlist.getItem(trackIndex);
            if (audioItem != null) {
              String trackText = describeTrack(audioItem);
              // If no text came back, the share falls back to "listening to" with the app's name.
              if (trackText.length() == 0) {
                trackText = getString(R.string.listening_to, AppInfo.getAppName(this, headerId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, trackText);
            } else {
              Toast.makeText(
                      this,
                      R.string.error_could_not_get_selected_item,
                      Toast.LENGTH_LONG).show();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        return true;
      }

      // Builds a PLAY intent for the track with player type 0, playlist id, manager action prefix,
      // title and a PendingIntent that reloads the playlist file, wraps it in a PendingIntent and
      // gives it to the cache service's download call, or to an AUTOPLAY download intent when the
      // cache service is not bound. Live streams and items not marked downloadable are skipped.
      case MENU_GROUP_DOWNLOAD_AND_PLAY: {
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
            // A fresh request code per PendingIntent keeps the wrapped play intent from matching
            // an earlier one that differs only in its extras.
            int requestCode = IdGenerator.next();
            Playlist plist = playlist;
            String title = audioItem.title;
            final Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.PLAY", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", trackIndex);
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
            if (plist != null) {
              intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_ID", plist.id);
            }
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_MANAGER_PREFIX",
                Audioplayer_1607124704_deebf5f5d5_PlaylistManager.getActionPrefix());
            if (title != null && !title.isEmpty()) {
              intent.putExtra("com.ixlerel.dev291430.app682247.extra.TITLE", title);
            }
            Intent loadIntent = Audioplayer_1607124704_deebf5f5d5_PlaylistManager.createLoadIntent(this, "Audioplayer_1607124704_deebf5f5d5_playlist.json");
            intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYLIST_LOAD_INTENT",
                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
            PendingIntent pi = PendingIntent.getService(this, requestCode, intent, 0);
            if (pi != null) {
              if (cacheService != null) {
                cacheService.download(audioItem.uri, false, true, pi);
              } else {
                Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(), AudioCacheService.class);
                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", true);
                cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY_INTENT", pi);
                startService(cacheIntent);
              }
              getEventName();
              getActivityTitleForAnalytics();
            } else {
              Toast.makeText(
                      this,
                      R.string.error_unable_to_start_audio_service,
                      Toast.LENGTH_LONG).show();
            }
          }
        }
        return true;
      }

      // Queues a plain download, or asks the cache service through an intent with AUTOPLAY false
      // when it is not bound; live streams and items not marked downloadable are skipped.
      case MENU_GROUP_DOWNLOAD: {
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null && audioItem.isDownloadable() && !audioItem.trackType.isLiveStream()) {
            if (cacheService != null) {
              cacheService.queueDownload(audioItem.uri);
            } else {
              Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DOWNLOAD",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
              cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.AUTOPLAY", false);
              startService(cacheIntent);
            }
          }
        }
        return true;
      }

      case MENU_GROUP_CANCEL_DOWNLOAD: {
        // Cancelling needs the bound cache service; without it the action does nothing.
        if (playlist != null && cacheService != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            cacheService.cancelDownload(audioItem.uri);
          }
        }
        return true;
      }

      case MENU_GROUP_PLAY:
      case MENU_GROUP_SELECT:
        playTrack(trackIndex);
        getEventName();
        getActivityTitleForAnalytics();
        return true;

      case MENU_GROUP_PAUSE:
        // Pause and stop act only when the service plays this playlist and the chosen row is its
        // current track, so another list's playback is left alone.
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
          audioService.retryCount = 0;
          audioService.setResumePending(false);
          final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
        return true;

      case MENU_GROUP_STOP:
        if (audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
          audioService.retryCount = 0;
          audioService.setResumePending(false);
          final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        return true;

      // For the current track of the service's playlist it seeks to 0 and resets the cached
      // position; for any other row it resets only the cached position, which needs the cache
      // service. The list is redrawn only if something changed.
      case MENU_GROUP_RESET_POSITION:
        if (audioService != null && playlist != null) {
          boolean changed = false;
          if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
            audioService.retryCount = 0;
            audioService.setResumePending(false);
            audioService.seekTo(0);
            if (cacheService != null) {
              cacheService.setPosition(playlist.getCacheKey(trackIndex), 0);
            }
            changed = true;
          } else if (cacheService != null) {
            cacheService.setPosition(playlist.getCacheKey(trackIndex), 0);
            changed = true;
          }
          if (changed) {
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        return true;

      // Deletes the cached file for the track, directly when the cache service is bound and
      // through a DELETE intent otherwise.
      case MENU_GROUP_DELETE: {
        if (playlist != null) {
          final AudioItem audioItem = playlist.getItem(trackIndex);
          if (audioItem != null) {
            if (cacheService == null) {
              Intent cacheIntent = new Intent("com.ixlerel.dev291430.app682247.AudioCache.action.DELETE",
                  null, getApplicationContext(), AudioCacheService.class);
              cacheIntent.putExtra("com.ixlerel.dev291430.app682247.extra.FROM_URI", audioItem.uri);
              startService(cacheIntent);
            } else {
              cacheService.delete(audioItem.uri);
            }
          }
        }
        return true;
      }

      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.audio_main);
  }

  /**
   * Inflates the music controls, wires the buttons and list, restores dialog and status state,
   * reads autoplay extras and then chooses the playlist source. If PlaylistManager is already
   * busy, it waits for its broadcast; an expandable playlist is loaded through the manager;
   * otherwise the playlist is built in place from the resource arrays and shown at once.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    broadcastManager = LocalBroadcastManager.getInstance(this);

    setToolbarTitle(R.string.Audioplayer_1607124704_deebf5f5d5_activity_title);

    final ViewStub helperStub = (ViewStub) findViewById(R.id.music_controls);
    if (helperStub != null) {
      helperStub.setLayoutResource(R.layout.music_controls);
      // View.NO_ID leaves the inflated view's own id in place instead of assigning a new one.
      helperStub.setInflatedId(View.NO_ID);
      View helperView = helperStub.inflate();
      // A null inflate result hides the stub so the layout does not reserve space for it.
      if (helperView == null) {
        helperStub.setVisibility(View.GONE);
      }
    }
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null) {
      nextButton.setOnClickListener(this);
    }
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null) {
      shuffleButton.setOnClickListener(this);
    }
    ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
    if (repeatButton != null) {
      repeatButton.setOnClickListener(this);
    }

    recyclerView = (RecyclerView) findViewById(R.id.recycler);
    recyclerView.setHasFixedSize(true);
    layoutManager
        = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);

    // Resolved once per instance; -1 marks it as not yet looked up.
    if (headerId == -1) {
      headerId = AppInfo.getAppNameResId(this);
    }
    // Saved state is restored before the playlist is chosen because showingTrackInfo and
    // pendingItem decide the load age below, and a known status text is pushed to the title view
    // at once.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    final Intent intent = getIntent();
    boolean fromNotification = false;
    if (intent != null) {
      // Autoplay extras count only on a fresh creation, so recreation after rotation does not
      // restart the track.
      autoPlayIndex = savedInstanceState == null ? intent.getIntExtra("AutoPlayTrack", -1) : -1;
      fromNotification = intent.getBooleanExtra("fromNotification", false);
    }
    autoPlayOnStart = savedInstanceState == null && !fromNotification;

    // A load or expansion is already running, so no new one is started; expandability is computed
    // only on a fresh start because otherwise it came back from the bundle, and the spinner is
    // shown if expansion is in progress.
    if (Audioplayer_1607124704_deebf5f5d5_PlaylistManager.isLoadingOrExpanding(this)) {
      if (savedInstanceState == null) {
        needRefreshAction = Playlist.isExpandable(this,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_types,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_files);
        playlistExpandable = needRefreshAction;
      }
      if (Audioplayer_1607124704_deebf5f5d5_PlaylistManager.isExpanding(this)) {
        updateRefreshProgress();
      }
    } else {
      playlistExpandable = Playlist.isExpandable(this,
              R.array.Audioplayer_1607124704_deebf5f5d5_track_types,
              R.array.Audioplayer_1607124704_deebf5f5d5_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // While a track-info dialog is being restored, a max age of 0 is requested; otherwise a
        // playlist file up to one day old is accepted.
        boolean recovering = showingTrackInfo || pendingItem != null;
        loadPlaylistIfStale(recovering ? 0L : (long) 24 * 60 * 60 * 1000);
      } else {
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.assetPath = "Audioplayer_1607124704_deebf5f5d5/" + "playlist_16";
        builder = builder.fromResources(this,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_files,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_titles,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_descriptions,
            R.array.Audioplayer_1607124704_deebf5f5d5_track_types);
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.ownerClassName = getClass().getName();
        // The in-place build uses the stored shuffle and repeat modes and this class as owner,
        // like expandPlaylist does.
        playlist = builder.build();
        refreshPlaylistView();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

    Display display = ((WindowManager) getSystemService(
        Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      // Rotation is captured here and kept in the field.
      displayRotation = display.getRotation();
    }
    applyToolbarTheme(-1);
  }

  @Override
  protected void onToolbarSwatchReady(int normalColor, int vibrantColor) {
    // -1 means no swatch color; the controls background is changed only for a real color, while
    // applyToolbarTheme handles its own -1 case with theme colors.
    if (normalColor != -1) {
      toolbarColor = normalColor;
      final LinearLayout lLayout = (LinearLayout) findViewById(R.id.music_controls);
      if (lLayout != null) {
        lLayout.setBackgroundColor(toolbarColor);
      }
    }
    applyToolbarTheme(vibrantColor);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_TRACK_INFO:
        // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
        // onSaveInstanceState can read its scroll offset.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

        dialog = new android.support.v7.app.c.a(this)
            .a()
            .a(trackInfoView)
            .a(new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The button and cancel listeners both clear showingTrackInfo, so the dialog is
                // not reopened when the activity is recreated.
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

      case DIALOG_LOADING:
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        // Backing out of the loading dialog cancels a running fetch and forgets the item.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            if (trackInfoTask != null) {
              trackInfoTask.cancel(true);
              trackInfoTask = null;
              pendingItem = null;
              removeDialog(DIALOG_LOADING);
            }
          }
        });

        dialog = progressDialog;
        break;

      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  /**
   * For DIALOG_TRACK_INFO it fills the inflated view from the trackInfo fields each time the
   * dialog is shown. For DIALOG_LOADING it starts the asynchronous load that ends in
   * showTrackInfo.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DIALOG_TRACK_INFO:
        // Each of the five sections below follows one rule: heading, divider and text become
        // visible with the value when it is non-empty, and all three are hidden otherwise.
        if (showingTrackInfo && trackInfoView != null) {

          TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (title != null) {
            title.setText((trackInfoTitle != null && trackInfoTitle.length() > 0)
                ? trackInfoTitle
                : getString(R.string.track_has_no_title));
          }

          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
          TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artist != null) {
              artist.setText(trackInfoArtist);
              artist.setVisibility(View.VISIBLE);
            }
          } else {
            if (artistHeading != null) {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null) {
              artistLine.setVisibility(View.GONE);
            }
            if (artist != null) {
              artist.setVisibility(View.GONE);
            }
          }

          View albumHeading = trackInfoView.findViewById(R.id.album_heading);
          View albumLine = trackInfoView.findViewById(R.id.album_line);
          TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (album != null) {
              album.setText(trackInfoAlbum);
              album.setVisibility(View.VISIBLE);
            }
          } else {
            if (albumHeading != null) {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null) {
              albumLine.setVisibility(View.GONE);
            }
            if (album != null) {
              album.setVisibility(View.GONE);
            }
          }

          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (year != null) {
              year.setText(trackInfoYear);
              year.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (year != null) {
              year.setVisibility(View.GONE);
            }
          }

          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcast != null) {
              shoutcast.setText(trackInfoShoutcast);
              shoutcast.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcast != null) {
              shoutcast.setVisibility(View.GONE);
            }
          }

          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (descriptionHeading != null) {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null) {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (description != null) {
              description.setText(trackInfoDescription);
              description.setVisibility(View.VISIBLE);
              final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so the scroll runs after the dialog has been laid out; restores the
                // offset saved in onSaveInstanceState, or 0 after a fresh load.
                scrollView.post(new Runnable() {
                  @Override
                  public void run() {
                    scrollView.scrollTo(0, trackInfoScrollY);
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
            if (description != null) {
              description.setVisibility(View.GONE);
            }
          }
        }
        break;

      case DIALOG_LOADING:
        final AudioItem audioItem = pendingItem;
        if (audioItem != null) {
          // Live streams are queried over the network with StreamInfoTask unless the uri is the
          // last one that returned nothing; in that case empty info is shown at once, so a failing
          // stream is not queried again.
          if (audioItem.trackType.isLiveStream()) {
            if (isNewHtml(audioItem.uri)) {
              pendingItem = audioItem;
              final InfoLoaderTask.Listener callback = new InfoLoaderTask.Listener() {
                @Override
                public void onInfoLoaded(TrackInfo info) {
                  if (info == null || info == TrackInfo.empty()) {
                    // An empty result records the uri, making isNewHtml false for it next time.
                    lastBadHtml = audioItem.uri;
                  }
                  showTrackInfo(audioItem, info);
                }
              };
              final StreamInfoTask task = new StreamInfoTask(callback);
              trackInfoTask = task;
              task.execute(new String[]{audioItem.uri});
              return;
            }

            showTrackInfo(audioItem, TrackInfo.empty());
          } else {
            pendingItem = audioItem;
            final InfoLoaderTask.Listener callback = new InfoLoaderTask.Listener() {
              @Override
              public void onInfoLoaded(TrackInfo info) {
                showTrackInfo(audioItem, info);
              }
            };
            // Asset tracks are opened from the APK assets under the playlist's audio folder, so
            // folder "music" with uri "a.mp3" opens "music/a.mp3"; other items go to FileInfoTask
            // with the raw uri.
            if (audioItem.isAsset()) {
              final AssetInfoTask task = new AssetInfoTask(callback);
              trackInfoTask = task;
              try {
                String uri = audioItem.uri;
                String assetFolder = playlist.audioFolder;
                if (assetFolder != null && !"".equals(assetFolder)) {
                  uri = assetFolder + "/" + uri;
                }
                AssetFileDescriptor afd = getAssets().openFd(uri);
                task.execute(new AssetFileDescriptor[]{afd});
              } catch (IOException e) {
                e.printStackTrace();
                trackInfoTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Runnable() {
                    @Override
                    public void run() {
                      showTrackInfo(audioItem, TrackInfo.empty());
                    }
                  });
                }
              }
            } else {
              final FileInfoTask task = new FileInfoTask(callback);
              trackInfoTask = task;
              task.execute(new String[]{audioItem.uri});
            }
          }
        } else {
          // With no item to load, for example after recreation without a pending item, the loading
          // dialog is removed through the handler.
          if (handler != null) {
            handler.post(new Runnable() {
              @Override
              public void run() {
                removeDialog(DIALOG_LOADING);
              }
            });
          }
        }
        break;
    }
  }

  /**
   * The share item is either shown as an action with its icon or removed, and the refresh item is
   * kept only while needRefreshAction is set, replaying a progress request that arrived before the
   * menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (showShareAction) {
      final MenuItem shareItem = menu.findItem(R.id.share);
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
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        updateRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(inflater, menu, true);
  }

  /**
   * Checks the sub-menu entries that match the stored shuffle and repeat modes, so the menu
   * reflects changes made through the indicator buttons.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
    if (shuffleMode != null) {
      SubMenu subMenu = shuffleMode.getSubMenu();
      if (subMenu != null) {
        int itemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        MenuItem mode = subMenu.findItem(itemId);
        if (mode != null) {
          mode.setChecked(true);
        }
      }
    }
    MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
    if (repeatMode != null) {
      SubMenu subMenu = repeatMode.getSubMenu();
      if (subMenu != null) {
        int itemId = R.id.repeat_mode_off;
        switch (getRepeatMode()) {
          case OFF:
            itemId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            itemId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            itemId = R.id.repeat_mode_all;
            break;
        }
        MenuItem mode = subMenu.findItem(itemId);
        if (mode != null) {
          mode.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    // The shuffle cases leave handled false, so after the mode changes the item also reaches the
    // base class; the repeat cases act only when a playlist exists.
    switch (item.getItemId()) {
      case R.id.shuffle_mode_off:
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
        break;

      case R.id.shuffle_mode_on:
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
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

      case R.id.refresh:
        // The scroll position is saved before expansion replaces the list, so refreshPlaylistView
        // can restore it.
        saveListPosition();
        expandPlaylist();
        handled = true;
        getEventName();
        getActivityTitleForAnalytics();
        break;

      // Prefers the service's now-playing text plus a shareable uri when a track is prepared,
      // otherwise the selected playlist item through describeTrack, and finally the app-name text.
      case R.id.share: {
        String trackText = "";
        if (audioService != null && audioService.isPrepared()) {
          String nowTitle = audioService.getNowPlayingText();
          if (nowTitle != null && nowTitle.length() > 0 && !nowTitle.equals(getString(R.string.no_track))) {
            trackText = getString(R.string.listening_to, nowTitle);
          }
          AudioItem currentItem = audioService.getCurrentItem();
          if (currentItem != null && currentItem.isShareableUri()) {
            if (trackText.length() > 0) {
              trackText += " ";
            }
            trackText += currentItem.uri;
          }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
          trackText = describeTrack(playlist.getCurrentItem());
        }
        if (trackText.length() == 0) {
          trackText = getString(R.string.listening_to, AppInfo.getAppName(this, headerId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackText);
        startActivity(intent);
        handled = true;
        break;
      }

      case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;

      case R.id.stop:
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        handled = true;
        break;

    }

    if (handled) return true;
    
    return super.onOptionsItemSelected(item);
  }

  /**
   * Play sends the playlist's current index, or 0 without a playlist, after handing the playlist
   * to the service. Prev and next go to the service while it plays this playlist and otherwise
   * only move the local selection and redraw the list.
   */
  @Override
  public void onClick(View v) {
    if (v == null) return;
    switch (v.getId()) {
      case R.id.play:
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.retryCount = 0;
          final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.ixlerel.dev291430.app682247.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
          startService(intent);
          getEventName();
          getActivityTitleForAnalytics();
        }
        break;

      case R.id.pause:
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case R.id.stop:
        if (audioService != null) {
          final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(intent);
        }
        break;

      case R.id.prev:
        if (isPlayingPlaylist()) {
          final Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.previous();
            final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
          }
        }
        break;

      case R.id.next:
        if (isPlayingPlaylist()) {
          final Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.next(Playlist.AdvanceReason.MANUAL);
            RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(
                    this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
          }
        }
        break;

      // The shuffle button toggles between SEQUENTIAL and SHUFFLE, while the repeat button cycles
      // OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own toast.
      case R.id.indicator_shuffle:
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        break;

      case R.id.indicator_repeat:
        switch (getRepeatMode()) {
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
        break;

    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saving on each pause means the list position survives leaving the screen as well as
    // recreation.
    saveListPosition();
    retainingInstance = false;
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance() {
    // Marks that the instance is being retained for a configuration change; onPause resets the
    // flag.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  /**
   * Stores dialog state and flags under the keys onCreate reads back. When the info dialog is
   * showing, its scroll offset is read live from the view so the description reopens at the same
   * place.
   */
  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    if (pendingItem != null) {
      state.putParcelable("GettingTrackInfo", pendingItem);
    }
    state.putString("LastBad7Html", lastBadHtml);
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        state.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    state.putString("TrackInfoTitle", trackInfoTitle);
    state.putString("TrackInfoAlbum", trackInfoAlbum);
    state.putString("TrackInfoArtist", trackInfoArtist);
    state.putString("TrackInfoYear", trackInfoYear);
    state.putString("TrackInfoShoutcast", trackInfoShoutcast);
    state.putString("TrackInfoDescription", trackInfoDescription);
    state.putBoolean("StartProgressWhenActionReady", progressPending);
    state.putBoolean("NeedRefreshAction", needRefreshAction);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    state.putString("StatusText", statusText);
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
   * Binds the audio service with a START intent unless a binding exists or is in flight, and
   * registers the audio, ringtone and playlist receivers on the local broadcast manager. Each null
   * check keeps a receiver from being registered twice. The final refresh resets the controls if
   * the service is not bound yet.
   */
  @Override
  public void onStart() {
    super.onStart();

    playerType = PodcastPreferences.getPlayerType(this);
    if (!serviceBound && !bindPending) {
      bindPending = true;
      final Intent intent = new Intent("com.ixlerel.dev291430.app682247.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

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
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.ixlerel.dev291430.app682247.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new SetRingtoneReceiver();
      if (ringtoneReceiver != null) {
        broadcastManager.registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver();
      if (playlistReceiver != null) {
        broadcastManager.registerReceiver(playlistReceiver, filter);
      }
    }

    refreshPlaybackUi();
  }

  /**
   * An expandable playlist is re-fetched on return based on the stored status: expanded playlists
   * are expanded again and saved ones reloaded if older than one day.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      AdHelper.refresh();
      PlaylistStatus status = Audioplayer_1607124704_deebf5f5d5_PlaylistManager.getStoredStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylistIfStale((long) 24 * 60 * 60 * 1000);
      }
    }
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
   * cache task, unbinds the audio service, unregisters all three receivers and drops cached views.
   * Clearing seekBar also ends the progressUpdater chain at its next tick.
   */
  @Override
  public void onStop() {
    super.onStop();
    if (playlistExpandable && !Audioplayer_1607124704_deebf5f5d5_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheTask != null) {
      cacheTask.cancel(true);
      cacheTask = null;
    }
    if (serviceBound || bindPending) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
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
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    AdHelper.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  @Override
  protected void onUserLeaveHint() {
  }

  @Override
  public void onDestroy() {
    // A running info loader is cancelled so it does not deliver into a destroyed activity.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    audioService = null;
    super.onDestroy();
  }

  /**
   * The request code is the menu group id chosen in setSoundWithPermission; on a grant the
   * matching sound type is applied to pendingTrackIndex. The pending markers are cleared in every
   * case, including denial.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case MENU_GROUP_RINGTONE:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case MENU_GROUP_NOTIFICATION_SOUND:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case MENU_GROUP_ALARM_SOUND:
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
        }
        break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    pendingRingtoneType = -1;
    pendingTrackIndex = -1;
  }

  /**
   * Updates the playback controls from local broadcasts sent by the audio service; broadcasts are
   * ignored while the service plays a different playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (!isPlayingPlaylist()) return;

      if ("com.ixlerel.dev291430.app682247.broadcast.STATE_CHANGED".equals(action)) {
        final String stateName = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.STATE");
        intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.PLAYER_TYPE", 0);
        // The state extra must name an AudioService.PlaybackState constant. Preparing shows the
        // track title and pause button with the clock reset, Playing does a full refresh, Paused
        // starts the blinking clock, and Stopped resets the controls and blanks the title unless
        // it already shows no_track.
        switch (AudioService.PlaybackState.valueOf(stateName)) {
          case Preparing:
            if (audioService != null) {
              setTrackTitle(audioService.getNowPlayingText());
            }
            updatePlayPauseButtons(true);
            stopBlinking();
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            break;
          case Playing:
            refreshPlaybackUi();
            updatePlayPauseButtons(true);
            stopBlinking();
            break;
          case Paused:
            updatePlayPauseButtons(false);
            if (blinkTimer != null) {
              blinkTimer.start();
            }
            break;
          case Stopped:
            if (seekBar == null) {
              seekBar = (SeekBar) findViewById(R.id.seekbar);
            }
            if (seekBar != null) {
              seekBar.setProgress(0);
            }
            setCurrentTime("0:00");
            updatePlayPauseButtons(false);
            stopBlinking();
            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
              setTrackTitle("");
            }
            break;
        }
        // Every state change redraws the list so row indicators follow the playback state.
        final RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.ixlerel.dev291430.app682247.broadcast.POSITION_CHANGED".equals(action)) {
        if (seekBar != null) {
          int position = intent.getIntExtra("com.ixlerel.dev291430.app682247.extra.SEEK_POSITION", 0);
          seekBar.setProgress(position);
          setCurrentTime(TimeFormat.format(position));
        }
      } else if ("com.ixlerel.dev291430.app682247.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.NOW_PLAYING_TEXT");
        // An empty text shows no_track; while the service is stopped, any other text blanks the
        // title unless it already shows no_track.
        if (text == null || text.length() == 0) {
          text = getString(R.string.no_track);
        } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
          text = "";
        }
        setTrackTitle(text);
      } else if ("com.ixlerel.dev291430.app682247.broadcast.TRACK_CHANGED".equals(action)) {
      } else if ("com.ixlerel.dev291430.app682247.broadcast.ERROR".equals(action)) {
        String message = intent.getStringExtra("com.ixlerel.dev291430.app682247.extra.ERROR_MESSAGE");
        if (message != null) {
          setTrackTitle(message);
        }
      }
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

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

  }

  /**
   * Adopts playlists produced by PlaylistManager. LOADED and EXPANDED share the same steps: apply
   * the stored modes, sync the service, redraw the list and indicators, and hand the playlist to
   * the service when it had none or had the previous version. LOADED additionally saves and
   * refreshes playback, EXPANDED stops the spinner, and NOT_LOADED falls back to expansion.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        boolean serviceRefresh = false;
        // serviceRefresh is decided before the playlist field is replaced, because it compares the
        // service with the previous playlist.
        if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
          serviceRefresh = true;
        }
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist plist = Audioplayer_1607124704_deebf5f5d5_PlaylistManager.getCurrentPlaylist();

        if (plist != null) {

          playlist = plist;

          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);

          refreshPlaylistView();

          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          savePlaylist();

          if (serviceRefresh) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

          refreshPlaybackUi();

          if (audioService != null && isPlayingPlaylist()
                  && audioService.getState() == AudioService.PlaybackState.Paused) {
            if (blinkTimer != null) {
              blinkTimer.start();
            }
          }
        }
      } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        expandPlaylist();
      } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        boolean serviceRefresh = false;
        if (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist))) {
          serviceRefresh = true;
        }
        final Playlist.RepeatMode repeatMode = getRepeatMode();
        final Playlist.ShuffleMode shuffleMode = getShuffleMode();

        final Playlist plist = Audioplayer_1607124704_deebf5f5d5_PlaylistManager.getCurrentPlaylist();

        if (plist != null) {

          playlist = plist;

          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;

          syncServicePlaylist(playlist);

          refreshPlaylistView();

          updateShuffleIndicator(getShuffleMode());
          updateRepeatIndicator(getRepeatMode());

          if (serviceRefresh) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
          }

        }
        hideRefreshProgress();
      } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.ixlerel.dev291430.app682247.Audioplayer_1607124704_deebf5f5d5.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.ixlerel.dev291430.app682247.PlaylistManager.extra.STATUS");
        if (status != null) {
          // The status string must be a PlaylistStatus constant name; only ERROR_EXPANDING is
          // acted on, by stopping the refresh spinner.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus) {
            case ERROR_EXPANDING:
              hideRefreshProgress();
              break;
          }
        }
      }
    }

  }

  /**
   * Brings the cache entries of the playlist's tracks back in line with the files on storage and
   * with playback, in the background, and returns whether any entry changed so onPostExecute can
   * redraw the list. Everything is read through activity, so that field must be set before
   * execute.
   */
  final class CacheSyncTask extends AsyncTask {
    Audioplayer_1607124704_deebf5f5d5 activity;

    @Override
    protected Object doInBackground(Object... params) {
      final Playlist playlist = activity.playlist;
      boolean changed = false;
      if (playlist != null && activity.cacheService != null) {
        final boolean storageReady = DeviceStatus.isStorageReady();
        final boolean canDownload = DeviceStatus.canDownload();
        if (activity.audioService != null) {
          final boolean currentList = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
          // When the service plays a different list, AudioItem.empty() serves as the current item
          // for the isSameAs comparison.
          final AudioItem currentItem = currentList ? activity.audioService.getCurrentItem() : AudioItem.empty();
          final int count = activity.playlist.size();
          changed = false;
          // isCancelled is checked on each pass, so cancel(true) from onStop stops the scan
          // between items.
          for (int i = 0; i < count && !isCancelled(); i++) {
            final AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              final boolean isCurrent = item.isSameAs(currentItem);
              if (activity.cacheService.contains(uri)) {
                final CacheItem cacheItem = activity.cacheService.getItem(uri);
                // An entry marked downloaded whose file is gone is unmarked; an entry with
                // DOWNLOADED status but no flag is marked if its file exists and reset to NONE if
                // not.
                if (cacheItem.downloaded) {
                  if (!(storageReady && activity.isCachedFileAvailable(cacheItem.fileName))) {
                    activity.cacheService.setDownloaded(uri, false);
                    changed = true;
                  }
                } else if (cacheItem.status == CacheItem.Status.DOWNLOADED) {
                  if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setStatus(uri, CacheItem.Status.NONE);
                  }
                  changed = true;
                }
                final CacheItem.Status status = cacheItem.status;
                // Queued downloads are resubmitted only while the device can download; PLAYING or
                // STREAMING entries that are no longer the current track are set to STOPPED.
                if (canDownload && status == CacheItem.Status.QUEUED) {
                  if (item.isDownloadable() && !item.trackType.isLiveStream()) {
                    activity.cacheService.queueDownload(item.uri);
                  }
                } else if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) && (!currentList || !isCurrent)) {
                  activity.cacheService.setStatus(uri, CacheItem.Status.STOPPED);
                  changed = true;
                }
              }
              // The current track's entry follows the service: STREAMING or PLAYING while playing,
              // PAUSED while paused; any other state is skipped without marking a change.
              if (currentList && isCurrent) {
                if (activity.audioService.isPlaying()) {
                  if (activity.audioService.isStreaming()) {
                    activity.cacheService.setStatus(uri, CacheItem.Status.STREAMING);
                  } else {
                    activity.cacheService.setStatus(uri, CacheItem.Status.PLAYING);
                  }
                } else {
                  if (!activity.audioService.isPaused()) {
                    continue;
                  }
                  activity.cacheService.setStatus(uri, CacheItem.Status.PAUSED);
                }
                changed = true;
              }
            }
          }
        } else {
          // Without a bound audio service, only the downloaded flag and DOWNLOADED status are
          // checked against the files; entries that are already consistent are skipped.
          final int count = activity.playlist.size();
          changed = false;
          for (int i = 0; i < count && !isCancelled(); i++) {
            final AudioItem item = activity.playlist.getItem(i);
            if (item != null) {
              final String uri = item.uri;
              if (activity.cacheService.contains(uri)) {
                final CacheItem cacheItem = activity.cacheService.getItem(uri);
                if (cacheItem.downloaded) {
                  if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    continue;
                  }
                  activity.cacheService.setDownloaded(uri, false);
                } else {
                  if (cacheItem.status != CacheItem.Status.DOWNLOADED) {
                    continue;
                  }
                  if (storageReady && activity.isCachedFileAvailable(cacheItem.fileName)) {
                    activity.cacheService.setDownloaded(uri, true);
                  } else {
                    activity.cacheService.setStatus(uri, CacheItem.Status.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
      } else if (activity.playlist != null) {
        AudioCacheService service = activity.cacheService;
      }
      return changed;
    }

    @Override
    protected void onPostExecute(Object result) {
      // doInBackground returns the boxed changed flag; a cancelled task or a missing list view
      // skips the redraw.
      final Boolean changed = (Boolean) result;
      if (!isCancelled() && changed && activity.recyclerView != null) {
        final RecyclerView.Adapter<?> adapter = activity.recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }

    @Override
    protected void onCancelled() {
    }

  }
}
