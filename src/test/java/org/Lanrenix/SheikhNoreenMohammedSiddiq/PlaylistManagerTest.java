/*
 * Drives the playlist manager service by calling its start command directly, the way the host
 * would, and checks both the local broadcasts it sends and the status it leaves behind. Each test
 * begins from the same state. The static playlists are cleared, a receiver records every manager
 * broadcast as a short string, and a fresh service is created. The deliver helper then waits until
 * the expected number of new broadcasts has arrived. The cases cover loading by age, expanding
 * from resource arrays, saving and reloading, and cancelling.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605000666_01d97efc22_PlaylistManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The PlaylistManager service, given its requests as the host delivers them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Name of the file the manager saves to and loads from in the app's private storage; save
     * writes it directly so a load has something to find.
     */
    private static final String FILE = "Audioplayer_1605004423_54dade6abc_playlist.json";
    /**
     * One day in milliseconds, used both as the maximum age in load requests and to backdate saved
     * playlists.
     */
    private static final long DAY = 86400000L;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Each entry is the action after "broadcast." plus the STATUS extra when present, in arrival
     * order, so whole sequences can be compared as one string.
     */
    private final List<String> mBroadcasts = new ArrayList<>();
    private Audioplayer_1605000666_01d97efc22_PlaylistManager mManager;

    @Before
    public void setUp() {
        // the playlists held in static fields outlive a test
        AudioService.removeLoadedPlaylist(PlaylistTest.ID);
        // The manager's current playlist is static too, so it must be reset or a test could see a
        // playlist left by the one before.
        setPlaylist(null);
        IntentFilter filter = new IntentFilter();
        // Registers every broadcast the manager can end a request with, so an unexpected ERROR
        // shows up in mBroadcasts instead of being missed.
        for (String b : new String[]{"ERROR", "PLAYLIST_EXPANDED", "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_SAVED"}) {
            filter.addAction(getPlaylistManagerPrefix() + "broadcast." + b);
        }
        // An intent matches only if all its categories are in the filter, so this lets broadcasts
        // that carry the default category through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String status = intent.getStringExtra(STATUS);
                // For example "…broadcast.PLAYLIST_NOT_LOADED" with status NOT_FOUND is recorded
                // as "PLAYLIST_NOT_LOADED NOT_FOUND"; a broadcast without a status is recorded as
                // the bare action.
                mBroadcasts.add(intent.getAction().replaceAll(".*broadcast\\.", "") + (status != null ? " " + status : ""));
            }
        }, filter);
        mManager = Robolectric.buildService(Audioplayer_1605000666_01d97efc22_PlaylistManager.class).create().get();
    }

    /** Starts the request and waits for the broadcasts it ends with. */
    private void deliver(Intent intent, int broadcasts) throws Exception {
        // Only broadcasts after this count, so deliver can be called several times in one test.
        int before = mBroadcasts.size();
        mManager.onStartCommand(intent, 0, 1);
        // Polls for at most 500 × 10 ms, about five seconds, and idles the main looper each time
        // so that posted work and broadcasts are delivered. It returns quietly on timeout and
        // leaves the failure to the assertions that follow.
        for (int i = 0; i < 500 && mBroadcasts.size() < before + broadcasts; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private PlaylistManagerStatus status() {
        return getStatus(mApp);
    }

    /**
     * The timestamp set here is what a load compares against its maximum age, so it decides
     * whether the file counts as fresh or stale.
     */
    private static void save(Playlist playlist, long timestamp) throws Exception {
        playlist.setTimestamp(timestamp);
        new Playlist.Serializer(playlist).writeToFile(RuntimeEnvironment.getApplication(), FILE);
    }

    @Test
    public void loadGivesAFreshSavedPlaylistOnly() throws Exception {
        assertEquals(PlaylistManagerStatus.UNKNOWN, status());
        // One intent with a one-day maximum age is reused for all three loads below.
        Intent load = getLoadIntent(mApp, FILE, DAY);
        deliver(load, 1);
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", mBroadcasts.toString());
        assertEquals(PlaylistManagerStatus.NOT_FOUND, status());

        // Saved two days ago, which is older than the one-day limit, so the load is refused as
        // STALE and nothing is handed to AudioService.
        save(PlaylistTest.assets(PlaylistTest.ID), System.currentTimeMillis() - 2 * DAY);
        deliver(load, 1);
        assertEquals("PLAYLIST_NOT_LOADED STALE", mBroadcasts.get(1));
        assertNull(AudioService.getLoadedPlaylist(PlaylistTest.ID));

        // Half a day old is inside the limit, so this load succeeds and the status becomes FRESH.
        save(PlaylistTest.assets(PlaylistTest.ID), System.currentTimeMillis() - DAY / 2);
        deliver(load, 1);
        assertEquals("PLAYLIST_LOADED", mBroadcasts.get(2));
        assertEquals(PlaylistManagerStatus.FRESH, status());
        assertFalse(isLoadingOrExpanding(mApp));
        // The service is given the very same object, not a copy.
        assertSame(getPlaylist(), AudioService.getLoadedPlaylist(PlaylistTest.ID));

        // a status left by a manager that died while working still reads as busy
        mApp.getSharedPreferences(PREFS_NAME, 0).edit()
                .putString("STATUS", "EXPANDING").commit();
        assertTrue(isLoadingOrExpanding(mApp));
    }

    @Test
    public void expandBuildsSavesAndHandsTheServiceTheExpandedPlaylist() throws Exception {
        // A playlist with an id and folder but no items; the expand request fills it from the
        // resource arrays named in its extras.
        Playlist shell = new Playlist.Builder(PlaylistTest.ID, PlaylistTest.ID)
                .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1").build();
        setPlaylist(shell);
        AudioService.putLoadedPlaylist(shell);
        Intent expand = new Intent(ACTION_EXPAND)
                .putExtra(FILES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_files)
                .putExtra(TITLES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_titles)
                .putExtra(DESCRIPTIONS_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_descriptions)
                .putExtra(TRACK_TYPES_RES_ID, R.array.Audioplayer_1605004423_54dade6abc_track_types)
                .putExtra(FILENAME, FILE)
                .putExtra(SAVE_AFTER_EXPANDING, true);
        // Waits for two broadcasts because saving follows expanding in the same request.
        deliver(expand, 2);
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", mBroadcasts.toString());
        assertEquals(PlaylistManagerStatus.SAVED, status());
        Playlist expanded = getPlaylist();
        // The three entries of the resource arrays.
        assertEquals(3, expanded.size());
        assertSame(expanded, AudioService.getLoadedPlaylist(PlaylistTest.ID));
        assertTrue(mApp.getFileStreamPath(FILE).exists());
    }

    @Test
    public void aSavedPlaylistReloadsEqual() throws Exception {
        // The feed lists two tracks on port 1, which nothing is expected to answer; only the feed
        // itself has to be fetched, and the build does that.
        HttpServer server = PlaylistTest.serve("/feed.m3u", "audio/x-mpegurl", "http://127.0.0.1:1/a.mp3\nhttp://127.0.0.1:1/b.mp3\n");
        Playlist expanded = new Playlist.Builder(PlaylistTest.ID, PlaylistTest.ID).setFolder("")
                .setItems(new String[]{PlaylistTest.base(server) + "/feed.m3u"}, new String[]{"T"}, new String[]{"D"}, new String[]{"PLAYLIST"})
                .build();
        // The server is gone before the save and reload, so the equality below rests on what was
        // written to the file.
        server.stop(0);
        // Moves the playlist off its starting track before saving.
        expanded.setCurrentTrack(1);
        setPlaylist(expanded);
        deliver(new Intent(ACTION_SAVE)
                .putExtra(FILENAME, FILE), 1);
        setPlaylist(null);
        // A maximum age of 0 still loads the file that was just saved.
        deliver(getLoadIntent(mApp, FILE, 0), 1);
        assertEquals("[PLAYLIST_SAVED, PLAYLIST_LOADED]", mBroadcasts.toString());
        assertEquals(expanded, getPlaylist());
    }

    @Test
    public void aPlaylistWithoutAFolderIsSaved() throws Exception {
        // Built with no setFolder call.
        setPlaylist(new Playlist.Builder(PlaylistTest.ID, PlaylistTest.ID).build());
        deliver(new Intent(ACTION_SAVE).putExtra(FILENAME, FILE), 1);
        assertEquals("[PLAYLIST_SAVED]", mBroadcasts.toString());
        assertEquals(PlaylistManagerStatus.SAVED, status());
    }

    @Test
    public void afterCancelQueuedRequestsReportCancelled() throws Exception {
        save(PlaylistTest.assets(PlaylistTest.ID), System.currentTimeMillis());
        // Called directly rather than through deliver because no broadcast is awaited; the service
        // stops itself.
        mManager.onStartCommand(new Intent(ACTION_CANCEL), 0, 1);
        assertTrue(shadowOf(mManager).isStoppedBySelf());
        // The saved file is fresh, yet the queued load ends with an ERROR carrying
        // CANCELLED_LOADING instead of loading it.
        deliver(getLoadIntent(mApp, FILE, 0), 1);
        assertEquals("[ERROR CANCELLED_LOADING]", mBroadcasts.toString());
        assertEquals(PlaylistManagerStatus.CANCELLED_LOADING, status());
    }
}
