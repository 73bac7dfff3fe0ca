package org.Lanrenix.SheikhNoreenMohammedSiddiq;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener,
        AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener,
        PodcastAdapter.ItemClickListener {
    protected RecyclerView mRecyclerView;
    private SeekBar mSeekBar;
    private Playlist mPlaylist;
    // Handles playback of all the music playlist items
    private AudioService mService;
    // Handles caching of audio resources
    private AudioCacheService mAudioCacheService;
 private String mStatusText;
    public class AudioServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Broadcasts are ignored unless this screen shows the same playlist the service is
            // playing, so another playlist's state never changes these controls.
            if (!isSamePlaylist()) {
                return;
            }

            if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.STATE_CHANGED".equals(action)) {

                String stateStr = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.STATE");
                intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", 0);

                // The state extra must be the exact name of an AudioService.State constant;
                // valueOf throws on any other string or on null.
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
                        setTimeCurrent("0:00");
                    }
                    break;
                    case Stopped: {
                        stopSeekBar();
                        updatePlayPauseMediaButtons(false);
                        stopTimeBlink();
                        // Stopping clears the status text, but the "no track" placeholder is kept
                        // so it stays visible after a stop.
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
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar (music mode) the position moves the bar and the time label; in
                // radio mode only the time label changes.
                if (mSeekBar != null) {
                    int position = intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_POSITION", 0);
                    mSeekBar.setProgress(position);
                    setTimeCurrent(formatCounterString(position));
                } else if (isInRadioMode()) {
                    int position = intent.getIntExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_POSITION", 0);
                    setTimeCurrent(formatCounterString(position));
                }
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Set the now playing text in audio mode.
                if (isInAudioMode()) {
                    String title = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.NOW_PLAYING_TEXT");
                    // An empty or missing title shows the "no track" placeholder.
                    if (title == null || title.length() == 0) {
                        title = getString(R.string.no_track);
                    } else {
                        // While the service is stopped, an incoming title is replaced by an empty
                        // string unless the status already shows the placeholder (or no text was
                        // set yet).
                        if (mService != null && mService.getState() == AudioService.State.Stopped) {
                            if (mStatusText != null && !mStatusText.equals(Audioplayer_1605004443_8506b7db58.this.getString(R.string.no_track))) {
                                title = "";
                            }
                        }
                    }
                    setStatusText(title);
                }
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.ERROR_MESSAGE");
                if (message != null) {
                    setStatusText(message);
                }
            }
        }
    }
    /**
     * Brings cache records in line with what is on disk and with the service's current item, in
     * the background.
     */
    class RefreshAudioCacheTask extends AsyncTask<Void, Void, Boolean> {
        private static final String TAG = "RefreshAudioCacheTask";

        public RefreshAudioCacheTask() {
        }

        @Override
        protected Boolean doInBackground(Void... nothing) {

            // Returns false so onPostExecute skips the list refresh.
            if (mPlaylist == null || mAudioCacheService == null) {
                return false;
            }

            boolean isModified = false;
            // Storage access is checked once per run; if storage is unreadable, every cached entry
            // is marked as not cached.
            final boolean canRead = FileUtils.isExternalStorageReadable();
            final boolean canWrite = FileUtils.isExternalStorageWriteable();

            AudioItem currAudioItem;
            if (mService != null) {
                final boolean hasSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                // The empty item matches no playlist entry, so when the service plays another
                // playlist no item counts as current.
                currAudioItem = hasSamePlaylist ? mService.getCurrentItem() : AudioItem.emptyItem();

                final int size = mPlaylist.size();
                for (int i = 0; i < size; i++) {

                    // Cancellation can stop the loop partway; onPostExecute then skips the
                    // refresh.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = mPlaylist.getItem(i);
                    if (item != null) {
                        final String file = item.getFile();
                        final boolean isCurrent = item.hasSameFileAs(currAudioItem);

                        if (mAudioCacheService.containsKey(file)) {
                            CacheItem cacheItem = mAudioCacheService.get(file);
                            // An entry flagged as cached whose file is gone from disk is flagged
                            // as not cached.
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
                            // Downloads start only when storage is writable and the item is
                            // QUEUED, and only for streamed tracks that are not Shoutcast.
                            if (!canWrite || status != CacheItem.Status.QUEUED) {
                                // A PLAYING or STREAMING status on any item other than the
                                // service's current one is stale and becomes STOPPED.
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

                        // This runs after the stale-status reset, so the current item always ends
                        // with the service's live state: STREAMING for a remote source, PLAYING
                        // for a local one, or PAUSED.
                        if (hasSamePlaylist && isCurrent) {
                            if (mService.isPlaying()) {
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
                // Without a service only the disk checks run; no downloads start and no play
                // status changes.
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

        @Override
        protected void onPostExecute(Boolean isModified) {
            // The list redraws only when an entry changed and the task was not cancelled.
            if (!isCancelled() && isModified && mRecyclerView != null) {
                RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
