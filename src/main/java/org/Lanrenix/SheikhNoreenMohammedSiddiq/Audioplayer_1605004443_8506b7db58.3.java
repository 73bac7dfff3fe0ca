package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements
        View.OnClickListener,
        AudioAdapter.CreateContextMenuListener,
        AudioAdapter.ItemClickListener,
        PodcastAdapter.CreateContextMenuListener,
        PodcastAdapter.ItemClickListener {

    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;

    // -1 means no permission request is pending. Otherwise this holds the ringtone type that is
    // waiting for storage permission.
    private int mPermissionRequestType = -1;
    private int mPermissionRequestPosition = -1;

    private Playlist mPlaylist;
    private RefreshAudioCacheTask mRefreshAudioCacheTask;

    private TextView mTitle;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private AudioService mService;
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private AudioCacheService mAudioCacheService;
    private boolean mBound = false;
    private boolean mBinding = false;
    private boolean mAutoplayFirstTrack;
    // -1 means no specific track is queued for autoplay.
    private int mAutoPlayTrack = -1;

    private android.support.v4.content.c localBroadcastManager;

    private SetRingtoneReceiver mSetRingtoneReceiver;
    private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
    private AudioServiceReceiver mAudioServiceReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;


    // Receives the result broadcasts sent after a ringtone request.
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both outcomes are received but need no handling here.
            if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private void initializeActivity() {
        if (isInAudioMode()) {
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
                stub.setInflatedId(-1);
                View inflated = stub.inflate();
                // The stub is hidden if inflation yields no view.
                if (inflated == null) {
                    stub.setVisibility(View.GONE);
                }
            }
        }

        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(this);
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            mPauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
    }

    private void initializeIndicators() {
        setShuffleIndicator(getPlaylistMode());
        setRepeatIndicator(getRepeatMode());
    }

    private void initializeList() {
        if (mRecyclerView == null) {
            return;
        }

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // The adapter is created only once. Later calls just swap in the current playlist and
        // cache service, so the existing adapter is kept.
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
                // The mode checks return constants, so this cast matches the adapter type chosen
                // when it was created.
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

        // The scroll position is restored only after the adapter has its data.
        setListPositionFromPrefs();

        // Autoplay needs both the playlist and the bound service. If either is missing, the
        // requests stay set and are tried again on the next call.
        if (mPlaylist != null && mService != null) {
            // An explicit track index wins over the play-first-track flag. The flag is cleared
            // here too, so it cannot fire on a later call.
            if (mAutoPlayTrack >= 0) {
                boolean isSamePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                // Autoplay starts only when the service is stopped, or paused on a playlist with
                // different ids. A paused session of the same playlist is left alone so the user
                // can resume it.
                if (mService.isStopped() || (mService.isPaused() && !isSamePlaylist)) {
                    playTrack(mAutoPlayTrack);
                }
                // Both autoplay requests are cleared after one attempt, even if nothing was
                // played, so later refreshes of the list never restart playback.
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

    // Returns false when the cache service is not available.
    private boolean isDownloading(String audioUrl) {
        if (mAudioCacheService == null) {
            return false;
        }
        CacheItem.Status status = mAudioCacheService.getStatus(audioUrl);
        return (status == CacheItem.Status.DOWNLOADING);
    }

    // Queued downloads count as well. Returns false when the cache service is not available.
    private boolean isDownloadingOrQueued(String audioUrl) {
        if (mAudioCacheService == null) {
            return false;
        }
        CacheItem.Status status = mAudioCacheService.getStatus(audioUrl);
        return (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING);
    }

    private static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Reading also accepts read-only media. Writing below needs the media fully mounted.
        return (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    private static boolean isExternalStorageWriteable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state));
    }

    // Music mode is always on, so the audio controls are always inflated.
    private boolean isInAudioMode() {
        return (isInMusicMode() || isInPodcastMode() || isInRadioMode() || isInSoundBoardMode());
    }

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

    private boolean isPhone() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // A missing telephony service counts as a phone. Only an explicit PHONE_TYPE_NONE marks
        // the device as not a phone.
        return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private boolean isSamePlaylist() {
        return (mService != null && mPlaylist != null && mPlaylist.hasSameIds(mService.getPlaylist()));
    }

    private boolean isServiceRunning(String serviceName) {
        boolean serviceRunning = false;

        // A null or empty name returns false without querying the running services.
        if (serviceName != null && !"".equals(serviceName)) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE puts no limit on the number of services returned.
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

    // maxAge is given in milliseconds. The file name matches the one used by savePlaylist, so
    // loading reads what saving wrote.
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.action.LOAD", null, this, Audioplayer_1605004443_8506b7db58_PlaylistManager.class);
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME", "Audioplayer_1605004443_8506b7db58_playlist.json");
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    private void playTrack(int position) {

        if (mPlaylist != null) {
            // The playlist's current track is updated before the adapter lookup, even if the
            // lookup then finds no item.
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
        // Playback needs both an item at this position and the service. Otherwise the call stops
        // after only moving the current track.
        if (audioItem == null || mService == null) {
            return;
        }

        mService.setPlaylist(mPlaylist);
        mService.setPlayerType(0);
        // The audio cache is used only in podcast mode.
        mService.setUseAudioCache(isInPodcastMode());

        Intent intent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", position);

        if (isInPodcastMode() && mAudioCacheService != null) {
            int seek = mAudioCacheService.getSeek(audioItem.getFile());
            // Only a non-negative seek is passed to the service.
            if (seek >= 0) {
                intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_TO", seek);
            }
        }

        // The service is started as well as bound, so playback is not tied to the activity's
        // binding.
        startService(intent);
        mTitle = null;

        // The first play binds to the service and marks a bind as in progress. Once bound, only
        // the seek bar has to be attached again.
        if (!mBound) {
            mBinding = true;
            bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } else {
            attachSeekBar();
        }
    }

    private void refreshAudioCache() {
        mRefreshAudioCacheTask = new RefreshAudioCacheTask();
        if (mRefreshAudioCacheTask != null) {
            mRefreshAudioCacheTask.execute(new Void[0]);
        }
    }

    private void registerAudioCacheServiceReceiver() {
        // Each receiver is registered only once, while its field is still null.
        if (mAudioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DELETED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.CANCELLED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to every filter in the same way.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioCacheServiceReceiver = new AudioCacheServiceReceiver();
            if (mAudioCacheServiceReceiver != null) {
                localBroadcastManager.a(mAudioCacheServiceReceiver, filter);
            }
        }
    }

    private void registerAudioServiceReceiver() {
        if (mAudioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.STATE_CHANGED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.POSITION_CHANGED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.TRACK_CHANGED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mAudioServiceReceiver = new AudioServiceReceiver();
            if (mAudioServiceReceiver != null) {
                localBroadcastManager.a(mAudioServiceReceiver, filter);
            }
        }
    }

    private void registerPlaylistManagerReceiver() {
        if (mPlaylistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mPlaylistManagerReceiver = new PlaylistManagerReceiver();
            if (mPlaylistManagerReceiver != null) {
                localBroadcastManager.a(mPlaylistManagerReceiver, filter);
            }
        }
    }

    private void registerSetRingtoneReceiver() {
        if (mSetRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mSetRingtoneReceiver = new SetRingtoneReceiver();
            if (mSetRingtoneReceiver != null) {
                localBroadcastManager.a(mSetRingtoneReceiver, filter);
            }
        }
    }

    // Stores the ringtone type and position so they survive the permission round trip. Both go
    // back to -1 once the request ends in any way.
    private void requestWriteExternalStoragePermission(final int ringtoneType, final int position) {
        mPermissionRequestType = ringtoneType;
        mPermissionRequestPosition = position;

        if (android.support.v4.content.a_2.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
                                    // Declining or dismissing the rationale drops the pending
                                    // request.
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

            // Without permission nothing is set here. Setting has to resume once the permission
            // result arrives.
            return;
        }

        // Type 1 is ringtone, 2 is notification and 3 is alarm. Any other value sets nothing but
        // still clears the pending request.
        switch (ringtoneType) {
            case 1:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;
        }
        mPermissionRequestType = -1;
        mPermissionRequestPosition = -1;
    }

    // Saves the first fully visible row and, when a playlist exists, its player state and current
    // track.
    private void saveListPositionToPrefs() {
        if (mLayoutManager != null) {
            int index = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 comes back when no row is fully visible, for example with an empty list. That
            // case is stored as 0, so restoring scrolls to the top.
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
                    // commit() writes synchronously, so the values are on disk before the method
                    // returns.
                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004443_8506b7db58.PlaylistManager.action.SAVE", null, this, Audioplayer_1605004443_8506b7db58_PlaylistManager.class);
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME", "Audioplayer_1605004443_8506b7db58_playlist.json");

        // The intent carries only the file name, so the playlist itself is handed over before the
        // service starts.
        Audioplayer_1605004443_8506b7db58_PlaylistManager.setPlaylist(mPlaylist);

        startService(intent);
    }

    private void savePlaylistModeToPrefs(Playlist.PlaylistMode playlistMode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
    }

    private void saveRepeatModeToPrefs(Playlist.RepeatMode repeatMode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
    }

    private void setAsRingtone(int position, int ringtoneType) {
        if (isExternalStorageWriteable()) {
            if (mPlaylist != null) {
                AudioItem item = null;
                // An out-of-range position leaves the item null, which leads to the error toast
                // below.
                if (mPlaylist.isValidTrack(position)) {
                    item = mPlaylist.getItem(position);
                }
                if (item != null) {
                    // A live stream has no file to copy, so it cannot be used for any ringtone
                    // type.
                    if (item.getTrackType().isShoutcast()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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

    private void setListPositionFromPrefs() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Falls back to the top of the list when no position was ever saved.
            int index = prefs.getInt("listIndex", 0);
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(index);
            }
        }
    }

}
