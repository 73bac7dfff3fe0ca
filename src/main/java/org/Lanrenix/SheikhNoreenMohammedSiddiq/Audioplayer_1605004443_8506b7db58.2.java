package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;
import java.io.IOException;
import java.util.Date;

/**
 * Activity that plays a playlist. Audio, music, radio or podcast mode decides repeat, ordering and
 * which preferences file is used.
 */
@SuppressWarnings("deprecation")
public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity
    implements View.OnClickListener, AudioAdapter.CreateContextMenuListener,
    AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener,
    PodcastAdapter.ItemClickListener {

  // Index of this activity
  int mActivityIndex = -1;

  private AudioService mService;

  private AudioCacheService mAudioCacheService;

  private Playlist mPlaylist;

  // Item whose track info is currently being loaded
  private AudioItem mGettingTrackInfo;

  // Last stream URL for which the 7.html lookup failed
  private volatile String mLastBad7Html;

  private boolean mShowingTrackInfo;

  private String mTrackInfoAlbum;

  private String mTrackInfoArtist;

  private String mTrackInfoDescription;

  private CancellableTask mTrackInfoMetadataTask;

  private int mTrackInfoScrollY;

  private String mTrackInfoShoutcast;

  private String mTrackInfoTitle;

  private String mTrackInfoYear;

  /**
   * Bound to the thread that creates the activity, so posted work runs there.
   */
  private final Handler mHandler = new Handler();

  /**
   * Determines whether or not we can modify the system settings.
   */
  private boolean canModifySystemSettings() {
    // Writing system settings needs a runtime check from API 23; earlier versions grant it at
    // install, so true is returned.
    if (Build.VERSION.SDK_INT >= 23) {
      return Settings.System.canWrite(this);
    } else {
      return true;
    }
  }

  private boolean canStream(String file) {
    if (mAudioCacheService == null) {
      return false;
    } else {
      CacheItem.Status status = mAudioCacheService.getStatus(file);
      // A missing cache service means no streaming. Any status other than these four, null
      // included, counts as streamable.
      return status != CacheItem.Status.STREAMING &&
          status != CacheItem.Status.DOWNLOADING &&
          status != CacheItem.Status.DOWNLOADED &&
          status != CacheItem.Status.PLAYING;
    }
  }

  private boolean canTry7Html(String file) {
    // A null file is never looked up. Only the most recent failing URL is remembered, so a failure
    // on another stream replaces it and the earlier URL becomes eligible again.
    return file != null && !file.equals(mLastBad7Html);
  }

  private Intent createShareIntent() {
    String currentTrack = "";
    // A live service supplies the now-playing text; otherwise the playlist's current item is used,
    // with -1 meaning no current track.
    if (mService != null && mService.isAlive()) {
      String nowPlayingText = mService.getNowPlayingText();
      // The "no track" placeholder is not shared as a track name.
      if (nowPlayingText != null && nowPlayingText.length() > 0 &&
          !nowPlayingText.equals(getString(R.string.no_track))) {
        currentTrack = getString(R.string.listening_to, nowPlayingText);
      }

      AudioItem item = mService.getCurrentItem();
      if (item != null) {
        if (isInPodcastMode() || item.isShoutcast()) {
          if (currentTrack.length() > 0) {
            currentTrack += " ";
          }
          currentTrack += item.getFile();
        }
      }
    } else if (mPlaylist != null) {
      if (mPlaylist.getCurrentTrack() != -1) {
        AudioItem item = mPlaylist.getCurrentItem();
        currentTrack = getShareTextForItem(item);
      }
    }

    // With nothing to share, the activity title is used instead.
    if (currentTrack.length() == 0) {
      currentTrack = getString(R.string.listening_to,
          ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, currentTrack);
    return intent;
  }

  /**
   * Returns null after showing a toast when there is no playlist or no item at the given position.
   */
  private Intent createShareIntent(int position) {
    if (mPlaylist != null) {
      AudioItem item = mPlaylist.getItem(position);
      if (item != null) {
        String currentTrack = getShareTextForItem(item);
        if (currentTrack.length() == 0) {
          currentTrack = getString(R.string.listening_to,
              ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, currentTrack);
        return intent;
      } else {
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    return null;
  }

  private void cycleRepeatMode() {
    Playlist.RepeatMode currentRepeatMode = getRepeatMode();
    Playlist.RepeatMode newRepeatMode;
    String repeatMessage;
    // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF; an unknown mode leaves the setting
    // unchanged.
    switch (currentRepeatMode) {
      case OFF:
        newRepeatMode = Playlist.RepeatMode.ONE_TRACK;
        repeatMessage = getString(R.string.repeating_current_song);
        break;
      case ONE_TRACK:
        newRepeatMode = Playlist.RepeatMode.ALL_TRACKS;
        repeatMessage = getString(R.string.repeating_all_songs);
        break;
      case ALL_TRACKS:
        newRepeatMode = Playlist.RepeatMode.OFF;
        repeatMessage = getString(R.string.repeat_is_off);
        break;
      default:
        return;
    }

    setRepeatMode(newRepeatMode, repeatMessage);
  }

  private void expandRemotePlaylistItems() {
    Intent scanIntent = new Intent(
        "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.action.EXPAND",
        null, getApplicationContext(), Audioplayer_1605004443_8506b7db58_PlaylistManager.class);

    Playlist playlist = new Playlist.Builder(Audioplayer_1605004443_8506b7db58.this)
        .setFolder("Audioplayer_1605004443_8506b7db58/playlist_2")
        .setPlaybackMode(getPlaybackMode())
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClassName(getActivityClassNameForPlaylist())
        .build();

    // If the playlist cannot be built, the plain list is shown instead of expanding.
    if (playlist != null) {
      // The playlist is handed to the manager before the expand intent is sent.
      Audioplayer_1605004443_8506b7db58_PlaylistManager.setPlaylist(playlist);
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILES_RES_ID",
          R.array.Audioplayer_1605004443_8506b7db58_track_files);
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TITLES_RES_ID",
          R.array.Audioplayer_1605004443_8506b7db58_track_titles);
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
          R.array.Audioplayer_1605004443_8506b7db58_track_descriptions);
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audioplayer_1605004443_8506b7db58_track_types);
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME",
          "Audioplayer_1605004443_8506b7db58_playlist.json");
      // The expanded playlist is saved to the JSON file named above.
      scanIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
          true);
      startService(scanIntent);

      startProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      initializeList();
    }
  }

  private static String formatCounterString(int millisecs) {
    return MathUtils.formatCounterStringFromMillisecs(millisecs);
  }

  private String getActivityClassNameForPlaylist() {
    return isInPodcastMode() ? "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58" :
        Audioplayer_1605004443_8506b7db58.this.getClass().getName();
  }

  private String getFirebaseActivityTypeEventName() {
    // Gives "audio_event".
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Track index and player type are always sent; playlist id and title only when present. A load
   * intent for the playlist file is attached when one can be built.
   */
  static Intent getLoadAndPlayServiceIntent(Context context, Playlist playlist,
      int playerType, int trackIndex, String title) {
    Intent serviceIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PLAY", null,
        context, AudioService.class);
    serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", trackIndex);
    serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", playerType);
    if (playlist != null) {
      serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_ID",
          playlist.getPlaylistId());
    }
    serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_MANAGER_PREFIX",
        Audioplayer_1605004443_8506b7db58_PlaylistManager.getPlaylistManagerPrefix());
    if (title != null && !title.isEmpty()) {
      serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TITLE", title);
    }

    // Lets the service reload the playlist file before playing
    Intent playlistLoadIntent = Audioplayer_1605004443_8506b7db58_PlaylistManager.getLoadIntent(context,
        "Audioplayer_1605004443_8506b7db58_playlist.json", 0L);
    if (playlistLoadIntent != null) {
      // Each call takes a fresh request code so this PendingIntent is not matched with an earlier
      // one that carries different extras.
      PendingIntent pendingPlaylistLoadIntent = PendingIntent.getService(context,
          RequestCode.getNext(),
          playlistLoadIntent, 0);
      serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_LOAD_INTENT",
          pendingPlaylistLoadIntent);
    }
    return serviceIntent;
  }

  /**
   * Wraps the play intent with the caller's request code and flags.
   */
  static PendingIntent getPendingLoadAndPlayIntent(Context context, Playlist playlist,
      int playerType, int trackIndex, String title, int requestCode, int flags) {
    PendingIntent pendingIntent;
    Intent serviceIntent = getLoadAndPlayServiceIntent(context, playlist, playerType, trackIndex, title);
    if (serviceIntent != null) {
      pendingIntent = PendingIntent.getService(context, requestCode, serviceIntent, flags);
    } else {
      pendingIntent = null;
    }
    return pendingIntent;
  }

  private Class<?> getPlayActivityClass() {
    // Podcast mode loads the class by name and falls back to this class if it is not found.
    if (isInPodcastMode()) {
      try {
        return Class.forName("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58");
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
        return Audioplayer_1605004443_8506b7db58.class;
      }
    } else {
      return Audioplayer_1605004443_8506b7db58.class;
    }
  }

  private Playlist.PlaybackMode getPlaybackMode() {
    // Audio mode advances automatically; other modes wait for the user.
    return isInAudioMode() ? Playlist.PlaybackMode.AUTOMATIC :
        Playlist.PlaybackMode.MANUAL;
  }

  private Playlist.PlaylistMode getPlaylistMode() {
    Playlist.PlaylistMode playlistMode = null;
    // Only music mode reads the preference; every other mode is sequential.
    if (isInMusicMode()) {
      playlistMode = getPlaylistModeFromPrefs();
    } else {
      playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
    }
    // Null only when no preferences are available; falls back to the playlist, then the service,
    // then sequential.
    if (playlistMode == null) {
      if (mPlaylist != null) {
        playlistMode = mPlaylist.getPlaylistMode();
      } else if (mService != null) {
        playlistMode = mService.getPlaylistMode();
      } else {
        playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  private Playlist.PlaylistMode getPlaylistModeFromPrefs() {
    Playlist.PlaylistMode playlistMode = null;
    SharedPreferences prefs = getPreferences();
    if (prefs != null) {
      String playlistModeName = prefs.getString("PLAYLIST_MODE", Playlist.PlaylistMode.SEQUENTIAL.name());
      // valueOf throws IllegalArgumentException if the stored name is not a PlaylistMode constant.
      playlistMode = Playlist.PlaylistMode.valueOf(playlistModeName);
    }
    return playlistMode;
  }

  private SharedPreferences getPreferences() {
    // The preferences file depends on the mode; mode 0 is MODE_PRIVATE.
    return getSharedPreferences(isInAudioMode() ?
        "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity" :
        "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity", 0);
  }

  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = null;
    // Radio and podcast ignore the stored preference.
    if (isInRadioMode() || isInPodcastMode()) {
      // Repeat is always off in both radio and podcast mode
      repeatMode = Playlist.RepeatMode.OFF;
    } else {
      repeatMode = getRepeatModeFromPrefs();
      // Fallback order: current playlist, then the service, then OFF.
      if (repeatMode == null) {
        if (mPlaylist != null) {
          repeatMode = mPlaylist.getRepeatMode();
        } else if (mService != null) {
          repeatMode = mService.getRepeatMode();
        } else {
          repeatMode = Playlist.RepeatMode.OFF;
        }
      }
    }
    return repeatMode;
  }

  private Playlist.RepeatMode getRepeatModeFromPrefs() {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences prefs = getPreferences();
    if (prefs != null) {
      String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode constant.
      repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
    }
    return repeatMode;
  }

  private String getRingtoneTypeAsString(int type) {
    int stringId;
    switch (type) {
      case RingtoneManager.TYPE_ALARM:
        stringId = R.string.alarm_sound;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        stringId = R.string.notification_sound;
        break;
      case RingtoneManager.TYPE_RINGTONE:
        stringId = R.string.ringtone;
        break;
      default:
        // Only alarm, notification and ringtone types have a label.
        throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
    }

    return getString(stringId);
  }

  /**
   * Title "T", artist "A", album "B" and date "D" give "T (A, B, D)". In podcast mode the date is
   * parsed and shown abbreviated. Without a title the file is used instead. The result is always
   * wrapped in the listening_to string.
   */
  private String getShareTextForItem(AudioItem item) {
    String result = "";
    if (item != null) {
      String title = item.getTitle();
      if (title != null && title.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String date = item.getDate();

        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasDate = date != null && date.length() > 0;

        if (hasArtist || hasAlbum || hasDate) {
          result = title + " (";
          if (hasArtist) {
            result += artist;
            if (hasAlbum) {
              result += ", " + album;
            }

            if (hasDate) {
              if (isInPodcastMode()) {
                Date releaseDate = DateHelper.parseDate(date);
                result += ", " + DateUtils.formatDateTime(this,
                    releaseDate.getTime(),
                    DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_ALL);
              } else {
                result += ", " + date;
              }
            }
          } else if (hasAlbum) {
            result += album;
            if (hasDate) {
              if (isInPodcastMode()) {
                Date releaseDate = DateHelper.parseDate(date);
                result += ", " + DateUtils.formatDateTime(this,
                    releaseDate.getTime(),
                    DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_ABBREV_ALL);
              } else {
                result += ", " + date;
              }
            }
          } else if (hasDate) {
            if (isInPodcastMode()) {
              Date releaseDate = DateHelper.parseDate(date);
              result += DateUtils.formatDateTime(this,
                  releaseDate.getTime(),
                  DateUtils.FORMAT_SHOW_DATE |
                      DateUtils.FORMAT_ABBREV_ALL);
            } else {
              result += date;
            }
          }

          // Closes the parenthesis opened above; with no artist, album or date the bare title is
          // kept.
          title = result + ")";
        }

        result = title;
        // Podcast and Shoutcast items also carry their URL so the shared text can be followed.
        if (isInPodcastMode() || item.isShoutcast()) {
          if (result.length() > 0) {
            result += " ";
          }
          result += item.getFile();
        }
      } else {
        String file = item.getFile();
        if (file != null && file.length() > 0) {
          result = item.getFile();
        }
      }
    }

    return getString(R.string.listening_to, result);
  }

  private void getTrackInfo(AudioItem item) {
    // Get track name, artist, album and description if present
    if (item != null) {
      if (item.getTrackType().isShoutcast()) {
        String file = item.getFile();
        if (canTry7Html(file)) {
          // The item is recorded before the task starts so the in-flight request can be identified
          // while it runs.
          mGettingTrackInfo = item;
          SevenTask sevenTask = new SevenTask(new SevenTask.Listener() {

            @Override
            public void onCompleted(SevenData sevenData) {
              showShoutcastTrackInfo(item, sevenData);
            }

            @Override
            public void onError(String fileName, int errorCode) {
              // Only error codes -3 and -1 mark this URL as bad; any other error leaves it
              // eligible for another lookup next time.
              if (errorCode == -3 || errorCode == -1) {
                mLastBad7Html = fileName;
              }
            }
          });
          mTrackInfoMetadataTask = sevenTask;
          sevenTask.execute(item.getFile());
        } else {
          // A URL that failed last time skips the network lookup and shows the dialog with empty
          // Shoutcast data.
          showShoutcastTrackInfo(item, SevenData.emptyItem());
        }
      } else {
        mGettingTrackInfo = item;
        MediaMetadataTaskCompletedListener listener = new MediaMetadataTaskCompletedListener() {

          @SuppressWarnings("deprecation")
          @Override
          public void onCompleted(MediaMetadata mediaMetadata) {
            // Every track-info field is overwritten before showDialog, missing metadata becoming
            // empty strings, so nothing from a previous item carries over.
            removeDialog(3);
            mGettingTrackInfo = null;
            mTrackInfoTitle = item.getTitle();
            if (mediaMetadata != null) {
              mTrackInfoArtist = mediaMetadata.getArtist();
              mTrackInfoAlbum = mediaMetadata.getAlbum();
              mTrackInfoYear = mediaMetadata.getYear();
            } else {
              mTrackInfoArtist = "";
              mTrackInfoAlbum = "";
              mTrackInfoYear = "";
            }
            // The Shoutcast field is cleared because this path only handles non-Shoutcast items.
            mTrackInfoShoutcast = "";
            mTrackInfoDescription = item.getDescription();
            mTrackInfoScrollY = 0;
            mShowingTrackInfo = true;

            mTrackInfoMetadataTask = null;

            showDialog(2);

            AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
                "MediaMetadata", null);
          }
        };
        if (item.isAsset()) {
          mTrackInfoMetadataTask = new AssetMediaMetadataTask(listener);
          try {
            String file = item.getFile();
            String folder = mPlaylist.getFolder();
            // A null or empty folder leaves the name unchanged; folder "x" and file "a.mp3" give
            // "x/a.mp3".
            if (folder != null && !"".equals(folder)) {
              file = folder + "/" + file;
            }
            ((AssetMediaMetadataTask) mTrackInfoMetadataTask).
                execute(getAssets().openFd(file));
          } catch (IOException e) {
            // When the asset cannot be opened, the dialog is still shown, posted to the handler,
            // with only title and description and empty metadata, like a null metadata result.
            e.printStackTrace();
            mTrackInfoMetadataTask = null;
            mGettingTrackInfo = null;

            if (mHandler != null) {
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  removeDialog(3);
                  mGettingTrackInfo = null;

                  mTrackInfoMetadataTask = null;
                  mTrackInfoTitle = item.getTitle();
                  mTrackInfoArtist = "";
                  mTrackInfoAlbum = "";
                  mTrackInfoYear = "";
                  mTrackInfoShoutcast = "";
                  mTrackInfoDescription = item.getDescription();
                  mTrackInfoScrollY = 0;
                  mShowingTrackInfo = true;

                  showDialog(2);

                  AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
                      "Error (AssetFileDescriptor)", null);
                }
              });
            }
          }
        } else {
          MediaMetadataTask metadataTask = new MediaMetadataTask(listener);
          mTrackInfoMetadataTask = metadataTask;
          metadataTask.execute(item.getFile());
        }
      }
    } else {
      // With no item, a toast is posted and the failure is reported to analytics.
      if (mHandler != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(3);
            Toast.makeText(Audioplayer_1605004443_8506b7db58.this,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
          }
        });
      }

      AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
          "Error (AudioItem null)", null);
    }
  }

}
