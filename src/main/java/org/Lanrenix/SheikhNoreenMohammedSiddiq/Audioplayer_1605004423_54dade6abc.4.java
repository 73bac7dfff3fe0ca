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

public class Audioplayer_1605004423_54dade6abc extends AndromoActivity implements View.OnClickListener,
        AudioAdapter.CreateContextMenuListener, AudioAdapter.ItemClickListener,
        PodcastAdapter.CreateContextMenuListener, PodcastAdapter.ItemClickListener {

    private ImageButton mPlayButton;
    private ImageButton mPauseButton;

    private TextView mTimeCurrent;
    private TextView mTimeTotal;

    private String mStatusText;
    private TextView mTitle;

    private AudioService mService;
    private boolean mBound = false;
    private boolean mBinding = false;
    private MenuItem mRefresh;
    private boolean mStartProgressWhenActionReady;

    private Playlist mPlaylist;

    private SeekBar mSeekBar;

    private Toast mToast = null;
    private final Handler mHandler = new Handler();

    // Media control colours; the default is white at alpha 0xDF
    private int mediaControlsColor = -536870913;
    private int mediaControlsColorDisabled = -536870913;
    private int mediaControlsBackgroundColor;

    private String mTrackInfoTitle;
    private String mTrackInfoShoutcast;
    private String mTrackInfoArtist;
    private String mTrackInfoAlbum;
    private String mTrackInfoYear;
    private String mTrackInfoDescription;
    private int mTrackInfoScrollY;

    private boolean mShowingTrackInfo;

    private CancellableTask mTrackInfoMetadataTask;
    private AudioItem mGettingTrackInfo;

    private android.support.v4.content.c localBroadcastManager;
    private AudioServiceReceiver mAudioServiceReceiver;
    private AudioCacheService mAudioCacheService;
    private boolean mBoundToCache;
    private boolean mBindingToCache;
    private AudioCacheServiceReceiver mAudioCacheServiceReceiver;
    private PlaylistManagerReceiver mPlaylistManagerReceiver;
    private SetRingtoneReceiver mSetRingtoneReceiver;

    /**
     * When -1 is passed and the theme has no toolbar_theme, mediaControlsColor keeps its previous
     * value. Without that attribute the disabled colour equals the enabled one.
     */
    private void setMediaControlColors(int mediaButtonColor) {
        // -1 means no colour was given: use the toolbar theme's primary text colour
        if (mediaButtonColor == -1) {
            int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                mediaButtonColor = ThemeUtils.getTextColorPrimary(ThemeUtils.getThemedContext(this, resId));
                mediaControlsColor = mediaButtonColor;
            }
        } else {
            mediaControlsColor = mediaButtonColor;
        }

        mediaControlsColorDisabled = mediaControlsColor;
        int resId = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            mediaControlsColorDisabled = ThemeUtils.getDisabledColor(ThemeUtils.getThemedContext(this, resId), mediaControlsColor);
        }

        ImageView imageView = (ImageView)findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView)findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }

        textView = (TextView)findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }

        imageView = (ImageView)findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
        }

        // The shuffle and repeat indicators start in the disabled colour; setShuffleIndicator and
        // setRepeatIndicator retint them to match the current mode.
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView)findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(mediaControlsColor);
        }
    }

    /**
     * -1 leaves both the field and the layout background unchanged. Since -1 is also 0xFFFFFFFF,
     * opaque white cannot be applied through this method.
     */
    private void setMediaControlsBackgroundColor(int mediaButtonBackgroundColor) {
        if (mediaButtonBackgroundColor != -1) {
            mediaControlsBackgroundColor = mediaButtonBackgroundColor;

            LinearLayout linearLayout = ((LinearLayout)findViewById(R.id.music_controls));
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(mediaControlsBackgroundColor);
            }
        }
    }

    /**
     * Outside music and radio mode nothing happens, not even saving to prefs. Radio mode never
     * shuffles and never touches the shuffle indicator.
     */
    private void setPlaylistMode(Playlist.PlaylistMode newPlaylistMode, String statusMessage) {
        AudioService service = null;

        if (isInMusicMode()) {
            if (mPlaylist != null) {
                mPlaylist.setPlaylistMode(newPlaylistMode);

                if (newPlaylistMode == Playlist.PlaylistMode.SHUFFLE) {
                    mPlaylist.shuffleSequence();
                }
            }

            if (mService != null) {
                service = mService;
            }

            if (service != null) {
                Playlist playlist = service.getPlaylist();
                if (playlist != null) {
                    playlist.setPlaylistMode(newPlaylistMode);

                    if (newPlaylistMode == Playlist.PlaylistMode.SHUFFLE) {
                        boolean shuffleSequence = true;
                        if (mPlaylist != null) {
                            // The service copies the local shuffled order so both lists play the
                            // same sequence. It shuffles on its own only when there is no local
                            // list or copySequence returns false.
                            shuffleSequence = !playlist.copySequence(mPlaylist);
                        }
                        if (shuffleSequence) {
                            playlist.shuffleSequence();
                        }
                    }
                }
            }

            setShuffleIndicator(newPlaylistMode);
            savePlaylistModeToPrefs(newPlaylistMode);

            if (statusMessage != null) {
                if (statusMessage.length() > 0) {
                    statusToast(statusMessage);
                }
            }
        } else if (isInRadioMode()) {
            if (mPlaylist != null) {
                mPlaylist.setPlaylistMode(newPlaylistMode);
            }

            if (mService != null) {
                service = mService;
            }

            if (service != null) {
                Playlist playlist = service.getPlaylist();
                if (playlist != null) {
                    playlist.setPlaylistMode(newPlaylistMode);
                }
            }

            savePlaylistModeToPrefs(newPlaylistMode);

            if (statusMessage != null) {
                if (statusMessage.length() > 0) {
                    statusToast(statusMessage);
                }
            }
        }
    }

    private void setRepeatIndicator(Playlist.RepeatMode newRepeatMode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (newRepeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    // Repeat-one and repeat-all both use the enabled colour and differ only in
                    // icon.
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
                    imageView.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setRepeatMode(Playlist.RepeatMode newRepeatMode, String statusMessage) {
        if (mService != null) {
            mService.setRepeatMode(newRepeatMode);
        }
        if (mPlaylist != null) {
            mPlaylist.setRepeatMode(newRepeatMode);
        }

        setRepeatIndicator(newRepeatMode);
        saveRepeatModeToPrefs(newRepeatMode);

        if (statusMessage != null) {
            if (statusMessage.length() > 0) {
                statusToast(statusMessage);
            }
        }
    }

    private void setShuffleIndicator(Playlist.PlaylistMode newPlaylistMode) {
        ImageButton imageButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            switch (newPlaylistMode) {
                case SEQUENTIAL:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
                // Shuffle keeps whatever drawable is already set and changes only the tint.
                case SHUFFLE:
                    imageButton.setColorFilter(mediaControlsColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    imageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    imageButton.setColorFilter(mediaControlsColorDisabled, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private void setStatusText(String statusText) {
        // The text is stored even when the title view cannot be found.
        mStatusText = statusText;

        if (mTitle == null) {
            mTitle = (TextView)findViewById(R.id.track_title);
        }
        if (mTitle != null) {
            mTitle.setText(statusText);
        }
    }

    private void setTimeCurrent(String text) {
        // The view is looked up once and cached after the first successful lookup.
        if (mTimeCurrent == null) {
            mTimeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (mTimeCurrent != null) {
            mTimeCurrent.setText(text);
        }
    }

    private void setTimeTotal(String text) {
        if (mTimeTotal == null) {
            mTimeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (mTimeTotal != null) {
            mTimeTotal.setText(text);
        }
    }

    private void setTrackInfoFromSevenData(final AudioItem audioItem, final SevenData sevenData) {
        // emptyItem() is compared by reference, so only that exact instance counts as empty. Any
        // status other than 0 shows as online.
        if (sevenData != null && sevenData != SevenData.emptyItem()) {
            String separator = System.getProperty("line.separator");
            String streamTitle = sevenData.getSongTitle();
            // With a stream title, the item title and the stream title are joined by a blank line,
            // e.g. "Title", "", "Song".
            mTrackInfoTitle = (streamTitle.length() > 0) ? audioItem.getTitle() + separator + separator + streamTitle : audioItem.getTitle();

            StringBuilder shoutcastData = new StringBuilder();
            int status = sevenData.getStreamStatus();
            shoutcastData.append(getString((status != 0) ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(separator);
            shoutcastData.append(getString(R.string.metadata_current_listeners, sevenData.getCurrentListeners(),
                    sevenData.getUniqueListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_peak_listeners, sevenData.getPeakListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_max_listeners, sevenData.getMaxListeners())).append(separator);
            shoutcastData.append(getString(R.string.metadata_bitrate, sevenData.getBitrate()));
            mTrackInfoShoutcast = shoutcastData.toString();
        } else {
            mTrackInfoTitle = audioItem.getTitle();
            mTrackInfoShoutcast = "";
        }

        // Artist, album and year are always cleared on this path, so values from an earlier item
        // never appear.
        mTrackInfoArtist = "";
        mTrackInfoAlbum = "";
        mTrackInfoYear = "";

        mTrackInfoDescription = audioItem.getDescription();
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener)
    {
        (new android.support.v7.app.c.a_2(this)).b(message)
                .a(android.R.string.ok, onClickListener)
                .b(android.R.string.cancel, onClickListener)
                .a(onCancelListener)
                .b().show();
    }

    private void showShoutcastTrackInfo(final AudioItem audioItem, final SevenData sevenData) {
        // The pending metadata task and item are cleared before posting, so a new track-info
        // request can start at once.
        mTrackInfoMetadataTask = null;
        mGettingTrackInfo = null;
        if (mHandler != null) {
            // The dialog work runs on the thread whose looper backed mHandler when the activity
            // was created, not on the caller's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    setTrackInfoFromSevenData(audioItem, sevenData);
                    // The stored scroll offset is reset so the info dialog opens at the top.
                    mTrackInfoScrollY = 0;
                    mShowingTrackInfo = true;
                    showDialog(2);
                    AnalyticsUtils.trackAndromoEvent("Audio", "Show Track Info", canTry7Html(audioItem.getFile()) ? "Valid 7.html" : "Invalid 7.html", null);
                }
            });
        }
    }

    /**
     * If the refresh menu item does not exist yet, the flag records the request so it can be
     * applied once the item is ready. It is cleared as soon as the request has been applied.
     */
    private void startProgress() {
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

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queueing behind
     * it. Null or empty messages are ignored.
     */
    private void statusToast(String message) {
        if (message != null) {
            if (message.length() > 0) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (mToast != null) {
                    mToast.setText(message);
                    mToast.show();
                }
            }
        }
    }

    private void stopProgress() {
        if (mRefresh != null) {
            g.a(mRefresh);
        }
        // Cleared in every case, so a start that was still pending is cancelled as well.
        mStartProgressWhenActionReady = false;
    }

    private void stopSeekBar() {
        if (mSeekBar == null) {
            mSeekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (mSeekBar != null) {
            mSeekBar.setProgress(0);
        }

        // The seek bar and the current time are reset together, so they always show the same zero
        // position.
        setTimeCurrent("0:00");
    }

    private void stopTimeBlink() {
        if (mBlinker != null) {
            if (mTimeCurrent != null) {
                mBlinker.stop();
                // Forced visible because stopping the blink can leave the current-time view in its
                // hidden phase.
                mTimeCurrent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hands receivedPlaylist to the service only when the two can be reconciled. If the service
     * list differs from mPlaylist (ignoring player state) and holds different ids from
     * receivedPlaylist, it returns early and the service keeps its own list. When the service has
     * no playlist, the received one is set without copying a player state.
     */
    private void synchronizeWithService(Playlist receivedPlaylist) {
        if (mService != null && receivedPlaylist != null) {
            AudioService service = mService;
            if (service != null) {
                Playlist servicePlaylist = service.getPlaylist();

                if (servicePlaylist != null) {
                    Playlist.logOutGuts(receivedPlaylist, servicePlaylist);

                    // When the service list already matches mPlaylist, the current track is not
                    // recomputed; only the player state is carried over.
                    if (!servicePlaylist.equalsIgnorePlayerState(mPlaylist)) {
                        if (servicePlaylist.hasSameIds(receivedPlaylist)) {
                            int newTrackPosition = servicePlaylist.getCurrentTrack();
                            if (newTrackPosition != -1) {
                                AudioItem servicePlaylistAudioItem = servicePlaylist.getItem(newTrackPosition);
                                AudioItem serviceAudioItem = service.getCurrentItem();
                                // The service playlist's current index is trusted only if the item
                                // there has the same file as the item the service is actually
                                // playing; otherwise the search below runs.
                                if (!AudioItem.haveSameFile(servicePlaylistAudioItem, serviceAudioItem)) {
                                    newTrackPosition = -1;
                                }
                            }

                            // Fall back to locating the service's current item in the received playlist
                            if (newTrackPosition == -1) {
                                AudioItem currentTrack = service.getCurrentItem();
                                if (currentTrack != null) {
                                    // The item is matched first by find() and then by file, so an
                                    // equal entry wins over one that only shares the file.
                                    newTrackPosition = receivedPlaylist.find(currentTrack);
                                    if (newTrackPosition == -1) {
                                        newTrackPosition = receivedPlaylist.findByFile(currentTrack.getFile());
                                    }
                                }
                            }

                            // A position of -1, or any invalid one, leaves receivedPlaylist's own
                            // current track untouched.
                            if (receivedPlaylist.isValidTrack(newTrackPosition)) {
                                receivedPlaylist.setCurrentTrack(newTrackPosition);
                            }
                        } else {
                            return;
                        }
                    }

                    receivedPlaylist.setPlayerState(service.getState());
                }

                // Player type 0 is set every time a playlist is handed over.
                service.setPlaylist(receivedPlaylist);
                service.setPlayerType(0);
            }
        }
    }

    private void unbindFromAudioCache() {
        // Only an established binding is undone; a bind still in progress, with mBindingToCache
        // set but mBoundToCache not, is left alone.
        if (mBoundToCache) {
            unbindService(mAudioCacheConnection);
            mBoundToCache = false;
            mBindingToCache = false;
            mAudioCacheService = null;
        }
    }

    private void unbindFromAudioService() {
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
            mBinding = false;
        }
    }

    private void unregisterAudioCacheServiceReceiver() {
        if (mAudioCacheServiceReceiver != null) {
            // Nulling the field makes a second unregister call a no-op.
            localBroadcastManager.a(mAudioCacheServiceReceiver);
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

    private void updatePlayPauseMediaButtons(boolean animate) {

        // Pause is shown only when animate is true and isSamePlaylist() holds. Otherwise play is
        // shown, so at most one of the two is visible.
        boolean doIt = animate && isSamePlaylist();

        if (mPlayButton == null) {
            mPlayButton = (ImageButton)findViewById(R.id.play);
        }
        if (mPlayButton != null) {
            if (doIt) {
                mPlayButton.setVisibility(View.GONE);
            } else {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        }

        if (mPauseButton == null) {
            mPauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (mPauseButton != null) {
            if (doIt) {
                mPauseButton.setVisibility(View.VISIBLE);
            } else {
                mPauseButton.setVisibility(View.GONE);
            }
        }
    }
}
