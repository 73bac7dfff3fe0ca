package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements View.OnClickListener, AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {
	private AudioService mService;
	private TextView mTitle;
	private SeekBar mSeekBar;
	private Playlist mPlaylist;
	private boolean mOrientationChanging;
	/**
	 * -1 means no permission request is pending.
	 */
	private int mPermissionRequestType = -1;
	/**
	 * -1 means no permission request is pending.
	 */
	private int mPermissionRequestPosition = -1;
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;
	protected RecyclerView mRecyclerView;
	private boolean mNeedRefreshAction;
	private boolean mShowingTrackInfo;
	private String mTrackInfoTitle;
	private String mTrackInfoAlbum;
	private String mTrackInfoArtist;
	private String mTrackInfoYear;
	private String mTrackInfoShoutcast;
	private String mTrackInfoDescription;
	private AudioItem mGettingTrackInfo;
	private View mTrackInfoView;
	private int mTrackInfoScrollY;
	private boolean mStartProgressWhenActionReady;
	private boolean mPlaylistIsExpandable;
	private RefreshAudioCacheTask mRefreshAudioCacheTask;
	private volatile String mLastBad7Html;
	private String mStatusText;

	/**
	* {@inheritDoc}
	*/	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isInMusicMode()) {
			MenuItem item;
			SubMenu submenu;
			
			item = menu.findItem(R.id.shuffle_mode);
			if (item != null) {
				submenu = item.getSubMenu();
				if (submenu != null) {
					// Any mode other than SEQUENTIAL checks the shuffle-on item.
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
					switch (playlistRepeatMode) {
						// Unrecognised repeat modes show as off.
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
					// The item shows only when this list matches the service's list and has a
					// current track.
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
						// The soundboard offers only single-track repeat or off, so ALL_TRACKS
						// shows as off.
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
			case 1:
				// grantResults is empty when the request is interrupted. In that case, as on
				// denial, no tone is set.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, 1);
				}
				break;
			case 2:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, 2);
				}
				break;
			// Request code 3 passes 4, not 3, as the tone kind.
			case 3:
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
					setAsRingtone(mPermissionRequestPosition, 4);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// The pending request is cleared after every result, including denials and unknown codes,
		// so a later result cannot reuse a stale position.
		mPermissionRequestType = -1;
		mPermissionRequestPosition = -1;
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Saved-playlist handling on restart runs only for expandable playlists when interstitial
		// ads are enabled.
		if (mPlaylistIsExpandable) {
			if (AdManager.areInterstitialAdsEnabled()) {
				PlaylistManagerStatus status = Audioplayer_1605004423_54dade6abc_PlaylistManager.getStatus(this);
				if (status == PlaylistManagerStatus.EXPANDED) {
					expandRemotePlaylistItems();
				}
				else if (status == PlaylistManagerStatus.SAVED) {
					// One day in milliseconds
					loadPlaylist(86400000L);
				}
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
		// Set only on the configuration-change path, before the activity is destroyed.
		mOrientationChanging = true;
		return (super.onRetainCustomNonConfigurationInstance());
    }

	/**
	* {@inheritDoc}
	*/	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Written only when set. The string fields below are written even when null.
		if (mGettingTrackInfo != null) outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);
		outState.putString("LastBad7Html", mLastBad7Html);
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		// The scroll offset is captured only while the track info view is shown. Otherwise the key
		// is absent.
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

		// Re-read on every start so a changed preference takes effect without recreating the
		// activity.
		mDefaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to the service
		bindToAudioService();
		// Every receiver registered here is unregistered in onStop.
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
		
		if (mPlaylistIsExpandable) {
			// Saving is skipped while the manager is already saving or expanding, so two
			// operations never overlap.
			if (!Audioplayer_1605004423_54dade6abc_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (mRefreshAudioCacheTask != null) {
			// Cancelled here so the task cannot finish against a stopped activity. Nulling it
			// prevents a second cancel.
			mRefreshAudioCacheTask.cancel(true);
			mRefreshAudioCacheTask = null;
		}

		unbindFromAudioService();
		unregisterAudioServiceReceiver();
		unregisterSetRingtoneReceiver();
		unregisterPlaylistManagerReceiver();

		// Cleanup
		mTitle = null;
		// Views are released on stop. attachSeekBar in onStart attaches the seek bar again.
		mSeekBar = null;
		stopProgress();
	}

	/**
	* {@inheritDoc}
	*/	
	@Override
	protected void onToolbarSwatchReady(int backgroundColor, int actionBarColor) {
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

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			// Cache broadcasts are ignored outside podcast mode.
			if (isInPodcastMode()) {
				String action = intent.getAction();
				if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null) adapter.notifyDataSetChanged();
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADED".equals(action) || "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
					String from = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI");
					if ((from != null) && (from.length() > 0)) {
						if (mPlaylist != null) {
							mPlaylist.findByFile(from);
						}
					}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DELETED".equals(action)) {
					String from = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI");
					if ((from != null) && (from.length() > 0)) {
						if (mPlaylist != null) {
							// The toast appears only when the deleted file belongs to the current
							// playlist.
							int index = mPlaylist.findByFile(from);
							if (index != -1) {
								Toast.makeText(Audioplayer_1605004423_54dade6abc.this, getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.LOADED".equals(action)) {
					String fileName = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILENAME");
					if (fileName != null) {
						// Only these two cache files trigger a refresh. Other loaded files are
						// ignored.
						if (fileName.equals("audio_cache.dat") || fileName.equals("Audioplayer_1605004423_54dade6abc_cache.dat")) {
							refreshAudioCache();
							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.CANCELLED".equals(action)) {
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE");
					if ((message != null) && (message.length() > 0)) {
						Toast.makeText(Audioplayer_1605004423_54dade6abc.this, message, Toast.LENGTH_LONG).show();
					}
				}
			}
        }
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR".equals(action)) {
			}
        }
	}

	public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before mPlaylist is replaced, so it compares the service's playlist
				// with the old list. A service with no playlist counts as a match, and an unbound
				// service never does.
				boolean samePlaylist = (mService != null) && ((mService.getPlaylist() == null) || mService.getPlaylist().hasSameIds(mPlaylist));
				// Repeat and shuffle modes are captured before the swap and applied to the new
				// playlist, so the user's choices carry over.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();
				Playlist playlist = Audioplayer_1605004423_54dade6abc_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;
					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);
					synchronizeWithService(mPlaylist);
					initializeList();
					initializeIndicators();
					// A loaded playlist is saved again here. The expanded branch below does not
					// save.
					savePlaylist();
					if (samePlaylist) {
						// The new list is handed to the service only when the service was on the
						// same list or had none.
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(0);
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
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// When nothing could be loaded, the list is rebuilt from the remote items instead.
				expandRemotePlaylistItems();
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same ordering as the loaded branch: compare with the old list before replacing
				// it.
				boolean samePlaylist = (mService != null) && ((mService.getPlaylist() == null) || mService.getPlaylist().hasSameIds(mPlaylist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();
				Playlist playlist = Audioplayer_1605004423_54dade6abc_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;
					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);
					synchronizeWithService(mPlaylist);
					initializeList();
					initializeIndicators();
					if (samePlaylist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(0);
					}
					if (isInPodcastMode()) {
						supportInvalidateOptionsMenu();
					}
				}
				// Runs even when no expanded playlist is available, so the progress indicator
				// never stays on.
				stopProgress();
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException for text that is not a
					// PlaylistManagerStatus constant. Only ERROR_EXPANDING stops the progress
					// indicator.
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
}
