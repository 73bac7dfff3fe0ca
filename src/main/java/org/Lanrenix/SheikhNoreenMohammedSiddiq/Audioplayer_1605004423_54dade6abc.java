package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Screen that lists audio tracks or podcast episodes and drives playback through a bound
 * AudioService; in podcast mode it also binds AudioCacheService for downloads.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements
		View.OnClickListener,
		AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
		PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

	private static final String TAG = "AudioActivity";

	private static final String CACHE_FILENAME = "audio_cache.dat";
	/**
	 * Map file under an earlier name; its entries are merged into CACHE_FILENAME and the file is
	 * deleted whenever the cache service is bound.
	 */
	private static final String OLD_CACHE_FILENAME = "Audioplayer_1605004423_54dade6abc_cache.dat";
	/**
	 * One day, 86,400,000 ms.
	 */
	static final long MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static final int EPISODE_ACTIVITY_RESULT = 1;

	// Context menu item ids
	private static final int ID_CONTEXT_MENU_RINGTONE = 1;
	private static final int ID_CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int ID_CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int ID_CONTEXT_MENU_SHARE = 4;
	private static final int ID_CONTEXT_MENU_STOP_PLAYBACK = 5;
	private static final int ID_CONTEXT_MENU_TRACK_INFO = 6;
	private static final int ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int ID_CONTEXT_MENU_DOWNLOAD = 12;
	private static final int ID_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int ID_CONTEXT_MENU_STREAM = 14;
	private static final int ID_CONTEXT_MENU_PLAY = 15;
	private static final int ID_CONTEXT_MENU_PAUSE = 16;
	private static final int ID_CONTEXT_MENU_STOP = 17;
	private static final int ID_CONTEXT_MENU_REWIND = 18;
	private static final int ID_CONTEXT_MENU_DELETE = 19;

	public static final String AUDIO_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity";
	public static final String SOUNDBOARD_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity";

	private static final String PLAYLIST = "PLAYLIST";
	public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	public static final String REPEAT_MODE = "REPEAT_MODE";

	private static final String SHOWING_TRACK_INFO = "SHOWING_TRACK_INFO";

	private static final String ACTIVITY_TYPE = "Audio";

	private static final String INITIAL_COUNTER_STRING = "0:00";

	// Audio service variables
	private static final int mPlayerType = 0;

	//Permission request types
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

	private static final int SYSTEM_SETTINGS_WRITE_REQUEST = 50;

	private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();

	private android.support.v4.content.c localBroadcastManager;

	int mActivityIndex = -1;

	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;

	// if autoplay mode is enabled, this will be the default play mode when autoplaying
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;

	private boolean mAutoplayFirstTrack;

	private View mTrackInfoView;
	private int mTrackInfoScrollY;
	private String mTrackInfoTitle;
	private String mTrackInfoDescription;
	private String mTrackInfoArtist;
	private String mTrackInfoAlbum;
	private String mTrackInfoYear;
	private String mTrackInfoShoutcast;
	private CancellableTask mTrackInfoMetadataTask;

	private RefreshAudioCacheTask mRefreshAudioCacheTask;

	private boolean mOrientationChanging;

	private AudioService mService;
	private AudioCacheService mAudioCacheService;
	private AudioCache mAudioCache;

	private AudioItem mGettingTrackInfo;
	private volatile String mLastBad7Html;

	private PlaylistManagerReceiver mPlaylistManagerReceiver;
	private AudioServiceReceiver mAudioServiceReceiver;
	private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
	private SetRingtoneReceiver mSetRingtoneReceiver;

	private Toast mToast = null;

	protected LinearLayoutManager mLayoutManager;

	protected RecyclerView mRecyclerView;

	private TextView mTimeCurrent;
	private TextView mTimeTotal;

	private ImageButton mPauseButton;
	private ImageButton mPlayButton;
	private ImageButton mStopButton;
	private SeekBar mSeekBar;

	private MenuItem mRefresh;

	private Playlist mPlaylist;
	private boolean mPlaylistIsExpandable;

	// signals that the playlist should start playing when it is ready
	private int mAutoPlayTrack = -1;

	private String mStatusText;
	private TextView mTitle;

	private int mediaControlsBackgroundColor;
	/**
	 * ARGB with alpha 0xDF (223 of 255, about 87% opaque) white; the disabled colour is currently
	 * the same value.
	 */
	private int mediaControlsColor = 0xDFFFFFFF;
	private int mediaControlsColorDisabled = 0xDFFFFFFF;

	private boolean mBound = false;
	private boolean mBinding = false;
	private boolean mBoundToCache;
	private boolean mBindingToCache;

	private boolean bContextRingtoneEnabled = true;
	private boolean bContextNotificationSoundEnabled = true;
	private boolean bContextAlarmSoundEnabled = true;
	private boolean bContextShareEnabled = true;
	private boolean bOptionsMenuShareEnabled = true;
	private boolean mNeedRefreshAction;
	private boolean mStartProgressWhenActionReady;
	private boolean mShowingTrackInfo;

	private static boolean mDownloadEnabled = true;

	private boolean blinkOn = false;
	// Toggles the visibility of the current time every half second
	private Blink mBlinker = new Blink(500, new Runnable() {
		@Override
		public void run() {
			if (mTimeCurrent != null) {
				mTimeCurrent.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	private final Handler mHandler = new Handler();

	private int mOriginalRotation = -1;

	/**
	 * Refreshes position every 1000 ms and re-posts itself only while playing, so after a pause or
	 * stop the loop ends and must be posted again on resume.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			if (mService != null) {
				if (mSeekBar != null) {
					int msec = mService.getCurrentPosition();
					if (msec != -1) {
						mSeekBar.setProgress(msec);
						setTimeCurrent(formatCounterString(msec));
					} else {
						// The -1 sentinel is passed straight to the seek bar here, unlike the 0
						// used in attachSeekBar.
						mSeekBar.setProgress(msec);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if (mService.isPlaying())
						mSeekBar.postDelayed(onEverySecond, 1000);
				} else if (isInRadioMode()) {
					int msec = mService.getCurrentPosition();
					if (msec != -1) {
						setTimeCurrent(formatCounterString(msec));
					} else {
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if (mService.isPlaying())
						mTimeCurrent.postDelayed(onEverySecond, 1000);
				}
			}
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		private static final String TAG = "AudioServiceConnection";

		// The seek bar and time label are attached before the playlist is reconciled, so they
		// reflect whatever the service already holds.
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get LocalService instance
			mService = (AudioService) ((LocalBinder) service).getService();
			mBound = true;

			// Attach the seekbar, if present
			attachSeekBar();

			// Start the ticker view, if in radio mode
			if (isInRadioMode()) {
				attachCurrentTime();
			}

			if (mService != null && isSamePlaylist() && mService.getState() == AudioService.State.Paused) {
				startTimeBlink();
			}

			if (mPlaylist != null && mService != null) {
				Playlist newPlaylist = mService.getPlaylist();
				if (newPlaylist != null && newPlaylist.size() != 0) {
					// Check that current playlist contains the tracks of the old playlist without doing EXPENSIVE equals() over two lists
					if (mPlaylist.hasSamePlaylistId(newPlaylist)) {
						mPlaylist = newPlaylist;
						mService.setPlayerType(mPlayerType);
						mService.setUseAudioCache(isInPodcastMode());
						if (isInPodcastMode()) {
							PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
							if (adapter != null)
								adapter.setPlaylist(newPlaylist);
						} else {
							AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
							if (adapter != null)
								adapter.setPlaylist(newPlaylist);
						}
					}
				} else {
					// No playlist in the service yet, so populate it
					mService.setPlaylist(mPlaylist);
					mService.setPlayerType(mPlayerType);
					mService.setUseAudioCache(isInPodcastMode());
				}

				// If in podcast mode, refresh the audio cache
				if (isInPodcastMode())
					refreshAudioCache();

				// Autoplay runs only after the service holds a playlist. An explicit track index
				// wins over first-track autoplay, and both flags are cleared so a later reconnect
				// does not restart playback.
				if (mAutoPlayTrack >= 0) {
					playTrack(mAutoPlayTrack);
					mAutoPlayTrack = -1;
					mAutoplayFirstTrack = false;
				} else if (mAutoplayFirstTrack) {
					playTrack(0);
					mAutoplayFirstTrack = false;
				}
			}
			// Runs even when no playlist was set, so indicators are refreshed on every connect.
			initializeIndicators();
		}

		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	private ServiceConnection mAudioCacheConnection = new ServiceConnection() {
		private static final String TAG = "AudioCacheConnection";

		public void onServiceConnected(ComponentName name, IBinder service) {
			// We've bound to LocalService, cast the IBinder and get LocalService instance
			mAudioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
			mBoundToCache = true;

			// Migrate any existing old audio cache map file to the current audio cache map file.
			mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);
			mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);

			if (isInPodcastMode()) {
				// If the Audio Service is streaming from the current playlist, turn on audio cache for the service.
				if (mService != null && mPlaylist != null)
					if (mPlaylist.hasSameIds(mService.getPlaylist()))
						mService.setUseAudioCache(true);

				PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
				if (adapter != null)
					adapter.setAudioCache(mAudioCacheService);

				// If in podcast mode, refresh the audio cache
				refreshAudioCache();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBoundToCache = false;
			// Clearing the adapter's cache reference keeps it from querying a disconnected
			// service.
			mAudioCache = null;

			if (isInPodcastMode()) {
				PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
				if (adapter != null)
					adapter.setAudioCache(null);
			}
		}
	};

	/**
	 * Keeps the request type and list position so the settings-screen result can resume the
	 * action; both go back to -1 when the user declines or cancels.
	 */
	private void askToModifySystemSettings(int request, int position) {
		mPermissionRequestType = request;
		mPermissionRequestPosition = position;

		showMessageOKCancel(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							// Positive button
							case DialogInterface.BUTTON_POSITIVE:
								// Opens the system write-settings screen for this package; the
								// outcome returns under SYSTEM_SETTINGS_WRITE_REQUEST.
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								intent.setData(Uri.parse("package:org.Lanrenix.SheikhNoreenMohammedSiddiq"));
								startActivityForResult(intent, SYSTEM_SETTINGS_WRITE_REQUEST);
								break;

							// Negative button
							case DialogInterface.BUTTON_NEGATIVE:
							// Every button but positive, including neutral, counts as a refusal.
							default:
								mPermissionRequestType = -1;
								mPermissionRequestPosition = -1;
								break;
						}
					}
				},
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mPermissionRequestType = -1;
						mPermissionRequestPosition = -1;
					}
				});
	}

	private void attachCurrentTime() {
		// Does nothing unless in radio mode and the service is playing this screen's playlist.
		if (isInRadioMode() && mService != null && isSamePlaylist()) {
			if (mService.isAlive()) {
				if (mTitle == null) {
					setStatusText(mService.getNowPlayingText());
				}
				int msec = mService.getCurrentPosition();
				setTimeCurrent(msec != -1 ? formatCounterString(msec) : INITIAL_COUNTER_STRING);
				if (mService.isPlaying() && mTimeCurrent != null)
					mTimeCurrent.postDelayed(onEverySecond, 1000);
			} else {
				setTimeCurrent(INITIAL_COUNTER_STRING);
			}
			updatePlayPauseMediaButtons(mService.isPlaying());
		}
	}

	private void attachSeekBar() {
		// The layout may have no seek bar, in which case nothing is attached.
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mService != null && isSamePlaylist()) {
				mSeekBar.setEnabled(true);
				if (mService.isAlive()) {
					// Max and progress are both in milliseconds, so a dragged progress value goes
					// to seekTo unchanged.
					mSeekBar.setMax(mService.getDuration());
					if (mTitle == null || mStatusText == null
							|| mStatusText.equals(getString(R.string.no_track))) {
						setStatusText(mService.getNowPlayingText());
					}
					int msec = mService.getCurrentPosition();
					if (msec != -1) {
						mSeekBar.setProgress(msec);
						setTimeCurrent(formatCounterString(msec));
					} else {
						mSeekBar.setProgress(0);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					int duration = mService.getDuration();
					setTimeTotal(duration != -1 ? formatCounterString(duration) : INITIAL_COUNTER_STRING);
					if (mService.isPlaying())
						mSeekBar.postDelayed(onEverySecond, 1000);
				} else {
					mSeekBar.setProgress(0);
				}
				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if (fromUser && mService != null) {
							// When the service holds another playlist, dragging moves only the
							// label, not playback.
							if (isSamePlaylist()) {
								mService.seekTo(progress);
							}
							setTimeCurrent(formatCounterString(progress));
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
				updatePlayPauseMediaButtons(mService.isPlaying());
			} else {
				// Nothing from this playlist is loaded in the service
				mSeekBar.setEnabled(false);
				mSeekBar.setProgress(0);
				updatePlayPauseMediaButtons(false);
				setTimeCurrent(INITIAL_COUNTER_STRING);
				setTimeTotal(INITIAL_COUNTER_STRING);
				setStatusText(getString(R.string.no_track));
				stopTimeBlink();
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	private void bindToAudioCache() {
		// Flags prevent a second bind while one is pending or active; an already bound service
		// only repeats the map-file migration.
		if ((!mBoundToCache) && (!mBindingToCache)) {
			mBindingToCache = true;

			Intent audioCacheIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);

			// Started as well as bound so the cache service can keep running after this activity
			// unbinds.
			startService(audioCacheIntent);
			bindService(audioCacheIntent, mAudioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (mBoundToCache && mAudioCacheService != null) {
			// Migrate any existing old audio cache map file to the current audio cache map file.
			mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);
			mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
		}
	}

	private void bindToAudioService() {
		// Unlike the cache service, the audio service is only bound here, not started.
		if ((!mBound) && (!mBinding)) {
			mBinding = true;
			// Attempt to bind service
			Intent audioIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.START", null, this, AudioService.class);
			audioIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", mPlayerType);
			bindService(audioIntent,
					mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * False when the cache service is not bound or the name is null or empty.
	 */
	private boolean cacheFileExists(String fileName) {
		if (mAudioCacheService != null) {
			if (fileName != null && fileName.length() > 0) {
				String cacheFilePath = mAudioCacheService.getCacheFilePath(fileName);
				File cacheFile = new File(cacheFilePath);
				return (cacheFile.exists());
			}
		}
		return false;
	}

	// Whether the cache status of the item allows a new download.
	private boolean canDownload(String url) {
		// With no cache service bound, nothing can be downloaded.
		if (mAudioCacheService == null)
			return false;
		CacheItem.Status status = mAudioCacheService.getStatus(url);
		// Any other status, including null for an unknown URL, allows a download.
		if (status == CacheItem.Status.QUEUED ||
				status == CacheItem.Status.DOWNLOADING ||
				status == CacheItem.Status.DOWNLOADED ||
				status == CacheItem.Status.PLAYING) {
			return false;
		} else {
			return true;
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
