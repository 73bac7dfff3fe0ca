/*
 * Feeds in-memory bytes to the M3U, PLS and ASX parsers and checks three kinds of outcome.
 * Recognised data gives its entries, with relative URLs resolved against one base and missing
 * titles replaced by the defaults. Foreign data gives no items and isEmpty false, so the next
 * parser may try it. An empty list of the parser's own format gives isEmpty true, which ends the
 * search.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

/**
 * The M3U, PLS and ASX parsers that Playlist.Builder tries, in that order, before the podcast
 * parser.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistParsersTest {
    private static final String BASE = "http://127.0.0.1:1/lists/playlist";

    private static PlaylistParser.Result parse(PlaylistParser parser, byte[] data) {
        // The default title and text fill entries that lack their own, and every item is given the
        // SHOUTCAST_PLAYLIST type passed here.
        return parser.parsePlaylist(new ByteArrayInputStream(data), BASE, "Default title", "Default text",
                AudioItem.TrackType.SHOUTCAST_PLAYLIST, "UTF-8");
    }

    private static PlaylistParser.Result parse(PlaylistParser parser, String text) {
        // Converts with the platform charset; the texts given are plain ASCII.
        return parse(parser, text.getBytes());
    }

    private static void assertItem(AudioItem item, String file, String title, int duration) {
        assertEquals(file, item.getFile());
        assertEquals(title, item.getTitle());
        assertEquals(duration, item.getDuration());
        assertEquals("the entry's expandable type is kept", AudioItem.TrackType.SHOUTCAST_PLAYLIST, item.getTrackType());
    }

    @Test
    public void m3uPlsAndAsxGiveTheirEntries() throws IOException {
        List<AudioItem> m3u = parse(new M3UPlaylistParser(), PodcastPlaylistParserTest.resource("list.m3u")).items;
        assertEquals(3, m3u.size());
        assertItem(m3u.get(0), "http://127.0.0.1:1/one.mp3", "Artist - First Song", 123);
        // An entry with no usable length gets duration 0.
        assertItem(m3u.get(1), "http://127.0.0.1:1/live", "Live Radio", 0);
        // An entry with no title takes the default title.
        assertItem(m3u.get(2), "http://127.0.0.1:1/lists/sub/three.mp3", "Default title", 0);
        assertEquals("Default text", m3u.get(0).getDescription());

        List<AudioItem> pls = parse(new PLSPlaylistParser(), PodcastPlaylistParserTest.resource("list.pls")).items;
        assertEquals(3, pls.size());
        assertItem(pls.get(0), "http://127.0.0.1:1/one.mp3", "First", 61);
        assertItem(pls.get(1), "http://127.0.0.1:1/two.mp3", "Second", 0);
        assertItem(pls.get(2), "http://127.0.0.1:1/lists/three.mp3", "Default title", 0);

        List<AudioItem> asx = parse(new ASXPlaylistParser(true), PodcastPlaylistParserTest.resource("list.asx")).items;
        assertEquals(2, asx.size());
        // The XML escapes in the href are decoded, so the query keeps its "&".
        assertItem(asx.get(0), "http://127.0.0.1:1/morning.mp3?x=1&y=2", "Morning Show", 125);
        // Markup entities in the description are decoded as well.
        assertEquals("News & talk", asx.get(0).getDescription());
        assertEquals("Bob", asx.get(0).getArtist());
        assertItem(asx.get(1), "http://127.0.0.1:1/lists/evening.wma", "Default title", 0);
    }

    @Test
    public void eachParserLeavesTheOtherFormatsToTheNextOne() throws IOException {
        // Each input is in a format its parser does not handle.
        PlaylistParser.Result[] results = {
                // Plain text, such as an error page, is no list of URLs.
                parse(new M3UPlaylistParser(), "Not found\nThe file is gone.\n"),
                parse(new PLSPlaylistParser(), PodcastPlaylistParserTest.resource("list.m3u")),
                parse(new ASXPlaylistParser(true), PodcastPlaylistParserTest.resource("podcast.xml")),
        };
        for (PlaylistParser.Result result : results) {
            assertTrue(result.items.isEmpty());
            // No items together with isEmpty false is how a parser declines data that is not its
            // format.
            assertFalse(result.isEmpty);
        }
    }

    @Test
    public void plainM3uListsAreTakenAndEmptyListsStopTheSearch() {
        // A list with no "#EXTM3U" header and CRLF line ends is still taken as M3U.
        PlaylistParser.Result plain = parse(new M3UPlaylistParser(), "one.mp3\r\nhttp://127.0.0.1:1/two.ogg\r\n");
        assertEquals(2, plain.items.size());
        assertEquals("http://127.0.0.1:1/lists/one.mp3", plain.items.get(0).getFile());

        // Each of these is the parser's own format with no entries, so isEmpty is true and no
        // later parser is tried.
        assertTrue(parse(new M3UPlaylistParser(), "#EXTM3U\n# nothing yet\n").isEmpty);
        assertTrue(parse(new PLSPlaylistParser(), "[playlist]\nNumberOfEntries=0\n").isEmpty);
        assertTrue(parse(new ASXPlaylistParser(true), "<asx version=\"3.0\"><title>None</title></asx>").isEmpty);

        // A live (HLS) stream list is one stream, not tracks: no items, and no other parser.
        PlaylistParser.Result hls = parse(new M3UPlaylistParser(),
                "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg1.ts\n");
        assertTrue(hls.items.isEmpty());
        assertTrue(hls.isEmpty);
    }

    @Test
    public void aCancelledParserStops() {
        M3UPlaylistParser parser = new M3UPlaylistParser();
        // Cancelled before parsing starts, so even valid M3U yields nothing.
        parser.cancel();
        PlaylistParser.Result result = parse(parser, "#EXTM3U\nhttp://127.0.0.1:1/a.mp3\n");
        assertTrue(result.items.isEmpty());
        assertFalse("a cancelled parse does not claim the data", result.isEmpty);
    }
}
