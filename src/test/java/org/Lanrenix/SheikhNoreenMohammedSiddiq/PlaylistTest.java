/*
 * Covers the Playlist model from building through navigation to parceling. The Builder expands
 * PLAYLIST and URI entries by fetching them, here from a small local HTTP server, and replaces
 * each entry with the tracks it lists. Entries it cannot read stay as they were. A cancel during a
 * download must release the Wi-Fi lock. Next, previous, finish, repeat and shuffle move the
 * current track by fixed rules, and a parcel round trip keeps the whole playlist. The static
 * helpers are shared with the other playlist tests.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import org.Lanrenix.SheikhNoreenMohammedSiddiq.AudioItem.TrackType;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.Playlist.AdvanceType;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.Playlist.PlaylistMode;
import org.Lanrenix.SheikhNoreenMohammedSiddiq.Playlist.RepeatMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Used as both the playlist id and the activity class name by the helpers here and by the
     * other tests.
     */
    static final String ID = "org.Lanrenix.SheikhNoreenMohammedSiddiq.Audioplayer_1605004423_54dade6abc";

    /** Serves each path's text with its content type, on 127.0.0.1. */
    static HttpServer serve(String... pathTypeBody) throws Exception {
        // Port 0 lets the system choose a free port; base reads back the one chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The arguments come in triples of path, content type and body, so their count must be a
        // multiple of three.
        for (int i = 0; i < pathTypeBody.length; i += 3) {
            final String type = pathTypeBody[i + 1];
            final byte[] body = pathTypeBody[i + 2].getBytes(StandardCharsets.UTF_8);
            server.createContext(pathTypeBody[i], exchange -> {
                exchange.getResponseHeaders().set("Content-Type", type);
                // Sends the exact body length, so clients see a complete response and not a
                // chunked one.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    static List<String> files(Playlist playlist) {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < playlist.size(); i++) files.add(playlist.getFile(i));
        return files;
    }

    /** The app's three asset tracks. */
    static Playlist assets(String activityClassName) {
        // Built from the same resource arrays the expand request uses, giving the app's three
        // tracks in a known folder.
        return new Playlist.Builder(ID, activityClassName)
                .setFolder("Audioplayer_1605004423_54dade6abc/playlist_1")
                .setItems(RuntimeEnvironment.getApplication(),
                        R.array.Audioplayer_1605004423_54dade6abc_track_files,
                        R.array.Audioplayer_1605004423_54dade6abc_track_titles,
                        R.array.Audioplayer_1605004423_54dade6abc_track_descriptions,
                        R.array.Audioplayer_1605004423_54dade6abc_track_types)
                .build();
    }

    @Test
    public void playlistEntriesExpandIntoTheirTracks() throws Exception {
        // Each list has its own content type; "/list" has no extension, so only its type marks it
        // as ASX.
        HttpServer server = serve(
                "/list.m3u", "audio/x-mpegurl", "#EXTM3U\n#EXTINF:120,One\nhttp://127.0.0.1:1/one.mp3\n#EXTINF:-1,Two\ntwo.mp3\n",
                "/list.pls", "audio/x-scpls", "[playlist]\nFile1=http://127.0.0.1:1/pls.mp3\nTitle1=Pls\nNumberOfEntries=1\nVersion=2\n",
                "/list", "video/x-ms-asf", "<asx version=\"3.0\"><entry><title>Asx</title><ref href=\"http://127.0.0.1:1/asx.mp3\"/></entry></asx>",
                "/feed", "application/rss+xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                        + "<item><title>Episode</title><enclosure url=\"http://127.0.0.1:1/ep.mp3\" type=\"audio/mpeg\" length=\"1\"/></item>"
                        + "</channel></rss>");
        try {
            String b = base(server);
            // Six entries become seven tracks: the asset stays, the M3U gives two, PLS, ASX and
            // the feed give one each, and the unreachable "gone.m3u" stays one entry.
            Playlist playlist = new Playlist.Builder(ID, ID)
                    .setItems(new String[]{"a.mp3", b + "/list.m3u", b + "/list.pls", b + "/list", b + "/feed", "http://127.0.0.1:1/gone.m3u"},
                            new String[]{"A", "M3U", "PLS", "ASX", "Feed", "Gone"},
                            new String[]{"", "", "", "", "", ""},
                            new String[]{"ASSET", "PLAYLIST", "URI", "PLAYLIST", "PLAYLIST", "URI"})
                    .build();
            // The M3U's relative "two.mp3" is resolved against the server's base URL.
            assertEquals("[a.mp3, http://127.0.0.1:1/one.mp3, " + b + "/two.mp3, http://127.0.0.1:1/pls.mp3, "
                    + "http://127.0.0.1:1/asx.mp3, http://127.0.0.1:1/ep.mp3, http://127.0.0.1:1/gone.m3u]", files(playlist).toString());
            // Positions shift after expansion: the M3U's tracks are 1 and 2, so PLS is 3, ASX is 4
            // and the feed episode is 5.
            assertEquals("One", playlist.getItem(1).getTitle());
            assertEquals("Pls", playlist.getItem(3).getTitle());
            assertEquals("Episode", playlist.getItem(5).getTitle());
            assertEquals(TrackType.ASSET, playlist.getItem(0).getTrackType());
            // tracks keep their list's type; an unreadable list stays one entry, promoted by its extension
            assertEquals(TrackType.PLAYLIST, playlist.getItem(3).getTrackType());
            assertEquals(TrackType.PLAYLIST, playlist.getItem(6).getTrackType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void cancellingWhileAListDownloadsReleasesTheWifiLock() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built from a context, which lets it take a Wi-Fi lock while downloading.
        Playlist.Builder builder = new Playlist.Builder(app);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", exchange -> {
            // Cancels from inside the request handler, so the cancel lands while the builder is
            // waiting on the download.
            builder.cancel();
            byte[] body = "http://127.0.0.1:1/one.mp3\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            builder.setItems(new String[]{base(server) + "/list.m3u"}, new String[]{"T"}, new String[]{""}, new String[]{"PLAYLIST"});
        } finally {
            server.stop(0);
        }
        assertTrue(builder.isCancelled());
        // Zero active locks shows the lock was released on the cancel path as well.
        assertEquals(0, shadowOf(app.getSystemService(WifiManager.class)).getActiveLockCount());
    }

    @Test
    public void nextPreviousRepeatAndShuffleFollowThePlaylistRules() {
        Playlist p = assets(ID);
        // A manual step lands on track 0.
        p.advanceToNextTrack(AdvanceType.MANUAL);
        assertEquals(0, p.getCurrentTrack());
        p.goToPreviousTrack();
        // Going back from the first of tracks 0..2 wraps to the last.
        assertEquals(2, p.getCurrentTrack());
        // at the end: a manual step wraps, a finished track stops unless all tracks repeat
        p.advanceToNextTrack(AdvanceType.MANUAL);
        assertEquals(0, p.getCurrentTrack());
        p.setCurrentTrack(2);
        // With no repeat, finishing the last track returns false and leaves the current track at
        // 2.
        assertFalse(p.onTrackFinished());
        assertEquals(2, p.getCurrentTrack());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // With ALL_TRACKS the finish returns true and wraps to 0.
        assertTrue(p.onTrackFinished());
        assertEquals(0, p.getCurrentTrack());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK the same track stays current.
        assertTrue(p.onTrackFinished());
        assertEquals(0, p.getCurrentTrack());
        assertFalse(p.isValidTrack(3));
        p.setCurrentTrack(7);
        // An index outside 0..2 is stored as -1, meaning no current track.
        assertEquals(-1, p.getCurrentTrack());

        // shuffle visits every track once per round, in an order that is not the list's
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.setCurrentTrack(1);
        // Turning shuffle on does not move the track that was just set.
        assertEquals(1, p.getCurrentTrack());
        HashSet<Integer> seen = new HashSet<>();
        List<Integer> order = new ArrayList<>();
        // Three automatic steps with ALL_TRACKS make one full round over the three tracks.
        for (int i = 0; i < 3; i++) {
            p.advanceToNextTrack(AdvanceType.AUTOMATIC);
            seen.add(p.getCurrentTrack());
            order.add(p.getCurrentTrack());
        }
        assertEquals(3, seen.size());
        // The round has to visit all three tracks and must not come out as "[0, 1, 2]".
        assertNotEquals("[0, 1, 2]", order.toString());
    }

    @Test
    public void aParcelRoundTripKeepsThePlaylist() {
        Playlist p = assets(ID);
        p.setCurrentTrack(1);
        p.setPlayerState(AudioService.State.Paused);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first value written.
        parcel.setDataPosition(0);
        Playlist copy = Playlist.CREATOR.createFromParcel(parcel);
        assertEquals(p, copy);
        // Track 1 of the asset arrays; the current index and the player state both survive the
        // copy.
        assertEquals("Middle Tone", copy.getCurrentItem().getTitle());
        assertEquals(AudioService.State.Paused, copy.getPlayerState());
    }
}
