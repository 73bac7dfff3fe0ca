/*
 * Keeps per-URL cache records in an access-ordered LinkedHashMap, guarded by the object's lock,
 * and enforces the maximum entry count there. Every write goes through store(), which returns the
 * entries it dropped. Their files are deleted only after the lock is released, on a
 * DeleteFileTask, and the LRU listener hears of each. Each setter stores the CacheItem returned by
 * the matching with... call on the current item, and unknown keys read as CacheItem.emptyItem().
 * The map persists through AtomicFile in a versioned binary format shared by writeToFile and
 * readFromFile.
 */
package org.Lanrenix.SheikhNoreenMohammedSiddiq;

import android.content.Context;
import android.os.Environment;
import android.support.v4.util.AtomicFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The audio cache kept in memory: one CacheItem per source URL, in least recently used order.
 * Unknown keys read as NONE, not cached, "" and seek 0; every setter creates the entry it needs.
 * Past the maximum size the least recently used entry is dropped and its file deleted. The map is
 * saved to and read from a file in the app's files dir. All methods may be called from any thread.
 */
public class AudioCacheMap implements AudioCache {

    public interface LruDeletedListener {
        /**
         * Reports the deletion of the file of an entry dropped by the LRU rule. Called on the main
         * thread.
         */
        void onDeleted(String fileUri, String filePath, boolean success);
    }

    /**
     * A shared placeholder for "no map"; compared by identity.
     */
    public static final AudioCacheMap EMPTY_ITEM = new AudioCacheMap();

    /**
     * Written first in every file; readFromFile rejects a file that does not start with it
     * followed by FILE_VERSION.
     */
    private static final int FILE_MAGIC = 0x41434d31; // "ACM1"
    /**
     * A file with any other version is rejected outright rather than converted.
     */
    private static final int FILE_VERSION = 1;
    private static final String CACHE_SUBFOLDER = "Podcasts";
    /**
     * sanitize stops after this many characters, so a long name is cut, possibly through its
     * extension.
     */
    private static final int MAX_NAME_LENGTH = 96;

    private final int mMaxSize;
    // Access order: the first entry is the least recently used one.
    private final LinkedHashMap<String, CacheItem> mItems = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Volatile so a listener set on one thread is seen by writers on other threads without taking
     * the lock.
     */
    private volatile LruDeletedListener mLruDeletedListener;
    private volatile OnStatusChangeListener mOnStatusChangeListener;

    public AudioCacheMap() {
        // No LRU listener is set here, so evicted files are kept on disk until one is set.
        this(AudioCacheService.getMaxSize(), null);
    }

    /**
     * A maxSize of 0 or less keeps every entry.
     */
    public AudioCacheMap(int maxSize, LruDeletedListener listener) {
        mMaxSize = maxSize;
        mLruDeletedListener = listener;
    }

    /**
     * The folder downloaded episodes are kept in: the app's own folder for podcasts on external
     * storage (the folder Context.getExternalFilesDir(DIRECTORY_PODCASTS) names), found without a
     * Context.
     */
    public static String getDefaultCacheFolder() {
        // The package name is taken from the R class's package rather than from a Context, which
        // is what lets this method work without one.
        File root = Environment.getExternalStorageDirectory();
        String packageName = R.class.getPackage().getName();
        return new File(root, "Android/data/" + packageName + "/files/" + CACHE_SUBFOLDER).getAbsolutePath();
    }

    public void setLruDeletedListener(LruDeletedListener listener) {
        mLruDeletedListener = listener;
    }

    @Override
    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        mOnStatusChangeListener = listener;
    }

    // region Reading

    @Override
    public synchronized boolean containsKey(String key) {
        // Unlike get(), this does not count as use: containsKey leaves the access order unchanged.
        return key != null && mItems.containsKey(key);
    }

    @Override
    public synchronized CacheItem get(String key) {
        CacheItem item = key != null ? mItems.get(key) : null;
        // Unknown and null keys both yield the empty item, so callers never receive null.
        return item != null ? item : CacheItem.emptyItem();
    }

    /**
     * This and the getters below all go through get(), so each of them also marks the entry as
     * recently used.
     */
    @Override
    public boolean isCached(String key) {
        return get(key).isCached();
    }

    @Override
    public int getSeek(String key) {
        return get(key).getSeek();
    }

    @Override
    public CacheItem.Status getStatus(String key) {
        return get(key).getStatus();
    }

    @Override
    public String getCacheFile(String key) {
        return get(key).getCacheFile();
    }

    /**
     * The cache folder plus the entry's file name. For a key without a file name the key itself is
     * taken as a name, so a bare cache file name gives its path in the folder.
     */
    @Override
    public String getCacheFilePath(String key) {
        String cacheFile = getCacheFile(key);
        return getNearestFilePath(cacheFile.length() > 0 ? cacheFile : key);
    }

    @Override
    public String getCacheFileUri(String key) {
        return FileUtils.ensureFileProtocol(getCacheFilePath(key));
    }

    @Override
    public String getCacheFolder() {
        return getDefaultCacheFolder();
    }

    /**
     * The path in the cache folder for the last path segment of fileName.
     */
    @Override
    public String getNearestFilePath(String fileName) {
        // lastSegment drops any directory part, so a full path or a URL can be passed and still
        // lands directly in the folder.
        return getCacheFolder() + File.separator + lastSegment(fileName);
    }

    /**
     * A bare file name for the key's download, taken from the URL's last path segment without its
     * query, made safe for a file system, and made unique against the files in the cache folder
     * and the names other entries already hold.
     */
    @Override
    public synchronized String getUniqueCacheFilename(String key) {
        String base = sanitize(lastSegment(stripQuery(key)));
        // A URL ending in a slash, or a name made only of dots, leaves the base empty.
        if (base.length() == 0)
            base = "episode";

        String folder = getCacheFolder();
        String candidate = base;
        int n = 1;
        // Both the disk and the map are checked, since a file may exist before its entry and an
        // entry may name a file not yet downloaded. The key's own entry is excluded, so asking
        // again can return the name it already holds.
        while (new File(folder, candidate).exists() || isNameTaken(candidate, key)) {
            candidate = FileUtils.insertBeforeExtension(base, "_" + n);
            n++;
        }
        return candidate;
    }

    /**
     * Scans every entry, so the cost grows with the map's size. Iterating entrySet does not change
     * the access order. The caller holds the lock.
     */
    private boolean isNameTaken(String name, String exceptKey) {
        for (Map.Entry<String, CacheItem> entry : mItems.entrySet()) {
            if (name.equals(entry.getValue().getCacheFile()) && !entry.getKey().equals(exceptKey))
                return true;
        }
        return false;
    }

    private static String stripQuery(String url) {
        if (url == null)
            return "";
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0)
            end = query;
        int fragment = url.indexOf('#');
        // A '#' counts only if it comes before the query; one inside the query is already cut off
        // at the '?'.
        if (fragment >= 0 && fragment < end)
            end = fragment;
        return url.substring(0, end);
    }

    private static String lastSegment(String path) {
        if (path == null)
            return "";
        // Both slash kinds count as separators. A name without either is returned whole, and a
        // trailing separator gives "".
        int index = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return index >= 0 ? path.substring(index + 1) : path;
    }

    private static String sanitize(String name) {
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length() && sb.length() < MAX_NAME_LENGTH; i++) {
            char c = name.charAt(i);
            boolean safe = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '-' || c == '_';
            // Each character outside letters, digits, '.', '-' and '_' becomes one underscore,
            // non-ASCII letters included: "a b.mp3" becomes "a_b.mp3".
            sb.append(safe ? c : '_');
        }
        // A name of dots only would name the folder itself or its parent.
        return sb.toString().replaceAll("^\\.+$", "");
    }

    // endregion

    // region Writing

    @Override
    public void setCacheFile(String key, String cacheFile) {
        if (key != null) {
            List<Evicted> evicted;
            synchronized (this) {
                // The new item is built and stored under one lock, so two setters on the same key
                // cannot lose each other's change.
                evicted = store(key, current(key).withCacheFile(cacheFile));
            }
            // Files are deleted outside the lock, so the file checks do not hold up other threads'
            // reads and writes.
            deleteEvicted(evicted);
        }
    }

    /**
     * Keeps the file name part of a full path, so getCacheFilePath rebuilds the path.
     */
    public void setCacheFileFromPath(String key, String fullPath) {
        // Example: "/sdcard/x/Podcasts/a.mp3" stores "a.mp3".
        setCacheFile(key, lastSegment(fullPath));
    }

    @Override
    public void setIsCached(String key, boolean isCached) {
        if (key != null) {
            List<Evicted> evicted;
            synchronized (this) {
                evicted = store(key, current(key).withIsCached(isCached));
            }
            deleteEvicted(evicted);
        }
    }

    @Override
    public void setSeek(String key, int seek) {
        if (key != null) {
            List<Evicted> evicted;
            synchronized (this) {
                evicted = store(key, current(key).withSeek(seek));
            }
            deleteEvicted(evicted);
        }
    }

    @Override
    public void setStatus(String key, CacheItem.Status status) {
        if (key != null) {
            List<Evicted> evicted;
            synchronized (this) {
                evicted = store(key, current(key).withStatus(status));
            }
            deleteEvicted(evicted);
            // The listener is called outside the lock and gets NONE in place of null. It is told
            // even when the status did not actually change.
            notifyStatusChange(key, status != null ? status : CacheItem.Status.NONE);
        }
    }

    @Override
    public void setSeekAndStatus(String key, int seek, CacheItem.Status status) {
        if (key != null) {
            List<Evicted> evicted;
            synchronized (this) {
                evicted = store(key, current(key).withSeek(seek).withStatus(status));
            }
            deleteEvicted(evicted);
            notifyStatusChange(key, status != null ? status : CacheItem.Status.NONE);
        }
    }

    /**
     * Copies every entry of the other map into this one, replacing entries with the same key. The
     * copied entries become the most recently used, in the other map's order.
     */
    public void putAll(AudioCacheMap other) {
        // The snapshot is taken under the other map's lock and released before this map's lock is
        // taken, so the two locks are never held together.
        if (other == null || other == this)
            return;
        List<Map.Entry<String, CacheItem>> entries = other.snapshot();
        List<Evicted> evicted = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, CacheItem> entry : entries) {
                // Each store may evict; evictions from all entries are gathered and deleted
                // together once the lock is released.
                evicted.addAll(store(entry.getKey(), entry.getValue()));
            }
        }
        deleteEvicted(evicted);
    }

    private synchronized List<Map.Entry<String, CacheItem>> snapshot() {
        List<Map.Entry<String, CacheItem>> entries = new ArrayList<>(mItems.size());
        for (Map.Entry<String, CacheItem> entry : mItems.entrySet()) {
            // Entry copies are taken because the map's own entries can change once the lock is
            // released; the CacheItem objects themselves are shared, not copied.
            entries.add(new java.util.AbstractMap.SimpleImmutableEntry<>(entry.getKey(), entry.getValue()));
        }
        return entries;
    }

    /**
     * Used under the caller's lock with a key already checked for null; like get(), it moves an
     * existing key to the end.
     */
    private CacheItem current(String key) {
        CacheItem item = mItems.get(key);
        return item != null ? item : CacheItem.emptyItem();
    }

    /**
     * A dropped entry that named a file.
     */
    private static class Evicted {
        final String key;
        final String cacheFile;

        Evicted(String key, String cacheFile) {
            this.key = key;
            this.cacheFile = cacheFile;
        }
    }

    /**
     * Puts the item and drops least recently used entries past the maximum size. Returns the
     * dropped entries that named a file. Called holding the lock.
     */
    private List<Evicted> store(String key, CacheItem item) {
        mItems.put(key, item);
        List<Evicted> evicted = new ArrayList<>();
        // A maxSize of 0 or less turns eviction off. Example with maxSize 3 and keys A, B, C in
        // use order: storing D makes four entries, so A, first in iteration, is removed.
        if (mMaxSize > 0) {
            Iterator<Map.Entry<String, CacheItem>> it = mItems.entrySet().iterator();
            // The loop stops once size is back at maxSize, and the just-stored key sits last in
            // the order, so it is never the one removed while maxSize is at least 1.
            while (mItems.size() > mMaxSize && it.hasNext()) {
                Map.Entry<String, CacheItem> eldest = it.next();
                // Removing through the iterator is the way to delete during iteration without a
                // ConcurrentModificationException.
                it.remove();
                String cacheFile = eldest.getValue().getCacheFile();
                // Entries without a file name are dropped without a report; only entries that name
                // a file are returned.
                if (cacheFile.length() > 0)
                    evicted.add(new Evicted(eldest.getKey(), cacheFile));
            }
        }
        return evicted;
    }

    /**
     * Deletes the files of dropped entries and reports each to the LRU listener. Without a
     * listener the files are left alone, as nobody would hear of the deletion.
     */
    private void deleteEvicted(List<Evicted> evicted) {
        final LruDeletedListener listener = mLruDeletedListener;
        if (listener == null || evicted.isEmpty())
            return;
        for (Evicted dropped : evicted) {
            final String path = getNearestFilePath(dropped.cacheFile);
            final String fileUri = dropped.key;
            // A file that is already gone is skipped, and the listener is not told about it.
            if (new File(path).exists()) {
                // The listener is called from DeleteFileTask's completion callback with the result
                // of the deletion, not from this method.
                new DeleteFileTask(new DeleteFileTask.OnCompletedListener() {
                    @Override
                    public void onCompleted(boolean success) {
                        listener.onDeleted(fileUri, path, success);
                    }
                }).execute(path);
            }
        }
    }

    private void notifyStatusChange(String key, CacheItem.Status status) {
        OnStatusChangeListener listener = mOnStatusChangeListener;
        if (listener != null)
            listener.onStatusChange(key, status);
    }

    // endregion

    // region File

    /**
     * Writes the map to the named file in the app's files dir. A cancel stops the write between
     * entries and returns normally, leaving any earlier file as it was; the caller checks the
     * canceller.
     */
    public void writeToFile(Context context, String filename, Cancellable canceller) throws IOException {
        // The snapshot lets the write run without holding the lock. The map may change meanwhile,
        // and the file holds its state at snapshot time.
        List<Map.Entry<String, CacheItem>> entries = snapshot();
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        // AtomicFile writes to a separate file and puts it in place only on finishWrite; failWrite
        // discards it.
        FileOutputStream fos = file.startWrite();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fos));
            out.writeInt(FILE_MAGIC);
            out.writeInt(FILE_VERSION);
            // Layout: magic, version and count, then for each entry its key, cache file, cached
            // flag, seek and status name. readFromFile reads the same fields in the same order, so
            // the two methods must change together.
            out.writeInt(entries.size());
            for (Map.Entry<String, CacheItem> entry : entries) {
                if (canceller != null && canceller.isCancelled()) {
                    file.failWrite(fos);
                    return;
                }
                CacheItem item = entry.getValue();
                // writeUTF accepts at most 65535 encoded bytes and throws UTFDataFormatException
                // beyond that, which ends the write through the catch below.
                out.writeUTF(entry.getKey());
                out.writeUTF(item.getCacheFile());
                out.writeBoolean(item.isCached());
                out.writeInt(item.getSeek());
                // Stored by enum name, so reordering the Status constants keeps old files
                // readable, but renaming one changes the text that Status.fromName must later
                // match.
                out.writeUTF(item.getStatus().name());
            }
            out.flush();
            file.finishWrite(fos);
        } catch (IOException | RuntimeException e) {
            file.failWrite(fos);
            throw e;
        }
    }

    /**
     * Reads the named file from the app's files dir into this map. A missing file throws
     * FileNotFoundException, a damaged one IOException. A cancel stops between entries and returns
     * normally with the map partly filled. A DOWNLOADING entry comes back QUEUED, as no download
     * survives the process that wrote it.
     */
    public void readFromFile(Context context, String filename, Cancellable canceller) throws IOException {
        AtomicFile file = new AtomicFile(context.getFileStreamPath(filename));
        // openRead throws FileNotFoundException for a missing file, which AudioCacheLoader reports
        // as FILE_NOT_FOUND.
        FileInputStream fis = file.openRead();
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(fis));
            // The || short-circuits, so the version is read only when the magic matches.
            if (in.readInt() != FILE_MAGIC || in.readInt() != FILE_VERSION)
                throw new IOException("Not an audio cache map file: " + filename);
            int count = in.readInt();
            // A negative count means damage. A truncated file instead ends in EOFException, an
            // IOException, inside the loop.
            if (count < 0)
                throw new IOException("Bad entry count in " + filename);
            for (int i = 0; i < count; i++) {
                // Entries read so far stay in the map; AudioCacheLoader checks the canceller after
                // the return and discards the map.
                if (canceller != null && canceller.isCancelled())
                    return;
                String key = in.readUTF();
                String cacheFile = in.readUTF();
                boolean isCached = in.readBoolean();
                int seek = in.readInt();
                CacheItem.Status status = CacheItem.Status.fromName(in.readUTF());
                if (status == CacheItem.Status.DOWNLOADING)
                    status = CacheItem.Status.QUEUED;
                List<Evicted> evicted;
                synchronized (this) {
                    // Loaded entries go through store like any write, so a file with more entries
                    // than maxSize keeps only the last ones. AudioCacheLoader builds its map
                    // without a listener, so nothing is deleted during its load.
                    evicted = store(key, new CacheItem(cacheFile, isCached, seek, status));
                }
                deleteEvicted(evicted);
            }
        } finally {
            // Closing the underlying stream is enough; the buffered and data wrappers hold nothing
            // else to release.
            fis.close();
        }
    }

    // endregion
}
