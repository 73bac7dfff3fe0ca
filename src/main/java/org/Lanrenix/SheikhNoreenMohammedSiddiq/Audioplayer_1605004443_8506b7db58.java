/*
 * Shows one playlist as a list with playback controls and drives playback through a bound
 * AudioService, while a PlaylistManager service loads, expands and saves the playlist. State is
 * shared through mPlaylist, mService and mAudioCacheService, and any of them can be null at any
 * time. onCreate builds the playlist or asks the manager for it. onStart binds the service and
 * registers local broadcast receivers, onServiceConnected hands the playlist over and starts any
 * requested auto-play, and onStop undoes onStart. Receivers update the seek bar, counters, title
 * and rows from service and manager broadcasts. As written, isInMusicMode() returns true, and the
 * podcast, radio and sound board checks return false.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.Manifest;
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
import java.util.List;

public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener, AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

	private static final String TAG = "AudioActivity";
	/**
	 * Used as the analytics activity type and, lowercased, to build the event name "audio_event"
	 * in getFirebaseActivityTypeEventName().
	 */
	private static final String ACTIVITY_TYPE = "Audio";

	/**
	 * Preference file returned by the private getPreferences() whenever isInAudioMode() is true;
	 * the playlist and repeat mode names are stored in it under PLAYLIST_MODE and REPEAT_MODE.
	 */
	public static final String AUDIO_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity";
	/**
	 * Preference file returned by the private getPreferences() only when isInAudioMode() is false.
	 */
	public static final String SOUNDBOARD_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity";
	/**
	 * Key whose value is a Playlist.PlaylistMode constant name, written with name() and read back
	 * with valueOf.
	 */
	public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Key whose value is a Playlist.RepeatMode constant name, written with name() by
	 * saveRepeatModeToPrefs and read back with valueOf.
	 */
	public static final String REPEAT_MODE = "REPEAT_MODE";
	
	private static final String PLAYLIST = "PLAYLIST";
	private static final String SHOWING_TRACK_INFO = "SHOWING_TRACK_INFO";
	
	private static final int DIALOG_LOADING = 1;
	/**
	 * Ids for the managed track info dialogs. 2 is the result dialog and 3 the progress dialog;
	 * preparing the progress dialog is what starts the metadata fetch.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
		
	private static final int EPISODE_ACTIVITY_RESULT = 1;

	// Context menu item ids
	private static final int ID_CONTEXT_MENU_RINGTONE = 1;
	/**
	 * Each id doubles as the menu group id in createContextMenu, while the item id carries the row
	 * position, so onContextItemSelected switches on getGroupId() and reads the position from
	 * getItemId().
	 */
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

	// Request codes for the permissions needed to set a sound
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	/**
	 * The three storage request codes are also the permission request types stored in
	 * mPermissionRequestType, so onRequestPermissionsResult can map the returned request code
	 * straight back to a ringtone type.
	 */
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
	/**
	 * Request code for the write-settings screen; onActivityResult resumes the pending sound
	 * request when it sees this code.
	 */
	private static final int SYSTEM_SETTINGS_WRITE_REQUEST = 50;

	// One day
	static final long MAX_AGE_MILLISECS = DateUtils.DAY_IN_MILLIS;
	
	/**
	 * Position of this activity in the activity_000_classes array. It is resolved in onCreate
	 * while still -1 and used to look up the title for share text.
	 */
	int mActivityIndex = -1;

	// Manage audio service
	private static final int mPlayerType = 0;
	/**
	 * Set only in mConnection.onServiceConnected and cleared in onDestroy; unbinding in onStop
	 * leaves the reference in place.
	 */
	private AudioService mService;
	/**
	 * mBound becomes true when a connection arrives; mBinding marks a bind request already issued,
	 * so bindToAudioService does not bind twice.
	 */
	private boolean mBound = false;
	private boolean mBinding = false;
	
	private AudioCache mAudioCache;
	/**
	 * Filled by mAudioCacheConnection; the cache helpers return false or skip their work while it
	 * is null.
	 */
	private AudioCacheService mAudioCacheService;
	
	/**
	 * Newest cache reconciliation task, kept so onStop can cancel it.
	 */
	private RefreshAudioCacheTask mRefreshAudioCacheTask;
	/**
	 * True when the playlist is expandable, so onCreateOptionsMenu keeps the refresh item; saved
	 * and restored across recreation.
	 */
	private boolean mNeedRefreshAction;
	/**
	 * Refresh menu item found in onCreateOptionsMenu; startProgress and stopProgress expand or
	 * collapse its action view.
	 */
	private MenuItem mRefresh;
	
	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager mLayoutManager;
	
	/**
	 * Static, so every instance shares it; createContextMenu offers download entries only while it
	 * is true.
	 */
	private static boolean mDownloadEnabled = true; 

	private static ParentCheck mParentCheck = new ParentCheck();
	
	
	/**
	 * The cache service is pointed at CACHE_FILENAME, and the older per-activity map file is
	 * merged into it and deleted. AudioCacheServiceReceiver reacts when either name is reported as
	 * loaded.
	 */
	private static final String CACHE_FILENAME = "audio_cache.dat";
	private static final String OLD_CACHE_FILENAME = "Audioplayer_1605004443_8506b7db58_cache.dat";
	
	
	/**
	 * Shown in both time counters whenever there is no valid position or duration, for example
	 * when the service reports -1.
	 */
	private static final String INITIAL_COUNTER_STRING = "0:00";
	
	private int mOriginalRotation = -1;
	/**
	 * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
	 */
	private boolean mOrientationChanging;

	/**
	 * Single reusable toast for statusToast, so repeated shuffle or repeat taps replace the text
	 * instead of queueing new toasts.
	 */
	private Toast mToast = null;
	
	private int mediaControlsBackgroundColor;
	/**
	 * Default control color until setMediaControlColors replaces it; mediaControlsColorDisabled is
	 * recomputed from it there.
	 */
	private int mediaControlsColor = 0xDFFFFFFF;
	private int mediaControlsColorDisabled = 0xDFFFFFFF;
	
	private ImageButton mPauseButton;
	private ImageButton mStopButton;
	private ImageButton mPlayButton;

	private SeekBar mSeekBar;
	private TextView mTitle;
	private TextView mTimeCurrent;
	private TextView mTimeTotal;

	/**
	 * Phase of the blink: the blinker runnable shows mTimeCurrent when this is true, hides it
	 * otherwise, and flips it on each run.
	 */
	private boolean blinkOn = false;
	/**
	 * Handler created with the activity, used to post track info dialog work from metadata task
	 * callbacks.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * The activity's own playlist copy. The service keeps its own copy, and isSamePlaylist()
	 * compares their ids.
	 */
	private Playlist mPlaylist;
	/**
	 * Whether the track type and file arrays contain expandable items. When they do, loading goes
	 * through the playlist manager instead of building the playlist locally.
	 */
	private boolean mPlaylistIsExpandable;
	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;

	// Track info dialog state
	private boolean mShowingTrackInfo;
	/**
	 * Item whose info is being fetched. It is saved as a parcelable, so a recreated activity
	 * treats track info as pending.
	 */
	private AudioItem mGettingTrackInfo;
	/**
	 * Running metadata task, kept so the progress dialog's cancel listener and onDestroy can
	 * cancel it.
	 */
	private CancellableTask mTrackInfoMetadataTask;
	/**
	 * View inflated for the track info dialog; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View mTrackInfoView;
	private int mTrackInfoScrollY;
	private String mTrackInfoTitle;
	private String mTrackInfoArtist;
	private String mTrackInfoAlbum;
	private String mTrackInfoYear;
	private String mTrackInfoDescription;
	private String mTrackInfoShoutcast;
	/**
	 * File of the last item whose Seven task failed with ERROR_NOT_7HTML or ERROR_BAD_URL. It is
	 * written by the task's error callback, and canTry7Html skips the task for that file.
	 */
	private volatile String mLastBad7Html;

	/**
	 * These flags gate each context menu entry twice: when the menu is built, and again when an
	 * item is selected.
	 */
	private boolean bContextRingtoneEnabled = true;
	private boolean bContextNotificationSoundEnabled = true;
	private boolean bContextAlarmSoundEnabled = true;
	private boolean bContextShareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean bOptionsMenuShareEnabled = true;

	// Toggles the visibility of the current time while playback is paused
	private Blink mBlinker = new Blink(500, new Runnable() {
		@Override
		public void run() {
			// Acts only once mTimeCurrent has been looked up; each run applies the current phase
			// and then flips it, so consecutive runs alternate visible and invisible.
			if (mTimeCurrent != null) {
				mTimeCurrent.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
				blinkOn = !blinkOn;
			}
		}
	});

	// Updates the seek bar and current time once a second while playing
	private Runnable onEverySecond = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself every 1000 ms only while the service reports playing, so the loop
			// ends by itself on pause or stop and must be restarted by attachSeekBar or
			// attachCurrentTime. When a seek bar exists, the return keeps the radio branch from
			// running.
			if (mService != null) {
				if (mSeekBar != null) {
					int position = mService.getCurrentPosition();
					if (position != -1) {
						mSeekBar.setProgress(position);
						setTimeCurrent(formatCounterString(position));
					} else {
						mSeekBar.setProgress(position);
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if (mService.isPlaying()) {
						mSeekBar.postDelayed(onEverySecond, 1000);
					}
					return;
				}
				// Radio mode has no seek bar, so only the counter is updated, and the loop is
				// posted on mTimeCurrent instead.
				if (isInRadioMode()) {
					int position = mService.getCurrentPosition();
					if (position != -1) {
						setTimeCurrent(formatCounterString(position));
					} else {
						setTimeCurrent(INITIAL_COUNTER_STRING);
					}
					if (mService.isPlaying()) {
						mTimeCurrent.postDelayed(onEverySecond, 1000);
					}
				}
			}
		}
	};
	
	/**
	 * Syncs the seek bar, counters, title and play/pause buttons with the service. The bar is
	 * enabled and wired to seekTo only when the service exists and plays this playlist; otherwise
	 * everything resets to 0:00 and "no track". Called from onStart, after connecting, after each
	 * play request and on the Playing broadcast.
	 */
	private void attachSeekBar() {

		mSeekBar = findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mService != null && isSamePlaylist()) {
				
				mSeekBar.setEnabled(true);
				
				// A live service has a track, so its duration becomes the bar's maximum, and
				// progress uses the same millisecond units as getCurrentPosition.
				if (mService.isAlive()) {
					int duration = mService.getDuration();
					mSeekBar.setMax(duration);
	
					// The title is replaced only if its view has not been looked up yet, no text
					// is stored, or the stored text is the "no track" placeholder, so a status
					// such as an error message survives.
					if (mTitle == null || mStatusText == null || mStatusText.equals(getString(R.string.no_track))) {
						setStatusText(mService.getNowPlayingText());
					}
					
					int position = mService.getCurrentPosition();
					String s;
					if (position != -1) {
						mSeekBar.setProgress(position);
						s = formatCounterString(position);
					} else {
						mSeekBar.setProgress(0);
						s = INITIAL_COUNTER_STRING;
					}
					setTimeCurrent(s);
					
					// Duration is read again for the total counter; -1 means unknown and shows
					// 0:00.
					duration = mService.getDuration();
					setTimeTotal(duration != -1 ? formatCounterString(duration) : INITIAL_COUNTER_STRING);

					// Starts the once-a-second refresh only while audio is actually playing.
					if (mService.isPlaying()) {
						mSeekBar.postDelayed(onEverySecond, 1000);
					}
					
				} else {
					mSeekBar.setProgress(0);
				}
				
				// A new listener is set on every call, replacing the previous one.
				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only user drags seek. The timer's setProgress calls also fire this
						// callback, with fromUser false, and must not feed back into seekTo.
						if (fromUser) {
							if (mService != null) {
								// The seek reaches the service only while it still plays this
								// playlist, but the counter follows the thumb either way.
								if (isSamePlaylist()) {
									mService.seekTo(progress);
								}
								setTimeCurrent(formatCounterString(progress));
							}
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
				// No service, or another playlist: disable the bar, show the idle texts, stop
				// blinking and redraw the rows so they reflect the idle state.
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

	/**
	 * Radio counterpart of attachSeekBar. It updates the title (only while its view is not yet
	 * found), the current time counter and the buttons, and starts the one-second loop on
	 * mTimeCurrent while playing. Nothing happens outside radio mode or when the service plays
	 * another playlist.
	 */
	private void attachCurrentTime() {
		
		if (isInRadioMode()) {
			
			if (mService != null && isSamePlaylist()) {
				
				if (mService.isAlive()) {
					if (mTitle == null) {						
						setStatusText(mService.getNowPlayingText());
					}
					
					int position = mService.getCurrentPosition();
					setTimeCurrent(position != -1 ? formatCounterString(position) : INITIAL_COUNTER_STRING);

					if (mService.isPlaying()) {
						if (mTimeCurrent != null) {
							mTimeCurrent.postDelayed(onEverySecond, 1000);
						}
					}
					
				} else {
					setTimeCurrent(INITIAL_COUNTER_STRING);
				}
				updatePlayPauseMediaButtons(mService.isPlaying());
			}
		}
		
	}
	
	/**
	 * False when no cache service is bound or the url is null or empty. Otherwise it asks the
	 * service for the cache path derived from the url and checks that file on disk.
	 */
	private boolean cacheFileExists(String url) {
		return (mAudioCacheService == null || url == null || url.length() <= 0) ? false :
						new File(mAudioCacheService.getCacheFilePath(url)).exists();
	}
	
	/**
	 * True unless the item is already queued, downloading, downloaded or playing; any other
	 * status, null included, allows a download. False while the cache service is unbound.
	 */
	private boolean canDownload(String url) {
		
		if (mAudioCacheService == null) return false;
		
		CacheItem.Status status = mAudioCacheService.getStatus(url);
		return !(status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING || status == CacheItem.Status.DOWNLOADED || status == CacheItem.Status.PLAYING);
		
	}
	
	/**
	 * Binds with BIND_AUTO_CREATE so the service is created if needed, and the result arrives in
	 * mConnection.onServiceConnected. The two flags keep repeated onStart calls from issuing a
	 * second bind.
	 */
	private void bindToAudioService() {
		if (!mBound && !mBinding) {
			mBinding = true;
			Intent intent = new Intent(AudioService.ACTION_START, null, this, AudioService.class);
			intent.putExtra(AudioService.PLAYER_TYPE, mPlayerType);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * The first call starts and then binds the cache service; starting it keeps it running after
	 * this activity unbinds. Once bound, a repeat call only re-points it at the current map file
	 * and merges the old one.
	 */
	private void bindToAudioCache() {
		if (!mBoundToCache && !mBindingToCache) {
			mBindingToCache = true;
			Intent cacheIntent = new Intent(AudioCacheService.ACTION_START, null, getApplicationContext(), AudioCacheService.class);
			startService(cacheIntent);
			bindService(cacheIntent, mAudioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);					
		} else if (mBoundToCache && mAudioCacheService != null) {
			mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);		
			mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
		}
	}

	// Asks the user to let the app modify system settings, remembering which request is pending
	private void askToModifySystemSettings(int requestType, int requestPosition) {
		// The pending type and position are stored before the dialog because the answer comes back
		// later in onActivityResult; every path except OK resets both to -1.
		mPermissionRequestType = requestType;
		mPermissionRequestPosition = requestPosition;
		showMessageOKCancel(getString(R.string.write_settings_permission_request),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								mPermissionRequestType = -1;
								mPermissionRequestPosition = -1;
								return;
							case DialogInterface.BUTTON_POSITIVE:
								Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
								// Opens the write-settings screen for this app's package; its
								// result arrives with request code 50.
								intent.setData(Uri.parse("package:org.Lanrenix.SheikhNoreenMohammedSiddiq"));
								startActivityForResult(intent, SYSTEM_SETTINGS_WRITE_REQUEST);
								return;
							default:
								mPermissionRequestType = -1;
								mPermissionRequestPosition = -1;
								return;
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
	 * Cache binding flags, mirroring mBound and mBinding for the cache service.
	 */
	private boolean mBoundToCache;
	private boolean mBindingToCache;
	
	private SetRingtoneReceiver mSetRingtoneReceiver;
	
	/**
	 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The outcome of setting the sound is not reported to the user
			if (!SetRingtoneService.RINGTONE_SET.equals(action)) {
				SetRingtoneService.ERROR.equals(action);
			}
			
		}
	}
	
	/**
	 * Set when progress should start but the refresh menu item does not exist yet;
	 * onCreateOptionsMenu checks it and starts the progress once the item is found. Saved across
	 * recreation.
	 */
	private boolean mStartProgressWhenActionReady;
	/**
	 * Last text passed to setStatusText. It is kept even when the title view is missing, so it can
	 * be restored after recreation and compared against the "no track" string.
	 */
	private String mStatusText;
	
	private AudioServiceReceiver mAudioServiceReceiver;
	private PlaylistManagerReceiver mPlaylistManagerReceiver;
	private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
	
	/** Defines callbacks for binding to the audio cache service, passed to bindService() */
    private ServiceConnection mAudioCacheConnection = new ServiceConnection() {
        
    	private static final String TAG = "AudioCacheConnection";  
   	
		// Stores the service from the local binder, points it at the current map file and merges
		// the old one. In podcast mode it also lets the audio service use the cache when both play
		// the same playlist, hands the cache to the list adapter and starts a reconciliation pass.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            mAudioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
            mBoundToCache = true;
            
            mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);		
            mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
            
            if (isInPodcastMode()) {
            	if (mService != null && mPlaylist != null && mPlaylist.hasSameIds(mService.getPlaylist())) {
        			mService.setUseAudioCache(true);
            	}
            	RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null) {
    				((PodcastAdapter) adapter).setAudioCache(mAudioCacheService);
    			}
            	refreshAudioCache();
            }
		}

        // Only the flag and the adapter's cache reference are cleared; mAudioCacheService itself
        // is cleared in unbindFromAudioCache.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	mBoundToCache = false;
        	mAudioCache = null;
        	if (isInPodcastMode()) {
            	RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null) {
    				((PodcastAdapter) adapter).setAudioCache(null);
    			}
            }
        }
    };

	
	/** Defines callbacks for service binding, passed to bindService() */
    private ServiceConnection mConnection = new ServiceConnection() {
        
    	private static final String TAG = "AudioServiceConnection";  
   	
		// Runs after bindService succeeds. It first syncs the seek bar and counters, and restarts
		// the blink when the service is paused on this playlist. It then reconciles the playlists,
		// consumes any pending auto-play from the intent or the first-track flag, and refreshes
		// the shuffle and repeat indicators.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            mService = (AudioService) ((LocalBinder) service).getService();
            mBound = true;
			attachSeekBar();
            if (isInRadioMode()) {
	        	attachCurrentTime();
	        } 
           	if (mService != null && isSamePlaylist()) {
           		if (mService.getState() == AudioService.State.Paused) {
            		startTimeBlink();
            	}
	        } 
        	if (mPlaylist != null && mService != null) {	
    			Playlist servicePlaylist = mService.getPlaylist();
    			// An empty service adopts the activity's playlist along with the player type and
    			// cache use.
    			if (servicePlaylist == null || servicePlaylist.size() == 0) {
    				mService.setPlaylist(mPlaylist);
    				mService.setPlayerType(mPlayerType);
        			mService.setUseAudioCache(isInPodcastMode());
    			} else if (mPlaylist.hasSamePlaylistId(servicePlaylist)){
    				mPlaylist = servicePlaylist;
    				mService.setPlayerType(mPlayerType);
        			mService.setUseAudioCache(isInPodcastMode());
        			if (isInPodcastMode()) {
    					PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
    					if (adapter != null) {
    						adapter.setPlaylist(servicePlaylist);
    					}
    				} else {
    					AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
    					if (adapter != null) {
    						adapter.setPlaylist(servicePlaylist);
    					}
    				}	               			
        		}
        			
	        	if (isInPodcastMode()) {
					refreshAudioCache();
				}
        		
        		// TRACK_INDEX from the launching intent takes priority over mAutoplayFirstTrack;
        		// both are cleared so the track plays only once.
        		if (mAutoPlayTrack >= 0) {
        			playTrack(mAutoPlayTrack);
        			mAutoPlayTrack = -1;
        			mAutoplayFirstTrack = false;
        		}
        		else if (mAutoplayFirstTrack) {
        			playTrack(0);
        			mAutoplayFirstTrack = false;
        		}
        	}
        	initializeIndicators();
		
        }

        // Only the flag is cleared; mService keeps its last reference.
        @Override
        public void onServiceDisconnected(ComponentName className) {
        	mBound = false;
        }
    };
	/**
	 * Ringtone type and row position waiting on a permission or settings answer; -1 means nothing
	 * is pending.
	 */
	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;
	/**
	 * When set, the first track is played once the list and service are ready; onCreate sets it
	 * false.
	 */
	private boolean mAutoplayFirstTrack;
	/**
	 * Obtained in onCreate. Every receiver in this class is registered and unregistered through
	 * it, so the receivers only see broadcasts sent within this app.
	 */
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Track index from the launching intent's TRACK_INDEX extra, -1 when absent; consumed by
	 * onServiceConnected or initializeList.
	 */
	private int mAutoPlayTrack = -1;

  /**
   * Determines whether or not we can modify the system settings.
   */
  private boolean canModifySystemSettings() {
    // Before API 23 (M) the write-settings permission is granted at install time, so only newer
    // systems are asked through Settings.System.canWrite.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return Settings.System.canWrite(this);
    } else {
      return true;
    }
  }

  /**
   * True unless no cache service is bound, or the file is already streaming, downloading,
   * downloaded or playing.
   */
  private boolean canStream(String file) {
    if (mAudioCacheService == null) {
      return false;
    } else {
      CacheItem.Status status = mAudioCacheService.getStatus(file);
      return status != CacheItem.Status.STREAMING &&
          status != CacheItem.Status.DOWNLOADING &&
          status != CacheItem.Status.DOWNLOADED &&
          status != CacheItem.Status.PLAYING;
    }
  }

  /**
   * A null file is never tried, and a file that failed last time is skipped, so the dialog falls
   * back to empty Seven data.
   */
  private boolean canTry7Html(String file) {
    return file != null && !file.equals(mLastBad7Html);
  }

  /**
   * Builds share text from the best available source. With a live service it uses the now playing
   * text (unless it is the "no track" string), plus the file for podcast or isShoutcast items.
   * Otherwise it uses the playlist's current item through getShareTextForItem. For example, a
   * podcast item with now playing text "Song" gives listening_to("Song"), a space and the item's
   * file.
   */
  private Intent createShareIntent() {
    String currentTrack = "";
    if (mService != null && mService.isAlive()) {
      String nowPlayingText = mService.getNowPlayingText();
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

    // Empty means no source gave text, so the listening_to string wraps the activity's title from
    // the activity_000_titles array.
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
   * Share intent for one row. It returns null after a toast when there is no playlist or no item
   * at that position, and onContextItemSelected then starts nothing.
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

  /**
   * Steps the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own toast
   * text; any other value leaves the mode unchanged. For example, a tap while ONE_TRACK is stored
   * switches to ALL_TRACKS and shows repeating_all_songs.
   */
  private void cycleRepeatMode() {
    Playlist.RepeatMode currentRepeatMode = getRepeatMode();
    Playlist.RepeatMode newRepeatMode;
    String repeatMessage;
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

  /**
   * Builds a playlist with the same folder and current modes and hands it to the manager through
   * the static setPlaylist. The manager is then asked to expand it from the resource arrays and
   * save the result to the JSON file. The result comes back as BROADCAST_PLAYLIST_EXPANDED, whose
   * handler stops the progress started here.
   */
  private void expandRemotePlaylistItems() {
    Intent scanIntent = new Intent(
        Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_EXPAND,
        null, getApplicationContext(), Audioplayer_1605000666_01d97efc22_PlaylistManager.class);

    Playlist playlist = new Playlist.Builder(Audioplayer_1605004443_8506b7db58.this)
        .setFolder("Audioplayer_1605004443_8506b7db58/playlist_2")
        .setPlaybackMode(getPlaybackMode())
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setActivityClassName(getActivityClassNameForPlaylist())
        .build();

    // If build() yields null, the list is shown with whatever mPlaylist already holds.
    if (playlist != null) {
      Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(playlist);
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILES_RES_ID,
          R.array.Audioplayer_1605004443_8506b7db58_track_files);
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.TITLES_RES_ID,
          R.array.Audioplayer_1605004443_8506b7db58_track_titles);
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.DESCRIPTIONS_RES_ID,
          R.array.Audioplayer_1605004443_8506b7db58_track_descriptions);
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.TRACK_TYPES_RES_ID,
          R.array.Audioplayer_1605004443_8506b7db58_track_types);
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME,
          "Audioplayer_1605004443_8506b7db58_playlist.json");
      scanIntent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.SAVE_AFTER_EXPANDING,
          true);
      startService(scanIntent);

      startProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      initializeList();
    }
  }

  /**
   * Delegates millisecond-to-counter formatting to MathUtils; seek bar progress uses the same
   * milliseconds.
   */
  private static String formatCounterString(int millisecs) {
    return MathUtils.formatCounterStringFromMillisecs(millisecs);
  }

  private String getActivityClassNameForPlaylist() {
    return isInPodcastMode() ? "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58" :
        Audioplayer_1605004443_8506b7db58.this.getClass().getName();
  }

  /**
   * Lowercases the activity type, giving "audio_event" for every analytics event recorded here.
   */
  private String getFirebaseActivityTypeEventName() {
    return ACTIVITY_TYPE.toLowerCase() + "_event";
  }

  /**
   * Builds an AudioService play intent with the track index, player type, playlist id (when a
   * playlist is given), the playlist manager prefix and an optional title. It also attaches a
   * PendingIntent that reloads the playlist JSON file with max age 0, so the service can reload
   * the playlist before it plays.
   */
  static Intent getLoadAndPlayServiceIntent(Context context, Playlist playlist,
      int playerType, int trackIndex, String title) {
    Intent serviceIntent = new Intent(AudioService.ACTION_PLAY, null,
        context, AudioService.class);
    serviceIntent.putExtra(AudioService.TRACK_INDEX, trackIndex);
    serviceIntent.putExtra(AudioService.PLAYER_TYPE, playerType);
    if (playlist != null) {
      serviceIntent.putExtra(AudioService.PLAYLIST_ID,
          playlist.getPlaylistId());
    }
    serviceIntent.putExtra(AudioService.PLAYLIST_MANAGER_PREFIX,
        Audioplayer_1605000666_01d97efc22_PlaylistManager.getPlaylistManagerPrefix());
    if (title != null && !title.isEmpty()) {
      serviceIntent.putExtra(AudioService.TITLE, title);
    }

    // Lets the service reload the playlist file before playing
    Intent playlistLoadIntent = Audioplayer_1605000666_01d97efc22_PlaylistManager.getLoadIntent(context,
        "Audioplayer_1605004443_8506b7db58_playlist.json", 0L);
    if (playlistLoadIntent != null) {
      // RequestCode.getNext() gives each PendingIntent its own request code, so the system does
      // not match it to an earlier PendingIntent and reuse that one.
      PendingIntent pendingPlaylistLoadIntent = PendingIntent.getService(context,
          RequestCode.getNext(),
          playlistLoadIntent, 0);
      serviceIntent.putExtra(AudioService.PLAYLIST_LOAD_INTENT,
          pendingPlaylistLoadIntent);
    }
    return serviceIntent;
  }

  /**
   * Wraps the play intent in a service PendingIntent with the caller's request code and flags;
   * onContextItemSelected hands it to the cache service for download-and-play.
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

  /**
   * AUTOMATIC in any audio mode, MANUAL otherwise; with the mode methods as written, this is
   * AUTOMATIC.
   */
  private Playlist.PlaybackMode getPlaybackMode() {
    return isInAudioMode() ? Playlist.PlaybackMode.AUTOMATIC :
        Playlist.PlaybackMode.MANUAL;
  }

  /**
   * Music mode reads the stored mode, SEQUENTIAL if none is stored, and every other mode uses
   * SEQUENTIAL. The fallbacks to the playlist, the service and SEQUENTIAL apply only if the
   * preference lookup returns null.
   */
  private Playlist.PlaylistMode getPlaylistMode() {
    Playlist.PlaylistMode playlistMode = null;
    if (isInMusicMode()) {
      playlistMode = getPlaylistModeFromPrefs();
    } else {
      playlistMode = Playlist.PlaylistMode.SEQUENTIAL;
    }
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
      // Enum valueOf throws IllegalArgumentException if the stored string is not a PlaylistMode
      // constant name; savePlaylistModeToPrefs only ever writes name().
      String playlistModeName = prefs.getString(PLAYLIST_MODE, Playlist.PlaylistMode.SEQUENTIAL.name());
      playlistMode = Playlist.PlaylistMode.valueOf(playlistModeName);
    }
    return playlistMode;
  }

  private SharedPreferences getPreferences() {
    // The preferences file depends on the mode.
    return getSharedPreferences(isInAudioMode() ?
        AUDIO_PREFS_NAME :
        SOUNDBOARD_PREFS_NAME, Context.MODE_PRIVATE);
  }

  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = null;
    if (isInRadioMode() || isInPodcastMode()) {
      // Repeat is always off in both radio and podcast mode
      repeatMode = Playlist.RepeatMode.OFF;
    } else {
      // Other modes use the stored repeat mode, OFF when none is stored. Playlist, service and OFF
      // are the fallbacks if the lookup gives null.
      repeatMode = getRepeatModeFromPrefs();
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
      String repeatModeName = prefs.getString(REPEAT_MODE, Playlist.RepeatMode.OFF.name());
      repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
    }
    return repeatMode;
  }

  /**
   * Maps a RingtoneManager type to its display string for toasts. Any other type throws
   * IllegalArgumentException, so callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
   */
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
        throw new IllegalArgumentException("Invalid type: " + Integer.toString(type));
    }

    return getString(stringId);
  }

  /**
   * Builds "title (artist, album, date)" from the parts present, appends the file for podcast or
   * isShoutcast items, and wraps everything in the listening_to string. For example, title "Song",
   * artist "A", no album and date "2001" outside podcast mode give "Song (A, 2001)". A titleless
   * item uses its file alone, and a null item yields listening_to around an empty string.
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
              // In podcast mode the stored date is parsed and shown with FORMAT_SHOW_DATE and
              // FORMAT_ABBREV_ALL; other modes show the raw string.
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

          // Only when some detail exists is the title replaced by the parenthesised form;
          // otherwise the bare title is used.
          title = result + ")";
        }

        result = title;
        // Podcast and isShoutcast items also get a space and their file appended after the title.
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

  /**
   * Fills the mTrackInfo* fields that onPrepareDialog copies into the info dialog; called from
   * onPrepareDialog when the progress dialog shows. isShoutcast items go through a SevenTask
   * unless their file failed before. Other items read tags with an asset or URL metadata task.
   */
  private void getTrackInfo(AudioItem item) {
    // Get track name, artist, album and description if present
    if (item != null) {
      if (item.getTrackType().isShoutcast()) {
        String file = item.getFile();
        // A file that failed before goes straight to the dialog with empty Seven data, skipping
        // the task.
        if (canTry7Html(file)) {
          mGettingTrackInfo = item;
          SevenTask sevenTask = new SevenTask(new SevenTask.Listener() {

            @Override
            public void onCompleted(SevenData sevenData) {
              showShoutcastTrackInfo(item, sevenData);
            }

            @Override
            public void onError(String fileName, int errorCode) {
              // Only these two error codes mark the file as bad; other errors leave it eligible
              // for the next try.
              if (errorCode == SevenTask.ERROR_NOT_7HTML || errorCode == SevenTask.ERROR_BAD_URL) {
                mLastBad7Html = fileName;
              }
            }
          });
          mTrackInfoMetadataTask = sevenTask;
          sevenTask.execute(item.getFile());
        } else {
          showShoutcastTrackInfo(item, SevenData.emptyItem());
        }
      } else {
        mGettingTrackInfo = item;
        MediaMetadataTaskCompletedListener listener = new MediaMetadataTaskCompletedListener() {

          @SuppressWarnings("deprecation")
          @Override
          public void onCompleted(MediaMetadata mediaMetadata) {
            // Removing the progress dialog and clearing mGettingTrackInfo ends the pending state
            // that onSaveInstanceState would otherwise persist.
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            mGettingTrackInfo = null;
            mTrackInfoTitle = item.getTitle();
            // A null metadata result still shows the dialog, with title and description only.
            if (mediaMetadata != null) {
              mTrackInfoArtist = mediaMetadata.getArtist();
              mTrackInfoAlbum = mediaMetadata.getAlbum();
              mTrackInfoYear = mediaMetadata.getYear();
            } else {
              mTrackInfoArtist = "";
              mTrackInfoAlbum = "";
              mTrackInfoYear = "";
            }
            mTrackInfoShoutcast = "";
            mTrackInfoDescription = item.getDescription();
            mTrackInfoScrollY = 0;
            mShowingTrackInfo = true;

            mTrackInfoMetadataTask = null;

            showDialog(DIALOG_TRACK_INFO);

            AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
                "MediaMetadata", null);
          }
        };
        // Bundled asset files are opened through the AssetManager with the playlist folder
        // prefixed. For example, folder "dir" and file "a.mp3" open "dir/a.mp3"; an empty folder
        // leaves the name as is.
        if (item.isAsset()) {
          mTrackInfoMetadataTask = new AssetMediaMetadataTask(listener);
          try {
            String file = item.getFile();
            String folder = mPlaylist.getFolder();
            if (folder != null && !"".equals(folder)) {
              file = folder + "/" + file;
            }
            ((AssetMediaMetadataTask) mTrackInfoMetadataTask).
                execute(getAssets().openFd(file));
          } catch (IOException e) {
            // Opening the asset can throw, for example for a missing file; the fallback posts the
            // dialog with only the title and description.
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
                  mTrackInfoTitle = item.getTitle();
                  mTrackInfoArtist = "";
                  mTrackInfoAlbum = "";
                  mTrackInfoYear = "";
                  mTrackInfoShoutcast = "";
                  mTrackInfoDescription = item.getDescription();
                  mTrackInfoScrollY = 0;
                  mShowingTrackInfo = true;

                  showDialog(DIALOG_TRACK_INFO);

                  AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
                      "Error (AssetFileDescriptor)", null);
                }
              });
            }
          }
        } else {
          // Non-asset items pass their file string straight to MediaMetadataTask.
          MediaMetadataTask metadataTask = new MediaMetadataTask(listener);
          mTrackInfoMetadataTask = metadataTask;
          metadataTask.execute(item.getFile());
        }
      }
    } else {
      // A null item only dismisses the progress dialog and shows a toast.
      if (mHandler != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            removeDialog(DIALOG_GETTING_TRACK_INFO);
            Toast.makeText(Audioplayer_1605004443_8506b7db58.this,
                R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
          }
        });
      }

      AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info",
          "Error (AudioItem null)", null);
    }
  }

    /**
     * Inflates the music controls stub in audio mode, then wires play, pause, previous, next,
     * shuffle and repeat to onClick. Each lookup is null-checked because a layout may lack any of
     * them.
     */
    private void initializeActivity() {
        if (isInAudioMode()) {
            ViewStub stub = findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                // View.NO_ID lets the inflated controls keep the id from their own layout.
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

        ImageButton prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
    }

    /**
     * Shows the effective shuffle and repeat modes; called after connecting and after each
     * playlist load, so the indicators match the modes in use.
     */
    private void initializeIndicators() {
        setShuffleIndicator(getPlaylistMode());
        setRepeatIndicator(getRepeatMode());
    }

    /**
     * Creates the adapter on the first call, later only swaps in the new playlist, and then
     * restores the saved scroll position. Auto-play runs only when the service is stopped, or
     * paused on another playlist, so a track already playing from this list is not restarted. The
     * request is cleared either way.
     */
    private void initializeList() {
        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            if (isInPodcastMode()) {
                adapter = new PodcastAdapter(this,
                        this,
                        this,
                        mPlaylist,
                        mAudioCacheService,
                        R.layout.audio_list_row_audioplayer_1605004443_8506b7db58);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter = new AudioAdapter(this,
                        this,
                        this,
                        mPlaylist,
                        R.layout.audio_list_row_audioplayer_1605004443_8506b7db58);
                mRecyclerView.setAdapter(adapter);
            }
        } else {
            if (isInPodcastMode()) {
                PodcastAdapter podcastAdapter = (PodcastAdapter) adapter;
                if (podcastAdapter != null) {
                    podcastAdapter.setPlaylist(mPlaylist);
                    if (mAudioCacheService != null) {
                        podcastAdapter.setAudioCache(mAudioCacheService);
                    }
                }
            } else {
                AudioAdapter audioAdapter = (AudioAdapter) adapter;
                if (audioAdapter != null) {
                    audioAdapter.setPlaylist(mPlaylist);
                }
            }
        }

        setListPositionFromPrefs();

        if (mPlaylist != null && mService != null) {
            if (mAutoPlayTrack >= 0) {
                boolean isSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                if (mService.isStopped() || (mService.isPaused() && !isSamePlaylist)) {
                    playTrack(mAutoPlayTrack);
                }
                mAutoPlayTrack = -1;
                mAutoplayFirstTrack = false;
            } else if (mAutoplayFirstTrack) {
                boolean isSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                if (mService.isStopped() || (mService.isPaused() && !isSamePlaylist)) {
                    playTrack(0);
                }
                mAutoplayFirstTrack = false;
            }
        }
    }

    /**
     * True only for DOWNLOADING; createContextMenu offers cancel for this state alone.
     */
    private boolean isDownloading(String audioUrl) {
        if (mAudioCacheService == null) {
            return false;
        }
        CacheItem.Status status = mAudioCacheService.getStatus(audioUrl);
        return (status == CacheItem.Status.DOWNLOADING);
    }

    private boolean isDownloadingOrQueued(String audioUrl) {
        if (mAudioCacheService == null) {
            return false;
        }
        CacheItem.Status status = mAudioCacheService.getStatus(audioUrl);
        return (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING);
    }

    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    private static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    /**
     * True if any of the four modes is on; with isInMusicMode() returning true, it returns true.
     */
    private boolean isInAudioMode() {
        return (isInMusicMode() || isInPodcastMode() || isInRadioMode() || isInSoundBoardMode());
    }

    /**
     * Fixed mode flags that select the music-mode paths throughout the class.
     */
    private boolean isInMusicMode() {
        return true;
    }

    private boolean isInPodcastMode() {
        return false;
    }

    private boolean isInRadioMode() {
        return false;
    }

    private boolean isInSoundBoardMode() {
        return false;
    }

    /**
     * Counts as a phone when TelephonyManager reports a phone type other than PHONE_TYPE_NONE, or
     * when no TelephonyManager is available at all. Used to hide and reject the ringtone option on
     * devices without telephony.
     */
    private boolean isPhone() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * True only when both playlists exist and have the same ids; most UI updates and all
     * AudioServiceReceiver handling depend on this.
     */
    private boolean isSamePlaylist() {
        return (mService != null && mPlaylist != null && mPlaylist.hasSameIds(mService.getPlaylist()));
    }

    private boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;

        if (serviceName != null && !"".equals(serviceName)) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo runningService : list) {
                if (serviceName.equals(runningService.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }
        }

        return serviceRunning;
    }

    /**
     * Asks the playlist manager to load the JSON playlist file with the given maximum age. The
     * manager answers with BROADCAST_PLAYLIST_LOADED or BROADCAST_PLAYLIST_NOT_LOADED, and the
     * latter triggers an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_LOAD, null, this, Audioplayer_1605000666_01d97efc22_PlaylistManager.class);
        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME, "Audioplayer_1605004443_8506b7db58_playlist.json");
        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.MAX_AGE_MILLISECS, maxAge);
        startService(intent);
    }

    /**
     * Marks the track current in the activity's playlist. If the adapter has an item there and the
     * service is bound, it pushes the playlist to the service and sends its play action with the
     * track index. Without a service, only the playlist's current track changes. When not yet
     * bound it binds with the same intent, so onServiceConnected refreshes the UI; otherwise
     * attachSeekBar does it now.
     */
    private void playTrack(int position) {

        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(position);
        }

        AudioItem audioItem = null;
        if (isInPodcastMode()) {
            PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                audioItem = (AudioItem) adapter.getItem(position);
            }
        } else {
            AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
            if (adapter != null) {
                audioItem = (AudioItem) adapter.getItem(position);
            }
        }
        if (audioItem == null || mService == null) {
            return;
        }

        mService.setPlaylist(mPlaylist);
        mService.setPlayerType(mPlayerType);
        mService.setUseAudioCache(isInPodcastMode());

        Intent intent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
        intent.putExtra(AudioService.TRACK_INDEX, position);

        // In podcast mode a resume point is passed as SEEK_TO only if getSeek returns 0 or more.
        if (isInPodcastMode() && mAudioCacheService != null) {
            int seek = mAudioCacheService.getSeek(audioItem.getFile());
            if (seek >= 0) {
                intent.putExtra(AudioService.SEEK_TO, seek);
            }
        }

        startService(intent);
        // Dropping the cached title view makes the next setStatusText look it up again, and also
        // lets attachSeekBar replace the title with the new now playing text.
        mTitle = null;

        if (!mBound) {
            // Sets mBinding here so bindToAudioService will not issue a second bind.
            mBinding = true;
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            attachSeekBar();
        }
    }

    /**
     * Each call starts a new task. An earlier task keeps running, because mRefreshAudioCacheTask,
     * which onStop cancels, holds only the newest.
     */
    private void refreshAudioCache() {
        mRefreshAudioCacheTask = new RefreshAudioCacheTask();
        if (mRefreshAudioCacheTask != null) {
            mRefreshAudioCacheTask.execute(new Void[0]);
        }
    }

    /**
     * Each register method builds its filter once and does nothing while its receiver field is
     * set; the matching unregister method clears the field, so the next onStart registers again.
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
     * Second step of setting a sound. Without WRITE_EXTERNAL_STORAGE it requests the permission,
     * after an OK/Cancel rationale if the system says one should be shown, using the ringtone
     * request type as request code; onRequestPermissionsResult then finishes. With the permission
     * already granted, it sets the sound at once and clears the pending state.
     */
    private void requestWriteExternalStoragePermission(final int ringtoneType, final int position) {
        mPermissionRequestType = ringtoneType;
        mPermissionRequestPosition = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showMessageOKCancel(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1605004443_8506b7db58.this,
                                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                mPermissionRequestType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        mPermissionRequestType = -1;
                                        mPermissionRequestPosition = -1;
                                        break;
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
            } else {
                ActivityCompat.requestPermissions(Audioplayer_1605004443_8506b7db58.this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        mPermissionRequestType);
            }

            return;
        }

        // Request types 1, 2 and 3 map to ringtone, notification and alarm; any other value sets
        // nothing but still clears the pending state.
        switch (ringtoneType) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
        }
        mPermissionRequestType = -1;
        mPermissionRequestPosition = -1;
    }

    /**
     * Stores the first fully visible row (0 when none is), plus the playlist's player state and
     * current track. It writes to this activity's own preferences from
     * Activity.getPreferences(int), which is a different file from the mode preferences of the
     * private getPreferences().
     */
    private void saveListPositionToPrefs() {
        if (mLayoutManager != null) {
            int index = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);
                    if (mPlaylist != null) {
                        editor.putString("playerState", mPlaylist.getPlayerState().name());
                        editor.putInt("currentTrack", mPlaylist.getCurrentTrack());
                    }
                    // commit() writes synchronously, so the values are stored before onPause
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    /**
     * The playlist travels to the manager through its static setPlaylist; the intent carries only
     * the SAVE action and the file name.
     */
    private void savePlaylist() {
        Intent intent = new Intent(Audioplayer_1605000666_01d97efc22_PlaylistManager.ACTION_SAVE, null, this, Audioplayer_1605000666_01d97efc22_PlaylistManager.class);
        intent.putExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.FILENAME, "Audioplayer_1605004443_8506b7db58_playlist.json");

        Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);

        startService(intent);
    }

    private void savePlaylistModeToPrefs(Playlist.PlaylistMode playlistMode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, playlistMode.name());
                editor.commit();
            }
        }
    }

    private void saveRepeatModeToPrefs(Playlist.RepeatMode repeatMode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
    }

    /**
     * Final step of setting a sound, with checks in order: writable external storage, a playlist,
     * a valid position, a non-isShoutcast item and, for TYPE_RINGTONE, a device with telephony.
     * Each failure shows its own toast. On success SetRingtoneService receives the item, the
     * playlist folder and the type.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageWriteable()) {
            if (mPlaylist != null) {
                AudioItem item = null;
                if (mPlaylist.isValidTrack(position)) {
                    item = mPlaylist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isShoutcast()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item);
                        intent.putExtra(SetRingtoneService.AUDIO_FOLDER, mPlaylist.getFolder());
                        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scrolls to the saved listIndex, 0 if none, read from the same activity preferences that
     * saveListPositionToPrefs writes.
     */
    private void setListPositionFromPrefs() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(index);
            }
        }
    }

    private void setMediaControlColors(int color) {
        // If color is -1, set to theme's primary text color
        if (color == -1) {
            // If the toolbar theme attribute is unset, the color stays whatever mediaControlsColor
            // held before.
            int theme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColorPrimary(ThemeUtils.getThemedContext(this, theme));
                mediaControlsColor = color;
            }
        } else {
            mediaControlsColor = color;
        }
        // Calculate color for disabled buttons
        mediaControlsColorDisabled = mediaControlsColor;
        // The disabled color is derived from the enabled one through the toolbar theme, and equals
        // it when there is no theme.
        int theme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            mediaControlsColorDisabled = ThemeUtils.getDisabledColor(ThemeUtils.getThemedContext(this, theme), mediaControlsColor);
        }
        // Buttons
        ImageView play = findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        // Metadata text
        TextView trackTitle = findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(mediaControlsColor);
        }
        // Current time
        TextView timeCurrent = findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(mediaControlsColor);
        }
        // Previous and next track buttons
        ImageView prevButton = findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        // Playlist mode indicators
        ImageView shuffle = findViewById(R.id.indicator_shuffle);
        // Shuffle and repeat start in the disabled color; setShuffleIndicator and
        // setRepeatIndicator later recolor them for the active mode.
        if (shuffle != null) {
            shuffle.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }
        // Total time
        TextView timeTotal = findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(mediaControlsColor);
        }
    }

    @SuppressWarnings({"ResourceType"})
    private void setMediaControlsBackgroundColor(int color) {
        // -1 leaves the background unchanged
        if (color != -1) {
            // The color is stored even when the controls view is not present.
            mediaControlsBackgroundColor = color;
            LinearLayout controls = findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(mediaControlsBackgroundColor);
            }
        }
    }

    // Set playlist mode in both playlist copies and in preferences
    private void setPlaylistMode(Playlist.PlaylistMode mode, String text) {
        // In music mode the current track index is read before the mode change and written back
        // after, so reshuffling with shuffleSequence keeps the same track current. For example,
        // track 4 stays current when SHUFFLE is chosen. The service's copy then takes the same
        // sequence via copySequence, or shuffles on its own if that fails. Radio mode leaves the
        // shuffle indicator untouched.
        if (isInMusicMode()) {

            if (mPlaylist != null) {
                int currentTrack = mPlaylist.getCurrentTrack();
                mPlaylist.setPlaylistMode(mode);
                if (mode == Playlist.PlaylistMode.SHUFFLE) {
                    mPlaylist.shuffleSequence();
                }
                mPlaylist.setCurrentTrack(currentTrack);
            }

            Playlist servicePlaylist = mService != null ? mService.getPlaylist() : null;
            if (servicePlaylist != null) {
                // Set mode for service's playlist copy
                servicePlaylist.setPlaylistMode(mode);
                if (mode == Playlist.PlaylistMode.SHUFFLE) {
                    // Copy shuffle sequence (fail-safe)
                    boolean sequenceCopied = false;
                    if (mPlaylist != null) {
                        sequenceCopied = servicePlaylist.copySequence(mPlaylist);
                    }
                    if (!sequenceCopied) {
                        servicePlaylist.shuffleSequence();
                    }
                }
            }

            // Update UI
            setShuffleIndicator(mode);

            // Save to preferences
            savePlaylistModeToPrefs(mode);

            // Show status toast
            if (text != null && text.length() > 0) {
                statusToast(text);
            }
        } else if (isInRadioMode()) {
            if (mPlaylist != null) {
                mPlaylist.setPlaylistMode(mode);
            }

            Playlist servicePlaylist = mService != null ? mService.getPlaylist() : null;
            if (servicePlaylist != null) {
                // Set mode for service's playlist copy
                servicePlaylist.setPlaylistMode(mode);
            }

            // Save to preferences
            savePlaylistModeToPrefs(mode);

            // Show status toast
            if (text != null && text.length() > 0) {
                statusToast(text);
            }
        }
    }

    /**
     * OFF shows the plain repeat icon in the disabled color. ONE_TRACK shows the repeat-one icon
     * and ALL_TRACKS the plain icon, both in the full control color applied after the switch. The
     * default branch tints and returns early.
     */
    private void setRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeat = findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            int color;
            switch (mode) {
                case OFF:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = mediaControlsColorDisabled;
                    break;
                case ONE_TRACK:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = mediaControlsColor;
                    break;
                case ALL_TRACKS:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    color = mediaControlsColor;
                    break;
                default:
                    repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeat.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeat.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // Set repeat mode in the service, in the own playlist copy and in preferences
    private void setRepeatMode(Playlist.RepeatMode mode, String text) {
        // Service, local copy, icon and preference are all updated, so the mode survives both a
        // new playlist load and a restart through getRepeatModeFromPrefs.
        if (mService != null) {
            // Set mode in the service
            mService.setRepeatMode(mode);
        }
        if (mPlaylist != null) {
            // Set mode for own playlist copy
            mPlaylist.setRepeatMode(mode);
        }
        // Update UI
        setRepeatIndicator(mode);
        // Save to preferences
        saveRepeatModeToPrefs(mode);
        // Show status toast
        if (text != null && text.length() > 0) {
            statusToast(text);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and uses the full color; SEQUENTIAL resets the shuffle
     * icon and uses the disabled color.
     */
    private void setShuffleIndicator(Playlist.PlaylistMode mode) {
        ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color = mediaControlsColorDisabled;
            switch (mode) {
                case SHUFFLE:
                    color = mediaControlsColor;
                    break;
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = mediaControlsColorDisabled;
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    // Set text in title text view, and keep the text
    private void setStatusText(String text) {
        mStatusText = text;
        // The view is looked up lazily, because onStop and playTrack clear mTitle to force a fresh
        // lookup.
        if (mTitle == null) {
            mTitle = findViewById(R.id.track_title);
        }
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    /**
     * As in setStatusText, the view is looked up on first use, and writes are dropped while the
     * layout lacks it.
     */
    private void setTimeCurrent(String time) {
        if (mTimeCurrent == null) {
            mTimeCurrent = findViewById(R.id.time_current);
        }
        if (mTimeCurrent != null) {
            mTimeCurrent.setText(time);
        }
    }

    private void setTimeTotal(String time) {
        if (mTimeTotal == null) {
            mTimeTotal = findViewById(R.id.time_total);
        }
        if (mTimeTotal != null) {
            mTimeTotal.setText(time);
        }
    }

    /**
     * Fills the dialog fields for an isShoutcast item. With real data, the title gets two line
     * separators and the song, and the extra section lists status, listeners, peak, maximum and
     * bitrate, one per line. For example, "Station" and "Tune" give "Station", a blank line, then
     * "Tune". With null or empty data only the title and description are set, and onPrepareDialog
     * hides the empty sections.
     */
    private void setTrackInfoFromSevenData(AudioItem item, SevenData sevenData) {
        // Clear all metadata text
        mTrackInfoTitle = "";
        mTrackInfoShoutcast = "";
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        mTrackInfoDescription = "";

        // Compared by reference with the shared empty instance that getTrackInfo passes for
        // skipped files.
        if (sevenData != null && sevenData != SevenData.emptyItem()) {
            String newLine = System.getProperty("line.separator");

            // Song title
            if (sevenData.getSongTitle().length() > 0) {
                mTrackInfoTitle = item.getTitle() + newLine + newLine + sevenData.getSongTitle();
            } else {
                mTrackInfoTitle = item.getTitle();
            }
            // Status
            String statusText;
            // Any nonzero stream status counts as online.
            if (sevenData.getStreamStatus() != 0) {
                statusText = getString(R.string.metadata_status_online);
            } else {
                statusText = getString(R.string.metadata_status_offline);
            }
            mTrackInfoShoutcast =
                    statusText +
                            newLine +
                            getString(R.string.metadata_current_listeners,
                                    sevenData.getCurrentListeners(),
                                    sevenData.getUniqueListeners()) +
                            newLine +
                            getString(R.string.metadata_peak_listeners, sevenData.getPeakListeners()) +
                            newLine +
                            getString(R.string.metadata_max_listeners, sevenData.getMaxListeners()) +
                            newLine +
                            getString(R.string.metadata_bitrate, sevenData.getBitrate());
        } else {
            // Song title
            mTrackInfoTitle = item.getTitle();
        }

        // Description
        mTrackInfoDescription = item.getDescription();
    }

    /**
     * Both buttons share one click listener, which tells them apart by the which argument; a back
     * press or outside tap goes to the cancel listener instead.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener,
                                     DialogInterface.OnCancelListener onCancelListener) {
        // Alert dialog builder of the support library: message, OK and cancel buttons, cancel listener
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Clears the pending task state at once, then posts the dialog swap to mHandler so the dialogs
     * change on the handler's thread. The analytics label is computed when the post runs, so a
     * file just marked bad is reported as invalid.
     */
    private void showShoutcastTrackInfo(final AudioItem audioItem, final SevenData sevenData) {
        mTrackInfoMetadataTask = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dialog 3: track info loading, dialog 2: track info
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

    // Start progress of actionbar menu item
    @SuppressWarnings("ResourceType")
    private void startProgress() {
        // The flag is set first and cleared only once the action view is expanded, so a call made
        // before the menu exists is replayed by onCreateOptionsMenu.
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

    private void statusToast(String text) {
        if (text != null && text.length() > 0) {
            if (null == mToast) {
                mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (mToast != null) {
                mToast.setText(text);
                mToast.show();
            }
        }
    }

    @SuppressWarnings("ResourceType")
    private void stopProgress() {
        // Stop progress of actionbar menu item
        if (mRefresh != null) {
            MenuItemCompat.collapseActionView(mRefresh);
        }
        mStartProgressWhenActionReady = false;
    }

    /**
     * Resets the bar and counter without touching the duration or maximum; used on the Stopped
     * broadcast. It finds the bar again because onStop clears mSeekBar.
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
     * Forces the counter visible after stopping, since the blinker may stop in its hidden phase.
     * Nothing happens while mTimeCurrent is still unknown.
     */
    private void stopTimeBlink() {
        if (mBlinker != null && mTimeCurrent != null) {
            mBlinker.stop();
            mTimeCurrent.setVisibility(View.VISIBLE);
        }
    }

    // Hands the playlist to the audio service, keeping its current track and player state in step
    // with the service. Playlists with different IDs are not synchronized.
    private void synchronizeWithService(Playlist playlist) {
        // When the two copies differ in more than player state but share ids, the new playlist's
        // current track is aligned with what the service plays. The service's index is trusted if
        // its item's file matches the service's current item; otherwise the new playlist is
        // searched by equality, then by file. For example, a matching index 3 becomes current in
        // the new playlist if valid. Other ids return before the service is touched.
        if (mService != null && playlist != null) {
            Playlist servicePlaylist = mService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logOutGuts(playlist, servicePlaylist);
                // The equality check ignores only the player state
                if (!servicePlaylist.equalsIgnorePlayerState(playlist)) {
                    // Synchronizing is only considered if both playlists have the same ID
                    if (!servicePlaylist.hasSameIds(playlist)) {
                        return;
                    }
                    // Try to keep the playlist on track: get current item's index from service and set it to
                    // the new playlist
                    // If the index of an item with matching URI and title can't be determined the index of
                    // the current
                    // file is tried to get
                    AudioItem serviceItem;
                    boolean checkItem = true;
                    // Get index of current item
                    int index = servicePlaylist.getCurrentTrack();
                    if (index != -1) {
                        // Index is valid. Compare it's file with the file of service's current item
                        AudioItem theCurrentItemInSevice = servicePlaylist.getItem(index);
                        serviceItem = mService.getCurrentItem();
                        checkItem = !AudioItem.haveSameFile(theCurrentItemInSevice, serviceItem);
                    }
                    // Does the set index contain the item and file currently handled by the service?
                    if (checkItem) {
                        // Get current item of the service
                        serviceItem = mService.getCurrentItem();
                        if (serviceItem != null) {
                            // Search by item equality
                            index = playlist.find(serviceItem);
                            if (index == -1) {
                                // Search by file
                                index = playlist.findByFile(serviceItem.getFile());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidTrack(index)) {
                        playlist.setCurrentTrack(index);
                    }
                }
                // Player state is copied even when the playlists were equal.
                playlist.setPlayerState(mService.getState());
            }
            // A service that had no playlist simply receives this one.
            mService.setPlaylist(playlist);
            mService.setPlayerType(mPlayerType);
        }
    }

    /**
     * Unbinds only when a connection exists; clearing the flags lets bindToAudioCache bind again
     * on its next call.
     */
    private void unbindFromAudioCache() {
        // Cache service
        if (mBoundToCache) {
            unbindService(mAudioCacheConnection);
            mBoundToCache = false;
            mBindingToCache = false;
            mAudioCacheService = null;
        }
    }

    /**
     * Clears both flags so the next onStart can bind again; onServiceDisconnected is not called
     * for an explicit unbind, so this is where the flags reset.
     */
    private void unbindFromAudioService() {
        // Audio service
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

    // Update ImageButtons brought with the layout
    private void updatePlayPauseMediaButtons(boolean playerActive) {
        // Pause is visible and play hidden only when the player is active on this activity's
        // playlist. In every other case play is shown, so playback of another playlist leaves this
        // screen in its idle look.
        boolean isPlaying = (playerActive && isSamePlaylist());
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

    // Context menu group ids: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info,
    // 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop,
    // 18 rewind, 19 delete.
    @Override
    public void createContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo, int position) {
        // Builds the row menu with the action id as group id and the row position as item id; an
        // invalid row gets no menu. Outside podcast mode it offers track info plus ringtone
        // (phones only), notification, alarm and share, each behind its enable flag. The podcast
        // branch picks playback and cache entries from the row's cache status and whether it is
        // the service's current track.
        if (mPlaylist == null || !mPlaylist.isValidTrack(position)) {
            return;
        }

        AudioItem item = mPlaylist.getItem(position);

        if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            if (isInAudioMode()) {
                menu.add(ID_CONTEXT_MENU_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info);
            }
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (isInPodcastMode()) {
            if (mAudioCacheService != null) {
                // Items that are missing, not streaming, isShoutcast or already cached get play
                // controls; an uncached streaming item gets download and stream entries instead.
                if (item == null || !item.isStreaming() || item.isShoutcast() || mAudioCacheService.isCached(item.getFile())) {
                    boolean isPlaying = false;
                    if (mService != null && mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        isPlaying = true;
                    }

                    AudioService.State currentPlayerState = mPlaylist.getPlayerState();

                    // Play is offered unless this row is current and Playing, so a paused or
                    // preparing current row can be resumed.
                    if (!isPlaying || currentPlayerState != AudioService.State.Playing) {
                        menu.add(ID_CONTEXT_MENU_PLAY, position, 0, R.string.audio_context_menu_play);
                    }

                    if (isPlaying) {
                        if (currentPlayerState == AudioService.State.Playing || currentPlayerState == AudioService.State.Preparing) {
                            menu.add(ID_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (currentPlayerState != AudioService.State.Stopped) {
                            menu.add(ID_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        }

                        if (mService != null && mService.getCurrentPosition() > 0) {
                            menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (item != null && mAudioCacheService.getSeek(item.getFile()) > 0) {
                            menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    if (item != null) {
                        if (mAudioCacheService.isCached(item.getFile())) {
                            menu.add(ID_CONTEXT_MENU_DELETE, position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                } else {
                    if (mDownloadEnabled && canDownload(item.getFile())) {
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

                    boolean isPlaying = false;
                    if (mService != null && mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        isPlaying = true;
                    }

                    if (isPlaying && mService.isPlaying()) {
                        menu.add(ID_CONTEXT_MENU_PAUSE, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isPlaying && (mService.isPlaying() || mService.isPaused())) {
                        menu.add(ID_CONTEXT_MENU_STOP, position, 0, R.string.audio_context_menu_stop);
                        if (mService != null && mService.getCurrentPosition() > 0) {
                            menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (mAudioCacheService.getSeek(item.getFile()) > 0) {
                            menu.add(ID_CONTEXT_MENU_REWIND, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }

            if (bContextShareEnabled) {
                menu.add(ID_CONTEXT_MENU_SHARE, position, 0, R.string.audio_context_menu_share);
            }
        } else {
            if (bContextRingtoneEnabled && isPhone()) {
                menu.add(ID_CONTEXT_MENU_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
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

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1605004443_8506b7db58_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return ACTIVITY_TYPE;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() { return getResources().getStringArray(R.array.activity_000_classes); }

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
     * Negative positions are ignored. In podcast mode it reopens this activity with CLEAR_TOP and
     * the position as TRACK_INDEX after an interstitial, handing the playlist over through the
     * manager's static setPlaylist. Otherwise it plays the row directly and records a Play event.
     */
    @Override
    public void itemClicked(int position) {
        if (position < 0)
            return;

        if (isInPodcastMode()) {
            Intent intent = new Intent(this, Audioplayer_1605004443_8506b7db58.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);

            AdManager.showInterstitialAndRun(this, new ActivityLauncher(this, intent));

            return;
        }

        playTrack(position);

        AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
        AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
    }

    /**
     * On return from the write-settings screen, if the permission is now granted and a request is
     * pending, the storage permission step runs with the saved type and position; a refusal drops
     * the request. Every result also goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50: returning from the system settings permission screen
        if (requestCode == SYSTEM_SETTINGS_WRITE_REQUEST) {
            if (canModifySystemSettings()) {
                if (mPermissionRequestType != -1 && mPermissionRequestPosition != -1) {
                    requestWriteExternalStoragePermission(mPermissionRequestType, mPermissionRequestPosition);
                }
            } else {
                mPermissionRequestType = -1;
                mPermissionRequestPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Play sends the service the playlist's current track, or track 0 without a playlist. Previous
     * and next go through the service only when it plays this playlist; otherwise they move the
     * local playlist's cursor and redraw the list without starting playback. Shuffle toggles
     * between SEQUENTIAL and SHUFFLE, and repeat goes through cycleRepeatMode.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (mService != null) {
                    // The activity's playlist and player type are handed to the service before the
                    // play intent is sent.
                    mService.setPlaylist(mPlaylist);
                    mService.setPlayerType(mPlayerType);
                    Intent intent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
                    intent.putExtra(AudioService.TRACK_INDEX, (mPlaylist != null ? mPlaylist.getCurrentTrack() : 0));
                    intent.putExtra(AudioService.PLAYER_TYPE, mPlayerType);
                    startService(intent);

                    AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
                    AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
                }
            } else if (id == R.id.pause) {
                if (mService != null) {
                    Intent intent = new Intent(mService.getPauseAction(), null, this, mService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (mService != null) {
                    Intent intent = new Intent(mService.getStopAction(), null, this, mService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isSamePlaylist()) {
                    String action = mService.getRewindAction();
                    Intent intent = new Intent(action, null, this, mService.getClass());
                    startService(intent);
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.goToPreviousTrack();

                        RecyclerView.Adapter recyclerViewAdapter = mRecyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }

                        return;
                    }

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isSamePlaylist()) {
                    String action = mService.getSkipAction();
                    Intent intent = new Intent(action, null, this, mService.getClass());
                    startService(intent);
                } else {
                    if (mPlaylist != null) {
                        mPlaylist.advanceToNextTrack(Playlist.AdvanceType.MANUAL);
                        RecyclerView.Adapter recyclerViewAdapter = mRecyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }

                        return;
                    }

                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getPlaylistMode() == Playlist.PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                cycleRepeatMode();
            }
        }
    }

    /**
     * Dispatches on the group id set in createContextMenu, with the row position taken from the
     * item id; -1 and unknown groups fall through to the base class. Each sound entry first
     * ensures the write-settings permission through askToModifySystemSettings, then the storage
     * permission, and ends in setAsRingtone.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case ID_CONTEXT_MENU_RINGTONE: { // ringtone
                if (bContextRingtoneEnabled) {
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
                    } else {
                        askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE, position);
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_NOTIFICATION_SOUND: { // notification sound
                if (bContextNotificationSoundEnabled) {
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
                    } else {
                        askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION, position);
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_ALARM_SOUND: { // alarm sound
                if (bContextAlarmSoundEnabled) {
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
                    } else {
                        askToModifySystemSettings(REQUEST_WRITE_EXTERNAL_STORAGE_ALARM, position);
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_SHARE: { // share
                if (bContextShareEnabled) {

                    Intent intent = createShareIntent(position);

                    if (intent != null) {
                        startActivity(intent);
                    }

                }

                return true;
            }

            case ID_CONTEXT_MENU_DOWNLOAD: { // download
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    // Only streaming items that are not isShoutcast are downloaded. Without a
                    // bound cache service, the request goes out as an ACTION_DOWNLOAD intent
                    // instead.
                    if (currentTrack != null && currentTrack.isStreaming() && !currentTrack.getTrackType().isShoutcast()) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.downloadAndAddToCache(currentTrack.getFile(), false, false);
                        } else {
                            final Intent serviceIntent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra(AudioCacheService.FROM_URI, currentTrack.getFile());
                            serviceIntent.putExtra(AudioCacheService.AUTOPLAY, false);

                            startService(serviceIntent);
                        }
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_DOWNLOAD_AND_PLAY: { // download and play
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null && currentTrack.isStreaming() && !currentTrack.getTrackType().isShoutcast()) {
                        // A fresh request code keeps this PendingIntent distinct. The pending play
                        // intent reaches the cache service either through downloadAndAddToCache or
                        // through the ACTION_DOWNLOAD intent with AUTOPLAY true.
                        int currentRequestCode = RequestCode.getNext();
                        final PendingIntent pendingLoadAndPlayIntent = getPendingLoadAndPlayIntent(this, mPlaylist, mPlayerType, position, currentTrack.getTitle(), currentRequestCode, 0);
                        if (pendingLoadAndPlayIntent != null) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.downloadAndAddToCache(currentTrack.getFile(), false, true, pendingLoadAndPlayIntent);
                            } else {
                                final Intent serviceIntent = new Intent(AudioCacheService.ACTION_DOWNLOAD, null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra(AudioCacheService.FROM_URI, currentTrack.getFile());
                                serviceIntent.putExtra(AudioCacheService.AUTOPLAY, true);
                                serviceIntent.putExtra(AudioCacheService.AUTOPLAY_INTENT, pendingLoadAndPlayIntent);

                                startService(serviceIntent);
                            }

                            AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
                            AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_CANCEL_DOWNLOAD: { // cancel download
                if (mPlaylist != null && mAudioCacheService != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        mAudioCacheService.cancelDownload(currentTrack.getFile());
                    }
                }

                return true;
            }

            // Stream and play share playTrack.
            case ID_CONTEXT_MENU_STREAM: // stream
            case ID_CONTEXT_MENU_PLAY: { // play
                playTrack(position);

                AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
                AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
                return true;
            }

            case ID_CONTEXT_MENU_REWIND: { // rewind
                // For the service's current row, the service seeks to 0 and the stored resume
                // point is reset; other rows only reset the resume point, which needs the cache
                // service. The list redraws only when something was rewound.
                boolean rewind = false;
                if (mService != null && mPlaylist != null) {
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        mService.setPlayerType(mPlayerType);
                        mService.setUseAudioCache(isInPodcastMode());
                        mService.seekTo(0);
                        if (mAudioCacheService != null) {
                            mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
                        }
                        rewind = true;
                    } else {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.setSeek(mPlaylist.getFile(position), 0);
                            rewind = true;
                        }
                    }

                    if (rewind) {
                        RecyclerView.Adapter recyclerViewAdapter = mRecyclerView.getAdapter();
                        if (recyclerViewAdapter != null) {
                            recyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }

                return true;
            }

            // Pause and stop act only on the row the service is currently playing from this
            // playlist; other rows are ignored but still reported as handled.
            case ID_CONTEXT_MENU_PAUSE: { // pause
                if (mService != null && mPlaylist != null) {
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        mService.setPlayerType(mPlayerType);
                        mService.setUseAudioCache(isInPodcastMode());
                        Intent intent = new Intent(mService.getPauseAction(), null, this, mService.getClass());
                        startService(intent);
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_STOP: { // stop
                if (mService != null && mPlaylist != null) {
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        mService.setPlayerType(mPlayerType);
                        mService.setUseAudioCache(isInPodcastMode());
                        Intent intent = new Intent(mService.getStopAction(), null, this, mService.getClass());
                        startService(intent);
                    }
                }

                return true;
            }

            // Removes the cached file through the bound cache service, or sends ACTION_DELETE to
            // start it.
            case ID_CONTEXT_MENU_DELETE: { // delete
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.deleteAndRemoveFromCache(currentTrack.getFile());
                        } else {
                            final Intent serviceIntent = new Intent(AudioCacheService.ACTION_DELETE, null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra(AudioCacheService.FROM_URI, currentTrack.getFile());

                            startService(serviceIntent);
                        }
                    }
                }

                return true;
            }

            case ID_CONTEXT_MENU_TRACK_INFO: { // track info
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        currentTrack.getTrackType().isShoutcast();

                        // The item must be stored before showDialog, because onPrepareDialog for
                        // the progress dialog calls getTrackInfo with mGettingTrackInfo.
                        mGettingTrackInfo = currentTrack;

                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

	/**
	 * Sets up views, restores track info and menu state from the saved bundle, reads TRACK_INDEX
	 * from the intent and then obtains the playlist. If the manager is idle, an expandable
	 * playlist is loaded through it and a plain one is built from the resource arrays at once. If
	 * the manager is busy, only the refresh flags and progress are set. It finishes with volume
	 * keys on the music stream, a banner ad, the rotation and the theme colors.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			
			// Must come first, because every register and unregister method uses this instance.
			localBroadcastManager = LocalBroadcastManager.getInstance(this);
			
			setToolbarTitle(R.string.Audioplayer_1605004443_8506b7db58_activity_title);
	
			
			initializeActivity(); 

			mRecyclerView = findViewById(R.id.recycler);
  mRecyclerView.setHasFixedSize(true);
			mLayoutManager = new LinearLayoutManager(this);
  mRecyclerView.setLayoutManager(mLayoutManager);

			if (mActivityIndex == -1)
				mActivityIndex = ActionBarUtils.getActivityIndexFromClassNamesArray(this, R.array.activity_000_classes);

			// Set when track info is shown or still being fetched.
			boolean bTrackInfoPending = false;
			// A saved bundle means recreation. A dialog that was showing, or a fetch in progress,
			// marks track info as pending, which later changes the max age used for the playlist
			// load.
			if (savedInstanceState != null)
			{
				mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
				bTrackInfoPending = mShowingTrackInfo;
				mLastBad7Html = savedInstanceState.getString("LastBad7Html");

				mGettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
				if (mGettingTrackInfo != null)
				{
					bTrackInfoPending = true;
				}

				// Get track info.
				mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
				mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
				mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
				mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
				mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
				mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
				mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

				// Get status line.
				mStatusText = savedInstanceState.getString("StatusText");
				// setStatusText also finds the title view and displays the restored text.
				if (mStatusText != null)
					setStatusText(mStatusText);

				// Action bar progress and such.
				mStartProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
				mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
				mPlaylistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
			}

			// Extract intent extras.
			Intent intent = getIntent();
			if (intent != null)
			{
				mAutoPlayTrack = intent.getIntExtra("TRACK_INDEX", -1);
				intent.getBooleanExtra("fromNotification", false);
			}

			// Playlist items.
			
				// If the playlist manager is not loading or expanding, do it ourselves.
			
			 {
					// The first track is not auto-played on creation; only an explicit TRACK_INDEX
					// causes auto-play.
					mAutoplayFirstTrack = false;
					// When the manager is not already loading or expanding, this activity starts
					// the work itself.
					if (!Audioplayer_1605000666_01d97efc22_PlaylistManager.isLoadingOrExpanding(this))
					{

						mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_types, R.array.Audioplayer_1605004443_8506b7db58_track_files);
						if (mPlaylistIsExpandable)
						{
							mNeedRefreshAction = true;
							// When track info is pending, the limit drops to 0.
							long maxAge = MAX_AGE_MILLISECS;  // still valid 24 hours.
							if (mShowingTrackInfo || bTrackInfoPending)
								maxAge = 0;  // need it now.
							// The answer arrives in PlaylistManagerReceiver once onStart has
							// registered it.
							loadPlaylist(maxAge);
						}
						else
						{
							// Build any playlist set from prefs and xml arrays.
							mPlaylist = new Playlist.Builder(this).setFolder("Audioplayer_1605004443_8506b7db58/playlist_2")
							.setItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_files, R.array.Audioplayer_1605004443_8506b7db58_track_titles, R.array.Audioplayer_1605004443_8506b7db58_track_descriptions
							, R.array.Audioplayer_1605004443_8506b7db58_track_types)
								.setPlaybackMode(getPlaybackMode())
								.setPlaylistMode(getPlaylistMode())
								   .setRepeatMode(getRepeatMode())
							   .setActivityClassName(getActivityClassNameForPlaylist())
							   .build();

							// Initialize the list.
							initializeList();
						}

					}
				else
				{
					// The expandable flag is recomputed only on a fresh start; after recreation
					// the restored values are kept.
					if (savedInstanceState == null)
					{
						mPlaylistIsExpandable = Playlist.arrayContainsExpandableItems(this, R.array.Audioplayer_1605004443_8506b7db58_track_types, R.array.Audioplayer_1605004443_8506b7db58_track_files);
						mNeedRefreshAction = mPlaylistIsExpandable;
						
					}
					// Expansion in progress: start the refresh progress now, deferred if the menu
					// does not exist yet.
					if (Audioplayer_1605000666_01d97efc22_PlaylistManager.isExpanding(this))
							{
						startProgress();
					}
				}
				}

			setVolumeControlStream(AudioManager.STREAM_MUSIC); // let user control music stream, not just phone ring stream!!

			AdManager.insertBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), false);
		

			// The rotation at creation is recorded in mOriginalRotation.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			if (display != null)
			{
				mOriginalRotation = display.getRotation();
			}

			// -1 selects the theme's primary text color until onToolbarSwatchReady supplies swatch
			// colors.
			setMediaControlColors(-1);
		}

		/**
		 * Called once per managed dialog id until removeDialog. The track info view is kept in a
		 * field because onPrepareDialog fills it on every show and onSaveInstanceState reads its
		 * scroll position. The progress dialog is indeterminate, and cancelling it goes to
		 * TrackInfoProgressCancelListener.
		 */
		@Override
		protected Dialog onCreateDialog(int id)
		{
			switch (id)
			{
				case DIALOG_TRACK_INFO:
					{
						mTrackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
						Dialog dialogcompat = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							   .setView(mTrackInfoView)
							   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							   {
								   @Override
								   public void onClick(DialogInterface di, int which)
								   {
									   // OK and cancel both clear mShowingTrackInfo, so the dialog
									   // is not restored after recreation.
									   mShowingTrackInfo = false;
								   }
							   })
							   .setOnCancelListener(new  TrackInfoCancelListener())
							    .create();
						return dialogcompat;
					}
				case DIALOG_GETTING_TRACK_INFO:
					{
					
						ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.getting_track_info));
						progressDialog.setIndeterminate(true);
						progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener());
						return progressDialog;
					}
			}
			return super.onCreateDialog(id);
		}

		/**
		 * Clears the showing flag when the info dialog is dismissed by back or an outside tap.
		 */
		class TrackInfoCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
			{
				mShowingTrackInfo = false;
			}

	}


	/**
	 * Cancels the running metadata task and discards the progress dialog; with no task running,
	 * cancelling leaves the fields as they are.
	 */
	class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
	{
		@Override
		public void onCancel(DialogInterface dialog)
		{
			if (mTrackInfoMetadataTask != null)
			{
				mTrackInfoMetadataTask.cancel(true);
				mTrackInfoMetadataTask = null;
				mGettingTrackInfo = null;
				removeDialog(DIALOG_GETTING_TRACK_INFO);
			}
		}

	}


		/**
		 * Inflates the menu for the active mode, pins share to the toolbar or removes it, and
		 * keeps the refresh item only when mNeedRefreshAction is set. A deferred startProgress is
		 * replayed once that item exists. The base class gets a flag that is true in podcast mode
		 * or when global preferences are enabled.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{
			MenuInflater inflater = getMenuInflater();
			int resource;
			if (isInMusicMode())
				resource = R.menu.audio_list_options_menu;
			else if (isInRadioMode())
				resource = R.menu.radio_list_options_menu;
			else if (isInPodcastMode())
				resource = R.menu.podcast_list_options_menu;
			else
				resource = R.menu.soundboard_list_options_menu;
			inflater.inflate(resource, menu);

		
			{

			if (bOptionsMenuShareEnabled) 
			{
				MenuItem share = menu.findItem(R.id.share);
				if (share != null) { share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS); }
						if (share != null)
						{
							share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
							share.setIcon(R.drawable.ic_share_black_24dp);
						}
			}
			else
				menu.removeItem(R.id.share);

			// Add the auto-refresh menu item if necessary.
			if (mNeedRefreshAction)
			{
				mRefresh = menu.findItem(R.id.refresh);
				if (mStartProgressWhenActionReady)
					startProgress();
			}
			else
			{
				mRefresh = null;
				menu.removeItem(R.id.refresh);
			}
			}
			
			return super.onCreateOptionsMenu(inflater, menu, isInPodcastMode() || PreferenceUtils.areGlobalPrefsEnabled());
		}
 		
		/**
		 * Inserts the banner into the content layout again when the base class triggers a delayed
		 * ad load.
		 */
		@Override
		public void onDelayedAdLoad()
		{
			// Insert ads programmatically.
			super.onDelayedAdLoad();

			AdManager.insertBannerAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), false);
	
		}

		/**
		 * Cancels a running metadata task and drops the service reference; unbinding already
		 * happened in onStop.
		 */
		@Override
		public void onDestroy()
		{
			// Clean up.
			if (mTrackInfoMetadataTask != null)
			{
				mTrackInfoMetadataTask.cancel(true);
				mTrackInfoMetadataTask = null;
			}
			mGettingTrackInfo = null;
			mService = null;

			super.onDestroy();
		}

		/**
		 * Shuffle choices leave handled false, so after the mode is set the base class also sees
		 * the item and its result is returned. Repeat choices apply only when a playlist exists.
		 * Share, go-to-current-track, stop and refresh always count as handled.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
			boolean handled = false;
			int id = item.getItemId();
			Intent intent;
			
			switch (id)
			{
		
								case R.id.shuffle_mode_off:
					setPlaylistMode(Playlist.PlaylistMode.SEQUENTIAL, null);
					break;

				case R.id.shuffle_mode_on:
					setPlaylistMode(Playlist.PlaylistMode.SHUFFLE, null);
					break;

				case R.id.repeat_mode_off:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.OFF, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_all:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
						handled = true;
					}
					break;

				case R.id.repeat_mode_single:
					if (mPlaylist != null)
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
						handled = true;
					}
					break;

				case R.id.share:
					intent = createShareIntent();
					// createShareIntent always builds an intent, so it is started directly.
					startActivity(intent);
					handled = true;
					break;

				case R.id.goto_current_track:
					// Go to Podcast of current track.
					boolean bDoneAlready = false;
					// Podcast only: reopens this activity on the current track when the service
					// plays this playlist; otherwise a toast says there is none.
					if (mPlaylist != null && mService != null && (isInPodcastMode()))
					{
						boolean playlistHasSameIds = mPlaylist.hasSameIds(mService.getPlaylist());
						int currentTrack = mPlaylist.getCurrentTrack();
						if (playlistHasSameIds && currentTrack != -1)
						{
							bDoneAlready = true;
							intent = new Intent(this, Audioplayer_1605004443_8506b7db58.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("TRACK_INDEX", currentTrack);

							Audioplayer_1605000666_01d97efc22_PlaylistManager.setPlaylist(mPlaylist);

							startActivity(intent);
						}
					}

					if (!bDoneAlready)
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					handled = true;
					break;

				case R.id.preferences:
					if (isInPodcastMode())
					{
						intent = new Intent(this, PodcastPreferences.class);
						startActivity(intent);
						handled = true;
					}
					break;

				case R.id.stop:
					// Stop playback.
					if (mService != null)
					{
						Intent serviceIntent = new Intent(mService.getStopAction(), null, this, mService.getClass());
						startService(serviceIntent);
					}
					handled = true;
					break;

				case R.id.refresh:
					// Save position before the list changes.
					saveListPositionToPrefs();
					
					// Load the playlist.
					expandRemotePlaylistItems();

					AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Refresh");

					// Analytics.
					AnalyticsUtils.trackUserEvent("Audio", "Refresh", "Audioplayer_1605004443_8506b7db58", null);
					AnalyticsUtils.trackAndromoEvent("Audio", "Refresh", null, null);
					handled = true;
					break;
			
			}

			// Not handled? Let super try.
			if (!handled)
				return super.onOptionsItemSelected(item);

			// Handled.
			return true;
		}

		/**
		 * Saves the scroll position each time the activity leaves the foreground, so
		 * setListPositionFromPrefs can restore it.
		 */
		@Override
		public void onPause()
		{
			super.onPause();

			// Save current list position.
			saveListPositionToPrefs();
			
			mOrientationChanging = false;
		}

		/**
		 * Runs before each show. For the info dialog it copies the mTrackInfo* fields into the
		 * view, showing each heading, divider and text only when its field is non-empty; a missing
		 * title becomes track_has_no_title. For the progress dialog it starts the fetch, so
		 * showing that dialog is what triggers getTrackInfo.
		 */
		@Override
		protected void onPrepareDialog(int id, Dialog dialog)
		{
			super.onPrepareDialog(id, dialog);

			switch (id)
			{
				case DIALOG_TRACK_INFO:
					if (mShowingTrackInfo && mTrackInfoView != null)
					{
						// Title.
						TextView text = mTrackInfoView.findViewById(R.id.title_text);
						if (text != null)
						{
							if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0)
								text.setText(mTrackInfoTitle);
							else
								text.setText(getString(R.string.track_has_no_title));
						}

						// Artist.
						View heading = mTrackInfoView.findViewById(R.id.artist_heading);
						View line = mTrackInfoView.findViewById(R.id.artist_line);
						text = mTrackInfoView.findViewById(R.id.artist_text);
						if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoArtist);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Album.
						heading = mTrackInfoView.findViewById(R.id.album_heading);
						line = mTrackInfoView.findViewById(R.id.album_line);
						text = mTrackInfoView.findViewById(R.id.album_text);
						if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoAlbum);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Year.
						heading = mTrackInfoView.findViewById(R.id.year_heading);
						line = mTrackInfoView.findViewById(R.id.year_line);
						text = mTrackInfoView.findViewById(R.id.year_text);
						if (mTrackInfoYear != null && mTrackInfoYear.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoYear);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Shoutcast.
						heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
						line = mTrackInfoView.findViewById(R.id.shoutcast_line);
						text = mTrackInfoView.findViewById(R.id.shoutcast_text);
						if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoShoutcast);
								text.setVisibility(View.VISIBLE);
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}

						// Description.
						heading = mTrackInfoView.findViewById(R.id.description_heading);
						line = mTrackInfoView.findViewById(R.id.description_line);
						text = mTrackInfoView.findViewById(R.id.description_text);
						if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0)
						{
							if (heading != null)
								heading.setVisibility(View.VISIBLE);
							if (line != null)
								line.setVisibility(View.VISIBLE);
							if (text != null)
							{
								text.setText(mTrackInfoDescription);
								text.setVisibility(View.VISIBLE);
								// The scroll is posted so it runs after the dialog has laid out
								// its text; scrolling before layout has no content height to move
								// through.
								final ScrollView scrollview = mTrackInfoView.findViewById(R.id.scrollview);
								if (scrollview != null)
								{
									scrollview.post(new Runnable()
									{
										@Override
										public void run()
										{ scrollview.scrollTo(0, mTrackInfoScrollY); }
									});
								}
							}
						}
						else
						{
							if (heading != null)
								heading.setVisibility(View.GONE);
							if (line != null)
								line.setVisibility(View.GONE);
							if (text != null)
								text.setVisibility(View.GONE);
						}
					}
					break;
				case DIALOG_GETTING_TRACK_INFO:
					getTrackInfo(mGettingTrackInfo);
					break;
			}
		}

	/**
	 * Marks the submenu entries that match the effective modes each time the menu opens. Music
	 * mode checks the shuffle and repeat choices, and sound board mode only the off or single
	 * repeat choice. Podcast mode shows go-to-current-track only when the service plays this
	 * playlist with a current track.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isInMusicMode()) {
			// Shuffle mode submenu
			MenuItem item = menu.findItem(R.id.shuffle_mode);
			if (item != null) {
				SubMenu submenu = item.getSubMenu();

				if (submenu != null) {
					Playlist.PlaylistMode playlistMode = getPlaylistMode();
					switch (playlistMode) {
						case SEQUENTIAL:
							item = submenu.findItem(R.id.shuffle_mode_off);
							break;
						default:
							item = submenu.findItem(R.id.shuffle_mode_on);
							break;
					}
					if (item != null)
						item.setChecked(true);
				}
			}

			// Repeat mode submenu
			item = menu.findItem(R.id.repeat_mode);
			if (item != null) {
				SubMenu submenu = item.getSubMenu();

				if (submenu != null) {
					Playlist.RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case ALL_TRACKS:
							item = submenu.findItem(R.id.repeat_mode_all);
							break;
						case ONE_TRACK:
							item = submenu.findItem(R.id.repeat_mode_single);
							break;
						default:
							item = submenu.findItem(R.id.repeat_mode_off);
							break;
					}
					if (item != null)
						item.setChecked(true);
				}
			}
		}
		else if (isInSoundBoardMode()) {
			// Repeat mode submenu
			MenuItem item = menu.findItem(R.id.repeat_mode);
			if (item != null) {
				SubMenu submenu = item.getSubMenu();

				if (submenu != null) {
					Playlist.RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case ONE_TRACK:
							item = submenu.findItem(R.id.repeat_mode_single);
							break;
						default:
							item = submenu.findItem(R.id.repeat_mode_off);
							break;
					}
					if (item != null)
						item.setChecked(true);
				}
			}
		}
		else if (isInPodcastMode()) {
			MenuItem item = menu.findItem(R.id.goto_current_track);
			if (item != null) {
				boolean visible = false;
				if (mPlaylist != null && mService != null) {
					Playlist service_playlist = mService.getPlaylist();
					boolean same_playlist = mPlaylist.hasSameIds(service_playlist);
					final int currentTrack = mPlaylist.getCurrentTrack();
					visible = same_playlist && currentTrack != -1;
				}
				item.setVisible(visible);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Completes the storage request started with the ringtone type as request code, using the
	 * position saved in mPermissionRequestPosition. A denied or empty result sets nothing, and
	 * other codes go to the base class. The pending state is cleared in every case.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case REQUEST_WRITE_EXTERNAL_STORAGE_ALARM: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		mPermissionRequestType = -1;
		mPermissionRequestPosition = -1;
	}

	/**
	 * On return from the stopped state, an expandable playlist is refreshed by manager status:
	 * EXPANDED expands again, SAVED loads the file with a one-day max age, and any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (mPlaylistIsExpandable) {
			PlaylistManagerStatus status = Audioplayer_1605000666_01d97efc22_PlaylistManager.getStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED)
				expandRemotePlaylistItems();
			else if (status == PlaylistManagerStatus.SAVED)
				loadPlaylist(MAX_AGE_MILLISECS);	// 24 hours in milliseconds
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

	/**
	 * Marks that the activity is being recreated for a configuration change; the next onPause
	 * clears the flag.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		mOrientationChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Writes every key that onCreate reads back: pending item, last failed file, dialog flag,
	 * track info texts, status text and refresh flags. The scroll position is read from the live
	 * dialog view only while the dialog is showing; otherwise the key is omitted and onCreate
	 * defaults it to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (mGettingTrackInfo != null)
			outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);

		outState.putString("LastBad7Html", mLastBad7Html);

		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

		if (mShowingTrackInfo && mTrackInfoView != null) {
			View view = mTrackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				mTrackInfoScrollY = view.getScrollY();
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
	 * Reloads the default play mode, binds the audio service and registers the service, ringtone
	 * and playlist manager receivers. attachSeekBar runs now with whatever mService holds, and
	 * runs again once the connection arrives.
	 */
	@Override
	public void onStart() {
		super.onStart();

		mDefaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);
		bindToAudioService();

		registerAudioServiceReceiver();
		registerSetRingtoneReceiver();
		registerPlaylistManagerReceiver();

		attachSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the cache task. It then unbinds and unregisters what onStart set up, and drops the view
	 * references so they are looked up again after a restart.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (mPlaylistIsExpandable && !Audioplayer_1605000666_01d97efc22_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (mRefreshAudioCacheTask != null) {
			mRefreshAudioCacheTask.cancel(true);
			mRefreshAudioCacheTask = null;
		}

		unbindFromAudioService();

		unregisterAudioServiceReceiver();
		unregisterSetRingtoneReceiver();
		unregisterPlaylistManagerReceiver();

		mTitle = null;
		mSeekBar = null;

		stopProgress();
	}

	/**
	 * The toolbar swatch supplies the background and text colors for the media controls.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int titleTextColor) {
		setMediaControlsBackgroundColor(bgColor);
		setMediaControlColors(titleTextColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * audio_main is the layout in which onCreate looks up the list, controls and ad container.
	 */
	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	/**
	 * Handles the manager's results. LOADED and EXPANDED both take the manager's static playlist,
	 * reapply the current repeat and shuffle modes, sync it with the service and rebuild the list.
	 * LOADED also saves it and refreshes the seek bar, counters and blink. NOT_LOADED falls back
	 * to expanding, and ERROR_EXPANDING stops the progress.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action)) {
				// Computed before mPlaylist is replaced, so it compares the service with the old
				// playlist; a service with no playlist counts as the same.
				boolean same_playlist = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().hasSameIds(mPlaylist));

				// Modes are read before the swap, so the user's current choices carry over to the
				// new playlist.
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

					// The new playlist goes to the service only if the service was playing the old
					// copy or had nothing.
					if (same_playlist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(mPlayerType);
					}

					if (isInMusicMode())
						attachSeekBar();
					if (isInRadioMode())
						attachCurrentTime();

					if (mService != null && isSamePlaylist()) {
						if (mService.getState() == AudioService.State.Paused)
							startTimeBlink();
					}

					if (isInPodcastMode())
						supportInvalidateOptionsMenu();
				}
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				expandRemotePlaylistItems();
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
				boolean same_playlist = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().hasSameIds(mPlaylist));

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

					if (same_playlist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(mPlayerType);
					}

					if (isInPodcastMode())
						supportInvalidateOptionsMenu();
				}

				stopProgress();
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_PLAYLIST_SAVED.equals(action)) {
			}
			else if (Audioplayer_1605000666_01d97efc22_PlaylistManager.BROADCAST_ERROR.equals(action)) {
				String statusString = intent.getStringExtra(Audioplayer_1605000666_01d97efc22_PlaylistManager.STATUS);
				if (statusString != null) {
					// valueOf throws IllegalArgumentException for a name that is not a
					// PlaylistManagerStatus constant.
					PlaylistManagerStatus status = PlaylistManagerStatus.valueOf(statusString);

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
	 * Acts only in podcast mode. Status changes redraw the list, and a deleted file that is in
	 * this playlist triggers a toast. A load of either cache map file starts reconciliation, and
	 * errors show the service's message.
	 */
	public class AudioCacheServiceReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isInPodcastMode()) {
				String action = intent.getAction();
				if (AudioCacheService.BROADCAST_STATUS_CHANGE.equals(action)) {
					// Refresh the list items
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if (AudioCacheService.BROADCAST_DOWNLOADED.equals(action)
						|| AudioCacheService.BROADCAST_ALREADY_IN_CACHE.equals(action)) {
					String uri = intent.getStringExtra(AudioCacheService.FROM_URI);
					if (uri != null && uri.length() > 0) {
						if (mPlaylist != null) {
							mPlaylist.findByFile(uri);
						}
					}
				}
				else if (AudioCacheService.BROADCAST_DELETED.equals(action)) {
					String uri = intent.getStringExtra(AudioCacheService.FROM_URI);
					if (uri != null && uri.length() > 0) {
						if (mPlaylist != null) {
							int iDeleted = mPlaylist.findByFile(uri);
							if (iDeleted != -1) {
								Toast.makeText(Audioplayer_1605004443_8506b7db58.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if (AudioCacheService.BROADCAST_LOADED.equals(action)) {
					final String filename = intent.getStringExtra(AudioCacheService.FILENAME);
					if (filename != null)
						if (filename.equals(CACHE_FILENAME) || filename.equals(OLD_CACHE_FILENAME)) {
							refreshAudioCache();

							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
				}
				else if (AudioCacheService.BROADCAST_CANCELLED.equals(action)) {
				}
				else if (AudioCacheService.BROADCAST_ERROR.equals(action)) {
					String error = intent.getStringExtra(AudioCacheService.ERROR_MESSAGE);
					if (error != null && error.length() > 0)
						Toast.makeText(Audioplayer_1605004443_8506b7db58.this, error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
    /**
     * Ignores every broadcast while the service plays another playlist. State changes update the
     * title, buttons, seek bar and blink and then redraw the rows. Position broadcasts move the
     * bar or the radio counter, now playing text updates the title, and error messages replace it.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!isSamePlaylist()) {
                return;
            }

            if (AudioService.BROADCAST_STATE_CHANGED.equals(action)) {

                String stateStr = intent.getStringExtra(AudioService.STATE);
                intent.getIntExtra(AudioService.PLAYER_TYPE, 0);

                // Preparing shows the service's title, the pause button and a reset counter.
                // Stopped resets the bar and clears a non-placeholder title. Playing reattaches
                // the seek bar loop, and Paused shows play and starts the counter blink.
                switch (AudioService.State.valueOf(stateStr)) {
                    case Preparing: {
                        // Show the now playing text of the service.
                        if (mService != null) {
                            setStatusText(mService.getNowPlayingText());
                        }
                        updatePlayPauseMediaButtons(true);
                        stopTimeBlink();
                        if (mSeekBar != null) {
                            mSeekBar.setProgress(0);
                        }
                        setTimeCurrent(INITIAL_COUNTER_STRING);
                    }
                    break;
                    case Stopped: {
                        stopSeekBar();
                        updatePlayPauseMediaButtons(false);
                        stopTimeBlink();
                        if (mStatusText != null && !mStatusText.equals(Audioplayer_1605004443_8506b7db58.this.getString(R.string.no_track))) {
                            setStatusText("");
                        }
                    }
                    break;
                    case Playing: {
                        if (isInMusicMode()) {
                            attachSeekBar();
                        } else if (isInRadioMode()) {
                            attachCurrentTime();
                        }
                        updatePlayPauseMediaButtons(true);
                        stopTimeBlink();

                    }
                    break;
                    case Paused: {
                        updatePlayPauseMediaButtons(false);
                        startTimeBlink();
                    }
                    break;
                }

                // Update the music list play/pause state.
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (AudioService.BROADCAST_POSITION_CHANGED.equals(action)) {
                if (mSeekBar != null) {
                    int position = intent.getIntExtra(AudioService.SEEK_POSITION, 0);
                    mSeekBar.setProgress(position);
                    setTimeCurrent(formatCounterString(position));
                } else if (isInRadioMode()) {
                    int position = intent.getIntExtra(AudioService.SEEK_POSITION, 0);
                    setTimeCurrent(formatCounterString(position));
                }
            } else if (AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                // Set the now playing text in audio mode.
                if (isInAudioMode()) {
                    String title = intent.getStringExtra(AudioService.NOW_PLAYING_TEXT);
                    // Empty text shows "no track". While the service is stopped, a real title is
                    // blanked unless the current status is already the placeholder.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.no_track);
                    } else {
                        if (mService != null && mService.getState() == AudioService.State.Stopped) {
                            if (mStatusText != null && !mStatusText.equals(Audioplayer_1605004443_8506b7db58.this.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                    setStatusText(title);
                }
            } else if (AudioService.BROADCAST_TRACK_CHANGED.equals(action)) {
                // Track changes need no handling here.
            } else if (AudioService.BROADCAST_ERROR.equals(action)) {
                String message = intent.getStringExtra(AudioService.ERROR_MESSAGE);
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }
    /**
     * Reconciles cache entries with the disk and the player in the background. A cached entry
     * whose file is gone is unmarked, and a DOWNLOADED but unmarked entry is marked if its file
     * exists, else reset to NONE. With a service bound, queued streaming items start downloading
     * when storage is writable, stale PLAYING or STREAMING entries become STOPPED, and the current
     * item takes the service's state. Returns whether anything changed.
     */
    class RefreshAudioCacheTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "RefreshAudioCacheTask";

        public RefreshAudioCacheTask() {
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {

            if (mPlaylist == null || mAudioCacheService == null) {
                return false;
            }

            boolean isModified = false;
            final boolean canRead = FileUtils.isExternalStorageReadable();
            final boolean canWrite = FileUtils.isExternalStorageWriteable();

            AudioItem currAudioItem;
            if (mService != null) {
                final boolean hasSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                // When the service plays another playlist an empty item is used, so no row counts
                // as current.
                currAudioItem = hasSamePlaylist ? mService.getCurrentItem() : AudioItem.emptyItem();

                final int size = mPlaylist.size();
                for (int i = 0; i < size; i++) {

                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = mPlaylist.getItem(i);
                    if (item != null) {
                        final String file = item.getFile();
                        final boolean isCurrent = item.hasSameFileAs(currAudioItem);

                        if (mAudioCacheService.containsKey(file)) {
                            CacheItem cacheItem = mAudioCacheService.get(file);
                            if (cacheItem.isCached()) {
                                // Verify whether it is still cached (file exists on disk).
                                boolean fileExists = canRead && cacheFileExists(cacheItem.getCacheFile());
                                if (!fileExists) {
                                    mAudioCacheService.setIsCached(file, false);
                                    isModified = true;
                                }
                            } else if (cacheItem.getStatus() == CacheItem.Status.DOWNLOADED) {
                                final boolean fileExists = canRead && cacheFileExists(cacheItem.getCacheFile());

                                if (fileExists) {
                                    mAudioCacheService.setIsCached(file, true);
                                } else {
                                    mAudioCacheService.setStatus(file, CacheItem.Status.NONE);
                                }

                                isModified = true;
                            }

                            // Start downloads for queued items and stop stale playing states
                            CacheItem.Status status = cacheItem.getStatus();
                            // Entries that are not queued, or cannot be written, only get a stale
                            // playing state cleared; a queued entry with writable storage starts
                            // downloading if it is streaming and not isShoutcast.
                            if (!canWrite || status != CacheItem.Status.QUEUED) {
                                if ((status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) && (!hasSamePlaylist || !isCurrent)) {
                                    mAudioCacheService.setStatus(file, CacheItem.Status.STOPPED);
                                    isModified = true;
                                }
                            } else {
                                if (item.isStreaming() && !item.getTrackType().isShoutcast()) {
                                    mAudioCacheService.downloadAndAddToCache(item.getFile(), false, false);
                                }
                            }

                        }

                        if (hasSamePlaylist && isCurrent) {
                            if (mService.isPlaying()) {
                                // A remote data source marks the current item STREAMING, a local
                                // one PLAYING.
                                mAudioCacheService.setStatus(file, mService.isRemoteDataSource() ? CacheItem.Status.STREAMING : CacheItem.Status.PLAYING);
                                isModified = true;
                            } else if (mService.isPaused()) {
                                mAudioCacheService.setStatus(file, CacheItem.Status.PAUSED);
                                isModified = true;
                            }
                        }
                    }
                }
            } else {
                // Without a service only the disk checks run, and playing states are left as they
                // are.
                final int size = mPlaylist.size();
                for (int i = 0; i < size; i++) {

                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = mPlaylist.getItem(i);
                    if (item != null) {
                        final String file = item.getFile();
                        if (mAudioCacheService.containsKey(file)) {
                            CacheItem cacheItem = mAudioCacheService.get(file);
                            if (cacheItem.isCached()) {
                                // Verify whether it is still cached (file exists on disk).
                                boolean fileExists = canRead && cacheFileExists(cacheItem.getCacheFile());
                                if (!fileExists) {
                                    mAudioCacheService.setIsCached(file, false);
                                    isModified = true;
                                }
                            } else if (cacheItem.getStatus() == CacheItem.Status.DOWNLOADED) {
                                final boolean fileExists = canRead && cacheFileExists(cacheItem.getCacheFile());

                                if (fileExists) {
                                    mAudioCacheService.setIsCached(file, true);
                                } else {
                                    mAudioCacheService.setStatus(file, CacheItem.Status.NONE);
                                }

                                isModified = true;
                            }
                        }
                    }
                }
            }

            return isModified;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Redraws the list only when the task finished without being cancelled and changed
         * something.
         */
        @Override
        protected void onPostExecute(Boolean isModified) {
            if (!isCancelled() && isModified && mRecyclerView != null) {
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
	
}
