package org.Lanrenix.SheikhNoreenMohammedSiddiq;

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

/**
 * This activity lists the playlist, drives playback through AudioService, and follows the
 * playlist, cache, playback and ringtone services through their broadcasts.
 */
public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements View.OnClickListener,
        AudioAdapter.CreateContextMenuListener,
        AudioAdapter.ItemClickListener,
        PodcastAdapter.CreateContextMenuListener,
        PodcastAdapter.ItemClickListener {

    // Media
    private AudioService mService;
    private AudioCacheService mAudioCacheService;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;
    private RefreshAudioCacheTask mRefreshAudioCacheTask;

    // Receivers
    private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
    private AudioServiceReceiver mAudioServiceReceiver;
    private android.support.v4.content.c localBroadcastManager;

    // Receiver set ringtone
    private SetRingtoneReceiver mSetRingtoneReceiver;

    // Permission
    private int mPermissionRequestType = -1;
    /**
     * -1 in either permission field means no request is pending.
     */
    private int mPermissionRequestPosition = -1;

    // Playlist
    private Playlist mPlaylist;

    // Service binding state
    private boolean mBound = false;
    /**
     * True from the bindService call until the connection is made.
     */
    private boolean mBinding = false;

    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;

    // Widgets
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private TextView mTitle;

    private boolean mAutoplayFirstTrack;
    /**
     * -1 means no specific track is waiting to autoplay.
     */
    private int mAutoPlayTrack = -1;

    /**
     * Buttons are looked up only while their fields are null, so repeated calls keep the first
     * references. Click listeners are simply set again.
     */
    private void initializeActivity() {
        if (isInAudioMode()) {
            ViewStub stub = findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.music_controls);
                // NO_ID keeps the id declared in the inflated layout instead of replacing it.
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

    private void initializeIndicators() {
        setShuffleIndicator(getPlaylistMode());
        setRepeatIndicator(getRepeatMode());

    }

    /**
     * The adapter is created only once. Later calls hand it the current playlist, and the cache
     * service only when one is available, so the adapter keeps its previous cache otherwise. The
     * scroll position is restored before any autoplay.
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
                // Autoplay only takes over when nothing would be interrupted: the service is
                // stopped, or it is paused on a playlist with different ids. If it is playing, or
                // paused on this same playlist, the current playback is left alone.
                if (mService.isStopped() || (mService.isPaused() && !samePlaylist)) {
                    playTrack(mAutoPlayTrack);
                }
                // The index is cleared whether or not it played, so a later call does not start
                // the same track again.
                mAutoPlayTrack = -1;
            }

            // Otherwise, autoplay the first track if requested
            else if (mAutoplayFirstTrack) {
                boolean samePlaylist = mPlaylist.hasSameIds(mService.getPlaylist());
                if (mService.isStopped() || (mService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
            } else {
                // With no autoplay request pending there is nothing to clear.
                return;
            }
            // Reached after either autoplay branch, so a specific-track request also cancels a
            // pending first-track request. If the playlist or service is still missing, both
            // requests stay pending for a later call.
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
     * Unlike isDownloading, a queued file also counts. Without a cache service both report false.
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
     * A read-only mount counts as readable but not as writable.
     */
    private static boolean isExternalStorageReadable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState);
    }

    private static boolean isExternalStorageWriteable() {
        String extStorageState = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(extStorageState);
    }

    /**
     * These mode checks return constants, so every branch keyed on them takes the same path in
     * this class.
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

    private boolean isPhone() {
        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // A missing TelephonyManager counts as a phone. Only a reported PHONE_TYPE_NONE makes this
        // false, and that blocks TYPE_RINGTONE in setAsRingtone.
        return (telephonyManager == null) || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * False whenever the service or playlist is missing. Otherwise the playlists are compared by
     * their ids.
     */
    private boolean isSamePlaylist() {
        return ((mService != null) && (mPlaylist != null) &&
                (mPlaylist.hasSameIds(mService.getPlaylist())));
    }

    private boolean isServiceRunning(final String className) {
        // A null or empty name returns false without querying the system.
        if (className == null || "".equals(className)) {
            return false;
        }

        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE lists every running service. The match is on the fully qualified class
        // name.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (className.equals((info.service.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1605004423_54dade6abc_PlaylistManager.class);

        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME", "Audioplayer_1605004423_54dade6abc_playlist.json");
        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    private void playTrack(final int index) {
        if (mPlaylist != null) {
            mPlaylist.setCurrentTrack(index);
        }

        AudioItem item = null;

        if (isInPodcastMode()) {
            PodcastAdapter adapter = (PodcastAdapter) mRecyclerView.getAdapter();
            // The item comes from the adapter at the same index set on the playlist. Without an
            // adapter nothing is played, although the current track was already changed above.
            item = (adapter == null) ? null : (AudioItem) adapter.getItem(index);
        } else {
            AudioAdapter adapter = (AudioAdapter) mRecyclerView.getAdapter();
            item = (adapter == null) ? null : (AudioItem) adapter.getItem(index);
        }

        if ((item != null) && (mService != null)) {

            mService.setPlaylist(mPlaylist);
            mService.setPlayerType(0);
            mService.setUseAudioCache(isInPodcastMode());

            Intent intent = new Intent(mService.getPlayAction(), null, this,
                    mService.getClass());

            intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", index);

            // Check if we have a saved position
            if (isInPodcastMode() && (mAudioCacheService != null)) {
                int pos = mAudioCacheService.getSeek(item.getFile());
                // A negative saved position is not sent, so playback starts from the beginning.
                if (pos >= 0) {
                    intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.SEEK_TO", pos);
                }
            }

            startService(intent);

            mTitle = null;

            // Binds only if no connection exists yet and marks the bind as in progress. The bind
            // uses the same play intent. When already bound, the seek bar is attached straight
            // away.
            if (!mBound) {
                mBinding = true;
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                attachSeekBar();
            }
        }
    }

    private void refreshAudioCache() {
        mRefreshAudioCacheTask = new RefreshAudioCacheTask();
        if (mRefreshAudioCacheTask != null) {
            mRefreshAudioCacheTask.execute();
        }
    }

    private void registerAudioCacheServiceReceiver() {
        // The receiver is registered only while its field is null, so it is registered at most
        // once until that field is cleared. The same guard is used for the other receivers.
        if (mAudioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.DELETED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.CANCELLED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.broadcast.ERROR");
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
            IntentFilter filter = new IntentFilter("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.broadcast.ERROR");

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

    /**
     * requestType is 1, 2 or 3 for ringtone, notification or alarm, as the switch below maps it.
     * It is kept in fields because the dialog callbacks read it later. Both fields go back to -1
     * once the request is handled or dropped.
     */
    private void requestWriteExternalStoragePermission(final int requestType, final int trackPosition) {
        mPermissionRequestType = requestType;
        mPermissionRequestPosition = trackPosition;

        // Check if the WRITE_EXTERNAL_STORAGE permission is granted or not
        if (android.support.v4.content.a_2.checkSelfPermission(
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
                                        // Returning here keeps the stored type and position,
                                        // because the permission request is still pending and uses
                                        // mPermissionRequestType as its request code.
                                        return;
                                    // Falls through to default, so declining clears the stored
                                    // request the same way as any other button.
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
                case 1:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setAsRingtone(mPermissionRequestPosition, RingtoneManager.TYPE_ALARM);
                    break;
                // Unknown request types do nothing, but the stored request is still cleared below.
                default:
                    break;
            }
            mPermissionRequestType = -1;
            mPermissionRequestPosition = -1;
        }
    }

    private void saveListPositionToPrefs() {
        if (mLayoutManager != null) {
            // The first fully visible row is saved. NO_POSITION, for an empty list or no fully
            // visible row, is stored as 0.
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
                        // The state is stored by enum constant name, so renaming a constant leaves
                        // previously saved values unmatched.
                        editor.putString("playerState", mPlaylist.getPlayerState().name());
                        editor.putInt("currentTrack", mPlaylist.getCurrentTrack());
                    }
                    // commit writes synchronously before returning.
                    editor.commit();
                }
            }
        }
    }

    private void savePlaylist() {
        Intent intent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1605004423_54dade6abc_PlaylistManager.class);

        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.PlaylistManager.extra.FILENAME", "Audioplayer_1605004423_54dade6abc_playlist.json");
        // The playlist travels through a static setter rather than the intent, which only carries
        // the filename. It must be set before startService.
        Audioplayer_1605004423_54dade6abc_PlaylistManager.setPlaylist(mPlaylist);

        startService(intent);
    }

    private void savePlaylistModeToPrefs(final Playlist.PlaylistMode mode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum constant name; renaming a PlaylistMode constant changes what is
                // written here.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
    }

    private void saveRepeatModeToPrefs(final Playlist.RepeatMode mode) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum constant name; renaming a RepeatMode constant changes what is
                // written here.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
    }

    private void setAsRingtone(final int trackPosition, final int ringtoneType) {
        // Setting a ringtone needs storage mounted read-write; a read-only mount is refused.
        if (isExternalStorageWriteable()) {

            if (mPlaylist != null) {
                // An invalid position gives a null item and the "could not get selected item"
                // message.
                AudioItem item = (mPlaylist.isValidTrack(trackPosition)) ?
                        mPlaylist.getItem(trackPosition) : null;

                if (item != null) {

                    // Live streams are refused for every ringtone type.
                    if (item.getTrackType().isShoutcast()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeAsString(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else if (!isPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.AUDIO_FOLDER", mPlaylist.getFolder());
                        intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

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

    private void setListPositionFromPrefs() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            // Falls back to the top of the list when no position was saved.
            int pos = prefs.getInt("listIndex", 0);

            if (mLayoutManager != null) {
                mLayoutManager.scrollToPosition(pos);
            }
        }
    }

    /**
     * Listens for the RINGTONE_SET and ERROR broadcasts registered in registerSetRingtoneReceiver.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Both broadcasts are received but need no handling
            if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("org.Lanrenix.SheikhNoreenMohammedSiddiq.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
