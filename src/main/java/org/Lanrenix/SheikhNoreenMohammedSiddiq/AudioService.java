package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.io.IOException;
import java.util.Map;

public class AudioService
        extends Service
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener,
        AudioFocusable {

    public static final String ACTION_PAUSE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PAUSE";
    public static final String ACTION_PAUSE_IF_PLAYING
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PAUSE_IF_PLAYING";
    public static final String ACTION_PLAY = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PLAY";
    public static final String ACTION_PLAY_IF_PAUSED
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.PLAY_IF_PAUSED";
    public static final String ACTION_REWIND = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.REWIND";
    public static final String ACTION_SKIP = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.SKIP";
    public static final String ACTION_START = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.START";
    public static final String ACTION_STOP = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.STOP";
    public static final String ACTION_URL = "org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.URL";

    /**
     * Broadcast sent when an error message is generated
     */
    public static final String BROADCAST_ERROR = "org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.ERROR";

    /**
     * Broadcast sent when the 'now playing' text changes
     */
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.NOW_PLAYING_TEXT_CHANGED";

    /**
     * Broadcast sent when the position changes
     */
    public static final String BROADCAST_POSITION_CHANGED
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.POSITION_CHANGED";

    /**
     * Broadcast sent when the player state changes
     */
    public static final String BROADCAST_STATE_CHANGED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.STATE_CHANGED";

    /**
     * Broadcast sent when the track changes
     */
    public static final String BROADCAST_TRACK_CHANGED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.TRACK_CHANGED";

    /**
     * Optional AudioItem argument (used to verify that the AudioItem is still the current item when
     * executing the PLAY_IF_PAUSED action--current item is passed to Play_IF_PAUSED in case the
     * current track was changed while delaying before sending the PLAY_IF_PAUSED action)
     */
    public static final String AUDIO_ITEM = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUDIO_ITEM";
    public static final String CURRENT_ITEM = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.CURRENT_ITEM";
    public static final String DESCRIPTION = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.DESCRIPTION";
    public static final String ERROR_MESSAGE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE";
    public static final String FILE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILE";

    /**
     * Optional argument for PAUSE: true to if pause should be ignored when state is stopped
     */
    public static final String IGNORE_PAUSE_IF_STOPPED
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.IGNORE_PAUSE_IF_STOPPED";

    public static final String NOW_PLAYING_TEXT = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.NOW_PLAYING_TEXT";

    /**
     * Argument passed when starting the service to specify the player type (on-demand (=2) uses
     * the audio cache)
     */
    public static final String PLAYER_TYPE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE";

    public static final String PLAYLIST_ID = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_ID";

    /**
     * Argument for PLAY_COMMAND: PendingIntent to send to load the playlist
     */
    public static final String PLAYLIST_LOAD_INTENT
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_LOAD_INTENT";

    /**
     * Prefix for playlist manager broadcasts received by AudioService for listening for PLAYLIST_LOADED/
     * PLAYLIST_NOT_LOADED broadcasts
     */
    public static final String PLAYLIST_MANAGER_PREFIX
            = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYLIST_MANAGER_PREFIX";

    public static final String SEEK_POSITION = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_POSITION";

    /**
     * Argument for PLAY_COMMAND: position to seek to (in milliseconds)
     */
    public static final String SEEK_TO = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_TO";

    public static final String STATE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.STATE";
    public static final String TITLE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TITLE";
    public static final String TRACK_INDEX = "org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX";

    // constants for volume levels
    private final float DUCK_VOLUME = 0.1f;

    private final String CHANNEL_ID = "audio_playback";

    private static final String TAG = "AudioService";

    private static final int REWIND_THRESHOLD = 2500; // milliseconds into song to ignore rewind command

    /**
     * This static map is shared by all instances, keyed by playlist id. It is null whenever it
     * holds no playlists.
     */
    private static Map<String, Playlist> loadedPlaylists;

    // LocalBroadcastManager instance for this application
    private LocalBroadcastManager localBroadcastManager;

    // Wifi lock that we hold when streaming files from the internet, in order to prevent the
    // device from shutting off the Wifi radio
    private WifiManager.WifiLock mWifiLock;

    // service connection to AudioCacheService
    private AudioCacheService mAudioCacheService;
    private boolean mBindingToCache;

    private boolean mBoundToCache;
    private AudioItem mCurrentItem;

    private String mCurrentPlaylistId;
    private int mCurrentTrack;
    private int mEmptyMetadataCounter;

    // file that was last completely prepared, and that is currently being prepared
    private String mFileBeingPlayed;
    private String mFileBeingPrepared;

    // if non-null, there is an IcyMetadataTask currently in progress
    private IcyMetadataTask mIcyMetadataTask;

    // spec (full URL) of most recently-started ICY metadata task. Unlike mIcyMetadataTask, this
    // variable is not reset when the task completes.
    private String mIcyMetadataTaskLastSpec;

    // mIcyMetadataTaskStarter is a Runnable that will start an IcyMetadataTask when its run method is
    // called.
    private Runnable mIcyMetadataTaskStarter;

    // true if current track is being streamed from internet
    private boolean mIsStreaming;

    // save last "bad" 7.html to prevent checking it if it is returned again
    private volatile String mLastBad7Html;

    // keeps track of whether we lost focus while playing, so we can continue when focus regained
    private boolean mLostFocusWhilePlaying;

    // if non-null, there is a MediaMetadataTask currently in progress
    private CancellableTask mMediaMetadataTask;

    private NotificationCompat.Builder mNotificationBuilder;

    private NotificationManager mNotificationManager;

    // a copy of a pending PLAY_COMMAND Intent, that will be sent once the correct playlist is loaded
    private Intent mPendingPlayIntent;

    protected MediaPlayerWrapper mPlayer;

    // keeps track of player type (on-demand (=2) uses the audio cache)
    private int mPlayerType;

    // currently-loaded playlist
    protected Playlist mPlaylist;

    // prefix for playlist manager broadcasts
    private String mPlaylistManagerPrefix;

    // broadcast receiver for managing playlist loads
    private PlaylistManagerReceiver mPlaylistManagerReceiver;

    // true if retrying to prepare after a media player error (retry only 1x)
    private boolean mRetryingAfterError;

    // true if retrying last action after IllegalState exception (retry only 1x after exception)
    private boolean mRetryingAfterIllegalState;

    // if non-null, there is an SevenTask currently in progress
    private SevenTask mSevenTask;

    // mSevenTaskStarter is a Runnable that will start a SevenTask when its run method is
    // called.
    private Runnable mSevenTaskStarter;

    // true if ticker text should be shown when notification is displayed the first time
    private boolean mShowTickerText;

    // true if player should use audio cache
    private boolean mUseAudioCache;

    private BroadcastReceiver audioIntentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // The pause is run directly through onStartCommand, with stopped players excluded so
            // they are not prepared.
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                Intent pauseIntent = new Intent(ACTION_PAUSE, null, ctxt, AudioService.class);
                pauseIntent.putExtra(IGNORE_PAUSE_IF_STOPPED, true);
                onStartCommand(pauseIntent, 0, 0);
            }
        }
    };

    enum AudioFocus {
        NoFocusNoDuck, // we don't have audio focus, and can't duck
        NoFocusCanDuck, // we don't have focus, but can play at a low volume
        // ("ducking")
        Focused     // we have full audio focus
    }

    enum State {
        Stopped,    // media player is stopped and not prepared to play
        Preparing,  // media player is preparing
        Playing,    // playback active (media player ready!)
        Paused;		// playback paused (media player ready!)
    }

    // Current highest state of the media player.
    protected State mState = State.Stopped;

    // what is my current audio focus?
    protected AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // Handles audio focus for later API versions
    protected AudioFocusHelper mAudioFocusHelper = null;
    protected AudioAttributes mPlaybackAttributes = null;
    protected AudioFocusRequest mFocusRequest = null;

    // used to post retries and delayed metadata task starts
    private final Handler mHandler = new Handler();

    private SevenTask.Listener mSevenTaskListener = new SevenTask.Listener() {

        @Override
        public void onCompleted(SevenData result) {
            removeSevenTaskStarter();
            String title = null;
            // An empty 7.html result counts as no title.
            if (result != null && result != SevenData.emptyItem()) {
                title = result.getSongTitle();
            }
            if (title == null || "".equals(title)) {
                // no metadata found, but just in case...
                if (mSevenTask != null) {
                    // fall back to the ICY metadata task for the same spec
                    startIcyMetadataTask(mSevenTask.getSpec());
                    // With no title from 7.html, the same spec is polled through ICY instead, and
                    // this task is dropped.
                    mSevenTask = null;
                }
            } else {
                if (mCurrentItem == null || !title.equals(mCurrentItem.getTitle())) {
                    // got new song title
                    mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(title).build();
                    updateNotification(getSongTitle());
                    broadcastNowPlayingTextChanged();
                }
                mSevenTask = null;

            /*
              Set up a SevenTask starter to retrieve the 7.html content again after an
              interval based on the current network state.
             */
                if (canTry7Html(mCurrentItem.getFile())) {
                    // After a title is found, 7.html is read again after 15000 ms on a constrained
                    // network or 10000 ms otherwise, unless the spec has been marked bad.
                    long interval;
                    if (NetUtils.isNetworkConstrained(AudioService.this)) {
                        interval = SEVENTASK_INTERVAL_MILLISECS_CONSTRAINED;
                    } else {
                        interval = SEVENTASK_INTERVAL_MILLISECS_UNCONSTRAINED;
                    }
                    registerSevenTaskStarter(mCurrentItem.getFile(), interval);
                }
            }
        }

        @Override
        public void onError(String spec, int error) {
            // These two codes mark the spec as bad and cancel the scheduled re-read. Other errors
            // keep the schedule.
            if (error == SevenTask.ERROR_NOT_7HTML || error == SevenTask.ERROR_BAD_URL) {
                mLastBad7Html = spec;
                removeSevenTaskStarter();
            }
        }
    };

    private IcyMetadataTask.OnCompletedListener mIcyMetadataListener
            = new IcyMetadataTask.OnCompletedListener() {
        @Override
        public void onCompleted(String title, String retryMetadataHeaderString) {
            // The retry header string is used as the title only when the parsed title is empty or
            // "unspecified".
            long interval;
            final boolean networkConstrained = NetUtils.isNetworkConstrained(AudioService.this);
            if (networkConstrained) {
                interval = ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED;
            } else {
                interval = ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED;
            }
            // A normal poll interval is at least 10000 ms: 20000 on a constrained network, 10000
            // otherwise.
            if (interval < 10000) {
                interval = 10000;
            }

            if (title == null || "".equals(title) || "unspecified".equalsIgnoreCase(title)) {
                // no title found, so fall back to the retry metadata header string
                if (retryMetadataHeaderString != null
                        && !"".equals(retryMetadataHeaderString)
                        && !"unspecified".equalsIgnoreCase(retryMetadataHeaderString)) {
                    if (mCurrentItem == null || !retryMetadataHeaderString
                            .equals(mCurrentItem.getTitle())) {
                        // got new song title
                        mCurrentItem = new AudioItem.Builder(mCurrentItem)
                                .setTitle(retryMetadataHeaderString).build();
                        updateNotification(getSongTitle());
                        broadcastNowPlayingTextChanged();
                    }
                }

                // increment empty metadata counter and lengthen interval b/t requests
                ++mEmptyMetadataCounter;
                // After an empty result the interval grows to 60000 ms constrained or 30000
                // otherwise, capped at 60000, and the empty counter goes up by one.
                if (networkConstrained) {
                    interval = ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY;
                } else {
                    interval = ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED_EMPTY;
                }
                if (interval > 60000) {
                    interval = 60000;
                }
            } else {
                if (mCurrentItem == null || !title.equals(mCurrentItem.getTitle())) {
                    // got new song title
                    mCurrentItem = new AudioItem.Builder(mCurrentItem).setTitle(title).build();
                    updateNotification(getSongTitle());
                    broadcastNowPlayingTextChanged();
                }

                // reset empty metadata counter to 0
                mEmptyMetadataCounter = 0;
            }

        /*
          Set up an IcyMetadataTask starter to retrieve the metadata again after an
          interval based on the current network state.
         */
            removeIcyMetadataTaskStarter();
            int maxEmptyMetadatas;
            if (networkConstrained) {
                maxEmptyMetadatas = MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED;
            } else {
                maxEmptyMetadatas = MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED;
            }
            // Polling stops after MAX_CONSECUTIVE_EMPTY_METADATAS in a row. For example,
            // unconstrained it stops after 9 empty polls, about 9 × 30 s = 4.5 minutes;
            // constrained after 3 × 60 s = 3 minutes.
            if (mEmptyMetadataCounter < maxEmptyMetadatas) {
                registerIcyMetadataTaskStarter(mCurrentItem.getFile(), interval);
            }
            // Cleared last, so the starter registered above can create a new task through
            // startIcyMetadataTask.
            mIcyMetadataTask = null;
        }
    };

    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            // call playCurrentItem again
            playCurrentItem();
        }
    };

    // "seek-to" position for the currently viewed track
    private int mSeekTo = -1;

    // position the player is actually seeking to
    private int mSeekingTo = -1;

    public AudioService() {
        super();
    }

    private void advanceToNextIfNoTrack() {
        // A current track of -1 means no track is selected; a manual advance picks the next one.
        if (mPlaylist != null && mPlaylist.getCurrentTrack() == Playlist.NO_TRACK) {
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
        }
    }

    private boolean alreadyPlayingTheCurrentItem() {
        // Paths are compared without a trailing slash, so "a/b/" and "a/b" count as the same file.
        // An empty marker never matches.
        return (mCurrentItem != null && mFileBeingPlayed != null && mFileBeingPlayed.length() != 0
                && AudioItem.trimTrailingSlash(mFileBeingPlayed).equals(AudioItem.trimTrailingSlash(mCurrentItem.getFile())));
    }

    private boolean alreadyPreparingTheCurrentItem() {
        return (mCurrentItem != null && mFileBeingPrepared != null && mFileBeingPrepared.length() != 0
                && AudioItem.trimTrailingSlash(mFileBeingPrepared).equals(AudioItem.trimTrailingSlash(mCurrentItem.getFile())));
    }

    private boolean alreadyPreparingTheCurrentItemInPlaylist() {
        return (mPlaylist != null && mPlaylist.getCurrentItem() != null && mFileBeingPrepared != null
                && mFileBeingPrepared.length() != 0
                && AudioItem.trimTrailingSlash(mFileBeingPrepared).equals(AudioItem.trimTrailingSlash(mPlaylist.getCurrentItem().getFile())));
    }

    /**
     * The cache service is started and then bound, so it keeps running after this service unbinds.
     * The binding flag prevents a second bind while one is in progress.
     */
    private void bindToAudioCache() {
        if (!mBoundToCache && !mBindingToCache) {
            mBindingToCache = true;
            Intent i = new Intent(AudioCacheService.ACTION_START, null,
                    getApplicationContext(), AudioCacheService.class);
            startService(i);
            bindService(i, mAudioCacheConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Only the most recent bad spec is remembered; a newer bad spec replaces it.
     */
    private boolean canTry7Html(String spec) {
        return (spec != null && !spec.equals(mLastBad7Html));
    }

    private void cancelNotification() {
        mNotificationManager.cancel(getNotificationId());
        mNotificationBuilder = null;
    }

    private boolean currentTrackHasSameFileAsPlaylistTrack(int trackIndex) {
        return (mPlaylist != null &&
                AudioItem.haveSameFile(mCurrentItem, mPlaylist.getItem(trackIndex)));
    }

    static Playlist getLoadedPlaylist(String playlistId) {
        Playlist playlist = null;
        if (loadedPlaylists != null) {
            playlist = loadedPlaylists.get(playlistId);
        }
        return playlist;
    }

    private static int getMaxEmptyMetadatas(Context context) {
        boolean networkConstrained = NetUtils.isNetworkConstrained(context);
        if (networkConstrained) {
            return MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED;
        } else {
            return MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED;
        }
    }

    private static long getMaxIcyMetadataHeaderSearchTime(Context context) {
        boolean networkConstrained = NetUtils.isNetworkConstrained(context);
        long timeout = -1;
        if (networkConstrained) {
            // The header search time is 15000 ms (15 s) on a constrained network and 240000 ms (4
            // min) otherwise.
            timeout = 15000;
        } else {
            timeout = 240000;
        }
        return timeout;
    }

    private void handleError() {
        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();

        // The error broadcast carries an empty message.
        broadcastError("");
    }

    private void handleError(String msg) {
        // The toast is shown only for a non-empty message. Stopped is broadcast before the player
        // is released.
        if (msg != null && msg.length() > 0) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }

        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();

        broadcastError(msg);
    }

    private boolean isPlayingOrPaused() {
        return (mPlayer != null && (mPlayer.isPlaying() || mPlayer.isPaused()));
    }

    private boolean isPreparing() {
        return (mPlayer != null && mPlayer.getState() == MediaPlayerWrapper.State.PREPARING);
    }

    private boolean isShoutcast() {
        return (mCurrentItem != null && mCurrentItem.getTrackType() != null
                && mCurrentItem.getTrackType().isShoutcast());
    }

    private void playSameFile() {
        boolean alreadyPlaying = alreadyPlayingTheCurrentItem();
        // Playing, Paused and Preparing count only when the wrapper's state agrees with mState and
        // the file matches. Otherwise the item is prepared again.
        if (mState == State.Playing && isPlaying() && alreadyPlaying) {
            // if we are already playing, continue 
            tryToGetAudioFocus();
            setState(State.Playing);
        } else if (mState == State.Paused && isPaused() && alreadyPlaying) {
            resumePlaybackFromPaused(false, true);
        } else if (mState == State.Preparing && mPlayer != null &&
                mPlayer.getState() == MediaPlayerWrapper.State.PREPARING &&
                alreadyPreparingTheCurrentItem()) {
            // already preparing this file, so only make sure we have audio focus
            tryToGetAudioFocus();
        } else {
            // playCurrentItem updates the track itself, so the updateCurrentTrack below is
            // skipped.
            playCurrentItem();
            return;
        }

        updateCurrentTrack();
    }

    /**
     * @return true if the playlist has changed
     */
    private boolean playlistHasChanged() {
        boolean changed = false;
        // A null playlist id counts as unchanged; only the current items are then compared.
        if (mPlaylist != null && mCurrentItem != null) {
            AudioItem currentItem = mPlaylist.getCurrentItem();
            if ((mCurrentPlaylistId != null &&
                    !mCurrentPlaylistId.equals(mPlaylist.getPlaylistId())) ||
                    !mCurrentItem.equals(currentItem)) {
                changed = true;
            }
        }
        return changed;
    }

    // put a playlist into the loadedPlaylists hashmap
    static void putLoadedPlaylist(Playlist playlist) {
        // A null playlist or a null id is ignored.
        if (playlist != null) {
            String playlistId = playlist.getPlaylistId();
            if (playlistId != null) {
                if (loadedPlaylists == null) {
                    loadedPlaylists = MapUtils.newHashMapForExpectedSize(8);
                }
                loadedPlaylists.put(playlistId, playlist);
            }
        }
    }

    /**
     * Only one receiver is registered at a time; a different prefix replaces it. With prefix "p."
     * the load action is "p.broadcast.PLAYLIST_LOADED".
     */
    private void registerPlaylistManagerReceiver(String prefix) {
        if (prefix != null) {
            if (mPlaylistManagerReceiver != null &&
                    !prefix.equals(mPlaylistManagerPrefix)) {
                unregisterPlaylistManagerReceiver();
            }
            if (mPlaylistManagerReceiver == null) {
                IntentFilter filter =
                        new IntentFilter(prefix + "broadcast.PLAYLIST_LOADED");
                filter.addAction(prefix + "broadcast.PLAYLIST_NOT_LOADED");
                filter.addAction(prefix + "broadcast.PLAYLIST_SAVED");
                filter.addAction(prefix + "broadcast.PLAYLIST_EXPANDED");
                filter.addAction(prefix + "broadcast.ERROR");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                // create a new PlaylistManagerReceiver
                mPlaylistManagerReceiver = new PlaylistManagerReceiver();
                if (mPlaylistManagerReceiver != null) {
                    localBroadcastManager.registerReceiver(mPlaylistManagerReceiver,
                            filter);
                    mPlaylistManagerPrefix = prefix;
                }
            }


        }
    }

    // remove a playlist from the loadedPlaylists hashmap
    static void removeLoadedPlaylist(String playlistId) {
        if (loadedPlaylists != null) {
            loadedPlaylists.remove(playlistId);
            // The map is dropped once empty, so getLoadedPlaylist returns null for every id.
            if (loadedPlaylists.isEmpty()) {
                loadedPlaylists = null;
            }
        }
    }

    // replace a playlist in the loadedPlaylists hashmap, only if
    // the playlist is already in the hashmap
    static void replaceLoadedPlaylist(Playlist playlist) {
        if (playlist != null && loadedPlaylists != null) {
            String playlistId = playlist.getPlaylistId();
            if (playlistId != null && loadedPlaylists.containsKey(playlistId)) {
                // An existing entry is replaced, but a new one is never added here.
                loadedPlaylists.put(playlistId, playlist);
            }
        }
    }

    private void resumePlaybackFromPaused(boolean fromPlaylist) {
        boolean alreadyPlaying = mPlaylist != null &&
                AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem());
        resumePlaybackFromPaused(fromPlaylist, alreadyPlaying);
    }

    private void resumePlaybackFromPaused(boolean fromPlaylist, boolean alreadyPlaying) {
        // get current item and current playlist

        if (mPlaylist != null) {
            if (fromPlaylist) {
                mCurrentPlaylistId = mPlaylist.getPlaylistId();
                mCurrentItem = mPlaylist.getCurrentItem();
                // When the playlist's item plays a different file or none, the item is prepared
                // from scratch instead of resumed.
                if (!alreadyPlaying || mCurrentItem == null) {
                    advanceToNextIfNoTrack();
                    playCurrentTrackInPlaylist();
                    return;
                }

                // An ICY task is cancelled only when it belongs to another spec, and only while
                // the empty limit has not been reached. configAndStartMediaPlayer then starts the
                // 7.html lookup for this item.
                if (mCurrentItem.getTrackType().isShoutcast()) {
                    if (mEmptyMetadataCounter < getMaxEmptyMetadatas(this)) {
                        if (mIcyMetadataTask == null ||
                                mIcyMetadataTask.getSpec().equals(mCurrentItem.getFile())) {
                            // do nothing
                        } else {
                            cancelIcyMetadataTask();
                        }
                    }
                } else {
                    // broadcast the now-playing text for non-shoutcast items
                    if (mCurrentItem.getTitle() != null && mCurrentItem.getTitle().length() > 0) {
                        broadcastNowPlayingTextChanged();
                    }
                }
            }
            tryToGetAudioFocus();
            setState(State.Playing);
            setUpAsForeground(getSongTitle() + " (" +
                    getString(R.string.audio_notification_playing) + ")");
            configAndStartMediaPlayer();
        } else {
            advanceToNextIfNoTrack();
            playCurrentTrackInPlaylist();
        }
    }

    private void setCurrentTrack(int track) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(track);
        }
        // A track change is broadcast only when the index actually changes.
        if (track != mCurrentTrack) {
            mCurrentTrack = track;
            broadcastTrackChange(track);
        }
    }

    /**
     * This changes the track without broadcasting a track change.
     */
    private void setCurrentTrackPrivately(int track) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(track);
        }
        mCurrentTrack = track;
    }

    private void unbindFromAudioCache() {
        // A binding that has not yet connected is not unbound here.
        if (mBoundToCache) {
            unbindService(mAudioCacheConnection);
            mBoundToCache = false;
            mBindingToCache = false;
            mAudioCacheService = null;
        }
    }

    private void unregisterPlaylistManagerReceiver() {
        if (mPlaylistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
            mPlaylistManagerPrefix = null;
        }
    }

    private void updateCurrentTrack() {
        if (mPlaylist != null) {
            int track = mPlaylist.getCurrentTrack();
            if (track != mCurrentTrack) {
                mCurrentTrack = track;
                broadcastTrackChange(track);
            }
        }
    }

    /**
     * Handles at most one playlist load: the receiver unregisters itself after LOADED, NOT_LOADED
     * or ERROR.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // if we haven't registered this broadcast receiver, do nothing
            if (mPlaylistManagerPrefix == null) {
                return;
            }
            String action = intent.getAction();
            // Actions from another playlist manager prefix are ignored.
            if (action == null || !action.startsWith(mPlaylistManagerPrefix)) {
                return;
            } else if (action.endsWith("broadcast.PLAYLIST_LOADED")) {
                // if we don't have a pending play command, do nothing
                if (mPendingPlayIntent == null) {
                    return;
                }
                String playlistId = intent.getStringExtra(
                        Audioplayer_1605000666_01d97efc22_PlaylistManager.PLAYLIST_ID);
                if (playlistId != null) {
                    // The playlist is taken from the static loaded-playlists map under the id in
                    // the broadcast.
                    Playlist playlist = AudioService.getLoadedPlaylist(playlistId);
                    if (playlist != null) {
                        setPlaylist(playlist);
                    }
                }
                // While the cache binding is still in progress, the pending request is left for
                // onServiceConnected so it can use the cache.
                if (!mBoundToCache && mBindingToCache) {
                    // if we are still waiting to get a handle to the cache service, leave the
                    // pending play intent for the service connection to process
                } else {
                    processPlayRequest(mPendingPlayIntent);
                    mPendingPlayIntent = null;
                }
                unregisterPlaylistManagerReceiver();
            } else if (action.endsWith("broadcast.PLAYLIST_NOT_LOADED")) {
                // if the playlist load failed, remove the pending play command
                mPendingPlayIntent = null;
                unregisterPlaylistManagerReceiver();
            } else if (action.endsWith("broadcast.PLAYLIST_EXPANDED") ||
                    action.endsWith("broadcast.PLAYLIST_SAVED")) {
                // do nothing if broadcast is for playlist expanded or saved
                return;
            } else if (action.endsWith("broadcast.ERROR")) {
                // process playlist manager errors
                String statusName = intent.getStringExtra(
                        Audioplayer_1605000666_01d97efc22_PlaylistManager.STATUS);
                if (statusName != null) {
                    // no status needs handling beyond dropping the pending command
                    PlaylistManagerStatus.valueOf(statusName);
                }
                // remove the pending command and unregister the receiver
                mPendingPlayIntent = null;
                unregisterPlaylistManagerReceiver();
            }
        }
    }

    private static long SEVENTASK_INTERVAL_MILLISECS_CONSTRAINED = 15000;

    private static long SEVENTASK_INTERVAL_MILLISECS_UNCONSTRAINED = 10000;
    private static long ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED = 20000;

    private static long ICY_METADATA_INTERVAL_MILLISECS_CONSTRAINED_EMPTY = 60000;

    private static long ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED = 10000;
    private static long ICY_METADATA_INTERVAL_MILLISECS_UNCONSTRAINED_EMPTY = 30000;
    private static int MAX_CONSECUTIVE_EMPTY_METADATAS_CONSTRAINED = 3;

    private static int MAX_CONSECUTIVE_EMPTY_METADATAS_UNCONSTRAINED = 9;
    void broadcastError(String errorMessage) {
        // sends error broadcast
        Intent intent = new Intent();
        intent.setAction(AudioService.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioService.ERROR_MESSAGE, errorMessage);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastNowPlayingTextChanged() {
        // sends now-playing-text changed broadcast
        Intent intent = new Intent();
        intent.setAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioService.NOW_PLAYING_TEXT, getNowPlayingText());
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastPositionChanged(int position) {
        // sends position changed broadcast
        Intent intent = new Intent();
        intent.setAction(AudioService.BROADCAST_POSITION_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioService.SEEK_POSITION, position);
        intent.putExtra(AudioService.FILE, (mCurrentItem != null ? mCurrentItem.getFile() : ""));
        localBroadcastManager.sendBroadcast(intent);
    }

    // sends state changed broadcast
    void broadcastStateChange(State newState) {
        // sends state changed broadcast
        Intent intent = new Intent();
        intent.setAction(AudioService.BROADCAST_STATE_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioService.STATE, newState.name());
        intent.putExtra(AudioService.PLAYER_TYPE, getPlayerType());
        intent.putExtra(AudioService.CURRENT_ITEM, mCurrentItem);
        localBroadcastManager.sendBroadcast(intent);
    }

    void broadcastTrackChange(int track) {
        // sends track changed broadcast
        Intent intent = new Intent();
        intent.setAction(AudioService.BROADCAST_TRACK_CHANGED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(AudioService.TRACK_INDEX, track);
        localBroadcastManager.sendBroadcast(intent);
    }

    /** Cancels the task for retrieving Icy metadata */
    protected void cancelIcyMetadataTask() {
        removeIcyMetadataTaskStarter();
        if (mIcyMetadataTask != null) {
            mIcyMetadataTask.cancel(true);
            mIcyMetadataTask = null;
        }
    }

    protected void cancelMediaMetadataTask() {
        if (mMediaMetadataTask != null) {
            mMediaMetadataTask.cancel(true);
            mMediaMetadataTask = null;
        }
    }

    protected void cancelSevenTask() {
        removeSevenTaskStarter();
        if (mSevenTask != null) {
            mSevenTask.cancel(true);
            mSevenTask = null;
        }
    }

    void configAndStartMediaPlayer() {
        if (mPlayer == null) {
            return;
        }
        // Without focus and without permission to duck, the player is paused and the position
        // saved. The lost-focus flag is cleared the next time this method starts the player.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // If we don't have audio focus and can't duck, we have to pause and
            // remember that we lost focus while playing, so that playback is
            // resumed once we get the focus back.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                if (mAudioCacheService != null && mCurrentItem != null && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                    mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                }
                mLostFocusWhilePlaying = true;
                setState(State.Paused);
                updateNotification(getSongTitle() + " (" +
                        getString(R.string.audio_notification_paused) + ")");
            }
            return;
        }

        if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
            // media player should be playing quietly (or silently, if the system sets volume to zero)
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.SET_VOLUME)) {
                // DUCK_VOLUME of 0.1 is 10% of full volume on both channels, the level used while
                // another app holds focus that allows ducking.
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            }
        } else {
            // otherwise, media player's volume should be at normal level
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.SET_VOLUME)) {
                mPlayer.setVolume(1.0f, 1.0f);
            }
        }

        if (mPlaylist != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SET_LOOPING)) {
            // Looping is turned on only for the ONE_TRACK repeat mode. onCompletion then does not
            // fire between loops, so the playlist is not advanced.
            mPlayer.setLooping(mPlaylist.getRepeatMode() == Playlist.RepeatMode.ONE_TRACK);
        }

        if (mSeekTo != -1) {
            // The seek is skipped when the player is already at the requested position, so
            // mSeekingTo is never left set without an onSeekComplete to clear it.
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO) &&
                    mPlayer.getCurrentPosition() != mSeekTo) {
                // mSeekingTo holds the target until onSeekComplete, so getCurrentPosition reports
                // the target instead of the old position while seeking.
                mSeekingTo = mSeekTo;
                mPlayer.seekTo(mSeekTo);
            }
            // The pending seek is used only once, even when the player could not seek.
            mSeekTo = -1;
        }

        if (!mPlayer.isPlaying() && mPlayer.canPerform(MediaPlayerWrapper.Action.START)) {
            mPlayer.start();
            // A start that follows a focus-loss pause restores the Playing state and notification
            // here. A normal start leaves both to its caller.
            if (mLostFocusWhilePlaying) {
                setState(State.Playing);
                updateNotification(getSongTitle() + " (" +
                        getString(R.string.audio_notification_playing) + ")");
                mLostFocusWhilePlaying = false;
            }
        }

        // start SevenTask if current item is shoutcast, or start a MediaMetadataTask
        // if the current item is not shoutcast and does not have a title
        if (mCurrentItem != null) {
            // Shoutcast items poll for the stream title (7.html with ICY fallback). Other items
            // read embedded metadata only when they have no title yet.
            if (mCurrentItem.getTrackType().isShoutcast()) {
                startSevenTask(mCurrentItem.getFile());
            } else {
                if (mCurrentItem.getTitle() == null || mCurrentItem.getTitle().length() == 0) {
                    setCurrentItemTitleFromMediaMetadata();
                }
            }
        }
    }

    /**
     * Create a new MediaPlayer if necessary
     */
    void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayerWrapper();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU will fall asleep while
            // playing, which is not cool.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // we want the media player to notify us when it's ready preparing,
            // and when it's done playing:
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            mPlayer.setOnInfoListener(this);
        } else {
            // otherwise just reset the MediaPlayer state
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) {
                mPlayer.reset();
            } else {
                // can't reset, so need to set up a new media player
                mPlayer.getNewMediaPlayer();
            }
        }
    }

    /**
     * Get current audio item
     *
     * @return AudioItem object for the current audio item
     */
    public AudioItem getCurrentItem() {
        return (mCurrentItem != null ? mCurrentItem : AudioItem.emptyItem());
    }

    public int getCurrentPosition() {
        // returns current position. If player is seeking, the position the player is seeking to
        // returns -1 if there is no valid player
        if (mSeekTo >= 0) {
            // A pending seek takes priority over one in flight, and both take priority over the
            // player's own position. -1 means no player at all.
            return mSeekTo;
        } else if (mSeekingTo >= 0) {
            return mSeekingTo;
        } else if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    /**
     * Return the id of the "current track" in the playlist.
     *
     * id=-2 is used to label an "unnamed item" that is played directly from a link
     */
    public int getCurrentTrack() {
        return mCurrentTrack;
    }

    public String getCurrentTrackTitle() {
        return getSongTitle();
    }

    /**
     * Get the duration of the current audio item
     *
     * @return the media duration (in ms) while playing or paused, otherwise -1
     */
    public int getDuration() {
        // The player is asked for a duration only in Playing or Paused; while preparing or stopped
        // it has none, so -1 is returned.
        if (mPlayer != null && (mState == State.Playing || mState == State.Paused)) {
            return mPlayer.getDuration();
        } else {
            return -1;
        }
    }

    /**
     * Get an AudioFocusRequest for API >= 26
     */
    AudioFocusRequest getFocusRequest() {

        // if necessary, configure a new AudioFocusRequest and store it.

        if (mFocusRequest == null) {
            // The request is built once and cached, so requestFocus and abandonFocus pass the same
            // object. setWillPauseWhenDucked stops the system from ducking on its own; DUCK_VOLUME
            // is applied through onLostAudioFocus instead.
            mFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(getPlaybackAttributes())
                            .setAcceptsDelayedFocusGain(true)
                            .setWillPauseWhenDucked(true)
                            .setOnAudioFocusChangeListener(mAudioFocusHelper)
                            .build();
        }
        return mFocusRequest;
    }

    /**
     * Get the notification id (used when creating an Android notification for the now-playing text)
     */
    int getNotificationId() {
        // This single id is shared by startForeground, notify and cancel.
        return 1;
    }

    String getNowPlayingText() {
        // returns title of current item, or error message if no current item or if it has no
        // file
        String nowPlayingText = null;
        if (mCurrentItem == null || mCurrentItem.getFile() == null ||
                "".equals(mCurrentItem.getFile())) {
            return getString(R.string.no_track);
        } else {
            nowPlayingText = mCurrentItem.getTitle();
            if (nowPlayingText == null || "".equals(nowPlayingText)) {
                nowPlayingText = mCurrentItem.getFile();
            }
            // The description is appended only when the player type is not 2. For example, title
            // "A" and description "B" give "A (B)".
            if (mPlayerType != 2 &&
                    mCurrentItem.getDescription() != null &&
                    !"".equals(mCurrentItem.getDescription())) {
                nowPlayingText += " (" + mCurrentItem.getDescription() + ")";
            }
        }
        // return "Buffering..." text if preparing an item that is not an asset or external
        if (mState == State.Preparing &&
                !mCurrentItem.isAsset() && !mCurrentItem.isExternal()) {
            return getString(R.string.buffering);
        } else {
            return nowPlayingText;
        }
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    AudioAttributes getPlaybackAttributes() {
        if (mPlaybackAttributes == null) {
            mPlaybackAttributes =
                    new AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .build();
        }
        return mPlaybackAttributes;
    }

    int getPlayerType() {
        return mPlayerType;
    }

    Playlist getPlaylist() {
        return mPlaylist;
    }

    public Playlist.PlaylistMode getPlaylistMode() {
        if (mPlaylist != null) {
            return mPlaylist.getPlaylistMode();
        } else {
            return Playlist.PlaylistMode.SEQUENTIAL;
        }
    }

    public Playlist.RepeatMode getRepeatMode() {
        if (mPlaylist != null) {
            return mPlaylist.getRepeatMode();
        } else {
            return Playlist.RepeatMode.OFF;
        }
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    String getSongTitle() {
        // returns song title of current item, or error message if no current item or if it has
        // no file
        String title = null;
        // An item without a file shows the no-track text; an item without a title shows its file.
        if (mCurrentItem == null || mCurrentItem.getFile() == null ||
                "".equals(mCurrentItem.getFile())) {
            return getString(R.string.no_track);
        } else {
            title = mCurrentItem.getTitle();
            if (title == null || "".equals(title)) {
                title = mCurrentItem.getFile();
            }
        }
        return title;
    }

    public State getState() {
        return mState;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getUrlAction() {
        return ACTION_URL;
    }

    void giveUpAudioFocus() {
        // On Oreo and later, abandon focus using the AudioFocusRequest
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Focus is marked lost only if abandoning it succeeded. A failed abandon leaves
            // Focused, so tryToGetAudioFocus will not ask again.
            if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.abandonFocus(getFocusRequest())) {
                mAudioFocus = AudioFocus.NoFocusNoDuck;
            }
        } else {
            // Pre-Oreo, do plain abandon (without AudioFocusRequest)
            if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.abandonFocus()) {
                mAudioFocus = AudioFocus.NoFocusNoDuck;
            }
        }
    }

    /**
     * Returns true if the audio player is alive, i.e., if it is neither stopped nor preparing.
     *
     * @return True if the audio player is alive.
     */
    public boolean isAlive() {
        // Preparing counts as not alive, the same as Stopped.
        return mState != State.Stopped && mState != State.Preparing;
    }

    /**
     * Returns true if player is using data source from an asset file
     */
    public boolean isAssetDataSource() {
        return (mPlayer != null && mPlayer.isAssetDataSource());
    }

    /**
     * Returns true if player is using data source from an external file that is not an asset
     */
    public boolean isExternalDataSource() {
        return (mPlayer != null && mPlayer.isExternalDataSource());
    }

    /**
     * Returns true if the player is paused
     *
     * @return True if the player is paused
     */
    public boolean isPaused() {
        return mPlayer != null && mPlayer.getState() == MediaPlayerWrapper.State.PAUSED;
    }

    // @return True if player is playing (playback is not paused)

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.isPlaying();
        } else {
            return false;
        }
    }

    /**
     * Returns true if player is using data source from an internet URL
     */
    public boolean isRemoteDataSource() {
        return (mPlayer != null && mPlayer.isRemoteDataSource());
    }

    /**
     * Returns true if the player is stopped
     *
     * @return True if the player is stopped
     */
    public boolean isStopped() {
        return mState == State.Stopped;
    }

    /**
     * Returns true if player is using the audio cache service
     */
    public boolean isUsingAudioCache() {
        // A binding still in progress already counts as using the cache.
        return mUseAudioCache && (mBoundToCache || mBindingToCache);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // return binder for this service
        return new LocalBinder<AudioService>(this);
    }

    /**
     * The seek position is reset only when a playlist exists. A URL item with no playlist gets no
     * state change here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        cancelMediaMetadataTask();
        cancelSevenTask();

        // completed playing file, so reset its seek position
        // in the audio cache service
        if (mPlaylist != null) {
            // play next track in playlist
            if (mAudioCacheService != null && mCurrentItem != null) {
                mAudioCacheService.setSeek(mCurrentItem.getFile(), 0);
            }
            // onTrackFinished decides whether another track follows. When one does, the
            // notification is rebuilt so the ticker shows for the new track.
            if (mPlaylist.onTrackFinished()) {
                cancelNotification();
                mShowTickerText = true;
                playCurrentTrackInPlaylist();
            } else {
                processStopRequest();
                // A current track of -1 after stopping means the playlist has ended, so no current
                // item remains.
                if (mPlaylist.getCurrentTrack() == Playlist.NO_TRACK) {
                    mCurrentItem = null;
                } else {
                    mCurrentItem = mPlaylist.getCurrentItem();
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The noisy receiver is registered on the application context, and onDestroy unregisters
        // it on the same context; failures in either step are ignored.
        try {
            getApplicationContext().registerReceiver(audioIntentReceiver,
                    new IntentFilter(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception e) {
            // do nothing
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        mWifiLock = ((WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE)).createWifiLock(
                WifiManager.WIFI_MODE_FULL, "Andromo-AudioService");
        if (mWifiLock != null) {
            // Not reference-counted: one release frees the lock however many times playCurrentItem
            // acquired it.
            mWifiLock.setReferenceCounted(false);
        }

        mNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Create notification channel for Oreo and above
        // this must be called for the Player to properly display notifications

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match CHANNEL_ID used by the notification builders.
            // IMPORTANCE_LOW together with lights and vibration off keeps the playback
            // notification silent.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    getString(R.string.status_playing),
                    NotificationManager.IMPORTANCE_LOW);

            // Configure the notification channel
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            mNotificationManager.createNotificationChannel(channel);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // create the Audio Focus Helper object
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            // Before FROYO there is no focus helper, so focus is taken as always held and
            // tryToGetAudioFocus/giveUpAudioFocus do nothing.
            mAudioFocus = AudioFocus.Focused;
        }
        if (mUseAudioCache) {
            // bind to AudioCacheService
            bindToAudioCache();
        }
    }

    @Override
    public void onDestroy() {

        try {
            getApplicationContext().unregisterReceiver(audioIntentReceiver);
        } catch (Exception e) {
            // do nothing
        }
        unbindFromAudioCache();
        cancelIcyMetadataTask();
        removeIcyMetadataTaskStarter();
        cancelSevenTask();
        removeSevenTaskStarter();
        cancelMediaMetadataTask();
        // Posted retries and metadata starters are removed before resources are released, so none
        // runs against the destroyed service.
        mHandler.removeCallbacks(mRetryRunnable);

        // Service is being killed, so make sure we release our resources
        setState(State.Stopped);
        relaxResources(true, true);
        giveUpAudioFocus();
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only an error raised while preparing asynchronously gets a retry. Any other error, or a
        // second failure after one retry, falls through to handleError below.
        if (mPlayer != null &&
                mPlayer.getLastAction() == MediaPlayerWrapper.Action.PREPARE_ASYNC) {
            // reset player on error
            if (!mRetryingAfterError) {
                // A shoutcast stream is checked through its 7.html page before any retry. The
                // listener then decides between a re-prepare and an error message, and mState
                // stays at Preparing until it answers.
                if (isShoutcast() && canTry7Html(mCurrentItem.getFile())) {
                    // if this is a shoutcast file, first try to retrieve the 7.html page to
                    // see if the server is still reachable
                    SevenTask.Listener listener = new SevenTask.Listener() {

                        @Override
                        public void onCompleted(SevenData result) {
                            // An empty or missing 7.html result means the server could not be
                            // read, so no retry is made.
                            if (result == null || result == SevenData.emptyItem()) {
                                handleError(getString(R.string.error_accessing_audio_file));
                            } else if (result.isStreamOnline() == false) {
                                // Shoutcast stream is offline
                                handleError(getString(R.string.shoutcast_stream_offline));
                            } else if (!mRetryingAfterError) {
                                // try re-preparing just once
                                mHandler.postDelayed(mRetryRunnable, 100);
                                // The retry is posted before the player is replaced, but it runs
                                // later on mHandler's thread, after the new player and the Stopped
                                // state are in place.
                                mPlayer.getNewMediaPlayer();
                                // This assigns mState directly instead of calling setState, so no
                                // Stopped broadcast or cache status is sent for this short gap
                                // before the retry.
                                mState = State.Stopped;
                                // With this flag set, a second prepare error skips the retry
                                // branch. onPrepared clears the flag once a prepare succeeds.
                                mRetryingAfterError = true;
                            } else {
                                handleError(getString(R.string.error_accessing_audio_file));
                            }
                            // The error-check task is finished here, so startSevenTask may start a
                            // new one for this spec.
                            mSevenTask = null;
                        }

                        @Override
                        public void onError(String spec, int error) {
                            // For these two codes the spec is remembered as bad, so canTry7Html
                            // turns it down and later metadata lookups for it use ICY instead.
                            if (error == SevenTask.ERROR_NOT_7HTML || error == SevenTask.ERROR_BAD_URL) {
                                mLastBad7Html = spec;
                                removeSevenTaskStarter();
                            }
                        }
                    };
                    mSevenTask = new SevenTask(listener);
                    // The method returns without waiting; the outcome is handled entirely inside
                    // the listener above.
                    mSevenTask.execute(mCurrentItem.getFile());
                    // return true without setting error state
                    return true;
                }
                // otherwise try to reset the player and prepare again, just once
                mHandler.postDelayed(mRetryRunnable, 10);
                // This is the same single retry as in the shoutcast branch, with a shorter delay
                // of 10 ms against 100 ms.
                mPlayer.getNewMediaPlayer();
                mState = State.Stopped;
                mRetryingAfterError = true;
                return true;
            } else {
                // set mRetryingAfterError to false so that the error state will be
                // handled properly
                mRetryingAfterError = false;
            }
        }
        // Reached with mRetryingAfterError just cleared after a failed retry, or for an error
        // outside prepareAsync. Returning true stops MediaPlayer from calling onCompletion, which
        // would move the playlist on.
        handleError(getString(R.string.error_accessing_audio_file));

        // return true so play-list is not advanced
        return true;
    }

    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;

        // restart media player with new focus settings, or resume after a focus-loss pause
        if (mState == State.Playing || (mState == State.Paused && mLostFocusWhilePlaying)) {
            configAndStartMediaPlayer();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only the start of buffering is reported, and every info event is treated as handled.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Toast.makeText(this, R.string.buffering, Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        if (mPlayer != null && mPlayer.isPlaying()) {
            configAndStartMediaPlayer();
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // A finished prepare ends both retry cycles, so a later failure gets its own single retry.
        mFileBeingPrepared = "";
        mRetryingAfterError = false;
        mRetryingAfterIllegalState = false;
        // The user paused while preparing, so the player stays prepared but unstarted. An empty
        // mFileBeingPlayed makes alreadyPlayingTheCurrentItem false.
        if (mState == State.Paused) {
            // media paused before prepare finished, so don't start media
            cancelNotification();
            mFileBeingPlayed = "";
        } else {
            setState(State.Playing);
            mFileBeingPlayed = (mCurrentItem != null ? mCurrentItem.getFile() : "");
            String text = getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
            // mShowTickerText is set in onCompletion when moving to the next track. The
            // notification is cancelled and rebuilt so the ticker text appears again.
            if (mShowTickerText) {
                // clear notification and show ticker text
                cancelNotification();
                setUpAsForeground(text, text);
                mShowTickerText = false;
            } else {
                updateNotification(text, null);
            }

            // configure audio focus and start track
            configAndStartMediaPlayer();
        }

        // broadcast the now playing text (will catch "preparing" status in getNowPlayingText method)
        broadcastNowPlayingTextChanged();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        mSeekingTo = -1;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_PLAY.equals(action)) {
                processPlayRequest(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                boolean ignoreIfStopped = intent.getBooleanExtra(IGNORE_PAUSE_IF_STOPPED, false);
                processPauseRequest(ignoreIfStopped);
            } else if (ACTION_SKIP.equals(action)) {
                processSkipRequest();
            } else if (ACTION_STOP.equals(action)) {
                processStopRequest();
            } else if (ACTION_REWIND.equals(action)) {
                processRewindRequest();
            } else if (ACTION_URL.equals(action)) {
                processUrlRequest(intent);
            } else if (ACTION_START.equals(action)) {
                int playerType = intent.getIntExtra(PLAYER_TYPE, -1);
                if (playerType != -1) {
                    setPlayerType(playerType);
                    // Player type 2 turns on the audio cache, and any other given type turns it
                    // off. -1 leaves both unchanged.
                    setUseAudioCache((playerType == 2));
                }
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                processPauseIfPlayingRequest();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                processPlayIfPausedRequest(intent);
            }
        }

        return START_NOT_STICKY; // Means we started the service, but don't want it to
        // restart in case it's killed.
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true lets the system call onRebind when a client binds again.
        return true;
    }

    void playCurrentItem() {
        updateCurrentTrack();

        // if we are in the state of preparing the current item, just return
        // rather than preparing it again
        if (mState == State.Preparing && !mRetryingAfterIllegalState && !mRetryingAfterError &&
                alreadyPreparingTheCurrentItem() && isPreparing()) {
            // The retry flags force a fresh prepare even when the same file already seems to be
            // preparing. Without them a retry would return here and do nothing.
            return;
        }

        // Both markers are cleared first, so every error exit below leaves them empty and the
        // "already playing/preparing" checks fail for this item.
        mFileBeingPrepared = "";
        mFileBeingPlayed = "";

        if (mCurrentItem == null) {
            handleError(getString(R.string.no_track));
            return;
        }

        // try to get audio focus before we prepare, since prepare tends to
        // operate synchronously and takes a while to complete
        tryToGetAudioFocus();
        String file;

        try {
            file = mCurrentItem.getFile();
            if (file == null) {
                handleError(getString(R.string.error_current_item_has_no_file));
                return;
            }
            mIsStreaming = mCurrentItem.isStreaming();

            createMediaPlayerIfNeeded();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // set audio attributes for media playback
                mPlayer.setAudioAttributes(getPlaybackAttributes());
            } else {
                // on pre-Lollipop releases, set stream type to music
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }

            if (mCurrentItem.isAsset()) {
                // if the track is from the assets folder, set the data source
                //from the AssetFileDescriptor
                String dir = (mPlaylist != null ? mPlaylist.getFolder() : "");
                // An empty or null playlist folder leaves the file name as the asset path.
                String path = file;
                if (dir != null && !"".equals(dir)) {
                    path = dir + "/" + file;
                }
                AssetFileDescriptor afd = getAssets().openFd(path);
                try {
                    mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                } finally {
                    afd.close();
                }
            } else {
                // file is not an asset, so try to play from the cache first
                if (mAudioCacheService != null && mAudioCacheService.isCached(file)) {
                    String cacheFilePath = null;
                    // From JELLY_BEAN a file path is passed; older releases get a URI string.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        cacheFilePath = mAudioCacheService.getCacheFilePath(file);
                    } else {
                        cacheFilePath = mAudioCacheService.getCacheFileUri(file);
                    }
                    mPlayer.setDataSource(cacheFilePath);
                    // set status to playing
                    mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                } else {
                    // file is not in the cache, so play directly from Url or file URI
                    mPlayer.setDataSource(file);
                    // set status to streaming for an item that is not in the cache
                    if (mAudioCacheService != null) {
                        mAudioCacheService.setStatus(file, CacheItem.Status.STREAMING);
                    }
                }

                // start SevenTask if item is Shoutcast
                if (mCurrentItem.getTrackType().isShoutcast()) {
                    startSevenTask(file);
                }
            }

            // mState becomes Preparing before prepareAsync, so a pause that arrives during
            // preparation turns it into Paused. onPrepared then leaves the player unstarted.
            setState(State.Preparing);
            setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_loading) + ")");
            // This is recorded before prepareAsync, so a request that comes in while preparing
            // sees alreadyPreparingTheCurrentItem and does not start a second prepare.
            mFileBeingPrepared = file;
            mPlayer.prepareAsync();
            // A successful prepareAsync ends an IllegalState retry cycle, so a later exception
            // gets its own single retry.
            mRetryingAfterIllegalState = false;
            try {
                // prevents app from shutting off radio when streaming from internet
                if (mIsStreaming) {
                    // The Wifi lock is not reference-counted (see onCreate), so acquiring it again
                    // for each streamed item is harmless and one release frees it.
                    mWifiLock.acquire();
                } else {
                    if (mWifiLock.isHeld()) {
                        mWifiLock.release();
                    }
                }
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }
        } catch (IllegalStateException e) {
            // Only one retry is made. The flag stays true until prepareAsync succeeds, which lets
            // the retried playCurrentItem skip the early "already preparing" return.
            if (!mRetryingAfterIllegalState) {
                // try one time with player reset to idle state

                // set retrying flag
                mRetryingAfterIllegalState = true;

                // post retry attempt
                mHandler.postDelayed(mRetryRunnable, 100);

                // reset the player, which puts the player back into the idle state
                if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) {
                    // This resets the underlying player directly and bypasses the wrapper's
                    // canPerform checks, which led to the IllegalStateException in the first
                    // place.
                    try {
                        // reset the underlying media player directly, which sets it to idle
                        mPlayer.unprotected().reset();
                    } catch (IllegalStateException exError) {
                        exError.printStackTrace();
                        // 'reset' failed, so get a new media player instead, and prepare to retry
                        mPlayer.getNewMediaPlayer();
                        // The retry is already posted, so this only leaves the new player idle and
                        // Stopped for it.
                        mState = State.Stopped;
                        return;
                    }
                } else {
                    mPlayer.getNewMediaPlayer();
                    mState = State.Stopped;
                }
            } else {
                // IllegalState exception after one retry, so put up an error
                mRetryingAfterIllegalState = false;
                e.printStackTrace();
                // This is the second IllegalStateException in a row, so the flag was cleared above
                // and playback stops with an error.
                handleError(getString(R.string.audio_stream_error));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            handleError(getString(R.string.error_accessing_audio_file));
        } catch (IOException e) {
            e.printStackTrace();
            handleError(getString(R.string.error_accessing_audio_file));
        }
    }

    void playCurrentTrackInPlaylist() {
        boolean alreadyPlaying = (mPlaylist != null &&
                AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem()));
        playCurrentTrackInPlaylist(alreadyPlaying);
    }

    void playCurrentTrackInPlaylist(boolean alreadyPlaying) {
        if (mPlaylist != null) {
            // sameItem and samePlaylist are computed before mCurrentItem and mCurrentPlaylistId
            // are overwritten below.
            boolean sameItem = (alreadyPlaying && mCurrentItem != null &&
                    mCurrentItem.equals(mPlaylist.getCurrentItem()));
            mCurrentItem = mPlaylist.getCurrentItem();
            if (mCurrentItem != null) {
                boolean samePlaylist = (mCurrentPlaylistId != null &&
                        mCurrentPlaylistId.equals(mPlaylist.getPlaylistId()));
                mCurrentPlaylistId = mPlaylist.getPlaylistId();
                // A new foreground notification is posted only when switching playlists. Within
                // one playlist, onPrepared or playSameFile updates it.
                if (!samePlaylist) {
                    setUpAsForeground(getSongTitle() + " (" +
                            getString(R.string.audio_notification_playing) + ")");
                }
                if (sameItem) {
                    playSameFile();
                } else {
                    // Here the track differs but plays the same file, so only the title and
                    // metadata are refreshed and the running playback is kept.
                    if (alreadyPlaying) {
                        updateNotification(getSongTitle());
                        if (mCurrentItem.getTrackType().isShoutcast()) {
                            // start Seven task
                            startSevenTask(mCurrentItem.getFile());
                        } else {
                            if (mCurrentItem.getTitle() == null ||
                                    mCurrentItem.getTitle().length() == 0) {
                                setCurrentItemTitleFromMediaMetadata();
                            } else {
                                // broadcast the now-playing text for non-shoutcast items that
                                // are playing the same file
                                broadcastNowPlayingTextChanged();
                            }
                        }
                        playSameFile();
                    } else {
                        // A different file: all metadata lookups for the old item are cancelled
                        // before preparing the new one.
                        cancelIcyMetadataTask();
                        cancelMediaMetadataTask();
                        cancelSevenTask();
                        playCurrentItem();
                    }
                }
            } else {
                // no track found at mCurrentTrack
                mCurrentPlaylistId = null;
                handleError(getString(R.string.no_current_track));
            }
        } else {
            mCurrentPlaylistId = null;
            handleError(getString(R.string.error_nothing_to_play));
        }
    }

    void playFromUrl(String uri, String title, String description) {
        mCurrentItem = new AudioItem.Builder().setFile(uri).setTitle(title)
                .setDescription(description).setTrackType(AudioItem.TrackType.URI).build();
        // Track -2 marks an item played straight from a link, outside any playlist.
        setCurrentTrack(Playlist.CUSTOM_TRACK);

        tryToGetAudioFocus();
        playCurrentItem();
    }

    void playNextTrackInPlaylist() {
        if (mPlaylist != null) {
            // advance playlist to next track and play
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
            playCurrentTrackInPlaylist();
        } else {
            mCurrentPlaylistId = null;
            handleError(getString(R.string.error_nothing_to_play));
        }

    }

    /**
     * Unlike processPauseRequest, this never starts preparing anything: a stopped or already
     * paused player is left alone.
     */
    void processPauseIfPlayingRequest() {
        if (mState == State.Playing) {
            if (mPlayer == null || !mPlayer.canPerform(MediaPlayerWrapper.Action.PAUSE)) {
                // nothing to be done
                return;
            }
            // Pause media player and cancel the 'foreground service' state.
            setState(State.Paused);
            mPlayer.pause();
            if (mAudioCacheService != null && mCurrentItem != null && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
            }
            relaxResources(false, true); // while paused, we always retain the MediaPlayer
            giveUpAudioFocus();
        } else if (mState == State.Preparing) {
            setState(State.Paused);
            relaxResources(false, true); // while paused, we always retain the MediaPlayer
            giveUpAudioFocus();
        }
    }

    /**
     * The noisy-audio receiver passes ignorePauseIfStopped=true, so unplugging headphones while
     * stopped does not prepare a track.
     */
    void processPauseRequest(boolean ignorePauseIfStopped) {
        if (mState == State.Playing) {
            if (mPlayer == null || !mPlayer.canPerform(MediaPlayerWrapper.Action.PAUSE)) {
                // nothing to be done
                return;
            }
            // Pause media player and cancel the 'foreground service' state.
            setState(State.Paused);
            mPlayer.pause();
            if (mAudioCacheService != null && mCurrentItem != null && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
            }
        } else if (mState == State.Preparing) {
            setState(State.Paused);
        } else if (mState == State.Stopped && !ignorePauseIfStopped) {
            if (mPlaylist != null) {
                mCurrentPlaylistId = mPlaylist.getPlaylistId();
                mCurrentItem = mPlaylist.getCurrentItem();
            } else {
                mCurrentPlaylistId = null;
            }
            // From Stopped, a pause prepares the current item and then marks it Paused. onPrepared
            // sees Paused and does not start it, so the item is ready to resume.
            playCurrentItem();
            // This must come after playCurrentItem, which sets Preparing; the reverse order would
            // let onPrepared start playback.
            setState(State.Paused);
            // The player is kept while paused, but the foreground notification, Wifi lock and
            // metadata polling are released.
            relaxResources(false, true); // while paused, we always retain the MediaPlayer
            giveUpAudioFocus();
            return;
        } else {
            return;
        }

        relaxResources(false, true); // while paused, we always retain the MediaPlayer
        giveUpAudioFocus();
    }

    void processPlayIfPausedRequest(Intent intent) {
        // The AUDIO_ITEM extra must equal the current item, so a resume that was delayed while the
        // track changed does nothing.
        if (mState == State.Paused && mCurrentItem != null) {
            AudioItem audioItem =
                    intent.getParcelableExtra(AudioService.AUDIO_ITEM);
            // if the audioItem intent extra matches the current item, resume play
            if (mCurrentItem.equals(audioItem)) {
                if (mAudioCacheService != null && isPlayingOrPaused() && mPlayer.canPerform( MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                    // only update the cache if the item is still in the cache
                    if (mAudioCacheService.containsKey(mCurrentItem.getFile())) {
                        mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
                    }
                }
                tryToGetAudioFocus();
                mRetryingAfterError = false;
                mRetryingAfterIllegalState = false;
                setState(State.Playing);
                setUpAsForeground(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
                configAndStartMediaPlayer();
            }
        }
    }

    void processPlayRequest(Intent intent) {
        // check to see if the playlist ID has changed from the current one
        String playlistId = intent.getStringExtra(PLAYLIST_ID);
        // A play request for another playlist id is deferred until that playlist is loaded. If
        // either the prefix or the load intent extra is missing, the request is dropped.
        if (playlistId != null && (mPlaylist == null ||
                !playlistId.equals(mPlaylist.getPlaylistId()))) {
            // playlist ID has changed, so reload playlist and re-process COMMAND using callback
            String playlistManagerPrefix = intent.getStringExtra(PLAYLIST_MANAGER_PREFIX);
            PendingIntent loadIntent = intent.getParcelableExtra(PLAYLIST_LOAD_INTENT);

            if (playlistManagerPrefix != null && loadIntent != null) {
                // Put up a new notification when we start
                String title = intent.getStringExtra(TITLE);
                setUpAsForeground((title != null ?
                        title + " (" + getString(R.string.audio_notification_loading) + ")" :
                        "(" + getString(R.string.audio_notification_loading) + ")"));

                // set player type if it is specified in the intent
                int playerType = intent.getIntExtra(PLAYER_TYPE, -1);
                // The player type is applied before the playlist loads, so binding to the audio
                // cache starts in parallel. onServiceConnected may then be the one to run the
                // pending request.
                if (playerType != -1) {
                    setPlayerType(playerType);
                    setUseAudioCache((playerType == 2));
                }

                // keep a reference to the intent to process when playlist is loaded
                mPendingPlayIntent = intent;

                // register broadcast receiver
                registerPlaylistManagerReceiver(playlistManagerPrefix);

                try {
                    // A cancelled load intent is ignored. The receiver stays registered and the
                    // pending request stays stored until a playlist broadcast arrives.
                    loadIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    // do nothing
                }
            }
            return;
        }

        // we are either playing a new track in the currently-loaded playlist or
        // playing an item that is not from any playlist

        // first, update the position for the item currently being played
        if (mAudioCacheService != null && mCurrentItem != null && isPlayingOrPaused()
                && mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
            // only set seek position if item is still in the cache
            if (mAudioCacheService.containsKey(mCurrentItem.getFile())) {
                // The position of the item being left is saved before the track changes, but only
                // while it still has a cache entry.
                mAudioCacheService.setSeek(mCurrentItem.getFile(), mPlayer.getCurrentPosition());
            }
        }
        int track = intent.getIntExtra(TRACK_INDEX, -1);
        // Only a positive value is stored in mSeekTo, so a 0 or a missing extra never overrides an
        // earlier pending seek. configAndStartMediaPlayer consumes it.
        int seekTo = intent.getIntExtra(SEEK_TO, 0);
        int playerType = intent.getIntExtra(PLAYER_TYPE, -1);
        if (playerType != -1) {
            setPlayerType(playerType);
            setUseAudioCache((playerType == 2));
        }
        if (seekTo > 0) {
            // if we have a seek-to value for the upcoming track,
            // store it in the SEEK_TO instance variable
            mSeekTo = seekTo;
        }

        // try to get audio focus in case we don't have it and try to reset the media player
        // in any case, we are not in an error state
        tryToGetAudioFocus();
        mRetryingAfterError = false;
        mRetryingAfterIllegalState = false;

        // if we are preparing an item other than the playlist's current item, drop it
        if (mState == State.Preparing && mPlayer != null &&
                !alreadyPreparingTheCurrentItemInPlaylist()) {
            // An item other than the playlist's current one is being prepared, so the player is
            // replaced without a broadcast. The branches below then see Stopped and start the
            // right track.
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }

        // check if the requested track has the same file as the current item
        boolean alreadyPlaying = false;
        if (track != -1) {
            // A TRACK_INDEX of -1 means no track was named, and alreadyPlaying stays false.
            alreadyPlaying = currentTrackHasSameFileAsPlaylistTrack(track);
        }

        // set trackUnchanged to true if track is -1 or if the playlist's current track is already track
        boolean trackUnchanged = false;
        // This is computed before setCurrentTrack below; afterwards the playlist would always
        // report the requested track. True here means no track change, so no seek is done.
        if (track == -1 || (mPlaylist != null && mPlaylist.getCurrentTrack() == track)) {
            trackUnchanged = true;
        }

        if (mPlaylist != null && track != -1) {
            setCurrentTrack(track);
        }

        // Resuming from pause applies when no track was named, or when the named track plays the
        // same file as the paused item.
        if (mState == State.Paused && mCurrentItem != null && (track == -1 || alreadyPlaying)) {
            // if playing an item that is not in the currently-loaded playlist, just resume playback
            // or resume playback when the current item is the same as the item in the
            // currently-loaded playlist
            if (alreadyPlaying && !trackUnchanged && !isShoutcast()) {
                // same file on a different track, so seek to the requested position
                if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    // get the position from the intent
                    if (seekTo >= 0) {
                        // The seek position is broadcast at once, so listeners show it before
                        // playback resumes.
                        mPlayer.seekTo(seekTo);
                        broadcastPositionChanged(seekTo);
                    }
                }
            }
            // fromPlaylist is true only when a track index was given. In that case the playlist's
            // current item replaces mCurrentItem before resuming.
            resumePlaybackFromPaused((track != -1), alreadyPlaying);
        } else if (mState == State.Playing) {
            if (track != -1) {
                // same file on a different track, so seek to the requested position
                if (alreadyPlaying && !trackUnchanged && !isShoutcast()) {
                    if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                        // get the position from the intent
                        if (seekTo >= 0) {
                            mPlayer.seekTo(seekTo);
                            broadcastPositionChanged(seekTo);
                        }
                    }
                }
                playCurrentTrackInPlaylist(alreadyPlaying);
                // This re-broadcasts Playing even when the state did not change, because
                // broadcastStateChange carries the new mCurrentItem. It is skipped if playback
                // fell into another state.
                if (mState == State.Playing) {
                    setState(State.Playing);
                }
            }
        } else if (mState == State.Stopped || mState == State.Preparing || playlistHasChanged()) {
            // if mState is stopped, either play the current track or play the next track, if
            // track has already completed
            advanceToNextIfNoTrack();
            playCurrentTrackInPlaylist();
        }
    }

    void processRewindRequest() {
        // A prepare in progress is abandoned first, so the rewind acts on a Stopped player and
        // moves to the previous track.
        if (mState == State.Preparing && mPlayer != null) {
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }

        if (mState == State.Playing || mState == State.Paused) {
            // Within REWIND_THRESHOLD it goes to the previous track; later it restarts the current
            // one. For example, at 1800 ms it goes back a track, and at 4000 ms it seeks to 0.
            // Shoutcast streams always go back.
            if (mPlaylist != null && (isShoutcast() || mPlayer == null ||
                    mPlayer.getCurrentPosition() < REWIND_THRESHOLD)) {
                mPlaylist.goToPreviousTrack();
                boolean alreadyPlaying = AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem());

                // The previous track shares this file, so the player seeks to 0 instead of
                // re-preparing.
                if (alreadyPlaying && !isShoutcast()) {
                    if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                        // previous track has the same file, so seek to 0, the beginning of the media
                        mPlayer.seekTo(0);
                        broadcastPositionChanged(0);
                    }
                }
                playCurrentTrackInPlaylist(alreadyPlaying);
            } else {
                if (mPlayer != null &&
                        mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    mPlayer.seekTo(0);
                    broadcastPositionChanged(0);
                }
                // Rewinding a paused track also resumes it.
                if (mState == State.Paused) {
                    tryToGetAudioFocus();
                    setState(State.Playing);
                    setUpAsForeground(getSongTitle() + " (" +
                            getString(R.string.audio_notification_playing) + ")");
                    configAndStartMediaPlayer();
                }
            }
        } else if (mPlaylist != null) {
            mPlaylist.goToPreviousTrack();
            playCurrentTrackInPlaylist();
        }
    }

    void processSkipRequest() {
        // A prepare in progress is dropped, so the skip goes through playNextTrackInPlaylist.
        if (mState == State.Preparing && mPlayer != null) {
            mPlayer.getNewMediaPlayer();
            mState = State.Stopped;
        }
        if (mPlaylist != null && (mState == State.Playing || mState == State.Paused)) {
            mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
            boolean alreadyPlaying = AudioItem.haveSameFile(mCurrentItem, mPlaylist.getCurrentItem());

            // The next track shares this file, so the player seeks to 0 and keeps playing.
            if (alreadyPlaying && !isShoutcast()) {
                if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
                    // next track has the same file, so seek to 0, the beginning of the media
                    mPlayer.seekTo(0);
                    broadcastPositionChanged(0);
                }
            }
            playCurrentTrackInPlaylist(alreadyPlaying);
        } else {
            playNextTrackInPlaylist();
        }
    }

    void processStopRequest() {
        // Stopping resets the cached seek to 0, releases the player and focus, and stops the
        // service. The now-playing text is broadcast last so it reflects Stopped, not "Buffering".
        if (mState == State.Playing || mState == State.Paused || mState == State.Preparing) {
            setState(State.Stopped);
            cancelIcyMetadataTask();
            cancelMediaMetadataTask();
            cancelSevenTask();

            if (mAudioCacheService != null && mCurrentItem != null) {
                //reset seek to 0 for item being stopped while playing
                mAudioCacheService.setSeek(mCurrentItem.getFile(), 0);
            }

            // Let go of all resources...
            relaxResources(true, true);
            giveUpAudioFocus();

            // Tell any remaining clients that the service is done using the
            // MediaPlayer.
            stopSelf();

            // change now playing text and broadcast it
            broadcastNowPlayingTextChanged();
        }
    }

    void processUrlRequest(Intent intent) {
        // A URL request is ignored while preparing.
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
            tryToGetAudioFocus();
            playFromUrl(intent.getData().toString(), intent.getStringExtra(TITLE),
                    intent.getStringExtra(DESCRIPTION));
        }
    }

    void processUrlRequest(String uri, String title, String desc) {
        if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
            tryToGetAudioFocus();
            playFromUrl(uri, title, desc);
        }
    }

    /**
     * Register a Runnable that will start an IcyMetadataTask with the specified spec.
     *
     * @param spec  The URI of the metadata (URL), in String format.
     * @param delay The delay before the metadata task is started, in milliseconds.
     */
    protected void registerIcyMetadataTaskStarter(final String spec, long delay) {
        // A null spec or a delay of 0 or less schedules nothing. Only the latest starter is kept,
        // so callers remove the previous one first.
        if (spec == null || delay <= 0) {
            return;
        }
        // set up Runnable that will start the IcyMetadataTask with the specified spec and run it
        // after the specified delay, in milliseconds
        mIcyMetadataTaskStarter = new Runnable() {
            @Override
            public void run() {
                startIcyMetadataTask(spec);
            }
        };
        mHandler.postDelayed(mIcyMetadataTaskStarter, delay);
    }

    protected void registerSevenTaskStarter(final String spec, long delay) {
        // A spec already recorded as a bad 7.html is not scheduled again.
        if (spec == null || delay <= 0 || !canTry7Html(spec)) {
            return;
        }
        mSevenTaskStarter = new Runnable() {
            @Override
            public void run() {
                startSevenTask(spec);
            }
        };
        mHandler.postDelayed(mSevenTaskStarter, delay);
    }

    /**
     * Releases resources used by the service for playback. This includes the "foreground service"
     * status and notification, the Wifi lock and possibly the MediaPlayer.
     *
     * @param releaseMediaPlayerObj Indicates whether the Media Player should also be released or not
     * @param stopForeground        Indicates whether the foreground notification should be removed
     */
    void relaxResources(boolean releaseMediaPlayerObj, boolean stopForeground) {
        // stop being a foreground service
        stopForeground(stopForeground);

        // Metadata polling always stops here, even when the player is kept for a pause.
        removeIcyMetadataTaskStarter();
        cancelIcyMetadataTask();
        removeSevenTaskStarter();
        cancelSevenTask();

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayerObj && mPlayer != null) {
            // stop is called only while playing, and reset only when the wrapper allows it;
            // release always runs and clears mPlayer.
            if (mPlayer.isPlaying() && mPlayer.canPerform(MediaPlayerWrapper.Action.STOP)) {
                mPlayer.stop();
            }
            if (mPlayer.canPerform(MediaPlayerWrapper.Action.RESET)) {
                mPlayer.reset();
            }
            mPlayer.release();
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    protected void removeIcyMetadataTaskStarter() {
        if (mIcyMetadataTaskStarter != null) {
            mHandler.removeCallbacks(mIcyMetadataTaskStarter);
            mIcyMetadataTaskStarter = null;
        }
    }

    protected void removeSevenTaskStarter() {
        if (mSevenTaskStarter != null) {
            mHandler.removeCallbacks(mSevenTaskStarter);
            mSevenTaskStarter = null;
        }
    }

    public void seekTo(int milliseconds) {
        if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO) &&
                (mState == State.Playing || mState == State.Paused)) {
            mPlayer.seekTo(milliseconds);
        } else {
            mSeekTo = milliseconds;
        }
    }

    /**
     * Start MediaMetadataTask for the current item. The AudioService listens for the
     * media metadata task to complete, and then sets the title of the current item to the
     * retrieved metadata. If the task returns null or its empty item, the title is left unchanged.
     */
    protected void setCurrentItemTitleFromMediaMetadata() {
        MediaMetadataTaskCompletedListener l = new MediaMetadataTaskCompletedListener() {
            @Override
            public void onCompleted(MediaMetadata result) {
                // An empty result leaves the title unchanged.
                if (result != null && result != MediaMetadata.emptyItem()) {
                    mCurrentItem = new AudioItem.Builder(mCurrentItem)
                            .setTitle(result.getTitle()).build();
                    updateNotification(getSongTitle());
                    // broadcast the now-playing text if it has just been changed
                    broadcastNowPlayingTextChanged();
                }

                // set current MediaMetadataTask to null
                mMediaMetadataTask = null;
            }
        };

        // The asset path is built the same way as in playCurrentItem. For example, folder "audio"
        // and file "1.mp3" give "audio/1.mp3". mCurrentItem must not be null here.
        if (mCurrentItem.isAsset()) {
            AssetMediaMetadataTask assetTask = new AssetMediaMetadataTask(l);
            mMediaMetadataTask = assetTask;
            try {
                // get folder from playlist and prepend it to the text of the asset item to create
                // the path and filename to retrieve
                String file = mCurrentItem.getFile();
                String dir = (mPlaylist != null ? mPlaylist.getFolder() : "");
                if (dir != null && !"".equals(dir)) {
                    file = dir + "/" + file;
                }
                AssetFileDescriptor afd = getAssets().openFd(file);
                assetTask.execute(afd);
            } catch (IOException e) {
                e.printStackTrace();
                mMediaMetadataTask = null;
            }
        } else {
            MediaMetadataTask uriTask = new MediaMetadataTask(l);
            mMediaMetadataTask = uriTask;
            uriTask.execute(mCurrentItem.getFile());
        }
    }

    void setPlayerType(int playerType) {
        mPlayerType = playerType;
    }

    /**
     * Switching to a playlist with other ids stops playback and releases the player first. The new
     * playlist is then given the current state.
     */
    void setPlaylist(Playlist playlist) {
        if (mPlaylist != null && !mPlaylist.hasSameIds(playlist)) {
            // reset play back state if we are changing playlists in the middle of playback
            setState(State.Stopped);
            relaxResources(true, true);
            giveUpAudioFocus();
        }
        mPlaylist = playlist;
        // set player state for new playlist
        if (mPlaylist != null) {
            mPlaylist.setPlayerState(mState);
        }
    }

    public void setPlaylistMode(Playlist.PlaylistMode mode) {
        if (mPlaylist != null) {
            mPlaylist.setPlaylistMode(mode);
        }
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(mode);
        }
        if (mPlayer != null && mPlayer.canPerform(MediaPlayerWrapper.Action.SET_LOOPING)) {
            try {
                // Applied to the live player at once, so repeat-one takes effect mid-track.
                mPlayer.setLooping(mode == Playlist.RepeatMode.ONE_TRACK);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setState(State newState) {
        // setState always broadcasts, even when the state is unchanged. Some callers rely on that
        // to re-announce the current item.
        mState = newState;

        // if we have a playlist, change the state of the playlist as well
        if (mPlaylist != null) {
            mPlaylist.setPlayerState(mState);
        }

        // update the audio cache service, if we are bound to it
        if (mCurrentItem != null && mAudioCacheService != null) {
            String file = mCurrentItem.getFile();
            if (file != null) {
                if (mState == State.Stopped) {
                    mAudioCacheService.setStatus(file, CacheItem.Status.STOPPED);
                } else if (mState == State.Playing) {
                    if (mPlayer != null) {
                        // While Playing, the cache status follows the player's data source: a
                        // remote source is STREAMING and the others are PLAYING.
                        if (mPlayer.isAssetDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        } else if (mPlayer.isRemoteDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.STREAMING);
                        } else if (mPlayer.isExternalDataSource()) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        } else if (mPlayer.isDataSourceFromPath(mAudioCacheService.getCacheFolder())) {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        } else {
                            mAudioCacheService.setStatus(file, CacheItem.Status.PLAYING);
                        }
                    } else {
                        // Without a player, STREAMING is reported only for a streamed item that is
                        // not in the cache.
                        mAudioCacheService.setStatus(file, (mIsStreaming && !mAudioCacheService.isCached(file) ? CacheItem.Status.STREAMING : CacheItem.Status.PLAYING));
                    }
                } else if (mState == State.Paused) {
                    if (mPlayer != null &&
                            mPlayer.canPerform(MediaPlayerWrapper.Action.GET_CURRENT_POSITION)) {
                        int seek = mPlayer.getCurrentPosition();
                        // Pausing stores the position in the cache together with the PAUSED
                        // status.
                        mAudioCacheService.setSeekAndStatus(file, seek, CacheItem.Status.PAUSED);
                    } else {
                        mAudioCacheService.setStatus(file, CacheItem.Status.PAUSED);
                    }
                }
            }
        }

        // broadcast the state change
        broadcastStateChange(mState);
    }

    /**
     * This updates mState and the playlist only, with no cache status and no broadcast.
     */
    protected void setStatePrivately(State newState) {
        mState = newState;

        // if we have a playlist, change the state of the playlist as well
        if (mPlaylist != null) {
            mPlaylist.setPlayerState(mState);
        }
    }

    /**
     * Configures service as a foreground service. A foreground service is a service that's doing
     * something the user is actively aware of (such as playing music), and must appear to the user
     * as a notification. That's why we create the notification here.
     *
     * @param text The text to use in the notification.
     */
    void setUpAsForeground(String text) {
        setUpAsForeground(text, null);
    }

    /**
     * Configures service as a foreground service. A foreground service is a service that's doing
     * something the user is actively aware of (such as playing music), and must appear to the user
     * as a notification. That's why we create the notification here.
     *
     * @param text      The text to use in the notification.
     * @param tickerText The text to display in the ticker.
     */
    void setUpAsForeground(String text, String tickerText) {
        // Without a playlist no activity class is known, so no notification is posted and the
        // service does not go to the foreground.
        if (mPlaylist != null) {
            String className = mPlaylist.getActivityClassName();
            try {
                Class<?> clazz = Class.forName(className);
                Intent notificationIntent = new Intent(this, clazz);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
										Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The track index is added for player type 2 or for activity classes whose names
                // end in "_Episode".
                if (mPlayerType == 2 || className.endsWith("_Episode")) {
                    // if sending an episode audio notification, include the track index
                    // for the current track
                    notificationIntent.putExtra("TRACK_INDEX", mPlaylist.getCurrentTrack());
                }
                notificationIntent.putExtra("fromNotification", true);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
                // its extras, so the notification opens the latest track.
                PendingIntent pendingIntent = TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                // The builder is reused between updates. cancelNotification sets it to null so the
                // next build starts fresh.
                if (mNotificationBuilder == null) {
                    mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                            .setOngoing(true)
                            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                            .setPriority(NotificationCompat.PRIORITY_LOW);
                }
                mNotificationBuilder.setTicker(tickerText);
                mNotificationBuilder.setContentTitle(getString(R.string.app_name));
                mNotificationBuilder.setContentText(text);
                mNotificationBuilder.setContentIntent(pendingIntent);
                Notification notification = mNotificationBuilder.build();

                // startForeground and notify share getNotificationId(), so updateNotification
                // replaces this same notification.
                startForeground(getNotificationId(), notification);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUseAudioCache(boolean useAudioCache) {
        mUseAudioCache = useAudioCache;
        if (mUseAudioCache) {
            bindToAudioCache();
        } else {
            unbindFromAudioCache();
        }
    }

    /**
     * Start an IcyMetadataTask with the specified spec. The metadata task is stored in
     * mIcyMetadataTask. If there is already an IcyMetadataTask with the same spec, this
     * method does not try to start a new IcyMetadataTask.
     *
     * @param spec The URI of the metadata (URL), in String format.
     */
    protected void startIcyMetadataTask(final String spec) {
        if (spec == null) {
            return;
        }

        boolean taskNeeded = true;

        // if a metadata task is currently running, check its spec to see if it is equal to the
        // one being passed into this method
        if (mIcyMetadataTask != null) {
            // The comparison ignores case, so a running task for the same spec in other casing is
            // kept.
            taskNeeded = !spec.equalsIgnoreCase(mIcyMetadataTask.getSpec());

            // if the new spec differs from the running task's spec, cancel the running task
            if (taskNeeded) {
                // cancel current task
                mIcyMetadataTask.setOnCompletedListener(null);
                // always call cancel with mayInterruptIfRunning
                // set to true
                mIcyMetadataTask.cancel(true);
                // The listener is detached before cancelling, so a late result from the old stream
                // cannot change the current item's title.
                mIcyMetadataTask = null;

                // set empty metadata count back to 0 for the new spec
                mEmptyMetadataCounter = 0;
            }
        }

        // start a new metadata task with the specified spec if one is needed
        if (taskNeeded) {
            // if new spec is the same as the previous spec, do not reset
            // the empty metadata counter. Otherwise, reset it to zero
            if (!spec.equalsIgnoreCase(mIcyMetadataTaskLastSpec)) {
                // The empty counter also starts again when the spec differs from the last one
                // started, even if no task was running.
                mEmptyMetadataCounter = 0;
            }
            // set the last spec value
            mIcyMetadataTaskLastSpec = spec;
            // only start a new metadata task if the empty metadata limit for the current
            // network state has not been reached
            if (mEmptyMetadataCounter < getMaxEmptyMetadatas(this)) {
                // instantiate metadata task and run it
                mIcyMetadataTask =
                        new IcyMetadataTask(mIcyMetadataListener, getMaxIcyMetadataHeaderSearchTime(this));
                // No task is started once the empty limit is reached: 3 on a constrained network,
                // 9 otherwise.
                mIcyMetadataTask.execute(spec);
            }
        }
    }

    protected void startSevenTask(String spec) {
        if (spec == null) {
            return;
        }
        // A spec that already failed for 7.html goes straight to ICY metadata.
        if (!canTry7Html(spec)) {
            // 7.html has already failed for this spec, so use ICY metadata instead
            startIcyMetadataTask(spec);
            return;
        }
        // if the 7.html tasks is already running for the current item, don't start a new one
        if (mSevenTask != null && spec.equals(mSevenTask.getSpec())) {
            return;
        }

        // otherwise, start a new SevenTask for the current item
        mSevenTask = new SevenTask(mSevenTaskListener);
        if (mSevenTask != null) {
            mSevenTask.execute(spec);
        }
    }

    void tryToGetAudioFocus() {
        // SDK >= 26: request focus using the AudioFocusRequest
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // No request is made while already Focused. A failed request leaves mAudioFocus
            // unchanged.
            if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.requestFocus(getFocusRequest())) {
                mAudioFocus = AudioFocus.Focused;
            }
        } else {
            // SDK < 26: request focus without an AudioFocusRequest
            if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
                mAudioFocus = AudioFocus.Focused;
            }
        }
    }

    void updateNotification(String text) {
        updateNotification(text, null);
    }

    void updateNotification(String text, String tickerText) {
        if (mPlaylist != null) {
            String className = mPlaylist.getActivityClassName();
            try {
                Class<?> clazz = Class.forName(className);
                Intent notificationIntent = new Intent(this, clazz);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
											Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (mPlayerType == 2 || className.endsWith("_Episode")) {
                    // if sending an episode audio notification, include the track index
                    // for the current track
                    notificationIntent.putExtra("TRACK_INDEX", mPlaylist.getCurrentTrack());
                }
                notificationIntent.putExtra("fromNotification", true);
                PendingIntent pendingIntent = TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(notificationIntent)
                        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

                if (mNotificationBuilder == null) {
                    mNotificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                            .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                            .setOngoing(true)
                            .setCategory(NotificationCompat.CATEGORY_TRANSPORT)
                            .setPriority(NotificationCompat.PRIORITY_LOW);
                }
                mNotificationBuilder.setTicker(tickerText);
                mNotificationBuilder.setContentTitle(getString(R.string.app_name));
                mNotificationBuilder.setContentText(text);
                mNotificationBuilder.setContentIntent(pendingIntent);
                Notification notification = mNotificationBuilder.build();

                // This only replaces the posted notification and does not change the foreground
                // status.
                mNotificationManager.notify(getNotificationId(), notification);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection mAudioCacheConnection = new ServiceConnection() {

        private static final String TAG = "mAudioCacheConnection";

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LocalBinder<AudioCacheService> binder = (LocalBinder<AudioCacheService>)service;
            mAudioCacheService = binder.getService();
            mBoundToCache = true;
            // This is the other half of the deferral in PlaylistManagerReceiver. It runs the
            // pending request only when its playlist id matches the loaded playlist.
            if (mPendingPlayIntent != null && mPlaylist != null) {
                // check to see if the playlist ID is the same as the pending intent
                String playlistId = mPendingPlayIntent.getStringExtra(PLAYLIST_ID);

                // if the playlist has been retrieved, process the play intent
                if (playlistId != null && playlistId.equals(mPlaylist.getPlaylistId())) {
                    processPlayRequest(mPendingPlayIntent);
                    // clear pending intent
                    mPendingPlayIntent = null;
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mBindingToCache is left unchanged.
            mBoundToCache = false;
            mAudioCacheService = null;
        }
    };

}
