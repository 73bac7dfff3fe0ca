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
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        mWrapper = new MediaPlayerWrapper();
        mWrapper.setOnPreparedListener(mp -> mEvents.add("prepared"));
        mWrapper.setOnCompletionListener(mp -> mEvents.add("completed"));
        mWrapper.setOnErrorListener((mp, what, extra) -> {
            mEvents.add("error");
            return true;
        });
    }

    private void prepare(String source) throws Exception {
        mWrapper.setDataSource(source);
        mWrapper.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followsThePlayerThroughItsLifeCycle() throws Exception {
        assertEquals(State.IDLE, mWrapper.getState());
        assertFalse(mWrapper.canPerform(Action.START));
        assertFalse(mWrapper.canPerform(Action.GET_CURRENT_POSITION));
        assertEquals(-1, mWrapper.getCurrentPosition());
        assertEquals(-1, mWrapper.getDuration());

        mWrapper.setDataSource("http://127.0.0.1/a.mp3");
        assertEquals(State.INITIALIZED, mWrapper.getState());
        assertFalse(mWrapper.canPerform(Action.SET_DATA_SOURCE));
        assertTrue(mWrapper.canPerform(Action.PREPARE_ASYNC));
        // the position of an unprepared player would store 0 over a saved resume position
        assertFalse(mWrapper.canPerform(Action.GET_CURRENT_POSITION));

        mWrapper.prepareAsync();
        assertEquals(State.PREPARING, mWrapper.getState());
        // nothing is legal while preparing: the service makes a new player instead of resetting
        assertFalse(mWrapper.canPerform(Action.RESET));
        assertFalse(mWrapper.canPerform(Action.SEEK_TO));
        assertFalse(mWrapper.canPerform(Action.SET_VOLUME));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepared]", mEvents.toString());
        assertEquals(State.PREPARED, mWrapper.getState());
        assertEquals(60000, mWrapper.getDuration());

        mWrapper.start();
        assertTrue(mWrapper.isPlaying());
        assertEquals(0, mWrapper.getCurrentPosition());
        // queries leave the last action alone, so an error can still be traced to prepareAsync
        assertEquals(Action.START, mWrapper.getLastAction());

        mWrapper.pause();
        assertTrue(mWrapper.isPaused());
        assertFalse(mWrapper.isPlaying());
        mWrapper.seekTo(5000);
        assertEquals(State.PAUSED, mWrapper.getState());
        assertEquals(Action.SEEK_TO, mWrapper.getLastAction());

        mWrapper.stop();
        assertEquals(State.STOPPED, mWrapper.getState());
        assertFalse(mWrapper.canPerform(Action.START));
        assertFalse(mWrapper.canPerform(Action.SEEK_TO));
        assertTrue(mWrapper.canPerform(Action.PREPARE_ASYNC));

        mWrapper.reset();
        assertEquals(State.IDLE, mWrapper.getState());
        assertFalse(mWrapper.isRemoteDataSource());
        assertTrue(mWrapper.canPerform(Action.SET_DATA_SOURCE));

        mWrapper.release();
        assertEquals(State.END, mWrapper.getState());
        assertFalse(mWrapper.canPerform(Action.RESET));
        assertFalse(mWrapper.canPerform(Action.RELEASE));
    }

    @Test
    public void completionAndErrorsUpdateTheStateBeforeTheClientHearsOfThem() throws Exception {
        prepare("/sdcard/a.mp3");
        mWrapper.start();
        shadowOf(mWrapper.unprotected()).invokeCompletionListener();
        assertEquals(State.PLAYBACK_COMPLETED, mWrapper.getState());
        assertTrue(mWrapper.canPerform(Action.START));
        assertTrue(mWrapper.canPerform(Action.SEEK_TO));

        mWrapper.start();
        shadowOf(mWrapper.unprotected()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("[prepared, completed, error]", mEvents.toString());
        assertEquals(State.ERROR, mWrapper.getState());
        // never throws in the error state
        assertFalse(mWrapper.isPlaying());
        assertEquals(-1, mWrapper.getCurrentPosition());
        assertEquals(-1, mWrapper.getDuration());
        assertTrue(mWrapper.canPerform(Action.RESET));
        assertFalse(mWrapper.canPerform(Action.START));

        // a client that does not handle the error gets the completion, but the state stays ERROR
        MediaPlayerWrapper other = new MediaPlayerWrapper();
        other.setOnCompletionListener(mp -> mEvents.add("completed2"));
        other.setDataSource("/sdcard/b.mp3");
        other.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(other.unprotected()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(mEvents.contains("completed2"));
        assertEquals(State.ERROR, other.getState());
    }

    @Test
    public void aNewPlayerKeepsTheListenersAndForgetsTheOldSource() throws Exception {
        mWrapper.setDataSource("http://127.0.0.1/a.mp3");
        mWrapper.prepareAsync();
        MediaPlayer old = mWrapper.unprotected();

        MediaPlayer fresh = mWrapper.getNewMediaPlayer();
        assertNotSame(old, fresh);
        assertSame(fresh, mWrapper.unprotected());
        assertEquals(State.IDLE, mWrapper.getState());
        assertNull(mWrapper.getLastAction());
        assertFalse(mWrapper.isRemoteDataSource());

        prepare("/sdcard/b.mp3");
        assertEquals("[prepared]", mEvents.toString());
        assertEquals(State.PREPARED, mWrapper.getState());
        assertTrue(mWrapper.isExternalDataSource());
    }

    @Test
    public void tellsTheKindOfDataSource() throws Exception {
        mWrapper.setDataSource(new FileDescriptor(), 0, 100);
        assertTrue(mWrapper.isAssetDataSource());
        assertFalse(mWrapper.isDataSourceFromPath("/data/cache"));

        mWrapper.reset();
        mWrapper.setDataSource("RTSP://127.0.0.1/live");
        assertTrue(mWrapper.isRemoteDataSource());

        mWrapper.reset();
        mWrapper.setDataSource("file:///data/cache/a.mp3");
        assertTrue(mWrapper.isExternalDataSource());
        assertTrue(mWrapper.isDataSourceFromPath("/data/cache"));
        assertFalse(mWrapper.isDataSourceFromPath("/data/other"));
        assertFalse(mWrapper.isDataSourceFromPath(""));
        assertFalse(mWrapper.isDataSourceFromPath(null));

        mWrapper.reset();
        mWrapper.setDataSource("/data/cache/b.mp3");
        assertTrue(mWrapper.isDataSourceFromPath("/data/cache"));
    }
}
