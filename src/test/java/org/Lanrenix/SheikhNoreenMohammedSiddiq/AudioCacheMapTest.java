/*
 * Robolectric tests of AudioCacheMap on its own. They check that unknown keys read back as neutral
 * values, that setters create entries and fire the status listener, and how cache file names are
 * chosen. They also check that the least recently used entry is evicted together with its file,
 * and that a cancelled write or a missing file is handled when the map goes to and from an app
 * file.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the cache map the service and its helpers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheMapTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unknownKeysAreNeutralAndSettersCreateEntries() {
        // 8 is the entry capacity, as the eviction test with 2 shows, and null means no listener
        // for deleted files.
        AudioCacheMap map = new AudioCacheMap(8, null);
        List<String> changes = new ArrayList<>();
        map.setOnStatusChangeListener((key, status) -> changes.add(key + "=" + status));
        // The percent escape and the query in this URL exercise the file-name rules checked below.
        String url = "http://127.0.0.1/feed/ep%201.mp3?token=x";

        assertFalse(map.containsKey(url));
        assertSame(CacheItem.Status.NONE, map.getStatus(url));
        assertEquals("", CacheItem.Status.NONE.toString(context));
        assertFalse(map.isCached(url));
        assertEquals("", map.getCacheFile(url));
        assertEquals(0, map.getSeek(url));
        // Every getter on a missing key gives a neutral value, and get gives the shared empty
        // item, without adding the key.
        assertSame(CacheItem.emptyItem(), map.get(url));

        // A setter on an unknown key creates the entry, but its status stays NONE.
        map.setSeek(url, 42);
        assertTrue(map.containsKey(url));
        assertSame(CacheItem.Status.NONE, map.getStatus(url));
        map.setStatus(url, CacheItem.Status.QUEUED);
        assertEquals(42, map.getSeek(url));
        // Only the setStatus call reached the listener; setSeek did not count as a status change.
        assertEquals("[" + url + "=QUEUED]", changes.toString());

        // A bare name from the URL's last segment, without the query, unique among files and entries.
        String name = map.getUniqueCacheFilename(url);
        assertEquals("ep_201.mp3", name);
        map.setCacheFile(url, name);
        assertEquals(map.getCacheFolder() + File.separator + name, map.getCacheFilePath(url));
        // "ep_201.mp3" is already taken by the entry above, so the same last segment under another
        // path gets "_1" before the extension.
        assertEquals("ep_201_1.mp3", map.getUniqueCacheFilename("http://127.0.0.1/other/ep%201.mp3"));
        // A bare cache file name, as the players' refresh passes it, gives its path in the folder.
        assertEquals(map.getCacheFilePath(url), map.getCacheFilePath(name));
    }

    @Test
    public void leastRecentlyUsedEntryIsDroppedWithItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 2, with a listener that records the URI, file name and success of each file the
        // map deletes.
        AudioCacheMap map = new AudioCacheMap(2, (uri, path, success) -> deleted.add(uri + "|" + new File(path).getName() + "|" + success));
        new File(map.getCacheFolder()).mkdirs();
        for (String name : new String[]{"a", "b", "c"}) {
            new File(map.getCacheFolder(), name + ".mp3").createNewFile();
            map.setCacheFile("http://h/" + name + ".mp3", name + ".mp3");
            map.setIsCached("http://h/" + name + ".mp3", true);
            if (name.equals("b"))
                map.get("http://h/a.mp3"); // a is used again, so b is now the eldest
        }
        long end = System.currentTimeMillis() + 10000;
        // The deletion completes asynchronously, so the test idles the main looper until the
        // listener fires, for up to 10 s.
        while (deleted.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // Only b was dropped, and removing its file succeeded.
        assertEquals("[http://h/b.mp3|b.mp3|true]", deleted.toString());
        assertFalse(map.containsKey("http://h/b.mp3"));
        assertFalse(new File(map.getCacheFolder(), "b.mp3").exists());
        assertTrue(map.containsKey("http://h/a.mp3") && map.containsKey("http://h/c.mp3"));
        assertTrue(new File(map.getCacheFolder(), "a.mp3").exists());
    }

    @Test
    public void cancelledWriteKeepsTheOldFileAndMissingFileIsNotFound() throws Exception {
        try {
            // Reading a file that does not exist throws instead of giving an empty map.
            new AudioCacheMap().readFromFile(context, "nothing.dat", new SimpleCanceller());
            fail("FileNotFoundException expected");
        } catch (FileNotFoundException expected) {
        }

        AudioCacheMap map = new AudioCacheMap();
        map.setSeekAndStatus("http://h/1.mp3", 1000, CacheItem.Status.PAUSED);
        // This first write, with an uncancelled canceller, stores 1000 and PAUSED.
        map.writeToFile(context, "map.dat", new SimpleCanceller());

        map.setSeekAndStatus("http://h/1.mp3", 2000, CacheItem.Status.STOPPED);
        map.setStatus("http://h/2.mp3", CacheItem.Status.ERROR);
        Cancellable cancelled = new SimpleCanceller();
        cancelled.cancel();
        // The canceller is cancelled before the call, so this write must leave the stored file
        // unchanged.
        map.writeToFile(context, "map.dat", cancelled);

        AudioCacheMap read = new AudioCacheMap();
        read.readFromFile(context, "map.dat", new SimpleCanceller());
        // The read gives the first write's values, and the second entry never reached the file.
        assertEquals(1000, read.getSeek("http://h/1.mp3"));
        assertEquals(CacheItem.Status.PAUSED, read.getStatus("http://h/1.mp3"));
        assertFalse(read.containsKey("http://h/2.mp3"));
        // The file keeps its earlier contents rather than being emptied.
        assertNotEquals(0, context.getFileStreamPath("map.dat").length());
    }
}
