package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * Audio player screen that handles clicks and context menus for both the audio and the podcast
 * list adapters.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements
        View.OnClickListener, AudioAdapter.CreateContextMenuListener,
        AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener,
        PodcastAdapter.ItemClickListener {
    private boolean mShowingTrackInfo;
    private String mTrackInfoTitle, mTrackInfoArtist, mTrackInfoAlbum,
            mTrackInfoYear, mTrackInfoDescription, mTrackInfoShoutcast;
    private int mTrackInfoScrollY;
    private CancellableTask mTrackInfoMetadataTask;
    private AudioItem mGettingTrackInfo;
    private AudioCacheService mAudioCacheService;
    private AudioService mService;
    private Playlist mPlaylist;
    /**
     * -1 until set. It indexes R.array.activity_000_titles when the share text falls back to the
     * activity title.
     */
    int mActivityIndex = -1;
    private final Handler mHandler = new Handler();

    /**
     * Settings.System.canWrite exists only from API 23; earlier releases have no such runtime
     * check.
     */
    private boolean canModifySystemSettings() {
        if (Build.VERSION.SDK_INT >= 23)
            return Settings.System.canWrite(this);
        else
            return true; // return true if API less than 23
    }

    /**
     * Returns false while the cache service is unbound. It also returns false when the file is
     * already streaming, downloading, downloaded or playing, so a second stream of the same file
     * is never started. Every other status allows streaming.
     */
    private boolean canStream(String streamFilename) {
        if (mAudioCacheService == null)
            return false;

        CacheItem.Status status = mAudioCacheService.getStatus(streamFilename);
        return status != CacheItem.Status.STREAMING &&
                status != CacheItem.Status.DOWNLOADING &&
                status != CacheItem.Status.DOWNLOADED &&
                status != CacheItem.Status.PLAYING;
    }

    // Preventing flooding by trying to fetch the same 7.html again after an error
    private volatile String mLastBad7Html;
    /**
     * A null URL is never tried. Only the most recent failing URL is remembered, so two different
     * bad URLs used in turn are both retried.
     */
    private boolean canTry7Html(String shoutcastBaseUrl) {
        return shoutcastBaseUrl != null && !shoutcastBaseUrl.equals(mLastBad7Html);
    }

    /**
     * Share text comes from the first source that applies: the live service's now-playing text,
     * then the playlist's current item, then the activity title. Now-playing text equal to the
     * no_track string counts as empty.
     */
    private Intent createShareIntent() {
        String text = "";

        if (mService != null && mService.isAlive()) {
            String nowPlaying = mService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem currentAudioItem = mService.getCurrentItem();
            // The file URL is appended only for podcasts and Shoutcast streams.
            if (currentAudioItem != null
                    && (isInPodcastMode() || currentAudioItem.isShoutcast())) {
                if (text.length() > 0) text += " ";
                text += currentAudioItem.getFile();
            }
        } else if (mPlaylist != null && mPlaylist.getCurrentTrack() != -1) {
            AudioItem currentAudioItem = mPlaylist.getCurrentItem();
            text = getShareTextForItem(currentAudioItem);
        }

        if (text.length() == 0) {
            String activityTitle =
                    ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles);
            text = getString(R.string.listening_to, activityTitle);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Returns null after showing a toast when there is no playlist or no item at that index.
     * Callers must handle null.
     */
    private Intent createShareIntent(int which) {
        if (mPlaylist != null) {
            AudioItem audioItem = mPlaylist.getItem(which);
            if (audioItem != null) {
                String shareText = getShareTextForItem(audioItem);
                if (shareText.length() == 0) {
                    String activityTitle =
                            ActionBarUtils.getActivityTitleFromIndex(this, mActivityIndex, R.array.activity_000_titles);
                    shareText = getString(R.string.listening_to, activityTitle);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                return intent;
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }

        return null;
    }

    /**
     * Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each step with its string.
     * Any other value leaves the mode unchanged.
     */
    private void cycleRepeatMode() {
        Playlist.RepeatMode current = getRepeatMode();
        switch (current) {
            case OFF:
                setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                break;
            case ONE_TRACK:
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                break;
            case ALL_TRACKS:
                setRepeatMode(Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                break;
        }
    }

    /**
     * Builds the playlist with the current playback, playlist and repeat modes, then starts the
     * manager service to expand it. If the build returns null, a toast is shown and the list is
     * initialized as is.
     */
    private void expandRemotePlaylistItems() {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1605004423_54dade6abc_PlaylistManager.class);

        Playlist playlist = new Playlist.Builder(this)
                .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1")
                .setPlaybackMode(getPlaybackMode())
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getActivityClassNameForPlaylist())
                .build();
        if (playlist != null) {
            Audioplayer_1605004423_54dade6abc_PlaylistManager.setPlaylist(playlist);

            // Only resource IDs and the target filename travel in the intent. The Playlist object
            // itself is handed over through the manager's static setter above.
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1605004423_54dade6abc_track_files);
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1605004423_54dade6abc_track_titles);
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1605004423_54dade6abc_track_descriptions);
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1605004423_54dade6abc_track_types);
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME", "Audioplayer_1605004423_54dade6abc_playlist.json");
            // With this flag the expanded items are saved to the json file named above, which
            // getLoadAndPlayServiceIntent later loads.
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            startProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            initializeList();
        }
    }

    private static String formatCounterString(int millisecs) {
        return MathUtils.formatCounterStringFromMillisecs(millisecs);
    }

    /**
     * Podcast mode always reports this fixed class name. Other modes report the runtime class, so
     * a subclass reports its own name.
     */
    private String getActivityClassNameForPlaylist() {
        if (isInPodcastMode())
            return "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc";
        else
            return this.getClass().getName();
    }

    /**
     * Yields "audio_event".
     */
    private String getFirebaseActivityTypeEventName() {
        String activityType = "Audio";
        return activityType.toLowerCase() + "_event";
    }

    /**
     * Builds the AudioService play intent. The playlist ID is added only when a playlist is given,
     * and the title only when it is non-empty. A load PendingIntent for the same json file written
     * by expandRemotePlaylistItems is attached, so both filenames must stay identical. Each
     * PendingIntent gets a fresh request code from RequestCode.getNext(), so it is not matched to
     * an earlier PendingIntent with equal intent data.
     */
    static Intent getLoadAndPlayServiceIntent(
            Context context, Playlist playlist, int playerType, int trackIndex, String trackTitle) {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PLAY", null, context, AudioService.class);
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", trackIndex);
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", playerType);
        if (playlist != null)
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_ID", playlist.getPlaylistId());
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1605004423_54dade6abc_PlaylistManager.getPlaylistManagerPrefix());
        if (trackTitle != null && !trackTitle.isEmpty())
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TITLE", trackTitle);
        Intent loadIntent = Audioplayer_1605004423_54dade6abc_PlaylistManager.getLoadIntent(
                context, "Audioplayer_1605004423_54dade6abc_playlist.json", 0L);
        if (loadIntent != null) {
            PendingIntent loadPendingIntent = PendingIntent.getService(
                    context, RequestCode.getNext(), loadIntent, 0);
            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_LOAD_INTENT", loadPendingIntent);
        }
        return intent;
    }

    static PendingIntent getPendingLoadAndPlayIntent(
            Context context, Playlist playlist, int playerType, int trackIndex, String trackTitle,
            int requestCode, int flags) {
        Intent loadAndPlayServiceIntent =
                getLoadAndPlayServiceIntent(context, playlist, playerType, trackIndex, trackTitle);
        return loadAndPlayServiceIntent != null ?
                PendingIntent.getService(context, requestCode, loadAndPlayServiceIntent, flags) : null;
    }

    /**
     * If the lookup fails, this falls through to the same class.
     */
    private Class<?> getPlayActivityClass() {
        if (isInPodcastMode()) {
            try {
                return Class.forName("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        return Audioplayer_1605004423_54dade6abc.class;
    }

    private Playlist.PlaybackMode getPlaybackMode() {
        Playlist.PlaybackMode playbackMode;

        if (isInAudioMode())
            playbackMode = Playlist.PlaybackMode.AUTOMATIC;
        else
            playbackMode = Playlist.PlaybackMode.MANUAL;

        return playbackMode;
    }

    /**
     * Only music mode reads the preference; other modes use SEQUENTIAL. A null result falls back
     * to the current playlist, then the service, then SEQUENTIAL.
     */
    private Playlist.PlaylistMode getPlaylistMode() {
        Playlist.PlaylistMode playlistMode;

        if (isInMusicMode())
            playlistMode = getPlaylistModeFromPrefs();
        else
            playlistMode = Playlist.PlaylistMode.SEQUENTIAL;

        if (playlistMode == null) {
            if (mPlaylist != null)
                playlistMode = mPlaylist.getPlaylistMode();
            else if (mService != null)
                playlistMode = mService.getPlaylistMode();
            else
                playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
        }

        return playlistMode;
    }

    private Playlist.PlaylistMode getPlaylistModeFromPrefs() {
        Playlist.PlaylistMode playlistMode = null;

        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            playlistMode = Playlist.PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE",
                    Playlist.PlaylistMode.SEQUENTIAL.name()));

        return playlistMode;
    }

    /**
     * Audio mode and the other modes keep separate preference files, so stored modes do not leak
     * between them. Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences(isInAudioMode() ?
                "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity" : "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity", 0);
    }

    /**
     * Radio and podcast modes always use OFF and ignore stored preferences.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode;

        if (isInRadioMode() || isInPodcastMode()) {
            repeatMode = Playlist.RepeatMode.OFF;
        } else {
            repeatMode = getRepeatModeFromPrefs();

            if (repeatMode == null) {
                if (mPlaylist != null)
                    repeatMode = mPlaylist.getRepeatMode();
                else if (mService != null)
                    repeatMode = mService.getRepeatMode();
                else
                    repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    private Playlist.RepeatMode getRepeatModeFromPrefs() {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));

        return repeatMode;
    }

    /**
     * Only the three RingtoneManager types are accepted; any other value throws.
     */
    private String getRingtoneTypeAsString(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Builds "Title (Artist, Album, Date)", leaving out empty parts. For example, title "T",
     * artist "A" and album "B" give "T (A, B)". In podcast mode the date is parsed and reformatted
     * as an abbreviated locale date. Podcasts and Shoutcast items get the file URL appended. With
     * no title, the file path is used. A null item yields the format with empty text.
     */
    private String getShareTextForItem(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String date = audioItem.getDate();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasDate = date != null && date.length() > 0;
                if (hasArtist || hasAlbum || hasDate) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) title += ", " + album;
                        if (hasDate) {
                            if (!isInPodcastMode()) {
                                title += ", " + date;
                            } else {
                                Date publicationDate = DateHelper.parseDate(date);
                                title += ", "
                                        + DateUtils.formatDateTime(this, publicationDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasDate) {
                            if (!isInPodcastMode()) {
                                title += ", " + date;
                            } else {
                                Date publicationDate = DateHelper.parseDate(date);
                                title += ", "
                                        + DateUtils.formatDateTime(this, publicationDate.getTime(),
                                        DateUtils.FORMAT_SHOW_DATE
                                                | DateUtils.FORMAT_ABBREV_ALL);
                            }
                        }
                    } else if (hasDate) {
                        if (isInPodcastMode()) {
                            Date publicationDate = DateHelper.parseDate(date);
                            title += DateUtils.formatDateTime(this, publicationDate.getTime(),
                                    DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);
                        } else {
                            title += date;
                        }
                    }
                    title += ")";
                }
                text = title;
                if (isInPodcastMode() || audioItem.isShoutcast()) {
                    if (text.length() > 0) text += " ";
                    text += audioItem.getFile();
                }
            } else {
                String file = audioItem.getFile();
                if (file != null && file.length() > 0)
                    text = audioItem.getFile();
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Shows track info in one of three ways. Non-Shoutcast items have their media metadata read.
     * Shoutcast items fetch 7.html unless that URL last failed, in which case empty SevenData is
     * shown. A null item only produces a toast. mGettingTrackInfo and mTrackInfoMetadataTask hold
     * the item and task while work is in flight.
     */
    private void getTrackInfo(final AudioItem audioItem) {
        if (audioItem != null) {
            if (!audioItem.getTrackType().isShoutcast()) {
                mGettingTrackInfo = audioItem;

                final AudioItem audioItemFinal = audioItem;

                MediaMetadataTaskCompletedListener onFinish = new MediaMetadataTaskCompletedListener() {
                    @Override
                    public void onCompleted(MediaMetadata result) {
                        removeDialog(3);
                        mGettingTrackInfo = null;

                        mTrackInfoTitle = audioItemFinal.getTitle();
                        // A null result still shows the dialog, with blank artist, album and year.
                        if (result != null) {
                            mTrackInfoArtist = result.getArtist();
                            mTrackInfoAlbum = result.getAlbum();
                            mTrackInfoYear = result.getYear();
                        } else {
                            mTrackInfoArtist = "";
                            mTrackInfoAlbum = "";
                            mTrackInfoYear = "";
                        }
                        mTrackInfoShoutcast = "";
                        mTrackInfoDescription = audioItemFinal.getDescription();
                        // Reset so newly shown info opens scrolled to the top.
                        mTrackInfoScrollY = 0;
                        mShowingTrackInfo = true;

                        mTrackInfoMetadataTask = null;

                        showDialog(2);
                        AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "MediaMetadata", null);
                    }
                };

                // Plain files are read by path. Assets need a file descriptor, so they go through
                // AssetMediaMetadataTask.
                if (!audioItem.isAsset()) {
                    MediaMetadataTask task = new MediaMetadataTask(onFinish);
                    mTrackInfoMetadataTask = task;
                    task.execute(audioItem.getFile());
                } else {
                    AssetMediaMetadataTask task = new AssetMediaMetadataTask(onFinish);
                    mTrackInfoMetadataTask = task;
                    try {
                        String path = audioItem.getFile();
                        String folder = mPlaylist.getFolder();
                        // Assets sit under the playlist folder. For example, "a.mp3" with folder
                        // "x/playlist_1" opens "x/playlist_1/a.mp3". An empty or null folder
                        // leaves the path unchanged.
                        if (folder != null && !"".equals(folder))
                            path = folder + "/" + path;
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
                        task.execute(assetFileDescriptor);
                    } catch (IOException e) {
                        e.printStackTrace();

                        // Cleared at once so no stale task or item is seen before the posted
                        // fallback runs.
                        mTrackInfoMetadataTask = null;
                        mGettingTrackInfo = null;

                        if (mHandler != null) {
                            // The fallback is posted rather than run inline, so it runs after
                            // getTrackInfo returns, on the thread this activity's Handler was
                            // created on. It shows title and description with blank metadata.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(3);
                                    mGettingTrackInfo = null;
                                    mTrackInfoMetadataTask = null;

                                    mTrackInfoTitle = audioItemFinal.getTitle();
                                    mTrackInfoArtist = "";
                                    mTrackInfoAlbum = "";
                                    mTrackInfoYear = "";
                                    mTrackInfoShoutcast = "";
                                    mTrackInfoDescription = audioItemFinal.getDescription();
                                    mTrackInfoScrollY = 0;
                                    mShowingTrackInfo = true;

                                    showDialog(2);
                                    AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)", null);
                                }
                            });
                        }
                    }
                }
            } else {
                if (canTry7Html(audioItem.getFile())) {
                    mGettingTrackInfo = audioItem;

                    final AudioItem audioItemFinal = audioItem;

                    SevenTask.Listener onFinish = new SevenTask.Listener() {
                        @Override
                        public void onCompleted(SevenData result) {
                            showShoutcastTrackInfo(audioItemFinal, result);
                        }

                        @Override
                        public void onError(String url, int statusCode) {
                            // Only these two codes block retries of the URL. Any other failure
                            // leaves the same URL eligible next time.
                            if (statusCode == -3 || statusCode == -1) {
                                // In these cases, there's no point in trying again with the same URL
                                mLastBad7Html = url;
                            }
                        }
                    };

                    SevenTask task = new SevenTask(onFinish);
                    mTrackInfoMetadataTask = task;
                    task.execute(audioItem.getFile());
                } else {
                    showShoutcastTrackInfo(audioItem, SevenData.emptyItem());
                }
            }
        } else {
            // The toast is posted through the handler; the analytics event below is logged either
            // way.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(3);

                        Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                    }
                });
            }
            AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "Error (AudioItem null)", null);
        }
    }

}
