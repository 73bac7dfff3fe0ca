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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener, AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

	private static final String TAG = "AudioActivity";
	private static final String ACTIVITY_TYPE = "Audio";

	public static final String AUDIO_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioActivity";
	public static final String SOUNDBOARD_PREFS_NAME = "org.Lanrenix.SheikhNoreenMohammedSiddiq.SoundBoardActivity";
	public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	public static final String REPEAT_MODE = "REPEAT_MODE";
	
	private static final String PLAYLIST = "PLAYLIST";
	private static final String SHOWING_TRACK_INFO = "SHOWING_TRACK_INFO";
	
	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
		
	/**
	 * Distinct from SYSTEM_SETTINGS_WRITE_REQUEST (50), since both come back through
	 * onActivityResult.
	 */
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

	// Request codes for the permissions needed to set a sound
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_RINGTONE = 1;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_NOTIFICATION = 2;
	private static final int REQUEST_WRITE_EXTERNAL_STORAGE_ALARM = 3;
	private static final int SYSTEM_SETTINGS_WRITE_REQUEST = 50;

	// One day
	static final long MAX_AGE_MILLISECS = 86400000L;
	
	int mActivityIndex = -1;

	// Manage audio service
	private static final int mPlayerType = 0;
	private AudioService mService;
	private boolean mBound = false;
	private boolean mBinding = false;
	
	private AudioCache mAudioCache;
	private AudioCacheService mAudioCacheService;
	
	private RefreshAudioCacheTask mRefreshAudioCacheTask;
	private boolean mNeedRefreshAction;
	private MenuItem mRefresh;
	
	protected RecyclerView mRecyclerView;
	protected LinearLayoutManager mLayoutManager;
	
	/**
	 * Static, so the value is shared by every instance of this activity.
	 */
	private static boolean mDownloadEnabled = true; 

	private static ParentCheck mParentCheck = new ParentCheck();
	
	
	private static final String CACHE_FILENAME = "audio_cache.dat";
	/**
	 * Entries from this older map file are merged into CACHE_FILENAME and the file is deleted
	 * whenever the cache service is bound.
	 */
	private static final String OLD_CACHE_FILENAME = "Audioplayer_1605004443_8506b7db58_cache.dat";
	
	
	/**
	 * Shown whenever the position or duration is reported as -1 (unknown).
	 */
	private static final String INITIAL_COUNTER_STRING = "0:00";
	
	private int mOriginalRotation = -1;
	private boolean mOrientationChanging;

	private Toast mToast = null;
	
	private int mediaControlsBackgroundColor;
	/**
	 * ARGB value: white with alpha 0xDF (223 of 255, about 87% opaque).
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

	private boolean blinkOn = false;
	private final Handler mHandler = new Handler();

	private Playlist mPlaylist;
	private boolean mPlaylistIsExpandable;
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;

	// Track info dialog state
	private boolean mShowingTrackInfo;
	private AudioItem mGettingTrackInfo;
	private CancellableTask mTrackInfoMetadataTask;
	private View mTrackInfoView;
	private int mTrackInfoScrollY;
	private String mTrackInfoTitle;
	private String mTrackInfoArtist;
	private String mTrackInfoAlbum;
	private String mTrackInfoYear;
	private String mTrackInfoDescription;
	private String mTrackInfoShoutcast;
	private volatile String mLastBad7Html;

	private boolean bContextRingtoneEnabled = true;
	private boolean bContextNotificationSoundEnabled = true;
	private boolean bContextAlarmSoundEnabled = true;
	private boolean bContextShareEnabled = true;
	private boolean bOptionsMenuShareEnabled = true;

	// Toggles the visibility of the current time while playback is paused
	private Blink mBlinker = new Blink(500, new Runnable() {
		@Override
		public void run() {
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
			// Reschedules itself only while the service reports playing, so pausing or stopping
			// ends the loop. When a seek bar exists it returns early, so the radio-mode branch
			// runs only without a seek bar.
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
	 * The seek bar is enabled only when a service is bound and holds the same playlist as this
	 * screen. Otherwise every control is reset to the "no track" state.
	 */
	private void attachSeekBar() {

		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mService != null && isSamePlaylist()) {
				
				mSeekBar.setEnabled(true);
				
				if (mService.isAlive()) {
					int duration = mService.getDuration();
					mSeekBar.setMax(duration);
	
					// Replaces the status line only when there is no title view, no status yet, or
					// the status still reads "no track". Any other text already shown is kept.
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
					
					duration = mService.getDuration();
					setTimeTotal(duration != -1 ? formatCounterString(duration) : INITIAL_COUNTER_STRING);

					if (mService.isPlaying()) {
						mSeekBar.postDelayed(onEverySecond, 1000);
					}
					
				} else {
					mSeekBar.setProgress(0);
				}
				
				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only drags by the user seek. The label follows the drag even when the
						// service plays another playlist, but seekTo is only called for this
						// playlist.
						if (fromUser) {
							if (mService != null) {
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
	 * Radio mode has no seek bar, so only the current-time text is kept up to date.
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
	
	private boolean cacheFileExists(String url) {
		// Returns false when the cache service is unbound or the url is null or empty, without
		// touching the file system.
		return (mAudioCacheService == null || url == null || url.length() <= 0) ? false :
						new File(mAudioCacheService.getCacheFilePath(url)).exists();
	}
	
	private boolean canDownload(String url) {
		
		if (mAudioCacheService == null) return false;
		
		// Any status other than the four listed allows a download, including a null status.
		CacheItem.Status status = mAudioCacheService.getStatus(url);
		return !(status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING || status == CacheItem.Status.DOWNLOADED || status == CacheItem.Status.PLAYING);
		
	}
	
	private void bindToAudioService() {
		// mBinding stops a second bindService while a connection is still pending.
		if (!mBound && !mBinding) {
			mBinding = true;
			Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.audio.action.START", null, this, AudioService.class);
			intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", mPlayerType);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	private void bindToAudioCache() {
		if (!mBoundToCache && !mBindingToCache) {
			mBindingToCache = true;
			Intent cacheIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
			// The service is started as well as bound, so under Android service rules it keeps
			// running after this activity unbinds.
			startService(cacheIntent);
			bindService(cacheIntent, mAudioCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);					
		} else if (mBoundToCache && mAudioCacheService != null) {
			mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);		
			mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
		}
	}

	// Asks the user to let the app modify system settings, remembering which request is pending
	private void askToModifySystemSettings(int requestType, int requestPosition) {
		// The pending request is stored so it can be resumed once SYSTEM_SETTINGS_WRITE_REQUEST
		// returns. -1 in both fields means nothing is pending; cancel, negative and any other
		// button reset them.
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
								Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
								// The package: URI opens the write-settings screen for this app
								// only.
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
	

	private boolean mBoundToCache;
	private boolean mBindingToCache;
	
	private SetRingtoneReceiver mSetRingtoneReceiver;
	
	public class SetRingtoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// The outcome of setting the sound is not reported to the user
			if (!"org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR".equals(action);
			}
			
		}
	}
	
	private boolean mStartProgressWhenActionReady;
	private String mStatusText;
	
	private AudioServiceReceiver mAudioServiceReceiver;
	private PlaylistManagerReceiver mPlaylistManagerReceiver;
	private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
	
	/** Defines callbacks for binding to the audio cache service, passed to bindService() */
    private ServiceConnection mAudioCacheConnection = new ServiceConnection() {
        
    	private static final String TAG = "AudioCacheConnection";  
   	
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            mAudioCacheService = (AudioCacheService) ((LocalBinder) service).getService();
            mBoundToCache = true;
            
            mAudioCacheService.setCurrentMapFile(CACHE_FILENAME);		
            mAudioCacheService.mergeAndDeleteAudioCacheMapFile(OLD_CACHE_FILENAME);
            
            if (isInPodcastMode()) {
            	// The player uses the cache only when its playlist has the same ids as this
            	// screen's. The adapter cast relies on podcast mode always using a PodcastAdapter.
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

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	// Detaches the cache from the adapter so rows stop reading a service that is gone.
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
   	
		// Runs in a fixed order: the seek bar and time are attached first, then the playlist is
		// synced, then any pending autoplay starts. This way playTrack() works against the
		// playlist the service actually holds.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            mService = (AudioService) ((LocalBinder) service).getService();
            mBound = true;
			attachSeekBar();
            if (isInRadioMode()) {
	        	attachCurrentTime();
	        } 
           	// A paused track makes the current time blink, so the pause is visible.
           	if (mService != null && isSamePlaylist()) {
           		if (mService.getState() == AudioService.State.Paused) {
            		startTimeBlink();
            	}
	        } 
        	if (mPlaylist != null && mService != null) {	
    			Playlist servicePlaylist = mService.getPlaylist();
    			// A service with no playlist takes this activity's playlist. If the service
    			// already holds the same playlist id, the activity adopts the service's instance
    			// instead, so the adapter and the service share one object and the playing state
    			// survives.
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
        		
        		// A specific track wins over autoplay of the first track. Both flags are cleared
        		// once used, so autoplay runs only once, not on every rebind.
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

        @Override
        public void onServiceDisconnected(ComponentName className) {
        	mBound = false;
        }
    };
	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;
	private boolean mAutoplayFirstTrack;
	private android.support.v4.content.c localBroadcastManager;
	/**
	 * -1 means no track is waiting to autoplay once the service connects.
	 */
	private int mAutoPlayTrack = -1;
	
}
