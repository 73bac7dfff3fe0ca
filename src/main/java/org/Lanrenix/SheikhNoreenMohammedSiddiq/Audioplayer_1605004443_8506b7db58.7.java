package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Player screen for music, sound board, podcast and radio modes. It binds to AudioService while
 * started and reacts to broadcasts from the playlist manager, the audio cache and the ringtone
 * service.
 */
public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener,
		AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
		PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {
	protected RecyclerView mRecyclerView;

	private Playlist mPlaylist;
	private boolean mPlaylistIsExpandable;
	private AudioService mService;

	private SeekBar mSeekBar;

	private boolean mOrientationChanging;

	private String mStatusText;

	private RefreshAudioCacheTask mRefreshAudioCacheTask;

	private int mPermissionRequestType = -1;
	private int mPermissionRequestPosition = -1;

	private boolean mNeedRefreshAction;

	private AudioItem mGettingTrackInfo;
	private volatile String mLastBad7Html;
	private boolean mShowingTrackInfo;
	private boolean mStartProgressWhenActionReady;
	private TextView mTitle;
	private String mTrackInfoAlbum;
	private String mTrackInfoArtist;
	private String mTrackInfoDescription;
	private int mTrackInfoScrollY;
	private String mTrackInfoShoutcast;
	private String mTrackInfoTitle;
	private View mTrackInfoView;
	private String mTrackInfoYear;
	private PlayMode mDefaultPlayMode = PlayMode.STREAM;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (isInMusicMode()) {
			// Shuffle mode submenu
			MenuItem item = menu.findItem(R.id.shuffle_mode);
			if (item != null) {
				SubMenu submenu = item.getSubMenu();

				if (submenu != null) {
					Playlist.PlaylistMode playlistMode = getPlaylistMode();
					// Any mode other than SEQUENTIAL shows shuffle as on.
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
					// Sound board offers only single or off, so ALL_TRACKS is shown as off.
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
					// Shown only when the service plays this same list by ids and a current track
					// is set.
					visible = same_playlist && currentTrack != -1;
				}
				item.setVisible(visible);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// Request codes 1, 2 and 3 set the item as ringtone, notification or alarm. A denied
			// or empty result does nothing.
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}

		// Cleared after every result, granted or not, so a later request cannot reuse a stale
		// position.
		mPermissionRequestType = -1;
		mPermissionRequestPosition = -1;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Other statuses leave the list as it is.
		if (mPlaylistIsExpandable && AdManager.areInterstitialAdsEnabled()) {
			PlaylistManagerStatus status = Audioplayer_1605004443_8506b7db58_PlaylistManager.getStatus(this);
			if (status == PlaylistManagerStatus.EXPANDED)
				expandRemotePlaylistItems();
			else if (status == PlaylistManagerStatus.SAVED)
				loadPlaylist(1000 * 60 * 60 * 24);	// 24 hours in milliseconds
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

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Set only when the activity is being recreated for a configuration change.
		mOrientationChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// This key is written only while track info is being fetched, so restoring code must treat
		// its absence as null.
		if (mGettingTrackInfo != null)
			outState.putParcelable("GettingTrackInfo", mGettingTrackInfo);

		outState.putString("LastBad7Html", mLastBad7Html);

		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);

		// TrackInfoScrollY is stored only while the track info view is shown; otherwise the key is
		// absent.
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

	@Override
	public void onStart() {
		super.onStart();

		// Read again on every start so a changed preference takes effect without recreating the
		// activity.
		mDefaultPlayMode = PodcastPreferences.getDefaultPlayMode(this);
		bindToAudioService();

		registerAudioServiceReceiver();
		registerSetRingtoneReceiver();
		registerPlaylistManagerReceiver();

		attachSeekBar();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Skip saving while the manager is already saving or expanding, so two operations don't
		// run at once on the list.
		if (mPlaylistIsExpandable && !Audioplayer_1605004443_8506b7db58_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (mRefreshAudioCacheTask != null) {
			// Cleared so the next refresh starts a new task instead of touching a cancelled one.
			mRefreshAudioCacheTask.cancel(true);
			mRefreshAudioCacheTask = null;
		}

		unbindFromAudioService();

		unregisterAudioServiceReceiver();
		unregisterSetRingtoneReceiver();
		unregisterPlaylistManagerReceiver();

		// Views are dropped after stop; code that runs later must check these for null.
		mTitle = null;
		mSeekBar = null;

		stopProgress();
	}

	@Override
	protected void onToolbarSwatchReady(int bgColor, int titleTextColor) {
		setMediaControlsBackgroundColor(bgColor);
		setMediaControlColors(titleTextColor);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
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
			final String action = intent.getAction();

			if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Compute this before mPlaylist is replaced, because it compares the service's
				// playlist with the old list. A service with no playlist counts as the same list;
				// a missing service does not.
				boolean same_playlist = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().hasSameIds(mPlaylist));

				// Read the current modes before the swap so the user's shuffle and repeat choices
				// carry over to the loaded playlist.
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();

				Playlist playlist = Audioplayer_1605004443_8506b7db58_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;

					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);

					synchronizeWithService(mPlaylist);

					initializeList();
					initializeIndicators();

					// Only the LOADED path saves the list again; the EXPANDED path below does not.
					savePlaylist();

					if (same_playlist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(0);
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
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved list could be loaded, so build it again from the remote items.
				expandRemotePlaylistItems();
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same ordering rule as the LOADED branch: compare with the old list before it is
				// replaced.
				boolean same_playlist = mService != null && (mService.getPlaylist() == null || mService.getPlaylist().hasSameIds(mPlaylist));

				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.PlaylistMode playlistMode = getPlaylistMode();

				Playlist playlist = Audioplayer_1605004443_8506b7db58_PlaylistManager.getPlaylist();
				if (playlist != null) {
					mPlaylist = playlist;

					mPlaylist.setRepeatMode(repeatMode);
					mPlaylist.setPlaylistMode(playlistMode);

					synchronizeWithService(mPlaylist);

					initializeList();
					initializeIndicators();

					if (same_playlist) {
						mService.setPlaylist(mPlaylist);
						mService.setPlayerType(0);
					}

					if (isInPodcastMode())
						supportInvalidateOptionsMenu();
				}

				// Runs even when the manager returns no playlist, so the progress indicator never
				// stays up after expansion finishes.
				stopProgress();
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusString = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws IllegalArgumentException if the extra is not a
					// PlaylistManagerStatus constant name.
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

	public class AudioCacheServiceReceiver  extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts are ignored outside podcast mode.
			if (isInPodcastMode()) {
				String action = intent.getAction();
				if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
					// Refresh the list items
					RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADED".equals(action)
						|| "org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
					String uri = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI");
					// A missing or empty URI is ignored.
					if (uri != null && uri.length() > 0) {
						if (mPlaylist != null) {
							mPlaylist.findByFile(uri);
						}
					}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DELETED".equals(action)) {
					String uri = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI");
					if (uri != null && uri.length() > 0) {
						if (mPlaylist != null) {
							int iDeleted = mPlaylist.findByFile(uri);
							// The toast appears only when the deleted file belongs to the
							// displayed playlist.
							if (iDeleted != -1) {
								Toast.makeText(Audioplayer_1605004443_8506b7db58.this, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.LOADED".equals(action)) {
					final String filename = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FILENAME");
					if (filename != null)
						if (filename.equals("audio_cache.dat") || filename.equals("Audioplayer_1605004443_8506b7db58_cache.dat")) {
							refreshAudioCache();

							RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.CANCELLED".equals(action)) {
				}
				else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ERROR".equals(action)) {
					String error = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE");
					if (error != null && error.length() > 0)
						Toast.makeText(Audioplayer_1605004443_8506b7db58.this, error, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
