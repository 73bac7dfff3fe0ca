/*
 * Runs the shared screen jobs against the second audio player activity, with its own folder and
 * chirp playlist, and checks that a track playing from the first screen does not show up in this
 * screen's list.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The second audio player screen ("Audio 2"): the same jobs on its own playlist, and its list
 * staying its own while the first screen's track plays.
 */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer2ScreenTest extends AudioPlayerScreenJobs {
    @Override protected Class<? extends Activity> screen() { return Audioplayer_1605004443_8506b7db58.class; }
    @Override protected int card() { return 1; }
    @Override protected String title() { return "Audio 2"; }
    @Override protected String folder() { return "Audioplayer_1605004443_8506b7db58/playlist_2"; }
    @Override protected String[] files() { return new String[]{"rising_chirp.mp3", "falling_chirp.mp3", "double_beep.mp3"}; }
    @Override protected String[] titles() { return new String[]{"Rising Chirp", "Falling Chirp", "Double Beep"}; }

    @Test
    public void afterPlayingOnTheFirstScreenItShowsItsOwnListUnmarked() {
        Activity first = Robolectric.buildActivity(Audioplayer_1605004423_54dade6abc.class,
                new Intent(app, Audioplayer_1605004423_54dade6abc.class)).setup().get();
        settle();
        // Tapping row 1 on the first screen starts the shared service on the first screen's
        // playlist.
        tapRow(first, 1);
        assertTrue(service.isPlaying());

        Activity second = openFromLauncher();
        for (int i = 0; i < 3; i++) {
            // Each row keeps this screen's own title and none is marked as the current track.
            assertEquals(titles()[i], rowTitle(second, i));
            assertFalse("row " + i, marked(second, i));
        }
        // The playing track belongs to the other playlist, so this screen shows the no-track text
        // and keeps its seek bar disabled.
        assertEquals(app.getString(R.string.no_track), text(second, R.id.track_title));
        assertFalse(second.findViewById(R.id.seekbar).isEnabled());
    }
}
