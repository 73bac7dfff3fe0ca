package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

// Player activity: holds the receiver that reacts to playback state, position, text and error
// broadcasts, and the background task that refreshes the audio cache for the current playlist.
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements View.OnClickListener,
                                                       AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
                                                       PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

	private Playlist mPlaylist;
	private AudioService mService;
	private AudioCacheService mAudioCacheService;
	private SeekBar mSeekBar;
	protected RecyclerView mRecyclerView;

	private String mStatusText;

	public class AudioServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// get intent action
			String intentAction = intent.getAction();

			// Broadcasts for a playlist other than the one shown are dropped before the action is
			// even checked, so no state, position, text or error from another playlist reaches
			// this screen.
			if (!isSamePlaylist()) return;

			if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.STATE_CHANGED".equals(intentAction)) {

				// get state and type
				String stateName = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.STATE");
				intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no AudioService.State
				// constant, so the sender must always put a valid constant name.
				AudioService.State state = AudioService.State.valueOf(stateName);

				// act on state
				switch (state) {

					case Preparing:
						if (mService != null) {
							setStatusText(mService.getNowPlayingText());
						}
						updatePlayPauseMediaButtons(true);
						stopTimeBlink();
						// Preparing resets progress and the time to zero so the previous track's
						// position is not shown.
						if (mSeekBar != null) mSeekBar.setProgress(0);
						setTimeCurrent("0:00");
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

					case Paused:
						updatePlayPauseMediaButtons(false);
						startTimeBlink();
						break;

				}

				// notify adapter
				RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.POSITION_CHANGED".equals(intentAction)) {

				// update position
				if (mSeekBar != null) {
					int position = intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_POSITION", 0);
					mSeekBar.setProgress(position);
					setTimeCurrent(formatCounterString(position));
				} else if (isInRadioMode()) {
					int position = intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_POSITION", 0);
					setTimeCurrent(formatCounterString(position));
				}

			} else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction)) {

				// update now playing text
				if (isInAudioMode()) {
					// an empty text shows the "no track" message; while stopped, any other
					// status text is cleared instead
					String nowPlaying = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.NOW_PLAYING_TEXT");
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = getString(R.string.no_track);
					} else {
						if (mService != null && mService.getState() == AudioService.State.Stopped) {
							if (mStatusText != null && !mStatusText.equals(getString(R.string.no_track))) nowPlaying = "";
						}
					}
					setStatusText(nowPlaying);
				}

			} else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.TRACK_CHANGED".equals(intentAction)) {

				// nothing to do on a track change

			} else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.ERROR".equals(intentAction)) {

				// get error message
				String error = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE");
				if (error != null) {
					setStatusText(error);
				}

			}

		}

	}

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

					// When the service plays another playlist, the empty item is used as the
					// current item and samePlaylist stays false, so no entry is treated as now
					// playing.
					boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
					AudioItem currentItem = samePlaylist ? mService.getCurrentItem() : AudioItem.emptyItem();

					for (int i = 0; i < nItems; i++) {
						// Cancellation is checked per item, so a cancelled run returns whatever
						// was changed up to that point.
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
										// Unreadable external media counts as a missing file, so
										// an unmounted card clears the cached flag of every
										// checked entry.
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
									// Queued downloads start only on writable media, and only for
									// streaming items that are not Shoutcast.
									if (mediaWritable && status == CacheItem.Status.QUEUED) {
										if (item.isStreaming() && !item.getTrackType().isShoutcast()) {
											boolean restart = false;
											boolean forceUpdate = false;
											mAudioCacheService.downloadAndAddToCache(item.getFile(), restart, forceUpdate);
										}
									} else if (status == CacheItem.Status.PLAYING || status == CacheItem.Status.STREAMING) {
										// A PLAYING or STREAMING mark on anything but the
										// service's current item is stale and is reset to STOPPED.
										if (!samePlaylist || !sameCurrentItem) {
											mAudioCacheService.setStatus(fileName, CacheItem.Status.STOPPED);
											modified = true;
										}
									}
								}
								// check if item is the same as currently playing item
								if (samePlaylist && sameCurrentItem) {
									if (mService.isPlaying()) {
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

					// Without a bound service only the cache files are checked; no download is
					// started and no playback status is synced.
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
			// A cancelled task never refreshes the list, and an unchanged cache does not trigger a
			// redraw.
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
