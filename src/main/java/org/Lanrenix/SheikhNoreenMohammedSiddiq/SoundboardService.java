/*
 * Plays soundboard clips as a specialization of AudioService. It turns the base class's Icy and
 * media metadata hooks into no-ops and supplies its own action strings, audio focus handling and
 * notification values. Commands arrive as intents in onStartCommand, which routes each known
 * action to the inherited process methods. Audio focus is requested and abandoned through
 * mAudioFocusHelper, using one lazily built AudioFocusRequest on API 26 and above and the older
 * stream-based calls below that. A receiver registered in onCreate and removed in onDestroy turns
 * an audio-becoming-noisy broadcast into a pause that goes through the same onStartCommand path.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

public class SoundboardService extends AudioService {

    /**
     * The getter overrides below return several of these same constants, so changing a value
     * changes both the intents onStartCommand accepts and what the getters hand back.
     */
    public static final String ACTION_PLAY = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.PLAY";
    public static final String ACTION_PAUSE = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.PAUSE";
    public static final String ACTION_SKIP = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.SKIP";
    public static final String ACTION_STOP = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.STOP";
    public static final String ACTION_REWIND = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.REWIND";
    public static final String ACTION_URL = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.URL";
    public static final String ACTION_PAUSE_IF_PLAYING = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.PAUSE_IF_PLAYING";
    public static final String ACTION_PLAY_IF_PAUSED = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.PLAY_IF_PAUSED";
    public static final String ACTION_START = "org.Lanrenix.SheikhNoreenMohammedSiddiq.soundboard.action.START";

    static final String TAG = "SoundboardService";

    /**
     * Stays null until the first getFocusRequest call and is then reused for every later request
     * and abandon, so both refer to the same AudioFocusRequest object.
     */
    protected AudioFocusRequest mFocusRequest = null;

    @Override
    protected void cancelIcyMetadataTask() {
        // Do nothing. Soundboard service does not support Icy metadata.
    }

    @Override
    protected void cancelMediaMetadataTask() {
        // Do nothing. Soundboard service does not support Media metadata.
    }

    @Override
    AudioFocusRequest getFocusRequest() {
        // AudioFocusRequest.Builder exists only from API 26, and the shown callers reach this only
        // inside their SDK_INT >= O branches. Those callers check mAudioFocusHelper for null
        // before calling here, so the listener captured on first build is non-null on those paths.
        if (mFocusRequest == null) {
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(getPlaybackAttributes())
                    .setAcceptsDelayedFocusGain(true)
                    .setWillPauseWhenDucked(true)
                    .setOnAudioFocusChangeListener(mAudioFocusHelper)
                    .build();
        }
        return mFocusRequest;
    }

    @Override
    int getNotificationId() {
        return 2;
    }

    @Override
    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    @Override
    public String getPlayAction() {
        return SoundboardService.ACTION_PLAY;
    }

    @Override
    protected void registerIcyMetadataTaskStarter(String streamTitle, long startTimeMs) {
        // Do nothing. Soundboard service does not support Icy metadata.
    }

    @Override
    protected void removeIcyMetadataTaskStarter() {
        // Do nothing. Soundboard service does not support Icy metadata.
    }

    @Override
    int getPlayerType() {
        return 1;
    }

    @Override
    public String getRewindAction() {
        return SoundboardService.ACTION_REWIND;
    }

    @Override
    public String getSkipAction() {
        return SoundboardService.ACTION_SKIP;
    }

    @Override
    public String getStopAction() {
        return SoundboardService.ACTION_STOP;
    }

    @Override
    public String getUrlAction() {
        return SoundboardService.ACTION_URL;
    }

    @SuppressWarnings("deprecation")
    @Override
    void giveUpAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Abandons only when the state is Focused and the helper reports success. On failure
            // the state stays Focused, so a later call tries again. The API 26+ path passes the
            // cached request, the same object used when focus was requested.
            if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.abandonFocus(getFocusRequest()))
                mAudioFocus = AudioFocus.NoFocusNoDuck;
        } else {
            // Below API 26 the helper's no-argument abandon is used instead of a request object.
            if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.abandonFocus())
                mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Registration uses the application context after the base setup has run. Any
            // exception is swallowed, so the service still starts, just without pausing on noisy
            // output.
            getApplicationContext().registerReceiver(audioIntentReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters from the same application context used in onCreate. The exception
            // Android throws for a receiver that was never registered, as when registration
            // failed, is ignored here.
            getApplicationContext().unregisterReceiver(audioIntentReceiver);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once the player has finished preparing. The state becomes Playing, and the
        // notification shows the song title followed by the localized playing text in parentheses.
        // Only then does the base class configure and start playback.
        setState(State.Playing);
        updateNotification(getSongTitle() + " (" + getString(R.string.audio_notification_playing) + ")", null);
        configAndStartMediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        // A null intent leaves action null and skips dispatch entirely. Actions matched by no
        // branch, ACTION_START among them, also do nothing.
        if (intent != null) {
            action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                processPlayRequest(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                processPauseRequest(true);
            } else if (ACTION_SKIP.equals(action)) {
                processSkipRequest();
            } else if (ACTION_STOP.equals(action)) {
                processStopRequest();
            } else if (ACTION_REWIND.equals(action)) {
                processRewindRequest();
            } else if (ACTION_URL.equals(action)) {
                processUrlRequest(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                processPauseIfPlayingRequest();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                processPlayIfPausedRequest(intent);
            }
        }
        // Don't recreate the service if the system kills it
        return Service.START_NOT_STICKY;
    }

    @Override
    void processPlayRequest(Intent intent) {
        //If Play is pressed when the soundboard is already playing, restart the sound
        if ((mState == State.Playing) && (mPlayer != null) && mPlayer.canPerform(MediaPlayerWrapper.Action.SEEK_TO)) {
            mPlayer.seekTo(0);
        }
        // The seek comes before the base play handling, so an already playing clip restarts from 0
        // ms instead of continuing. If the player is null or SEEK_TO is not available, the base
        // request runs alone.
        super.processPlayRequest(intent);
    }

    @Override
    protected void setCurrentItemTitleFromMediaMetadata() {
        // Do nothing. Soundboard service does not support Media metadata.
    }

    @Override
    protected void startIcyMetadataTask(String streamTitle) {
        // Do nothing. Soundboard service does not support Icy metadata.
    }

    @SuppressWarnings("deprecation")
    @Override
    void tryToGetAudioFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Requests focus only when not already Focused, so repeated play requests don't
            // re-request. The state changes to Focused only when the helper reports success.
            if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.requestFocus(getFocusRequest()))
                mAudioFocus = AudioFocus.Focused;
        } else {
            // Below API 26 focus is requested by stream type, using STREAM_MUSIC.
            if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null &&
                    mAudioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
                mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * The receiver is registered only for ACTION_AUDIO_BECOMING_NOISY, so the action check passes
     * for the broadcasts it gets. It dispatches in-process by calling onStartCommand directly. The
     * pause intent is never sent to the system, so its target class starts nothing.
     */
    private BroadcastReceiver audioIntentReceiver = new BroadcastReceiver() {
        @SuppressLint("UnsafeIntentLaunch")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Pause playback when the audio output becomes noisy (e.g. headphones unplugged)
                Intent pauseIntent = new Intent(ACTION_PAUSE, null, context, AudioService.class);
                pauseIntent.putExtra(IGNORE_PAUSE_IF_STOPPED, true);
                onStartCommand(pauseIntent, 0, 0);
            }
        }
    };
}
