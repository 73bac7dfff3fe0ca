/*
 * Shows a playlist of audio tracks in a RecyclerView and controls playback through a bound
 * AudioService, using a control bar with play, pause, previous, next, shuffle, repeat, a seek bar
 * and time counters. The playlist is built straight from resource arrays, or, when those arrays
 * hold expandable items, it is loaded and expanded by the playlist manager service, which reports
 * back through local broadcasts. onStart binds to the playback service and registers the
 * receivers, and onStop undoes both. When the connection arrives, the activity's Playlist is
 * reconciled with the service's copy and any pending autoplay runs. Shuffle and repeat choices are
 * stored in shared preferences and pushed to both playlists. Row context menus can set a track as
 * a ringtone, notification or alarm sound after settings and storage permission checks, share it,
 * or open a track info dialog that a background metadata task fills.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.app.ActivityManager;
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
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
import java.util.Date;

/**
 * Acts as the click listener for the control bar buttons and as the row click and context menu
 * callback for both adapters. Which adapter is installed, AudioAdapter or PodcastAdapter, depends
 * on isInPodcastMode(), and every cast of mRecyclerView.getAdapter() in this class follows the
 * same test.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements
		View.OnClickListener,
		AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
		PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

	private static final String TAG = "AudioActivity";

	/**
	 * Map file the cache service is told to use as current. The cache receiver also refreshes
	 * cache state when a load broadcast names either this file or OLD_CACHE_FILENAME.
	 */
	private static final String CACHE_FILENAME = "audio_cache.dat";
	/**
	 * Older map file name. Each time the cache service connects, this file is passed to
	 * mergeAndDeleteAudioCacheMapFile after CACHE_FILENAME has been set as current.
	 */
	private static final String OLD_CACHE_FILENAME = "Audioplayer_1605004423_54dade6abc_cache.dat";
	/**
	 * Maximum age handed to the playlist manager when loading the saved playlist, one day or
	 * 86,400,000 ms. onCreate passes 0 instead while a track info dialog is being restored after
	 * rotation.
	 */
	static final long MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Ids for the activity's managed dialogs, used with showDialog and removeDialog.
	 * onCreateDialog builds the dialog for an id and onPrepareDialog fills it each time it is
	 * shown.
	 */
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static final int EPISODE_ACTIVITY_RESULT = 1;

	// Context menu item ids
	private static final int ID_CONTEXT_MENU_RINGTONE = 1;
	/**
	 * These constants are used as the group id of each context menu entry, while the item id
	 * carries the row position. onContextItemSelected switches on the group id, so the values must
	 * stay distinct.
	 */
	private static final int ID_CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int ID_CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int ID_CONTEXT_MENU_SHARE = 4;
	private static final int ID_CONTEXT_MENU_STOP_PLAYBACK = 5;
	private static final int ID_CONTEXT_MENU_TRACK_INFO = 6;
	/**
	 * Ids from 11 upward are the download, stream and playback entries that createContextMenu adds
	 * only in podcast mode.
	 */
	private static final int ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int ID_CONTEXT_MENU_DOWNLOAD = 12;
	private static final int ID_CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
	private static final int ID_CONTEXT_MENU_STREAM = 14;
	private static final int ID_CONTEXT_MENU_PLAY = 15;
	private static final int ID_CONTEXT_MENU_PAUSE = 16;
	private static final int ID_CONTEXT_MENU_STOP = 17;
	private static final int ID_CONTEXT_MENU_REWIND = 18;
	private static final int ID_CONTEXT_MENU_DELETE = 19;

	/**
	 * Names of the preference files. getPreferences() picks the audio file in audio mode and the
	 * sound board file otherwise, so shuffle and repeat are stored separately for each mode.
	 */
	public static final String AUDIO_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity";
	public static final String SOUNDBOARD_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity";

	private static final String PLAYLIST = "PLAYLIST";
	/**
	 * Preference keys that hold the enum name of the shuffle and repeat modes. They are read back
	 * with valueOf, so a stored value must exactly match an enum constant name.
	 */
	public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	public static final String REPEAT_MODE = "REPEAT_MODE";

	private static final String SHOWING_TRACK_INFO = "SHOWING_TRACK_INFO";

	private static final String ACTIVITY_TYPE = "Audio";

	/**
	 * Counter text shown when the service reports no position (-1), before playback starts, and
	 * whenever nothing from this playlist is loaded.
	 */
	private static final String INITIAL_COUNTER_STRING = "0:00";

	// Audio service variables
	private static final int mPlayerType = 0;

	//Permission request types
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	/**
	 * Each permission request type is also the requestCode passed to requestPermissions, so
	 * onRequestPermissionsResult can map the result back to a tone type. 1 means ringtone, 2
	 * notification and 3 alarm.
	 */
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private final static int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;

	/**
	 * Request code for the system write-settings screen. onActivityResult matches it to resume the
	 * pending tone request once the user returns.
	 */
	private static final int SYSTEM_SETTINGS_WRITE_REQUEST = 50;

	/**
	 * Static, so one instance is shared by all instances of this activity. isParentReachable()
	 * asks it whether the parent activity can be reached.
	 */
	private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();

	/**
	 * Obtained in onCreate. Every receiver is registered and unregistered through it, so the
	 * receivers only see broadcasts sent within this app's process.
	 */
	private LocalBroadcastManager localBroadcastManager;

	/**
	 * Position of this activity in the activity_000_classes array. It is looked up once in
	 * onCreate and used to fetch the activity title for fallback share text.
	 */
	int mActivityIndex = -1;

	/**
	 * A tone request waiting on a permission or settings round trip: the request type and the row
	 * position. Both are reset to -1 once the request completes, is refused or is cancelled, and
	 * -1 in either means nothing is pending.
	 */
	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;

	// if autoplay mode is enabled, this will be the default play mode when autoplaying
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;

	/**
	 * When true, track 0 is played once both the playlist and the service are ready. onCreate sets
	 * it to false, and it is cleared after its first use.
	 */
	private boolean mAutoplayFirstTrack;

	/**
	 * State of the track info dialog: the inflated content view, the description scroll offset and
	 * the texts shown. Everything except the view is saved in onSaveInstanceState, so the dialog
	 * can be refilled after a configuration change.
	 */
	private View mTrackInfoView;
	private int mTrackInfoScrollY;
	private String mTrackInfoTitle;
	private String mTrackInfoDescription;
	private String mTrackInfoArtist;
	private String mTrackInfoAlbum;
	private String mTrackInfoYear;
	private String mTrackInfoShoutcast;
	/**
	 * Running metadata task behind the progress dialog. It is cancelled when that dialog is
	 * cancelled or the activity is destroyed, and nulled when the task finishes.
	 */
	private CancellableTask mTrackInfoMetadataTask;

	/**
	 * Most recent cache reconciliation task. onStop cancels it and clears the reference.
	 */
	private RefreshAudioCacheTask mRefreshAudioCacheTask;

	/**
	 * Set to true in onRetainCustomNonConfigurationInstance and back to false in onPause.
	 */
	private boolean mOrientationChanging;

	/**
	 * Service instances taken from the binders in the two ServiceConnections. They are null until
	 * connected, and most service calls in this class check for null first.
	 */
	private AudioService mService;
	private AudioCacheService mAudioCacheService;
	private AudioCache mAudioCache;

	/**
	 * Item whose info is being fetched. Preparing the progress dialog reads it to start the fetch,
	 * and it is saved across rotation so the fetch restarts in the new instance.
	 */
	private AudioItem mGettingTrackInfo;
	/**
	 * Last URL for which SevenTask reported ERROR_NOT_7HTML or ERROR_BAD_URL; canTry7Html refuses
	 * it. Declared volatile so writes are visible across threads.
	 */
	private volatile String mLastBad7Html;

	/**
	 * Each receiver is created by its register method and set back to null by its unregister
	 * method. The null test in register makes a second registration a no-op.
	 */
	private PlaylistManagerReceiver mPlaylistManagerReceiver;
	private AudioServiceReceiver mAudioServiceReceiver;
	private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
	private SetRingtoneReceiver mSetRingtoneReceiver;

	/**
	 * A single Toast reused by statusToast, so a new status message replaces the one on screen
	 * instead of queuing behind it.
	 */
	private Toast mToast = null;

	/**
	 * Used by saveListPositionToPrefs and setListPositionFromPrefs to remember the first fully
	 * visible row.
	 */
	protected LinearLayoutManager mLayoutManager;

	protected RecyclerView mRecyclerView;

	/**
	 * Looked up lazily by setTimeCurrent and setTimeTotal, so they may still be null before the
	 * first update.
	 */
	private TextView mTimeCurrent;
	private TextView mTimeTotal;

	/**
	 * Play and pause share one slot in the bar, and updatePlayPauseMediaButtons decides which of
	 * the two is visible.
	 */
	private ImageButton mPauseButton;
	private ImageButton mPlayButton;
	private ImageButton mStopButton;
	/**
	 * onStop sets this to null and attachSeekBar finds it again. The ticker only updates and
	 * reposts through the seek bar while this reference is non-null.
	 */
	private SeekBar mSeekBar;

	/**
	 * Refresh menu item whose action view is expanded to show progress. It is null when the menu
	 * has not been built yet or has no refresh action.
	 */
	private MenuItem mRefresh;

	/**
	 * The activity's own playlist object. The service may hold a different instance, and
	 * isSamePlaylist() compares the two by their ids.
	 */
	private Playlist mPlaylist;
	/**
	 * True when the track arrays contain items the playlist manager must expand. In that case the
	 * playlist arrives by broadcast instead of being built in onCreate.
	 */
	private boolean mPlaylistIsExpandable;

	// signals that the playlist should start playing when it is ready
	private int mAutoPlayTrack = -1;

	/**
	 * Last text passed to setStatusText. It is kept so the title can be restored after rotation
	 * and compared with the "no track" string.
	 */
	private String mStatusText;
	private TextView mTitle;

	/**
	 * Colours of the control bar. mediaControlsColorDisabled tints the shuffle and repeat icons
	 * when their mode is off. Both start at 0xDFFFFFFF until setMediaControlColors replaces them.
	 */
	private int mediaControlsBackgroundColor;
	private int mediaControlsColor = 0xDFFFFFFF;
	private int mediaControlsColorDisabled = 0xDFFFFFFF;

	/**
	 * mBinding and mBindingToCache mark a bind already requested, so the bind methods do not issue
	 * a second one. mBound and mBoundToCache are set by the connection callbacks and cleared on
	 * unbind.
	 */
	private boolean mBound = false;
	private boolean mBinding = false;
	private boolean mBoundToCache;
	private boolean mBindingToCache;

	/**
	 * Switches for the context menu entries and the options menu share item; all start as true.
	 */
	private boolean bContextRingtoneEnabled = true;
	private boolean bContextNotificationSoundEnabled = true;
	private boolean bContextAlarmSoundEnabled = true;
	private boolean bContextShareEnabled = true;
	private boolean bOptionsMenuShareEnabled = true;
	/**
	 * mNeedRefreshAction keeps the refresh item in the options menu. mStartProgressWhenActionReady
	 * postpones showing progress until onCreateOptionsMenu has found that item.
	 */
	private boolean mNeedRefreshAction;
	private boolean mStartProgressWhenActionReady;
	/**
	 * True while the track info dialog is open. Its OK button and cancel clear it, and it is saved
	 * across rotation.
	 */
	private boolean mShowingTrackInfo;

	/**
	 * Static, so shared by every instance. It gates the download entries of the podcast context
	 * menu.
	 */
	private static boolean mDownloadEnabled = true;

	/**
	 * Current phase of the blinking counter, flipped on each blink tick.
	 */
	private boolean blinkOn = false;
	// Toggles the visibility of the current time every half second
	private Blink mBlinker = new Blink(500, new Runnable() {
		@Override
		public void run() {
			// The tick does nothing until the counter view has been looked up, so blinking before
			// the first time update has no effect.
			if (mTimeCurrent != null) {
				mTimeCurrent.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	/**
	 * Created on the thread that builds the activity. It is used to post dialog changes from task
	 * callbacks onto that thread.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int mOriginalRotation = -1;

	/**
	 * One-second ticker that reschedules itself. It copies the service position into the seek bar
	 * and counter, and reposts only while the service is playing, so it stops on its own once
	 * playback stops or pauses.
	 */
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			if (mService != null) {
				if (mSeekBar != null) {
					// getCurrentPosition() returns -1 when there is no position; the counter then
					// shows 0:00 instead of a formatted time.
					int msec = mService.getCurrentPosition();
					if (msec != -1) {
						mSeekBar.setProgress(msec);
						setTimeCurrent(formatCounterString(msec));
					} else {
						mSeekBar.setProgress(msec);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					// The next tick is posted through the seek bar, so it runs on that view's UI
					// thread.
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

	/**
	 * Connection to the playback service. On connect it stores the service and syncs the bar. If
	 * the service already holds a non-empty playlist with the same playlist id, the activity
	 * adopts the service's instance; otherwise it hands its own playlist to the service. After
	 * that, any pending autoplay runs.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		private static final String TAG = "AudioServiceConnection";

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

			// A paused session of this same playlist makes the counter blink, so the user sees it
			// is paused.
			if (mService != null && isSamePlaylist() && mService.getState() == AudioService.State.Paused) {
				startTimeBlink();
			}

			if (mPlaylist != null && mService != null) {
				Playlist newPlaylist = mService.getPlaylist();
				// A missing or empty service playlist counts as "no playlist yet" and is replaced
				// by the activity's list.
				if (newPlaylist != null && newPlaylist.size() != 0) {
					// Check that current playlist contains the tracks of the old playlist without doing EXPENSIVE equals() over two lists
					if (mPlaylist.hasSamePlaylistId(newPlaylist)) {
						// After this assignment the activity and the service share one Playlist
						// object, so track changes made by the service show in the adapter
						// directly.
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

				// Pending autoplay. A track index from the launch intent takes precedence over
				// playing track 0, and both flags are cleared so it fires once. initializeList
				// runs the same autoplay if the playlist arrives after the connection, and
				// whichever runs first consumes the request.
				if (mAutoPlayTrack >= 0) {
					playTrack(mAutoPlayTrack);
					mAutoPlayTrack = -1;
					mAutoplayFirstTrack = false;
				} else if (mAutoplayFirstTrack) {
					playTrack(0);
					mAutoplayFirstTrack = false;
				}
			}
			// The shuffle and repeat icons are refreshed last, after mPlaylist may have been
			// replaced by the service's instance.
			initializeIndicators();
		}

		// Called when the connection to a bound service is lost. Only the bound flag is cleared;
		// mService keeps its last reference.
		public void onServiceDisconnected(ComponentName className) {
			mBound = false;
		}
	};

	/**
	 * Connection to the download cache service. On connect it selects the current map file and
	 * merges the old one. In podcast mode it also turns on cache use for a matching playback
	 * session, gives the service to the adapter and reconciles cache state.
	 */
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
			// Marks the cache as unbound and, in podcast mode, detaches it from the adapter so
			// rows stop querying it.
			mBoundToCache = false;
			mAudioCache = null;

			if (isInPodcastMode()) {
				PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
				if (adapter != null)
					adapter.setAudioCache(null);
			}
		}
	};

	/**
	 * Shows an OK/Cancel dialog asking for the write-settings permission. The request type and row
	 * are stored first, because OK leaves for the system settings screen and onActivityResult
	 * needs them to continue. Cancel, back or any other button forgets the request.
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
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// A package: URI opens the settings page for this app alone,
								// rather than the full list of apps.
								intent.setData(Uri.parse("package:org.Lanrenix.SheikhNoreenMohammedSiddiq"));
								startActivityForResult(intent, SYSTEM_SETTINGS_WRITE_REQUEST);
								break;

							// Negative button
							case DialogInterface.BUTTON_NEGATIVE:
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

	/**
	 * Radio-mode counterpart of attachSeekBar. It refreshes the status text, counter and
	 * play/pause buttons from the service and starts the ticker, but only while the service holds
	 * this playlist.
	 */
	private void attachCurrentTime() {
		if (isInRadioMode() && mService != null && isSamePlaylist()) {
			if (mService.isAlive()) {
				// The status text is taken from the service only when the title view has not been
				// found yet. playTrack nulls mTitle to force this refresh.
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

	/**
	 * Finds the seek bar again, since onStop clears it, and syncs it with the service. When the
	 * service holds this playlist, the bar's maximum is the track duration in ms and its progress
	 * the current position. Otherwise the bar is disabled and the whole bar is reset to the "no
	 * track" state.
	 */
	private void attachSeekBar() {
		mSeekBar = findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mService != null && isSamePlaylist()) {
				mSeekBar.setEnabled(true);
				if (mService.isAlive()) {
					mSeekBar.setMax(mService.getDuration());
					// The service's now-playing text replaces the title only when the title is
					// unset or still shows "no track", so other status text such as an error is
					// kept.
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
					// A duration of -1 means unknown and shows 0:00. Any other value is formatted
					// by formatCounterString.
					int duration = mService.getDuration();
					setTimeTotal(duration != -1 ? formatCounterString(duration) : INITIAL_COUNTER_STRING);
					// The ticker starts only while playing. A later Playing broadcast calls
					// attachSeekBar again, which restarts it.
					if (mService.isPlaying())
						mSeekBar.postDelayed(onEverySecond, 1000);
				} else {
					mSeekBar.setProgress(0);
				}
				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags react, so progress set by code (fromUser false) never
						// seeks. The seek is sent only if the service still holds this playlist at
						// drag time, but the counter follows the drag either way.
						if (fromUser && mService != null) {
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
				// Rows are rebound after the reset, so they are redrawn against the current
				// adapter state.
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Starts and binds the cache service once. startService keeps it running after this activity
	 * unbinds, and BIND_IMPORTANT raises its priority while bound. If it is already bound, only
	 * the map-file selection and merge are repeated.
	 */
	private void bindToAudioCache() {
		if ((!mBoundToCache) && (!mBindingToCache)) {
			mBindingToCache = true;

			Intent audioCacheIntent = new Intent(AudioCacheService.ACTION_START, null, getApplicationContext(), AudioCacheService.class);

			startService(audioCacheIntent);
			bindService(audioCacheIntent, mAudioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
		} else if (mBoundToCache && mAudioCacheService != null) {
			// Migrate any existing old audio cache map file to the current audio cache map file.
			mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);
			mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
		}
	}

	/**
	 * Binds to the playback service without starting it, and BIND_AUTO_CREATE creates it if
	 * needed. The guard prevents a second bind while one is pending or active. PLAYER_TYPE travels
	 * in the bind intent.
	 */
	private void bindToAudioService() {
		if ((!mBound) && (!mBinding)) {
			mBinding = true;
			// Attempt to bind service
			Intent audioIntent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
			audioIntent.putExtra(AudioService.PLAYER_TYPE, mPlayerType);
			bindService(audioIntent,
					mConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * True only when the cache service is bound, the name is non-empty and the path the service
	 * resolves for it exists on disk.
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
		// Without a bound cache service, no download is offered. Any status other than the four
		// listed, including NONE, STOPPED or a null status, allows a new download.
		if (mAudioCacheService == null)
			return false;
		CacheItem.Status status = mAudioCacheService.getStatus(url);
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
			if (SetRingtoneService.RINGTONE_SET.equals(action)) {
			} else if (SetRingtoneService.ERROR.equals(action)) {
			}
		}
	}

    /**
     * Settings.System.canWrite is a runtime check from API 23 (M) on. Older versions get true
     * here, so the settings detour is skipped.
     */
    private boolean canModifySystemSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return Settings.System.canWrite(this);
        else
            return true; // return true if API less than 23
    }

    /**
     * Streaming is offered unless the item is already streaming, downloading, downloaded or
     * playing. Without the cache service it is never offered.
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
    /**
     * Null URLs are refused, as is the single URL last recorded as bad. Any other URL, including
     * one that failed with a different error, may be tried.
     */
    private boolean canTry7Html(String shoutcastBaseUrl) {
        return shoutcastBaseUrl != null && !shoutcastBaseUrl.equals(mLastBad7Html);
    }

    /**
     * Builds the share text for the options menu. While the service is alive it uses the
     * now-playing text, followed by a space and the file URL for podcast or live-stream items.
     * Otherwise it uses the playlist's current item through getShareTextForItem. If both give an
     * empty string, it falls back to the listening_to string filled with this activity's title.
     */
    private Intent createShareIntent() {
        String text = "";

        if (mService != null && mService.isAlive()) {
            String nowPlaying = mService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem currentAudioItem = mService.getCurrentItem();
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
     * Share intent for one row. It shows a toast and returns null when there is no playlist or no
     * item at that position, so callers must check for null, as onContextItemSelected does.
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
     * Cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode
     * at each step. The current mode comes from getRepeatMode, so preferences decide where the
     * cycle starts.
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
     * Asks the playlist manager to expand the remote items. A fresh Playlist built with the
     * current modes goes through the manager's static setter, and the intent carries the resource
     * ids of the four track arrays and the save file name. SAVE_AFTER_EXPANDING asks the manager
     * to store the result. The answer comes back as BROADCAST_PLAYLIST_EXPANDED, whose handler
     * stops the progress indicator started here.
     */
    private void expandRemotePlaylistItems() {
        Intent intent = new Intent(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_EXPAND,
                null, getApplicationContext(), Audioplayer_1605000666_01d97efc22_PlaylistManager.class);

        Playlist playlist = new Playlist.Builder(this)
                .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1")
                .setPlaybackMode(getPlaybackMode())
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getActivityClassNameForPlaylist())
                .build();
        // If the builder returns null, the user gets a toast and the list is initialised with
        // whatever mPlaylist currently holds.
        if (playlist != null) {
            Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(playlist);

            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_files);
            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.TITLES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_titles);
            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.DESCRIPTIONS_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_descriptions);
            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.TRACK_TYPES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_types);
            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME, "Audioplayer_1605004423_54dade6abc_playlist.json");
            intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.SAVE_AFTER_EXPANDING, true);

            startService(intent);
            startProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            initializeList();
        }
    }

    /**
     * Turns a millisecond count into the text shown by the time labels, using the shared counter
     * formatter.
     */
    private static String formatCounterString(int millisecs) {
        return MathUtils.formatCounterStringFromMillisecs(millisecs);
    }

    /**
     * Class name stored in built playlists: a fixed class name in podcast mode, otherwise the
     * runtime class of this instance.
     */
    private String getActivityClassNameForPlaylist() {
        if (isInPodcastMode())
            return "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc";
        else
            return this.getClass().getName();
    }

    /**
     * Event name for analytics. For example, ACTIVITY_TYPE "Audio" lower-cases to "audio" and
     * gives "audio_event".
     */
    private String getFirebaseActivityTypeEventName() {
        return ACTIVITY_TYPE.toLowerCase() + "_event";
    }

    /**
     * Service intent that plays one track. It carries TRACK_INDEX, PLAYER_TYPE, the playlist id
     * when a playlist is given, the manager prefix and a non-empty title. It also carries a
     * PendingIntent wrapping the manager's load intent for the saved playlist file, built with max
     * age 0.
     */
    static Intent getLoadAndPlayServiceIntent(
            Context context, Playlist playlist, int playerType, int trackIndex, String trackTitle) {
        Intent intent = new Intent(AudioService.ACTION_PLAY, null, context, AudioService.class);
        intent.putExtra(AudioService.TRACK_INDEX, trackIndex);
        intent.putExtra(AudioService.PLAYER_TYPE, playerType);
        if (playlist != null)
            intent.putExtra(AudioService.PLAYLIST_ID, playlist.getPlaylistId());
        intent.putExtra(AudioService.PLAYLIST_MANAGER_PREFIX, Audioplayer_1605000666_01d97efc22_PlaylistManager.getPlaylistManagerPrefix());
        if (trackTitle != null && !trackTitle.isEmpty())
            intent.putExtra(AudioService.TITLE, trackTitle);
        Intent loadIntent = Audioplayer_1605000666_01d97efc22_PlaylistManager.getLoadIntent(
                context, "Audioplayer_1605004423_54dade6abc_playlist.json", 0L);
        if (loadIntent != null) {
            // Each load PendingIntent gets a fresh request code from RequestCode.getNext().
            // PendingIntents made for the same target with the same request code would otherwise
            // resolve to the same one.
            PendingIntent loadPendingIntent = PendingIntent.getService(
                    context, RequestCode.getNext(), loadIntent, 0);
            intent.putExtra(AudioService.PLAYLIST_LOAD_INTENT, loadPendingIntent);
        }
        return intent;
    }

    /**
     * Wraps the load-and-play intent in a service PendingIntent with the caller's request code and
     * flags. The download-and-play menu action passes it to the cache service as its autoplay
     * intent.
     */
    static PendingIntent getPendingLoadAndPlayIntent(
            Context context, Playlist playlist, int playerType, int trackIndex, String trackTitle,
            int requestCode, int flags) {
        Intent loadAndPlayServiceIntent =
                getLoadAndPlayServiceIntent(context, playlist, playerType, trackIndex, trackTitle);
        return loadAndPlayServiceIntent != null ?
                PendingIntent.getService(context, requestCode, loadAndPlayServiceIntent, flags) : null;
    }

    /**
     * Both paths return this activity's class. The reflective lookup runs only in podcast mode,
     * and a failed lookup falls through to the class literal.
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

    /**
     * Audio mode uses automatic playback mode; every other mode uses manual.
     */
    private Playlist.PlaybackMode getPlaybackMode() {
        Playlist.PlaybackMode playbackMode;

        if (isInAudioMode())
            playbackMode = Playlist.PlaybackMode.AUTOMATIC;
        else
            playbackMode = Playlist.PlaybackMode.MANUAL;

        return playbackMode;
    }

    /**
     * Effective shuffle mode: music mode reads preferences, other modes use SEQUENTIAL. A null
     * from preferences falls back to the playlist's mode, then the service's, then SEQUENTIAL.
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

    /**
     * Returns null only if no preference object is available; a missing key yields SEQUENTIAL. A
     * stored name that is not an enum constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.PlaylistMode getPlaylistModeFromPrefs() {
        Playlist.PlaylistMode playlistMode = null;

        SharedPreferences prefs = getPreferences();
        if (prefs != null)
            playlistMode = Playlist.PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE,
                    Playlist.PlaylistMode.SEQUENTIAL.name()));

        return playlistMode;
    }

    /**
     * Chooses this activity's shared preference file by mode. This differs from
     * Activity.getPreferences(int), the per-activity file that the list position methods use.
     */
    private SharedPreferences getPreferences() {
        return getSharedPreferences(isInAudioMode() ?
                AUDIO_PREFS_NAME : SOUNDBOARD_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Effective repeat mode: radio and podcast modes are always OFF. Other modes read preferences
     * and fall back to the playlist's mode, then the service's, then OFF.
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
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name()));

        return repeatMode;
    }

    /**
     * Display name of a RingtoneManager type for toast messages. Any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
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
     * Builds "title (artist, album, date)" from the parts that are present, then appends the file
     * URL for podcast or live-stream items. With no title it uses the file alone. Podcast dates
     * are parsed and shown as an abbreviated date, while other dates are used as stored. For
     * example, title "Intro", artist "X", no album and date "2001" give "Intro (X, 2001)". The
     * result is always wrapped in the listening_to string.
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
     * Fetches the data for the track info dialog and is called when the progress dialog is
     * prepared. Non-stream items are read by MediaMetadataTask from the file path, or by
     * AssetMediaMetadataTask from an asset descriptor. Live streams go through SevenTask unless
     * their URL is recorded as bad. Each success path removes the progress dialog, fills the
     * mTrackInfo fields and shows DIALOG_TRACK_INFO.
     */
    private void getTrackInfo(final AudioItem audioItem) {
        if (audioItem != null) {
            if (!audioItem.getTrackType().isShoutcast()) {
                // Recorded before the task starts, so a rotation during the fetch restores it and
                // the re-shown progress dialog fetches again.
                mGettingTrackInfo = audioItem;

                final AudioItem audioItemFinal = audioItem;

                MediaMetadataTaskCompletedListener onFinish = new MediaMetadataTaskCompletedListener() {
                    @Override
                    public void onCompleted(MediaMetadata result) {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                        mGettingTrackInfo = null;

                        mTrackInfoTitle = audioItemFinal.getTitle();
                        // A null result still opens the dialog. Artist, album and year are empty,
                        // so onPrepareDialog hides those rows.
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
                        mTrackInfoScrollY = 0;
                        mShowingTrackInfo = true;

                        mTrackInfoMetadataTask = null;

                        showDialog(DIALOG_TRACK_INFO);
                        AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "MediaMetadata", null);
                    }
                };

                // Non-asset items are passed by path or URL. Asset items must be opened through
                // the AssetManager with the playlist folder prepended: for example, folder "a/b"
                // and file "x.mp3" open "a/b/x.mp3".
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
                        if (folder != null && !"".equals(folder))
                            path = folder + "/" + path;
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
                        task.execute(assetFileDescriptor);
                    } catch (IOException e) {
                        e.printStackTrace();

                        mTrackInfoMetadataTask = null;
                        mGettingTrackInfo = null;

                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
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

                                    showDialog(DIALOG_TRACK_INFO);
                                    AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "Error (AssetFileDescriptor)", null);
                                }
                            });
                        }
                    }
                }
            } else {
                // URLs not recorded as bad are queried. For a bad URL the dialog opens at once
                // with the item's data and an empty stats section.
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
                            // These two errors record the URL so canTry7Html refuses it next time.
                            // Other error codes leave the URL open to another try.
                            if (statusCode == SevenTask.ERROR_NOT_7HTML || statusCode == SevenTask.ERROR_BAD_URL) {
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
            // A null item removes the progress dialog and shows a toast. Posting to the handler
            // runs this after the current dialog preparation has returned.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);

                        Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
                    }
                });
            }
            AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", "Error (AudioItem null)", null);
        }
    }

    /**
     * Inflates the music control bar from its stub in audio mode, then registers this activity as
     * the click listener of every control button present in the layout. Missing buttons are
     * skipped.
     */
    private void initializeActivity() {
        if (isInAudioMode()) {
            ViewStub stub = findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                // NO_ID lets the inflated root keep the id from its own layout instead of taking
                // the stub's id.
                stub.setInflatedId(View.NO_ID);

                View inflated = stub.inflate();
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                }
            }
        }
        if (mPlayButton == null) {
            mPlayButton = findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }
        if (mPauseButton == null) {
            mPauseButton = findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        ImageButton ib = findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        ib = findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        ib = findViewById(R.id.indicator_shuffle);
        if (ib != null) {
            ib.setOnClickListener(this);
        }

        ib = findViewById(R.id.indicator_repeat);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
    }

    /**
     * Shows the effective shuffle and repeat modes on the bar icons. It is called after each
     * playlist change, because the modes are resolved from preferences, the playlist and the
     * service.
     */
    private void initializeIndicators() {
        setShuffleIndicator(getPlaylistMode());
        setRepeatIndicator(getRepeatMode());

    }

    /**
     * Creates the row adapter on the first call, or hands the current playlist to the existing
     * adapter. It then restores the saved scroll position and runs a pending autoplay. Autoplay
     * here fires only if the service is stopped, or is paused on a different playlist, so an
     * active session is never interrupted.
     */
    private void initializeList() {
        if (mRecyclerView == null) {
            return;
        }
        if (mRecyclerView.getAdapter() == null) {
            if (isInPodcastMode()) {
                mRecyclerView.setAdapter(new PodcastAdapter(this, this, this,
                        mPlaylist, mAudioCacheService, R.layout.audio_list_row_audioplayer_1605004423_54dade6abc));
            } else {
                mRecyclerView.setAdapter(new AudioAdapter(this, this, this,
                        mPlaylist, R.layout.audio_list_row_audioplayer_1605004423_54dade6abc));
            }
        } else {
            if (isInPodcastMode()) {
                PodcastAdapter a = (PodcastAdapter) mRecyclerView.getAdapter();
                if (a != null) {
                    a.setPlaylist(mPlaylist);
                    if (mAudioCacheService != null) {
                        a.setAudioCache(mAudioCacheService);
                    }
                }
            } else {
                AudioAdapter a = (AudioAdapter) mRecyclerView.getAdapter();
                if (a != null) {
                    a.setPlaylist(mPlaylist);
                }
            }
        }
        setListPositionFromPrefs();

        if (mPlaylist != null && mService != null) {

            // Autoplay track (e.g. after item selection) if requested
            if (mAutoPlayTrack >= 0) {
                boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                // For example, if the service is paused on this same playlist, the pending track
                // index is dropped without playing anything.
                if (mService.isStopped() || (mService.isPaused() && !samePlaylist)) {
                    playTrack(mAutoPlayTrack);
                }
                mAutoPlayTrack = -1;
            }

            // Otherwise, autoplay the first track if requested
            else if (mAutoplayFirstTrack) {
                boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                if (mService.isStopped() || (mService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            mAutoplayFirstTrack = false;
        }
    }

    private boolean isDownloading(String filename) {
        if (mAudioCacheService == null) {
            return false;
        } else {
            return mAudioCacheService.getStatus(filename) == CacheItem.Status.DOWNLOADING;
        }
    }

    /**
     * Counts queued as well as active downloads. It returns false without a bound cache service.
     */
    private boolean isDownloadingOrQueued(String filename) {
        if (mAudioCacheService == null) {
            return false;
        } else {
            CacheItem.Status status = mAudioCacheService.getStatus(filename);
            return (status == CacheItem.Status.QUEUED) || (status == CacheItem.Status.DOWNLOADING);
        }
    }

    /**
     * Storage mounted read-only still counts as readable.
     */
    private static boolean isExternalStorageReadable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    /**
     * Only storage mounted read-write counts as writeable.
     */
    private static boolean isExternalStorageWriteable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * Each mode check returns a constant: audio and music are true, while radio, podcast and sound
     * board are false. Every mode branch in this activity therefore resolves the same way on each
     * call.
     */
    private boolean isInAudioMode() {
        return true;
    }

    private boolean isInMusicMode() {
        return true;
    }

    private boolean isInRadioMode() {
        return false;
    }

    private boolean isInPodcastMode() {
        return false;
    }

    private boolean isInSoundBoardMode() {
        return false;
    }

    /**
     * The device counts as a phone unless telephony reports PHONE_TYPE_NONE, and a missing
     * TelephonyManager also counts as a phone. The ringtone entry and ringtone setting require a
     * phone.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return (telephonyManager == null) || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True when both playlists exist and the service's playlist has the same ids as this one. Most
     * updates from the service are applied only when this holds.
     */
    private boolean isSamePlaylist() {
        return ((mService != null) && (mPlaylist != null) &&
                (mPlaylist.hasSameIds(mService.getPlaylist())));
    }

    /**
     * Scans the running services for an exact class name match. A null or empty name returns false
     * at once.
     */
    private boolean isServiceRunning(final String className) {
        if (className == null || "".equals(className)) {
            return false;
        }

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals((info.service.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis unchanged:
     * MAX_AGE_MILLISECS from onCreate and onRestart, or 0 when a dialog is being restored. The
     * result arrives as BROADCAST_PLAYLIST_LOADED or BROADCAST_PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_LOAD, null, this,
                Audioplayer_1605000666_01d97efc22_PlaylistManager.class);

        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME, "Audioplayer_1605004423_54dade6abc_playlist.json");
        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.MAX_AGE_MILLISECS, maxAgeMillis);

        startService(intent);
    }

    /**
     * Plays one row. It sets the playlist's current track, gives the playlist to the service and
     * sends the service's play action with TRACK_INDEX. If the service is not bound, it binds with
     * the same intent; otherwise it re-syncs the seek bar. Without an adapter item or a service
     * reference, only the current track changes.
     */
    private void playTrack(final int index) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(index);
        }

        AudioItem item = null;

        if (isInPodcastMode()) {
            PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
            item = (adapter == null) ? null : (AudioItem) adapter.getItem(index);
        } else {
            AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
            item = (adapter == null) ? null : (AudioItem) adapter.getItem(index);
        }

        if ((item != null) && (mService != null)) {

            mService.setPlaylist(mPlaylist);
            mService.setPlayerType(mPlayerType);
            mService.setUseAudioCache(isInPodcastMode());

            Intent intent = new Intent(mService.getPlayAction(), null, this,
                    mService.getClass());

            intent.putExtra(AudioService.TRACK_INDEX, index);

            // Check if we have a saved position
            if (isInPodcastMode() && (mAudioCacheService != null)) {
                int pos = mAudioCacheService.getSeek(item.getFile());
                if (pos >= 0) {
                    intent.putExtra(AudioService.SEEK_TO, pos);
                }
            }

            startService(intent);

            // Clearing mTitle makes attachSeekBar and attachCurrentTime take the status text from
            // the service again.
            mTitle = null;

            if (!mBound) {
                mBinding = true;
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                attachSeekBar();
            }
        }
    }

    /**
     * Starts a new reconciliation task on each call and keeps the newest reference, so onStop
     * cancels the latest one.
     */
    private void refreshAudioCache() {
        mRefreshAudioCacheTask = new RefreshAudioCacheTask();
        if (mRefreshAudioCacheTask != null) {
            mRefreshAudioCacheTask.execute();
        }
    }

    /**
     * Registers for every cache service event type. The null test limits this to one registration.
     */
    private void registerAudioCacheServiceReceiver() {
        if (mAudioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioCacheService.BROADCAST_DOWNLOADED);
            filter.addAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
            filter.addAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
            filter.addAction(AudioCacheService.BROADCAST_DELETED);
            filter.addAction(AudioCacheService.BROADCAST_LOADED);
            filter.addAction(AudioCacheService.BROADCAST_CANCELLED);
            filter.addAction(AudioCacheService.BROADCAST_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (mAudioCacheServiceReceiver != null) {
                localBroadcastManager.registerReceiver(mAudioCacheServiceReceiver, filter);
            }
        }
    }

    /**
     * Routes the playback service's state, now-playing text, position, track change and error
     * broadcasts to AudioServiceReceiver.
     */
    private void registerAudioServiceReceiver() {
        if (mAudioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
            filter.addAction(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(AudioService.BROADCAST_POSITION_CHANGED);
            filter.addAction(AudioService.BROADCAST_TRACK_CHANGED);
            filter.addAction(AudioService.BROADCAST_ERROR);

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mAudioServiceReceiver = new AudioServiceReceiver();
            if (mAudioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(mAudioServiceReceiver, filter);
            }
        }
    }

    /**
     * Routes the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts to
     * PlaylistManagerReceiver.
     */
    private void registerPlaylistManagerReceiver() {
        if (mPlaylistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
            filter.addAction(Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
            filter.addAction(Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
            filter.addAction(Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            filter.addAction(Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_ERROR);

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mPlaylistManagerReceiver = new PlaylistManagerReceiver();
            if (mPlaylistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(mPlaylistManagerReceiver, filter);
            }
        }
    }

    /**
     * Registers for the ringtone service's success and error broadcasts.
     */
    private void registerSetRingtoneReceiver() {
        if (mSetRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
            filter.addAction(SetRingtoneService.ERROR);

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            mSetRingtoneReceiver = new SetRingtoneReceiver();
            if (mSetRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(mSetRingtoneReceiver, filter);
            }
        }
    }

    /**
     * Continues a tone request once write-settings access is held. It stores the type and row,
     * then does one of three things: shows a rationale dialog first, asks for
     * WRITE_EXTERNAL_STORAGE with the type as request code, or, if already granted, sets the tone
     * at once and clears the pending request.
     */
    private void requestWriteExternalStoragePermission(final int requestType, final int trackPosition) {
        mPermissionRequestType = requestType;
        mPermissionRequestPosition = trackPosition;

        // Check if the WRITE_EXTERNAL_STORAGE permission is granted or not
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Request the permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                showMessageOKCancel(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1605004423_54dade6abc.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                mPermissionRequestType);
                                        // Returns without clearing, because the pending type and
                                        // row are still needed when the permission result arrives.
                                        return;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Ignore
                                    default:
                                        break;
                                }
                                mPermissionRequestType = -1;
                                mPermissionRequestPosition = -1;
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Just in case nothing was selected
                                mPermissionRequestType = -1;
                                mPermissionRequestPosition = -1;
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionRequestType);
            }
        } else {
            // Permission is already granted, set ringtone
            switch (mPermissionRequestType) {
                case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            mPermissionRequestType = -1;
            mPermissionRequestPosition = -1;
        }
    }

    /**
     * Saves the first fully visible row (0 when none), the playlist's player state name and its
     * current track into the activity's own preference file. commit() writes synchronously before
     * onPause returns.
     */
    private void saveListPositionToPrefs() {
        if (mLayoutManager != null) {
            int scrollPos = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (scrollPos == RecyclerView.NO_POSITION) {
                scrollPos = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", scrollPos);
                    if (mPlaylist != null) {
                        editor.putString("playerState", mPlaylist.getPlayerState().name());
                        editor.putInt("currentTrack", mPlaylist.getCurrentTrack());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Puts mPlaylist into the manager's static slot and asks the manager to save it to the JSON
     * file. The slot must be set before the service reads it.
     */
    private void savePlaylist() {
        Intent intent = new Intent(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_SAVE, null, this,
                Audioplayer_1605000666_01d97efc22_PlaylistManager.class);

        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME, "Audioplayer_1605004423_54dade6abc_playlist.json");
        Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);

        startService(intent);
    }

    /**
     * Stores the enum name, which getPlaylistModeFromPrefs reads back with valueOf.
     */
    private void savePlaylistModeToPrefs(final Playlist.PlaylistMode mode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
    }

    /**
     * Stores the enum name, which getRepeatModeFromPrefs reads back with valueOf.
     */
    private void saveRepeatModeToPrefs(final Playlist.RepeatMode mode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the row's item, the playlist folder and the tone type to SetRingtoneService. It
     * refuses with a toast when storage is not writeable, the playlist or item is missing, the
     * item is a live stream, or a ringtone is asked for on a device without telephony.
     */
    private void setAsRingtone(final int trackPosition, final int ringtoneType) {
        if (isExternalStorageWriteable()) {

            if (mPlaylist != null) {
                // isValidTrack keeps getItem from being called with an out-of-range position, such
                // as a row left over from an older list.
                AudioItem item = (mPlaylist.isValidTrack(trackPosition)) ?
                        mPlaylist.getItem(trackPosition) : null;

                if (item != null) {

                    if (item.getTrackType().isShoutcast()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else if (!isPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
                        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, mPlaylist.getFolder());
                        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, ringtoneType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scrolls to the row saved by saveListPositionToPrefs, or to 0 if none was saved.
     */
    private void setListPositionFromPrefs() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Colours the control bar. Play, pause, previous and next, the title and both time labels get
     * the main colour, while shuffle and repeat start with the disabled tint until their
     * indicators are set. The disabled tint is derived from the main colour when the toolbar theme
     * attribute resolves; otherwise it equals the main colour.
     */
    private void setMediaControlColors(int mediaButtonColor) {
        // -1 means no colour was given: use the toolbar theme's primary text colour
        if (mediaButtonColor == -1) {
            int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                mediaButtonColor = ThemeUtils.getTextColorPrimary(ThemeUtils.getThemedContext(this, resId));
                mediaControlsColor = mediaButtonColor;
            }
        } else {
            mediaControlsColor = mediaButtonColor;
        }

        mediaControlsColorDisabled = mediaControlsColor;
        int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            mediaControlsColorDisabled = ThemeUtils.getDisabledColor(ThemeUtils.getThemedContext(this, resId), mediaControlsColor);
        }

        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }

        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }

        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }

        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }
    }

    /**
     * -1 leaves the bar background unchanged.
     */
    private void setMediaControlsBackgroundColor(int mediaButtonBackgroundColor) {
        if (mediaButtonBackgroundColor != -1) {
            mediaControlsBackgroundColor = mediaButtonBackgroundColor;

            LinearLayout linearLayout = findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(mediaControlsBackgroundColor);
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist. On
     * SHUFFLE, the activity's copy is reshuffled and the service's copy tries to take over that
     * sequence, so both lists play in the same order. The indicator is then updated, the mode
     * saved, and a non-empty message shown.
     */
    private void setPlaylistMode(Playlist.PlaylistMode newPlaylistMode, String statusMessage) {
        AudioService service = null;

        if (isInMusicMode()) {
            if (mPlaylist != null) {
                // The current track is read before the mode change and set again afterwards, so
                // the same track stays current after a reshuffle.
                int currentTrack = mPlaylist.getCurrentTrack();
                mPlaylist.setPlaylistMode(newPlaylistMode);

                if (newPlaylistMode == Playlist.PlaylistMode.SHUFFLE) {
                    mPlaylist.shuffleSequence();
                }
                mPlaylist.setCurrentTrack(currentTrack);
            }

            if (mService != null) {
                service = mService;
            }

            if (service != null) {
                Playlist playlist = service.getPlaylist();
                if (playlist != null) {
                    playlist.setPlaylistMode(newPlaylistMode);

                    if (newPlaylistMode == Playlist.PlaylistMode.SHUFFLE) {
                        boolean shuffleSequence = true;
                        if (mPlaylist != null) {
                            // A false result from copySequence makes the service's playlist
                            // shuffle on its own instead.
                            shuffleSequence = !playlist.copySequence(mPlaylist);
                        }
                        if (shuffleSequence) {
                            playlist.shuffleSequence();
                        }
                    }
                }
            }

            setShuffleIndicator(newPlaylistMode);
            savePlaylistModeToPrefs(newPlaylistMode);

            if (statusMessage != null) {
                if (statusMessage.length() > 0) {
                    statusToast(statusMessage);
                }
            }
        } else if (isInRadioMode()) {
            // Radio mode only records the mode on both playlists and in preferences, with no
            // reshuffle and no indicator change.
            if (mPlaylist != null) {
                mPlaylist.setPlaylistMode(newPlaylistMode);
            }

            if (mService != null) {
                service = mService;
            }

            if (service != null) {
                Playlist playlist = service.getPlaylist();
                if (playlist != null) {
                    playlist.setPlaylistMode(newPlaylistMode);
                }
            }

            savePlaylistModeToPrefs(newPlaylistMode);

            if (statusMessage != null) {
                if (statusMessage.length() > 0) {
                    statusToast(statusMessage);
                }
            }
        }
    }

    /**
     * OFF shows the repeat icon in the disabled tint, ONE_TRACK the repeat-one icon in the main
     * colour, and ALL_TRACKS the repeat icon in the main colour.
     */
    private void setRepeatIndicator(Playlist.RepeatMode newRepeatMode) {
        ImageView imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (newRepeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, then updates the icon,
     * the preference and the toast.
     */
    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String statusMessage) {
        if (mService != null) {
            mService.setRepeatMode(newRepeatMode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(newRepeatMode);
        }

        setRepeatIndicator(newRepeatMode);
        saveRepeatModeToPrefs(newRepeatMode);

        if (statusMessage != null) {
            if (statusMessage.length() > 0) {
                statusToast(statusMessage);
            }
        }
    }

    /**
     * SEQUENTIAL shows the shuffle icon in the disabled tint. SHUFFLE keeps the drawable already
     * shown and only switches it to the main colour.
     */
    private void setShuffleIndicator(Playlist.PlaylistMode newPlaylistMode) {
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (newPlaylistMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    imageButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * mStatusText is updated even when the title view is missing, so the text is still saved
     * across rotation.
     */
    private void setStatusText(String statusText) {
        mStatusText = statusText;

        if (mTitle == null) {
            mTitle = findViewById(R.id.track_title);
        }
        if (mTitle != null) {
            mTitle.setText(statusText);
        }
    }

    private void setTimeCurrent(String text) {
        if (mTimeCurrent == null) {
            mTimeCurrent = findViewById(R.id.time_current);
        }
        if (mTimeCurrent != null) {
            mTimeCurrent.setText(text);
        }
    }

    private void setTimeTotal(String text) {
        if (mTimeTotal == null) {
            mTimeTotal = findViewById(R.id.time_total);
        }
        if (mTimeTotal != null) {
            mTimeTotal.setText(text);
        }
    }

    /**
     * Fills the dialog fields for a live stream. With real stream data, the title gains two line
     * breaks and the current song, and a stats block of status, listeners, peak, maximum and
     * bitrate lines is built. Null or the shared empty item, compared by reference, gives the
     * title only. Artist, album and year are always empty here.
     */
    private void setTrackInfoFromSevenData(final AudioItem audioItem, final SevenData sevenData) {
        if (sevenData != null && sevenData != SevenData.emptyItem()) {
            String separator = System.getProperty("line.separator");
            String streamTitle = sevenData.getSongTitle();
            mTrackInfoTitle = (streamTitle.length() > 0) ? audioItem.getTitle() + separator + separator + streamTitle : audioItem.getTitle();

            StringBuilder shoutcastData = new StringBuilder();
            int status = sevenData.getStreamStatus();
            shoutcastData.append(getString((status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator);
            shoutcastData.append(getString(R.string.metadata_current_listeners, sevenData.getCurrentListeners(),
                    sevenData.getUniqueListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_peak_listeners, sevenData.getPeakListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_max_listeners, sevenData.getMaxListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_bitrate, sevenData.getBitrate()));
            mTrackInfoShoutcast = shoutcastData.toString();
        } else {
            mTrackInfoTitle = audioItem.getTitle();
            mTrackInfoShoutcast = "";
        }

        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";

        mTrackInfoDescription = audioItem.getDescription();
    }

    /**
     * A single click listener serves both buttons and tells them apart by the which argument. Back
     * or an outside tap goes to the cancel listener instead.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener)
    {
        (new AlertDialog.Builder(this)).setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create().show();
    }

    /**
     * Clears the fetch state at once, then posts the dialog work. The analytics label calls
     * canTry7Html again, so a URL that was just recorded as bad is logged as invalid.
     */
    private void showShoutcastTrackInfo(final AudioItem audioItem, final SevenData sevenData) {
        mTrackInfoMetadataTask = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                    setTrackInfoFromSevenData(audioItem, sevenData);
                    mTrackInfoScrollY = 0;
                    mShowingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);
                    AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", canTry7Html(audioItem.getFile()) ? "Valid 7.html" : "Invalid 7.html", null);
                }
            });
        }
    }

    /**
     * Shows progress by expanding the refresh item's action view. If the menu is not built yet,
     * the flag stays set and onCreateOptionsMenu starts the progress later.
     */
    private void startProgress() {
        mStartProgressWhenActionReady = true;
        if (mRefresh != null) {
            MenuItemCompat.expandActionView(mRefresh);
            mStartProgressWhenActionReady = false;
        }
    }

    private void startTimeBlink() {
        if (mBlinker != null) {
            mBlinker.start();
        }
    }

    /**
     * Null or empty messages are ignored, and each new message replaces the text on the shared
     * toast.
     */
    private void statusToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (mToast != null) {
                    mToast.setText(message);
                    mToast.show();
                }
            }
        }
    }

    /**
     * Collapses the progress view, if any, and cancels a deferred start.
     */
    private void stopProgress() {
        if (mRefresh != null) {
            MenuItemCompat.collapseActionView(mRefresh);
        }
        mStartProgressWhenActionReady = false;
    }

    /**
     * Resets the seek bar and counter to zero after playback stops, finding the bar again if
     * onStop cleared it.
     */
    private void stopSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }

        setTimeCurrent(INITIAL_COUNTER_STRING);
    }

    /**
     * The counter is forced visible after the blinker stops, so it cannot stay hidden in the
     * blink's off phase.
     */
    private void stopTimeBlink() {
        if (mBlinker != null) {
            if (mTimeCurrent != null) {
                mBlinker.stop();
                mTimeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reconciles a freshly loaded playlist with the service's playlist. If the two differ beyond
     * player state but share ids, the current track is worked out again: the service playlist's
     * index is kept if it still points at the file the service is playing; otherwise the service's
     * item is searched for by identity, then by file. Different ids return without touching the
     * service. In the remaining cases the service's state is copied over and the received list
     * becomes the service's playlist.
     */
    private void synchronizeWithService(Playlist receivedPlaylist) {
        if (mService != null && receivedPlaylist != null) {
            AudioService service = mService;
            if (service != null) {
                Playlist servicePlaylist = service.getPlaylist();

                if (servicePlaylist != null) {
                    Playlist.logOutGuts(receivedPlaylist, servicePlaylist);

                    // When the service list already matches the received list, the current track
                    // is not recomputed; only the player state is carried over.
                    if (!servicePlaylist.equalsIgnorePlayerState(receivedPlaylist)) {
                        if (servicePlaylist.hasSameIds(receivedPlaylist)) {
                            int newTrackPosition = servicePlaylist.getCurrentTrack();
                            // For example, if the service playlist's index is 3 but the service is
                            // playing a different file, the index becomes -1 and a search follows.
                            if (newTrackPosition != -1) {
                                AudioItem servicePlaylistAudioItem = servicePlaylist.getItem(newTrackPosition);
                                AudioItem serviceAudioItem = service.getCurrentItem();
                                if (!AudioItem.haveSameFile(servicePlaylistAudioItem, serviceAudioItem)) {
                                    newTrackPosition = -1;
                                }
                            }

                            // Fall back to locating the service's current item in the received playlist
                            if (newTrackPosition == -1) {
                                AudioItem currentTrack = service.getCurrentItem();
                                if (currentTrack != null) {
                                    newTrackPosition = receivedPlaylist.find(currentTrack);
                                    if (newTrackPosition == -1) {
                                        newTrackPosition = receivedPlaylist.findByFile(currentTrack.getFile());
                                    }
                                }
                            }

                            // A failed search (-1) fails isValidTrack, so the received list keeps
                            // its own current track.
                            if (receivedPlaylist.isValidTrack(newTrackPosition)) {
                                receivedPlaylist.setCurrentTrack(newTrackPosition);
                            }
                        } else {
                            return;
                        }
                    }

                    receivedPlaylist.setPlayerState(service.getState());
                }

                service.setPlaylist(receivedPlaylist);
                service.setPlayerType(mPlayerType);
            }
        }
    }

    /**
     * Clears both flags and the service reference, so the next bindToAudioCache call binds again.
     */
    private void unbindFromAudioCache() {
        if (mBoundToCache) {
            unbindService(mAudioCacheConnection);
            mBoundToCache = false;
            mBindingToCache = false;
            mAudioCacheService = null;
        }
    }

    /**
     * Resets both flags, so a later bindToAudioService call issues a fresh bind.
     */
    private void unbindFromAudioService() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mBinding = false;
        }
    }

    private void unregisterAudioCacheServiceReceiver() {
        if (mAudioCacheServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(mAudioCacheServiceReceiver);
            mAudioCacheServiceReceiver = null;
        }
    }

    private void unregisterAudioServiceReceiver() {
        if (mAudioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
    }

    private void unregisterPlaylistManagerReceiver() {
        if (mPlaylistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }
    }

    private void unregisterSetRingtoneReceiver() {
        if (mSetRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
    }

    /**
     * Callers pass the service's playing flag, except for the Preparing state, which passes true
     * so pause appears while the track loads.
     */
    private void updatePlayPauseMediaButtons(boolean playerActive) {

        // Pause is shown only when playerActive is true and isSamePlaylist() holds. Otherwise play is
        // shown, so at most one of the two is visible.
        boolean isPlaying = playerActive && isSamePlaylist();

        if (mPlayButton == null) {
            mPlayButton = findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (isPlaying) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }

        if (mPauseButton == null) {
            mPauseButton = findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (isPlaying) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * Builds the row context menu, with an ID_CONTEXT_MENU_* group id and the row position as item
	 * id for each entry. Track info is added for any item in audio mode. Podcast mode then adds
	 * download, stream, playback and delete entries based on cache and player state; other modes
	 * add ringtone, notification and alarm entries, with ringtone only on phones. Share is added
	 * in both cases when enabled. Invalid rows produce an empty menu.
	 */
	@Override
	public void createContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, int position) {
		if (mPlaylist == null || !mPlaylist.isValidTrack(position)) {
			return;
		}

		AudioItem item = mPlaylist.getItem(position);

		if (item != null) {
			menu.setHeaderTitle(item.getTitle());

			if (isInAudioMode()) {
				menu.add(ID_CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
			}
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		if (isInPodcastMode()) {
			if (mAudioCacheService != null) {
				// Remote, non-live items that are not cached get the download and streaming
				// choices.
				if (item != null && item.isStreaming() && !item.isShoutcast() && !mAudioCacheService.isCached(item.getFile())) {
					if (mDownloadEnabled && canDownload(item.getFile())) {
						// "Download and play" is hidden while the item is already streaming, but
						// plain download is still offered.
						if (mAudioCacheService.getStatus(item.getFile()) != CacheItem.Status.STREAMING) {
							menu.add(ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
						}

						menu.add(ID_CONTEXT_MENU_DOWNLOAD, position, 0, R.string.audio_context_menu_download);
					}

					if (isDownloading(item.getFile())) {
						menu.add(ID_CONTEXT_MENU_CANCEL_DOWNLOAD, position, 0, R.string.audio_context_menu_cancel_download);
					}

					if (canStream(item.getFile())) {
						menu.add(ID_CONTEXT_MENU_STREAM, position, 0, R.string.audio_context_menu_stream);
					}

					boolean bIsSamePlaylist = (mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) ? true : false;
					boolean bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

					// bIsCurrentTrack implies bIsSamePlaylist, which requires a non-null mService,
					// so the service calls in these branches have a reference.
					if (bIsCurrentTrack && mService.isPlaying()) {
						menu.add(ID_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
					}

					if (bIsCurrentTrack && (mService.isPlaying() || mService.isPaused())) {
						menu.add(ID_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);

						if (mService != null && mService.getCurrentPosition() > 0) {
							menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (mAudioCacheService.getSeek(item.getFile()) > 0) {
						menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}
				}
				else {
					boolean bIsSamePlaylist = (mService != null && mPlaylist.hasSameIds(mService.getPlaylist())) ? true : false;
					boolean bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);
					// For cached or local items, the player state stored in the playlist decides
					// which playback entries appear.
					AudioService.State state = mPlaylist.getPlayerState();

					if (!bIsCurrentTrack || (state != AudioService.State.Playing)) {
						menu.add(ID_CONTEXT_MENU_PLAY, position, 0, R.string.audio_context_menu_play);
					}

					// Handle current track options
					if (bIsCurrentTrack) {
						// Pause
						if (state == AudioService.State.Playing || state == AudioService.State.Preparing) {
							menu.add(ID_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
						}

						if (state != AudioService.State.Stopped) {
							menu.add(ID_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
						}

						// Rewind
						if (mService != null && mService.getCurrentPosition() > 0) {
							menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else if (item != null && mAudioCacheService.getSeek(item.getFile()) > 0) {
						menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
					}

					if (item != null && mAudioCacheService.isCached(item.getFile())) {
						menu.add(ID_CONTEXT_MENU_DELETE, position, 0, R.string.audio_context_menu_delete);
					}
				}
			}

			if (bContextShareEnabled) {
				menu.add(ID_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
		else {
			if (bContextRingtoneEnabled) {
				if (isPhone()) {
					menu.add(ID_CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
				}
			}

			if (bContextNotificationSoundEnabled) {
				menu.add(ID_CONTEXT_MENU_NOTIFICATION_SOUND, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (bContextAlarmSoundEnabled) {
				menu.add(ID_CONTEXT_MENU_ALARM_SOUND, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (bContextShareEnabled) {
				menu.add(ID_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Title and type reported to analytics for this screen.
	 */
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1605004423_54dade6abc_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return ACTIVITY_TYPE;
	}

	/**
	 * Fixed answers to the base activity: no custom window colour, not a detail screen, and a
	 * toolbar is used.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	// Retrieve the parent class names from resources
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
		return mParentCheck.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	/**
	 * Row tap. Negative positions are ignored. Podcast mode reopens this activity for the track
	 * behind an interstitial ad, passing the playlist through the manager's static slot. Other
	 * modes play the row at once and record a Play event.
	 */
	@Override
	public void itemClicked(int position) {
		if (position < 0) {
			return;
		}

		if (isInPodcastMode()) {
			Intent newIntent = new Intent(this, Audioplayer_1605004423_54dade6abc.class);
			// With CLEAR_TOP, activities stacked above an existing instance of this activity are
			// removed.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			newIntent.putExtra("TRACK_INDEX", position);

			Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);

			ActivityLauncher activityLauncher = new ActivityLauncher(this, newIntent);
			AdManager.showInterstitialAndRun(this, activityLauncher);
		}
		else {
			playTrack(position);

			AndromoFirebaseAnalytics.recordEvent(
				getFirebaseActivityTypeEventName(),
				"activity_name",
				getActivityTitleForAnalytics(),
				"action",
				"Play"
			);
			AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
		}
	}

	/**
	 * On return from the settings screen, the pending tone request continues only if access is now
	 * granted and a type and row are pending. Without access, the request is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Returning from the system settings screen
		if (requestCode == SYSTEM_SETTINGS_WRITE_REQUEST) {
			if (canModifySystemSettings()) {
				if (mPermissionRequestType != -1 && mPermissionRequestPosition != -1) {
					requestWriteExternalStoragePermission(mPermissionRequestType, mPermissionRequestPosition);
				}
			}
			else {
				mPermissionRequestType = -1;
				mPermissionRequestPosition = -1;
			}
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles the control bar buttons. Play gives the activity's playlist to the service and plays
	 * its current track, or 0 with no playlist. Previous and next are sent to the service when it
	 * holds this playlist; otherwise they only move the current track in the local list and rebind
	 * the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			if (v.getId() == R.id.play) {
				if (mService != null) {
					mService.setPlaylist(mPlaylist);
					mService.setPlayerType(mPlayerType);

					Intent playIntent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
					playIntent.putExtra(AudioService.TRACK_INDEX, mPlaylist != null ? mPlaylist.getCurrentTrack() : 0);
					playIntent.putExtra(AudioService.PLAYER_TYPE, mPlayerType);

					startService(playIntent);

					AndromoFirebaseAnalytics.recordEvent(
						getFirebaseActivityTypeEventName(),
						"activity_name",
						getActivityTitleForAnalytics(),
						"action",
						"Play"
					);
					AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
				}
			}
			else if (v.getId() == R.id.pause) {
				if (mService != null) {
					startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
				}
			}
			else if (v.getId() == R.id.stop) {
				if (mService != null) {
					startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
				}
			}
			else if (v.getId() == R.id.prev) {
				if (isSamePlaylist()) {
					startService(new Intent(mService.getRewindAction(), null, this, mService.getClass()));
				}
				else if (mPlaylist != null) {
					mPlaylist.goToPreviousTrack();

					// Apply new position of selection
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.next) {
				if (isSamePlaylist()) {
					startService(new Intent(mService.getSkipAction(), null, this, mService.getClass()));
				}
				else if (mPlaylist != null) {
					mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);

					// Apply new position of selection
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (v.getId() == R.id.indicator_shuffle) {
				// The shuffle button toggles based on the effective mode from getPlaylistMode, so
				// preferences decide the starting point.
				if (getPlaylistMode() == Playlist.PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (v.getId() == R.id.indicator_repeat) {
				cycleRepeatMode();
			}
		}
	}

	/**
	 * Runs the row action picked from the context menu, using the row position taken from the item
	 * id.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean bResult = true;
		int position = item.getItemId();

		// The menu item id is the list row position and the group id (ID_CONTEXT_MENU_*) is the
		// action, matching what createContextMenu adds. An id of -1 is passed straight to the
		// superclass.
		if (position != -1) {
			switch (item.getGroupId()) {
				// Ringtone
				case ID_CONTEXT_MENU_RINGTONE: {
					if (bContextRingtoneEnabled) {
						// Write-settings access is checked before storage permission. Without it
						// the user is sent to settings first, and the request resumes in
						// onActivityResult.
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
						}
						else {
							askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
						}
					}
					break;
				}

				// Notification Sound
				case ID_CONTEXT_MENU_NOTIFICATION_SOUND: {
					if (bContextNotificationSoundEnabled) {
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
						}
						else {
							askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
						}
					}
					break;
				}

				// Alarm Sound
				case ID_CONTEXT_MENU_ALARM_SOUND: {
					if (bContextAlarmSoundEnabled) {
						if (canModifySystemSettings()) {
							requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
						}
						else {
							askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
						}
					}
					break;
				}

				// Share Track
				case ID_CONTEXT_MENU_SHARE: {
					if (bContextShareEnabled) {
						Intent i = createShareIntent(position);
						if (i != null) {
							startActivity(i);
						}
					}
					break;
				}

				// Show Track Info
				case ID_CONTEXT_MENU_TRACK_INFO: {
					if (mPlaylist == null) {
						break;
					}

					AudioItem audioFile = mPlaylist.getItem(position);
					if (audioFile != null) {
						audioFile.getTrackType().isShoutcast();

						// Showing the progress dialog starts the fetch, because onPrepareDialog
						// calls getTrackInfo with mGettingTrackInfo.
						mGettingTrackInfo = audioFile;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}

					break;
				}

				// Play (Download and Play)
				case ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							// Only remote, non-live items can be downloaded; anything else leaves
							// the menu without acting.
							if (!audioFile.isStreaming() || audioFile.getTrackType().isShoutcast()) {
								break;
							}

							// A fresh request code gives this row its own PendingIntent, which the
							// cache service receives as the autoplay intent.
							int requestCode = RequestCode.getNext();
							PendingIntent pendingIntent = getPendingLoadAndPlayIntent(this, mPlaylist, mPlayerType, position, audioFile.getTitle(), requestCode, 0);
							if (pendingIntent != null) {
								// A bound cache service is called directly. Otherwise an
								// ACTION_DOWNLOAD intent carries the same request and starts the
								// service.
								if (mAudioCacheService != null) {
									mAudioCacheService.downloadAndAddToCache(audioFile.getFile(), false, true, pendingIntent);
								}
								else {
									Intent downloadIntent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
									downloadIntent.putExtra(AudioCacheService.FROM_URI, audioFile.getFile());
									downloadIntent.putExtra(AudioCacheService.AUTOPLAY, true);
									downloadIntent.putExtra(AudioCacheService.AUTOPLAY_INTENT, pendingIntent);

									startService(downloadIntent);
								}

								AndromoFirebaseAnalytics.recordEvent(
									getFirebaseActivityTypeEventName(),
									"activity_name",
									getActivityTitleForAnalytics(),
									"action",
									"Play"
								);
								AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
							}
							else {
								Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}

				// Download Only
				case ID_CONTEXT_MENU_DOWNLOAD: {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							if (!audioFile.isStreaming() || audioFile.getTrackType().isShoutcast()) {
								break;
							}

							// Same direct-or-intent choice as download-and-play, but with no
							// autoplay.
							if (mAudioCacheService != null) {
								mAudioCacheService.downloadAndAddToCache(audioFile.getFile(), false, false);
							}
							else {
								Intent downloadIntent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra(AudioCacheService.FROM_URI, audioFile.getFile());
								downloadIntent.putExtra(AudioCacheService.AUTOPLAY, false);

								startService(downloadIntent);
							}
						}
					}

					break;
				}

				// Cancel Download
				case ID_CONTEXT_MENU_CANCEL_DOWNLOAD: {
					// Cancelling needs a bound cache service. With none, the choice does nothing.
					if (mPlaylist != null && mAudioCacheService != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							mAudioCacheService.cancelDownload(audioFile.getFile());
						}
					}

					break;
				}

				// Play (Stream)
				case ID_CONTEXT_MENU_STREAM:
				// Stream and play both go through playTrack and record a Play event.
				case ID_CONTEXT_MENU_PLAY: {
					playTrack(position);

					AndromoFirebaseAnalytics.recordEvent(
						getFirebaseActivityTypeEventName(),
						"activity_name",
						getActivityTitleForAnalytics(),
						"action",
						"Play"
					);
					AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004423_54dade6abc", null);
					break;
				}

				// Pause
				case ID_CONTEXT_MENU_PAUSE: {
					// Pause, stop and rewind act on the service only when this row is the current
					// track of the playlist the service holds. The player type and cache flag are
					// re-sent before each command.
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						if (bIsCurrentTrack) {
							mService.setPlayerType(mPlayerType);
							mService.setUseAudioCache(isInPodcastMode());

							startService(new Intent(mService.getPauseAction(), null, this, mService.getClass()));
						}
					}
					break;
				}

				// Stop
				case ID_CONTEXT_MENU_STOP: {
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						if (bIsCurrentTrack) {
							mService.setPlayerType(mPlayerType);
							mService.setUseAudioCache(isInPodcastMode());

							startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
						}
					}
					break;
				}

				// Rewind
				case ID_CONTEXT_MENU_REWIND: {
					if (mService != null && mPlaylist != null) {
						boolean
							bIsSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist()),
							bIsCurrentTrack = bIsSamePlaylist && mPlaylist.isCurrentTrack(position);

						// Rewind seeks the service to 0 for the current row, and resets the
						// cache's saved resume position for any row. The list is rebound only when
						// something changed.
						boolean bNeedsUpdate = false;
						if (bIsCurrentTrack) {
							mService.setPlayerType(mPlayerType);
							mService.setUseAudioCache(isInPodcastMode());
							mService.seekTo(0);

							if (mAudioCacheService != null) {
								mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
							}

							bNeedsUpdate = true;
						}
						else {
							if (mAudioCacheService != null) {
								mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
								bNeedsUpdate = true;
							}
						}

						// Refresh the list
						if (bNeedsUpdate) {
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}

				// Delete
				case ID_CONTEXT_MENU_DELETE: {
					if (mPlaylist != null) {
						AudioItem audioFile = mPlaylist.getItem(position);
						if (audioFile != null) {
							// Deletion goes directly to a bound cache service, or otherwise
							// through an ACTION_DELETE intent that starts it.
							if (mAudioCacheService != null) {
								mAudioCacheService.deleteAndRemoveFromCache(audioFile.getFile());
							}
							else {
								Intent deleteIntent = new Intent(AudioCacheService.ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra(AudioCacheService.FROM_URI, audioFile.getFile());
								startService(deleteIntent);
							}
						}
					}
					break;
				}

				default:
                    bResult = super.onContextItemSelected(item);
                    break;
			}
		}
		else {
			bResult = super.onContextItemSelected(item);
		}

		return bResult;
	}

    /**
     * Sets up the list, restores dialog and menu state, and reads the autoplay track index from
     * the launch intent. It then obtains the playlist: built from the resource arrays when nothing
     * needs expanding, or loaded from the saved file through the playlist manager otherwise. If
     * the manager is already loading or expanding, only the flags are recomputed and the progress
     * indicator restarted, and the playlist arrives by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1605004423_54dade6abc_activity_title);

        initializeActivity();

        mRecyclerView = findViewById(R.id.recycler);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);


        if (mActivityIndex == -1) {
            mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this,
                    R.array.activity_000_classes);
        }

        // Becomes true when a track info dialog or a fetch was in progress before recreation. The
        // load then requests max age 0.
        boolean wasShowingDialogBeforeOrientation = false;
        if (savedInstanceState != null) {
            mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            wasShowingDialogBeforeOrientation = mShowingTrackInfo;
            mLastBad7Html = savedInstanceState.getString("LastBad7Html");
            mGettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            if (mGettingTrackInfo != null) {
                wasShowingDialogBeforeOrientation = true;
            }
            mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
            mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            mStatusText = savedInstanceState.getString("StatusText");
            if (mStatusText != null) {
                setStatusText(mStatusText);
            }

            mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            // A TRACK_INDEX from the launching intent, such as the one itemClicked or
            // goto_current_track sends, is played once the service and playlist are ready. -1
            // means none.
            mAutoPlayTrack = launchIntent.getIntExtra("TRACK_INDEX", -1);
            launchIntent.getBooleanExtra("fromNotification", false);
        }

        mAutoplayFirstTrack = false;
        // While the manager is busy, no second load is started here.
        boolean isExpanding = Audioplayer_1605000666_01d97efc22_PlaylistManager.isLoadingOrExpanding(this);
        if (!isExpanding) {
            mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
                   R.array.Audioplayer_1605004423_54dade6abc_track_types,
                   R.array.Audioplayer_1605004423_54dade6abc_track_files);
            if (mPlaylistIsExpandable) {
                mNeedRefreshAction = true;
                long stalenessMillis = MAX_AGE_MILLISECS;
                // a dialog being restored after a configuration change keeps the cached playlist
                if (mShowingTrackInfo || wasShowingDialogBeforeOrientation) {
                    stalenessMillis = 0;
                }
                loadPlaylist(stalenessMillis);
            } else {
                mPlaylist = new Playlist.Builder(this)
                        .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1")
                        .setItems(this, R.array.Audioplayer_1605004423_54dade6abc_track_files, R.array.Audioplayer_1605004423_54dade6abc_track_titles,
                                R.array.Audioplayer_1605004423_54dade6abc_track_descriptions, R.array.Audioplayer_1605004423_54dade6abc_track_types)
                        .setPlaybackMode(getPlaybackMode())
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setActivityClassName(getActivityClassNameForPlaylist())
                        .build();
                initializeList();
            }
        } else {
            // After recreation the saved flags are kept. On a fresh start they are recomputed from
            // the arrays.
            if (savedInstanceState == null) {
                mNeedRefreshAction = mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this,
                        R.array.Audioplayer_1605004423_54dade6abc_track_types, R.array.Audioplayer_1605004423_54dade6abc_track_files);
            }
            if (Audioplayer_1605000666_01d97efc22_PlaylistManager.isExpanding(this)) {
                startProgress();
            }
        }

        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        AdManager.insertBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), 
		false);

        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            mOriginalRotation = disp.getRotation();
        }

        // -1 takes the colour from the toolbar theme until onToolbarSwatchReady supplies one.
        setMediaControlColors(-1);
    }

    /**
     * Builds the two managed dialogs. The track info view is kept in mTrackInfoView for
     * onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
                mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(mTrackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mShowingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mShowingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pdGettingTrackInfo = new ProgressDialog(this);
                pdGettingTrackInfo.setMessage(getString(R.string.getting_track_info));
                pdGettingTrackInfo.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running task and forgets the pending
                // item, so it is not fetched again after rotation.
                pdGettingTrackInfo.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mTrackInfoMetadataTask != null) {
                            mTrackInfoMetadataTask.cancel(true);
                            mTrackInfoMetadataTask = null;
                            mGettingTrackInfo = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });


                dialog = pdGettingTrackInfo;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the menu for the current mode, which is the music menu here. It shows share as an
     * action icon when enabled and keeps refresh only for expandable playlists. A progress start
     * deferred by startProgress happens here, once mRefresh is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();        
        
        int optionsMenuId = R.menu.soundboard_list_options_menu;
        if (isInMusicMode()) {
            optionsMenuId = R.menu.audio_list_options_menu;

        } else if (isInRadioMode()) {
            optionsMenuId = R.menu.radio_list_options_menu;

        } else if (isInPodcastMode()) {
            optionsMenuId = R.menu.podcast_list_options_menu;    
        }          
        inflater.inflate(optionsMenuId, menu);
        
        if (bOptionsMenuShareEnabled) {
        	MenuItem share = menu.findItem(R.id.share);
	        if (share != null) {
	            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	            if (share != null) {
                    share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    share.setIcon(R.drawable.ic_share_black_24dp);
                }
	        }	        	        
        } else {
        	menu.removeItem(R.id.share);
        }        

        if (mNeedRefreshAction) {
            mRefresh =  menu.findItem(R.id.refresh);
            if (mStartProgressWhenActionReady) {
                startProgress();
            }
        } else {
            mRefresh = null;
            menu.removeItem(R.id.refresh);
        }
        
        // The base class also receives a flag that is true in podcast mode or when global
        // preferences are enabled.
        return super.onCreateOptionsMenu(inflater, menu, isInPodcastMode() || PreferenceUtils.areGlobalPrefsEnabled());
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.insertBannerAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                false);
    }

    /**
     * Cancels a running metadata task and clears the item and service references. Unbinding itself
     * is done in onStop.
     */
    @Override
    public void onDestroy() {
        if (mTrackInfoMetadataTask != null) {
            mTrackInfoMetadataTask.cancel(true);
            mTrackInfoMetadataTask = null;
        }


        mGettingTrackInfo = null;
        mService = null;
        super.onDestroy();
    }

    /**
     * Handles options items. Repeat items count as handled only when a playlist exists, and any
     * item not handled is passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        Intent i;
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_all:
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (mPlaylist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Go to current track works only in podcast mode with this playlist loaded in the
                // service and a current track set. It relaunches this activity for that track.
                if (mPlaylist != null && mService != null && isInPodcastMode()) {
                    boolean hasSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                    int trackIndex = mPlaylist.getCurrentTrack();
                    if (!hasSamePlaylist || trackIndex == -1) {
                        Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.no_current_track,
                                Toast.LENGTH_LONG).show();
                    } else {
                        i = new Intent(this, Audioplayer_1605004423_54dade6abc.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("TRACK_INDEX", trackIndex);
                        Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);
                        startActivity(i);
                    }
                } else {
                    Toast.makeText(Audioplayer_1605004423_54dade6abc.this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            case R.id.preferences:
                if (isInPodcastMode()) {
                    i = new Intent(this, PodcastPreferences.class);
                    startActivity(i);
                    handled = true;
                }
                break;
            case R.id.share:
                i = createShareIntent();
                startActivity(i);
                handled = true;
                break;
            case R.id.stop:
                if (mService != null) {
                    startService(new Intent(mService.getStopAction(), null, this, mService.getClass()));
                }
                handled = true;
                break;
            // Refresh saves the scroll position first, since the list is rebuilt when the expanded
            // playlist arrives.
            case R.id.refresh:
                saveListPositionToPrefs();	            
	            expandRemotePlaylistItems();	            
	            AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Refresh");
	            AnalyticsUtils.trackUserEvent("Audio", "Refresh", "Audioplayer_1605004423_54dade6abc", null);
	            AnalyticsUtils.trackAndromoEvent("Audio", "Refresh", null, null);
                handled = true;
            	break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Scroll position, player state and current track are saved on every pause.
        saveListPositionToPrefs();
        mOrientationChanging = false;
    }

    /**
     * Fills the track info dialog each time it is shown. Each optional section (artist, album,
     * year, stream stats, description) has a heading, a divider and a text view, all shown only
     * when its value is non-empty. For the progress dialog, preparing starts the fetch instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                if (mShowingTrackInfo && mTrackInfoView != null) {

                    TextView tv = mTrackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        // An empty or missing title shows a placeholder string.
                        tv.setText(mTrackInfoTitle != null && mTrackInfoTitle.length() > 0 ? mTrackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }

                    View viewHeading = mTrackInfoView.findViewById(R.id.artist_heading);
                    View viewLine = mTrackInfoView.findViewById(R.id.artist_line);
                    tv = mTrackInfoView.findViewById(R.id.artist_text);
                    if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.album_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.album_line);
                    tv = mTrackInfoView.findViewById(R.id.album_text);
                    if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    viewHeading = mTrackInfoView.findViewById(R.id.year_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.year_line);
                    tv = mTrackInfoView.findViewById(R.id.year_text);
                    if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.shoutcast_line);
                    tv = mTrackInfoView.findViewById(R.id.shoutcast_text);
                    if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    viewHeading = mTrackInfoView.findViewById(R.id.description_heading);
                    viewLine = mTrackInfoView.findViewById(R.id.description_line);
                    tv = mTrackInfoView.findViewById(R.id.description_text);
                    if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.VISIBLE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(mTrackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // The saved scroll offset is applied in a posted runnable, after the
                            // scroll view has laid out its new text.
                            final ScrollView sv = mTrackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new Runnable() {
                                    public void run() {
                                        sv.scrollTo(0, mTrackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (viewHeading != null) {
                            viewHeading.setVisibility(View.GONE);
                        }
                        if (viewLine != null) {
                            viewLine.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // Runs on every showing, including the re-show after rotation, so a restored
                // mGettingTrackInfo is fetched again.
                getTrackInfo(mGettingTrackInfo);
                break;
        }

    }

	/**
	* {@inheritDoc}
	*/	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the current modes. Music mode marks shuffle and
		// repeat. Podcast mode shows go-to-current only when this playlist is loaded with a
		// current track. Sound board mode offers only single and off for repeat.
		if (isInMusicMode()) {
			MenuItem item;
			SubMenu submenu;
			
			item = menu.findItem(R.id.shuffle_mode);
			if (item != null) {
				submenu = item.getSubMenu();
				if (submenu != null) {
					item = submenu.findItem(getPlaylistMode() == Playlist.PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
			
			item = menu.findItem(R.id.repeat_mode);
			if (item != null) {
				submenu = item.getSubMenu();
				if (submenu != null) {
					item = null;
					Playlist.RepeatMode playlistRepeatMode = getRepeatMode();
					// ALL_TRACKS and ONE_TRACK check their own items, and anything else checks
					// off.
					switch (playlistRepeatMode) {
						default:
							item = submenu.findItem(R.id.repeat_mode_off);
							break;
						case ALL_TRACKS:
							item = submenu.findItem(R.id.repeat_mode_all);
							break;
						case ONE_TRACK:
							item = submenu.findItem(R.id.repeat_mode_single);
							break;
					}
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
		}
		else if (isInPodcastMode()) {
			MenuItem item = menu.findItem(R.id.goto_current_track);
			if (item != null) {
				boolean visible = false;
				if ((mPlaylist != null) && (mService != null)) {
					boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
					int track = mPlaylist.getCurrentTrack();
					visible = samePlaylist && (track != -1);
				}
				item.setVisible(visible);
			}
		}
		else if (isInSoundBoardMode()) {
			MenuItem item;
			SubMenu submenu;
			
			item = menu.findItem(R.id.repeat_mode);
			if (item != null) {
				submenu = item.getSubMenu();
				if (submenu != null) {
					item = null;
					Playlist.RepeatMode playlistRepeatMode = getRepeatMode();
					switch (playlistRepeatMode) {
						case ONE_TRACK:
							item = submenu.findItem(R.id.repeat_mode_single);
							break;
						default:
							item = submenu.findItem(R.id.repeat_mode_off);
							break;
					}
					if (item != null) {
						item.setChecked(true);
					}
				}
			}
		}

		return(super.onPrepareOptionsMenu(menu));
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The request code selects which kind of tone the pending track is set as
		switch (requestCode) {
			// The request code is the type stored by requestWriteExternalStoragePermission. An
			// empty or denied grant sets nothing.
			case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending request is cleared for every request code, including those passed to the
		// base class.
		mPermissionRequestType = -1;
		mPermissionRequestPosition = -1;
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Saved-playlist handling on restart runs only for expandable playlists.
		if (mPlaylistIsExpandable) {
			// On return to a restarted activity, an expanded playlist is expanded again, and a
			// saved one is loaded again with the one-day max age.
			PlaylistManagerStatus status = Audioplayer_1605000666_01d97efc22_PlaylistManager.getStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED) {
				expandRemotePlaylistItems();
			}
			else if (status == PlaylistManagerStatus.SAVED) {
				// One day in milliseconds
				loadPlaylist(MAX_AGE_MILLISECS);
			}
		}
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
    public Object onRetainCustomNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change. onPause clears
		// the flag.
		mOrientationChanging = true;
		return (super.onRetainCustomNonConfigurationInstance());
    }

	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves everything needed to rebuild the track info dialog and the menu state after
		// rotation. The scroll offset is read from the live dialog view.
		super.onSaveInstanceState(outState);
		
		if (mGettingTrackInfo != null) outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);
		outState.putString("LastBad7Html", mLastBad7Html);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		if (mShowingTrackInfo && (mTrackInfoView != null)) {
			View scrollView = mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mStartProgressWhenActionReady);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistIsExpandable);
		outState.putString("StatusText", mStatusText);
	}
	
	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onStart() {
		super.onStart();

		// The default play mode is read from podcast preferences on every start.
		mDefaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the service
		bindToAudioService();
		// Receivers are active from onStart to onStop. attachSeekBar runs now with whatever
		// service reference exists, and again when the connection completes.
		registerAudioServiceReceiver();
		registerSetRingtoneReceiver();
		registerPlaylistManagerReceiver();
		attachSeekBar();
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onStop() {
		super.onStop();
		
		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (mPlaylistIsExpandable) {
			if (!Audioplayer_1605000666_01d97efc22_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		// Cancelling makes the task's loop exit at its next per-item check and skips its list
		// refresh.
		if (mRefreshAudioCacheTask != null) {
			mRefreshAudioCacheTask.cancel(true);
			mRefreshAudioCacheTask = null;
		}

		unbindFromAudioService();
		unregisterAudioServiceReceiver();
		unregisterSetRingtoneReceiver();
		unregisterPlaylistManagerReceiver();

		// Cleanup
		mTitle = null;
		// The cleared views are found again on next use, after onStart.
		mSeekBar = null;
		stopProgress();
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int actionBarColor) {
		// Toolbar colours become available once theming is done, and they replace the defaults
		// applied in onCreate.
		setMediaControlsBackgroundColor(backgroundColor);
		setMediaControlColors(actionBarColor);
	}
	
	/**
	 * Intentionally does nothing, so that the base implementation is not used.
	 */
	@Override
	protected void onUserLeaveHint() {}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Handles cache service events in podcast mode only. Status changes and map loads rebind the
	 * list, deletion of a file in this playlist shows a toast, and errors show their message.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			if (isInPodcastMode()) {
				String action = intent.getAction();
				if (AudioCacheService.BROADCAST_STATUS_CHANGE.equals(action)) {
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else if (AudioCacheService.BROADCAST_DOWNLOADED.equals(action) || AudioCacheService.BROADCAST_ALREADY_IN_CACHE.equals(action)) {
					String from = intent.getStringExtra(AudioCacheService.FROM_URI);
					if ((from != null) && (from.length() > 0)) {
						if (mPlaylist != null) {
							mPlaylist.findByFile(from);
						}
					}
				}
				else if (AudioCacheService.BROADCAST_DELETED.equals(action)) {
					String from = intent.getStringExtra(AudioCacheService.FROM_URI);
					if ((from != null) && (from.length() > 0)) {
						if (mPlaylist != null) {
							int index = mPlaylist.findByFile(from);
							if (index != -1) {
								Toast.makeText(Audioplayer_1605004423_54dade6abc.this, getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if (AudioCacheService.BROADCAST_LOADED.equals(action)) {
					String fileName = intent.getStringExtra(AudioCacheService.FILENAME);
					if (fileName != null) {
						// Either map file name triggers a refresh, so loading the old file before
						// the merge is handled too.
						if (fileName.equals(CACHE_FILENAME) || fileName.equals(OLD_CACHE_FILENAME)) {
							refreshAudioCache();
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
				}
				else if (AudioCacheService.BROADCAST_CANCELLED.equals(action)) {
				}
				else if (AudioCacheService.BROADCAST_ERROR.equals(action)) {
					String message = intent.getStringExtra(AudioCacheService.ERROR_MESSAGE);
					if ((message != null) && (message.length() > 0)) {
						Toast.makeText(Audioplayer_1605004423_54dade6abc.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
        }
	}

	/**
	 * Handles playlist manager results. A loaded or expanded list replaces mPlaylist, takes the
	 * saved shuffle and repeat modes, is reconciled with the service and shown; a loaded list is
	 * also saved. A failed load falls back to expanding the remote items.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)) {
				// Decided before mPlaylist is replaced. The service counts as on this playlist
				// when it has no playlist or its list shares ids with the old one.
				boolean samePlaylist = (mService != null) && ((mService.getPlaylist() == null) || mService.getPlaylist().hasSameIds(mPlaylist));
				// The modes are read before the replacement, so preferences or the old playlist
				// supply them.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();
				Playlist playlist = Audioplayer_1605000666_01d97efc22_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;
					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);
					synchronizeWithService(mPlaylist);
					initializeList();
					initializeIndicators();
					savePlaylist();
					if (samePlaylist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(mPlayerType);
					}
					if (isInMusicMode()) {
						attachSeekBar();
					}
					if (isInRadioMode()) {
						attachCurrentTime();
					}
					if ((mService != null) && isSamePlaylist()) {
						AudioService.State state = mService.getState();
						if (state == AudioService.State.Paused) {
							startTimeBlink();
						}
					}
					if (isInPodcastMode()) {
						supportInvalidateOptionsMenu();
					}
				}
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				expandRemotePlaylistItems();
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean samePlaylist = (mService != null) && ((mService.getPlaylist() == null) || mService.getPlaylist().hasSameIds(mPlaylist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();
				Playlist playlist = Audioplayer_1605000666_01d97efc22_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;
					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);
					synchronizeWithService(mPlaylist);
					initializeList();
					initializeIndicators();
					if (samePlaylist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(mPlayerType);
					}
					if (isInPodcastMode()) {
						supportInvalidateOptionsMenu();
					}
				}
				stopProgress();
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_SAVED.equals(action)) {
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_ERROR.equals(action)) {
				String statusText = intent.getStringExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.STATUS);
				if (statusText != null) {
					// valueOf throws for a status name that is not a PlaylistManagerStatus
					// constant.
					PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusText);
					switch (status) {
						case ERROR_EXPANDING:
							stopProgress();
							break;
						default:
							break;
					}
				}
			}
        }
	}

	/**
	 * Reacts to playback service broadcasts only while the service holds this activity's playlist,
	 * so events for another playlist leave the controls alone.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// get intent action
			String intentAction = intent.getAction();

			if (!isSamePlaylist()) return;

			if (AudioService.BROADCAST_STATE_CHANGED.equals(intentAction)) {

				// get state and type
				String stateName = intent.getStringExtra(AudioService.STATE);
				intent.getIntExtra(AudioService.PLAYER_TYPE, 0);
				// STATE carries the enum name, and valueOf throws on a null or unknown name.
				AudioService.State state = AudioService.State.valueOf(stateName);

				// act on state
				switch (state) {

					// Preparing shows pause at once and resets the position to 0:00 before
					// playback starts.
					case Preparing:
						if (mService != null) {
							setStatusText(mService.getNowPlayingText());
						}
						updatePlayPauseMediaButtons(true);
						stopTimeBlink();
						if (mSeekBar != null) mSeekBar.setProgress(0);
						setTimeCurrent(INITIAL_COUNTER_STRING);
						break;

					case Stopped:
						stopSeekBar();
						updatePlayPauseMediaButtons(false);
						stopTimeBlink();
						// clear the status text unless it shows the "no track" message
						if (mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) setStatusText("");
						break;

					case Playing:
						if (isInMusicMode()) {
							attachSeekBar();
						} else if (isInRadioMode()) {
							attachCurrentTime();
						}
						updatePlayPauseMediaButtons(true);
						stopTimeBlink();
						break;

					// Paused shows play and starts the counter blinking.
					case Paused:
						updatePlayPauseMediaButtons(false);
						startTimeBlink();
						break;

				}

				// notify adapter
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				// Rows are rebound after every state change.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if (AudioService.BROADCAST_POSITION_CHANGED.equals(intentAction)) {

				// update position
				if (mSeekBar != null) {
					// SEEK_POSITION is in ms and defaults to 0 when missing.
					int position = intent.getIntExtra(AudioService.SEEK_POSITION, 0);
					mSeekBar.setProgress(position);
					setTimeCurrent(formatCounterString(position));
				} else if (isInRadioMode()) {
					int position = intent.getIntExtra(AudioService.SEEK_POSITION, 0);
					setTimeCurrent(formatCounterString(position));
				}

			} else if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(intentAction)) {

				// update now playing text
				if (isInAudioMode()) {
					// an empty text shows the "no track" message; while stopped, any other
					// status text is cleared instead
					String nowPlaying = intent.getStringExtra(AudioService.NOW_PLAYING_TEXT);
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = getString(R.string.no_track);
					} else {
						if (mService != null && mService.getState() == AudioService.State.Stopped) {
							if (mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) nowPlaying = "";
						}
					}
					setStatusText(nowPlaying);
				}

			} else if (AudioService.BROADCAST_TRACK_CHANGED.equals(intentAction)) {

				// nothing to do on a track change

			} else if (AudioService.BROADCAST_ERROR.equals(intentAction)) {

				// get error message
				String error = intent.getStringExtra(AudioService.ERROR_MESSAGE);
				if (error != null) {
					setStatusText(error);
				}

			}

		}

	}

	/**
	 * Reconciles the cache service's records with the playlist and the files on disk, in the
	 * background. For each playlist item that has a cache record, it clears "cached" when the file
	 * is gone, and turns a DOWNLOADED record into cached or resets it to NONE. With a service
	 * reference it also restarts queued downloads and corrects the playing, streaming and paused
	 * status against the service's current item. It returns whether anything changed, so
	 * onPostExecute can rebind the list.
	 */
	class RefreshAudioCacheTask extends AsyncTask<Void, Void, Boolean> {

		private final static String TAG = "RefreshAudioCacheTask";

		public RefreshAudioCacheTask() {}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean modified = false;
			if (mPlaylist != null && mAudioCacheService != null) {

				// get info about external media
				boolean mediaReadable = FileUtils.isExternalStorageReadable();
				boolean mediaWritable = FileUtils.isExternalStorageWriteable();

				// loop over items in playlist and check if the cache file exists
				int nItems = mPlaylist.size();

				// with a bound service, also start queued downloads and sync the playback status
				if (mService != null) {

					boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
					// When the service holds another playlist, each item is compared with an empty
					// item instead of the service's current item.
					AudioItem currentItem = samePlaylist ? mService.getCurrentItem() : AudioItem.emptyItem();

					for (int i = 0; i < nItems; i++) {
						// Cancellation is checked before each item, so onStop's cancel stops the
						// loop within one item.
						if (isCancelled()) {
							break;
						} else {
							AudioItem item = mPlaylist.getItem(i);
							if (item != null) {
								String fileName = item.getFile();
								boolean sameCurrentItem = item.hasSameFileAs(currentItem);
								// check if item is cached and owns a valid cache file
								if (mAudioCacheService.containsKey(fileName)) {
									CacheItem cacheItem = mAudioCacheService.get(fileName);
									if (cacheItem.isCached()) {
										// Storage that is not readable counts as a missing file.
										boolean fileExists = mediaReadable && cacheFileExists(cacheItem.getCacheFile());
										if (!fileExists) {
											mAudioCacheService.setIsCached(fileName, false);
											modified = true;
										}
									} else if (cacheItem.getStatus() == CacheItem.Status.DOWNLOADED) {
										boolean fileExists = mediaReadable && cacheFileExists(cacheItem.getCacheFile());
										if (fileExists) {
											mAudioCacheService.setIsCached(fileName, true);
										} else {
											mAudioCacheService.setStatus(fileName, CacheItem.Status.NONE);
										}
										modified = true;
									}
									// check if external directory is writable, if not, download is useless
									CacheItem.Status status = cacheItem.getStatus();
									// A queued download restarts only when storage is writeable
									// and the item is remote and not live.
									if (mediaWritable && status == CacheItem.Status.QUEUED) {
										if (item.isStreaming() && !item.getTrackType().isShoutcast()) {
											boolean restart = false;
											boolean forceUpdate = false;
											mAudioCacheService.downloadAndAddToCache(item.getFile(), restart, forceUpdate);
										}
									} else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
										// A playing or streaming status left on an item that is
										// not current is reset to STOPPED.
										if (!samePlaylist || !sameCurrentItem) {
											mAudioCacheService.setStatus(fileName, CacheItem.Status.STOPPED);
											modified = true;
										}
									}
								}
								// check if item is the same as currently playing item
								if (samePlaylist && sameCurrentItem) {
									if (mService.isPlaying()) {
										// A remote data source gives STREAMING, and a local file
										// gives PLAYING.
										CacheItem.Status status = mService.isRemoteDataSource() ? CacheItem.Status.STREAMING : CacheItem.Status.PLAYING;
										mAudioCacheService.setStatus(fileName, status);
										modified = true;
									} else if (mService.isPaused()) {
										mAudioCacheService.setStatus(fileName, CacheItem.Status.PAUSED);
										modified = true;
									}
								}
							}
						}
					}

				} else {

					// Without a service reference, only the disk checks run; queued and playback
					// statuses are left as they are.
					for (int i = 0; i < nItems; i++) {
						if (isCancelled()) {
							break;
						} else {
							AudioItem item = mPlaylist.getItem(i);
							if (item != null) {
								String fileName = item.getFile();
								// check if item is cached and owns a valid cache file
								if (mAudioCacheService.containsKey(fileName)) {
									CacheItem cacheItem = mAudioCacheService.get(fileName);
									if (cacheItem.isCached()) {
										boolean fileExists = mediaReadable && cacheFileExists(cacheItem.getCacheFile());
										if (!fileExists) {
											mAudioCacheService.setIsCached(fileName, false);
											modified = true;
										}
									} else if (cacheItem.getStatus() == CacheItem.Status.DOWNLOADED) {
										boolean fileExists = mediaReadable && cacheFileExists(cacheItem.getCacheFile());
										if (fileExists) {
											mAudioCacheService.setIsCached(fileName, true);
										} else {
											mAudioCacheService.setStatus(fileName, CacheItem.Status.NONE);
										}
										modified = true;
									}
								}
							}
						}
					}

				}
			}
			return modified;
		}

		@Override
		protected void onPostExecute(Boolean modified) {
			// A cancelled task or unchanged data skips the rebind.
			if (!isCancelled() && modified && mRecyclerView != null) {
				// data source has changed
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	}
}
