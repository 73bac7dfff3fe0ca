package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.app.PendingIntent;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

/**
 * Audio list screen. In audio mode a row plays at once; in podcast mode it opens a per-track view.
 * Context menus drive playback, caching and system-sound choices through the bound AudioService
 * and AudioCacheService, with started-service intents used when the cache service is not bound.
 */
public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity implements View.OnClickListener, AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

    /**
     * Static, so the setting is shared by every instance of this screen.
     */
    private static boolean mDownloadEnabled = true;

    /**
     * One ParentCheck is shared by all instances of this activity.
     */
    private static AndromoActivity.ParentCheck mParentCheck = new AndromoActivity.ParentCheck();
    protected RecyclerView mRecyclerView;
    private Playlist mPlaylist;
    private AudioService mService;
    private AudioCacheService mAudioCacheService;
    /**
     * -1 in either field means no settings-permission request is waiting to resume.
     */
    private int mPermissionRequestType = -1;
    private int mPermissionRequestPosition = -1;

    private boolean bContextRingtoneEnabled = true;
    private boolean bContextNotificationSoundEnabled = true;
    private boolean bContextAlarmSoundEnabled = true;
    private boolean bContextShareEnabled = true;
    private AudioItem mGettingTrackInfo;

    // Context menu group ids: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info,
    // 11 download and play, 12 download, 13 cancel download, 14 stream, 15 play, 16 pause, 17 stop,
    // 18 rewind, 19 delete.
    @Override
    public void createContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo, int position) {
        // With no playlist or an invalid row the menu stays empty, without even a header.
        if (mPlaylist == null || !mPlaylist.isValidTrack(position)) {
            return;
        }

        AudioItem item = mPlaylist.getItem(position);

        // A valid row can still return null; the menu then gets a generic title and no track info.
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());

            if (isInAudioMode()) {
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (isInPodcastMode()) {
            if (mAudioCacheService != null) {
                // Rows that are local files, Shoutcast streams or already cached get playback
                // controls; other streaming rows get download and stream choices instead. A null
                // item also takes this branch, so the else branch always has a non-null item.
                if (item == null || !item.isStreaming() || item.isShoutcast() || mAudioCacheService.isCached(item.getFile())) {
                    boolean isPlaying = false;
                    // Here "isPlaying" means the service holds this same playlist and this row is
                    // its current track, not that sound is coming out; the player state is checked
                    // separately below.
                    if (mService != null && mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        isPlaying = true;
                    }

                    AudioService.State currentPlayerState = mPlaylist.getPlayerState();

                    // Play is offered on every row except the current one while it is actually
                    // playing, so a paused or preparing current track can still be resumed.
                    if (!isPlaying || currentPlayerState != AudioService.State.Playing) {
                        menu.add(15, position, 0, R.string.audio_context_menu_play);
                    }

                    if (isPlaying) {
                        if (currentPlayerState == AudioService.State.Playing || currentPlayerState == AudioService.State.Preparing) {
                            menu.add(16, position, 0, R.string.audio_context_menu_pause);
                        }

                        if (currentPlayerState != AudioService.State.Stopped) {
                            menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        }

                        // For the loaded track the rewind choice depends on the live player
                        // position; for other rows it depends on the seek position saved in the
                        // cache service, as in the check below.
                        if (mService != null && mService.getCurrentPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (mAudioCacheService.getSeek(item.getFile()) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    if (item != null) {
                        if (mAudioCacheService.isCached(item.getFile())) {
                            menu.add(19, position, 0, R.string.audio_context_menu_delete);
                        }
                    }
                } else {
                    if (mDownloadEnabled && canDownload(item.getFile())) {
                        // Download-and-play is hidden while the file is being streamed, but a
                        // plain download is still offered.
                        if (mAudioCacheService.getStatus(item.getFile()) != CacheItem.Status.STREAMING) {
                            menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                        }

                        menu.add(12, position, 0, R.string.audio_context_menu_download);
                    }

                    if (isDownloading(item.getFile())) {
                        menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    if (canStream(item.getFile())) {
                        menu.add(14, position, 0, R.string.audio_context_menu_stream);
                    }

                    boolean isPlaying = false;
                    if (mService != null && mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        isPlaying = true;
                    }

                    // mService is known to be non-null here because isPlaying can only be true
                    // when it is set.
                    if (isPlaying && mService.isPlaying()) {
                        menu.add(16, position, 0, R.string.audio_context_menu_pause);
                    }

                    if (isPlaying && (mService.isPlaying() || mService.isPaused())) {
                        menu.add(17, position, 0, R.string.audio_context_menu_stop);
                        if (mService != null && mService.getCurrentPosition() > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (mAudioCacheService.getSeek(item.getFile()) > 0) {
                            menu.add(18, position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                }
            }

            if (bContextShareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        } else {
            // The ringtone choice is shown only on phones; share is offered in both modes.
            if (bContextRingtoneEnabled && isPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (bContextNotificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (bContextAlarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (bContextShareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1605004443_8506b7db58_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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

    @Override
    public void itemClicked(int position) {
        // Negative positions come from clicks that do not map to a row and are ignored.
        if (position < 0)
            return;

        // In podcast mode a click reopens this activity with CLEAR_TOP and the row in TRACK_INDEX.
        // The playlist is passed through the static PlaylistManager, not the intent. An
        // interstitial ad may run first, and no Play event is recorded on this path.
        if (isInPodcastMode()) {
            Intent intent = new Intent(this, Audioplayer_1605004443_8506b7db58.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", position);
            Audioplayer_1605004443_8506b7db58_PlaylistManager.setPlaylist(mPlaylist);

            AdManager.showInterstitialAndRun(this, new ActivityLauncher(this, intent));

            return;
        }

        playTrack(position);

        AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
        AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 50: returning from the system settings permission screen
        if (requestCode == 50) {
            // Request code 50 marks the return from the system settings screen. A saved ringtone,
            // notification or alarm request resumes only if both its type and row were recorded;
            // if the permission was still refused, the saved request is dropped.
            if (canModifySystemSettings()) {
                if (mPermissionRequestType != -1 && mPermissionRequestPosition != -1) {
                    requestWriteExternalStoragePermission(mPermissionRequestType, mPermissionRequestPosition);
                }
            } else {
                mPermissionRequestType = -1;
                mPermissionRequestPosition = -1;
            }
        }

        // The superclass is always called, including for code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (mService != null) {
                    mService.setPlaylist(mPlaylist);
                    mService.setPlayerType(0);
                    Intent intent = new Intent(mService.getPlayAction(), null, this, mService.getClass());
                    // Without a playlist, index 0 is sent.
                    intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.TRACK_INDEX", (mPlaylist != null ? mPlaylist.getCurrentTrack() : 0));
                    intent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.PLAYER_TYPE", 0);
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
                // When isSamePlaylist() holds, the service moves the track. Otherwise only this
                // list's current track changes and the rows are redrawn; nothing starts playing.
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
                // Any mode other than SEQUENTIAL counts as shuffled, so a click always ends in one
                // of the two modes.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id carries the playlist row (createContextMenu passes position as the item
        // id), while the group id picks the action; -1 means the item did not come from that menu,
        // so the superclass handles it.
        int position = item.getItemId();

        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: { // ringtone
                if (bContextRingtoneEnabled) {
                    // Groups 1 to 3 need the system-settings permission first. If it is missing,
                    // the type and row are handed to askToModifySystemSettings, and
                    // onActivityResult can pick the request up again under code 50.
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(1, position);
                    } else {
                        askToModifySystemSettings(1, position);
                    }
                }

                return true;
            }

            case 2: { // notification sound
                if (bContextNotificationSoundEnabled) {
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(2, position);
                    } else {
                        askToModifySystemSettings(2, position);
                    }
                }

                return true;
            }

            case 3: { // alarm sound
                if (bContextAlarmSoundEnabled) {
                    if (canModifySystemSettings()) {
                        requestWriteExternalStoragePermission(3, position);
                    } else {
                        askToModifySystemSettings(3, position);
                    }
                }

                return true;
            }

            case 4: { // share
                if (bContextShareEnabled) {

                    Intent intent = createShareIntent(position);

                    if (intent != null) {
                        startActivity(intent);
                    }

                }

                return true;
            }

            case 12: { // download
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    // Only streaming, non-Shoutcast tracks can be downloaded; the choice is
                    // ignored for anything else.
                    if (currentTrack != null && currentTrack.isStreaming() && !currentTrack.getTrackType().isShoutcast()) {
                        // When the cache service is bound it is called directly; otherwise it is
                        // started with a DOWNLOAD intent carrying the same file and
                        // autoplay=false, so both paths request the same work.
                        if (mAudioCacheService != null) {
                            mAudioCacheService.downloadAndAddToCache(currentTrack.getFile(), false, false);
                        } else {
                            final Intent serviceIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", currentTrack.getFile());
                            serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY", false);

                            startService(serviceIntent);
                        }
                    }
                }

                return true;
            }

            case 11: { // download and play
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null && currentTrack.isStreaming() && !currentTrack.getTrackType().isShoutcast()) {
                        // Each load-and-play request takes a new code from RequestCode.getNext();
                        // Android treats PendingIntents that differ only in extras as the same
                        // one, so reusing a code could overwrite an earlier pending track.
                        int currentRequestCode = RequestCode.getNext();
                        final PendingIntent pendingLoadAndPlayIntent = getPendingLoadAndPlayIntent(this, mPlaylist, 0, position, currentTrack.getTitle(), currentRequestCode, 0);
                        // Without a PendingIntent nothing is downloaded and no Play event is
                        // recorded; the user only sees the toast.
                        if (pendingLoadAndPlayIntent != null) {
                            if (mAudioCacheService != null) {
                                mAudioCacheService.downloadAndAddToCache(currentTrack.getFile(), false, true, pendingLoadAndPlayIntent);
                            } else {
                                final Intent serviceIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", currentTrack.getFile());
                                serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY", true);
                                serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.AUTOPLAY_INTENT", pendingLoadAndPlayIntent);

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

            case 13: { // cancel download
                if (mPlaylist != null && mAudioCacheService != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        mAudioCacheService.cancelDownload(currentTrack.getFile());
                    }
                }

                return true;
            }

            // Stream and play take the same path; the player picks the cached copy or the stream.
            case 14: // stream
            case 15: { // play
                playTrack(position);

                AndromoFirebaseAnalytics.recordEvent(getFirebaseActivityTypeEventName(), "activity_name", getActivityTitleForAnalytics(), "action", "Play");
                AnalyticsUtils.trackUserEvent("Audio", "Play", "Audioplayer_1605004443_8506b7db58", null);
                return true;
            }

            case 18: { // rewind
                // For the track loaded in the service, the player seeks to 0 and the saved seek is
                // cleared too. For any other row only the saved seek is cleared, which needs the
                // cache service; the list is redrawn only when something was reset.
                boolean rewind = false;
                if (mService != null && mPlaylist != null) {
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        // Player type and cache use are set the same way before every rewind,
                        // pause or stop, so the service acts in this screen's mode; type 0 matches
                        // the Play button.
                        mService.setPlayerType(0);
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

            case 16: { // pause
                if (mService != null && mPlaylist != null) {
                    // Pause and stop act only on the row loaded in the service; on other rows the
                    // selection is still consumed and nothing happens.
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        mService.setPlayerType(0);
                        mService.setUseAudioCache(isInPodcastMode());
                        Intent intent = new Intent(mService.getPauseAction(), null, this, mService.getClass());
                        startService(intent);
                    }
                }

                return true;
            }

            case 17: { // stop
                if (mService != null && mPlaylist != null) {
                    if (mPlaylist.hasSameIds(mService.getPlaylist()) && mPlaylist.isCurrentTrack(position)) {
                        mService.setPlayerType(0);
                        mService.setUseAudioCache(isInPodcastMode());
                        Intent intent = new Intent(mService.getStopAction(), null, this, mService.getClass());
                        startService(intent);
                    }
                }

                return true;
            }

            case 19: { // delete
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        if (mAudioCacheService != null) {
                            mAudioCacheService.deleteAndRemoveFromCache(currentTrack.getFile());
                        } else {
                            final Intent serviceIntent = new Intent("org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("org.Lanrenix.SheikhNoreenMohammedSiddiq.extra.FROM_URI", currentTrack.getFile());

                            startService(serviceIntent);
                        }
                    }
                }

                return true;
            }

            case 6: { // track info
                if (mPlaylist != null) {
                    AudioItem currentTrack = mPlaylist.getItem(position);

                    if (currentTrack != null) {
                        currentTrack.getTrackType().isShoutcast();

                        // The chosen track is kept in mGettingTrackInfo across the showDialog(3)
                        // call.
                        mGettingTrackInfo = currentTrack;

                        showDialog(3);
                    }
                }

                return true;
            }
        }

        return super.onContextItemSelected(item);
    }

}
