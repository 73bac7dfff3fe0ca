/*
 * Checks PodcastPlaylistParser against RSS feeds: one fetched over HTTP from an in-process com.sun
 * HttpServer on an ephemeral loopback port, and others parsed straight from bytes. For the fetched
 * feed, DownloadUtils connects, checks the MIME type against the parser's list, picks the charset
 * and buffers the body, and only then does the parser run on it. Feeds come from classpath
 * resources under /playlists/ or from inline strings. Only the download test starts a server, so
 * the field stays null elsewhere and the @After hook checks it before stopping.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Podcast feeds through PodcastPlaylistParser: one downloaded from a local server with
 * DownloadUtils, as Playlist.Builder does, and one with HTML entities.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastPlaylistParserTest {
    /**
     * Set only by serve; a test that calls it gets a fresh server, which is stopped after that
     * test.
     */
    private HttpServer server;

    /**
     * Reads a whole resource into memory in 4096-byte chunks; a name with no resource gives a null
     * stream from getResourceAsStream, so the first read throws NullPointerException.
     */
    static byte[] resource(String name) throws IOException {
        InputStream in = PodcastPlaylistParserTest.class.getResourceAsStream("/playlists/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Serves body with the given type at path, and also at the first episode's media path; every
     * other path gets 404. Returns the full URL built from the port the system picked.
     */
    private String serve(final String path, final byte[] body, final String type) throws IOException {
        // Port 0 asks for any free port, and backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals(path)
                    || exchange.getRequestURI().getPath().equals("/podcast/media/ep1.mp3");
            // Set before sendResponseHeaders, so 404 and HEAD answers carry the same Content-Type.
            exchange.getResponseHeaders().set("Content-Type", type);
            if (!found) {
                // A length of -1 tells HttpServer the response has no body.
                exchange.sendResponseHeaders(404, -1);
            } else if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                // A GET gets the fixed length of body, so the client reads exactly that many
                // bytes; the media path returns the feed bytes as well.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
            // Closing the exchange ends the response even when no body was written.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServer() {
        // Tests that parse from bytes never call serve, so the field is null after them.
        if (server != null) {
            // Delay 0 stops at once without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void downloadedFeedGivesOneAudioItemPerAudioEpisode() throws Exception {
        // The charset parameter in this Content-Type is what lets getEncoding give UTF-8 instead
        // of the ISO-8859-1 default passed below.
        String url = serve("/podcast/feed.xml", resource("podcast.xml"), "application/rss+xml; charset=UTF-8");
        PodcastPlaylistParser parser = new PodcastPlaylistParser(true);

        HttpURLConnection connection = DownloadUtils.establishHttpURLConnection(url, "*/*", null, 10000, 30000);
        assertTrue(DownloadUtils.hasMimeType(connection, parser.getSupportedMimeTypes()));
        String encoding = DownloadUtils.getEncoding(connection, "ISO-8859-1");
        assertEquals("UTF-8", encoding);
        // Reads at most 2 * 1024 * 1024 = 2097152 bytes; the parser then works from this buffered
        // copy, not the connection.
        ByteArrayInputStream stream = DownloadUtils.downloadToByteArrayInputStream(connection, 2 * 1024 * 1024);
        PlaylistParser.Result result = parser.parsePlaylist(stream, url, "Default title", "Default text",
                AudioItem.TrackType.PLAYLIST, encoding);

        List<AudioItem> items = result.items;
        assertEquals("the video episode is dropped", 2, items.size());
        AudioItem first = items.get(0);
        // The first episode's file points at this same server, so the expected URL is rebuilt from
        // the live port.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/podcast/media/ep1.mp3", first.getFile());
        assertEquals("Episode One", first.getTitle());
        // Line breaks in the description survive parsing as \n characters.
        assertEquals("Hello world\n\nSecond line", first.getDescription());
        assertEquals("Ann", first.getArtist());
        // Dates are compared as epoch milliseconds after DateHelper parses the stored string, so
        // the check does not hang on the string's format.
        assertEquals(1212491130000L, DateHelper.parseDate(first.getDate()).getTime());
        assertEquals(3723, first.getDuration());
        assertEquals(AudioItem.TrackType.PLAYLIST, first.getTrackType());
        assertTrue(first.isStreaming());

        AudioItem second = items.get(1);
        // Port 1 is never contacted; the URL is only compared.
        assertEquals("http://127.0.0.1:1/ep2.mp3", second.getFile());
        assertEquals("Plain text", second.getDescription());
        assertEquals(1212559200000L, DateHelper.parseDate(second.getDate()).getTime());
        assertEquals(95, second.getDuration());
    }

    @Test
    public void feedWithHtmlEntitiesParses() throws Exception {
        // Parsed straight from resource bytes with UTF-8 given, so no server or DownloadUtils step
        // is involved.
        PlaylistParser.Result result = new PodcastPlaylistParser(true).parsePlaylist(
                new ByteArrayInputStream(resource("entities.xml")), "http://127.0.0.1:1/feed.xml",
                "Default title", "Default text", AudioItem.TrackType.PLAYLIST, "UTF-8");

        assertEquals(1, result.items.size());
        AudioItem item = result.items.get(0);
        // Named and numeric entities end up as real characters: non-breaking spaces, an accented e
        // and an em dash.
        assertEquals("Q&A\u00A0with Ren\u00E9e \u2014 part\u00A01", item.getTitle());
        assertEquals("Fish & chips \u00A9 2008", item.getDescription());
        // The query's ampersands come back unescaped in the media URL.
        assertEquals("http://127.0.0.1:1/qa.mp3?a=1&b=2", item.getFile());
    }

    @Test
    public void otherXmlAndBrokenFeedsGiveNoItems() {
        PodcastPlaylistParser parser = new PodcastPlaylistParser(true);
        // An Atom document has no rss items, so none are taken from it.
        PlaylistParser.Result atom = parse(parser, "<feed><entry><title>x</title></entry></feed>");
        assertTrue(atom.items.isEmpty());
        // isEmpty stays false even though no items came out.
        assertFalse(atom.isEmpty);
        // A feed cut off inside an item (downloads are capped) ends the parse with the items so far.
        PlaylistParser.Result truncated = parse(parser, "<rss><channel><item><title>A</title>"
                + "<enclosure url=\"http://127.0.0.1:1/a.mp3\" type=\"audio/mpeg\"/></item><item><title>B</title>");
        // Only the complete first item is checked; the list length is left open.
        assertEquals("http://127.0.0.1:1/a.mp3", truncated.items.get(0).getFile());
    }

    /**
     * getBytes() uses the platform charset while UTF-8 is declared; the inline feeds are plain
     * ASCII, so both give the same bytes.
     */
    private static PlaylistParser.Result parse(PlaylistParser parser, String text) {
        return parser.parsePlaylist(new ByteArrayInputStream(text.getBytes()), "http://127.0.0.1:1/feed.xml",
                "Default title", "Default text", AudioItem.TrackType.PLAYLIST, "UTF-8");
    }
}
