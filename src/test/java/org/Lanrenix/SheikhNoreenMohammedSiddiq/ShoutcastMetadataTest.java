package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 7.html and ICY metadata read from servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastMetadataTest {

    /**
     * Every server opened by serve, so tearDown can close them and end their accept loops.
     */
    private final List<ServerSocket> mServers = new ArrayList<>();
    /**
     * Listener calls in arrival order, such as "error -3" followed by "completed".
     */
    private final List<String> mEvents = new ArrayList<>();
    /**
     * volatile because the server thread writes it and the test thread reads it; it holds only the
     * newest request head.
     */
    private volatile String mRequest = "";

    @After
    public void tearDown() throws Exception {
        for (ServerSocket server : mServers) server.close();
    }

    /** Answers each connection with the bytes given, then holds it open for holdMs; returns its URL. */
    private String serve(byte[] answer, long holdMs) throws Exception {
        // Backlog 5 lets further clients queue while one connection is held open.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        mServers.add(server);
        Thread thread = new Thread(() -> {
            // Loops until tearDown closes the socket, which makes accept throw; the catch swallows
            // it and the loop test then ends the thread.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    // Reads one byte at a time up to the blank line ending the request head, or
                    // end of stream, so the answer goes out only after the request is in.
                    for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) head.append((char) c);
                    mRequest = head.toString();
                    s.getOutputStream().write(answer);
                    // Holding the socket open imitates a stalled stream; try-with-resources then
                    // closes it.
                    Thread.sleep(holdMs);
                } catch (Exception e) {
                    // closed
                }
            }
        });
        // Daemon, so a thread blocked in accept can't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    /**
     * Sends status line, headers and an empty line, then the body parts; each header must end in
     * its own CRLF. E.g. serveHttp("200 OK", "x") sends "HTTP/1.0 200 OK\r\nContent-Type:
     * text/html\r\n\r\nx".
     */
    private String serve(String status, String headers, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((status + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] part : parts) out.write(part);
        return serve(out.toByteArray(), 0);
    }

    private String serveHttp(String status, String body) throws Exception {
        return serve("HTTP/1.0 " + status, "Content-Type: text/html\r\n", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // Waits up to 20 s for the background work; only then does idling run onPostExecute and so
        // the listener, which is why get comes first.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * result is a one-slot array so the anonymous listener can hand the data back.
     */
    private SevenTask.Listener sevenListener(SevenData[] result) {
        return new SevenTask.Listener() {
            @Override
            public void onCompleted(SevenData data) {
                mEvents.add("completed");
                result[0] = data;
            }

            @Override
            public void onError(String spec, int error) {
                mEvents.add("error " + error);
            }
        };
    }

    private SevenData seven(String spec) throws Exception {
        SevenData[] result = new SevenData[1];
        SevenTask task = new SevenTask(sevenListener(result));
        task.execute(spec);
        // getSpec must give back the URL passed to execute.
        assertEquals(spec, task.getSpec());
        finish(task);
        return result[0];
    }

    @Test
    public void sevenHtmlGivesTheSongTitleWithItsCommas() throws Exception {
        // The spec's path and ";stream.mp3" are not what gets fetched: the request checked below
        // is for /7.html on that host.
        SevenData data = seven(serveHttp("200 OK", "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
                + "<body>12,1,40,100,9,128,Artist, The - Rock &amp; Roll, Part 2</body></html>") + "/;stream.mp3");
        assertTrue(mRequest.startsWith("GET /7.html "));
        assertTrue(mRequest.contains("User-Agent: Mozilla/"));
        assertEquals("[completed]", mEvents.toString());
        // The first six comma fields are numbers; everything after the sixth comma is the title,
        // commas kept and &amp; decoded.
        assertEquals("Artist, The - Rock & Roll, Part 2", data.getSongTitle());
        assertTrue(data.isStreamOnline());
        // Fields map as current 12, status 1, peak 40, max 100, unique 9, bitrate 128.
        assertEquals("12 40 100 9 128", data.getCurrentListeners() + " " + data.getPeakListeners() + " "
                + data.getMaxListeners() + " " + data.getUniqueListeners() + " " + data.getBitrate());
        // A status field of 0 means offline, and an empty seventh field gives an empty title.
        data = seven(serveHttp("200 OK", "0,0,3,100,0,0,"));
        assertFalse(data.isStreamOnline());
        assertEquals("", data.getSongTitle());
    }

    @Test
    public void sevenHtmlFailuresReportAnErrorThenTheEmptyItem() throws Exception {
        // -3 and -1: the URL will never give a 7.html page; -2: it may later
        assertSame(SevenData.emptyItem(), seven(serveHttp("200 OK", "<html><body>It works!</body></html>")));
        // A non-numeric count field fails the page the same way as a page with no numbers at all.
        assertSame(SevenData.emptyItem(), seven(serveHttp("200 OK", "1,1,x,100,1,128,Song")));
        assertSame(SevenData.emptyItem(), seven(serveHttp("404 Not Found", "")));
        // A socket opened and closed at once leaves a port with no listener, so the connect is
        // refused, which gives -2.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertSame(SevenData.emptyItem(), seven("http://127.0.0.1:" + closed.getLocalPort() + "/"));
        assertSame(SevenData.emptyItem(), seven("not a url"));
        // Each failure calls onError before onCompleted, and the data then is the shared emptyItem
        // instance, hence assertSame.
        assertEquals("[error -3, completed, error -3, completed, error -1, completed, "
                + "error -2, completed, error -1, completed]", mEvents.toString());
    }

    private String icy(String spec, long limitMs) throws Exception {
        String[] result = new String[1];
        // The listener joins title and retry with "|", so a missing value shows as the text
        // "null"; limitMs caps how long the task reads.
        IcyMetadataTask task = new IcyMetadataTask((title, retry) -> result[0] = title + "|" + retry, limitMs);
        task.execute(spec);
        assertEquals(spec, task.getSpec());
        finish(task);
        return result[0];
    }

    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (bytes.length + 15) / 16 * 16];  // NUL padded
        block[0] = (byte) ((bytes.length + 15) / 16);
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    @Test
    public void icyTitleComesFromTheFirstMetadataBlockWithATitle() throws Exception {
        byte[] audio = new byte[32];
        // With icy-metaint 32 a block follows every 32 audio bytes: first an empty block of length
        // 0, then one without StreamTitle, then the one holding it.
        String url = serve("ICY 200 OK", "icy-name: Test\r\nicy-metaint: 32\r\n", audio, new byte[]{0},
                audio, metadataBlock("StreamUrl='http://x';"),
                audio, metadataBlock("StreamTitle='Sigur Rós - It's Me';StreamUrl='';"));
        // The title keeps its inner apostrophe and the UTF-8 ó; retry is null when a block
        // supplies the title.
        assertEquals("Sigur Rós - It's Me|null", icy(url + "/;", 10000));
        assertTrue(mRequest.contains("Icy-MetaData: 1"));
    }

    @Test
    public void withoutAMetadataIntervalTheStreamIsSearchedForTheTitle() throws Exception {
        // No icy-metaint header, so there are no metadata blocks; the title sits loose in the data
        // after 100 zero bytes.
        String url = serve("HTTP/1.0 200 OK", "Content-Type: audio/mpeg\r\n",
                new byte[100], "xxStreamTitle='Found Later';".getBytes(StandardCharsets.ISO_8859_1));
        // A title found by searching the stream comes in the second, retry slot, with the first
        // slot null.
        assertEquals("null|Found Later", icy(url + "/stream", 10000));
        // An unterminated value runs to the end of the text, an empty one gives "", and text with
        // no StreamTitle key gives null.
        assertEquals("Cut", IcyMetadataTask.parseStreamTitle("StreamTitle='Cut"));
        assertEquals("", IcyMetadataTask.parseStreamTitle("StreamTitle='';"));
        assertNull(IcyMetadataTask.parseStreamTitle("StreamUrl='';"));
    }

    @Test
    public void icyFailuresStillReportNulls() throws Exception {
        assertEquals("null|null", icy(serve("ICY 404 Resource Not Found", ""), 10000));
        // the stream ends before a metadata block
        assertEquals("null|null", icy(serve("ICY 200 OK", "icy-metaint: 8192\r\n", new byte[100]), 10000));
        // the time limit ends a stream that stalls
        long start = System.currentTimeMillis();
        // The server holds the connection for 30 s, but the 500 ms limit ends the task well inside
        // the 10 s bound.
        assertEquals("null|null", icy(serve(("ICY 200 OK\r\nicy-metaint: 8192\r\n\r\n").getBytes(StandardCharsets.US_ASCII), 30000), 500));
        assertTrue(System.currentTimeMillis() - start < 10000);
        // An unsupported scheme still reports nulls instead of never calling back.
        assertEquals("null|null", icy("gopher://127.0.0.1/", 10000));
    }

    @Test
    public void cancelledOrDetachedTasksReportNothing() throws Exception {
        // Holds each connection 5 s after sending the headers, so the ICY tasks stall waiting for
        // a block.
        String stalled = serve(("ICY 200 OK\r\nicy-metaint: 8192\r\n\r\n").getBytes(StandardCharsets.US_ASCII), 5000);
        IcyMetadataTask cancelled = new IcyMetadataTask((title, retry) -> mEvents.add("icy"), 300);
        cancelled.execute(stalled);
        // Cancelled right after execute, so its listener must never run, whatever the task had
        // done by then.
        cancelled.cancel(true);
        IcyMetadataTask detached = new IcyMetadataTask((title, retry) -> mEvents.add("detached"), 300);
        detached.execute(stalled);
        // The listener is removed after start, so the result has nowhere to go.
        detached.setOnCompletedListener(null);
        SevenTask seven = new SevenTask(sevenListener(new SevenData[1]));
        seven.execute(serveHttp("200 OK", "1,1,1,1,1,1,Song"));
        seven.cancel(true);
        finish(detached);
        // After the detached task ends, 500 ms more and an idle let any late callback land before
        // the check.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", mEvents.toString());
    }
}
