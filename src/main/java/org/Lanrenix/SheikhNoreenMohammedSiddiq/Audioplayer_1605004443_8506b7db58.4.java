package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v4.view.g;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Audioplayer_1605004443_8506b7db58 extends AndromoActivity
        implements View.OnClickListener,
                   AudioAdapter.CreateContextMenuListener,
                   AudioAdapter.ItemClickListener, PodcastAdapter.CreateContextMenuListener,
                   PodcastAdapter.ItemClickListener {

    // A single toast is reused, so a new message replaces the shown one instead of queueing
    private Toast mToast = null;

    // Own playlist copy
    private Playlist mPlaylist;
    // Audio service
    private AudioService mService;
    // Audio cache service
    private AudioCacheService mAudioCacheService;

    // Local broadcast manager of the support library
    private android.support.v4.content.c localBroadcastManager;

    // Detect audio service binding
    private boolean mBound = false;
    /**
     * Set while a bind is pending. It is cleared together with mBound on unbind.
     */
    private boolean mBinding = false;
    // Detect audio cache service binding
    private boolean mBoundToCache;
    private boolean mBindingToCache;

    private final Handler mHandler = new Handler();

    private SetRingtoneReceiver mSetRingtoneReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;
    private AudioServiceReceiver mAudioServiceReceiver;
    private AudioCacheServiceReceiver mAudioCacheServiceReceiver;

    // Toolbar controls
    private MenuItem mRefresh;
    /**
     * Set when progress was requested before the refresh menu item existed.
     */
    private boolean mStartProgressWhenActionReady;

    // Status text and media controls
    private String mStatusText;
    private TextView mTitle;
    private TextView mTimeCurrent;
    private TextView mTimeTotal;
    private SeekBar mSeekBar;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    // Define a media color, translucent white as default
    private int mediaControlsColor = 0xdfffffff;
    private int mediaControlsColorDisabled = 0xdfffffff;
    private int mediaControlsBackgroundColor;

    // Dialog: Show metadata/Shoutcast 7.html
    private boolean mShowingTrackInfo;
    // Track metadata/Shoutcast 7.html data
    private String mTrackInfoTitle;
    private String mTrackInfoArtist;
    private String mTrackInfoAlbum;
    private String mTrackInfoYear;
    private String mTrackInfoDescription;
    private String mTrackInfoShoutcast;
    private int mTrackInfoScrollY;
    /**
     * Non-null while a track info request is running for this item.
     */
    private AudioItem mGettingTrackInfo; // Item whose track info is being retrieved
    private CancellableTask mTrackInfoMetadataTask; // Running metadata retrieval task

    private void setMediaControlColors(int color) {
        // If color is -1, set to theme's primary text color
        if (color == -1) {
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
        int theme = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            mediaControlsColorDisabled = ThemeUtils.getDisabledColor(ThemeUtils.getThemedContext(this, theme), mediaControlsColor);
        }
        // Buttons
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null) {
            play.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null) {
            pause.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        // Metadata text
        TextView trackTitle = (TextView) findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(mediaControlsColor);
        }
        // Current time
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(mediaControlsColor);
        }
        // Previous and next track buttons
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }
        // Playlist mode indicators
        ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        // The indicators start out in the disabled color. setShuffleIndicator and
        // setRepeatIndicator must run after this to show the active modes again.
        if (shuffle != null) {
            shuffle.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            repeat.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }
        // Total time
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(mediaControlsColor);
        }
    }

    @SuppressWarnings({"ResourceType"})
    private void setMediaControlsBackgroundColor(int color) {
        // -1 leaves the background unchanged
        if (color != -1) {
            mediaControlsBackgroundColor = color;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(mediaControlsBackgroundColor);
            }
        }
    }

    // Set playlist mode in both playlist copies and in preferences
    private void setPlaylistMode(Playlist.PlaylistMode mode, String text) {
        // Modes are only applied in music or radio mode. In any other mode, neither the copies nor
        // the preferences change.
        if (isInMusicMode()) {

            if (mPlaylist != null) {
                mPlaylist.setPlaylistMode(mode);
                if (mode == Playlist.PlaylistMode.SHUFFLE) {
                    mPlaylist.shuffleSequence();
                }
            }

            Playlist servicePlaylist = mService != null ? mService.getPlaylist() : null;
            if (servicePlaylist != null) {
                // Set mode for service's playlist copy
                servicePlaylist.setPlaylistMode(mode);
                if (mode == Playlist.PlaylistMode.SHUFFLE) {
                    // Copy shuffle sequence (fail-safe)
                    boolean sequenceCopied = false;
                    // Copying the own copy's sequence keeps both copies on the same shuffled
                    // order. If copying fails, the service shuffles on its own, and the two orders
                    // may then differ.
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

    private void setRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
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
                // An unknown mode shows the plain repeat icon in the disabled color and returns
                // before the common tint below.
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
        // The service gets the mode through its own setter, and the own copy is set directly.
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

    private void setShuffleIndicator(Playlist.PlaylistMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            int color = mediaControlsColorDisabled;
            switch (mode) {
                // SHUFFLE keeps whatever drawable is already set and only changes the tint.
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
        // The text is kept even if the title view can't be found yet.
        mStatusText = text;
        if (mTitle == null) {
            mTitle = (TextView) findViewById(R.id.track_title);
        }
        if (mTitle != null) {
            mTitle.setText(text);
        }
    }

    private void setTimeCurrent(String time) {
        if (mTimeCurrent == null) {
            mTimeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (mTimeCurrent != null) {
            mTimeCurrent.setText(time);
        }
    }

    private void setTimeTotal(String time) {
        if (mTimeTotal == null) {
            mTimeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (mTimeTotal != null) {
            mTimeTotal.setText(time);
        }
    }

    private void setTrackInfoFromSevenData(AudioItem item, SevenData sevenData) {
        // Clear all metadata text
        mTrackInfoTitle = "";
        mTrackInfoShoutcast = "";
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";
        mTrackInfoDescription = "";

        // emptyItem() is compared by reference, so only that exact instance counts as empty.
        if (sevenData != null && sevenData != SevenData.emptyItem()) {
            String newLine = System.getProperty("line.separator");

            // Song title
            if (sevenData.getSongTitle().length() > 0) {
                // Example: item title "A" and song "B" give "A", a blank line, then "B".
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

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener,
                                     DialogInterface.OnCancelListener onCancelListener) {
        // Alert dialog builder of the support library: message, OK and cancel buttons, cancel listener
        new android.support.v7.app.c.a_2(this)
                .b(message)
                .a(android.R.string.ok, onClickListener)
                .b(android.R.string.cancel, onClickListener)
                .a(onCancelListener)
                .b()
                .show();
    }

    private void showShoutcastTrackInfo(final AudioItem audioItem, final SevenData sevenData) {
        // Both references are cleared before the dialog is posted, which marks the retrieval as
        // finished.
        mTrackInfoMetadataTask = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Dialog 3: track info loading, dialog 2: track info
                    removeDialog(3);
                    setTrackInfoFromSevenData(audioItem, sevenData);
                    // Each newly shown track info dialog starts scrolled to the top.
                    mTrackInfoScrollY = 0;
                    mShowingTrackInfo = true;
                    showDialog(2);
                    AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", canTry7Html(audioItem.getFile()) ? "Valid 7.html" : "Invalid 7.html", null);
                }
            });
        }
    }

    // Start progress of actionbar menu item
    @SuppressWarnings("ResourceType")
    private void startProgress() {
        // The flag stays set while the menu item doesn't exist yet, so progress can be started
        // once the item is created.
        mStartProgressWhenActionReady = true;
        if (mRefresh != null) {
            g.b(mRefresh);
            mStartProgressWhenActionReady = false;
        }
    }

    private void startTimeBlink() {
        if (mBlinker != null) {
            mBlinker.start();
        }
    }

    private void statusToast(String text) {
        // Null or empty text shows no toast.
        if (text != null && text.length() > 0) {
            // The toast is created once with empty text, and each call only swaps its text.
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
            g.a(mRefresh);
        }
        // Clearing the flag cancels a start that is still waiting for the menu item.
        mStartProgressWhenActionReady = false;
    }

    private void stopSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }
        // The seek bar and the current time are reset together, so the bar never shows 0 next to
        // an old time.
        setTimeCurrent("0:00");
    }

    private void stopTimeBlink() {
        // Nothing is stopped until the current time view has been looked up. After stopping, the
        // view is forced visible, whatever state the blink left it in.
        if (mBlinker != null && mTimeCurrent != null) {
            mBlinker.stop();
            mTimeCurrent.setVisibility(View.VISIBLE);
        }
    }

    // Hands the playlist to the audio service, keeping its current track and player state in step
    // with the service. Playlists with different IDs are not synchronized.
    private void synchronizeWithService(Playlist playlist) {
        // Without a service or a playlist, nothing is handed over.
        if (mService != null && playlist != null) {
            Playlist servicePlaylist = mService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.logOutGuts(playlist, servicePlaylist);
                // The equality check ignores only the player state
                if (!servicePlaylist.equalsIgnorePlayerState(mPlaylist)) {
                    // Synchronizing is only considered if both playlists have the same ID
                    if (!servicePlaylist.hasSameIds(playlist)) {
                        // Playlists with different IDs return here before setPlaylist, so the
                        // service keeps its current playlist untouched.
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
                    // -1 means the service playlist has no current track, so the item search below
                    // always runs.
                    if (index != -1) {
                        // Index is valid. Compare it's file with the file of service's current item
                        AudioItem theCurrentItemInSevice = servicePlaylist.getItem(index);
                        serviceItem = mService.getCurrentItem();
                        // The search is skipped only when the service's current index points at
                        // the same file the service is actually handling.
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
                    // An index of -1, or one out of range for this playlist, leaves the playlist's
                    // own current track unchanged.
                    if (playlist.isValidTrack(index)) {
                        playlist.setCurrentTrack(index);
                    }
                }
                // Player state is always taken from the service, even when the playlists were
                // already equal.
                playlist.setPlayerState(mService.getState());
            }
            // This runs whenever the service is set, including when the service had no playlist at
            // all.
            mService.setPlaylist(playlist);
            mService.setPlayerType(0);
        }
    }

    private void unbindFromAudioCache() {
        // Cache service
        if (mBoundToCache) {
            unbindService(mAudioCacheConnection);
            // Both flags are cleared only when a binding completed. A bind that is still in
            // progress (binding set, bound not) is left as it is.
            mBoundToCache = false;
            mBindingToCache = false;
            mAudioCacheService = null;
        }
    }

    private void unbindFromAudioService() {
        // Audio service
        if (mBound) {
            unbindService(mConnection);
            // The service reference is kept here, unlike the cache service reference in
            // unbindFromAudioCache.
            mBound = false;
            mBinding = false;
        }
    }

    private void unregisterAudioCacheServiceReceiver() {
        if (mAudioCacheServiceReceiver != null) {
            localBroadcastManager.a(mAudioCacheServiceReceiver);
            // Nulling the field makes a second unregister call do nothing.
            mAudioCacheServiceReceiver = null;
        }
    }

    private void unregisterAudioServiceReceiver() {
        if (mAudioServiceReceiver != null) {
            localBroadcastManager.a(mAudioServiceReceiver);
            mAudioServiceReceiver = null;
        }
    }

    private void unregisterPlaylistManagerReceiver() {
        if (mPlaylistManagerReceiver != null) {
            localBroadcastManager.a(mPlaylistManagerReceiver);
            mPlaylistManagerReceiver = null;
        }
    }

    private void unregisterSetRingtoneReceiver() {
        if (mSetRingtoneReceiver != null) {
            localBroadcastManager.a(mSetRingtoneReceiver);
            mSetRingtoneReceiver = null;
        }
    }

    // Update ImageButtons brought with the layout
    private void updatePlayPauseMediaButtons(boolean playerActive) {
        // Pause is shown only while the player is active on this same playlist. Otherwise play is
        // shown, so exactly one of the two buttons is visible.
        boolean isPlaying = (playerActive && isSamePlaylist());
        if (mPlayButton == null) {
            mPlayButton = (ImageButton) findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (isPlaying) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }
        if (mPauseButton == null) {
            mPauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (isPlaying) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }
}
