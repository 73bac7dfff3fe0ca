/*
 * Checks MediaPlayerWrapper's state rules over Robolectric's shadow player, which here gives every
 * source 60 seconds and prepares it on the next idle. After each call legal() prints the wrapper's
 * state with every Action its canPerform allows, so one string pins down the whole rule for that
 * state. The listeners log events in order into mEvents, showing that the wrapper updates its own
 * state before passing a callback on. Later tests cover swapping in a new player and telling kinds
 * of data source apart.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.MediaPlayerWrapper.Action;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.MediaPlayerWrapper.State;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/** The state rules of MediaPlayerWrapper, over Robolectric's MediaPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerWrapperTest {

    private final List<String> mEvents = new ArrayList<>();
    private MediaPlayerWrapper mWrapper;

    @Before
    public void setUp() {
        // 60000 ms long with no preparation delay, so prepareAsync completes on the next
        // main-looper idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mWrapper = new MediaPlayerWrapper();
        mWrapper.setOnPreparedListener(mp -> mEvents.add("prepared"));
        mWrapper.setOnCompletionListener(mp -> mEvents.add("completed"));
        // Returning true marks the error handled; with no listener, a MediaPlayer calls its
        // completion listener instead, which the second test relies on.
        mWrapper.setOnErrorListener((mp, what, extra) -> {
            mEvents.add("error");
            return true;
        });
    }

    private void prepare(String source) throws Exception {
        mWrapper.setDataSource(source);
        mWrapper.prepareAsync();
        // Idling delivers the posted preparation, so the wrapper leaves PREPARING.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions the wrapper allows in its present state. */
    private String legal() {
        List<Action> legal = new ArrayList<>();
        // Action.values() runs in declaration order, so the list is stable and a string such as
        // "IDLE [RELEASE, RESET]" can be compared exactly.
        for (Action action : Action.values()) if (mWrapper.canPerform(action)) legal.add(action);
        return mWrapper.getState() + " " + legal;
    }

    @Test
    public void followsThePlayerThroughItsLifeCycle() throws Exception {
        assertEquals("IDLE [RELEASE, RESET, SET_DATA_SOURCE, SET_LOOPING, SET_VOLUME]", legal());
        // Queries not legal in IDLE answer -1 instead of reaching the player.
        assertEquals(-1, mWrapper.getCurrentPosition());
        assertEquals(-1, mWrapper.getDuration());
        mWrapper.setDataSource("http://127.0.0.1/a.mp3");
        // no position before the player is prepared: it would overwrite a saved resume position
        assertEquals("INITIALIZED [PREPARE_ASYNC, RELEASE, RESET, SET_LOOPING, SET_VOLUME]", legal());
        mWrapper.prepareAsync();
        // the service makes a new player rather than reset one that is preparing
        assertEquals("PREPARING [RELEASE]", legal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepared]", mEvents.toString());
        assertEquals("PREPARED [GET_CURRENT_POSITION, GET_DURATION, RELEASE, RESET, SEEK_TO, SET_LOOPING, SET_VOLUME, START, STOP]", legal());
        // The duration comes from the info provider set in setUp.
        assertEquals(60000, mWrapper.getDuration());
        mWrapper.start();
        assertTrue(mWrapper.isPlaying());
        assertEquals(0, mWrapper.getCurrentPosition());
        // queries leave the last action alone, so an error can still be traced to prepareAsync
        assertEquals(Action.START, mWrapper.getLastAction());
        mWrapper.pause();
        // Seeking while paused keeps the paused state but becomes the last action.
        mWrapper.seekTo(5000);
        assertTrue(mWrapper.isPaused());
        assertEquals(Action.SEEK_TO, mWrapper.getLastAction());
        assertEquals("PAUSED [GET_CURRENT_POSITION, GET_DURATION, PAUSE, RELEASE, RESET, SEEK_TO, SET_LOOPING, SET_VOLUME, START, STOP]", legal());
        mWrapper.stop();
        // A stopped player may be prepared again but not started.
        assertEquals("STOPPED [GET_CURRENT_POSITION, GET_DURATION, PREPARE_ASYNC, RELEASE, RESET, SET_LOOPING, SET_VOLUME, STOP]", legal());
        mWrapper.reset();
        // Reset also clears what the wrapper knew of the source.
        assertFalse(mWrapper.isRemoteDataSource());
        assertEquals(State.IDLE, mWrapper.getState());
        mWrapper.release();
        // After release no action at all is allowed.
        assertEquals("END []", legal());
    }

    @Test
    public void completionAndErrorsUpdateTheStateBeforeTheClientHearsOfThem() throws Exception {
        prepare("/sdcard/a.mp3");
        mWrapper.start();
        // Fires the raw player's completion listener as if the track ended; from
        // PLAYBACK_COMPLETED, START is legal again.
        shadowOf(mWrapper.unprotected()).invokeCompletionListener();
        assertEquals("PLAYBACK_COMPLETED [GET_CURRENT_POSITION, GET_DURATION, PAUSE, RELEASE, RESET, SEEK_TO, SET_LOOPING, SET_VOLUME, START, STOP]", legal());
        mWrapper.start();
        // The error arrives while playing; by the time the client logs it the wrapper already
        // reads ERROR, where only RELEASE and RESET remain.
        shadowOf(mWrapper.unprotected()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("[prepared, completed, error]", mEvents.toString());
        assertEquals("ERROR [RELEASE, RESET]", legal());
        // never throws in the error state
        assertFalse(mWrapper.isPlaying());
        assertEquals(-1, mWrapper.getCurrentPosition());
        assertEquals(-1, mWrapper.getDuration());

        // a client that does not handle the error gets the completion, but the state stays ERROR
        mWrapper.setOnErrorListener(null);
        mWrapper.reset();
        prepare("/sdcard/b.mp3");
        shadowOf(mWrapper.unprotected()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // With no error listener the completion listener is called; the wrapper passes that on but
        // keeps ERROR rather than PLAYBACK_COMPLETED.
        assertEquals("completed", mEvents.get(mEvents.size() - 1));
        assertEquals(State.ERROR, mWrapper.getState());
    }

    @Test
    public void aNewPlayerKeepsTheListenersAndForgetsTheOldSource() throws Exception {
        mWrapper.setDataSource("http://127.0.0.1/a.mp3");
        mWrapper.prepareAsync();
        // The old player is left mid-preparation, the state where only RELEASE is legal.
        MediaPlayer old = mWrapper.unprotected();

        // The player is replaced rather than reset, and the new one is what unprotected() returns
        // from then on.
        MediaPlayer fresh = mWrapper.getNewMediaPlayer();
        assertNotSame(old, fresh);
        assertSame(fresh, mWrapper.unprotected());
        assertEquals(State.IDLE, mWrapper.getState());
        assertNull(mWrapper.getLastAction());
        assertFalse(mWrapper.isRemoteDataSource());

        prepare("/sdcard/b.mp3");
        // Only one prepared event: the abandoned player's pending preparation reaches no listener,
        // while the new player has the listeners carried over.
        assertEquals("[prepared]", mEvents.toString());
        assertEquals(State.PREPARED, mWrapper.getState());
        assertTrue(mWrapper.isExternalDataSource());
    }

    @Test
    public void tellsTheKindOfDataSource() throws Exception {
        // A descriptor source counts as an asset and matches no path prefix.
        mWrapper.setDataSource(new FileDescriptor(), 0, 100);
        assertTrue(mWrapper.isAssetDataSource());
        assertFalse(mWrapper.isDataSourceFromPath("/data/cache"));
        String[] sources = {"RTSP://127.0.0.1/live", "file:///data/cache/a.mp3", "/data/cache/b.mp3"};
        for (String source : sources) {
            mWrapper.reset();
            mWrapper.setDataSource(source);
            // "RTSP" in capitals still counts as remote; file URIs and bare paths count as
            // external and match the /data/cache prefix.
            assertEquals(source, source.startsWith("RTSP"), mWrapper.isRemoteDataSource());
            assertEquals(source, !source.startsWith("RTSP"), mWrapper.isExternalDataSource());
            assertEquals(source, !source.startsWith("RTSP"), mWrapper.isDataSourceFromPath("/data/cache"));
        }
        // A prefix that does not match, an empty prefix and null all answer false rather than
        // throwing.
        assertFalse(mWrapper.isDataSourceFromPath("/data/other"));
        assertFalse(mWrapper.isDataSourceFromPath(""));
        assertFalse(mWrapper.isDataSourceFromPath(null));
    }
}
