/*
 * Every state-changing method calls the MediaPlayer first and only afterwards updates mState and
 * mLastAction, so a call that throws leaves the tracked state as it was. Asynchronous changes
 * (prepared, completed, error) come in through one PlayerCallbacks object that every player gets,
 * which updates the state before passing the event to the client's listener. The methods
 * themselves never consult canPerform; the check is up to the caller.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Wraps one MediaPlayer and keeps track of its state, following the MediaPlayer state diagram, so
 * that callers can ask with {@link #canPerform(Action)} whether a call is legal before making it.
 * The wrapper also remembers the kind of data source (asset, remote URL or external file) and the
 * listeners and wake mode, which {@link #getNewMediaPlayer()} installs again on a fresh player.
 * <p>
 * Everything runs on the thread that created the wrapper (the service's main thread); MediaPlayer
 * callbacks arrive on the same looper, so no locking is needed.
 */
public class MediaPlayerWrapper {

    private static final String TAG = "MediaPlayerWrapper";

    /** States of the MediaPlayer state diagram. */
    public enum State {
        IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED, ERROR, END
    }

    /** Calls whose legality depends on the state. */
    public enum Action {
        GET_CURRENT_POSITION, GET_DURATION, PAUSE, PREPARE_ASYNC, RELEASE, RESET, SEEK_TO,
        SET_DATA_SOURCE, SET_LOOPING, SET_VOLUME, START, STOP
    }

    private enum DataSourceKind {
        NONE, ASSET, REMOTE, EXTERNAL
    }

    /**
     * Each set lists the states in which one action is legal; canPerform maps actions to these
     * sets, so changing a set changes what callers may do.
     */
    private static final EnumSet<State> PREPARABLE = EnumSet.of(State.INITIALIZED, State.STOPPED);
    private static final EnumSet<State> STARTABLE = EnumSet.of(State.PREPARED, State.STARTED,
            State.PAUSED, State.PLAYBACK_COMPLETED);
    private static final EnumSet<State> PAUSABLE = EnumSet.of(State.STARTED, State.PAUSED,
            State.PLAYBACK_COMPLETED);
    private static final EnumSet<State> STOPPABLE = EnumSet.of(State.PREPARED, State.STARTED,
            State.STOPPED, State.PAUSED, State.PLAYBACK_COMPLETED);
    private static final EnumSet<State> SEEKABLE = EnumSet.of(State.PREPARED, State.STARTED,
            State.PAUSED, State.PLAYBACK_COMPLETED);
    private static final EnumSet<State> HAS_DURATION = EnumSet.of(State.PREPARED, State.STARTED,
            State.PAUSED, State.STOPPED, State.PLAYBACK_COMPLETED);
    // IDLE and INITIALIZED are left out although the platform allows them: the position there is
    // always 0 and would overwrite a saved resume position.
    private static final EnumSet<State> HAS_POSITION = HAS_DURATION;
    /**
     * Volume and looping may be set in any state except PREPARING, ERROR and END.
     */
    private static final EnumSet<State> CONFIGURABLE = EnumSet.of(State.IDLE, State.INITIALIZED,
            State.STOPPED, State.PREPARED, State.STARTED, State.PAUSED, State.PLAYBACK_COMPLETED);
    // A player that is preparing cannot be reset safely; a new player is made instead.
    private static final EnumSet<State> RESETTABLE = EnumSet.of(State.IDLE, State.INITIALIZED,
            State.PREPARED, State.STARTED, State.PAUSED, State.STOPPED, State.PLAYBACK_COMPLETED,
            State.ERROR);

    /**
     * Replaced, never reused, by getNewMediaPlayer; PlayerCallbacks compares against this field to
     * drop events from an earlier player.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Starts as IDLE, the state of a freshly made MediaPlayer.
     */
    private State mState = State.IDLE;
    private Action mLastAction;

    private DataSourceKind mDataSourceKind = DataSourceKind.NONE;
    /**
     * The path or URL as given; null for an asset or when no source is set.
     */
    private String mDataSource;

    /**
     * Remembered so that createPlayer can apply the same wake mode to each new player; null until
     * setWakeMode is called.
     */
    private Context mWakeModeContext;
    private int mWakeMode;

    /**
     * Client listeners are read at callback time, so one set before or after a player swap still
     * receives events.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * One instance serves every player this wrapper creates.
     */
    private final PlayerCallbacks mCallbacks = new PlayerCallbacks();

    public MediaPlayerWrapper() {
        mMediaPlayer = createPlayer();
    }

    /**
     * Also used for replacements, so every player gets the wrapper's callbacks and, once set, the
     * wake mode.
     */
    private MediaPlayer createPlayer() {
        MediaPlayer player = new MediaPlayer();
        // The wrapper's own listeners update the state first and then hand on to the client's.
        player.setOnPreparedListener(mCallbacks);
        player.setOnCompletionListener(mCallbacks);
        player.setOnErrorListener(mCallbacks);
        player.setOnSeekCompleteListener(mCallbacks);
        player.setOnInfoListener(mCallbacks);
        if (mWakeModeContext != null) {
            player.setWakeMode(mWakeModeContext, mWakeMode);
        }
        return player;
    }

    /**
     * Returns true if the action is legal in the current state. This is a pure query.
     */
    public boolean canPerform(Action action) {
        switch (action) {
            case SET_DATA_SOURCE:
                // A source can be set only from IDLE, so changing it needs reset() or a new player
                // first.
                return mState == State.IDLE;
            case PREPARE_ASYNC:
                return PREPARABLE.contains(mState);
            case START:
                return STARTABLE.contains(mState);
            case PAUSE:
                return PAUSABLE.contains(mState);
            case STOP:
                return STOPPABLE.contains(mState);
            case SEEK_TO:
                return SEEKABLE.contains(mState);
            case GET_DURATION:
                return HAS_DURATION.contains(mState);
            case GET_CURRENT_POSITION:
                return HAS_POSITION.contains(mState);
            case SET_VOLUME:
            case SET_LOOPING:
                return CONFIGURABLE.contains(mState);
            case RESET:
                return RESETTABLE.contains(mState);
            // Release is allowed from every state except END, including PREPARING and ERROR.
            case RELEASE:
                return mState != State.END;
            // Unlisted actions are refused.
            default:
                return false;
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * The last call that changes the state (set data source, prepare, start, pause, stop, seek,
     * reset or release); queries never change it. Null for a new player.
     */
    public Action getLastAction() {
        return mLastAction;
    }

    /**
     * Releases the current player and puts a new one in its place, with the listeners and the
     * wake mode installed again. The state becomes IDLE, with no data source.
     */
    public MediaPlayer getNewMediaPlayer() {
        try {
            // Release errors are only logged, so the swap always goes ahead; any callback still
            // coming from the old player is then ignored.
            mMediaPlayer.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mMediaPlayer = createPlayer();
        mState = State.IDLE;
        mLastAction = null;
        // A null last action and no source make the replacement look like a brand-new wrapper to
        // callers.
        clearDataSource();
        return mMediaPlayer;
    }

    /**
     * Returns the underlying player, bypassing the state checks; the tracked state is not updated
     * by calls made on it.
     */
    public MediaPlayer unprotected() {
        return mMediaPlayer;
    }

    public boolean isPlaying() {
        return mState == State.STARTED;
    }

    public boolean isPaused() {
        return mState == State.PAUSED;
    }

    /**
     * @return the position in ms, or -1 when the player has none in its current state
     */
    public int getCurrentPosition() {
        if (canPerform(Action.GET_CURRENT_POSITION)) {
            try {
                // The catch covers a player whose real state differs from the tracked one, for
                // instance after calls through unprotected().
                return mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @return the duration in ms, or -1 when the player has none in its current state
     */
    public int getDuration() {
        if (canPerform(Action.GET_DURATION)) {
            try {
                return mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /** Sets an asset (a slice of a file) as data source. */
    public void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        // The player call comes first: if it throws, the state, source kind and last action keep
        // their old values.
        mMediaPlayer.setDataSource(fd, offset, length);
        mLastAction = Action.SET_DATA_SOURCE;
        mState = State.INITIALIZED;
        mDataSourceKind = DataSourceKind.ASSET;
        // No path is kept for an asset, so isDataSourceFromPath is false for it.
        mDataSource = null;
    }

    /** Sets a URL, a file path or a file/content URI as data source. */
    public void setDataSource(String pathOrUrl) throws IOException {
        mMediaPlayer.setDataSource(pathOrUrl);
        mLastAction = Action.SET_DATA_SOURCE;
        mState = State.INITIALIZED;
        mDataSourceKind = isRemote(pathOrUrl) ? DataSourceKind.REMOTE : DataSourceKind.EXTERNAL;
        mDataSource = pathOrUrl;
    }

    private static boolean isRemote(String pathOrUrl) {
        String s = pathOrUrl.trim().toLowerCase(Locale.US);
        return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("rtsp://")
                || s.startsWith("mms://");
    }

    private void clearDataSource() {
        mDataSourceKind = DataSourceKind.NONE;
        mDataSource = null;
    }

    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
        mLastAction = Action.PREPARE_ASYNC;
        // Stays PREPARING until PlayerCallbacks.onPrepared sets PREPARED or onError sets ERROR.
        mState = State.PREPARING;
    }

    public void start() {
        mMediaPlayer.start();
        mLastAction = Action.START;
        mState = State.STARTED;
    }

    public void pause() {
        mMediaPlayer.pause();
        mLastAction = Action.PAUSE;
        mState = State.PAUSED;
    }

    public void stop() {
        mMediaPlayer.stop();
        mLastAction = Action.STOP;
        mState = State.STOPPED;
    }

    public void reset() {
        mMediaPlayer.reset();
        mLastAction = Action.RESET;
        mState = State.IDLE;
        // Reset and release both forget the source, so all three kind queries return false
        // afterwards.
        clearDataSource();
    }

    public void release() {
        mMediaPlayer.release();
        mLastAction = Action.RELEASE;
        mState = State.END;
        clearDataSource();
    }

    /** Seeking leaves the state as it is; the seek's end is reported to the seek listener. */
    public void seekTo(int ms) {
        mMediaPlayer.seekTo(ms);
        // SEEK_TO is still recorded as the last action.
        mLastAction = Action.SEEK_TO;
    }

    public void setVolume(float left, float right) {
        // Volume and looping change neither the state nor the last action.
        mMediaPlayer.setVolume(left, right);
    }

    public void setLooping(boolean looping) {
        mMediaPlayer.setLooping(looping);
    }

    public void setAudioAttributes(AudioAttributes attributes) {
        // Set only on the current player; createPlayer does not apply it to a replacement, unlike
        // the wake mode.
        mMediaPlayer.setAudioAttributes(attributes);
    }

    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        mMediaPlayer.setAudioStreamType(streamType);
    }

    /** The wake mode is also applied to every player made by {@link #getNewMediaPlayer()}. */
    public void setWakeMode(Context context, int mode) {
        mWakeModeContext = context;
        mWakeMode = mode;
        mMediaPlayer.setWakeMode(context, mode);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        // The setters only store the listener; the player keeps the wrapper's callbacks installed.
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public boolean isAssetDataSource() {
        return mDataSourceKind == DataSourceKind.ASSET;
    }

    public boolean isRemoteDataSource() {
        return mDataSourceKind == DataSourceKind.REMOTE;
    }

    /** A local file that is not an asset: a path, a file:// or a content:// URI. */
    public boolean isExternalDataSource() {
        return mDataSourceKind == DataSourceKind.EXTERNAL;
    }

    /**
     * Returns true if the data source is a path (or its file:// URI) that starts with the prefix.
     */
    public boolean isDataSourceFromPath(String prefix) {
        if (prefix == null || prefix.length() == 0 || mDataSource == null) {
            return false;
        }
        return mDataSource.startsWith(prefix) || mDataSource.startsWith("file://" + prefix);
    }

    /**
     * Callbacks of the underlying players. A callback from a player that has since been replaced
     * is dropped.
     */
    private class PlayerCallbacks implements MediaPlayer.OnPreparedListener,
            MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnSeekCompleteListener,
            MediaPlayer.OnInfoListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Identity check: events from a player that getNewMediaPlayer has replaced are
            // ignored.
            if (mp != mMediaPlayer) return;
            // The state is set before the client is told, so a client calling start() from
            // onPrepared finds START allowed.
            mState = State.PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp != mMediaPlayer) return;
            // MediaPlayer also calls this after an unhandled error; the state stays ERROR then.
            if (mState != State.ERROR) {
                mState = State.PLAYBACK_COMPLETED;
            }
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true for an old player marks the error handled, so the platform does not
            // follow it with onCompletion.
            if (mp != mMediaPlayer) return true;
            mState = State.ERROR;
            // Without a client listener, or when it returns false, the platform goes on to call
            // onCompletion, which keeps ERROR as noted there.
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            if (mp != mMediaPlayer) return;
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // An old player's info is reported as unhandled.
            if (mp != mMediaPlayer) return false;
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }
    }
}
