/*
 * Robolectric tests that drive AudioCacheService, and the helper services it starts, against a
 * local HTTP server. Robolectric only records startService calls, so each test passes the recorded
 * intents with deliver to a new or given instance, in the order the host would run them. waitFor
 * polls while idling the main looper. Local broadcasts are recorded to check statuses, errors and
 * completions, and map files in app storage are read back directly. tearDown destroys every
 * created service, stops the server and drops the registered maps.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The download cache's jobs through AudioCacheService, with every service start handed on as the
 * host would deliver it.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix of the app's broadcast actions; joined with "AudioCache.broadcast." and a suffix, it
     * gives the actions recorded in setUp.
     */
    private static final String PKG = "org.Lanrenix.SheikhNoreenMohammedSiddiq.";
    /**
     * A 100 KB payload for the episode endpoint. The pattern filled in below makes a shifted or
     * truncated copy fail the byte comparison.
     */
    private static final byte[] EPISODE = new byte[100 * 1024];

    static {
        for (int i = 0; i < EPISODE.length; i++)
            EPISODE[i] = (byte) (i * 31);
    }

    private Application app;
    private HttpServer server;
    private String base;
    /**
     * Every recorded local broadcast, in the order it arrived.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Service starts taken from Robolectric that have not been delivered yet.
     */
    private final List<Intent> started = new ArrayList<>();
    /**
     * Every instance built through create, destroyed in tearDown.
     */
    private final List<Service> services = new ArrayList<>();
    private final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent);
        }
    };

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "ERROR"})
            filter.addAction(PKG + "AudioCache.broadcast." + action);
        filter.addAction(FileDownloader.BROADCAST_PROGRESS);
        // An intent matches only if every one of its categories is listed in the filter, so this
        // lets broadcasts that carry CATEGORY_DEFAULT be recorded.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(recorder, filter);

        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ep1.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, EPISODE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(EPISODE);
            }
        });
        server.createContext("/page.mp3", exchange -> {
            // A 200 answer with an HTML body in place of audio; the tests expect it to end in
            // ERROR.
            byte[] html = "<html><body>Sign in first</body></html>".getBytes("UTF-8");
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
        // Sends 1 KB every 20 ms of a declared 4 MB, until the client goes away.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // 4 << 20 is 4,194,304 bytes. At 1 KB every 20 ms the full body would take over 80 s,
            // so the download is still running when the test cancels it.
            exchange.sendResponseHeaders(200, 4 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 4096; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException ignore) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Calls onDestroy on every instance made through create, as the host would when the test
        // ends.
        for (Service service : services)
            service.onDestroy();
        LocalBroadcastManager.getInstance(app).unregisterReceiver(recorder);
        server.stop(0);
        // Drops the maps registered under the file names these tests use, so the next test starts
        // as a new process would.
        for (String name : new String[]{"audio_cache.dat", "old_cache.dat", "podcast_a.dat", "podcast_b.dat"})
            AudioCacheService.setCacheMap(name, null);
    }

    @Test
    public void downloadsAnEpisodeIntoTheCache() throws Exception {
        AudioCacheService service = create(AudioCacheService.class);
        String url = base + "/ep1.mp3?id=7";
        // The autoplay intent, expected to be sent once the download finishes, as checked below
        // through the application shadow.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("test.AUTOPLAY"), PendingIntent.FLAG_IMMUTABLE);

        // The service is expected to start FileDownloader, and deliver hands that start to a new
        // instance.
        service.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD)
                .putExtra(AudioCacheService.FROM_URI, url)
                .putExtra(AudioCacheService.AUTOPLAY, true)
                .putExtra(AudioCacheService.AUTOPLAY_INTENT, autoplay), 0, 1);
        deliver(FileDownloader.class, null);
        // Completion comes from a background download, so the test polls for it.
        waitFor(() -> has(AudioCacheService.BROADCAST_DOWNLOADED, url));

        // The status broadcasts for this URL, in the order they were sent.
        assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusesOf(url));
        assertTrue(has(FileDownloader.BROADCAST_PROGRESS, url));
        assertTrue(service.isCached(url));
        File file = new File(service.getCacheFilePath(url));
        // The cache file name is the URL's last segment without its query "?id=7".
        assertEquals("ep1.mp3", file.getName());
        assertArrayEquals(EPISODE, readAll(file));
        // The autoplay PendingIntent shows up as the first broadcast sent through the application.
        assertEquals("autoplay intent sent", "test.AUTOPLAY", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // A second request for a cached URL is answered from the cache without another downloader
        // start, so idling is all it needs.
        service.onStartCommand(new Intent(AudioCacheService.ACTION_DOWNLOAD).putExtra(AudioCacheService.FROM_URI, url), 0, 2);
        idle();
        assertTrue(has(AudioCacheService.BROADCAST_ALREADY_IN_CACHE, url));
        assertTrue("the download notification is gone", shadowOf(service).isForegroundStopped());
    }

    @Test
    public void notFoundAndHtmlPagesEndInError() throws Exception {
        AudioCacheService service = create(AudioCacheService.class);
        // The server has no handler for /missing.mp3, so it answers 404, while /page.mp3 answers
        // 200 with an HTML type.
        for (String url : new String[]{base + "/missing.mp3", base + "/page.mp3"}) {
            // Cleared each round, so find below sees only this URL's broadcasts.
            broadcasts.clear();
            // true means the job was accepted; the failure only shows up later.
            assertTrue(service.downloadAndAddToCache(url, false, false));
            deliver(FileDownloader.class, null);
            waitFor(() -> service.getStatus(url) == CacheItem.Status.ERROR);
            idle();
            Intent error = find(AudioCacheService.BROADCAST_ERROR, null);
            assertNotNull(url, error);
            String message = error.getStringExtra(AudioCacheService.ERROR_MESSAGE);
            assertTrue(url + ": " + message, message != null && message.length() > 0);
            assertFalse(service.isCached(url));
            // No partial or empty file is left behind.
            assertFalse(new File(service.getCacheFilePath(url)).exists());
        }
    }

    @Test
    public void cancellingEndsInCancelledWithoutPartialFile() throws Exception {
        AudioCacheService service = create(AudioCacheService.class);
        // One FileDownloader receives every start, so both jobs and both cancels reach the same
        // instance.
        FileDownloader downloader = create(FileDownloader.class);
        String slow = base + "/slow.mp3";
        String queued = base + "/ep1.mp3";
        service.downloadAndAddToCache(slow, false, false);
        service.downloadAndAddToCache(queued, false, false);
        // One start per job: the slow one begins downloading and the one named queued waits behind
        // it.
        deliver(FileDownloader.class, downloader);
        deliver(FileDownloader.class, downloader);
        waitFor(() -> has(FileDownloader.BROADCAST_PROGRESS, slow));
        File partial = new File(service.getCacheFilePath(slow));
        // The partial file exists while the slow body is still arriving.
        assertTrue(partial.exists());

        // The waiting job is cancelled first and then the running one, and the two starts that
        // follow go to the same downloader.
        service.cancelDownload(queued);
        service.cancelDownload(slow);
        deliver(FileDownloader.class, downloader);
        deliver(FileDownloader.class, downloader);
        waitFor(() -> service.getStatus(slow) == CacheItem.Status.CANCELLED
                && service.getStatus(queued) == CacheItem.Status.CANCELLED);

        // Cancelling the running download deletes what it had already written.
        assertFalse(partial.exists());
        assertFalse(new File(service.getCacheFilePath(queued)).exists());
        assertFalse(service.isCached(slow));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        AudioCacheService service = create(AudioCacheService.class);
        String url = base + "/ep1.mp3";
        // The entry and its file are set up by hand, as if the episode had been downloaded
        // earlier.
        service.setCacheFile(url, service.getUniqueCacheFilename(url));
        service.setIsCached(url, true);
        File file = new File(service.getCacheFilePath(url));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(EPISODE);
        }

        // No deliver follows, so the deletion completes without any helper service start.
        service.onStartCommand(new Intent(AudioCacheService.ACTION_DELETE).putExtra(AudioCacheService.FROM_URI, url), 0, 1);
        waitFor(() -> has(AudioCacheService.BROADCAST_DELETED, url));

        assertFalse(file.exists());
        assertFalse(service.isCached(url));
    }

    @Test
    public void mapSurvivesRestartAndMergesOldMapFile() throws Exception {
        String url = base + "/ep1.mp3";
        AudioCacheService first = create(AudioCacheService.class);
        // Set before any map file is chosen, to check that such an entry survives the load.
        first.setSeekAndStatus(url, 61000, CacheItem.Status.PAUSED); // before any map file is set
        first.setCurrentMapFile("audio_cache.dat");
        // Loading a missing file is reported as BROADCAST_ERROR. Waiting for it makes sure the
        // load is over before the save below writes the file.
        deliver(AudioCacheLoader.class, null); // no file yet
        waitFor(() -> has(AudioCacheService.BROADCAST_ERROR, null)); // before the save writes one
        first.setCacheFile(url, "ep1.mp3");
        first.setIsCached(url, true);
        // Removed from the list so that tearDown does not destroy it a second time.
        services.remove(first);
        // Destroying the service starts AudioCacheSaver, which is delivered next.
        first.onDestroy();
        deliver(AudioCacheSaver.class, null);
        waitFor(() -> app.getFileStreamPath("audio_cache.dat").exists());
        AudioCacheService.setCacheMap("audio_cache.dat", null); // a new process has no registered maps

        AudioCacheMap old = new AudioCacheMap();
        // The old map holds one entry under another host and is written with the map's own writer.
        old.setSeekAndStatus("http://old.example/ep0.mp3", 5000, CacheItem.Status.STOPPED);
        old.writeToFile(app, "old_cache.dat", new SimpleCanceller());

        AudioCacheService second = create(AudioCacheService.class);
        second.setCurrentMapFile("audio_cache.dat");
        deliver(AudioCacheLoader.class, null);
        // The entry saved by the first instance comes back with its seek, status and file name.
        waitFor(() -> second.isCached(url));
        assertEquals(CacheItem.Status.PAUSED, second.getStatus(url));
        assertEquals(61000, second.getSeek(url));
        assertEquals("ep1.mp3", second.getCacheFile(url));

        // This starts a loader for the old file: its entry is merged and the file deleted, while
        // entries already present stay.
        second.mergeAndDeleteAudioCacheMapFile("old_cache.dat");
        deliver(AudioCacheLoader.class, null);
        waitFor(() -> second.containsKey("http://old.example/ep0.mp3")
                && !app.getFileStreamPath("old_cache.dat").exists());
        assertEquals(5000, second.getSeek("http://old.example/ep0.mp3"));
        assertTrue(second.isCached(url));
    }

    @Test
    public void updaterMarksDownloadInMapFileNoLongerCurrent() throws Exception {
        AudioCacheService service = create(AudioCacheService.class);
        String url = base + "/ep1.mp3";
        // This starts a loader for podcast_a.dat, delivered next.
        service.setCurrentMapFile("podcast_a.dat");
        deliver(AudioCacheLoader.class, null);
        // The download job goes into map A, the current one.
        service.downloadAndAddToCache(url, false, false);
        service.setCurrentMapFile("podcast_b.dat"); // saves A, switches to B
        // The saver for A runs, then the loader for B, and only then the downloader, in the order
        // the host would run these starts.
        deliver(AudioCacheSaver.class, null);
        waitFor(() -> app.getFileStreamPath("podcast_a.dat").exists());
        deliver(AudioCacheLoader.class, null);
        // The downloader finishes while B is current, so the finished download belongs to a map
        // the service no longer holds.
        deliver(FileDownloader.class, null);
        waitFor(() -> startedOf(AudioCacheUpdater.class) != null);

        // The result for the map that is no longer current is passed to AudioCacheUpdater with
        // ACTION_SET_DOWNLOADED.
        Intent update = startedOf(AudioCacheUpdater.class);
        assertEquals(AudioCacheUpdater.ACTION_SET_DOWNLOADED, update.getAction());
        deliver(AudioCacheUpdater.class, null);
        // The updater writes into A's file and still sends the usual DOWNLOADED broadcast.
        waitFor(() -> has(AudioCacheService.BROADCAST_DOWNLOADED, url));

        AudioCacheMap a = new AudioCacheMap();
        a.readFromFile(app, "podcast_a.dat", new SimpleCanceller());
        assertTrue(a.isCached(url));
        assertEquals(CacheItem.Status.DOWNLOADED, a.getStatus(url));
        assertArrayEquals(EPISODE, readAll(new File(a.getCacheFilePath(url))));
        // The current map, B, never received the entry.
        assertFalse(service.containsKey(url));
    }

    // region helpers

    private <T extends Service> T create(Class<T> type) {
        // Robolectric builds the service and runs onCreate, and the instance is remembered for
        // tearDown.
        T service = Robolectric.buildService(type).create().get();
        services.add(service);
        return service;
    }

    /**
     * Hands the next started intent for the service class to the given instance, or a new one.
     */
    private <T extends Service> void deliver(Class<T> type, T target) {
        // Takes the oldest recorded start for that class and removes it, so each start is
        // delivered only once.
        Intent intent = startedOf(type);
        assertNotNull("no start of " + type.getSimpleName(), intent);
        started.remove(intent);
        if (target == null)
            target = create(type);
        target.onStartCommand(intent, 0, 1);
    }

    private Intent startedOf(Class<?> type) {
        Intent next;
        // getNextStartedService removes each intent from the shadow's queue, so intents are kept
        // in started until delivered, and starts of other services stay for later.
        while ((next = shadowOf(app).getNextStartedService()) != null)
            started.add(next);
        for (Intent intent : started) {
            // Only explicit intents can match, by the class name of their component.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                return intent;
        }
        return null;
    }

    private void idle() {
        // Runs every task due on the main looper, where broadcasts and posted results are handled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 15 s, idling the main looper before each check, and fails
        // the test on time-out.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private Intent find(String action, String url) {
        for (Intent intent : broadcasts) {
            // A null url matches any intent with the action; otherwise the URL may sit in either
            // the FROM_URI or the FILE extra.
            if (action.equals(intent.getAction()) && (url == null
                    || url.equals(intent.getStringExtra(AudioCacheService.FROM_URI))
                    || url.equals(intent.getStringExtra(AudioCacheService.FILE))))
                return intent;
        }
        return null;
    }

    private boolean has(String action, String url) {
        return find(action, url) != null;
    }

    private List<String> statusesOf(String url) {
        List<String> statuses = new ArrayList<>();
        for (Intent intent : broadcasts) {
            // Status changes carry the URL in FILE and the status name in STATUS.
            if (AudioCacheService.BROADCAST_STATUS_CHANGE.equals(intent.getAction()) && url.equals(intent.getStringExtra(AudioCacheService.FILE)))
                statuses.add(intent.getStringExtra(AudioCacheService.STATUS));
        }
        return statuses;
    }

    private static byte[] readAll(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    // endregion
}
