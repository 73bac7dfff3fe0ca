/*
 * Drives the PodcastPreferences activity under Robolectric. The folder of downloaded episodes is
 * handed in through an Intent extra; the toolbar and stored play mode are checked, the play-mode
 * list is changed through the preference fragment, and the delete preference is clicked until the
 * folder empties. Values set on the ListPreference are read back through the static
 * getDefaultPlayMode, so both go through the same stored preference.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void settingsScreenSetsPlayModeAndDeletesDownloads() throws Exception {
        // A folder under the app cache dir, filled with two empty episode files that the delete
        // action must remove.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "episodes");
        folder.mkdirs();
        File episode = new File(folder, "ep1.mp3");
        // createNewFile gives false when the file already exists, and && skips the second call if
        // the first fails, so a folder left with files fails here.
        assertTrue(episode.createNewFile() && new File(folder, "ep2.mp3").createNewFile());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PodcastPreferences.class)
                .putExtra(PodcastPreferences.AUDIO_CACHE_FOLDER, folder.getAbsolutePath());
        // setup() takes the activity through create, start, resume and visible; idling the main
        // looper then runs anything they posted, such as fragment commits.
        PodcastPreferences activity = Robolectric.buildActivity(PodcastPreferences.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals(activity.getString(R.string.options_menu_preferences), toolbar.getTitle().toString());
        assertNotNull("up arrow", toolbar.getNavigationIcon());
        // STREAM is the value before anything is chosen.
        assertSame(PlayMode.STREAM, PodcastPreferences.getDefaultPlayMode(activity));

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.podcast_pref_content);
        ListPreference playMode = (ListPreference) fragment.findPreference(PodcastPreferences.DEFAULT_PLAY_MODE);
        // setValue stores the enum name, which getDefaultPlayMode maps back to the same constant.
        playMode.setValue(PlayMode.DOWNLOAD_AND_PLAY.name());
        assertSame(PlayMode.DOWNLOAD_AND_PLAY, PodcastPreferences.getDefaultPlayMode(activity));

        Preference delete = fragment.findPreference(PodcastPreferences.DELETE_DOWNLOADED_FILES);
        delete.performClick();
        // The delete may finish off the main thread, so the test polls for up to 10 s, idling the
        // looper every 10 ms so posted work also runs.
        long end = System.currentTimeMillis() + 10000;
        while (episode.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(episode.exists());
        // Both files are gone while the folder itself is kept, since list() would give null for a
        // missing folder.
        assertEquals(0, folder.list().length);
    }
}
