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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** 7.html and ICY metadata read from servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ShoutcastMetadataTest {

    /** Answers every connection with fixed bytes, then keeps it open for holdMs. */
    static class RawServer implements Runnable {
        final ServerSocket socket;
        final byte[] answer;
        final long holdMs;
        volatile String request = "";

        RawServer(byte[] answer, long holdMs) throws Exception {
            this.answer = answer;
            this.holdMs = holdMs;
            socket = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }

        @Override
        public void run() {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder head = new StringBuilder();
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        int c = in.read();
                        if (c < 0) break;
                        head.append((char) c);
                    }
                    request = head.toString();
                    OutputStream out = s.getOutputStream();
                    out.write(answer);
                    out.flush();
                    Thread.sleep(holdMs);
                } catch (Exception e) {
                    // closed
                }
            }
        }
    }

    private final List<RawServer> mServers = new ArrayList<>();
    private final List<String> mEvents = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (RawServer server : mServers) server.socket.close();
    }

    private RawServer serve(byte[] answer, long holdMs) throws Exception {
        RawServer server = new RawServer(answer, holdMs);
        mServers.add(server);
        return server;
    }

    private RawServer serveHttp(String status, String body) throws Exception {
        return serve(("HTTP/1.0 " + status + "\r\nContent-Type: text/html\r\n\r\n" + body)
                .getBytes(StandardCharsets.UTF_8), 0);
    }

    private SevenData seven(String spec) throws Exception {
        final SevenData[] result = new SevenData[1];
        SevenTask task = new SevenTask(new SevenTask.Listener() {
            @Override
            public void onCompleted(SevenData data) {
                mEvents.add("completed");
                result[0] = data;
            }

            @Override
            public void onError(String s, int error) {
                mEvents.add("error " + error + " " + s.equals(spec));
            }
        });
        task.execute(spec);
        assertEquals(spec, task.getSpec());
        finish(task);
        return result[0];
    }

    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sevenHtmlGivesTheSongTitleWithItsCommas() throws Exception {
        RawServer server = serveHttp("200 OK",
                "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>12,1,40,100,9,128,"
                        + "Artist, The - Rock &amp; Roll, Part 2</body></html>");
        SevenData data = seven(server.url("/;stream.mp3"));
        assertTrue(server.request.startsWith("GET /7.html "));
        assertTrue(server.request.contains("User-Agent: Mozilla/"));
        assertEquals("[completed]", mEvents.toString());
        assertEquals("Artist, The - Rock & Roll, Part 2", data.getSongTitle());
        assertTrue(data.isStreamOnline());
        assertEquals(12, data.getCurrentListeners());
        assertEquals(40, data.getPeakListeners());
        assertEquals(100, data.getMaxListeners());
        assertEquals(9, data.getUniqueListeners());
        assertEquals(128, data.getBitrate());

        // an offline stream with no title is still data
        data = seven(serveHttp("200 OK", "0,0,3,100,0,0,").url("/"));
        assertFalse(data.isStreamOnline());
        assertEquals("", data.getSongTitle());
    }

    @Test
    public void sevenHtmlFailuresReportAnErrorThenTheEmptyItem() throws Exception {
        // not a 7.html page: will never work
        assertSame(SevenData.emptyItem(), seven(serveHttp("200 OK", "<html><body>It works!</body></html>").url("/")));
        assertSame(SevenData.emptyItem(), seven(serveHttp("200 OK", "1,1,x,100,1,128,Song").url("/")));
        // an HTTP error: will never work
        assertSame(SevenData.emptyItem(), seven(serveHttp("404 Not Found", "").url("/")));
        // no server at all: may work later
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        assertSame(SevenData.emptyItem(), seven("http://127.0.0.1:" + closed.getLocalPort() + "/"));
        assertSame(SevenData.emptyItem(), seven("not a url"));
        assertEquals("[error -3 true, completed, error -3 true, completed, error -1 true, completed, "
                + "error -2 true, completed, error -1 true, completed]", mEvents.toString());
    }

    private String[] icy(String spec, long limitMs) throws Exception {
        final String[][] result = new String[1][];
        IcyMetadataTask task = new IcyMetadataTask((title, retry) -> result[0] = new String[]{title, retry}, limitMs);
        task.execute(spec);
        assertEquals(spec, task.getSpec());
        finish(task);
        return result[0];
    }

    private static byte[] icyStream(String status, String headers, byte[]... parts) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write((status + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }

    private static byte[] metadataBlock(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int blocks = (bytes.length + 15) / 16;
        byte[] block = new byte[1 + blocks * 16];  // NUL padded
        block[0] = (byte) blocks;
        System.arraycopy(bytes, 0, block, 1, bytes.length);
        return block;
    }

    @Test
    public void icyTitleComesFromTheFirstMetadataBlockWithATitle() throws Exception {
        byte[] audio = new byte[32];
        RawServer server = serve(icyStream("ICY 200 OK", "icy-name: Test\r\nicy-metaint: 32\r\n",
                audio, new byte[]{0},                                    // an empty block
                audio, metadataBlock("StreamUrl='http://x';"),           // no title in it
                audio, metadataBlock("StreamTitle='Sigur Rós - It's Me';StreamUrl='';")), 0);
        String[] result = icy(server.url("/;"), 10000);
        assertTrue(server.request.contains("Icy-MetaData: 1"));
        assertEquals("Sigur Rós - It's Me", result[0]);
        assertNull(result[1]);
    }

    @Test
    public void withoutAMetadataIntervalTheStreamIsSearchedForTheTitle() throws Exception {
        RawServer server = serve(icyStream("HTTP/1.0 200 OK", "Content-Type: audio/mpeg\r\n",
                new byte[100], "xxStreamTitle='Found Later';".getBytes(StandardCharsets.ISO_8859_1)), 0);
        String[] result = icy(server.url("/stream"), 10000);
        assertNull(result[0]);
        assertEquals("Found Later", result[1]);

        // a truncated title keeps what there is
        assertEquals("Cut", IcyMetadataTask.parseStreamTitle("StreamTitle='Cut"));
        assertEquals("", IcyMetadataTask.parseStreamTitle("StreamTitle='';"));
        assertNull(IcyMetadataTask.parseStreamTitle("StreamUrl='';"));
    }

    @Test
    public void icyFailuresStillReportNulls() throws Exception {
        String nothing = "[null, null]";
        // HTTP error
        assertEquals(nothing, Arrays.toString(icy(serve(icyStream("ICY 404 Resource Not Found", ""), 0).url("/"), 10000)));
        // the stream ends before a metadata block
        assertEquals(nothing, Arrays.toString(
                icy(serve(icyStream("ICY 200 OK", "icy-metaint: 8192\r\n", new byte[100]), 0).url("/"), 10000)));
        // the time limit ends a stream that stalls
        long start = System.currentTimeMillis();
        assertEquals(nothing, Arrays.toString(icy(serve(icyStream("ICY 200 OK", "icy-metaint: 8192\r\n"), 30000).url("/"), 500)));
        assertTrue(System.currentTimeMillis() - start < 10000);
        // not a stream URL
        assertEquals(nothing, Arrays.toString(icy("gopher://127.0.0.1/", 10000)));
    }

    @Test
    public void cancelledOrDetachedTasksReportNothing() throws Exception {
        RawServer stalled = serve(icyStream("ICY 200 OK", "icy-metaint: 8192\r\n"), 5000);
        IcyMetadataTask cancelled = new IcyMetadataTask((title, retry) -> mEvents.add("icy"), 300);
        cancelled.execute(stalled.url("/"));
        cancelled.cancel(true);
        IcyMetadataTask detached = new IcyMetadataTask((title, retry) -> mEvents.add("detached"), 300);
        detached.execute(stalled.url("/"));
        detached.setOnCompletedListener(null);
        SevenTask seven = new SevenTask(new SevenTask.Listener() {
            @Override
            public void onCompleted(SevenData result) {
                mEvents.add("seven");
            }

            @Override
            public void onError(String spec, int error) {
                mEvents.add("seven error");
            }
        });
        seven.execute(serveHttp("200 OK", "1,1,1,1,1,1,Song").url("/"));
        seven.cancel(true);
        finish(detached);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", mEvents.toString());
    }
}
